package com.obvanix.sdk.channel.platform.core.impl;

import android.widget.Toast;

import com.obvanix.sdk.channel.platform.tools.ResourcesUtil;

/**
 * Shows the pay error toast with the owner's activity, as a short toast.
 */
class PayErrorToastRunnable implements Runnable
{
    final PayGoodsListCallback owner;

    PayErrorToastRunnable(PayGoodsListCallback owner) {
        this.owner = owner;
    }
    
    public void run()
    {
        Toast.makeText(owner.owner.activity, owner.owner.activity.getString(ResourcesUtil.getString("pd_sdk_platform_toast_pay_error_str")), Toast.LENGTH_SHORT).show();
    }
}
