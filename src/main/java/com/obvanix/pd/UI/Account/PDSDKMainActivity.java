/*
 * Hosts the SDK's dialog fragments in a single activity. The launching intent's extras choose a
 * flow: login, user centre, pay, QR confirm, or guest bind and unbind. changeDialogFragment then
 * loads the matching dialog class by reflection, preferring a region-specific package. The login
 * flows fill mBundle from PGS user data or from a stored account before picking a dialog. The QQ
 * and Weibo listeners trade the platform token for a server login, fetch a nickname, store the
 * account, report through PDReflectResult and post to mHandler, which opens a certification dialog
 * or finishes the activity. Activity results go to the visible SDK fragment, and permission
 * results go to PermissionCheckUtils.
 */
package com.obvanix.pd.UI.Account;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WbAuthListener;
import com.sina.weibo.sdk.openapi.IWBAPI;
import com.sina.weibo.sdk.openapi.WBAPIFactory;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.obvanix.pd.Callback.PDReflectResult;
import com.obvanix.pd.Callback.ResultCode;
import com.obvanix.pd.DB.PDDBManager;
import com.obvanix.pd.DB.PdAccBean;
import com.obvanix.pd.PDHttpModule.HttpMoudleBase;
import com.obvanix.pd.PDManager;
import com.obvanix.pd.UI.Base.BaseActivity;
import com.obvanix.pd.UI.Base.BaseDialogFragment;
import com.obvanix.pd.httpResquest.PDHttpBase;
import com.obvanix.pd.httpResquest.PDLoginRequest;
import com.obvanix.pd.tools.PgsOperateUtil;
import com.obvanix.pd.utils.AASInnercontants;
import com.obvanix.pd.utils.BaseMethod;
import com.obvanix.utils.LogUtils.PDLog;
import com.obvanix.utils.PDUtils.PDAppInfoUtils;
import com.obvanix.sdk.channel.platform.tools.PermissionCheckUtils;
import com.obvanix.pd.utils.ResourcesUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

// SDK主Activity
public class PDSDKMainActivity extends BaseActivity {
    // 主要负责切换各个fragement对话框

    // 全局变量
    public static PDSDKMainActivity myActivity;
    /**
     * Replaced on each successful changeDialogFragment; the pay branch of mHandler casts it to
     * PDSDKPayMainFragment, and getCurrentFragement falls back to it.
     */
    public BaseDialogFragment myFragment;// 我的全部显示自己控制的dialog都继承平台基类


    /**
     * Extras from the launching intent; the login flows add keys to this same Bundle, and it is
     * the arguments object handed to most dialogs.
     */
    private Bundle mBundle;
    private FragmentManager mFragmentManager;
    /**
     * Tag given to the latest successful changeDialogFragment, before transform; onBackPressed
     * reads it.
     */
    private String mCurrentTag;
    /**
     * The one loading dialog this activity tracks; showLoadingDialogFragment replaces it and
     * hideLoadingDialogFragment clears it.
     */
    private PDLoadingDialogFragment mLoadingDialog;

    // 第三方登录
    public static IWXAPI api;
    /**
     * Static SDK handles are rebuilt in every onCreate; doComplete uses mTencent and the Weibo
     * onError uses mWBAPI.
     */
    public static Tencent mTencent;
    public static IWBAPI mWBAPI;
    /**
     * Created in onCreate, after myActivity is set, because its nested callbacks reach the
     * activity through myActivity.
     */
    public static WbAuthListener mPDWbAuthListener;
    public IUiListener loginListener;

