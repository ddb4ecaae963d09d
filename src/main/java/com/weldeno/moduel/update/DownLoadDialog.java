/*
 * A cancellable progress dialog for the update package: as soon as its views are bound it asks
 * GameUpdateManager to download the APK, and it receives the download callbacks as its
 * DownloadListener. Those callbacks reach it on the UI thread because the manager posts each one
 * through UIHandler. Progress updates the bar and the percent text. A failure shows the retry
 * button layout, and retry starts a new download. The close icon and the back key both open a
 * confirmation dialog. On completion the dialog closes itself and any open confirmation, then
 * hands off to the install prompt.
 */
package com.weldeno.moduel.update;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.weldeno.base.BaseAlertDialog;
import com.weldeno.internal.data.UpdateInfo;
import com.weldeno.moduel.download.DownloadListener;
import com.weldeno.plugin.RR;
import com.weldeno.ui.widget.CHAlertDialog;
import com.weldeno.ui.widget.CHToast;

public class DownLoadDialog extends BaseAlertDialog implements DownloadListener {
    private UpdateInfo updateInfo;
    private TextView tvMsg;
    private TextView tvDes;
    private ProgressBar pgb;
    private TextView tvProgress;
    private ImageView imgClose;
    private Button btnTry;
    private View layoutBtn;
    /**
     * The open cancel-confirmation dialog. It is non-null only while that dialog exists, so
     * repeated close or back taps do not stack a second one. Both of its buttons set it back to
     * null.
     */
    private CHAlertDialog chAlertDialog;

    public DownLoadDialog(Activity activity, UpdateInfo updateInfo) {
        super(activity);
        this.updateInfo = updateInfo;
        this.setCancel(true);
    }

    @Override
    public int getLayoutId() {
        return RR.layout.ch_dialog_download;
    }


    @Override
    protected void initDialog() {
        layoutBtn = findViewById(RR.id.ch_dialog_btn_layout);
        tvMsg = (TextView) findViewById(RR.id.ch_dialog_download_msg);
        tvDes = (TextView) findViewById(RR.id.ch_dialog_download_des);
        imgClose = (ImageView) findViewById(RR.id.ch_dialog_download_close);
        imgClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmQuitLoad();
            }
        });
        tvProgress = (TextView) findViewById(RR.id.ch_dialog_download_tv_process);
        pgb = (ProgressBar) findViewById(RR.id.ch_dialog_download_sb_process);
        btnTry = (Button) findViewById(RR.id.ch_dialog_download_try);
        btnTry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry restores the "downloading" texts and hides the retry layout before
                // starting again, so the button cannot be tapped twice during one attempt.
                tvDes.setText("正在玩命更新中, 请稍等");
                tvMsg.setText("新版本下载中");
                layoutBtn.setVisibility(View.GONE);
                startDownload();
            }
        });
        // The download starts here, after the progress views are found, so the first loading
        // callback never touches a null view.
        startDownload();
    }

    private void confirmQuitLoad() {
        // Only one confirmation at a time; while one is showing, further calls do nothing.
        if (chAlertDialog == null) {
            chAlertDialog = new CHAlertDialog(activity);
            chAlertDialog.show();
            chAlertDialog.setContent("确认要取消下载吗?");
            chAlertDialog.setCancelButton("继续下载", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    chAlertDialog.dismiss();
                    chAlertDialog = null;
                }
            });
            chAlertDialog.setOkButton("取消下载", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    chAlertDialog.dismiss();
                    chAlertDialog = null;

                    // Confirming closes this dialog and stops the downloader. A forced update then
                    // exits the game; otherwise the init callback is told the update dialog
                    // closed.
                    dismiss();
                    GameUpdateManager.getInstance().cancelDownload();
                    if (updateInfo.forceUpdate()) {
                        GameUpdateManager.getInstance().onExit();
                    } else {
                        GameUpdateManager.getInstance().onDialogCloseCallBack();
                    }
                }
            });
        }

    }

    /**
     * Reached through failed(). It switches the texts to the failure state and makes the retry
     * layout visible so btnTry can restart the download. The raw failure message is shown as a
     * toast.
     */
    public void downloadFailed(final String e) {
        tvDes.setText("发生了意想不到的事情");
        tvMsg.setText("下载失败");
        layoutBtn.setVisibility(View.VISIBLE);

        CHToast.show(activity, e);
    }

    public void startDownload() {
        GameUpdateManager.getInstance().download(this);
    }

    /**
     * The value is treated as a percentage; for example, 42 sets the bar to 42 and the label to
     * "42%".
     */
    public void setProgress(int progress) {
        pgb.setProgress(progress);
        tvProgress.setText(progress + "%");
    }

    @Override
    public void start(long max) {

    }

    @Override
    public void loading(long progress) {
        // The long progress value is narrowed to int for the bar.
        setProgress((int) progress);
    }

    @Override
    public void complete(String path) {
        // The pending cancel confirmation is closed too, so a finished download cannot be
        // cancelled afterwards.
        dismiss();
        if (chAlertDialog != null) {
            chAlertDialog.dismiss();
        }

        GameUpdateManager.getInstance().showInstallTipDialog(activity);
    }


    @Override
    public void failed(String message) {
        downloadFailed(message);
    }

    @Override
    protected void handleBackAction() {
        confirmQuitLoad();
    }
}
