/*
 * Runnable that reports a successful share to the platform callback handler each time it runs.
 */
package com.obvanix.sdk.platform.impl;

import com.obvanix.sdk.channel.platform.core.PlatformCallbackHandle;
import com.obvanix.sdk.channel.platform.core.result.Result;

// 回调分享成功
class ShareCallbackRunnable implements Runnable{
	
    @Override
    public void run() {
        PlatformCallbackHandle.callBackShare(Result.SUCCESS);
    }
	
}
