/*
 * Companion to `GameJobsTest`, reusing its setup, `ROLE`, `EXTRA` and helpers to pin the finer
 * rules behind those jobs. `supportOnly` rewrites the `CHMW_SupportMethods` meta-data in the
 * shadow package manager. This chooses which methods the SDK offers for `Switch` and for the back
 * key, and it affects calls made afterwards. `count` counts log occurrences, and `field` reads
 * `GoogleIAB`'s private static sku lists by reflection. The notification test uses real sleeps,
 * because delayed notifications arrive on their own timing.
 */
package com.dalrolio.hymc.caohua;

import static com.dalrolio.hymc.caohua.GameJobsTest.EXTRA;
import static com.dalrolio.hymc.caohua.GameJobsTest.ROLE;
import static com.dalrolio.hymc.caohua.GameJobsTest.exitStatus;
import static com.dalrolio.hymc.caohua.GameJobsTest.last;
import static com.dalrolio.hymc.caohua.GameJobsTest.log;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;
import android.view.KeyEvent;

import com.caohua.mwsdk.PayResult;
import com.dalrolio.android.util.NotificationHelper;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;

/** The rules the game's jobs rest on: role JSON, pay params, account switch, exit, sku lists, notification timing. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GameRulesTest {
    MainActivity activity;

    @Before
    public void start() {
        UnityPlayer.sent.clear();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Edits the installed package's meta-data after the activity is built; the tests below show
     * the change applies to later calls.
     */
    void supportOnly(String methods) {
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName())
                .applicationInfo.metaData.putString("CHMW_SupportMethods", methods);
    }

    static int count(String text, String part) {
        // With a quoted literal and limit -1, trailing empty pieces are kept, so the piece count
        // minus one is the number of occurrences. For example, "a-x-" split on "-" gives 3 pieces,
        // so 2.
        return text.split(java.util.regex.Pattern.quote(part), -1).length - 1;
    }

    @Test
    public void roleJson_levelOneCreateIsHeldBackAndBadReportsKeepEarlierFields() {
        CaohuaManager.UpdateRoleInfo(ROLE);
        CaohuaManager.UpdateRoleInfo("{\"type\":3,\"roleId\":9002,\"roleLevel\":1}");
        CaohuaManager.UpdateRoleInfo("{\"type\":2,\"roleId\":9003,\"roleLevel\":4,\"roleName\":\"小明\"}");
        CaohuaManager.UpdateRoleInfo("{\"type\":5}");
        // Only the type-1 `ROLE` report reaches `setRoleInfo`. The level-1 type-3 report is held
        // back, and the type-2 and type-5 reports log none.
        assertEquals(1, count(log("CHPlatform"), "setRoleInfo"));

        CaohuaManager.Login();
        // In the pay log, the server comes from `ROLE` and the role id from `Pay`'s own argument.
        // Name and level come from the failed type-2 report.
        GoogleIAB.Pay("diamond_60", "order-1", EXTRA, "9001");
        // the type-2 report without serverId still set roleLevel and roleName before it failed
        assertTrue(log("CHPlatform"), log("CHPlatform").contains("\"serverId\":\"3\",\"serverName\":\"三服\",\"roleId\":\"9001\","
                + "\"roleName\":\"小明\",\"roleLevel\":4,\"vip\":\"2\",\"orderID\":\"order-1\""));
    }

    @Test
    public void payParams_fromExtraInfoAndLastRole() {
        // `Pay` before `Login` must answer "未登录" with code -2.
        GoogleIAB.Pay("diamond_60", "order-0", EXTRA, "9001");
        assertEquals("PlatformFacade.OnPayResult: {\"success\":false,\"error\":\"未登录\",\"errorCode\":-2}", last());

        CaohuaManager.Login();
        CaohuaManager.UpdateRoleInfo(ROLE);
        // The role id argument 7777 must replace `ROLE`'s 9001 in the pay log. Price, product name
        // and description come from `EXTRA`, and the notify URL appears with escaped slashes.
        GoogleIAB.Pay("diamond_60", "order-1", EXTRA, "7777");
        assertTrue(log("CHPlatform").contains("pay {\"payNotifyUrl\":\"http:\\/\\/127.0.0.1\\/notify\",\"balance\":200,"
                + "\"extension\":\"CONSUME\",\"price\":6,\"ratio\":10,\"productName\":\"60钻石\",\"productDesc\":\"钻石\","
                + "\"productId\":\"diamond_60\",\"buyNum\":1,\"serverId\":\"3\",\"serverName\":\"三服\",\"roleId\":\"7777\","
                + "\"roleName\":\"阿杰\",\"roleLevel\":12,\"vip\":\"2\",\"orderID\":\"order-1\"}"));

        int sent = UnityPlayer.sent.size();
        // Keying the product name "productName" must make `Pay` send nothing and log no order.
        GoogleIAB.Pay("diamond_60", "order-2", EXTRA.replace("productNamme", "productName"), "9001");
        assertEquals(sent, UnityPlayer.sent.size());
        assertFalse(log("CHPlatform").contains("order-2"));

        // A successful `PayResult` given to the activity's `SdkListener` must reach Unity as
        // `OnPayResult` with the CP order, SDK order and extension.
        activity.new SdkListener().onPayResult(new PayResult(true, "order-1", "CH1", "CONSUME", null, 0));
        assertEquals("PlatformFacade.OnPayResult: {\"success\":true,\"cpOrder\":\"order-1\",\"sdkOrder\":\"CH1\","
                + "\"extension\":\"CONSUME\"}", last());
    }

    @Test
    public void switch_usesSwitchLoginWhenLogoutIsNotOffered() {
        // With only "SwitchLogin" offered, `Switch` answers `OnLogout` with login-style JSON
        // including `userId`. With nothing offered, it sends nothing.
        supportOnly("SwitchLogin");
        CaohuaManager.Switch();
        assertTrue(last(), last().startsWith("PlatformFacade.OnLogout: {\"success\":true,\"channelId\":\"1\""));
        assertTrue(last().contains("\"userId\":"));

        supportOnly("");
        int sent = UnityPlayer.sent.size();
        CaohuaManager.Switch();
        assertEquals(sent, UnityPlayer.sent.size());
    }

    @Test
    public void exit_dialogWhenSdkOffersExitElseAtOnce() {
        // Under the default meta-data, back shows a dialog; its negative button must close it and
        // leave the activity running. An unhandled key such as volume up returns `false`.
        activity.onBackPressed();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertFalse(activity.isFinishing());
        assertFalse(activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));

        // `ShadowDialog.reset` clears the recorded dialogs, so the null check proves that with
        // only "Logout" offered, back exits at once with status 0 and shows no dialog.
        supportOnly("Logout");
        ShadowDialog.reset();
        assertEquals(0, exitStatus(activity::onBackPressed));
        assertTrue(activity.isFinishing());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void skuLists_commaSeparatedAndNullKeepsThePrevious() throws Exception {
        // "a,b," gives [a, b] with the trailing empty piece dropped, while "" gives a list holding
        // one empty string. A null subs list keeps the earlier [s1].
        GoogleIAB.StartPayService(true, "a,b,", "s1", false);
        assertEquals("[a, b]", field("mItemSkus").toString());
        GoogleIAB.StartPayService(true, "", null, true);
        assertEquals(java.util.Arrays.asList(""), field("mItemSkus"));
        assertEquals("[s1]", field("mSubsSkus").toString());
    }

    static Object field(String name) throws Exception {
        Field f = GoogleIAB.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(null);
    }

    @Test
    public void notifications_delayedOnesArriveLaterAndClearCancelsPending() throws Exception {
        NotificationManager nm = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationHelper.ShowNotification(activity, 1, "建筑完成", "去看看", "建筑", 100, null);
        // A 100 ms delay must post nothing at once. The loop then polls for up to 50 × 20 ms, that
        // is one second.
        assertEquals(0, shadowOf(nm).size());
        for (int i = 0; i < 50 && shadowOf(nm).size() == 0; i++) {
            Thread.sleep(20);
        }
        assertEquals("建筑完成", shadowOf(nm).getNotification(1).extras.getString("android.title"));

        NotificationHelper.ShowNotification(activity, 2, "训练完成", "去看看", "训练", 200, null);
        // Clearing before the 200 ms notification fires must also cancel it, so after 400 ms none
        // has been posted.
        NotificationHelper.ClearAllNotifications(activity);
        Thread.sleep(400);
        assertEquals(0, shadowOf(nm).size());
    }
}
