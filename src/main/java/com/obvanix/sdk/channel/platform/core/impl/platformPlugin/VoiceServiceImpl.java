/*
 * Forwards each voice operation of the VoiceAccessAble interface to a plugin class named by a
 * string, reaching it through ClassUtils reflection rather than a direct reference. Each method
 * first asks ClassUtils.findMethod about the plugin method, passing its name, the argument array
 * and the parameter types. Only if that check succeeds does it call ClassUtils.invokeMethod with
 * the same values. When the check fails, most methods report through
 * PlatformCallbackHandle.callbackPDVoice with a per-operation code and Result.FAILED. onResume,
 * onPause, PGVLoop, PGVInit and PGVSetMaxMessageLength only log or stay silent. PGVInit is the one
 * method that gathers its own arguments, reading them from PlatformConfig channel parameters and
 * the current game uid.
 */
package com.obvanix.sdk.channel.platform.core.impl.platformPlugin;

import android.app.Activity;
import android.text.TextUtils;

import com.obvanix.sdk.channel.platform.core.InstanceCore;
import com.obvanix.sdk.channel.platform.core.PlatformCallbackHandle;
import com.obvanix.sdk.channel.platform.core.PlatformConfig;
import com.obvanix.sdk.channel.platform.core.result.Result;
import com.obvanix.sdk.channel.platform.interfaces.VoiceAccessAble;
import com.obvanix.sdk.channel.platform.tools.ClassUtils;
import com.obvanix.sdk.channel.platform.tools.PlatformLog;

/**
 * 语音接口对接
 */
public class VoiceServiceImpl implements VoiceAccessAble {
    /**
     * All three values are assigned at the start of each PGVInit call, before they are validated,
     * so after a rejected init they still hold the rejected values.
     */
    private String key_pdvoice_appkey;//对应的渠道语音的APPKEY
    private String key_pdvoice_appid;//对应的渠道语音的APPID
    private String voice_openid;//对应的游戏用户id
    //语音插件的类名,用于反射
    private static String PLATFORM_PLUGIN_VOICE_NAME = "com.obvanix.pgvoice.PDVoiceHandler";

    /**
     * Forwards to the plugin's PGVResume rather than a method named onResume, and does not pass
     * the Activity on. If the plugin method is missing, nothing is logged and no callback is sent.
     */
    @Override
    public void onResume(Activity context) {
        if (ClassUtils.findMethod(PLATFORM_PLUGIN_VOICE_NAME, "PGVResume", new Object[0])) {
            PlatformLog.d("onResume() 调用");
            ClassUtils.invokeMethod(PLATFORM_PLUGIN_VOICE_NAME, "PGVResume", new Object[0]);
        }
    }

    /**
     * Maps onPause to the plugin's PGVPause without the Activity. As with onResume, a missing
     * plugin method is silently ignored.
     */
    @Override
    public void onPause(Activity context) {
        if (ClassUtils.findMethod(PLATFORM_PLUGIN_VOICE_NAME, "PGVPause", new Object[0])) {
            PlatformLog.d("PGVPause() 调用");
            ClassUtils.invokeMethod(PLATFORM_PLUGIN_VOICE_NAME, "PGVPause", new Object[0]);
        }
    }

    /**
     * A missing plugin method here produces only a log line and no failure callback, so callers of
     * the loop get no signal beyond the log.
     */
    @Override
    public void PGVLoop() {
        if (ClassUtils.findMethod(PLATFORM_PLUGIN_VOICE_NAME, "PGVLoop", new Object[0])) {
            ClassUtils.invokeMethod(PLATFORM_PLUGIN_VOICE_NAME, "PGVLoop", new Object[0]);
        } else {
            PlatformLog.d("PDVoice 模块没有导入");
        }
    }

