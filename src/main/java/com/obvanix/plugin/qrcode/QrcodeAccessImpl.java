/*
 * Opens the QR code capture screen once camera permission is held. callQrcodeReader checks the
 * camera permission set. If it is granted, the method starts QrcodeLoginCaptureActivity with the
 * caller's callback. Otherwise it asks the permission helper for the permission, passing a tip and
 * a warning string. When the helper reports success, the method calls itself again, so permissions
 * are rechecked before capture starts. Each failure path reports to the callback with code -1, -2
 * or -3.
 */
package com.obvanix.plugin.qrcode;

import android.app.Activity;

import com.obvanix.plugin.qrcode.ui.QrcodeLoginCaptureActivity;
import com.obvanix.sdk.channel.platform.interfaces.QrcodeCallback;
import com.obvanix.sdk.channel.platform.tools.PermissionCheckUtils;
import com.obvanix.sdk.channel.platform.tools.PlatformLog;
import com.obvanix.sdk.channel.platform.tools.ResourcesUtil;

public class QrcodeAccessImpl {

    public static void callQrcodeReader(final Activity activity, final QrcodeCallback qrcodeReaderCallback) {
        if (PermissionCheckUtils.getInstance().lacksPermissions(
                PermissionCheckUtils.PLATFORM_CAMERA_PERMISSIONS)) {
            PermissionCheckUtils.getInstance().checkAndrequestPermission(
                    activity.getResources().getString(ResourcesUtil.getString("pd_sdk_permission_camera_tips")),
                    activity.getResources().getString(ResourcesUtil.getString("pd_sdk_permission_camera_warning")),
                    1987101404,
                    PermissionCheckUtils.PLATFORM_CAMERA_PERMISSIONS,
                    new PermissionCheckUtils.CheckLoginPermissionCallback() {


                        @Override
                        public void onSuccess(String info) {
                            PlatformLog.d("扫码 onSuccess : " + info);
                            // Recursing rechecks the permission, so if it is still missing the
                            // request is made again instead of opening the camera.
                            callQrcodeReader(activity, qrcodeReaderCallback);
                        }

                        @Override
                        public void onFailed(String info) {
                            PlatformLog.d("扫码 onFailed : " + info);
                            // With a null callback, a refused permission is only logged and nobody
                            // is notified.
                            if (qrcodeReaderCallback != null) {
                                qrcodeReaderCallback.onFailed("授权失败", -1);
                            }
                        }

                        @Override
                        public void onPermissionSetting(String code, String info) {
                            if (qrcodeReaderCallback != null) {
                                // Code -2 covers returning from the settings page without the
                                // permission granted; -3 covers not going to the settings page at
                                // all.
                                qrcodeReaderCallback.onFailed("授权失败,从授权页回到游戏", -2);
                            }
                        }

                        @Override
                        public void onPermissionSettingExit(String code, String info) {
                            if (qrcodeReaderCallback != null) {
                                qrcodeReaderCallback.onFailed("没有前往授权页", -3);
                            }
                        }
                    });
        } else {
            QrcodeLoginCaptureActivity.CreateCapture(activity, qrcodeReaderCallback);
        }
    }
}
