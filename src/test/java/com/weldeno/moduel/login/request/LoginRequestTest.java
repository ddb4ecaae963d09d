/*
 * Runs each login request class against SdkServer, with a Ui that records what the login screen
 * would be told. The server is started once per class. Before each test, the demo main activity is
 * built, init is clicked, and the test waits for the login button to become enabled. After each
 * test, the server switches used here are removed, the SDK lifecycle is destroyed and saved
 * accounts are deleted. Assertions read back what the server recorded, LoginApi's account and code
 * tables, GameParams and the saved-account store.
 */
package com.weldeno.moduel.login.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.widget.EditText;

import com.weldeno.demo.DemoDriver;
import com.weldeno.demo.DemoMainActivity;
import com.weldeno.demo.R;
import com.weldeno.external.PluginApplication;
import com.weldeno.http.IRequestListener;
import com.weldeno.internal.GameParams;
import com.weldeno.internal.SdkLifeCycle;
import com.weldeno.internal.data.DataStorage;
import com.weldeno.internal.data.UserInfo;
import com.weldeno.moduel.init.UserDBHelper;
import com.weldeno.moduel.phone.SendSmsTask;
import com.weldeno.stub.LoginApi;
import com.weldeno.stub.SdkServer;
import com.weldeno.utils.CryptionUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.function.BooleanSupplier;

