/*
 * Robolectric tests of the push flow. Each test starts SdkServer, puts its URL in the
 * weldeno.server property, builds an activity and logs in a fresh user. It then drives
 * PushDataLoader, PromoteResult, PushHelper, PushDisplayCtrl, VipHelper or GiftPush, and checks
 * the windows, dialogs, started intents and server calls that follow. Idling the main looper
 * advances time on the main thread, while waitFor polls for work that finishes off it, such as
 * HTTP answers. After each test, PushApi's pushes and gift are reset and the SDK is terminated.
 */
package com.weldeno.moduel.push.control;

import static com.weldeno.demo.DemoDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.weldeno.api.Config;
import com.weldeno.api.WeldeNo;
import com.weldeno.external.PluginApplication;
import com.weldeno.internal.GameParams;
import com.weldeno.internal.SdkLifeCycle;
import com.weldeno.internal.SdkParams;
import com.weldeno.internal.data.CHMetaData;
import com.weldeno.internal.data.DataManager;
import com.weldeno.internal.data.DataStorage;
import com.weldeno.moduel.floatball.view.FloatPushData;
import com.weldeno.moduel.push.gift.GiftPush;
import com.weldeno.moduel.push.view.FloatTipDialog;
import com.weldeno.moduel.push.view.PicPushDialog;
import com.weldeno.moduel.vip.VipHelper;
import com.weldeno.stub.PushApi;
import com.weldeno.stub.SdkServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Push scheduling and display rules: load flags and interval, picture before message, delayed pushes per
 * user, the VIP banner, the web push, and the per-day limits of gift and task notices.
 */
@RunWith(RobolectricTestRunner.class)
public class PushRulesTest {
    /**
     * Root URL of the local SdkServer; push links and image URLs are built on it, so every page
     * load and request goes to that server.
     */
    private String base;
    private Activity activity;
    /**
     * Unique per test, from System.nanoTime, so per-user storage such as the VIP message and the
     * task count starts empty for each test.
     */
    private String user;

    @Before
    public void setUp() throws Exception {
        // The server's URL goes into the weldeno.server property before the activity is built or
        // any SDK object is used in the test.
        base = SdkServer.start();
        System.setProperty("weldeno.server", base);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Registers the activity with SdkLifeCycle, as a game's own activity would be.
        SdkLifeCycle.getInstance().addGameActivity(activity);
        // as init does with the manifest's app id and key
        CHMetaData meta = new DataManager(activity).readMeteData();
        SdkParams.getInstance().setAppId(meta.appId);
        SdkParams.getInstance().setAppKey(meta.appKey);
        // a game that keeps the float ball
        WeldeNo.setConfig(new Config());
        SdkParams.getInstance().setShowFloat(true);
        user = "u" + System.nanoTime();
        GameParams.getInstance().saveUserId(user);
        GameParams.getInstance().saveUserName(user);
        // The token is "t" plus the user id; promoteCalls and the gift test match requests by this
        // exact value.
        GameParams.getInstance().saveProperty("token", "t" + user);
    }

    @After
    public void tearDown() {
        PushApi.pushes.clear();
        PushApi.gift = null;
        WeldeNo.onApplicationTerminate();
    }

    /**
     * Advances the paused main looper's clock by ms and runs every task due in that span; threads
     * other than the main one are not driven by this.
     */
    static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Every view added to the window manager that is an instance of type, subclasses included;
     * with View.class it returns all of them.
     */
    private <T extends View> List<T> windows(Class<T> type) {
        ShadowWindowManagerImpl wm = Shadow.extract(activity.getSystemService(Context.WINDOW_SERVICE));
        List<T> list = new ArrayList<>();
        for (View v : wm.getViews()) {
            if (type.isInstance(v)) {
                list.add(type.cast(v));
            }
        }
        return list;
    }

