/*
 * Turns a friend list into the rows of a contact or friend-picker screen, and decides which
 * special channel rows appear above those rows. A caller wraps friends through getFriendList and
 * builds Entry objects, whose level defaults to the friend's alliance rank. It orders them with
 * sortFriendList, then passes them to a subGroupFriendList overload, which emits either flat
 * section rows or expandable recent and clan headers. For the flat "FriendFragment" case, channel
 * rows are prepended from the chat tab list or the per-game special-channel config, filtered by
 * feature switches, user flags and the show type set through setShowType. Static helpers check
 * whether a user may be chatted with or counts as pre-selected, and send a chosen channel to the
 * game as JSON before closing the chat screens.
 */
package com.dalrolio.ecg.chatui.view.helper;

import android.text.TextUtils;

import com.chad.library.adapter.flexibleadapter.flexibleadapter.items.AbstractFlexibleItem;
import com.dalrolio.chat.common.model.UserInfo;
import com.dalrolio.chat.log.SDKLog;
import com.dalrolio.chat.unity.comm.UnityManager;
import com.dalrolio.ecg.chat.core.ChatApiManager;
import com.dalrolio.ecg.chat.core.config.SwitchManager;
import com.dalrolio.ecg.chat.core.model.IFriend;
import com.dalrolio.ecg.chat.core.model.IFriendList;
import com.dalrolio.ecg.chat.core.model.helper.CapabilityHelper;
import com.dalrolio.ecg.chat.keyTwdServerAndKvkMap.KeyTwdServerAndKvkMapManager;
import com.dalrolio.ecg.chat.model.channel.ChannelType;
import com.dalrolio.ecg.chat.user.UserManager;
import com.dalrolio.ecg.chatui.adapter.FriendSectionItem;
import com.dalrolio.ecg.chatui.items.ChoiceFriendExpandableHeaderItem;
import com.dalrolio.ecg.chatui.items.ChoiceFriendItem;
import com.dalrolio.ecg.chatui.items.ChoiceFriendRLevelItem;
import com.dalrolio.ecg.chatui.items.SelectAllRLevelItem;
import com.dalrolio.ecg.chatui.language.LanguageManager;
import com.dalrolio.ecg.chatui.manager.ChatFragmentManager;
import com.dalrolio.ecg.chatui.ui.manager.ChatTabManager;
import com.dalrolio.ecg.chatui.ui.model.ChatTab;
import com.dalrolio.ecg.chatui.viewmodel.IFriendView;
import com.dalrolio.ecg.chatui.viewmodel.impl.friend.BaseFriendItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Instance state is the source list, the wrap type and the show type. The static helpers use none
 * of it and can be called without an instance.
 */
public class FriendListViewHelper {

    /**
     * Source of friends. It is null until a setFriendList overload is called, and it is read by
     * hasNewFriend and getFriendList.
     */
    private IFriendList friendList;
    /**
     * Type handed to BaseFriendItem.wrap for every friend that getFriendList returns. The
     * one-argument setter resets it to DEFAULT.
     */
    private IFriendView.Type type;

    /**
     * Log tag shared by the debug and error logs in the static methods below.
     */
    private final static String TAG = "FriendListViewHelper";

    // 9 = 红包, 10 = 幸运卡, 11 = 女巫卡
    private int mShowtype;

    /**
     * Replaces the source list and also resets the wrap type to DEFAULT, so a type chosen earlier
     * through the two-argument overload does not carry over.
     */
    public void setFriendList(IFriendList friendList) {
        this.friendList = friendList;
        type = IFriendView.Type.DEFAULT;
    }

    /**
     * Replaces both the source list and the wrap type. A later call to the one-argument overload
     * sets the type back to DEFAULT.
     */
    public void setFriendList(IFriendList friendList, IFriendView.Type type) {
        this.friendList = friendList;
        this.type = type;
    }

    /**
     * Reports false rather than throwing when no list has been set yet.
     */
    public boolean hasNewFriend() {
        return friendList == null ? false : friendList.hasNewFriend();
    }

    /**
     * Wraps each IFriend of the current source using the current type, keeping source order; a
     * null inner list gives a new empty list. Expects setFriendList to have been called first,
     * since friendList is read directly here.
     */
    public List<IFriendView> getFriendList() {
        if (friendList.getFriendList() == null) {
            return new ArrayList<>();
        } else {
            // Sizes the result to the source so the array list does not have to grow while it is
            // filled.
            int size = friendList.getFriendList().size();
            List<IFriendView> friendViews = new ArrayList<>(size);
            for (IFriend friend : friendList.getFriendList()) {
                // The returned ArrayList is created on each call, so adding or removing rows in it
                // leaves the source list untouched.
                friendViews.add(BaseFriendItem.wrap(friend, type));
            }
            return friendViews;
        }
    }

    /**
     * Sorts in place so entries with level zero or below come first in ascending order, followed
     * by positive levels in descending order. Example: levels 3, 0, 5, -1, 1 become -1, 0, 5, 3,
     * 1. Collections.sort is stable, so equal levels keep their incoming order. The
     * subGroupFriendList overloads depend on this order: they open the recent section for the
     * leading non-positive run, and the clan section once the first positive level appears.
     */
    public static void sortFriendList(List<Entry> subList) {
        Collections.sort(subList, new Comparator<Entry>() {
            @Override
            public int compare(Entry entry1, Entry entry2) {
                // Here entry1 is higher. If entry2 is zero or below, it goes first (returning 1
                // puts entry1 after it); otherwise both are positive and the higher level leads.
                if (entry1.level > entry2.level) {
                    if (entry2.level <= 0) { //如果entry2的等级小于等于0,那么entry1应该放在后面
                        return 1;
                    } else {
                        return -1; //否则放在前面
                    }
                } else if (entry1.level < entry2.level) {
                    if (entry1.level <= 0) {
                        return -1;
                    } else {
                        return 1;
                    }
                }
                // Equal levels compare as equal, which leaves their relative order to the stable
                // sort.
                return 0;
            }
        });
    }


    /**
     * Flattens the sorted entries into section rows: a header row is inserted whenever the level
     * changes, followed by one row per friend. Only the first subListSize entries are read, so
     * that size must not exceed subList.size(). Example: levels 0, 0, 5, 5, 3 give recent header,
     * friend, friend, clan header, level-5 header, friend, friend, level-3 header, friend. For the
     * "FriendFragment" tag, the tab-driven addChannelByDynamicTab then prepends the channel rows.
     */
    public void subGroupFriendList(int subListSize, List<Entry> subList, List<FriendSectionItem> sectionItemList, String fragmentTag, int fromType) {
        // Reads the first subListSize entries in order, comparing each with the one before it.
        for (int i = 0; i < subListSize; i++) {
            int level = subList.get(i).level;
            // The first entry always opens a section. A positive level opens the clan block with
            // its first level header; anything else opens the recent block.
            if (i == 0) {
                if (level > 0) {
                    String clanString = LanguageManager.getLangKey("670601");
                    FriendSectionItem clanItem = new FriendSectionItem(true, clanString);
                    sectionItemList.add(clanItem);
                    String levelString = LanguageManager.getLangKey("level");
                    // The level header text is the localized "level" string with the number
                    // appended directly after it.
                    FriendSectionItem levelItem = new FriendSectionItem(true, levelString + level);
                    sectionItemList.add(levelItem);
                } else {
                    String recentString = LanguageManager.getLangKey("recent_contacts");
                    FriendSectionItem recentItem = new FriendSectionItem(true, recentString);
                    sectionItemList.add(recentItem);
                }
            } else {
                // Later entries only get headers when their level differs from the previous entry.
                // This relies on the list being grouped by level, as sortFriendList leaves it.
                int preLevel = subList.get(i - 1).level;
                if (preLevel != level) {
                    // Any level change that ends at zero or below adds a recent header row.
                    if (level <= 0) {
                        String recentString = LanguageManager.getLangKey("recent_contacts");
                        FriendSectionItem recentItem = new FriendSectionItem(true, recentString);
                        sectionItemList.add(recentItem);
                    } else {
                        // The clan header appears only at the boundary from non-positive to
                        // positive levels. Moving between two positive levels adds just a new
                        // level header.
                        if (preLevel <= 0) {
                            String clanString = LanguageManager.getLangKey("670601");
                            FriendSectionItem clanItem = new FriendSectionItem(true, clanString);
                            sectionItemList.add(clanItem);
                        }
                        String levelString = LanguageManager.getLangKey("level");
                        FriendSectionItem levelItem = new FriendSectionItem(true, levelString + level);
                        sectionItemList.add(levelItem);
                    }

                }
            }
            // Every entry yields exactly one friend row, placed after any headers its level change
            // required.
            sectionItemList.add(new FriendSectionItem(subList.get(i).friendView));
        }
        // Channel rows are prepended only for this tag; other tags get friends and headers only.
        if ("FriendFragment".equals(fragmentTag)) {
            addChannelByDynamicTab(fromType, sectionItemList);
        }
    }

