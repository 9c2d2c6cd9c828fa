/*
 * Binds a phone number and password to the logged-in guest account, using a code that the server
 * sends. The token and user id come from the stored login info. Two buttons drive the flow: one
 * validates the phone and requests the code, the other validates phone and code, then commits.
 * After a successful commit, the account is stored under the phone, a message is shown, and the
 * SDK is closed through the main activity's handler. Title, success text, both requests and the
 * storing step are protected hooks, so a subclass can reuse the flow for another binding.
 */
package com.obvanix.pd.UI.Account;

import android.app.Activity;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.obvanix.pd.DB.PDDBManager;
import com.obvanix.pd.PDHttpModule.HttpMoudleBase;
import com.obvanix.pd.UI.Base.BaseDialogFragment;
import com.obvanix.pd.httpResquest.PDHttpBase;
import com.obvanix.pd.httpResquest.PDUserCenterRequest;
import com.obvanix.pd.utils.PDPopMsg;
import com.obvanix.pd.utils.PDStringUtils;
import com.obvanix.pd.utils.ResourcesUtil;
import com.obvanix.pd.utils.SPUtils;
import com.obvanix.utils.LogUtils.PDLog;

import org.json.JSONObject;

/**
 * 游客绑定手机：用服务器发送的验证码把手机号和密码绑定到当前登录的游客账号
 */
public class PDSDKBindGuestFragment extends BaseDialogFragment {
    protected Activity mActivity;
    protected EditText edtPhone;
    protected EditText edtCode;
    protected EditText edtPassword;
    private TextView tvTitle;
    private Button btnGetCode;
    private Button btnCommit;
    /**
     * Read once in initData. Both requests use these values, so a login that changes while this
     * screen is open is not seen.
     */
    protected String mToken;
    protected String mUserId;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(ResourcesUtil.getLayout("pd_sdk_dialog_bind_phone", mActivity), container, false);
        initView(v);
        initData();
        initEvent();
        return v;
    }

    @Override
    protected void initView(View view) {
        tvTitle = (TextView) view.findViewById(ResourcesUtil.getId("pd_sdk_bind_title"));
        edtPhone = (EditText) view.findViewById(ResourcesUtil.getId("pd_sdk_dialog_user_login_phone"));
        edtCode = (EditText) view.findViewById(ResourcesUtil.getId("pd_sdk_dialog_user_login_code"));
        edtPassword = (EditText) view.findViewById(ResourcesUtil.getId("pd_sdk_edit_password"));
        btnGetCode = (Button) view.findViewById(ResourcesUtil.getId("pd_sdk_dialog_user_login_getCode"));
        btnCommit = (Button) view.findViewById(ResourcesUtil.getId("pd_sdk_bind_commit"));
    }

    @Override
    protected void initData() {
        // The title's resource name comes from a hook that a subclass may override.
        tvTitle.setText(ResourcesUtil.getString(getTitleName()));
        mToken = SPUtils.getLoginInfoSP(SPUtils.LOGIN_INFO_SP_TOKEN);
        mUserId = SPUtils.getLoginInfoSP(SPUtils.LOGIN_INFO_SP_USERID);
    }

    @Override
    protected void initEvent() {
        btnGetCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An invalid number shows an error and sends no request; isPhoneValid shows the
                // message itself.
                if (isPhoneValid()) {
                    requestCode(edtPhone.getText().toString(), new Done() {
                        @Override
                        void onDone(JSONObject data) {
                            PDPopMsg.showMsg(mActivity, ResourcesUtil.getString("pd_sdk_Dialog_Regist_Phone_Tips_GetSuccess"));
                        }
                    });
                }
            }
        });
        btnCommit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isPhoneValid()) {
                    return;
                }
                // Checks run in order: phone, then code format. The first failure shows its
                // message and stops, so the password is not checked here.
                if (!PDStringUtils.isPhoneCode(edtCode.getText().toString())) {
                    PDPopMsg.showMsg(mActivity, ResourcesUtil.getString("pd_sdk_error_phonecode_str"));
                    return;
                }
                commit(edtPhone.getText().toString(), edtCode.getText().toString(), new Done() {
                    @Override
                    void onDone(JSONObject data) {
                        // Stores the account before closing, so the next session lists the phone
                        // number.
                        stored(data);
                        PDPopMsg.showMsg(mActivity, ResourcesUtil.getString(getSuccessName()));
                        Message msg = new Message();
                        // Sent to the main activity's handler, which closes the SDK screens the
                        // same way loginSuccess does.
                        msg.what = PDSDKMainActivity.SDK_CLOSE_MSG;
                        ((PDSDKMainActivity) mActivity).mHandler.sendMessage(msg);
                    }
                });
            }
        });
    }

    private boolean isPhoneValid() {
        if (PDStringUtils.isMobileNO(edtPhone.getText().toString())) {
            return true;
        }
        PDPopMsg.showMsg(mActivity, ResourcesUtil.getString("pd_sdk_error_phone_str"));
        return false;
    }

    protected String getTitleName() {
        return "pd_sdk_Dialog_Bind_Phone_Title_str";
    }

    protected String getSuccessName() {
        return "pd_sdk_Dialog_Bind_Phone_success";
    }

    protected void requestCode(String phone, Done done) {
        PDUserCenterRequest.PDGetBindPhoneCode(mActivity, phone, mToken, mUserId, done);
    }

    protected void commit(String phone, String code, Done done) {
        // The password is read when the button is tapped and is sent as typed.
        PDUserCenterRequest.PDBindPhone(mActivity, phone, code, mToken, mUserId, edtPassword.getText().toString(), done);
    }

    /** The account now logs in with the bound phone. */
    protected void stored(JSONObject data) {
        // The reply data is not used. The token and user id stay the same, and the phone becomes
        // the account name. The table is keyed by account name, so this adds or replaces the
        // phone's row and leaves rows under other names unchanged.
        PDDBManager.getInstance().login(edtPhone.getText().toString(), mToken, mUserId, "ACCOUNT", "phone_acc_type");
    }

    /** A request's listener: success goes on with the reply data; a failure's message was shown by the request. */
    protected abstract static class Done implements PDHttpBase.OnRequestListener<HttpMoudleBase> {
        abstract void onDone(JSONObject data);

        @Override
        public void onStart() {
        }

        @Override
        public void onSuccess(int code, HttpMoudleBase result) {
            try {
                onDone(new JSONObject(result.getData().toString()));
            } catch (Exception e) {
                PDLog.e(e);
            }
        }

        @Override
        public void onFailed(int code, String msg, Object data) {
            // Failures are logged only here, and the screen stays open for another try.
            PDLog.e("bind failed " + code + " " + msg);
        }
    }
}
