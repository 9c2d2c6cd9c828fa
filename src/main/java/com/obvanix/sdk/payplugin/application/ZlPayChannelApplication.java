package com.obvanix.sdk.payplugin.application;

import tw.com.mycard.sdk.libs.PSDKApplication;

/*
	用作插件的Application。
 */
public class ZlPayChannelApplication extends PSDKApplication {

}
