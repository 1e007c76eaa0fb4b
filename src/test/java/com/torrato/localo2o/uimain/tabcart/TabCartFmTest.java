/*
 * Drives the cart tab of MainActivity against the test shop server. Rows are written straight into
 * the server's cart table, the tab is opened or resumed, and each test waits for the store groups
 * to appear before clicking. Every store group holds its own row list, so store(i) and row(s, i)
 * index into the grouped views. The controller kept in main lets a test pause and resume the same
 * activity to make the tab reload, with Constants.isRefresh set where the change was made outside
 * the tab. Assertions check both the shown texts and the server's cart after quantity changes,
 * deletes and checkout.
 */
package com.torrato.localo2o.uimain.tabcart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.torrato.localo2o.AppTest;
import com.torrato.localo2o.Constants;
import com.torrato.localo2o.R;
import com.torrato.localo2o.model.BaseModel;
import com.torrato.localo2o.sys.DatasStore;
import com.torrato.localo2o.uimain.MainActivity;
import com.torrato.localo2o.uimain.tabhome.goodsdetail.GoodsDetailsActivity;
import com.torrato.localo2o.uimain.tabhome.goodsdetail.purchase.PurchaseStep1;
import com.torrato.localo2o.uimain.tabhome.store.StoreActivity;
import com.torrato.localo2o.uimain.tabmine.login.Login_Activity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;

public class TabCartFmTest extends AppTest {
    /**
     * Set by openCartTab; pause and resume go through it, so each reload happens in the activity
     * the helpers read from.
     */
    private ActivityController<MainActivity> main;

    /** Puts a row into the seeded member's cart on the server. */
    private int addToCart(int goodsId, int num) {
        // The store id is copied from the goods row so the tab can group the line under the right
        // store; member 1 is the seeded member whose cart the tab shows.
        JsonObject c = new JsonObject();
        // nextId gives the next free cart_id, which is returned so a caller can find and change
        // the line later, as aSuitLineShowsItsGoodsEvenWithoutSpecs does.
        int id = server.db.nextId("cart", "cart_id");
        c.addProperty("cart_id", id);
        c.addProperty("member_id", 1);
        c.addProperty("buyer_id", 1);
        c.addProperty("goods_id", goodsId);
        c.addProperty("store_id", server.db.find("goods", "goods_id", goodsId).get("store_id").getAsInt());
        c.addProperty("goods_num", num);
        server.db.table("cart").add(c);
        return id;
    }

