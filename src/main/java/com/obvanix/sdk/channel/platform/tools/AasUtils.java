/*
 * Singleton that picks an AASAccessible implementation from the config's aas flag, creates it by
 * reflection and then forwards every call to it, using the activity stored at init. A flag of "1"
 * selects the plugin class and any other value selects the empty class; if the plugin class cannot
 * be loaded, the empty class is used instead. init must complete before any forwarding method
 * runs, because mAASAccessible stays null until then. getAASInfo and its two readers do not touch
 * the module: they query the channel passed to init.
 */
package com.obvanix.sdk.channel.platform.tools;

import android.app.Activity;
import android.os.Bundle;

import com.obvanix.sdk.channel.platform.core.PlatformConfig;
import com.obvanix.sdk.channel.platform.interfaces.AASAccessible;
import com.obvanix.sdk.channel.platform.interfaces.ChannelAccessible;
import com.obvanix.sdk.channel.platform.interfaces.ZlAasInter;
import com.obvanix.utils.LogUtils.PDLog;

public class AasUtils {


    private static String aas_fcm_classname = "com.obvanix.plugin.Ass.home.AASAccessImpl";
    private static String aas_empty_classname = "com.obvanix.sdk.channel.platform.core.impl.AASBaseEmptyImpl";
    private static final AasUtils ourInstance = new AasUtils();

    public static AasUtils getInstance() {
        return ourInstance;
    }


    private AASAccessible mAASAccessible;

    String aas_classname;
    private Activity mActivity;
    private ChannelAccessible mChannelAccessible;
    private ZlAasInter zlAasInter;

    private AasUtils() {


    }


    /**
     * Any null argument logs an error and returns early, leaving the previous module and activity
     * in place.
     */
    public void init(Activity activity, PlatformConfig config, ChannelAccessible channelAccessible) {
        if (activity == null || config == null || channelAccessible == null) {
            PDLog.e("AAS init 检查参数没有通过");
            return;
        }
        mActivity = activity;
        mChannelAccessible = channelAccessible;
        // For example, a flag of "0" or "" selects aas_empty_classname directly without first
        // trying the plugin class.
        if (config.getAas_flag().equals("1")) {
            aas_classname = aas_fcm_classname;
        } else {
            aas_classname = aas_empty_classname;
        }

        // A failure to find, create or cast the chosen class drops to the empty class, so a
        // missing plugin still leaves a working module.
        try {
            mAASAccessible = (AASAccessible) Class.forName(aas_classname).newInstance();
        } catch (Exception e) {
            PDLog.e(e);
            PDLog.e("channel intend aas ,but not imp");
            try {
                mAASAccessible = (AASAccessible) Class.forName(aas_empty_classname).newInstance();
            } catch (Exception fallbackError) {
                fallbackError.printStackTrace();
            }

        }
        mAASAccessible.init(mActivity, config, mChannelAccessible);
    }

    public void onStart(Activity activity) {
        mAASAccessible.onStart(mActivity);
    }

    public void onStop(Activity activity) {
        mAASAccessible.onStop(mActivity);
    }

    public void sendAasRequest(String type) {
        mAASAccessible.sendAasRequest(mActivity, type);
    }

    public void setLogin(boolean isLogin) {
        mAASAccessible.setLogin(mActivity, isLogin);
    }

    public void showAasForbidden(String popName, String msg) {

        mAASAccessible.showAasForbidden(mActivity, popName, msg);
    }


    public void opencertification() {
        mAASAccessible.openCertification(mActivity);
    }

    /**
     * Returns a new empty Bundle unless the channel given to init also implements ZlAasInter; any
     * exception from that call is caught and still yields the empty Bundle.
     */
    public Bundle getAASInfo() {
        Bundle bundle = new Bundle();
        try {
            if (mChannelAccessible != null) {
                if (mChannelAccessible instanceof ZlAasInter) {
                    zlAasInter = (ZlAasInter) mChannelAccessible;
                    bundle = zlAasInter.getAASinfo();
                } else {
                    PDLog.e("渠道没有对应的实名认证实现,不做处理");
                }

            } else {
                PDLog.e("[opencertification]mChannelAccessible is null ,please check it");
            }


        } catch (Exception e) {
            e.printStackTrace();
        }

        return bundle;

    }

    public String getAASLoginType() {
        Bundle bundle = getAASInfo();

        // Gives "" when the key is absent, as it always is when the channel lacks ZlAasInter.
        return bundle.getString("loginType", "");
    }

    public int getAASIsAdUser() {
        Bundle bundle = getAASInfo();
        // Gives 0 when isAdUser is absent from the info.
        return bundle.getInt("isAdUser", 0);
    }


}