    /**
     * Bound to the main looper, so messages posted from network or SDK callbacks are handled on
     * the UI thread.
     */
    public Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // getData yields the sender's bundle, or an empty one. The keys added below join any
            // certification_flag, open_id and open_token the sender put there.
            Bundle data = msg.getData();
            switch (msg.what) {
                case SDK_CLOSE_MSG:
                    finish();
                    break;
                case 3:// 微信需要实名认证
                    data.putInt("content_type", 1010);
                    data.putString("account_type", "wx_acc_type");
                    changeDialogFragment("PDSDKCertificationFragment", data);
                    break;
                case 4:// 微信登录需要实名认证后自动登录
                    data.putInt("content_type", 1002);
                    data.putInt("login_type", 1);
                    data.putString("account_type", "wx_acc_type");
                    changeDialogFragment("PDSDKCertificationFragment", data);
                    break;
                // Posted by PDWbAuthListener when the server login fails with result 10112609.
                case 5:// 微博需要实名认证
                    data.putInt("content_type", 1014);
                    data.putString("account_type", "sina_acc_type");
                    changeDialogFragment("PDSDKCertificationFragment", data);
                    break;
                // Posted by BaseUiListener on the same 10112609 result.
                case 7:// QQ需要实名认证
                    data.putInt("content_type", 1015);
                    data.putString("account_type", "qq_acc_type");
                    changeDialogFragment("PDSDKCertificationFragment", data);
                    break;
                case SDK_PAY_FLAG:// 支付宝支付结果：9000 成功，6001 取消，其余失败
                    // msg.obj must be a Map holding resultStatus, and myFragment must then be a
                    // PDSDKPayMainFragment, or the casts throw; for example resultStatus 4000 is
                    // reported as fail.
                    String status = ((Map<String, String>) msg.obj).get("resultStatus");
                    ((PDSDKPayMainFragment) myFragment).payResult("9000".equals(status) ? "success" : "6001".equals(status) ? "cancel" : "fail");
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set first so the listeners created below and their later callbacks reach this live
        // instance.
        myActivity = this;
        PDManager.PDInfo info = PDManager.getInstance().getPdInfo();
        // The WeChat key and the QQ qq_appid both come from the same PDInfo; the Tencent instance
        // is built with the application context.
        api = WXAPIFactory.createWXAPI(this, info.getWxKey(), true);
        mTencent = Tencent.createInstance(info.get("qq_appid"), getApplicationContext());
        mWBAPI = WBAPIFactory.createWBAPI(this);
        mPDWbAuthListener = new PDWbAuthListener();
        loginListener = new BaseUiListener();

        // initView must set the layout first; initData then reads the extras and shows the first
        // dialog.
        initView();
        initData();
        initEvent();
    }

    @Override
    protected void onResume() {
        super.onResume();

    }


    @Override
    protected void initView() {
        // The layout is resolved by name at runtime through ResourcesUtil.
        setContentView(ResourcesUtil.getLayout("pd_mailactivity_layout", this));
    }

    @Override
    protected void initData() {
        // Needed before any changeDialogFragment call, since every dialog is added through this
        // manager.
        mFragmentManager = getSupportFragmentManager();// 获取到启动好的fragement对象

        // The intent must carry extras, because mBundle is read without a null check. content
        // picks the flow; an unlisted value shows no dialog, but permissions are still
        // initialised.
        mBundle = this.getIntent().getExtras();
        switch (mBundle.getInt("content")) {
            case 1001:
                DoLogin();// 普通账号登陆
                break;
            case 1003:
                showUserCneter();// 用户中心
                break;
            case 1010:
                doPay();// 支付
                break;
            case 1011:
                doQrcodeCoonfirm();// 二维码登陆确认
                break;
            case 1012:
                doBindGuest();// 游客绑定
                break;
            case 1013:
                DoLoginWithType();
                break;
            case 1014:
                doUnbindGuest();// 游客解绑
                break;
            default:
                break;
        }

        // 初始化权限管理类
        PermissionCheckUtils.getInstance().initPermissionUtils(this);
    }

    /**
     * Guest bind and unbind pass the intent extras unchanged to their dialogs.
     */
    private void doUnbindGuest() {
        // 切换fragement
        changeDialogFragment("PDSDKUnbindGuestFragment", mBundle);

    }

    private void doBindGuest() {
        // 切换fragement
        changeDialogFragment("PDSDKBindGuestFragment", mBundle);

    }

    @Override
    protected void initEvent() {
    }





