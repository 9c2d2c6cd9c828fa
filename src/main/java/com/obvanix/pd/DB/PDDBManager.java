/*
 * Keeps every account that logged in on this device in one SQLite table, which PDDBMaster creates
 * and queries. login writes the row and also mirrors it into the SharedPreferences login info.
 * logout clears the token of the active row. getAccList reads the rows back newest first, so they
 * can be offered for selection. init must run before any of these, because the helper is created
 * there.
 */
package com.obvanix.pd.DB;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.obvanix.pd.utils.SPUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The accounts that logged in on this device, in SQLite, most recent first.
 */
public class PDDBManager {
    private static final String DB_NAME = "pdsdk_account.db";
    private static final String TABLE = "pd_account";
    private static PDDBManager instance;
    private PDDBMaster mPddbMaster;

    /**
     * Created lazily on first call, and synchronized so that concurrent callers share one
     * instance.
     */
    public static synchronized PDDBManager getInstance() {
        if (instance == null) {
            instance = new PDDBManager();
        }
        return instance;
    }

    /**
     * Until this runs, mPddbMaster is null, and login, logout and getAccList callers hit a
     * NullPointerException.
     */
    public void init(Context context) {
        mPddbMaster = new PDDBMaster(context.getApplicationContext());
    }

    public PDDBMaster getmPddbMaster() {
        return mPddbMaster;
    }

    /** Stores the account as the most recent one, with its session (state 1). */
    public void login(String account, String token, String userid, String tokenType, String accountType) {
        ContentValues values = new ContentValues();
        values.put("account", account);
        values.put("token", token);
        values.put("userid", userid);
        values.put("token_type", tokenType);
        values.put("account_type", accountType);
        values.put("state", 1);
        // Only used to order rows: getAccList sorts on it descending, so the latest login comes
        // first.
        values.put("login_time", System.nanoTime());
        // account is the primary key, so a repeat login with the same account replaces its row,
        // with a new time, instead of adding a duplicate.
        mPddbMaster.getWritableDatabase().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
        SPUtils.setLoginInfoSP(token, account, userid, tokenType, accountType, "1");
        SPUtils.setUserInfoSP(token, userid, account, account);
    }

    /** Ends the stored session: the logged-in account keeps its name only (state 0). */
    public void logout() {
        ContentValues values = new ContentValues();
        values.put("token", "");
        values.put("state", 0);
        // Updates every row in state 1, not one named account. The rows stay, so they remain
        // listed by name with an empty token.
        mPddbMaster.getWritableDatabase().update(TABLE, values, "state = ?", new String[] {"1"});
    }

    public static class PDDBMaster extends SQLiteOpenHelper {
        PDDBMaster(Context context) {
            // Schema version 1. onUpgrade does nothing, so a raised version number would keep the
            // old table.
            super(context, DB_NAME, null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE " + TABLE + " (account TEXT PRIMARY KEY, token TEXT, userid TEXT,"
                    + " token_type TEXT, account_type TEXT, state INTEGER, login_time INTEGER)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }

        /** At most max accounts, the most recent first. */
        public List<PdAccBean> getAccList(int max) {
            List<PdAccBean> list = new ArrayList<>();
            try (Cursor c = getReadableDatabase().query(TABLE, null, null, null, null, null,
                    "login_time DESC", String.valueOf(max))) {
                while (c.moveToNext()) {
                    list.add(new PdAccBean(c.getString(c.getColumnIndexOrThrow("account")),
                            c.getString(c.getColumnIndexOrThrow("token")),
                            c.getString(c.getColumnIndexOrThrow("userid")),
                            c.getString(c.getColumnIndexOrThrow("account_type")),
                            c.getInt(c.getColumnIndexOrThrow("state"))));
                }
            }
            return list;
        }
    }
}
