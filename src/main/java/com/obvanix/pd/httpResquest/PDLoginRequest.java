/*
 * Builds and sends login requests to the account server, and fetches nicknames from the three
 * sign-in services. Each login method starts from realName's map, adds its own credentials, and
 * passes the map to the private post. That post stops with NET_ERROR when offline; otherwise it
 * adds the device id, app key, language and country before the inherited encrypted post answers
 * the listener. Nickname requests take a separate path, as JSON GETs through requestNick.
 */
package com.obvanix.pd.httpResquest;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;

import com.obvanix.pd.PDHttpModule.HttpMoudleBase;
import com.obvanix.pd.PDManager;
import com.obvanix.pd.utils.EncryptionUtils;
import com.obvanix.pd.utils.PDPopMsg;
import com.obvanix.pd.utils.ResourcesUtil;
import com.obvanix.utils.LogUtils.PDLog;
import com.obvanix.utils.SystemUtils.LangueManager;
import com.obvanix.utils.SystemUtils.SystemUtils;
import com.obvanix.utils.config.PDHttpContants;
import com.obvanix.utils.network.NetWorkUtils;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Login requests to the account server, and the sign-in services' nickname requests.
 */
public class PDLoginRequest extends PDResultConvertHttpRequest
{
	/** 账号密码登录 */
	public static void PDLogin(Handler handler, Activity context, String acc, String pwd, String idno, String idType, String name, OnRequestListener<HttpMoudleBase> listenter) {
		Map<String, String> postBody = realName(idno, idType, name);
		postBody.put("account", acc);
		// Only the MD5 digest from EncryptionUtils goes into the body; the password as typed is
		// never put in the map.
		postBody.put("password", EncryptionUtils.getMd5Digest(pwd));
		post(context, PDHttpContants.PD_LOGIN_URL, postBody, listenter);
	}

	/** 手机验证码登录（带实名信息） */
	public static void PDPhoneCodeLogin(Handler handler, Activity context, String phone, String code, String idno, String idType, String name, OnRequestListener<HttpMoudleBase> listenter) {
		Map<String, String> postBody = realName(idno, idType, name);
		postBody.put("mobile", phone);
		postBody.put("code", code);
		post(context, PDHttpContants.PD_PHONE_CODE_LOGIN_URL, postBody, listenter);
	}

	/** 手机验证码登录 */
	public static void PDLoginWithPhoneCode(Handler handler, Activity context, String phone, String code, OnRequestListener<HttpMoudleBase> listenter) {
		// Sends the same request as PDPhoneCodeLogin, with the three real-name fields empty, so
		// their keys are still present in the body.
		PDPhoneCodeLogin(handler, context, phone, code, "", "", "", listenter);
	}

	/** token自动登录 */
	public static void PDAutoLogin(Handler handler, Activity context, String token, String userId, String idno, String idType, String name, String extra, String way, OnRequestListener<HttpMoudleBase> listenter) {
		Map<String, String> postBody = realName(idno, idType, name);
		postBody.put("token", token);
		postBody.put("userid", userId);
		postBody.put("way", way);
		post(context, PDHttpContants.PD_AUTO_LOGIN_URL, postBody, listenter);
	}

	/** 第三方联合登录：微信授权码或QQ、微博的token */
	public static void PDOpenLogin(Context context, String platform, String token, OnRequestListener<HttpMoudleBase> listenter) {
		// Both PDOpenLogin overloads post to the same URL. This one carries token and empty
		// real-name fields; the other carries open_id and the caller's real-name fields.
		Map<String, String> postBody = realName("", "", "");
		postBody.put("platform", platform);
		postBody.put("token", token);
		post(context, PDHttpContants.PD_OPEN_LOGIN_URL, postBody, listenter);
	}

	/** 第三方联合登录并实名 */
	public static void PDOpenLogin(Context context, String platform, String openId, String idno, String idType, String name, OnRequestListener<HttpMoudleBase> listenter) {
		Map<String, String> postBody = realName(idno, idType, name);
		postBody.put("platform", platform);
		postBody.put("open_id", openId);
		post(context, PDHttpContants.PD_OPEN_LOGIN_URL, postBody, listenter);
	}

	public static void RequestWeixinNick(Activity context, String openId, String openToken, OnRequestListener<JSONObject> listenter) {
		requestNick(context, "weixin", openId, openToken, listenter);
	}

	public static void RequestQqNick(Activity context, String openId, String openToken, OnRequestListener<JSONObject> listenter) {
		requestNick(context, "qq", openId, openToken, listenter);
	}

	public static void RequestWeiboNick(Activity context, String openId, String openToken, OnRequestListener<JSONObject> listenter) {
		requestNick(context, "weibo", openId, openToken, listenter);
	}

	/**
	 * platform is weixin, qq or weibo, given by the three wrappers above, and getNickURL chooses
	 * the address from it. This path makes no connection check of its own, and the reply reaches
	 * the listener as a JSONObject.
	 */
	private static void requestNick(Context context, String platform, String openId, String openToken, OnRequestListener<JSONObject> listenter) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("openid", openId);
		params.put("access_token", openToken);
		PDDoJSONGet(context, PDHttpContants.getNickURL(platform), params, listenter);
	}

	/**
	 * Every login body starts here, so idno, idtype and name are keys in all of them, even when
	 * empty; callers add their fields to the returned map.
	 */
	private static Map<String, String> realName(String idno, String idType, String name) {
		Map<String, String> postBody = new HashMap<String, String>();
		postBody.put("idno", idno);
		postBody.put("idtype", idType);
		postBody.put("name", name);
		return postBody;
	}

	private static void post(Context context, String path, Map<String, String> postBody, OnRequestListener<HttpMoudleBase> listenter) {
		//网络未连接
		if (!NetWorkUtils.isNetworkConnected(context))
		{
			PDLog.e("网络未连接，请检查网络连接");
			PDPopMsg.showMsg(context,context.getString(ResourcesUtil.getString("pd_sdk_error_connect_check")));
			listenter.onFailed(NET_ERROR, "", null);
			return;
		}
		// These four are put last, so they overwrite any key of the same name that a caller
		// already placed in the body.
		postBody.put("device", SystemUtils.getDeviceId(context));
		postBody.put("appkey", PDManager.getInstance().getPdInfo().getAppKey());
		// context must be an Activity at runtime, because it is cast for the language and country
		// lookups, even though PDOpenLogin accepts any Context.
		postBody.put("lang", LangueManager.getSDKLangue((Activity) context));
		postBody.put("country", LangueManager.getSysCountry((Activity) context));
		PDDoPostEncryptAccountResult(context, PDHttpContants.getAccountDomain(path), postBody, listenter);
	}
}
