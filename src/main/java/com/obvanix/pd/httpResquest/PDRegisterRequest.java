/*
 * Builds the form fields for device, email and phone registration requests and for requests that
 * send a phone or email verification code, then hands each map to the encrypted account POST
 * helper inherited from PDResultConvertHttpRequest. Every public method first checks network
 * connectivity, and most also need a non-empty device id. A failed check shows a localized toast
 * and reports NET_ERROR to the listener without sending anything. The two code-request methods
 * also derive a pdseq/pdsign pair from the current time, the device id and the target address,
 * keeping the ciphers and results in static fields that each such call overwrites. Field assembly
 * runs inside a try block, so any exception there, including from a context that is not an
 * Activity, ends in onFailed(NET_ERROR) and no request is sent.
 */
package com.obvanix.pd.httpResquest;

import android.app.Activity;
import android.content.Context;

import com.obvanix.pd.PDManager;
import com.obvanix.pd.bean.PDRegistRequestBean;
import com.obvanix.utils.LogUtils.PDLog;
import com.obvanix.pd.utils.DesUtil;
import com.obvanix.pd.utils.EncryptionUtils;
import com.obvanix.pd.utils.PDPopMsg;
import com.obvanix.pd.utils.ResourcesUtil;
import com.obvanix.utils.SystemUtils.LangueManager;
import com.obvanix.utils.SystemUtils.SystemUtils;
import com.obvanix.utils.config.PDHttpContants;
import com.obvanix.pd.PDHttpModule.HttpMoudleBase;
import com.obvanix.utils.network.NetWorkUtils;

import java.util.HashMap;
import java.util.Map;

public class PDRegisterRequest extends PDResultConvertHttpRequest
{
	/**
	 * DES cipher that encrypts the current millisecond timestamp; recreated on every code request
	 * with that request type's first key.
	 */
	private static DesUtil timeCipher;
	/**
	 * Second DES cipher that encrypts the timestamp ciphertext plus the "|a1" suffix; its output
	 * becomes pdseq.
	 */
	private static DesUtil seqCipher;
	/**
	 * Last signature computed by a code request; the next signing call replaces it before posting.
	 */
	private static String pdSign;
	/**
	 * Last sequence value computed by a code request; it is sent as is and is also fed into the
	 * inner digest of pdSign.
	 */
	private static String pdseq;
	
