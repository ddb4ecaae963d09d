/*
 * Opens the pay dialog through DemoDriver after login and enter game, then checks the listed pay
 * types, the coupon choice, the order parameters and how results reach the game. Server-side
 * PAY_SORT and PAY_DISCOUNT_DES are set before login where a test needs them and removed after
 * each test. row(i) builds the i-th row of the pay type list straight from its adapter. PayApi
 * lets a test give coupons, open a digital wallet and mark orders paid, and its order and sign
 * tables are read back for assertions.
 */
package com.weldeno.moduel.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.unionpay.UPPayStandInActivity;
import com.weldeno.demo.DemoDriver;
import com.weldeno.internal.GameParams;
import com.weldeno.stub.GameApi;
import com.weldeno.stub.PayApi;
import com.weldeno.stub.SdkServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.Arrays;

/**
 * The pay dialog's rules: which pay items it lists and in what order, which coupon it picks, what the order
 * request carries, and that only an order the test marked paid reaches the game as success.
 */
@RunWith(RobolectricTestRunner.class)
public class PayRulesTest {
    /**
     * A new DemoDriver is made for each test.
     */
    private DemoDriver demo;

    @Before
    public void start() throws Exception {
        demo = new DemoDriver();
    }

    @After
    public void clearSettings() {
        SdkServer.get().settings.remove(GameApi.PAY_SORT);
        SdkServer.get().settings.remove(GameApi.PAY_DISCOUNT_DES);
    }

    private static View row(int i) {
        ListView list = (ListView) DemoDriver.find("ch_layout_new_pay_select_type_list");
        // getView with a null convertView builds a new row view that is not attached to the list.
        return list.getAdapter().getView(i, null, list);
    }

    @Test
    public void itemsFollowPaySortWithTheLastUsedFirstAndUnionPayAnswersUnpaid() {
        // The sort list holds an unknown 99 and a repeated 42; the rows asserted below show two
        // items before "more" is clicked and three after.
        SdkServer.get().settings.put(GameApi.PAY_SORT, "[42,99,24,22,42]");
        // The discount text and recommendation flag for pay_type 22 are expected on the third row
        // once the list is expanded.
        SdkServer.get().settings.put(GameApi.PAY_DISCOUNT_DES, "[{\"pay_type\":22,\"des\":\"立减1元\",\"rcmd\":1}]");
        demo.login();
        demo.enterGame(DemoDriver.newRoleId());
        Activity pay = demo.openPay("6");
        assertEquals("支付宝扫码,银币", DemoDriver.rows());
        DemoDriver.find("layout_more").performClick();
        assertEquals("支付宝扫码,银币,银联", DemoDriver.rows());
        View union = row(2);
        TextView des2 = union.findViewById(DemoDriver.id("ch_dialog_pay_select_type_des2"));
        assertEquals("立减1元", des2.getText().toString());
        assertEquals(View.VISIBLE, union.findViewById(DemoDriver.id("rcmd")).getVisibility());

        union.performClick();
        DemoDriver.find("ch_dailog_pay_sumbit1").performClick();
        // Robolectric lists every start here, PayActivity's too (request code -1): wait for UnionPay's own
        DemoDriver.waitFor("UnionPay", () -> UPPayStandInActivity.class.getName().equals(
                shadowOf(pay).peekNextStartedActivityForResult().intent.getComponent().getClassName()));
        ShadowActivity.IntentForResult started = shadowOf(pay).getNextStartedActivityForResult();
        // The UnionPay activity is built from the recorded intent, and its result code and intent
        // are fed back to the pay activity as the activity result.
        Activity unionPay = Robolectric.buildActivity(UPPayStandInActivity.class, started.intent).setup().get();
        shadowOf(pay).receiveResult(started.intent, shadowOf(unionPay).getResultCode(), shadowOf(unionPay).getResultIntent());
        // The wait ends when the failure toast has been counted twice.
        DemoDriver.waitFor("failed", () -> DemoDriver.toasts("支付失败") == 2);

        demo.openPay("6");
        // On reopening, the last used item moves to the front of the list.
        assertEquals("银联,支付宝扫码", DemoDriver.rows());
    }

