package com.obvanix.pd.UI.Account;

import com.obvanix.pd.PDHttpModule.HttpMoudleBase;
import com.obvanix.pd.httpResquest.PDHttpBase;
import com.obvanix.pd.utils.PDPopMsg;
import com.obvanix.pd.utils.ResourcesUtil;
import com.obvanix.utils.LogUtils.PDLog;

/**
 * Listener of the password reset: shows the loading dialog while it runs; on success tells the user
 * and closes the retrieve screen.
 */
class PDSDKRetrievePasswordFragment$2 implements PDHttpBase.OnRequestListener<HttpMoudleBase> {
    final PDSDKRetrievePasswordFragment fragment;

    PDSDKRetrievePasswordFragment$2(PDSDKRetrievePasswordFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onStart() {
        ((PDSDKMainActivity) fragment.mActivity).showLoadingDialogFragment(
                fragment.mActivity.getString(ResourcesUtil.getString("pd_sdk_msg_changepasswording")),
                new PDSDKRetrievePasswordFragment$2$1(this));
    }

    @Override
    public void onFailed(int statusCode, String content, Object res) {
        PDLog.e("retrieve password failed " + statusCode + " " + content);
        ((PDSDKMainActivity) fragment.mActivity).hideLoadingDialogFragment();
    }

    @Override
    public void onSuccess(int statusCode, HttpMoudleBase res) {
        ((PDSDKMainActivity) fragment.mActivity).hideLoadingDialogFragment();
        PDPopMsg.showMsg(fragment.mActivity, fragment.mActivity.getString(ResourcesUtil.getString("pd_sdk_Dialog_ChangePassword_Password_success")));
        fragment.dismiss();
    }
}
