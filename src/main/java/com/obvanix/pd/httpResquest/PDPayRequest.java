/*
 * Builds and sends payment requests: a plain recharge post, order creation for the unionpay,
 * alipay, wechatpay, wechatweb and aliweb channels, and the cashier list of pay options. Each
 * method first checks the network and the device id. It then fills a string map of form fields
 * from the pay item and from the app info held by the PDManager singleton, and hands the map, a
 * URL and the caller's listener to an inherited post helper. If a check fails or filling the map
 * throws, the method logs, usually shows a toast, and returns without posting; the listener is not
 * called in that case. The order-creating methods return a boolean that says only whether a
 * request was sent, and the server's answer reaches the caller through the listener alone.
 */
package com.obvanix.pd.httpResquest;

import android.content.Context;
import android.text.TextUtils;

import com.obvanix.pd.PDHttpModule.HttpMoudleBase;
import com.obvanix.pd.PDManager;
import com.obvanix.utils.config.PDHttpContants;
import com.obvanix.pd.config.PDPayItem;
import com.obvanix.pd.utils.PDPopMsg;
import com.obvanix.pd.utils.ResourcesUtil;
import com.obvanix.utils.LogUtils.PDLog;
import com.obvanix.utils.SystemUtils.SystemUtils;
import com.obvanix.utils.network.NetWorkUtils;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

public class PDPayRequest extends PDHttpBase {

	/**
	 * Posts the recharge with the amount as Double.toString of the price, so 19.99 goes out as
	 * "19.99" and 6 as "6.0". Unlike the create-order methods it returns nothing, so a caller can
	 * learn of an early exit only from the toast.
	 */
	public static void PDPay(Context context, PDPayItem payItem, PDHttpBase.OnRequestListener<HttpMoudleBase> listener) {

		// A null item shows a fixed English toast instead of a localized resource string.
		if (payItem == null) {// 判断传入值是否正确
            PDLog.e("payItem is null ,check");
            PDPopMsg.showMsg(context, "payItem is null ,check");
            return;
        }

		if (!NetWorkUtils.isNetworkConnected(context)) {
			PDLog.e("网络未连接，请检查网络连接");
			PDPopMsg.showMsg(context, context.getString(ResourcesUtil.getString("pd_sdk_error_connect_check")));
			return;
		}
		else if (SystemUtils.getDeviceId(context).isEmpty()) {
			PDLog.e("获取设备信息错误，设备不能获取");
			PDPopMsg.showMsg(context, context.getString(ResourcesUtil.getString("pd_sdk_error_device_check")));
			return;
		}

		Map<String, String> postBody = new HashMap<>();
		try {
			// Any exception from these getters, for example when the app info is missing, is
			// caught below and aborts the request before anything is posted.
			postBody.put("appkey", PDManager.getInstance().getPdInfo().getAppKey());
			postBody.put("amount", Double.toString(payItem.getGoodsPrice()));
			postBody.put("stone", payItem.getGoodsNumber());
			postBody.put("callbackInfo", payItem.getCallbackInfo());
		} catch (Exception e) {
			PDLog.e("组装postbody失败 Exception＝");
			PDLog.e(e);
			PDPopMsg.showMsg(context, context.getString(ResourcesUtil.getString("pd_sdk_error_toast_other")));
			return;
		}
		// 使用POST请求充值
		PDDoPost(context, PDHttpContants.getPayURL(), postBody, listener);
	}


