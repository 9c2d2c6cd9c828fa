package com.obvanix.pd.UI.Account;

import java.util.TimerTask;

/**
 * TimerTask holding a PDSDKAutoLoginFragment. Its run method does nothing, so scheduling it has no
 * effect.
 */
class PDSDKAutoLoginTimerTask extends TimerTask {
    final PDSDKAutoLoginFragment fragment;

    PDSDKAutoLoginTimerTask(PDSDKAutoLoginFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {


    }


}
