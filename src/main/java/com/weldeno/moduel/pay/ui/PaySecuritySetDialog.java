/*
 * Shows a dialog for entering a six-digit payment password on an on-screen keypad, in one of three
 * modes. Each digit tap fills the next dot, and the sixth digit triggers verify. Depending on the
 * mode, verify either hands the digits on, compares them with an earlier entry and stores them
 * through PayRequestApi, or returns them to be checked. The static helpers chain dialogs: a
 * finished first entry opens a confirmation dialog that carries the first password, and only a
 * confirmed or verified password reaches the caller's CallBack. The close button dismisses the
 * dialog and reports cancel.
 */
package com.weldeno.moduel.pay.ui;

import android.app.Activity;
import android.content.res.Resources;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.weldeno.base.BaseAlertDialog;
import com.weldeno.external.PluginApplication;
import com.weldeno.http.IRequestListener;
import com.weldeno.internal.SdkParams;
import com.weldeno.moduel.pay.PayRequestApi;
import com.weldeno.plugin.RR;
import com.weldeno.ui.widget.CHToast;
import com.weldeno.ui.widget.LoadingDialog;

import org.json.JSONObject;

public class PaySecuritySetDialog extends BaseAlertDialog {
    /**
     * The three modes are first entry, confirmation entry and verification entry.
     */
    private static final int TYPE_SET_PAY_PWD_FIRST = 0;
    private static final int TYPE_SET_PAY_PWD_TWICE = 1;
    private static final int TYPE_VERIFY_PAY_PWD = 2;
    private SparseArray<ImageView> imgArray;
    /**
     * Holds the entered digits keyed by position 0 to 5. Its size is the number of digits entered
     * so far, so the next digit goes at key size and delete removes key size − 1.
     */
    private SparseIntArray recordArray;
    private SparseArray<View> numArray;
    private CallBack callBack;
    private int type;
    private TextView tvRetry,tvTitle;
    private int resId;

    public PaySecuritySetDialog(Activity activity, int type) {
        super(activity);
        // The width passed to setDialogWidth is 320 in portrait and 480 in landscape.
        int w=320;
        if (SdkParams.getInstance().isLandscape()){
            w=480;
        }
        setDialogWidth(w);
        this.type = type;
        imgArray = new SparseArray<>(6);
        recordArray = new SparseIntArray(6);
        numArray = new SparseArray<>(10);
        // This is the drawable for a filled dot; a dot is cleared by setting image resource 0.
        resId=RR.drawable.ch_shape_pay_security_black_dot;
    }
    private String lastSetPwd;
    /**
     * Read only in confirmation mode, when the sixth digit has been entered.
     */
    public void setLastSetPwd(String lastSetPwd){
        this.lastSetPwd=lastSetPwd;
    }

    /**
     * tvTitle is assigned in initDialog, which is why setPayPwd calls this only after show().
     */
    public void setTitle(String title) {
        tvTitle.setText(title);
    }

    @Override
    public int getLayoutId() {
        return RR.layout.ch_dialog_pay_security_set;
    }

    // Finds a view by the name of its id resource
    protected <T extends View> T getView(String idName) {
        // The id is resolved in the host app's package taken from PluginApplication, so the names
        // must exist among that package's resources.
        Resources resources = PluginApplication.getContext().getResources();
        int resId = resources.getIdentifier(idName, "id", PluginApplication.getContext().getPackageName());
        T t = findViewById(resId);
        return t;
    }

