package tw.com.mycard.sdk.libs;

import android.app.Application;

/**
 * Stand-in for the MyCard SDK's Application (the SDK is not served): a plain Application.
 */
public class PSDKApplication extends Application {
}
