/*
 * Robolectric tests that drive the demo's buttons through DemoDriver and check both the UI and
 * what reached the in-process server. Each test starts from a fresh DemoDriver with a completed
 * login from the @Before method, then enters the game with a role id from newRoleId so it does not
 * reuse a role an earlier test left on the server. Server effects are read from GameApi.roles and
 * from recorded gameHeart calls, whose tp parameter tells the heartbeats apart.
 */
package com.weldeno.demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.os.Looper;

import com.weldeno.internal.GameParams;
import com.weldeno.internal.SdkLifeCycle;
import com.weldeno.internal.SdkParams;
import com.weldeno.stub.GameApi;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;

/**
 * A4 enter game, A5 update role, A12 lifecycle forwarding, each from the demo's buttons after a login.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.weldeno.moduel.game") // its 5 s rules then read the looper's clock
public class DemoGameJobsTest {
    private DemoDriver demo;

    @Before
    public void login() throws Exception {
        demo = new DemoDriver();
        demo.login();
    }

    private static AlarmManager alarms() {
        return (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
    }

    /**
     * Polls because the heartbeat goes out on HTTP workers; it waits until the newest gameHeart
     * call whose un parameter is this user carries the given tp, so an older call with another tp
     * does not count.
     */
    private static void heart(String user, String tp) {
        DemoDriver.waitFor("heart tp " + tp, () -> {
            com.weldeno.stub.SdkServer.Call c = DemoDriver.lastCall("passport/stat/gameHeart", "un", user);
            return c != null && tp.equals(c.get("tp"));
        });
    }

    @Test
    public void enterGameRefusesEmptyRoleIdThenStartsHeartbeatAndAlarm() {
        demo.tap(R.id.btn_entergame);
        DemoDriver.answer("");
        // The empty answer is refused with a toast and the game is not entered, so pay stays
        // disabled.
        assertTrue(DemoDriver.toastShown("不能为空"));
        assertFalse(demo.activity.findViewById(R.id.btn_pay).isEnabled());

        String roleId = DemoDriver.newRoleId();
        demo.enterGame(roleId);
        assertTrue(DemoDriver.toastShown("进入游戏成功"));
        assertTrue(demo.activity.findViewById(R.id.btn_updateRole).isEnabled());
        String user = GameParams.getInstance().getUserName();
        // The server keeps roles under "10028/" followed by the role id.
        GameApi.Role role = GameApi.roles.get("10028/" + roleId);
        assertEquals(user, role.userName);
        assertEquals("叶孤城", role.name);
        assertEquals(20, role.level);
        // Entering the game sends a heartbeat with tp 1 and schedules an alarm.
        heart(user, "1");
        assertNotNull(shadowOf(alarms()).getNextScheduledAlarm());
    }

    @Test
    public void updateRoleReportsSuccessAndTheServersRefusal() {
        String roleId = DemoDriver.newRoleId();
        demo.enterGame(roleId);
        demo.tap(R.id.btn_updateRole);
        DemoDriver.waitToast("updateRole success");

        // Deleting the role on the server makes the next update fail, and the toast carries the
        // server's message after "updateRole failed:".
        GameApi.roles.remove("10028/" + roleId);
        demo.tap(R.id.btn_updateRole);
        DemoDriver.waitToast("updateRole failed:角色未进入游戏");
    }

    @Test
    public void lifecycleForwardingMovesTheSdkBetweenForegroundAndBackground() {
        demo.enterGame(DemoDriver.newRoleId());
        String user = GameParams.getInstance().getUserName();
        heart(user, "1");
        // Real time first lets the first heartbeat's answer arrive; then 6 s of looper time passes
        // the 5 s the instrumented game module measures on that clock.
        DemoDriver.settle(500);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));

        // Going to background sends tp 3 and cancels the alarm; coming back sends tp 2 and
        // schedules it again.
        demo.controller.pause().stop();
        heart(user, "3");
        assertNull(shadowOf(alarms()).getNextScheduledAlarm());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        demo.controller.start().resume();
        heart(user, "2");
        assertNotNull(shadowOf(alarms()).getNextScheduledAlarm());
        // The SDK tracks the resumed demo activity as its game activity.
        assertSame(demo.activity, SdkLifeCycle.getInstance().getGameActivity());

        // The +land qualifier followed by a configuration change is how the SDK is told the screen
        // is now landscape.
        RuntimeEnvironment.setQualifiers("+land");
        demo.controller.configurationChange();
        assertTrue(SdkParams.getInstance().isLandscape());
    }
}
