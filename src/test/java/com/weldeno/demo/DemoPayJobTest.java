/*
 * One Robolectric test walks the pay flow end to end: login, enter game, the amount dialog's
 * refusals, the SDK's pay dialog and its item list, the order request, and the unpaid outcome.
 * DemoDriver does the waiting, and the in-process servers record the order request and the order's
 * paid state.
 */
package com.weldeno.demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.weldeno.stub.PayApi;
import com.weldeno.stub.SdkServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A6 pay: the amount dialog's checks, the pay dialog with its items, and an unpaid order reaching the game as failed.
 */
@RunWith(RobolectricTestRunner.class)
public class DemoPayJobTest {

    @Test
    public void payChecksTheAmountShowsThePayItemsAndReportsAnUnpaidOrderAsFailed() throws Exception {
        DemoDriver demo = new DemoDriver();
        demo.login();
        demo.enterGame(DemoDriver.newRoleId());

        demo.tap(R.id.btn_pay);
        // Both the empty answer and 0.15 are refused, each with its own toast, and neither starts
        // an activity.
        DemoDriver.answer("");
        assertTrue(DemoDriver.toastShown("不能为空"));
        demo.tap(R.id.btn_pay);
        DemoDriver.answer("0.15");
        assertTrue(DemoDriver.toastShown("请输入正确的格式"));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());

        Activity pay = demo.openPay("6");
        assertEquals("商品: 1 【钻石】", DemoDriver.text("ch_dialog_pay_game_money"));
        // Two items show at first; layout_more expands the list to eight.
        assertEquals("支付宝,微信", DemoDriver.rows());
        DemoDriver.find("layout_more").performClick();
        assertEquals("支付宝,微信,银联,微信扫码,支付宝扫码,数字人民币,畅兴宝,银币", DemoDriver.rows());
        // the amount to pay is filled in once the coupons have come
        DemoDriver.waitFor("amount", () -> "¥6.0".equals(DemoDriver.text("tv_confirm_money")));

        DemoDriver.find("ch_dailog_pay_sumbit1").performClick();
        DemoDriver.waitView("view3");
        SdkServer.Call order = SdkServer.get().lastCall("pay/pay/orderInfo");
        // The 6 entered is sent as 600 in oa.
        assertEquals("600", order.get("oa"));
        assertEquals("30", order.get("pt"));
        Intent browser = shadowOf(pay).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        // The SDK order id is whatever follows "/h5pay/" in the browser URL; the 7 skipped is that
        // marker's length.
        String sdkOrder = browser.getDataString().substring(browser.getDataString().lastIndexOf("/h5pay/") + 7);

        // Leaving through view3 reports the order as not paid; the test waits for that toast to
        // have been shown twice.
        DemoDriver.find("view3").performClick();
        DemoDriver.waitFor("failed", () -> DemoDriver.toasts("支付未完成") == 2);
        // The pay activity finishes, and the server still holds the order as unpaid.
        assertTrue(pay.isFinishing());
        assertFalse(PayApi.orders.get(sdkOrder).paid);
    }
}
