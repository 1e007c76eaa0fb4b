/*
 * Exercises the member's order list against the test server that AppTest provides. Orders are
 * placed through the same model call the checkout uses, and the screen is built with Robolectric.
 * Each test drives the state tabs, row buttons and dialogs, and the screens those buttons start,
 * then checks both the shown list and the rows stored in server.db. The fields a and lv are set by
 * open(), so every list helper must run after it. Server answers arrive asynchronously and are
 * awaited with waitFor, mostly on the loading indicator going away or on a toast's text.
 */
package com.torrato.localo2o.uimain.tabmine.myorder;

import static com.torrato.localo2o.uimain.tabsaler.goodslist.GoodsListActicityTest.copies;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.torrato.localo2o.AppTest;
import com.torrato.localo2o.R;
import com.torrato.localo2o.model.BaseModel;
import com.torrato.localo2o.model.GoodsModel;
import com.torrato.localo2o.model.MemberModel;
import com.torrato.localo2o.model.MemberOrderModel;
import com.torrato.localo2o.model.ResultsModel;
import com.torrato.localo2o.sys.DatasStore;
import com.torrato.localo2o.uimain.tabhome.goodsdetail.purchase.PaymentActivity;
import com.torrato.localo2o.uimain.tabmine.myorder.evaluation.GoodsEvaluation;
import com.torrato.localo2o.uimain.tabmine.myorder.orderdetail.MyOrderDetailActivity;
import com.torrato.localo2o.wxapi.WXPayEntryActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.function.Consumer;

public class MyOrderActivityTest extends AppTest {
    /**
     * The goods id that buy() puts in the "id|quantity" string SubmitOrder takes, and that the
     * comment lookup reads; one bag with freight totals 17.80, the amount the refund tab shows.
     */
    private static final int APPLES = 3; // 红富士苹果 ¥12.80 of 朝阳鲜果铺 (seller 13800000101), freight ¥5.00

    /**
     * The screen under test and its order list, both set by open() and null until it runs.
     */
    private MyOrderActivity a;
    private ListView lv;

    @Before
    public void login() {
        // Each test starts as the seeded member, whose session buy() and sellerKey() read from
        // DatasStore.
        loginSeededMember();
    }

    /** Runs a model request and waits for its answer; a failure fails the test. */
    private static Object call(Consumer<BaseModel.BaseModelIB> request) {
        // A one-element array carries the answer out of the anonymous callback. Null means no
        // answer yet, so a successful null is stored as "" to let the wait below end.
        final Object[] out = {null};
        request.accept(new BaseModel.BaseModelIB() {
            public void StartOp() {
            }

            public void successful(Object o) {
                out[0] = o == null ? "" : o;
            }

            public void failed(ResultsModel r) {
                // A server error becomes an AssertionError with the server's message instead of an
                // answer.
                throw new AssertionError(r.getErrorMsg());
            }
        });
        waitFor(() -> out[0] != null);
        return out[0];
    }

    /** Buys one bag of apples as the checkout does: paid from the balance, or left to pay online after using points. */
    private int buy(boolean fromBalance, int points) {
        MemberModel me = DatasStore.getCurMember();
        me.member_paypwd = "654321";
        MemberOrderModel om = new MemberOrderModel();
        om.address_id = 1;
        om.pd_pay = fromBalance;
        // With fromBalance the order offers 100.0 of the balance, more than its 17.80 total; an
        // online order uses none and stays unpaid, in state 10.
        om.pd_amount = fromBalance ? 100.0 : 0.0;
        // Points are used only when a positive amount is given; the cancel test shows 500 points
        // taken when the order is placed.
        om.points_pay = points > 0;
        om.points_amount = points;
        call(b -> new MemberOrderModel().SubmitOrder(me, om, 11, APPLES + "|1", b));
        // The id just given out is one less than the table's next id, which holds only while the
        // submitted order is the last row added to the order table.
        return server.db.nextId("order", "order_id") - 1;
    }

    /** The seller's session, from the app's login; the member stays logged in. */
    private static String sellerKey() {
        MemberModel me = DatasStore.getCurMember();
        // The member saved above is put back after this login, so the screen keeps the member's
        // session while the seller's key serves seller-side calls.
        MemberModel seller = (MemberModel) call(b -> new MemberModel().DoLogin("13800000101", "123456", b));
        DatasStore.setCurMember(me);
        return seller.key;
    }

    private JsonObject order(int id) {
        return server.db.find("order", "order_id", id);
    }

