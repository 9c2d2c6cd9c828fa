package com.obvanix.pd.tools;

/** Remembers the token and user id that the game's PGS account data carried. */
public class PgsOperateUtil {
    /**
     * Created eagerly. The stored token and user id live as long as the process does.
     */
    private static final PgsOperateUtil instance = new PgsOperateUtil();
    private String pgsBindUserToken;
    private String pgsBindUserId;

    public static PgsOperateUtil getInstance() {
        return instance;
    }

    public void setPgsBindUserToken(String token) {
        this.pgsBindUserToken = token;
    }

    /**
     * The stored values are only overwritten, never cleared; null is kept as given.
     */
    public void setPsgBindUserId(String userId) {
        this.pgsBindUserId = userId;
    }
}
