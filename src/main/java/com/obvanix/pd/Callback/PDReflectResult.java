/*
 * Delivers SDK results to the game by calling the Unity player's static UnitySendMessage through
 * reflection, aimed at the game object PDSDK. Each public callback picks a game-side method name
 * and hands the code and an optional bundle to send. send turns them into one JSON string.
 */
package com.obvanix.pd.Callback;

import android.os.Bundle;

import com.obvanix.utils.LogUtils.PDLog;

import org.json.JSONObject;

/**
 * Hands results to the game by reflection into the host: the Unity player's UnitySendMessage, with
 * the result code and the bundle's values as JSON.
 */
public class PDReflectResult {
    public static final String HOST_CLASS = "com.unity3d.player.UnityPlayer";
    public static final String GAME_OBJECT = "PDSDK";

    public static void callBackLogin(int code, Bundle bundle) {
        send("onLoginResult", code, bundle);
    }

    public static void callBackPay(int code) {
        send("onPayResult", code, null);
    }

    public static void callBackCertification(int code, Bundle bundle) {
        send("onCertificationResult", code, bundle);
    }

    public static void callBackUserCenter(int code, Bundle bundle) {
        send("onUserCenterResult", code, bundle);
    }

    /**
     * Builds the payload with "code" first, then adds each bundle key. A bundle key named "code"
     * replaces it, since put overwrites. For example, code 0 with token "t1" gives
     * {"code":0,"token":"t1"}.
     */
    private static void send(String method, int code, Bundle bundle) {
        try {
            JSONObject result = new JSONObject();
            result.put("code", code);
            if (bundle != null) {
                for (String key : bundle.keySet()) {
                    // Every value is sent as text, and a null value becomes the string "null".
                    result.put(key, String.valueOf(bundle.get(key)));
                }
            }
            // The host class is found by name at run time, so this compiles without Unity. If the
            // class or method is absent, an exception is thrown and handled below.
            Class.forName(HOST_CLASS).getMethod("UnitySendMessage", String.class, String.class, String.class)
                    .invoke(null, GAME_OBJECT, method, result.toString());
        } catch (Exception e) {
            // A failure is only logged, and the caller is not told that the result never reached
            // the game.
            PDLog.e(e);
        }
    }
}
