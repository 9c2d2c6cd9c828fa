/*
 * Robolectric tests of the pay flow. Each test registers a phone number, logs it in as an account
 * of a given type, then builds PDSDKMainActivity with content 1010 and a PDPayItem. An account
 * gets a cashier list, and picking a method there places an order on the test server. The flow
 * ends with an onPayResult message to the host, recorded in UnityPlayer.received: code 0 is
 * success, 1 is failure and 2 is cancel. PayTask.setPaid decides the Alipay outcome and is reset
 * after each test, while WeChat answers go straight to WXPayEntryActivity. A guest account gets a
 * may-not-pay screen instead, and with no network no order is placed.
 */
package com.obvanix.pd.UI.Account;

import static com.obvanix.pd.UI.Account.LoginTest.lastHostMessage;
import static com.obvanix.pd.UI.Account.LoginTest.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.obvanix.fzdl.wxapi.WXPayEntryActivity;
import com.obvanix.pd.DB.PDDBManager;
import com.obvanix.pd.PDManager;
import com.obvanix.pd.SdkTestSupport;
import com.obvanix.pd.config.PDPayItem;
import com.obvanix.pd.utils.ResourcesUtil;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.unionpay.uppay.PayActivity;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class PayTest {
    /**
     * The host activity from SdkTestSupport.initSdk; every intent, package name and WeChat message
     * in these tests starts from it.
     */
    private Activity game;

    @Before
    public void setUp() {
        game = SdkTestSupport.initSdk();
        // Cleared so that waiting for a non-empty UnityPlayer.received only ever sees host
        // messages sent during this test.
        UnityPlayer.received.clear();
    }

    @After
    public void tearDown() {
        // Puts the Alipay outcome back to unpaid, so a test that set it to paid does not leak
        // success into the next one.
        PayTask.setPaid(false);
    }

    /** Logs an account of this type in as the login screens store it, then the game opens pay (content 1010). */
    private PDSDKMainActivity openPay(String phone, String accountType) throws Exception {
        // A price of 6.0 is what the cashier shows as 6.00 and what the Alipay order carries as
        // total_fee "6.00".
        return openPay(phone, accountType, 6.0);
    }

    /**
     * The account is registered on the test server first, so the token and userid written into the
     * local database are ones the server accepts when pay asks for the cashier.
     */
    private PDSDKMainActivity openPay(String phone, String accountType, double price) throws Exception {
        JSONObject account = SdkTestSupport.registerPhone(game, phone, "secret12");
        PDDBManager.getInstance().login(phone, account.getString("token"), account.getString("userid"), "ACCOUNT", accountType);
        Intent intent = new Intent(game, PDSDKMainActivity.class).putExtra("content", 1010)
                .putExtra("pdpayItem", new PDPayItem("60 钻石", "60", price, "game-order-1"));
        PDSDKMainActivity sdk = Robolectric.buildActivity(PDSDKMainActivity.class, intent).setup().get();
        // The condition is already true, so this await is used only for whatever work
        // SdkTestSupport.await performs before its first check.
        SdkTestSupport.await(() -> true);
        return sdk;
    }

    /** The pay methods listed, once the cashier list arrived. */
    private ListView payMethods(PDSDKMainActivity sdk) throws Exception {
        // The list is looked up before the wait, and the wait ends once the cashier answer has
        // filled its adapter with at least one method.
        ListView list = shown(sdk, "PDSDKPayMainFragment").getView().findViewById(ResourcesUtil.getId("pd_sdk_dialog_pay_listview"));
        SdkTestSupport.await(() -> list.getAdapter().getCount() > 0);
        return list;
    }

    private static void pick(ListView list, int position) {
        // Builds the row view from the adapter and uses the position as both the position and the
        // row id, as a tap on that row would.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    private Map<String, String> lastOrder() {
        List<Map<String, String>> orders = new ArrayList<>(SdkTestSupport.server().orders().values());
        // Treats the last value in the orders map's iteration order as the newest order; with no
        // orders at all, get(-1) throws IndexOutOfBoundsException.
        return orders.get(orders.size() - 1);
    }

    @Test
    public void accountPicksAlipayFromTheCashierAndUnpaidIsACancel() throws Exception {
        PDSDKMainActivity sdk = openPay("13900000801", "phone_acc_type");
        ListView list = payMethods(sdk);
        // The cashier must offer exactly three methods in this order, because pick(list, 2) in the
        // UnionPay test depends on the position.
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("支付宝", list.getItemAtPosition(0));
        assertEquals("微信支付", list.getItemAtPosition(1));
        assertEquals("银联支付", list.getItemAtPosition(2));
        TextView amount = shown(sdk, "PDSDKPayMainFragment").getView().findViewById(ResourcesUtil.getId("pd_sdk_dialog_pay_goods_amount"));
        // The price is shown with two decimals, so 6.0 becomes 6.00.
        assertEquals("应付金额：6.00 元", amount.getText().toString());

        pick(list, 0);
        SdkTestSupport.await(() -> !UnityPlayer.received.isEmpty());
        // PayTask is not set to paid here, so Alipay returns unpaid and the host is told 2
        // (cancel), not 1 (failure).
        assertEquals("2", lastHostMessage("onPayResult").getString("code"));
        assertEquals("alipay", lastOrder().get("method"));
        assertEquals("6.00", lastOrder().get("total_fee"));
        assertEquals("game-order-1", lastOrder().get("extra"));
        assertTrue(sdk.isFinishing());
    }

    @Test
    public void alipayPaidGivesTheHostSuccess() throws Exception {
        PayTask.setPaid(true);
        PDSDKMainActivity sdk = openPay("13900000802", "phone_acc_type");
        pick(payMethods(sdk), 0);
        SdkTestSupport.await(() -> !UnityPlayer.received.isEmpty());
        assertEquals("0", lastHostMessage("onPayResult").getString("code"));
        assertTrue(sdk.isFinishing());
    }

    @Test
    public void weChatPayAnswerGivesSuccessCancelOrFail() throws Exception {
        // Each pair is the WeChat errCode followed by the host code it must produce: 0 gives 0
        // (success), -2 gives 2 (cancel) and -1 gives 1 (failure).
        String[][] answers = {{"0", "0"}, {"-2", "2"}, {"-1", "1"}};
        for (String[] answer : answers) {
            // the WeChat app's answer, as its SDK channel sends it to <package>.wxapi.WXPayEntryActivity
            PayResp resp = new PayResp();
            resp.errCode = Integer.parseInt(answer[0]);
            MMessageActV2.Args args = new MMessageActV2.Args();
            args.targetPkgName = game.getPackageName();
            args.targetClassName = game.getPackageName() + ".wxapi.WXPayEntryActivity";
            args.content = "weixin://sendresp?appid=" + PDManager.getInstance().getPdInfo().getWxKey();
            args.bundle = new Bundle();
            resp.toBundle(args.bundle);
            args.bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
            // Sending through the WeChat SDK channel records a started activity on the game. The
            // checks below prove that the manifest resolves <package>.wxapi.WXPayEntryActivity as
            // an exported alias whose targetActivity is the real WXPayEntryActivity class.
            assertTrue(MMessageActV2.send(game, args));
            Intent delivered = shadowOf(game).getNextStartedActivity();
            ActivityInfo declared = game.getPackageManager().resolveActivity(delivered, 0).activityInfo;
            assertEquals(WXPayEntryActivity.class.getName(), declared.targetActivity);
            assertTrue(declared.exported);

            // Running the delivered intent through the entry activity alone must produce the host
            // message; no PDSDKMainActivity is open in this test.
            Robolectric.buildActivity(WXPayEntryActivity.class, delivered).setup();
            assertEquals(answer[1], lastHostMessage("onPayResult").getString("code"));
        }
    }

    @Test
    public void unionPayOrderCarriesTheCentsAndAnswersThroughTheActivityResult() throws Exception {
        PDSDKMainActivity sdk = openPay("13900000805", "phone_acc_type", 19.99);
        pick(payMethods(sdk), 2);
        // UnionPay is started for a result. The test runs PayActivity on that exact intent and
        // hands its result code and data back to the pay activity, as the system would.
        SdkTestSupport.await(() -> shadowOf(sdk).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult started = shadowOf(sdk).getNextStartedActivityForResult();
        Activity union = Robolectric.buildActivity(PayActivity.class, started.intent).setup().get();
        shadowOf(sdk).receiveResult(started.intent, shadowOf(union).getResultCode(), shadowOf(union).getResultIntent());
        SdkTestSupport.await(() -> !UnityPlayer.received.isEmpty());
        assertEquals("2", lastHostMessage("onPayResult").getString("code"));
        // Unlike Alipay's "6.00", the UnionPay order carries the amount in cents: 19.99 becomes
        // "1999".
        assertEquals("1999", lastOrder().get("total_fee"));
        assertTrue(sdk.isFinishing());
    }

    @Test
    public void guestGetsTheMayNotPayScreenWhoseConfirmOpensTheUserCentre() throws Exception {
        PDSDKMainActivity sdk = openPay("13900000803", "guest_acc_type");
        // A guest never sees the cashier; the forbidden-pay screen is shown in its place.
        assertNull(shown(sdk, "PDSDKPayMainFragment"));
        shown(sdk, "PDSDKGuestForbiddenPayFragment").getView().findViewById(ResourcesUtil.getId("pd_sdk_guest_commit")).performClick();
        Intent next = shadowOf(sdk).getNextStartedActivity();
        assertEquals(PDSDKMainActivity.class.getName(), next.getComponent().getClassName());
        // Confirming opens a new PDSDKMainActivity with content 1003, the user centre, and closes
        // this one without telling the host anything.
        assertEquals(1003, next.getIntExtra("content", 0));
        assertTrue(sdk.isFinishing());
        assertTrue(UnityPlayer.received.isEmpty());
    }

    @Test
    public void withoutNetworkTheNetworkMessageShowsAndNoOrderIsMade() throws Exception {
        PDSDKMainActivity sdk = openPay("13900000804", "phone_acc_type");
        ListView list = payMethods(sdk);
        int orders = SdkTestSupport.server().orders().size();
        // The network is removed only after the cashier list has loaded, so the check applies to
        // the tap on a pay method and not to opening pay.
        shadowOf(sdk.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);

        pick(list, 0);
        SdkTestSupport.await(() -> true);
        assertEquals("网络未连接，请检查网络连接", ShadowToast.getTextOfLatestToast());
        // The order count taken before the tap must be unchanged: no order may reach the server
        // without a network.
        assertEquals(orders, SdkTestSupport.server().orders().size());
        assertTrue(UnityPlayer.received.isEmpty());
        assertFalse(sdk.isFinishing());
        assertNotNull(shown(sdk, "PDSDKPayMainFragment"));
    }
}
