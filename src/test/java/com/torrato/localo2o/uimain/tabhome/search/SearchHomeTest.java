/*
 * Exercises the goods search screen in Beijing (area 11) against the test shop server. The static
 * helpers read list rows through their adapters, tap rows after laying out, drag a finger, copy
 * seeded goods and reach the picker fragments' lists, and the map test reuses them. The first test
 * walks the whole flow in order, so each step starts from the filters the previous one left:
 * paging, pull-down reload, class, district, sort, keyword and opening a detail. The second test
 * rebinds the district picker with areas that do not include the stored one.
 */
package com.torrato.localo2o.uimain.tabhome.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.model.LatLng;
import com.google.gson.JsonObject;
import com.torrato.localo2o.AppTest;
import com.torrato.localo2o.R;
import com.torrato.localo2o.model.AreaModel;
import com.torrato.localo2o.model.GoodsModel;
import com.torrato.localo2o.sys.DatasStore;
import com.torrato.localo2o.uimain.tabhome.goodsdetail.GoodsDetailsActivity;
import com.torrato.localo2o.widgets.classeschoosefrm.WholeCityFrm;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import shopserver.ShopServer;

public class SearchHomeTest extends AppTest {

    @Before
    public void inBeijing() {
        DatasStore.setSelectedState(new AreaModel(11, "北京市"));
        DatasStore.setSelectArea(new AreaModel(11, "北京市"));
        DatasStore.setCurLatLng(new LatLng(0, 0));
    }

    /** Data rows of a list, as the screen's adapter draws them (title view's text). */
    public static List<String> titles(AbsListView lv, int titleId) {
        android.widget.ListAdapter a = lv.getAdapter();
        // Unwrapping drops header and footer, so only data rows are counted and titled.
        if (a instanceof HeaderViewListAdapter) a = ((HeaderViewListAdapter) a).getWrappedAdapter();
        List<String> out = new ArrayList<>();
        // Each row is inflated fresh with getView, which reads what the adapter would draw even
        // for rows off screen.
        for (int i = 0; i < a.getCount(); i++) out.add(((TextView) a.getView(i, null, lv).findViewById(titleId)).getText().toString());
        return out;
    }

