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

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AccountRequestsTest {
    private Activity activity;

    @Before
    public void setUp() {
        activity = SdkTestSupport.initSdk();
    }

    @Test
    public void phoneAccountRegistersThenChangesItsPassword() throws Exception {
        JSONObject account = SdkTestSupport.registerPhone(activity, "13800000001", "first123");

        Recorder<HttpMoudleBase> change = new Recorder<>();
        PDUserCenterRequest.PDChangePassword(activity, "first123", "second123", account.getString("token"), account.getString("userid"), change);
        change.await();
        assertEquals(200, (int) change.code);

        Recorder<HttpMoudleBase> wrong = new Recorder<>();
        PDUserCenterRequest.PDChangePassword(activity, "first123", "third123", account.getString("token"), account.getString("userid"), wrong);
        wrong.await();
        assertEquals("原密码错误", wrong.msg);
        assertEquals(wrong.msg, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void wrongCodeIsRefused() throws Exception {
        Recorder<HttpMoudleBase> code = new Recorder<>();
        PDRegisterRequest.PDGetRegistByPhoneCode(activity, "13800000002", code);
        code.await();
        Recorder<HttpMoudleBase> regist = new Recorder<>();
        PDRegisterRequest.PDRegistByPhone(activity, "13800000002", "x" + SdkTestSupport.server().lastCode("13800000002"), "pass1234", regist);
        regist.await();
        assertEquals("验证码错误", regist.msg);
    }

    @Test
    public void withoutNetworkTheListenerHears404AndNothingIsSent() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        Recorder<HttpMoudleBase> code = new Recorder<>();
        PDRegisterRequest.PDGetRegistByPhoneCode(activity, "13800000003", code);
        assertEquals(404, (int) code.code);
        assertNull(SdkTestSupport.server().lastCode("13800000003"));
    }
}
