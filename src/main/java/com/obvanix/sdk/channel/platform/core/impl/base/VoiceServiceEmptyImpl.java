/*
 * Implements every VoiceAccessAble operation as a method that does nothing and returns at once, so
 * a caller holding this object can make any voice call with no effect. It keeps no state, writes
 * no log and sends no callback. This differs from VoiceServiceImpl, which sends a FAILED callback
 * for most operations when its plugin method cannot be found.
 */
package com.obvanix.sdk.channel.platform.core.impl.base;

import android.app.Activity;

import com.obvanix.sdk.channel.platform.core.PlatformConfig;
import com.obvanix.sdk.channel.platform.interfaces.VoiceAccessAble;

/**
 * 语音接口对接空实现处理
 */

public class VoiceServiceEmptyImpl implements VoiceAccessAble {
    @Override
    public void onResume(Activity context) {

    }

    @Override
    public void onPause(Activity context) {

    }

    /**
     * The loop call does nothing here as well, so a caller may invoke it repeatedly without any
     * cost or side effect.
     */
    @Override
    public void PGVLoop() {

    }

    /**
     * Both the Activity and the config are ignored, so nothing is initialised and the later calls
     * on this object have nothing to act on.
     */
    @Override
    public void PGVInit(Activity context, PlatformConfig mConfig) {

    }

    @Override
    public void PGVSetMode(int isTranslate) {

    }

    @Override
    public void PGVJoinTeamRoom(String roomID) {

    }

    @Override
    public void PGVJoinNationalRoom(String roomID, int nationalCountryID) {

    }

    @Override
    public void PGVQuitRoom(String roomID) {

    }

    @Override
    public void PGVOpenMic() {

    }

    @Override
    public void PGVCloseMic() {

    }

    @Override
    public void PGVOpenSpeaker() {

    }

    @Override
    public void PGVCloseSpeaker() {

    }

    @Override
    public void PGVSetMaxMessageLength(int time) {

    }

    @Override
    public void PGVStartRecording() {

    }

    @Override
    public void PGVCancelRecording() {

    }

    @Override
    public void PGVStopRecording(long errcode) {

    }

    @Override
    public void PGVDownRecordedFile(String file_id, String msgKey) {

    }

    @Override
    public void PGVDeleteRecordingFile(String msgKey) {

    }

    @Override
    public void PGVStopRecordingForUpdate(String file_id, long errcode) {

    }

    @Override
    public void PGVPlayLocalRecordedFile(String msgKey) {

    }

    @Override
    public void PGVPlayServerRecordedFile(String file_id, String msgKey) {

    }

    @Override
    public void PGVStopPlayRecordedFile() {

    }

    @Override
    public void PGVTranslateRecordedFile(String msgKey, int languageCode) {

    }
}