    /**
     * Looks up a child by its resource name in the view's own package and returns its text.
     */
    private static String text(View v, String id) {
        return ((TextView) v.findViewById(v.getResources().getIdentifier(id, "id", v.getContext().getPackageName())))
                .getText().toString();
    }

    private static void tap(View v) {
        // Gives the view a size first, so the touch at (5, 5) lands inside it.
        v.layout(0, 0, 600, 120);
        idle(600); // slide-in
        long t = SystemClock.uptimeMillis();
        // Down and up at the same point, 50 ms apart, make a short tap rather than a long press or
        // a drag.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
        idle(700); // slide-out, then the click
    }

    /**
     * Only promote requests that carry this test's token, in the order the server recorded them.
     */
    private List<SdkServer.Call> promoteCalls() {
        List<SdkServer.Call> list = new ArrayList<>();
        for (SdkServer.Call c : SdkServer.get().calls) {
            if (c.path.equals("passport/sdk/promote") && ("t" + user).equals(c.get("token"))) {
                list.add(c);
            }
        }
        return list;
    }

    /**
     * A push whose id and logId are built from its type; for example, type 6 gives id6 and log6,
     * which the web-push test looks for in the close stat. A delay of 5 shows after about 5 s in
     * the delayed-push test.
     */
    private static FloatPushData data(int type, String link, String text, long delay) {
        FloatPushData d = new FloatPushData();
        d.type = type;
        d.id = "id" + type;
        d.logId = "log" + type;
        d.link = link;
        d.text = text;
        d.delayTime = delay;
        return d;
    }

    @Test
    public void firstLoadIsFlaggedSecondCarriesGameStateAndReloadsWaitForTheInterval() {
        PushDataLoader loader = new PushDataLoader();
        List<PromoteResult> results = new ArrayList<>();
        // Each load is awaited before the next starts, so the three requests are recorded in
        // order.
        for (int i = 1; i <= 3; i++) {
            loader.startLoad(results::add);
            int n = i;
            waitFor("load " + i, () -> results.size() == n);
        }
        List<SdkServer.Call> calls = promoteCalls();
        assertEquals("1", calls.get(0).get("is_first"));
        assertEquals("0", calls.get(0).get("game_state"));
        assertEquals("0", calls.get(1).get("is_first"));
        assertEquals("2", calls.get(1).get("game_state"));
        assertEquals("0", calls.get(2).get("game_state"));
        // Right after a load, the 30 s interval check is false; after reset, the same check is
        // true.
        assertFalse(loader.isInValidInterval(30 * 1000));
        loader.reset();
        assertTrue(loader.isInValidInterval(30 * 1000));
    }

    @Test
    public void pictureGoesFirstAndTheMessageWaitsUntilItIsClosed() throws Exception {
        // The message comes first in the list, yet the picture must be shown first.
        JSONArray list = new JSONArray()
                .put(PushApi.push(2, "m1", base + "page/news", "消息推送", ""))
                .put(PushApi.push(1, "p1", base + "page/promo", "", base + "push/img.png"));
        PromoteResult result = new PromoteResult();
        result.handleResult(new JSONObject().put("list", list));
        PushHelper.getInstance().getData(result);

        waitFor("picture", () -> ShadowDialog.getLatestDialog() instanceof PicPushDialog);
        PicPushDialog pic = (PicPushDialog) ShadowDialog.getLatestDialog();
        // While the picture dialog is up, no window of the message view exists yet.
        assertTrue(windows(View.class).stream().noneMatch(v -> v.getClass().getSimpleName().equals("MsgPushView")));
        // Back closes the dialog without a click on it, which is the case that brings up the tip.
        pic.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        idle(400);
        assertFalse(pic.isShowing());
        // closed without a click: a one-time tip that the ball keeps the content
        android.app.Dialog tip = ShadowDialog.getLatestDialog();
        assertTrue(tip instanceof FloatTipDialog && tip.isShowing());
        // A second close check leaves the same tip as the latest dialog, so the tip is not shown
        // twice.
        FloatTipDialog.checkByPushActivityClose();
        assertEquals(tip, ShadowDialog.getLatestDialog());
        // Once the picture is closed, the message shows in a window of its own while the tip is
        // still up.
        View msg = windows(com.weldeno.moduel.push.view.MsgPushView.class).get(0);
        assertEquals("消息推送", text(msg, "ch_layout_msg_push_tv_content"));
    }

