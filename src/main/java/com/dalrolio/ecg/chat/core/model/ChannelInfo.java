package com.dalrolio.ecg.chat.core.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.dalrolio.ecg.chat.core.model.extra.MessageShowType;
import com.dalrolio.ecg.chat.core.model.impl.message.BaseMessage;
import com.dalrolio.ecg.chat.core.model.impl.message.ImageMessage;
import com.dalrolio.ecg.chat.model.channel.ChannelType;
import com.lanvetor.db.DBManager;
import com.lanvetor.db.ECKDBManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 一个频道：Channel 表的一行，加上内存里已加载的消息（按 serverTime 升序）
 */
public class ChannelInfo implements IConversation {
    private String channelId;
    private ChannelType channelType = ChannelType.UNKNOWN;
    private String roomId;
    private String memberUids;
    private String chatRoomOwner;
    private String customName;
    private long lastMessageTime = -1;
    private int unreadMessageCount;
    private long lastReadMessageTime = -1;
    private long lastAtMessageTime = -1;
    private long topTime;
    private int noDisturb;
    private String topMsgId;
    private String rules;
    private String permissions;
    private List<String> managers = new ArrayList<>();
    private String usersCanSpeak;
    private boolean hasMoreMessage;
    private TopMsgInfo topMsg;
    private final List<MessageInfo> messageList = new ArrayList<>();
    private final List<MessageInfo> earliestAtMessages = new ArrayList<>();

    public ChannelInfo() {
    }

    public ChannelInfo(Cursor cursor) {
        channelType = ChannelType.fromInt(cursor.getInt(cursor.getColumnIndex("ChannelType")));
        channelId = cursor.getString(cursor.getColumnIndex("ChannelId"));
        roomId = cursor.getString(cursor.getColumnIndex("roomId"));
        memberUids = cursor.getString(cursor.getColumnIndex("memberUids"));
        chatRoomOwner = cursor.getString(cursor.getColumnIndex("ChatRoomOwner"));
        customName = cursor.getString(cursor.getColumnIndex("CustomName"));
        lastMessageTime = cursor.getLong(cursor.getColumnIndex("LatestTime"));
        unreadMessageCount = Math.max(0, cursor.getInt(cursor.getColumnIndex("unreadMessageCount")));
        lastReadMessageTime = cursor.getLong(cursor.getColumnIndex("lastReadMessageTime"));
        lastAtMessageTime = cursor.getLong(cursor.getColumnIndex("lastAtMessageTime"));
        topTime = cursor.getLong(cursor.getColumnIndex("TopTime"));
        noDisturb = cursor.getInt(cursor.getColumnIndex("NoDisturb"));
        topMsgId = cursor.getString(cursor.getColumnIndex("topMsgIdFix"));
        rules = cursor.getString(cursor.getColumnIndex("rules"));
        permissions = cursor.getString(cursor.getColumnIndex("permissions"));
        String managerText = cursor.getString(cursor.getColumnIndex("managers"));
        if (!TextUtils.isEmpty(managerText)) {
            managers = new ArrayList<>(Arrays.asList(managerText.split(",")));
        }
        usersCanSpeak = cursor.getString(cursor.getColumnIndex("usersCanSpeak"));
    }

    public ContentValues getContentValues() {
        ContentValues values = new ContentValues();
        values.put("ChannelType", channelType.value());
        values.put("ChannelId", channelId);
        values.put("roomId", roomId);
        values.put("memberUids", memberUids);
        values.put("ChatRoomOwner", chatRoomOwner);
        values.put("CustomName", customName);
        values.put("LatestTime", lastMessageTime);
        values.put("unreadMessageCount", unreadMessageCount);
        values.put("lastReadMessageTime", lastReadMessageTime);
        values.put("lastAtMessageTime", lastAtMessageTime);
        values.put("TopTime", topTime);
        values.put("NoDisturb", noDisturb);
        values.put("topMsgIdFix", topMsgId);
        values.put("rules", rules);
        values.put("permissions", permissions);
        values.put("managers", TextUtils.join(",", managers));
        values.put("usersCanSpeak", usersCanSpeak);
        return values;
    }

