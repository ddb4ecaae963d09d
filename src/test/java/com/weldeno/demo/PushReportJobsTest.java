/*
 * Runs the demo through DemoDriver against the local SdkServer and checks what reaches its stub
 * APIs: picture and message pushes after enter game with their reach and click stats; bury, crash
 * and error-event reports; and the update download with its free-space check. Pushes and server
 * settings go into static stub state before a flow starts. tearDown clears them and terminates the
 * SDK. The static helpers idle the main looper, find the message banner among the window manager's
 * views, and send a short touch.
 */
package com.weldeno.demo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.weldeno.api.WeldeNo;
import com.weldeno.moduel.push.view.MsgPushView;
import com.weldeno.moduel.push.view.PicPushDialog;
import com.weldeno.moduel.update.GameUpdateManager;
import com.weldeno.stub.GameApi;
import com.weldeno.stub.InitApi;
import com.weldeno.stub.PushApi;
import com.weldeno.stub.SdkServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

/**
 * A10 pushes after enter game, A11 crash and event reports, A2's update download, each from the demo's buttons.
 */
@RunWith(RobolectricTestRunner.class)
public class PushReportJobsTest {

    @After
    public void tearDown() {
        PushApi.pushes.clear();
        SdkServer.get().settings.clear();
        WeldeNo.onApplicationTerminate();
    }

    /**
     * Moves the main looper clock on by ms, running every task that falls due.
     */
    static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    static MsgPushView banner(Activity a) {
        // The banner is added straight to the window manager rather than shown as a dialog, so it
        // is looked for among the views held by the shadow window manager; null if none is there.
        ShadowWindowManagerImpl wm = Shadow.extract(a.getSystemService(Context.WINDOW_SERVICE));
        for (View v : wm.getViews()) {
            if (v instanceof MsgPushView) {
                return (MsgPushView) v;
            }
        }
        return null;
    }

    static void tap(View v) {
        long t = SystemClock.uptimeMillis();
        // DOWN then UP 50 ms later at the same point (5, 5): a tap, not a drag.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
    }

    @Test
    public void picturePushThenMessageBannerAfterEnterGame() throws Exception {
        String base = SdkServer.start();
        // nanoTime ties the stats to this run's pushes through the ids "p" + id and "m" + id.
        String id = String.valueOf(System.nanoTime());
        // Push and page URLs are built from the server base, so the image and pages come from the
        // same local server. The first push has an image and no text; the second has text and no
        // image.
        PushApi.pushes.add(PushApi.push(1, "p" + id, base + "page/promo", "", base + "push/img.png"));
        PushApi.pushes.add(PushApi.push(2, "m" + id, base + "page/news", "新活动上线", ""));
        DemoDriver demo = new DemoDriver();
        demo.login();
        demo.enterGame(DemoDriver.newRoleId());

        DemoDriver.waitFor("picture push", () -> DemoDriver.topDialog() instanceof PicPushDialog);
        PicPushDialog pic = (PicPushDialog) DemoDriver.topDialog();
        // Focus is given by hand; the image visibility is checked after it.
        pic.onWindowFocusChanged(true);
        assertEquals(View.VISIBLE, pic.findViewById(DemoDriver.id("ch_dialog_pic_push_img")).getVisibility());
        // the message push waits until the picture is closed
        assertEquals(null, banner(demo.activity));
        pic.findViewById(DemoDriver.id("ch_dialog_pic_push_close")).performClick();
        // Closing sends a reachData stat whose log_id is "log" plus the push id, for example
        // "logp123".
        DemoDriver.waitFor("close stat", () -> DemoDriver.lastCall("passport/stat/reachData", "log_id", "logp" + id) != null);
        // Lets the dismiss run before isShowing is checked.
        idle(400);
        assertTrue(!pic.isShowing());

        MsgPushView msg = banner(demo.activity);
        assertEquals("新活动上线", ((TextView) msg.findViewById(DemoDriver.id("ch_layout_msg_push_tv_content"))).getText());
        // The banner gets a size so the tap at (5, 5) lands inside it.
        msg.layout(0, 0, 600, 120);
        idle(600);
        tap(msg);
        idle(700);
        Intent web = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The url extra may carry more after the page path, hence startsWith; the url is also the
        // assertion message.
        assertTrue(web.getStringExtra("url"), web.getStringExtra("url").startsWith(base + "page/news"));
        assertEquals(1, web.getIntExtra("push", 0));
        DemoDriver.waitFor("click stat", () -> {
            for (SdkServer.Call c : PushApi.clicks) {
                if (("m" + id).equals(c.get("id"))) {
                    return true;
                }
            }
            return false;
        });
    }

