/*
 * One shared instance whose getters read PDManager's settings on every call, so they always
 * reflect the current info; domain_area is looked up by key.
 */
package com.obvanix.utils.PDUtils;

import com.obvanix.pd.PDManager;

/**
 * The app's key, region and debug flag, from the SDK's settings.
 */
public class PDAppInfoUtils {
    private static final PDAppInfoUtils instance = new PDAppInfoUtils();

    public static PDAppInfoUtils getInstance() {
        return instance;
    }

    public String getPDAppKey() {
        return PDManager.getInstance().getPdInfo().getAppKey();
    }

    public String getPDDoMainArea() {
        return PDManager.getInstance().getPdInfo().get("domain_area");
    }

    public boolean getPDDebugFlag() {
        return PDManager.getInstance().getPdInfo().getDebugMoudle();
    }
}
