/*
 * Decides which chat tabs the chat screen shows, in what order, with what titles, and which
 * fragment backs each tab. A single shared instance holds one enable flag per channel. initTab
 * gives each enabled channel a fixed position, and createFragment uses those positions.
 * updateTabList rebuilds chatTabList from the configured tab type array, filtered by feature
 * switches, user state and the user's saved channel visibility. The count, lookup and title
 * methods all read chatTabList, so they reflect the last updateTabList. Battle-channel titles
 * depend on a battleType stored in the current user's channel list.
 */
package com.dalrolio.ecg.chatui.ui.manager;

import android.app.Activity;
import android.os.SystemClock;
import android.text.TextUtils;

import com.lanvetor.util.ECKMapJsonUtil;
import com.cyvalia.manager.ChatSDKManager;
import com.dalrolio.chat.common.core.ChatCommonManager;
import com.dalrolio.chat.common.core.config.LocalConfig;
import com.dalrolio.chat.common.model.UserInfo;
import com.dalrolio.chat.log.SDKLog;
import com.dalrolio.ecg.chat.core.ChatApiManager;
import com.dalrolio.ecg.chat.core.config.SwitchManager;
import com.dalrolio.ecg.chat.model.channel.ChannelType;
import com.dalrolio.ecg.chat.user.UserManager;
import com.dalrolio.ecg.chatui.fragment.BaseFragment;
import com.dalrolio.ecg.chatui.fragment.ChatChannelFragment;
import com.dalrolio.ecg.chatui.fragment.ChatMainFragment;
import com.dalrolio.ecg.chatui.fragment.CustomFragment;
import com.dalrolio.ecg.chatui.language.LanguageManager;
import com.dalrolio.ecg.chatui.manager.ChatFragmentManager;
import com.dalrolio.ecg.chatui.ui.model.ChatTab;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Tab管理类
 */
public class ChatTabManager {
    /**
     * Tag used for every debug log line in this class.
     */
    public static final String TAG = "ChatTabManager";
    //存在列表发生变化则为true  不在聊天界面再更新tablist
    public static boolean isTabListChanged = true;
    //Tab管理是否初始化
    private boolean hasInit = false;
    //联盟频道开关，默认开启
    private boolean allianceEnable;
    //普通国家频道开关，默认开启
    private boolean countryEnable;
    /**
     * Custom, language and global flags are fixed by initTab; updateTabList does not change them.
     */
    private boolean customEnable;
    private boolean languageEnable;
    private boolean globalEnable;
    //交友频道
    private boolean mateEnable;
    /**
     * These seven flags start from initTab's parameters; each updateTabList call recomputes them
     * from switches and user state.
     */
    private boolean battlefieldEnable;
    private boolean corpsEnable;
    private boolean tvtEnable;
    private boolean tvtCrEnable;
    private boolean campEnable;
    private boolean plunderEnable;
    private boolean migrateServerEnable;

    //当前显示的Tab的数量
    private int TAB_COUNT;
    /**
     * Ordered tabs currently shown. updateTabList clears and refills this same list, and
     * getChatTabList hands it out directly, so any holder of the reference sees each rebuild.
     */
    private List<ChatTab> chatTabList = new ArrayList<>();

    //当前Tab在TAB_COUNT中的位置，如普通国家聊天在ViewPager的位置
    private int tabCountry;
    //联盟频道在TAB_COUNT中的位置
    private int tabAlliance;
    /**
     * A disabled tab's index is 0, which is also a real position, so any lookup must check the
     * matching flag before comparing an index.
     */
    private int tabMate;
    private int tabCustom;
    private int tabGlobal;
    private int tabLanguage;

    /**
     * Only initTab assigns these indices; updateTabList changes the flags above but leaves these
     * values as they were.
     */
    private int tabBattlefield;
    private int tabCorps;
    private int tabTvt;
    private int tabTvtCr;
    private int tabMigrateServer;
    private int tabCamp;
    private int tabPlunder;

