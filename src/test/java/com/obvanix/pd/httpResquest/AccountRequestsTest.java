/*
 * Checks that a registration code request made with no active network ends at the listener with
 * code 404 and never reaches the server.
 */
package com.obvanix.pd.httpResquest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;

import com.obvanix.pd.PDHttpModule.HttpMoudleBase;
import com.obvanix.pd.SdkTestSupport;
import com.obvanix.pd.SdkTestSupport.Recorder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AccountRequestsTest {
    private Activity activity;

    @Before
    public void setUp() {
        activity = SdkTestSupport.initSdk();
    }

    @Test
    public void withoutNetworkTheListenerHears404AndNothingIsSent() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the SDK see no connection.
        shadowOf(cm).setActiveNetworkInfo(null);
        Recorder<HttpMoudleBase> code = new Recorder<>();
        PDRegisterRequest.PDGetRegistByPhoneCode(activity, "13800000003", code);
        assertEquals(404, (int) code.code);
        // The server records a code for a number only when a send request reaches it, so null here
        // shows the request was never sent.
        assertNull(SdkTestSupport.server().lastCode("13800000003"));
    }
}
