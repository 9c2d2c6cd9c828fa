/*
 * Stand-in for Alipay's PayTask (the Alipay SDK is not served; a billing service stand-in, not a
 * rebuild of it). payV2 answers as Alipay does when the user leaves the payment unpaid
 * (resultStatus 6001, cancelled); only a test's own call to setPaid(true) makes it pay (9000).
 */
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
    private static volatile boolean paid;
    private final Activity activity;

    public PayTask(Activity activity) {
        this.activity = activity;
    }

    /** For tests only: whether the next payments are paid. */
    public static void setPaid(boolean pay) {
        paid = pay;
    }

    /** Blocks like Alipay's until the payment ends; the result map holds resultStatus, result and memo. */
    public synchronized Map<String, String> payV2(String orderInfo, boolean showPayLoading) {
        Map<String, String> result = new HashMap<>();
        if (activity == null || orderInfo == null || orderInfo.isEmpty()) {
            result.put("resultStatus", "4000");
            result.put("memo", "订单信息错误");
            result.put("result", "");
        } else if (paid) {
            result.put("resultStatus", "9000");
            result.put("memo", "");
            result.put("result", orderInfo);
        } else {
            result.put("resultStatus", "6001");
            result.put("memo", "用户中途取消");
            result.put("result", "");
        }
        return result;
    }
}