	/**
	 *
	 * @param context
	 * @param payItem
	 * @param listener
	 * @return 作为是否能调取银联支付的判断
     */
	public static boolean RequestCreateUnionOrder(Context context, PDPayItem payItem, PDHttpBase.OnRequestListener<HttpMoudleBase> listener) {
		// The result is true once the post has been handed to PDDoPost, not once the order
		// succeeds; false means a check or the body assembly failed and nothing was sent.
		if (payItem == null) {// 判断传入值是否正确
            PDLog.e("payItem is null ,check");
            PDPopMsg.showMsg(context, "payItem is null ,check");
            return false;
        }

		if (!NetWorkUtils.isNetworkConnected(context)) {
			PDLog.e("网络未连接，请检查网络连接");
			PDPopMsg.showMsg(context, context.getString(ResourcesUtil.getString("pd_sdk_error_connect_check")));
			return false;
		}
		// The id is kept in a local because it is sent again as pd_device_id.
		String deviceId =  SystemUtils.getDeviceId(context);
		if (deviceId.isEmpty()) {
			PDLog.e("获取设备信息错误，设备不能获取");
			PDPopMsg.showMsg(context, context.getString(ResourcesUtil.getString("pd_sdk_error_device_check")));
			return false;
		}

		Map<String, String> postBody = new HashMap<String, String>();
		try {

			// Price is sent in the smallest currency unit as a whole number, rounded half up, so
			// a product such as 1998.9999999 (19.99 * 100) is sent as 1999.
			BigDecimal bd = new BigDecimal(payItem.getGoodsPrice() * 100.0).setScale(0, BigDecimal.ROUND_HALF_UP);
			postBody.put("app_id", PDManager.getInstance().getPdInfo().getAppKey());
			postBody.put("subject", payItem.getGoodsName());
			postBody.put("body", payItem.getGoodsName());
			// intValue of the value rounded to scale 0 gives plain integer text, so 19.99 is sent
			// as "1999" with no decimal point.
			postBody.put("total_fee", String.valueOf(bd.intValue()));
			postBody.put("pd_device_id", deviceId);
			postBody.put("extra", payItem.getCallbackInfo());
			// channelId and ecid are added only for this one channel id, and only when an ECID is
			// set. A null channel id throws here and is handled by the catch below, which returns
			// false.
			if (PDManager.getInstance().getPdInfo().getChannelId().equals("1000000002") && (!TextUtils.isEmpty(PDManager.getInstance().getPdInfo().getECID())))
			{
				postBody.put("channelId",	PDManager.getInstance().getPdInfo().getChannelId());
				postBody.put("ecid", PDManager.getInstance().getPdInfo().getECID());
			}
		} catch (Exception e) {
			PDLog.e("组装postbody失败 Exception＝");
			PDLog.e(e);
			PDPopMsg.showMsg(context, context.getString(ResourcesUtil.getString("pd_sdk_error_toast_other")));
			return false;
		}

		// The create URL is built from the app key and a channel name, here "unionpay"; the other
		// order methods differ mainly in this name and in how total_fee is formatted.
		PDDoPost(context, PDHttpContants.getPayCreateURL(PDManager.getInstance().getPdInfo().getAppKey(), "unionpay"), postBody, listener);
		return true;
	}

