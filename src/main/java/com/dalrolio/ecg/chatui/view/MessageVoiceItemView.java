/*
 * Voice row. The parent binds first. Then the body shows the duration and, on a click, plays the
 * clip from the local path if there is one, otherwise from the URL. A single static MediaPlayer is
 * shared by every voice row, so starting a clip releases the previous one. A recalled message
 * keeps the parent's recall text and gets no click.
 */
package com.dalrolio.ecg.chatui.view;

import android.content.Context;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.dalrolio.chat.log.SDKLog;
import com.dalrolio.ecg.chat.core.model.IMessage;
import com.dalrolio.ecg.chatui.viewmodel.IMessageView;

/**
 * 语音消息行：显示时长，点击播放（本地文件优先，其次网络地址）
 */
public class MessageVoiceItemView extends MessageTextItemView {
    /**
     * Holds at most one player for the whole process. It is reset to null when its clip completes.
     */
    private static MediaPlayer sPlayer;

    public MessageVoiceItemView(Context context) {
        super(context);
    }

    public MessageVoiceItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public <T extends IMessageView> void setMessageContent(T messageView) {
        super.setMessageContent(messageView);
        // The listener is cleared before the early return. A reused view bound to a recalled or
        // empty message then cannot play the clip of a previous message.
        if (mContentView != null) {
            mContentView.setOnClickListener(null);
        }
        if (mContentView == null || messageView == null || messageView.getMessage() == null || messageView.isRecalled()) {
            return;
        }
        final IMessage message = messageView.getMessage();
        // This overwrites the body text the parent just set. For example, a duration of 12 shows
        // 12".
        mContentView.setText(message.getDuration() + "\"");
        mContentView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The source is chosen at click time, so a local path saved after binding is still
                // preferred over the URL.
                play(TextUtils.isEmpty(message.getLocalPath()) ? message.getUrl() : message.getLocalPath());
            }
        });
    }

    private static void play(String source) {
        if (TextUtils.isEmpty(source)) {
            return;
        }
        try {
            // Releasing the old player before it is replaced stops a clip that is still playing.
            if (sPlayer != null) {
                sPlayer.release();
            }
            sPlayer = new MediaPlayer();
            sPlayer.setDataSource(source);
            sPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    // Playback starts only after the asynchronous prepare finishes, so the
                    // prepareAsync call does not block the UI thread.
                    mp.start();
                }
            });
            sPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    mp.release();
                    // The static field is cleared only if it still holds this player. A later play
                    // call may already have put in a newer one.
                    if (sPlayer == mp) {
                        sPlayer = null;
                    }
                }
            });
            sPlayer.prepareAsync();
        } catch (Exception e) {
            // Errors from setting the source or preparing are logged with the source and are not
            // rethrown.
            SDKLog.e("MessageVoiceItemView", "play voice failed: " + source, e);
        }
    }
}