    /**
     * Forwarded to PermissionCheckUtils, which initData set up with this activity.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @androidx.annotation.NonNull String[] permissions, @androidx.annotation.NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionCheckUtils.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    // 有PGS用户信息时自动登陆，否则弹出国际版登陆对话框
    private void DoLoginWithType() {
        // Parses PGS data the same way as DoLogin, but on failure or absent data this opens
        // PDSDKInternationalLoginFragment instead of the stored-account flow.
        String userInfoJson = mBundle.getString("pgs_user_data","");
        if(!TextUtils.isEmpty(userInfoJson)){
            try{
                JSONObject mJson = new JSONObject(userInfoJson);
                String token = mJson.getString("token");
                // The PGS token and user id are also kept in PgsOperateUtil, not only in mBundle.
                PgsOperateUtil.getInstance().setPgsBindUserToken(token);
                mBundle.putString("token", token);
                String userid = mJson.getString("userid");
                mBundle.putString("userid", userid);
                PgsOperateUtil.getInstance().setPsgBindUserId(userid);
                String accounttype = mJson.getString("logintype");
                mBundle.putString("account_type", accounttype);

                //获取登录名
                String login_name = mJson.getString("show");
                mBundle.putString("login_name", login_name);
                PDLog.d("PGS type 获取的LoginName===" + login_name);
                // content_type 1000 with token, userid, account_type and login_name is the set the
                // auto-login dialog gets, the same as in oldDoLogin's stored-session case.
                mBundle.putInt("content_type", 1000);
                changeDialogFragment("PDSDKAutoLoginFragment", mBundle);


            }catch (Exception e){
                PDLog.e("DoLogin() error " + e.getMessage());
                changeDialogFragment("PDSDKInternationalLoginFragment", mBundle);
            }
        }else{
            PDLog.e("PDSDKInternationalLoginFragment()");
            changeDialogFragment("PDSDKInternationalLoginFragment", mBundle);
        }
    }

    /**
     * 登陆时若传入了PGS用户信息则直接自动登陆，否则走原登陆流程
     */
    public void DoLogin() {

        // An absent or empty pgs_user_data goes straight to the stored-account flow.
        String userInfoJson = mBundle.getString("pgs_user_data","");
        if(!TextUtils.isEmpty(userInfoJson)){
            try{
                // Each getString throws on a missing key, so token, userid, logintype and show are
                // all required. Keys already written to mBundle before a throw stay there when the
                // fallback runs.
                JSONObject mJson = new JSONObject(userInfoJson);
                String token = mJson.getString("token");
                PgsOperateUtil.getInstance().setPgsBindUserToken(token);
                mBundle.putString("token", token);
                String userid = mJson.getString("userid");
                mBundle.putString("userid", userid);
                PgsOperateUtil.getInstance().setPsgBindUserId(userid);
                String accounttype = mJson.getString("logintype");
                mBundle.putString("account_type", accounttype);

                //获取登录名
                String login_name = mJson.getString("show");
                mBundle.putString("login_name", login_name);
                PDLog.d("PGS获取的LoginName===" + login_name);


                mBundle.putInt("content_type", 1000);
                changeDialogFragment("PDSDKAutoLoginFragment", mBundle);


            }catch (Exception e){
                PDLog.e("DoLogin() error " + e.getMessage());
                // 走原登陆流程
                oldDoLogin();
            }
        }else{
            PDLog.e("oldDoLogin()");
            // 走原登陆流程
            oldDoLogin();
        }

    }

    /**
     * 原登陆流程
     */
    private void oldDoLogin() {
        List<PdAccBean> pdAccBeanlist;
        try {
            // Only the first entry of the returned list is consulted below; a failed read is
            // treated as an empty list, which leads to the main dialog.
            pdAccBeanlist = PDDBManager.getInstance().getmPddbMaster().getAccList(5);
        } catch (Exception e) {
            PDLog.e(e);
            pdAccBeanlist = new ArrayList<>();
        }

        // switch_user_flag is true only when no stored account exists, and false in every other
        // branch.
        if (pdAccBeanlist.isEmpty()) {// 没有登陆信息
            // 直接弹切换对话框
                changeDialogFragment("PDSDKMainFragment", mBundle);
            mBundle.putBoolean("switch_user_flag", true);
        } else {
            // 有之前的登陆信息
            mBundle.putBoolean("switch_user_flag", false);
            // With auto login off, the spinner dialog opens prefilled with the stored name,
            // whatever the stored state is.
            boolean isAuto = PDManager.getInstance().getPdInfo().isbAutoLogin();

            if (!isAuto) {
                // 进行输入密码进行登陆操作
                mBundle.putInt("content_type", 1000);
                // transform may turn the spinner tag used below into PDSDKMainFragment when the
                // spinner view is disabled.
                String acc = pdAccBeanlist.get(0).getmAcc();
                mBundle.putString("login_name", acc);
                // 弹下拉的登陆对话框
                changeDialogFragment("PDSDKLoginFragmentSpinner", mBundle);
            } else {
                // With auto login on, the stored state decides the dialog. State 1 restores the
                // saved token, user id and account type and opens the auto-login dialog, 0 asks
                // for the password, and any other value opens the main dialog; for example state 2
                // gives PDSDKMainFragment.
                int status = pdAccBeanlist.get(0).getmState();
                if (status == 1) {// 之前的登陆状态
                    mBundle.putInt("content_type", 1000);
                    String token = pdAccBeanlist.get(0).getmToken();
                    String acc = pdAccBeanlist.get(0).getmAcc();
                    String uid = pdAccBeanlist.get(0).getmUserID();
                    String accounttype = pdAccBeanlist.get(0).getAccountType();
                    mBundle.putInt("content_type", 1000);
                    mBundle.putString("token", token);
                    mBundle.putString("login_name", acc);
                    mBundle.putString("userid", uid);
                    mBundle.putString("account_type", accounttype);

                    // 弹出自动刷新loading dialog
                    changeDialogFragment("PDSDKAutoLoginFragment", mBundle);

                } else if (status == 0) {
                    mBundle.putInt("content_type", 1000);
                    String acc = pdAccBeanlist.get(0).getmAcc();
                    mBundle.putString("login_name", acc);

                    // 弹下拉的登陆对话框
                    changeDialogFragment("PDSDKLoginFragmentSpinner", mBundle);

                } else {// 重新登陆
                    // 弹切换对话框
                    changeDialogFragment("PDSDKMainFragment", mBundle);
                }
            }
        }
    }

