/*
 * Passes a loading dialog's TimeOutListener dismiss call to PDSDKMainActivity, which closes
 * auto-login and reopens login.
 */
package com.obvanix.pd.UI.Account;

class AutoLoginTimeOutListener implements PDLoadingDialogFragment.TimeOutListener {
    final PDSDKMainActivity activity;

    AutoLoginTimeOutListener(PDSDKMainActivity activity){
        this.activity = activity;
    }

    @Override
    public void dismiss() {
        activity.hideAutologinLoadingFragement();
    }
}
