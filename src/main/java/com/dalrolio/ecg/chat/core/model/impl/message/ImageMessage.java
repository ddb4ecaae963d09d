/*
 * An image message whose URL comes from the photo info of the message extra, preferring the
 * full-size URL over the thumbnail.
 */
package com.dalrolio.ecg.chat.core.model.impl.message;

import com.dalrolio.ecg.chat.core.model.MessageInfo;

/**
 * 图片消息：地址为原图地址，没有时为缩略图地址
 */
public class ImageMessage extends BaseMessage {

    public ImageMessage(MessageInfo messageInfo) {
        super(messageInfo);
    }

    @Override
    public String getUrl() {
        if (messageInfo.getAppExtra() != null && messageInfo.getAppExtra().getPhotoInfo() != null) {
            String url = messageInfo.getAppExtra().getPhotoInfo().getPhotoUrl();
            return url != null ? url : messageInfo.getAppExtra().getPhotoInfo().getPhotoThumbUrl();
        }
        // Without an extra or photo info, the media URL from BaseMessage is used.
        return super.getUrl();
    }
}
