/*
 * Feeds group_v2 frames straight into a GroupOperationHandler, with no server connection, and
 * checks both the group channel rows in DBManager and the calls a GroupListener receives. setUp
 * sets the server property and initialises the common manager, current user 100, the user's chat
 * API and the database, then registers the listener. tearDown removes the listener, closes the
 * database and clears the channel and user managers. Each call the listener gets becomes one
 * string in heard, so a test compares the exact sequence of events.
 */
package com.dalrolio.ecg.chat.core.handler.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import com.dalrolio.chat.common.core.ChatCommonManager;
import com.dalrolio.chat.common.model.UserInfo;
import com.dalrolio.ecg.chat.common.ChatConstUrl;
import com.dalrolio.ecg.chat.core.ChannelManager;
import com.dalrolio.ecg.chat.core.ChatApiManager;
import com.dalrolio.ecg.chat.core.config.SwitchManager;
import com.dalrolio.ecg.chat.core.listener.GroupListener;
import com.dalrolio.ecg.chat.core.model.ErrorResponse;
import com.dalrolio.ecg.chat.model.channel.ChannelType;
import com.dalrolio.ecg.chat.user.UserManager;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lanvetor.db.DBManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * group_v2.* results from the server: the group channel follows them and the group listeners hear of them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GroupOperationHandlerTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final GroupOperationHandler handler = new GroupOperationHandler();
    private final List<String> heard = new ArrayList<>();
    /**
     * A dynamic proxy implements the listener: each call is recorded as the method name followed
     * by each argument after a space, e.g. onGroupInvite with "g1", "100,200" and null becomes
     * "onGroupInvite g1 100,200 null".
     */
    private final GroupListener listener = (GroupListener) Proxy.newProxyInstance(GroupListener.class.getClassLoader(),
            new Class[]{GroupListener.class}, (proxy, method, args) -> {
                if (method.getDeclaringClass() == Object.class) {
                    // equals, hashCode and toString are answered here so the listener can be
                    // stored and later found again for removal: equals is identity, hashCode is
                    // always 1, toString is "listener".
                    return "equals".equals(method.getName()) ? proxy == args[0] : "hashCode".equals(method.getName()) ? 1 : "listener";
                }
                StringBuilder event = new StringBuilder(method.getName());
                for (Object arg : args) {
                    // An ErrorResponse argument is recorded by its error message, so a failure
                    // reads "onGroupKickFail 不是群主".
                    event.append(' ').append(arg instanceof ErrorResponse ? ((ErrorResponse) arg).getErrorMessage() : arg);
                }
                heard.add(event.toString());
                return null;
            });

    @Before
    public void setUp() {
        // The server property must be set before the managers are initialised.
        System.setProperty(ChatConstUrl.SERVER_PROPERTY, "http://127.0.0.1:9/");
        SwitchManager.get().reset();
        ChatCommonManager.getInstance().init(app, "1001");
        UserManager.getInstance().setCurrentUser(new UserInfo("100"));
        ChatApiManager.getInstance().initUser(app, "100");
        DBManager.getInstance().initDB(app);
        ChatApiManager.getInstance().getGroupManager().getApi().addGroupListener(listener);
    }

    @After
    public void tearDown() {
        ChatApiManager.getInstance().getGroupManager().getApi().removeGroupListener(listener);
        DBManager.getInstance().closeDB();
        // Clearing channels and the user manager keeps one test's group rows and user from
        // reaching the next test.
        ChannelManager.getInstance().clear();
        UserManager.getInstance().destroy();
    }

    private void push(String action, String data) {
        // Wraps the data as {"cmd": action, "data": data} and passes both the parsed object and
        // its text; data must itself be valid JSON.
        JsonObject json = JsonParser.parseString("{\"cmd\":\"" + action + "\",\"data\":" + data + "}").getAsJsonObject();
        handler.handlerMessage(action, json, json.toString());
    }

    private static String group(int channelType, String members) {
        // Always channel g1, founder 100, name 小队; members is the inner list text, so
        // "\"100\",\"200\"" gives ["100","200"] and "" gives an empty list.
        return "{\"channelId\":\"g1\",\"channelType\":" + channelType + ",\"founder\":\"100\",\"name\":\"小队\",\"members\":[" + members + "]}";
    }

    @Test
    public void inviteStoresMembersAndTellsTheListeners() {
        push("group_v2.invite", group(4, "\"100\",\"200\""));

        // The members are joined with commas both in the listener call and in the stored channel.
        assertEquals(Arrays.asList("onGroupInvite g1 100,200 null"), heard);
        assertEquals("100,200", DBManager.getInstance().getChannel("g1", ChannelType.GROUP).getMemberUids());
        assertEquals("小队", DBManager.getInstance().getChannel("g1", ChannelType.GROUP).getCustomName());
    }

    @Test
    public void quitDeletesTheChannelAndOtherChannelTypesAreIgnored() {
        push("group_v2.create", group(4, "\"100\""));
        // Quit with an empty member list removes the channel row created just before.
        push("group_v2.quit", group(4, ""));
        // A create for channel type 1 is not a group, so it adds no event and no row.
        push("group_v2.create", group(1, "\"100\""));

        assertEquals(Arrays.asList("onGroupCreate g1 4 100 null", "onGroupQuit g1"), heard);
        assertNull(DBManager.getInstance().getChannel("g1", ChannelType.GROUP));
    }

    @Test
    public void failuresReachTheListenersOnlyUnderTheirSwitches() {
        // An error payload with no channel data; each push below is heard only when its switch is
        // on.
        String error = "{\"errorMessage\":\"不是群主\"}";
        // Heard of by nobody, since adminPermissionBuryingPointEnable is still off.
        push("group_v2.kick", error);
        SwitchManager.get().setEnable("adminPermissionBuryingPointEnable", true);
        push("group_v2.kick", error);
        // A create failure is still silent here, because it depends on beInvitedEnable, not on the
        // kick switch.
        push("group_v2.create", error);
        SwitchManager.get().setEnable("beInvitedEnable", true);
        push("group_v2.create", error);

        // Exactly two events: the kick after its switch was turned on and the create after
        // beInvitedEnable.
        assertEquals(Arrays.asList("onGroupKickFail 不是群主", "onGroupCreateFail 不是群主"), heard);
    }
}
