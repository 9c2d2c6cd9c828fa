/*
 * Handles results that the WeChat open SDK delivers to this activity, for login authorization and
 * for sharing, and closes itself after each one in onResp. A successful authorization passes the
 * auth code to PDLoginRequest.PDOpenLogin; its reply fills this instance's token and id fields and
 * static AASInnercontants fields, then a nickname request builds the success bundle, records the
 * login in PDDBManager and reports through PDReflectResult.callBackLogin. Failures report
 * RESULT_CODE_FAIL and post SDK_CLOSE_MSG, or message 3 or 4 for two server codes, to the handler
 * of the static PDSDKMainActivity.myActivity. Share results go to the static callback set through
 * setMypdShareCallback.
 */
package com.obvanix.fzdl.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;

import com.tencent.mm.opensdk.constants.Build;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.obvanix.pd.Callback.PDReflectResult;
import com.obvanix.pd.Callback.ResultCode;
import com.obvanix.pd.DB.PDDBManager;
import com.obvanix.pd.PDHttpModule.HttpMoudleBase;
import com.obvanix.pd.PDManager;
import com.obvanix.pd.UI.Account.PDSDKMainActivity;
import com.obvanix.pd.httpResquest.PDHttpBase;
import com.obvanix.pd.httpResquest.PDLoginRequest;
import com.obvanix.pd.share.PDShareCallback;
import com.obvanix.pd.utils.AASInnercontants;
import com.obvanix.pd.utils.BaseMethod;
import com.obvanix.utils.LogUtils.PDLog;

