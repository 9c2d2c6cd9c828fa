/*
 * A mutable holder for one user's anti-addiction data. The setters store values as given, with no
 * checks. Apart from age, each field keeps Java's default (null, 0 or 0L) until it is set.
 */
package com.obvanix.plugin.Ass.Bean;

/**
 * The user's anti-addiction data as the channel reports it. An age below 0 means unknown.
 */
public class AASBean {
    private String userid;
    /**
     * An int rather than a boolean, so any number the channel reports is kept as it is.
     */
    private int isRealName;
    private String idcard;
    private int age = -1;
    /**
     * A long, which matches the type of the regDateTime key in ZlAasInter's bundle.
     */
    private long regDateTime;
    private int isAdUser;
    private String loginType;
    private String certificate;

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public int getIsRealName() {
        return isRealName;
    }

    public void setIsRealName(int isRealName) {
        this.isRealName = isRealName;
    }

    public String getIdcard() {
        return idcard;
    }

    public void setIdcard(String idcard) {
        this.idcard = idcard;
    }

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public long getRegDateTime() {
        return regDateTime;
    }

    public void setRegDateTime(long regDateTime) {
        this.regDateTime = regDateTime;
    }

    public int getIsAdUser() {
        return isAdUser;
    }

    public void setIsAdUser(int isAdUser) {
        this.isAdUser = isAdUser;
    }

    public String getLoginType() {
        return loginType;
    }

    public void setLoginType(String loginType) {
        this.loginType = loginType;
    }

    public String getCertificate() {
        return certificate;
    }

    public void setCertificate(String certificate) {
        this.certificate = certificate;
    }
}
