/*
 * Shows a dialog that asks for a name and an ID number, checks them, and then resends a pending
 * login with the two values attached to the request; the kind of login and its credentials come
 * from the fragment arguments. newInstance stores those arguments, onCreateView runs initView,
 * initData and initEvent in that order, and HandleSubmit picks one request method by the content
 * type that initData read. Account, phone-code and token logins end in DoLoginSuccess and guest
 * login ends in DoGuestLoginSuccess, while the weixin, qq and weibo open logins make a second
 * request for the nickname before reporting. Each success copies the certification fields of the
 * reply into the static fields of AASInnercontants, saves the account through PDDBManager and
 * reports through PDReflectResult.callBackLogin; failures report an errorToken bundle or post
 * messages to PDSDKMainActivity.myActivity.mHandler.
 */
package com.obvanix.pd.UI.Account;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.DialogInterface.OnKeyListener;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.obvanix.pd.Callback.PDReflectResult;
import com.obvanix.pd.Callback.ResultCode;
import com.obvanix.pd.DB.PDDBManager;
import com.obvanix.pd.PDHttpModule.HttpMoudleBase;
import com.obvanix.pd.UI.Account.PDLoadingDialogFragment.TimeOutListener;
import com.obvanix.pd.UI.Base.BaseDialogFragment;
import com.obvanix.pd.UI.Base.PDConfirmAlertDialog;
import com.obvanix.pd.UI.Base.PDConfirmAlertDialog.IOnConfirmListener;
import com.obvanix.pd.httpResquest.PDHttpBase.OnRequestListener;
import com.obvanix.pd.httpResquest.PDLoginRequest;
import com.obvanix.pd.httpResquest.PDRegisterRequest;
import com.obvanix.pd.utils.AASInnercontants;
import com.obvanix.pd.utils.BaseMethod;
import com.obvanix.pd.utils.PDPopMsg;
import com.obvanix.pd.utils.PDStringUtils;
import com.obvanix.pd.utils.ResourcesUtil;
import com.obvanix.utils.LogUtils.PDLog;

import org.json.JSONObject;

/**
 * Casts its host activity to PDSDKMainActivity to show and hide the loading dialog, so it has to
 * be attached to that activity; the open-login paths also post to the static
 * PDSDKMainActivity.myActivity.
 */
public class PDSDKCertificationFragment extends BaseDialogFragment implements OnEditorActionListener, OnClickListener {
    private EditText name_et;
    private ImageView back;
    private EditText id_et;
    private Button submit;
    private String idcard;
    private Activity mActivity;
    private Button switchuser;
    private LinearLayout login;
    /**
     * name and id hold the values sent with every request. The submit button fills them from the
     * two fields, the close icon sets fixed literals, and DoGuestLoginSuccess overwrites id with
     * the guest id from the reply.
     */
    private String name;
    private String id;
    /**
     * ID type sent next to id with every request; nothing in this class changes it from "0".
     */
    private String id_type = "0";
    private String recode;
    private ImageView close_iv;
    /**
     * Account name and password copied from the arguments for types 1001 and 1016 and for 1002
     * with login type 0 (type 1011 copies only the name); DoLoginSuccess also reports mAcc as the
     * account id and the nickname.
     */
    private String mAcc;
    private String mPassword;

    /**
     * Login way for the token request, derived from mAccountType in handleAutoLogin just before
     * that request is sent.
     */
    private String mWay = "";
    /**
     * Token and user id for the token login, read from the arguments; DoLoginSuccess overwrites
     * both with the values from the reply.
     */
    private String mToken;
    private String mUserID;
    /**
     * Account type from the arguments. DoLoginSuccess and DoGuestLoginSuccess save it with the
     * account, and handleAutoLogin maps it to mWay. Type 1010 does not read it, so it stays null
     * there.
     */
    private String mAccountType;
    private String mTag = "";
    /**
     * Guest account name, built by DoGuestLoginSuccess from the id in the reply.
     */
    private String mAccountStr;
    /**
     * The initial value is replaced in initData, which falls back to "1" when the argument is
     * absent; only "2" makes the close icon visible.
     */
    private String mCertification_flag = "0";
    /**
     * Open id from the arguments for the three open logins. The qq and weibo nickname requests use
     * it, while the weixin nickname request uses the open id from the login reply.
     */
    private String mopenID;
    /**
     * Filled from the weixin login reply so the nested nickname callback can read them; the qq and
     * weibo paths keep the same data in final locals.
     */
    private String strOpenId;
    private String strUserid;
    private String strToken;
    private String oauth;
    /**
     * The argument bundle. It is kept after initData because the account, phone-code and token
     * failure callbacks write content_type 1002 back into it.
     */
    private Bundle mBundle;
    /**
     * Content type from the arguments; it decides both which keys initData copies and which
     * request HandleSubmit sends. A missing key reads as 0, which matches no case in either
     * switch.
     */
    private int fragment_type;
    /**
     * Open token from the arguments, sent with every nickname request and, in the qq failure path,
     * in the posted message.
     */
    private String strOpenToken;
    private String mActivation_accountid;
    /**
     * Read only for content type 1002: 0 selects the account name and password, 1 selects the user
     * id and token.
     */
    private int mlogin_type = 0;
    private boolean isNetwork = false;
    private Bitmap image;

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Kept for the whole life of the fragment; every request, posted message and cast to
        // PDSDKMainActivity goes through it.
        mActivity = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // ResourcesUtil looks up the layout by name at runtime, so the host app must contain a
        // layout under that name.
        View view = inflater.inflate(ResourcesUtil.getLayout("pd_sdk_dialog_user_certification", mActivity), container,
                false);

