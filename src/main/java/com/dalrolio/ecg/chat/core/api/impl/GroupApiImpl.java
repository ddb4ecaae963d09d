/*
 * Turns each group request into one long-connection message built by send, and, acting as a
 * GroupListener itself, relays every group event it is given to all listeners the UI registered.
 * Nothing here pairs a reply with its request, so listeners receive every event passed in,
 * whichever request caused it. The copy-on-write listener list lets events be fanned out while
 * listeners are added or removed.
 */
package com.dalrolio.ecg.chat.core.api.impl;

import com.dalrolio.ecg.chat.core.ChatTransportManager;
import com.dalrolio.ecg.chat.core.TimeManager;
import com.dalrolio.ecg.chat.core.api.GroupApi;
import com.dalrolio.ecg.chat.core.listener.GroupListener;
import com.dalrolio.ecg.chat.core.model.ErrorResponse;
import com.dalrolio.ecg.chat.core.transport.ChatTransportObserverImpl;
import com.dalrolio.ecg.chat.model.channel.ChannelType;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 群操作：请求经长连接发出（group_v2.*），服务器处理后把结果推送给相关成员，
 * 由 GroupOperationHandler 更新本地后回调到这里，再转给注册的界面监听
 */
public class GroupApiImpl implements GroupApi, GroupListener {
    /**
     * Holds each listener at most once; iteration runs over a snapshot, so a listener removing
     * itself inside a callback does not break the loop.
     */
    private final List<GroupListener> listeners = new CopyOnWriteArrayList<>();

    /**
     * Every action uses the same three-key payload, with null for fields it does not need; for
     * example quit sends channelId set and both name and members null. The current local time in
     * ms goes with the action, and each send gets its own new ChatTransportObserverImpl.
     */
    private void send(String action, String channelId, String name, List<String> memberIds) {
        Map<String, Object> params = new HashMap<>();
        params.put("channelId", channelId);
        params.put("name", name);
        params.put("members", memberIds);
        ChatTransportManager.getInstance().sendChatMessage(action, TimeManager.getInstance().getCurrentTimeMS(), params, new ChatTransportObserverImpl());
    }

    @Override
    public void createGroup(String name, List<String> memberIds) {
        // Creation has no channel yet, so channelId is sent as null and only name and members are
        // filled.
        send("group_v2.create", null, name, memberIds);
    }

    @Override
    public void invite(String channelId, List<String> memberIds) {
        // Invite and kick differ only in the action string: both send the channel and the member
        // list, with name null.
        send("group_v2.invite", channelId, null, memberIds);
    }

    @Override
    public void kick(String channelId, List<String> memberIds) {
        send("group_v2.kick", channelId, null, memberIds);
    }

    @Override
    public void quit(String channelId) {
        // Quit sends only the channel; name and members are null.
        send("group_v2.quit", channelId, null, null);
    }

    @Override
    public void modifyName(String channelId, String name) {
        // The action string is all lower case, unlike the method name.
        send("group_v2.modifyname", channelId, name, null);
    }

    @Override
    public void addGroupListener(GroupListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    @Override
    public void removeGroupListener(GroupListener listener) {
        // Removing a listener that was never added changes nothing.
        listeners.remove(listener);
    }

    /**
     * Each callback from here on passes its arguments unchanged to every registered listener in
     * registration order; with no listeners the event is dropped.
     */
    @Override
    public void onGroupCreate(String channelId, ChannelType channelType, String founder, List<String> refuseUserIds) {
        for (GroupListener listener : listeners) {
            listener.onGroupCreate(channelId, channelType, founder, refuseUserIds);
        }
    }

    /**
     * Failure callbacks carry only the ErrorResponse, so nothing in this relay tells a listener
     * which channel or request failed.
     */
    @Override
    public void onGroupCreateFail(ErrorResponse errorResponse) {
        for (GroupListener listener : listeners) {
            listener.onGroupCreateFail(errorResponse);
        }
    }

    @Override
    public void onGroupInvite(String channelId, String memberInfo, List<String> refuseUserIds) {
        for (GroupListener listener : listeners) {
            listener.onGroupInvite(channelId, memberInfo, refuseUserIds);
        }
    }

    @Override
    public void onGroupInviteFail(ErrorResponse errorResponse) {
        for (GroupListener listener : listeners) {
            listener.onGroupInviteFail(errorResponse);
        }
    }

    @Override
    public void onGroupKick(String channelId, String memberInfo) {
        for (GroupListener listener : listeners) {
            listener.onGroupKick(channelId, memberInfo);
        }
    }

    @Override
    public void onGroupKickFail(ErrorResponse errorResponse) {
        for (GroupListener listener : listeners) {
            listener.onGroupKickFail(errorResponse);
        }
    }

    @Override
    public void onGroupQuit(String channelId) {
        for (GroupListener listener : listeners) {
            listener.onGroupQuit(channelId);
        }
    }

    @Override
    public void onGroupRename(String channelId, String name) {
        for (GroupListener listener : listeners) {
            listener.onGroupRename(channelId, name);
        }
    }

    /**
     * Relayed like the other callbacks even though its name lacks the on prefix.
     */
    @Override
    public void modifyFounder(String channelId, String founder) {
        for (GroupListener listener : listeners) {
            listener.modifyFounder(channelId, founder);
        }
    }

    /**
     * This and the callbacks below carry only the channelId, not the details of what changed.
     */
    @Override
    public void onGroupManagersAdd(String channelId) {
        for (GroupListener listener : listeners) {
            listener.onGroupManagersAdd(channelId);
        }
    }

    @Override
    public void onGroupManagersDel(String channelId) {
        for (GroupListener listener : listeners) {
            listener.onGroupManagersDel(channelId);
        }
    }

    @Override
    public void onGroupRulesUpdate(String channelId) {
        for (GroupListener listener : listeners) {
            listener.onGroupRulesUpdate(channelId);
        }
    }

    @Override
    public void onGroupUsersCanSpeakAdd(String channelId) {
        for (GroupListener listener : listeners) {
            listener.onGroupUsersCanSpeakAdd(channelId);
        }
    }

    @Override
    public void onGroupUsersCanSpeakDel(String channelId) {
        for (GroupListener listener : listeners) {
            listener.onGroupUsersCanSpeakDel(channelId);
        }
    }
}
