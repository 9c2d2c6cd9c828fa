package com.obvanix.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import com.obvanix.pd.PDManager;
import com.obvanix.pd.UI.Account.PDSDKMainActivity;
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
 * -Dpgs_user_data=... if given), print the screen shown and what the game received.
 */
@RunWith(RobolectricTestRunner.class)
public class GameExample {
    @Test
    public void run() throws Exception {
        AccountServerStub.start(18080);
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        PDManager.getInstance().init(game);

        int content = Integer.getInteger("content", 1001);
        Intent intent = new Intent(game, PDSDKMainActivity.class).putExtra("content", content);
        if (System.getProperty("pgs_user_data") != null) {
            intent.putExtra("pgs_user_data", System.getProperty("pgs_user_data"));
        }
        if (content == 1010) { // pay: the game hands over the item it sells
            intent.putExtra("pdpayItem", new PDPayItem("60 钻石", "60", 6.0, "game-order-1"));
        }
        PDSDKMainActivity sdk = Robolectric.buildActivity(PDSDKMainActivity.class, intent).setup().get();
        for (int i = 0; i < 100; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        for (Fragment screen : sdk.getSupportFragmentManager().getFragments()) {
            System.out.println("[example] content " + content + " shows " + screen.getTag());
        }
        for (String[] message : UnityPlayer.received) {
            System.out.println("[example] the game received " + message[1] + " " + message[2]);
        }
    }
}
