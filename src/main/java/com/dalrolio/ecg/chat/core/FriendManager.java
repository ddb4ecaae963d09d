/*
 * Builds two contact lists inside one lazy Single that runs only when subscribed, reading both
 * from the local database. The first is members of the current user's alliance; the second is
 * recent private-chat partners. Recent partners come from SINGLE channels sorted newest first by
 * last message time, capped by contactListLimitCount from the chat config, and exclude anyone in
 * the current user's alliance. The returned pair holds the member list first and the recent list
 * second.
 */
package com.dalrolio.ecg.chat.core;

import android.text.TextUtils;
import android.util.Pair;

import com.dalrolio.chat.common.model.UserInfo;
import com.dalrolio.ecg.chat.core.model.ChannelInfo;
import com.dalrolio.ecg.chat.core.model.IFriendList;
import com.dalrolio.ecg.chat.core.model.impl.Friend;
import com.dalrolio.ecg.chat.model.channel.ChannelType;
import com.dalrolio.ecg.chat.user.UserManager;
import com.lanvetor.db.DBManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.Callable;

import io.reactivex.Single;

/**
 * 联系人：最近私聊过的人（按最后消息时间，最多 contactListLimitCount 个）和本联盟成员，都从本地数据库读
 */
public class FriendManager {

    public Single<Pair<IFriendList, IFriendList>> queryAllianceMembersAndRecentFriendList() {
        return Single.fromCallable(new Callable<Pair<IFriendList, IFriendList>>() {
            @Override
            public Pair<IFriendList, IFriendList> call() {
                // Copied so that sorting does not reorder the list returned by the database
                // manager.
                List<ChannelInfo> channels = new ArrayList<>(DBManager.getInstance().getAllChannel());
                Collections.sort(channels, new Comparator<ChannelInfo>() {
                    @Override
                    public int compare(ChannelInfo c1, ChannelInfo c2) {
                        // Arguments are swapped to sort by time in descending order.
                        return Long.compare(c2.getLastMessageTime(), c1.getLastMessageTime());
                    }
                });
                int limit = ChatApiManager.getInstance().getConfigManager().getConfig().getContactListLimitCount();
                List<UserInfo> recent = new ArrayList<>();
                boolean hasNew = false;
                String allianceId = UserManager.getInstance().getCurrentUserAllianceId();
                for (ChannelInfo channel : channels) {
                    // The cap is checked before the user lookup, and only users actually added
                    // count toward it. For example, with a limit of 2, a skipped alliance member
                    // or unknown user does not use up a slot.
                    if (channel.getChannelType() == ChannelType.SINGLE && recent.size() < limit) {
                        UserInfo user = UserManager.getInstance().getUser(channel.getChannelId());
                        // 本联盟的人只列在联盟成员里
                        if (user != null && (TextUtils.isEmpty(allianceId) || !allianceId.equals(user.getAllianceId()))) {
                            recent.add(user);
                            // True if any listed recent partner has unread messages; channels past
                            // the cap and skipped users never set it.
                            hasNew |= channel.getUnreadMessageCount() > 0;
                        }
                    }
                }
                List<UserInfo> members = new ArrayList<>();
                if (!TextUtils.isEmpty(allianceId)) {
                    for (UserInfo member : DBManager.getInstance().getAllianceMembers(allianceId)) {
                        // Leaves the current user out of the member list.
                        if (!UserManager.getInstance().isCurrentUser(member.getUserId())) {
                            members.add(member);
                        }
                    }
                }
                // The member list always gets false as its flag, while the recent list gets
                // hasNew.
                return Pair.create(Friend.listOf(members, false), Friend.listOf(recent, hasNew));
            }
        });
    }
}