    /**
     * Same grouping as the five-argument overload, but the channel rows come from the
     * config-driven addChannelByDynamicTab. That variant also receives showChannelType, gameType
     * and hasImage.
     */
    public void subGroupFriendList(int subListSize, List<Entry> subList, List<FriendSectionItem> sectionItemList, String fragmentTag, int fromType, int showChannelType, int gameType, boolean hasImage) {
        for (int i = 0; i < subListSize; i++) {
            int level = subList.get(i).level;
            if (i == 0) {
                if (level > 0) {
                    String clanString = LanguageManager.getLangKey("670601");
                    FriendSectionItem clanItem = new FriendSectionItem(true, clanString);
                    sectionItemList.add(clanItem);
                    String levelString = LanguageManager.getLangKey("level");
                    FriendSectionItem levelItem = new FriendSectionItem(true, levelString + level);
                    sectionItemList.add(levelItem);
                } else {
                    String recentString = LanguageManager.getLangKey("recent_contacts");
                    FriendSectionItem recentItem = new FriendSectionItem(true, recentString);
                    sectionItemList.add(recentItem);
                }
            } else {
                int preLevel = subList.get(i - 1).level;
                if (preLevel != level) {
                    if (level <= 0) {
                        String recentString = LanguageManager.getLangKey("recent_contacts");
                        FriendSectionItem recentItem = new FriendSectionItem(true, recentString);
                        sectionItemList.add(recentItem);
                    } else {
                        if (preLevel <= 0) {
                            String clanString = LanguageManager.getLangKey("670601");
                            FriendSectionItem clanItem = new FriendSectionItem(true, clanString);
                            sectionItemList.add(clanItem);
                        }
                        String levelString = LanguageManager.getLangKey("level");
                        FriendSectionItem levelItem = new FriendSectionItem(true, levelString + level);
                        sectionItemList.add(levelItem);
                    }

                }
            }
            // As above, one friend row per entry, placed after any header rows.
            sectionItemList.add(new FriendSectionItem(subList.get(i).friendView));
        }
        // For "FriendFragment", the config-driven variant may itself fall back to the tab-driven
        // one when the game's special-channel list is empty.
        if ("FriendFragment".equals(fragmentTag)) {
            addChannelByDynamicTab(fromType, sectionItemList, showChannelType, gameType, hasImage);
        }
    }

    /**
     * Convenience overload that builds expandable picker items with an empty fromTag.
     */
    public void subGroupFriendList(int subListSize, List<Entry> subList, List<AbstractFlexibleItem> items, String fragmentTag, int fromType,
                                   Map<String, Boolean> recentIds, Map<String, Boolean> allinanceIds, int viewType, List<IFriendView> initialFriends,
                                   ArrayList<String> selectedIds, ChoiceFriendItem.SelectFriendViewCallBack callBack) {
        subGroupFriendList(subListSize, subList, items, fragmentTag, fromType, recentIds, allinanceIds, viewType, initialFriends, selectedIds, callBack, "");
    }

    /**
     * Builds at most two expandable headers and appends them to items, recent first. The recent
     * header holds entries with level zero or below, and the clan header holds entries with
     * positive levels; each is filled with ChoiceFriendItem rows. Positive-level entries are also
     * recorded per level in levelMap, so the optional select-all row knows which friend ids sit
     * under each level. Expects subList grouped as sortFriendList leaves it, because headers are
     * opened on level changes. Entries with a null friendView add no friend row.
     */
    public void subGroupFriendList(int subListSize, List<Entry> subList, List<AbstractFlexibleItem> items, String fragmentTag, int fromType,
                                   Map<String, Boolean> recentIds, Map<String, Boolean> allinanceIds, int viewType, List<IFriendView> initialFriends,
                                   ArrayList<String> selectedIds, ChoiceFriendItem.SelectFriendViewCallBack callBack, String fromTag) {
        // Maps each positive level to the friend ids listed under it. It is filled by addLevelMap
        // and handed to the select-all row after the loop.
        HashMap<Integer, List<String>> levelMap = new HashMap<>();
        // Stays null when no clan header is built or when the select-all row is suppressed; in
        // that case no level map is attached.
        SelectAllRLevelItem levelItem = null;
        ChoiceFriendExpandableHeaderItem clanHeaderItem = null;
        ChoiceFriendExpandableHeaderItem recentHeaderItem = null;
        // The three header variables carry across iterations, so later entries are added to
        // headers created by earlier ones.
        for (int i = 0; i < subListSize;  i++) {
            int level = subList.get(i).level;
            if (i == 0) {
                if (level > 0) {
                    String clanString = LanguageManager.getLangKey("670601");
                    // The clan header is tied to allinanceIds and the recent header to recentIds;
                    // both also receive the shared selectedIds.
                    clanHeaderItem = new ChoiceFriendExpandableHeaderItem(viewType, "CLAN_HEADER", allinanceIds, selectedIds);
                    clanHeaderItem.setTitle(clanString);
                    // SingleChoice模式 或者 选择Channel 模式下 不需要selectAll
                    if (viewType != 8 && ! "SingleChoiceFragment".equals(fragmentTag)) {
                        // 每个层级对应的人员Id，存入关系Map
                        levelItem = new SelectAllRLevelItem("selectAll", null, initialFriends, subList, recentIds, allinanceIds, selectedIds, viewType, callBack);
                        // The select-all row goes in before any level row, so it sits at the top
                        // of the clan block. It receives the whole subList together with the
                        // selection maps.
                        clanHeaderItem.addSubItem(levelItem);
                    }

                    String levelString = LanguageManager.getLangKey("level");
                    // Level rows are plain labels in the clan header; their text is the localized
                    // "level" string followed by the number.
                    clanHeaderItem.addSubItem(new ChoiceFriendRLevelItem(levelString + level, null));
                    if (subList.get(i).friendView != null) {
                        // Clan rows get a "clan" prefix on the friend id, so a clan row id never
                        // equals a recent row id built from the same friend id, for example "42"
                        // versus "clan42".
                        String id = subList.get(i).friendView == null || subList.get(i).friendView.getFriend() == null ? "" : "clan" + subList.get(i).friendView.getFriend().getFriendId();
                        // Clan rows pass 2 as the first argument and recent rows pass 1; the
                        // remaining arguments are the same for both.
                        clanHeaderItem.addSubItem(new ChoiceFriendItem(2, id, fragmentTag, fromType, subList.get(i).friendView, recentIds, allinanceIds, viewType, selectedIds, initialFriends, callBack,  fromTag));
                        // Only positive levels are recorded. The id stored here is the raw friend
                        // id, without the "clan" prefix used for the item id.
                        addLevelMap(levelMap, level, subList.get(i).friendView.getFriend().getFriendId());
                    }
                } else {
                    String recentString = LanguageManager.getLangKey("recent_contacts");
                    // The recent header is created by the first non-positive entry; later
                    // non-positive entries reuse it.
                    recentHeaderItem = new ChoiceFriendExpandableHeaderItem(viewType, "RECENT_HEADER", recentIds, selectedIds);
                    recentHeaderItem.setTitle(recentString);
                    if (subList.get(i).friendView != null) {
                        String id = subList.get(i).friendView == null || subList.get(i).friendView.getFriend() == null ? "" : subList.get(i).friendView.getFriend().getFriendId();
                        recentHeaderItem.addSubItem(new ChoiceFriendItem(1, id, fragmentTag, fromType, subList.get(i).friendView, recentIds, allinanceIds, viewType, selectedIds, initialFriends, callBack,  fromTag));
                    }
                }
            } else {
                // From the second entry on, a level change may open a header. An unchanged level
                // just adds a row under the header already open.
                int preLevel = subList.get(i - 1).level;
                if (preLevel != level) {
                    if (level <= 0) {
                        // Reused if it already exists, so several distinct non-positive levels
                        // still share a single recent header.
                        if (recentHeaderItem == null) {
                            String recentString = LanguageManager.getLangKey("recent_contacts");
                            recentHeaderItem = new ChoiceFriendExpandableHeaderItem(viewType, "RECENT_HEADER", recentIds, selectedIds);
                            recentHeaderItem.setTitle(recentString);
                        }
                        if (subList.get(i).friendView != null) {
                            String id = subList.get(i).friendView == null || subList.get(i).friendView.getFriend() == null ? "" : subList.get(i).friendView.getFriend().getFriendId();
                            recentHeaderItem.addSubItem(new ChoiceFriendItem(1, id, fragmentTag, fromType, subList.get(i).friendView, recentIds, allinanceIds, viewType, selectedIds, initialFriends, callBack,  fromTag));
                        }
                    } else {
                        // A new clan header, with its optional select-all row, is created only
                        // when crossing from non-positive to positive levels. A change between two
                        // positive levels keeps the current header.
                        if (preLevel <= 0) {
                            String clanString = LanguageManager.getLangKey("670601");
                            clanHeaderItem = new ChoiceFriendExpandableHeaderItem(viewType, "CLAN_HEADER", allinanceIds, selectedIds);
                            clanHeaderItem.setTitle(clanString);
                            // SingleChoice模式 或者 选择Channel 模式下 不需要selectAll
                            if (viewType != 8 && ! "SingleChoiceFragment".equals(fragmentTag)) {
                                // 每个层级对应的人员Id，存入关系Map
                                levelItem = new SelectAllRLevelItem("selectAll", null, initialFriends, subList, recentIds, allinanceIds, selectedIds, viewType,callBack);
                                clanHeaderItem.addSubItem(levelItem);
                            }
                        }
                        String levelString = LanguageManager.getLangKey("level");
                        // One label row per distinct positive level, added before that level's
                        // friend rows.
                        ChoiceFriendRLevelItem rLevelItem = new ChoiceFriendRLevelItem(levelString + level, null);
                        if (clanHeaderItem != null) {
                            clanHeaderItem.addSubItem(rLevelItem);
                        }
                        if (subList.get(i).friendView != null) {
                            String id = subList.get(i).friendView == null || subList.get(i).friendView.getFriend() == null ? "" : "clan" + subList.get(i).friendView.getFriend().getFriendId();
                            clanHeaderItem.addSubItem(new ChoiceFriendItem(2, id, fragmentTag, fromType, subList.get(i).friendView, recentIds, allinanceIds, viewType, selectedIds, initialFriends, callBack,  fromTag));
                            addLevelMap(levelMap, level, subList.get(i).friendView.getFriend().getFriendId());
                        }
                    }
                } else {
                    // Same level as the previous entry: the row goes under the header already open
                    // for it, recent for zero or below, clan otherwise.
                    if (level <= 0) {
                        if (subList.get(i).friendView != null) {
                            String id = subList.get(i).friendView == null || subList.get(i).friendView.getFriend() == null ? "" : subList.get(i).friendView.getFriend().getFriendId();
                            recentHeaderItem.addSubItem(new ChoiceFriendItem(1, id, fragmentTag, fromType, subList.get(i).friendView, recentIds, allinanceIds, viewType, selectedIds, initialFriends, callBack,  fromTag));
                        }
                    } else {
                        // As above, the item id carries the "clan" prefix while levelMap receives
                        // the raw id.
                        String id = subList.get(i).friendView == null || subList.get(i).friendView.getFriend() == null ? "" : "clan" + subList.get(i).friendView.getFriend().getFriendId();
                        if (subList.get(i).friendView != null) {
                            clanHeaderItem.addSubItem(new ChoiceFriendItem(2, id, fragmentTag, fromType, subList.get(i).friendView, recentIds, allinanceIds, viewType, selectedIds, initialFriends, callBack,  fromTag));
                            addLevelMap(levelMap, level, subList.get(i).friendView.getFriend().getFriendId());
                        }
                    }
                }
            }
        }
        // The recent header is appended before the clan header, so recent contacts appear above
        // the clan block.
        if (recentHeaderItem != null) {
            items.add(recentHeaderItem);
        }
        // The map is attached only after the loop, once every positive-level friend has been
        // recorded.
        if (levelItem != null) {
            levelItem.setLevelMap(levelMap);
        }
        // The clan header is appended only if at least one positive-level entry was seen. An empty
        // subList or a zero subListSize adds nothing to items.
        if (clanHeaderItem != null) {
            // Tells the recent header that a clan header follows it in the same items list.
            if (recentHeaderItem != null) {
                recentHeaderItem.setHasClan(true);
            }
            items.add(clanHeaderItem);
        }
    }

