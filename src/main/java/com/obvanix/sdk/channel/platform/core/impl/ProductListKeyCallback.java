/*
 * Requests the product list only from its finish step, passing a GoodsListCallback that holds this
 * object so it can reach gameAccess. The result and error steps do nothing.
 */
package com.obvanix.sdk.channel.platform.core.impl;

import com.obvanix.sdk.channel.platform.interfaces.PdHttpKeyInterface;
import com.obvanix.sdk.channel.platform.network.NetworkPlatform;

class ProductListKeyCallback
  implements PdHttpKeyInterface
{
  final GameAccessImpl gameAccess;

  ProductListKeyCallback(GameAccessImpl gameAccess) {
    this.gameAccess = gameAccess;
  }
  
  public void onHandlerResult() {}
  
  public void onHandlerError() {}
  
  public void onHandlerFinish()
  {
    NetworkPlatform.getInstance().requestProductList(new GoodsListCallback(this));
  }
}
