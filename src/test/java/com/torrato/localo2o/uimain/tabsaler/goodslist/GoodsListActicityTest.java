/*
 * Holds helpers shared by the seller-side list tests, followed by tests of GoodsListActicity. The
 * ids, row and loadMore helpers allow for the adapter's extra header at position 0 and its
 * load-more footer at the last position. The copies and failOnce helpers change the ShopServer's
 * table rows and API handlers, so tests can build lists several pages long and make one page
 * request fail. The tests cover the sort tabs, taking goods off and putting them on the shelf,
 * retrying a failed page, and editing goods through EditGoodsAcitivity.
 */
package com.torrato.localo2o.uimain.tabsaler.goodslist;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.torrato.localo2o.AppTest;
import com.torrato.localo2o.R;
import com.torrato.localo2o.model.GoodsModel;
import com.torrato.localo2o.uimain.tabhome.goodsdetail.GoodsDetailsActivity;
import com.torrato.localo2o.uimain.tabsaler.goodslist.editgoods.EditGoodsAcitivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import shopserver.ShopServer;

public class GoodsListActicityTest extends AppTest {

    /** The goods ids of the rows, as the list (after its pull-to-refresh header) holds them. */
    public static String ids(ListView lv) {
        List<Integer> out = new ArrayList<>();
        // Starting at 1 and stopping before count - 1 skips the header and the footer. For
        // example, a count of 5 gives items 1 to 3, which is three ids.
        for (int i = 1; i < lv.getAdapter().getCount() - 1; i++) {
            out.add(((GoodsModel) lv.getAdapter().getItem(i)).goods_id);
        }
        return out.toString();
    }

    /** Row i drawn afresh, so its buttons act for that row. */
    public static View row(ListView lv, int i) {
        // The i + 1 skips the header. A null convertView makes the adapter build a new view bound
        // to that row.
        return lv.getAdapter().getView(i + 1, null, lv);
    }

    public static String text(View v, int id) {
        return text(v.findViewById(id));
    }

    public static String text(View v) {
        return ((TextView) v).getText().toString();
    }

