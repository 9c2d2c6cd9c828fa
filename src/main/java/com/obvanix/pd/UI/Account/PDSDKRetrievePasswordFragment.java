/*
 * One onClick serves the back, get-code and commit buttons, telling them apart by identity.
 * Get-code sends the trimmed account with an empty captcha ticket and rand, and on success runs a
 * countdown on its own button. Commit first checks the password locally, then sends account, code
 * and password. ResetPasswordListener wraps the reset in the host activity's loading dialog, hides
 * it on either outcome, and closes this screen only on success.
 */
package com.obvanix.pd.UI.Account;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.obvanix.pd.PDHttpModule.HttpMoudleBase;
import com.obvanix.pd.UI.Base.BaseDialogFragment;
import com.obvanix.pd.bean.PDRetrieveRequestBean;
import com.obvanix.pd.httpResquest.PDHttpBase;
import com.obvanix.pd.httpResquest.PDRetrieveRequest;
import com.obvanix.pd.utils.PDCountTime;
import com.obvanix.pd.utils.PDPopMsg;
import com.obvanix.pd.utils.PDStringUtils;
import com.obvanix.pd.utils.ResourcesUtil;
import com.obvanix.utils.LogUtils.PDLog;

/**
 * 找回密码: a code is sent to the phone or e-mail of the account, and with it a new password is set.
 */
public class PDSDKRetrievePasswordFragment extends BaseDialogFragment implements View.OnClickListener {
    /**
     * Set in onAttach and cast to PDSDKMainActivity for the loading dialog, so the host must be
     * that activity.
     */
    Activity mActivity;
    Bundle mBundle;
    private ImageView btnBack;
    private EditText edtAccount;
    private EditText edtCode;
    private Button btnGetCode;
    private EditText edtPassword;
    private Button btnCommit;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(ResourcesUtil.getLayout("pd_sdk_dialog_user_retrieve_pwd", mActivity), container, false);
        initView(v);
        initData();
        initEvent();
        return v;
    }

    @Override
    protected void initView(View view) {
        btnBack = (ImageView) view.findViewById(ResourcesUtil.getId("pd_sdk_login_back"));
        edtAccount = (EditText) view.findViewById(ResourcesUtil.getId("pd_sdk_edit_username"));
        edtCode = (EditText) view.findViewById(ResourcesUtil.getId("pd_sdk_dialog_user_login_code"));
        btnGetCode = (Button) view.findViewById(ResourcesUtil.getId("pd_sdk_dialog_user_login_getCode"));
        edtPassword = (EditText) view.findViewById(ResourcesUtil.getId("pd_sdk_edit_password"));
        btnCommit = (Button) view.findViewById(ResourcesUtil.getId("pd_sdk_dialog_user_retrieve"));
    }

    @Override
    protected void initData() {
        // Arguments may be absent; an empty bundle makes account_id fall back to an empty field.
        mBundle = getArguments() == null ? new Bundle() : getArguments();
        edtAccount.setText(mBundle.getString("account_id", ""));
    }

    @Override
    protected void initEvent() {
        btnBack.setOnClickListener(this);
        btnGetCode.setOnClickListener(this);
        btnCommit.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Views other than these three are ignored.
        if (v == btnBack) {
            dismiss();
        } else if (v == btnGetCode) {
            doGetCode();
        } else if (v == btnCommit) {
            doRetrieve();
        }
    }

    /** The code goes to the account's phone or e-mail; PDRetrieveGetCode tells which from the account. */
    private void doGetCode() {
        // The ticket and rand are empty strings, so no captcha goes with this request.
        PDRetrieveRequest.PDRetrieveGetCode(mActivity, new PDRetrieveRequestBean(edtAccount.getText().toString().trim(), "", ""),
                new PDHttpBase.OnRequestListener<HttpMoudleBase>() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onFailed(int statusCode, String content, Object res) {
                        // A failure is only logged; the button does not start counting and stays
                        // usable.
                        PDLog.e("retrieve code failed " + statusCode + " " + content);
                    }

                    @Override
                    public void onSuccess(int statusCode, HttpMoudleBase res) {
                        // 60100 ms in 1000 ms steps, about a one-minute countdown shown on the
                        // button.
                        PDCountTime countTime = new PDCountTime(60100, 1000);
                        countTime.setPdView(btnGetCode);
                        // The label is read before start(), so the end text is the button's label
                        // as it was before counting began.
                        countTime.setEndText(btnGetCode.getText().toString());
                        countTime.start();
                    }
                });
    }

    private void doRetrieve() {
        String password = edtPassword.getText().toString();
        // Only the password is checked here; an empty account or code goes to the server as is.
        if (!PDStringUtils.isPassword(password)) {
            PDPopMsg.showMsg(mActivity, ResourcesUtil.getString("pd_sdk_error_Password"));
            return;
        }
        PDRetrieveRequest.PDRetrieve(mActivity, edtAccount.getText().toString().trim(), edtCode.getText().toString().trim(),
                password, new ResetPasswordListener());
    }

    /**
     * Listener of the password reset: shows the loading dialog while it runs; on success tells the user
     * and closes the retrieve screen.
     */
    private class ResetPasswordListener implements PDHttpBase.OnRequestListener<HttpMoudleBase> {
        /**
         * The loading dialog shown here must be hidden by onFailed or onSuccess.
         */
        @Override
        public void onStart() {
            ((PDSDKMainActivity) mActivity).showLoadingDialogFragment(
                    mActivity.getString(ResourcesUtil.getString("pd_sdk_msg_changepasswording")),
                    new IgnoreTimeOutListener());
        }

        @Override
        public void onFailed(int statusCode, String content, Object res) {
            // Only the loading dialog is hidden, so the user can correct the code or password and
            // commit again.
            PDLog.e("retrieve password failed " + statusCode + " " + content);
            ((PDSDKMainActivity) mActivity).hideLoadingDialogFragment();
        }

        @Override
        public void onSuccess(int statusCode, HttpMoudleBase res) {
            ((PDSDKMainActivity) mActivity).hideLoadingDialogFragment();
            PDPopMsg.showMsg(mActivity, mActivity.getString(ResourcesUtil.getString("pd_sdk_Dialog_ChangePassword_Password_success")));
            // Closes just this dialog; the host activity stays.
            dismiss();
        }
    }

    /**
     * Static because it needs no fragment state; its dismiss does nothing, so a loading timeout
     * adds no action of its own.
     */
    private static class IgnoreTimeOutListener implements PDLoadingDialogFragment.TimeOutListener {
        @Override
        public void dismiss() {
        }
    }
}