    /** Opens my orders as the mine tab does (no extras), on its first tab. */
    private void open() {
        // setup() takes the screen through create, start and resume with no extras; loaded() then
        // waits for the first page.
        a = Robolectric.buildActivity(MyOrderActivity.class).setup().get();
        lv = a.findViewById(R.id.lv_my_order_list);
        loaded();
    }

    private void loaded() {
        // The loading indicator going to GONE marks an answered request; every helper that reloads
        // the list ends with this wait.
        waitFor(() -> a.findViewById(R.id.indicator_loading).getVisibility() == View.GONE);
    }

    private void tab(int radio) {
        // Tapping a state radio button reloads the list for that state. In these tests radio1
        // holds paid orders, radio2 shipped ones, radio3 finished ones and radio4 refunds.
        a.findViewById(radio).performClick();
        loaded();
    }

    private ListAdapter rows() {
        // The ListView wraps its adapter in a HeaderViewListAdapter for the refresh header and the
        // load-more footer; the wrapped adapter counts and indexes orders only.
        return ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter();
    }

    private View row(int i) {
        // Builds a fresh view for the i-th order on each call, so a click on it acts on that
        // order's data, not on a view already on screen.
        return rows().getView(i, null, lv);
    }

    private String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static void confirm() {
        // Presses the positive button of the most recent alert dialog, so it must follow the
        // action that opened one.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private static void toast(String text) {
        // ShadowToast keeps only the latest text, so an earlier toast with the same text would end
        // this wait at once; the payment test resets it before each try.
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    private void pullDown() {
        // A 390-pixel drag downwards from near the top of the list, sent as down, move and up
        // events 50 ms apart, is what these tests rely on to set off the pull-to-refresh.
        long t = SystemClock.uptimeMillis();
        lv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 10, 0));
        lv.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 50, 400, 0));
        lv.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 50, 400, 0));
        loaded();
    }

    private void loadMore(int rowsAfter) {
        // The outer adapter's last position comes after the header and the loaded orders. With 10
        // orders it is position 11, and clicking it asks for the next page; the wait ends when the
        // wrapped count reaches rowsAfter.
        lv.getAdapter().getView(lv.getAdapter().getCount() - 1, null, lv).performClick(); // the footer
        waitFor(() -> rows().getCount() == rowsAfter);
    }

    private static Intent nextStarted(Class<? extends Activity> c) {
        // Takes the next activity started through the application, not through a, and checks its
        // class before handing back the intent.
        Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(c.getName(), i.getComponent().getClassName());
        return i;
    }

    @Test
    public void ordersByStateWithLoadMoreAndPullToRefresh() {
        // Eleven unpaid orders fill a page of 10 plus one on page 2; the one paid order shows only
        // on the paid tab.
        for (int i = 0; i < 11; i++) buy(false, 0);
        int paid = buy(true, 0);
        open();
        assertEquals(10, rows().getCount());
        assertEquals("待付款", text(row(0), R.id.tv_order_state));
        loadMore(11);
        // Refreshing brings the list back to its first 10 rows instead of keeping the 11 loaded.
        pullDown();
        assertEquals(10, rows().getCount());
        loadMore(11); // after a refresh, paging starts again at page 2
        tab(R.id.radio1);
        assertEquals(1, rows().getCount());
        assertEquals(paid, ((MemberOrderModel) rows().getItem(0)).order_id.intValue());
    }

    @Test
    public void aLoadMoreOfATabLeftMeanwhileIsDropped() {
        // With the copies, each of the two states has 11 orders, so each tab has a page 2.
        copies(server, "order", "order_id", buy(false, 0), 10); // 11 unpaid
        copies(server, "order", "order_id", buy(true, 0), 10); // 11 paid
        open();
        // The footer is clicked without waiting, so the unpaid tab's page-2 request is still open
        // when the tab changes.
        lv.getAdapter().getView(lv.getAdapter().getCount() - 1, null, lv).performClick(); // page 2 of 待付款, answered after ...
        a.findViewById(R.id.radio1).performClick(); // ... 已付款 is chosen
        // The wait holds only once the paid tab shows exactly 10 rows, its first in state 20, with
        // the footer at outer position 11 still offering more. Had the late unpaid page been
        // appended, the count would be 11.
        waitFor(() -> rows().getCount() == 10 && ((MemberOrderModel) rows().getItem(0)).order_state == 20
                && ((TextView) lv.getAdapter().getView(11, null, lv)).getText().toString().equals("点击加载更多"));
        // The paid tab's own page 2 then loads as usual.
        loadMore(11); // its page 2
    }

    @Test
    public void onlinePaymentOfAnUnpaidOrderAnswersUnpaid() {
        int id = buy(false, 0);
        open();
        for (int way = 0; way < 2; way++) { // 支付宝, then 微信支付
            // Cleared on each pass so the failure toast from the first pass cannot end the wait in
            // the second.
            ShadowToast.reset();
            row(0).findViewById(R.id.btn_pay).performClick();
            IntentForResult started = shadowOf(a).getNextStartedActivityForResult();
            // The row starts the payment screen for a result with request code 111.
            assertEquals(111, started.requestCode);
            PaymentActivity pay = Robolectric.buildActivity(PaymentActivity.class, started.intent).setup().get();
            ListView ways = pay.findViewById(R.id.lv_payment);
            // The payment screen lists its two payment ways once loaded; item position way picks
            // one.
            waitFor(() -> ways.getAdapter().getCount() == 2);
            ways.performItemClick(null, way, way);
            shadowOf(a).clearNextStartedActivities();
            // Robolectric does not pass results between separately built activities, so the
            // payment screen's result is handed back to the order list here.
            shadowOf(a).receiveResult(started.intent, shadowOf(pay).getResultCode(), shadowOf(pay).getResultIntent());
            if (way == 1) {
                // For WeChat Pay the result starts WXPayEntryActivity. That screen is then built
                // from its intent and must start MyOrderActivity with a paySuccess extra.
                waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
                Robolectric.buildActivity(WXPayEntryActivity.class, nextStarted(WXPayEntryActivity.class)).setup();
                assertTrue(nextStarted(MyOrderActivity.class).hasExtra("paySuccess"));
            }
            // Both ways end with the payment-failed toast and leave the order in the list and in
            // state 10.
            toast("支付失败！");
            assertEquals(1, rows().getCount());
            assertEquals(10, order(id).get("order_state").getAsInt());
        }
    }

    @Test
    public void cancellingAnUnpaidOrderGivesThePointsBack() {
        // The 500 points spent on the order leave the member 500.
        int id = buy(false, 500);
        assertEquals(500, server.db.find("member", "member_id", 1).get("member_points").getAsInt());
        open();
        row(0).findViewById(R.id.tv_cancel).performClick();
        confirm();
        toast("订单已成功取消");
        assertEquals(0, rows().getCount());
        // State 0 marks a cancelled order, and the 500 points come back to make 1000.
        assertEquals(0, order(id).get("order_state").getAsInt());
        assertEquals(1000, server.db.find("member", "member_id", 1).get("member_points").getAsInt());
    }

    @Test
    public void refundGoesToTheRefundTabWithTheSellersAnswerAndCanThenBeDeleted() {
        int id = buy(true, 0);
        open();
        tab(R.id.radio1);
        // On the paid tab the same cancel control is labelled as a refund.
        assertEquals("退款", text(row(0), R.id.tv_cancel));
        row(0).findViewById(R.id.tv_cancel).performClick();
        confirm();
        toast("提交退款申请成功，等待卖家处理。");
        assertEquals(0, rows().getCount());
        tab(R.id.radio4);
        assertEquals("卖家处理中", text(row(0), R.id.tv_order_state));
        // The refund shows the order total, 12.80 for the apples plus 5.00 freight, written
        // without a trailing zero.
        assertEquals("¥17.8", text(row(0), R.id.tv_order_store_price));

        int refund = server.db.find("refund", "order_id", id).get("refund_id").getAsInt();
        String seller = sellerKey();
        // refund_examine is a seller action, so it runs with the seller's key.
        call(b -> new MemberOrderModel().refund_examine(seller, refund, 2, b)); // the seller agrees
        // The screen shows the seller's answer only after the list is reloaded.
        pullDown();
        assertEquals("退款成功", text(row(0), R.id.tv_order_state));
        // The 17.80 paid from the balance is back, restoring the seeded 500.0.
        assertEquals(500.0, server.db.find("member", "member_id", 1).get("available_predeposit").getAsDouble(), 1e-9);
        row(0).findViewById(R.id.ib_delete).performClick();
        confirm();
        toast("删除订单成功");
        assertEquals(0, rows().getCount());
        // Deleting hides the order from the list and sets delete_state to 1, while the row stays
        // in the table.
        assertEquals(1, order(id).get("delete_state").getAsInt());
    }

    @Test
    public void confirmingReceiptMovesAShippedOrderToDone() {
        int id = buy(true, 0);
        String seller = sellerKey();
        // Shipping runs with the seller's key. The shipped order then shows on radio2, with its
        // button relabelled to confirm receipt.
        call(b -> new MemberOrderModel().SendOut(seller, id, b));
        open();
        tab(R.id.radio2);
        assertEquals("确认收货", text(row(0), R.id.btn_pay));
        row(0).findViewById(R.id.btn_pay).performClick();
        confirm();
        toast("商品确认收货成功");
        assertEquals(0, rows().getCount());
        // State 40 marks a finished order, which then shows on radio3.
        assertEquals(40, order(id).get("order_state").getAsInt());
        tab(R.id.radio3);
        assertEquals(1, rows().getCount());
    }

    @Test
    public void evaluatingADoneOrderMarksItAndTheGoodsCommentsShowIt() {
        int id = buy(true, 0);
        String seller = sellerKey();
        // The order is shipped by the seller and received by the member through the models, so it
        // starts on radio3 waiting for a review.
        call(b -> new MemberOrderModel().SendOut(seller, id, b));
        call(b -> new MemberOrderModel().order_receiveWithKey(DatasStore.getCurMember().key, id, b));
        open();
        tab(R.id.radio3);
        row(0).findViewById(R.id.btn_pay).performClick(); // 评价
        IntentForResult started = shadowOf(a).getNextStartedActivityForResult();
        GoodsEvaluation e = Robolectric.buildActivity(GoodsEvaluation.class, started.intent).setup().get();
        assertEquals("红富士苹果", ((TextView) e.findViewById(R.id.tv_goods_title)).getText().toString());
        ((RatingBar) e.findViewById(R.id.rb_goods_rate)).setRating(4);
        ((EditText) e.findViewById(R.id.et_goods_comments)).setText("很新鲜");
        e.findViewById(R.id.btn_submit).performClick();
        waitFor(e::isFinishing);
        assertEquals("评论成功", ShadowToast.getTextOfLatestToast());
        // Once the review screen's result code is handed back, the row hides its review button and
        // shows the order state instead.
        shadowOf(a).receiveResult(started.intent, shadowOf(e).getResultCode(), null);
        assertEquals(View.GONE, row(0).findViewById(R.id.btn_pay).getVisibility());
        assertEquals(View.VISIBLE, row(0).findViewById(R.id.tv_order_state).getVisibility());

        @SuppressWarnings("unchecked")
        ArrayList<GoodsModel.evaluation> comments = (ArrayList<GoodsModel.evaluation>) call(b -> new GoodsModel().goods_evaluation(APPLES, 1, b));
        // The goods' comment list, read through its own model call, has the submitted text and
        // 4-star score as its first entry.
        assertEquals("很新鲜", comments.get(0).getGeval_content());
        assertEquals(4.0, comments.get(0).getGeval_scores(), 0);
    }

    @Test
    public void tappingAnOrderOpensItsDetailAndContactOpensTheSellersChat() {
        buy(false, 0);
        open();
        lv.performItemClick(row(0), 1, 1); // the list's header takes position 0
        Intent opened = nextStarted(MyOrderDetailActivity.class);
        MyOrderDetailActivity d = Robolectric.buildActivity(MyOrderDetailActivity.class, opened).setup().get();
        View detail = d.findViewById(android.R.id.content);
        assertEquals("待付款", text(detail, R.id.tv_oder_state));
        // The detail writes money with two decimals, unlike the list's ¥17.8.
        assertEquals("订单金额（含运费）:  ¥17.80", text(detail, R.id.tv_order_amount));
        assertEquals("运费:  ¥5.00", text(detail, R.id.tv_order_freight));
        assertEquals("陶小白", text(detail, R.id.tv_nickname));
        assertEquals("北京市 北京市 朝阳区 建国路 88 号 5 层", text(detail, R.id.tv_address));
        ListView goods = d.findViewById(R.id.lv_order_store_list);
        assertEquals("x1", text(goods.getAdapter().getView(0, null, goods), R.id.tv_goods_num));
        // without "from" the detail opens all the same, with the layout's contact label
        Intent noFrom = new Intent(opened);
        // Only the "from" extra is dropped from a copy of the same intent, so the detail is shown
        // to open without it.
        noFrom.removeExtra("from");
        View plain = Robolectric.buildActivity(MyOrderDetailActivity.class, noFrom).setup().get().findViewById(android.R.id.content);
        assertEquals("待付款", text(plain, R.id.tv_oder_state));
        assertEquals("联系卖家", text(plain, R.id.tv_contact_saler));

        // Both the detail's contact control and the row's own one must open the chat with the
        // seller.
        for (View contact : new View[]{d.findViewById(R.id.tv_contact_saler), row(0).findViewById(R.id.tv_contact_saler)}) {
            contact.performClick();
            waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
            Intent chat = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertTrue(chat.getComponent().getClassName().endsWith(".ChatActivity"));
            // The chat user id is the seller's mobile with a "tt" prefix.
            assertEquals("tt13800000101", chat.getStringExtra("userId"));
        }
    }
}
