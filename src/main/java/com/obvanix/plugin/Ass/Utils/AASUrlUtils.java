package com.obvanix.plugin.Ass.Utils;

import com.obvanix.pd.PDManager;

/**
 * The anti-addiction server's address, from the SDK's settings (aas_domain).
 */
public class AASUrlUtils {
    /**
     * Read once, when the class loads. PDManager's settings must be in place before the first use.
     */
    public static String url = PDManager.getInstance().getPdInfo().get("aas_domain");
}
