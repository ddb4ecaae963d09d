/*
 * Lucky-card row model that adds the remaining time in seconds. MessageLuckyCardItem reads it to
 * choose between a countdown and a status text.
 */
package com.dalrolio.ecg.chatui.viewmodel.impl.message;

import com.dalrolio.ecg.chat.core.TimeManager;
import com.dalrolio.ecg.chat.core.model.IMessage;
import com.dalrolio.ecg.chat.core.model.extra.EndTimeInfo;

public class LuckyCardMessageItem extends MessageItem {
    public LuckyCardMessageItem(IMessage message) {
        super(message);
    }

    /**
     * 距结束的秒数，没有结束时间或已结束时为 0
     */
    public long getRemainSeconds() {
        if (message.getAppExtra() == null) {
            return 0;
        }
        EndTimeInfo endTimeInfo = message.getAppExtra().getEndTimeInfo();
        if (endTimeInfo == null) {
            return 0;
        }
        // The end time is taken as seconds and the server time in milliseconds is divided by 1000.
        // For example, an end of 1000 at a server time of 995500 ms leaves 1000 - 995 = 5.
        long remain = endTimeInfo.getEndTime() - TimeManager.getInstance().getCurrentGameServerTimeMS() / 1000;
        // A card past its end time gives 0, never a negative number.
        return Math.max(remain, 0);
    }
}
