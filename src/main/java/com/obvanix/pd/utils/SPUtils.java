/*
 * Static helpers that read and write values in SharedPreferences files for user info, login info
 * and config. initSPUtils stores the Context that every other method uses, so it must be called
 * first. Writes go through saveSP, which merges a map into a named file and commits synchronously.
 * Reads go through getSP, which loads the whole file, and a getter then returns one value cast to
 * String, or an empty string when the key is missing or empty. setLoginInfoSP combines its
 * arguments with fields of AASInnercontants and also updates AASInnercontants.loginType.
 */
package com.obvanix.pd.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.obvanix.utils.LogUtils.PDLog;

import java.util.HashMap;
import java.util.Map;

public class SPUtils {

    /**
     * Names of the preference files used by the user info, login info and config methods;
     * getSdkLangue reads a separate file.
     */
    public static final String config_sp_filename = "pdsdk_config_sp";
    public static final String userinfo_sp_name = "pdsdk_userinfo_sp";
    public static final String LOGIN_INFO_SP_NAME = "pdsdk_logininfo_sp_file";
    //sp Key
    public static final String SP_ACOOUNT_NAME = "account";
    /**
     * setLoginInfoSP writes every LOGIN_INFO_SP_ key into the login info file.
     */
    public static final String LOGIN_INFO_SP_REGDATETIME = "pdsdk_logininfo_regDateTime";
    public static final String LOGIN_INFO_SP_AAS = "pdsdk_logininfo_aas";
    public static final String LOGIN_INFO_SP_ISADUSER = "pdsdk_logininfo_isAdUser";
    public static final String SP_TOKEN_NAME = "token";
    public static final String SP_APP_LAUNCH_TYPE = "isFirstLaunch";
    public static final String SP_NICKNAME = "nickname";
    public static final String SP_APP_USERCONFIRM_TYPE = "isConfirmed";
    public static final String LOGIN_INFO_SP_USERID = "pdsdk_logininfo_userid";
    public static final String LOGIN_INFO_SP_TOKEN = "pdsdk_logininfo_token";
    public static final String LOGIN_INFO_SP_ACCOUNT = "pdsdk_logininfo_account";
    public static final String LOGIN_INFO_SP_TYPE = "pdsdk_logininfo_token_type";
    public static final String LOGIN_INFO_SP_STATE = "pdsdk_logininfo_state";
    public static final String LOGIN_INFO_SP_ACCOUNTTYPE = "pdsdk_logininfo_accounttype";
    public static final String LOGIN_INFO_SP_IDCARD = "pdsdk_logininfo_idcard";
    public static final String LOGIN_INFO_SP_ISREALNAME = "pdsdk_logininfo_isRealName";
    public static final String LOGIN_INFO_SP_CERTIFICATE = "pdsdk_logininfo_certificate";
    public static final String LOGIN_INFO_SP_AssLoginType = "pdsdk_logininfo_AssLoginType";


    //sp  PD_COUNTRY_TYPE_KEY
    public static   String PD_COUNTRY_TYPE_KEY = "pd_country_type";
    //sp  PD_LANGUE_TYPE_KEY
    public static   String PD_LANGUE_TYPE_KEY = "pd_langue_type";

    /**
     * Held statically and null until initSPUtils runs; every helper dereferences it.
     */
    private static Context mContext;

    public static void initSPUtils(Context context) {
        mContext = context;
    }

    /// -------------------------------- sp save -------------------------------- ///

    private static boolean saveSP(String spName, Map<String, Object> map) {
        // Only Integer, Float, Long, Boolean and String values are written. A null value or any
        // other type is skipped without error, so that key is neither stored nor removed. Keys
        // absent from the map keep their stored values.
        SharedPreferences.Editor editor = mContext.getSharedPreferences(spName, Activity.MODE_PRIVATE).edit();

        for (Map.Entry<String, Object> entry : map.entrySet()) {
            Object value = entry.getValue();
            if (value instanceof Integer) {
                editor.putInt(entry.getKey(), (Integer) value);
            } else if (value instanceof Float) {
                editor.putFloat(entry.getKey(), (Float) value);
            } else if (value instanceof Long) {
                editor.putLong(entry.getKey(), (Long) value);
            } else if (value instanceof Boolean) {
                editor.putBoolean(entry.getKey(), (Boolean) value);
            } else if (value instanceof String) {
                editor.putString(entry.getKey(), (String) value);
            }
        }


        // commit writes synchronously and returns whether it succeeded; the public setters ignore
        // the result.
        return editor.commit();
    }

    private static boolean removeSPFile(String spName) {
        SharedPreferences.Editor editor = mContext.getSharedPreferences(spName, Activity.MODE_PRIVATE).edit();
        // Removes every key in the file, so later saves start from an empty file.
        editor.clear();
        return editor.commit();
    }

    private static Map<String, Object> getSP(String spName) {
        SharedPreferences sp = mContext.getSharedPreferences(spName, Activity.MODE_PRIVATE);
        // Loads every entry of the file in one call; callers then look up a single key.
        return (Map<String, Object>) sp.getAll();
    }

