/*
 * Dialog button listener that logs the player's exit and finishes the activity; the stored context
 * must be an Activity because onClick casts it.
 */
package com.obvanix.sdk.channel.platform.ui.Update;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;

import com.obvanix.sdk.channel.platform.tools.PlatformLog;

class PDPlatformUpdateManager$2
  implements DialogInterface.OnClickListener
{
  final PDPlatformUpdateManager manager;
  final Context context;

  PDPlatformUpdateManager$2(PDPlatformUpdateManager manager, Context context)
  {
    this.manager = manager;
    this.context = context;
  }

  public void onClick(DialogInterface dialog, int which)
  {
    PlatformLog.d("玩家点击退出");
    ((Activity)this.context).finish();
  }
}
