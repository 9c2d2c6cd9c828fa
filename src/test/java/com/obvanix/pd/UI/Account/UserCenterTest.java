/*
 * Robolectric tests of the user centre (content 1003) and of the account screens reached from it:
 * change password, reset password by SMS code, and real-name certification. Accounts are
 * registered on the test server and logged in through the SDK's own login screen, so the host has
 * already received an onLoginResult. Later screens are then opened with changeDialogFragment on a
 * new PDSDKMainActivity. Results are checked through toasts, host messages in
 * UnityPlayer.received, SPUtils login info, the local account list, and fresh PDLoginRequest
 * logins.
 */
package com.obvanix.pd.UI.Account;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.obvanix.pd.DB.PDDBManager;
import com.obvanix.pd.PDHttpModule.HttpMoudleBase;
import com.obvanix.pd.SdkTestSupport;
import com.obvanix.pd.httpResquest.PDLoginRequest;
import com.obvanix.pd.utils.ResourcesUtil;
import com.obvanix.pd.utils.SPUtils;
import com.obvanix.utils.config.PDHttpContants;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UserCenterTest {
    /**
     * An ID number that the certification screens accept in these tests.
     */
    private static final String ID_NO = "110101199003074477";
    private Activity game;

    @Before
    public void setUp() {
        game = SdkTestSupport.initSdk();
        // Cleared so that host messages from earlier tests cannot satisfy the waits here.
        UnityPlayer.received.clear();
    }

    /** A phone account, logged in on the SDK's login screen; returns what the host was told. */
    private JSONObject loggedIn(String phone, String password) throws Exception {
        SdkTestSupport.registerPhone(game, phone, password);
        // Logs in through the real login screen rather than writing to PDDBManager directly, so
        // the SP token and host message are set as a user would set them.
        LoginTest.login(LoginTest.shown(LoginTest.start(game, 1001, null), "PDSDKMainFragment"), phone, password);
        SdkTestSupport.await(() -> !UnityPlayer.received.isEmpty());
        return LoginTest.lastHostMessage("onLoginResult");
    }

    private static Fragment open(PDSDKMainActivity sdk, String tag, Bundle args) throws Exception {
        sdk.changeDialogFragment(tag, args);
        // Idling the main looper lets the fragment transaction commit, so the tag lookup finds the
        // screen just opened.
        shadowOf(Looper.getMainLooper()).idle();
        return LoginTest.shown(sdk, tag);
    }

    private static void type(Fragment screen, String id, String text) {
        ((EditText) screen.getView().findViewById(ResourcesUtil.getId(id))).setText(text);
    }

    private static void click(Fragment screen, String id) {
        screen.getView().findViewById(ResourcesUtil.getId(id)).performClick();
    }

    private static void awaitToast(String text) throws Exception {
        // String.valueOf turns a missing toast into "null", so the wait keeps polling instead of
        // throwing.
        SdkTestSupport.await(() -> text.equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
    }

    private static boolean logsIn(Activity activity, String phone, String password) throws Exception {
        SdkTestSupport.Recorder<HttpMoudleBase> login = new SdkTestSupport.Recorder<>();
        PDLoginRequest.PDLogin(null, activity, phone, password, "", "", "", login);
        login.await();
        // Only HTTP-style code 200 counts as a successful login; any other code returns false.
        return login.code == 200;
    }

    /** What the page's file input asks for: one image. */
    private static class ImageInput extends WebChromeClient.FileChooserParams {
        public int getMode() { return MODE_OPEN; }
        public String[] getAcceptTypes() { return new String[]{"image/*"}; }
        public boolean isCaptureEnabled() { return false; }
        public CharSequence getTitle() { return null; }
        public String getFilenameHint() { return null; }
        /**
         * The intent a chooser would wrap: open content of any image type.
         */
        public Intent createIntent() { return new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"); }
    }

    @Test
    public void userCentreOpensWithTheTokenAndItsChangeLogsOutToTheAccountPicker() throws Exception {
        JSONObject account = loggedIn("13700000001", "secret12");
        PDSDKMainActivity sdk = LoginTest.start(game, 1003, null);
        Fragment centre = LoginTest.shown(sdk, "PDSDKUserCenterFragment");
        WebView page = centre.getView().findViewById(ResourcesUtil.getId("pd_sdk_user_center_webview"));
        String url = shadowOf(page).getLastLoadedUrl();
        // The URL must begin with the user-centre domain, the profile key and action=index
        // followed by more parameters.
        assertTrue(url.startsWith(PDHttpContants.getUserCenterDomain() + "/" + PDHttpContants.getprofilekey() + "?action=index&"));
        // The token is matched between ampersands, so it must be neither the first nor the last
        // parameter.
        assertTrue(url.contains("&token=" + account.getString("token") + "&"));

        // the page's file input opens a chooser, and the picked file goes back to the page
        Uri picked = Uri.parse("content://media/external/images/media/7");
        Uri[][] chosen = new Uri[1][];
        // onShowFileChooser must return true, which claims the callback, and start a chooser for a
        // result; the callback keeps what it is given in chosen[0].
        assertTrue(shadowOf(page).getWebChromeClient().onShowFileChooser(page, uris -> chosen[0] = uris, new ImageInput()));
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(sdk).getNextStartedActivityForResult().intent.getAction());
        // The result is delivered straight to the activity with request code 1, and the Uri array
        // must come back to the page's callback holding just the picked Uri.
        sdk.onActivityResult(1, Activity.RESULT_OK, new Intent().setData(picked));
        assertArrayEquals(new Uri[]{picked}, chosen[0]);

        ((PDSDKUserCenterFragment.JSNotify) shadowOf(page).getJavascriptInterface("pd")).change();
        // The change call may post its work, so the looper is idled before checking which screens
        // remain.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(LoginTest.shown(sdk, "PDSDKUserCenterFragment"));
        Spinner accounts = LoginTest.shown(sdk, "PDSDKLoginFragmentSpinner").getView()
                .findViewById(ResourcesUtil.getId("pd_sdk_spinner_contents"));
        assertEquals("13700000001", accounts.getItemAtPosition(0));
        // Logging out keeps the account in the list but with state 0, and empties the stored SP
        // token.
        assertEquals(0, PDDBManager.getInstance().getmPddbMaster().getAccList(1).get(0).getmState());
        assertEquals("", SPUtils.getLoginInfoSP(SPUtils.LOGIN_INFO_SP_TOKEN));
    }

    @Test
    public void userCentreWithNobodyLoggedInTellsTheHostToLogInFirst() throws Exception {
        LoginTest.start(game, 1003, null);
        // With no account logged in, opening the user centre sends code 1 and an error text to the
        // host instead of showing the page.
        JSONObject result = LoginTest.lastHostMessage("onUserCenterResult");
        assertEquals("1", result.getString("code"));
        assertEquals("请先登录", result.getString("error"));
    }

    @Test
    public void passwordChangesOnTheChangePasswordScreenOnlyWithTheRightOldOne() throws Exception {
        JSONObject account = loggedIn("13700000002", "secret12");
        PDSDKMainActivity sdk = LoginTest.start(game, 1003, null);
        Bundle args = new Bundle();
        // The screen is given the logged-in token, userid and account name; the account name is
        // what its tip line shows.
        args.putInt("content_type", 1003);
        args.putString("token", account.getString("token"));
        args.putString("userid", account.getString("userid"));
        args.putString("account_id", "13700000002");
        Fragment screen = open(sdk, "PDSDKChangePasswordFragment", args);
        assertEquals("当前账号：13700000002", ((TextView) screen.getView().findViewById(ResourcesUtil.getId("pd_sdk_tips_TextView"))).getText().toString());

        type(screen, "pd_sdk_now_password_EditText", "secret12");
        type(screen, "pd_sdk_new_password_EditText", "newpass34");
        type(screen, "pd_sdk_confirm_password_EditText", "newpass43");
        click(screen, "pd_sdk_changepassword_Button");
        // The new password and its confirmation differ, newpass34 against newpass43, so the screen
        // refuses the change before any old-password check.
        awaitToast("两次输入的新密码不一致");

        type(screen, "pd_sdk_now_password_EditText", "wrong999");
        type(screen, "pd_sdk_confirm_password_EditText", "newpass34");
        click(screen, "pd_sdk_changepassword_Button");
        // The confirmation now matches, so the refusal here can only come from the wrong old
        // password.
        awaitToast("原密码错误");

        type(screen, "pd_sdk_now_password_EditText", "secret12");
        click(screen, "pd_sdk_changepassword_Button");
        awaitToast("密码修改成功");
        assertTrue(logsIn(sdk, "13700000002", "newpass34"));
        // After the change only the new password logs in; the old one is refused by the server.
        assertFalse(logsIn(sdk, "13700000002", "secret12"));
    }

    @Test
    public void passwordIsResetWithTheCodeSentToThePhone() throws Exception {
        SdkTestSupport.registerPhone(game, "13700000003", "secret12");
        PDSDKMainActivity sdk = LoginTest.start(game, 1001, null);
        Fragment screen = open(sdk, "PDSDKRetrievePasswordFragment", new Bundle());
        type(screen, "pd_sdk_edit_username", "13700000003");
        click(screen, "pd_sdk_dialog_user_login_getCode");
        // Waits until the server has recorded a code for this phone, and then types that exact
        // code.
        SdkTestSupport.await(() -> SdkTestSupport.server().lastCode("13700000003") != null);

        type(screen, "pd_sdk_dialog_user_login_code", SdkTestSupport.server().lastCode("13700000003"));
        type(screen, "pd_sdk_edit_password", "reset5678");
        click(screen, "pd_sdk_dialog_user_retrieve");
        awaitToast("密码修改成功");
        // A successful reset closes the retrieve-password screen.
        assertNull(LoginTest.shown(sdk, "PDSDKRetrievePasswordFragment"));
        assertTrue(logsIn(sdk, "13700000003", "reset5678"));
    }

    /** Opens the certification screen of tag for a logged-in account and submits name and ID number. */
    private PDSDKMainActivity certify(String phone, String tag, String idNo) throws Exception {
        JSONObject account = loggedIn(phone, "secret12");
        PDSDKMainActivity sdk = LoginTest.start(game, 1003, null);
        Bundle args = new Bundle();
        args.putString("token", account.getString("token"));
        args.putString("userid", account.getString("userid"));
        Fragment screen = open(sdk, tag, args);
        // The two certification screens share a layout pattern but not ids; for the first tag the
        // name field is pd_sdk_aas_certification_name_editText, for any other tag
        // pd_sdk_aas_changecertification_name_editText.
        String form = tag.equals("PDSDKAASCertificationFragment") ? "pd_sdk_aas_certification" : "pd_sdk_aas_changecertification";
        type(screen, form + "_name_editText", "张三");
        type(screen, form + "_cid_edit", idNo);
        click(screen, form + "_submit_button");
        return sdk;
    }

    @Test
    public void nameAndIdNumberCertifyTheAccount() throws Exception {
        PDSDKMainActivity sdk = certify("13700000004", "PDSDKAASCertificationFragment", ID_NO);
        // loggedIn already left an onLoginResult in UnityPlayer.received, so waiting for a
        // non-empty list would end at once. The wait checks instead that element 1 of the newest
        // entry, the message name, is onCertificationResult.
        SdkTestSupport.await(() -> UnityPlayer.received.get(UnityPlayer.received.size() - 1)[1].equals("onCertificationResult"));
        JSONObject result = LoginTest.lastHostMessage("onCertificationResult");
        assertEquals("0", result.getString("code"));
        assertEquals("0", result.getString("certype"));
        // Success is also stored locally: the real-name flag becomes "1" and the submitted ID
        // number is saved.
        assertEquals("1", SPUtils.getLoginInfoSP(SPUtils.LOGIN_INFO_SP_ISREALNAME));
        assertEquals(ID_NO, SPUtils.getLoginInfoSP(SPUtils.LOGIN_INFO_SP_IDCARD));
        assertTrue(sdk.isFinishing());
    }

    @Test
    public void invalidIdNumberIsRefusedWithItsMessage() throws Exception {
        PDSDKMainActivity sdk = certify("13700000005", "PDSDKAASCertificationFragment", "12345");
        assertEquals("请输入正确的身份证号", ShadowToast.getTextOfLatestToast());
        // The newest host message is still the login result, so a refused ID number sends no
        // certification result and leaves the screen open.
        assertEquals("onLoginResult", UnityPlayer.received.get(UnityPlayer.received.size() - 1)[1]);
        assertFalse(sdk.isFinishing());
    }

    @Test
    public void changeScreenReportsCertype1() throws Exception {
        certify("13700000006", "PDSDKAASChangeCertificationFragment", ID_NO);
        SdkTestSupport.await(() -> UnityPlayer.received.get(UnityPlayer.received.size() - 1)[1].equals("onCertificationResult"));
        JSONObject result = LoginTest.lastHostMessage("onCertificationResult");
        assertEquals("0", result.getString("code"));
        // The change-certification screen reports certype 1, against 0 from the first
        // certification screen.
        assertEquals("1", result.getString("certype"));
    }
}
