/*
 * Runs a task across threads: setup runs on the caller, the work runs on the shared ExeOperator
 * pool, and the result is posted back through the main-thread UIHandler.
 */
package com.weldeno.base;

import com.weldeno.internal.UIHandler;

/**
 * 异步任务：onPreExecute在调用线程执行，doInBackground在工作线程执行，onPostExecute回到主线程
 */
public abstract class AbstractAsyncTask<T> {

    public void onPreExecute() {
    }

    public abstract T doInBackground();

    public void onPostExecute(T result) {
    }

    public void execute() {
        onPreExecute();
        ExeOperator.runOnThread(new Runnable() {
            @Override
            public void run() {
                // The result goes to onPostExecute as it is, including null.
                final T result = doInBackground();
                UIHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        onPostExecute(result);
                    }
                });
            }
        });
    }
}
