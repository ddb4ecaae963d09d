/*
 * Runs one payment for an activity entry. start shows a loading dialog and requests an order, and
 * on success payOrder checks that the chosen payment type can run. It then hides the web view,
 * registers itself under the key "Act" for result callbacks and launches PayActivity. The later
 * success or failed callback shows a toast and restores the web view, and only success also calls
 * back into the page's script.
 */
package com.weldeno.moduel.pay;

import android.app.Activity;

import com.weldeno.api.PayCallBack;
import com.weldeno.http.IRequestListener;
import com.weldeno.internal.SdkLifeCycle;
import com.weldeno.moduel.act.PayEntry;
import com.weldeno.moduel.floatview.WebViewMgr;
import com.weldeno.moduel.pay.item.IPayItem;
import com.weldeno.moduel.pay.item.PayItemFactory;
import com.weldeno.ui.act.PayActivity;
import com.weldeno.ui.widget.CHToast;
import com.weldeno.ui.widget.LoadingDialog;

public class ActPayManager implements PayCallBack {
    private Activity activity;
    private PayEntry entry;
    private WebViewMgr webViewMgr;

    public ActPayManager(Activity activity, PayEntry entry, WebViewMgr webViewMgr) {
        this.activity = activity;
        this.entry = entry;
        this.webViewMgr = webViewMgr;
    }

    public void start() {
        LoadingDialog.start(activity);
        PayRequestApi.getActOrder(entry, new IRequestListener<OrderInfo>() {
            @Override
            public void success(OrderInfo data) {
                LoadingDialog.stop();
                payOrder(data);
            }

            @Override
            public void failed(int code, String error) {
                LoadingDialog.stop();
                CHToast.show(activity, error);
            }
        });
    }

    private void payOrder(OrderInfo orderInfo) {
        IPayItem payItem = PayItemFactory.createPayItem(entry.type);
        // When prepare refuses, nothing else happens: the web view stays visible and no callback
        // is registered.
        if (!payItem.prepare(activity)) {
            return;
        }
        hideFloatDialog();
        SdkLifeCycle.getInstance().setCallBack("Act", this);
        GameMoneyInfo gameMoneyInfo = new GameMoneyInfo();
        gameMoneyInfo.money = entry.money;
        // The entry is charged as a single item whose price is the entry's money.
        gameMoneyInfo.gameMoney = 1;
        gameMoneyInfo.gameMoneyName = entry.moneyDes;
        PayActivity.lauchFromAct(activity, gameMoneyInfo, orderInfo, entry.type);
    }

    @Override
    public void success(String msg) {
        CHToast.show(activity, "支付成功");
        reshowFloatDialog();
        loadJs();
    }

    @Override
    public void failed(String msg) {
        CHToast.show(activity, msg);
        reshowFloatDialog();
    }

    private void reshowFloatDialog() {
        webViewMgr.reshow();
    }

    private void hideFloatDialog() {
        webViewMgr.hide();
    }

    private void loadJs() {
        // For msgId 7 and rewardId 3 this gives {"msg_id":7,"reward_id":3}, passed to
        // dealCardOrder as a quoted string argument.
        String json = "{\"msg_id\":" + entry.msgId + ",\"reward_id\":"
            + entry.rewardId + "}";
        webViewMgr.openUrlInMainThread("javascript:dealCardOrder('" + json + "')");
    }
}
