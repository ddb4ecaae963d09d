/*
 * Shows a one-time tip dialog with a single OK button about payment failures. showTip checks a
 * stored flag and the game's payment-type list, then posts a delayed task that builds the dialog
 * on the current game activity. Tapping the OK button stores the flag, so later calls stop early.
 * The instance methods mirror CHAlertDialog's, without a cancel button.
 */
package com.weldeno.ui.widget;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.weldeno.base.BaseAlertDialog;
import com.weldeno.external.PluginApplication;
import com.weldeno.internal.GameParams;
import com.weldeno.internal.SdkLifeCycle;
import com.weldeno.internal.UIHandler;
import com.weldeno.moduel.game.GameInfo;
import com.weldeno.plugin.RR;
import com.weldeno.utils.DuplicateClickListener;
import com.weldeno.utils.LogUtil;
import com.weldeno.utils.SpUtil;

import org.json.JSONArray;
import org.json.JSONException;

public class CHPayTipDialog extends BaseAlertDialog {
    private TextView tvContent;
    private Button btnOk;


    public CHPayTipDialog(Activity activity) {
        super(activity);
    }


    @Override
    public int getLayoutId() {
        return RR.layout.get("ch_dialog_pay_tip_util");
    }

    @Override
    protected void initDialog() {
        tvContent = findViewById(RR.id.ch_dialog_alert_content);
        btnOk = findViewById(RR.id.ch_dialog_alert_ok);

        btnOk.setOnClickListener(new DuplicateClickListener() {
            @Override
            public void duplicateClick(View view) {
                dismiss();
            }
        });

    }

    public void setContent(String content) {
        tvContent.setText(content);
    }

    public void setOkButton(String btnName, View.OnClickListener listener) {
        btnOk.setText(btnName);
        if (listener != null) {
            btnOk.setOnClickListener(DuplicateClickListener.create(listener));
        }
    }


    /**
     * The tip is due only while the saved value under qr_pay_tip is still the default 0; the OK
     * handler in showTip writes 1.
     */
    private static boolean needTip() {
        return SpUtil.getInt(PluginApplication.getContext(), "qr_pay_tip", 0) == 0;
    }

    public static void showTip() {
        if (!needTip()) {
            LogUtil.e("qr_pay_tip", "no need show");
            return;
        }
        if (!hasConfigQRPay()) {
            LogUtil.e("qr_pay_tip", "no qr config");
            return;
        }
        LogUtil.d("qr_pay_tip", "show");
        // The activity is read when the delayed task runs, one second later, not when showTip is
        // called. If it is null at that point, the tip is skipped without setting the flag.
        UIHandler.postDelay(new Runnable() {
            @Override
            public void run() {
                Activity activity = SdkLifeCycle.getInstance().getGameActivity();
                if (activity != null) {
                    try {
                        //延迟弹框
                        final CHPayTipDialog dialog = new CHPayTipDialog(activity);
                        // setContent and setOkButton are called after show here; both rely on the
                        // views found in initDialog.
                        dialog.show();
                        dialog.setContent("如果遇到支付失败，可以尝试微信或支付宝扫码付哦！");
                        dialog.setOkButton("知道了", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                //只提示一次
                                SpUtil.putInt(PluginApplication.getContext(), "qr_pay_tip", 1);
                                dialog.dismiss();
                            }
                        });
                    } catch (Exception e) {
                        // Any failure while building or showing the dialog, errors included, is
                        // only logged. The flag stays unset, so the tip can appear on a later
                        // call.
                        LogUtil.e(e);
                    } catch (Throwable e) {
                        LogUtil.e(e);
                    }
                }
            }
        }, 1000L);
    }


    /**
     * Parses paySort as a JSON array and returns true at the first entry equal to 41 or 42.
     * Non-numeric entries read as 0 through optInt. Missing info, an empty string or malformed
     * JSON all give false. Example: "[3,42]" returns true at index 1.
     */
    private static boolean hasConfigQRPay() {
        //Type 41、42 为扫码支付
        GameInfo info = GameParams.getInstance().getGameInfo();
        if (info != null && !TextUtils.isEmpty(info.paySort)) {
            try {
                JSONArray jsonSort = new JSONArray(info.paySort);
                for (int j = 0; j < jsonSort.length(); j++) {
                    int type = jsonSort.optInt(j);
                    if (type == 42) {
                        return true;
                    } else if (type == 41) {
                        return true;
                    }
                }
            } catch (JSONException e) {
                LogUtil.e(e);
            }
        }
        return false;
    }
}
