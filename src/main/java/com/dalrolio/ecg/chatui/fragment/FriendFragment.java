/*
 * Presents a picker of friends, alliance members and special channel entries that either opens a
 * chat or channel, or, when launched for sharing or forwarding, collects chosen targets and sends
 * a payload to each one. Arguments are copied into fields in onFragmentCreate, initView wires a
 * local list and a server-search list, and onQueryData loads a pair of friend lists off the main
 * thread and passes them through innerFriendListPair and the list helper into the local adapter.
 * Taps in either list record choices in the local adapter, which is the one store read by
 * getSelectCount, the share dialog and sendShareMessage. onShare toggles between single mode,
 * where one tap selects a target and opens the dialog at once, and multiple mode, where taps
 * accumulate up to maxSelectCount before the action bar button opens it. After sending, the chat
 * size is reapplied and the fragment closes or goes back depending on the page it was launched
 * from.
 */
package com.dalrolio.ecg.chatui.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.lanvetor.chatui.sdk.R;
import com.cyvalia.manager.ChatSDKManager;
import com.cyvalia.manager.GameMethodDispatcher;
import com.dalrolio.chat.common.core.ChatCommonManager;
import com.dalrolio.chat.common.model.UserInfo;
import com.dalrolio.chat.log.SDKLog;
import com.dalrolio.chat.utils.ToastUtil;
import com.dalrolio.ecg.chat.core.ChatApiManager;
import com.dalrolio.ecg.chat.core.config.SwitchManager;
import com.dalrolio.ecg.chat.core.model.IFriend;
import com.dalrolio.ecg.chat.core.model.IFriendList;
import com.dalrolio.ecg.chat.core.model.MessageInfo;
import com.dalrolio.ecg.chat.core.model.helper.CapabilityHelper;
import com.dalrolio.ecg.chat.core.model.helper.ChannelHelper;
import com.dalrolio.ecg.chat.model.channel.ChannelType;
import com.dalrolio.ecg.chat.user.UserManager;
import com.dalrolio.ecg.chatui.adapter.FriendSectionAdapter;
import com.dalrolio.ecg.chatui.adapter.FriendSectionItem;
import com.dalrolio.ecg.chatui.dialog.ShareDialog;
import com.dalrolio.ecg.chatui.dialog.SimpleShareDialog;
import com.dalrolio.ecg.chatui.helper.ChatUIHelper;
import com.dalrolio.ecg.chatui.language.LanguageManager;
import com.dalrolio.ecg.chatui.manager.ChatFragmentManager;
import com.dalrolio.ecg.chatui.view.MessageExtraSpan;
import com.dalrolio.ecg.chatui.view.helper.FriendListViewHelper;
import com.dalrolio.ecg.chatui.view.helper.FriendViewHelper;
import com.dalrolio.ecg.chatui.viewmodel.IFriendView;
import com.dalrolio.ecg.chatui.viewmodel.impl.friend.BaseFriendItem;
import com.dalrolio.ecg.chatui.widget.Actionbar;
import com.dalrolio.ecg.chatui.widget.SearchView;

import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Extends BaseFragment and overrides its hooks createView, onFragmentCreate, initView, onQueryData
 * and initData; mActionbar and mDisposable are not declared here, so they are inherited from the
 * base class.
 */
public class FriendFragment extends BaseFragment {

    /**
     * Used as the log tag, and also passed to both adapters and to subGroupFriendList as an
     * identifier of this screen.
     */
    public static final String TAG = "FriendFragment";

    /**
     * Bundle keys written by the newInstance factories and read back in onFragmentCreate; the same
     * keys are used when reading savedInstanceState.
     */
    public static final String FROM_PAGE = "frompage";

    public static final String CONTENT = "content";

    public static final String SHOW_TYPE = "showType";

    public static final String EXTRA = "extra";

    public static final String GAME_TYPE = "gameType";

    public static final String GAME_EXTRA = "gameExtra";

    public static final String IS_SUPPORT_MULTIPLE = "isSupportMultiple";

    public static final String IS_BACK_GAME = "isBackGame";

    /**
     * The stored int enables server-side user search only when it equals 1 and the matching switch
     * is on, see isSearchFriendFromNet.
     */
    public static final String SEARCH_MODE = "searchMode";

    /**
     * Holds the Serializable list of MessageInfo; only the newInstance(int, List) factory writes
     * this key.
     */
    public static final String SHARE_MESSAGE_LIST = "shareMessageList";

    /**
     * Carried through to jumpAndNotifyGameChannelType and to GroupListFragment; the shorter
     * factories fill it with an empty string.
     */
    public static final String MARK = "mark";

    /**
     * content, extra, showType, gameType and gameExtra together form the single payload that
     * sendShareMessage sends when messageInfoList is null or empty.
     */
    private String content;

    private String extra;

    /**
     * Selects special flows: 9, 10 and 11 are matched against different feature switches in the
     * click handlers, 3 changes the dialog preview, and 11 suppresses the extra text message.
     */
    private int showType;

    private int gameType;

    private String gameExtra;

    /**
     * Upper bound on chosen targets in multiple mode, read from the config in initView before any
     * click can arrive.
     */
    private int maxSelectCount;

    /**
     * Local list of friends and special channel entries; it and mRecyclerViewNet are kept mutually
     * exclusive by showLocalRecyclerView.
     */
    private RecyclerView mRecyclerView;

    /**
     * Shows server search results; hidden until a non-empty query is submitted in server-search
     * mode.
     */
    private RecyclerView mRecyclerViewNet;

    private SearchView mSearchView;

    /**
     * Snapshot of the full-screen state taken in initView before the chat size is switched, so the
     * confirm handlers can reapply a size that matches the state on entry.
     */
    private boolean mIsFullScreen;

    /**
     * Builds the local list; a separate helper is used for search results so a server query does
     * not replace the local helper's friend list.
     */
    private final FriendListViewHelper mHelper = new FriendListViewHelper();

    private final FriendListViewHelper mHelperNet = new FriendListViewHelper();

    /**
     * Besides showing the local list, this adapter holds the choice state for both lists, since
     * the net list's click handler also writes its choices here.
     */
    private FriendSectionAdapter mAdapter;

    /**
     * Shows server search results; its own choice state is not read by getSelectCount or
     * sendShareMessage.
     */
    private FriendSectionAdapter mAdapterNet;

    /**
     * Launch source, tested through FriendListViewHelper to pick between normal navigation and the
     * share or forward flows, and to decide what happens after sending.
     */
    private int fromPage = 0;

    /**
     * When false, checkConfirmBtnEnable hides the action bar button, so onShare cannot be
     * triggered from it.
     */
    private boolean isSupportMultiple = true;

    /**
     * Only consulted after a game share: when false, the chat activity is opened on the last
     * chosen target.
     */
    private boolean isBackGame = true;

    private int searchMode = 0;

    /**
     * Set in onFragmentCreate when a forwarded message has showType 5 and the switch is on;
     * updateRecyclerView then lists people only if single-chat image sending is enabled.
     */
    private boolean isImgForward = false;

    /**
     * False means a tap selects one target and opens the send dialog at once; true means taps
     * accumulate. Toggled only in onShare.
     */
    private boolean isMultiple = false;

    /**
     * Loading overlay for server search, shown when a query starts and hidden on success or error.
     */
    private FrameLayout progressLv;

    /**
     * When non-empty, sendShareMessage forwards each of these messages instead of the single
     * payload, and group-chat taps pass it on to GroupListFragment.
     */
    private List<MessageInfo> messageInfoList;