    /**
     * Builds the plugin's init arguments itself rather than taking them from the caller. It reads
     * two channel parameters and the game uid, validates all three, and then passes them with the
     * Activity to the plugin's four-argument PGVInit.
     */
    @Override
    public void PGVInit(Activity context, PlatformConfig mConfig) {
        key_pdvoice_appkey = PlatformConfig.getChannelParam("key_pdvoice_appkey");
        key_pdvoice_appid = PlatformConfig.getChannelParam("key_pdvoice_appid");
        // The current game info must already carry the player's uid when this runs, because an
        // empty uid stops the init at the check below.
        voice_openid = InstanceCore.getGameInfo().getGameUid();


        // TextUtils.isEmpty is true for both null and an empty string. For example, a missing
        // key_pdvoice_appid channel parameter makes this condition true. The error is then logged
        // and the method returns before the plugin is touched, and no failure callback is sent.
        if (TextUtils.isEmpty(key_pdvoice_appkey) || TextUtils.isEmpty(key_pdvoice_appid) || TextUtils.isEmpty(voice_openid)) {
            PlatformLog.e("PGVInit 参数初始化失败,请检查参数设置!");

            return;
        }

        // The check and the call pass the same four-value array and the same Activity, String,
        // String, String parameter types. A plugin whose PGVInit declares other parameter types
        // fails this check, and only the missing-module line is logged.
        if (ClassUtils.findMethod(PLATFORM_PLUGIN_VOICE_NAME, "PGVInit", new Object[]{context, key_pdvoice_appkey, key_pdvoice_appid, voice_openid}, Activity.class, String.class, String.class, String.class)) {
            PlatformLog.d("PGVInit() 调用");
            ClassUtils.invokeMethod(PLATFORM_PLUGIN_VOICE_NAME, "PGVInit", new Object[]{context, key_pdvoice_appkey, key_pdvoice_appid, voice_openid}, Activity.class, String.class, String.class, String.class);
        } else {
            PlatformLog.d("PDVoice 模块没有导入");
        }

    }

    /**
     * PGVSetMode(1) places a boxed Integer in the argument array. Because the int.class parameter
     * type is stated explicitly, the lookup targets a plugin method declared with a primitive int
     * parameter rather than relying on the boxed value's class.
     */
    @Override
    public void PGVSetMode(int isTranslate) {
        if (ClassUtils.findMethod(PLATFORM_PLUGIN_VOICE_NAME, "PGVSetMode", new Object[]{isTranslate}, int.class)) {
            PlatformLog.d("PGVSetMode() 调用");
            ClassUtils.invokeMethod(PLATFORM_PLUGIN_VOICE_NAME, "PGVSetMode", new Object[]{isTranslate}, int.class);
        } else {
            // Code 1 tells the callback receiver which operation failed. The status is
            // Result.FAILED and the final argument is null, since there is no result data to
            // return.
            PlatformCallbackHandle.callbackPDVoice(1, "PDVoice 模块没有导入", Result.FAILED, null);
            PlatformLog.d("PDVoice 模块没有导入");
        }
    }

    @Override
    public void PGVJoinTeamRoom(String roomID) {
        if (ClassUtils.findMethod(PLATFORM_PLUGIN_VOICE_NAME, "PGVJoinTeamRoom", new Object[]{roomID}, String.class)) {
            PlatformLog.d("PGVJoinTeamRoom() 调用");
            ClassUtils.invokeMethod(PLATFORM_PLUGIN_VOICE_NAME, "PGVJoinTeamRoom", new Object[]{roomID}, String.class);
        } else {
            // Code 2 is also sent by PGVJoinNationalRoom, so both room-join operations report a
            // missing plugin under the same code.
            PlatformCallbackHandle.callbackPDVoice(2, "PDVoice 模块没有导入", Result.FAILED, null);
            PlatformLog.d("PDVoice 模块没有导入");
        }
    }

    @Override
    public void PGVJoinNationalRoom(String roomID, int nationalCountryID) {
        // The String room id and the boxed country id travel in one array and are matched against
        // a String, int signature, so the order of both the values and the types must stay
        // aligned.
        if (ClassUtils.findMethod(PLATFORM_PLUGIN_VOICE_NAME, "PGVJoinNationalRoom", new Object[]{roomID, nationalCountryID}, String.class, int.class)) {
            PlatformLog.d("PGVJoinNationalRoom() 调用");
            ClassUtils.invokeMethod(PLATFORM_PLUGIN_VOICE_NAME, "PGVJoinNationalRoom", new Object[]{roomID, nationalCountryID}, String.class, int.class);
        } else {
            PlatformCallbackHandle.callbackPDVoice(2, "PDVoice 模块没有导入", Result.FAILED, null);
            PlatformLog.d("PDVoice 模块没有导入");
        }
    }