	//调用pd方式的支付宝充值
	public static boolean RequestCreateAlipayOrder(Context context, PDPayItem payItem, PDHttpBase.OnRequestListener<HttpMoudleBase> listener, Boolean isWangying) {
			// Unlike the union order, a null item is only logged and no toast is shown; the wechat
			// and aliweb orders behave the same way.
			if (payItem == null) {// 判断传入值是否正确
        	PDLog.e("payItem is null ,check");
        	return false;
        }

			if (!NetWorkUtils.isNetworkConnected(context)) {
				PDLog.e("网络未连接，请检查网络连接");
				PDPopMsg.showMsg(context, context.getString(ResourcesUtil.getString("pd_sdk_error_connect_check")));
				return false;
			}
			String deviceId =  SystemUtils.getDeviceId(context);
			if (deviceId.isEmpty()) {
				PDLog.e("获取设备信息错误，设备不能获取");
				PDPopMsg.showMsg(context, context.getString(ResourcesUtil.getString("pd_sdk_error_device_check")));
				return false;
			}

			Map<String, String> postBody = new HashMap<String, String>();
			try {

				// Alipay totals stay in whole currency units with two decimals instead of being
				// multiplied by 100. A price of 6.0 is sent as "6.00", and 0.1 becomes "0.10"
				// after the half-up rounding below.
				BigDecimal bd = new BigDecimal(payItem.getGoodsPrice());
				postBody.put("app_id", PDManager.getInstance().getPdInfo().getAppKey());
				postBody.put("subject", payItem.getGoodsName());
				postBody.put("body", payItem.getGoodsName());
				postBody.put("total_fee", bd.setScale(2, BigDecimal.ROUND_HALF_UP).toString());
				postBody.put("pd_device_id", deviceId);
				postBody.put("extra", payItem.getCallbackInfo());
				// isWangying is a boxed Boolean, so a null value throws a NullPointerException
				// when unboxed; the catch turns it into a toast and a false return.
				if (isWangying)
				{
					//网银支付
					postBody.put("specified_channel", "pcredit");
				}

			//使用V2版本的支付宝支付
				postBody.put("version", "v2");

				// The same channel rule as the union order; these two fields are added after the
				// version field, and map order does not matter.
				if (PDManager.getInstance().getPdInfo().getChannelId().equals("1000000002") && (!TextUtils.isEmpty(PDManager.getInstance().getPdInfo().getECID())))
				{
					postBody.put("channelId",	PDManager.getInstance().getPdInfo().getChannelId());
					postBody.put("ecid", PDManager.getInstance().getPdInfo().getECID());
				}
			} catch (Exception e) {
				PDLog.e("组装postbody失败 Exception＝");
				PDLog.e(e);
				PDPopMsg.showMsg(context, context.getString(ResourcesUtil.getString("pd_sdk_error_toast_other")));
				return false;
			}
		// Posted to the "alipay" create URL, with version "v2" and, when asked for,
		// specified_channel "pcredit" in the body.
		PDDoPost(context, PDHttpContants.getPayCreateURL(PDManager.getInstance().getPdInfo().getAppKey(), "alipay"), postBody, listener);
		return true;
	}

	//调用pd方式的微信充值
	public static boolean RequestCreateWeixinOrder(Context context, PDPayItem payItem, PDHttpBase.OnRequestListener<HttpMoudleBase> listener) {
		// Validation and body layout match the union order, except that a null item is only logged
		// and no toast is shown.
		if (payItem == null) {// 判断传入值是否正确
			PDLog.e("payItem is null ,check");
			return false;
		}

		if (!NetWorkUtils.isNetworkConnected(context)) {
			PDLog.e("网络未连接，请检查网络连接");
			PDPopMsg.showMsg(context, context.getString(ResourcesUtil.getString("pd_sdk_error_connect_check")));
			return false;
		}
		String deviceId =  SystemUtils.getDeviceId(context);
		if (deviceId.isEmpty()) {
			PDLog.e("获取设备信息错误，设备不能获取");
			PDPopMsg.showMsg(context, context.getString(ResourcesUtil.getString("pd_sdk_error_device_check")));
			return false;
		}

		Map<String, String> postBody = new HashMap<String, String>();
		try {

			// The total is converted to the smallest currency unit and rounded half up,
			// the same way as for the union order. A product such as 599.9999 is sent as 600.
			BigDecimal bd = new BigDecimal(payItem.getGoodsPrice() * 100.0).setScale(0, BigDecimal.ROUND_HALF_UP);
			postBody.put("app_id", PDManager.getInstance().getPdInfo().getAppKey());
			postBody.put("subject", payItem.getGoodsName());
			postBody.put("body", payItem.getGoodsName());
			// The total is sent in the smallest currency unit as an integer, as for the union
			// order.
			postBody.put("total_fee", String.valueOf(bd.intValue()));
			postBody.put("pd_device_id", deviceId);
			postBody.put("extra", payItem.getCallbackInfo());
			if (PDManager.getInstance().getPdInfo().getChannelId().equals("1000000002") && (!TextUtils.isEmpty(PDManager.getInstance().getPdInfo().getECID())))
			{
				postBody.put("channelId",	PDManager.getInstance().getPdInfo().getChannelId());
				postBody.put("ecid", PDManager.getInstance().getPdInfo().getECID());
			}
		} catch (Exception e) {
			PDLog.e("组装postbody失败 Exception＝");
			PDLog.e(e);
			PDPopMsg.showMsg(context, context.getString(ResourcesUtil.getString("pd_sdk_error_toast_other")));
			return false;
		}
		// Posted to the "wechatpay" create URL.
		PDDoPost(context, PDHttpContants.getPayCreateURL(PDManager.getInstance().getPdInfo().getAppKey(), "wechatpay"), postBody, listener);
		return true;
	}

