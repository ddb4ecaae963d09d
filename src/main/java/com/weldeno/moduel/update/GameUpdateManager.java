/*
 * A single shared coordinator for the game-update flow. It loads update metadata either from a
 * server JSON object, which it then persists through DataStorage, or from values saved earlier
 * when offline. It compares that metadata's version code with the SDK's current one. It then
 * drives the dialog chain: UpdateGameDialog, DownLoadDialog, the install prompt, and the
 * unknown-sources settings screen. The shared state is updateInfo, the cached APK path, the active
 * downloader and the init callback, which is used once and then cleared. checkUpdateJson or
 * checkOffline must store a valid updateInfo before the dialog and download methods run, because
 * those read it without a null check.
 */
package com.weldeno.moduel.update;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.view.View;

import com.weldeno.api.InitCallBack;
import com.weldeno.external.PluginApplication;
import com.weldeno.internal.IActivityResult;
import com.weldeno.internal.IDispose;
import com.weldeno.internal.SdkLifeCycle;
import com.weldeno.internal.SdkParams;
import com.weldeno.internal.UIHandler;
import com.weldeno.internal.data.DataStorage;
import com.weldeno.internal.data.UpdateInfo;
import com.weldeno.moduel.download.DownloadListener;
import com.weldeno.moduel.download.FileDownloader;
import com.weldeno.ui.widget.CHAlertDialog;
import com.weldeno.ui.widget.CHToast;
import com.weldeno.utils.ApkUtil;
import com.weldeno.utils.FileUtil;

import java.io.File;

import org.json.JSONObject;

public class GameUpdateManager implements IDispose {
    private static final String TAG = "GameUpdateManager";

    /**
     * Application context from PluginApplication, used for storage and for the APK path; dispose
     * clears it.
     */
    Context context;
    /**
     * Stored only when the update tip dialog is shown. onExit or onDialogCloseCallBack invokes it
     * once and then nulls it, so a second close does nothing.
     */
    InitCallBack initCallBack;
    UpdateInfo updateInfo;
    /**
     * Filled lazily by getUpdateFilePath. install reads this field directly, so the getter must
     * have run first; needDownload, download and checkAvailSpace all call it.
     */
    String updateFilePath;
    /**
     * The download in progress. Each download() call replaces it, and cancelDownload clears it.
     */
    FileDownloader downloader;

    /**
     * Tags the settings-screen request so that the result handler registered in
     * goToSetInstallPermission reacts only to its own result.
     */
    public static final int REQUEST_CODE = 1234;

    private static GameUpdateManager instance;

    private GameUpdateManager() {
        // Registering for SDK exit makes dispose run then, which drops this instance.
        SdkLifeCycle.getInstance().addExitDispose(this);
        context = PluginApplication.getContext();
    }

    public static GameUpdateManager getInstance() {
        // Created on first use and created again after dispose has cleared instance.
        if (instance == null) {
            instance = new GameUpdateManager();
        }
        return instance;
    }

    /**
     * Only metadata that passes isValid replaces the current updateInfo and is saved. Invalid JSON
     * leaves the earlier state untouched.
     */
    public void checkUpdateJson(JSONObject json) {
        UpdateInfo updateInfo = parseUpdateInfo(json);
        if (updateInfo.isValid()) {
            this.updateInfo = updateInfo;
            saveUpdateInfo(updateInfo);
        }
    }

    /**
     * Restores previously saved metadata without saving it again.
     */
    public void checkOffline() {
        UpdateInfo updateInfo = getOfflineUpdateInfo();
        if (updateInfo.isValid()) {
            this.updateInfo = updateInfo;
        }
    }


    public boolean needUpdate() {
        if (updateInfo == null) {
            return false;
        }
        boolean needUpdate = false;
        float currentVersionCode = SdkParams.getInstance().getVersionCode();
        // A float comparison; for example, current 3.0 against update 3.1 gives a negative result,
        // so an update is needed. An equal or higher current version returns false.
        if (Float.compare(currentVersionCode, updateInfo.versionCode) < 0) {
            needUpdate = true;
        }
        return needUpdate;
    }

