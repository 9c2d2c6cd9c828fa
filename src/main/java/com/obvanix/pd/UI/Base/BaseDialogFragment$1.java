package com.obvanix.pd.UI.Base;

import android.content.DialogInterface;
import android.os.Build;
import android.view.Window;

/**
 * Show listener that applies system UI visibility flags to the given window's decor view each time
 * the dialog is shown.
 */
class BaseDialogFragment$1 implements DialogInterface.OnShowListener {

    final BaseDialogFragment fragment;

    final Window window;


    BaseDialogFragment$1(final BaseDialogFragment baseDialogFragment, final Window window) {
        super();
        this.fragment = baseDialogFragment;
        this.window = window;
    }

    public void onShow(final DialogInterface dialog) {
        // Below API 16 nothing is set, so the decor view keeps its default system UI state.
        if (Build.VERSION.SDK_INT >= 16) {
            if (Build.VERSION.SDK_INT >= 21) {
                this.window.getDecorView().setSystemUiVisibility(4866);
            }
            else {
                this.window.getDecorView().setSystemUiVisibility(4);
            }
        }
    }
}