    /**
     * Opens MainActivity straight on the cart tab, since index 2 is the cart, as MainActivityTest
     * checks.
     */
    private MainActivity openCartTab() {
        main = Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("currenIndex", 2)).setup();
        return main.get();
    }

    /**
     * The container of store groups; its child count is what the tests wait on, because loading
     * ends asynchronously.
     */
    private ViewGroup stores() {
        return (ViewGroup) main.get().findViewById(R.id.ll_cart_stores);
    }

    private View store(int i) {
        return stores().getChildAt(i);
    }

    /**
     * Rows sit inside each store group's own ll_cart_list, so a row index starts again at 0 in
     * every store.
     */
    private View row(int store, int i) {
        return ((ViewGroup) store(store).findViewById(R.id.ll_cart_list)).getChildAt(i);
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** Store 1 (东城小厨): goods 1 × 2 at 25.00 and goods 12 × 1 at 9.90; store 2 (朝阳鲜果铺): goods 3 × 1 at 12.80. */
    private MainActivity openFilledCart() {
        loginSeededMember();
        addToCart(1, 2);
        addToCart(12, 1);
        addToCart(3, 1);
        MainActivity a = openCartTab();
        // Three lines from two stores give two groups, so two children means the load has
        // finished.
        waitFor(() -> stores().getChildCount() == 2);
        return a;
    }

    @Test
    public void cartListOffersLoginListsStoresAndRowsAndSaysWhenEmpty() {
        // Logged out, the tab shows the login panel, and its button opens Login_Activity.
        DatasStore.removeCurMember();
        MainActivity a = openCartTab();
        assertEquals(View.VISIBLE, a.findViewById(R.id.ll_cart_login).getVisibility());
        a.findViewById(R.id.btn_cart_login).performClick();
        assertEquals(Login_Activity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

        loginSeededMember();
        addToCart(1, 2);
        addToCart(3, 1);
        // After logging in, a pause and resume loads the cart without the refresh flag being set.
        main.pause().resume();
        waitFor(() -> stores().getChildCount() == 2);
        assertEquals(View.GONE, a.findViewById(R.id.ll_cart_login).getVisibility());
        assertEquals("东城小厨", text(store(0), R.id.tv_store_name));
        assertEquals("手工水饺(猪肉白菜)", text(row(0, 0), R.id.tv_goods_name));
        assertEquals("规格:500克", text(row(0, 0), R.id.tv_goods_spec));
        assertEquals("¥25.0", text(row(0, 0), R.id.tv_goods_price));
        assertEquals("×2", text(row(0, 0), R.id.tv_goods_num));
        assertEquals("红富士苹果", text(row(1, 0), R.id.tv_goods_name));

        // Added to the cart elsewhere: the flag makes the tab load again.
        addToCart(12, 1);
        Constants.isRefresh = true;
        main.pause().resume();
        // Goods 12 belongs to store 1, so the reload adds a second row to the first group instead
        // of a new group.
        waitFor(() -> ((ViewGroup) store(0).findViewById(R.id.ll_cart_list)).getChildCount() == 2);

        // With the server's cart empty, the reload leaves no groups and shows the empty-cart text.
        server.db.table("cart").clear();
        Constants.isRefresh = true;
        main.pause().resume();
        waitFor(() -> stores().getChildCount() == 0);
        assertEquals(View.VISIBLE, a.findViewById(R.id.tv_cart_empty).getVisibility());
    }

    @Test
    public void aSuitLineShowsItsGoodsEvenWithoutSpecs() {
        loginSeededMember();
        int id = addToCart(1, 2);
        // The line is edited in place on the server: bl_id and bl_goods turn it into a suit of
        // goods 1 and 12 with their suit prices.
        JsonObject line = server.db.find("cart", "cart_id", id);
        line.addProperty("bl_id", 7);
        com.google.gson.JsonArray bl = new com.google.gson.JsonArray();
        for (int goods : new int[]{1, 12}) {
            JsonObject b = new JsonObject();
            b.addProperty("goods_id", goods);
            b.addProperty("bl_goods_price", goods == 1 ? 20.0 : 5.0);
            bl.add(b);
        }
        line.add("bl_goods", bl);
        openCartTab();
        waitFor(() -> stores().getChildCount() == 1);
        // 9.9 matches the list prices minus the suit prices: (25.00 - 20.0) + (9.90 - 5.0) = 9.9.
        assertEquals("优惠套装，单套直降¥9.9", text(row(0, 0), R.id.tv_suit_desc));
        android.widget.ListView suit = (android.widget.ListView) row(0, 0).findViewById(R.id.lv_multi_goods);
        assertEquals(2, suit.getAdapter().getCount());
        // Goods 12 has no spec, so its spec text is empty, and each suit member shows the line's
        // quantity of 2.
        View member = suit.getAdapter().getView(1, null, suit);
        assertEquals("中性笔套装", text(member, R.id.tv_goods_name));
        assertEquals("", text(member, R.id.tv_goods_spec));
        assertEquals("×2", text(member, R.id.tv_goods_num));
    }

    @Test
    public void selectingRowsStoresAndAllUpdatesTheTotal() {
        MainActivity a = openFilledCart();
        CheckBox all = (CheckBox) a.findViewById(R.id.cb_cart_all);
        // Selecting goods 1 × 2 gives 25.00 × 2 = 50.00; the store box stays unchecked until every
        // row of the store is selected.
        row(0, 0).findViewById(R.id.cb_goods).performClick();
        assertEquals("合计：¥50.00", text(a.getWindow().getDecorView(), R.id.tv_cart_total));
        assertEquals(false, ((CheckBox) store(0).findViewById(R.id.cb_store)).isChecked());
        // With both rows of store 1 checked, the store sum is 50.00 + 9.90 = 59.90 and the store
        // box follows its rows.
        row(0, 1).findViewById(R.id.cb_goods).performClick();
        assertEquals(true, ((CheckBox) store(0).findViewById(R.id.cb_store)).isChecked());
        assertEquals("店铺合计：59.90元", text(store(0), R.id.tv_store_sum));
        assertEquals(false, all.isChecked());
        // Checking store 2's box selects its single row, giving 59.90 + 12.80 = 72.70. With every
        // store selected, the select-all box turns on, and clicking it again clears every row and
        // the total.
        store(1).findViewById(R.id.cb_store).performClick();
        assertEquals("合计：¥72.70", text(a.getWindow().getDecorView(), R.id.tv_cart_total));
        assertEquals(true, all.isChecked());
        all.performClick();
        assertEquals("合计：¥0.00", text(a.getWindow().getDecorView(), R.id.tv_cart_total));
        assertEquals(false, ((CheckBox) row(1, 0).findViewById(R.id.cb_goods)).isChecked());
    }

    @Test
    public void quantityAndDeletesReachTheServerAndEmptyStoresLeave() {
        MainActivity a = openFilledCart();
        // The store's edit link shows the quantity and delete controls only in that store's rows.
        store(0).findViewById(R.id.tv_store_edit).performClick();
        assertEquals(View.VISIBLE, row(0, 0).findViewById(R.id.ll_goods_edit).getVisibility());
        // The new count appears only after the server answers, so the test waits for 3 and then
        // reads goods_num on the server.
        row(0, 0).findViewById(R.id.ib_goods_add).performClick();
        waitFor(() -> "3".equals(text(row(0, 0), R.id.tv_goods_num_edit)));
        assertEquals(3, server.db.find("cart", "goods_id", 1).get("goods_num").getAsInt());

        // Deleting goods 12 leaves one row in store 1, and deleting store 2's only row removes the
        // whole group.
        row(0, 1).findViewById(R.id.btn_goods_del).performClick();
        waitFor(() -> ((ViewGroup) store(0).findViewById(R.id.ll_cart_list)).getChildCount() == 1);
        assertEquals(null, server.db.find("cart", "goods_id", 12));

        store(1).findViewById(R.id.tv_store_edit).performClick();
        row(1, 0).findViewById(R.id.btn_goods_del).performClick();
        waitFor(() -> stores().getChildCount() == 1);
        assertEquals(null, server.db.find("cart", "goods_id", 3));

        // Store 2 is put back so the cart-wide delete has two groups to clear.
        addToCart(3, 1);
        Constants.isRefresh = true;
        main.pause().resume();
        waitFor(() -> stores().getChildCount() == 2);
        a.findViewById(R.id.tv_cart_edit).performClick();
        // With nothing selected, the cart-wide delete only shows a toast. After select-all, it
        // deletes every line on the server and shows the empty text.
        a.findViewById(R.id.btn_cart_delete).performClick();
        assertEquals("请选择商品", ShadowToast.getTextOfLatestToast());
        a.findViewById(R.id.cb_cart_all).performClick();
        a.findViewById(R.id.btn_cart_delete).performClick();
        waitFor(() -> stores().getChildCount() == 0);
        assertTrue(server.db.table("cart").isEmpty());
        assertEquals(View.VISIBLE, a.findViewById(R.id.tv_cart_empty).getVisibility());
    }

    @Test
    public void checkoutSendsTheSelectedRowsAndTheOrderEmptiesThem() {
        MainActivity a = openFilledCart();
        // Checking store 1 selects both of its rows, so checkout sends those two only.
        store(0).findViewById(R.id.cb_store).performClick();
        a.findViewById(R.id.btn_cart_checkout).performClick();
        Intent buy = shadowOf(a).getNextStartedActivity();
        assertEquals(PurchaseStep1.class.getName(), buy.getComponent().getClassName());
        // ifCart 1 marks a purchase from the cart. goodsJson holds one id|quantity pair per
        // selected row, here with store 1's quantities 2 and 1.
        assertEquals(1, buy.getIntExtra("ifCart", 0));
        assertEquals("1|2,2|1", buy.getStringExtra("goodsJson"));

        // The order page is built from the intent that checkout produced, so it shows the same
        // 59.90.
        PurchaseStep1 p = Robolectric.buildActivity(PurchaseStep1.class, buy).setup().get();
        TextView pay = (TextView) p.findViewById(R.id.tv_need_to_pay);
        waitFor(() -> "¥59.90".equals(pay.getText().toString()));
        ((TextView) p.findViewById(R.id.et_use_balance)).setText("59.90");
        ((TextView) p.findViewById(R.id.payPWDET)).setText("654321");
        // This view starts the payment-method picker for a result, and the test answers it
        // directly with a payment JSON.
        p.findViewById(R.id.LinearLayout01).performClick();
        shadowOf(p).receiveResult(shadowOf(p).getNextStartedActivityForResult().intent, android.app.Activity.RESULT_OK,
                new Intent().putExtra("pay", "{\"payment_code\":\"alipay\",\"payment_name\":\"支付宝\"}"));
        p.findViewById(R.id.btn_submit).performClick();
        waitFor(p::isFinishing);
        // Submitting the order removes the two ordered lines from the server's cart and leaves
        // store 2's line, which the resumed tab then shows alone.
        assertEquals(1, server.db.table("cart").size());

        main.pause().resume();
        waitFor(() -> stores().getChildCount() == 1);
        assertEquals("朝阳鲜果铺", text(store(0), R.id.tv_store_name));
    }

    @Test
    public void rowOpensTheGoodsAndStoreNameOpensTheStore() {
        MainActivity a = openFilledCart();
        row(1, 0).performClick();
        Intent goods = shadowOf(a).getNextStartedActivity();
        assertEquals(GoodsDetailsActivity.class.getName(), goods.getComponent().getClassName());
        assertTrue(goods.getStringExtra("goodsJson").contains("\"goods_id\":3"));
        store(1).findViewById(R.id.ll_store).performClick();
        Intent store = shadowOf(a).getNextStartedActivity();
        assertEquals(StoreActivity.class.getName(), store.getComponent().getClassName());
        assertTrue(store.getStringExtra("store").contains("\"store_id\":2"));
    }

    @Test
    public void aQuantityChangeOrListLoadThatCannotReachTheServerEndsItsLoading() throws Exception {
        openFilledCart();
        // Binding port 0 and then closing the socket leaves a local port with no listener, so the
        // app's later requests are refused.
        try (ServerSocket closed = new ServerSocket(0)) {
            BaseModel.HOSTIP = "127.0.0.1:" + closed.getLocalPort();
        }
        store(0).findViewById(R.id.tv_store_edit).performClick();
        row(0, 0).findViewById(R.id.ib_goods_add).performClick();
        // The loading dialog of the quantity request must close on failure, and the count stays at
        // 2 because the server never confirmed 3.
        android.app.Dialog quantity = ShadowDialog.getLatestDialog();
        waitFor(() -> !quantity.isShowing());
        assertEquals("2", text(row(0, 0), R.id.tv_goods_num_edit));

        Constants.isRefresh = true;
        main.pause().resume();
        // The list reload opens a new dialog, which also has to close after its request fails.
        android.app.Dialog list = ShadowDialog.getLatestDialog();
        assertTrue(list != quantity);
        waitFor(() -> !list.isShowing());
    }
}