    public void showUpdateTipDialog(InitCallBack initCallBack) {
        Activity activity = SdkLifeCycle.getInstance().getGameActivity();
        if (activity != null) {
            // The callback is stored only when the dialog can be shown. Without a game activity,
            // the flow reports the dialog closed straight away to any callback stored earlier.
            setInitCallBack(initCallBack);
            UpdateGameDialog upgradeUtil = new UpdateGameDialog(activity, updateInfo);
            upgradeUtil.show();
        } else {
            onDialogCloseCallBack();
        }
    }

    public String getUpdateFilePath() {
        // Computed once and cached; the parent directory is created on the first call so the
        // downloader and space check have a real directory.
        if (updateFilePath == null) {
            updateFilePath = FileUtil.getUpdateApkPath(context);
            File file = new File(updateFilePath);
            if (!file.getParentFile().exists()) {
                file.getParentFile().mkdirs();
            }
        }
        return updateFilePath;
    }

    /**
     * If no file exists, a download is needed. An existing APK older than the update (for example,
     * file 3.0 against update 3.1) is deleted and re-downloaded. Otherwise the file on disk is
     * reused and the flow skips straight to installing.
     */
    public boolean needDownload() {
        String filePath = getUpdateFilePath();
        File file = new File(filePath);
        if (!file.exists()) {
            return true;
        }
        float fileVersionCode = ApkUtil.getSourceInfoVersion(filePath);
        if (Float.compare(updateInfo.versionCode, fileVersionCode) > 0) {
            new File(filePath).delete();
            return true;
        }
        return false;
    }

    /**
     * Stops the downloader and drops it; calling this again, or with no download running, does
     * nothing.
     */
    public void cancelDownload() {
        if (downloader != null) {
            downloader.cancel();
            downloader = null;
        }
    }

    /**
     * Wraps the caller's listener so that every loading, failed and complete callback is posted to
     * the UI thread, where the dialog can touch its views. start is not forwarded. complete
     * reports the target path chosen here. A null listener is allowed and simply receives nothing.
     */
    public void download(final DownloadListener listener) {
        String filePath = getInstance().getUpdateFilePath();
        downloader = new FileDownloader(filePath);
        downloader.setListener(new DownloadListener() {
            @Override
            public void start(long max) {

            }

            @Override
            public void loading(final long progress) {
                runOnUI(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.loading(progress);
                        }
                    }
                });
            }

