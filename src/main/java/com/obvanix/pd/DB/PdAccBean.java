/*
 * Immutable value read from one account row, with all fields set once by the constructor.
 */
package com.obvanix.pd.DB;

/**
 * One stored account. State 1: a stored session with its token; state 0: the name only.
 */
public class PdAccBean {
    private final String mAcc;
    private final String mToken;
    private final String mUserID;
    private final String accountType;
    private final int mState;

    /**
     * Values are kept as given, so a null token or id read from the row stays null.
     */
    public PdAccBean(String acc, String token, String userID, String accountType, int state) {
        this.mAcc = acc;
        this.mToken = token;
        this.mUserID = userID;
        this.accountType = accountType;
        this.mState = state;
    }

    public String getmAcc() {
        return mAcc;
    }

    public String getmToken() {
        return mToken;
    }

    public String getmUserID() {
        return mUserID;
    }

    public String getAccountType() {
        return accountType;
    }

    public int getmState() {
        return mState;
    }
}