	/**
	 * 设备id快速注册
	 * @param listenter
	 */
	public static void RegistByDevice(Context context,PDRegistRequestBean registRequestBean,OnRequestListener<HttpMoudleBase> listenter){
		//网络未连接
		if (!NetWorkUtils.isNetworkConnected(context))
		{
			// Fails fast without a request; the toast text is a string resource looked up by name
			// through ResourcesUtil.
			PDLog.e("网络未连接，请检查网络连接");
			PDPopMsg.showMsg(context,context.getString(ResourcesUtil.getString("pd_sdk_error_connect_check")));
			listenter.onFailed(NET_ERROR, "", null);
			return;
		}
		// Sent as the "device" field; an empty id aborts here with the device-check toast, before
		// any field is built.
		final String strDeviceId = SystemUtils.getDeviceId(context);
		if (strDeviceId.isEmpty())
		{
			PDLog.e("获取手机信息失败");
			PDPopMsg.showMsg(context, context.getString(ResourcesUtil.getString("pd_sdk_error_device_check")));
			listenter.onFailed(NET_ERROR, "", null);
			return;
		}
		Map<String, String> postBody = new HashMap<String, String>();
		try
		{
			postBody.put("device", strDeviceId);
			// The app key is read from the PDManager singleton and is also compared against a
			// fixed literal below.
			postBody.put("appkey",PDManager.getInstance().getPdInfo().getAppKey());
			postBody.put("zl-captcha-ticket", registRequestBean.getVertifyTicket());
			postBody.put("zl-captcha-rand", registRequestBean.getVertifyRand());
			// Only for this one app key literal are xd_guid and xd_device added, the latter from
			// SystemUtils.getGoolgeAdvertisingID; every other key sends only the base fields.
			if (PDManager.getInstance().getPdInfo().getAppKey().equals("APP_KEY_PLACEHOLDER")) {
				postBody.put("xd_guid", SystemUtils.getXDGUID(context));
				postBody.put("xd_device",SystemUtils.getGoolgeAdvertisingID(context));
			}
			// The cast needs an Activity context; any other context throws ClassCastException,
			// which the catch below turns into NET_ERROR.
			postBody.put("lang", LangueManager.getSDKLangue((Activity)context));
			postBody.put("country", LangueManager.getSysCountry((Activity)context));
		}
		catch (Exception e)
		{
			PDLog.e("组装postbody失败 Exception:");
			PDLog.e(e);
			listenter.onFailed(NET_ERROR, "", null);
			return;
		}
		// All three device overloads except CreateByDevice post to PD_REGIST_DEVICE_URL; the
		// helper adds the "t" timestamp and the appkey header.
		PDDoPostEncryptAccountResult(context,PDHttpContants.getAccountDomain(PDHttpContants.PD_REGIST_DEVICE_URL), postBody, listenter);
	}
	/** 设备id快速注册，无验证码 */
	public static void RegistByDevice(Context context,OnRequestListener<HttpMoudleBase> listenter){
		// Delegates with a bean built from three empty strings in place of captcha values.
		RegistByDevice(context, new PDRegistRequestBean("", "", ""), listenter);
	}
	/**
	 * 获取游客账户信息
	 * @param context
	 * @param listenter
	 */
	public static void CreateByDevice(Context context,String veriticket,String veriRander,OnRequestListener<HttpMoudleBase> listenter){
		//网络未连接
		if (!NetWorkUtils.isNetworkConnected(context))
		{
			PDLog.e("网络未连接，请检查网络连接");
			PDPopMsg.showMsg(context,context.getString(ResourcesUtil.getString("pd_sdk_error_connect_check")));
			listenter.onFailed(NET_ERROR, "", null);
			return;
		}
		final String strDeviceId = SystemUtils.getDeviceId(context);
		if (strDeviceId.isEmpty())
		{
			PDLog.e("获取手机信息失败");
			PDPopMsg.showMsg(context, context.getString(ResourcesUtil.getString("pd_sdk_error_device_check")));
			listenter.onFailed(NET_ERROR, "", null);
			return;
		}
		Map<String, String> postBody = new HashMap<String, String>();
		try
		{
			postBody.put("device", strDeviceId);
			postBody.put("appkey",PDManager.getInstance().getPdInfo().getAppKey());
			// Captcha values come straight from the arguments instead of a bean, and no xd_*
			// fields are added whatever the app key is.
			postBody.put("zl-captcha-ticket", veriticket);
			postBody.put("zl-captcha-rand", veriRander);
			postBody.put("lang", LangueManager.getSDKLangue((Activity)context));
			postBody.put("country", LangueManager.getSysCountry((Activity)context));
		}
		catch (Exception e)
		{
			PDLog.e("组装postbody失败 Exception:");
			PDLog.e(e);
			listenter.onFailed(NET_ERROR, "", null);
			return;
		}
		// Same field set as the device registration but posted to the create-device endpoint.
		PDDoPostEncryptAccountResult(context,PDHttpContants.getAccountDomain(PDHttpContants.PD_CREATE_DEVICE_URL), postBody, listenter);
	}

	/**
	 * 设备id快速注册
	 * @param idno
	 * @param idtype
	 * @param name
	 * @param listenter
	 */
	public static void RegistByDevice(Context context,String idno,String idtype,String name,OnRequestListener<HttpMoudleBase> listenter){
		//网络未连接
		if (!NetWorkUtils.isNetworkConnected(context))
		{
			PDLog.e("网络未连接，请检查网络连接");
			PDPopMsg.showMsg(context,context.getString(ResourcesUtil.getString("pd_sdk_error_connect_check")));
			listenter.onFailed(NET_ERROR, "", null);
			return;
		}
		final String strDeviceId = SystemUtils.getDeviceId(context);
		if (strDeviceId.isEmpty())
		{
			PDLog.e("获取手机信息失败");
			PDPopMsg.showMsg(context,context.getString(ResourcesUtil.getString("pd_sdk_error_device_check")));
			listenter.onFailed(NET_ERROR, "", null);
			return;
		}
		Map<String, String> postBody = new HashMap<String, String>();
		try
		{
			postBody.put("device", strDeviceId);
			// Identity fields are passed through unchanged; this overload sends no captcha fields.
			postBody.put("idno",idno);
			postBody.put("idtype",idtype);
			postBody.put("name",name);
			postBody.put("appkey",PDManager.getInstance().getPdInfo().getAppKey());
			postBody.put("lang",LangueManager.getSDKLangue((Activity)context));
			postBody.put("country",LangueManager.getSysCountry((Activity)context));
		}
		catch (Exception e)
		{
			PDLog.e("组装postbody失败 Exception:");
			PDLog.e(e);
			listenter.onFailed(NET_ERROR, "", null);
			return;
		}
		PDDoPostEncryptAccountResult(context,PDHttpContants.getAccountDomain(PDHttpContants.PD_REGIST_DEVICE_URL), postBody, listenter);
	}
	/**
	 * 邮箱注册并发送邮件
	 * @param Email
	 * @param Password
	 * @param listenter
	 */
	public static void PDRegistByEmailAndSendEmail(Context context,String Email,String Password,String emailCode,OnRequestListener<HttpMoudleBase> listenter){
		//网络未连接
		if (!NetWorkUtils.isNetworkConnected(context))
		{
			PDLog.e("网络未连接，请检查网络连接");
			PDPopMsg.showMsg(context,context.getString(ResourcesUtil.getString("pd_sdk_error_connect_check")));
			listenter.onFailed(NET_ERROR, "", null);
			return;
		}
		// No device id check here: this email registration sends no device field.
		Map<String, String> postBody = new HashMap<String, String>();
		try
		{
			postBody.put("email", Email);
			// Only the MD5 digest of the password is placed in the body, never the plain text.
			postBody.put("password", EncryptionUtils.getMd5Digest(Password));
			postBody.put("code", emailCode);	
			postBody.put("lang",LangueManager.getSDKLangue((Activity)context));
			postBody.put("country",LangueManager.getSysCountry((Activity)context));
		}
		catch (Exception e)
		{
			PDLog.e("组装postbody失败 Exception＝");
			PDLog.e(e);
			// Unlike the device flows, an assembly failure here also shows the generic error
			// toast.
			PDPopMsg.showMsg(context,context.getString(ResourcesUtil.getString("pd_sdk_error_toast_other")));
			listenter.onFailed(NET_ERROR, "", null);
			return;
		}
		PDDoPostEncryptAccountResult(context,PDHttpContants.getAccountDomain(PDHttpContants.PD_REGIST_EMAIl_SEND_EMAIL_URL), postBody, listenter);
	}