    /**
     * 是否是稳定项
     */
    public static boolean isStable(IFriendView from, List<String> initialFriendIds, int viewType) {
        // True only when all of these hold: the friend has a non-empty id, the initial id list is
        // non-null, viewType is not 3, 5 or 7, and the id is in that list. Every other case gives
        // false.
        if (checkFriend(from) && initialFriendIds != null && viewType != 3 && viewType != 5 && viewType != 7) {
            return initialFriendIds.contains(from.getFriend().getFriendId());
        }
        return false;
    }

    /**
     * Null-safe check that a view has a friend with a non-empty id. Unlike isValidUser, it does
     * not reject the current user.
     */
    private static boolean checkFriend(IFriendView from) {
        //check null
        if (from == null || from.getFriend() == null) {
            return false;
        }
        if (TextUtils.isEmpty(from.getFriend().getFriendId())) {
            return false;
        }
        return true;
    }

    /**
     * Appends friendId to the list for a positive level, creating the list on first use; levels of
     * zero or below are ignored. Example: (5, "a"), (5, "b"), (3, "c") leave {5: [a, b], 3: [c]}.
     * Duplicate ids are kept as given.
     */
    private void addLevelMap(Map<Integer, List<String>> levelMap, int level, String friendId) {
        if (level > 0) {
            if (!levelMap.containsKey(level)) { //如果不包含这个level,那么加进去
                List<String> list = new ArrayList<String>();
                list.add(friendId);
                levelMap.put(level, list);
            } else { // 否则直接加进去
                List<String> list = levelMap.get(level);
                list.add(friendId);
                levelMap.put(level, list);
            }
        }
    }

