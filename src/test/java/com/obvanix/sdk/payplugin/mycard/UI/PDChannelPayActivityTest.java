/*
 * Runs PDChannelPayActivity from an Intent that carries the pay plugin config, the extend params
 * and the pay item. The outcome is read from the single message the host receives in
 * UnityPlayer.received, alongside what MyCardVerifyStub recorded. MyCardSDK.payForTests decides
 * whether the MyCard side reports a payment, and it is reset after each test so that every test
 * starts unpaid.
 */
package com.obvanix.sdk.payplugin.mycard.UI;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;

import androidx.fragment.app.DialogFragment;

import com.obvanix.pd.PDManager;
import com.obvanix.pd.config.PDPayItem;
import com.obvanix.pd.utils.ResourcesUtil;
import com.obvanix.pd.SdkTestSupport;
import com.obvanix.stubs.MyCardVerifyStub;
import com.obvanix.utils.config.PDPayPluginConfig;
import com.unity3d.player.UnityPlayer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import tw.com.mycard.paymentsdk.MyCardSDK;

@RunWith(RobolectricTestRunner.class)
public class PDChannelPayActivityTest {
    @Before
    public void setUp() {
        SdkTestSupport.server();
        PDManager.getInstance().init(RuntimeEnvironment.getApplication());
        // UnityPlayer.received is static, so results from earlier tests are cleared before each
        // one.
        UnityPlayer.received.clear();
    }

    @After
    public void unpaid() {
        MyCardSDK.payForTests(null);
    }

    private ActivityController<PDChannelPayActivity> build(String reserve1, String extend, String orderId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PDChannelPayActivity.class);
        // reserve1 set to "1" makes the activity show the region dialog; null skips it.
        intent.putExtra("pdpaypluginconfig", new PDPayPluginConfig(reserve1));
        intent.putExtra("pdpayextendparams", extend);
        intent.putExtra("pdpayItem", new PDPayItem("60 gems", "1", 150, orderId));
        return Robolectric.buildActivity(PDChannelPayActivity.class, intent);
    }

    private PDChannelPayActivity start(String reserve1, String extend, String orderId) {
        return build(reserve1, extend, orderId).setup().get();
    }

    /** Lets the background requests answer until the host has a result. */
    private static String hostResult() throws Exception {
        // Waits up to 100 × 50 ms = 5 s, idling the main looper so the background requests'
        // callbacks can post their result.
        for (int i = 0; i < 100 && UnityPlayer.received.isEmpty(); i++) {
            Thread.sleep(50);
            shadowOf(getMainLooper()).idle();
        }
        assertEquals(1, UnityPlayer.received.size());
        // The third entry of the host message is a JSON string, and its code is "0" for success
        // and "1" for failure in these tests.
        return new org.json.JSONObject(UnityPlayer.received.get(0)[2]).getString("code");
    }

    @Test
    public void reserveOneShowsRegionDialogAndTaiwanAsksAuthCodeWithCurrency2() throws Exception {
        PDChannelPayActivity activity = start("1", null, "order-tw");
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("PDPaymentChannelSelectFragment");
        assertTrue(dialog.getDialog().isShowing());

        dialog.getDialog().findViewById(ResourcesUtil.getId("pd_mycard_pay_channel_tw")).performClick();

        assertEquals("1", hostResult());
        // The verify server keys the issued auth code by order id and currency, here order-tw with
        // currency 2.
        assertNotNull(MyCardVerifyStub.issued.get("order-tw/2"));
    }

    @Test
    public void unpaidMyCardGivesHostPayFail() throws Exception {
        PDChannelPayActivity activity = start(null, null, "order-unpaid");
        assertEquals("1", hostResult());
        // An unpaid trade never reaches the verify step.
        assertFalse(MyCardVerifyStub.verified.containsKey("order-unpaid"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void paidTradeIsVerifiedAndHostGetsSuccess() throws Exception {
        // The paid amount, 150, matches the pay item's amount.
        MyCardSDK.payForTests("150");
        PDChannelPayActivity activity = start(null, "3", "order-paid");
        assertEquals("0", hostResult());
        assertNotNull(MyCardVerifyStub.verified.get("order-paid"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void authCodeRefusalShowsItsMessageAndFailsPay() throws Exception {
        // Extend params "9" leads to a refused auth code; the toast shows the SDK's string
        // resource for that error.
        start(null, "9", "order-refused");
        assertEquals("1", hostResult());
        assertEquals(RuntimeEnvironment.getApplication().getString(ResourcesUtil.getString("pd_sdk_pay_channel_authcode_error_tips")),
                ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void backIsHeld() {
        // created and resumed without idling the main looper: the pay is still in flight
        PDChannelPayActivity activity = build(null, null, "order-back").create().start().resume().get();
        // a press as the window delivers it (down, then up, with the window's tracking state)
        KeyEvent.DispatcherState state = new KeyEvent.DispatcherState();
        new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK).dispatch(activity, state, activity);
        new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK).dispatch(activity, state, activity);
        // The activity stays open and the host gets no result while the pay is in flight.
        assertFalse(activity.isFinishing());
        assertTrue(UnityPlayer.received.isEmpty());
    }
}
