/*
 * Base for confirm dialogs with a title, a message, an optional input field, an image slot and two
 * buttons. Setters only store values and return the concrete subclass type for chaining. onCreate
 * copies the values into the inflated views once, so values set after the dialog is first created
 * are not shown. Button clicks go to the subclass's onPositive and onNegative.
 */
package com.dalrolio.ecg.chatui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvetor.chatui.sdk.R;

/**
 * 聊天里的确认框：标题、内容、确认/取消；dialogType 1 带输入框
 */
public abstract class ConfirmDialog<D extends ConfirmDialog<D>> extends Dialog {
    /**
     * Any other dialogType value leaves the input field hidden.
     */
    public static final int TYPE_INPUT = 1;

    private String title;
    private String content;
    private String positive;
    private String negative;
    private int dialogType;
    /**
     * These view fields stay null until onCreate runs; subclasses use them after calling
     * super.onCreate.
     */
    protected TextView mTitleView;
    protected TextView mContentView;
    protected EditText mInputView;
    protected ImageView mImageView;

    public ConfirmDialog(Activity activity) {
        super(activity);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ecg_chatui_dialog_confirm);
        mTitleView = findViewById(R.id.ecg_chatui_dialog_title);
        mContentView = findViewById(R.id.ecg_chatui_dialog_content);
        mInputView = findViewById(R.id.ecg_chatui_dialog_input);
        mImageView = findViewById(R.id.ecg_chatui_dialog_image);
        Button positiveBtn = findViewById(R.id.ecg_chatui_dialog_positive);
        Button negativeBtn = findViewById(R.id.ecg_chatui_dialog_negative);
        mTitleView.setText(title);
        // An empty or null title hides the title view entirely.
        mTitleView.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
        mContentView.setText(content);
        mInputView.setVisibility(dialogType == TYPE_INPUT ? View.VISIBLE : View.GONE);
        // The image is hidden by default; a subclass may reveal it after this method returns.
        mImageView.setVisibility(View.GONE);
        positiveBtn.setText(positive);
        negativeBtn.setText(negative);
        // The dialog is not dismissed here; the subclass or its listener decides what happens.
        positiveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onPositive();
            }
        });
        negativeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onNegative();
            }
        });
    }

    protected abstract void onPositive();

    protected abstract void onNegative();

    private D self() {
        // An unchecked cast that holds when D is the subclass itself, as in SendImageDialog
        // extends ConfirmDialog<SendImageDialog>.
        return (D) this;
    }

    public D setDialogTitle(String title) {
        this.title = title;
        return self();
    }

    public D setDialogContent(String content) {
        this.content = content;
        return self();
    }

    public D setPositive(String positive) {
        this.positive = positive;
        return self();
    }

    public D setNegative(String negative) {
        this.negative = negative;
        return self();
    }

    public D setDialogType(int dialogType) {
        this.dialogType = dialogType;
        return self();
    }

    /** 输入框；对话框显示之后才有 */
    public EditText getInputEditText() {
        return mInputView;
    }
}
