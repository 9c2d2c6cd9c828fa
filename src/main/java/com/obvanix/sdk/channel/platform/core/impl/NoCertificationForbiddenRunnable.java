/*
 * When run, asks AasUtils to show the forbidden pop-up named NoCertificationPayRemindFragment,
 * using the message given at construction.
 */
package com.obvanix.sdk.channel.platform.core.impl;

import com.obvanix.sdk.channel.platform.tools.AasUtils;

class NoCertificationForbiddenRunnable implements Runnable
{
    final PayGoodsListCallback owner;
    final String message;

    NoCertificationForbiddenRunnable(PayGoodsListCallback owner, String message) {
        this.owner = owner;
        this.message = message;
    }
    
    public void run()
    {
        AasUtils.getInstance().showAasForbidden("NoCertificationPayRemindFragment", this.message);
    }
}
