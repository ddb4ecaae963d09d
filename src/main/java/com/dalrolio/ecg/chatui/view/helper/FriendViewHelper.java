/*
 * Static helpers for the contact list and the share/forward dialogs. The is... predicates classify
 * a row by its fixed-row class from BaseFriendItem. getTargetNameById turns a chosen id into a
 * display name: channel rows first, then group channels stored in the database, then user names.
 * getShareOrForwardContent builds the preview text. Forwarded messages become sender-prefixed
 * lines; otherwise it uses the single share content.
 */
package com.dalrolio.ecg.chatui.view.helper;

import android.text.TextUtils;

import com.dalrolio.chat.common.model.UserInfo;
import com.dalrolio.ecg.chat.core.model.ChannelInfo;
import com.dalrolio.ecg.chat.core.model.MessageInfo;
import com.dalrolio.ecg.chat.model.channel.ChannelType;
import com.dalrolio.ecg.chat.user.UserManager;
import com.dalrolio.ecg.chatui.language.LanguageManager;
import com.dalrolio.ecg.chatui.view.MessageExtraSpan;
import com.dalrolio.ecg.chatui.viewmodel.IFriendView;
import com.dalrolio.ecg.chatui.viewmodel.impl.friend.BaseFriendItem;
import com.lanvetor.db.DBManager;

import java.util.List;

/**
 * 联系人行的分类，以及分享/转发确认框里的预览文字
 */
public class FriendViewHelper {

    /** 本页没有新朋友行 */
    public static boolean isNewFriend(IFriendView view) {
        // Returns false whatever view is passed.
        return false;
    }

    public static boolean isGroupChat(IFriendView view) {
        // Each of these checks uses instanceof, so a null view gives false, and so would a
        // subclass of the checked row.
        return view instanceof BaseFriendItem.GroupSpecialItem;
    }

    public static boolean isShieldFriend(IFriendView view) {
        return view instanceof BaseFriendItem.ShieldFriendSpecialItem;
    }

    public static boolean isStateFriend(IFriendView view) {
        return view instanceof BaseFriendItem.StateSpecialItem;
    }

    public static boolean isClanFriend(IFriendView view) {
        return view instanceof BaseFriendItem.ClanSpecialItem;
    }

    public static boolean isKvkFriend(IFriendView view) {
        return view instanceof BaseFriendItem.KVKSpecialItem;
    }

    public static boolean isMigrateServerFriend(IFriendView view) {
        return view instanceof BaseFriendItem.MigrateServerSpecialItem;
    }

    public static boolean isCorpsFriend(IFriendView view) {
        return view instanceof BaseFriendItem.CorpsSpecialItem;
    }

    public static boolean isTvtFriend(IFriendView view) {
        return view instanceof BaseFriendItem.TvtSpecialItem;
    }

    public static boolean isDtcFriend(IFriendView view) {
        return view instanceof BaseFriendItem.DtcSpecialItem;
    }

    public static boolean isTvtCrFriend(IFriendView view) {
        return view instanceof BaseFriendItem.TvtCrSpecialItem;
    }

    public static boolean isPlunderFriend(IFriendView view) {
        return view instanceof BaseFriendItem.PlunderLandSpecialItem;
    }

    public static boolean isCampFriend(IFriendView view) {
        return view instanceof BaseFriendItem.CampSpecialItem;
    }

    /** 用户名，未知用户返回 id 本身 */
    public static String getFriendNameById(String userId) {
        // A null or empty id skips the user lookup.
        UserInfo user = TextUtils.isEmpty(userId) ? null : UserManager.getInstance().getUser(userId);
        // An unknown user, or one with an empty name, gets the id back. For example, "u1" returns
        // "u1", and a null id returns null.
        return user == null || TextUtils.isEmpty(user.getUserName()) ? userId : user.getUserName();
    }

    /**
     * 分享目标的名字，与它的行一致：频道行的标题（国家、联盟等），群名，或玩家名；
     * 与 FriendFragment 发送时一样先认频道 id
     */
    public static String getTargetNameById(String id) {
        // Fresh rows are built on every call, and each one's choice id comes from ChannelHelper
        // for its channel type. The group and shield rows are not in this list because they have
        // no channel id.
        BaseFriendItem[] channelRows = {new BaseFriendItem.StateSpecialItem(), new BaseFriendItem.ClanSpecialItem(),
                new BaseFriendItem.KVKSpecialItem(), new BaseFriendItem.MigrateServerSpecialItem(), new BaseFriendItem.CorpsSpecialItem(),
                new BaseFriendItem.TvtSpecialItem(), new BaseFriendItem.DtcSpecialItem(), new BaseFriendItem.TvtCrSpecialItem(),
                new BaseFriendItem.PlunderLandSpecialItem(), new BaseFriendItem.CampSpecialItem()};
        for (BaseFriendItem row : channelRows) {
            // An empty id never matches a channel row, even a row whose own id is empty.
            if (!TextUtils.isEmpty(id) && id.equals(row.getChoiceId())) {
                return row.getTitle();
            }
        }
        // An id that matches no channel row is looked up as a group channel.
        ChannelInfo group = DBManager.getInstance().getChannel(id, ChannelType.GROUP);
        // The group's custom name is returned as stored. Only an id with no group behind it is
        // treated as a user id.
        return group != null ? group.getCustomName() : getFriendNameById(id);
    }

    /**
     * 转发时为各条消息内容按行拼接；分享时 showType 3 的内容是语言 key，其余为原文
     */
    public static String getShareOrForwardContent(String content, int showType, String extra, int gameType, String gameExtra,
                                                  List<MessageInfo> messageInfos) {
        // When messages are given, the single share content and its show type are ignored.
        if (messageInfos != null && !messageInfos.isEmpty()) {
            StringBuilder builder = new StringBuilder();
            for (MessageInfo messageInfo : messageInfos) {
                // A newline goes only between entries, so the result neither starts nor ends with
                // one.
                if (builder.length() > 0) {
                    builder.append('\n');
                }
                // Example with two messages: "Alice: hi\nBob: <text>". Here Bob's message has show
                // type 5, so it shows the language text for a fixed key instead of its own
                // content.
                builder.append(getFriendNameById(messageInfo.getSenderUserId())).append(": ")
                        .append(messageInfo.getShowType() == 5 ? LanguageManager.getLangKey("132157") : messageInfo.getContent());
            }
            return builder.toString();
        }
        // Show type 3 treats the content as a language key; every other show type uses it as plain
        // text.
        return MessageExtraSpan.getContentByType(content, showType == 3 ? MessageExtraSpan.TYPE_LANG_KEY : MessageExtraSpan.TYPE_TEXT);
    }
}