    @Override
    public void PGVQuitRoom(String roomID) {
        if (ClassUtils.findMethod(PLATFORM_PLUGIN_VOICE_NAME, "PGVQuitRoom", new Object[]{roomID}, String.class)) {
            PlatformLog.d("PGVQuitRoom() 调用");
            ClassUtils.invokeMethod(PLATFORM_PLUGIN_VOICE_NAME, "PGVQuitRoom", new Object[]{roomID}, String.class);
        } else {
            // Leaving a room reports code 3 when the plugin method is missing.
            PlatformCallbackHandle.callbackPDVoice(3, "PDVoice 模块没有导入", Result.FAILED, null);
            PlatformLog.d("PDVoice 模块没有导入");
        }
    }

    @Override
    public void PGVOpenMic() {
        if (ClassUtils.findMethod(PLATFORM_PLUGIN_VOICE_NAME, "PGVOpenMic", new Object[0])) {
            PlatformLog.d("PGVOpenMic() 调用");
            ClassUtils.invokeMethod(PLATFORM_PLUGIN_VOICE_NAME, "PGVOpenMic", new Object[0]);
        } else {
            // The microphone and speaker operations report codes 4 to 7: open mic 4, close mic 5,
            // open speaker 6 and close speaker 7.
            PlatformCallbackHandle.callbackPDVoice(4, "PDVoice 模块没有导入", Result.FAILED, null);
            PlatformLog.d("PDVoice 模块没有导入");
        }
    }

    @Override
    public void PGVCloseMic() {
        if (ClassUtils.findMethod(PLATFORM_PLUGIN_VOICE_NAME, "PGVCloseMic", new Object[0])) {
            PlatformLog.d("PGVCloseMic() 调用");
            ClassUtils.invokeMethod(PLATFORM_PLUGIN_VOICE_NAME, "PGVCloseMic", new Object[0]);
        } else {
            PlatformCallbackHandle.callbackPDVoice(5, "PDVoice 模块没有导入", Result.FAILED, null);
            PlatformLog.d("PDVoice 模块没有导入");
        }
    }

    @Override
    public void PGVOpenSpeaker() {
        if (ClassUtils.findMethod(PLATFORM_PLUGIN_VOICE_NAME, "PGVOpenSpeaker", new Object[0])) {
            PlatformLog.d("PGVOpenSpeaker() 调用");
            ClassUtils.invokeMethod(PLATFORM_PLUGIN_VOICE_NAME, "PGVOpenSpeaker", new Object[0]);
        } else {
            PlatformCallbackHandle.callbackPDVoice(6, "PDVoice 模块没有导入", Result.FAILED, null);
            PlatformLog.d("PDVoice 模块没有导入");
        }
    }

    @Override
    public void PGVCloseSpeaker() {
        if (ClassUtils.findMethod(PLATFORM_PLUGIN_VOICE_NAME, "PGVCloseSpeaker", new Object[0])) {
            PlatformLog.d("PGVCloseSpeaker() 调用");
            ClassUtils.invokeMethod(PLATFORM_PLUGIN_VOICE_NAME, "PGVCloseSpeaker", new Object[0]);
        } else {
            PlatformCallbackHandle.callbackPDVoice(7, "PDVoice 模块没有导入", Result.FAILED, null);
            PlatformLog.d("PDVoice 模块没有导入");
        }
    }