    private String mark;

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.ecg_chatui_fragment_friend, container, false);
    }

    @Override
    protected void onFragmentCreate(Bundle savedInstanceState) {
        // First creation reads everything from the arguments; a bundle from newInstance(int, List)
        // lacks CONTENT, SHOW_TYPE and the rest, so they come back as null, 0 or false, e.g.
        // isSupportMultiple and isBackGame both become false.
        if (savedInstanceState == null) {
            fromPage = getArguments().getInt(FROM_PAGE);
            content = getArguments().getString(CONTENT);
            showType = getArguments().getInt(SHOW_TYPE);
            extra = getArguments().getString(EXTRA);
            gameType = getArguments().getInt(GAME_TYPE);
            gameExtra = getArguments().getString(GAME_EXTRA);
            isSupportMultiple = getArguments().getBoolean(IS_SUPPORT_MULTIPLE);
            isBackGame = getArguments().getBoolean(IS_BACK_GAME);
            searchMode = getArguments().getInt(SEARCH_MODE);
            // Unchecked cast of whatever Serializable was stored; null when the key is absent,
            // which the later null checks allow for.
            messageInfoList = (List<MessageInfo>) getArguments().getSerializable(SHARE_MESSAGE_LIST);
            mark = getArguments().getString(MARK);
        } else {
            // On re-creation most values come from savedInstanceState, while isSupportMultiple,
            // isBackGame, searchMode and mark are still taken from the arguments, which the
            // framework keeps with the fragment.
            fromPage = savedInstanceState.getInt(FROM_PAGE);
            content = savedInstanceState.getString(CONTENT);
            showType = savedInstanceState.getInt(SHOW_TYPE);
            extra = savedInstanceState.getString(EXTRA);
            gameType = savedInstanceState.getInt(GAME_TYPE);
            gameExtra = savedInstanceState.getString(GAME_EXTRA);
            isSupportMultiple = getArguments().getBoolean(IS_SUPPORT_MULTIPLE);
            isBackGame = getArguments().getBoolean(IS_BACK_GAME);
            searchMode = getArguments().getInt(SEARCH_MODE);
            messageInfoList = (List<MessageInfo>) savedInstanceState.getSerializable(SHARE_MESSAGE_LIST);
            mark = getArguments().getString(MARK);
        }
        // The scan runs only with the image-forward switch on and stops at the first match, e.g. a
        // list whose second message has showType 5 sets isImgForward after two iterations.
        if (SwitchManager.get().isAndroidImgForwardOptEnable()) {
            if (messageInfoList != null) {
                for (MessageInfo messageInfo : messageInfoList) {
                    // This local variable shadows the showType field, so the field keeps the value
                    // read from the bundle.
                    int showType = messageInfo.getShowType();
                    if (showType == 5) {
                        isImgForward = true;
                        break;
                    }
                }
            }
        }
    }

    @Override
    public void initView(View rootView) {
        maxSelectCount = ChatApiManager.getInstance().getConfigManager()
                .getConfig().getMaxSelectChannelCount();
        mActionbar = rootView.findViewById(R.id.ecg_chatui_actionbar);
        mActionbar.setTitle(LanguageManager.getLangKey("132512"));
        mActionbar.setAddEnable(false);
        // Captured before switchChatSize below alters the size, so the send handlers can tell
        // which size to go back to.
        mIsFullScreen = ChatFragmentManager.get().isFullScreen();
        if (SwitchManager.get().isHalfScreenOpEnable()) {//半屏功能开关
            // With the second switch on the chat takes ChatFragmentManager.sRadio; otherwise it is
            // given a ratio of 1.0.
            if (SwitchManager.get().isSwitchByHalfScreenEnable()) {
                ChatFragmentManager.get().switchChatSize(true, ChatFragmentManager.sRadio);
            } else {
                ChatFragmentManager.get().switchChatSize(true, 1.0);
            }
        }
        // The share button is enabled only when the launch source is not the normal page, i.e. in
        // the share and forward flows.
        mActionbar.setShareEnable(!FriendListViewHelper.isFromNormalPage(fromPage));
        mActionbar.showUserConfigChannel(false);
        if (SwitchManager.get().isAndroidLayoutUiOptEnable()) {
            mActionbar.switchActionbar(true);
        }
        // Passes showType into the helper only with the switch on; otherwise the helper keeps its
        // own default.
        if (SwitchManager.get().isShowTypeEnable()) {
            mHelper.setShowType(showType);
        }
        // Runs before mAdapter is assigned; this works because isMultiple starts false, so
        // getSelectCount, which reads mAdapter, is not reached.
        checkConfirmBtnEnable();
        progressLv = rootView.findViewById(R.id.ecg_chatui_friend_list_net_loading_progress);
        mRecyclerViewNet = rootView.findViewById(R.id.ecg_chatui_friend_list_net);
        mRecyclerViewNet.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The boolean argument is true in the share and forward flows, the same test used for the
        // action bar button.
        mAdapterNet = new FriendSectionAdapter(null, !FriendListViewHelper.isFromNormalPage(fromPage), -1,
                TAG, fromPage);
        mRecyclerViewNet.setAdapter(mAdapterNet);
        mRecyclerViewNet.setVisibility(View.GONE);
        // Tap handler for server search results; selections made here are stored in mAdapter so
        // they add to the count and targets of the local list.
        mAdapterNet.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Taps are ignored below the required city level, with a toast that inserts the
                // minimum level into the localized text.
                if (!GameMethodDispatcher.getInstance().isReachCityLevel()) {
                    ToastUtil.showShortToastCenter(LanguageManager.getLangKey("chatSetting001",
                            "" + GameMethodDispatcher.getInstance().getCityLevel().getMinCityLevel()));
                    return;
                }
                FriendSectionItem item = mAdapterNet.getItem(position);
                // The new-friend entry opens NewFriendFragment regardless of the launch source.
                if (FriendViewHelper.isNewFriend(item.t)) {
                    NewFriendFragment nextFragment = NewFriendFragment.newInstance();
                    ChatFragmentManager.get().switchFragment(getFragmentManager(), FriendFragment.this, nextFragment);
                } else if (item.t != null) {
                    if (!FriendListViewHelper.isFromNormalPage(fromPage)) {
                        // In multiple mode a new target is refused once getSelectCount reaches
                        // maxSelectCount, e.g. with a limit of 5 and 5 chosen, an unchosen row is
                        // ignored while a chosen row still reaches choiceItem.
                        if (isMultiple) {
                            // Looks up the choice by the friend object, not by position, because
                            // positions in this list do not correspond to rows in mAdapter.
                            if (!mAdapter.isChoice(item.t)) {
                                if (getSelectCount() >= maxSelectCount) {
                                    return;
                                }
                            }
                            boolean isReachMaxCount = isReachMaxCount(item, position);
                            mAdapter.choiceItem(item.t, isReachMaxCount);

                        } else {
                            // Single mode drops any earlier choice so the dialog is opened for
                            // exactly this one target.
                            mAdapter.clearChoiceMapCache();
                            boolean isReachMaxCount = isReachMaxCount(item, position);
                            mAdapter.choiceItem(item.t, isReachMaxCount);
                            showSendShareDialog();
                        }
                    } else {
                        // Normal page: the tap navigates instead of selecting; a row whose
                        // getFriend() is null does nothing.
                        IFriend friend = item.t.getFriend();
                        if (friend != null) {
                            // For showType 9, 10 or 11 with the matching switch on, the user must
                            // pass isValidAndAddUser; an unknown user (null UserInfo) skips this
                            // check.
                            if ((SwitchManager.get().isCanSendGiftEnable() && showType == 9)
                                    || (SwitchManager.get().isLuckyCardEnable() && showType == 10)
                                    || (SwitchManager.get().isWitchCardEnable() && showType == 11)) {
                                UserInfo userInfo = UserManager.getInstance().getUser(friend.getFriendId());
                                if (userInfo != null && !FriendListViewHelper.isValidAndAddUser(userInfo.getUserId(),
                                        userInfo.getServerId(), userInfo.getKvkId())) {
                                    // showType 9 gets the gift message key; 10 and 11 share the
                                    // card message key.
                                    ToastUtil.showShortToastCenter(LanguageManager.getLangKey(
                                            showType == 9 ?
                                                    "canNotSentGift" : "CanNotSendcard"));
                                    return;
                                }
                            }
                            // showType 9 with the red-package switch opens the red-package flow
                            // for this user, showType 10 with the lucky-card switch notifies the
                            // game with mark and gameType, and anything else opens a one-to-one
                            // ChatFragment.
                            if (SwitchManager.get().isRedPackageEnable() && showType == 9) {
                                FriendListViewHelper.jumpSendRedPackage(ChannelType.SINGLE.toString(), friend.getFriendId(), null, friend.getName());
                            } else if (SwitchManager.get().isLuckyCardEnable() && showType == 10) {
                                FriendListViewHelper.jumpAndNotifyGameChannelType(ChannelType.SINGLE.toString(), friend.getFriendId(), null, friend.getName(), mark, gameType);
                            } else {
                                ChatFragment nextFragment = ChatFragment.newInstance(friend.getFriendId(), ChannelType.SINGLE);
                                ChatFragmentManager.get().switchFragment(getFragmentManager(), FriendFragment.this, nextFragment);
                            }
                        }
                    }
                }
            }
        });
        // Local list, visible at start and backed by the pair of lists loaded in onQueryData.
        mRecyclerView = rootView.findViewById(R.id.ecg_chatui_friend_list);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mAdapter = new FriendSectionAdapter(null, !FriendListViewHelper.isFromNormalPage(fromPage), -1,
                TAG, fromPage);
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setVisibility(View.VISIBLE);
        initSearchView(rootView);
        // Dispatches on the kind of row in a fixed order: new friend, group chat, shield list,
        // then the channel entries, and finally any other row with a non-null item, treated as a
        // person.
        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, final View view, final int position) {
                if (!GameMethodDispatcher.getInstance().isReachCityLevel()) {
                    ToastUtil.showShortToastCenter(LanguageManager.getLangKey("chatSetting001",
                            "" + GameMethodDispatcher.getInstance().getCityLevel().getMinCityLevel()));
                    return;
                }
                // Section headers and special rows come from the same adapter, so the
                // FriendViewHelper tests below decide what the row is.
                FriendSectionItem item = mAdapter.getItem(position);
                if (FriendViewHelper.isNewFriend(item.t)) {
                    NewFriendFragment nextFragment = NewFriendFragment.newInstance();
                    ChatFragmentManager.get().switchFragment(getFragmentManager(), FriendFragment.this, nextFragment);
                } else if (FriendViewHelper.isGroupChat(item.t)) {
                    GroupListFragment nextFragment;
                    // A non-empty forward list is handed on to GroupListFragment; otherwise the
                    // single payload is, with mark added only while the lucky-card switch is on.
                    if (messageInfoList != null && messageInfoList.size() > 0) {
                        nextFragment = GroupListFragment.newInstance(fromPage, messageInfoList);
                    } else {
                        if (SwitchManager.get().isLuckyCardEnable()) {
                            nextFragment = GroupListFragment.newInstance(fromPage, content, showType, extra, gameType, gameExtra, isSupportMultiple, isBackGame, mark);
                        } else {
                            nextFragment = GroupListFragment.newInstance(fromPage, content, showType, extra, gameType, gameExtra, isSupportMultiple, isBackGame);
                        }
                    }
                    ChatFragmentManager.get().switchFragment(getFragmentManager(), FriendFragment.this, nextFragment);
                } else if (FriendViewHelper.isShieldFriend(item.t)) {
                    FriendShieldFragment nextFragment = FriendShieldFragment.newInstance();
                    ChatFragmentManager.get().switchFragment(getFragmentManager(), FriendFragment.this, nextFragment);
                } else if (FriendViewHelper.isStateFriend(item.t)) {
                    if (!FriendListViewHelper.isFromGameShare(fromPage)) {
                        if (SwitchManager.get().isRedPackageEnable() && showType == 9) {
                            // Red-package and lucky-card flows use the COUNTRY channel id from
                            // ChannelHelper with no user name.
                            FriendListViewHelper.jumpSendRedPackage(ChannelType.COUNTRY.toString(), ChannelHelper.getChannelId(ChannelType.COUNTRY), null, null);
                        } else if (SwitchManager.get().isLuckyCardEnable() && showType == 10) {
                            FriendListViewHelper.jumpAndNotifyGameChannelType(ChannelType.COUNTRY.toString(),
                                    ChannelHelper.getChannelId(ChannelType.COUNTRY), null, null, mark, gameType);
                        } else {
                            // Leaves this screen and moves the main chat screen to the COUNTRY
                            // tab; the main fragment may be absent, in which case only the back
                            // step happens.
                            onBackStack();
                            ChatMainFragment mainFragment = ChatFragmentManager.get().getChatMainFragment();
                            if (mainFragment != null) {
                                mainFragment.setCurrentTabIndex(ChannelType.COUNTRY);
                            }
                        }
                    } else {
                        if (isMultiple) {
                            // Local rows check and set choices by position, since positions here
                            // index mAdapter directly.
                            if (!isHasChosen(position)) {
                                if (getSelectCount() >= maxSelectCount) {
                                    return;
                                }
                            }
                            // Computed before choiceItem so the count reflects the state before
                            // this tap; see isReachMaxCount for the arithmetic.
                            boolean isReachMaxCount = isReachMaxCount(item, position);
                            mAdapter.choiceItem(position, isReachMaxCount);

                        } else {
                            mAdapter.clearChoiceMapCache();
                            boolean isReachMaxCount = isReachMaxCount(item, position);
                            mAdapter.choiceItem(position, isReachMaxCount);
                            showSendShareDialog();
                        }
                    }
                } else if (FriendViewHelper.isClanFriend(item.t)) {
                    // Alliance entry: in share or forward flows it is selected like a person; on
                    // the normal page the red-package or lucky-card flow or a tab switch follows.
                    if (!FriendListViewHelper.isFromNormalPage(fromPage)) {
                        if (isMultiple) {
                            if (!isHasChosen(position)) {
                                if (getSelectCount() >= maxSelectCount) {
                                    return;
                                }
                            }
                            boolean isReachMaxCount = isReachMaxCount(item, position);
                            mAdapter.choiceItem(position, isReachMaxCount);

                        } else {
                            mAdapter.clearChoiceMapCache();
                            boolean isReachMaxCount = isReachMaxCount(item, position);
                            mAdapter.choiceItem(position, isReachMaxCount);
                            showSendShareDialog();
                        }
                    } else {
                        // Here the lucky-card flow is checked without the channel-fix switch,
                        // unlike the corps, TvT, DTC, TvT-room, plunder and camp entries below.
                        if (SwitchManager.get().isRedPackageEnable() && showType == 9) {
                            FriendListViewHelper.jumpSendRedPackage(ChannelType.ALLIANCE.toString(), ChannelHelper.getChannelId(ChannelType.ALLIANCE), null, null);
                        } else if (SwitchManager.get().isLuckyCardEnable() && showType == 10) {
                            FriendListViewHelper.jumpAndNotifyGameChannelType(ChannelType.ALLIANCE.toString(),
                                    ChannelHelper.getChannelId(ChannelType.ALLIANCE), null, null, mark, gameType);
                        } else {
                            onBackStack();
                            ChatMainFragment mainFragment = ChatFragmentManager.get().getChatMainFragment();
                            if (mainFragment != null) {
                                mainFragment.setCurrentTabIndex(ChannelType.ALLIANCE);
                            }
                        }
                    }
                } else if (FriendViewHelper.isKvkFriend(item.t)) {
                    // KvK entry follows the same pattern as the alliance entry, with the
                    // BATTLEFIELD_KVK channel id.
                    if (!FriendListViewHelper.isFromNormalPage(fromPage)) {
                        if (isMultiple) {
                            if (!isHasChosen(position)) {
                                if (getSelectCount() >= maxSelectCount) {
                                    return;
                                }
                            }
                            boolean isReachMaxCount = isReachMaxCount(item, position);
                            mAdapter.choiceItem(position, isReachMaxCount);

                        } else {
                            mAdapter.clearChoiceMapCache();
                            boolean isReachMaxCount = isReachMaxCount(item, position);
                            mAdapter.choiceItem(position, isReachMaxCount);
                            showSendShareDialog();
                        }
                    } else {
                        if (SwitchManager.get().isRedPackageEnable() && showType == 9) {
                            FriendListViewHelper.jumpSendRedPackage(ChannelType.BATTLEFIELD_KVK.toString(), ChannelHelper.getChannelId(ChannelType.BATTLEFIELD_KVK), null, null);
                        } else if (SwitchManager.get().isLuckyCardEnable() && showType == 10) {
                            FriendListViewHelper.jumpAndNotifyGameChannelType(ChannelType.BATTLEFIELD_KVK.toString(),
                                    ChannelHelper.getChannelId(ChannelType.BATTLEFIELD_KVK), null, null, mark, gameType);
                        } else {
                            onBackStack();
                            ChatMainFragment mainFragment = ChatFragmentManager.get().getChatMainFragment();
                            if (mainFragment != null) {
                                mainFragment.setCurrentTabIndex(ChannelType.BATTLEFIELD_KVK);
                            }
                        }
                    }
                } else if (FriendViewHelper.isMigrateServerFriend(item.t)) {
                    // Migrate-server entry follows the same pattern, using
                    // ChannelType.MigrateServer for both the channel id and the tab.
                    if (!FriendListViewHelper.isFromNormalPage(fromPage)) {
                        if (isMultiple) {
                            if (!isHasChosen(position)) {
                                if (getSelectCount() >= maxSelectCount) {
                                    return;
                                }
                            }
                            boolean isReachMaxCount = isReachMaxCount(item, position);
                            mAdapter.choiceItem(position, isReachMaxCount);

                        } else {
                            mAdapter.clearChoiceMapCache();
                            boolean isReachMaxCount = isReachMaxCount(item, position);
                            mAdapter.choiceItem(position, isReachMaxCount);
                            showSendShareDialog();
                        }
                    } else {
                        if (SwitchManager.get().isRedPackageEnable() && showType == 9) {
                            FriendListViewHelper.jumpSendRedPackage(ChannelType.MigrateServer.toString(), ChannelHelper.getChannelId(ChannelType.MigrateServer), null, null);
                        } else if (SwitchManager.get().isLuckyCardEnable() && showType == 10) {
                            FriendListViewHelper.jumpAndNotifyGameChannelType(ChannelType.MigrateServer.toString(),
                                    ChannelHelper.getChannelId(ChannelType.MigrateServer), null, null, mark, gameType);
                        } else {
                            onBackStack();
                            ChatMainFragment mainFragment = ChatFragmentManager.get().getChatMainFragment();
                            if (mainFragment != null) {
                                mainFragment.setCurrentTabIndex(ChannelType.MigrateServer);
                            }
                        }
                    }
                } else if (FriendViewHelper.isCorpsFriend(item.t)) {
                    // Corps entry: selection in share or forward flows, navigation on the normal
                    // page.
                    if (!FriendListViewHelper.isFromNormalPage(fromPage)) {
                        if (isMultiple) {
                            if (!isHasChosen(position)) {
                                if (getSelectCount() >= maxSelectCount) {
                                    return;
                                }
                            }
                            boolean isReachMaxCount = isReachMaxCount(item, position);
                            mAdapter.choiceItem(position, isReachMaxCount);

                        } else {
                            mAdapter.clearChoiceMapCache();
                            boolean isReachMaxCount = isReachMaxCount(item, position);
                            mAdapter.choiceItem(position, isReachMaxCount);
                            showSendShareDialog();
                        }
                    } else {
                        if (SwitchManager.get().isRedPackageEnable() && showType == 9) {
                            FriendListViewHelper.jumpSendRedPackage(ChannelType.BATTLEFIELD_CORPS.toString(), ChannelHelper.getChannelId(ChannelType.BATTLEFIELD_CORPS), null, null);
                        } else if (SwitchManager.get().isAndroidSelectChannelV1FixEnable()) {
                            if (SwitchManager.get().isLuckyCardEnable() && showType == 10) {
                                FriendListViewHelper.jumpAndNotifyGameChannelType(ChannelType.BATTLEFIELD_CORPS.toString(),
                                        ChannelHelper.getChannelId(ChannelType.BATTLEFIELD_CORPS), null, null, mark, gameType);
                            } else {
                                onBackStack();
                                ChatMainFragment mainFragment = ChatFragmentManager.get().getChatMainFragment();
                                if (mainFragment != null) {
                                    mainFragment.setCurrentTabIndex(ChannelType.BATTLEFIELD_CORPS);
                                }
                            }
                        } else {
                            onBackStack();
                            ChatMainFragment mainFragment = ChatFragmentManager.get().getChatMainFragment();
                            if (mainFragment != null) {
                                mainFragment.setCurrentTabIndex(ChannelType.BATTLEFIELD_CORPS);
                            }
                        }
                    }
                } else if (FriendViewHelper.isTvtFriend(item.t)) {
                    // TvT entry follows the corps pattern, including the channel-fix switch in
                    // front of the lucky-card flow.
                    if (!FriendListViewHelper.isFromNormalPage(fromPage)) {
                        if (isMultiple) {
                            if (!isHasChosen(position)) {
                                if (getSelectCount() >= maxSelectCount) {
                                    return;
                                }
                            }
                            boolean isReachMaxCount = isReachMaxCount(item, position);
                            mAdapter.choiceItem(position, isReachMaxCount);

                        } else {
                            mAdapter.clearChoiceMapCache();
                            boolean isReachMaxCount = isReachMaxCount(item, position);
                            mAdapter.choiceItem(position, isReachMaxCount);
                            showSendShareDialog();
                        }
                    } else {
                        if (SwitchManager.get().isRedPackageEnable() && showType == 9) {
                            FriendListViewHelper.jumpSendRedPackage(ChannelType.BATTLEFIELD_TVT.toString(), ChannelHelper.getChannelId(ChannelType.BATTLEFIELD_TVT), null, null);
                        } else if (SwitchManager.get().isAndroidSelectChannelV1FixEnable()) {
                            if (SwitchManager.get().isLuckyCardEnable() && showType == 10) {
                                FriendListViewHelper.jumpAndNotifyGameChannelType(ChannelType.BATTLEFIELD_TVT.toString(),
                                        ChannelHelper.getChannelId(ChannelType.BATTLEFIELD_TVT), null, null, mark, gameType);
                            } else {
                                onBackStack();
                                ChatMainFragment mainFragment = ChatFragmentManager.get().getChatMainFragment();
                                if (mainFragment != null) {
                                    mainFragment.setCurrentTabIndex(ChannelType.BATTLEFIELD_TVT);
                                }
                            }
                        } else {
                            onBackStack();
                            ChatMainFragment mainFragment = ChatFragmentManager.get().getChatMainFragment();
                            if (mainFragment != null) {
                                mainFragment.setCurrentTabIndex(ChannelType.BATTLEFIELD_TVT);
                            }
                        }
                    }
                } else if (FriendViewHelper.isDtcFriend(item.t)) {
                    // DTC entry follows the corps pattern with the BATTLEFIELD_DTC channel.
                    if (!FriendListViewHelper.isFromNormalPage(fromPage)) {
                        if (isMultiple) {
                            if (!isHasChosen(position)) {
                                if (getSelectCount() >= maxSelectCount) {
                                    return;
                                }
                            }
                            boolean isReachMaxCount = isReachMaxCount(item, position);
                            mAdapter.choiceItem(position, isReachMaxCount);

                        } else {
                            mAdapter.clearChoiceMapCache();
                            boolean isReachMaxCount = isReachMaxCount(item, position);
                            mAdapter.choiceItem(position, isReachMaxCount);
                            showSendShareDialog();
                        }
                    } else {
                        if (SwitchManager.get().isRedPackageEnable() && showType == 9) {
                            FriendListViewHelper.jumpSendRedPackage(ChannelType.BATTLEFIELD_DTC.toString(), ChannelHelper.getChannelId(ChannelType.BATTLEFIELD_DTC), null, null);
                        } else if (SwitchManager.get().isAndroidSelectChannelV1FixEnable()) {
                            if (SwitchManager.get().isLuckyCardEnable() && showType == 10) {
                                FriendListViewHelper.jumpAndNotifyGameChannelType(ChannelType.BATTLEFIELD_DTC.toString(),
                                        ChannelHelper.getChannelId(ChannelType.BATTLEFIELD_DTC), null, null, mark, gameType);
                            } else {
                                onBackStack();
                                ChatMainFragment mainFragment = ChatFragmentManager.get().getChatMainFragment();
                                if (mainFragment != null) {
                                    mainFragment.setCurrentTabIndex(ChannelType.BATTLEFIELD_DTC);
                                }
                            }
                        } else {
                            onBackStack();
                            ChatMainFragment mainFragment = ChatFragmentManager.get().getChatMainFragment();
                            if (mainFragment != null) {
                                mainFragment.setCurrentTabIndex(ChannelType.BATTLEFIELD_DTC);
                            }
                        }
                    }
                } else if (FriendViewHelper.isTvtCrFriend(item.t)) {
                    // TvT room entry follows the corps pattern with the TvTCreateRoom channel.
                    if (!FriendListViewHelper.isFromNormalPage(fromPage)) {
                        if (isMultiple) {
                            if (!isHasChosen(position)) {
                                if (getSelectCount() >= maxSelectCount) {
                                    return;
                                }
                            }
                            boolean isReachMaxCount = isReachMaxCount(item, position);
                            mAdapter.choiceItem(position, isReachMaxCount);

                        } else {
                            mAdapter.clearChoiceMapCache();
                            boolean isReachMaxCount = isReachMaxCount(item, position);
                            mAdapter.choiceItem(position, isReachMaxCount);
                            showSendShareDialog();
                        }
                    } else {
                        if (SwitchManager.get().isRedPackageEnable() && showType == 9) {
                            FriendListViewHelper.jumpSendRedPackage(ChannelType.TvTCreateRoom.toString(), ChannelHelper.getChannelId(ChannelType.TvTCreateRoom), null, null);
                        } else if (SwitchManager.get().isAndroidSelectChannelV1FixEnable()) {
                            if (SwitchManager.get().isLuckyCardEnable() && showType == 10) {
                                FriendListViewHelper.jumpAndNotifyGameChannelType(ChannelType.TvTCreateRoom.toString(),
                                        ChannelHelper.getChannelId(ChannelType.TvTCreateRoom), null, null, mark, gameType);
                            } else {
                                onBackStack();
                                ChatMainFragment mainFragment = ChatFragmentManager.get().getChatMainFragment();
                                if (mainFragment != null) {
                                    mainFragment.setCurrentTabIndex(ChannelType.TvTCreateRoom);
                                }
                            }
                        } else {
                            onBackStack();
                            ChatMainFragment mainFragment = ChatFragmentManager.get().getChatMainFragment();
                            if (mainFragment != null) {
                                mainFragment.setCurrentTabIndex(ChannelType.TvTCreateRoom);
                            }
                        }
                    }
                } else if (FriendViewHelper.isPlunderFriend(item.t)) {
                    // Plunder entry follows the corps pattern with the PLUNDER_LAND channel.
                    if (!FriendListViewHelper.isFromNormalPage(fromPage)) {
                        if (isMultiple) {
                            if (!isHasChosen(position)) {
                                if (getSelectCount() >= maxSelectCount) {
                                    return;
                                }
                            }
                            boolean isReachMaxCount = isReachMaxCount(item, position);
                            mAdapter.choiceItem(position, isReachMaxCount);

                        } else {
                            mAdapter.clearChoiceMapCache();
                            boolean isReachMaxCount = isReachMaxCount(item, position);
                            mAdapter.choiceItem(position, isReachMaxCount);
                            showSendShareDialog();
                        }
                    } else {
                        if (SwitchManager.get().isRedPackageEnable() && showType == 9) {
                            FriendListViewHelper.jumpSendRedPackage(ChannelType.PLUNDER_LAND.toString(), ChannelHelper.getChannelId(ChannelType.PLUNDER_LAND), null, null);
                        } else if (SwitchManager.get().isAndroidSelectChannelV1FixEnable()) {
                            if (SwitchManager.get().isLuckyCardEnable() && showType == 10) {
                                FriendListViewHelper.jumpAndNotifyGameChannelType(ChannelType.PLUNDER_LAND.toString(),
                                        ChannelHelper.getChannelId(ChannelType.PLUNDER_LAND), null, null, mark, gameType);
                            } else {
                                onBackStack();
                                ChatMainFragment mainFragment = ChatFragmentManager.get().getChatMainFragment();
                                if (mainFragment != null) {
                                    mainFragment.setCurrentTabIndex(ChannelType.PLUNDER_LAND);
                                }
                            }
                        } else {
                            onBackStack();
                            ChatMainFragment mainFragment = ChatFragmentManager.get().getChatMainFragment();
                            if (mainFragment != null) {
                                mainFragment.setCurrentTabIndex(ChannelType.PLUNDER_LAND);
                            }
                        }
                    }
                } else if (FriendViewHelper.isCampFriend(item.t)) {
                    // Camp entry follows the corps pattern with the BATTLEFIELD_CAMP channel.
                    if (!FriendListViewHelper.isFromNormalPage(fromPage)) {
                        if (isMultiple) {
                            if (!isHasChosen(position)) {
                                if (getSelectCount() >= maxSelectCount) {
                                    return;
                                }
                            }
                            boolean isReachMaxCount = isReachMaxCount(item, position);
                            mAdapter.choiceItem(position, isReachMaxCount);

                        } else {
                            mAdapter.clearChoiceMapCache();
                            boolean isReachMaxCount = isReachMaxCount(item, position);
                            mAdapter.choiceItem(position, isReachMaxCount);
                            showSendShareDialog();
                        }
                    } else {
                        if (SwitchManager.get().isRedPackageEnable() && showType == 9) {
                            FriendListViewHelper.jumpSendRedPackage(ChannelType.BATTLEFIELD_CAMP.toString(), ChannelHelper.getChannelId(ChannelType.BATTLEFIELD_CAMP), null, null);
                        } else if (SwitchManager.get().isAndroidSelectChannelV1FixEnable()) {
                            if (SwitchManager.get().isLuckyCardEnable() && showType == 10) {
                                FriendListViewHelper.jumpAndNotifyGameChannelType(ChannelType.BATTLEFIELD_CAMP.toString(),
                                        ChannelHelper.getChannelId(ChannelType.BATTLEFIELD_CAMP), null, null, mark, gameType);
                            } else {
                                onBackStack();
                                ChatMainFragment mainFragment = ChatFragmentManager.get().getChatMainFragment();
                                if (mainFragment != null) {
                                    mainFragment.setCurrentTabIndex(ChannelType.BATTLEFIELD_CAMP);
                                }
                            }
                        } else {
                            onBackStack();
                            ChatMainFragment mainFragment = ChatFragmentManager.get().getChatMainFragment();
                            if (mainFragment != null) {
                                mainFragment.setCurrentTabIndex(ChannelType.BATTLEFIELD_CAMP);
                            }
                        }
                    }
                } else if (item.t != null) {
                    if (!FriendListViewHelper.isFromNormalPage(fromPage)) {
                        if (isMultiple) {
                            if (!isHasChosen(position)) {
                                if (getSelectCount() >= maxSelectCount) {
                                    return;
                                }
                            }
                            boolean isReachMaxCount = isReachMaxCount(item, position);
                            mAdapter.choiceItem(position, isReachMaxCount);

                        } else {
                            mAdapter.clearChoiceMapCache();
                            boolean isReachMaxCount = isReachMaxCount(item, position);
                            mAdapter.choiceItem(position, isReachMaxCount);
                            showSendShareDialog();
                        }
                    } else {
                        IFriend friend = item.t.getFriend();
                        if (friend != null) {
                            // Unlike the net list, only showType 9 with the gift switch is
                            // validated here; showType 10 and 11 go through without the
                            // isValidAndAddUser check.
                            if (SwitchManager.get().isCanSendGiftEnable() && showType == 9) {
                                UserInfo userInfo = UserManager.getInstance().getUser(friend.getFriendId());
                                if (userInfo != null && !FriendListViewHelper.isValidAndAddUser(userInfo.getUserId(),
                                        userInfo.getServerId(), userInfo.getKvkId())) {
                                    ToastUtil.showShortToastCenter(LanguageManager.getLangKey("canNotSentGift"));
                                    return;
                                }
                            }
                            if (SwitchManager.get().isRedPackageEnable() && showType == 9) {
                                FriendListViewHelper.jumpSendRedPackage(ChannelType.SINGLE.toString(), friend.getFriendId(), null, friend.getName());
                            } else if (SwitchManager.get().isAndroidSelectChannelV1FixEnable()) {
                                if (SwitchManager.get().isLuckyCardEnable() && showType == 10) {
                                    FriendListViewHelper.jumpAndNotifyGameChannelType(ChannelType.SINGLE.toString(), friend.getFriendId(), null,
                                            friend.getName(), mark, gameType);
                                } else {
                                    ChatFragment nextFragment = ChatFragment.newInstance(friend.getFriendId(), ChannelType.SINGLE);
                                    ChatFragmentManager.get().switchFragment(getFragmentManager(), FriendFragment.this, nextFragment);
                                }
                            } else {
                                ChatFragment nextFragment = ChatFragment.newInstance(friend.getFriendId(), ChannelType.SINGLE);
                                ChatFragmentManager.get().switchFragment(getFragmentManager(), FriendFragment.this, nextFragment);
                            }
                        }
                    }
                }
            }
        });
        // Every choice change, from either list, goes through mAdapter, so the action bar label is
        // refreshed here to show the new count.
        mAdapter.setOnFriendChosenListener(new FriendSectionAdapter.OnFriendChosenListener() {
            @Override
            public void OnFriendChosen(IFriendView item, boolean isChecked) {
                checkConfirmBtnEnable();
            }
        });
        // Installs the default animations for item changes made by setNewData and by choice
        // updates.
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
    }

    /**
     * Resolves the row at this position and asks mAdapter whether it is chosen; a null row passes
     * null to isChoice.
     */
    private boolean isHasChosen(int position) {
        IFriendView friendView = null;
        if (mAdapter.getItem(position) != null) {
            FriendSectionItem friendSectionItem = mAdapter.getItem(position);
            friendView = friendSectionItem.t;
        }
        return mAdapter.isChoice(friendView);
    }

    /**
     * Counts what the selection would be after this tap: an already chosen row will be released
     * (-1), an unchosen row added (+1). E.g. limit 5 with 4 chosen and an unchosen row gives 4 + 1
     * = 5, so true; with 5 chosen and a chosen row it gives 4, so false.
     */
    private boolean isReachMaxCount(FriendSectionItem item, int position) {
        int factor = mAdapter.isChoice(item.t) ? -1 : 1;
        int currentSelectCount = getSelectCount();
        if (currentSelectCount + factor >= maxSelectCount) {
            return true;
        }
        return false;
    }

    /**
     * Sets the action bar button label from the mode and the count: single mode shows the
     * "Multiple" key, multiple mode with 3 chosen shows the "send" text followed by (3), and
     * multiple mode with none shows the "single_choose" key.
     */
    private void checkConfirmBtnEnable() {
        TextView shareBtn = mActionbar.getShareBtn();
        shareBtn.setAlpha(0.88F);
        if (isMultiple) {
            int selectCount = getSelectCount();
            if (selectCount > 0) {
                shareBtn.setText(LanguageManager.getLangKey("send") + "(" + selectCount + ")");
            } else {
                shareBtn.setText(LanguageManager.getLangKey("single_choose"));
            }
        } else {
            shareBtn.setText(LanguageManager.getLangKey("Multiple"));
        }
        // Hides the button when multiple selection is not supported; nothing in this method sets
        // it back to visible.
        if (!isSupportMultiple) {
            shareBtn.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResume() {
        // Each return to this screen empties the query without submitting it and drops focus from
        // the search field.
        super.onResume();
        mSearchView.setQuery("", false);
        mSearchView.clearFocus();
    }

    /**
     * Makes exactly one list visible: show true displays the local list and hides the net list,
     * false the reverse; each view is touched only when its current visibility differs from the
     * target.
     */
    private void showLocalRecyclerView(boolean show) {
        if (mRecyclerView != null && mRecyclerViewNet != null) {
            boolean isLocalListShown = (mRecyclerView.getVisibility() == View.VISIBLE);
            boolean isNetList = (mRecyclerViewNet.getVisibility() == View.VISIBLE);
            if (isLocalListShown != show) {
                if (show) {
                    mRecyclerView.setVisibility(View.VISIBLE);
                } else {
                    mRecyclerView.setVisibility(View.GONE);
                }
            }
            // isNetList equal to show means the net list is in the wrong state, e.g. show true
            // with the net list visible, so it must be hidden.
            if (isNetList == show) {
                if (show) {
                    mRecyclerViewNet.setVisibility(View.GONE);
                } else {
                    mRecyclerViewNet.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Search has two modes chosen by isSearchFriendFromNet: server search runs on submit and fills
     * the net list, local search filters mAdapter as the user types.
     */
    private void initSearchView(View rootView) {
        mSearchView = rootView.findViewById(R.id.ecg_chatui_friend_choice_search);
        mSearchView.setQueryHint(LanguageManager.getLangKey("140248"));
        mSearchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                return false;
            }
        });
        mSearchView.clearFocus();
        mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // In server mode an empty submit returns to the local list; a non-empty one hides
                // the local list and starts the server query. Returning true marks the submit as
                // handled; local mode leaves it unhandled.
                if (isSearchFriendFromNet()) {
                    if (TextUtils.isEmpty(query)) {
                        SDKLog.d(TAG, "query is empty,ignored");
                        showLocalRecyclerView(true);
                    } else {
                        mSearchView.clearFocus();
                        showLocalRecyclerView(false);
                        fuzzyQueryUserOnNet(query);
                    }
                    return true;
                }
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // In server mode typing does not query the server; only clearing the text brings
                // the local list back.
                if (isSearchFriendFromNet()) {
                    Log.d("SearchTest", "需要从网络获取，newText:" + newText);
                    if (TextUtils.isEmpty(newText)) {
                        showLocalRecyclerView(true);
                    }
                    return false;
                } else {
                    if (mAdapter != null) {
                        Filter filter = mAdapter.getFilter();
                        // An empty query passes null to the adapter filter so the full local list
                        // is shown again.
                        if (TextUtils.isEmpty(newText)) {
                            filter.filter(null);
                        } else {
                            filter.filter(newText);
                        }
                    }
                }
                return true;
            }
        });
    }

    private int getSelectCount() {
        // Returns the size of the adapter's choice list, or 0 when it is null.
        ArrayList<String> chosenFriendIdList = mAdapter.getChoiceList();
        if (chosenFriendIdList != null) {
            return chosenFriendIdList.size();
        } else {
            return 0;
        }
    }

    @Override
    protected void onShare() {
        super.onShare();
        if (isMultiple) {
            if (getSelectCount() > 0) {
                showSendShareDialog();
            } else {
                isMultiple = false;
            }

        } else {
            mAdapter.clearChoiceMapCache();
            isMultiple = true;
        }
        // The adapter is told the mode after every tap on the button, and the label is refreshed
        // to match, e.g. "send(2)" while two targets are chosen.
        mAdapter.setIsMultiple(isMultiple);
        checkConfirmBtnEnable();
    }

    private void showSendShareDialog() {
        // showType 11 with its switch on gets a plain confirm dialog naming the first chosen
        // target; every other case gets the input dialog where the user can add text.
        if (SwitchManager.get().isWitchCardEnable() && showType == 11) {
            mAdapter.getChoiceList();
            SimpleShareDialog dialog = new SimpleShareDialog(getActivity());
            String cancelText = LanguageManager.getLangKey("cancel_btn_label");
            String confirmText = LanguageManager.getLangKey("activityWitchBrewExchangePopupConfirm");
            String title = LanguageManager.getLangKey("activityWitchBrewExchangePopupTitle");
            ArrayList<String> idList = mAdapter.getChoiceList();
            // An empty choice list yields an empty id, which is then used to look up the name
            // shown in the description.
            String userId = idList.isEmpty() ? "" : idList.get(0);
            String description = LanguageManager.getLangKey("activityWitchBrewExchangePopupDesc", FriendViewHelper.getFriendNameById(userId));

            dialog.setDialogTitle(title).setDialogContent(description)
                    .setPositive(confirmText).setNegative(cancelText).setOnButtonClickListener(new SimpleShareDialog.OnButtonClickListener() {
                @Override
                public void onPositiveClick() {
                    dialog.dismiss();
                    // Sends with an empty text; for showType 11 the single-payload branch of
                    // sendShareMessage also skips the text message because isNeedSendTextMessage
                    // is false.
                    sendShareMessage("");
                    // The size is restored only while the half-screen switch is on.
                    if (SwitchManager.get().isHalfScreenOpEnable()) {
                        if (SwitchManager.get().isSwitchByHalfScreenEnable()) {
                            // Size restore after sending: entered in full screen, it is reapplied
                            // as full screen with sRadio or 1.0 depending on the second switch;
                            // otherwise the smaller size with sRadio is applied.
                            if (mIsFullScreen) {
                                ChatFragmentManager.get().switchChatSize(true, ChatFragmentManager.sRadio);
                            } else {
                                ChatFragmentManager.get().switchChatSize(false, ChatFragmentManager.sRadio);
                            }
                        } else {
                            if (mIsFullScreen) {
                                ChatFragmentManager.get().switchChatSize(true, 1.0);
                            } else {
                                ChatFragmentManager.get().switchChatSize(false, ChatFragmentManager.sRadio);
                            }
                        }
                    }
                }

                @Override
                public void onNegativeClick() {
                    dialog.dismiss();
                }
            });
            dialog.show();
        } else {
            // Input dialog: shows the chosen targets, a preview of what will be sent, and a text
            // field whose contents travel as an extra message.
            String title = LanguageManager.getLangKey("send_to");
            String confirmText = LanguageManager.getLangKey("send");
            String cancelText = LanguageManager.getLangKey("cancel_btn_label");
            ShareDialog dialog = new ShareDialog(getActivity());
            dialog.setChosenFriendList(mAdapter.getChoiceList());
            // With the forward switch on the helper builds the preview from the payload or the
            // forward list; otherwise showType 3 is previewed as a language-key message and any
            // other type as plain text.
            String text = (SwitchManager.get().isForwardMessageOpEnable())
                    ? FriendViewHelper
                    .getShareOrForwardContent(content, showType, extra, gameType, gameExtra, messageInfoList)
                    : (showType == 3) ? MessageExtraSpan.getContentByType(content, MessageExtraSpan.TYPE_LANG_KEY)
                    : MessageExtraSpan.getContentByType(content, MessageExtraSpan.TYPE_TEXT);
            dialog.setDialogTitle(title)
                    .setDialogContent(text)
                    .setPositive(confirmText).setNegative(cancelText).setDialogType(ShareDialog.TYPE_INPUT)
                    .setOnButtonClickListener(new ShareDialog.OnButtonClickListener() {
                        @Override
                        public void onPositiveClick() {
                            String message = dialog.getInputEditText().getText().toString();
                            // When the typed text exceeds the message limit the handler returns
                            // and the dialog stays open so the user can shorten it.
                            if (ChatUIHelper.isMsgCountLimit(message))
                                return;
                            dialog.dismiss();
                            // Sends before the size is reapplied; the dialog is already dismissed
                            // at this point.
                            sendShareMessage(message);
                            if (SwitchManager.get().isHalfScreenOpEnable()) {
                                if (SwitchManager.get().isSwitchByHalfScreenEnable()) {
                                    if (mIsFullScreen) {
                                        ChatFragmentManager.get().switchChatSize(true, ChatFragmentManager.sRadio);
                                    } else {
                                        ChatFragmentManager.get().switchChatSize(false, ChatFragmentManager.sRadio);
                                    }
                                } else {
                                    if (mIsFullScreen) {
                                        ChatFragmentManager.get().switchChatSize(true, 1.0);
                                    } else {
                                        ChatFragmentManager.get().switchChatSize(false, ChatFragmentManager.sRadio);
                                    }
                                }
                            }
                        }

                        @Override
                        public void onNegtiveClick() {
                            dialog.dismiss();
                        }
                    }).show();
        }
    }

    /**
     * The extra text message is skipped only for showType 11, and only in the single-payload
     * branch of sendShareMessage.
     */
    private boolean isNeedSendTextMessage() {
        return showType != 11;
    }

    private void sendShareMessage(String message) {
        // Sends to each non-empty chosen id; ids equal to a known channel id from ChannelHelper go
        // to that channel with no target id, and any other id is sent as a one-to-one chat with
        // that id as the target.
        ArrayList<String> chosenFriendIdList = mAdapter.getChoiceList();
        // the last chosen target is the one opened afterwards
        String lastChoiceGroupMarkId = null;
        if (chosenFriendIdList != null && chosenFriendIdList.size() > 0) {
            for (String markId : chosenFriendIdList) {
                if (!TextUtils.isEmpty(markId)) {
                    // Forward branch: every stored message is sent in its own order with its own
                    // type and extras, then the typed text follows; this branch sends the text for
                    // every showType. E.g. targets [alliance id, u1] with two stored messages
                    // produce three sends to the alliance and three to u1.
                    if (messageInfoList != null && messageInfoList.size() > 0) {
                        if (markId.equals(ChannelHelper.getChannelId(ChannelType.COUNTRY))) {
                            for (MessageInfo messageInfo : messageInfoList) {
                                ChatSDKManager.sendMessage(ChannelType.COUNTRY.value(),
                                        null, messageInfo.getContent(), messageInfo.getShowType(), messageInfo.getAppExtra(),
                                        messageInfo.getGameType(), messageInfo.getGameExtra());
                            }
                            ChatSDKManager.sendMessage(ChannelType.COUNTRY.value(),
                                    null, message, null);
                        } else if (markId.equals(ChannelHelper.getChannelId(ChannelType.ALLIANCE))) {
                            for (MessageInfo messageInfo : messageInfoList) {
                                ChatSDKManager.sendMessage(ChannelType.ALLIANCE.value(), null,
                                        messageInfo.getContent(), messageInfo.getShowType(), messageInfo.getAppExtra(),
                                        messageInfo.getGameType(), messageInfo.getGameExtra());
                            }

                            ChatSDKManager.sendMessage(ChannelType.ALLIANCE.value(), null,
                                    message, null);
                        } else if (markId.equals(ChannelHelper.getChannelId(ChannelType.BATTLEFIELD_CORPS))) {
                            for (MessageInfo messageInfo : messageInfoList) {
                                ChatSDKManager.sendMessage(ChannelType.BATTLEFIELD_CORPS.value(), null,
                                        messageInfo.getContent(), messageInfo.getShowType(), messageInfo.getAppExtra(),
                                        messageInfo.getGameType(), messageInfo.getGameExtra());
                            }

                            ChatSDKManager.sendMessage(ChannelType.BATTLEFIELD_CORPS.value(), null,
                                    message, null);
                        } else if (markId.equals(ChannelHelper.getChannelId(ChannelType.BATTLEFIELD_KVK))) {
                            for (MessageInfo messageInfo : messageInfoList) {
                                ChatSDKManager.sendMessage(ChannelType.BATTLEFIELD_KVK.value(), null,
                                        messageInfo.getContent(), messageInfo.getShowType(), messageInfo.getAppExtra(),
                                        messageInfo.getGameType(), messageInfo.getGameExtra());
                            }

                            ChatSDKManager.sendMessage(ChannelType.BATTLEFIELD_KVK.value(), null,
                                    message, null);
                        } else if (markId.equals(ChannelHelper.getChannelId(ChannelType.BATTLEFIELD_TVT))) {
                            for (MessageInfo messageInfo : messageInfoList) {
                                ChatSDKManager.sendMessage(ChannelType.BATTLEFIELD_TVT.value(), null,
                                        messageInfo.getContent(), messageInfo.getShowType(), messageInfo.getAppExtra(),
                                        messageInfo.getGameType(), messageInfo.getGameExtra());
                            }

                            ChatSDKManager.sendMessage(ChannelType.BATTLEFIELD_TVT.value(), null,
                                    message, null);
                        } else if (markId.equals(ChannelHelper.getChannelId(ChannelType.BATTLEFIELD_DTC))) {
                            for (MessageInfo messageInfo : messageInfoList) {
                                ChatSDKManager.sendMessage(ChannelType.BATTLEFIELD_DTC.value(), null,
                                        messageInfo.getContent(), messageInfo.getShowType(), messageInfo.getAppExtra(),
                                        messageInfo.getGameType(), messageInfo.getGameExtra());
                            }

                            ChatSDKManager.sendMessage(ChannelType.BATTLEFIELD_DTC.value(), null,
                                    message, null);
                        } else if (markId.equals(ChannelHelper.getChannelId(ChannelType.TvTCreateRoom))) {
                            for (MessageInfo messageInfo : messageInfoList) {
                                ChatSDKManager.sendMessage(ChannelType.TvTCreateRoom.value(), null,
                                        messageInfo.getContent(), messageInfo.getShowType(), messageInfo.getAppExtra(),
                                        messageInfo.getGameType(), messageInfo.getGameExtra());
                            }

                            ChatSDKManager.sendMessage(ChannelType.TvTCreateRoom.value(), null,
                                    message, null);
                        } else if (markId.equals(ChannelHelper.getChannelId(ChannelType.MigrateServer))) {
                            for (MessageInfo messageInfo : messageInfoList) {
                                ChatSDKManager.sendMessage(ChannelType.MigrateServer.value(), null,
                                        messageInfo.getContent(), messageInfo.getShowType(), messageInfo.getAppExtra(),
                                        messageInfo.getGameType(), messageInfo.getGameExtra());
                            }

                            ChatSDKManager.sendMessage(ChannelType.MigrateServer.value(), null,
                                    message, null);
                        } else if (markId.equals(ChannelHelper.getChannelId(ChannelType.PLUNDER_LAND))) {
                            for (MessageInfo messageInfo : messageInfoList) {
                                ChatSDKManager.sendMessage(ChannelType.PLUNDER_LAND.value(), null,
                                        messageInfo.getContent(), messageInfo.getShowType(), messageInfo.getAppExtra(),
                                        messageInfo.getGameType(), messageInfo.getGameExtra());
                            }

                            ChatSDKManager.sendMessage(ChannelType.PLUNDER_LAND.value(), null,
                                    message, null);
                        } else if (markId.equals(ChannelHelper.getChannelId(ChannelType.BATTLEFIELD_CAMP))) {
                            for (MessageInfo messageInfo : messageInfoList) {
                                ChatSDKManager.sendMessage(ChannelType.BATTLEFIELD_CAMP.value(), null,
                                        messageInfo.getContent(), messageInfo.getShowType(), messageInfo.getAppExtra(),
                                        messageInfo.getGameType(), messageInfo.getGameExtra());
                            }

                            ChatSDKManager.sendMessage(ChannelType.BATTLEFIELD_CAMP.value(), null,
                                    message, null);
                        } else {
                            // An id that matches none of the channel ids is taken as a user id and
                            // receives the messages as one-to-one chat.
                            for (MessageInfo messageInfo : messageInfoList) {
                                ChatSDKManager.sendMessage(ChannelType.SINGLE.value(), markId,
                                        messageInfo.getContent(), messageInfo.getShowType(), messageInfo.getAppExtra(),
                                        messageInfo.getGameType(), messageInfo.getGameExtra());
                            }

                            ChatSDKManager.sendMessage(ChannelType.SINGLE.value(), markId,
                                    message, null);
                        }
                    } else {
                        // Single-payload branch: the payload goes first, then the typed text when
                        // isNeedSendTextMessage allows it, so the text appears after the shared
                        // item.
                        if (markId.equals(ChannelHelper.getChannelId(ChannelType.COUNTRY))) {
                            ChatSDKManager.sendMessage(ChannelType.COUNTRY.value(),
                                    null, content, showType, extra, gameType, gameExtra);

                            if (isNeedSendTextMessage()) {
                                ChatSDKManager.sendMessage(ChannelType.COUNTRY.value(),
                                        null, message, null);
                            }
                        } else if (markId.equals(ChannelHelper.getChannelId(ChannelType.ALLIANCE))) {
                            ChatSDKManager.sendMessage(ChannelType.ALLIANCE.value(),
                                    null, content, showType, extra, gameType, gameExtra);
                            if (isNeedSendTextMessage()) {
                                ChatSDKManager.sendMessage(ChannelType.ALLIANCE.value(),
                                        null, message, null);
                            }
                        } else if (markId.equals(ChannelHelper.getChannelId(ChannelType.BATTLEFIELD_KVK))) {
                            ChatSDKManager.sendMessage(ChannelType.BATTLEFIELD_KVK.value(),
                                    null, content, showType, extra, gameType, gameExtra);
                            if (isNeedSendTextMessage()) {
                                ChatSDKManager.sendMessage(ChannelType.BATTLEFIELD_KVK.value(),
                                        null, message, null);
                            }
                        } else if (markId.equals(ChannelHelper.getChannelId(ChannelType.BATTLEFIELD_TVT))) {
                            ChatSDKManager.sendMessage(ChannelType.BATTLEFIELD_TVT.value(),
                                    null, content, showType, extra, gameType, gameExtra);
                            if (isNeedSendTextMessage()) {
                                ChatSDKManager.sendMessage(ChannelType.BATTLEFIELD_TVT.value(),
                                        null, message, null);
                            }
                        } else if (markId.equals(ChannelHelper.getChannelId(ChannelType.BATTLEFIELD_DTC))) {
                            ChatSDKManager.sendMessage(ChannelType.BATTLEFIELD_DTC.value(),
                                    null, content, showType, extra, gameType, gameExtra);
                            if (isNeedSendTextMessage()) {
                                ChatSDKManager.sendMessage(ChannelType.BATTLEFIELD_DTC.value(),
                                        null, message, null);
                            }
                        } else if (markId.equals(ChannelHelper.getChannelId(ChannelType.TvTCreateRoom))) {
                            ChatSDKManager.sendMessage(ChannelType.TvTCreateRoom.value(),
                                    null, content, showType, extra, gameType, gameExtra);
                            if (isNeedSendTextMessage()) {
                                ChatSDKManager.sendMessage(ChannelType.TvTCreateRoom.value(),
                                        null, message, null);
                            }
                        } else if (markId.equals(ChannelHelper.getChannelId(ChannelType.MigrateServer))) {
                            ChatSDKManager.sendMessage(ChannelType.MigrateServer.value(),
                                    null, content, showType, extra, gameType, gameExtra);
                            if (isNeedSendTextMessage()) {
                                ChatSDKManager.sendMessage(ChannelType.MigrateServer.value(),
                                        null, message, null);
                            }
                        } else if (markId.equals(ChannelHelper.getChannelId(ChannelType.PLUNDER_LAND))) {
                            ChatSDKManager.sendMessage(ChannelType.PLUNDER_LAND.value(),
                                    null, content, showType, extra, gameType, gameExtra);
                            if (isNeedSendTextMessage()) {
                                ChatSDKManager.sendMessage(ChannelType.PLUNDER_LAND.value(),
                                        null, message, null);
                            }
                        } else if (markId.equals(ChannelHelper.getChannelId(ChannelType.BATTLEFIELD_CORPS))) {
                            ChatSDKManager.sendMessage(ChannelType.BATTLEFIELD_CORPS.value(),
                                    null, content, showType, extra, gameType, gameExtra);
                            if (isNeedSendTextMessage()) {
                                ChatSDKManager.sendMessage(ChannelType.BATTLEFIELD_CORPS.value(),
                                        null, message, null);
                            }
                        } else if (markId.equals(ChannelHelper.getChannelId(ChannelType.BATTLEFIELD_CAMP))) {
                            ChatSDKManager.sendMessage(ChannelType.BATTLEFIELD_CAMP.value(),
                                    null, content, showType, extra, gameType, gameExtra);
                            if (isNeedSendTextMessage()) {
                                ChatSDKManager.sendMessage(ChannelType.BATTLEFIELD_CAMP.value(),
                                        null, message, null);
                            }
                        } else {
                            // Fallback for ids that match no channel: the payload and text are
                            // sent to that user in a one-to-one chat.
                            ChatSDKManager.sendMessage(ChannelType.SINGLE.value(), markId,
                                    content, showType, extra, gameType, gameExtra);
                            if (isNeedSendTextMessage()) {
                                ChatSDKManager.sendMessage(ChannelType.SINGLE.value(), markId,
                                        message, null);
                            }
                        }
                    }
                    lastChoiceGroupMarkId = markId;
                }
            }
        }
        // After a game share the screen closes; with isBackGame false, the chat activity opens on
        // the last target, where COUNTRY and ALLIANCE map to their channel types and any other id,
        // including other channel ids, opens as a one-to-one chat with that id.
        if (FriendListViewHelper.isFromGameShare(fromPage)) {
            onClose();
            if (!isBackGame && !TextUtils.isEmpty(lastChoiceGroupMarkId)) {
                int channelType = ChannelType.SINGLE.value();
                String targetId = null;
                if (lastChoiceGroupMarkId
                        .equals(ChannelHelper.getChannelId(ChannelType.COUNTRY))) {
                    channelType = ChannelType.COUNTRY.value();
                } else if (lastChoiceGroupMarkId
                        .equals(ChannelHelper.getChannelId(ChannelType.ALLIANCE))) {
                    channelType = ChannelType.ALLIANCE.value();
                } else {
                    targetId = lastChoiceGroupMarkId;
                }
                ChatSDKManager.showChatActivity(ChatCommonManager.getInstance().getActivity(), channelType,
                        targetId, true, 1.0f);
            }
        } else if (FriendListViewHelper.isFromAppForward(fromPage)) {
            // A forward started from the app goes back one screen; the normal page does neither.
            onBack();
        }
    }

    @Override
    protected void onQueryData() {
        final ChatApiManager chatApiManager = ChatApiManager.getInstance();
        chatApiManager.getFriendManager().queryAllianceMembersAndRecentFriendList()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<Pair<IFriendList, IFriendList>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // Registers the subscription in the inherited mDisposable so it is tracked
                        // with the fragment's other subscriptions.
                        mDisposable.add(d);
                    }

                    @Override
                    public void onSuccess(Pair<IFriendList, IFriendList> friendLists) {
                        updateRecyclerView(friendLists);
                    }

                    @Override
                    public void onError(Throwable e) {
                    }
                });
    }

    /**
     * Fills the net list: hides the loading overlay first, shows an empty list for a null or empty
     * result, and otherwise keeps valid users, sorts them and wraps each one in a section item
     * with no grouping.
     */
    private void updateRecyclerViewNet(IFriendList friendList) {
        if (progressLv != null) {
            progressLv.setVisibility(View.GONE);
        }
        if (friendList == null || friendList.getFriendList() == null || friendList.getFriendList().isEmpty()) {
            mAdapterNet.setNewData(null);
            return;
        }
        List<FriendListViewHelper.Entry> entryList = new ArrayList<>();
        // mHelperNet is fed the raw result and returns the views that the validity check and sort
        // work on.
        mHelperNet.setFriendList(friendList);
        List<IFriendView> anonymousFriendList = mHelperNet.getFriendList();
        if (anonymousFriendList != null) {
            for (IFriendView friend : anonymousFriendList) {
                if (mHelperNet.isValidUser(friend)) {
                    entryList.add(new FriendListViewHelper.Entry(friend));
                }
            }
        }
        FriendListViewHelper.sortFriendList(entryList);
        List<FriendSectionItem> friendSectionItemList = new ArrayList<>();
        for (FriendListViewHelper.Entry entry : entryList) {
            friendSectionItemList.add(new FriendSectionItem(entry.friendView));
        }
        mAdapterNet.setNewData(friendSectionItemList);
    }

    /**
     * Builds the local list: collects valid people into entries, then lets mHelper split them into
     * sections together with the special entries; a null pair leaves the list unchanged.
     */
    private void updateRecyclerView(Pair<IFriendList, IFriendList> pairFriendList) {
        if (pairFriendList == null) {
            return;
        }
        List<FriendListViewHelper.Entry> entryList = new ArrayList<>();
        if (SwitchManager.get().isAndroidImgForwardOptEnable()) {
            // With image forwarding, people are collected only if single-chat image sending is
            // enabled; otherwise entryList stays empty and friendCount 0 is passed to the helper.
            if (isImgForward) {
                if (CapabilityHelper.isSendImageEnable(ChannelType.SINGLE.toString())) {
                    innerFriendListPair(pairFriendList, entryList);
                }
            } else {
                innerFriendListPair(pairFriendList, entryList);
            }
        } else {
            innerFriendListPair(pairFriendList, entryList);
        }
        ArrayList<FriendSectionItem> friendSectionItemList = new ArrayList<>();
        int friendCount = entryList.size();
        // With the special-channel switch on, showType, gameType and isImgForward are passed so
        // the helper can use them when building its sections.
        if (SwitchManager.get().isContactsSpecialChannelOptOptEnable()) {
            mHelper.subGroupFriendList(friendCount, entryList, friendSectionItemList,
                    TAG, fromPage, showType, gameType, isImgForward);
        } else {
            mHelper.subGroupFriendList(friendCount, entryList, friendSectionItemList,
                    TAG, fromPage);
        }
        mAdapter.setNewData(friendSectionItemList);
    }

    private void innerFriendListPair(Pair<IFriendList, IFriendList> pairFriendList, List<FriendListViewHelper.Entry> entryList) {
        // Merges both lists of the pair into entryList, in order first then second, keeping only
        // users the helper accepts; entries from the second list are built with an extra 0
        // argument.
        if (pairFriendList.first != null) {
            mHelper.setFriendList(pairFriendList.first);
            List<IFriendView> friendList = mHelper.getFriendList();
            if (friendList != null) {
                for (IFriendView friend : friendList) {
                    if (mHelper.isValidUser(friend)) {
                        entryList.add(new FriendListViewHelper.Entry(friend));
                    }
                }
            }
        }
        if (pairFriendList.second != null) {
            // mHelper is reused, so after this call it holds the second list; no deduplication is
            // done here, so a user present in both lists adds two entries.
            mHelper.setFriendList(pairFriendList.second);
            List<IFriendView> allianceMembers = mHelper.getFriendList();
            if (allianceMembers != null) {
                for (IFriendView allianceMember : allianceMembers) {
                    if (mHelper.isValidUser(allianceMember)) {
                        entryList.add(new FriendListViewHelper.Entry(allianceMember, 0));
                    }
                }
            }
        }
        // Sorts the merged entries once, after both lists are added, so the order does not depend
        // on which list an entry came from.
        FriendListViewHelper.sortFriendList(entryList);
    }

    private List<IFriendView> wrap(List<IFriendView> source) {
        int size = (source == null) ? 0 : source.size();
        List<IFriendView> des = new ArrayList<>(size + 3);
        des.add(new BaseFriendItem.GroupSpecialItem());
        des.add(new BaseFriendItem.ShieldFriendSpecialItem());
        for (int i = 0; i < size; i++) {
            IFriendView friendView = source.get(i);
            if (!des.contains(friendView)) {
                des.add(friendView);
            }
        }
        return des;
    }

    @Override
    protected void initData() {
    }

    private void fuzzyQueryUserOnNet(String query) {
        // Shows the overlay, runs the server query on the io scheduler and handles the result on
        // the main thread.
        progressLv.setVisibility(View.VISIBLE);
        ChatApiManager.getInstance().getChatOp().fuzzyQueryUsers(query)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<IFriendList>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        mDisposable.add(d);
                    }

                    @Override
                    public void onSuccess(IFriendList friendList) {
                        // Switches to the net list before filling it, so results appear even if
                        // the local list was shown again while waiting.
                        showLocalRecyclerView(false);
                        updateRecyclerViewNet(friendList);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // The error text is logged only when debug logging is on; the user sees a
                        // generic toast and the overlay is hidden.
                        if (SDKLog.isDebugLoggable()) {
                            SDKLog.d(TAG, e.getMessage());
                        }
                        if (progressLv != null) {
                            progressLv.setVisibility(View.GONE);
                        }
                        ToastUtil.showShortToastCenter(LanguageManager.getLangKey("560001"));
                    }
                });
    }

    private boolean isSearchFriendFromNet() {
        // Server search requires both a searchMode of 1 and the server-search switch; any other
        // searchMode filters locally.
        return searchMode == 1 && SwitchManager.get().isSearchUserFromServerEnable();
    }

    /**
     * Short factory: delegates with searchMode 0, which in turn sets mark to an empty string.
     */
    public static FriendFragment newInstance(int fromPage, String content, int showType, String extra, int gameType, String gameExtra, boolean isSupportMultiple, boolean isBackGame) {
        return newInstance(fromPage, content, showType, extra, gameType, gameExtra, isSupportMultiple, isBackGame, 0);
    }

    /**
     * Factory with mark: delegates with searchMode 0.
     */
    public static FriendFragment newInstance(int fromPage, String content, int showType, String extra, int gameType, String gameExtra,
                                             boolean isSupportMultiple, boolean isBackGame, String mark) {
        return newInstance(fromPage, content, showType, extra, gameType, gameExtra, isSupportMultiple, isBackGame, 0, mark);
    }

    /**
     * Factory with searchMode: delegates with an empty mark.
     */
    public static FriendFragment newInstance(int fromPage, String content, int showType, String extra, int gameType, String gameExtra,
                                             boolean isSupportMultiple, boolean isBackGame, int searchMode) {
        return newInstance(fromPage, content, showType, extra, gameType, gameExtra, isSupportMultiple, isBackGame, searchMode, "");
    }


    /**
     * Full factory that every overload without a message list reaches; it does not set
     * SHARE_MESSAGE_LIST, so such instances always use the single payload.
     */
    public static FriendFragment newInstance(int fromPage, String content, int showType, String extra, int gameType, String gameExtra,
                                             boolean isSupportMultiple, boolean isBackGame, int searchMode, String mark) {
        FriendFragment fragment = new FriendFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(FROM_PAGE, fromPage);
        bundle.putString(CONTENT, content);
        bundle.putInt(SHOW_TYPE, showType);
        bundle.putString(EXTRA, extra);
        bundle.putInt(GAME_TYPE, gameType);
        bundle.putString(GAME_EXTRA, gameExtra);
        bundle.putBoolean(IS_SUPPORT_MULTIPLE, isSupportMultiple);
        bundle.putBoolean(IS_BACK_GAME, isBackGame);
        bundle.putInt(SEARCH_MODE, searchMode);
        bundle.putString(MARK, mark);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Default entry for the normal page: no payload, multiple selection allowed, isBackGame false,
     * local search.
     */
    public static FriendFragment newInstance() {
        return newInstance(0, null, 0, null, 0, null, true, false);
    }

    /**
     * Same defaults as the no-argument factory, with the given searchMode so the caller can enable
     * server search.
     */
    public static FriendFragment newInstance(int searchMode) {
        return newInstance(0, null, 0, null, 0, null, true, false, searchMode);
    }

    /**
     * Forward entry: returns null for a null or empty list, so callers must check the result; the
     * list must be Serializable or the cast throws ClassCastException.
     */
    public static FriendFragment newInstance(int fromPage, List<MessageInfo> messageInfos) {
        if (messageInfos != null && messageInfos.size() > 0) {
            FriendFragment fragment = new FriendFragment();
            Bundle bundle = new Bundle();
            bundle.putSerializable(SHARE_MESSAGE_LIST, (Serializable) messageInfos);
            bundle.putInt(FROM_PAGE, fromPage);
            // Only the message list, fromPage and searchMode are stored, so in onFragmentCreate
            // the payload fields become null or 0 and isSupportMultiple and isBackGame become
            // false.
            bundle.putInt(SEARCH_MODE, 0);
            fragment.setArguments(bundle);
            return fragment;
        }
        return null;
    }

}
