/*
 * Sends the two QR-code steps to the user center: a confirm post and a login post that also
 * carries the stored user token. Both methods run the same network and device id checks, then
 * build a form map with the action name, the uuid, the caller's custom parameter, the device id,
 * the channel and the app key. The map goes to one QR-code endpoint as a string request. Unlike
 * the pay requests, every early exit also calls the listener's onFailed with NET_ERROR, so the
 * listener must not be null.
 */
package com.obvanix.pd.httpResquest;

import android.content.Context;

import com.obvanix.pd.PDManager;
import com.obvanix.utils.LogUtils.PDLog;
import com.obvanix.pd.utils.PDPopMsg;
import com.obvanix.pd.utils.ResourcesUtil;
import com.obvanix.pd.utils.SPUtils;
import com.obvanix.utils.SystemUtils.SystemUtils;
import com.obvanix.utils.config.PDHttpContants;
import com.obvanix.utils.network.NetWorkUtils;

import java.util.HashMap;
import java.util.Map;

public class PDQrcodeRequest extends PDResultConvertHttpRequest {

	//扫码登陆
	public static void PDQrcodeConfirm(final Context context,String uuid, String customerinfo, OnRequestListener<String> listenter) {
		if (!NetWorkUtils.isNetworkConnected(context)) {
			PDLog.e("网络未连接，请检查网络连接");
			PDPopMsg.showMsg(context, context.getString(ResourcesUtil.getString("pd_sdk_error_connect_check")));
			// NET_ERROR with an empty message and null data is reported for each early exit in
			// this file, including a missing device id and a failed body build.
			listenter.onFailed(NET_ERROR,"",null);
			return;
		}
		String strDeviceId = SystemUtils.getDeviceId(context);
		if (strDeviceId.isEmpty()) {
			PDLog.e("获取设备信息错误，设备不能获取");
			PDPopMsg.showMsg(context, context.getString(ResourcesUtil.getString("pd_sdk_error_device_check")));
			listenter.onFailed(NET_ERROR,"",null);
			return;
		}

		// post请求参数
		Map<String, String> postBody = new HashMap<>();
		try {

			postBody.put("action", "qrconfirm");
			// customerinfo and uuid are passed through unchecked; HashMap accepts null values, so
			// nulls reach the post helper as they are.
			postBody.put("customParam", customerinfo);
			postBody.put("uuid", uuid);
			postBody.put("device",strDeviceId);
			postBody.put("channel", PDManager.getInstance().getPdInfo().getChannelId());
			postBody.put("appkey", PDManager.getInstance().getPdInfo().getAppKey());
		} catch (Exception e) {
			PDLog.e("组装postbody失败 Exception＝");
			PDLog.e(e);
			PDPopMsg.showMsg(context, context.getString(ResourcesUtil.getString("pd_sdk_error_toast_other")));
			listenter.onFailed(NET_ERROR,"",null);
			return;
		}
		// 使用POST请求登录
		PDDoStringPost(context, PDHttpContants.getUserCenterDomain(PDHttpContants.PD_QRCODE_URL), postBody, listenter);

	}

	/**
	 * Differs from PDQrcodeConfirm only in the "qrlogin" action and the added token field.
	 */
	public static void PDQrcodeLogin(final Context context,String uuid, String customerinfo, OnRequestListener<String> listenter) {
		if (!NetWorkUtils.isNetworkConnected(context)) {
			PDLog.e("网络未连接，请检查网络连接");
			PDPopMsg.showMsg(context, context.getString(ResourcesUtil.getString("pd_sdk_error_connect_check")));
			listenter.onFailed(NET_ERROR,"",null);
			return;
		}
		String strDeviceId = SystemUtils.getDeviceId(context);
		if (strDeviceId.isEmpty()) {
			PDLog.e("获取设备信息错误，设备不能获取");
			PDPopMsg.showMsg(context, context.getString(ResourcesUtil.getString("pd_sdk_error_device_check")));
			listenter.onFailed(NET_ERROR,"",null);
			return;
		}

		// post请求参数
		Map<String, String> postBody = new HashMap<>();
		try {
			postBody.put("action", "qrlogin");
			postBody.put("customParam", customerinfo);
			postBody.put("uuid", uuid);
			// The token is read from the saved user info when the call is made, so the login uses
			// whatever token is stored at that moment.
			postBody.put("token", SPUtils.getUserInfoSP("token"));
			postBody.put("device",strDeviceId);
			postBody.put("channel", PDManager.getInstance().getPdInfo().getChannelId());
			postBody.put("appkey", PDManager.getInstance().getPdInfo().getAppKey());
		} catch (Exception e) {
			PDLog.e("组装postbody失败 Exception＝");
			PDLog.e(e);
			PDPopMsg.showMsg(context, context.getString(ResourcesUtil.getString("pd_sdk_error_toast_other")));
			listenter.onFailed(NET_ERROR,"",null);
			return;
		}
		// 使用POST请求登录
		// Both actions post to the same QR-code endpoint. The server tells them apart by the
		// "action" field.
		PDDoStringPost(context, PDHttpContants.getUserCenterDomain(PDHttpContants.PD_QRCODE_URL), postBody, listenter);

	}
}
