/*
 * Binds a chat message of the witch-card kind to a card layout with a title bar, two captioned
 * images, a content line and a bottom bar. After inflation, initItemView looks up the child views
 * once. Each call to setMessageContent works out an exchange status from the message's extra data,
 * which may be replaced by an in-memory status. That status then goes to setContentNew, which sets
 * the bar backgrounds and images, the status-dependent text and the click handler in that order. A
 * click can report the click, check the sender, show a status toast, hide the chat and pass the
 * click parameter to the game through the Unity API.
 */
package com.dalrolio.ecg.chatui.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.view.ViewCompat;

import com.lanvetor.chatui.sdk.R;
import com.dalrolio.chat.common.model.ECKClickExtraInfo;
import com.dalrolio.chat.common.model.UserInfo;
import com.dalrolio.chat.log.SDKLog;
import com.dalrolio.chat.unity.comm.UnityManager;
import com.dalrolio.chat.utils.ToastUtil;
import com.dalrolio.ecg.chat.core.ChatApiManager;
import com.dalrolio.ecg.chat.core.config.SwitchManager;
import com.dalrolio.ecg.chat.core.model.MessageInfo;
import com.dalrolio.ecg.chat.core.model.extra.ContentInfo;
import com.dalrolio.ecg.chat.core.model.extra.ImageInfo;
import com.dalrolio.ecg.chat.core.model.extra.MessageInfoExtra;
import com.dalrolio.ecg.chat.core.model.impl.message.BaseMessage;
import com.dalrolio.ecg.chat.dot.ChatDotManager;
import com.dalrolio.ecg.chat.user.UserManager;
import com.dalrolio.ecg.chatui.emoji.EmojiManager;
import com.dalrolio.ecg.chatui.helper.LocalResourceHelper;
import com.dalrolio.ecg.chatui.language.LanguageManager;
import com.dalrolio.ecg.chatui.luckycard.LuckyCardManager;
import com.dalrolio.ecg.chatui.manager.ChatFragmentManager;
import com.dalrolio.ecg.chatui.utils.TypeFaceUtil;
import com.dalrolio.ecg.chatui.utils.UILibUtils;
import com.dalrolio.ecg.chatui.view.helper.FriendListViewHelper;
import com.dalrolio.ecg.chatui.view.helper.MessageItemViewHelper;
import com.dalrolio.ecg.chatui.viewmodel.IMessageView;
import com.dalrolio.ecg.chatui.viewmodel.impl.message.WitchCardMessageItem;

import skin.support.content.res.SkinCompatResources;

/**
 * Reused list item view for witch-card messages; every field below is refilled on each bind, so no
 * state from an earlier message should be relied on.
 */
public class MessageWitchCardItem extends MessageItemView implements View.OnClickListener {
    private static final String TAG = "MessageWitchCardItem";

    public MessageWitchCardItem(Context context) {
        super(context);
    }

    public MessageWitchCardItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MessageWitchCardItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    /**
     * Child views found in initItemView; they stay null until onFinishInflate has run.
     */
    private View mMessageContainer;
    private TextView mShareTitle;
    private LinearLayout mShareTitleLL;
    private TextView mContentView;