    // 按是否显示下拉登陆框转换标签
    public String transform(String tag) {
        // Only PDSDKLoginFragmentSpinner is rewritten; every other tag, unknown ones included, is
        // returned unchanged.
        String new_tag;
        switch(tag){
            case "PDSDKLoginFragmentSpinner":
                // For example, with isShowSpinnerView false, PDSDKLoginFragmentSpinner loads the
                // PDSDKMainFragment class, while changeDialogFragment still adds it under the
                // spinner tag.
                if (PDManager.getInstance().getPdInfo().isShowSpinnerView()){
                    PDLog.d("changeDialogFragment tag:PDSDKLoginFragmentSpinner need spinner");
                    new_tag = "PDSDKLoginFragmentSpinner";
                }else {
                    PDLog.d("changeDialogFragment tag:PDSDKLoginFragmentSpinner no need spinner");
                    new_tag = "PDSDKMainFragment";
                }
                break;
            default:
                new_tag = tag;
                break;
        }
        return new_tag;
    }

    // 切换各个fragement，优先使用当前地区的实现，找不到时使用默认实现

    public void changeDialogFragment(String tag, Bundle b) {
        // mClass stays null if both lookups fail or another exception occurs. newInstance in the
        // finally block then throws, the exception is caught and logged, and no dialog is added;
        // myFragment and mCurrentTag are unchanged.
        String region = null;
        Class mClass = null;
        String new_tag = "";
        try {
            new_tag = transform(tag);
            region = PDAppInfoUtils.getInstance().getPDDoMainArea();
            // The class is looked up first under the region package, e.g. region "X" and tag
            // "PDSDKMainFragment" give com.obvanix.pd.UI.X.Account.PDSDKMainFragment; the plain
            // com.obvanix.pd.UI.Account package is used only after ClassNotFoundException.
            String className = String.format("com.obvanix.pd.UI.%s.Account.%s", region, new_tag);
            mClass = Class.forName(className);
        } catch (ClassNotFoundException e) {
            String log = String.format("国家[%s],标签[%s]未找到实现,使用默认实现",region,new_tag);
            PDLog.e(log);
            String defClassName = String.format("com.obvanix.pd.UI.Account.%s", new_tag);
            try {
                mClass = Class.forName(defClassName);
            } catch (Exception def_e) {
                PDLog.e(def_e);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                // The class needs a public no-argument constructor and must extend
                // BaseDialogFragment, or this step falls into the catch below.
                myFragment = (BaseDialogFragment) mClass.newInstance();
                // 把参数传递给fragement
                myFragment.setArguments(b);
                // 设置主题
                myFragment.setStyle(DialogFragment.STYLE_NORMAL, ResourcesUtil.getStyle("pd_sdk_main_dialog"));
                // 切换对话框dialog
                mFragmentManager.beginTransaction().add(myFragment, tag).commitAllowingStateLoss();
                // The dialog is added under the requested tag rather than the transformed one, so
                // findFragmentByTag and onBackPressed see the caller's name. Earlier dialogs are
                // not removed here, and commitAllowingStateLoss lets the commit run even after the
                // activity state has been saved.
                mCurrentTag = tag;
            } catch (Exception e) {
                PDLog.e(e);
            }
        }
    }