	/**
	 * 邮箱注册并发送邮件
	 * @param Email
	 * @param Password
	 * @param listenter
	 */
	public static void PDRegistByEmailAndSendEmail(Context context,String Email,String Password,OnRequestListener<HttpMoudleBase> listenter){
		//网络未连接
		if (!NetWorkUtils.isNetworkConnected(context))
		{
			PDLog.e("网络未连接，请检查网络连接");
			PDPopMsg.showMsg(context,context.getString(ResourcesUtil.getString("pd_sdk_error_connect_check")));
			listenter.onFailed(NET_ERROR, "", null);
			return;
		}
		// Same as the overload above but without the code field.
		Map<String, String> postBody = new HashMap<String, String>();
		try
		{
			postBody.put("email", Email);
			postBody.put("password", EncryptionUtils.getMd5Digest(Password));
			postBody.put("lang",LangueManager.getSDKLangue((Activity)context));
			postBody.put("country",LangueManager.getSysCountry((Activity)context));
		}
		catch (Exception e)
		{
			PDLog.e("组装postbody失败 Exception＝");
			PDLog.e(e);
			PDPopMsg.showMsg(context,context.getString(ResourcesUtil.getString("pd_sdk_error_toast_other")));
			listenter.onFailed(NET_ERROR, "", null);
			return;
		}
		PDDoPostEncryptAccountResult(context,PDHttpContants.getAccountDomain(PDHttpContants.PD_REGIST_EMAIl_SEND_EMAIL_URL), postBody, listenter);
	}
	/**
	 * 手机注册发送验证码
	 * @param Phone
	 * @param listenter
	 */
	public static void PDGetRegistByPhoneCode(Context context,String Phone,OnRequestListener<HttpMoudleBase> listenter){
		//网络未连接
		if (!NetWorkUtils.isNetworkConnected(context))
		{
			PDLog.e("网络未连接，请检查网络连接");
			PDPopMsg.showMsg(context,context.getString(ResourcesUtil.getString("pd_sdk_error_connect_check")));
			listenter.onFailed(NET_ERROR, "", null);
			return;
		}
		final String strDeviceId = SystemUtils.getDeviceId(context);
		if (strDeviceId.isEmpty())
		{
			PDLog.e("获取手机信息失败");
			PDPopMsg.showMsg(context, context.getString(ResourcesUtil.getString("pd_sdk_error_device_check")));
			listenter.onFailed(NET_ERROR, "", null);
			return;
		}
		
		// The current millis is DES-encrypted with PHONEKEY1, suffixed with "|a1" and encrypted
		// again with a second literal key to give pdseq. pdsign is then MD5(phone + that literal +
		// deviceId + MD5(PHONEKEY1 + pdseq)). For phone "555" and device "D" the outer digest
		// covers "555" + literal + "D" + inner digest, so a change to the phone, device or
		// timestamp changes pdsign.
		try {
			timeCipher= new DesUtil(PDHttpContants.PHONEKEY1);
			String time= timeCipher.encrypt(System.currentTimeMillis()+"");
			time = time+"|a1";
			seqCipher = new DesUtil("PHONE_SIGN_KEY_PLACEHOLDER");
			pdseq = seqCipher.encrypt(time);
			pdSign = EncryptionUtils.getMd5Digest(Phone+"PHONE_SIGN_KEY_PLACEHOLDER"+strDeviceId+EncryptionUtils.getMd5Digest(PDHttpContants.PHONEKEY1+pdseq));
		} catch (Exception e) {
			// A cipher failure aborts with NET_ERROR but shows no toast; it only prints the stack
			// trace.
			e.printStackTrace();
			listenter.onFailed(NET_ERROR, "", null);
			return;
		}
		
		Map<String, String> postBody = new HashMap<String, String>();
		try
		{
			// The same Phone string is both signed above and sent here.
			postBody.put("mobile", Phone);
			postBody.put("pdseq", pdseq);
			postBody.put("pdsign", pdSign);	
			postBody.put("device", strDeviceId);
			postBody.put("lang",LangueManager.getSDKLangue((Activity)context));
			postBody.put("country",LangueManager.getSysCountry((Activity)context));
			postBody.put("appkey",PDManager.getInstance().getPdInfo().getAppKey());
		}
		catch (Exception e)
		{
			PDLog.e("组装postbody失败 Exception＝");
			PDLog.e(e);
			PDPopMsg.showMsg(context,context.getString(ResourcesUtil.getString("pd_sdk_error_toast_other")));
			listenter.onFailed(NET_ERROR, "", null);
			return;
		}
		// Posts to the phone code endpoint; the signed fields travel together with device and
		// appkey.
		PDDoPostEncryptAccountResult(context,PDHttpContants.getAccountDomain(PDHttpContants.PD_REGIST_PHONE_SEND_PHONEMSG_URL), postBody, listenter);
	}
	/**邮箱注册用的验证码单独请求接口
	 * PDGetRegistByEmailCode
	 * @param bean
	 * @param listenter
	 */
	public static void PDGetRegistByEmailCode(Context context,PDRegistRequestBean bean,OnRequestListener<HttpMoudleBase> listenter){
		//网络未连接
		if (!NetWorkUtils.isNetworkConnected(context))
		{
			PDLog.e("网络未连接，请检查网络连接");
			PDPopMsg.showMsg(context,context.getString(ResourcesUtil.getString("pd_sdk_error_connect_check")));
			listenter.onFailed(NET_ERROR, "", null);
			return;
		}
		final String strDeviceId = SystemUtils.getDeviceId(context);
		if (strDeviceId.isEmpty())
		{
			PDLog.e("获取手机信息失败");
			PDPopMsg.showMsg(context, context.getString(ResourcesUtil.getString("pd_sdk_error_device_check")));
			listenter.onFailed(NET_ERROR, "", null);
			return;
		}
		
		try {
			// Same derivation as the phone code request but with EMAILKEY1 and a different literal
			// second key, and bean.getData() takes the place of the phone number in the signature.
			timeCipher= new DesUtil(PDHttpContants.EMAILKEY1);
			String time= timeCipher.encrypt(System.currentTimeMillis()+"");
			time = time+"|a1";
			seqCipher = new DesUtil("EMAIL_SIGN_KEY_PLACEHOLDER");
			pdseq = seqCipher.encrypt(time);
			pdSign = EncryptionUtils.getMd5Digest(bean.getData()+"EMAIL_SIGN_KEY_PLACEHOLDER"+strDeviceId+EncryptionUtils.getMd5Digest(PDHttpContants.EMAILKEY1+pdseq));
		} catch (Exception e) {
			e.printStackTrace();
			listenter.onFailed(NET_ERROR, "", null);
			return;
		}
		
		Map<String, String> postBody = new HashMap<String, String>();
		try
		{
			// bean.getData() is sent as the email and is the same value signed into pdsign above.
			postBody.put("email", bean.getData());
			postBody.put("pdseq", pdseq);
			postBody.put("pdsign", pdSign);	
			postBody.put("device", strDeviceId);
			postBody.put("lang",LangueManager.getSDKLangue((Activity)context));
			postBody.put("country",LangueManager.getSysCountry((Activity)context));
			// Captcha ticket and rand come from the bean alongside the signed fields.
			postBody.put("zl-captcha-ticket", bean.getVertifyTicket());
			postBody.put("zl-captcha-rand", bean.getVertifyRand());
			postBody.put("appkey",PDManager.getInstance().getPdInfo().getAppKey());
		}
		catch (Exception e)
		{
			PDLog.e("组装postbody失败 Exception＝");
			PDLog.e(e);
			PDPopMsg.showMsg(context,context.getString(ResourcesUtil.getString("pd_sdk_error_toast_other")));
			listenter.onFailed(NET_ERROR, "", null);
			return;
		}
		// Posts to the endpoint constant PD_REGIST_PHONE_SEND_EMAIL_URL.
		PDDoPostEncryptAccountResult(context,PDHttpContants.getAccountDomain(PDHttpContants.PD_REGIST_PHONE_SEND_EMAIL_URL), postBody, listenter);
	}
	/**
	 * 手机注册
	 * @param Phone
	 * @param listenter
	 */
	public static void PDRegistByPhone(Context context,String Phone,String Code,String Password,OnRequestListener<HttpMoudleBase> listenter){
		//网络未连接
		if (!NetWorkUtils.isNetworkConnected(context))
		{
			PDLog.e("网络未连接，请检查网络连接");
			PDPopMsg.showMsg(context,context.getString(ResourcesUtil.getString("pd_sdk_error_connect_check")));
			listenter.onFailed(NET_ERROR, "", null);
			return;
		}
		// No device id is needed or sent here; Code is passed through as received.
		Map<String, String> postBody = new HashMap<String, String>();
		try
		{
			postBody.put("mobile", Phone);
			postBody.put("code", Code);
			// As in the email flows, only the MD5 digest of the password is sent.
			postBody.put("password", EncryptionUtils.getMd5Digest(Password));	
			postBody.put("lang",LangueManager.getSDKLangue((Activity)context));
			postBody.put("country",LangueManager.getSysCountry((Activity)context));
			postBody.put("appkey",PDManager.getInstance().getPdInfo().getAppKey());
		}
		catch (Exception e)
		{
			PDLog.e("组装postbody失败 Exception＝");
			PDLog.e(e);
			PDPopMsg.showMsg(context,context.getString(ResourcesUtil.getString("pd_sdk_error_toast_other")));
			listenter.onFailed(NET_ERROR, "", null);
			return;
		}
		// Posts to the phone registration endpoint with mobile, code and the hashed password.
		PDDoPostEncryptAccountResult(context,PDHttpContants.getAccountDomain(PDHttpContants.PD_REGIST_PHONE_URL), postBody, listenter);
	}
	