    /**
     * Builds the special channel rows from the chat tab list. Every row is inserted at index 0, so
     * the rows end up in reverse order of insertion above the friend rows: the group row, added
     * last, comes first, then the shield row, then the channel rows in reverse tab order. Example:
     * tabs COUNTRY then ALLIANCE, with both conditions met and fromType 0, give group, shield,
     * clan, state, then the friends. The group row is added on every call.
     */
    private void addChannelByDynamicTab(int fromType, List<FriendSectionItem> list) {
        List<ChatTab> dynamacChannelList = ChatTabManager.get().getChatTabList();
        // An empty or null tab list skips the channel rows but still falls through to the shield
        // and group rows.
        if (dynamacChannelList != null && dynamacChannelList.size() > 0) {
            for (int i = 0; i < dynamacChannelList.size(); i++) {
                ChatTab type = dynamacChannelList.get(i);
                if (type != null) {
                    // Tabs are matched by value(); a tab that matches no branch adds nothing.
                    if (type.value() == ChatTab.COUNTRY.value()) {
                        // The state row is left out only for app forwarding, which is fromType 2.
                        if (!isFromAppForward(fromType)) {
                            BaseFriendItem.StateSpecialItem sItem = new BaseFriendItem.StateSpecialItem();
                            list.add(0, new FriendSectionItem(sItem));
                        }
                    } else if (type.value() == ChatTab.ALLIANCE.value()) {
                        // The clan row depends on an existing alliance conversation, not on any
                        // switch.
                        if (ChatApiManager.getInstance().getConversationManager().hasAllianceConversation()) {
                            BaseFriendItem.ClanSpecialItem cItem = new BaseFriendItem.ClanSpecialItem();
                            list.add(0, new FriendSectionItem(cItem));
                        }
                    } else if (type.value() == ChatTab.BATTLEFIELD.value()) {
                        // With the share-limit switch on, the KVK row ignores fromType; with it
                        // off, game shares (1) and app forwards (2) do not get it. Both cases also
                        // need the KVK switch and a non-empty KVK id for the current user.
                        if (SwitchManager.get().isAndroidRMKvkShareLimitEnable()) {
                            if (SwitchManager.get().isTwdBattlefieldKvkenable() && !TextUtils.isEmpty(UserManager.getInstance().getKvkId())) {
                                BaseFriendItem.KVKSpecialItem kItem = new BaseFriendItem.KVKSpecialItem();
                                list.add(0, new FriendSectionItem(kItem));
                            }
                        } else {
                            if (fromType != 1 && fromType != 2) {
                                if (SwitchManager.get().isTwdBattlefieldKvkenable() && !TextUtils.isEmpty(UserManager.getInstance().getKvkId())) {
                                    BaseFriendItem.KVKSpecialItem kItem = new BaseFriendItem.KVKSpecialItem();
                                    list.add(0, new FriendSectionItem(kItem));
                                }
                            }
                        }
                    } else if (type.value() == ChatTab.MIGRATE_SERVER_ROOM.value()) {
                        // The remaining tab branches follow one pattern. A feature switch and a
                        // user flag must both hold, then mShowtype decides. Show type 9 also needs
                        // the red-envelope capability for the channel, and 10 or 11 need the
                        // lucky-card capability. Any other value, including the default 0 before
                        // setShowType is called, shows the row with no capability check.
                        if (SwitchManager.get().isTwdMigrateServerRoomEnable() && UserManager.getInstance().isShowMigrateServerRoom()) {
                            if (9 == mShowtype) {
                                if (CapabilityHelper.isSendRedEnvelope(ChannelType.MigrateServer.toString())) {
                                    BaseFriendItem.MigrateServerSpecialItem kItem = new BaseFriendItem.MigrateServerSpecialItem();
                                    list.add(0, new FriendSectionItem(kItem));
                                }
                            } else if (10 == mShowtype || 11 == mShowtype) {
                                if (CapabilityHelper.isSendLuckyCard(ChannelType.MigrateServer.toString())) {
                                    BaseFriendItem.MigrateServerSpecialItem kItem = new BaseFriendItem.MigrateServerSpecialItem();
                                    list.add(0, new FriendSectionItem(kItem));
                                }
                            } else {
                                // Reached for any show type other than 9, 10 or 11.
                                BaseFriendItem.MigrateServerSpecialItem kItem = new BaseFriendItem.MigrateServerSpecialItem();
                                list.add(0, new FriendSectionItem(kItem));
                            }
                        }
                    } else if (type.value() == ChatTab.BATTLEFIELD_CORPS.value()) {
                        // Same gating pattern as the migrate-server row, checked against the corps
                        // channel type.
                        if (SwitchManager.get().isTwdBattlefieldCorpsenable() && UserManager.getInstance().isShowCorps()) {
                            if (9 == mShowtype) {
                                if (CapabilityHelper.isSendRedEnvelope(ChannelType.BATTLEFIELD_CORPS.toString())) {
                                    BaseFriendItem.CorpsSpecialItem kItem = new BaseFriendItem.CorpsSpecialItem();
                                    list.add(0, new FriendSectionItem(kItem));
                                }
                            } else if (10 == mShowtype
                                    || 11 == mShowtype) {
                                if (CapabilityHelper.isSendLuckyCard(ChannelType.BATTLEFIELD_CORPS.toString())) {
                                    BaseFriendItem.CorpsSpecialItem kItem = new BaseFriendItem.CorpsSpecialItem();
                                    list.add(0, new FriendSectionItem(kItem));
                                }
                            } else {
                                BaseFriendItem.CorpsSpecialItem kItem = new BaseFriendItem.CorpsSpecialItem();
                                list.add(0, new FriendSectionItem(kItem));
                            }
                        }
                    } else if (type.value() == ChatTab.BATTLEFIELD_TVT.value()) {
                        // Same gating pattern, checked against the TVT channel type.
                        if (SwitchManager.get().isTwdBattlefieldTvtenable() && UserManager.getInstance().isShowTvt()) {
                            if (9 == mShowtype) {
                                if (CapabilityHelper.isSendRedEnvelope(ChannelType.BATTLEFIELD_TVT.toString())) {
                                    BaseFriendItem.TvtSpecialItem kItem = new BaseFriendItem.TvtSpecialItem();
                                    list.add(0, new FriendSectionItem(kItem));
                                }
                            } else if (10 == mShowtype || 11 == mShowtype) {
                                if (CapabilityHelper.isSendLuckyCard(ChannelType.BATTLEFIELD_TVT.toString())) {
                                    BaseFriendItem.TvtSpecialItem kItem = new BaseFriendItem.TvtSpecialItem();
                                    list.add(0, new FriendSectionItem(kItem));
                                }
                            } else {
                                BaseFriendItem.TvtSpecialItem kItem = new BaseFriendItem.TvtSpecialItem();
                                list.add(0, new FriendSectionItem(kItem));
                            }
                        }
                    } else if (type.value() == ChatTab.BATTLEFIELD_DTC.value()) {
                        // Same gating pattern, checked against the DTC channel type.
                        if (SwitchManager.get().isTwdBattlefieldDtcEnable() && UserManager.getInstance().isShowDtc()) {
                            if (9 == mShowtype) {
                                if (CapabilityHelper.isSendRedEnvelope(ChannelType.BATTLEFIELD_DTC.toString())) {
                                    BaseFriendItem.DtcSpecialItem kItem = new BaseFriendItem.DtcSpecialItem();
                                    list.add(0, new FriendSectionItem(kItem));
                                }
                            } else if (10 == mShowtype || 11 == mShowtype) {
                                if (CapabilityHelper.isSendLuckyCard(ChannelType.BATTLEFIELD_DTC.toString())) {
                                    BaseFriendItem.DtcSpecialItem kItem = new BaseFriendItem.DtcSpecialItem();
                                    list.add(0, new FriendSectionItem(kItem));
                                }
                            } else {
                                BaseFriendItem.DtcSpecialItem kItem = new BaseFriendItem.DtcSpecialItem();
                                list.add(0, new FriendSectionItem(kItem));
                            }
                        }
                    } else if (type.value() == ChatTab.BATTLEFIELD_TVT_CREATE_ROOM.value()) {
                        // Same gating pattern, checked against the TvT create-room channel type.
                        if (SwitchManager.get().isTwdBattlefieldTvtCreateRoomEnable() && UserManager.getInstance().isShowTvtCr()) {
                            if (9 == mShowtype) {
                                if (CapabilityHelper.isSendRedEnvelope(ChannelType.TvTCreateRoom.toString())) {
                                    BaseFriendItem.TvtCrSpecialItem kItem = new BaseFriendItem.TvtCrSpecialItem();
                                    list.add(0, new FriendSectionItem(kItem));
                                }
                            } else if (10 == mShowtype || 11 == mShowtype) {
                                if (CapabilityHelper.isSendLuckyCard(ChannelType.TvTCreateRoom.toString())) {
                                    BaseFriendItem.TvtCrSpecialItem kItem = new BaseFriendItem.TvtCrSpecialItem();
                                    list.add(0, new FriendSectionItem(kItem));
                                }
                            } else {
                                BaseFriendItem.TvtCrSpecialItem kItem = new BaseFriendItem.TvtCrSpecialItem();
                                list.add(0, new FriendSectionItem(kItem));
                            }
                        }
                    } else if (type.value() == ChatTab.PLUNDER_LAND.value()) {
                        // Same gating pattern, checked against the plunder-land channel type.
                        if (SwitchManager.get().isPlunderLandEnable() && UserManager.getInstance().isShowPlunder()) {
                            if (9 == mShowtype) {
                                if (CapabilityHelper.isSendRedEnvelope(ChannelType.PLUNDER_LAND.toString())) {
                                    BaseFriendItem.PlunderLandSpecialItem kItem = new BaseFriendItem.PlunderLandSpecialItem();
                                    list.add(0, new FriendSectionItem(kItem));
                                }
                            } else if (10 == mShowtype
                                    || 11 == mShowtype) {
                                if (CapabilityHelper.isSendLuckyCard(ChannelType.PLUNDER_LAND.toString())) {
                                    BaseFriendItem.PlunderLandSpecialItem kItem = new BaseFriendItem.PlunderLandSpecialItem();
                                    list.add(0, new FriendSectionItem(kItem));
                                }
                            } else {
                                BaseFriendItem.PlunderLandSpecialItem kItem = new BaseFriendItem.PlunderLandSpecialItem();
                                list.add(0, new FriendSectionItem(kItem));
                            }
                        }
                    } else if (type.value() == ChatTab.BATTLEFIELD_CAMP.value()) {
                        // Same gating pattern, checked against the camp channel type.
                        if (SwitchManager.get().isTwdBattlefieldCampenable() && UserManager.getInstance().isShowCamp()) {
                            if (9 == mShowtype) {
                                if (CapabilityHelper.isSendRedEnvelope(ChannelType.BATTLEFIELD_CAMP.toString())) {
                                    BaseFriendItem.CampSpecialItem kItem = new BaseFriendItem.CampSpecialItem();
                                    list.add(0, new FriendSectionItem(kItem));
                                }
                            } else if (10 == mShowtype || 11 == mShowtype) {
                                if (CapabilityHelper.isSendLuckyCard(ChannelType.BATTLEFIELD_CAMP.toString())) {
                                    BaseFriendItem.CampSpecialItem kItem = new BaseFriendItem.CampSpecialItem();
                                    list.add(0, new FriendSectionItem(kItem));
                                }
                            } else {
                                BaseFriendItem.CampSpecialItem kItem = new BaseFriendItem.CampSpecialItem();
                                list.add(0, new FriendSectionItem(kItem));
                            }
                        }
                    }
                }
            }
        }
        // The shield row needs fromType 0. It is also hidden for show type 10 or 11 when the
        // matching hide switch is on. For example, show type 10 with the lucky-channel hide switch
        // on drops it, while show type 11 depends only on the witch-channel switch.
        if (isFromNormalPage(fromType)
                && !(10 == mShowtype && SwitchManager.get().isAndroidHideShieldWhenSelectLuckyChannelEnable())
                && !(11 == mShowtype && SwitchManager.get().isAndroidHideShieldWhenSelectWitchChannelEnable())) {
            BaseFriendItem.ShieldFriendSpecialItem shieldItem = new BaseFriendItem.ShieldFriendSpecialItem();
            list.add(0, new FriendSectionItem(shieldItem));
        }
        // Added last, so after insertion at index 0 it becomes the first row of the list.
        BaseFriendItem.GroupSpecialItem gItem = new BaseFriendItem.GroupSpecialItem();
        list.add(0, new FriendSectionItem(gItem));
    }

