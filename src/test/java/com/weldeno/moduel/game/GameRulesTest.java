/*
 * Checks what happens after entering a game: heartbeats on foreground and on the heart alarm, the
 * token refresh, and the role info taken from the enter-game answer. The @Before method logs in,
 * enters the game with a new role id, and waits for CHHeartManager's serverTime to be set by the
 * first heartbeat. hearts counts the gameHeart calls SdkServer recorded for this user, so each
 * test compares counts taken before and after a step. Time moves only through the main looper's
 * clock via idle, which the instrumented package's 5-second rules read.
 */
package com.weldeno.moduel.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.os.Looper;

import com.weldeno.api.EnterGameCallBack;
import com.weldeno.api.WeldeNo;
import com.weldeno.demo.DemoDriver;
import com.weldeno.internal.GameParams;
import com.weldeno.stub.GameApi;
import com.weldeno.stub.SdkServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;

/**
 * The rules after enter game: which heartbeats go out on foreground, background and the heart alarm, the token
 * refresh on the alarm, and what the enter-game answer puts into the role's info.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.weldeno.moduel.game") // its 5 s rules then read the looper's clock
public class GameRulesTest {
    private DemoDriver demo;
    private String user;

    @Before
    public void enter() throws Exception {
        demo = new DemoDriver();
        demo.login();
        demo.enterGame(DemoDriver.newRoleId());
        // The user name is kept so hearts can count only this user's calls among all those the
        // server recorded.
        user = GameParams.getInstance().getUserName();
        // A non-empty serverTime marks that the enter-game heartbeat has been answered.
        DemoDriver.waitFor("enter heart", () -> CHHeartManager.getInstance().serverTime.length() > 0);
    }

    private int hearts() {
        int n = 0;
        for (SdkServer.Call c : SdkServer.get().calls) {
            // A call counts when its path is the heartbeat path and its un parameter equals this
            // user; calling equals on user keeps a call without un from throwing.
            n += c.path.equals("passport/stat/gameHeart") && user.equals(c.get("un")) ? 1 : 0;
        }
        return n;
    }

    private static void idle(int seconds) {
        // idleFor advances the main looper's clock by that many seconds and runs the tasks that
        // fall due in that span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    @Test
    public void heartbeatsFollowTheForegroundRulesAndTheAlarmRefreshesTheToken() throws Exception {
        int hearts = hearts();
        // Going to background and back to foreground would send a heartbeat, but with only 1 s
        // idled the previous one is within 5 s, so the count must not change.
        demo.controller.pause().stop();
        demo.controller.start().resume();
        idle(1);
        assertEquals("no heart within 5 s of the last one", hearts, hearts());

        idle(30 * 60); // past the 29 minutes after which the token is refreshed
        String oldToken = GameParams.getInstance().getProperty("token");
        AlarmManager alarms = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
        // The heart alarm's PendingIntent is sent by hand, because Robolectric only records
        // scheduled alarms.
        shadowOf(alarms).getNextScheduledAlarm().operation.send();
        DemoDriver.waitFor("alarm heart", () -> hearts() == hearts + 1);
        SdkServer.Call heart = DemoDriver.lastCall("passport/stat/gameHeart", "un", user);
        // The alarm heartbeat carries tp 0 and echoes serverTime as st, and after 30 idled minutes
        // dura_seg is at least 1800 seconds.
        assertEquals("0", heart.get("tp"));
        assertEquals(CHHeartManager.getInstance().serverTime, heart.get("st"));
        assertTrue(Integer.parseInt(heart.get("dura_seg")) >= 1800);
        assertTrue(GameApi.playedSeconds.get(user) >= 1800);

        // The refresh is polled until the token changes; the new token must map to this user and
        // the old one to no user.
        DemoDriver.waitFor("token refresh", () -> !oldToken.equals(GameParams.getInstance().getProperty("token")));
        assertEquals(user, GameApi.userOf(GameParams.getInstance().getProperty("token")));
        assertEquals(null, GameApi.userOf(oldToken));
    }

    @Test
    public void theEnterGameAnswerFillsTheRoleInfo() throws Exception {
        GameInfo info = GameParams.getInstance().getGameInfo();
        // GameApi keys roles as server id, a slash, then role id, here "10028/" plus the role id.
        GameApi.Role role = GameApi.roles.get("10028/" + info.roleId);
        // The server id "10028" passed at enter game comes back prefixed as "s10028".
        assertEquals("s10028", info.serverId);
        assertEquals(role.sdkRoleId, info.sdkRoleId);
        assertEquals("[30,27,22,41,42,36,20,24]", info.paySort);

        // With 600 played seconds on the server, entering again must give lastLoginDuration
        // 600000, that is seconds times 1000.
        GameApi.playedSeconds.put(user, 600L);
        // A one-element array lets the anonymous callback report success to the waitFor below.
        boolean[] entered = new boolean[1];
        WeldeNo.enterGame(demo.activity, "10028", "双线一区", info.roleId, "叶孤城", 21, new EnterGameCallBack() {
            @Override
            public void success() {
                entered[0] = true;
            }

            @Override
            public void exit() {
            }
        });
        DemoDriver.waitFor("enter again", () -> entered[0]);
        // The level 21 passed to this second enterGame must update the existing role.
        assertEquals(21, role.level);
        assertEquals(600000L, GameParams.getInstance().getLoginAuthData().lastLoginDuration);
    }
}
