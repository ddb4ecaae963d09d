/*
 * Gets a generated account name from LoginRequestApi.createAutoName in doInBackground and, in
 * onPostExecute, passes it to the listener's success callback. Whatever createAutoName returns,
 * null included, goes to success, and nothing is delivered when no listener was given.
 */
package com.weldeno.moduel.login;

import com.weldeno.base.AbstractAsyncTask;
import com.weldeno.http.IRequestListener;
import com.weldeno.utils.LogUtil;

public class AutoCreateAccountTask extends AbstractAsyncTask<String> {
    private static final String TAG = "AutoCreateAccountTask";

    private IRequestListener<String> listener;

    public AutoCreateAccountTask(IRequestListener<String> l) {
        listener = l;
    }

    @Override
    public void onPreExecute() {

    }

    @Override
    public String doInBackground() {
        LogUtil.d(TAG, "doInBackground");
        return LoginRequestApi.createAutoName();
    }

    @Override
    public void onPostExecute(String result) {
        if (listener != null) {
            listener.success(result);
        }
    }
}
