/*
 * Binds a list of chat message view models to RecyclerView rows, choosing a layout and a binding
 * routine by each row's view type. Most item views get the shared subject and this adapter through
 * setMessage, so they can publish message events and read adapter state such as select mode,
 * chosen ids and the show-time id. Lucky card rows whose status is 0 and whose end time is still
 * ahead are registered with a countdown helper, whose callback refreshes the remaining time on the
 * visible row. A map of chosen messages backs multi-select and caps the selection at a configured
 * maximum. New lists are applied with DiffUtil, so only changed rows are rebound.
 */
package com.dalrolio.ecg.chatui.adapter;

import android.content.Context;
import android.text.TextUtils;

import androidx.core.util.Pair;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseQuickAdapterListUpdateCallback;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lanvetor.chatui.sdk.R;
import com.dalrolio.chat.log.SDKLog;
import com.dalrolio.ecg.chat.core.ChatApiManager;
import com.dalrolio.ecg.chat.core.TimeManager;
import com.dalrolio.ecg.chat.core.config.SwitchManager;
import com.dalrolio.ecg.chat.core.model.IMessage;
import com.dalrolio.ecg.chat.core.model.MessageInfo;
import com.dalrolio.ecg.chat.core.model.extra.EndTimeInfo;
import com.dalrolio.ecg.chatui.helper.RecycleViewCountDownHelper;
import com.dalrolio.ecg.chatui.view.MessageBuildingsOccupyItemView;
import com.dalrolio.ecg.chatui.view.MessageEmojisItemView;
import com.dalrolio.ecg.chatui.view.MessageGifItemView;
import com.dalrolio.ecg.chatui.view.MessageImageItemView;
import com.dalrolio.ecg.chatui.view.MessageLuckyCardItem;
import com.dalrolio.ecg.chatui.view.MessageRedPackageItemView;
import com.dalrolio.ecg.chatui.view.MessageShareItemView;
import com.dalrolio.ecg.chatui.view.MessageSystemTipItemView;
import com.dalrolio.ecg.chatui.view.MessageTextItemView;
import com.dalrolio.ecg.chatui.view.MessageTipItemView;
import com.dalrolio.ecg.chatui.view.MessageVoiceItemView;
import com.dalrolio.ecg.chatui.view.MessageWitchCardItem;
import com.dalrolio.ecg.chatui.viewmodel.IMessageView;
import com.dalrolio.ecg.chatui.viewmodel.impl.message.LuckyCardMessageItem;

import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Each view type pairs a layout registered in the constructor with a case in convert; both must be
 * updated together when adding a message kind.
 */
public class ChatAdapter extends BaseMultiItemQuickAdapter<IMessageView, BaseViewHolder> {

    private static final String TAG = "ChatAdapter";

    /**
     * Handed to every item view that takes it in setMessage, and exposed through getSubject; as a
     * PublishSubject it delivers only events emitted after a subscriber attaches.
     */
    private Subject<IMessage> mSubject = PublishSubject.create();

    private boolean isSelectMode = false;
    /**
     * Read by item views through getShowTimeMessageId; changing it refreshes the visible rows so
     * they can redraw.
     */
    private String showTimeMessageId = null;

    /**
     * Keyed by message id; an unchosen message keeps its entry with the flag false instead of
     * being removed, so only entries whose flag is true count as selected.
     */
    private final Map<String, Pair<Boolean, MessageInfo>> mChoiceMap;
    /**
     * Stays null until setRecycleViewCountDownHelper is called; convert uses it without a null
     * check for lucky card rows.
     */
    RecycleViewCountDownHelper countDownHelper;

