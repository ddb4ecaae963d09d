/*
 * Caches one ChannelInfoWrapper per room id, where the room id is built by ChannelHelper.getRoomId
 * from the type and channel id. The first request for a room loads its ChannelInfo from the
 * database or creates a new channel, and later requests return the same wrapper. All map access is
 * synchronized on the map itself. The LinkedHashMap keeps wrappers in the order they were first
 * requested. clear empties only this cache, not the database.
 */
package com.dalrolio.ecg.chat.core;

import android.text.TextUtils;

import com.dalrolio.ecg.chat.core.model.ChannelInfo;
import com.dalrolio.ecg.chat.core.model.ChannelInfoWrapper;
import com.dalrolio.ecg.chat.core.model.helper.ChannelHelper;
import com.dalrolio.ecg.chat.model.channel.ChannelType;
import com.lanvetor.db.DBManager;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 已打开的频道（按房间 id），第一次用到时从数据库读出或新建
 */
public class ChannelManager {
    private static final ChannelManager INSTANCE = new ChannelManager();
    private final Map<String, ChannelInfoWrapper> wrappers = new LinkedHashMap<>();

    public static ChannelManager getInstance() {
        return INSTANCE;
    }

    /**
     * 每个用户只有一个的频道（国家、联盟、战场等），它的 id 来自当前用户
     */
    public static boolean isSpecialChannel(ChannelType channelType) {
        // Every type except SINGLE, GROUP, ALLIANCE_MANAGEMENT_GROUP and UNKNOWN counts as
        // special; null does not.
        return channelType != null && channelType != ChannelType.SINGLE && channelType != ChannelType.GROUP
                && channelType != ChannelType.ALLIANCE_MANAGEMENT_GROUP && channelType != ChannelType.UNKNOWN;
    }

    public ChannelInfoWrapper getChannelInfoWrapper(String channelId, ChannelType channelType) {
        // Empty ids, a null type and types with a negative value return null and are never cached.
        if (TextUtils.isEmpty(channelId) || channelType == null || channelType.value() < 0) {
            return null;
        }
        String roomId = ChannelHelper.getRoomId(channelType, channelId);
        synchronized (wrappers) {
            ChannelInfoWrapper wrapper = wrappers.get(roomId);
            if (wrapper == null) {
                // The database read happens inside the lock, so two threads asking for the same
                // room get a single wrapper. Other lookups wait while the read runs.
                ChannelInfo channelInfo = DBManager.getInstance().getChannel(channelId, channelType);
                wrapper = channelInfo != null ? new ChannelInfoWrapper(channelInfo) : ChannelInfoWrapper.createChannel(channelId, channelType);
                wrappers.put(roomId, wrapper);
            }
            return wrapper;
        }
    }

    public ChannelInfoWrapper getSpecialChannelInfoWrapper(ChannelType channelType) {
        // The channel id comes from ChannelHelper for the given type, so this uses the same cache
        // entry as an explicit call with that id.
        return getChannelInfoWrapper(ChannelHelper.getChannelId(channelType), channelType);
    }

    public List<ChannelInfoWrapper> getAllChannelInfoWrappers() {
        synchronized (wrappers) {
            // Returns a snapshot copy so callers can iterate without holding the lock.
            return new ArrayList<>(wrappers.values());
        }
    }

    /**
     * 退出或被解散的群：从缓存和数据库删除
     */
    public void deleteNormalGroupChannel(String channelId) {
        ChannelInfoWrapper wrapper;
        synchronized (wrappers) {
            wrapper = wrappers.remove(ChannelHelper.getRoomId(ChannelType.GROUP, channelId));
        }
        // Uses the cached ChannelInfo when there is one and reads the database only otherwise. If
        // neither source has the group, nothing is deleted.
        ChannelInfo channelInfo = wrapper != null ? wrapper.channelInfo : DBManager.getInstance().getChannel(channelId, ChannelType.GROUP);
        if (channelInfo != null) {
            DBManager.getInstance().deleteChannel(channelInfo);
        }
    }

    public void clear() {
        synchronized (wrappers) {
            wrappers.clear();
        }
    }
}
