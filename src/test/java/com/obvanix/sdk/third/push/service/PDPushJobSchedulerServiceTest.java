/*
 * Checks the push job: each run of onStartJob posts one notification for every stored row whose
 * time has come, and removes those rows. A row set for later stays in the store until its time.
 */
package com.obvanix.sdk.third.push.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.obvanix.sdk.third.push.Provider.PDPushResolverHelper;
import com.obvanix.sdk.third.push.sqlite.PDPushDAO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PDPushJobSchedulerServiceTest {

	@Test
	public void postsTheNoticesDueNowOnceAndKeepsTheLaterOne() {
		PDPushJobSchedulerService service = Robolectric.buildService(PDPushJobSchedulerService.class).create().get();
		ShadowNotificationManager notifications =
				shadowOf((NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE));

		// A run on an empty store posts nothing. The inserts below rely on the push table already
		// existing in pd_push.db after this run.
		service.onStartJob(null);
		assertEquals(0, notifications.size());

		long now = System.currentTimeMillis();
		SQLiteDatabase db = service.openOrCreateDatabase("pd_push.db", Context.MODE_PRIVATE, null);
		String insert = "INSERT INTO push (time, title, content) VALUES (?, ?, ?)";
		// One row is 30 s old, one is due now and one is an hour ahead, so only the first two are
		// due.
		db.execSQL(insert, new Object[]{now - 30000, "past", "a"});
		db.execSQL(insert, new Object[]{now, "now", "b"});
		db.execSQL(insert, new Object[]{now + 3600000, "later", "c"});
		db.close();

		service.onStartJob(null);
		List<Notification> posted = notifications.getAllNotifications();
		assertEquals(2, posted.size());
		// The notifications are expected in this order: the row due now first, then the older one.
		assertEquals("now", posted.get(0).extras.getString(Notification.EXTRA_TITLE));
		assertEquals("past", posted.get(1).extras.getString(Notification.EXTRA_TITLE));

		// A third run posts nothing new, which shows the posted rows were removed.
		service.onStartJob(null);
		assertEquals(2, notifications.size());
		// Querying the whole time range returns every row still stored, and only the later one is
		// left.
		List<PDPushDAO> left = new PDPushResolverHelper(service).queryNeedPushNotify(0, Long.MAX_VALUE);
		assertEquals(1, left.size());
		assertEquals(now + 3600000, left.get(0).getTime());
	}
}
