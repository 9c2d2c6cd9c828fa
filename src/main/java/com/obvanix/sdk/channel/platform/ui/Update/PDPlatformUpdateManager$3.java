/*
 * View click listener that sends the user to an update link with a VIEW intent, choosing between
 * the app link and the web link passed to the constructor.
 */
package com.obvanix.sdk.channel.platform.ui.Update;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.obvanix.sdk.channel.platform.tools.PlatformLog;

class PDPlatformUpdateManager$3
  implements View.OnClickListener
{
  final PDPlatformUpdateManager manager;
  final Context context;
  final String packageName;
  final String appUrl;
  final String htmlUrl;

  PDPlatformUpdateManager$3(PDPlatformUpdateManager manager, Context context, String packageName, String appUrl, String htmlUrl)
  {
    this.manager = manager;
    this.context = context;
    this.packageName = packageName;
    this.appUrl = appUrl;
    this.htmlUrl = htmlUrl;
  }

  public void onClick(View view)
  {
    Intent intent;
    // When the manager's check on packageName returns true, appUrl is tried first, and htmlUrl is
    // set on the same intent if startActivity throws; otherwise htmlUrl is opened directly. The
    // fallback launch is not inside a try, so an exception from it propagates out of onClick.
    if (PDPlatformUpdateManager.access$100(this.manager, this.context, this.packageName))
    {
      PlatformLog.d("已经安装TapTap");
      intent = new Intent();
      intent.setAction("android.intent.action.VIEW");
      intent.setData(Uri.parse(this.appUrl));
      try
      {
        this.context.startActivity(intent);
        return;
      }
      catch (Exception e) {
        PlatformLog.e("调用Tap强更异常");
        intent.setData(Uri.parse(this.htmlUrl));
        this.context.startActivity(intent);
      }
    }
    else
    {
      intent = new Intent();
      intent.setAction("android.intent.action.VIEW");
      intent.setData(Uri.parse(this.htmlUrl));
      this.context.startActivity(intent);
    }
  }
}
