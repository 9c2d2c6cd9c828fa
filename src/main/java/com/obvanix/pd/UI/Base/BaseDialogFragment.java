/*
 * Subclasses build their views through the initView, initData and initEvent hooks. onCreateDialog
 * keeps the framework's dialog and only adds a show listener that sets system UI flags on its
 * window's decor view.
 */
package com.obvanix.pd.UI.Base;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import androidx.fragment.app.DialogFragment;

/**
 * The base of every SDK screen. Screens are made by name with the no-argument constructor; the
 * dialog hides the system bars each time it is shown.
 */
public abstract class BaseDialogFragment extends DialogFragment {
    /**
     * Must stay public and take no arguments, as the framework also uses it to re-create the
     * fragment when restoring state.
     */
    public BaseDialogFragment() {
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.setOnShowListener(new HideSystemBarsListener(dialog.getWindow()));
        return dialog;
    }

    protected abstract void initView(android.view.View view);

    protected abstract void initData();

    protected abstract void initEvent();

    private static class HideSystemBarsListener implements DialogInterface.OnShowListener {

        final Window window;


        HideSystemBarsListener(final Window window) {
            super();
            this.window = window;
        }

        public void onShow(final DialogInterface dialog) {
            // Below API 16 nothing is set, and 16 to 20 only hide the status bar. From 21 the
            // navigation bar is hidden in sticky immersive mode, and the layout flags keep content
            // from resizing as the bars come and go.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    this.window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
                }
                else {
                    this.window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
                }
            }
        }
    }
}
