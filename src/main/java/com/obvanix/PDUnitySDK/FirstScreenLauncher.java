/*
 * Runnable that, when run, starts an activity looked up by class name at run time from the held
 * MainActivity, asking for a result under request code 1; lookup or launch errors are only
 * printed.
 */
package com.obvanix.PDUnitySDK;

import android.content.Intent;

class FirstScreenLauncher implements Runnable {
    final MainActivity mainActivity;

    FirstScreenLauncher(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
    }

    @Override
    public void run() {
        try {
            Intent intent = new Intent(this.mainActivity, Class.forName("com.obvanix.sdk.channel.platform.ui.activity.FirstScreenActivity"));
            this.mainActivity.startActivityForResult(intent, 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
