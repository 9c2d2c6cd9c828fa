/*
 * Passes the product list response straight to PlatformCallbackHandle.callBackProductData. A
 * result is reported as SUCCESS with the list's string, or "[]" when the list is null. An error is
 * reported as FAILED with the error text, or "[]" when that text is null. Unlike
 * GoodsListCallback, it never looks up a handler method on the channel.
 */
package com.obvanix.sdk.channel.platform.core.impl;

import com.obvanix.sdk.channel.platform.bean.GoodsList;
import com.obvanix.sdk.channel.platform.core.PlatformCallbackHandle;
import com.obvanix.sdk.channel.platform.core.result.Result;
import com.obvanix.sdk.channel.platform.network.core.network.callback.OnNetworkCallBack;
import com.obvanix.sdk.channel.platform.network.core.network.core.error.HandleError;
import com.obvanix.sdk.channel.platform.network.core.network.core.status.HandleStatus;

class ProductListCallback
  implements OnNetworkCallBack<GoodsList, String>
{
  final ProductDataKeyCallback owner;

  ProductListCallback(ProductDataKeyCallback owner) {
    this.owner = owner;
  }
  
  public void onHandlerResult(Object[] params, HandleStatus handleStatus, GoodsList goodsList)
  {
    PlatformCallbackHandle.callBackProductData(Result.SUCCESS, goodsList == null ? "[]" : goodsList.toString());
  }
  
  public void onHandlerError(Object[] params, HandleStatus handleStatus, String errorResult, HandleError handleError)
  {
    PlatformCallbackHandle.callBackProductData(Result.FAILED, errorResult == null ? "[]" : errorResult);
  }
  
  public void onHandlerFinish(Object[] params, HandleStatus handleStatus) {}
}
