/*
 * Contact-list row model that wraps an IFriend, with fixed rows built as SpecialItem subclasses
 * that wrap no friend. Each row has a title and a choice id. A friend row takes both from its
 * friend. A fixed row takes its title from a language key, and its id, when it has a channel type,
 * from ChannelHelper. Equality and hash use the exact class plus the choice id. Two rows of the
 * same fixed class therefore compare equal, and FriendViewHelper can rebuild rows to map ids back
 * to titles.
 */
package com.dalrolio.ecg.chatui.viewmodel.impl.friend;

import com.dalrolio.ecg.chat.core.model.IFriend;
import com.dalrolio.ecg.chat.core.model.helper.ChannelHelper;
import com.dalrolio.ecg.chat.model.channel.ChannelType;
import com.dalrolio.ecg.chatui.language.LanguageManager;
import com.dalrolio.ecg.chatui.viewmodel.IFriendView;

/**
 * 好友行；内部类为联系人页顶部的固定行（群聊、屏蔽列表与各频道），同类的固定行彼此相等
 */
public class BaseFriendItem implements IFriendView {
    private final IFriend friend;
    private final Type type;

    /**
     * friend may be null, which is the case for every fixed row.
     */
    protected BaseFriendItem(IFriend friend, Type type) {
        this.friend = friend;
        this.type = type;
    }

    /**
     * Always makes a plain BaseFriendItem and never a fixed-row subclass, so the FriendViewHelper
     * predicates are false for the result.
     */
    public static IFriendView wrap(IFriend friend, Type type) {
        return new BaseFriendItem(friend, type);
    }

    @Override
    public IFriend getFriend() {
        return friend;
    }

    /** 行上显示的名字 */
    public String getTitle() {
        // A row without a friend has an empty title here; fixed rows replace this with their
        // language text.
        return friend == null ? "" : friend.getName();
    }

    /** 分享选择时记录的 id：好友为用户 id，频道行为频道 id */
    public String getChoiceId() {
        // Null when there is no friend, which is also the fallback for fixed rows that have no
        // channel type.
        return friend == null ? null : friend.getFriendId();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Classes must match exactly. A ClanSpecialItem never equals a StateSpecialItem, and a
        // plain row never equals a fixed row, even when their ids match.
        if (o == null || o.getClass() != getClass()) {
            return false;
        }
        BaseFriendItem other = (BaseFriendItem) o;
        String id = getChoiceId();
        // Two null ids are equal. For example, any two GroupSpecialItem rows are equal, because
        // both have a null choice id.
        return id == null ? other.getChoiceId() == null : id.equals(other.getChoiceId());
    }

    @Override
    public int hashCode() {
        String id = getChoiceId();
        // Matches equals: the same class and id always give the same hash, and a null id adds 0.
        return getClass().hashCode() * 31 + (id == null ? 0 : id.hashCode());
    }

    /**
     * Base for the fixed rows: a language key for the title and an optional channel type for the
     * choice id.
     */
    public static class SpecialItem extends BaseFriendItem {
        private final String titleKey;
        private final ChannelType channelType;

        SpecialItem(String titleKey, ChannelType channelType) {
            // Fixed rows wrap no friend, so getFriend returns null for them.
            super(null, Type.DEFAULT);
            this.titleKey = titleKey;
            this.channelType = channelType;
        }

        public ChannelType getChannelType() {
            return channelType;
        }

        @Override
        public String getTitle() {
            return LanguageManager.getLangKey(titleKey);
        }

        @Override
        public String getChoiceId() {
            // Group and shield rows have no channel type, so their choice id is null and
            // getTargetNameById never matches them.
            return channelType == null ? null : ChannelHelper.getChannelId(channelType);
        }
    }

    public static class GroupSpecialItem extends SpecialItem {
        public GroupSpecialItem() {
            // The group-chat entry is a list row rather than a channel, so it has no channel type.
            super("group_chat", null);
        }
    }

    public static class ShieldFriendSpecialItem extends SpecialItem {
        public ShieldFriendSpecialItem() {
            super("shield_list", null);
        }
    }

    public static class StateSpecialItem extends SpecialItem {
        public StateSpecialItem() {
            // The first constructor argument is a language key, not display text; getTitle
            // resolves it through LanguageManager.
            super("105300", ChannelType.COUNTRY);
        }
    }

    public static class ClanSpecialItem extends SpecialItem {
        public ClanSpecialItem() {
            super("115000", ChannelType.ALLIANCE);
        }
    }

    public static class KVKSpecialItem extends SpecialItem {
        public KVKSpecialItem() {
            super("105463", ChannelType.BATTLEFIELD_KVK);
        }
    }

    public static class MigrateServerSpecialItem extends SpecialItem {
        public MigrateServerSpecialItem() {
            super("QF_Word_Season_Name", ChannelType.MigrateServer);
        }
    }

    public static class CorpsSpecialItem extends SpecialItem {
        public CorpsSpecialItem() {
            super("Corps_Chat", ChannelType.BATTLEFIELD_CORPS);
        }
    }

    public static class TvtSpecialItem extends SpecialItem {
        public TvtSpecialItem() {
            super("tvtGameName", ChannelType.BATTLEFIELD_TVT);
        }
    }

    public static class DtcSpecialItem extends SpecialItem {
        public DtcSpecialItem() {
            super("dtc_chat", ChannelType.BATTLEFIELD_DTC);
        }
    }

    public static class TvtCrSpecialItem extends SpecialItem {
        public TvtCrSpecialItem() {
            super("TCRtext003", ChannelType.TvTCreateRoom);
        }
    }

    public static class PlunderLandSpecialItem extends SpecialItem {
        public PlunderLandSpecialItem() {
            super("Bgt_chat", ChannelType.PLUNDER_LAND);
        }
    }

    public static class CampSpecialItem extends SpecialItem {
        public CampSpecialItem() {
            super("Camp_Chat", ChannelType.BATTLEFIELD_CAMP);
        }
    }
}