    /**
     * Any tracked loading dialog is dismissed first, so at most one is kept. msg travels in the
     * bundle under "msg", and the listener, for example an AutoLoginTimeOutListener, is handed to
     * the new full-screen dialog.
     */
    public void showLoadingDialogFragment(String msg, PDLoadingDialogFragment.TimeOutListener listener) {
        hideLoadingDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putString("msg", msg);
        mLoadingDialog = PDFullScreenLoadingDialogFragment.newInstance(bundle);
        mLoadingDialog.setTimeOutListener(listener);
        // This tag is only a label; hideLoadingDialogFragment dismisses by the held reference.
        mFragmentManager.beginTransaction().add(mLoadingDialog, "PDLoadingDialogFragment").commitAllowingStateLoss();
    }

    /**
     * Does nothing when no loading dialog is held; clearing the field makes a second call a no-op.
     */
    public void hideLoadingDialogFragment() {
        if (mLoadingDialog != null) {
            mLoadingDialog.dismissAllowingStateLoss();
            mLoadingDialog = null;
        }
    }

    // 自动登录没有完成时关闭自动登录界面，让用户重新登录
    public void hideAutologinLoadingFragement() {
        // Looked up by the tag changeDialogFragment used; the instanceof test also covers a null
        // result when that dialog is already gone.
        Fragment autoLogin = mFragmentManager.findFragmentByTag("PDSDKAutoLoginFragment");
        if (autoLogin instanceof DialogFragment) {
            ((DialogFragment) autoLogin).dismissAllowingStateLoss();
        }
        // mBundle still holds the login_name and token from the auto-login setup, so the login
        // dialog receives them; transform may show PDSDKMainFragment instead.
        changeDialogFragment("PDSDKLoginFragmentSpinner", mBundle);
    }

    private void doQrcodeCoonfirm() {
        changeDialogFragment("PDSDKQrcodeLoginFragment", mBundle);
    }

    // 用户中心
    public void showUserCneter() {
        changeDialogFragment("PDSDKUserCenterFragment", mBundle);
    }

    @Override
    public void onBackPressed() {
        // Back is ignored on the main and user centre screens so those dialogs cannot be dismissed
        // that way; mCurrentTag is the tag that changeDialogFragment showed last.
        if(!TextUtils.isEmpty(mCurrentTag) && (mCurrentTag.equals("PDSDKMainFragment")
                || mCurrentTag.equals("PDSDKUserCenterFragment"))){

            return;
        }

        // 按返回键关闭dialog
        super.onBackPressed();
    }

    // 支付操作
    private void doPay() {
        // 支付接口
        changeDialogFragment("PDSDKPayMainFragment", mBundle);
    }

    /**
     * QQ login callback, used through loginListener. On success it runs a server open login, then
     * a nickname request, then stores the account and reports through PDReflectResult.
     */
    private class BaseUiListener implements IUiListener {
        @Override
        public void onCancel() {
            PDLog.e("qqlogin onCancel");
            Bundle mBundle = new Bundle();
            mBundle.putString("token", "errorToken");
        }

        @Override
        public void onComplete(Object response) {
            // A null or empty JSON response ends the flow with no callback; any response that is
            // not a JSONObject fails the cast.
            if (null == response) {
                return;
            }
            JSONObject jsonResponse = (JSONObject) response;
            if (jsonResponse != null && jsonResponse.length() == 0) {
                return;
            }
            doComplete((JSONObject) response);
        }

