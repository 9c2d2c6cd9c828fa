package com.obvanix.pd.UI.Account;

 class PDSDKRetrievePasswordFragment$2$1 implements PDLoadingDialogFragment.TimeOutListener {
    final PDSDKRetrievePasswordFragment$2 outer;

    PDSDKRetrievePasswordFragment$2$1
    (PDSDKRetrievePasswordFragment$2 outer){
      super();
      this.outer = outer;
    }

    /**
     * Timeout of the loading dialog is deliberately a no-op here.
     */
    @Override
    public void dismiss() {
    }
  }
