/*
 * Drives the demo activity through the SDK's login, switch-account and back/exit flows under
 * Robolectric, against the local SdkServer whose address goes into the weldeno.server property
 * once per class. Each test starts from initSdk: a new DemoMainActivity, the init button clicked,
 * then a wait until the login button is enabled. logout then destroys the SDK lifecycle and
 * empties the device's saved accounts, so no test sees another's logins. Dialog views are found
 * through dialogView, which searches the showing dialogs from the newest. click idles the main
 * looper 600 ms after each tap. Accounts are seeded on the server (seedAccount, with an MD5
 * password) or on the device (saveAccount).
 */
package com.weldeno.demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Bundle;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dalrolio.hymc.caohua.GameJobsTest;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.weldeno.demo.wxapi.WXEntryActivity;
import com.weldeno.external.PluginApplication;
import com.weldeno.internal.SdkLifeCycle;
import com.weldeno.internal.data.DataManager;
import com.weldeno.internal.data.UserInfo;
import com.weldeno.moduel.init.UserDBHelper;
import com.weldeno.stub.InitApi;
import com.weldeno.stub.LoginApi;
import com.weldeno.stub.SdkServer;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * A3 login, A7 switch account and A8 back/exit, from the demo's buttons after the SDK init.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginJobsTest {

    private DemoMainActivity activity;

    @BeforeClass
    public static void startServer() throws Exception {
        // SdkServer.start returns the base URL; it is set before any init reads the property.
        System.setProperty("weldeno.server", SdkServer.start());
    }

    @Before
    public void initSdk() throws Exception {
        // Cleared before the activity is built, so the 3 s guard cannot drop this test's first
        // login.
        forgetLastLogin();
        activity = Robolectric.buildActivity(DemoMainActivity.class).setup().get();
        // Init runs its HTTP work off the main thread; the login button turning enabled is the
        // sign that it has ended.
        activity.findViewById(R.id.btn_init).performClick();
        waitFor(() -> activity.findViewById(R.id.btn_login).isEnabled());
    }

    @After
    public void logout() throws Exception {
        // Ends the SDK session before the next test builds its own activity and runs init again.
        SdkLifeCycle.getInstance().onDestroy();
        forgetLastLogin();
        // the saved-account store outlives a test: leave it empty, as on a new install
        for (UserInfo saved : UserDBHelper.getUserList(PluginApplication.getContext())) {
            UserDBHelper.deleteUser(PluginApplication.getContext(), saved.userName);
        }
    }

    @Test
    public void loginWithPasswordShowsErrorsThenLogsIn() throws Exception {
        // The returned id is part of the success toast checked below.
        String userId = seedAccount("player3a", "secret03");
        activity.findViewById(R.id.btn_login).performClick();
        openAccountLogin();

        type(R.id.ch_dialog_login_edit_user, "player3a");
        // An empty password is refused before any request, so the toast is asserted without
        // waiting.
        type(R.id.ch_dialog_login_edit_pwd, "");
        click(R.id.ch_dialog_login_entergame);
        assertEquals("密码不能为空", ShadowToast.getTextOfLatestToast());

        // A wrong password needs the server's answer, hence the waitFor instead of a direct
        // assert.
        type(R.id.ch_dialog_login_edit_pwd, "wrong999");
        click(R.id.ch_dialog_login_entergame);
        waitFor(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));

        type(R.id.ch_dialog_login_edit_pwd, "secret03");
        click(R.id.ch_dialog_login_entergame);
        // The toast reads "login success_<name>_<userId>_caohua"; for example, seeding into an
        // empty account map gives id 30000 and "login success_player3a_30000_caohua".
        waitFor(() -> ("login success_player3a_" + userId + "_caohua").equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(activity.findViewById(R.id.btn_entergame).isEnabled());
    }

    @Test
    public void aSavedAccountWithoutPasswordPickedFromTheListAsksForOne() throws Exception {
        // Saved with no password (null).
        saveAccount("13900000004", null);
        Thread.sleep(5); // the last saved account is the one the login view shows first
        // Saved with a stored password, so the login view masks it as "###pwd###" instead of
        // showing it.
        saveAccount("player4a", "5c2bb4e0a8d0e0bcd0b3f1a6c5c1e7f4");
        // Ends the session started by @Before, whose init ran before these accounts were saved.
        SdkLifeCycle.getInstance().onDestroy();
        initSdk(); // the saved accounts are read at init
        activity.findViewById(R.id.btn_login).performClick();
        openAccountLogin();
        assertEquals("###pwd###", ((TextView) dialogView(R.id.ch_dialog_login_edit_pwd)).getText().toString());

        // The operate button opens a popup listing the saved accounts.
        click(R.id.ch_dialog_login_operate);
        ListView accounts = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.ch_pop_list);
        // Row 1 is the second entry: player4a, saved last, comes first, so row 1 is 13900000004.
        accounts.performItemClick(null, 1, 1);
        assertEquals("13900000004", ((TextView) dialogView(R.id.ch_dialog_login_edit_user)).getText().toString());
        // Picking an account with no stored password leaves the password field empty.
        assertEquals("", ((TextView) dialogView(R.id.ch_dialog_login_edit_pwd)).getText().toString());
        click(R.id.ch_dialog_login_entergame);
        assertEquals("密码不能为空", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void weChatAnswerThroughEntryActivityLogsIn() throws Exception {
        // The switch is 1 only for the re-init below, so that init enables the WeChat button. It
        // goes back to 0 right after, so later inits get the default. logout also clears the saved
        // accounts and the last login time.
        InitApi.setWxsw(1);
        logout();
        initSdk();
        InitApi.setWxsw(0);
        // WeChat on this device: its package, signed as the open SDK checks
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        // The signature the open SDK compares against is read from its own class by reflection, so
        // the installed package passes that check.
        Field signature = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE");
        signature.setAccessible(true);
        weChat.signatures = new Signature[]{new Signature((String) signature.get(null))};
        shadowOf(activity.getPackageManager()).installPackage(weChat);

        activity.findViewById(R.id.btn_login).performClick();
        waitFor(() -> dialogView(R.id.ch_dialog_login_wx) != null);
        click(R.id.ch_dialog_login_wx);
        // Tapping the WeChat button starts an activity in WeChat's package.
        assertEquals("com.tencent.mm", shadowOf(activity.getApplication()).getNextStartedActivity().getComponent().getPackageName());

        // WeChat's answer, sent to the app's entry activity as WeChat sends it
        SendAuth.Resp resp = new SendAuth.Resp();
        // nanoTime gives a code that differs on each run.
        resp.code = "wx-code-" + System.nanoTime();
        MMessageActV2.Args answer = new MMessageActV2.Args();
        answer.bundle = new Bundle();
        resp.toBundle(answer.bundle);
        answer.bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        answer.targetPkgName = activity.getPackageName();
        answer.targetClassName = WXEntryActivity.class.getName();
        // The entry activity, started from the queued intent, must finish itself once it has
        // handed the answer on.
        MMessageActV2.send(activity, answer);
        assertTrue(DemoDriver.startNext().isFinishing());
        waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("login success_wx"));
    }

    @Test
    public void tapTapChannelSignsInThroughTapTapAndLogsIn() throws Exception {
        // the TapTap channel's packing of the APK; the SDK reads the channel once per process
        DemoDriver.setMetaData("CH_Plugin_Channel", "1101");
        DemoDriver.setMetaData("Taptap_Key", "tapdemo1001");
        // DataManager caches the channel in a static field; setting it to null makes the SDK read
        // the new meta-data. It is cleared again at the end so later tests read the default
        // channel.
        Field channel = DataManager.class.getDeclaredField("CHPluginChannel");
        channel.setAccessible(true);
        channel.set(null, null);
        activity.findViewById(R.id.btn_login).performClick();
        // The button can exist in the layout while hidden; the wait is for it to be shown.
        waitFor(() -> dialogView(R.id.ch_dialog_login_taptap) != null && dialogView(R.id.ch_dialog_login_taptap).isShown());
        click(R.id.ch_dialog_login_taptap);
        waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("login success_tap"));
        channel.set(null, null);
    }

    @Test
    public void switchAccountLogsInAgainWithSavedAccount() throws Exception {
        seedAccount("player7a", "secret07");
        activity.findViewById(R.id.btn_login).performClick();
        openAccountLogin();
        type(R.id.ch_dialog_login_edit_user, "player7a");
        type(R.id.ch_dialog_login_edit_pwd, "secret07");
        click(R.id.ch_dialog_login_entergame);
        waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("login success_player7a"));

        // Enter game asks for a role, and DemoDriver.answer supplies a new role id.
        activity.findViewById(R.id.btn_entergame).performClick();
        DemoDriver.answer(DemoDriver.newRoleId());
        waitFor(() -> "进入游戏成功".equals(ShadowToast.getTextOfLatestToast()));
        Thread.sleep(3000); // the SDK ignores a login within 3 s (wall clock) of the last one

        // Switch opens the account login that lists the saved accounts.
        activity.findViewById(R.id.btn_switch).performClick();
        waitFor(() -> dialogView(R.id.ch_dialog_login_operate) != null); // the account login of saved accounts
        type(R.id.ch_dialog_login_edit_user, "player7a");
        type(R.id.ch_dialog_login_edit_pwd, "secret07");
        click(R.id.ch_dialog_login_entergame);
        // A second login of the same account greets with a welcome toast instead of the success
        // toast.
        waitFor(() -> "欢迎您, player7a_caohua".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void backShowsExitDialogAndExitEndsTheApp() {
        // The first back press shows the exit dialog; its "down app" button closes it without
        // finishing the activity.
        pressBack();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        click(R.id.ch_dialog_logout_down_app);
        assertTrue(!dialog.isShowing() && !activity.isFinishing());

        pressBack();
        // exitStatus runs the click and returns the exit status it sees; 0 is expected.
        assertEquals(0, GameJobsTest.exitStatus(() -> click(R.id.ch_dialog_logout_continue_exit)));
        assertTrue(activity.isFinishing());
    }

    /**
     * SdkLifeCycle outlives a test (a new process would start it afresh) and drops a login within 3 s of the last
     * one, by the wall clock: forget the last login's time.
     */
    private static void forgetLastLogin() throws Exception {
        Field lastLogin = SdkLifeCycle.class.getDeclaredField("lastCallLoginTime");
        lastLogin.setAccessible(true);
        // Zero acts as "no earlier login", so the next login is not within 3 s of it.
        lastLogin.setLong(SdkLifeCycle.getInstance(), 0);
    }

    /** An account on the stand-in server; returns its user id. */
    private static String seedAccount(String name, String pwd) throws Exception {
        LoginApi.Account account = new LoginApi.Account();
        // Ids count up from 30000 by map size, so with two accounts stored the next gets 30002. A
        // repeated name replaces its entry through put, and the map does not grow.
        account.userId = String.valueOf(30000 + LoginApi.accounts.size());
        account.name = name;
        // Lowercase hex MD5 of the UTF-8 password; %032x keeps the leading zeros that BigInteger
        // drops.
        account.pwd = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(pwd.getBytes("UTF-8"))));
        LoginApi.accounts.put(name, account);
        return account.userId;
    }

    /** An account saved on this device by an earlier login, with its stored password or none. */
    private static void saveAccount(String name, String passwd) {
        UserInfo saved = new UserInfo();
        saved.userName = name;
        saved.passwd = passwd;
        UserDBHelper.saveUser(PluginApplication.getContext(), saved);
    }

    /** From whichever login dialog the SDK opened (auto, register, account) to the account login view. */
    private void openAccountLogin() {
        // Either the auto-login dialog (with its change-user button) or a login view with
        // other-login entries can come up first.
        waitFor(() -> dialogView(R.id.ch_dialog_change_user) != null || dialogView(R.id.ch_login_other1) != null);
        if (dialogView(R.id.ch_dialog_change_user) != null) {
            click(R.id.ch_dialog_change_user);
        }
        // "账号登录" can sit in either slot; the loop clicks the slot with that label, and only while
        // the account view (operate button) is not showing yet.
        for (int id : new int[]{R.id.ch_login_other1, R.id.ch_login_other3}) {
            if (dialogView(R.id.ch_dialog_login_operate) == null && "账号登录".equals(((TextView) dialogView(id)).getText().toString())) {
                click(id);
            }
        }
    }

    private void pressBack() {
        // onKeyDown is called directly; idling the looper then runs the work it posts, such as
        // showing the dialog.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The view in the topmost showing dialog that has it. */
    private View dialogView(int id) {
        // Robolectric keeps dismissed dialogs in this list, hence the isShowing check; searching
        // from the end finds the newest one first.
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            if (dialogs.get(i).isShowing() && dialogs.get(i).findViewById(id) != null) {
                return dialogs.get(i).findViewById(id);
            }
        }
        return null;
    }

    /** A tap, then the pause a person leaves before the next one. */
    private void click(int id) {
        dialogView(id).performClick();
        // idleFor moves the looper clock on 600 ms, running any delayed tasks due in that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
    }

    private void type(int id, String text) {
        ((TextView) dialogView(id)).setText(text);
    }

    /** Runs the main looper and lets the workers (HTTP) run, for up to about 15 s. */
    private static void waitFor(BooleanSupplier condition) {
        // Delegates to DemoDriver.waitFor with a generic label.
        DemoDriver.waitFor("condition", condition);
    }
}
