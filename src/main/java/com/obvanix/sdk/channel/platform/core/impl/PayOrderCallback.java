/*
 * Handles the result of creating a pay order. On success it logs event 966 and starts the channel
 * pay with the new order id, unless that id equals the one last stored in
 * GameAccessImpl.mTempOrderid, in which case pay is reported FAILED. On failure it logs 967,
 * decodes the message with DesUtil and parses it as JSON, and a "code" of "0" shows the pay error
 * toast on the UI thread. Because parse errors are caught, pay is reported FAILED after any
 * failure message.
 */
package com.obvanix.sdk.channel.platform.core.impl;

import android.text.TextUtils;
import android.widget.Toast;

import com.obvanix.sdk.channel.platform.core.InstanceCore;
import com.obvanix.sdk.channel.platform.core.PlatformCallbackHandle;
import com.obvanix.sdk.channel.platform.core.callback.OnCreateOrderCallBack;
import com.obvanix.sdk.channel.platform.core.result.Result;
import com.obvanix.sdk.channel.platform.tools.DesUtil;
import com.obvanix.sdk.channel.platform.tools.PlatformLog;
import com.obvanix.sdk.channel.platform.tools.ResourcesUtil;
import com.obvanix.sdk.mbi.manager.MBILogManager;
import com.obvanix.sdk.mbi.manager.MBIServiceManager;

import org.json.JSONObject;

class PayOrderCallback
  implements OnCreateOrderCallBack
{
  final PayKeyCallback owner;

  PayOrderCallback(PayKeyCallback owner) {
    this.owner = owner;
  }
  
  public void onSuccess(String orderId)
  {
    // The event value joins the goods register id and the order id, so "G1" and "A9" log "G1||A9".
    MBILogManager.printGameEventLog(MBIServiceManager.getContext(), "966", new StringBuilder().append(owner.goodsItem.getGoodsRegisterId()).append("||").append(orderId).toString());
    // TextUtils.equals also treats two nulls as equal, so a null order id matches a stored null
    // and is handled as a repeat.
    if (!TextUtils.equals(orderId, GameAccessImpl.mTempOrderid))
    {
      // The id is stored before paying, so a second success carrying the same id is rejected
      // rather than paid twice.
      GameAccessImpl.mTempOrderid = orderId;
      InstanceCore.getChannelAccessible().pay(owner.activity, orderId, owner.goodsItem);
    }
    else
    {
      PlatformLog.d("重复订单号,不再进行支付");
      PlatformCallbackHandle.callBackPay(Result.FAILED, "", "", owner.goodsItem);
    }
  }
  
  public void onFailed(String message)
  {
    MBILogManager.printGameEventLog(MBIServiceManager.getContext(), "967", owner.goodsItem.getGoodsRegisterId());



    try
    {
      JSONObject object = new JSONObject(DesUtil.getPdxvReceiveString(message));
      if (object.has("code"))
      {
        String code = object.getString("code");
        if (!code.isEmpty()) {
          // Only a code of "0" shows the toast. Any other code, an empty code or a missing key
          // goes straight to the failure callback.
          if (code.equalsIgnoreCase("0"))
          {
            owner.activity.runOnUiThread(new Runnable()
            {


              public void run()
              {
                Toast.makeText(owner.activity, owner.activity.getString(ResourcesUtil.getString("pd_sdk_platform_toast_pay_error_str")), Toast.LENGTH_SHORT).show();
              }
            });
          }
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    // Runs after the try block even when decoding or parsing threw, so the caller always learns of
    // the failure.
    PlatformCallbackHandle.callBackPay(Result.FAILED, "", "", owner.goodsItem);
  }
  
  public void onFinish() {}
}