    /// -------------------------------- save -------------------------------- ///


    /**
     * 缓存用户信息
     */
    public static void setUserInfoSP(String token, String userId, String account, String nickName) {

        // Writes three keys; any other keys already in the file are left as they were.
        Map<String, Object> map = new HashMap<>();
        map.put(SP_TOKEN_NAME, token);
        map.put(SP_ACOOUNT_NAME, account);
        map.put(SP_NICKNAME, nickName);
        saveSP(userinfo_sp_name, map);
    }

    public static String getUserInfoSP(String key) {
        Map<String, Object> sp = getSP(userinfo_sp_name);
        if (null != sp && null != sp.get(key)) {
            // The value is cast to String, so a key stored with another type, such as Boolean,
            // throws ClassCastException instead of returning an empty string.
            String value = ((String) sp.get(key));
            if (!TextUtils.isEmpty(value)) {
                return value;
            }
        }
        PDLog.d("getUserInfoSP Key :" + key + " error");


        // Missing, null and empty values all return an empty string, so callers cannot tell them
        // apart.
        return "";
    }


    /**
     * 设置登录信息 缓存
     */
    public static void setLoginInfoSP(String token, String account, String userId, String tokenType, String accountType, String state) {
        Map<String, Object> saveMap = new HashMap<>();

        saveMap.put(LOGIN_INFO_SP_TOKEN, token);
        saveMap.put(LOGIN_INFO_SP_ACCOUNT, account);
        saveMap.put(LOGIN_INFO_SP_USERID, userId);
        saveMap.put(LOGIN_INFO_SP_TYPE, tokenType);
        saveMap.put(LOGIN_INFO_SP_ACCOUNTTYPE, accountType);
        saveMap.put(LOGIN_INFO_SP_STATE, state);

        // These values come from static fields of AASInnercontants, not from arguments, so they
        // must be set before this call. Each one is stored only if its type is one that saveSP
        // supports.
        saveMap.put(LOGIN_INFO_SP_IDCARD, AASInnercontants.idcard);
        saveMap.put(LOGIN_INFO_SP_ISREALNAME, AASInnercontants.isRealName);
        saveMap.put(LOGIN_INFO_SP_REGDATETIME, AASInnercontants.regDateTime);
        saveMap.put(LOGIN_INFO_SP_ISADUSER, AASInnercontants.isAdUser);
        saveMap.put(LOGIN_INFO_SP_CERTIFICATE, AASInnercontants.certificate);
        saveMap.put(LOGIN_INFO_SP_AAS, AASInnercontants.aas);
        // Updates the shared static loginType before saving, so the in-memory value changes even
        // if the commit fails.
        AASInnercontants.loginType = AASInnercontants.getAssType(accountType);
        saveMap.put(LOGIN_INFO_SP_AssLoginType, AASInnercontants.loginType);

        saveSP(LOGIN_INFO_SP_NAME, saveMap);
    }

    public static void updateLoginInfoSP(String LoginInfoKey, String LoginInfoValue) {
        Map<String, Object> map = new HashMap<>();
        // Overwrites one login info key; any key name is accepted, including names that
        // setLoginInfoSP never writes.
        map.put(LoginInfoKey, LoginInfoValue);
        saveSP(LOGIN_INFO_SP_NAME, map);
    }

    public static void removeLoginInfoSPFile() {
        // Clears every login info key, including the ones copied from AASInnercontants.
        removeSPFile(LOGIN_INFO_SP_NAME);
    }

    public static String getLoginInfoSP(String key) {
        Map<String, Object> sp = getSP(LOGIN_INFO_SP_NAME);
        if (null != sp && null != sp.get(key)) {
            String value = ((String) sp.get(key));
            if (!TextUtils.isEmpty(value)) {
                return value;
            }
        }
        PDLog.d("getLoginInfoSP Key :" + key + " error");
        return "";
    }

    /**
     * 获取SDK 初始化后的语言配置信息
     */
    public static String getSdkLangue() {
        // Reads from a file other than the three named above, using the current
        // PD_LANGUE_TYPE_KEY, and returns an empty string when the key is unset.
        SharedPreferences sp = mContext.getSharedPreferences("PlatformProperty", Activity.MODE_PRIVATE);
        return sp.getString(PD_LANGUE_TYPE_KEY, "");
    }

    public static String getConfigSP(String key) {
        Map<String, Object> sp = getSP(config_sp_filename);
        // Same lookup as the other getters: a missing or empty value is logged and returned as an
        // empty string.
        if (null != sp && null != sp.get(key)) {
            String value = ((String) sp.get(key));
            if (!TextUtils.isEmpty(value)) {
                return value;
            }
        }
        PDLog.d("getConfigSP Key :" + key + " error");
        return "";
    }

    public static void setConfigSP(String key, String value) {
        Map<String, Object> map = new HashMap<>();
        // Writes into the config file; a null value is skipped by saveSP and leaves any earlier
        // value in place.
        map.put(key, value);
        saveSP(config_sp_filename, map);
    }


}