	//调用pd方式的微信WAP充值
	public static boolean RequestCreateWeixinQRCodeOrder(Context context, PDPayItem payItem, PDHttpBase.OnRequestListener<HttpMoudleBase> listener) {
		if (payItem == null) {// 判断传入值是否正确
			PDLog.e("payItem is null ,check");
			return false;
		}

		if (!NetWorkUtils.isNetworkConnected(context)) {
			PDLog.e("网络未连接，请检查网络连接");
			PDPopMsg.showMsg(context, context.getString(ResourcesUtil.getString("pd_sdk_error_connect_check")));
			return false;
		}
		String deviceId =  SystemUtils.getDeviceId(context);
		if (deviceId.isEmpty()) {
			PDLog.e("获取设备信息错误，设备不能获取");
			PDPopMsg.showMsg(context, context.getString(ResourcesUtil.getString("pd_sdk_error_device_check")));
			return false;
		}

		Map<String, String> postBody = new HashMap<String, String>();
		try {

			// The same conversion to the smallest unit as the wechatpay order; a price of 12.5
			// becomes 1250.0 and is sent as "1250".
			BigDecimal bd = new BigDecimal(payItem.getGoodsPrice() * 100.0).setScale(0, BigDecimal.ROUND_HALF_UP);
			postBody.put("app_id", PDManager.getInstance().getPdInfo().getAppKey());
			postBody.put("subject", payItem.getGoodsName());
			postBody.put("body", payItem.getGoodsName());
			postBody.put("total_fee", String.valueOf(bd.intValue()));
			postBody.put("pd_device_id", deviceId);
			postBody.put("extra", payItem.getCallbackInfo());
			if (PDManager.getInstance().getPdInfo().getChannelId().equals("1000000002") && (!TextUtils.isEmpty(PDManager.getInstance().getPdInfo().getECID())))
			{
				postBody.put("channelId",	PDManager.getInstance().getPdInfo().getChannelId());
				postBody.put("ecid", PDManager.getInstance().getPdInfo().getECID());
			}
		} catch (Exception e) {
			PDLog.e("组装postbody失败 Exception＝");
			PDLog.e(e);
			PDPopMsg.showMsg(context, context.getString(ResourcesUtil.getString("pd_sdk_error_toast_other")));
			return false;
		}
		// Posted to the "wechatweb" create URL with a body of the same shape as the wechatpay
		// order.
		PDDoPost(context, PDHttpContants.getPayCreateURL(PDManager.getInstance().getPdInfo().getAppKey(), "wechatweb"), postBody, listener);
		return true;
	}