    @Test
    public void theCouponFollowsThePayTypeAndGoesWithTheOrder() throws Exception {
        demo.login();
        demo.enterGame(DemoDriver.newRoleId());
        String user = GameParams.getInstance().getUserName();
        String wechat = "W" + DemoDriver.newRoleId();
        // Amounts are in cents, so 300 shows as ¥3.0; with a ¥6 order, the coupon for pay type 30
        // (threshold 500) applies to the first row and leaves ¥3.0 to pay.
        PayApi.giveCoupon(user, "A" + wechat, "支付宝满5减3", 300, 500, "[\"30\"]");
        PayApi.giveCoupon(user, wechat, "微信立减2元", 200, 0, "[\"27\"]");
        PayApi.giveCoupon(user, "B" + wechat, "满100减10", 1000, 10000, null);
        demo.openPay("6");
        DemoDriver.waitFor("coupons", () -> "-¥3.0".equals(DemoDriver.text("ch_dialog_pay_coupon_value")));
        assertEquals("¥3.0", DemoDriver.text("tv_confirm_money"));

        // The second row takes the 200-cent coupon with no threshold, so ¥6 minus ¥2 gives ¥4.0;
        // the third row has none, so the full ¥6.0 is due.
        row(1).performClick();
        assertEquals("-¥2.0", DemoDriver.text("ch_dialog_pay_coupon_value"));
        assertEquals("¥4.0", DemoDriver.text("tv_confirm_money"));
        DemoDriver.find("layout_more").performClick();
        row(2).performClick();
        assertEquals("暂无可用", DemoDriver.text("ch_dialog_pay_coupon_value"));
        assertEquals("¥6.0", DemoDriver.text("tv_confirm_money"));

        row(1).performClick();
        DemoDriver.find("ch_dialog_pay_coupon_layout").performClick();
        // For the second row, one coupon is usable and the other two are not.
        assertEquals("可使用 (1)", DemoDriver.text("ch_layout_coupon_tv_available"));
        assertEquals("不可使用 (2)", DemoDriver.text("ch_layout_coupon_tv_unavailable"));
        DemoDriver.find("ch_dialog_pay_back").performClick();
        DemoDriver.find("ch_dailog_pay_sumbit1").performClick();
        // The order is found by its coupon code cpc, and it must carry pay type 27 and coupon
        // amount 200.
        DemoDriver.waitFor("order", () -> DemoDriver.lastCall("pay/pay/orderInfo", "cpc", wechat) != null);
        SdkServer.Call order = DemoDriver.lastCall("pay/pay/orderInfo", "cpc", wechat);
        assertEquals("27", order.get("pt"));
        assertEquals("200", order.get("cpa"));
        assertTrue(DemoDriver.waitView("ch_float_web_container") != null);
    }

    @Test
    public void onlyAnOrderTheTestMarkedPaidReachesTheGameAsSuccess() {
        demo.login();
        demo.enterGame(DemoDriver.newRoleId());
        String user = GameParams.getInstance().getUserName();
        demo.openPay("6");
        DemoDriver.find("layout_more").performClick();
        row(3).performClick();
        DemoDriver.find("ch_dailog_pay_sumbit1").performClick();
        DemoDriver.waitView("ch_qr_img");
        String sdkOrder = null;
        // The order is found as this user's unpaid order of pay type 41; if several match, the
        // last one iterated wins.
        for (java.util.Map.Entry<String, PayApi.Order> e : PayApi.orders.entrySet()) {
            if (e.getValue().user.equals(user) && e.getValue().payType == 41 && !e.getValue().paid) {
                sdkOrder = e.getKey();
            }
        }
        // Only after markPaid does btn_ok report success with the SDK order number.
        PayApi.markPaid(sdkOrder);
        DemoDriver.find("btn_ok").performClick();
        DemoDriver.waitToast("sdk订单号：" + sdkOrder);
    }

    @Test
    public void digitalRmbSignsWithTheAppliedNumberAndCodeThenAnUnpaidOrderFails() {
        demo.login();
        demo.enterGame(DemoDriver.newRoleId());
        // A fixed prefix plus four characters of a new role id makes the ID number differ between
        // runs.
        String cert = "11010119900307" + DemoDriver.newRoleId().substring(0, 4);
        PayApi.openDigitalWallet(cert, "张三", "13800138000");
        demo.openPay("6");
        DemoDriver.find("layout_more").performClick();
        row(Arrays.asList(DemoDriver.rows().split(",")).indexOf("数字人民币")).performClick();
        DemoDriver.find("ch_dailog_pay_sumbit1").performClick();
        ((EditText) DemoDriver.waitView("edit_name")).setText("张三");
        ((EditText) DemoDriver.find("edit_cart_number")).setText(cert);
        ((EditText) DemoDriver.find("edit_phone")).setText("13800138000");
        DemoDriver.find("ch_dialog_auth_ok").performClick();
        ((EditText) DemoDriver.waitView("edit_code")).setText("x");
        // 600 ms of main-looper time passes before each OK click that sends a code.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        DemoDriver.find("ch_dialog_auth_ok").performClick();
        DemoDriver.waitToast("短信验证码错误");
        // The sign request's mer_msg_tran_no keys PayApi.signs, which holds the SMS code that was
        // issued.
        String no = SdkServer.get().lastCall("pay/digitalwallet/quickSign").get("mer_msg_tran_no");
        ((EditText) DemoDriver.find("edit_code")).setText(PayApi.signs.get(no).smsCode);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        DemoDriver.find("ch_dialog_auth_ok").performClick();
        DemoDriver.waitView("ch_dialog_alert_ok").performClick();
        // The order was never marked paid, so the flow ends with two unpaid toasts and the order
        // stays unpaid.
        DemoDriver.waitFor("failed", () -> DemoDriver.toasts("订单未支付") == 2);
        String sdkOrder = SdkServer.get().lastCall("pay/digitalwallet/quickPay").get("sdk_orderno");
        assertFalse(PayApi.orders.get(sdkOrder).paid);
    }
}