        protected void doComplete(JSONObject values) {
            PDLog.i("qqlogin doComplete");
            try {
                String token = values.getString("access_token");
                String expires = values.getString("expires_in");
                String openId = values.getString("openid");

                // All three values must be non-empty; otherwise no server request is made and no
                // result is reported.
                if (!TextUtils.isEmpty(token) && !TextUtils.isEmpty(expires) && !TextUtils.isEmpty(openId)) {
                    // The token and open id are set on the shared Tencent handle before the server
                    // request.
                    mTencent.setAccessToken(token, expires);
                    mTencent.setOpenId(openId);

                    // 请求服务器进行QQ联登
                    PDLoginRequest.PDOpenLogin(myActivity, "qq", token, new PDHttpBase.OnRequestListener<HttpMoudleBase>() {
                        @Override
                        public void onStart() {

                        }

                        @Override
                        public void onSuccess(int result, HttpMoudleBase object) {
                            PDLog.i("qq open login success");
                            // This openId hides the SDK's openid. The nickname request below uses
                            // the server's open_id, while onFailed still sees the QQ SDK value.
                            final String strToken, strUserid, openId;
                            try {
                                JSONObject resultJson = new JSONObject(object.getData().toString());
                                strToken = resultJson.getString("token");
                                strUserid = resultJson.getString("userid");
                                openId = resultJson.getString("open_id");
                                // The AASInnercontants fields are static and overwritten on each
                                // successful open login. A missing key throws here, before the
                                // nickname request starts.
                                AASInnercontants.idcard = resultJson.getString("idcard");
                                AASInnercontants.isRealName = resultJson.getString("isRealName");
                                AASInnercontants.regDateTime = resultJson.getString("create");
                                AASInnercontants.isAdUser = resultJson.getString("isAdUser");
                                AASInnercontants.certificate = resultJson.getString("certificate");
                                AASInnercontants.aas = resultJson.getString("aas");
                                PDLoginRequest.RequestQqNick(myActivity, openId, token, new PDHttpBase.OnRequestListener<JSONObject>() {
                                    @Override
                                    public void onStart() {

                                    }

                                    @Override
                                    public void onSuccess(int result, JSONObject resultJson) {

                                        PDLog.i("qq request nick success");
                                        try {
                                            int ret = resultJson.getInt("ret");
                                            String nickName = resultJson.getString("nickname");

                                            // ret 0 means success; for example nickname Ann is
                                            // stored and reported as qq_Ann, with the raw Ann as
                                            // account_id.
                                            if (ret == 0) {// qq登陆成功
                                                Bundle mBundle = new Bundle();
                                                mBundle.putString("token", strToken);
                                                mBundle.putString("userid", strUserid);
                                                mBundle.putString("account_id", nickName);
                                                mBundle.putString("nickname", "qq_" + nickName);
                                                PDDBManager.getInstance().login("qq_" + nickName, strToken, strUserid,
                                                        "ACCOUNT",
                                                        "qq_acc_type");

                                                // 回调登陆成功
                                                PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_SUCCESS, mBundle);

                                            } else {// qq登陆失败
                                                Bundle mBundle = new Bundle();
                                                // errorToken is the token value in every failure
                                                // bundle this listener sends.
                                                mBundle.putString("token", "errorToken");
                                                PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_FAIL, mBundle);
                                            }
                                        } catch (Exception e) {
                                            PDLog.e(e);
                                            Bundle mBundle = new Bundle();
                                            mBundle.putString("token", "errorToken");
                                            PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_FAIL, mBundle);
                                        }
                                    }

                                    @Override
                                    public void onFailed(int result, String errorMsg, Object errorObject) {

                                        PDLog.e("qq request nick failed " + result + " " + errorMsg);
                                        Bundle mBundle = new Bundle();
                                        mBundle.putString("token", "errorToken");
                                        PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_FAIL, mBundle);
                                    }
                                });
                            } catch (Exception e) {
                                PDLog.e("登录失败，解析json异常");
                                PDLog.e(e);
                                Bundle mBundle = new Bundle();
                                mBundle.putString("token", "errorToken");
                                PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_FAIL, mBundle);
                            }
                            // Closing is posted here whether the nickname request was issued or
                            // parsing failed; the nickname listener never posts a close itself.
                            Message msg = new Message();
                            msg.what = SDK_CLOSE_MSG;
                            myActivity.mHandler.sendMessage(msg);
                        }

