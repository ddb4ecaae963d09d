/*
 * Mounts the chat UI inside the host activity's content view and swaps chat fragments within it
 * through one process-wide singleton. The static addChatView, addShareToChatView and
 * addGiftRecipientsToChatView entry points prepare tabs and preferences. When the back stack is
 * empty they create or reveal the container through initChatContentView; either way they route to
 * gotoChat, gotoShareToChat, gotoGiftRecipients or a ChatMainFragment, and each of those ends in
 * switchFragment. switchFragment, hideChatFrameLayout, onBackStack, onCloseStack and
 * initChatContentView post their work to the main thread, so their effects land after the call
 * returns. Shared state is the singleton's nowFragment, chatMainFragment and chatFrameLayout, plus
 * the static sIsFullScreen, sRadio and currentFragmentGameTypeConfig; the back and close paths
 * reset the first two. Back-stack entries are named by fragment class name, which clearTop and
 * isInStack match against.
 */
package com.dalrolio.ecg.chatui.manager;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;

import com.lanvetor.chatui.sdk.R;
import com.dalrolio.chat.common.core.ChatCommonManager;
import com.dalrolio.chat.common.core.config.LocalConfig;
import com.dalrolio.chat.common.model.UserInfo;
import com.dalrolio.chat.log.SDKLog;
import com.dalrolio.chat.thread.ChatThreadPoolManager;
import com.dalrolio.chat.unity.comm.UnityManager;
import com.dalrolio.ecg.chat.core.ChatApiManager;
import com.dalrolio.ecg.chat.core.config.SwitchManager;
import com.dalrolio.ecg.chat.helper.SPUtil;
import com.dalrolio.ecg.chat.model.channel.ChannelType;
import com.dalrolio.ecg.chat.user.UserManager;
import com.dalrolio.ecg.chatui.fragment.BaseChatFragment;
import com.dalrolio.ecg.chatui.fragment.BaseFragment;
import com.dalrolio.ecg.chatui.fragment.ChatFragment;
import com.dalrolio.ecg.chatui.fragment.ChatMainFragment;
import com.dalrolio.ecg.chatui.fragment.FriendFragment;
import com.dalrolio.ecg.chatui.fragment.NewFriendChoiceFragment;
import com.dalrolio.ecg.chatui.redpackage.RedPackageManager;
import com.dalrolio.ecg.chatui.ui.manager.ChatTabManager;
import com.dalrolio.ecg.chatui.utils.KeyboardHelper;
import com.dalrolio.ecg.chatui.widget.BaseChatFrameLayout;

import java.util.Map;

import org.json.JSONObject;

/**
 * Reached only through get(); its fields are written from main-thread runnables and also read
 * directly by the static entry points.
 */
public class ChatFragmentManager {
    private static final String TAG = "ChatFragmentManager";



    /**
     * Private so that InstanceHolder creates the only instance.
     */
    private ChatFragmentManager() {

    }

    /**
     * Target of the most recent switchFragment, set before the transaction commits; it lets a
     * repeated request for the same fragment be ignored, and isSingleChat reads it; the close
     * paths clear it.
     */
    private Fragment nowFragment;
    /**
     * Container with id R.id.chat_framelayout that every fragment add targets; it is created once
     * by initChatContentView and reused after that, and while it is null the hide and resize calls
     * do nothing.
     */
    private BaseChatFrameLayout chatFrameLayout;
    /**
     * Main fragment registered by addChatView when no direct conversation is opened;
     * switchFragmentFromBaseChat hides it for the listed channel types, and isInStack searches its
     * child manager.
     */
    private ChatMainFragment chatMainFragment;

    /**
     * When the save-state switch is on and the activity is being recreated, this queues a pop for
     * every restored back-stack entry so that old chat fragments do not come back.
     */
    public void onCreate(Activity activity, Bundle savedInstanceState) {
        if (SwitchManager.get().isSaveStateOp()
                && savedInstanceState != null) {
            FragmentManager fm = activity.getFragmentManager();
            // popBackStack only enqueues a pop, so the count read once here stays fixed, and
            // queuing that many pops empties the whole stack when they run.
            int bksize = fm.getBackStackEntryCount();
            for (int i = 0; i < bksize; i++) {
                fm.popBackStack();
            }
        }
    }

    /**
     * Holder idiom: the JVM builds the instance once, on the first get(), under
     * class-initialisation locking.
     */
    private static class InstanceHolder {
        private final static ChatFragmentManager instance = new ChatFragmentManager();
    }

    public static ChatFragmentManager get() {
        return InstanceHolder.instance;
    }


    public Fragment getNowFragment() {
        return nowFragment;
    }

    public void setNowFragment(Fragment nowFragment) {
        this.nowFragment = nowFragment;
    }

    public BaseChatFrameLayout getChatFrameLayout() {
        return chatFrameLayout;
    }

