package com.obvanix.pd.UI.Base;

import android.app.Dialog;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

/**
 * The base of every SDK screen. Screens are made by name with the no-argument constructor; the
 * dialog hides the system bars each time it is shown.
 */
public abstract class BaseDialogFragment extends DialogFragment {
    public BaseDialogFragment() {
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.setOnShowListener(new BaseDialogFragment$1(this, dialog.getWindow()));
        return dialog;
    }

    protected abstract void initView(android.view.View view);

    protected abstract void initData();

    protected abstract void initEvent();
}