    @Override
    public void initDialog() {
        tvRetry = (TextView) findViewById(RR.id.ch_dialoog_pay_security_set_retry);
        tvTitle = (TextView) findViewById(RR.id.ch_dialoog_pay_security_set_title);
        // Finds six dot views with suffixes 0 to 5 and ten key views with suffixes 0 to 9; each
        // key's listener keeps its own digit.
        for (int i = 0; i < 6; i++) {
            ImageView img = getView("ch_dialoog_pay_security_set_dot_" + i);
            imgArray.put(i, img);
        }
        for (int i = 0; i < 10; i++) {
            final View numView = getView("ch_dialoog_pay_security_set_num_" + i);
            final int selectNum = i;

            numView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selected(selectNum);
                }
            });
            numArray.put(i, numView);
        }
        findViewById(RR.id.ch_dialoog_pay_security_set_num_del).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                del();
            }
        });
        findViewById(RR.id.ch_dialoog_pay_security_set_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses first, then reports cancel, which the wrapper built in setPayPwd
                // passes on to the caller.
                dismiss();
                if (callBack != null) {
                    callBack.cancel();
                }
            }
        });
    }

    private void del() {
        // Any edit clears a pending retry prompt by removing its text and listener.
        resetRetry();
        int i = recordArray.size();
        // With no digits entered, delete does nothing.
        if (i <= 0) {
            return;
        }
        //状态修改
        recordArray.delete(i - 1);
        //view修改
        imgArray.get(i - 1).setImageResource(0);
    }

    private void selected(int num) {
        //状态修改
        int i = recordArray.size();
        // Once six digits are stored, further taps are ignored. i == 5 means this tap stored the
        // sixth digit, so six taps in a row make verify run exactly once.
        if (i < 6) {
            recordArray.put(i, num);
            //view修改
            imgArray.get(i).setImageResource(resId);
        }
        //是否输入完，并校验
        if (i == 5) {
            verify();
        }
    }

    private void verify() {
        // Joins the digits in key order; for example, taps 3, 0, 0, 1, 2, 9 give "300129".
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 6; i++) {
            sb.append(recordArray.get(i));
        }
        String pwd = sb.toString();
        // First entry hands the digits on without a server call; the wrapper in setPayPwd then
        // opens the confirmation dialog.
        if (type==TYPE_SET_PAY_PWD_FIRST){
            dismiss();
            if (callBack != null){
                callBack.success(pwd);
            }
            return;
        }
        // Confirmation mode: if the digits differ from lastSetPwd (or lastSetPwd was never set),
        // it shows a toast and clears all six dots for a fresh try in the same dialog; if they
        // match, it saves them.
        if (type==TYPE_SET_PAY_PWD_TWICE){
            //校验第二次输入的密码
            if (!pwd.equals(lastSetPwd)){
                CHToast.show(activity,"请输入相同的支付密码");
                clear();
            }else{
                savePwd(pwd);
            }
            return;
        }
        // Verification mode only returns the digits; the checking is left to the caller's
        // CallBack.
        verifyPwd(pwd);
    }

    private void clear() {
        recordArray.clear();
        for (int i = 0; i < 6; i++) {
            imgArray.get(i).setImageResource(0);
        }
    }

    public void setCallBack(CallBack callBack) {
        this.callBack = callBack;
    }

    private void verifyPwd(final String pwd) {
        dismiss();
        if (callBack != null) {
            callBack.success(pwd);
        }
    }

    private void savePwd(final String pwd) {
        // The loading indicator stops on both paths. On success the dialog closes and returns the
        // password. On failure it stays open with the digits kept, so the retry label can send
        // them again.
        LoadingDialog.start(activity);
        PayRequestApi.setPayPasswd(getContext(), pwd, new IRequestListener<JSONObject>() {
            @Override
            public void success(JSONObject json) {
                LoadingDialog.stop();
                dismiss();
                CHToast.show(getContext(),"支付密码设置成功");
                if (callBack != null) {
                    callBack.success(pwd);
                }
            }

            @Override
            public void failed(int code, String message) {
                LoadingDialog.stop();
                CHToast.show(getContext(), message);
                setRetry();
            }
        });
    }
    private void setRetry() {
        // Tapping the retry label runs verify again. verify rebuilds the same six digits, which
        // failure did not clear, and in confirmation mode compares and saves them again.
        tvRetry.setText("提交");
        tvRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetRetry();
                verify();
            }
        });
    }

    private void resetRetry() {
        tvRetry.setText("");
        tvRetry.setOnClickListener(null);
    }

    public interface CallBack {
        void success(String pwd);

        void cancel();
    }


    /**
     * Public entry for verification mode: the entered password comes back through
     * callBack.success, and closing comes back through cancel.
     */
    public static void verifyPayPwd(final Activity activity, final CallBack callBack){
        setPayPwd(activity, callBack, TYPE_VERIFY_PAY_PWD);
    }

    /**
     * Wraps the caller's callback. In first-entry mode, success opens a confirmation dialog and
     * gives it the first password; in the other modes success is forwarded. Cancel is always
     * forwarded. The shown dialog is returned so the caller can set lastSetPwd on it.
     */
    private static PaySecuritySetDialog setPayPwd(final Activity activity, final CallBack callBack, final int type) {
        PaySecuritySetDialog dialog=new PaySecuritySetDialog(activity,type);
        dialog.setCallBack(new CallBack() {
            @Override
            public void success(String pwd) {
                if (type==TYPE_SET_PAY_PWD_FIRST){
                    PaySecuritySetDialog dialog=setPayPwd(activity,callBack,TYPE_SET_PAY_PWD_TWICE);
                    dialog.setLastSetPwd(pwd);
                }else{
                    if (callBack!=null){
                        callBack.success(pwd);
                    }
                }
            }

            @Override
            public void cancel() {
                if (callBack!=null){
                    callBack.cancel();
                }
            }
        });
        dialog.show();
        String title;
        // Picks the title for each mode; it is set after show() so that tvTitle exists.
        if (type==TYPE_SET_PAY_PWD_FIRST){
            title="设置支付密码";
        }else if (type==TYPE_SET_PAY_PWD_TWICE){
            title="确认支付密码";
        }else{
            title="支付安全确认";
        }
        dialog.setTitle(title);
        return dialog;
    }
}
