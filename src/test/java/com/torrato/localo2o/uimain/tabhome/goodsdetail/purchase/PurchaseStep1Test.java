/*
 * Drives the checkout screen for goods 5 against the test shop server, with the seeded member
 * logged in before each test, and checks both the screen and the server's order and member rows.
 * open builds the checkout from the goods and cart extras and returns once a total is shown.
 * choosePayment and the address picker feed results back through Robolectric's shadow, as the
 * picker screens would. submitAndWaitFor taps submit and waits for one given toast. The tests
 * cover totals and freight per address, balance and points payments, the order of the submit
 * checks, and the alipay and wxpay hand-offs that answer unpaid.
 */
package com.torrato.localo2o.uimain.tabhome.goodsdetail.purchase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.torrato.localo2o.AppTest;
import com.torrato.localo2o.R;
import com.torrato.localo2o.uimain.tabmine.myaddress.MyAddressActivity;
import com.torrato.localo2o.uimain.tabmine.myorder.MyOrderActivity;
import com.torrato.localo2o.wxapi.WXPayEntryActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import shopserver.ShopServer;

public class PurchaseStep1Test extends AppTest {

    @Before
    public void login() {
        loginSeededMember();
    }

    /** Opens the checkout as the goods detail's buy button does, for goods 5 (38.00, freight 8.00 in Beijing). */
    static PurchaseStep1 open(String goodsJson, int ifCart) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PurchaseStep1.class)
                .putExtra("goodsJson", goodsJson).putExtra("ifCart", ifCart);
        PurchaseStep1 a = Robolectric.buildActivity(PurchaseStep1.class, intent).setup().get();
        // open returns only once the amount to pay has text, so each caller starts from a filled
        // checkout and reads a settled total.
        waitFor(() -> text(a, R.id.tv_need_to_pay).length() > 0);
        return a;
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static void type(Activity a, int id, String s) {
        ((EditText) a.findViewById(id)).setText(s);
    }

    /** Picks a payment method as PaymentActivity answers (request 651). */
    static void choosePayment(PurchaseStep1 a, String code, String name) {
        // This row starts PaymentActivity for a result. The assertion below makes sure it is that
        // screen and not the address picker.
        a.findViewById(R.id.LinearLayout01).performClick();
        IntentForResult req = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(PaymentActivity.class.getName(), req.intent.getComponent().getClassName());
        // The pay extra is a JSON object with payment_code and payment_name, the same shape
        // PaymentActivity returns in the payment test.
        shadowOf(a).receiveResult(req.intent, Activity.RESULT_OK,
                new Intent().putExtra("pay", "{\"payment_code\":\"" + code + "\",\"payment_name\":\"" + name + "\"}"));
    }

    static void submitAndWaitFor(Activity a, String toast) {
        // Resetting first keeps an earlier toast with the same text, such as a repeated rejection,
        // from satisfying the wait before this submit has answered.
        ShadowToast.reset();
        a.findViewById(R.id.btn_submit).performClick();
        waitFor(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
    }

    JsonObject member() {
        // Member row 1 is the logged-in member. The tests read its available_predeposit (500 at
        // start) and member_points (1000 at start).
        return server.db.find("member", "member_id", 1);
    }

    List<JsonObject> orders() {
        // The whole order table, which starts empty in each test, so its size counts the orders
        // this test's submits created.
        return server.db.table("order");
    }

    @Test
    public void checkoutShowsGoodsAddressAndFreightAndRefetchesFreightForAnotherAddress() {
        PurchaseStep1 a = open("5|1", 0);
        assertEquals("陶小白", text(a, R.id.tv_nickname));
        assertEquals("共1件含运费", text(a, R.id.tv_explain_price));
        // 38.00 goods plus 8.00 Beijing freight is 46.00.
        assertEquals("¥46.00", text(a, R.id.tv_need_to_pay));
        ListView stores = (ListView) a.findViewById(R.id.lv_order_list);
        View row = stores.getAdapter().getView(0, null, stores);
        assertEquals("海淀生活馆", ((TextView) row.findViewById(R.id.tv_store_name)).getText().toString());
        assertEquals("运费:  ¥8.00", ((TextView) row.findViewById(R.id.tv_store_freight)).getText().toString());

        a.findViewById(R.id.addressLiner).performClick();
        IntentForResult req = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(MyAddressActivity.class.getName(), req.intent.getComponent().getClassName());
        // The address picker gets request code 9 both as the result request and as an int extra.
        assertEquals(9, req.requestCode);
        assertEquals(9, req.intent.getIntExtra("requestCode", 0));
        String hangzhou = server.db.find("address", "address_id", 2).toString();
        // The answer uses result code 10 rather than RESULT_OK, and the checkout still takes it.
        // For address 2 the total moves to 54.00, which means freight of 16.00 on the same 38.00
        // goods.
        shadowOf(a).receiveResult(req.intent, 10, new Intent().putExtra("addressJson", hangzhou));
        waitFor(() -> "¥54.00".equals(text(a, R.id.tv_need_to_pay)));
        assertEquals("陶大白", text(a, R.id.tv_nickname));
    }

    @Test
    public void balanceAndPointsPayTheWholeOrder() {
        PurchaseStep1 a = open("5|1", 0);
        // 46 - 45.90 - 10 / 100.0 is 1.4e-15 in doubles, not 0.
        type(a, R.id.et_use_balance, "45.90");
        // Typing any balance reveals the pay-password row.
        assertEquals(View.VISIBLE, a.findViewById(R.id.ll_psw).getVisibility());
        type(a, R.id.payPWDET, "654321");
        type(a, R.id.jifenET, "10");
        // 45.90 of balance plus 10 points at 100 points per yuan (0.10) covers all 46.00.
        assertEquals("¥0.00", text(a, R.id.tv_need_to_pay));
        choosePayment(a, "alipay", "支付宝");

        submitAndWaitFor(a, "支付成功！");
        assertEquals(MyOrderActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertTrue(a.isFinishing());
        assertEquals(1, orders().size());
        // The order is in state 20, not the 10 that an unpaid alipay order keeps below.
        assertEquals(20, orders().get(0).get("order_state").getAsInt());
        // The seeded 500 less 45.90 leaves 454.10, and 1000 points less 10 leaves 990. The
        // tolerance absorbs double rounding.
        assertEquals(454.1, member().get("available_predeposit").getAsDouble(), 1e-9);
        assertEquals(990, member().get("member_points").getAsInt());
    }

    @Test
    public void paymentActivityListsTheMethodsAndReturnsThePickedOne() {
        PurchaseStep1 a = open("5|1", 0);
        a.findViewById(R.id.LinearLayout01).performClick();
        IntentForResult req = shadowOf(a).getNextStartedActivityForResult();
        // 651 is the request code the checkout answers PaymentActivity with.
        assertEquals(651, req.requestCode);

        PaymentActivity p = Robolectric.buildActivity(PaymentActivity.class, req.intent).setup().get();
        ListView list = (ListView) p.findViewById(R.id.lv_payment);
        waitFor(() -> list.getAdapter().getCount() == 2);
        // Position 1 is the second of the two methods. The checkout then shows its name, 微信支付.
        list.performItemClick(null, 1, 1);
        assertTrue(p.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(p).getResultCode());

        // The checkout parses the result intent PaymentActivity really set, not choosePayment's
        // hand-built JSON.
        shadowOf(a).receiveResult(req.intent, Activity.RESULT_OK, shadowOf(p).getResultIntent());
        assertEquals("微信支付", text(a, R.id.TextView01));
    }

    @Test
    public void submitChecksRunInOrderAndStopTheOrder() {
        PurchaseStep1 a = open("5|1", 0);
        // The missing payment method is the first check, hit before anything else is filled in.
        submitAndWaitFor(a, "请选择支付方式");
        choosePayment(a, "alipay", "支付宝");
        type(a, R.id.et_use_balance, "5");
        // A balance without a password is rejected next.
        submitAndWaitFor(a, "请输入支付密码");
        // The password stays typed while the balance is cleared, so the only failing check left is
        // the points.
        type(a, R.id.et_use_balance, "");
        type(a, R.id.payPWDET, "654321");
        // 2000 points exceed the member's 1000.
        type(a, R.id.jifenET, "2000");
        submitAndWaitFor(a, "积分不足！");
        // 46 points (0.46) are more than 1 % of the 45.54 left to pay; 45 points (0.45) are not.
        type(a, R.id.jifenET, "46");
        submitAndWaitFor(a, "抱歉，积分每次只能支付总金额的百分之一");
        // None of the rejected submits created an order.
        assertEquals(0, orders().size());
        type(a, R.id.jifenET, "45");
        // 45 points pass every check, so the order goes to alipay, which answers unpaid here with
        // the failure toast.
        submitAndWaitFor(a, "支付失败！");
        // The cleared balance is not charged.
        assertEquals(1, orders().size());
        assertEquals(0.0, orders().get(0).get("pd_amount").getAsDouble(), 1e-9);
        assertEquals(45, orders().get(0).get("points_amount").getAsInt());
        // The balance is still the seeded 500.
        assertEquals(500.0, member().get("available_predeposit").getAsDouble(), 1e-9);

        // With no address rows, the next checkout has no delivery address, so its submit stops at
        // the address check even though a payment is chosen.
        server.db.table("address").clear();
        PurchaseStep1 b = open("5|1", 0);
        choosePayment(b, "alipay", "支付宝");
        submitAndWaitFor(b, "请选择有效收货地址");
    }

    @Test
    public void pointsClearedAfterARejectedSubmitAreNotCharged() {
        PurchaseStep1 a = open("5|1", 0);
        choosePayment(a, "alipay", "支付宝");
        type(a, R.id.jifenET, "46");
        submitAndWaitFor(a, "抱歉，积分每次只能支付总金额的百分之一");
        // The asserts below make sure the rejected 46 does not carry into the order. Both
        // points_amount and member_points must show 0 spent.
        type(a, R.id.jifenET, "0");
        submitAndWaitFor(a, "支付失败！");
        assertEquals(0, orders().get(0).get("points_amount").getAsInt());
        assertEquals(1000, member().get("member_points").getAsInt());
    }

    @Test
    public void afterAFailedPreOrderAnAddressCanStillBePickedAndTheOrderSubmitted() {
        // Replaces the server's buy_step1 handler so that the pre-order call fails. Its message is
        // appended to the checkout's failure toast.
        server.api("member_buy", "buy_step1", r -> {
            throw new ShopServer.Fail("库存不足");
        });
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PurchaseStep1.class)
                .putExtra("goodsJson", "5|1").putExtra("ifCart", 0);
        // Built directly because open waits for a filled total, while this test waits for the
        // failure toast instead.
        PurchaseStep1 a = Robolectric.buildActivity(PurchaseStep1.class, intent).setup().get();
        waitFor(() -> "获取订单信息失败：库存不足".equals(ShadowToast.getTextOfLatestToast()));

        a.findViewById(R.id.addressLiner).performClick();
        IntentForResult req = shadowOf(a).getNextStartedActivityForResult();
        String hangzhou = server.db.find("address", "address_id", 2).toString();
        // Unlike the first test, this picker answer uses RESULT_OK, and the checkout still accepts
        // it.
        shadowOf(a).receiveResult(req.intent, Activity.RESULT_OK, new Intent().putExtra("addressJson", hangzhou));
        assertEquals("陶大白", text(a, R.id.tv_nickname));
        choosePayment(a, "alipay", "支付宝");
        submitAndWaitFor(a, "支付失败！");
        assertEquals(1, orders().size());
    }

    @Test
    public void alipayAnswersUnpaidAndTheOrderStaysUnpaid() {
        PurchaseStep1 a = open("5|1", 0);
        choosePayment(a, "alipay", "支付宝");
        submitAndWaitFor(a, "支付失败！");
        assertEquals(MyOrderActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertEquals(1, orders().size());
        assertEquals(10, orders().get(0).get("order_state").getAsInt());
        // With no balance or points, the whole 46.00 is left for online payment.
        assertEquals(46.0, orders().get(0).get("api_pay_amount").getAsDouble(), 1e-9);
    }

    @Test
    public void weChatIsAskedForTheAmountInFenAndAnswersUnpaid() {
        PurchaseStep1 a = open("5|1", 0);
        // 46.00 - 44.87 leaves 1.13 to pay online: 113 fen.
        type(a, R.id.et_use_balance, "44.87");
        type(a, R.id.payPWDET, "654321");
        choosePayment(a, "wxpay", "微信支付");
        // Drains every intent already recorded on the application, so the next one found is the
        // one that submit starts.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
        }
        a.findViewById(R.id.btn_submit).performClick();
        // Peeks without consuming, so the intent is still there to be read on the next line.
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent wx = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(WXPayEntryActivity.class.getName(), wx.getComponent().getClassName());

        // Building WXPayEntryActivity from that intent makes it answer unpaid. It shows the
        // failure toast and opens the order list.
        WXPayEntryActivity w = Robolectric.buildActivity(WXPayEntryActivity.class, wx).setup().get();
        assertEquals("支付失败！", ShadowToast.getTextOfLatestToast());
        Intent list = shadowOf(w).getNextStartedActivity();
        assertEquals(MyOrderActivity.class.getName(), list.getComponent().getClassName());
        // The default of true makes false prove that the extra was set.
        assertEquals(false, list.getBooleanExtra("paySuccess", true));
        assertEquals(10, orders().get(0).get("order_state").getAsInt());
        assertEquals(1.13, orders().get(0).get("api_pay_amount").getAsDouble(), 1e-9);
        // The 44.87 of balance is charged even though the online part stays unpaid: 500 less 44.87
        // is 455.13.
        assertEquals(455.13, member().get("available_predeposit").getAsDouble(), 1e-9);
    }
}
