/*
 * Runs the login sequence for the objects reached through the handler's owner. The hot fix runs on
 * the activity first. Login then goes through the login accessible, the third-party plugin manager
 * and the push plugin, in that order, all with the same auto flag, and a log line marks the end.
 */
package com.obvanix.sdk.channel.platform.core.impl;

import com.obvanix.sdk.channel.platform.core.impl.platformPlugin.PDPushServicePlugin;
import com.obvanix.sdk.channel.platform.core.impl.platformPlugin.PDThirdPluginManager;
import com.obvanix.sdk.channel.platform.tools.PlatformLog;

class LoginRunnable implements Runnable
{
    final FunctionalExceptionHandler owner;

    LoginRunnable(FunctionalExceptionHandler owner) {
        this.owner = owner;
    }
    
    public void run()
    {
        GameAccessImpl.getHotFixManager(owner.owner.gameAccess).doHotFix(owner.owner.activity);
        GameAccessImpl.getLoginAccessible(owner.owner.gameAccess).login(owner.owner.activity, owner.owner.auto);
        PDThirdPluginManager.getInstance().login(owner.owner.activity, owner.owner.auto);
        PDPushServicePlugin.onPushlogin(owner.owner.activity, owner.owner.auto);
        PlatformLog.d("login() -> finish");
    }
}