    /**
     * 没有频道 id 或类型无效的频道不写数据库
     */
    public boolean needNotSaveDB() {
        return TextUtils.isEmpty(channelId) || channelType.value() < 0;
    }

    public String getChannelId() {
        return channelId;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public ChannelType getChannelType() {
        return channelType;
    }

    public void setChannelType(ChannelType channelType) {
        this.channelType = channelType;
    }

    public String getRoomId() {
        return roomId;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    public long getLastMessageTime() {
        return lastMessageTime;
    }

    public void setLastMessageTime(long lastMessageTime) {
        this.lastMessageTime = lastMessageTime;
    }

    public long getLastReadMessageTime() {
        return lastReadMessageTime;
    }

    public void setLastReadMessageTime(long lastReadMessageTime) {
        this.lastReadMessageTime = lastReadMessageTime;
    }

    public long getLastAtMessageTime() {
        return lastAtMessageTime;
    }

    public int getUnreadMessageCount() {
        return unreadMessageCount;
    }

    public synchronized MessageInfo getLastMessage() {
        return messageList.isEmpty() ? null : messageList.get(messageList.size() - 1);
    }

    public synchronized List<MessageInfo> getMessageList() {
        return new ArrayList<>(messageList);
    }

    /**
     * 已加载的消息，界面用的形式（图片消息为 ImageMessage）
     */
    @Override
    public List getMessages() {
        List<IMessage> messages = new ArrayList<>();
        for (MessageInfo messageInfo : getMessageList()) {
            messages.add(messageInfo.getShowType() == MessageShowType.IMAGE ? new ImageMessage(messageInfo) : new BaseMessage(messageInfo));
        }
        return messages;
    }

    public void addMessage(MessageInfo messageInfo) {
        addMessages(Collections.singletonList(messageInfo));
    }

    /**
     * 加入内存列表：已有的同一条消息（同 serverUUID 或同 localUUID）被替换，然后按 serverTime 排序
     */
    public synchronized void addMessages(List<MessageInfo> messageInfos) {
        for (MessageInfo messageInfo : messageInfos) {
            if (messageInfo == null) {
                continue;
            }
            int index = indexOf(messageInfo);
            if (index >= 0) {
                messageList.set(index, messageInfo);
            } else {
                messageList.add(messageInfo);
            }
        }
        Collections.sort(messageList, new Comparator<MessageInfo>() {
            @Override
            public int compare(MessageInfo m1, MessageInfo m2) {
                return Long.compare(m1.getServerTime(), m2.getServerTime());
            }
        });
    }

    private int indexOf(MessageInfo messageInfo) {
        for (int i = 0; i < messageList.size(); i++) {
            MessageInfo item = messageList.get(i);
            if (item == messageInfo
                    || (!TextUtils.isEmpty(item.getServerUUID()) && item.getServerUUID().equals(messageInfo.getServerUUID()))
                    || (!TextUtils.isEmpty(item.getLocalUUID()) && item.getLocalUUID().equals(messageInfo.getLocalUUID()))) {
                return i;
            }
        }
        return -1;
    }

    public synchronized boolean containMessage(MessageInfo messageInfo) {
        return messageInfo != null && indexOf(messageInfo) >= 0;
    }

    /**
     * 服务器回显了自己发的消息：内存里的那条换上服务器的 id、时间，并标记状态
     */
    public synchronized void updateMessageState(MessageInfo messageInfo, int state) {
        int index = indexOf(messageInfo);
        if (index >= 0) {
            messageInfo.setStatus(state);
            messageList.set(index, messageInfo);
        }
    }

    public synchronized void addEarliestAtMessage(MessageInfo messageInfo) {
        earliestAtMessages.add(messageInfo);
    }

    public synchronized void setEarliestAtMessage(MessageInfo messageInfo) {
        earliestAtMessages.clear();
        addEarliestAtMessage(messageInfo);
    }

    public synchronized List<MessageInfo> getEarliestAtMessages() {
        return new ArrayList<>(earliestAtMessages);
    }

    /**
     * 从数据库取最后一次已读之后最早一条 @ 自己的消息
     */
    public void updateEarliestAtMessage() {
        MessageInfo messageInfo = DBManager.getInstance().getChatEarliestAtInfo(this);
        synchronized (this) {
            earliestAtMessages.clear();
            if (messageInfo != null) {
                earliestAtMessages.add(messageInfo);
            }
        }
    }

    public void updateEarliestAtMessageList() {
        List<MessageInfo> messageInfos = DBManager.getInstance().getChatEarliestAtInfoList(this);
        synchronized (this) {
            earliestAtMessages.clear();
            if (messageInfos != null) {
                earliestAtMessages.addAll(messageInfos);
            }
        }
    }

    /**
     * 标记全部已读：清空未读数和 @ 标记，已读时间和 @ 已看时间移到最后一条消息
     */
    public void markAsRead() {
        synchronized (this) {
            unreadMessageCount = 0;
            earliestAtMessages.clear();
            lastReadMessageTime = Math.max(lastReadMessageTime, lastMessageTime);
            lastAtMessageTime = lastReadMessageTime;
        }
        ECKDBManager.getInstance().getChannelDB().updateChannel(this);
    }

    public synchronized void updateUnreadMessageCount() {
        unreadMessageCount++;
    }

    public synchronized void updateUnreadMessageCount(int count) {
        unreadMessageCount = count;
    }

    public boolean hasMoreMessage() {
        return hasMoreMessage;
    }

    public void setHasMoreMessage(boolean hasMoreMessage) {
        this.hasMoreMessage = hasMoreMessage;
    }

    public TopMsgInfo getTopMsg() {
        return topMsg;
    }

    public void setTopMsg(TopMsgInfo topMsg) {
        this.topMsg = topMsg;
    }

    public void setTopMsgId(String topMsgId) {
        this.topMsgId = topMsgId;
    }

    public List<String> getManagers() {
        return managers;
    }

    public String getCustomName() {
        return customName;
    }

    public String getChatRoomOwner() {
        return chatRoomOwner;
    }

    public String getMemberUids() {
        return memberUids;
    }

    /**
     * 用群信息覆盖本频道的群资料
     */
    public void updateGroupInfo(GroupInfo groupInfo) {
        if (groupInfo.getFounder() != null) {
            chatRoomOwner = groupInfo.getFounder();
        }
        if (groupInfo.getName() != null) {
            customName = groupInfo.getName();
        }
        if (groupInfo.getMembers() != null) {
            memberUids = TextUtils.join(",", groupInfo.getMembers());
        }
        if (groupInfo.getManagers() != null) {
            managers = new ArrayList<>(groupInfo.getManagers());
        }
        if (groupInfo.getUsersCanSpeak() != null) {
            usersCanSpeak = TextUtils.join(",", groupInfo.getUsersCanSpeak());
        }
        if (groupInfo.getRules() != null) {
            rules = groupInfo.getRules();
        }
        if (groupInfo.getPermissions() != null) {
            permissions = groupInfo.getPermissions();
        }
    }

    public long getTopTime() {
        return topTime;
    }

    public boolean isNoDisturb() {
        return noDisturb == 1;
    }

    @Override
    public void setTop(boolean top, long time, boolean sync) {
        topTime = top ? time : 0;
        ECKDBManager.getInstance().getChannelDB().updateChannel(this);
    }

    @Override
    public void setNoDisturb(boolean noDisturb, boolean sync) {
        this.noDisturb = noDisturb ? 1 : 0;
        ECKDBManager.getInstance().getChannelDB().updateChannel(this);
    }

    @Override
    public String toString() {
        return "ChannelInfo{" + channelType + "/" + channelId + ", room=" + roomId + ", unread=" + unreadMessageCount + "}";
    }
}