    @Test
    public void crashEventAndBuryReportsReachTheServer() throws Exception {
        DemoDriver demo = new DemoDriver();
        // The event list is static and shared across tests, so only events after this index are
        // checked.
        int bury = PushApi.buryEvents.size();
        demo.login();
        // The sp codes are joined as ",101,700,...,401"; ",101,700" needs 101 and 700 next to each
        // other and in that order.
        DemoDriver.waitFor("init and login events", () -> {
            String sps = "";
            for (JSONObject e : PushApi.buryEvents.subList(bury, PushApi.buryEvents.size())) {
                sps += "," + e.optInt("sp");
            }
            return sps.contains(",101,700") && sps.contains(",401");
        });

        int crashes = PushApi.crashReports.size();
        // The exception goes uncaught on a second thread; the assertion right after join expects
        // the report to be recorded already.
        Thread t = new Thread(() -> {
            throw new IllegalStateException("demo crash");
        });
        t.start();
        t.join();
        assertEquals(crashes + 1, PushApi.crashReports.size());
        assertTrue(PushApi.crashReports.get(crashes).getString("error").contains("demo crash"));

        // a role of another account: the server refuses enter game, which the SDK reports as event 30001
        String roleId = DemoDriver.newRoleId();
        GameApi.Role other = new GameApi.Role();
        other.userName = "someone-else";
        // The role is stored under the key the stub looks up, with a user name that no logged-in
        // account has.
        GameApi.roles.put("10028/" + roleId, other);
        int events = PushApi.errorEvents.size();
        demo.tap(R.id.btn_entergame);
        DemoDriver.answer(roleId);
        DemoDriver.waitFor("error event", () -> PushApi.errorEvents.size() > events);
        JSONObject event = PushApi.errorEvents.get(events);
        assertEquals(30001, event.getInt("event_name"));
        assertEquals("角色不属于当前账号", event.getString("event_value"));
    }

    @Test
    public void updateDialogDownloadsTheNewVersion() throws Exception {
        DemoDriver demo = new DemoDriver();
        // A newer latest version and a size of 10000 bytes make init offer an update.
        SdkServer.get().settings.put(InitApi.LATEST_VERSION, 2.5);
        SdkServer.get().settings.put(InitApi.APK_SIZE, 10000);
        // free storage on the device: 100 blocks of 4096 bytes
        ShadowStatFs.registerStats(RuntimeEnvironment.getApplication().getFilesDir(), 100, 100, 100);
        demo.tap(R.id.btn_init);
        DemoDriver.waitView("ch_dialog_update_btn").performClick();
        DemoDriver.waitFor("download done", () -> DemoDriver.find("ch_dialog_alert_content") != null);
        assertEquals("安装包已经下载完成, 请立即更新应用", DemoDriver.text("ch_dialog_alert_content"));

        // The server's bytes are i cast to byte, which wraps: i = 200 gives -56, i = 256 gives 0.
        byte[] expected = new byte[10000];
        for (int i = 0; i < expected.length; i++) {
            expected[i] = (byte) i;
        }
        File apk = new File(GameUpdateManager.getInstance().getUpdateFilePath());
        assertArrayEquals(expected, Files.readAllBytes(apk.toPath()));
    }

    @Test
    public void updateDialogRefusesAnUpdateLargerThanTheFreeSpace() throws Exception {
        DemoDriver demo = new DemoDriver();
        SdkServer.get().settings.put(InitApi.LATEST_VERSION, 2.5);
        SdkServer.get().settings.put(InitApi.APK_SIZE, 10000);
        // one block of 4096 bytes free
        ShadowStatFs.registerStats(RuntimeEnvironment.getApplication().getFilesDir(), 100, 1, 1);
        demo.tap(R.id.btn_init);
        DemoDriver.waitView("ch_dialog_update_btn").performClick();

        DemoDriver.waitToast("手机存储空间不足, 请确保有足够的空间");
        // The update dialog stays open after the refusal.
        assertTrue(DemoDriver.find("ch_dialog_update_btn") != null);
    }
}
