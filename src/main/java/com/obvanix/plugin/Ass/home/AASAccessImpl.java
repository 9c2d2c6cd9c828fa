/*
 * Forwards the platform's AASAccessible calls to the AASAct singleton. init must run first,
 * because it stores the activity and channel that later requests, timers and notices use. onStart
 * and onStop send "start" and "end" requests, sendAasRequest sends any type, and the other methods
 * pass on login state, the certification prompt and forbidden notices.
 */
package com.obvanix.plugin.Ass.home;

import android.app.Activity;

import com.obvanix.sdk.channel.platform.core.PlatformConfig;
import com.obvanix.sdk.channel.platform.interfaces.AASAccessible;
import com.obvanix.sdk.channel.platform.interfaces.AssCertificationCallback;
import com.obvanix.sdk.channel.platform.interfaces.ChannelAccessible;

public class AASAccessImpl implements AASAccessible {

	@Override
	public void init(Activity activity, PlatformConfig platformConfig ,ChannelAccessible channelAccessible) {
		AASAct.getInstance().initAasAct(activity,channelAccessible);
	}
	@Override
	public void onStart(Activity activity) {
		AASAct.getInstance().initRequest("start");
	}

	@Override
	public void onStop(Activity activity) {
		AASAct.getInstance().initRequest("end");
	}

	@Override
	public void sendAasRequest(Activity activity, String type) {
		AASAct.getInstance().initRequest(type);
	}

	@Override
	public void openCertification(Activity activity) {
		// Refresh aasBean from the channel first so the two values read below are current rather
		// than left from an earlier call.
		AASAct.getInstance().getAASInfo();
		int  isRealName = AASAct.getInstance().aasBean.getIsRealName();
		String certiticationOpen = AASAct.getInstance().aasBean.getCertificate();

		// The certification flow opens only when the channel's certificate flag is exactly "1" and
		// isRealName is 0; a missing flag (null) or any other value does nothing.
		if (certiticationOpen != null && "1".equals(certiticationOpen)) {  // 首先判断是否开启实名

			if (isRealName == 0){ // 还没实名认证
				AASAct.getInstance().opencertification(new AssCertificationCallback() {
					@Override
					public void onSuccess(String msg, int code) {

					}
					@Override
					public void onFailed(String msg, int code) {
					}
					@Override
					public void onCancel(String msg, int code) {
					}
				});
			}
		}
	}

	@Override
	public void setLogin(Activity activity, boolean isLogin) {
		AASAct.getInstance().setLogin(isLogin);
	}

	@Override
	public void showAasForbidden(Activity activity, String popName, String msg) {
		AASAct.getInstance();
		// Showing a notice also records popName as the shown type, so repeating it while the
		// notice is visible does nothing.
		AASAct.openAASActFragment(popName, msg);
	}

}