import org.json.JSONObject;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    private static final int TIMELINE_SUPPORTED_VERSION = Build.TIMELINE_SUPPORTED_SDK_INT;
    /**
     * Shared by every instance and set beforehand through setMypdShareCallback; the share branch
     * of onResp calls it without a null check, so it must be set before a share result arrives.
     */
    private static PDShareCallback mypdShareCallback = null;
    private IWXAPI api;
    /**
     * Holds the auth code first, then is replaced by the open_id from the login reply and passed
     * with strOpenToken to the nickname request.
     */
    private String strOpenId;
    private String strOpenToken;
    /**
     * Session token and user id from the server, read later by the nested nickname callback or by
     * the 10112608 failure branch.
     */
    private String strToken;
    private String strUserid;

    public PDShareCallback getMypdShareCallback() {
        return mypdShareCallback;
    }

    public static void setMypdShareCallback(PDShareCallback mypdShareCallback) {
        WXEntryActivity.mypdShareCallback = mypdShareCallback;
    }

    /**
     * Builds the WeChat API with the app key from PDManager and hands the launching intent to it,
     * which calls onReq or onResp; if any step throws, the error is logged and the activity closes
     * without a result.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            this.api = WXAPIFactory.createWXAPI(this, PDManager.getInstance().getPdInfo().getWxKey());
            this.api.handleIntent(getIntent(), this);
        } catch (Exception e) {
            PDLog.e("微信WXEntryActivity oncreate 参数错误");
            finish();
        }
    }

    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so getIntent matches the one now handled; api is null only
        // when onCreate failed before assigning it, and the intent is then dropped.
        setIntent(intent);
        if (this.api != null) {
            this.api.handleIntent(intent, this);
        }
    }

    /**
     * Requests coming from WeChat are not acted on; the activity just closes.
     */
    public void onReq(BaseReq req) {
        req.getType();
        finish();
    }

    public void onResp(BaseResp resp) {
        // Only an auth response that is a SendAuth.Resp or a share response that is a
        // SendMessageToWX.Resp is handled; any other response only reaches finish() at the end.
        if (resp.getType() == ConstantsAPI.COMMAND_SENDAUTH && (resp instanceof SendAuth.Resp)) {
            // Case order has no effect: a user cancel and ERR_OK get their own branches, and every
            // other error code takes default.
            switch (resp.errCode) {
                case BaseResp.ErrCode.ERR_USER_CANCEL:
                    Bundle cancelBundle = new Bundle();
                    // A cancel reports failure with token set to "errorToken", while the default
                    // branch below sends an empty bundle.
                    cancelBundle.putString("token", "errorToken");
                    PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_FAIL, cancelBundle);
                    Message cancelMessage = new Message();
                    cancelMessage.what = PDSDKMainActivity.SDK_CLOSE_MSG;
                    // The SDK screen is closed through the handler of the static
                    // PDSDKMainActivity.myActivity, which must be set when this runs.
                    PDSDKMainActivity.myActivity.mHandler.sendMessage(cancelMessage);
                    break;
                default:
                    PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_FAIL, new Bundle());
                    Message failMessage = new Message();
                    failMessage.what = PDSDKMainActivity.SDK_CLOSE_MSG;
                    PDSDKMainActivity.myActivity.mHandler.sendMessage(failMessage);
                    break;
                case BaseResp.ErrCode.ERR_OK:
                    String authCode = ((SendAuth.Resp) resp).code;
                    this.strOpenId = ((SendAuth.Resp) resp).code;
                    // finish() at the end of onResp follows right after this call returns; the
                    // listener reports only through static PDReflectResult, PDDBManager and
                    // PDSDKMainActivity, not through this activity.
                    PDLoginRequest.PDOpenLogin(this, "weixin", authCode, new PDHttpBase.OnRequestListener<HttpMoudleBase>() {
                        public void onSuccess(int statusCode, HttpMoudleBase entity) {
                            PDLog.i("weixin open login success");
                            try {
                                // The reply's data is parsed as JSON; getString throws if any of
                                // the ten keys below is missing, which skips the nickname request
                                // and reports failure in the catch.
                                JSONObject object = new JSONObject(entity.getData().toString());
                                WXEntryActivity.this.strToken = object.getString("token");
                                WXEntryActivity.this.strUserid = object.getString("userid");
                                WXEntryActivity.this.strOpenId = object.getString("open_id");
                                WXEntryActivity.this.strOpenToken = object.getString("open_token");
                                // Account details go into static AASInnercontants fields, so each
                                // later login overwrites them; the "create" value is stored as
                                // regDateTime.
                                AASInnercontants.idcard = object.getString("idcard");
                                AASInnercontants.isRealName = object.getString("isRealName");
                                AASInnercontants.regDateTime = object.getString("create");
                                AASInnercontants.isAdUser = object.getString("isAdUser");
                                AASInnercontants.certificate = object.getString("certificate");
                                AASInnercontants.aas = object.getString("aas");
                                // The nickname lookup uses the open_id and open_token just parsed,
                                // with PDSDKMainActivity.myActivity as its context rather than
                                // this activity.
                                PDLoginRequest.RequestWeixinNick(PDSDKMainActivity.myActivity, WXEntryActivity.this.strOpenId, WXEntryActivity.this.strOpenToken, new PDHttpBase.OnRequestListener<JSONObject>() {
                                    public void onStart() {
                                    }

                                    public void onSuccess(int code, JSONObject object) {
                                        PDLog.i("weixin request nick success");
                                        try {
                                            // The raw nickname is returned as account_id and, with
                                            // a "wechat_" prefix, as nickname, so "abc" becomes
                                            // "wechat_abc"; the prefixed name, token and user id
                                            // are saved through PDDBManager.login before success
                                            // is reported.
                                            String strNickName = object.getString("nickname");
                                            Bundle bundle = new Bundle();
                                            bundle.putString("token", WXEntryActivity.this.strToken);
                                            bundle.putString("userid", WXEntryActivity.this.strUserid);
                                            bundle.putString("account_id", strNickName);
                                            bundle.putString("nickname", "wechat_" + strNickName);
                                            PDDBManager.getInstance().login("wechat_" + strNickName, WXEntryActivity.this.strToken, WXEntryActivity.this.strUserid, "ACCOUNT", "wx_acc_type");
                                            PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_SUCCESS, bundle);
                                        } catch (Exception e) {
                                            // A missing nickname key or a failure while saving the
                                            // login reports failure with token "errorToken"
                                            // instead.
                                            Bundle bundleFalse = new Bundle();
                                            bundleFalse.putString("token", "errorToken");
                                            PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_FAIL, bundleFalse);
                                        }
                                    }

                                    // The close message for this path is sent by the outer
                                    // onSuccess, not here.
                                    public void onFailed(int code, String msg, Object obj) {
                                        PDLog.e("weixin request nick failed " + code + " " + msg);
                                        Bundle bundle = new Bundle();
                                        bundle.putString("token", "errorToken");
                                        PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_FAIL, bundle);
                                    }
                                });
                            } catch (Exception e) {
                                // Parse errors in the login reply end here with a failure report;
                                // the close message below is still sent.
                                PDLog.e("登录失败，解析json异常");
                                PDLog.e(e);
                                Bundle bundle = new Bundle();
                                bundle.putString("token", "errorToken");
                                PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_FAIL, bundle);
                            }
                            // Sent whether or not parsing succeeded, right after the nickname
                            // request is started, so the nickname result is reported only through
                            // callBackLogin.
                            Message message = new Message();
                            message.what = PDSDKMainActivity.SDK_CLOSE_MSG;
                            PDSDKMainActivity.myActivity.mHandler.sendMessage(message);
                        }

                        // Two server error codes hand over to other screens of PDSDKMainActivity
                        // with message codes 4 and 3 instead of closing; any other code fails and
                        // closes.
                        public void onFailed(int errorCode, String errorMsg, Object obj) {
                            Message message = new Message();
                            Bundle bundle = new Bundle();
                            switch (errorCode) {
                                // Code 10112608 sends message 4 carrying token and userid from the
                                // error payload and does not call callBackLogin unless that
                                // payload cannot be parsed.
                                case 10112608:
                                    message.what = 4;
                                    try {
                                        // The payload is read through its string form; a missing
                                        // key reports failure, turns the same message into
                                        // SDK_CLOSE_MSG, and returns so nothing else is sent.
                                        JSONObject object = new JSONObject(obj.toString());
                                        WXEntryActivity.this.strToken = object.getString("token");
                                        WXEntryActivity.this.strUserid = object.getString("userid");
                                    } catch (Exception e) {
                                        PDLog.e(e);
                                        bundle.putString("token", "errorToken");
                                        PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_FAIL, bundle);
                                        message.what = PDSDKMainActivity.SDK_CLOSE_MSG;
                                        PDSDKMainActivity.myActivity.mHandler.sendMessage(message);
                                        return;
                                    }
                                    bundle.putString("token", WXEntryActivity.this.strToken);
                                    bundle.putString("userid", WXEntryActivity.this.strUserid);
                                    message.setData(bundle);
                                    PDSDKMainActivity.myActivity.mHandler.sendMessage(message);
                                    return;
                                case 10112609:
                                    // Code 10112609 sends message 3 carrying the certification
                                    // flag, open_id and open_token, again without calling
                                    // callBackLogin on success.
                                    message.what = 3;
                                    try {
                                        JSONObject object = new JSONObject(obj.toString());
                                        // Here obj itself is cast to JSONObject for
                                        // BaseMethod.getCertificationFlag; if it is some other
                                        // type the cast throws and the failure path below runs.
                                        bundle.putString("certification_flag", BaseMethod.getCertificationFlag((JSONObject) obj));
                                        bundle.putString("open_id", object.getString("open_id"));
                                        bundle.putString("open_token", object.getString("open_token"));
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        PDLog.e("解析微信验证json异常");
                                        bundle.putString("token", "errorToken");
                                        PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_FAIL, bundle);
                                        message.what = PDSDKMainActivity.SDK_CLOSE_MSG;
                                        PDSDKMainActivity.myActivity.mHandler.sendMessage(message);
                                        return;
                                    }
                                    message.setData(bundle);
                                    PDSDKMainActivity.myActivity.mHandler.sendMessage(message);
                                    return;
                                default:
                                    Bundle bundle2 = new Bundle();
                                    bundle2.putString("token", "errorToken");
                                    PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_FAIL, bundle2);
                                    message.what = PDSDKMainActivity.SDK_CLOSE_MSG;
                                    PDSDKMainActivity.myActivity.mHandler.sendMessage(message);
                                    return;
                            }
                        }

                        public void onStart() {
                        }
                    });
                    break;
            }
        } else if (resp.getType() == ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX && (resp instanceof SendMessageToWX.Resp)) {
            switch (resp.errCode) {
                case BaseResp.ErrCode.ERR_AUTH_DENIED:
                    mypdShareCallback.onError(1, "分享拒绝");
                    break;
                case BaseResp.ErrCode.ERR_USER_CANCEL:
                    mypdShareCallback.onCancel(2, "分享取消");
                    break;
                case BaseResp.ErrCode.ERR_OK:
                    mypdShareCallback.onComplete(0, "分享成功");
                    break;
            }
        }
        // Reached on every path through onResp, whatever the response type or error code.
        finish();
    }
}
