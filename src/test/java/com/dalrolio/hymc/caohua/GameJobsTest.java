/*
 * Robolectric tests that build `MainActivity` and call the static entry points Unity would call by
 * name, then check what comes back. Those entry points are `CaohuaManager`, `GoogleIAB`,
 * `TPNSHelper`, `NotificationHelper` and `ShareUtils`. `UnityPlayer.sent` collects each message as
 * "Object.Method: payload"; it is cleared before the activity is built, so index 0 is always the
 * init result. Tests check the last message, SDK log lines under the tag "CHPlatform", dialogs,
 * notifications and started intents. `ROLE`, `EXTRA`, `last`, `log` and `exitStatus` are shared
 * with `GameRulesTest`.
 */
package com.dalrolio.hymc.caohua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.KeyEvent;

import com.dalrolio.android.util.NotificationHelper;
import com.dalrolio.android.util.ShareUtils;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.security.Permission;

/** Jobs B1-B11: the game started from MainActivity, with Unity's calls made by name. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GameJobsTest {
    /**
     * A type-1 role report for role 9001, level 12, on server 3. `b4` checks these fields reach
     * the SDK log as strings, and pay tests reuse them.
     */
    static final String ROLE = "{\"type\":1,\"roleId\":9001,\"roleLevel\":12,\"roleName\":\"阿杰\",\"serverId\":3,"
            + "\"vipLevel\":2,\"serverName\":\"三服\",\"gem\":500,\"roleCreateTime\":1700000000}";
    /**
     * Pay extra info with the key spelled "productNamme". `GameRulesTest` shows that the same
     * extra keyed "productName" makes `Pay` send and log nothing.
     */
    static final String EXTRA = "{\"payUrl\":\"http://127.0.0.1/notify\",\"price\":6,\"productNamme\":\"60钻石\",\"des\":\"钻石\"}";

    MainActivity activity;

    @Before
    public void start() {
        // `sent` is static, so it is cleared before the activity is built; this keeps out earlier
        // tests' messages and leaves the init result at index 0.
        UnityPlayer.sent.clear();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * On an empty list this asks for index -1 and throws, so every caller first runs a call that
     * answers Unity.
     */
    static String last() {
        return UnityPlayer.sent.get(UnityPlayer.sent.size() - 1);
    }

    /**
     * Joins every log message under the tag, one per line, so `contains` can match within any
     * single entry. It returns an empty string when there is none.
     */
    static String log(String tag) {
        StringBuilder sb = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            sb.append(item.msg).append('\n');
        }
        return sb.toString();
    }

    /** Runs r and returns the status it passed to System.exit, or -1 when it did not exit. */
    public static int exitStatus(Runnable r) {
        // A one-element array lets the anonymous security manager write the status; it stays -1
        // when `checkExit` is never called.
        final int[] status = {-1};
        // Every permission check passes. Only `checkExit` acts: it records the status and throws,
        // so the test JVM keeps running.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int s) {
                status[0] = s;
                throw new SecurityException("exit " + s);
            }
        });
        // `SecurityException` is a `RuntimeException`, so the thrown exit ends `r` here. Any other
        // runtime exception from `r` is also swallowed, leaving the status at -1.
        try {
            r.run();
        } catch (RuntimeException e) {
            // the intercepted exit
        } finally {
            // Runs in `finally` so later tests run without the exit interceptor, even when `r`
            // throws.
            System.setSecurityManager(null);
        }
        return status[0];
    }

    @Test
    public void b1_startInitsTheSdkAndTellsUnity() {
        assertEquals("PlatformFacade.OnInitSdkResult: {\"success\":true,\"msg\":\"初始化成功\","
                + "\"channelId\":\"1\",\"channelApplyId\":\"1\",\"appId\":\"14043\"}", UnityPlayer.sent.get(0));
        assertEquals(activity, MainActivity.GetCurrentActivity());
        assertEquals(activity, UnityPlayer.currentActivity);
    }

    @Test
    public void b2_loginAnswersOnLoginSuccess() {
        CaohuaManager.Login();
        // The regex captures the numeric `userId` and requires `userName` to be "ch_" plus the
        // same digits: for example, `userId` "42" needs "ch_42". The token must be 32 word
        // characters.
        assertTrue(last(), last().matches("PlatformFacade\\.OnLoginSuccess: \\{\"success\":true,\"channelId\":\"1\","
                + "\"channelApplyId\":\"1\",\"appId\":\"14043\",\"userId\":\"(\\d+)\",\"token\":\"\\w{32}\","
                + "\"userName\":\"ch_\\1\",\"extensionJson\":.*"));

        // With no active network, `Login` must answer failure with error code -3.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        CaohuaManager.Login();
        assertEquals("PlatformFacade.OnLoginSuccess: {\"success\":false,\"channelId\":\"1\",\"channelApplyId\":\"1\","
                + "\"appId\":\"14043\",\"error\":\"网络不可用\",\"errorCode\":-3}", last());
    }

    @Test
    public void b3_switchLogsOut() {
        CaohuaManager.Login();
        CaohuaManager.Switch();
        assertEquals("PlatformFacade.OnLogout: switch", last());
    }

    @Test
    public void b4_roleReportAndSpecialEvents() {
        CaohuaManager.UpdateRoleInfo(ROLE);
        assertTrue(log("CHPlatform").contains("\"serverID\":\"3\",\"serverName\":\"三服\",\"roleID\":\"9001\",\"roleName\":\"阿杰\""));

        // A type-4 report with `pageId` 7 must answer `OnOpenKFResult` with params 7 and code 0.
        CaohuaManager.UpdateRoleInfo("{\"type\":4,\"pageId\":7}");
        assertEquals("PlatformFacade.OnOpenKFResult: {\"function_name\":\"open_chmw_browser\",\"params\":7,\"code\":0}", last());

        CaohuaManager.OpenPaySubscribe(102);
        assertTrue(log("CHPlatform").contains("{\"function_name\":\"open_pay_subscribe\",\"params\":102,\"subscribe_product_id\":\"sub_id\"}"));

        // Type 301 shows a dialog; `b8` shows that its positive button switches the small package
        // to full.
        CaohuaManager.UpdateRoleInfo("{\"type\":301}");
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        // Input that is not JSON must send nothing to Unity, so the list size stays as it was.
        int sent = UnityPlayer.sent.size();
        CaohuaManager.UpdateRoleInfo("not json");
        assertEquals(sent, UnityPlayer.sent.size());
    }

    @Test
    public void b5_payAnswersUnpaid() {
        CaohuaManager.Login();
        CaohuaManager.UpdateRoleInfo(ROLE);
        // Both a one-off pay and a subscription answer "未支付" with code -1. The subscription is
        // logged with the extension "SUBSCRIBE".
        GoogleIAB.Pay("diamond_60", "order-1", EXTRA, "9001");
        assertEquals("PlatformFacade.OnPayResult: {\"success\":false,\"error\":\"未支付\",\"errorCode\":-1}", last());
        GoogleIAB.PaySubscription("month_card", "order-2", EXTRA, "9001");
        assertTrue(log("CHPlatform").contains("\"extension\":\"SUBSCRIBE\""));
        assertEquals("PlatformFacade.OnPayResult: {\"success\":false,\"error\":\"未支付\",\"errorCode\":-1}", last());
    }

    @Test
    public void b6_backKeyRunsTheSdkExitThenEndsTheGame() {
        // Back must be consumed (`true`) and open the exit dialog without finishing the activity.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertFalse(activity.isFinishing());

        // The positive click and the looper run go inside `exitStatus`, so the exit call is
        // caught; status 0 and a finishing activity are both expected.
        int status = exitStatus(() -> {
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        });
        assertEquals(0, status);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void b7_pushTokenReachesUnity() {
        // Each call must send a 32-character token, and a second call must send the same token
        // again.
        TPNSHelper.InitTPNS();
        assertTrue(last(), last().matches("PlatformFacade\\.OnInitTPNSReceived: \\w{32}"));
        String first = last();
        TPNSHelper.InitTPNS();
        assertEquals(first, last());
    }

    @Test
    public void b8_smallPackageTurnsFullAfterDownload() {
        assertFalse(CaohuaManager.GetIsLebianSmallToFull());
        // The flag is false before; after the type-301 dialog's positive button and a looper run
        // it must be true.
        CaohuaManager.UpdateRoleInfo("{\"type\":301}");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(CaohuaManager.GetIsLebianSmallToFull());
    }

    @Test
    public void b9_localNotificationPostedAndCleared() {
        NotificationManager nm = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // A delay argument of 0, unlike the 100 and 200 in `GameRulesTest`, posts at once. An icon
        // name with no resource must still give a large icon.
        NotificationHelper.ShowNotification(activity, 5, "体力已满", "快回来战斗", "体力", 0, "no_such_icon");
        assertEquals("体力已满", shadowOf(nm).getNotification(5).extras.getString("android.title"));
        assertNotNull(shadowOf(nm).getNotification(5).getLargeIcon());
        NotificationHelper.ClearAllNotifications(activity);
        assertEquals(0, shadowOf(nm).size());
    }

    @Test
    public void b10_shareOpensTheChooser() {
        // No chooser activity is registered yet, so `Share` starts nothing.
        ShareUtils.Share(activity, "txt", "来玩吧", "分享", "");
        assertEquals(null, shadowOf(activity).getNextStartedActivity());

        // Registering a chooser activity with an `ACTION_CHOOSER` filter lets the share resolve.
        // `ReShare`, called after the failed `Share`, must then deliver that share's text as plain
        // text.
        ComponentName chooser = new ComponentName("android", "com.android.internal.app.ChooserActivity");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(chooser);
        IntentFilter filter = new IntentFilter(Intent.ACTION_CHOOSER);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(chooser, filter);
        ShareUtils.ReShare(activity);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, started.getAction());
        Intent send = started.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("来玩吧", send.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("text/plain", send.getType());

        // A "png" share of a file in the files directory must send a content URI under the app's
        // file provider authority, with type image/png.
        ShareUtils.Share(activity, "png", new java.io.File(activity.getFilesDir(), "shot.png").getPath(), "分享", "");
        send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("content://com.dalrolio.hymc.caohua.fileprovider/files/shot.png",
                send.getParcelableExtra(Intent.EXTRA_STREAM).toString());
        assertEquals("image/png", send.getType());
    }

    @Test
    public void b11_legacyIabCalls() throws Exception {
        // `StartWaiting` shows a waiting dialog and `StopWaiting` must hide that same dialog.
        GoogleIAB.Init(activity);
        GoogleIAB.StartWaiting();
        Dialog waiting = ShadowDialog.getLatestDialog();
        assertTrue(waiting.isShowing());
        GoogleIAB.StopWaiting();
        assertFalse(waiting.isShowing());

        // Each notify call sends exactly one message. `subList(1, 5)` skips the init message at
        // index 0 and checks these four in order.
        GoogleIAB.Complain("bad sku");
        GoogleIAB.NotifyUnityOnPayFailed("f");
        GoogleIAB.NotifyUnityOnPayCancel("c");
        GoogleIAB.NotifyUnityOnPaySuccess("s");
        assertEquals("[PlatformFacade.OnPayError: bad sku, PlatformFacade.OnPayFailed: f, PlatformFacade.OnPayCancel: c, "
                + "PlatformFacade.OnPaySuccess: s]", UnityPlayer.sent.subList(1, 5).toString());
        assertFalse(GoogleIAB.mIsIapReady);
    }
}
