/*
 * Holds process-wide account state as mutable static strings, mostly defaulting to "0" or empty,
 * and maps account-type keys to short type labels.
 */
package com.obvanix.pd.utils;

public class AASInnercontants {

    public static String regDateTime = "0";
    public static String isRealName = "0";
    public static String isAdUser = "0";
    public static String loginType = "";
    public static String idcard = "";
    public static String aas = "0";
    public static String certificate = "0";//用户实名认证状态是否通过 1:已通过 0:未通过

    /**
     * Unknown keys fall back to "obvanix", as do the account and phone keys; a null accType throws
     * NullPointerException from the string switch.
     */
    public static  String getAssType(String accType){
        String type = "obvanix";
        switch (accType){
            case "guest_acc_type":
                type = "guest";
                break;
            case "acc_acc_type":
                type = "obvanix";
                break;
            case "phone_acc_type":
                type = "obvanix";
                break;
            case "qq_acc_type":
                type = "qq";
                break;
            case "sina_acc_type":
                type = "weibo";
                break;
            case "wx_acc_type":
                type = "weixin";
                break;
        }
        return type;
    }
}