    /**
     * Returns true when the content has an image and the channel type, converted through
     * ChannelType.fromInt, cannot send images; the caller then skips that channel. With hasImage
     * false it is always false.
     */
    private boolean showChannel(boolean hasImage, int type) {
        return hasImage && !CapabilityHelper.isSendImageEnable(ChannelType.fromInt(type).toString());
    }

    /**
     * Config-driven variant of the channel rows, active only when the contacts special-channel
     * switch is on. With the switch off it adds nothing at all, not even the shield or group row.
     * The channel types come from the config for the given game type, and an empty list falls back
     * to the tab-driven variant.
     */
    private void addChannelByDynamicTab(int fromType, List<FriendSectionItem> list, int showChannelType, int gameType, boolean hasImage) {

        if (SwitchManager.get().isContactsSpecialChannelOptOptEnable()) {
            List<Integer> channelTypeList = ChatApiManager.getInstance().getConfigManager().getConfig().getSpecialChannelListByGameType("" + gameType);
            // Walks a reversed copy so that inserting each row at index 0 leaves the rows in
            // config order; the config list itself is not reordered. Example: config A, B, C is
            // walked as C, B, A and ends up as A, B, C above the friends.
            List<Integer> reversedChannelTypes = new ArrayList<>(channelTypeList);
            Collections.reverse(reversedChannelTypes);

            if (!reversedChannelTypes.isEmpty()) {
                for (int i = 0; i < reversedChannelTypes.size(); i++) {
                    Integer channelType = reversedChannelTypes.get(i);
                    // With the image-forward switch on, channels that cannot carry the shared
                    // image are skipped before any other check.
                    if (SwitchManager.get().isAndroidImgForwardOptEnable()) {
                        if (showChannel(hasImage, channelType)) {
                            continue;
                        }
                    }
                    // Channel types are matched as Integer against each enum value(); an unmatched
                    // type adds nothing.
                    if (channelType == ChannelType.COUNTRY.value()) {
                        if (!isFromAppForward(fromType)) {
                            BaseFriendItem.StateSpecialItem sItem = new BaseFriendItem.StateSpecialItem();
                            list.add(0, new FriendSectionItem(sItem));
                        }
                    } else if (channelType == ChannelType.ALLIANCE.value()) {
                        if (ChatApiManager.getInstance().getConversationManager().hasAllianceConversation()) {
                            BaseFriendItem.ClanSpecialItem cItem = new BaseFriendItem.ClanSpecialItem();
                            list.add(0, new FriendSectionItem(cItem));
                        }
                    } else if (channelType == ChatTab.BATTLEFIELD.value()) {
                        // KVK rows here need only the KVK switch and a non-empty KVK id. Unlike
                        // the tab-driven variant, fromType and the share-limit switch are not
                        // consulted.
                        if (SwitchManager.get().isTwdBattlefieldKvkenable() && !TextUtils.isEmpty(UserManager.getInstance().getKvkId())) {
                            BaseFriendItem.KVKSpecialItem kItem = new BaseFriendItem.KVKSpecialItem();
                            list.add(0, new FriendSectionItem(kItem));
                        }
                    } else if (channelType == ChannelType.BATTLEFIELD_KVK.value()) {
                        if (SwitchManager.get().isTwdBattlefieldKvkenable() && !TextUtils.isEmpty(UserManager.getInstance().getKvkId())) {
                            BaseFriendItem.KVKSpecialItem kItem = new BaseFriendItem.KVKSpecialItem();
                            list.add(0, new FriendSectionItem(kItem));
                        }
                    } else if (channelType == ChannelType.MigrateServer.value()) {
                        // Same switch, user-flag and show-type pattern as in the tab-driven
                        // variant.
                        if (SwitchManager.get().isTwdMigrateServerRoomEnable() && UserManager.getInstance().isShowMigrateServerRoom()) {
                            if (9 == mShowtype) {
                                if (CapabilityHelper.isSendRedEnvelope(ChannelType.MigrateServer.toString())) {
                                    BaseFriendItem.MigrateServerSpecialItem kItem = new BaseFriendItem.MigrateServerSpecialItem();
                                    list.add(0, new FriendSectionItem(kItem));
                                }
                            } else if (10 == mShowtype
                                    || 11 == mShowtype) {
                                if (CapabilityHelper.isSendLuckyCard(ChannelType.MigrateServer.toString())) {
                                    BaseFriendItem.MigrateServerSpecialItem kItem = new BaseFriendItem.MigrateServerSpecialItem();
                                    list.add(0, new FriendSectionItem(kItem));
                                }
                            } else {
                                BaseFriendItem.MigrateServerSpecialItem kItem = new BaseFriendItem.MigrateServerSpecialItem();
                                list.add(0, new FriendSectionItem(kItem));
                            }
                        }
                    } else if (channelType == ChannelType.BATTLEFIELD_CORPS.value()) {
                        if (SwitchManager.get().isTwdBattlefieldCorpsenable() && UserManager.getInstance().isShowCorps()) {
                            if (9 == mShowtype) {
                                if (CapabilityHelper.isSendRedEnvelope(ChannelType.BATTLEFIELD_CORPS.toString())) {
                                    BaseFriendItem.CorpsSpecialItem kItem = new BaseFriendItem.CorpsSpecialItem();
                                    list.add(0, new FriendSectionItem(kItem));
                                }
                            } else if (10 == mShowtype
                                    || 11 == mShowtype) {
                                if (CapabilityHelper.isSendLuckyCard(ChannelType.BATTLEFIELD_CORPS.toString())) {
                                    BaseFriendItem.CorpsSpecialItem kItem = new BaseFriendItem.CorpsSpecialItem();
                                    list.add(0, new FriendSectionItem(kItem));
                                }
                            } else {
                                BaseFriendItem.CorpsSpecialItem kItem = new BaseFriendItem.CorpsSpecialItem();
                                list.add(0, new FriendSectionItem(kItem));
                            }
                        }
                    } else if (channelType == ChannelType.BATTLEFIELD_CORPS.value()) {
                        if (SwitchManager.get().isTwdBattlefieldCorpsenable() && UserManager.getInstance().isShowCorps()) {
                            if (9 == mShowtype) {
                                if (CapabilityHelper.isSendRedEnvelope(ChannelType.BATTLEFIELD_CORPS.toString())) {
                                    BaseFriendItem.CorpsSpecialItem kItem = new BaseFriendItem.CorpsSpecialItem();
                                    list.add(0, new FriendSectionItem(kItem));
                                }
                            } else if (10 == mShowtype
                                    || 11 == mShowtype) {
                                if (CapabilityHelper.isSendLuckyCard(ChannelType.BATTLEFIELD_CORPS.toString())) {
                                    BaseFriendItem.CorpsSpecialItem kItem = new BaseFriendItem.CorpsSpecialItem();
                                    list.add(0, new FriendSectionItem(kItem));
                                }
                            } else {
                                BaseFriendItem.CorpsSpecialItem kItem = new BaseFriendItem.CorpsSpecialItem();
                                list.add(0, new FriendSectionItem(kItem));
                            }
                        }
                    } else if (channelType == ChannelType.BATTLEFIELD_TVT.value()) {
                        if (SwitchManager.get().isTwdBattlefieldTvtenable() && UserManager.getInstance().isShowTvt()) {
                            if (9 == mShowtype) {
                                if (CapabilityHelper.isSendRedEnvelope(ChannelType.BATTLEFIELD_TVT.toString())) {
                                    BaseFriendItem.TvtSpecialItem kItem = new BaseFriendItem.TvtSpecialItem();
                                    list.add(0, new FriendSectionItem(kItem));
                                }
                            } else if (10 == mShowtype
                                    || 11 == mShowtype) {
                                if (CapabilityHelper.isSendLuckyCard(ChannelType.BATTLEFIELD_TVT.toString())) {
                                    BaseFriendItem.TvtSpecialItem kItem = new BaseFriendItem.TvtSpecialItem();
                                    list.add(0, new FriendSectionItem(kItem));
                                }
                            } else {
                                BaseFriendItem.TvtSpecialItem kItem = new BaseFriendItem.TvtSpecialItem();
                                list.add(0, new FriendSectionItem(kItem));
                            }
                        }
                    } else if (channelType == ChannelType.BATTLEFIELD_DTC.value()) {
                        if (SwitchManager.get().isTwdBattlefieldDtcEnable() && UserManager.getInstance().isShowDtc()) {
                            if (9 == mShowtype) {
                                if (CapabilityHelper.isSendRedEnvelope(ChannelType.BATTLEFIELD_DTC.toString())) {
                                    BaseFriendItem.DtcSpecialItem kItem = new BaseFriendItem.DtcSpecialItem();
                                    list.add(0, new FriendSectionItem(kItem));
                                }
                            } else if (10 == mShowtype
                                    || 11 == mShowtype) {
                                if (CapabilityHelper.isSendLuckyCard(ChannelType.BATTLEFIELD_DTC.toString())) {
                                    BaseFriendItem.DtcSpecialItem kItem = new BaseFriendItem.DtcSpecialItem();
                                    list.add(0, new FriendSectionItem(kItem));
                                }
                            } else {
                                BaseFriendItem.DtcSpecialItem kItem = new BaseFriendItem.DtcSpecialItem();
                                list.add(0, new FriendSectionItem(kItem));
                            }
                        }
                    } else if (channelType == ChannelType.TvTCreateRoom.value()) {
                        if (SwitchManager.get().isTwdBattlefieldTvtCreateRoomEnable() && UserManager.getInstance().isShowTvtCr()) {
                            if (9 == mShowtype) {
                                if (CapabilityHelper.isSendRedEnvelope(ChannelType.TvTCreateRoom.toString())) {
                                    BaseFriendItem.TvtCrSpecialItem kItem = new BaseFriendItem.TvtCrSpecialItem();
                                    list.add(0, new FriendSectionItem(kItem));
                                }
                            } else if (10 == mShowtype
                                    || 11 == mShowtype) {
                                if (CapabilityHelper.isSendLuckyCard(ChannelType.TvTCreateRoom.toString())) {
                                    BaseFriendItem.TvtCrSpecialItem kItem = new BaseFriendItem.TvtCrSpecialItem();
                                    list.add(0, new FriendSectionItem(kItem));
                                }
                            } else {
                                BaseFriendItem.TvtCrSpecialItem kItem = new BaseFriendItem.TvtCrSpecialItem();
                                list.add(0, new FriendSectionItem(kItem));
                            }
                        }
                    } else if (channelType == ChannelType.PLUNDER_LAND.value()) {
                        if (SwitchManager.get().isPlunderLandEnable() && UserManager.getInstance().isShowPlunder()) {
                            if (9 == mShowtype) {
                                if (CapabilityHelper.isSendRedEnvelope(ChannelType.PLUNDER_LAND.toString())) {
                                    BaseFriendItem.PlunderLandSpecialItem kItem = new BaseFriendItem.PlunderLandSpecialItem();
                                    list.add(0, new FriendSectionItem(kItem));
                                }
                            } else if (10 == mShowtype
                                    || 11 == mShowtype) {
                                if (CapabilityHelper.isSendLuckyCard(ChannelType.PLUNDER_LAND.toString())) {
                                    BaseFriendItem.PlunderLandSpecialItem kItem = new BaseFriendItem.PlunderLandSpecialItem();
                                    list.add(0, new FriendSectionItem(kItem));
                                }
                            } else {
                                BaseFriendItem.PlunderLandSpecialItem kItem = new BaseFriendItem.PlunderLandSpecialItem();
                                list.add(0, new FriendSectionItem(kItem));
                            }
                        }
                    } else if (channelType == ChannelType.BATTLEFIELD_CAMP.value()) {
                        if (SwitchManager.get().isTwdBattlefieldCampenable() && UserManager.getInstance().isShowCamp()) {
                            if (9 == mShowtype) {
                                if (CapabilityHelper.isSendRedEnvelope(ChannelType.BATTLEFIELD_CAMP.toString())) {
                                    BaseFriendItem.CampSpecialItem kItem = new BaseFriendItem.CampSpecialItem();
                                    list.add(0, new FriendSectionItem(kItem));
                                }
                            } else if (10 == mShowtype
                                    || 11 == mShowtype) {
                                if (CapabilityHelper.isSendLuckyCard(ChannelType.BATTLEFIELD_CAMP.toString())) {
                                    BaseFriendItem.CampSpecialItem kItem = new BaseFriendItem.CampSpecialItem();
                                    list.add(0, new FriendSectionItem(kItem));
                                }
                            } else {
                                BaseFriendItem.CampSpecialItem kItem = new BaseFriendItem.CampSpecialItem();
                                list.add(0, new FriendSectionItem(kItem));
                            }
                        }
                    } else if (channelType ==  ChannelType.GROUP.value()) {
                        // Unlike the tab-driven variant, the group row here is added only when the
                        // config lists the group channel type, and it takes the position the
                        // config order gives it.
                        BaseFriendItem.GroupSpecialItem kItem = new BaseFriendItem.GroupSpecialItem();
                        list.add(0, new FriendSectionItem(kItem));
                    }
                }

                // The shield row is inserted after all channel rows, so it sits above them. It is
                // not added here on the fallback path, where the tab-driven variant adds its own.
                if (isFromNormalPage(fromType)
                        && !(10 == mShowtype && SwitchManager.get().isAndroidHideShieldWhenSelectLuckyChannelEnable())
                        && !(11 == mShowtype && SwitchManager.get().isAndroidHideShieldWhenSelectWitchChannelEnable())) {
                    BaseFriendItem.ShieldFriendSpecialItem shieldItem = new BaseFriendItem.ShieldFriendSpecialItem();
                    list.add(0, new FriendSectionItem(shieldItem));
                }
            } else {
                // Empty config list: delegate to the tab-driven rows, including their shield and
                // group rows.
                addChannelByDynamicTab(fromType, list);
            }
        }

    }

