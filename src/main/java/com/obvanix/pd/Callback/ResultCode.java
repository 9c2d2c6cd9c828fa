package com.obvanix.pd.Callback;

/** The result codes the game receives. */
public class ResultCode {
    /**
     * These values reach the game as the "code" field of each result's JSON.
     */
    public static final int RESULT_CODE_SUCCESS = 0;
    public static final int RESULT_CODE_FAIL = 1;
    public static final int RESULT_CODE_CANCEL = 2;
}
