/*
 * One shared instance stores the activity handed to initPermissionUtils. When given a permission
 * result, it writes one debug line per permission.
 */
package com.obvanix.sdk.channel.platform.tools;

import android.app.Activity;
import android.content.pm.PackageManager;

import com.obvanix.utils.LogUtils.PDLog;

/**
 * Keeps the activity that asks for permissions and logs the answers it gets.
 */
public class PermissionCheckUtils {
    private static final PermissionCheckUtils instance = new PermissionCheckUtils();
    private Activity mActivity;

    public static PermissionCheckUtils getInstance() {
        return instance;
    }

    public void initPermissionUtils(Activity activity) {
        mActivity = activity;
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Stopping at the shorter array avoids reading past either end when the lengths differ; an
        // empty result logs nothing.
        for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
            PDLog.d("permission " + permissions[i] + (grantResults[i] == PackageManager.PERMISSION_GRANTED ? " granted" : " denied"));
        }
    }
}
