/*
 * Robolectric tests of logins through WeChat, QQ and Weibo, starting from the login screen opened
 * with content 1001. WeChat answers are sent through the WeChat SDK channel and then run in
 * WXEntryActivity. QQ and Weibo answers are fed straight into the activity's listeners. A
 * successful open login must tell the host, through onLoginResult, a nickname of the platform
 * prefix plus the server's nickname, and must store it locally as the account name. The tests also
 * cover the real-name certification branch, the per-platform re-login screen, and the re-login
 * shown when auto-login finds a stale WeChat token.
 */
package com.obvanix.pd.UI.Account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.obvanix.fzdl.wxapi.WXEntryActivity;
import com.obvanix.pd.DB.PDDBManager;
import com.obvanix.pd.PDHttpModule.HttpMoudleBase;
import com.obvanix.pd.SdkTestSupport;
import com.obvanix.pd.httpResquest.PDLoginRequest;
import com.obvanix.pd.utils.ResourcesUtil;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ThirdPartyLoginTest {
    private Activity game;
    /**
     * The login activity opened in setUp; QQ answers go to its loginListener, while the Weibo
     * listener is static on PDSDKMainActivity.
     */
    private PDSDKMainActivity sdk;

    @Before
    public void setUp() throws Exception {
        game = SdkTestSupport.initSdk();
        UnityPlayer.received.clear();
        // The login screen is already open before each test, so an incoming platform answer has an
        // activity to finish and report through.
        sdk = LoginTest.start(game, 1001, null);
    }

    /** The WeChat app's answer to an authorisation, delivered to WXEntryActivity as the app does. */
    private void weChatAnswers(int errCode, String code) {
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = errCode;
        resp.code = code;
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = game.getPackageName();
        // Unlike the pay test, the token goes in args.token, and the wx_token_key extra is added
        // to the delivered intent only after sending.
        args.targetClassName = WXEntryActivity.class.getName();
        args.token = "com.tencent.mm.openapi.token";
        args.content = "weixin://sendresp?appid=" + "wx_demo_key";
        args.bundle = bundle;
        MMessageActV2.send(game, args);
        Application app = (Application) game.getApplicationContext();
        // The channel starts the entry activity from the application context, so the intent is
        // taken from the Application's shadow, not from the game activity's.
        android.content.Intent sent = shadowOf(app).getNextStartedActivity();
        sent.putExtra("wx_token_key", "com.tencent.mm.openapi.token");
        Robolectric.buildActivity(WXEntryActivity.class, sent).setup();
    }

    /** The stored account and the host's success bundle of an open login, named prefix + the service's nickname. */
    private void assertLoggedInAs(String prefix) throws Exception {
        SdkTestSupport.await(() -> !UnityPlayer.received.isEmpty());
        JSONObject result = LoginTest.lastHostMessage("onLoginResult");
        assertEquals("0", result.getString("code"));
        // The expected nickname comes from the server's account record for the userid the host was
        // given, so the prefix is the only part the test fixes.
        String nickname = SdkTestSupport.server().account(result.getString("userid")).get("nickname");
        assertEquals(prefix + nickname, result.getString("nickname"));
        // The newest stored account must use the same prefixed name; for WeChat with server
        // nickname N that is "wechat_N".
        assertEquals(prefix + nickname, PDDBManager.getInstance().getmPddbMaster().getAccList(1).get(0).getmAcc());
    }

    @Test
    public void weChatAuthorisationLogsIn() throws Exception {
        weChatAnswers(0, "auth-code-1");
        assertLoggedInAs("wechat_");
    }

    @Test
    public void cancelledWeChatAuthorisationFailsAndCloses() throws Exception {
        // errCode -2 with no code is a cancelled authorisation: the login screen closes and the
        // host gets code 1.
        weChatAnswers(-2, null);
        SdkTestSupport.await(sdk::isFinishing);
        assertEquals("1", LoginTest.lastHostMessage("onLoginResult").getString("code"));
    }

    @Test
    public void qqAnswerLogsIn() throws Exception {
        // The QQ answer is passed as the JSON object the listener expects, holding access_token,
        // expires_in and openid strings.
        sdk.loginListener.onComplete(new JSONObject().put("access_token", "qq token&1+x=").put("expires_in", "7776000").put("openid", "qq-open-1"));
        assertLoggedInAs("qq_");
    }

    @Test
    public void weiboTokenLogsIn() throws Exception {
        // Weibo's answer is an Oauth2AccessToken of token and uid, handed to the static listener.
        PDSDKMainActivity.mPDWbAuthListener.onComplete(new Oauth2AccessToken("weibo-token-1", "5000001"));
        assertLoggedInAs("weibo_");
    }

    @Test
    public void openLoginThatNeedsARealNameOpensCertificationForThatPlatform() throws Exception {
        // With the server's real-name flag set to 1, an open login must stop at certification
        // instead of reporting to the host.
        SdkTestSupport.server().setRealNameFlag(1);
        try {
            PDSDKMainActivity.mPDWbAuthListener.onComplete(new Oauth2AccessToken("weibo-token-2", "5000002"));
            SdkTestSupport.await(() -> LoginTest.shown(sdk, "PDSDKCertificationFragment") != null);
            Bundle args = LoginTest.shown(sdk, "PDSDKCertificationFragment").getArguments();
            // The certification screen gets content_type 1014 and the platform's own token, here
            // the Weibo token "weibo-token-2".
            assertEquals(1014, args.getInt("content_type"));
            assertEquals("weibo-token-2", args.getString("open_token"));
            assertTrue(UnityPlayer.received.isEmpty());
        } finally {
            // Reset in finally so the flag is cleared even when an assertion above fails.
            SdkTestSupport.server().setRealNameFlag(0);
        }
    }

    @Test
    public void reLoginShowsThePlatformsButtonAndSaysWhenItsAppIsAbsent() throws Exception {
        String[] buttons = {"pd_sdk_dialog_login_wx", "pd_sdk_dialog_login_qq", "pd_sdk_dialog_login_sina"};
        String[] messages = {"请安装微信客户端进行登录", "请安装QQ客户端进行登录", "请安装微博客户端进行登录"};
        // platform_expire_type runs from 1 to 3 and selects button index type - 1: 1 is WeChat, 2
        // is QQ and 3 is Weibo. For type 2 only pd_sdk_dialog_login_qq may be VISIBLE.
        for (int type = 1; type <= 3; type++) {
            Bundle bundle = new Bundle();
            bundle.putInt("platform_expire_type", type);
            sdk.changeDialogFragment("PDSDKWechatReLoginFragment", bundle);
            SdkTestSupport.await(() -> true);
            Fragment screen = sdk.getSupportFragmentManager().findFragmentByTag("PDSDKWechatReLoginFragment");
            for (int i = 0; i < 3; i++) {
                int visibility = screen.getView().findViewById(ResourcesUtil.getId(buttons[i])).getVisibility();
                // The other two platform buttons must be GONE, not INVISIBLE.
                assertEquals(i == type - 1 ? View.VISIBLE : View.GONE, visibility);
            }
            screen.getView().findViewById(ResourcesUtil.getId(buttons[type - 1])).performClick();
            assertEquals(messages[type - 1], ShadowToast.getTextOfLatestToast());
            ((PDSDKWechatReLoginFragment) screen).dismissAllowingStateLoss();
            SdkTestSupport.await(() -> true);
        }
        assertTrue(UnityPlayer.received.isEmpty());
    }

    @Test
    public void mainLoginScreensPlatformButtonsAskTheirAppsAndTheAnswerLogsIn() throws Exception {
        String[] buttons = {"pd_sdk_dialog_login_wx", "pd_sdk_dialog_login_qq", "pd_sdk_dialog_login_sina"};
        String[] messages = {"请安装微信客户端进行登录", "请安装QQ客户端进行登录", "请安装微博客户端进行登录"};
        // Each platform button on the main login screen must only show its install-the-app toast,
        // without sending a message to the host.
        for (int i = 0; i < 3; i++) {
            LoginTest.shown(sdk, "PDSDKMainFragment").getView().findViewById(ResourcesUtil.getId(buttons[i])).performClick();
            assertEquals(messages[i], ShadowToast.getTextOfLatestToast());
        }
        // After the three taps the login screen must still take a WeChat answer and log in.
        weChatAnswers(0, "auth-code-2");
        assertLoggedInAs("wechat_");
    }

    @Test
    public void refusedAutoLoginOfAWeChatAccountOpensItsReLogin() throws Exception {
        weChatAnswers(0, "auth-code-3");
        assertLoggedInAs("wechat_");
        // the same WeChat user signs in again elsewhere: the stored token goes stale
        SdkTestSupport.Recorder<HttpMoudleBase> elsewhere = new SdkTestSupport.Recorder<>();
        PDLoginRequest.PDOpenLogin(game, "weixin", "auth-code-3", elsewhere);
        elsewhere.await();

        // A fresh login activity starts auto-login with the stored WeChat account, whose token the
        // second open login has just made stale.
        PDSDKMainActivity again = LoginTest.start(game, 1001, null);
        SdkTestSupport.await(() -> LoginTest.shown(again, "PDSDKWechatReLoginFragment") != null);
        Fragment screen = LoginTest.shown(again, "PDSDKWechatReLoginFragment");
        // Type 1 is WeChat, so of the three platform buttons only the WeChat one is shown.
        assertEquals(1, screen.getArguments().getInt("platform_expire_type"));
        View weChat = screen.getView().findViewById(ResourcesUtil.getId("pd_sdk_dialog_login_wx"));
        assertEquals(View.VISIBLE, weChat.getVisibility());
        weChat.performClick();
        assertEquals("请安装微信客户端进行登录", ShadowToast.getTextOfLatestToast());

        // one press of Back goes back once, to the stored-account picker
        Dialog dialog = ((DialogFragment) screen).getDialog();
        // Back is sent as a down and an up event, then the main looper is idled so the fragment
        // changes take effect before counting.
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idle();
        // Exactly one account picker must be present: a single Back may not remove it or add a
        // second copy.
        assertEquals(1, again.getSupportFragmentManager().getFragments().stream()
                .filter(f -> "PDSDKLoginFragmentSpinner".equals(f.getTag())).count());
    }
}
