/*
 * Stand-in for UnionPay's UPPayAssistEx (the UnionPay SDK is not served; a billing service
 * stand-in, not a rebuild of it). startPay opens the pay screen (uppay.PayActivity) for the
 * order's tn, whose result comes back in the activity's onActivityResult with pay_result
 * "cancel" (unpaid); only a test's own call to setPaid(true) makes it "success".
 */
package com.unionpay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.unionpay.uppay.PayActivity;

public class UPPayAssistEx {
    public static final int PLUGIN_VALID = 0;
    public static final int PLUGIN_NOT_FOUND = -1;
    static volatile boolean paid;

    /** For tests only: whether the next payments are paid. */
    public static void setPaid(boolean pay) {
        paid = pay;
    }

    /**
     * Unlike UnionPay's SDK, no plugin check: only a non-Activity context or empty tn fails.
     */
    public static int startPay(Context context, String spId, String sysProvider, String orderInfo, String mode) {
        if (!(context instanceof Activity) || TextUtils.isEmpty(orderInfo)) {
            return PLUGIN_NOT_FOUND;
        }
        Intent intent = new Intent(context, PayActivity.class).putExtra("tn", orderInfo).putExtra("mode", mode);
        ((Activity) context).startActivityForResult(intent, 10);
        return PLUGIN_VALID;
    }

    /** pay_result of the pay screen for this tn. */
    public static String result(String tn) {
        return TextUtils.isEmpty(tn) ? "fail" : paid ? "success" : "cancel";
    }
}