        // initView must run first, because initData shows or hides close_iv and initEvent attaches
        // listeners to the views initView found.
        initView(view);
        initData();
        initEvent();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Sized in onResume, after super, when the dialog window exists; both sizes come from
        // dimension resources looked up by name.
        int width_pixel = getResources().getDimensionPixelSize(ResourcesUtil.getDimen("pd_sdk_dialog_layout_w"));
        int hegiht_pixel = getResources().getDimensionPixelSize(ResourcesUtil.getDimen("pd_sdk_dialog_layout_h"));
        getDialog().getWindow().setLayout(width_pixel, hegiht_pixel);
    }

    @Override
    protected void initView(View view) {
        // Only these four views are looked up; the other view fields of the class are not assigned
        // here.
        name_et = (EditText) view.findViewById(ResourcesUtil.getId("pd_sdk_certification_name_editText"));
        id_et = (EditText) view.findViewById(ResourcesUtil.getId("pd_sdk_certification_cid_edit"));
        submit = (Button) view.findViewById(ResourcesUtil.getId("pd_sdk_certification_submit_button"));
        close_iv = (ImageView) view.findViewById(ResourcesUtil.getId("pd_sdk_certification_close_iv"));
    }

    @Override
    protected void initEvent() {
        submit.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both values go into fields rather than locals because every handle method reads
                // name and id when it builds its request.
                name = name_et.getText().toString();
                id = id_et.getText().toString();

                // With an empty name a message is shown and nothing is sent, so the loading dialog
                // is not opened either.
                if (TextUtils.isEmpty(name)) {
                    PDPopMsg.showMsg(mActivity,
                            ResourcesUtil.getString("pd_sdk_realname_certification_name_null"));
                    return;
                }

                // The ID must be non-empty and pass PDStringUtils.isCID. The emptiness test comes
                // first and short-circuits, so isCID is not reached when the field is empty.
                if (TextUtils.isEmpty(id) || (PDStringUtils.isCID(id) == false)) {
                    PDPopMsg.showMsg(mActivity,
                            ResourcesUtil.getString("pd_sdk_realname_certification_cid_null"));
                    return;
                }

                // Reached only when both checks pass.
                HandleSubmit();
            }
        });

        // Returning true for the back key consumes it on both key down and key up, so back cannot
        // dismiss the dialog; other keys return false and keep their default handling.
        getDialog().setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    return true;
                }
                return false;
            }
        });

        // close_iv is visible only when the certification flag is "2". Tapping it skips the checks
        // of the submit button and sends the fixed name and id literals below through the same
        // HandleSubmit path.
        close_iv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                name = "obvanix";
                id = "0000000000";
                HandleSubmit();
            }
        });
    }

    /**
     * Returns false, so editor actions keep their default handling.
     */
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        return false;
    }

    @Override
    public void onClick(View v) {
    }

    // 处理用户提交点击数据
    private void HandleSubmit() {
        ((PDSDKMainActivity) mActivity).showLoadingDialogFragment(
                (String) mActivity.getText(ResourcesUtil.getString("pd_sdk_msg_logining")),
                new TimeOutListener() {
                    // This listener's dismiss is empty, so nothing in this fragment reacts when
                    // the loading dialog calls it.
                    @Override
                    public void dismiss() {
                    }
                });

        // Dispatches on the content type read in initData. A type with no case, or 1002 with a
        // login type other than 0 or 1, sends no request, and the loading dialog shown above stays
        // up.
        switch (fragment_type) {
        case 1001:
            handleLogin();
            break;

        case 1002:
            // Type 1002 carries either account credentials (login type 0) or a user id and token
            // (login type 1), matching what initData copied.
            if (mlogin_type == 0) {
                handleLogin();
            } else if (mlogin_type == 1) {
                handleAutoLogin();
            }

            break;
        case 1016:
            handlePhoneCodeLogin();
            break;

        // Guest login takes no credentials from the arguments; DoGuestLoginSuccess uses only the
        // account type.
        case 1000:
            handleGuestLogin();
            break;

        case 1011:
            handleAutoLogin();
            break;

        // Types 1010, 1015 and 1014 are the open logins for weixin, qq and weibo, and each needs
        // open_id and open_token from the arguments.
        case 1010:
            handleWXLogin();
            break;

        case 1015:
            handleQQLogin();
            break;

        case 1014:
            handleWeiboLogin();
            break;
        }
    }

    @Override
    protected void initData() {
        // getArguments must not return null, which newInstance ensures; the bundle is kept in
        // mBundle for the failure callbacks.
        mBundle = getArguments();
        fragment_type = mBundle.getInt("content_type");

        // A missing login_type reads as 0, so a 1002 bundle without it takes the account-name
        // path.
        mlogin_type = mBundle.getInt("login_type");

        // Each case copies only the keys its request reads later. Fields that are not copied keep
        // their earlier value, which is null on a new fragment.
        switch (fragment_type) {
        case 1001:
            mAcc = mBundle.getString("login_name");
            mPassword = mBundle.getString("login_password");
            mAccountType = mBundle.getString("account_type");
            break;

        case 1002:
            if (mlogin_type == 0) {
                mAcc = mBundle.getString("login_name");
                mPassword = mBundle.getString("login_password");
                mAccountType = mBundle.getString("account_type");
            } else if (mlogin_type == 1) {
                mUserID = mBundle.getString("userid");
                mToken = mBundle.getString("token");
                mAccountType = mBundle.getString("account_type");
            }
            break;

        case 1016:
            mAcc = mBundle.getString("login_name");
            mPassword = mBundle.getString("login_password");
            mAccountType = mBundle.getString("account_type");
            break;

        case 1000:
            mAccountType = mBundle.getString("account_type");
            break;

        case 1011:
            mAcc = mBundle.getString("login_name");
            mUserID = mBundle.getString("userid");
            mToken = mBundle.getString("token");
            mAccountType = mBundle.getString("account_type");
            break;

        case 1010:
            mopenID = mBundle.getString("open_id");
            strOpenToken = mBundle.getString("open_token");
            break;

        case 1015:
            mopenID = mBundle.getString("open_id");
            strOpenToken = mBundle.getString("open_token");
            mAccountType = mBundle.getString("account_type");
            break;

        case 1014:
            mopenID = mBundle.getString("open_id");
            strOpenToken = mBundle.getString("open_token");
            mAccountType = mBundle.getString("account_type");
            break;
        }

        // Defaults to "1" when the key is absent; for example, a bundle with no certification_flag
        // gives "1" and the close icon stays hidden.
        mCertification_flag = mBundle.getString("certification_flag", "1");

        // Hidden first, so every value other than "2" leaves the icon gone whatever visibility the
        // layout gave it.
        close_iv.setVisibility(View.GONE);
        if (mCertification_flag.equals("2")) {
            close_iv.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Sets the arguments that initData needs and the dialog theme from a style resource looked up
     * by name; a fragment built without this has no arguments for initData to read.
     */
    public static PDSDKCertificationFragment newInstance(Bundle mBundle) {
        PDSDKCertificationFragment f = new PDSDKCertificationFragment();
        f.setArguments(mBundle);
        f.setStyle(STYLE_NORMAL, ResourcesUtil.getStyle("pd_sdk_main_dialog"));
        return f;
    }

    /**
     * 游客臆活方式login
     */
    private void handleGuestLogin() {
        // Registers the device with the typed ID, the ID type and the name; DoGuestLoginSuccess
        // parses the guest account fields from the reply.
        PDRegisterRequest.RegistByDevice(mActivity, id, id_type, name, new OnRequestListener<HttpMoudleBase>() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(int code, HttpMoudleBase httpModule) {
                // The loading dialog is hidden before parsing, so DoGuestLoginSuccess does not
                // hide it on either outcome.
                PDLog.i("guest login success");
                ((PDSDKMainActivity) mActivity).hideLoadingDialogFragment();
                DoGuestLoginSuccess(httpModule.getData().toString());
            }

            @Override
            public void onFailed(int code, String message, Object obj) {
                PDLog.e("guest login failed " + code + " " + message);
                ((PDSDKMainActivity) mActivity).hideLoadingDialogFragment();

                // Only two codes are handled; any other failure code only logs and hides the
                // loading dialog, and the form stays open for another try.
                switch (code)
                {
                case 10111106:
                    // Code 10111106 shows a confirm dialog whose message joins two string
                    // resources with a comma; its confirm callback does nothing here.
                    PDConfirmAlertDialog dialog =  new PDConfirmAlertDialog(mActivity);
                    dialog.setMessage(mActivity.getString(ResourcesUtil.getString("pd_sdk_guest_activation_forbidden_tip1"))
                                + "," + mActivity.getString(ResourcesUtil.getString("pd_sdk_guest_activation_forbidden_tip2")));
                    dialog.setConfirm("确认", new IOnConfirmListener(){

                        @Override
                        public void onConfirm(PDConfirmAlertDialog dialog) {
                            
                        }
                        
                    });
                    dialog.show();
                    break;
                case 10111107:
                    // Code 10111107 sends the same registration again with the same fields. The
                    // loading dialog is not shown again, and each further 10111107 reply repeats
                    // the request.
                    handleGuestLogin();
                    break;
                }
            }
        });
    }
    
    /**
     * 微信方式login
     */
    private void handleWXLogin() {
        // Open login for provider "weixin" with the open id from the arguments plus the typed
        // identity.
        PDLoginRequest.PDOpenLogin(mActivity, "weixin", mopenID, id, id_type, name,
                new OnRequestListener<HttpMoudleBase>() {

                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onSuccess(int code, HttpMoudleBase httpModule) {
                        PDLog.i("weixin open login success");

                        try {
                            // The token, user id and open id from the reply go into fields so the
                            // nickname callback below can use them after this method returns.
                            JSONObject jsonObject = new JSONObject(httpModule.getData().toString());
                            strToken = jsonObject.getString("token");
                            strUserid = jsonObject.getString("userid");
                            strOpenId = jsonObject.getString("open_id");

                            // Each getString throws on a missing key, so a reply that lacks any of
                            // these six fields ends in the catch below and reports a failed login
                            // before the nickname is requested.
                            AASInnercontants.idcard = jsonObject.getString("idcard");
                            AASInnercontants.isRealName = jsonObject.getString("isRealName");
                            AASInnercontants.regDateTime = jsonObject.getString("create");
                            AASInnercontants.isAdUser = jsonObject.getString("isAdUser");
                            AASInnercontants.certificate = jsonObject.getString("certificate");
                            AASInnercontants.aas = jsonObject.getString("aas");

                            // The nickname request uses the open id from the login reply, not
                            // mopenID, together with the open token from the arguments.
                            PDLoginRequest.RequestWeixinNick(PDSDKMainActivity.myActivity, strOpenId, strOpenToken,
                                    new OnRequestListener<JSONObject>() {

                                        @Override
                                        public void onStart() {
                                        }

                                        @Override
                                        public void onSuccess(int code, JSONObject nickJson) {
                                            PDLog.i("weixin request nick success");
                                            ((PDSDKMainActivity) mActivity).hideLoadingDialogFragment();

                                            try {
                                                // For example, nickname "Ann" is reported as
                                                // account_id "Ann" and nickname "wechat_Ann", and is
                                                // saved in the database as "wechat_Ann" with type
                                                // wx_acc_type.
                                                String nick = nickJson.getString("nickname");

                                                Bundle callBackBudle = new Bundle();
                                                callBackBudle.putString("token", strToken);
                                                callBackBudle.putString("userid", strUserid);
                                                callBackBudle.putString("account_id", nick);
                                                callBackBudle.putString("nickname", "wechat_" + nick);
                                                PDDBManager.getInstance().login("wechat_" + nick, strToken, strUserid,
                                                        "ACCOUNT", "wx_acc_type");
                                                PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_SUCCESS,
                                                        callBackBudle);

                                            } catch (Exception e) {
                                                // A nickname reply without the nickname key reports
                                                // a failure with the placeholder token errorToken.
                                                Bundle callBackBudle = new Bundle();
                                                callBackBudle.putString("token", "errorToken");
                                                PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_FAIL,
                                                        callBackBudle);
                                            }
                                        }

                                        @Override
                                        public void onFailed(int code, String message, Object obj) {
                                            // A failed nickname request reports failure even
                                            // though the open login itself succeeded.
                                            PDLog.e("weixin request nick failed " + code + " " + message);
                                            Bundle callBackBudle = new Bundle();
                                            callBackBudle.putString("token", "errorToken");
                                            PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_FAIL, callBackBudle);
                                        }
                                    });

                        } catch (Exception e) {
                            PDLog.e("登录失败，解析json异常");
                            PDLog.e(e);

                            Bundle callBackBudle = new Bundle();
                            callBackBudle.putString("token", "errorToken");
                            PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_FAIL, callBackBudle);
                        }

                        // The close message is posted right after the nickname request starts, and
                        // also after a parse failure, so it does not wait for the nickname reply.
                        Message msg = new Message();
                        msg.what = PDSDKMainActivity.SDK_CLOSE_MSG;
                        PDSDKMainActivity.myActivity.mHandler.sendMessage(msg);
                    }

                    @Override
                    public void onFailed(int code, String message, Object obj) {
                        ((PDSDKMainActivity) mActivity).hideLoadingDialogFragment();
                        // Message code 3 is sent only for 10112609. Code 10112608 posts the
                        // auto-login message instead, and any other code only hides the loading
                        // dialog.
                        Message msg = new Message();
                        msg.what = 3;
                        Bundle bundle = new Bundle();
                        switch (code) {
                        case 10112608:
                            sendAutoLoginMessage((JSONObject) obj);
                            break;
                        case 10112609:
                            try {
                                // obj is read twice, as text for open_id and as a JSONObject for
                                // the certification flag; if either step throws, the method
                                // returns and no message is sent.
                                JSONObject json = new JSONObject(obj.toString());
                                bundle.putString("certification_flag", BaseMethod.getCertificationFlag((JSONObject) obj));
                                bundle.putString("open_id", json.getString("open_id"));
                            } catch (Exception e) {
                                e.printStackTrace();
                                PDLog.e("解析微信验证json异常");
                                return;
                            }
                            msg.setData(bundle);
                            PDSDKMainActivity.myActivity.mHandler.sendMessage(msg);
                            break;
                        }
                    }

                });
    }

    /**
     * qq方式login
     */
    private void handleQQLogin() {
        // Same flow as weixin with provider "qq", except that the context is
        // PDSDKMainActivity.myActivity rather than mActivity.
        PDLoginRequest.PDOpenLogin(PDSDKMainActivity.myActivity, "qq", mopenID, id, id_type, name,
                new OnRequestListener<HttpMoudleBase>() {

                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onSuccess(int code, HttpMoudleBase httpModule) {
                        PDLog.i("qq open login success");

                        try {
                            JSONObject jsonObject = new JSONObject(httpModule.getData().toString());
                            // Token, user id and open id are final locals captured by the nickname
                            // callback; open_id is still read, so a reply without it also ends in
                            // the catch.
                            final String token = jsonObject.getString("token");
                            final String  uid = jsonObject.getString("userid");
                            final String open_id = jsonObject.getString("open_id");

                            AASInnercontants.idcard = jsonObject.getString("idcard");
                            AASInnercontants.isRealName = jsonObject.getString("isRealName");
                            AASInnercontants.regDateTime = jsonObject.getString("create");
                            AASInnercontants.isAdUser = jsonObject.getString("isAdUser");
                            AASInnercontants.certificate = jsonObject.getString("certificate");
                            AASInnercontants.aas = jsonObject.getString("aas");

                            // Unlike the weixin path, this nickname request uses mopenID from the
                            // arguments.
                            PDLoginRequest.RequestQqNick(PDSDKMainActivity.myActivity, mopenID, strOpenToken,
                                    new OnRequestListener<JSONObject>() {

                                        @Override
                                        public void onStart() {
                                        }

                                        @Override
                                        public void onSuccess(int code, JSONObject nickJson) {
                                            PDLog.i("qq request nick success");
                                            try {
                                                // The nickname is used only when ret is 0; for
                                                // example, ret 0 with nickname "Bo" gives nickname
                                                // "qq_Bo", saved with type qq_acc_type. Any other
                                                // ret reports failure, and a missing ret or nickname
                                                // fails in the catch.
                                                int ret = nickJson.getInt("ret");
                                                String nick = nickJson.getString("nickname");

                                                if (ret == 0) {
                                                    Bundle callBackBudle = new Bundle();
                                                    callBackBudle.putString("token", token);
                                                    callBackBudle.putString("userid", uid);
                                                    callBackBudle.putString("account_id", nick);
                                                    callBackBudle.putString("nickname", "qq_" + nick);
                                                    PDDBManager.getInstance().login("qq_" + nick, token, uid, "ACCOUNT",
                                                            "qq_acc_type");
                                                    PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_SUCCESS,
                                                            callBackBudle);

                                                } else {
                                                    Bundle callBackBudle = new Bundle();
                                                    callBackBudle.putString("token", "errorToken");
                                                    PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_FAIL, callBackBudle);
                                                }
                                            } catch (Exception e1) {
                                                PDLog.e(e1);

                                                Bundle callBackBudle = new Bundle();
                                                callBackBudle.putString("token", "errorToken");
                                                PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_FAIL, callBackBudle);
                                            }
                                        }

                                        @Override
                                        public void onFailed(int code, String message, Object obj) {
                                            PDLog.e("qq request nick failed " + code + " " + message);
                                            Bundle bundle = new Bundle();
                                            bundle.putString("token", "errorToken");
                                            PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_FAIL, bundle);
                                        }
                                    });

                        } catch (Exception e) {
                            PDLog.e("登录失败，解析json异常");
                            PDLog.e(e);

                            Bundle bundle = new Bundle();
                            bundle.putString("token", "errorToken");
                            PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_FAIL, bundle);
                        }

                        // Posted once the nickname request has started or the reply has failed to
                        // parse, without waiting for the nickname callback.
                        Message msg = new Message();
                        msg.what = PDSDKMainActivity.SDK_CLOSE_MSG;
                        PDSDKMainActivity.myActivity.mHandler.sendMessage(msg);
                    }

                    @Override
                    public void onFailed(int code, String message, Object obj) {
                        Message msg = new Message();
                        Bundle bundle = new Bundle();
                        PDLog.e("qq open login failed " + code + " " + message);

                        // Code 10112608 does nothing here. Code 10112609 posts message code 7 with
                        // the flag and the open id and token from the arguments, and every other
                        // code reports failure and posts the close message.
                        switch (code) {
                        case 10112608:
                            break;
                        case 10112609:
                            msg.what = 7;
                            try {
                                // Only getCertificationFlag can throw here, since the other two
                                // values come from fields; on a throw the method returns without
                                // posting.
                                bundle.putString("certification_flag", BaseMethod.getCertificationFlag((JSONObject) obj));
                                bundle.putString("open_id", mopenID);
                                bundle.putString("open_token", strOpenToken);
                            } catch (Exception e) {
                                e.printStackTrace();
                                PDLog.e("解析QQ验证json异常");
                                return;
                            }
                            msg.setData(bundle);
                            PDSDKMainActivity.myActivity.mHandler.sendMessage(msg);
                            break;
                        default:
                        {
                            Bundle callBackBudle = new Bundle();
                            callBackBudle.putString("token", "errorToken");
                            PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_FAIL, callBackBudle);
                            msg.what = PDSDKMainActivity.SDK_CLOSE_MSG;
                            PDSDKMainActivity.myActivity.mHandler.sendMessage(msg);
                        }
                            
                        break;
                        }
                    }
                });
    }

    /**
     * weibo方式login
     */
    private void handleWeiboLogin() {
        // Same flow with provider "weibo", but here the close message is posted inside each
        // nickname outcome and in the parse catch, so the activity closes only after the nickname
        // reply or a parse failure.
        PDLoginRequest.PDOpenLogin(mActivity, "weibo", mopenID, id, id_type, name,
                new OnRequestListener<HttpMoudleBase>() {

                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onSuccess(int code, HttpMoudleBase httpModule) {
                        PDLog.i("weibo open login success");

                        try {
                            JSONObject jsonObject = new JSONObject(httpModule.getData().toString());
                            // open_id is not read for weibo, because the nickname request uses
                            // mopenID.
                            final String token = jsonObject.getString("token");
                            final String uid = jsonObject.getString("userid");

                            AASInnercontants.idcard = jsonObject.getString("idcard");
                            AASInnercontants.isRealName = jsonObject.getString("isRealName");
                            AASInnercontants.regDateTime = jsonObject.getString("create");
                            AASInnercontants.isAdUser = jsonObject.getString("isAdUser");
                            AASInnercontants.certificate = jsonObject.getString("certificate");
                            AASInnercontants.aas = jsonObject.getString("aas");

                            PDLoginRequest.RequestWeiboNick(PDSDKMainActivity.myActivity, mopenID, strOpenToken,
                                    new OnRequestListener<JSONObject>() {

                                        @Override
                                        public void onStart() {
                                        }

                                        @Override
                                        public void onSuccess(int code, JSONObject nickJson) {
                                            PDLog.i("weibo request nick success");

                                            try {
                                                // Weibo returns the nickname as screen_name; for
                                                // example, "Cy" is reported and saved as "weibo_Cy"
                                                // with type sina_acc_type.
                                                String nick = nickJson.getString("screen_name");

                                                Bundle callBackBudle = new Bundle();
                                                callBackBudle.putString("token", token);
                                                callBackBudle.putString("userid", uid);
                                                callBackBudle.putString("account_id", nick);
                                                callBackBudle.putString("nickname", "weibo_" + nick);
                                                PDDBManager.getInstance().login("weibo_" + nick, token, uid, "ACCOUNT",
                                                        "sina_acc_type");
                                                PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_SUCCESS,
                                                        callBackBudle);

                                                Message msg = new Message();
                                                msg.what = PDSDKMainActivity.SDK_CLOSE_MSG;
                                                PDSDKMainActivity.myActivity.mHandler
                                                        .sendMessage(msg);
                                            } catch (Exception e1) {
                                                PDLog.e(e1);

                                                Bundle callBackBudle = new Bundle();
                                                callBackBudle.putString("token", "errorToken");
                                                PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_FAIL,
                                                        callBackBudle);

                                                Message msg = new Message();
                                                msg.what = PDSDKMainActivity.SDK_CLOSE_MSG;
                                                PDSDKMainActivity.myActivity.mHandler
                                                        .sendMessage(msg);
                                            }
                                        }

                                        @Override
                                        public void onFailed(int code, String message, Object obj) {
                                            PDLog.e("weibo request nick failed " + code + " " + message);
                                            Bundle bundle = new Bundle();
                                            bundle.putString("token", "errorToken");
                                            PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_FAIL, bundle);

                                            Message msg = new Message();
                                            msg.what = PDSDKMainActivity.SDK_CLOSE_MSG;
                                            PDSDKMainActivity.myActivity.mHandler
                                                    .sendMessage(msg);
                                        }
                                    });
                        } catch (Exception e) {
                            // A reply missing any field read above reports errorToken and closes
                            // without requesting the nickname.
                            Bundle bundle = new Bundle();
                            bundle.putString("token", "errorToken");
                            PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_FAIL, bundle);

                            Message msg = new Message();
                            msg.what = PDSDKMainActivity.SDK_CLOSE_MSG;
                            PDSDKMainActivity.myActivity.mHandler.sendMessage(msg);
                        }
                    }

                    @Override
                    public void onFailed(int code, String message, Object obj) {
                        ((PDSDKMainActivity) mActivity).hideLoadingDialogFragment();

                        Message msg = new Message();
                        // Same handling as the weixin failure, except that the message posted for
                        // 10112609 uses code 5.
                        msg.what = 5;
                        Bundle bundle = new Bundle();

                        switch (code) {
                        case 10112608:
                            sendAutoLoginMessage((JSONObject) obj);
                            break;
                        case 10112609:
                            try {
                                JSONObject json = new JSONObject(obj.toString());
                                bundle.putString("certification_flag", BaseMethod.getCertificationFlag((JSONObject) obj));
                                bundle.putString("open_id", json.getString("open_id"));
                            } catch (Exception e) {
                                e.printStackTrace();
                                PDLog.e("解析微信验证json异常");
                                return;
                            }
                            msg.setData(bundle);
                            PDSDKMainActivity.myActivity.mHandler.sendMessage(msg);
                            break;
                        }
                    }
                });
    }

    /**
     * 1键方式login
     */
    private void handlePhoneCodeLogin() {
        // Phone-code login with the account and password from the arguments, the identity values
        // and this fragment's handler. On success DoLoginSuccess hides the loading dialog.
        PDLoginRequest.PDPhoneCodeLogin(handler, mActivity, mAcc, mPassword, id, id_type, name,
                new OnRequestListener<HttpMoudleBase>() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onSuccess(int code, HttpMoudleBase httpModule) {
                        PDLog.i("login success");
                        DoLoginSuccess(httpModule.getData().toString());
                    }

                    @Override
                    public void onFailed(int code, String message, Object obj) {
                        PDLog.e("login failed  " + code + " " + message);
                        ((PDSDKMainActivity) mActivity).hideLoadingDialogFragment();
                        // Same rewrite as the account-login failure below. HandleSubmit switches
                        // on fragment_type, which keeps its value until initData runs again, so
                        // the next tap here still sends the phone-code request.
                        mBundle.putInt("content_type", 1002);
                    }
                });
    }

    /**
     * 账户方式login
     */
    private void handleLogin() {
        // Account login with the name and password from the arguments plus the typed identity.
        PDLoginRequest.PDLogin(handler, mActivity, mAcc, mPassword, id, id_type, name, new OnRequestListener<HttpMoudleBase>() {

            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(int code, HttpMoudleBase httpModule) {
                // DoLoginSuccess hides the loading dialog and then either finishes the activity or
                // reports failure.
                PDLog.i("login success");
                DoLoginSuccess(httpModule.getData().toString());
            }

            @Override
            public void onFailed(int code, String message, Object obj) {
                PDLog.e("login failed  " + code + " " + message);
                ((PDSDKMainActivity) mActivity).hideLoadingDialogFragment();
                // Account login failure stores content_type 1002, which HandleSubmit sends as an
                // account login again if the arguments are read again.
                mBundle.putInt("content_type", 1002);
            }

        });
    }

    /**
     * 自动方式login
     */
    private void handleAutoLogin() {
        // The login way is derived only at this point, from the account type that initData copied.
        mWay = BaseMethod.getAccounttype(mAccountType);
        // The token request passes an empty string in the argument just before the way.
        PDLoginRequest.PDAutoLogin(handler, mActivity, mToken, mUserID, id, id_type, name, "", mWay, new OnRequestListener<HttpMoudleBase>() {

            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(int code, HttpMoudleBase httpModule) {
                PDLog.i("login success");
                DoLoginSuccess(httpModule.getData().toString());
            }

            @Override
            public void onFailed(int code, String message, Object obj) {
                PDLog.e("login failed  " + code + " " + message);
                ((PDSDKMainActivity) mActivity).hideLoadingDialogFragment();
                // Same content_type rewrite as the account-login failure.
                mBundle.putInt("content_type", 1002);
            }
        });
    }

    /**
     * An open login answered 10112608: the reply's token and user id let the activity log in again
     * after certification (what 4), as WXEntryActivity does for the same code.
     */
    private void sendAutoLoginMessage(JSONObject reply) {
        Bundle bundle = new Bundle();
        // optString returns an empty string for a missing key, so the message is posted even when
        // the reply lacks token or userid.
        bundle.putString("token", reply.optString("token"));
        bundle.putString("userid", reply.optString("userid"));
        Message autoLoginMsg = new Message();
        autoLoginMsg.what = 4;
        autoLoginMsg.setData(bundle);
        PDSDKMainActivity.myActivity.mHandler.sendMessage(autoLoginMsg);
    }

    /**
     * Reads the token and user id from a login reply, copies the certification fields into
     * AASInnercontants, saves the account and reports success, then closes the activity; a missing
     * key stops at the catch, which reports a failed login and hides the loading dialog.
     */
    private void DoLoginSuccess(String result) {
        try {
            JSONObject jsonObject = new JSONObject(result);

            Bundle send = new Bundle();
            mToken = jsonObject.getString("token");
            mUserID = jsonObject.getString("userid");

            AASInnercontants.idcard = jsonObject.getString("idcard");
            AASInnercontants.isRealName = jsonObject.getString("isRealName");
            AASInnercontants.regDateTime = jsonObject.getString("create");
            AASInnercontants.isAdUser = jsonObject.getString("isAdUser");
            AASInnercontants.certificate = jsonObject.getString("certificate");
            AASInnercontants.aas = jsonObject.getString("aas");

            send.putString("token", mToken);
            send.putString("userid", mUserID);
            // mAcc serves as both the account id and the nickname. For content type 1002 with
            // login type 1, initData does not set it, so null is reported and saved.
            send.putString("account_id", mAcc);
            send.putString("nickname", mAcc);
            // The fourth argument is empty here, while the guest and open-login paths pass
            // "ACCOUNT".
            PDDBManager.getInstance().login(mAcc, mToken, mUserID, "", mAccountType);
            PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_SUCCESS, send);

            ((PDSDKMainActivity) mActivity).hideLoadingDialogFragment();
            // finish ends the host activity, which also takes this dialog down; on failure the
            // activity stays open so the user can submit again.
            mActivity.finish();
        } catch (Exception e) {
            PDLog.e("登录失败，解析json异常");
            PDLog.e(e);
            Bundle bundleFalse = new Bundle();
            bundleFalse.putString("token", "errorToken");
            PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_FAIL, bundleFalse);
            ((PDSDKMainActivity) mActivity).hideLoadingDialogFragment();
        }
    }

    /**
     * Handles the guest registration reply. It builds the account name from the reply's id, saves
     * the account, reports success and finishes the activity; a missing key reports errorToken and
     * leaves the activity open.
     */
    private void DoGuestLoginSuccess(String result) {
        try {
            JSONObject jsonObject = new JSONObject(result);

            Bundle send = new Bundle();
            String token = "";
            String uid = "";
            // Overwrites the typed ID number in id with the guest id from the reply; for example,
            // id "42" gives the account "Guest_42", used as both account id and nickname.
            id = jsonObject.getString("id");
            // recode is required, so a reply without it fails before the token is read.
            recode = jsonObject.getString("recode");
            mAccountStr = "Guest_" + id;

            token = jsonObject.getString("token");
            uid = jsonObject.getString("userid");

            AASInnercontants.idcard = jsonObject.getString("idcard");
            AASInnercontants.isRealName = jsonObject.getString("isRealName");
            AASInnercontants.regDateTime = jsonObject.getString("create");
            AASInnercontants.isAdUser = jsonObject.getString("isAdUser");
            AASInnercontants.certificate = jsonObject.getString("certificate");
            AASInnercontants.aas = jsonObject.getString("aas");

            send.putString("token", token);
            send.putString("userid", uid);
            send.putString("account_id", mAccountStr);
            send.putString("nickname", mAccountStr);
            PDDBManager.getInstance().login(mAccountStr, token, uid, "ACCOUNT", mAccountType);
            PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_SUCCESS, send);

            mActivity.finish();
        } catch (Exception e) {
            PDLog.e("登录失败，解析json异常");
            PDLog.e(e);

            Bundle bundle = new Bundle();
            bundle.putString("token", "errorToken");
            PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_FAIL, bundle);
        }
    }

    /**
     * Passed to the account, phone-code and token login requests; handleMessage only calls super,
     * so messages sent to it do nothing in this class. Created without a Looper argument, it uses
     * the looper of the thread that constructs the fragment.
     */
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
        };
    };

}