/**
 * The login requests against the stand-in passport server: what they send, what a login result saves, and
 * how refusals, real-name during login and SMS codes are handled.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginRequestTest {

    private Activity activity;
    private final Ui ui = new Ui();

    /** The login screen's side: counts successes and keeps the last failure. */
    private class Ui implements ILoginUI {
        /**
         * Counts loginSuccess calls, so a test can wait for an exact number.
         */
        int successes;
        /**
         * Holds "code:msg" of the last failure; a test sets it back to null before a new request
         * it wants to wait on.
         */
        String failure;

        @Override
        public void loginSuccess() {
            successes++;
        }

        @Override
        public void loginFailed(int code, String msg) {
            failure = code + ":" + msg;
        }

        @Override
        public Activity getActivity() {
            return activity;
        }
    }

    @BeforeClass
    public static void startServer() throws Exception {
        // The server address must be set before any activity or init reads it.
        System.setProperty("weldeno.server", SdkServer.start());
    }

    @Before
    public void initSdk() {
        activity = Robolectric.buildActivity(DemoMainActivity.class).setup().get();
        activity.findViewById(R.id.btn_init).performClick();
        // An enabled login button marks that init has finished.
        waitFor(() -> activity.findViewById(R.id.btn_login).isEnabled());
    }

    @After
    public void logout() {
        SdkServer.get().settings.remove(LoginApi.SHOW_AUTH_TIP);
        SdkServer.get().settings.remove(LoginApi.BOUND_COUNT);
        SdkLifeCycle.getInstance().onDestroy();
        // the saved-account store outlives a test: leave it empty, as on a new install
        for (UserInfo saved : UserDBHelper.getUserList(PluginApplication.getContext())) {
            UserDBHelper.deleteUser(PluginApplication.getContext(), saved.userName);
        }
    }

    @Test
    public void registerThenLoginSavesTheResultAndTheAccount() {
        // BOUND_COUNT 2 makes the login answer carry show_bound_by_login with a count of 2, which
        // is asserted below.
        SdkServer.get().settings.put(LoginApi.BOUND_COUNT, 2);
        NormalRegRequest reg = new NormalRegRequest(ui);
        String md5 = CryptionUtil.encodeMd5("Abc_12345");
        // The MD5 is sent as pw, while the plain password is used only to rate strength, giving
        // pwd_intensity 3 for mixed case, underscore and digits.
        reg.setUserAndPwd("rules01", md5, "Abc_12345");
        reg.login();
        // Registration shows a save-password dialog before success is reported, so the test waits
        // for that dialog.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        SdkServer.Call sent = SdkServer.get().lastCall("passport/register/normalReg");
        assertEquals("rules01", sent.get("un"));
        assertEquals(md5, sent.get("pw"));
        assertEquals("3", sent.get("pwd_intensity"));
        assertEquals(0, ui.successes); // reported only when the save-password dialog closes
        ShadowDialog.getLatestDialog().dismiss();
        waitFor(() -> ui.successes == 1);
        // Registration stores the MD5 under the user name, which is what makes RegisterAlertDialog
        // show later.
        assertEquals(md5, DataStorage.getRegisterUser(PluginApplication.getContext(), "rules01"));

        // dispose clears the registration's login state, so the login below has to fill GameParams
        // again.
        GameParams.getInstance().dispose();
        NormalLoginRequest login = new NormalLoginRequest(false, ui);
        login.setUserAndPwd("rules01", md5);
        login.login();
        waitFor(() -> ui.successes == 2);
        GameParams params = GameParams.getInstance();
        assertEquals(LoginApi.accounts.get("rules01").userId, params.getUserId());
        assertEquals("rules01", params.getUserName());
        assertEquals("caohua", params.getRegType());
        assertNotNull(params.getProperty(GameParams.PROPERTY_TOKEN));
        assertTrue(params.getBooleanProperty("show_bound_by_login"));
        assertEquals(2, (int) (Integer) params.getProperty("show_bound_by_login_count"));
        assertEquals(md5, params.getLastNormalLoginPwd());
        // The saved account keeps the MD5 password and the server's auto token for this user.
        UserInfo saved = UserDBHelper.getUser(PluginApplication.getContext(), "rules01");
        assertEquals(md5, saved.passwd);
        assertEquals(LoginApi.accounts.get("rules01").autoToken, saved.autoToken);
    }

    @Test
    public void refusedPasswordGivesTheServerMessageAndCountsOnlyTypedAttempts() {
        LoginApi.Account account = new LoginApi.Account();
        account.userId = "40001";
        account.name = "rules03";
        account.pwd = CryptionUtil.encodeMd5("right123");
        LoginApi.accounts.put(account.name, account);
        // pwdFailedCount is static and outlives tests, so it is reset before counting.
        NormalLoginRequest.pwdFailedCount = 0;

        NormalLoginRequest typed = new NormalLoginRequest(false, ui);
        typed.setUserAndPwd("rules03", CryptionUtil.encodeMd5("wrong123"));
        typed.login();
        waitFor(() -> ui.failure != null);
        assertEquals(LoginApi.CODE_ERROR + ":密码错误", ui.failure);
        assertEquals(1, NormalLoginRequest.pwdFailedCount);

        ui.failure = null;
        // An automatic login (true) with a stale saved password fails, but the counter stays at 1
        // and no user id is set.
        NormalLoginRequest auto = new NormalLoginRequest(true, ui);
        auto.setUserAndPwd("rules03", CryptionUtil.encodeMd5("old"));
        auto.login();
        waitFor(() -> ui.failure != null);
        assertEquals(1, NormalLoginRequest.pwdFailedCount);
        assertNull(GameParams.getInstance().getUserId());
    }

    @Test
    public void realNameDuringLoginHoldsTheLoginUntilVerified() {
        // SHOW_AUTH_TIP 1 makes the server ask for real-name during login, so the id is held under
        // "userId_auth" while getUserId stays null and no success is reported.
        SdkServer.get().settings.put(LoginApi.SHOW_AUTH_TIP, 1);
        LoginApi.Account account = new LoginApi.Account();
        account.userId = "40005";
        account.name = "rules05";
        account.pwd = CryptionUtil.encodeMd5("right123");
        LoginApi.accounts.put(account.name, account);

        NormalLoginRequest request = new NormalLoginRequest(false, ui);
        request.setUserAndPwd("rules05", account.pwd);
        request.login();
        waitFor(() -> "40005".equals(GameParams.getInstance().getProperty("userId_auth")));
        assertEquals(0, ui.successes);
        assertNull(GameParams.getInstance().getUserId());

        // The latest dialog is taken to be the real-name dialog; after the name and ID number are
        // typed and OK is clicked, login completes with the server's authState and isUnderAge 2.
        Dialog auth = ShadowDialog.getLatestDialog();
        ((EditText) auth.findViewById(R.id.ch_register_alert_edit1)).setText("张三");
        ((EditText) auth.findViewById(R.id.ch_register_alert_edit2)).setText("110101199003076632");
        auth.findViewById(R.id.ch_dialog_auth_ok).performClick();
        waitFor(() -> ui.successes == 1);
        assertEquals("40005", GameParams.getInstance().getUserId());
        assertTrue(GameParams.getInstance().getLoginAuthData().authState);
        assertEquals(2, GameParams.getInstance().getLoginAuthData().isUnderAge);
    }

    @Test
    public void smsCodeLoginUsesTheIssuedCode() {
        String[] userId = {null};
        // SendSmsTask with type 1 asks for a registration code; its success data is the user id,
        // which is also kept under the phone-register property.
        new SendSmsTask(activity, "13800000001", 1, new IRequestListener<String>() {
            @Override
            public void success(String data) {
                userId[0] = data;
            }

            @Override
            public void failed(int code, String msg) {
            }
        }).execute();
        waitFor(() -> userId[0] != null);
        assertEquals(userId[0], GameParams.getInstance().getProperty(GameParams.PROTERTY_PHONE_REGISTER_USER_ID));

        PhoneRegRequest wrong = new PhoneRegRequest(ui);
        wrong.setUserAndCode("13800000001", "000000"); // issued codes are 100000-999999
        wrong.login();
        waitFor(() -> ui.failure != null);
        assertEquals(LoginApi.CODE_ERROR + ":验证码错误", ui.failure);

        PhoneRegRequest right = new PhoneRegRequest(ui);
        // The issued code is read from LoginApi.smsCodes under "reg:" plus the phone number.
        right.setUserAndCode("13800000001", LoginApi.smsCodes.get("reg:13800000001"));
        right.login();
        waitFor(() -> ui.successes == 1);
        assertEquals(userId[0], GameParams.getInstance().getUserId());
        // After login the phone-register property is cleared and the code is removed from
        // smsCodes, so it cannot be used twice.
        assertNull(GameParams.getInstance().getProperty(GameParams.PROTERTY_PHONE_REGISTER_USER_ID));
        assertEquals(LoginApi.accounts.get("13800000001").pwd,
                UserDBHelper.getUser(PluginApplication.getContext(), "13800000001").passwd);
        assertFalse(LoginApi.smsCodes.containsKey("reg:13800000001"));
    }

    /**
     * Wraps DemoDriver.waitFor with a fixed label.
     */
    private static void waitFor(BooleanSupplier condition) {
        DemoDriver.waitFor("condition", condition);
    }
}