    @Test
    public void delayedPushShowsOnlyIfTheSameUserIsStillLoggedIn() {
        new PushDisplayCtrl().callByOrder(data(2, base + "page/a", "延迟推送", 5));
        // The user changes before the 5 s delay runs out, so after 6 s nothing has been shown.
        GameParams.getInstance().saveUserId("someone-else");
        idle(6000);
        assertTrue(windows(com.weldeno.moduel.push.view.MsgPushView.class).isEmpty());

        GameParams.getInstance().saveUserId(user);
        new PushDisplayCtrl().callByOrder(data(2, base + "page/a", "延迟推送", 5));
        // With the same user logged in, nothing shows at 4 s and the view is there by 6 s, which
        // brackets the 5 s delay.
        idle(4000);
        assertTrue(windows(com.weldeno.moduel.push.view.MsgPushView.class).isEmpty());
        idle(2000);
        assertEquals(1, windows(com.weldeno.moduel.push.view.MsgPushView.class).size());
        // it closes itself after the default 10 s
        idle(11000);
        assertTrue(windows(com.weldeno.moduel.push.view.MsgPushView.class).isEmpty());
    }

    @Test
    public void vipBannerShowsWhenThereIsNoPushAndItsClickOpensTheLinkOnce() throws Exception {
        // A stored VIP message with text and a link; entering the game shows it in a message view
        // because there is no push to show.
        VipHelper.saveVip(new JSONObject().put("text", "VIP专属福利").put("link", base + "page/vip").toString());
        PushHelper.getInstance().onEnterGame();
        waitFor("vip banner", () -> !windows(com.weldeno.moduel.push.view.MsgPushView.class).isEmpty());
        View banner = windows(com.weldeno.moduel.push.view.MsgPushView.class).get(0);
        assertEquals("VIP专属福利", text(banner, "ch_layout_msg_push_tv_content"));

        // The tap must open the link in a web activity, clear this user's stored message, and send
        // a click with reach_type vip. After that the banner is no longer due.
        tap(banner);
        Intent web = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertTrue(web.getStringExtra("url").startsWith(base + "page/vip"));
        assertEquals("", DataStorage.getVipMsg(PluginApplication.getContext(), user));
        waitFor("vip click", () -> PushApi.clicks.stream().anyMatch(c -> "vip".equals(c.get("reach_type"))));
        assertFalse(VipHelper.getInstance().showVipMsg());
    }

    @Test
    public void webPushLoadsItsPageInGameAndCloses() throws Exception {
        // Type 6 with delay 0 opens the WebPushDialog at once; it is checked without idling.
        new PushDisplayCtrl().callByOrder(data(6, base + "page/webpush", "", 0));
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof WebPushDialog);
        ViewGroup container = dialog.findViewById(activity.getResources()
                .getIdentifier("ch_float_web_container", "id", activity.getPackageName()));
        // The WebView is the container's first child; the URL it loaded must keep the link and
        // carry scene=1.
        String url = shadowOf((WebView) container.getChildAt(0)).getLastLoadedUrl();
        assertTrue(url, url.startsWith(base + "page/webpush") && url.contains("scene=1"));

