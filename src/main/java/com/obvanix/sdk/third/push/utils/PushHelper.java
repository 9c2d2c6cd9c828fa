package com.obvanix.sdk.third.push.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class PushHelper {

	/** A time in ms as "yyyy-MM-dd HH:mm:ss". */
	public static String getTimeToString(long time) {
		// Uses the device's default time zone and locale, so 0 gives 1970-01-01 00:00:00 only in
		// UTC.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(time));
	}
}