    private ImageView mShareRightImgLeft;
    private TextView leftImgDesc;
    private ImageView mShareRightImgRight;
    private TextView rightImgDesc;
    private View mShareBottomLL;

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Must come after super.onFinishInflate so the inflated children exist for findViewById.
        initItemView();
    }

    private void initItemView() {
        mMessageContainer = findViewById(R.id.ecg_chatui_chat_message_share_card_container);
        mShareTitle = findViewById(R.id.ecg_chatui_chat_message_share_title);
        mShareTitleLL = findViewById(R.id.ecg_chatui_chat_message_share_title_ll);
        mContentView = findViewById(R.id.ecg_chatui_chat_message_content);

        mShareRightImgLeft = findViewById(R.id.ecg_chatui_chat_message_share_right_img_left);
        leftImgDesc = findViewById(R.id.ecg_chatui_chat_message_share_right_img_left_desc);
        mShareRightImgRight = findViewById(R.id.ecg_chatui_chat_message_share_right_img_right);
        rightImgDesc = findViewById(R.id.ecg_chatui_chat_message_share_right_img_right_desc);

        mShareBottomLL = findViewById(R.id.ecg_chatui_chat_message_share_bottom);

        // mLlChosenStateContainer and mTvSendTime are not declared here, so they are inherited;
        // selection and the time label depend on them being set here.
        mLlChosenStateContainer = findViewById(R.id.ecg_chatui_friends_item_choice_container);
        mTvSendTime = (TextView) findViewById(R.id.ecg_chatui_chat_message_time);
    }

    /**
     * Last item bound by setMessageContent; replaced on every bind.
     */
    private WitchCardMessageItem witchCardMessageItem;

    @Override
    public <T extends IMessageView> void setMessageContent(T messageView) {
        // The instanceof test is also false for null, so any other item type leaves the view
        // untouched.
        if (messageView == null || !(messageView instanceof WitchCardMessageItem)) {
            return;
        }
        witchCardMessageItem = (WitchCardMessageItem) messageView;
        // Status stays 0 when the message or its extra is missing; 0 falls into the plain-content
        // branch of refreshShareContent and gets no result toast on click.
        int status = 0;
        if (witchCardMessageItem.getMessage() != null
                && witchCardMessageItem.getMessage().getAppExtra() != null) {
            MessageInfoExtra extra = witchCardMessageItem.getMessage().getAppExtra();
            status = extra.getStatus();
            if (SwitchManager.get().isAndroidLuckyCardStatusOptEnable()) {
                // With the switch on, the in-memory status for the extra's game event id is asked
                // for, passing the extra's own status as the second argument.
                status = LuckyCardManager.getInstance().getMemoryStatus(extra.getGameEventId(), status);
            }
        }
        // The long-click helper is pointed at this view and the current message before it is
        // attached, so a reused view does not act on an earlier message.
        mMessageLongClick.setMessageItemView(this, witchCardMessageItem.getMessage());
        mMessageContainer.setOnLongClickListener(mMessageLongClick);
        // The same status drives the content text and the click behaviour, so both always agree
        // for one bind.
        setContentNew(witchCardMessageItem, status);

        if (SwitchManager.get().isSelectMessageEnable()) {
            setChosenState(messageView);
        }

        if (SwitchManager.get().isShowMessageTimeEnable() && chatAdapter != null) {
            // Only the one message whose id the adapter reports gets the time label; every other
            // item hides it.
            String messageId = chatAdapter.getShowTimeMessageId();
            if (!TextUtils.isEmpty(messageId) && messageView.getMessage() != null && messageId.equals(messageView.getMessage().getMessageId())) {
                if (mTvSendTime != null) {
                    mTvSendTime.setVisibility(VISIBLE);
                    mTvSendTime.setText(messageView.getUTCTimeTip());
                    // measure(0, 0) measures with unspecified specs, so getMeasuredHeight is
                    // usable below before the next layout pass.
                    mTvSendTime.measure(0, 0);
                }
            } else {
                if (mTvSendTime != null) {
                    mTvSendTime.setVisibility(GONE);
                    mTvSendTime.measure(0, 0);
                }
            }
            // The avatar's bottom padding matches the label's height only when the label shows and
            // the avatar is shown; for example, a label measuring 42 px gives 42 px of padding,
            // otherwise 0.
            mAvatarView.setPadding(0, 0, 0, (mTvSendTime.getVisibility() == VISIBLE && messageView.isShowAvatar()) ? mTvSendTime.getMeasuredHeight() : 0);
        }
        if (SwitchManager.get().isSelectMessageEnable() && witchCardMessageItem.getMessage() != null && witchCardMessageItem.getMessage().isCanForward()) {
            setChosenState(messageView);
        }
    }

    /**
     * Each bar image name is looked up in turn: first in the local resource-id cache, then as a
     * skin drawable by name, then (with the switch on) as a config colour drawn as a rounded
     * background. An empty name uses the built-in drawable.
     */
    private void setShareImageNew(WitchCardMessageItem messageItem, int status) {
        Context context = getContext();
        Drawable bubbleTopDrawable = null;
        Drawable bubbleBottomDrawable = null;
        BaseMessage baseMessage = (BaseMessage) messageItem.getMessage();
        if (baseMessage != null) {
            MessageExtraSpan span = baseMessage.getMessageExtraSpan();
            if (span != null && span.getMessageExtra() != null && span.getMessageExtra().getImageInfo() != null && span.getMessageExtra().getImageInfo().getGameShareMessage() != null) {
                ImageInfo.GameShareMessage gameShareMessage = span.getMessageExtra().getImageInfo().getGameShareMessage();
                String bubbleTopImage = gameShareMessage.getBubbleTopImage();
                if(SDKLog.isDebugLoggable()){
                    SDKLog.d(TAG, "bubbleTopImage：" + bubbleTopImage);
                }
                // Corner radius is 10 dp in pixels, e.g. 30 px at density 3, which gives 30.0f.
                // The top colour background gets it in its first two corner arguments and 0 in the
                // last two; the bottom one gets the reverse.
                int radius = UILibUtils.dp2px(getContext(), 10);
                float radiusF = Float.parseFloat(String.valueOf(radius));
                if (!TextUtils.isEmpty(bubbleTopImage)) {
                    // A cached key that maps to null leaves the drawable null, so the fallback
                    // after this block supplies the default.
                    if (LocalResourceHelper.sShareBgCache.containsKey(bubbleTopImage)) {
                        Integer bubbleTopResId = LocalResourceHelper.sShareBgCache.get(bubbleTopImage);
                        if (bubbleTopResId != null) {
                            bubbleTopDrawable = getResources().getDrawable(bubbleTopResId);
                        }
                    } else {
                        bubbleTopDrawable = SkinCompatResources.getDrawable(context, bubbleTopImage);
                        // The colour fallback is tried only when the skin lookup finds nothing and
                        // the dynamic-background switch is on; an empty colour value leaves the
                        // drawable null.
                        if (bubbleTopDrawable == null && SwitchManager.get().isAndroidDynamicGenerateBgEnable()) {
                            String bubbleTopImageColor = ChatApiManager.getInstance().getConfigManager().getConfig().getColorValueByKey(bubbleTopImage);
                            if (!TextUtils.isEmpty(bubbleTopImageColor)) {
                                bubbleTopDrawable = generateBgByColor(bubbleTopImageColor,radiusF,radiusF,0,0);
                            }
                        }
                    }
                } else {
                    bubbleTopDrawable = getResources().getDrawable(R.drawable.ecgnc_game_share_bubble_top_witch);
                }

                String bubbleBottomImage = gameShareMessage.getBubbleBottomImage();
                if(SDKLog.isDebugLoggable()){
                    SDKLog.d(TAG, "bubbleBottomImage：" + bubbleBottomImage);
                }
                // Same lookup order as the top bar, with the bottom default drawable for an empty
                // name.
                if (!TextUtils.isEmpty(bubbleBottomImage)) {
                    if (LocalResourceHelper.sShareBgCache.containsKey(bubbleBottomImage)) {
                        Integer bubbleBottomResId = LocalResourceHelper.sShareBgCache.get(bubbleBottomImage);
                        if (bubbleBottomResId != null) {
                            bubbleBottomDrawable = getResources().getDrawable(bubbleBottomResId);
                        }
                    } else {
                        bubbleBottomDrawable = SkinCompatResources.getDrawable(context, bubbleBottomImage);
                        if (bubbleBottomDrawable == null && SwitchManager.get().isAndroidDynamicGenerateBgEnable()) {
                            String bubbleBottomImageColor = ChatApiManager.getInstance().getConfigManager().getConfig().getColorValueByKey(bubbleBottomImage);
                            if (!TextUtils.isEmpty(bubbleBottomImageColor)) {
                                bubbleBottomDrawable = generateBgByColor(bubbleBottomImageColor,0,0,radiusF,radiusF);
                            }
                        }
                    }
                } else {
                    bubbleBottomDrawable = getResources().getDrawable(R.drawable.ecgnc_game_share_bubble_bottom);
                }


                String rightIconLeftImageName = gameShareMessage.getRightIconLeftImageName();
                String rightIconRightImageName = gameShareMessage.getRightIconRightImageName();

                if(SDKLog.isDebugLoggable()){
                    SDKLog.d(TAG, "rightIconLeftImageName：" + rightIconLeftImageName + " rightIconRightImageName" + rightIconRightImageName);
                }
                // Right-hand images are loaded by URL only with the CDN switch on and a non-empty
                // name; otherwise this method does not change those image views.
                if (SwitchManager.get().isCdnResourceEnable()) {
                    if (!TextUtils.isEmpty(rightIconLeftImageName)) {
                        MessageItemViewHelper.setRightIconImageFitCenter(mShareRightImgLeft,MessageItemViewHelper.getRightIconUrl(rightIconLeftImageName), R.drawable.ecgnc_chat_ui_message_default_image);
                    }
                    if (!TextUtils.isEmpty(rightIconRightImageName)) {
                        MessageItemViewHelper.setRightIconImageFitCenter(mShareRightImgRight,MessageItemViewHelper.getRightIconUrl(rightIconRightImageName), R.drawable.ecgnc_chat_ui_message_default_image);
                    }
                }
            }
        }
        // These defaults also cover a missing message, span, extra, image info or game share
        // message, since the lookups above are skipped in those cases.
        if (bubbleTopDrawable == null) {
            bubbleTopDrawable = getResources().getDrawable(R.drawable.ecgnc_game_share_bubble_top_witch);
        }
        if (bubbleBottomDrawable == null) {
            bubbleBottomDrawable = getResources().getDrawable(R.drawable.ecgnc_game_share_bubble_bottom);
        }
        if (mShareTitleLL != null && bubbleTopDrawable != null) {
            ViewCompat.setBackground(mShareTitleLL,bubbleTopDrawable);
        }
        if (mShareBottomLL != null && bubbleBottomDrawable != null) {
            ViewCompat.setBackground(mShareBottomLL,bubbleBottomDrawable);
        }

        // Captions swap by side: for a left-side item the left image gets the lose key and the
        // right image the get key; for a right-side item it is the reverse.
        boolean isLeft = messageItem.isLeft();
        leftImgDesc.setText(LanguageManager.getLangKey(isLeft ? "activityWitchBrewExchangeChatLose" : "activityWitchBrewExchangeChatGet"));
        rightImgDesc.setText(LanguageManager.getLangKey(isLeft ? "activityWitchBrewExchangeChatGet" : "activityWitchBrewExchangeChatLose"));
    }


    /**
     * Backgrounds are set first; text and click handling need the underlying message, so they are
     * skipped when it is null.
     */
    private void setContentNew(WitchCardMessageItem messageItem, int status) {
        setShareImageNew(messageItem, status);
        BaseMessage baseMessage = (BaseMessage) messageItem.getMessage();
        if (baseMessage != null) {
            baseMessage.getMessage();
            refreshShareContent(baseMessage.getMessageExtraSpan(), status);
            setShareClick(baseMessage, status);
        }
    }


    private void setShareClick(BaseMessage baseMessage, int status) {
        Log.d(TAG, "点击设置");
        if (baseMessage != null) {
            // The old listener is cleared first, so a reused view whose new message fails any
            // check below ends up with no click action.
            mMessageContainer.setOnClickListener(null);
            if (baseMessage.getAppExtra() == null) {
                return;
            }
            ContentInfo contentInfo = baseMessage.getAppExtra().getContentInfo();
            if (contentInfo == null) {
                return;
            }
            // Captured as finals for the anonymous listener, so later changes to the extra do not
            // affect a click already wired.
            final int fromServerId = baseMessage.getAppExtra().getFromServerId();
            final String clickParam = contentInfo.getClickParam();
            if (!contentInfo.canClick() || TextUtils.isEmpty(clickParam)) {
                return;
            }
            Log.d(TAG, "设置回调");
            mMessageContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.d(TAG, "点击开始");
                    // With the card switch on, every click is reported first, whatever happens
                    // next. A sender who fails the server check gets a toast, and status 1 or 2
                    // shows the result toast and stops. Only other statuses go on to the game.
                    if (SwitchManager.get().isGameShareCardEnable()) {
                        ChatDotManager.gameShareClickDot(baseMessage.getMessage(), baseMessage.getChannelId(), baseMessage.getChannelType(),
                                baseMessage.getMessage() == null ? 0 : baseMessage.getMessage().getGameType(), false);
                        // A failed user lookup is only logged; a null user skips the server check
                        // and the click goes on.
                        UserInfo userInfo = null;
                        try {
                            userInfo = UserManager.getInstance().getUser(baseMessage.getSender().getFriendId());
                        } catch (Exception e) {
                            SDKLog.d(TAG, e.getMessage());
                        }
                        //本服才能点击跳转
                        if (userInfo != null && !FriendListViewHelper.isValidAndAddUser(userInfo.getUserId(), userInfo.getServerId(), userInfo.getKvkId())) {
                            Log.d(TAG, "用户不可用");
                            ToastUtil.showShortToastCenter(LanguageManager.getLangKey("activityWitchBrewExchangeDifferentServer"));
                            return;
                        }
                        //兑换结果提示
                        if (status == 1) {
                            ToastUtil.showShortToastCenter(MessageExtraSpan.getContentByType("activityWitchBrewExchangeChatSuccess", MessageExtraSpan.TYPE_LANG_KEY));
                            return;
                        } else if (status == 2) {
                            ToastUtil.showShortToastCenter(MessageExtraSpan.getContentByType("activityWitchBrewExchangeChatFail", MessageExtraSpan.TYPE_LANG_KEY));
                            return;
                        }
                    }

                    if (TextUtils.isEmpty(clickParam)) {
                        return;
                    }
                    Log.d(TAG, "关闭聊天");
                    // hide chat frame layout
                    if (SwitchManager.get().isHalfScreenOpEnable()) {
                        if (ChatFragmentManager.get().isFullScreen()) {
                            ChatFragmentManager.get().hideChatFrameLayout();
                        }
                    } else {
                        ChatFragmentManager.get().hideChatFrameLayout();
                    }
                    // The game receives the source server id, plus the channel id and numeric
                    // channel type when the channel-info switch is on.
                    ECKClickExtraInfo eckClickExtraInfo = new ECKClickExtraInfo();
                    eckClickExtraInfo.setFromServerId(fromServerId);
                    if(SwitchManager.get().isShareCallBackWithChannelInfoEnable()){
                        eckClickExtraInfo.setChannelId(baseMessage.getChannelId());
                        eckClickExtraInfo.setChannelType(baseMessage.getChannelType().value());
                    }
                    Log.d(TAG, "通知游戏");
                    // The click parameter is passed on exactly as stored in the content info.
                    UnityManager.get().getAPI().specialMessageClick(clickParam,eckClickExtraInfo);
                    if (SDKLog.isDebugLoggable()) {
                        SDKLog.d(this.getClass().getSimpleName(), "UnityFunAPI,specialMessageClick,content:" + clickParam);
                    }

                }
            });
        }
    }

    /**
     * Status picks the text: 1 gives the success language text, 2 the fail text, and any other
     * value the span's own content. An empty language text leaves content null, so setShareContent
     * keeps the text already shown. The cast requires the span content to be Spannable or null.
     */
    private void refreshShareContent(MessageExtraSpan span, int status) {
        if (span != null) {
            CharSequence contentCS = null;
            if (status == 1) {
                String success = MessageExtraSpan.getContentByType("activityWitchBrewExchangeChatSuccess", MessageExtraSpan.TYPE_LANG_KEY);
                if (!TextUtils.isEmpty(success)) {
                    contentCS = new SpannableStringBuilder(success);
                }
            } else if (status == 2) {
                String fail = MessageExtraSpan.getContentByType("activityWitchBrewExchangeChatFail", MessageExtraSpan.TYPE_LANG_KEY);
                if (!TextUtils.isEmpty(fail)) {
                    contentCS = new SpannableStringBuilder(fail);
                }
            } else {
                contentCS = span.getContent();
            }
            setShareContent(span.getTitle(), (Spannable) contentCS);
        }
    }

    /**
     * A null title or content leaves that view's current text unchanged.
     */
    private void setShareContent(Spannable title, Spannable content) {
        if (mShareTitle != null && title != null) {
            mShareTitle.setText(title);
            TypeFaceUtil.setTypeface(mShareTitle, TypeFaceUtil.getFontPath_ARIAL());
        }

        if (mContentView != null && content != null) {
            int emojiSize = getContext().getResources().getDimensionPixelSize(R.dimen.ecg_chat_message_default_emoji_size);
            // With the fix switch off, emoji are replaced with images inside the spannable before
            // display. With it on, replacement is skipped and the text colour is forced to black.
            if (!SwitchManager.get().isAndroidLuckyContentDisappearFixEnable()) {
                EmojiManager.getInstance().replaceWithImages(getContext(), content, emojiSize, emojiSize);
            }
            mContentView.setText(content);
            if (SwitchManager.get().isAndroidLuckyContentDisappearFixEnable()) {
                mContentView.setTextColor(Color.BLACK);
            }
        }
    }


    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    @Override
    protected void onMessageItemViewSelected() {
        super.onMessageItemViewSelected();
        // After the base handling, the adapter is told to choose this message by id, along with
        // its inner MessageInfo. This is skipped when the id is empty or there is no adapter.
        if (mMessageView.getMessage() != null && !TextUtils.isEmpty(mMessageView.getMessage().getMessageId()) && chatAdapter != null) {
            chatAdapter.chooseItem(mMessageView.getMessage().getMessageId(), (MessageInfo) mMessageView.getMessage().getMessage());
        }
    }

}
