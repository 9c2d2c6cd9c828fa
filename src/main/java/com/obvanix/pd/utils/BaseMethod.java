package com.obvanix.pd.utils;

import org.json.JSONObject;

public class BaseMethod {
    /** The server's certification flag of a login that needs real-name certification: "1" by default, "2" may be closed. */
    public static String getCertificationFlag(JSONObject data) {
        // data must not be null. A number comes back as its text, so 2 gives "2".
        return data.optString("certification_flag", "1");
    }

    /** The way that auto login sends for a stored account type. */
    public static String getAccounttype(String accountType) {
        // Delegates to AASInnercontants, where the mapping lives.
        return AASInnercontants.getAssType(accountType);
    }
}