        // The close button dismisses the dialog at once, while the close stat with log_id log6
        // reaches the server later over HTTP, hence the wait.
        dialog.findViewById(activity.getResources().getIdentifier("img_close", "id", activity.getPackageName()))
                .performClick();
        assertFalse(dialog.isShowing());
        waitFor("close stat", () -> {
            SdkServer.Call c = SdkServer.get().lastCall("passport/stat/reachData");
            return c != null && "log6".equals(c.get("log_id")) && "close".equals(c.get("event"));
        });
    }

    @Test
    public void aListThatStartsWithAWebPushShowsIt() throws Exception {
        PromoteResult result = new PromoteResult();
        result.handleResult(new JSONObject().put("list", new JSONArray()
                .put(PushApi.push(6, "w1", base + "page/webpush", "", ""))
                .put(PushApi.push(2, "m1", base + "page/news", "消息推送", ""))));
        // A web push at the head of the list is shown as soon as the result is added, ahead of the
        // message behind it.
        new PushDisplayCtrl().addPromoteResult(result);
        assertTrue(ShadowDialog.getLatestDialog() instanceof WebPushDialog);
    }

    @Test
    public void ballMessageWithoutALinkOpensItsPlayPageFromTheIcon() {
        // Type 4 with an empty link and playType 1: the icon click opens playValue instead.
        FloatPushData d = data(4, "", "挂件消息", 0);
        d.playType = 1;
        d.playValue = base + "page/ballmsg";
        new PushDisplayCtrl().callByOrder(d);
        View ball = windows(com.weldeno.moduel.floatball.view.FloatBallLayout.class).get(0);
        // The click's effect is posted, so the looper is idled before the started intent is read.
        ball.findViewById(ball.getResources().getIdentifier("icon", "id", activity.getPackageName())).performClick();
        idle(100);
        Intent web = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertTrue(web.getStringExtra("url").startsWith(base + "page/ballmsg"));
    }

    @Test
    public void giftNoticeShowsAtMostItsCountADay() throws Exception {
        // gift_notify_count 1 allows a single show per day.
        PushApi.gift = new JSONObject().put("gift_id", "g1").put("gift_name", "新手礼包").put("gift_desc", "点击领取")
                .put("url", base + "page/gift").put("gift_notify_count", 1);
        GiftPush.getData();
        waitFor("gift banner", () -> !windows(com.weldeno.moduel.push.gift.GiftPushView.class).isEmpty());
        View gift = windows(com.weldeno.moduel.push.gift.GiftPushView.class).get(0);
        assertEquals("新手礼包", text(gift, "ch_layout_msg_push_tv_content"));
        assertEquals("点击领取", text(gift, "ch_layout_msg_push_tv_content2"));
        // Laid out so that its timed exit can run; by 6.5 s the banner has closed on its own.
        gift.layout(0, 0, 600, 120);
        idle(6500);
        assertTrue(windows(com.weldeno.moduel.push.gift.GiftPushView.class).isEmpty());

        // The second answer arrives, yet within 500 ms no banner shows, since the day's one show
        // is used up.
        GiftPush.getData();
        waitFor("second answer", () -> SdkServer.get().calls.stream()
                .filter(c -> c.path.equals("passport/game/infoNotify") && ("t" + user).equals(c.get("token"))).count() == 2);
        idle(500);
        assertTrue(windows(com.weldeno.moduel.push.gift.GiftPushView.class).isEmpty());
    }

    @Test
    public void taskNoticeCountsItsShowsPerUserAndDay() throws Exception {
        PromoteResult result = new PromoteResult();
        // An empty list plus a task notice gives task data but a null, not empty, float list.
        result.handleResult(new JSONObject().put("list", new JSONArray())
                .put("notify", new JSONObject().put("task_award", 1).put("task_award_count", 2)));
        assertNotNull(result.getTaskPushData());
        assertNull(result.getFloatPushDataList());
        PushDisplayCtrl ctrl = new PushDisplayCtrl();
        // Three adds with task_award_count 2 leave the stored count for this user at 2, so the
        // third add is not counted.
        for (int i = 0; i < 3; i++) {
            ctrl.addPromoteResult(result);
        }
        Context context = PluginApplication.getContext();
        assertEquals(2, com.weldeno.utils.SpUtil.getLong(context, "task_push_count" + user, 0));
    }
}