	//调用pd方式的支付宝WAP充值
	public static boolean RequestCreateAliPayQRCodeOrder(Context context, PDPayItem payItem, PDHttpBase.OnRequestListener<HttpMoudleBase> listener) {
		if (payItem == null) {// 判断传入值是否正确
        	PDLog.e("payItem is null ,check");
        	return false;
        }

		if (!NetWorkUtils.isNetworkConnected(context)) {
			PDLog.e("网络未连接，请检查网络连接");
			PDPopMsg.showMsg(context, context.getString(ResourcesUtil.getString("pd_sdk_error_connect_check")));
			return false;
		}
		String deviceId =  SystemUtils.getDeviceId(context);
		if (deviceId.isEmpty()) {
			PDLog.e("获取设备信息错误，设备不能获取");
			PDPopMsg.showMsg(context, context.getString(ResourcesUtil.getString("pd_sdk_error_device_check")));
			return false;
		}

		Map<String, String> postBody = new HashMap<String, String>();
		try {

			// The same two-decimal form as the alipay order, but this body carries no version or
			// specified_channel field.
			BigDecimal bd = new BigDecimal(payItem.getGoodsPrice());
			postBody.put("app_id", PDManager.getInstance().getPdInfo().getAppKey());
			postBody.put("subject", payItem.getGoodsName());
			postBody.put("body", payItem.getGoodsName());
			postBody.put("total_fee", bd.setScale(2, BigDecimal.ROUND_HALF_UP).toString());
			postBody.put("pd_device_id", deviceId);
			postBody.put("extra", payItem.getCallbackInfo());
			if (PDManager.getInstance().getPdInfo().getChannelId().equals("1000000002") && (!TextUtils.isEmpty(PDManager.getInstance().getPdInfo().getECID())))
			{
				postBody.put("channelId",	PDManager.getInstance().getPdInfo().getChannelId());
				postBody.put("ecid", PDManager.getInstance().getPdInfo().getECID());
			}
		} catch (Exception e) {
			PDLog.e("组装postbody失败 Exception＝");
			PDLog.e(e);
			PDPopMsg.showMsg(context, context.getString(ResourcesUtil.getString("pd_sdk_error_toast_other")));
			return false;
		}
		// Posted to the "aliweb" create URL.
		PDDoPost(context, PDHttpContants.getPayCreateURL(PDManager.getInstance().getPdInfo().getAppKey(), "aliweb"), postBody, listener);
		return true;
	}




	//请求收银台的支付项
	public static void RequestPayCashier(Context context, PDHttpBase.OnRequestListener<HttpMoudleBase> listener) {
		// This request needs no pay item, so only the network and the device id are checked.
		if (!NetWorkUtils.isNetworkConnected(context)) {
			PDLog.e("网络未连接，请检查网络连接");
			PDPopMsg.showMsg(context, context.getString(ResourcesUtil.getString("pd_sdk_error_connect_check")));
			return;
		}
		else if (SystemUtils.getDeviceId(context).isEmpty()) {
			PDLog.e("获取设备信息错误，设备不能获取");
			PDPopMsg.showMsg(context, context.getString(ResourcesUtil.getString("pd_sdk_error_device_check")));
			return;
		}

		// The body stays empty; the app key and ecid go into the URL, and PDDoPostList is used in
		// place of PDDoPost.
		HashMap<String, String>postBody = new HashMap<>();
		String ecid;
		try {
			// ecid starts as the channel id and is replaced by the ECID only under the same
			// condition that adds ecid to the order bodies. For any other channel the channel id
			// itself goes into the URL.
			ecid = PDManager.getInstance().getPdInfo().getChannelId();
			if (PDManager.getInstance().getPdInfo().getChannelId().equals("1000000002") && (!TextUtils.isEmpty(PDManager.getInstance().getPdInfo().getECID())))
			{
				ecid = PDManager.getInstance().getPdInfo().getECID();
			}
		} catch (Exception e) {
			PDLog.e("组装postbody失败 Exception＝");
			PDLog.e(e);
			PDPopMsg.showMsg(context, context.getString(ResourcesUtil.getString("pd_sdk_error_toast_other")));
			return;
		}
		// If building ecid throws, the method has already returned, so ecid is always set when
		// this line runs.
		PDDoPostList(context, PDHttpContants.getPayCashierURL(PDManager.getInstance().getPdInfo().getAppKey(), ecid), postBody, listener);

	}

}
