/*
 * Binds a lucky-card chat row: the parent first binds the body text, title and long press, then a
 * separate label shows either a countdown or a status text. The status comes from the message's
 * app extra. When a switch is on, LuckyCardManager's in-memory status for the card's game event id
 * replaces it. Status 0 with time left shows hh:mm:ss. Any other case shows a received or finished
 * text. refreshRemainTime is public and can be called again to update only the label.
 */
package com.dalrolio.ecg.chatui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.lanvetor.chatui.sdk.R;
import com.dalrolio.ecg.chat.core.config.SwitchManager;
import com.dalrolio.ecg.chat.core.model.extra.MessageInfoExtra;
import com.dalrolio.ecg.chatui.language.LanguageManager;
import com.dalrolio.ecg.chatui.luckycard.LuckyCardManager;
import com.dalrolio.ecg.chatui.viewmodel.IMessageView;
import com.dalrolio.ecg.chatui.viewmodel.impl.message.LuckyCardMessageItem;

import java.util.Locale;

/**
 * 幸运卡行：未领取（状态 0）时显示剩余时间，其余状态显示已领取 / 已结束
 */
public class MessageLuckyCardItem extends MessageTextItemView {
    private TextView mRemainTime;

    public MessageLuckyCardItem(Context context) {
        super(context);
    }

    public MessageLuckyCardItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The label is optional in the layout; when it is missing, refreshRemainTime returns
        // without doing anything.
        mRemainTime = findViewById(R.id.ecg_chatui_chat_message_lucky_remain_time);
    }

    @Override
    public <T extends IMessageView> void setMessageContent(T messageView) {
        super.setMessageContent(messageView);
        // Only LuckyCardMessageItem supplies remaining seconds, so any other row model leaves the
        // label unchanged.
        if (messageView instanceof LuckyCardMessageItem) {
            refreshRemainTime((LuckyCardMessageItem) messageView);
        }
    }

    public void refreshRemainTime(LuckyCardMessageItem item) {
        if (mRemainTime == null || item == null || item.getMessage() == null) {
            return;
        }
        MessageInfoExtra extra = item.getMessage().getAppExtra();
        // A missing extra counts as status 0 (unclaimed). Whether the card then shows a countdown
        // depends only on the remaining time.
        int status = extra == null ? 0 : extra.getStatus();
        if (extra != null && SwitchManager.get().isAndroidLuckyCardStatusOptEnable()) {
            status = LuckyCardManager.getInstance().getMemoryStatus(extra.getGameEventId(), status);
        }
        long remain = item.getRemainSeconds();
        if (status == 0 && remain > 0) {
            // Example: remain 3725 gives 3725/3600 = 1, 3725/60 % 60 = 2 and 3725 % 60 = 5, so the
            // label reads "01:02:05". Hours are not wrapped at 24, so 90000 reads "25:00:00".
            mRemainTime.setText(String.format(Locale.US, "%02d:%02d:%02d", remain / 3600, remain / 60 % 60, remain % 60));
        } else {
            // Only status 1 reads as received. Status 0 with no time left, and every other status,
            // read as finished.
            mRemainTime.setText(LanguageManager.getLangKey(status == 1 ? "lucky_card_received" : "lucky_card_finished"));
        }
    }
}
