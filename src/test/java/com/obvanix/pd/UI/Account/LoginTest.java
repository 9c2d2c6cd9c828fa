/*
 * Tests the SDK's login screens end to end under Robolectric and provides helpers that
 * GuestAndPhoneLoginTest imports. start launches the SDK activity with a content code and optional
 * pgs_user_data. shown finds a screen by fragment tag, login types into the password form and
 * clicks it, and lastHostMessage checks and parses what the game received last. Accounts are
 * created through SdkTestSupport.registerPhone against the account server stub. The results are
 * read from UnityPlayer.received and from which screen is showing.
 */
package com.obvanix.pd.UI.Account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.fragment.app.Fragment;

import com.obvanix.pd.PDManager;
import com.obvanix.pd.SdkTestSupport;
import com.obvanix.pd.utils.ResourcesUtil;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Properties;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    private Activity game;

    @Before
    public void setUp() {
        game = SdkTestSupport.initSdk();
        UnityPlayer.received.clear();
    }

    /**
     * await(() -> true) idles the main looper once before its check, so fragments added by posted
     * transactions are present when this returns.
     */
    static PDSDKMainActivity start(Activity game, int content, String pgsUserData) throws Exception {
        Intent intent = new Intent(game, PDSDKMainActivity.class).putExtra("content", content);
        if (pgsUserData != null) {
            intent.putExtra("pgs_user_data", pgsUserData);
        }
        PDSDKMainActivity sdk = Robolectric.buildActivity(PDSDKMainActivity.class, intent).setup().get();
        SdkTestSupport.await(() -> true);
        return sdk;
    }

    /**
     * Returns null when no fragment with that tag is in the activity's manager.
     */
    static Fragment shown(PDSDKMainActivity sdk, String tag) {
        return sdk.getSupportFragmentManager().findFragmentByTag(tag);
    }

    /**
     * Clicks without idling, so callers must await the login result themselves.
     */
    static void login(Fragment screen, String account, String password) {
        ((EditText) screen.getView().findViewById(ResourcesUtil.getId("pd_sdk_edit_username"))).setText(account);
        ((EditText) screen.getView().findViewById(ResourcesUtil.getId("pd_sdk_edit_password"))).setText(password);
        screen.getView().findViewById(ResourcesUtil.getId("pd_sdk_user_login")).performClick();
    }

    /**
     * Fails unless the latest message went to the given method, then parses its JSON text; with an
     * empty list the get(-1) call throws.
     */
    static JSONObject lastHostMessage(String method) throws Exception {
        String[] last = UnityPlayer.received.get(UnityPlayer.received.size() - 1);
        assertEquals(method, last[1]);
        return new JSONObject(last[2]);
    }

    @Test
    public void withNoStoredAccountTheMainLoginShows() throws Exception {
        PDSDKMainActivity sdk = start(game, 1001, null);
        assertNotNull(shown(sdk, "PDSDKMainFragment"));
        // Going back on the main login screen leaves the activity open.
        sdk.onBackPressed();
        assertFalse(sdk.isFinishing());
    }

    @Test
    public void accountLogsInWithItsPasswordAndNextTimeByItself() throws Exception {
        JSONObject account = SdkTestSupport.registerPhone(game, "13900000001", "secret12");
        PDSDKMainActivity sdk = start(game, 1001, null);
        login(shown(sdk, "PDSDKMainFragment"), "13900000001", "secret12");
        SdkTestSupport.await(() -> !UnityPlayer.received.isEmpty());
        JSONObject result = lastHostMessage("onLoginResult");
        assertEquals("0", result.getString("code"));
        assertEquals(account.getString("userid"), result.getString("userid"));
        assertEquals("13900000001", result.getString("account_id"));
        assertTrue(sdk.isFinishing());

        // The second start finds the stored account and shows the automatic login screen, which
        // sends a second result without any input.
        PDSDKMainActivity again = start(game, 1001, null);
        assertNotNull(shown(again, "PDSDKAutoLoginFragment"));
        SdkTestSupport.await(() -> UnityPlayer.received.size() == 2);
        assertEquals(account.getString("userid"), lastHostMessage("onLoginResult").getString("userid"));

        // Reaches the private settings through reflection and sets auto_login to "false". The next
        // start then shows the account spinner with the stored phone number first.
        Field settings = PDManager.PDInfo.class.getDeclaredField("settings");
        settings.setAccessible(true);
        ((Properties) settings.get(PDManager.getInstance().getPdInfo())).setProperty("auto_login", "false");
        PDSDKMainActivity spinner = start(game, 1001, null);
        Fragment screen = shown(spinner, "PDSDKLoginFragmentSpinner");
        Spinner accounts = screen.getView().findViewById(ResourcesUtil.getId("pd_sdk_spinner_contents"));
        assertEquals("13900000001", accounts.getItemAtPosition(0));
    }

    @Test
    public void wrongPasswordLeavesTheScreenOpenWithTheServerMessage() throws Exception {
        SdkTestSupport.registerPhone(game, "13900000002", "secret12");
        PDSDKMainActivity sdk = start(game, 1001, null);
        login(shown(sdk, "PDSDKMainFragment"), "13900000002", "wrong999");
        // The test waits on the toast because a failed login sends nothing to the game, and the
        // last assertion checks exactly that.
        SdkTestSupport.await(() -> "账号或密码错误".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        assertFalse(sdk.isFinishing());
        assertTrue(UnityPlayer.received.isEmpty());
    }

    @Test
    public void content1013LogsInWithThePgsTokenElseShowsTheInternationalLogin() throws Exception {
        JSONObject account = SdkTestSupport.registerPhone(game, "13900000003", "secret12");
        // The pgs_user_data JSON carries the registered account's token and user id, which content
        // 1013 uses to log in directly.
        JSONObject pgs = new JSONObject().put("token", account.getString("token")).put("userid", account.getString("userid"))
                .put("logintype", "phone_acc_type").put("show", "13900000003");
        start(game, 1013, pgs.toString());
        SdkTestSupport.await(() -> !UnityPlayer.received.isEmpty());
        assertEquals(account.getString("userid"), lastHostMessage("onLoginResult").getString("userid"));

        // With no pgs_user_data, content 1013 shows the international login screen instead.
        assertNotNull(shown(start(game, 1013, null), "PDSDKInternationalLoginFragment"));
    }
}