    /**
     * Adds the special channel rows from fixed feature checks rather than from a tab or config
     * list, again inserting each at index 0. The resulting top-down order is group, shield, clan,
     * state, camp, plunder land, TvT create room, DTC, TVT, corps, migrate server, KVK, because
     * each later insertion lands above the earlier ones.
     */
    private void addChannel(int fromType, List<FriendSectionItem> list) {
        // 新增KVK频道
        if (fromType != 1 && SwitchManager.get().isTwdBattlefieldKvkenable() && !TextUtils.isEmpty(UserManager.getInstance().getKvkId())) {
            BaseFriendItem.KVKSpecialItem kItem = new BaseFriendItem.KVKSpecialItem();
            list.add(0, new FriendSectionItem(kItem));
        }
        // From here, each channel uses the same switch, user-flag and show-type gating as in the
        // variants above.
        if (SwitchManager.get().isTwdMigrateServerRoomEnable() && UserManager.getInstance().isShowMigrateServerRoom()) {
            if (9 == mShowtype) {
                if (CapabilityHelper.isSendRedEnvelope(ChannelType.MigrateServer.toString())) {
                    BaseFriendItem.MigrateServerSpecialItem kItem = new BaseFriendItem.MigrateServerSpecialItem();
                    list.add(0, new FriendSectionItem(kItem));
                }
            } else if (10 == mShowtype
                    || 11 == mShowtype) {
                if (CapabilityHelper.isSendLuckyCard(ChannelType.MigrateServer.toString())) {
                    BaseFriendItem.MigrateServerSpecialItem kItem = new BaseFriendItem.MigrateServerSpecialItem();
                    list.add(0, new FriendSectionItem(kItem));
                }
            } else {
                BaseFriendItem.MigrateServerSpecialItem kItem = new BaseFriendItem.MigrateServerSpecialItem();
                list.add(0, new FriendSectionItem(kItem));
            }
        }

        if (SwitchManager.get().isTwdBattlefieldCorpsenable() && UserManager.getInstance().isShowCorps()) {
            if (9 == mShowtype) {
                if (CapabilityHelper.isSendRedEnvelope(ChannelType.BATTLEFIELD_CORPS.toString())) {
                    BaseFriendItem.CorpsSpecialItem kItem = new BaseFriendItem.CorpsSpecialItem();
                    list.add(0, new FriendSectionItem(kItem));
                }
            } else if (10 == mShowtype
                    || 11 == mShowtype) {
                if (CapabilityHelper.isSendLuckyCard(ChannelType.BATTLEFIELD_CORPS.toString())) {
                    BaseFriendItem.CorpsSpecialItem kItem = new BaseFriendItem.CorpsSpecialItem();
                    list.add(0, new FriendSectionItem(kItem));
                }
            } else {
                BaseFriendItem.CorpsSpecialItem kItem = new BaseFriendItem.CorpsSpecialItem();
                list.add(0, new FriendSectionItem(kItem));
            }
        }

        if (SwitchManager.get().isTwdBattlefieldTvtenable() && UserManager.getInstance().isShowTvt()) {
            if (9 == mShowtype) {
                if (CapabilityHelper.isSendRedEnvelope(ChannelType.BATTLEFIELD_TVT.toString())) {
                    BaseFriendItem.TvtSpecialItem kItem = new BaseFriendItem.TvtSpecialItem();
                    list.add(0, new FriendSectionItem(kItem));
                }
            } else if (10 == mShowtype
                    || 11 == mShowtype) {
                if (CapabilityHelper.isSendLuckyCard(ChannelType.BATTLEFIELD_TVT.toString())) {
                    BaseFriendItem.TvtSpecialItem kItem = new BaseFriendItem.TvtSpecialItem();
                    list.add(0, new FriendSectionItem(kItem));
                }
            } else {
                BaseFriendItem.TvtSpecialItem kItem = new BaseFriendItem.TvtSpecialItem();
                list.add(0, new FriendSectionItem(kItem));
            }
        }

        if (SwitchManager.get().isTwdBattlefieldDtcEnable() && UserManager.getInstance().isShowDtc()) {
            if (9 == mShowtype) {
                if (CapabilityHelper.isSendRedEnvelope(ChannelType.BATTLEFIELD_DTC.toString())) {
                    BaseFriendItem.DtcSpecialItem kItem = new BaseFriendItem.DtcSpecialItem();
                    list.add(0, new FriendSectionItem(kItem));
                }
            } else if (10 == mShowtype
                    || 11 == mShowtype) {
                if (CapabilityHelper.isSendLuckyCard(ChannelType.BATTLEFIELD_DTC.toString())) {
                    BaseFriendItem.DtcSpecialItem kItem = new BaseFriendItem.DtcSpecialItem();
                    list.add(0, new FriendSectionItem(kItem));
                }
            } else {
                BaseFriendItem.DtcSpecialItem kItem = new BaseFriendItem.DtcSpecialItem();
                list.add(0, new FriendSectionItem(kItem));
            }
        }

        if (SwitchManager.get().isTwdBattlefieldTvtCreateRoomEnable() && UserManager.getInstance().isShowTvtCr()) {
            if (9 == mShowtype) {
                if (CapabilityHelper.isSendRedEnvelope(ChannelType.TvTCreateRoom.toString())) {
                    BaseFriendItem.TvtCrSpecialItem kItem = new BaseFriendItem.TvtCrSpecialItem();
                    list.add(0, new FriendSectionItem(kItem));
                }
            } else if (10 == mShowtype
                    || 11 == mShowtype) {
                if (CapabilityHelper.isSendLuckyCard(ChannelType.TvTCreateRoom.toString())) {
                    BaseFriendItem.TvtCrSpecialItem kItem = new BaseFriendItem.TvtCrSpecialItem();
                    list.add(0, new FriendSectionItem(kItem));
                }
            } else {
                BaseFriendItem.TvtCrSpecialItem kItem = new BaseFriendItem.TvtCrSpecialItem();
                list.add(0, new FriendSectionItem(kItem));
            }
        }

        if (SwitchManager.get().isPlunderLandEnable() && UserManager.getInstance().isShowPlunder()) {
            if (9 == mShowtype) {
                if (CapabilityHelper.isSendRedEnvelope(ChannelType.PLUNDER_LAND.toString())) {
                    BaseFriendItem.PlunderLandSpecialItem kItem = new BaseFriendItem.PlunderLandSpecialItem();
                    list.add(0, new FriendSectionItem(kItem));
                }
            } else if (10 == mShowtype
                    || 11 == mShowtype) {
                if (CapabilityHelper.isSendLuckyCard(ChannelType.PLUNDER_LAND.toString())) {
                    BaseFriendItem.PlunderLandSpecialItem kItem = new BaseFriendItem.PlunderLandSpecialItem();
                    list.add(0, new FriendSectionItem(kItem));
                }
            } else {
                BaseFriendItem.PlunderLandSpecialItem kItem = new BaseFriendItem.PlunderLandSpecialItem();
                list.add(0, new FriendSectionItem(kItem));
            }
        }

        if (SwitchManager.get().isTwdBattlefieldCampenable() && UserManager.getInstance().isShowCamp()) {
            if (9 == mShowtype) {
                if (CapabilityHelper.isSendRedEnvelope(ChannelType.BATTLEFIELD_CAMP.toString())) {
                    BaseFriendItem.CampSpecialItem kItem = new BaseFriendItem.CampSpecialItem();
                    list.add(0, new FriendSectionItem(kItem));
                }
            } else if (10 == mShowtype
                    || 11 == mShowtype) {
                if (CapabilityHelper.isSendLuckyCard(ChannelType.BATTLEFIELD_CAMP.toString())) {
                    BaseFriendItem.CampSpecialItem kItem = new BaseFriendItem.CampSpecialItem();
                    list.add(0, new FriendSectionItem(kItem));
                }
            } else {
                BaseFriendItem.CampSpecialItem kItem = new BaseFriendItem.CampSpecialItem();
                list.add(0, new FriendSectionItem(kItem));
            }
        }

        // State and clan rows are inserted after the battlefield rows, so they end up above them.
        if (!isFromAppForward(fromType)) {
            BaseFriendItem.StateSpecialItem sItem = new BaseFriendItem.StateSpecialItem();
            list.add(0, new FriendSectionItem(sItem));
        }

        if (ChatApiManager.getInstance().getConversationManager().hasAllianceConversation()) {
            BaseFriendItem.ClanSpecialItem cItem = new BaseFriendItem.ClanSpecialItem();
            list.add(0, new FriendSectionItem(cItem));
        }

        if (isFromNormalPage(fromType)
                && !(10 == mShowtype && SwitchManager.get().isAndroidHideShieldWhenSelectLuckyChannelEnable())
                && !(11 == mShowtype && SwitchManager.get().isAndroidHideShieldWhenSelectWitchChannelEnable())) {
            BaseFriendItem.ShieldFriendSpecialItem shieldItem = new BaseFriendItem.ShieldFriendSpecialItem();
            list.add(0, new FriendSectionItem(shieldItem));
        }

        // Inserted last and therefore shown first.
        BaseFriendItem.GroupSpecialItem gItem = new BaseFriendItem.GroupSpecialItem();
        list.add(0, new FriendSectionItem(gItem));
    }