	/**
	 * 邮箱注册并发送邮件(新规则)
	 * @param Email
	 * @param Password
	 * @param listenter
	 */
	public static void PDRegistByEmailAndSendEmailNew(Context context,String Email,String Password,String emailCode,OnRequestListener<HttpMoudleBase> listenter){
		//网络未连接
		if (!NetWorkUtils.isNetworkConnected(context))
		{
			PDLog.e("网络未连接，请检查网络连接");
			PDPopMsg.showMsg(context,context.getString(ResourcesUtil.getString("pd_sdk_error_connect_check")));
			listenter.onFailed(NET_ERROR, "", null);
			return;
		}
		// Unlike the older email overloads, this variant needs a non-empty device id and sends it
		// together with the appkey.
		final String strDeviceId = SystemUtils.getDeviceId(context);
		if (strDeviceId.isEmpty())
		{
			PDLog.e("获取手机信息失败");
			PDPopMsg.showMsg(context, context.getString(ResourcesUtil.getString("pd_sdk_error_device_check")));
			listenter.onFailed(NET_ERROR, "", null);
			return;
		}
		Map<String, String> postBody = new HashMap<String, String>();
		try
		{
			postBody.put("email", Email);
			postBody.put("password", EncryptionUtils.getMd5Digest(Password));
			postBody.put("code", emailCode);	
			postBody.put("lang",LangueManager.getSDKLangue((Activity)context));
			postBody.put("country",LangueManager.getSysCountry((Activity)context));
			postBody.put("device",strDeviceId);
			postBody.put("appkey",PDManager.getInstance().getPdInfo().getAppKey());
		}
		catch (Exception e)
		{
			PDLog.e("组装postbody失败 Exception＝");
			PDLog.e(e);
			PDPopMsg.showMsg(context,context.getString(ResourcesUtil.getString("pd_sdk_error_toast_other")));
			listenter.onFailed(NET_ERROR, "", null);
			return;
		}
		// Posts to the separate new-rule email endpoint, not the one the older overloads use.
		PDDoPostEncryptAccountResult(context,PDHttpContants.getAccountDomain(PDHttpContants.PD_REGIST_EMAIl_SEND_EMAIL_NEW_URL), postBody, listenter);
	}
}
