/*
 * Activity that hosts one notice fragment in a container layout, chosen by the "type" extra of the
 * intent that started it or of a later intent. The type string is mapped to a numeric code and
 * then to a fragment that replaces the container's content, and a game event is logged for it.
 * Static fields give AASAct this instance, so it can be finished, and a start count that AASAct
 * uses to avoid launching the same notice twice. Back key presses are not passed to the
 * superclass.
 */
package com.obvanix.plugin.Ass.home;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import android.view.KeyEvent;

import com.obvanix.plugin.Ass.Utils.AASContants;
import com.obvanix.utils.LogUtils.PDLog;
import com.obvanix.pd.utils.ResourcesUtil;
import com.obvanix.sdk.mbi.manager.MBILogManager;
import com.obvanix.sdk.mbi.manager.MBIServiceManager;

public class AASMainactivity extends FragmentActivity {
	FragmentManager manager;
	FragmentTransaction transaction;

	private String type;
	private String msg;
	/**
	 * Set to the newest instance in onCreate; AASAct finishes it when a reply's playStatus is "0".
	 */
	public static Activity mAssMainActivity;
	/**
	 * Goes up in onStart and down in onStop, so it is above 0 while a notice activity is started.
	 */
	public static int AssShowing_count = 0;
	/**
	 * Container id resolved by name at runtime; it is static and is rewritten by each onCreate.
	 */
	public static int AASFragmentid;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		manager = getSupportFragmentManager();
		// Published before the notice is shown so AASAct can close this instance as soon as a "0"
		// status arrives.
		mAssMainActivity = this;
		Intent it = getIntent();
		setContentView(ResourcesUtil.getLayout("pd_sdk_containeract"));
		AASFragmentid = ResourcesUtil.getId("pd_container_contentlayout");
		// On recreation the fragment manager restores the fragment, so it is not shown again.
		if (savedInstanceState == null) {
			handleChangeBundle(it);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is answered here without calling the superclass, so FragmentActivity's default back
		// handling does not run for it.
		switch (keyCode) { // 过滤Back键
			case KeyEvent.KEYCODE_BACK:
				return false;
			default:
				return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		PDLog.d("here 收到新的intent");
		// The new notice replaces the one shown in the container.
		handleChangeBundle(intent);
	}

	/**
	 * bundle传过来的数据
	 */
	private void handleChangeBundle(Intent it) {
		int controller;
		Bundle bundle = it.getExtras();
		this.type = bundle.getString("type");
		this.msg = bundle.getString("msg");
		switch (type) {
			case "NocertificationRemindFragment":
				controller = 5;
				break;
			case "NocertificationEndFragment":
				controller = 3;
				break;
			case "CertifitcationRemindFragment":
				controller = 2;
				break;
			case "CertificationEndFragment":
				controller = 0;
				break;
			case "NoCertificationPayRemindFragment":
				controller = 4;
				break;
			case "CertificationPayRemindFragment":
				controller = 1;
				break;
			default:
				controller = -1;
		}
		switch (controller) {
			case 0: //实名认证收到的第四条消息，结束状态
				transaction = manager.beginTransaction();
				// replace, not add, so only one notice fragment sits in the container at a time.
				transaction.replace(AASFragmentid, CertificationEndFragment.getInstance(this, msg));
				transaction.commit();
				MBILogManager.printGameEventLog(MBIServiceManager.getContext(), "100.13", "0");
				break;
			case 1:
				transaction = manager.beginTransaction();
				transaction.replace(AASFragmentid, CertificationPayRemindFragment.getInstance(this, msg));
				transaction.commit();
				MBILogManager.printGameEventLog(MBIServiceManager.getContext(), "100.10", "null");
				break;
			case 2: // 实名认证收到的第三条消息，开始状态
				transaction = manager.beginTransaction();
				transaction.replace(AASFragmentid, CertifitcationRemindFragment.getInstance(this, msg));
				transaction.commit();
				// remainTime is in milliseconds and is logged in whole seconds by integer
				// division; "90000" logs "90" and "1500" logs "1". A non-numeric value makes
				// parseInt throw.
				MBILogManager.printGameEventLog(MBIServiceManager.getContext(), "100.13", (Integer.parseInt(AASContants.remainTime) / 1000) + "");//剩余时间（秒）
				break;

			case 3: // 没有实名收到的第二条消息，结束状态
				transaction = manager.beginTransaction();
				transaction.replace(AASFragmentid, NocertificationEndFragment.getInstance(this, msg));
				transaction.commit();
				MBILogManager.printGameEventLog(MBIServiceManager.getContext(), "100.07", "0");//禁止游戏内容提醒
				break;
			case 5: // 没有实名收到的第一条消息，开始状态
				transaction = manager.beginTransaction();
				transaction.replace(AASFragmentid, NocertificationRemindFragment.getInstance(this, msg));
				transaction.commit();
				MBILogManager.printGameEventLog(MBIServiceManager.getContext(), "100.07", (Integer.parseInt(AASContants.remainTime) / 1000) + "");//剩余时间（秒）
				break;
			case 4:
				transaction = manager.beginTransaction();
				transaction.replace(AASFragmentid, NoCertificationPayRemindFragment.getInstance(this, msg));
				transaction.commit();
				MBILogManager.printGameEventLog(MBIServiceManager.getContext(), "100.04", "null");
				break;

		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Paired with the increment in onStart; AASAct reads the count to decide whether a
		// repeated type must be shown again.
		AssShowing_count--;
	}

	@Override
	protected void onStart() {
		super.onStart();
		AssShowing_count++;
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}
}
