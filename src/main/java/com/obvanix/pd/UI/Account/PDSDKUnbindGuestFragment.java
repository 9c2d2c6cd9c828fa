/*
 * Reuses the bind screen's layout and flow, swapping in its own title and success strings, its two
 * requests and its stored step. It hides the password field, since commit here sends only phone
 * and code.
 */
package com.obvanix.pd.UI.Account;

import android.view.View;

import com.obvanix.pd.DB.PDDBManager;
import com.obvanix.pd.httpResquest.PDUserCenterRequest;

import org.json.JSONObject;

/**
 * 游客解绑手机：用发到已绑定手机的验证码解除绑定，账号回到游客账号
 */
public class PDSDKUnbindGuestFragment extends PDSDKBindGuestFragment {
    @Override
    protected void initView(View view) {
        super.initView(view);
        edtPassword.setVisibility(View.GONE);
    }

    @Override
    protected String getTitleName() {
        return "pd_sdk_Dialog_Unbind_Phone_Title_str";
    }

    @Override
    protected String getSuccessName() {
        return "pd_sdk_Dialog_Unbind_Phone_success";
    }

    @Override
    protected void requestCode(String phone, Done done) {
        PDUserCenterRequest.PDGetReBindPhoneCode(mActivity, phone, mToken, mUserId, done);
    }

    @Override
    protected void commit(String phone, String code, Done done) {
        PDUserCenterRequest.PDReBindPhone(mActivity, phone, code, mToken, mUserId, done);
    }

    /** The account logs in as the guest again. */
    @Override
    protected void stored(JSONObject data) {
        // Stores the login with account type guest_acc_type, the value the pay screen checks to
        // refuse payment.
        PDDBManager.getInstance().login(data.optString("account"), mToken, mUserId, "ACCOUNT", "guest_acc_type");
    }
}