    /**
     * Receive and send layouts are registered in pairs, but the emoji and gif pairs use the lower
     * number for send (15, 17) and the higher for receive (16, 18), unlike the other pairs.
     */
    public ChatAdapter(Context mContext) {
        super(new ArrayList<IMessageView>());
        addItemType(0, R.layout.ecg_chatui_chat_message_text_receive_item_layout);
        addItemType(1, R.layout.ecg_chatui_chat_message_text_send_item_layout);

        addItemType(2, R.layout.ecg_chatui_chat_message_image_receive_item_layout);
        addItemType(3, R.layout.ecg_chatui_chat_message_image_send_item_layout);

        addItemType(4, R.layout.ecg_chatui_chat_message_red_package_receive_item_layout);
        addItemType(5, R.layout.ecg_chatui_chat_message_red_package_send_item_layout);

        addItemType(6, R.layout.ecg_chatui_chat_message_tip_item_layout);
        addItemType(12, R.layout.ecg_chatui_chat_message_system_tip_item_layout);

        addItemType(10, R.layout.ecg_chatui_chat_message_share_receive_item_layout);
        addItemType(11, R.layout.ecg_chatui_chat_message_share_send_item_layout);

        addItemType(13, R.layout.ecg_chatui_chat_message_voice_receive_item_layout);
        addItemType(14, R.layout.ecg_chatui_chat_message_voice_send_item_layout);

        addItemType(16, R.layout.ecg_chatui_chat_message_emojis_receive_item_layout);
        addItemType(15, R.layout.ecg_chatui_chat_message_emojis_send_item_layout);

        addItemType(18, R.layout.ecg_chatui_chat_message_gif_receive_item_layout);
        addItemType(17, R.layout.ecg_chatui_chat_message_gif_send_item_layout);

        addItemType(19, R.layout.ecg_chatui_chat_message_buildings_occupy_item_layout);

        addItemType(20, R.layout.ecg_chatui_chat_message_lucky_receive_item_layout);
        addItemType(21, R.layout.ecg_chatui_chat_message_lucky_send_item_layout);

        addItemType(22, R.layout.ecg_chatui_chat_message_witch_receive_item_layout);
        addItemType(23, R.layout.ecg_chatui_chat_message_witch_send_item_layout);

        // mContext is the base adapter's field, set here because the super constructor used takes
        // only the list.
        this.mContext = mContext;
        mChoiceMap = new HashMap<>();
    }

    public void setRecycleViewCountDownHelper(RecycleViewCountDownHelper countDownHelper) {
        this.countDownHelper = countDownHelper;
        // The helper reports a position and holder each tick; only lucky card items drawn by
        // MessageLuckyCardItem are refreshed, and all other rows are ignored.
        this.countDownHelper.setOnTimeCollectListener(new RecycleViewCountDownHelper.OnTimeCollectListener() {
            @Override
            public void onTimeCollect(RecyclerView.ViewHolder viewHolder, int position) {
                //倒计时回调
                IMessageView item = getItem(position);
                if(item instanceof LuckyCardMessageItem) {
                    if (viewHolder != null && viewHolder.itemView != null && viewHolder.itemView instanceof MessageLuckyCardItem) {
                        ((MessageLuckyCardItem) viewHolder.itemView).refreshRemainTime((LuckyCardMessageItem) item);
                    }
                }
            }
        });
    }

    public RecycleViewCountDownHelper getCountDownHelper() {
        return countDownHelper;
    }

    /**
     * Tears the helper down; calling this or the countdown toggles before a helper is set does
     * nothing.
     */
    public void onDestroy() {
        if (countDownHelper != null) {
            countDownHelper.destroy();
        }
    }

    public void stopCountDown() {
        if(countDownHelper != null) {
            countDownHelper.stopCountDown();
        }
    }

    public void startCountDown() {
        if(countDownHelper != null) {
            countDownHelper.startCountDown();
        }
    }

    public Subject<IMessage> getSubject() {
        return mSubject;
    }

