package com.obvanix.utils.config;

import java.io.Serializable;

/**
 * The pay plug-in's settings that the host hands in. Reserve1 "1" lets the user pick the MyCard region.
 */
public class PDPayPluginConfig implements Serializable {
    /**
     * Serializable, so it can go into an Intent or Bundle. Its single String field serializes as
     * is.
     */
    private final String PDPayPluginReserve1;

    public PDPayPluginConfig(String PDPayPluginReserve1) {
        this.PDPayPluginReserve1 = PDPayPluginReserve1;
    }

    public String getPDPayPluginReserve1() {
        return PDPayPluginReserve1;
    }
}
