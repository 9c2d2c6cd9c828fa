package com.obvanix.pd.share;

/** The result of a share. */
public interface PDShareCallback {
    /**
     * Every outcome carries a code and a message alike.
     */
    void onComplete(int code, String msg);

    void onError(int code, String msg);

    void onCancel(int code, String msg);
}