            @Override
            public void failed(final String message) {
                runOnUI(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.failed(message);
                        }
                    }
                });
            }

            @Override
            public void complete(final String path) {
                runOnUI(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.complete(filePath);
                        }
                    }
                });
            }
        });
        downloader.download(updateInfo.updateUrl);
    }

    /**
     * The file is marked executable before the installer is launched.
     */
    public void install(Activity activity) {
        FileUtil.chmodExe(updateFilePath);
        ApkUtil.installApk(activity, updateFilePath);
    }

    public void showInstallTipDialog(final Activity activity) {

        final CHAlertDialog tipDialog = new CHAlertDialog(activity);
        tipDialog.show();
        tipDialog.setContent("安装包已经下载完成, 请立即更新应用");
        tipDialog.setCancelButton("取消", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tipDialog.dismiss();
                // Declining to install a forced update ends the game; for an optional update, init
                // simply continues.
                if (updateInfo.forceUpdate()) {
                    GameUpdateManager.getInstance().onExit();
                } else {
                    GameUpdateManager.getInstance().onDialogCloseCallBack();
                }
            }
        });
        tipDialog.setOkButton("更新", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without install permission, the user is sent through an explanation dialog to
                // the settings screen instead.
                if (GameUpdateManager.getInstance().hasInstallPermisson(activity)) {
                    GameUpdateManager.getInstance().install(activity);
                } else {
                    showInstallPermissionDialog(activity);
                }
            }
        });
    }

    public void showInstallPermissionDialog(final Activity activity) {
        final CHAlertDialog dialog = new CHAlertDialog(activity);
        dialog.show();
        dialog.setContent("安装应用需要打开未知来源权限，请去设置中开启权限");
        dialog.setCancelButton("取消", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setOkButton("设置", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                GameUpdateManager.getInstance().goToSetInstallPermission(activity);
            }
        });
    }
    public boolean hasInstallPermisson(Activity activity) {
        boolean haveInstallPermission = true;
        // Before API 26 there is no per-app install-from-unknown-sources permission, so the check
        // passes by default.
        if (Build.VERSION.SDK_INT >= 26) {
            haveInstallPermission = activity.getPackageManager().canRequestPackageInstalls();
        }
        return haveInstallPermission;
    }

    /**
     * Opens the system unknown-app-sources page for this package, then registers a result handler.
     * Each call adds another handler.
     */
    public void goToSetInstallPermission(final Activity activity) {
        Uri packageURI = Uri.parse("package:" + activity.getPackageName());
        Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageURI);
        activity.startActivityForResult(intent, REQUEST_CODE);

        SdkLifeCycle.getInstance().addOnActivityResult(new IActivityResult() {
            @Override
            public boolean activityResult(Activity activity, Intent data, int requestCode, int resultCode) {
                // Returning false leaves results with other request codes to other handlers.
                if (REQUEST_CODE != requestCode) {
                    return false;
                }

                if (resultCode == Activity.RESULT_OK) {
                    GameUpdateManager.getInstance().install(activity);
                }
                //结果未确认时再检查一次安装权限
                else {
                    if (GameUpdateManager.getInstance().hasInstallPermisson(activity)) {
                        GameUpdateManager.getInstance().install(activity);
                    } else {
                        CHToast.show(activity, "未开启安装权限");
                    }
                }
                return true;
            }
        });
    }


    /**
     * Notifies the game to exit at most once, then tears down the SDK lifecycle and stops its
     * progress display.
     */
    public void onExit() {
        if (initCallBack != null) {
            initCallBack.exit();
            initCallBack = null;
        }
        SdkLifeCycle.getInstance().onDestroy();
        SdkLifeCycle.stopProgress();
    }

    public void onDialogCloseCallBack() {
        if (initCallBack != null) {
            initCallBack.updateDialogClosed();
            initCallBack = null;
        }
    }

    private void setInitCallBack(InitCallBack initCallBack) {
        this.initCallBack = initCallBack;
    }

    /**
     * Missing keys fall back to an empty URL, force flag 0, empty content and size 0. versionCode
     * is only set when the key is present; otherwise it keeps UpdateInfo's default.
     */
    private UpdateInfo parseUpdateInfo(JSONObject json) {
        UpdateInfo updateInfo = new UpdateInfo();
        updateInfo.updateUrl = json.optString("apk_url", "");
        updateInfo.forceUpdate = json.optInt("force_update");
        updateInfo.updateContent = json.optString("version_state", "");
        if (json.has("version_code")) {
            updateInfo.versionCode = (float) json.optDouble("version_code");
        }
        updateInfo.size = json.optLong("file_size");
        return updateInfo;
    }

    /**
     * size is not persisted, so metadata restored by checkOffline keeps UpdateInfo's default size.
     */
    private void saveUpdateInfo(UpdateInfo updateInfo) {
        DataStorage.saveUpdateContent(context, updateInfo.updateContent);
        DataStorage.saveUpdateUrl(context, updateInfo.updateUrl);
        DataStorage.saveUpdateVersion(context, updateInfo.versionCode);
        DataStorage.saveUpdateForce(context, updateInfo.forceUpdate);
    }

    private UpdateInfo getOfflineUpdateInfo() {
        UpdateInfo updateInfo = new UpdateInfo();
        updateInfo.forceUpdate = DataStorage.getUpdateForce(context);
        updateInfo.versionCode = DataStorage.getUpdateVersion(context);
        updateInfo.updateContent = DataStorage.getUpdateContent(context);
        updateInfo.updateUrl = DataStorage.getUpdateUrl(context);
        return updateInfo;
    }

    /**
     * Download callbacks arrive from the downloader; posting through UIHandler moves them onto the
     * UI thread.
     */
    private void runOnUI(Runnable runnable) {
        UIHandler.post(runnable);
    }

    @Override
    public void dispose() {
        // Clearing instance makes the next getInstance call build a fresh manager and register it
        // again for exit.
        context = null;
        initCallBack = null;
        instance = null;
    }

}
