/*
 * Top bar of the chat page, inflated from its layout into this horizontal LinearLayout. Taps on
 * back, close and share are forwarded to a single OnActionListener. Each setter only switches one
 * button between VISIBLE and GONE. Taps that arrive before a listener is set are dropped.
 */
package com.dalrolio.ecg.chatui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanvetor.chatui.sdk.R;

/**
 * 聊天页顶部栏：返回、标题、分享（多选/发送）、添加、频道设置、关闭
 */
public class Actionbar extends LinearLayout {

    /**
     * Receives the three forwarded taps; the add and config buttons are not routed through it.
     */
    public interface OnActionListener {
        void onBack();

        void onClose();

        void onShare();
    }

    private TextView mTitle;
    private TextView mShareBtn;
    private View mAddBtn;
    private View mConfigBtn;
    private View mCloseBtn;
    private View mBackBtn;
    private OnActionListener mListener;

    public Actionbar(Context context) {
        this(context, null);
    }

    public Actionbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(android.view.Gravity.CENTER_VERTICAL);
        setBackgroundResource(R.color.ecg_chatui_actionbar_background);
        // Inflating with attachToRoot true puts the layout's children directly under this bar, so
        // the findViewById calls below must come after it.
        LayoutInflater.from(context).inflate(R.layout.ecg_chatui_actionbar_layout, this, true);
        mBackBtn = findViewById(R.id.ecg_chatui_actionbar_back);
        mTitle = findViewById(R.id.ecg_chatui_actionbar_title);
        mShareBtn = findViewById(R.id.ecg_chatui_actionbar_share);
        mAddBtn = findViewById(R.id.ecg_chatui_actionbar_add);
        mConfigBtn = findViewById(R.id.ecg_chatui_actionbar_config);
        mCloseBtn = findViewById(R.id.ecg_chatui_actionbar_close);
        mBackBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A missing listener makes the tap a no-op rather than a crash.
                if (mListener != null) {
                    mListener.onBack();
                }
            }
        });
        mCloseBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onClose();
                }
            }
        });
        mShareBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onShare();
                }
            }
        });
    }

    public void setOnActionListener(OnActionListener listener) {
        mListener = listener;
    }

    public void setTitle(String title) {
        mTitle.setText(title);
    }

    public void setAddEnable(boolean enable) {
        // GONE rather than INVISIBLE, so a hidden button takes no space in the row.
        mAddBtn.setVisibility(enable ? VISIBLE : GONE);
    }

    public void setShareEnable(boolean enable) {
        mShareBtn.setVisibility(enable ? VISIBLE : GONE);
    }

    public void showUserConfigChannel(boolean show) {
        mConfigBtn.setVisibility(show ? VISIBLE : GONE);
    }

    /** 新版布局：返回键换成关闭键 */
    public void switchActionbar(boolean isNewStyle) {
        mBackBtn.setVisibility(isNewStyle ? GONE : VISIBLE);
        // The close button is shown in both styles; only the back button depends on the flag.
        mCloseBtn.setVisibility(VISIBLE);
    }

    /**
     * The add button gets no click handler here, so a caller attaches one through this getter.
     */
    public View getAddBtn() {
        return mAddBtn;
    }

    public TextView getShareBtn() {
        return mShareBtn;
    }
}
