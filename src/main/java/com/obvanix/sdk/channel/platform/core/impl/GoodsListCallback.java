/*
 * Receives the product list response requested by ProductListKeyCallback. On success the list
 * becomes a string, or "[]" when it is null. That string goes to a handleGoodsListData method on
 * the channel accessible object when ClassUtils finds one by name. Otherwise it goes to
 * PlatformCallbackHandle.callBackProductData as SUCCESS. Errors are reported as FAILED with the
 * error text, or "[]" when that text is null.
 */
package com.obvanix.sdk.channel.platform.core.impl;

import com.obvanix.sdk.channel.platform.bean.GoodsList;
import com.obvanix.sdk.channel.platform.core.PlatformCallbackHandle;
import com.obvanix.sdk.channel.platform.core.result.Result;
import com.obvanix.sdk.channel.platform.network.core.network.callback.OnNetworkCallBack;
import com.obvanix.sdk.channel.platform.network.core.network.core.error.HandleError;
import com.obvanix.sdk.channel.platform.network.core.network.core.status.HandleStatus;
import com.obvanix.sdk.channel.platform.tools.ClassUtils;
import com.obvanix.sdk.channel.platform.tools.PlatformLog;

class GoodsListCallback
  implements OnNetworkCallBack<GoodsList, String>
{
    final ProductListKeyCallback owner;

    GoodsListCallback(ProductListKeyCallback owner) {
        this.owner = owner;
    }
    
    public void onHandlerResult(Object[] params, HandleStatus handleStatus, GoodsList goodsList)
    {
        String goodsListString = goodsList == null ? "[]" : goodsList.toString();
        
        // The reflective lookup looks for a one-String-argument method named handleGoodsListData
        // in the class named by GAMEACCESSIMPPKGNAME. When it exists, the channel receives the
        // data itself and the default product callback is skipped.
        if (ClassUtils.findMethod(GameAccessImpl.GAMEACCESSIMPPKGNAME, "handleGoodsListData", new Object[] { goodsListString }, String.class))
        {
            PlatformLog.d("find  handleGoodsListData method");
            ClassUtils.invokeMethodOnExistObject(owner.gameAccess.channelAccessible, GameAccessImpl.GAMEACCESSIMPPKGNAME, "handleGoodsListData", new Object[] { goodsListString }, String.class);
        }
        else
        {
            // Rebuilds the same string as goodsListString, so an empty response arrives as "[]" in
            // this branch as well.
            PlatformCallbackHandle.callBackProductData(Result.SUCCESS, goodsList == null ? "[]" : goodsList.toString());
        }
    }
    
    public void onHandlerError(Object[] params, HandleStatus handleStatus, String errorResult, HandleError handleError)
    {
        PlatformCallbackHandle.callBackProductData(Result.FAILED, errorResult == null ? "[]" : errorResult);
    }
    
    public void onHandlerFinish(Object[] params, HandleStatus handleStatus) {}
}
