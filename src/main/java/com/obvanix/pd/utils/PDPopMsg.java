package com.obvanix.pd.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * Shows a short popup (toast).
 */
public class PDPopMsg {
    public static void showMsg(Context context, String msg) {
        // Uses LENGTH_SHORT. A Toast must be shown from a thread with a Looper, normally the main
        // thread.
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    /** Shows the string whose resource id is given. */
    public static void showMsg(Context context, int resId) {
        // An id that is 0 or unknown makes getString throw Resources.NotFoundException.
        showMsg(context, context.getString(resId));
    }
}