    /**
     * Valid means the view has a friend with a non-empty id that is not the signed-in user's id.
     */
    public boolean isValidUser(IFriendView friendView) {
        if (friendView == null || friendView.getFriend() == null) {
            return false;
        }
        if (TextUtils.isEmpty(friendView.getFriend().getFriendId())) {
            return false;
        }
        if (UserManager.getInstance().isCurrentUser(friendView.getFriend().getFriendId())) {
            return false;
        }
        return true;
    }

    /**
     * return true 说明可以跳转为私聊。
     * 只要同或者服务器，就可以有私聊的功能
     *
     * @param kvkId 服务器ID 不一样的时候，但是KVKID一样的是可以混服盟，然后加入还是可以分组的
     */
    public static boolean isValidAndAddUser(String userId, int userServerId, String kvkId) {
        // A missing id gives false, and so does a missing current user further down.
        if (TextUtils.isEmpty(userId)) {
            return false;
        }
        UserInfo currentUser = UserManager.getInstance().getCurrentUser();
        if (currentUser != null) {
            int currentUserServerId = currentUser.getServerId();
            // With the new group-chat switch on, two extra checks may accept the user before the
            // plain server and KVK comparison below.
            if (SwitchManager.get().isCanGroupChatNewEnable()) {
                //如果服务器相同，可以私聊的，比如机甲服，合服   该服务器可以私聊
                String serverIdStr = String.valueOf(currentUserServerId);
                String serverIdToStr = String.valueOf(userServerId);
                //key 服务器到服务器的---- value 合服后的服务器ID   查看是否是机甲服、合服
                HashMap<String, String> serverIdToMap = KeyTwdServerAndKvkMapManager.getInstance().getServerMergeMap();
                //key 服务器到服务器的----  value 合的KVKID   查看是否是KVKID
                HashMap<String, String> kvkIdMap = KeyTwdServerAndKvkMapManager.getInstance().getKvkIdMap();
               // Only the target's server id is looked up in the merge map, and the result is
               // compared with the current user's raw server id as strings. Example: current
               // server 12, target server 34 and a map entry "34" to "12" give true.
               if (serverIdToMap != null) {
                   String serverIdFromMap = serverIdToMap.get(userServerId + "");
                   if (SDKLog.isDebugLoggable()) {
                       SDKLog.d(TAG,  "currentUserServerId=" + currentUserServerId + " userServuserServerIdFromMaperId=" + serverIdFromMap);
                   }
                   // The current id string comes from an int, so the comparison is between decimal
                   // strings such as "12".
                   if (!TextUtils.isEmpty(serverIdStr) && !TextUtils.isEmpty(serverIdFromMap)) {
                       if (TextUtils.equals(serverIdStr, serverIdFromMap)) {
                           return true;
                       }
                   }
               }

               if (kvkIdMap != null) {
                   // Both server ids are looked up here, and both must map to non-empty, equal KVK
                   // ids.
                   String currentUserKvkId = kvkIdMap.get(serverIdStr);
                   String userKvkId = kvkIdMap.get(serverIdToStr);

                   if (!TextUtils.isEmpty(currentUserKvkId) && !TextUtils.isEmpty(userKvkId)) {
                       if (TextUtils.equals(currentUserKvkId, userKvkId)) {
                           return true;
                       }
                   }
               }

            }
            // A matching server id is accepted regardless of switches.
            if (currentUserServerId == userServerId) {
                return true;
            }
            // Fallback that compares the current user's KVK id with the kvkId argument; both must
            // be non-empty and equal.
            String currentUserKvkId = UserManager.getInstance().getKvkId();
            if (SDKLog.isDebugLoggable()) {
                SDKLog.d(TAG,  "currentUserServerId=" + currentUserServerId + " userServerId+" + userServerId + " currentUserKvkId=" + currentUserKvkId + " userKvkId=" + kvkId);
            }
            if (!TextUtils.isEmpty(currentUserKvkId) && !TextUtils.isEmpty(kvkId)) {
                if (TextUtils.equals(currentUserKvkId, kvkId)) {
                    return true;
                }
            }

        }
        // Reached when no rule matched or there is no current user.
        return false;
    }