    public static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Lays the screen out, then taps the row at an adapter position. */
    public static void tapRow(ListView lv, int position) {
        // Idling first lays the list out so that getChildAt finds the row.
        shadowOf(Looper.getMainLooper()).idle();
        // Child indexes count from the first visible row. For position 2 with row 0 at the top,
        // that is child 2.
        lv.performItemClick(lv.getChildAt(position - lv.getFirstVisiblePosition()), position, lv.getItemIdAtPosition(position));
        // Idling after the click runs whatever the tap posted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A finger drag over a view, from one height to another. */
    public static void drag(View v, float fromY, float toY) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, fromY, 0));
        // There are 40 moves 10 ms apart, ending at 400 ms, with x fixed at 50. For 5 to 400, each
        // move goes down 9.875 px.
        for (int k = 1; k <= 40; k++) v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * k, MotionEvent.ACTION_MOVE, 50, fromY + (toY - fromY) * k / 40, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 420, MotionEvent.ACTION_UP, 50, toY, 0));
    }

    /** Copies of a seeded goods row under new ids. */
    public static void addCopies(ShopServer server, int goodsId, int n) {
        for (int k = 0; k < n; k++) {
            // A deep copy keeps the seeded row untouched. Each copy gets the table's next free
            // goods_id.
            JsonObject c = server.db.find("goods", "goods_id", goodsId).deepCopy();
            c.addProperty("goods_id", server.db.nextId("goods", "goods_id"));
            server.db.table("goods").add(c);
        }
    }

    /** A list of one of the screen's picker fragments. */
    public static ListView panelList(android.app.Activity a, int fragmentId, int listId) {
        return (ListView) a.getFragmentManager().findFragmentById(fragmentId).getView().findViewById(listId);
    }

    private static View footer(ListView lv) {
        // The last position of the outer adapter is the list's footer, so it is clicked here
        // rather than the wrapped data adapter.
        return lv.getAdapter().getView(lv.getAdapter().getCount() - 1, null, lv);
    }

    @Test
    public void searchWithClassDistrictSortPagingAndDetail() throws InterruptedException {
        addCopies(server, 12, 4); // 12 goods on sale in 北京市: one page of 10, then 2 more
        SearchHome a = Robolectric.buildActivity(SearchHome.class).setup().get();
        ListView lv = a.findViewById(R.id.lv_search);
        waitFor(() -> titles(lv, R.id.tv_goods_title).size() == 10);
        assertEquals("红富士苹果", titles(lv, R.id.tv_goods_title).get(0)); // best sellers first

        footer(lv).performClick(); // pull-up: next page
        waitFor(() -> titles(lv, R.id.tv_goods_title).size() == 12);
        footer(lv).performClick(); // no third page: the list stays
        waitFor(() -> "没有数据！".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(12, titles(lv, R.id.tv_goods_title).size());

        server.db.find("goods", "goods_id", 7).addProperty("goods_salenum", 999); // pull-down reloads page 1
        // Lays out the list so that the drag below reaches it.
        shadowOf(Looper.getMainLooper()).idle();
        drag(lv, 5, 400);
        // Goods 7 now has 999 sales, so it leads page 1 after the reload.
        waitFor(() -> titles(lv, R.id.tv_goods_title).toString().startsWith("[纯棉T恤,"));
        // The reload replaces the rows with page 1's 10 instead of appending them to the 12.
        assertEquals(10, titles(lv, R.id.tv_goods_title).size());

        // class panel: 生鲜 shows its children, 水果 filters the list
        a.findViewById(R.id.rl_search).performClick();
        ListView first = panelList(a, R.id.ft_search, R.id.listView1), second = panelList(a, R.id.ft_search, R.id.listView2);
        waitFor(first::isShown);
        tapRow(first, 2);
        assertEquals("[水果, 蔬菜]", titles(second, R.id.tv_class_name).toString());
        tapRow(second, 0);
        assertEquals("水果", text(a, R.id.tv_goods_class));
        waitFor(() -> titles(lv, R.id.tv_goods_title).toString().equals("[红富士苹果]"));

        // district panel: no 水果 in 东城区
        ShadowToast.reset();
        a.findViewById(R.id.rl_whole_city).performClick();
        ListView districts = panelList(a, R.id.ft_whole_city, R.id.listView1);
        // The district list fills asynchronously, so the test waits for its adapter and all 4
        // rows.
        waitFor(() -> districts.getAdapter() != null && districts.getAdapter().getCount() == 4);
        tapRow(districts, 1);
        assertEquals("东城区", text(a, R.id.tv_whole_city));
        waitFor(() -> "没有数据！".equals(ShadowToast.getTextOfLatestToast()));
        // No rows are kept from the earlier filter when the new query finds nothing.
        assertEquals(0, titles(lv, R.id.tv_goods_title).size());

        // the class list reloads for the new district; one row only is marked at a time
        a.findViewById(R.id.rl_search).performClick();
        waitFor(first::isShown);
        tapRow(first, 1);
        int marked = 0;
        // A marked row has a non-zero background color. Exactly one child may carry it after the
        // tap.
        for (int i = 0; i < first.getChildCount(); i++) if (((ColorDrawable) first.getChildAt(i).getBackground()).getColor() != 0) marked++;
        assertEquals(1, marked);
        tapRow(first, 0); // 全部分类
        // All classes in 东城区 give 7 goods.
        waitFor(() -> titles(lv, R.id.tv_goods_title).size() == 7);

        // sort panel: 价格最高
        a.findViewById(R.id.rl_sort).performClick();
        tapRow(panelList(a, R.id.ft_smart_sort, R.id.listView1), 5);
        assertEquals("价格最高", text(a, R.id.tv_smart_sort));
        // Sorted by price descending, 45.0 comes first.
        waitFor(() -> titles(lv, R.id.tv_now_price).toString().startsWith("[45.0,"));

        a.findViewById(R.id.searchBtn).performClick(); // its answer is still on the way when the keyword search starts
        Thread.sleep(300);
        ((EditText) a.findViewById(R.id.et_search)).setText("水饺"); // keyword
        a.findViewById(R.id.searchBtn).performClick();
        // Only the keyword answer may end up in the list, even though the earlier search was sent
        // first.
        waitFor(() -> titles(lv, R.id.tv_now_price).toString().equals("[45.0, 25.0]"));

        tapRow(lv, 1); // the first goods row opens its detail
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(GoodsDetailsActivity.class.getName(), next.getComponent().getClassName());
        // Adapter position 1 is the first goods row, which is goods 2 in the keyword result.
        assertEquals(Integer.valueOf(2), ((GoodsModel) new GoodsModel().fromJson(next.getStringExtra("goodsJson"))).goods_id);
    }

    @Test
    public void districtsBoundAgainWithoutTheStoredAreaShowTheNewRowsAndMarkTheFirst() {
        // The stored area is 东城区 (111), which is not among the areas rebound below.
        DatasStore.setSelectArea(new AreaModel(111, "东城区"));
        SearchHome a = Robolectric.buildActivity(SearchHome.class).setup().get();
        a.findViewById(R.id.rl_whole_city).performClick();
        ListView districts = panelList(a, R.id.ft_whole_city, R.id.listView1);
        waitFor(() -> districts.getAdapter() != null && districts.getAdapter().getCount() == 4);

        ArrayList<AreaModel> guangzhou = new ArrayList<>();
        guangzhou.add(new AreaModel(411, "天河区"));
        guangzhou.add(new AreaModel(412, "越秀区"));
        ((WholeCityFrm) a.getFragmentManager().findFragmentById(R.id.ft_whole_city)).bindDatas(guangzhou);
        // District rows are plain TextViews, so the row view itself holds the name and the mark.
        TextView first = (TextView) districts.getAdapter().getView(0, null, districts);
        assertEquals("天河区", first.getText().toString());
        // The stored area is missing from the new rows, so the first row is the one marked.
        assertTrue(((ColorDrawable) first.getBackground()).getColor() != 0);
    }
}
