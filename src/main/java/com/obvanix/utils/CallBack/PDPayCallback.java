package com.obvanix.utils.CallBack;

import com.obvanix.pd.Callback.PDReflectResult;
import com.obvanix.pd.Callback.ResultCode;

/**
 * Hands the pay plug-in's result to the game, the way every SDK result reaches it.
 */
public class PDPayCallback {
    public static void callBackPay(PDPaymentResultCode code) {
        // Anything other than SUCCESS, null included, maps to RESULT_CODE_FAIL.
        PDReflectResult.callBackPay(code == PDPaymentResultCode.RESULT_CODE_SUCCESS
                ? ResultCode.RESULT_CODE_SUCCESS : ResultCode.RESULT_CODE_FAIL);
    }
}
