/*
 * Robolectric tests of the QR-code confirmation screen (content 1011) and the phone bind (1012)
 * and unbind (1014) screens, each opened as PDSDKMainActivity from the game activity. Screens are
 * found by fragment tag and driven by typing into views and clicking them by resource id. The
 * outcomes are read from the test server, through its QR-login record, its account records and the
 * last code it sent to a phone, and from the first entry of the local account list.
 */
package com.obvanix.pd.UI.Account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.obvanix.pd.DB.PDDBManager;
import com.obvanix.pd.DB.PdAccBean;
import com.obvanix.pd.PDHttpModule.HttpMoudleBase;
import com.obvanix.pd.SdkTestSupport;
import com.obvanix.pd.SdkTestSupport.Recorder;
import com.obvanix.pd.httpResquest.PDRegisterRequest;
import com.obvanix.pd.utils.ResourcesUtil;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class QrcodeAndBindTest {
    private Activity game;

    @Before
    public void setUp() {
        game = SdkTestSupport.initSdk();
    }

    private PDSDKMainActivity start(int content, String uuid) throws Exception {
        Intent intent = new Intent(game, PDSDKMainActivity.class).putExtra("content", content);
        // A uuid is added only for the QR-code screen; with a null uuid neither "uuid" nor
        // "customerinfo" is put on the intent.
        if (uuid != null) {
            intent.putExtra("uuid", uuid).putExtra("customerinfo", "role=1");
        }
        PDSDKMainActivity sdk = Robolectric.buildActivity(PDSDKMainActivity.class, intent).setup().get();
        // The wait's condition is already true, so it adds only what SdkTestSupport.await does
        // before checking.
        SdkTestSupport.await(() -> true);
        return sdk;
    }

    private static void click(Fragment screen, String id) {
        screen.getView().findViewById(ResourcesUtil.getId(id)).performClick();
    }

    private static void type(Fragment screen, String id, String text) {
        ((EditText) screen.getView().findViewById(ResourcesUtil.getId(id))).setText(text);
    }

    /** A guest registered on this device by the stand-in and stored as the logged-in account. */
    private JSONObject loginGuest() throws Exception {
        Recorder<HttpMoudleBase> guest = new Recorder<>();
        PDRegisterRequest.RegistByDevice(game, guest);
        guest.await();
        // The data is read back through its string form, so getData() must render as a JSON object
        // holding account, token and userid.
        JSONObject data = new JSONObject(guest.result.getData().toString());
        // Stored with guest_acc_type, so opening content 1012 finds a logged-in guest to bind.
        PDDBManager.getInstance().login(data.getString("account"), data.getString("token"), data.getString("userid"), "ACCOUNT", "guest_acc_type");
        return data;
    }

    @Test
    public void loggedInAccountConfirmsAQrCodeAndCancelSendsNothing() throws Exception {
        JSONObject account = SdkTestSupport.registerPhone(game, "13600000001", "secret12");
        PDDBManager.getInstance().login("13600000001", account.getString("token"), account.getString("userid"), "ACCOUNT", "phone_acc_type");

        PDSDKMainActivity sdk = start(1011, "uuid-cancel");
        click(sdk.getSupportFragmentManager().findFragmentByTag("PDSDKQrcodeLoginFragment"), "pd_sdk_qrcode_confirm_canel");
        SdkTestSupport.await(sdk::isFinishing);
        // Cancel must close the screen without any QR login reaching the server for that uuid.
        assertNull(SdkTestSupport.server().qrLogin("uuid-cancel"));

        sdk = start(1011, "uuid-ok");
        click(sdk.getSupportFragmentManager().findFragmentByTag("PDSDKQrcodeLoginFragment"), "pd_sdk_qrcode_confirm_ok");
        SdkTestSupport.await(sdk::isFinishing);
        // Confirm records the logged-in account's userid on the server against the scanned uuid.
        assertEquals(account.getString("userid"), SdkTestSupport.server().qrLogin("uuid-ok"));
    }

    @Test
    public void guestBindsAPhoneWithTheSentCodeAndUnbindsIt() throws Exception {
        JSONObject guest = loginGuest();
        PDSDKMainActivity sdk = start(1012, null);
        Fragment bind = sdk.getSupportFragmentManager().findFragmentByTag("PDSDKBindGuestFragment");
        type(bind, "pd_sdk_dialog_user_login_phone", "13600000002");
        click(bind, "pd_sdk_dialog_user_login_getCode");
        SdkTestSupport.await(() -> SdkTestSupport.server().lastCode("13600000002") != null);
        String code = SdkTestSupport.server().lastCode("13600000002");
        // Makes a wrong code by changing only the first digit: "123456" becomes "023456", and
        // "012345" becomes "112345". The code keeps its length, so only the check against the sent
        // code can refuse it.
        type(bind, "pd_sdk_dialog_user_login_code", (code.charAt(0) == '0' ? "1" : "0") + code.substring(1));
        type(bind, "pd_sdk_edit_password", "secret12");
        click(bind, "pd_sdk_bind_commit");
        // The wrong code must leave the bind screen open with the wrong-code toast; the second
        // commit below reuses the same fragment.
        SdkTestSupport.await(() -> "验证码错误".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));

        type(bind, "pd_sdk_dialog_user_login_code", code);
        click(bind, "pd_sdk_bind_commit");
        SdkTestSupport.await(sdk::isFinishing);
        assertEquals("13600000002", SdkTestSupport.server().account(guest.getString("userid")).get("phone"));
        // After binding, both the server record of the guest's userid and the newest local account
        // carry the phone number as the account name.
        assertEquals("13600000002", PDDBManager.getInstance().getmPddbMaster().getAccList(1).get(0).getmAcc());

        sdk = start(1014, null);
        Fragment unbind = sdk.getSupportFragmentManager().findFragmentByTag("PDSDKUnbindGuestFragment");
        type(unbind, "pd_sdk_dialog_user_login_phone", "13600000002");
        click(unbind, "pd_sdk_dialog_user_login_getCode");
        SdkTestSupport.await(() -> SdkTestSupport.server().lastCode("13600000002") != null);
        type(unbind, "pd_sdk_dialog_user_login_code", SdkTestSupport.server().lastCode("13600000002"));
        click(unbind, "pd_sdk_bind_commit");
        SdkTestSupport.await(sdk::isFinishing);
        // Unbinding empties the phone field on the server record; it does not remove it.
        assertEquals("", SdkTestSupport.server().account(guest.getString("userid")).get("phone"));
        PdAccBean latest = PDDBManager.getInstance().getmPddbMaster().getAccList(1).get(0);
        // The local account reverts to the guest's own account name and guest type, not the phone
        // that was just unbound.
        assertEquals(guest.getString("account"), latest.getmAcc());
        assertEquals("guest_acc_type", latest.getAccountType());
    }
}
