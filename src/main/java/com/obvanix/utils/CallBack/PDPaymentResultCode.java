package com.obvanix.utils.CallBack;

/**
 * The pay plug-in's outcomes, as the game receives them (by name).
 */
public enum PDPaymentResultCode {
    /**
     * The game receives these by name, so renaming a constant changes what it receives.
     */
    RESULT_CODE_SUCCESS,
    RESULT_CODE_FAIL
}
