/*
 * Tests the seller's order manager against orders that member 1 places through the app's own
 * models. The call helper turns a model's asynchronous callback into a blocking return. The buy
 * helper submits an order and returns the newest order row from the server. The sellerOrders
 * helper logs in as the seller and opens a tab once its rows have arrived. The tests cover paging
 * after a refresh and after a failed load, dropping a late page from a tab that was left, shipping
 * an order, changing an order's price, and answering refunds.
 */
package com.torrato.localo2o.uimain.tabsaler.ordermanager;

import static com.torrato.localo2o.uimain.tabsaler.goodslist.GoodsListActicityTest.confirm;
import static com.torrato.localo2o.uimain.tabsaler.goodslist.GoodsListActicityTest.copies;
import static com.torrato.localo2o.uimain.tabsaler.goodslist.GoodsListActicityTest.failOnce;
import static com.torrato.localo2o.uimain.tabsaler.goodslist.GoodsListActicityTest.loadMore;
import static com.torrato.localo2o.uimain.tabsaler.goodslist.GoodsListActicityTest.row;
import static com.torrato.localo2o.uimain.tabsaler.goodslist.GoodsListActicityTest.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.easemob.chatuidemo.activity.ChatActivity;
import com.google.gson.JsonObject;
import com.torrato.localo2o.AppTest;
import com.torrato.localo2o.R;
import com.torrato.localo2o.model.BaseModel;
import com.torrato.localo2o.model.MemberModel;
import com.torrato.localo2o.model.MemberOrderModel;
import com.torrato.localo2o.model.RefundModel;
import com.torrato.localo2o.model.ResultsModel;
import com.torrato.localo2o.sys.DatasStore;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.function.Consumer;

import shopserver.ShopServer;

/** Orders of store 2 (seller 13800000101), placed by member 1 through the app's models. */
public class OrderManagerActivityTest extends AppTest {

    /** Runs a model call and gives what it delivered; fails on a failure. */
    public static Object call(Consumer<BaseModel.BaseModelIB> request) {
        // A one-element array lets the anonymous callback hand its value back to this method.
        final Object[] got = {null};
        request.accept(new BaseModel.BaseModelIB() {
            public void StartOp() {}
            // A null success is recorded as "", so the wait below also ends for calls that deliver
            // nothing.
            public void successful(Object o) { got[0] = o == null ? "" : o; }
            // Any failure becomes an AssertionError that carries the server's message.
            public void failed(ResultsModel r) { throw new AssertionError(r.getErrorMsg()); }
        });
        waitFor(() -> got[0] != null);
        return got[0];
    }

    public static void login(String phone) {
        // Blocks until the login for that phone has succeeded.
        call(b -> new MemberModel().DoLogin(phone, "123456", b));
    }

    /** Member 1 buys cart ("goods_id|quantity"), paid from the balance or left unpaid; gives the order. */
    public static JsonObject buy(ShopServer server, String cart, boolean paid) {
        loginSeededMember();
        MemberModel mm = DatasStore.getCurMember();
        // The pay password is set on the member object before the order is submitted.
        mm.member_paypwd = "654321";
        MemberOrderModel om = new MemberOrderModel();
        om.address_id = 1;
        om.pd_pay = paid;
        // A paid order puts 100.0 into pd_amount, and an unpaid one puts 0.0.
        om.pd_amount = paid ? 100.0 : 0.0;
        call(b -> new MemberOrderModel().SubmitOrder(mm, om, 11, cart, b));
        List<JsonObject> orders = server.db.table("order");
        // Assumes the order just submitted was appended last to the server's order table.
        return orders.get(orders.size() - 1);
    }

    /** Seller 13800000101 opens the order manager on tab and waits for its rows. */
    static OrderManagerActivity sellerOrders(int tab, int rows) {
        // This seller login replaces the member session that buy left behind.
        login("13800000101");
        OrderManagerActivity a = Robolectric.buildActivity(OrderManagerActivity.class).setup().get();
        a.findViewById(tab).performClick();
        // The adapter is checked for null because it stays unset until the first load.
        waitFor(() -> list(a).getAdapter() != null && list(a).getAdapter().getCount() == rows + 2); // with the refresh header and load-more footer
        return a;
    }

