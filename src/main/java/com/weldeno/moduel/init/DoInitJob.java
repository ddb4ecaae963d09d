/*
 * Runs the SDK's start-up sequence for an activity. prepare records screen parameters, then
 * startLoad makes sure an oaid value is known or being fetched before startLoad2 continues.
 * startLoad2 scans the clipboard for invite text and builds an InitMgr. It runs InitMgr's
 * permission-free loading, then hands control to PermissionHelper, whose finish callback calls
 * InitMgr.execute to run the rest. A stored oaid-load flag limits the 300 ms wait to the first
 * start without an oaid; later starts continue at once.
 */
package com.weldeno.moduel.init;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.TextUtils;

import com.weldeno.external.PluginApplication;
import com.weldeno.internal.PermissionHelper;
import com.weldeno.internal.SdkParams;
import com.weldeno.internal.UIHandler;
import com.weldeno.internal.data.DataStorage;
import com.weldeno.internal.data.ScreenParams;
import com.weldeno.utils.LogUtil;

/**
 * Desc 执行init
 */
public class DoInitJob {

    private static final String TAG = "DoInitJob";

    Activity activity;
    Context context;
    /**
     * Created in startLoad2 before permissionHelper.start, because the permission callback reads
     * it to launch the remaining init work.
     */
    InitMgr initMgr;

    public DoInitJob(Activity activity) {
        this.activity = activity;
        // The activity is kept only for ScreenParams; storage, clipboard and helpers all use the
        // application-wide context.
        this.context = PluginApplication.getContext();
    }

    /**
     * 准备初始化工作
     */
    public void prepare() {
        // 屏幕参数初始化
        ScreenParams.init(activity);
        startLoad();
    }

    private void startLoad() {
        LogUtil.d(TAG, "startLoad");
        // Two stored strings pick the branch: a cached oaid, and a flag that is written as "1" the
        // first time loading starts.
        String oaid = DataStorage.getOaid(context);
        String oaid_load = DataStorage.getOaidLoad(context);
        // No cached oaid: MiitHelper starts an asynchronous fetch that stores the value when its
        // callback fires.
        if (TextUtils.isEmpty(oaid)) {
            MiitHelper.init(context);
            // First start without an oaid: set the flag, then wait 300 ms on the UI handler so the
            // fetch has time to report. On later starts the wait is skipped and loading does not
            // wait for the fetch.
            if (TextUtils.isEmpty(oaid_load)) {
                LogUtil.d(TAG, "延迟执行startLoad2");
                DataStorage.saveOaidLoad(context, "1");
                UIHandler.postDelay(new Runnable() {
                    @Override
                    public void run() {
                        startLoad2();
                    }
                }, 300);
            } else {
                startLoad2();
            }
        } else {
            // A cached oaid is handed straight to MiitHelper, so no fetch is started.
            MiitHelper.setsOaid(oaid);
            if (TextUtils.isEmpty(oaid_load)) {
                DataStorage.saveOaidLoad(context, "1");
            }
            startLoad2();
        }
    }

    private void startLoad2() {
        LogUtil.d(TAG, "startLoad2");
        // The clipboard is scanned before InitMgr exists, so any invite text is already in
        // SdkParams when the permission-free load runs.
        setClipboard();
        initMgr = new InitMgr();
        // Only the steps that need no permission run now; the task's pre, background and post
        // steps start only once the permission flow reports it has finished.
        initMgr.loadWithoutPermission();
        PermissionHelper permissionHelper = new PermissionHelper(PluginApplication.getContext(), new PermissionHelper.CallBack() {
            @Override
            public void permissionRequestFinish() {
                if (initMgr != null) {
                    initMgr.execute();
                }
            }
        });
        permissionHelper.start();
    }


    /**
     * 从剪贴板内获取渠道数据
     */
    private void setClipboard() {
        // Items are checked in order. The first text starting with one of the two invite prefixes
        // is saved, the clipboard is replaced with empty plain text, and scanning stops. Any
        // clipboard failure is only logged, and init goes on.
        try {
            ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            if (clipboard != null) {
                ClipData clipData = clipboard.getPrimaryClip();
                if (clipData == null || clipData.getItemCount() == 0) {
                    LogUtil.e(TAG, "剪切板为空");
                } else {
                    for (int i = 0; i < clipData.getItemCount(); i++) {
                        ClipData.Item item = clipData.getItemAt(i);
                        CharSequence itemText = item.getText();
                        if(itemText!=null){
                            String clipText = itemText.toString();
                            LogUtil.d("剪切板内容", clipText);
                            // sdk渠道数据
                            if(!TextUtils.isEmpty(clipText) && clipText.startsWith("ch_invite_code")){
                                SdkParams.getInstance().saveClipData(clipText);
                                // 清空剪切板数据，防止接入方读取
                                clipboard.setPrimaryClip(ClipData.newPlainText("", ""));
                                break;
                            }else if(!TextUtils.isEmpty(clipText) && clipText.startsWith("ch_invite_wz_code")){
                                SdkParams.getInstance().saveClipDataRedPacket(clipText);
                                // 清空剪切板数据，防止接入方读取
                                clipboard.setPrimaryClip(ClipData.newPlainText("", ""));
                                break;
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            LogUtil.e(e, "setClipboard");
        }
    }

}