    /**
     * Like PGVLoop, a missing plugin method here is only logged. No callback is sent, unlike the
     * room, microphone and recording operations.
     */
    @Override
    public void PGVSetMaxMessageLength(int time) {
        if (ClassUtils.findMethod(PLATFORM_PLUGIN_VOICE_NAME, "PGVSetMaxMessageLength", new Object[]{time}, int.class)) {
            PlatformLog.d("PGVSetMaxMessageLength() 调用");
            ClassUtils.invokeMethod(PLATFORM_PLUGIN_VOICE_NAME, "PGVSetMaxMessageLength", new Object[]{time}, int.class);
        } else {
            PlatformLog.d("PDVoice 模块没有导入");
        }
    }

    @Override
    public void PGVStartRecording() {
        if (ClassUtils.findMethod(PLATFORM_PLUGIN_VOICE_NAME, "PGVStartRecording", new Object[0])) {
            PlatformLog.d("PGVStartRecording() 调用");
            ClassUtils.invokeMethod(PLATFORM_PLUGIN_VOICE_NAME, "PGVStartRecording", new Object[0]);
        } else {
            // The recording lifecycle reports code 8 for start, 9 for cancel and 10 for stop when
            // the plugin method is missing.
            PlatformCallbackHandle.callbackPDVoice(8, "PDVoice 模块没有导入", Result.FAILED, null);
            PlatformLog.d("PDVoice 模块没有导入");
        }
    }

    @Override
    public void PGVCancelRecording() {
        if (ClassUtils.findMethod(PLATFORM_PLUGIN_VOICE_NAME, "PGVCancelRecording", new Object[0])) {
            PlatformLog.d("PGVCancelRecording() 调用");
            ClassUtils.invokeMethod(PLATFORM_PLUGIN_VOICE_NAME, "PGVCancelRecording", new Object[0]);
        } else {
            PlatformCallbackHandle.callbackPDVoice(9, "PDVoice 模块没有导入", Result.FAILED, null);
            PlatformLog.d("PDVoice 模块没有导入");
        }
    }

    @Override
    public void PGVStopRecording(long errcode) {
        // errcode is boxed to Long in the array, and long.class is given so the lookup matches a
        // plugin method declared with a primitive long parameter.
        if (ClassUtils.findMethod(PLATFORM_PLUGIN_VOICE_NAME, "PGVStopRecording", new Object[]{errcode}, long.class)) {
            PlatformLog.d("PGVStopRecording() 调用");
            ClassUtils.invokeMethod(PLATFORM_PLUGIN_VOICE_NAME, "PGVStopRecording", new Object[]{errcode}, long.class);
        } else {
            PlatformCallbackHandle.callbackPDVoice(10, "PDVoice 模块没有导入", Result.FAILED, null);
            PlatformLog.d("PDVoice 模块没有导入");
        }
    }

    @Override
    public void PGVDownRecordedFile(String file_id, String msgKey) {
        if (ClassUtils.findMethod(PLATFORM_PLUGIN_VOICE_NAME, "PGVDownRecordedFile", new Object[]{file_id, msgKey}, String.class, String.class)) {
            PlatformLog.d("PGVDownRecordedFile() 调用");
            ClassUtils.invokeMethod(PLATFORM_PLUGIN_VOICE_NAME, "PGVDownRecordedFile", new Object[]{file_id, msgKey}, String.class, String.class);
        } else {
            // Code 11 is also sent by PGVDeleteRecordingFile and PGVStopRecordingForUpdate, so
            // these three file operations share one failure code.
            PlatformCallbackHandle.callbackPDVoice(11, "PDVoice 模块没有导入", Result.FAILED, null);
            PlatformLog.d("PDVoice 模块没有导入");
        }
    }

    @Override
    public void PGVDeleteRecordingFile(String msgKey) {
        if (ClassUtils.findMethod(PLATFORM_PLUGIN_VOICE_NAME, "PGVDeleteRecordingFile", new Object[]{msgKey}, String.class)) {
            PlatformLog.d("PGVDeleteRecordingFile() 调用");
            ClassUtils.invokeMethod(PLATFORM_PLUGIN_VOICE_NAME, "PGVDeleteRecordingFile", new Object[]{msgKey}, String.class);
        } else {
            PlatformCallbackHandle.callbackPDVoice(11, "PDVoice 模块没有导入", Result.FAILED, null);
            PlatformLog.d("PDVoice 模块没有导入");
        }
    }

