package tw.com.mycard.paymentsdk.baseLib;

/**
 * Stand-in for the MyCard payment SDK's Config (the SDK is not served): the key of the result extra.
 */
public class Config {
    public static final String PaySDK_Result = "PaySDK_Result";
}
