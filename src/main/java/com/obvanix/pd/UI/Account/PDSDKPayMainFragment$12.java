package com.obvanix.pd.UI.Account;

 class PDSDKPayMainFragment$12 implements Runnable {
    final PDSDKPayMainFragment fragment;
    final String result;

    PDSDKPayMainFragment$12
    (PDSDKPayMainFragment fragment, String result){
      super();
      this.fragment = fragment;
      this.result = result;
    }

    @Override
    public void run() {
      // Any result other than these three strings falls through with no callback; a null result
      // throws here.
      if (this.result.equalsIgnoreCase("success")) {
        PDSDKPayMainFragment._access$400(this.fragment);
      } else if (this.result.equalsIgnoreCase("fail")) {
        PDSDKPayMainFragment._access$500(this.fragment);
      } else if (this.result.equalsIgnoreCase("cancel")) {
        PDSDKPayMainFragment._access$300(this.fragment);
      }

    }
  }