    @Override
    public void PGVStopRecordingForUpdate(String file_id, long errcode) {
        // The String file id and the boxed long error code are matched against a String, long
        // signature in that order.
        if (ClassUtils.findMethod(PLATFORM_PLUGIN_VOICE_NAME, "PGVStopRecordingForUpdate", new Object[]{file_id, errcode}, String.class, long.class)) {
            PlatformLog.d("PGVStopRecordingForUpdate() 调用");
            ClassUtils.invokeMethod(PLATFORM_PLUGIN_VOICE_NAME, "PGVStopRecordingForUpdate", new Object[]{file_id, errcode}, String.class, long.class);
        } else {
            PlatformCallbackHandle.callbackPDVoice(11, "PDVoice 模块没有导入", Result.FAILED, null);
            PlatformLog.d("PDVoice 模块没有导入");
        }
    }

    @Override
    public void PGVPlayLocalRecordedFile(String msgKey) {
        if (ClassUtils.findMethod(PLATFORM_PLUGIN_VOICE_NAME, "PGVPlayLocalRecordedFile", new Object[]{msgKey}, String.class)) {
            PlatformLog.d("PGVPlayLocalRecordedFile() 调用");
            ClassUtils.invokeMethod(PLATFORM_PLUGIN_VOICE_NAME, "PGVPlayLocalRecordedFile", new Object[]{msgKey}, String.class);
        } else {
            // Local playback reports code 18 on a missing plugin. Server playback uses 13 and
            // stopping playback uses 14.
            PlatformCallbackHandle.callbackPDVoice(18, "PDVoice 模块没有导入", Result.FAILED, null);
            PlatformLog.d("PDVoice 模块没有导入");
        }
    }

    @Override
    public void PGVPlayServerRecordedFile(String file_id, String msgKey) {
        if (ClassUtils.findMethod(PLATFORM_PLUGIN_VOICE_NAME, "PGVPlayServerRecordedFile", new Object[]{file_id, msgKey}, String.class, String.class)) {
            PlatformLog.d("PGVPlayServerRecordedFile() 调用");
            ClassUtils.invokeMethod(PLATFORM_PLUGIN_VOICE_NAME, "PGVPlayServerRecordedFile", new Object[]{file_id, msgKey}, String.class, String.class);
        } else {
            PlatformCallbackHandle.callbackPDVoice(13, "PDVoice 模块没有导入", Result.FAILED, null);
            PlatformLog.d("PDVoice 模块没有导入");
        }
    }

    @Override
    public void PGVStopPlayRecordedFile() {
        if (ClassUtils.findMethod(PLATFORM_PLUGIN_VOICE_NAME, "PGVStopPlayRecordedFile", new Object[0])) {
            PlatformLog.d("PGVStopPlayRecordedFile() 调用");
            ClassUtils.invokeMethod(PLATFORM_PLUGIN_VOICE_NAME, "PGVStopPlayRecordedFile", new Object[0]);
        } else {
            PlatformCallbackHandle.callbackPDVoice(14, "PDVoice 模块没有导入", Result.FAILED, null);
            PlatformLog.d("PDVoice 模块没有导入");
        }
    }

    @Override
    public void PGVTranslateRecordedFile(String msgKey, int languageCode) {
        // The message key and the boxed int language code are matched against a String, int
        // signature. If the plugin method is missing, code 15 is reported.
        if (ClassUtils.findMethod(PLATFORM_PLUGIN_VOICE_NAME, "PGVTranslateRecordedFile", new Object[]{msgKey, languageCode}, String.class, int.class)) {
            PlatformLog.d("PGVTranslateRecordedFile() 调用");
            ClassUtils.invokeMethod(PLATFORM_PLUGIN_VOICE_NAME, "PGVTranslateRecordedFile", new Object[]{msgKey, languageCode}, String.class, int.class);
        } else {
            PlatformCallbackHandle.callbackPDVoice(15, "PDVoice 模块没有导入", Result.FAILED, null);
            PlatformLog.d("PDVoice 模块没有导入");
        }
    }
}
