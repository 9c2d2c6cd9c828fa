/*
 * Sends two requests to a MyCard relay server: one asks for an auth code for a third-party order
 * and currency, and the other verifies a MyCard order. Both run the same guards in order, first
 * network connectivity and then a non-empty device id. A failed guard logs, shows a toast from
 * string resources, reports 404 to the listener and returns. Once the guards pass, each builds its
 * endpoint URL from the app key and a MyCard path constant, then hands the body and listener to a
 * post helper inherited from PDHttpBase.
 */
package com.obvanix.sdk.payplugin.mycard.network;

import android.content.Context;

import com.obvanix.utils.LogUtils.PDLog;
import com.obvanix.utils.PDUtils.PDAppInfoUtils;
import com.obvanix.pd.utils.PDPopMsg;
import com.obvanix.pd.utils.ResourcesUtil;
import com.obvanix.utils.SystemUtils.SystemUtils;
import com.obvanix.utils.config.PDHttpContants;
import com.obvanix.pd.PDHttpModule.HttpMoudleBase;
import com.obvanix.utils.network.NetWorkUtils;
import com.obvanix.pd.httpResquest.PDHttpBase;

import org.json.JSONObject;

public class PDMyCardRequest extends PDHttpBase {

	/**
	 * 请求MyCard中转服务器的AuthCode
	 * 
	 * @param context
	 * @param orderId
	 *            第三方支付orderId
	 * @param nPaymentType
	 *            货币类型
	 * @param listenter
	 */
	public static void PDGetMyCardAuthCode(final Context context,
			final String orderId, final int nPaymentType,
			final OnRequestListener<JSONObject> listenter) {

		if (!NetWorkUtils.isNetworkConnected(context)) {
			PDLog.e("网络未连接，请检查网络连接");
			PDPopMsg.showMsg(
					context,
					context.getString(ResourcesUtil.getString("pd_sdk_error_connect_check")));
			// The same 404 code is used for the network, device and null-params failures, so
			// callers must read the message to tell them apart.
			listenter.onFailed(404, "网络未连接，请检查网络连接",
					null);
			return;
		}
		// The device id is only checked for emptiness here and is not put into the request body.
		String strDeviceId = SystemUtils.getDeviceId(context);
		if (strDeviceId.isEmpty()) {
			PDLog.e("获取设备信息错误，设备不能获取");
			PDPopMsg.showMsg(
					context,
					context.getString(ResourcesUtil.getString("pd_sdk_error_device_check")));
			listenter.onFailed(404, "获取设备信息错误，设备不能获取",
					null);
			return;
		}

		// 订单号和货币类型
		JSONObject postBody = new JSONObject();
		// The body holds just two keys: order_id, and currency, which is stored as the int payment
		// type.
		try {
			postBody.put("order_id", orderId);
			postBody.put("currency", nPaymentType);
		} catch (Exception e) {
			PDLog.e("组装postbody失败 Exception＝");
			PDLog.e(e);
			PDPopMsg.showMsg(context,
					context.getString(ResourcesUtil.getString("pd_sdk_error_toast_other")));
			return;
		}
		PDDoPostWithJsonObj(
				context,
				PDHttpContants.getVerifyDomian(
						PDAppInfoUtils.getInstance().getPDAppKey(),
						PDHttpContants.PD_CREATE_AUTHCODE_PLATFORM_NEW_MYCARD),
				postBody, listenter);
	}

	/**
	 * 验证Mycard订单
	 * 
	 * @param context
	 * @param params
	 * @param listenter
	 */
	public static void PDVerifyMyCardOrder(final Context context,
			final JSONObject params,
			final OnRequestListener<HttpMoudleBase> listenter) {
		// A null params is rejected before the network check and shows no toast.
		if (null == params) {
			PDLog.e("payItem is null ,check");
			listenter.onFailed(404, "parmas is null", null);
			return;
		}
		if (!NetWorkUtils.isNetworkConnected(context)) {
			PDLog.e("网络未连接，请检查网络连接");
			PDPopMsg.showMsg(
					context,
					context.getString(ResourcesUtil.getString("pd_sdk_error_connect_check")));
			listenter.onFailed(404, "网络未连接，请检查网络连接",
					null);
			return;
		}
		String strDeviceId = SystemUtils.getDeviceId(context);
		if (strDeviceId.isEmpty()) {
			PDLog.e("获取设备信息错误，设备不能获取");
			PDPopMsg.showMsg(
					context,
					context.getString(ResourcesUtil.getString("pd_sdk_error_device_check")));
			listenter.onFailed(404, "获取设备信息错误，设备不能获取",
					null);
			return;
		}
		// Unlike the auth-code request, this posts through the billing helper and sends the
		// caller's params unchanged.
		PDDoPostBilling(
				context,
				PDHttpContants.getVerifyDomian(
						PDAppInfoUtils.getInstance().getPDAppKey(),
						PDHttpContants.PD_VERIFY_ORDER_PLATFORM_NEW_MYCARD),
				params, listenter);
	}

}
