/*
 * Wraps the base class's encrypted POST for account requests: each call stamps the params with a
 * "t" millisecond timestamp, attaches an appkey header and relays the outcome to the caller's
 * listener. Error code 15 is intercepted and opens PDTencentCaptchaActivity with the failure data,
 * and the caller's listener is not called in that case. The two entry points differ only in
 * whether other failures and exceptions also show a toast.
 */
package com.obvanix.pd.httpResquest;

import android.content.Context;

import com.obvanix.pd.UI.FloatWindows.PDTencentCaptchaActivity;
import com.obvanix.utils.LogUtils.PDLog;
import com.obvanix.utils.PDUtils.PDAppInfoUtils;
import com.obvanix.pd.utils.PDPopMsg;
import com.obvanix.pd.utils.ResourcesUtil;
import com.obvanix.pd.PDHttpModule.HttpMoudleBase;

import java.util.HashMap;
import java.util.Map;

public class PDResultConvertHttpRequest extends PDHttpBase
{
	/**
	 * The header map holds only the app key from PDAppInfoUtils; a new map is built for each
	 * request.
	 */
	private static Map<String, String> encryptPostHeader()
	{
		Map<String, String> headerTags = new HashMap<String, String>();
		headerTags.put("appkey",PDAppInfoUtils.getInstance().getPDAppKey());
		return headerTags;
	}
    /**
     * POST请求
     * @param URL  请求的URL
     * @param params 参数
     * @param listener 回调接口
     */
	public static void PDDoPostEncryptAccountResult(final Context context,String URL,Map<String,String> params,final OnRequestListener<HttpMoudleBase> listener)
	{
		try
	    {
	    	// Changes the caller's map in place, so "t" joins the fields the registration methods
	    	// built; an existing "t" entry would be replaced.
	    	params.put("t",Long.toString(System.currentTimeMillis()));
	    	Map<String, String> postHeader = encryptPostHeader();
	    	PDDoPostEncrypt(context,URL, params,postHeader, new OnRequestListener<HttpMoudleBase>()
			{
				
				@Override
				public void onSuccess(int statusCode, HttpMoudleBase result)
				{
					listener.onSuccess(statusCode, result);
				}
				@Override
				public void onStart()
				{
					listener.onStart();
				}
				@Override
				public void onFailed(int errorCode, String msg,Object data)
				{
					// data must be non-null here, since toString() is called on it.
					if (errorCode==15) {
						PDTencentCaptchaActivity.open(context,data.toString());
					}else {						
						// msg is shown as a toast before the listener receives it.
						PDPopMsg.showMsg(context, msg);
						listener.onFailed(errorCode, msg,data);
					}
				}
			});
	    }
	    catch (Exception e)
	    {
	    	e.printStackTrace();
	        PDLog.e(e);
	        // The listener is notified before the toast, with a fixed Chinese message and null
	        // data.
	        listener.onFailed(NET_ERROR, "请求失败请稍后再试",null);
	        PDPopMsg.showMsg(context,context.getString(ResourcesUtil.getString("pd_sdk_error_connect_net")));
	    }
	}

	/**
	 * Same flow as PDDoPostEncryptAccountResult but shows no toast, neither for failures nor for
	 * exceptions.
	 */
	public static void PDDoPostEncryptAccountResultNoShowMsg(final Context context,String URL,Map<String,String> params,final OnRequestListener<HttpMoudleBase> listener)
	{
		try
		{
			params.put("t",Long.toString(System.currentTimeMillis()));
			Map<String, String> postHeader = encryptPostHeader();
			PDDoPostEncrypt(context,URL, params,postHeader, new OnRequestListener<HttpMoudleBase>()
			{

				@Override
				public void onSuccess(int statusCode, HttpMoudleBase result)
				{
					listener.onSuccess(statusCode, result);
				}
				@Override
				public void onStart()
				{
					listener.onStart();
				}
				@Override
				public void onFailed(int errorCode, String msg,Object data)
				{
					if (errorCode==15) {
						PDTencentCaptchaActivity.open(context,data.toString());
					}else {
						listener.onFailed(errorCode, msg,data);
					}
				}
			});
		}
		catch (Exception e)
		{
			e.printStackTrace();
			PDLog.e(e);
			listener.onFailed(NET_ERROR, "请求失败请稍后再试",null);
		}
	}
}
