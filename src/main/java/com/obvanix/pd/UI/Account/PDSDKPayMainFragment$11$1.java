package com.obvanix.pd.UI.Account;

import android.os.Message;

import com.alipay.sdk.app.PayTask;

import java.util.Map;

 class PDSDKPayMainFragment$11$1 implements Runnable {
    final String payInfo;
    final PDSDKPayMainFragment$11 outer;

    PDSDKPayMainFragment$11$1
    (PDSDKPayMainFragment$11 outer, String payInfo){
      super();
      this.outer = outer;
      this.payInfo = payInfo;
    }

    @Override
    public void run() {
      // PayTask.payV2 blocks until the Alipay flow returns, so this runs off the UI thread and
      // hands the result map back through the activity's handler as message 1.
      Map map = new PayTask(PDSDKPayMainFragment._access$700(this.outer.this$0)).payV2(this.payInfo,true);
      Message message = new Message();
      PDSDKMainActivity activity = (PDSDKMainActivity) PDSDKPayMainFragment._access$700(this.outer.this$0);
      message.what = 1;
      message.obj = map;
      ((PDSDKMainActivity) PDSDKPayMainFragment._access$700(this.outer.this$0)).mHandler.sendMessage(message);
    }
  }
