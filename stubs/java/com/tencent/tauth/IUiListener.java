package com.tencent.tauth;

/** Stand-in for the QQ sign-in SDK (not served): the listener of a QQ authorisation. */
public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
