/*
 * Runs the SDK end to end under Robolectric. It starts the account server stub on the port the
 * tests use and initialises the SDK on a plain activity acting as the game. It then launches the
 * SDK screen from an intent and pumps the main looper for a fixed time instead of waiting for a
 * condition. The optional anti-addiction part hands the plug-in a Channel that reads the login
 * data the SDK stored and opens certification on the same SDK activity. The output comes from the
 * fragment manager's tags and from the messages that UnityPlayer.received collected.
 */
package com.obvanix.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import com.obvanix.pd.PDManager;
import com.obvanix.pd.UI.Account.PDSDKMainActivity;
import com.obvanix.pd.utils.AASInnercontants;
import com.obvanix.pd.utils.SPUtils;
import com.obvanix.sdk.channel.platform.core.PlatformConfig;
import com.obvanix.sdk.channel.platform.interfaces.AssCertificationCallback;
import com.obvanix.sdk.channel.platform.interfaces.ChannelAccessible;
import com.obvanix.sdk.channel.platform.interfaces.ZlAasInter;
import com.obvanix.sdk.channel.platform.tools.AasUtils;
import com.obvanix.stubs.AasServerStub;
import com.obvanix.pd.config.PDPayItem;
import com.obvanix.stubs.AccountServerStub;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The game's part, as the README's start command runs it: start the account server stand-in,
 * initialise the SDK, open its main screen with a content code (-Dcontent=1001 by default, and
 * -Dpgs_user_data=... if given), print the screen shown and what the game received. With -Daas=true it
 * also starts the anti-addiction plug-in with the game's channel and prints its reports and notice.
 */
@RunWith(RobolectricTestRunner.class)
public class GameExample {
    @Test
    public void run() throws Exception {
        // Uses the same port as SdkTestSupport.PORT.
        AccountServerStub.start(18080);
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        // Must run before the SDK activity is built, in the same order the tests' initSdk uses.
        PDManager.getInstance().init(game);

        // Integer.getInteger falls back to 1001 when the property is missing or is not a number.
        int content = Integer.getInteger("content", 1001);
        Intent intent = new Intent(game, PDSDKMainActivity.class).putExtra("content", content);
        if (System.getProperty("pgs_user_data") != null) {
            intent.putExtra("pgs_user_data", System.getProperty("pgs_user_data"));
        }
        // Only content 1010 gets a pay item; every other content code opens without one.
        if (content == 1010) { // pay: the game hands over the item it sells
            intent.putExtra("pdpayItem", new PDPayItem("60 钻石", "60", 6.0, "game-order-1"));
        }
        PDSDKMainActivity sdk = Robolectric.buildActivity(PDSDKMainActivity.class, intent).setup().get();
        // A fixed wait of 100 rounds of 20 ms, about two seconds. Sleeping lets Volley's network
        // threads finish, and idle() then runs the callbacks they posted to the main looper. A
        // reply that is slower than this is not printed.
        for (int i = 0; i < 100; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        for (Fragment screen : sdk.getSupportFragmentManager().getFragments()) {
            System.out.println("[example] content " + content + " shows " + screen.getTag());
        }
        // Boolean.getBoolean is true only when the property equals "true", ignoring case.
        if (Boolean.getBoolean("aas")) {
            PlatformConfig config = new PlatformConfig();
            config.setAas_flag("1");
            // The Channel keeps the SDK activity so that certification opens on it and not on the
            // game activity.
            AasUtils.getInstance().init(game, config, new Channel(sdk));
            AasUtils.getInstance().setLogin(true);
            AasUtils.getInstance().onStart(game);
            for (int i = 0; i < 100; i++) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
            }
            System.out.println("[example] anti-addiction reports " + AasServerStub.received);
            // Robolectric hands back the next recorded started intent and removes it; null means
            // no activity was started.
            Intent notice = shadowOf(game.getApplication()).getNextStartedActivity();
            System.out.println("[example] anti-addiction notice " + (notice == null ? "none" : notice.getComponent().getClassName()));
        }
        // Index 1 holds the method name and index 2 its JSON text, the same layout
        // LoginTest.lastHostMessage reads.
        for (String[] message : UnityPlayer.received) {
            System.out.println("[example] the game received " + message[1] + " " + message[2]);
        }
    }

    /** The game's channel: the logged-in user's data, and the SDK's own real-name screen for certification. */
    static class Channel implements ChannelAccessible, ZlAasInter {
        private final PDSDKMainActivity sdk;

        Channel(PDSDKMainActivity sdk) {
            this.sdk = sdk;
        }

        @Override
        public Bundle getAASinfo() {
            // The data comes from the login information the SDK saved, so it is only filled in
            // after a login.
            Bundle user = new Bundle();
            user.putString("userid", SPUtils.getLoginInfoSP(SPUtils.LOGIN_INFO_SP_USERID));
            // Gives 1 only when the stored flag is exactly "1"; a missing or any other value gives
            // 0.
            user.putInt("isRealName", "1".equals(SPUtils.getLoginInfoSP(SPUtils.LOGIN_INFO_SP_ISREALNAME)) ? 1 : 0);
            user.putString("loginType", AASInnercontants.loginType);
            return user;
        }

        @Override
        public void opencertification(Activity activity, AssCertificationCallback callback) {
            // Hands the saved token and user id to the certification dialog through its arguments
            // bundle.
            Bundle session = new Bundle();
            session.putString("token", SPUtils.getLoginInfoSP(SPUtils.LOGIN_INFO_SP_TOKEN));
            session.putString("userid", SPUtils.getLoginInfoSP(SPUtils.LOGIN_INFO_SP_USERID));
            sdk.changeDialogFragment("PDSDKAASCertificationFragment", session);
        }

        @Override
        public void openchangecertification(Activity activity, AssCertificationCallback callback) {
            // Changing a certification opens the same screen as a first certification.
            opencertification(activity, callback);
        }
    }
}
