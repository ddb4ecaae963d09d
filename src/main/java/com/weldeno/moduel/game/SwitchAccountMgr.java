/*
 * Reloads the account list on an async task while a loading dialog is shown. The background step
 * reads users through DataManager, inside a ManualTimer created with 500, and stores them in
 * GameParams. The post step closes the dialog and calls finish.
 */
package com.weldeno.moduel.game;

import android.app.Activity;

import com.weldeno.api.SwitchAccountCallBack;
import com.weldeno.base.AbstractAsyncTask;
import com.weldeno.external.PluginApplication;
import com.weldeno.internal.GameParams;
import com.weldeno.internal.data.DataManager;
import com.weldeno.internal.data.UserInfo;
import com.weldeno.ui.widget.LoadingDialog;
import com.weldeno.utils.ManualTimer;

import java.util.List;

public class SwitchAccountMgr extends AbstractAsyncTask<Boolean> {
    private Activity activity;
    private SwitchAccountCallBack callBack;

    public SwitchAccountMgr(Activity activity, SwitchAccountCallBack callBack) {
        this.activity = activity;
        this.callBack = callBack;
    }

    @Override
    public void onPreExecute() {
        LoadingDialog.start(activity);
    }

    @Override
    public Boolean doInBackground() {
        ManualTimer timer = new ManualTimer(500);
        timer.startTask(new Runnable() {
            @Override
            public void run() {
                DataManager dataManager = new DataManager(PluginApplication.getContext());
                List<UserInfo> user_list = dataManager.getUserList();
                GameParams.getInstance().saveUserList(user_list);
            }
        });
        // No result is produced, so onPostExecute gets no success flag.
        return null;
    }

    @Override
    public void onPostExecute(Boolean aBoolean) {
        LoadingDialog.stop();
        // finish is called whatever happened in the background step, and only when a callback was
        // given.
        if (callBack != null) {
            callBack.finish();
        }
    }
}
