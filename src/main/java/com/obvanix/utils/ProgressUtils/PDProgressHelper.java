/*
 * A lazily created shared instance keeps the current dialog in mHud; showHud replaces that dialog,
 * and hideHud dismisses and forgets it.
 */
package com.obvanix.utils.ProgressUtils;

import android.app.Activity;
import android.app.ProgressDialog;

/**
 * A modal progress overlay (HUD) with a message; one at a time.
 */
public class PDProgressHelper {
    private static PDProgressHelper instance;
    private ProgressDialog mHud;

    public static synchronized PDProgressHelper getInstance() {
        if (instance == null) {
            instance = new PDProgressHelper();
        }
        return instance;
    }

    public void showHud(Activity activity, String msg) {
        // Hiding the earlier dialog first keeps at most one on screen. Because the dialog is not
        // cancelable, only hideHud removes it, not the back key.
        hideHud();
        mHud = new ProgressDialog(activity);
        mHud.setMessage(msg);
        mHud.setCancelable(false);
        mHud.show();
    }

    public void hideHud() {
        if (mHud != null && mHud.isShowing()) {
            mHud.dismiss();
        }
        mHud = null;
    }
}