    static ListView list(OrderManagerActivity a) {
        return a.findViewById(R.id.lv_order_manage);
    }

    /** Pulls the list down from its top far enough to refresh it. */
    static void pull(ListView lv) {
        // Drags from y = 10 down to y = 400, far enough to trigger the pull-to-refresh, then
        // releases.
        lv.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 50, 10, 0));
        lv.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 50, 400, 0));
        lv.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 50, 400, 0));
    }

    @Test
    public void refreshAndFailedLoadMoreKeepThePaging() {
        // One unpaid order plus 20 copies gives 21 rows, which is three pages of 10.
        copies(server, "order", "order_id", buy(server, "3|1", false).get("order_id").getAsInt(), 20); // 21 unpaid
        int paid = buy(server, "3|1", true).get("order_id").getAsInt();
        call(b -> new MemberOrderModel().add_refund_all(DatasStore.getCurMember().key, paid, b));
        // The refund filed for the paid order is copied 20 times, giving 21 refunds.
        copies(server, "refund", "refund_id", server.db.table("refund").get(0).get("refund_id").getAsInt(), 20);
        OrderManagerActivity a = sellerOrders(R.id.radio0, 10);
        ListView lv = list(a);
        loadMore(lv); // page 2
        // The refresh drops back to page 1, which is why the count returns to 12.
        pull(lv);
        waitFor(() -> lv.getAdapter().getCount() == 12);
        // After the refresh, the next load asks for page 2 again, so paging restarted from the
        // top.
        loadMore(lv); // page 2 again
        assertEquals(22, lv.getAdapter().getCount());

        // The failure is installed after page 2, so page 3 fails and must be asked for again.
        List<String> asked = failOnce(server, "member_sell_order", "order_list");
        loadMore(lv);
        loadMore(lv);
        assertEquals("[3, 3]", asked.toString());

        // The refund tab keeps its own paging and is checked the same way against
        // member_refund_list.
        a.findViewById(R.id.radio4).performClick(); // 退款
        waitFor(() -> lv.getAdapter().getCount() == 12);
        loadMore(lv);
        asked = failOnce(server, "member_sell_order", "member_refund_list");
        loadMore(lv);
        loadMore(lv);
        assertEquals("[3, 3]", asked.toString());
    }

    @Test
    public void aLoadMoreOfATabLeftMeanwhileIsDropped() {
        // 11 unpaid orders means the first tab has a second page holding one row.
        copies(server, "order", "order_id", buy(server, "3|1", false).get("order_id").getAsInt(), 10); // 11 unpaid
        copies(server, "order", "order_id", buy(server, "3|1", true).get("order_id").getAsInt(), 20); // 21 paid
        OrderManagerActivity a = sellerOrders(R.id.radio0, 10);
        ListView lv = list(a);
        // Index 11 is the footer when the count is 12.
        lv.getAdapter().getView(11, null, lv).performClick(); // page 2 of 待付款, answered after ...
        a.findViewById(R.id.radio1).performClick(); // ... 待发货 is chosen
        // The wait lasts until the to-ship tab shows 10 rows and its footer is idle again.
        waitFor(() -> lv.getAdapter().getCount() == 12 && text(lv.getAdapter().getView(11, null, lv)).equals("点击加载更多"));
        loadMore(lv);
        // 22 means only this tab's own page 2 was added, and the late unpaid page was not.
        assertEquals(22, lv.getAdapter().getCount()); // its page 2
    }

    @Test
    public void shipPaidOrderAndContactBuyer() {
        JsonObject order = buy(server, "3|1", true);
        OrderManagerActivity a = sellerOrders(R.id.radio1, 1); // 待发货
        View row = row(list(a), 0);
        assertEquals(order.get("order_sn").getAsString(), text(row, R.id.tv_order_number));
        row.findViewById(R.id.tv_contact_buyer).performClick();
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent chat = shadowOf(a).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        // The chat is started for the buyer's chat user id.
        assertEquals("tt13800000001", chat.getStringExtra("userId"));

        row.findViewById(R.id.btn_deliver).performClick();
        confirm();
        waitFor(() -> "发货成功".equals(ShadowToast.getTextOfLatestToast()));
        // Only the header and the footer are left, because the shipped order leaves the to-ship
        // tab.
        assertEquals(2, list(a).getAdapter().getCount());
        // order is the row object held in the server table, so the state change shows up in it
        // without reading the row again.
        assertEquals(30, order.get("order_state").getAsInt());
    }

    @Test
    public void changeThePriceOfAnUnpaidOrder() {
        JsonObject order = buy(server, "3|1", false);
        OrderManagerActivity a = sellerOrders(R.id.radio0, 1); // 待付款
        row(list(a), 0).findViewById(R.id.et_edit_money).performClick();
        Intent edit = shadowOf(a).getNextStartedActivity();
        EditPriceActivity e = Robolectric.buildActivity(EditPriceActivity.class, edit).setup().get();
        // The old price field shows order_amount as a Java double string, for example "10.0".
        assertEquals(order.get("order_amount").getAsDouble() + "", text(e.findViewById(R.id.et_goods_price)));
        ((EditText) e.findViewById(R.id.et_new_price)).setText("9.9");
        e.findViewById(R.id.tv_ok).performClick();
        waitFor(e::isFinishing);
        // The price result is handed back to the list by hand, since the two activities were built
        // separately.
        shadowOf(a).receiveResult(edit, shadowOf(e).getResultCode(), shadowOf(e).getResultIntent());
        assertEquals("¥9.9", text(row(list(a), 0), R.id.tv_money));

        loginSeededMember(); // the buyer's unpaid orders
        // The buyer's order list is read through the model to see the price as the buyer gets it.
        List<?> mine = (List<?>) call(b -> new MemberOrderModel().order_listWithKey(DatasStore.getCurMember().key, 10, 1, b));
        assertEquals(9.9, ((MemberOrderModel) mine.get(0)).order_amount, 0);
    }

    @Test
    public void agreeToOneRefundAndRefuseAnother() {
        // Two paid orders are made, and each is fully refunded.
        for (int i = 0; i < 2; i++) {
            int id = buy(server, "3|1", true).get("order_id").getAsInt();
            call(b -> new MemberOrderModel().add_refund_all(DatasStore.getCurMember().key, id, b));
        }
        // The balance is read after both payments, so only the agreed refund should change it.
        double balance = server.db.find("member", "member_id", 1).get("available_predeposit").getAsDouble();
        ListView lv = list(sellerOrders(R.id.radio4, 2)); // 退款, newest first
        row(lv, 0).findViewById(R.id.btn_agree).performClick();
        confirm();
        // Agreeing turns that row's button label into the agreed text.
        waitFor(() -> "已同意".equals(text(row(lv, 0), R.id.btn_agree)));
        row(lv, 1).findViewById(R.id.btn_refuse).performClick();
        confirm();
        waitFor(() -> "已拒绝".equals(text(row(lv, 1), R.id.btn_refuse)));
        // Once a refund is refused, that row's agree button is hidden.
        assertEquals(View.GONE, row(lv, 1).findViewById(R.id.btn_agree).getVisibility());

        loginSeededMember(); // the buyer's refund tab
        List<?> refunds = (List<?>) call(b -> new MemberOrderModel().refund_order_listWithKey(DatasStore.getCurMember().key, 1, b));
        RefundModel agreed = (RefundModel) refunds.get(0);
        // In the buyer's list, the agreed refund has seller_state 2 and refund_state 3, and the
        // refused one has seller_state 3.
        assertEquals(2, agreed.seller_state);
        assertEquals(3, agreed.refund_state);
        assertEquals(3, ((RefundModel) refunds.get(1)).seller_state);
        // The balance must rise by exactly the agreed refund amount, within 0.001.
        assertEquals(balance + agreed.refund_amount, server.db.find("member", "member_id", 1).get("available_predeposit").getAsDouble(), 0.001);
    }
}
