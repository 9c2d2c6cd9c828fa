package com.obvanix.pd.UI.Account;

import java.util.TimerTask;

/**
 * TimerTask holding a PDSDKAutoLoginFragment: when it runs, the fragment logs in with the stored
 * session.
 */
class PDSDKAutoLoginTimerTask extends TimerTask {
    final PDSDKAutoLoginFragment fragment;

    PDSDKAutoLoginTimerTask(PDSDKAutoLoginFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        fragment.doAutoLogin();

    }


}