    public void setChatFrameLayout(BaseChatFrameLayout chatFrameLayout) {
        this.chatFrameLayout = chatFrameLayout;
    }

    public ChatMainFragment getChatMainFragment() {
        return chatMainFragment;
    }

    public void setChatMainFragment(ChatMainFragment chatMainFragment) {
        this.chatMainFragment = chatMainFragment;
    }

    /**
     * Defaults addToBackStack to true, so a switch made through this overload can be undone by
     * onBackStack.
     */
    public void switchFragment(final FragmentManager fm, final Fragment fromFragment, final Fragment toFragment) {
        switchFragment(fm, fromFragment, toFragment, true);
    }


    /**
     * 当前chatfragment的游戏类型配置信息
     */
    public static Map<String, String> currentFragmentGameTypeConfig = null;

    /**
     * Returns the static map loaded by the screen-mode addChatView for the current user; it is
     * null until that runs with a user present.
     */
    public Map<String, String> getCurrentPageGameTypeConfig() {
        return currentFragmentGameTypeConfig;
    }

    /**
     * Runs on the main thread: it hides fromFragment, shows or adds toFragment in the chat
     * container, optionally records a back-stack entry, and commits while allowing state loss.
     */
    public void switchFragment(final FragmentManager fm, final Fragment fromFragment, final Fragment toFragment, final boolean addToBackStack) {
        ChatThreadPoolManager.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // A null target, or the fragment already current, ends the call at once; this
                    // avoids a duplicate add and an extra back-stack entry when the same fragment
                    // is requested twice.
                    if (toFragment == null || toFragment == nowFragment) {
                        return;
                    }

                    // The soft keyboard is closed before the swap so it does not stay open over
                    // the incoming fragment.
                    if (chatFrameLayout != null) {
                        KeyboardHelper.hideKeyboard(ChatCommonManager.getInstance().getActivity(), chatFrameLayout);
                    }

                    FragmentTransaction transaction = fm.beginTransaction();
                    if (fromFragment != null) {
                        if (SDKLog.isDebugLoggable()) {
                            SDKLog.d("FragmentUtil", "switchFragment,fromFragment.toString():" + fromFragment.toString());
                        }

                        // The fragment is hidden, not removed, so it keeps its view and state;
                        // popping this entry reverses the hide and shows it again.
                        transaction.hide(fromFragment);
                    }

                    if (SDKLog.isDebugLoggable()) {
                        SDKLog.d("FragmentUtil", "switchFragment,toFragment.toString():" + toFragment.toString());
                    }

                    // Set before the commit, so a second queued switch to the same fragment is
                    // ignored even if this transaction has not executed yet.
                    nowFragment = toFragment;

                    // A fragment that is still attached, for example one hidden by an earlier
                    // switch, only needs to be shown.
                    if (toFragment.isAdded()) {
                        transaction.show(toFragment);
                    } else {
                        // With the switch on, the fragment's hash code becomes its tag (hash 12345
                        // gives tag "12345"), and the add is skipped when the manager already
                        // holds a fragment under that tag; the rest of the transaction still runs.
                        if (SwitchManager.get().isFragmentAlreadyAddedBugfixEnable()) {
                            String tag = toFragment.hashCode() + "";
                            Fragment fragment = fm.findFragmentByTag(tag);
                            if (fragment == null) {
                                transaction.add(R.id.chat_framelayout, toFragment, tag);
                            }
                        } else {
                            transaction.add(R.id.chat_framelayout, toFragment);
                        }
                    }

                    if (addToBackStack) {
                        // The entry name is the fully qualified class name, which is what clearTop
                        // and isInStack compare against.
                        transaction.addToBackStack(toFragment.getClass().getName());
                    }
                    // Committing this way avoids IllegalStateException after onSaveInstanceState,
                    // at the cost that the change can be lost if the activity is restored.
                    transaction.commitAllowingStateLoss();
                } catch (Exception e) {
                    // Exceptions are logged and swallowed; if one is thrown after nowFragment was
                    // assigned, the field already points at the new target.
                    SDKLog.e(TAG, "switchFragment", e);
                }

            }
        });
    }



    /**
     * Hides the container; it does not touch the fragments or the back stack.
     */
    public void hideChatFrameLayout() {
        hideChatFrameLayout(true);
    }

    /**
     * true sets the container to GONE and closes the keyboard, false makes it VISIBLE; nothing
     * happens before initChatContentView has created the container.
     */
    public void hideChatFrameLayout(final boolean hide) {
        ChatThreadPoolManager.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (chatFrameLayout != null) {
                    if (hide) {
                        chatFrameLayout.setVisibility(View.GONE);
                        KeyboardHelper.hideKeyboard(ChatCommonManager.getInstance().getActivity(), chatFrameLayout);
                    } else {
                        chatFrameLayout.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
    }

    public FragmentManager getActivityFragmentManager() {
        // Reads the activity held by ChatCommonManager on every call, not the activity that was
        // passed to addChatView.
        return ChatCommonManager.getInstance().getActivity().getFragmentManager();
    }

    /**
     * Pops one back-stack entry at once, reports a failed pop, notifies the UnityManager API when
     * the stack is then empty, and drops the fragment references when the chat UI has closed.
     */
    public void onBackStack(final Fragment fragment) {
        ChatThreadPoolManager.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                try {
                    FragmentManager fm = getActivityFragmentManager();
                    if (SDKLog.isDebugLoggable()) {
                        SDKLog.d(TAG, "onBackStack fragment: " + fragment + ", getBackStackEntryCount: " + fm.getBackStackEntryCount() + ", parent:" + fragment.getParentFragment());
                    }
                    // The count is taken before the pop: with count 1 the pop empties the stack
                    // and the references are cleared below, while with count 3 and a non-main
                    // fragment they stay as they are.
                    int count = fm == null ? 0 : fm.getBackStackEntryCount();
                    if (count > 0) {
                        // The immediate pop runs synchronously, so the entry count read below
                        // already reflects it.
                        boolean success = fm.popBackStackImmediate();
                        if (!success) {
                            if (ChatApiManager.getInstance().getDot().isDotEnable()) {
                                ChatApiManager.getInstance().getDot().dotError(TAG, "onBackStack popBackStackImmediate failed! ");
                            }
                        }
                    }

                    if (SwitchManager.get().isNotifyGameChatUIStatus()) {
                        // Read again after the pop, so the notification goes out only once the
                        // last entry is gone.
                        int entryCount = fm.getBackStackEntryCount();
                        if (entryCount == 0) {
                            UnityManager.get().getAPI().notifyChatUIStatusNew(0, 0);
                        }
                    }

                    //聊天界面关闭
                    if (fragment instanceof ChatMainFragment || count == 1) {
                        // Clearing the main fragment reference means the next addChatView
                        // registers a new ChatMainFragment.
                        nowFragment = null;
                        chatMainFragment = null;
                    }
                } catch (Exception e) {
                    // Failures are reported only when dot reporting is enabled; otherwise they are
                    // dropped silently.
                    if (ChatApiManager.getInstance().getDot().isDotEnable()) {
                        ChatApiManager.getInstance().getDot().dotError(TAG, "onBackStack err: ", e);
                    }
                }
            }
        });
    }

    /**
     * Pops every back-stack entry immediately and then clears nowFragment and chatMainFragment
     * whether or not each pop succeeded; it does not hide the container or notify the UnityManager
     * API.
     */
    public void onCloseStack() {
        ChatThreadPoolManager.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                try {
                    FragmentManager fm = getActivityFragmentManager();
                    int size = fm.getBackStackEntryCount();
                    if (SDKLog.isDebugLoggable()) {
                        SDKLog.d(TAG, "onCloseStack getBackStackEntryCount: " + size);
                    }
                    // The bound is fixed at the starting size, and a failed pop is reported with
                    // its index without stopping the loop.
                    for (int i = 0; i < size; i++) {
                        boolean success = fm.popBackStackImmediate();
                        if (!success) {
                            if (ChatApiManager.getInstance().getDot().isDotEnable()) {
                                ChatApiManager.getInstance().getDot().dotError(TAG, "onCloseStack popBackStackImmediate " + i + "failed! ");
                            }
                        }
                    }
                    nowFragment = null;
                    chatMainFragment = null;
                } catch (Exception e) {
                    if (ChatApiManager.getInstance().getDot().isDotEnable()) {
                        ChatApiManager.getInstance().getDot().dotError(TAG, "onCloseStack err: ", e);
                    }
                }
            }
        });
    }

    /**
     * 切换红包的位置
     */
    public static void switchRedPackagePosition(boolean isInMorePanel) {
        // Acts only once the container exists: it shows and focuses it, moves the red package when
        // both switches are on, checks the connection, and reports the UI as shown.
        if (ChatFragmentManager.get().getChatFrameLayout() != null) {
            ChatFragmentManager.get().getChatFrameLayout().setVisibility(View.VISIBLE);
            ChatFragmentManager.get().getChatFrameLayout().requestFocus();

            if (SwitchManager.get().isRedPackageEnable()){
                if (SwitchManager.get().isSwitchRedPackagePosition()) {
                    // The flag is stored through the config manager before RedPackageManager
                    // switches, so the saved value and the live position come from the same
                    // argument.
                    ChatCommonManager.getInstance().getConfigManager().restoreIsInMorePanel(isInMorePanel);
                    RedPackageManager.getInstance().switchRedPackagePosition(isInMorePanel);
                }
            }
            ChatCommonManager.getInstance().getTransport().checkConnectStatus();

            if (SwitchManager.get().isNotifyGameChatUIStatus()) {
                UnityManager.get().getAPI().notifyChatUIStatus(true);
            }
        }
    }

    public boolean isFullScreen() {
        // Returns the static flag, which every entry point writes, not per-instance state.
        return sIsFullScreen;
    }

    /**
     * Starts true; only the screen-mode addChatView sets it from its argument, and only under the
     * half-screen switch, while the other entry points force it to true.
     */
    public static boolean sIsFullScreen = true;
    /**
     * Scale passed to switchChatSize and the UnityManager API; it starts at 0.5 and changes only
     * through the screen-mode addChatView under the half-screen switch.
     */
    public static float sRadio = 0.5f;
    /**
     * Prepares tabs, game-type config and screen mode. It then either creates the container and
     * opens a direct chat or the main fragment, or reveals the existing UI, and it ends with a
     * connection check.
     */
    public static void addChatView(Activity activity, final ChannelType type, final String value, boolean isFullScreen, float radio) {
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "addChatView chatFrameLayout："+ChatFragmentManager.get().getChatFrameLayout()+", \nnowFragment："+ChatFragmentManager.get().getNowFragment()+", \ngetBackStackEntryCount："+activity.getFragmentManager().getBackStackEntryCount());
        }
        UserInfo userInfo = UserManager.getInstance().getCurrentUser();
        if(userInfo !=null && userInfo.getExtra() != null){
            // Each tab flag is true when the matching chat id is non-empty; the last four also
            // need their feature switch, so an id with the switch off still gives false.
            ChatTabManager.get().initTab(!TextUtils.isEmpty(userInfo.getExtra().getSeasonChatId()),
                    !TextUtils.isEmpty(UserManager.getInstance().getCorpsChatId(userInfo)),
                    !TextUtils.isEmpty(UserManager.getInstance().getTvtChatId(userInfo)),
                    !TextUtils.isEmpty(UserManager.getInstance().getCampChatId(userInfo)),
                    !TextUtils.isEmpty(UserManager.getInstance().getPlunderLandChatId(userInfo) )&&SwitchManager.get().isPlunderLandEnable(),
                    !TextUtils.isEmpty(UserManager.getInstance().getTvtCreateRoomChatId(userInfo) )&& SwitchManager.get().isTwdBattlefieldTvtCreateRoomEnable(),
                    !TextUtils.isEmpty(UserManager.getInstance().getMigrateServerRoomChatId(userInfo) )&& SwitchManager.get().isTwdMigrateServerRoomEnable(),
                    !TextUtils.isEmpty(UserManager.getInstance().getDtcChatId(userInfo) )&& SwitchManager.get().isTwdBattlefieldDtcEnable());
        }
        /* 获取当前玩家的游戏类型配置信息 */
        if (userInfo != null) {
            // Replaced on every call with the current user's config; when there is no user, the
            // previous map stays.
            currentFragmentGameTypeConfig = LocalConfig.getGameTypeVisibilityConfig
                    (ChatCommonManager.getInstance().getContext(), userInfo.getUserId());
        }
        // is full screen chat
        if (SwitchManager.get().isHalfScreenOpEnable()) {
            // With the switch off, the arguments are ignored and the earlier static values apply,
            // which are true and 0.5 if nothing has changed them.
            sIsFullScreen = isFullScreen;
            sRadio = radio;
        }

        if (SwitchManager.get().isManualOpenAutoTranslateEnable()) {
            // Resets the stored auto_translate preference to false on each open while this switch
            // is on.
            SPUtil.setBoolean("auto_translate", false);
        }

        if (SwitchManager.get().isNotifyGameChatUIStatus()) {
            // Sends 2 for full screen and 1 otherwise, together with sRadio.
            UnityManager.get().getAPI().notifyChatUIStatusNew(sIsFullScreen ? 2 : 1, sRadio);
        }

        // android.R.id.content is the activity's root content FrameLayout, and the chat container
        // is added to it as a child.
        FrameLayout realContentView = (FrameLayout) activity.findViewById(android.R.id.content);
        // An empty back stack is taken to mean the chat UI is not open, so the container and the
        // first fragment are set up from scratch.
        if (activity.getFragmentManager().getBackStackEntryCount() == 0) {
            //导入聊天布局
            initChatContentView(activity, realContentView, sIsFullScreen, sRadio);
            // Only single, group and alliance-management-group channels with a non-empty value
            // open a conversation directly; every other case goes through the main fragment, which
            // receives type and value.
            if ((ChannelType.SINGLE == type || ChannelType.GROUP == type || ChannelType.ALLIANCE_MANAGEMENT_GROUP == type)
                    && !TextUtils.isEmpty(value)) {
                // No ChatMainFragment is created on this path, so chatMainFragment keeps whatever
                // it held before.
                gotoChat(activity, type, value);
            } else {
                // Registered before the switch so that switchFragmentFromBaseChat and isInStack
                // can find it.
                ChatMainFragment mainFragment = ChatMainFragment.newInstance(type, value);
                get().setChatMainFragment(mainFragment);
                get().switchFragment(activity.getFragmentManager(), null, mainFragment);
            }
        } else {
            // 已加入到 聊天 activity中
            if (get().getChatFrameLayout() != null) {
                get().getChatFrameLayout().setVisibility(View.VISIBLE);
                // When reopening, the size changes only under this switch; otherwise the container
                // keeps its previous size.
                if (SwitchManager.get().isSwitchByHalfScreenEnable()) {
                    get().getChatFrameLayout().switchChatSize(sIsFullScreen, sRadio);
                }
                get().getChatFrameLayout().requestFocus();
            }
            // When reopening, other channel types only reveal the existing UI and push no new
            // fragment.
            if ((ChannelType.SINGLE == type || ChannelType.GROUP == type || ChannelType.ALLIANCE_MANAGEMENT_GROUP == type)
                    && !TextUtils.isEmpty(value)) {
                gotoChat(activity, type, value);
            }
        }
        // The connection check runs at the end of every call, whichever branch was taken.
        ChatCommonManager.getInstance().getTransport().checkConnectStatus();
    }

    /**
     * Same flow as the screen-mode overload, but it always uses full screen with scale 1, builds
     * tab flags from the ids alone without feature switches, and does not reload game-type config
     * or notify the UnityManager API.
     */
    public static void addChatView(Activity activity, final ChannelType type, final String value, final String extra) {
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "addChatView chatFrameLayout："+ChatFragmentManager.get().getChatFrameLayout()+", \nnowFragment："+ChatFragmentManager.get().getNowFragment()+", \ngetBackStackEntryCount："+activity.getFragmentManager().getBackStackEntryCount());
        }
        UserInfo userInfo = UserManager.getInstance().getCurrentUser();
        if(userInfo !=null && userInfo.getExtra() != null){
            ChatTabManager.get().initTab(!TextUtils.isEmpty(userInfo.getExtra().getSeasonChatId()),
                    !TextUtils.isEmpty(UserManager.getInstance().getCorpsChatId(userInfo)),
                    !TextUtils.isEmpty(UserManager.getInstance().getTvtChatId(userInfo)),
                    !TextUtils.isEmpty(UserManager.getInstance().getCampChatId(userInfo)),
                    !TextUtils.isEmpty(UserManager.getInstance().getPlunderLandChatId(userInfo) ),
                    !TextUtils.isEmpty(UserManager.getInstance().getTvtCreateRoomChatId(userInfo) ),
                    !TextUtils.isEmpty(UserManager.getInstance().getMigrateServerRoomChatId(userInfo) ),
                    !TextUtils.isEmpty(UserManager.getInstance().getDtcChatId(userInfo)));
        }
        if (SwitchManager.get().isManualOpenAutoTranslateEnable()) {
            SPUtil.setBoolean("auto_translate", false);
        }

        // Forced to true, so later isFullScreen calls report full screen; sRadio is left
        // untouched.
        sIsFullScreen = true;
        FrameLayout realContentView = (FrameLayout) activity.findViewById(android.R.id.content);
        if (activity.getFragmentManager().getBackStackEntryCount() == 0) {
            //导入聊天布局
            initChatContentView(activity, realContentView, sIsFullScreen, 1);
            if ((ChannelType.SINGLE == type || ChannelType.GROUP == type || ChannelType.ALLIANCE_MANAGEMENT_GROUP == type) && !TextUtils.isEmpty(value)) {
                gotoChat(activity, type, value);
            } else {
                ChatMainFragment mainFragment = ChatMainFragment.newInstance(type, value);
                get().setChatMainFragment(mainFragment);
                get().switchFragment(activity.getFragmentManager(), null, mainFragment);
            }
        } else {

            // 已加入到 聊天 activity中
            if (get().getChatFrameLayout() != null) {
                get().getChatFrameLayout().setVisibility(View.VISIBLE);
                get().getChatFrameLayout().requestFocus();
            }
            if ((ChannelType.SINGLE == type || ChannelType.GROUP == type || ChannelType.ALLIANCE_MANAGEMENT_GROUP == type) && !TextUtils.isEmpty(value)) {
                gotoChat(activity, type, value);
            }
        }
        ChatCommonManager.getInstance().getTransport().checkConnectStatus();
    }

    public static void addShareToChatView(final Activity activity,final String content,final int showType,final String extra,
                                          final int gameType,final String gameExtra,final boolean isSupportMultiple,boolean isBackGame){

        // fromPage is fixed at 1, and mark ends up as "" through the nine-argument overload.
        addShareToChatView(activity,1,content,showType,extra,gameType,gameExtra,isSupportMultiple,isBackGame);
    }


    /**
     * Packs the share parameters into a JSON string and routes it as page type 1; gotoShareToChat
     * parses it back.
     */
    public static void addShareToChatView(final Activity activity,int fromPage,final String content,final int showType,final String extra,
                                          final int gameType,final String gameExtra,final boolean isSupportMultiple,final boolean isBackGame, final String mark) {
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "addChatView chatFrameLayout："+ChatFragmentManager.get().getChatFrameLayout()+", \nnowFragment："+ChatFragmentManager.get().getNowFragment()+", \ngetBackStackEntryCount："+activity.getFragmentManager().getBackStackEntryCount());
        }
        // In Android's org.json a put with a null value removes the key, so a null content turns
        // into "" when optString reads it later.
        JSONObject jsonObject = new JSONObject();
        try{
            jsonObject.put("fromPage",fromPage);
            jsonObject.put("content",content);
            jsonObject.put("showType",showType);
            jsonObject.put("extra",extra);
            jsonObject.put("gameType",gameType);
            jsonObject.put("gameExtra",gameExtra);
            jsonObject.put("isSupportMultiple",isSupportMultiple);
            jsonObject.put("isBackGame",isBackGame);
            jsonObject.put("mark",mark);
        }catch (Exception e){
            if (SDKLog.isDebugLoggable()) {
                SDKLog.d(TAG, "addShareToChatView params empty:" + e.getMessage());
            }
        }
        if (TextUtils.isEmpty(jsonObject.toString())){
            SDKLog.d(TAG, "addShareToChatView params is empty");
        }
        // Page type 1 selects gotoShareToChat in addViewToChat.
        addViewToChat(activity, jsonObject.toString(),1);
    }

    public static void addGiftRecipientsToChatView(final Activity activity,final String data){
        // The data string is passed through unchanged as page type 2, which selects
        // gotoGiftRecipients.
        addViewToChat(activity, data,2);
    }

    /**
     * Shared by the share and gift entry points: it forces full screen, creates or reveals the
     * container, dispatches on pageType, checks the connection and notifies the UnityManager API.
     */
    private static void addViewToChat(Activity activity,final String data,int pageType) {
        if (SwitchManager.get().isManualOpenAutoTranslateEnable()) {
            SPUtil.setBoolean("auto_translate", false);
        }
        // Forced to true, so isFullScreen reports full screen after a share or gift open.
        sIsFullScreen = true;
        FrameLayout realContentView = (FrameLayout) activity.findViewById(android.R.id.content);
        if (activity.getFragmentManager().getBackStackEntryCount() == 0) {
            //导入聊天布局
            if (SwitchManager.get().isSwitchByHalfScreenEnable()) {
                // Full screen is always requested, but with the switch on, sRadio is still passed
                // as the scale; otherwise the scale is 1.
                initChatContentView(activity, realContentView, true, sRadio);
            } else {
                initChatContentView(activity, realContentView, true, 1);
            }
            // 1 opens the share page and 2 the gift recipients; any other value is only logged and
            // leaves the container shown with no new fragment.
            if (pageType == 1) {
                gotoShareToChat(activity, data);
            } else if (pageType == 2){
                gotoGiftRecipients(activity,data);
            } else {
                if (SDKLog.isDebugLoggable()) {
                    SDKLog.d(TAG, "addViewToChat pageType not support:pageType:" + pageType);
                }
            }
        } else {
            // 已加入到 聊天 activity中
            if (get().getChatFrameLayout() != null) {
                get().getChatFrameLayout().setVisibility(View.VISIBLE);
                get().getChatFrameLayout().requestFocus();
            }
            // Same dispatch when reopening; this path does not resize the container.
            if (pageType == 1) {
                gotoShareToChat(activity, data);
            } else if (pageType == 2) {
                gotoGiftRecipients(activity, data);
            } else {
                if (SDKLog.isDebugLoggable()) {
                    SDKLog.d(TAG, "addViewToChat pageType not support:pageType:" + pageType);
                }
            }
        }
        ChatCommonManager.getInstance().getTransport().checkConnectStatus();

        // The mode value is always 2; the scale is sRadio under the half-screen switch and 1
        // otherwise.
        if (SwitchManager.get().isNotifyGameChatUIStatus()) {
            if (SwitchManager.get().isSwitchByHalfScreenEnable()) {
                UnityManager.get().getAPI().notifyChatUIStatusNew(2, sRadio);
            } else {
                UnityManager.get().getAPI().notifyChatUIStatusNew(2, 1);
            }
        }
    }

    public static void addShareToChatView(final Activity activity,int fromPage,final String content,final int showType,final String extra,
                                          final int gameType,final String gameExtra,final boolean isSupportMultiple,final boolean isBackGame) {
        // Overload with an explicit fromPage; mark becomes "".
        addShareToChatView(activity,fromPage,content,showType,extra,gameType,gameExtra,isSupportMultiple,isBackGame,"");
    }

    /**
     * init Chat ContentView
     */
    private static void initChatContentView(final Activity activity, final FrameLayout realContentView, final boolean isFullScreen, final double scale) {

        // Posted to the main thread because it touches views. The container it creates carries
        // R.id.chat_framelayout, which every add in switchFragment targets, so it must exist
        // before those transactions execute.
        ChatThreadPoolManager.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                BaseChatFrameLayout layout = ChatFragmentManager.get().getChatFrameLayout();
                if (layout != null) {
                    layout.setVisibility(View.VISIBLE);
                    layout.switchChatSize(isFullScreen, scale);
                    layout.requestFocus();
                } else {
                    layout = new BaseChatFrameLayout(activity);
                    layout.setId(R.id.chat_framelayout);
                    layout.switchChatSize(isFullScreen, scale);
                    // Registered on the singleton before it is attached, so later
                    // getChatFrameLayout calls return this instance.
                    ChatFragmentManager.get().setChatFrameLayout(layout);
                    realContentView.addView(layout);
                    // Layout direction is forced to left-to-right whatever the locale.
                    layout.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
                }
            }
        });
    }

    /**
     * Runs synchronously on the calling thread, does nothing before the container exists, and does
     * not update sIsFullScreen or sRadio.
     */
    public void switchChatSize(final boolean isFullScreen, final double scale) {
        BaseChatFrameLayout layout = ChatFragmentManager.get().getChatFrameLayout();
        if (layout != null)
            layout.switchChatSize(isFullScreen, scale);
    }

    /**
     * Refreshes the tab list when it is flagged as changed, then opens a ChatFragment with no
     * fragment to hide, so it is added over whatever the container already shows.
     */
    private static void gotoChat(final Activity activity, final ChannelType type, final String value) {
        if (ChatTabManager.isTabListChanged) {
            ChatTabManager.get().updateTabList();
        }
        ChatFragment chatFragment = ChatFragment.newInstance(value, type);
        get().switchFragment(activity.getFragmentManager(), null, chatFragment);
    }

    /**
     * Builds the same JSON as the ten-argument share path, minus the mark key, so parsing it
     * yields mark "".
     */
    @Deprecated
    private static void gotoShareToChat(final Activity activity,final int fromPage,final String content,final int showType,final String extra,
                                        final int gameType,final String gameExtra,final boolean isSupportMultiple,boolean isBackGame){
        JSONObject jsonObject = new JSONObject();
        try{
            jsonObject.put("fromPage",fromPage);
            jsonObject.put("content",content);
            jsonObject.put("showType",showType);
            jsonObject.put("extra",extra);
            jsonObject.put("gameType",gameType);
            jsonObject.put("gameExtra",gameExtra);
            jsonObject.put("isSupportMultiple",isSupportMultiple);
            jsonObject.put("isBackGame",isBackGame);
        }catch (Exception e){
            SDKLog.d(TAG,"addShareToChatView params empty:"+e.getMessage());
        }
        gotoShareToChat(activity,jsonObject.toString());
    }

    /**
     * Decodes the JSON produced by addShareToChatView; missing keys fall back per key to 0, "" or
     * false, so JSON without "mark" gives mark "".
     */
    private static void gotoShareToChat(final Activity activity,final String params){
        if (ChatTabManager.isTabListChanged) {
            ChatTabManager.get().updateTabList();
        }
        int fromPage = 0;
        String content = "";
        int showType = 0;
        String extra = "";
        int gameType = 0;
        String gameExtra = "";
        boolean isSupportMultiple = false;
        boolean isBackGame = false;
        String mark = "";
        try {
            JSONObject jsonObject = new JSONObject(params);
            fromPage = jsonObject.optInt("fromPage");
            content = jsonObject.optString("content");
            showType = jsonObject.optInt("showType");
            extra = jsonObject.optString("extra");
            gameType = jsonObject.optInt("gameType");
            gameExtra = jsonObject.optString("gameExtra");
            isSupportMultiple = jsonObject.optBoolean("isSupportMultiple");
            isBackGame = jsonObject.optBoolean("isBackGame");
            mark = jsonObject.optString("mark");
        } catch (Exception e) {
            // malformed params: keep the defaults for the remaining values
        }
        // The share page opens with no fragment to hide and gets a back-stack entry named after
        // FriendFragment.
        FriendFragment chatFragment = FriendFragment.newInstance(fromPage, content, showType, extra, gameType,gameExtra,isSupportMultiple,isBackGame, mark);
        get().switchFragment(activity.getFragmentManager(), null, chatFragment);
    }

    private static void gotoGiftRecipients(final Activity activity,final String data){
        if (ChatTabManager.isTabListChanged) {
            ChatTabManager.get().updateTabList();
        }
        // Opens the recipient chooser with the raw data string and no fragment to hide.
        NewFriendChoiceFragment chatFragment = NewFriendChoiceFragment.newInstance(null,null, 8, data);
        get().switchFragment(activity.getFragmentManager(), null, chatFragment);
    }

    /**
     * Does nothing when either fragment or the host activity is null; otherwise it switches with a
     * back-stack entry.
     */
    public static void switchFragmentFromBaseChat(BaseChatFragment fromFragment, BaseFragment toFragment, ChannelType channelType) {
        if (fromFragment == null || toFragment == null || fromFragment.getActivity() == null) {
            return;
        }
        if (channelType == ChannelType.ALLIANCE
                || channelType == ChannelType.COUNTRY
                || channelType == ChannelType.BATTLEFIELD_KVK
                || channelType == ChannelType.BATTLEFIELD_CORPS
                || channelType == ChannelType.BATTLEFIELD_TVT
                || channelType == ChannelType.BATTLEFIELD_DTC
                || channelType == ChannelType.TvTCreateRoom
                || channelType == ChannelType.MigrateServer
                || channelType == ChannelType.PLUNDER_LAND
                || channelType == ChannelType.BATTLEFIELD_CAMP) {
            // For these channel types, the fragment hidden is the registered ChatMainFragment
            // rather than fromFragment, and the switch is dropped when no main fragment is
            // registered.
            ChatMainFragment chatMainFragment = ChatFragmentManager.get().getChatMainFragment();
            if (chatMainFragment != null) {
                ChatFragmentManager.get().switchFragment(fromFragment.getActivity().getFragmentManager(), chatMainFragment, toFragment);
            }
        } else {
            ChatFragmentManager.get().switchFragment(fromFragment.getActivity().getFragmentManager(), fromFragment, toFragment);
        }
    }

    /**
     * Pops from the top down until the top entry's name equals the class name, stopping early if a
     * pop fails. For a stack of Main, Chat, Friend and the Chat class, it pops Friend only; a
     * class that is absent empties the stack. nowFragment is not updated here.
     */
    public void clearTop(Class<? extends BaseFragment> clazz){
        if (clazz != null) {
            FragmentManager fm = getActivityFragmentManager();
            if (fm != null) {
                for (int i = fm.getBackStackEntryCount() - 1; i >= 0; i--) {
                    FragmentManager.BackStackEntry entry = fm.getBackStackEntryAt(i);
                    if (entry != null) {
                        if (!clazz.getName().equals(entry.getName())) {
                            // Because each pop runs immediately, index i is the new top after the
                            // previous pops.
                            boolean success = fm.popBackStackImmediate();
                            if (!success) {
                                break;
                            }
                        } else {
                            // 当前已经在顶部, 不需要刷新
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * 判断某个Fragment是否在缓存中
     * @param clazz
     * @return
     */
    public boolean isInStack(Class<? extends BaseFragment> clazz) {
        // Matches on exact class-name equality, first in the activity's back stack and then in the
        // main fragment's child back stack, so a subclass entry does not count.
        FragmentManager fm = getActivityFragmentManager();
        if (fm != null) {
            // 遍历所有FragmentManager的数据
            for (int i = fm.getBackStackEntryCount() - 1; i >= 0; i--) {
                // 获得其实对象
                FragmentManager.BackStackEntry entry = fm.getBackStackEntryAt(i);
                if (entry != null) {
                    if (clazz.getName().equals(entry.getName())) {
                        return true;
                    }
                }
            }

            // The child manager is searched only while a main fragment is registered.
            if(get().getChatMainFragment() != null && get().getChatMainFragment().getChildFragmentManager() != null){
                FragmentManager cFm = get().getChatMainFragment().getChildFragmentManager();
                for (int i = cFm.getBackStackEntryCount() - 1; i >= 0; i--) {
                    // 获得其实对象
                    FragmentManager.BackStackEntry entry = cFm.getBackStackEntryAt(i);
                    if (entry != null) {
                        if (clazz.getName().equals(entry.getName())) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * 是否是个人聊天
     */
    public boolean isSingleChat() {
        // True only when the current fragment is a ChatFragment and the back stack holds exactly
        // one entry, which is the case when gotoChat opened it first; a chat reached from the main
        // fragment leaves two entries and gives false.
        boolean isChatFragment = false;
        Fragment fragment = ChatFragmentManager.get().getNowFragment();
        if (fragment != null) {
            if (fragment instanceof ChatFragment) {
                isChatFragment = true;
            }
        }

        FragmentManager fm = getActivityFragmentManager();
        if (fm != null) {
            return fm.getBackStackEntryCount() == 1 && isChatFragment;
        } else {
            return false;
        }
    }
}
