/*
 * The OK button reads uuid and customerinfo from the arguments and sends a confirm request. Only
 * when that answer has status 1 does it send the login request with the same two values, and only
 * a second status 1 shows the success toast and closes. Each reply is checked by an Answer, whose
 * onOk holds the next step. Cancel and success both close the same way, by posting SDK_CLOSE_MSG
 * to the host activity's handler rather than dismissing this dialog directly.
 */
package com.obvanix.pd.UI.Account;

import android.app.Activity;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.obvanix.pd.UI.Base.BaseDialogFragment;
import com.obvanix.pd.httpResquest.PDHttpBase;
import com.obvanix.pd.httpResquest.PDQrcodeRequest;
import com.obvanix.pd.utils.PDPopMsg;
import com.obvanix.pd.utils.ResourcesUtil;
import com.obvanix.pd.utils.SPUtils;
import com.obvanix.utils.LogUtils.PDLog;

import org.json.JSONObject;

/**
 * 二维码登录确认：已登录的账号确认扫到的二维码（uuid），在另一台设备上登录
 */
public class PDSDKQrcodeLoginFragment extends BaseDialogFragment {
    private Activity mActivity;
    private Bundle mBundle;
    private TextView tvUserName;
    private Button btnOk;
    private Button btnCancel;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(ResourcesUtil.getLayout("pd_sdk_dialog_qrcode_login_confirm", mActivity), container, false);
        initView(v);
        initData();
        initEvent();
        return v;
    }

    @Override
    protected void initView(View view) {
        tvUserName = (TextView) view.findViewById(ResourcesUtil.getId("pd_sdk_qrcode_confirm_username_tv"));
        btnOk = (Button) view.findViewById(ResourcesUtil.getId("pd_sdk_qrcode_confirm_ok"));
        btnCancel = (Button) view.findViewById(ResourcesUtil.getId("pd_sdk_qrcode_confirm_canel"));
    }

    @Override
    protected void initData() {
        mBundle = getArguments();
        // Shows the stored account name of the current login.
        tvUserName.setText(SPUtils.getLoginInfoSP(SPUtils.LOGIN_INFO_SP_ACCOUNT));
    }

    @Override
    protected void initEvent() {
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirm();
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });
    }

    private void confirm() {
        // uuid has no default, so a missing argument is passed on as null; customerinfo falls back
        // to an empty string.
        final String uuid = mBundle.getString("uuid");
        final String customerinfo = mBundle.getString("customerinfo", "");
        PDQrcodeRequest.PDQrcodeConfirm(mActivity, uuid, customerinfo, new Answer() {
            @Override
            void onOk() {
                // Nested inside the confirm answer, so login is sent only after the confirm
                // succeeded.
                PDQrcodeRequest.PDQrcodeLogin(mActivity, uuid, customerinfo, new Answer() {
                    @Override
                    void onOk() {
                        PDPopMsg.showMsg(mActivity, ResourcesUtil.getString("pd_sdk_qrcode_confirm_success"));
                        close();
                    }
                });
            }
        });
    }

    private void close() {
        // A fresh Message whose what tells the activity to close; the activity's handler does the
        // closing.
        Message msg = new Message();
        msg.what = PDSDKMainActivity.SDK_CLOSE_MSG;
        ((PDSDKMainActivity) mActivity).mHandler.sendMessage(msg);
    }

    /** The QR-code server's answer {status, info, data, msg}: status 1 goes on, else its message is shown. */
    private abstract class Answer implements PDHttpBase.OnRequestListener<String> {
        abstract void onOk();

        @Override
        public void onStart() {
        }

        @Override
        public void onSuccess(int code, String result) {
            try {
                JSONObject answer = new JSONObject(result);
                // A status other than 1, say 0, shows the server's msg and leaves the dialog open.
                // A missing status or msg, or a body that is not JSON, throws and shows the
                // generic JSON error toast.
                if (answer.getInt("status") == 1) {
                    onOk();
                } else {
                    PDPopMsg.showMsg(mActivity, answer.getString("msg"));
                }
            } catch (Exception e) {
                PDLog.e(e);
                PDPopMsg.showMsg(mActivity, ResourcesUtil.getString("pd_sdk_getjson_error"));
            }
        }

        @Override
        public void onFailed(int code, String msg, Object data) {
            // A failed request is only logged: no toast, and the dialog stays open.
            PDLog.e("qrcode failed " + code + " " + msg);
        }
    }
}
