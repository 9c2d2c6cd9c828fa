package com.obvanix.utils.CallBack;

import com.obvanix.utils.LogUtils.PDLog;

/**
 * Hands the pay plug-in's result to the game, by reflection into the Unity host.
 */
public class PDPayCallback {
    private static final String GAME_OBJECT = "PDSDKCallback";
    private static final String PAY_METHOD = "onPayResult";

    public static void callBackPay(PDPaymentResultCode code) {
        try {
            Class.forName("com.unity3d.player.UnityPlayer")
                    .getMethod("UnitySendMessage", String.class, String.class, String.class)
                    .invoke(null, GAME_OBJECT, PAY_METHOD, code.name());
        } catch (Exception e) {
            PDLog.e(e);
        }
    }
}