    /**
     * Null-safe wrapper that takes the id, server id and KVK id from the friend record.
     */
    public static boolean isValidAndAddUser(IFriendView friendView) {
        if (friendView == null || friendView.getFriend() == null) {
            return false;
        }
        return isValidAndAddUser(friendView.getFriend().getFriendId(), friendView.getFriend().getServerId(), friendView.getFriend().getKvkId());
    }

    /**
     * Values 9, 10 and 11 change which channel rows the builders show and whether the shield row
     * is hidden. Call this before building the rows, since the builders read the value at that
     * moment.
     */
    public void setShowType(int showType) {
        mShowtype = showType;
    }

    /**
     * 跳转到发送红包到UI
     */
    public static void jumpSendRedPackage(String channelType, String channelId, List<String> members, String name) {
        // Logged at error level, but only when debug logging is enabled.
        if (SDKLog.isDebugLoggable()) {
            SDKLog.e(TAG, "onPlayerSelectChatChannel:channelType:" + channelType + "---channelId:" + channelId + "-members:" + ((members != null) ? members.toString() : ""));
        }
        try {
            // Payload for the game: type 5, the channel id and type, the display name, and the
            // member ids only when members is non-empty.
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("type", 5);
            jsonObject.put("channelId", channelId);
            jsonObject.put("channelType", channelType);
            jsonObject.put("singleOrGroupName", name);
            JSONArray jsonArray = new JSONArray();
            // An empty or null members list leaves groupMemberRoleIds out of the payload instead
            // of sending an empty array.
            if (members != null && members.size() > 0) {
                for (String member: members) {
                    jsonArray.put(member);
                }
                jsonObject.put("groupMemberRoleIds", jsonArray);
            }
            // Order matters here. The game receives the selection first, then the chat screens are
            // closed, then the optional UI-status notification is sent.
            UnityManager.get().getAPI().onPlayerSelectChatChannel(jsonObject.toString());

            ChatFragmentManager.get().onCloseStack();

            if (SwitchManager.get().isNotifyGameChatUIStatus()) {
                // 通知游戏Chat界面已退出
                UnityManager.get().getAPI().notifyChatUIStatusNew(0, 0);
            }
        } catch (Exception e) {
            // Any exception from building or sending the payload is logged and swallowed. The
            // steps after the failing one do not run, so a failed send leaves the chat screens
            // open.
            SDKLog.e(TAG, "onPlayerSelectChatChannel err-channelType:", e);
        }
    }

    /**
     * Like jumpSendRedPackage, but it wraps the channel data as a call to the game method named in
     * methodName and sends it through chatNotifyGame as a "specialMessageClick" event. It also
     * adds gameType and mark to the parameters.
     */
    public static void jumpAndNotifyGameChannelType(String channelType, String channelId, List<String> members, String name, String mark, int gametype) {
        if (SDKLog.isDebugLoggable()) {
            SDKLog.e(TAG, "jumpAndNotifyGameChannelType:onPlayerSelectChatChannel:channelType:"
                    + channelType
                    + "---channelId:"
                    + channelId
                    + "-members:"
                    + ((members != null) ? members.toString() : "")
                    + " mark:"
                    + mark
                    + " gameType:"
                    + gametype);
        }
        try {
            // Outer envelope: isSDKCallGameApi 1, type 7, the target method name, and the
            // parameters under paramsJson.
            JSONObject outJsonObject = new JSONObject();
            outJsonObject.put("isSDKCallGameApi", 1);
            outJsonObject.put("type", 7);
            outJsonObject.put("methodName", "onShowChatChannelListForSelectV1");

            // 游戏方法的参数
            JSONObject inJsonObject = new JSONObject();
            inJsonObject.put("channelId", channelId);
            inJsonObject.put("channelType", channelType);
            inJsonObject.put("singleOrGroupName", name);
            JSONArray jsonArray = new JSONArray();
            if (members != null && members.size() > 0) {
                for (String member: members) {
                    jsonArray.put(member);
                }
                inJsonObject.put("groupMemberRoleIds", jsonArray);
            }
            // gameType and mark are carried only inside the parameters, not in the outer envelope.
            inJsonObject.put("gameType", gametype);
            inJsonObject.put("mark", mark);

            // Nested as a JSON object rather than a string, so toString below serializes it
            // inline.
            outJsonObject.put("paramsJson", inJsonObject);
            UnityManager.get().getAPI().chatNotifyGame("specialMessageClick", outJsonObject.toString());

            // Screens are closed only after the notification call returns without throwing.
            ChatFragmentManager.get().onCloseStack();

            if (SwitchManager.get().isNotifyGameChatUIStatus()) {
                // 通知游戏Chat界面已退出
                UnityManager.get().getAPI().notifyChatUIStatusNew(0, 0);
            }
        } catch (Exception e) {
            // Failures are logged and swallowed, as in jumpSendRedPackage.
            SDKLog.e(TAG, "onPlayerSelectChatChannel err-channelType:", e);
        }
    }

    /**
     * 是否是App 分享
     */
    public static boolean isFromAppForward(int fromType) {
        // fromType 2. The channel builders drop the state row for it and, with the share-limit
        // switch off, the tab-driven KVK row.
        return fromType == 2;
    }

    /**
     * 是否是游戏透传到页面
     */
    public static boolean isFromGameShare(int fromType) {
        // fromType 1. The tab-driven KVK row (share-limit switch off) and addChannel's KVK row are
        // skipped for it.
        return fromType == 1;
    }

    /**
     * fromType 0. Only this value allows the shield row.
     */
    public static boolean isFromNormalPage(int fromType) {
        return fromType == 0;
    }

    /**
     * Sort and grouping key for one friend row. Both fields are final, so the level cannot change
     * after construction.
     */
    public static class Entry {
        public final IFriendView friendView;
        public final int level;

        /**
         * Uses the friend's alliance rank as the level. friendView and its friend must be non-null
         * here, since both are dereferenced.
         */
        public Entry(IFriendView friendView) {
            this(friendView, friendView.getFriend().getAllianceRank());
        }

        /**
         * Lets callers supply the level directly, for example zero or below to place a friend in
         * the recent section.
         */
        public Entry(IFriendView friendView, int level) {
            this.friendView = friendView;
            this.level = level;
        }
    }
}