    public static void confirm() {
        // Acts on whichever alert dialog was shown last, so call it right after the click that
        // opens one.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    /** Taps the load-more footer and waits until the list is done with it. */
    public static void loadMore(ListView lv) {
        // The footer view is fetched once, and the wait polls that same view's label until it is
        // back to its idle tap-to-load text.
        View footer = lv.getAdapter().getView(lv.getAdapter().getCount() - 1, null, lv);
        footer.performClick();
        waitFor(() -> text(footer).equals("点击加载更多"));
    }

    /** Adds n copies of the row id of table, each under the next free id. */
    public static void copies(ShopServer server, String table, String idField, int id, int n) {
        for (int i = 0; i < n; i++) {
            // Gson's deepCopy keeps the id change below from touching the source row.
            JsonObject c = server.db.find(table, idField, id).deepCopy();
            // nextId is asked again after each add, so every copy gets its own id.
            c.addProperty(idField, server.db.nextId(table, idField));
            server.db.table(table).add(c);
        }
    }

    /** From now on act/op fails the first time and finds no rows after; gives the pages asked for. */
    public static List<String> failOnce(ShopServer server, String act, String op) {
        // A concurrent list is used because the server handler fills it while the test reads it.
        List<String> asked = new CopyOnWriteArrayList<>();
        server.api(act, op, r -> {
            // Records the curpage parameter of each call, in the order the calls arrive.
            asked.add(r.param("curpage"));
            // Only the first call fails, with the message the tests then expect as a toast. Every
            // later call gets an empty array.
            if (asked.size() == 1) throw new ShopServer.Fail("网络不给力");
            return new JsonArray();
        });
        return asked;
    }

    @Test
    public void orderingsResortAndShelf() {
        loginSeededMember();
        GoodsListActicity a = Robolectric.buildActivity(GoodsListActicity.class).setup().get();
        ListView lv = a.findViewById(R.id.lv_sell_list);
        waitFor(() -> ids(lv).equals("[12, 2, 1]")); // newest first
        a.findViewById(R.id.radio1).performClick(); // sales, high to low
        waitFor(() -> ids(lv).equals("[12, 1, 2]"));
        a.findViewById(R.id.radio1).performClick(); // again: reversed here
        // Asserted at once, without waiting: the second tap reverses the rows already held.
        assertEquals("[2, 1, 12]", ids(lv));
        // Position 1 is the first row after the header, which is goods 2 in the reversed order.
        lv.performItemClick(null, 1, 0);
        Intent detail = shadowOf(a).getNextStartedActivity();
        assertEquals(GoodsDetailsActivity.class.getName(), detail.getComponent().getClassName());
        // The detail screen receives the goods as JSON in the goodsJson extra.
        assertEquals(2, ((GoodsModel) new GoodsModel().fromJson(detail.getStringExtra("goodsJson"))).goods_id.intValue());
        a.findViewById(R.id.radio2).performClick(); // storage, low to high
        waitFor(() -> ids(lv).equals("[2, 1, 12]"));
        a.findViewById(R.id.radio3).performClick(); // sold goods
        waitFor(() -> ids(lv).equals("[12, 2, 1]"));
        // Every sold row fits on the first page, so tapping the footer only brings the
        // no-more-data toast.
        lv.getAdapter().getView(lv.getAdapter().getCount() - 1, null, lv).performClick(); // load more
        waitFor(() -> "没有数据了".equals(ShadowToast.getTextOfLatestToast()));

        // Row 0 is goods 12. After the confirm, its server state becomes "0" and it leaves the
        // on-sale list.
        row(lv, 0).findViewById(R.id.btn_sale_off).performClick();
        confirm();
        waitFor(() -> ids(lv).equals("[2, 1]"));
        assertEquals("0", server.db.find("goods", "goods_id", 12).get("goods_state").getAsString());

        a.findViewById(R.id.radio4).performClick(); // off the shelf: 14 and 12
        waitFor(() -> ids(lv).equals("[14, 12]"));
        // On this tab the same button reads as the put-on-shelf action.
        assertEquals("上架", text(row(lv, 0), R.id.btn_sale_off));
        row(lv, 0).findViewById(R.id.btn_sale_off).performClick();
        confirm();
        waitFor(() -> "商品上架成功".equals(ShadowToast.getTextOfLatestToast()));
        // Checked right after the toast: the row has already been removed from the off-shelf list.
        assertEquals("[12]", ids(lv));
        assertEquals("1", server.db.find("goods", "goods_id", 14).get("goods_state").getAsString());
    }

    @Test
    public void aFailedLoadMoreIsAskedForAgain() {
        loginSeededMember();
        // The 20 copies of goods 12 plus the seeded 12, 2 and 1 make 23 goods on sale.
        copies(server, "goods", "goods_id", 12, 20); // 23 on sale
        // Goods 14 plus its 20 copies make 21 goods off the shelf.
        copies(server, "goods", "goods_id", 14, 20); // 21 off the shelf
        GoodsListActicity a = Robolectric.buildActivity(GoodsListActicity.class).setup().get();
        ListView lv = a.findViewById(R.id.lv_sell_list);
        waitFor(() -> lv.getAdapter().getCount() == 12); // 10 rows, header and footer
        for (int radio : new int[]{R.id.radio4, R.id.radio0}) {
            a.findViewById(radio).performClick();
            waitFor(() -> lv.getAdapter().getCount() == 12);
            loadMore(lv);
            // 22 is 20 rows plus the header and the footer.
            assertEquals(22, lv.getAdapter().getCount());
            // The failure is installed only after page 2 has loaded, so the request for page 3 is
            // the one that fails.
            List<String> asked = failOnce(server, "member_onsell", radio == R.id.radio4 ? "off_shelves" : "member_onsell_list");
            loadMore(lv);
            assertEquals("网络不给力", ShadowToast.getTextOfLatestToast());
            loadMore(lv);
            // Two requests for page 3 show that the failed page is asked for again rather than
            // skipped.
            assertEquals("[3, 3]", asked.toString());
        }
    }

    @Test
    public void editGoods() {
        loginSeededMember();
        GoodsListActicity a = Robolectric.buildActivity(GoodsListActicity.class).setup().get();
        ListView lv = a.findViewById(R.id.lv_sell_list);
        waitFor(() -> ids(lv).equals("[12, 2, 1]"));
        // Row 1 is goods 2, whose seeded name and price are asserted next.
        row(lv, 1).findViewById(R.id.btn_edit).performClick(); // goods 2
        Intent edit = shadowOf(a).getNextStartedActivity();
        assertEquals(EditGoodsAcitivity.class.getName(), edit.getComponent().getClassName());
        EditGoodsAcitivity e = Robolectric.buildActivity(EditGoodsAcitivity.class, edit).setup().get();
        EditText name = e.findViewById(R.id.et_name);
        assertEquals("手工水饺(猪肉白菜)", text(name));
        assertEquals("45.00", text(e.findViewById(R.id.et_price)));

        // A name of a lone space is rejected with a toast before anything is sent.
        name.setText(" ");
        e.findViewById(R.id.btn_finish).performClick();
        assertEquals("商品信息不能为空！", ShadowToast.getTextOfLatestToast());

        name.setText("水饺(大份)");
        ((EditText) e.findViewById(R.id.et_des)).setText("两斤装");
        ((EditText) e.findViewById(R.id.et_price)).setText("42.50");
        ((EditText) e.findViewById(R.id.et_storage)).setText("8");
        e.findViewById(R.id.btn_finish).performClick();
        waitFor(e::isFinishing);
        assertEquals(98, shadowOf(e).getResultCode());
        // The result is handed back by hand because the two activities were built separately.
        shadowOf(a).receiveResult(edit, 98, null);

        // The redrawn row shows the edited values with their price and storage labels.
        assertEquals("水饺(大份)", text(row(lv, 1), R.id.tv_goods_title));
        assertEquals("价格：¥42.50", text(row(lv, 1), R.id.tv_price));
        assertEquals("库存：8", text(row(lv, 1), R.id.tv_storage));
        // The description typed into et_des is stored as goods_jingle.
        assertEquals("两斤装", server.db.find("goods", "goods_id", 2).get("goods_jingle").getAsString());
    }
}