    /**
     * 增加了新消息，在新消息分割线项上添加提示比如 “有98条未读消息”
     * 由于此时adapter还未刷新，本来的position指向了newMsgCount条消息前面的项
     * 减去newMsgCount即得到新消息分割线的index
     *
     * @param newMsgCount 增加的未读消息的数目
     */
    public void notifyNewMessageItem(int newMsgCount) {

        // The separator refresh is gated by a runtime switch; when the switch is off, no row is
        // refreshed.
        if(!SwitchManager.get().isEnable("isShowNewMessageSeparator")){
            return;
        }

        if (getData() == null) {
            return;
        }

        // getItemCount includes headers and footers, while the data size does not; with 100
        // messages, no headers and 3 new ones, both give 97, and that row is redrawn to show the
        // unread hint. If newMsgCount exceeds the size, either index goes negative and nothing is
        // refreshed.
        int indexInMsgList = getItemCount() - newMsgCount;
        int indexInDataList = getData().size() - newMsgCount;
        if (indexInMsgList >= 0 && indexInDataList >= 0) {
            if (getItem(indexInMsgList) != null) {
                notifyItemChanged(indexInMsgList);
            }
        }
    }

    @Override
    protected void convert(BaseViewHolder helper, IMessageView item) {
        if (item == null) {
            return;
        }

        // View types without a case, such as 7 to 9, fall through the switch and bind nothing.
        switch (helper.getItemViewType()) {
            case 0:
            case 1:
                bindTextMessage(helper, item);
                break;
            case 2:
            case 3:
                bindImageMessage(helper, item);
                break;
            case 4:
            case 5:
                bindRedPackageMessage(helper, item);
                break;
            case 6:
                bindTipMessage(helper, item);
                break;
            case 10:
            case 11:
                bindShareMessage(helper, item);
                break;
            case 12:
                bindSystemTipMessage(helper, item);
                break;
            case 13:
            case 14:
                bindVoiceMessage(helper, item);
                break;
            case 15:
            case 16:
                bindEmojisMessage(helper, item);
                break;
            case 17:
            case 18:
                bindGifMessage(helper, item);
                break;
            case 19:
                bindBuildingsOccupyMessage(helper, item);
                break;
            case 20:
            case 21:
                // Registers the row for countdown only while status is 0 and time remains; end
                // times are in seconds, so server milliseconds are divided by 1000. Example: end
                // time 1000 and now 940 gives 60 > 0, so the row is added.
                if(item != null && item instanceof LuckyCardMessageItem){
                    IMessage msg = ((LuckyCardMessageItem) item).getMessage();
                    if(msg.getAppExtra() != null ) {
                        int status = msg.getAppExtra().getStatus();
                        EndTimeInfo endTimeInfo = msg.getAppExtra().getEndTimeInfo();
                        if(endTimeInfo != null && status == 0) {
                            final long nowSecond = TimeManager.getInstance().getCurrentGameServerTimeMS()/1000;
                            if(endTimeInfo.getEndTime() - nowSecond > 0) {
                                // 当前时间小于结束时间，则继续倒计时
                                int position = helper.getAdapterPosition()-getHeaderViewsCount()-getFooterViewsCount();
                                if(position>=0) {
                                    countDownHelper.addPosition2CountDown(position);
                                }
                            }
                        }
                    }
                }
                // Binding runs whether or not the countdown was registered, so expired or finished
                // cards still render.
                bindLuckyCardMessage(helper, item);
                break;
            case 22:
            case 23:
                bindWitchCardMessage(helper, item);
                break;
        }

    }

