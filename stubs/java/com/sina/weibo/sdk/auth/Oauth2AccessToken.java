package com.sina.weibo.sdk.auth;

/** Stand-in for the Weibo SDK (not served): an authorisation's token and user id. */
public class Oauth2AccessToken {
    private final String accessToken;
    private final String uid;

    public Oauth2AccessToken(String accessToken, String uid) {
        this.accessToken = accessToken;
        this.uid = uid;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getUid() {
        return uid;
    }
}