    /**
     * Private so that the instance held by InstanceHolder is the only one.
     */
    private ChatTabManager() {
    }

    /**
     * 获取ChatTabManager单例
     */
    public static ChatTabManager get() {
        // The holder class is loaded on the first call, so the instance is created lazily, and the
        // JVM's class initialization makes that creation happen once.
        return ChatTabManager.InstanceHolder.instance;
    }

    /**
     * 初始化Tabs，只执行一次
     */
    public void initTab(boolean isBattlefieldEnable, boolean isCorpsEnable, boolean isTvtEnable, boolean isCampEnable, boolean isPlunderEnable, boolean isTvtCrEnable,boolean isMigrateServerEnable, boolean isDtcEnable) {
        // Later calls return at once, so the first caller's parameters decide the flags and
        // positions until updateTabList changes the flags.
        if (hasInit) {
            return;
        }
        hasInit = true;
        // Alliance, country and custom are always on here, and mate, language and global always
        // off. Only the parameters control the rest; the last one, isDtcEnable, has no tab.
        allianceEnable = true;
        countryEnable = true;
        customEnable = true;
        mateEnable = false;
        languageEnable = false;
        globalEnable = false;
        battlefieldEnable = isBattlefieldEnable;
        corpsEnable = isCorpsEnable;
        tvtEnable = isTvtEnable;
        tvtCrEnable = isTvtCrEnable;
        migrateServerEnable = isMigrateServerEnable;
        plunderEnable = isPlunderEnable;
        campEnable = isCampEnable;
        // Logged only when debug logging is on; the text mixes field values with the raw
        // parameters.
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "ChatTabManager battlefieldEnable:" + battlefieldEnable + ",BuildConfig.battlefieldEnable = true,isBattlefieldEnable = " + isBattlefieldEnable);
            SDKLog.d(TAG, "ChatTabManager isCorpsEnable:" + corpsEnable + ",BuildConfig.isCorpsEnable = true,isCorpsEnable = " + isCorpsEnable);
        }

        // count starts at -1 so the first enabled tab gets position 0. Tabs are numbered in this
        // fixed order: tvt, tvtCr, migrate, plunder, camp, battlefield, country, corps, language,
        // global, alliance, mate, custom. For example, with only plunder and battlefield among the
        // parameters on: plunder 0, battlefield 1, country 2, alliance 3, custom 4, and TAB_COUNT
        // is 5.
        int count = -1;
        TAB_COUNT = 0;
        if (tvtEnable) {
            count++;
            TAB_COUNT++;
            tabTvt = count;
        } else {
            tabTvt = 0;
        }

        if (tvtCrEnable) {
            count++;
            TAB_COUNT++;
            tabTvtCr = count;
        } else {
            tabTvtCr = 0;
        }

        if (migrateServerEnable) {
            count++;
            TAB_COUNT++;
            tabMigrateServer = count;
        } else {
            tabMigrateServer = 0;
        }

        if (plunderEnable) {
            count++;
            TAB_COUNT++;
            tabPlunder = count;
        } else {
            tabPlunder = 0;
        }
        if (campEnable) {
            count++;
            TAB_COUNT++;
            tabCamp = count;
        } else {
            tabCamp = 0;
        }
        if (battlefieldEnable) {
            count++;
            TAB_COUNT++;
            tabBattlefield = count;
        } else {
            tabBattlefield = 0;
        }
        if (countryEnable) {
            count++;
            TAB_COUNT++;
            tabCountry = count;
        } else {
            tabCountry = 0;
        }
        if (corpsEnable) {
            count++;
            TAB_COUNT++;
            tabCorps = count;
        } else {
            tabCorps = 0;
        }

        if (languageEnable) {
            count++;
            TAB_COUNT++;
            tabLanguage = count;
        } else {
            tabLanguage = 0;
        }

        if (globalEnable) {
            count++;
            TAB_COUNT++;
            tabGlobal = count;
        } else {
            tabGlobal = 0;
        }

        if (allianceEnable) {
            count++;
            TAB_COUNT++;
            tabAlliance = count;
        } else {
            tabAlliance = 0;
        }

        if (mateEnable) {
            count++;
            TAB_COUNT++;
            tabMate = count;
        } else {
            tabMate = 0;
        }
        if (customEnable) {
            count++;
            TAB_COUNT++;
            tabCustom = count;
        } else {
            tabCustom = 0;
        }

    }

    /**
     * Uses the size of the rebuilt list, not TAB_COUNT, so it follows updateTabList rather than
     * initTab.
     */
    public int getTabCount() {
        return chatTabList == null ? 0 : chatTabList.size();
    }

    /**
     * Linear search comparing value() codes. It returns the first match, so a duplicated tab
     * reports its earliest position. A tab that is absent, or a null list, also gives 0, which
     * cannot be told apart from the first position.
     */
    public int getTab(ChatTab type) {
        List<ChatTab> tabList = getChatTabList();
        if (tabList != null) {
            for (int i = 0; i < tabList.size(); i++) {
                if (tabList.get(i).value() == type.value()) {
                    return i;
                }
            }
        }
        return 0;
    }

    /**
     * Returns null for a negative or out-of-range index, or when the list is null.
     */
    public ChatTab getTabByIndex(int index) {
        if (chatTabList != null && index >= 0 && index < chatTabList.size()) {
            return chatTabList.get(index);
        }
        return null;
    }

    /**
     * 根据位置拉起对应Fragment
     */
    public BaseFragment createFragment(int index) {
        BaseFragment fragment;
        // Checks run in a fixed priority order, and each one tests the flag before the index,
        // because a disabled tab's index is 0. With only country, alliance and custom on, the
        // positions are 0, 1 and 2; index 2 matches none of the checks and falls to the else
        // branch, giving CustomFragment. Any unmatched index also yields CustomFragment.
        if (countryEnable && index == tabCountry) {
            fragment = ChatChannelFragment.newInstance(ChannelType.COUNTRY);
        } else if (allianceEnable && index == tabAlliance) {
            fragment = ChatChannelFragment.newInstance(ChannelType.ALLIANCE);
        } else if (mateEnable && index == tabMate) {
            fragment = ChatChannelFragment.newInstance(ChannelType.DRAGON_MATE);
        } else if (languageEnable && index == tabLanguage) {
            fragment = ChatChannelFragment.newInstance(ChannelType.LOCAL);
        } else if (globalEnable && index == tabGlobal) {
            fragment = ChatChannelFragment.newInstance(ChannelType.GLOBAL);
        } else if (battlefieldEnable && index == tabBattlefield) {
            fragment = ChatChannelFragment.newInstance(ChannelType.BATTLEFIELD_KVK);
        } else if (corpsEnable && index == tabCorps) {
            fragment = ChatChannelFragment.newInstance(ChannelType.BATTLEFIELD_CORPS);
        } else if (tvtEnable && index == tabTvt) {
            fragment = ChatChannelFragment.newInstance(ChannelType.BATTLEFIELD_TVT);
        } else if (tvtCrEnable && index == tabTvtCr) {
            fragment = ChatChannelFragment.newInstance(ChannelType.TvTCreateRoom);
        } else if (migrateServerEnable && index == tabMigrateServer) {
            fragment = ChatChannelFragment.newInstance(ChannelType.MigrateServer);
        } else if (plunderEnable && index == tabPlunder) {
            fragment = ChatChannelFragment.newInstance(ChannelType.PLUNDER_LAND);
        } else if (campEnable && index == tabCamp) {
            fragment = ChatChannelFragment.newInstance(ChannelType.BATTLEFIELD_CAMP);
        } else {
            fragment = CustomFragment.newInstance();
        }
        return fragment;
    }

    /**
     * 根据 tab 返回对应Fragment
     */
    public BaseFragment createFragmentByTab(ChatTab chatTab) {
        // Unlike createFragment, this works from the tab itself rather than a position, so it does
        // not depend on initTab's indices; a null tab returns null.
        if (chatTab == null) {
            return null;
        }
        BaseFragment fragment;
        switch (chatTab) {
            case CUSTOM:
                fragment = CustomFragment.newInstance();
                break;
            case ALLIANCE:
                fragment = ChatChannelFragment.newInstance(ChannelType.ALLIANCE);
                break;
            case COUNTRY:
                fragment = ChatChannelFragment.newInstance(ChannelType.COUNTRY);
                break;
            case GLOBAL:
                fragment = ChatChannelFragment.newInstance(ChannelType.GLOBAL);
                break;
            case LOCAL:
                fragment = ChatChannelFragment.newInstance(ChannelType.LOCAL);
                break;
            case MATE:
                fragment = ChatChannelFragment.newInstance(ChannelType.DRAGON_MATE);
                break;
            case BATTLEFIELD:
                fragment = ChatChannelFragment.newInstance(ChannelType.BATTLEFIELD_KVK);
                break;
            case BATTLEFIELD_CORPS:
                fragment = ChatChannelFragment.newInstance(ChannelType.BATTLEFIELD_CORPS);
                break;
            case BATTLEFIELD_TVT:
                fragment = ChatChannelFragment.newInstance(ChannelType.BATTLEFIELD_TVT);
                break;

            case BATTLEFIELD_TVT_CREATE_ROOM:
                fragment = ChatChannelFragment.newInstance(ChannelType.TvTCreateRoom);
                break;
            case MIGRATE_SERVER_ROOM:
                fragment = ChatChannelFragment.newInstance(ChannelType.MigrateServer);
                break;
            case PLUNDER_LAND:
                fragment = ChatChannelFragment.newInstance(ChannelType.PLUNDER_LAND);
                break;
            case BATTLEFIELD_CAMP:
                fragment = ChatChannelFragment.newInstance(ChannelType.BATTLEFIELD_CAMP);
                break;
            // MATE, LOCAL and GLOBAL have their own cases above; any other tab gets a
            // CustomFragment.
            default:
                fragment = CustomFragment.newInstance();
                break;
        }
        // Records the tab on the fragment, which createFragment does not do.
        fragment.setChatTab(chatTab);
        return fragment;
    }


    /**
     * Titles come out in chatTabList order, one per entry. The inner size check re-reads the same
     * list that set count.
     */
    public String[] getTabTitles() {
        int count = getTabCount();
        String[] tabTitles = new String[count];
        for (int i = 0; i < count; i++) {
            if (i < getChatTabList().size()) {
                tabTitles[i] = getTitleByTab(chatTabList.get(i));
            }
        }
        return tabTitles;
    }

    public String getTitle(int index) {
        if (index >= 0 && index < chatTabList.size()) {
            return getTitleByTab(chatTabList.get(index));
        }
        // An out-of-range index gets the same fallback title key that getTitleByTab uses for a
        // null tab.
        return LanguageManager.getLangKey("105515");
    }

    public String getSpecialTitle(ChannelType channelType) {
        // When this switch is on, battleType 1 or 2 picks a numbered title. TvTCreateRoom uses its
        // own pair of keys.
        if (SwitchManager.get().isBattleTypeTitleIconOptEnable()) {
            double battleType = getBattleType(channelType);
            if (battleType == 1.0) {
                return LanguageManager.getLangKey(channelType.value() == ChannelType.TvTCreateRoom.value() ? "TCRtext001" : "105471");
            } else if (battleType == 2.0) {
                return LanguageManager.getLangKey(channelType.value() == ChannelType.TvTCreateRoom.value() ? "TCRtext002" : "105472");
            } else if (battleType == 1000) {
                String customTitleKey = getCustomTitleKey(channelType);
                if (!TextUtils.isEmpty(customTitleKey)) {
                    return LanguageManager.getLangKey(customTitleKey);
                }
            }
            // Reached for battleType 3, or for 1000 without a custom key. For example,
            // PLUNDER_LAND with battleType 3 picks between two keys based on
            // isBattleTitleTipsOptEnable.
            if (channelType.value() == ChannelType.PLUNDER_LAND.value()) {
                if (SwitchManager.get().isBattleTitleTipsOptEnable()) {
                    return LanguageManager.getLangKey("bgtGameName");
                } else {
                    return LanguageManager.getLangKey("Bgt_chat");
                }
            } else if (channelType.value() == ChannelType.TvTCreateRoom.value()) {
                return LanguageManager.getLangKey("TCRtext003");
            } else if (channelType.value() == ChannelType.BATTLEFIELD_TVT.value()) {
                if (SwitchManager.get().isBattleTitleTipsOptEnable()) {
                    return LanguageManager.getLangKey("tvtGameName");
                } else {
                    return LanguageManager.getLangKey("105468");
                }
            }
            // Any other channel that reaches this point gets an empty title.
            return "";
        } else {
            // With the switch off, only 1 and 2 are told apart; 3, 1000 and every other value fall
            // back to "tvtGameName", whatever the channel.
            double battleType = getBattleType(channelType);
            if (battleType == 1.0) {
                return LanguageManager.getLangKey(channelType.value() == ChannelType.TvTCreateRoom.value() ? "TCRtext001" : "105471");
            } else if (battleType == 2.0) {
                return LanguageManager.getLangKey(channelType.value() == ChannelType.TvTCreateRoom.value() ? "TCRtext002" : "105472");
            } else {
                return LanguageManager.getLangKey("tvtGameName");
            }
        }
    }

    /**
     * Reads the current user's extra channel list, finds the entry for channelType by its string
     * form, and maps its numeric battleType. 1.0, 2.0 and 1000.0 map to 1, 2 and 1000; any other
     * number maps to 3. It returns 1 when the user, list, entry or battleType key is missing, or
     * on a JSONException.
     */
    public int getBattleType(ChannelType channelType) {
        UserInfo user = UserManager.getInstance().getCurrentUser();

        if (user != null && user.getExtra() != null && user.getExtra().getChannelList() != null) {
            HashMap<String, Object> map = user.getExtra().getChannelList();
            if (map != null) {
                try {
                    // The channel list is wrapped in a JSONObject and converted back through
                    // ECKMapJsonUtil before lookup; a JSONException here skips to the default of
                    // 1.
                    Map<String, Object> channelList = ECKMapJsonUtil.mapForJsonObject(new JSONObject(map));
                    Map<String, Object> channelObject;
                    try {
                        // The cast sits in its own try, so an entry of the wrong type is treated
                        // as absent instead of aborting the lookup.
                        channelObject = ((HashMap<String, Object>) channelList.get(channelType.toString()));

                    } catch (Exception e) {
                        channelObject = null;

                    }
                    if (channelObject != null && channelObject.containsKey("battleType")) {
                        // The value is expected as a Double, as parsed JSON numbers are held here.
                        // The comparisons below are exact.
                        double battleType = (Double) channelObject.get("battleType");
                        if (battleType == 1.0) {
                            return 1;
                        } else if (battleType == 2.0) {
                            return 2;
                        } else if (battleType == 1000.0) {
                            return 1000;
                        }
                        // For example, a stored 5.0 returns 3; with the title switch off,
                        // getSpecialTitle then shows "tvtGameName".
                        return 3;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return 1;
    }

    /**
     * Uses the same user lookup path as getBattleType but returns the customTitleKey as text. It
     * returns "" when anything along the path is missing or conversion fails, and getSpecialTitle
     * treats "" as no custom key.
     */
    public String getCustomTitleKey(ChannelType channelType) {
        UserInfo user = UserManager.getInstance().getCurrentUser();

        if (user != null && user.getExtra() != null && user.getExtra().getChannelList() != null) {
            HashMap<String, Object> map = user.getExtra().getChannelList();
            if (map != null) {
                try {
                    Map<String, Object> channelList = ECKMapJsonUtil.mapForJsonObject(new JSONObject(map));
                    Map<String, Object> channelObject;
                    try {
                        channelObject = ((HashMap<String, Object>) channelList.get(channelType.toString()));

                    } catch (Exception e) {
                        channelObject = null;

                    }
                    if (channelObject != null && channelObject.containsKey("customTitleKey")) {
                        return String.valueOf(channelObject.get("customTitleKey"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return "";
    }

    /**
     * 根据类型返回对应标题：本地、全球、普通国家、联盟、交友、战场
     */
    public String getTitleByTab(ChatTab chatTab) {
        String tab;
        if (chatTab == null) {
            return LanguageManager.getLangKey("105515");
        }
        switch (chatTab) {
            case MATE:
                tab = LanguageManager.getLangKey("chatWorldMating");
                break;
            case LOCAL:
                tab = LanguageManager.getLangKey("132280");
                break;
            case GLOBAL:
                tab = LanguageManager.getLangKey("132281");
                break;
            case COUNTRY:
                tab = LanguageManager.getLangKey("105300");
                break;
            case ALLIANCE:
                tab = LanguageManager.getLangKey("115000");
                break;
            case BATTLEFIELD:
                tab = LanguageManager.getLangKey("105463");
                break;
            case BATTLEFIELD_CORPS:
                tab = LanguageManager.getLangKey("Corps_Chat");
                break;
            case BATTLEFIELD_TVT:
                tab = getSpecialTitle(ChannelType.BATTLEFIELD_TVT);
                break;
            case BATTLEFIELD_TVT_CREATE_ROOM:
                tab = getSpecialTitle(ChannelType.TvTCreateRoom);
                break;
            case MIGRATE_SERVER_ROOM:
                tab = LanguageManager.getLangKey("QF_Word_Season_Name");
                break;
            case PLUNDER_LAND:
                tab = getSpecialTitle(ChannelType.PLUNDER_LAND);
                break;
            case BATTLEFIELD_CAMP:
                tab = LanguageManager.getLangKey("Camp_Chat");
                break;
            // Any tab not listed here, including CUSTOM, gets the same fallback key used for null.
            default:
                tab = LanguageManager.getLangKey("105515");
                break;
        }
        return tab;
    }

    /**
     * Returns the live list, not a copy; updateTabList changes it in place.
     */
    public List<ChatTab> getChatTabList() {
        return chatTabList;
    }

    /**
     * Non-forced rebuild: the UI refreshes at once only when the main chat fragment is ready and
     * the user is not in chat.
     */
    public void updateTabList() {
        updateTabList(false);
    }

    public void updateTabList(boolean force){
        // Start time, used only for the duration in the debug log at the end.
        long beginTime = SystemClock.elapsedRealtime();
        if(chatTabList == null){
            chatTabList = new ArrayList<ChatTab>();
        }
        // The battlefield tab is on whenever the user has a non-empty kvk id. Every other flag
        // below needs both the server switch and the user's show flag.
        battlefieldEnable = !TextUtils.isEmpty(UserManager.getInstance().getKvkId());
        campEnable = SwitchManager.get().isTwdBattlefieldCampenable() && UserManager.getInstance().isShowCamp();
        tvtEnable = SwitchManager.get().isTwdBattlefieldTvtenable() && UserManager.getInstance().isShowTvt();
        migrateServerEnable = SwitchManager.get().isTwdMigrateServerRoomEnable() && UserManager.getInstance().isShowMigrateServerRoom();
        tvtCrEnable = SwitchManager.get().isTwdBattlefieldTvtCreateRoomEnable() && UserManager.getInstance().isShowTvtCr();
        corpsEnable = SwitchManager.get().isTwdBattlefieldCorpsenable() && UserManager.getInstance().isShowCorps();
        plunderEnable = SwitchManager.get().isPlunderLandEnable() && UserManager.getInstance().isShowPlunder();
        // Cleared before the rebuild, so a config with no tab types leaves the list empty.
        chatTabList.clear();
        // The list follows the configured array's order, and duplicates in the array produce
        // duplicate tabs. Any value with no branch below, such as MATE, LOCAL or GLOBAL, adds
        // nothing.
        List<Integer> tabTypeList = ChatApiManager.getInstance().getConfigManager().getConfig().getTabTypeArray();
        // Stays empty, so that nothing is hidden, unless user-controlled visibility is switched on
        // and the server config lists modifiable channels. Only then is the saved map loaded for
        // the current user.
        Map<String, String> hideConfigMap = new HashMap<String, String>();
        if(SwitchManager.get().isUserConfigChannelVisibilityEnable() && !ChatApiManager.getInstance().getConfigManager().getConfig().getUserModifyChannelVisibility().isEmpty()){
            hideConfigMap = LocalConfig.getChannelVisibilityConfig(ChatCommonManager.getInstance().getContext(), UserManager.getInstance().getCurrentUserId());
        }
        if (tabTypeList != null) {
            for (Integer tabInt : tabTypeList) {
                ChatTab chatTab = ChatTab.getChatTabByValue(tabInt);
                if (chatTab == ChatTab.BATTLEFIELD) {
                    if (battlefieldEnable) {
                        // A channel is hidden when its channel value is a key in the map and the
                        // stored string is anything but "0", including null. A missing key, or
                        // "0", keeps it shown. The same rule repeats for each channel below.
                        if (!hideConfigMap.isEmpty()
                                && hideConfigMap.containsKey(String.valueOf(ChannelType.BATTLEFIELD_KVK.value()))
                                && !"0".equals(hideConfigMap.get(String.valueOf(ChannelType.BATTLEFIELD_KVK.value())))){
                            continue;
                        }
                        chatTabList.add(ChatTab.BATTLEFIELD);
                    }
                } else if (chatTab == ChatTab.MIGRATE_SERVER_ROOM) {
                    if (migrateServerEnable) {
                        if (!hideConfigMap.isEmpty()
                                && hideConfigMap.containsKey(String.valueOf(ChannelType.MigrateServer.value()))
                                && !"0".equals(hideConfigMap.get(String.valueOf(ChannelType.MigrateServer.value())))){
                            continue;
                        }
                        chatTabList.add(ChatTab.MIGRATE_SERVER_ROOM);
                    }
                }  else if (chatTab == ChatTab.BATTLEFIELD_CAMP) {
                    if (campEnable) {
                        if (!hideConfigMap.isEmpty()
                                && hideConfigMap.containsKey(String.valueOf(ChannelType.BATTLEFIELD_CAMP.value()))
                                && !"0".equals(hideConfigMap.get(String.valueOf(ChannelType.BATTLEFIELD_CAMP.value())))){
                            continue;
                        }
                        chatTabList.add(ChatTab.BATTLEFIELD_CAMP);
                    }
                }  else if (chatTab == ChatTab.BATTLEFIELD_TVT) {
                    if (tvtEnable) {
                        if (!hideConfigMap.isEmpty()
                                && hideConfigMap.containsKey(String.valueOf(ChannelType.BATTLEFIELD_TVT.value()))
                                && !"0".equals(hideConfigMap.get(String.valueOf(ChannelType.BATTLEFIELD_TVT.value())))){
                            continue;
                        }
                        chatTabList.add(ChatTab.BATTLEFIELD_TVT);
                    }
                } else if (chatTab == ChatTab.BATTLEFIELD_TVT_CREATE_ROOM) {
                    if (tvtCrEnable) {
                        if (!hideConfigMap.isEmpty()
                                && hideConfigMap.containsKey(String.valueOf(ChannelType.TvTCreateRoom.value()))
                                && !"0".equals(hideConfigMap.get(String.valueOf(ChannelType.TvTCreateRoom.value())))){
                            continue;
                        }
                        chatTabList.add(ChatTab.BATTLEFIELD_TVT_CREATE_ROOM);
                    }
                } else if (chatTab == ChatTab.PLUNDER_LAND) {
                    if (plunderEnable) {
                        if (!hideConfigMap.isEmpty()
                                && hideConfigMap.containsKey(String.valueOf(ChannelType.PLUNDER_LAND.value()))
                                && !"0".equals(hideConfigMap.get(String.valueOf(ChannelType.PLUNDER_LAND.value())))){
                            continue;
                        }
                        chatTabList.add(ChatTab.PLUNDER_LAND);
                    }
                }else if (chatTab == ChatTab.BATTLEFIELD_CORPS) {
                    if (corpsEnable) {
                        if (!hideConfigMap.isEmpty()
                                && hideConfigMap.containsKey(String.valueOf(ChannelType.BATTLEFIELD_CORPS.value()))
                                && !"0".equals(hideConfigMap.get(String.valueOf(ChannelType.BATTLEFIELD_CORPS.value())))){
                            continue;
                        }
                        chatTabList.add(ChatTab.BATTLEFIELD_CORPS);
                    }
                } else if (chatTab == ChatTab.COUNTRY) {
                    // Country and alliance need no feature flag; only the visibility map can drop
                    // them.
                    if (!hideConfigMap.isEmpty()
                            && hideConfigMap.containsKey(String.valueOf(ChannelType.COUNTRY.value()))
                            && !"0".equals(hideConfigMap.get(String.valueOf(ChannelType.COUNTRY.value())))){
                        continue;
                    }
                    chatTabList.add(ChatTab.COUNTRY);
                } else if (chatTab == ChatTab.ALLIANCE) {
                    if (!hideConfigMap.isEmpty()
                            && hideConfigMap.containsKey(String.valueOf(ChannelType.ALLIANCE.value()))
                            && !"0".equals(hideConfigMap.get(String.valueOf(ChannelType.ALLIANCE.value())))){
                        continue;
                    }
                    chatTabList.add(ChatTab.ALLIANCE);
                } else if (chatTab == ChatTab.CUSTOM) {
                    // The custom tab cannot be hidden by the visibility map; it is added whenever
                    // the config lists it.
                    chatTabList.add(ChatTab.CUSTOM);
                }
            }
        }
        //chatMainFragment未初始化说明UI未初始化
        ChatMainFragment chatMainFragment = ChatFragmentManager.get().getChatMainFragment();
        Activity activity = ChatCommonManager.getInstance().getActivity();
        // Because && binds tighter than ||, force on its own enters this branch, regardless of the
        // fragment, view and activity checks.
        if (chatMainFragment != null && chatMainFragment.isHasInitView() && activity != null && !ChatSDKManager.isInChat(activity) || force) {
            if (SDKLog.isDebugLoggable()) {
                SDKLog.d(TAG, "chatMainFragment = " + (chatMainFragment == null) + ",chatMainFragment.isHasInitView() = " + chatMainFragment.isHasInitView() + ",activity  = " + (activity != null) + ",ChatSDKManager.isInChat(activity) = " + ChatSDKManager.isInChat(activity));
            }
            //不在聊界面时更新tab即可
            chatMainFragment.updateAndShowFragmentNew();
            isTabListChanged = false;
        } else {
            // Marks the list as pending, so code that checks isTabListChanged can refresh the tabs
            // later.
            isTabListChanged = true;
        }
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "updateTabList duration = " + (SystemClock.elapsedRealtime() - beginTime));
        }
    }
    /**
     * Holds the single instance behind get().
     */
    private static class InstanceHolder {
        private static ChatTabManager instance = new ChatTabManager();
    }

}
