/*
 * Shows the logout confirmation dialog, which back press or an outside touch can cancel. Tapping
 * the exit button dismisses the dialog and then runs the caller's runnable, and the other button
 * only dismisses. Taps on the content text go to handleEgg, which keeps the last five tap times in
 * a sliding window. Once the oldest tap is within 800 ms of now, it resets the window, flips
 * shared debug state in LogUtil and DataLoader, and shows EggHelper's info toast.
 */
package com.weldeno.moduel.logout;

import android.app.Activity;
import android.os.SystemClock;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.weldeno.base.BaseAlertDialog;
import com.weldeno.moduel.floatmain.main.DataLoader;
import com.weldeno.plugin.RR;
import com.weldeno.utils.LogUtil;

public class LogoutDialog extends BaseAlertDialog implements View.OnClickListener {
    private Button exitGame;
    private Button downApp;
    private TextView tvContent;
    private Activity activity;
    private Runnable listener;

    // Timestamps of the latest clicks on the content text, used to detect the hidden multi-tap
    private long[] eggHits;

    public LogoutDialog(final Activity activity, Runnable listener) {
        super(activity);
        this.activity = activity;
        // May be null; onClick checks it before running it.
        this.listener = listener;

        setCancel(true);
        setOutsideCancel(true);
    }

    @Override
    public int getLayoutId() {
        return RR.layout.ch_dialog_logout;
    }

    @Override
    protected void initDialog() {
        exitGame = (Button) findViewById(RR.id.ch_dialog_logout_continue_exit);
        downApp = (Button) findViewById(RR.id.ch_dialog_logout_down_app);
        tvContent = (TextView)findViewById(RR.id.ch_dialog_logout_tv);
        setOnClick();
    }

    private void setOnClick() {
        exitGame.setOnClickListener(this);
        downApp.setOnClickListener(this);
        tvContent.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Dismiss happens before the listener runs, so the exit action starts with the dialog
        // already closed.
        if (v == exitGame) {
            dismiss();
            if (listener != null) {
                listener.run();
            }
        } else if (v == downApp) {
            dismiss();
        } else if (v == tvContent) {
            handleEgg();
        }
    }

    // Five clicks within 800 ms toggle the debug log, cycle the mock mode and show the SDK info
    private void handleEgg() {
        try {
            // Created lazily and set back to null after each trigger, so the next five taps start
            // from an empty window.
            if (this.eggHits == null) {
                this.eggHits = new long[5];
            }
            // 数组往前赋值
            System.arraycopy(eggHits, 1, eggHits, 0, eggHits.length - 1);
            // 最后一位记录最新的点击时间
            eggHits[eggHits.length - 1] = SystemClock.uptimeMillis();
            if (eggHits[0] >= (SystemClock.uptimeMillis() - 800)) {
                this.eggHits = null;
                LogUtil.setEggEnableLog();
                // Cycles 0 to -1 to 1 and back to 0; any other value is left unchanged.
                if (DataLoader.mock == 0) {
                    DataLoader.mock = -1;
                } else if (DataLoader.mock == -1) {
                    DataLoader.mock = 1;
                } else if (DataLoader.mock == 1) {
                    DataLoader.mock = 0;
                }
                EggHelper.showMsg(activity);
            }
        } catch (Exception e) {

        }
    }
}