    private void bindWitchCardMessage(BaseViewHolder helper, IMessageView item) {
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "bindWitchCardMessage");
        }
        // The cast requires the layout root registered for this view type to be this view class; a
        // mismatched layout throws ClassCastException here.
        MessageWitchCardItem messageWitchCardItem = (MessageWitchCardItem) helper.itemView;
        messageWitchCardItem.setMessage(mSubject, item, this);
    }

    private void bindLuckyCardMessage(BaseViewHolder helper, IMessageView item) {
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "bindLuckyCardMessage");
        }
        // This type registers a click on the message container, while most other chat types
        // register a long click on the avatar container.
        MessageLuckyCardItem messageLuckyCardItem = (MessageLuckyCardItem) helper.itemView;
        helper.addOnClickListener(R.id.ecg_chatui_chat_message_container);
        messageLuckyCardItem.setMessage(mSubject, item, this);
    }

    private void bindVoiceMessage(BaseViewHolder helper, IMessageView item) {
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "bindVoiceMessage");
        }
        MessageVoiceItemView messageVoiceItemView = (MessageVoiceItemView) helper.itemView;
        helper.addOnLongClickListener(R.id.ecg_chatui_avater_container);
        messageVoiceItemView.setMessage(mSubject, item, this);
    }

    private void bindGifMessage(BaseViewHolder helper, IMessageView item) {
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "bindGifMessage");
        }
        MessageGifItemView messageGifItemView = (MessageGifItemView) helper.itemView;
        helper.addOnLongClickListener(R.id.ecg_chatui_avater_container);
        messageGifItemView.setMessage(mSubject, item, this);
    }

    private void bindBuildingsOccupyMessage(BaseViewHolder helper, IMessageView item) {
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "bindBuildingsOccupyMessage");
        }
        MessageBuildingsOccupyItemView messageBuildingsOccupyItemView = (MessageBuildingsOccupyItemView) helper.itemView;
        // Building occupy, tip and system tip views get only the item, so they cannot publish
        // through the subject or read adapter state.
        messageBuildingsOccupyItemView.setMessage(item);
    }

    private void bindTextMessage(BaseViewHolder helper, IMessageView item) {
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "bindTextMessage");
        }
        MessageTextItemView messageTextItemView = (MessageTextItemView) helper.itemView;
        helper.addOnLongClickListener(R.id.ecg_chatui_avater_container);
        messageTextItemView.setMessage(mSubject, item, this);
    }

    private void bindEmojisMessage(BaseViewHolder helper, IMessageView item) {
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "bindTextMessage");
        }
        MessageEmojisItemView messageEmojisItemView = (MessageEmojisItemView) helper.itemView;
        helper.addOnLongClickListener(R.id.ecg_chatui_avater_container);
        messageEmojisItemView.setMessage(mSubject, item, this);
    }

    private void bindImageMessage(BaseViewHolder helper, IMessageView item) {
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "bindImageMessage");
        }
        MessageImageItemView messageImageItemView = (MessageImageItemView) helper.itemView;
        helper.addOnLongClickListener(R.id.ecg_chatui_avater_container);
        messageImageItemView.setMessage(mSubject, item, this);
    }

    private void bindRedPackageMessage(BaseViewHolder helper, IMessageView item) {
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "bindRedPackageMessage");
        }
        MessageRedPackageItemView messageRedPackageItemView = (MessageRedPackageItemView) helper.itemView;
        helper.addOnLongClickListener(R.id.ecg_chatui_avater_container);
        messageRedPackageItemView.setMessage(mSubject, item, this);
    }

    private void bindTipMessage(BaseViewHolder helper, IMessageView item) {
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "bindTipMessage");
        }
        MessageTipItemView messageTipItemView = (MessageTipItemView) helper.itemView;
        messageTipItemView.setMessage(item);
    }

    private void bindSystemTipMessage(BaseViewHolder helper, IMessageView item) {
        MessageSystemTipItemView messageSystemTipItemView = (MessageSystemTipItemView) helper.itemView;
        messageSystemTipItemView.setMessage(item);
    }

    private void bindShareMessage(BaseViewHolder helper, IMessageView item) {
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "bindShareMessage");
        }
        MessageShareItemView messageShareItemView = (MessageShareItemView) helper.itemView;
        helper.addOnLongClickListener(R.id.ecg_chatui_avater_container);
        messageShareItemView.setMessage(mSubject, item, this);
    }


    public void setNewDiffData(List<IMessageView> newList) {
        if (newList == null) {
            return;
        }
        // detectMoves is true, so reordered messages are dispatched as moves; the diff runs
        // synchronously on the calling thread and compares against the current mData.
        DiffUtil.DiffResult diffResult = DiffUtil.calculateDiff(new MyDiffUtilCallBack(newList, this.mData), true);
        // The update callback comes from the base library and translates the diff into notify
        // calls on this adapter; mData is replaced only after dispatch, so the new list becomes
        // the backing data once the notifications are sent.
        diffResult.dispatchUpdatesTo(new BaseQuickAdapterListUpdateCallback(this));
        mData = newList;
    }


    public void setShowTimeMessageId(String id) {
        this.showTimeMessageId = id;
        notifyCurrentPage();
    }

    public String getShowTimeMessageId() {
        return showTimeMessageId;
    }

    /**
     * 选择
     */
    public void chooseItem(String _id, MessageInfo messageInfo) {
        // Acts as a toggle: each call flips the stored flag for the id and replaces its
        // MessageInfo. An empty id or null info is ignored.
        if (TextUtils.isEmpty(_id) || mChoiceMap == null || messageInfo == null) {
            return;
        }
        // Only new selections are refused at the limit; with a maximum of 3 and three chosen, a
        // fourth id is ignored, but an already chosen id can still be toggled off.
        if (!isChosen(_id) && hasReachedMax()) {
            return;
        }
        Pair<Boolean, MessageInfo> messageInfoPair = new Pair<>(!isChosen(_id), messageInfo);
        mChoiceMap.put(_id, messageInfoPair);
        notifyCurrentPage();
    }


    /**
     * 刷新当前页面视图
     */
    public void notifyCurrentPage() {

        // Assumes the adapter is attached to a RecyclerView using a LinearLayoutManager, otherwise
        // the cast fails.
        LinearLayoutManager layoutManager;
        RecyclerView recyclerView = getRecyclerView();
        layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        if (layoutManager == null) {
            return;
        }
        int firstPosition = layoutManager.findFirstVisibleItemPosition();
        int lastPosition = layoutManager.findLastVisibleItemPosition();
        // The finder methods return -1 when nothing is visible, which skips the refresh. Example:
        // first 4 and last 9 give a count of 6, refreshing rows 4 to 9.
        if (firstPosition >= 0 && lastPosition >= 0 && firstPosition <= lastPosition) {
            int count = lastPosition - firstPosition + 1;
            notifyItemRangeChanged(firstPosition, count);
        }

    }

    /**
     * @return 是否被选择
     */
    public boolean isChosen(String _id) {
        // Returns the stored flag, so an id that was toggled off reads false even though its entry
        // remains in the map.
        if (!TextUtils.isEmpty(_id) && mChoiceMap != null && mChoiceMap.containsKey(_id)) {
            Pair<Boolean, MessageInfo> messageInfoPair = mChoiceMap.get(_id);
            if (messageInfoPair != null) {
                return messageInfoPair.first;
            }
        }
        return false;
    }

    public boolean isSelectMode() {
        return isSelectMode;
    }

    /**
     * Refresh happens only through chooseItem, so if its guards reject the id or info, the mode
     * changes without redrawing the rows.
     */
    public void setSelectMode(boolean selectMode, String _id, MessageInfo messageInfo) {
        isSelectMode = selectMode;
        chooseItem(_id, messageInfo);
    }

    public void setSelectMode(boolean selectMode) {
        isSelectMode = selectMode;
        notifyCurrentPage();
    }

    /**
     * clear选择项的缓存数据
     */
    public void clearChosenCache() {
        // Unlike cancelSelect, this leaves select mode unchanged and does not refresh the rows.
        if (mChoiceMap != null) {
            mChoiceMap.clear();
        }
    }

    /**
     * @return 返回当前选中的所有messageInfos
     */
    public List<MessageInfo> getSelectMessageInfos() {
        // Collects only entries flagged true and sorts them by ascending server time, so the
        // result is in chronological order rather than map order. An empty map gives an empty
        // list, never null.
        List<MessageInfo> messageInfoList = new ArrayList<>();
        if (mChoiceMap != null && !mChoiceMap.isEmpty()) {
            Set<Map.Entry<String, Pair<Boolean, MessageInfo>>> set = mChoiceMap.entrySet();
            for (Map.Entry<String, Pair<Boolean, MessageInfo>> entry : set) {
                Pair<Boolean, MessageInfo> messageInfoPair = entry.getValue();
                if (messageInfoPair != null && messageInfoPair.first) {
                    messageInfoList.add(messageInfoPair.second);
                }
            }
            Collections.sort(messageInfoList, new Comparator<MessageInfo>() {
                @Override
                public int compare(MessageInfo left, MessageInfo right) {
                    return left.getServerTime() > right.getServerTime() ? 1 : (left.getServerTime() < right.getServerTime() ? -1 : 0);
                }
            });
        }

        return messageInfoList;
    }

    public boolean hasReachedMax() {
        // Rebuilds and sorts the whole selection on every call; a configured maximum of 0 makes
        // this always true, so no message can be chosen.
        int maxSelectMessageCount = ChatApiManager.getInstance().getConfigManager().getConfig().getMaxSelectMessageCount();
        List<MessageInfo> messageInfoList = getSelectMessageInfos();
        if (messageInfoList != null && messageInfoList.size() >= maxSelectMessageCount) {
            return true;
        }
        return false;
    }

    public void cancelSelect(){
        if (mChoiceMap != null) {
            mChoiceMap.clear();
        }
        isSelectMode = false;
        // A full data-set refresh, instead of the visible-range refresh used elsewhere, so every
        // bound row redraws out of select mode.
        notifyDataSetChanged();
    }

    /**
     * Holds references to both lists without copying them; a null list is treated as size 0.
     */
    static class MyDiffUtilCallBack extends DiffUtil.Callback {
        List<IMessageView> newList;
        List<IMessageView> oldList;

        public MyDiffUtilCallBack(List<IMessageView> newList, List<IMessageView> oldList) {
            this.newList = newList;
            this.oldList = oldList;
        }

        //旧数据的大小
        @Override
        public int getOldListSize() {
            return oldList != null ? oldList.size() : 0;
        }

        //新数据的大小
        @Override
        public int getNewListSize() {
            return newList != null ? newList.size() : 0;
        }

        //判断是不是一个对象
        @Override
        public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
            // Row identity is decided by isEqualsMessage on the wrapped messages; a null entry on
            // either side, a null new message or any exception gives false, so DiffUtil treats the
            // pair as a removal plus an insertion.
            try {
                IMessageView newObj = newList.get(newItemPosition);
                //如果新数据的这个对象为null了，那就让他不相等，在刷新列表的时候会删除掉
                if (newObj == null) {
                    return false;
                }
                IMessageView oldObj = oldList.get(oldItemPosition);
                //如果旧数据的这个对象为null了，那就让他不相等
                if (oldObj == null) {
                    return false;
                }

                IMessage newMessage = newObj.getMessage();
                IMessage oldMessage = oldObj.getMessage();

                if(newMessage != null){
                    return newMessage.isEqualsMessage(oldMessage);
                }
            } catch (Exception e) {
                if (SDKLog.isDebugLoggable()) {
                    SDKLog.d(TAG, "areContentsTheSame-e:" + e.getMessage());
                }
            }

            return false;
        }

        //判断内容是否相等
        @Override
        public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
            // Called only for pairs judged the same item; a false result makes DiffUtil dispatch a
            // change, which rebinds that row through convert.
            try {
                IMessageView newObj = newList.get(newItemPosition);

                //如果新数据的这个对象为null了，那就让他不相等，在刷新列表的时候会删除掉
                if (newObj == null) {
                    return false;
                }

                IMessageView oldObj = oldList.get(oldItemPosition);
                //如果旧数据的这个对象为null了，那就让他不相等
                if (oldObj == null) {
                    return false;
                }

                IMessage newMessage = newObj.getMessage();
                IMessage oldMessage = oldObj.getMessage();

                if(newMessage != null){
                    return newMessage.isEqualMessageContent(oldMessage);
                }
            } catch (Exception e) {
                if (SDKLog.isDebugLoggable()) {
                    SDKLog.d(TAG, "areContentsTheSame-e:" + e.getMessage());
                }
            }


            return false;
        }

        /**
         * Delegates to the base callback, so no payload is produced and changed rows are fully
         * rebound.
         */
        @Override
        public Object getChangePayload(int oldItemPosition, int newItemPosition) {
            return super.getChangePayload(oldItemPosition, newItemPosition);
        }

    }

}
