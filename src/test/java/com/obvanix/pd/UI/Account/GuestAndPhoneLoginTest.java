/*
 * Drives guest login, phone-code login and real-name certification through the SDK's real screens
 * under Robolectric. It reuses LoginTest's start, shown and lastHostMessage helpers and checks the
 * results against the account server stub. Each test initialises the SDK and clears
 * UnityPlayer.received first, so message counts and the last message belong to that test. Screens
 * are reached by clicking views found by resource name. Network replies are awaited with
 * SdkTestSupport.await, because a click only runs what the main looper already holds.
 */
package com.obvanix.pd.UI.Account;

import static com.obvanix.pd.UI.Account.LoginTest.lastHostMessage;
import static com.obvanix.pd.UI.Account.LoginTest.shown;
import static com.obvanix.pd.UI.Account.LoginTest.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.obvanix.pd.DB.PDDBManager;
import com.obvanix.pd.DB.PdAccBean;
import com.obvanix.pd.SdkTestSupport;
import com.obvanix.pd.utils.ResourcesUtil;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GuestAndPhoneLoginTest {
    private Activity game;

    @Before
    public void setUp() {
        game = SdkTestSupport.initSdk();
        // Without this, size checks such as size() == 2 would also count messages from earlier
        // tests.
        UnityPlayer.received.clear();
    }

    @After
    public void tearDown() {
        // Turns the real-name requirement off again, so a test that switched it on does not leave
        // it on for the stub afterwards.
        SdkTestSupport.server().setRealNameFlag(0);
    }

    /**
     * Looks the view up by resource name. Callers cast the result to EditText when they need to
     * type, since EditText is a TextView.
     */
    private static TextView view(Fragment screen, String id) {
        return screen.getView().findViewById(ResourcesUtil.getId(id));
    }

    /**
     * idle() runs what the click posted to the main looper, so the next assertion sees it; replies
     * from the network still need await.
     */
    private static void click(Fragment screen, String id) {
        view(screen, id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Resetting first means the toast checked comes from this click and not from an earlier one.
     */
    private static void toastAfterClick(Fragment screen, String id, String text) throws Exception {
        ShadowToast.reset();
        click(screen, id);
        assertEquals(text, String.valueOf(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * Fast login followed by the guest save button. The confirm screen is returned because it
     * stays up until the storage permission is answered.
     */
    private static Fragment guestFromMainScreen(PDSDKMainActivity sdk) throws Exception {
        click(shown(sdk, "PDSDKMainFragment"), "pd_login_fast_button");
        click(shown(sdk, "PDSDKGuestConfirmFragment"), "pd_sdk_guest_save");
        return shown(sdk, "PDSDKGuestConfirmFragment");
    }

    /**
     * The phone button opens a tabbed screen whose pages sit in its child fragment manager. The
     * code page is picked out by type, and the helper throws if no such page exists.
     */
    private static Fragment phoneCodePage(PDSDKMainActivity sdk) throws Exception {
        click(shown(sdk, "PDSDKMainFragment"), "pd_login_phone_button");
        for (Fragment page : shown(sdk, "PDSDKPhoneLoginLabFragment").getChildFragmentManager().getFragments()) {
            if (page instanceof PDSDKPhoneCodeLoginFragment) {
                return page;
            }
        }
        throw new AssertionError("no phone code page");
    }

    /**
     * Sets the name first, then the id number, then submits; the screen checks both fields on
     * submit.
     */
    private static void certify(Fragment screen, String name, String idno) throws Exception {
        ((EditText) view(screen, "pd_sdk_certification_name_editText")).setText(name);
        ((EditText) view(screen, "pd_sdk_certification_cid_edit")).setText(idno);
        click(screen, "pd_sdk_certification_submit_button");
    }

    /**
     * Expects code "0" and an account_id equal to the account the stub stored for the returned
     * user id.
     */
    @Test
    public void guestLogsInFromTheMainLoginScreenAndSavesItsIdAsAnImage() throws Exception {
        PDSDKMainActivity sdk = start(game, 1001, null);
        guestFromMainScreen(sdk);
        SdkTestSupport.await(() -> !UnityPlayer.received.isEmpty());
        JSONObject result = lastHostMessage("onLoginResult");
        assertEquals("0", result.getString("code"));
        assertEquals(SdkTestSupport.server().account(result.getString("userid")).get("account"), result.getString("account_id"));
        assertTrue(result.getString("account_id").startsWith("Guest_"));

        // the save button asks for storage, and the answer saves the image and closes
        String storage = Manifest.permission.WRITE_EXTERNAL_STORAGE;
        // The save click asked for storage permission and the SDK activity stays open until that
        // is answered.
        assertEquals(storage, shadowOf(sdk).getLastRequestedPermission().requestedPermissions[0]);
        assertFalse(sdk.isFinishing());
        shadowOf(sdk.getApplication()).grantPermissions(storage);
        // The test grants the permission on the shadow application and then calls the result
        // callback itself with the same request code, taking the place of the system's answer.
        sdk.onRequestPermissionsResult(shadowOf(sdk).getLastRequestedPermission().requestCode,
                new String[]{storage}, new int[]{PackageManager.PERMISSION_GRANTED});
        // Exactly one .jpg file must appear in "Boohee" under external storage, and only after
        // that does the activity finish.
        String[] saved = new java.io.File(Environment.getExternalStorageDirectory(), "Boohee").list();
        assertEquals(1, saved.length);
        assertTrue(saved[0].endsWith(".jpg"));
        assertTrue(sdk.isFinishing());
    }

    @Test
    public void guestThatNeedsARealNameIsCertifiedFirst() throws Exception {
        // With the flag set to 1, the test expects the certification screen to come before any
        // login result.
        SdkTestSupport.server().setRealNameFlag(1);
        PDSDKMainActivity sdk = start(game, 1001, null);
        guestFromMainScreen(sdk);
        SdkTestSupport.await(() -> shown(sdk, "PDSDKCertificationFragment") != null);
        Fragment screen = shown(sdk, "PDSDKCertificationFragment");

        ShadowToast.reset();
        // An empty name is rejected with a toast.
        certify(screen, "", "110101199001011234");
        assertEquals("请输入真实姓名", ShadowToast.getTextOfLatestToast());
        // An id number of 14 digits is rejected, while the 18-digit form below passes.
        certify(screen, "张三", "11010119900101");
        assertEquals("请输入正确的身份证号", ShadowToast.getTextOfLatestToast());
        // Both rejections stay on the device, so the game has received nothing yet.
        assertTrue(UnityPlayer.received.isEmpty());

        certify(screen, "张三", "110101199001011234");
        SdkTestSupport.await(() -> !UnityPlayer.received.isEmpty());
        JSONObject result = lastHostMessage("onLoginResult");
        assertEquals("0", result.getString("code"));
        assertTrue(result.getString("account_id").startsWith("Guest_"));
        // The stub saved the submitted id number on the guest's account.
        assertEquals("110101199001011234", SdkTestSupport.server().account(result.getString("userid")).get("idcard"));
        assertTrue(sdk.isFinishing());
    }

    @Test
    public void phonePageSendsACodeChecksTheFormsAndLogsInWithTheCode() throws Exception {
        PDSDKMainActivity sdk = start(game, 1001, null);
        Fragment page = phoneCodePage(sdk);
        EditText phone = (EditText) view(page, "pd_sdk_dialog_user_login_phone");
        EditText code = (EditText) view(page, "pd_sdk_dialog_user_login_code");

        // Ten digits fail the format check; the eleven-digit number below is accepted.
        phone.setText("1390000005");
        toastAfterClick(page, "pd_sdk_dialog_user_login_getCode", "手机号格式错误");
        phone.setText("13900000051");
        click(page, "pd_sdk_dialog_user_login_getCode");
        TextView getCode = view(page, "pd_sdk_dialog_user_login_getCode");
        // The button text turning into digits followed by "s", a countdown, shows that the code
        // request went through. The button stays unclickable while the countdown runs.
        SdkTestSupport.await(() -> getCode.getText().toString().matches("\\d+s"));
        assertFalse(getCode.isClickable());

        // Five digits are rejected by the rule that the code must be six digits.
        code.setText("12345");
        toastAfterClick(page, "pd_sdk_dialog_user_login", "验证码为6位数字");
        code.setText(SdkTestSupport.server().lastCode("13900000051"));
        click(page, "pd_sdk_dialog_user_login");
        SdkTestSupport.await(() -> !UnityPlayer.received.isEmpty());
        JSONObject result = lastHostMessage("onLoginResult");
        assertEquals("0", result.getString("code"));
        // For a phone-code login the account_id is the phone number itself.
        assertEquals("13900000051", result.getString("account_id"));
        assertEquals(SdkTestSupport.server().account("13900000051").get("userid"), result.getString("userid"));
        // The stub drops the code once it has been used.
        assertNull(SdkTestSupport.server().lastCode("13900000051"));
        assertTrue(sdk.isFinishing());
    }

    @Test
    public void newPhoneThatNeedsARealNameIsStoredAsAPhoneAccount() throws Exception {
        SdkTestSupport.server().setRealNameFlag(1);
        PDSDKMainActivity sdk = start(game, 1001, null);
        Fragment page = phoneCodePage(sdk);
        ((EditText) view(page, "pd_sdk_dialog_user_login_phone")).setText("13900000052");
        click(page, "pd_sdk_dialog_user_login_getCode");
        SdkTestSupport.await(() -> SdkTestSupport.server().lastCode("13900000052") != null);
        ((EditText) view(page, "pd_sdk_dialog_user_login_code")).setText(SdkTestSupport.server().lastCode("13900000052"));
        click(page, "pd_sdk_dialog_user_login");
        SdkTestSupport.await(() -> shown(sdk, "PDSDKCertificationFragment") != null);

        certify(shown(sdk, "PDSDKCertificationFragment"), "张三", "110101199001011234");
        SdkTestSupport.await(() -> !UnityPlayer.received.isEmpty());
        assertEquals("13900000052", lastHostMessage("onLoginResult").getString("account_id"));
        // The stored entry must carry the phone account type even though the login went through
        // certification.
        PdAccBean stored = PDDBManager.getInstance().getmPddbMaster().getAccList(1).get(0);
        assertEquals("phone_acc_type", stored.getAccountType());
    }

    @Test
    public void passwordAndAutoLoginThatNeedARealNameAreCertifiedFirst() throws Exception {
        // Both accounts are registered before the real-name flag is turned on. The first one is
        // used for the password login and the second for the automatic login.
        SdkTestSupport.registerPhone(game, "13900000053", "secret12");
        JSONObject stored = SdkTestSupport.registerPhone(game, "13900000054", "secret12");
        SdkTestSupport.server().setRealNameFlag(1);
        PDSDKMainActivity sdk = start(game, 1001, null);
        LoginTest.login(shown(sdk, "PDSDKMainFragment"), "13900000053", "secret12");
        SdkTestSupport.await(() -> shown(sdk, "PDSDKCertificationFragment") != null);
        certify(shown(sdk, "PDSDKCertificationFragment"), "张三", "110101199001011234");
        SdkTestSupport.await(() -> !UnityPlayer.received.isEmpty());
        assertEquals("0", lastHostMessage("onLoginResult").getString("code"));
        assertEquals("13900000053", lastHostMessage("onLoginResult").getString("account_id"));

        // Storing the second account as logged in makes the next start take the automatic login
        // path.
        PDDBManager.getInstance().login("13900000054", stored.getString("token"), stored.getString("userid"), "ACCOUNT", "phone_acc_type");
        PDSDKMainActivity again = start(game, 1001, null);
        SdkTestSupport.await(() -> shown(again, "PDSDKCertificationFragment") != null);
        // On this automatic login path the certification screen receives content_type 1011.
        assertEquals(1011, shown(again, "PDSDKCertificationFragment").getArguments().getInt("content_type"));
        certify(shown(again, "PDSDKCertificationFragment"), "李四", "110101199001011234");
        // Two messages, because the password login above already sent one and the list is cleared
        // only in setUp.
        SdkTestSupport.await(() -> UnityPlayer.received.size() == 2);
        assertEquals("0", lastHostMessage("onLoginResult").getString("code"));
        assertEquals(stored.getString("userid"), lastHostMessage("onLoginResult").getString("userid"));
    }
}
