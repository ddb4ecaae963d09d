/*
 * Lazily created shared loader that fetches two balances in one request and passes the result on
 * to registered listeners. start skips the request while one is running or after a success. A
 * failed load can therefore be started again, while a successful one is reused until reset. The
 * response list gives chbBalance at index 0 and silverBalance at index 1. Listeners are notified
 * once and then removed.
 */
package com.weldeno.moduel.pay.item;

import com.weldeno.http.IRequestListener;
import com.weldeno.moduel.pay.PayRequestApi;
import com.weldeno.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class BalanceLoader implements IRequestListener<List<String>> {
    /**
     * Null means no load has started yet; isLoading and success both turn null into false.
     */
    Boolean loading;
    int chbBalance;
    int silverBalance;
    List<GetBalanceListener> listenerList;

    static BalanceLoader instance;
    Boolean loadSuccess;

    private BalanceLoader() {
    }

    public static BalanceLoader getInstance() {
        if (instance == null) {
            instance = new BalanceLoader();
        }

        return instance;
    }

    /**
     * Clears results, state and listeners, so the next start issues a new request.
     */
    public void reset() {
        loading = null;
        chbBalance = 0;
        silverBalance = 0;
        listenerList = null;
        loadSuccess = null;
    }

    public void start() {
        if (isLoading() || success()) {
            return;
        }
        loading = true;
        PayRequestApi.getBalance(1, this);
    }

    @Override
    public void success(List<String> result) {
        loading = false;
        loadSuccess = true;
        // Expects at least two numeric strings in the list.
        chbBalance = Integer.valueOf(result.get(0));
        silverBalance = Integer.valueOf(result.get(1));

        LogUtil.d("BalanceLoader success:" + chbBalance);
        successCallback();
    }

    @Override
    public void failed(int code, String error) {
        LogUtil.d("BalanceLoader failed:" + error);
        loading = false;
        loadSuccess = false;
        failedCallback(error);
    }

    public boolean isLoading() {
        if (loading == null) {
            return false;
        }
        return loading;
    }

    public boolean success() {
        if (loadSuccess == null) {
            return false;
        }
        return loadSuccess;
    }

    public int getCHBBalance() {
        return chbBalance;
    }

    public int getSilverBalance() {
        return silverBalance;
    }

    private void successCallback() {
        if (listenerList != null) {
            for (GetBalanceListener listener : listenerList) {
                listener.getBalanceSuccess();
            }
            // Cleared after notifying, so a listener must register again to hear about a later
            // load.
            listenerList.clear();
        }
    }

    private void failedCallback(String errorMsg) {
        if (listenerList != null) {
            for (GetBalanceListener listener : listenerList) {
                listener.getBalanceFailed(errorMsg);
            }
            listenerList.clear();
        }
    }

    public void setOnGetBalanceListener(GetBalanceListener listener) {
        if (listenerList == null) {
            listenerList = new ArrayList<GetBalanceListener>();
        }
        listenerList.add(listener);
    }

    public interface GetBalanceListener {
        void getBalanceSuccess();

        void getBalanceFailed(String msg);
    }
}
