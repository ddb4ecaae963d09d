/*
 * A two-button dialog built on BaseAlertDialog. initDialog finds the content text and the OK and
 * cancel buttons, and makes both buttons dismiss the dialog by default. Callers then set the text
 * and optional handlers. setContent and the button setters use fields that only initDialog fills,
 * so they must run after it.
 */
package com.weldeno.ui.widget;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.weldeno.base.BaseAlertDialog;
import com.weldeno.plugin.RR;
import com.weldeno.utils.DuplicateClickListener;

public class CHAlertDialog extends BaseAlertDialog {

    private TextView tvContent;
    private Button btnOk;
    private Button btnCancle;

    public CHAlertDialog(Activity activity) {
        super(activity);
    }


    @Override
    public int getLayoutId() {
        return RR.layout.ch_dialog_alert_dialog;
    }

    @Override
    protected void initDialog() {
        tvContent = findViewById(RR.id.ch_dialog_alert_content);
        btnOk = findViewById(RR.id.ch_dialog_alert_ok);
        btnCancle = findViewById(RR.id.ch_dialog_alert_cancel);

        btnOk.setOnClickListener(new DuplicateClickListener() {
            @Override
            public void duplicateClick(View view) {
                dismiss();
            }
        });

        btnCancle.setOnClickListener(new DuplicateClickListener() {
            @Override
            public void duplicateClick(View v) {
                dismiss();
            }
        });
    }

    public void setContent(String content) {
        tvContent.setText(content);
    }

    /**
     * A non-null listener, wrapped by DuplicateClickListener.create, replaces the default dismiss
     * handler, so the dialog stays open unless the listener closes it. A null listener only
     * renames the button and keeps the dismiss.
     */
    public void setOkButton(String btnName, View.OnClickListener listener) {
        btnOk.setText(btnName);
        if (listener != null) {
            btnOk.setOnClickListener(DuplicateClickListener.create(listener));
        }
    }

    public void setCancelButton(String btnName, View.OnClickListener listener) {
        btnCancle.setText(btnName);
        if (listener != null) {
            btnCancle.setOnClickListener(DuplicateClickListener.create(listener));
        }
    }

}
