/*
 * Shows the update notes as HTML with an update button and a cancel button. The cancel button
 * reads "exit game" when the update is forced and "later" otherwise. Update first checks free
 * storage against the package size. It then opens DownLoadDialog, or the install prompt when a
 * current APK is already on disk. Cancel either exits the game or reports the dialog closed,
 * through GameUpdateManager.
 */
package com.weldeno.moduel.update;

import android.app.Activity;
import android.os.Build;
import android.text.Html;
import android.text.Spanned;
import android.text.format.Formatter;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.weldeno.base.BaseAlertDialog;
import com.weldeno.internal.data.UpdateInfo;
import com.weldeno.plugin.RR;
import com.weldeno.ui.widget.CHToast;
import com.weldeno.utils.FileUtil;
import com.weldeno.utils.LogUtil;

import java.io.File;

public class UpdateGameDialog extends BaseAlertDialog implements View.OnClickListener {
    private TextView tvContent;
    private Button ch_dialog_update_btn;
    private UpdateInfo updateInfo;
    private Button btnCancel;

    public UpdateGameDialog(Activity activity, UpdateInfo updateInfo) {
        super(activity);
        this.updateInfo = updateInfo;
    }

    @Override
    public int getLayoutId() {
        return RR.layout.ch_dialog_update;
    }


    @Override
    protected void initDialog() {
        tvContent = (TextView) findViewById(RR.id.ch_dialog_update_content);
        ch_dialog_update_btn = (Button) findViewById(RR.id.ch_dialog_update_btn);
        ch_dialog_update_btn.setOnClickListener(this);
        btnCancel = (Button) findViewById(RR.id.ch_dialog_update_cancel);
        btnCancel.setOnClickListener(this);

        // A forced update cannot be postponed, so the cancel button becomes an exit.
        if (updateInfo.forceUpdate()) {
            btnCancel.setText("退出游戏");
        } else {
            btnCancel.setText("稍后更新");
        }

        Spanned spanned;
        // From Android N the flags overload is used with compact mode; older versions only have
        // the single-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            spanned = Html.fromHtml(updateInfo.updateContent, Html.FROM_HTML_MODE_COMPACT);
        } else {
            spanned = Html.fromHtml(updateInfo.updateContent);
        }
        tvContent.setText(spanned);
        // Lets users tap any links in the update notes.
        tvContent.setMovementMethod(new LinkMovementMethod());
    }

    @Override
    public void onClick(View v) {
        // One listener serves both buttons, told apart by identity.
        if (v == ch_dialog_update_btn) {
            ok();
        } else if (v == btnCancel) {
            this.dismiss();
            cancell();
        }

    }


    private void ok() {
        // The space check runs before dismiss, so the dialog stays open and the user can free
        // space and tap again.
        if (!checkAvailSpace()) {
            CHToast.show(activity, "手机存储空间不足, 请确保有足够的空间");
            return;
        }

        this.dismiss();
        // An APK already on disk for this version skips the download.
        if (GameUpdateManager.getInstance().needDownload()) {
            DownLoadDialog updateProgress = new DownLoadDialog(activity, updateInfo);
            updateProgress.show();
        } else {
            GameUpdateManager.getInstance().showInstallTipDialog(activity);
        }

    }

    private void cancell() {
        if (updateInfo.forceUpdate()) {
            GameUpdateManager.getInstance().onExit();//退出游戏
        } else {
            GameUpdateManager.getInstance().onDialogCloseCallBack();
        }
    }

    /**
     * Queries the free bytes of the directory that will hold the APK; the path getter creates that
     * directory on first use. For example, 50 MB free with an 80 MB package returns false. A size
     * of 0 always passes.
     */
    private boolean checkAvailSpace() {
        String updateFilePath = GameUpdateManager.getInstance().getUpdateFilePath();
        File file = new File(updateFilePath);
        String fileDir = file.getParent();
        long availableSpace = FileUtil.getAvailableSize(fileDir);
        String des = Formatter.formatFileSize(activity, availableSpace);
        LogUtil.d("checkAvailSpace:" + updateFilePath + ", avialable space:" + availableSpace + "," + des);
        return availableSpace >= updateInfo.size;
    }
}
