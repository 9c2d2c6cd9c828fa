package com.obvanix.pd.UI.Account;

import com.obvanix.pd.PDHttpModule.HttpMoudleBase;
import com.obvanix.pd.httpResquest.PDHttpBase;
import com.obvanix.utils.LogUtils.PDLog;

import org.json.JSONObject;

/**
 * The Alipay order's listener: pays the order string the server gives off the UI thread
 * (PDSDKPayMainFragment$11$1); a refused order fails the payment.
 */
class PDSDKPayMainFragment$11 implements PDHttpBase.OnRequestListener<HttpMoudleBase> {
    final PDSDKPayMainFragment this$0;

    PDSDKPayMainFragment$11(PDSDKPayMainFragment fragment) {
        this$0 = fragment;
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onSuccess(int code, HttpMoudleBase result) {
        try {
            String payInfo = new JSONObject(result.getData().toString()).getString("payInfo");
            new Thread(new PDSDKPayMainFragment$11$1(this, payInfo)).start();
        } catch (Exception e) {
            PDLog.e(e);
            PDSDKPayMainFragment._access$500(this$0);
        }
    }

    @Override
    public void onFailed(int code, String msg, Object data) {
        PDSDKPayMainFragment._access$500(this$0);
    }
}