                        @Override
                        public void onFailed(int result, String errorMsg, Object errorObject) {
                            Message msgHandle = new Message();
                            Bundle mbundle = new Bundle();
                            PDLog.e("qq open login failed " + result + " " + errorMsg);
                            // 10112608 leaves the activity open with no callback. 10112609 hands
                            // certification data to mHandler as message 7, and the activity stays
                            // open. Any other code reports failure and closes.
                            switch (result) {
                                case 10112608:
                                    break;
                                case 10112609:
                                    msgHandle.what = 7;
                                    try {
                                        // This parse only checks that the text is JSON; the flag
                                        // is read from errorObject itself, so it must be a
                                        // JSONObject. Any exception breaks out, and no message is
                                        // sent.
                                        new JSONObject(errorObject.toString());
                                        String certification_flag = BaseMethod.getCertificationFlag((JSONObject) errorObject);
                                        mbundle.putString("certification_flag", certification_flag);
                                        mbundle.putString("open_id", openId);
                                        mbundle.putString("open_token", token);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        PDLog.e("解析QQ验证json异常");
                                        break;
                                    }
                                    msgHandle.setData(mbundle);
                                    myActivity.mHandler.sendMessage(msgHandle);
                                    break;
                                default:
                                    Bundle mBundle = new Bundle();
                                    mBundle.putString("token", "errorToken");
                                    PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_FAIL, mBundle);

                                    Message msg1 = new Message();
                                    msg1.what = SDK_CLOSE_MSG;
                                    myActivity.mHandler.sendMessage(msg1);
                                    break;

                            }
                        }
                    });
                }

            } catch (Exception e) {
            }

        }

        @Override
        public void onError(UiError error) {
            // SDK errors report failure with the errorToken marker and close the activity.
            PDLog.e("qqlogin onerror");
            PDLog.e(error);
            Bundle mBundle = new Bundle();
            mBundle.putString("token", "errorToken");
            PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_FAIL, mBundle);
            Message msg = new Message();
            msg.what = SDK_CLOSE_MSG;
            myActivity.mHandler.sendMessage(msg);
        }

    }

    /**
     * Values for msg.what in mHandler; they must stay distinct from the literal codes 3, 4, 5 and
     * 7 handled there.
     */
    public static final int SDK_PAY_FLAG = 1;
    public static final int SDK_CLOSE_MSG = 2;

    /**
     * Weibo login callback. It follows the QQ flow, but keys the nickname request on the Weibo uid
     * and posts the close from inside the nickname listener.
     */
    class PDWbAuthListener implements WbAuthListener {
        private PDWbAuthListener() {
        }

        @Override
        public void onComplete(Oauth2AccessToken token) {
            // Final so the nested listeners, the certification branch included, can use the Weibo
            // token and uid.
            final String weibo_token = token.getAccessToken();
            final String weibo_id = token.getUid();
            PDLoginRequest.PDOpenLogin(myActivity, "weibo", weibo_token, new PDHttpBase.OnRequestListener<HttpMoudleBase>() {
                @Override
                public void onStart() {

                }

                @Override
                public void onSuccess(int result, HttpMoudleBase object) {
                    PDLog.i("weibo open login success");
                    final String strToken, strUserid;
                    try {
                        JSONObject resultJson = new JSONObject(object.getData().toString());
                        strToken = resultJson.getString("token");
                        strUserid = resultJson.getString("userid");
                        AASInnercontants.idcard = resultJson.getString("idcard");
                        AASInnercontants.isRealName = resultJson.getString("isRealName");
                        AASInnercontants.regDateTime = resultJson.getString("create");
                        AASInnercontants.isAdUser = resultJson.getString("isAdUser");
                        AASInnercontants.certificate = resultJson.getString("certificate");
                        AASInnercontants.aas = resultJson.getString("aas");
                        PDLoginRequest.RequestWeiboNick(myActivity, weibo_id, weibo_token,
                                new PDHttpBase.OnRequestListener<JSONObject>() {
                                    @Override
                                    public void onStart() {
                                    }

                                    @Override
                                    public void onSuccess(int result, JSONObject resultJson) {
                                        PDLog.i("weibo request nick success");
                                        try {
                                            // screen_name becomes the stored login name with a
                                            // weibo_ prefix and account type sina_acc_type; for
                                            // example Bo gives weibo_Bo.
                                            String nickName = resultJson.getString("screen_name");

                                            Bundle mBundle = new Bundle();
                                            mBundle.putString("token", strToken);
                                            mBundle.putString("userid", strUserid);
                                            mBundle.putString("account_id", nickName);
                                            mBundle.putString("nickname", "weibo_" + nickName);
                                            PDDBManager.getInstance().login("weibo_" + nickName, strToken, strUserid,
                                                    "ACCOUNT",
                                                    "sina_acc_type");

                                            // 回调登陆成功
                                            PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_SUCCESS, mBundle);
                                            // Unlike the QQ flow, success and each failure here
                                            // post their own close.
                                            Message msg = new Message();
                                            msg.what = SDK_CLOSE_MSG;
                                            myActivity.mHandler.sendMessage(msg);
                                        } catch (Exception e) {
                                            PDLog.e(e);
                                            Bundle mBundle = new Bundle();
                                            mBundle.putString("token", "errorToken");
                                            PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_FAIL, mBundle);
                                            Message msg = new Message();
                                            msg.what = SDK_CLOSE_MSG;
                                            myActivity.mHandler.sendMessage(msg);
                                        }
                                    }

                                    @Override
                                    public void onFailed(int result, String errorMsg, Object errorObject) {
                                        PDLog.e("weibo request nick failed " + result + " " + errorMsg);
                                        Bundle mBundle = new Bundle();
                                        mBundle.putString("token", "errorToken");
                                        PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_FAIL, mBundle);
                                        Message msg = new Message();
                                        msg.what = SDK_CLOSE_MSG;
                                        myActivity.mHandler.sendMessage(msg);
                                    }
                                });
                    } catch (Exception e) {

                        Bundle mBundle = new Bundle();
                        mBundle.putString("token", "errorToken");
                        PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_FAIL, mBundle);
                        Message msg = new Message();
                        msg.what = SDK_CLOSE_MSG;
                        myActivity.mHandler.sendMessage(msg);
                    }
                }

                @Override
                public void onFailed(int result, String errorMsg, Object errorObject) {
                    Message msgHandle = new Message();
                    Bundle mbundle = new Bundle();
                    PDLog.e("weibo request nick failed " + result);
                    // Same code split as the QQ listener, but 10112609 posts message 5 with the
                    // Weibo uid and token as open_id and open_token.
                    switch (result) {
                        case 10112608:
                            break;
                        case 10112609:
                            msgHandle.what = 5;
                            try {
                                new JSONObject(errorObject.toString());
                                String certification_flag =
                                        BaseMethod.getCertificationFlag((JSONObject) errorObject);

                                mbundle.putString("certification_flag", certification_flag);
                                mbundle.putString("open_id", weibo_id);
                                mbundle.putString("open_token", weibo_token);
                            } catch (Exception e) {
                                e.printStackTrace();
                                PDLog.e("解析微信验证json异常");
                                break;
                            }
                            msgHandle.setData(mbundle);
                            myActivity.mHandler.sendMessage(msgHandle);
                            break;
                        default:
                            Bundle mBundle = new Bundle();
                            mBundle.putString("token", "errorToken");
                            PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_FAIL, mBundle);
                            Message msg1 = new Message();
                            msg1.what = SDK_CLOSE_MSG;
                            myActivity.mHandler.sendMessage(msg1);
                            break;
                    }
                }
            });

        }

        @Override
        public void onCancel() {
            // Cancelling reports nothing and keeps the activity and its dialog open.
            PDLog.d("weibo取消登陆的操作，不进行关闭对话框的操作");
        }

        @Override
        public void onError(com.sina.weibo.sdk.common.UiError error) {
            // 没有安装微博客户端时提示安装，否则回调登陆失败
            if (!mWBAPI.isWBAppInstalled()) {
                // Without the Weibo app only a toast is shown; no result is reported and the
                // activity stays open.
                Toast.makeText(myActivity, "请安装微博客户端进行登录", Toast.LENGTH_LONG).show();
            } else {
                Bundle mBundle = new Bundle();
                // This failure bundle is empty, while the other failure paths set errorToken.
                PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_FAIL, mBundle);
                Message msg = new Message();
                msg.what = SDK_CLOSE_MSG;
                myActivity.mHandler.sendMessage(msg);
            }

        }

    }

    /**
     * Chooses the fragment for activity results by scanning the manager's list from the end. It
     * returns the first visible fragment whose class is under com.obvanix.pd; otherwise it returns
     * myFragment, which may be null.
     */
    private Fragment getCurrentFragement() {
        if (mFragmentManager != null) {
            if (mFragmentManager.getFragments().isEmpty()) {
                PDLog.d("fragementlist is empty");
            } else {
                for (int i = mFragmentManager.getFragments().size() - 1; i >= 0; i--) {
                    Fragment currentFragement = mFragmentManager.getFragments().get(i);
                    if (currentFragement != null && currentFragement.isVisible()) {
                        // 只处理本SDK包下正在显示的fragement
                        if (currentFragement.getClass().getName().startsWith("com.obvanix.pd")) {
                            PDLog.d("find getCurrentFragement :" + currentFragement.getClass().getName());
                            return currentFragement;
                        }
                    }
                }
            }
        }

        return myFragment;
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // 这里传递到fragement里面;
        super.onActivityResult(requestCode, resultCode, data);
        // The chosen fragment gets the same request code, result code and data; nothing is
        // forwarded when it is null.
        Fragment currentFragment = getCurrentFragement();
        if (currentFragment != null) {
            PDLog.d("Fragement :" + currentFragment.getClass().getName());
            currentFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

}
