/*
 * Validates input formats with regexes and length checks, each returning false for null or empty
 * input, and turns server result codes into display text from string resources. The pattern checks
 * use String.matches, so the whole string must match.
 */
package com.obvanix.pd.utils;

import android.content.Context;
import android.text.TextUtils;

import com.obvanix.utils.LogUtils.PDLog;

public class PDStringUtils {

    private static final int ACC_MIN = 8;
    private static final int PSWD_MAX = 16;
    private static final int PSWD_MIN = 6;
    private static final int CODE_LEN = 6;

    //手机号验证正则 返回true保证格式正确
    public static boolean isMobileNO(String mobiles) {
        if(TextUtils.isEmpty(mobiles))
            return false;
        // Eleven digits in total, the first being 1.
        String reg = "[1][0-9]\\d{9}";
        //匹配返回true
        return mobiles.matches(reg);
    }

    //密码验证正则 返回true保证格式正确
    public static boolean isPassword(String pswd) {
        if(TextUtils.isEmpty(pswd))
            return false;
        // Lengths 6 through 16 inclusive pass.
        if(pswd.length() < PSWD_MIN || pswd.length() > PSWD_MAX) {
            return false;
        }
        // Only the space character is rejected; tabs and other characters pass.
        if(pswd.contains(" ")) {
            return false;
        }
        return true;
    }

    //验证码正则 返回true保证码正确
    public static boolean isPhoneCode(String code) {
        if(TextUtils.isEmpty(code))
            return false;
        //6位数字
        String reg = "[0-9]{"+CODE_LEN+"}";
        return code.matches(reg);
    }

    /**
     * 判断email格式是否正确
     * @return
     */
    public static boolean isEmail(String email) {
        if(TextUtils.isEmpty(email))
            return false;
        // The domain is either a bracketed dotted numeric prefix or dotted labels, ending in 2-4
        // letters or 1-3 digits with an optional closing bracket.
        String reg = "^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|" +
                "(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$";
        return email.matches(reg);
    }

    //身份证是否正确
    public static boolean isCID(String cid) {
        if(TextUtils.isEmpty(cid))
            return false;
        // Accepts 15 digits, 18 digits, or 17 digits followed by X or x.
        String reg = "(^\\d{15}$)|(^\\d{18}$)|(^\\d{17}(\\d|X|x)$)";
        return cid.matches(reg);
    }

    public static boolean isAccount(String acc) {
        if(TextUtils.isEmpty(acc))
            return false;
        if(acc.length() < ACC_MIN) {   //账号最小8位
            return false;
        }
        return true;
    }

    /**
     * 根据服务器返回的code，获取对应文字，若文字字段不存在则返回errCode
     * @param code
     * @param context
     * @param msg
     *
     */
    public static String getServerReturnCode(int code, Context context, String msg) {
        // E.g. code 1001 looks up the resource named ServerCode_1001.
        String strKey = "ServerCode_"+code;

        try {
            // A non-empty server message is returned unchanged; only an empty one triggers the
            // lookup, and any lookup failure gives the unknown-code fallback.
            if(TextUtils.isEmpty(msg)) {
                msg = context.getText(ResourcesUtil.getString(strKey)).toString();
            }
        } catch (Exception e) {
            PDLog.e("没有发现对应的msg字段");
            msg = "unkown error code :"+code;
        }
        return msg;
    }

    /**
     * 验证游客是否是数字
     * @param uid
     * @return boolean
     */
    public static boolean isGuestUID(String uid){
        if(TextUtils.isEmpty(uid))
            return false;
        // With the empty check above, this requires one or more digits.
        String reg ="[0-9]*";
        return uid.matches(reg);
    }

    /**
     * 验证游客的序列码是否正确
     * @param recode
     * @return boolean
     */
    public static boolean isGuestRecode(String recode){
        if(TextUtils.isEmpty(recode))
            return false;
        // Exactly eight characters of any kind.
        if( recode.length() != 8 ){
            return false;
        }
        return true;
    }

}
