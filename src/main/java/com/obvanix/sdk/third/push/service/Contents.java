/*
 * Turns a stored push notice into a system notification. It makes sure the pd_push channel exists,
 * builds a notification with the app's icon and the notice's title and content, and posts it.
 */
package com.obvanix.sdk.third.push.service;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.obvanix.sdk.third.push.Provider.PDPushResolverHelper;
import com.obvanix.sdk.third.push.sqlite.PDPushDAO;

public class Contents {
	private static final String CHANNEL_ID = "pd_push";
	private static int notifyId = 0;

	/** Posts the notice as a notification with its title and content. */
	public static void addNotify(Context context, PDPushDAO dao, PDPushResolverHelper resolver) {
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// Channels exist only from Android 8.0 (API 26); re-creating an existing channel is
		// allowed, so this runs on every call.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, CHANNEL_ID,
					NotificationManager.IMPORTANCE_DEFAULT));
		}
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
				.setSmallIcon(context.getApplicationInfo().icon)
				.setContentTitle(dao.getTitle())
				.setContentText(dao.getContent())
				.setAutoCancel(true);
		// The id is pre-incremented, so ids start at 1 and each notice gets its own id rather than
		// replacing the last one.
		manager.notify(++notifyId, builder.build());
	}
}
