package com.obvanix.sdk.channel.platform.core;

import com.obvanix.pd.PDManager;

/**
 * The channel configuration the host hands in. Channel parameters are the SDK's settings.
 */
public class PlatformConfig {
    /**
     * Defaults to "0", so the module stays off until the host sets "1".
     */
    private String aas_flag = "0";

    /** A settings value (channel_id, ecid, ...); "" when it is not set. */
    public static String getChannelParam(String key) {
        // Read from the settings on every call, not cached, so changes show at once.
        return PDManager.getInstance().getPdInfo().get(key);
    }

    /** "1" turns the anti-addiction module on. */
    public String getAas_flag() {
        return aas_flag;
    }

    public void setAas_flag(String aas_flag) {
        this.aas_flag = aas_flag;
    }
}
