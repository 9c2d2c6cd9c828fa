/*
 * Password login screen, and the base of the main and spinner login screens. They reuse its view,
 * data and event steps through getLayoutName and overrides. Taps are validated locally, then sent
 * to the login request. A success goes to the static loginSuccess, which the auto-login screen
 * also calls. loginSuccess stores the account, tells the game over reflection and closes the SDK.
 * A real-name failure forwards the typed credentials to the certification screen through the
 * shared bundle.
 */
package com.obvanix.pd.UI.Account;

import android.app.Activity;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.obvanix.pd.Callback.PDReflectResult;
import com.obvanix.pd.Callback.ResultCode;
import com.obvanix.pd.DB.PDDBManager;
import com.obvanix.pd.PDHttpModule.HttpMoudleBase;
import com.obvanix.pd.UI.Base.BaseDialogFragment;
import com.obvanix.pd.httpResquest.PDHttpBase;
import com.obvanix.pd.httpResquest.PDLoginRequest;
import com.obvanix.pd.utils.AASInnercontants;
import com.obvanix.pd.utils.BaseMethod;
import com.obvanix.pd.utils.PDPopMsg;
import com.obvanix.pd.utils.ResourcesUtil;
import com.obvanix.utils.LogUtils.PDLog;

import org.json.JSONObject;

/**
 * 账号密码登录
 */
public class PDSDKLoginFragment extends BaseDialogFragment {
    protected Activity mActivity;
    protected Bundle mBundle;
    protected EditText edtAccount;
    private EditText edtPassword;
    private Button btnLogin;

    /**
     * The given bundle becomes the arguments, and initData reads login_name from it.
     */
    public static PDSDKLoginFragment newInstance(Bundle bundle) {
        PDSDKLoginFragment fragment = new PDSDKLoginFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /** The layout of this login screen. */
    protected String getLayoutName() {
        return "pd_sdk_dialog_user_login";
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout comes from a hook, so subclasses inflate their own layout and still run these
        // three init steps in order.
        View v = inflater.inflate(ResourcesUtil.getLayout(getLayoutName(), mActivity), container, false);
        initView(v);
        initData();
        initEvent();
        return v;
    }

    @Override
    protected void initView(View view) {
        edtAccount = (EditText) view.findViewById(ResourcesUtil.getId("pd_sdk_edit_username"));
        edtPassword = (EditText) view.findViewById(ResourcesUtil.getId("pd_sdk_edit_password"));
        btnLogin = (Button) view.findViewById(ResourcesUtil.getId("pd_sdk_user_login"));
    }

    @Override
    protected void initData() {
        // A missing arguments bundle is replaced by an empty one, so later put calls in the
        // failure path work.
        mBundle = getArguments() == null ? new Bundle() : getArguments();
        edtAccount.setText(mBundle.getString("login_name", ""));
    }

    @Override
    protected void initEvent() {
        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doLogin();
            }
        });
    }

    private void doLogin() {
        // The account is trimmed, but the password is not, so its spaces are sent as typed.
        final String acc = edtAccount.getText().toString().trim();
        final String pwd = edtPassword.getText().toString();
        // The account is checked before the password, so only the first missing field is reported.
        if (TextUtils.isEmpty(acc)) {
            PDPopMsg.showMsg(mActivity, ResourcesUtil.getString("pd_sdk_error_account"));
            return;
        }
        if (TextUtils.isEmpty(pwd)) {
            PDPopMsg.showMsg(mActivity, ResourcesUtil.getString("pd_sdk_error_Password"));
            return;
        }
        PDLoginRequest.PDLogin(null, mActivity, acc, pwd, "", "", "", new PDHttpBase.OnRequestListener<HttpMoudleBase>() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(int code, HttpMoudleBase result) {
                // This screen always stores its accounts with type acc_acc_type.
                loginSuccess(mActivity, acc, "acc_acc_type", result);
            }

            @Override
            public void onFailed(int code, String msg, Object data) {
                // the server's message is shown; the screen stays open, unless a real name is needed
                PDLog.e("login failed " + code + " " + msg);
                // Only this code leaves the screen. content_type 1001 marks a password login, and
                // the account, password and type ride along in the bundle.
                if (code == 10112209) {
                    mBundle.putInt("content_type", 1001);
                    mBundle.putString("login_name", acc);
                    mBundle.putString("login_password", pwd);
                    mBundle.putString("account_type", "acc_acc_type");
                    mBundle.putString("certification_flag", BaseMethod.getCertificationFlag((JSONObject) data));
                    ((PDSDKMainActivity) mActivity).changeDialogFragment("PDSDKCertificationFragment", mBundle);
                }
            }
        });
    }

    /** Stores the account, tells the game and closes the SDK's screens. */
    static void loginSuccess(Activity activity, String account, String accountType, HttpMoudleBase result) {
        Bundle bundle = new Bundle();
        try {
            // A missing token or userid makes getString throw, while optString gives "" for the
            // other fields. For example, a reply without userid stores nothing and reports a
            // failure.
            JSONObject data = new JSONObject(result.getData().toString());
            String token = data.getString("token");
            String userid = data.getString("userid");
            AASInnercontants.idcard = data.optString("idcard");
            AASInnercontants.isRealName = data.optString("isRealName");
            AASInnercontants.regDateTime = data.optString("create");
            AASInnercontants.isAdUser = data.optString("isAdUser");
            AASInnercontants.certificate = data.optString("certificate");
            AASInnercontants.aas = data.optString("aas");
            // Stored before the game is told, so the account is already in the device list when
            // the game reacts.
            PDDBManager.getInstance().login(account, token, userid, "ACCOUNT", accountType);
            bundle.putString("token", token);
            bundle.putString("userid", userid);
            bundle.putString("account_id", account);
            bundle.putString("nickname", account);
            PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_SUCCESS, bundle);
        } catch (Exception e) {
            PDLog.e(e);
            // On failure, the game receives code 1 with token "errorToken".
            bundle.putString("token", "errorToken");
            PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_FAIL, bundle);
        }
        // Closing runs on both paths, so a failed parse does not leave the screen open.
        Message msg = new Message();
        msg.what = PDSDKMainActivity.SDK_CLOSE_MSG;
        ((PDSDKMainActivity) activity).mHandler.sendMessage(msg);
    }
}
