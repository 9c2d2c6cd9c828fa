package com.obvanix.sdk.third.push.Provider;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.obvanix.sdk.third.push.sqlite.PDPushDAO;

import java.util.ArrayList;
import java.util.List;

/**
 * The SDK's store of local push notices: table push (time, title, content) in pd_push.db.
 */
public class PDPushResolverHelper {
	private Context mContext;

	public PDPushResolverHelper(Context context) {
		mContext = context;
	}

	private SQLiteDatabase open() {
		// Opens the private database on every call. CREATE IF NOT EXISTS lets queries work on a
		// fresh install.
		SQLiteDatabase db = mContext.openOrCreateDatabase("pd_push.db", Context.MODE_PRIVATE, null);
		db.execSQL("CREATE TABLE IF NOT EXISTS push (time INTEGER, title TEXT, content TEXT)");
		return db;
	}

	/** Notices whose time lies from min to max (ms), latest first. */
	public List<PDPushDAO> queryNeedPushNotify(long min, long max) {
		List<PDPushDAO> list = new ArrayList<>();
		SQLiteDatabase db = open();
		// Both bounds are inclusive. For example, min 1000 and max 2000 keep notices at exactly
		// 1000 and at exactly 2000.
		Cursor c = db.rawQuery("SELECT time, title, content FROM push WHERE time >= ? AND time <= ? ORDER BY time DESC",
				new String[]{String.valueOf(min), String.valueOf(max)});
		while (c.moveToNext()) {
			list.add(new PDPushDAO(c.getLong(0), c.getString(1), c.getString(2)));
		}
		c.close();
		// The cursor and the database are closed on every call, so nothing stays open between
		// calls.
		db.close();
		return list;
	}

	/** Deletes the stored notices whose time (ms) is at or before this one. */
	public void deleteOutTimeNotify(long time) {
		SQLiteDatabase db = open();
		// The bound is inclusive, so a notice at exactly this time is deleted too.
		db.delete("push", "time <= ?", new String[]{String.valueOf(time)});
		db.close();
	}
}
