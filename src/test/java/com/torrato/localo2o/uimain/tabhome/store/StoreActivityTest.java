/*
 * Drives the store screen end to end under Robolectric against the test server. It opens
 * StoreActivity with a store serialized into the "store" extra, waits for the first page of goods
 * and pulls up for the second. It then narrows the goods by class, re-sorts them by price and
 * finally searches for a keyword that matches nothing. Each step polls the grid's visible titles
 * or prices. The selected area and location are put into DatasStore before the activity is built.
 */
package com.torrato.localo2o.uimain.tabhome.store;

import static com.torrato.localo2o.uimain.tabhome.search.SearchHomeTest.addCopies;
import static com.torrato.localo2o.uimain.tabhome.search.SearchHomeTest.drag;
import static com.torrato.localo2o.uimain.tabhome.search.SearchHomeTest.panelList;
import static com.torrato.localo2o.uimain.tabhome.search.SearchHomeTest.tapRow;
import static com.torrato.localo2o.uimain.tabhome.search.SearchHomeTest.text;
import static com.torrato.localo2o.uimain.tabhome.search.SearchHomeTest.titles;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.baidu.mapapi.model.LatLng;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.torrato.localo2o.AppTest;
import com.torrato.localo2o.R;
import com.torrato.localo2o.model.AreaModel;
import com.torrato.localo2o.model.StoreModel;
import com.torrato.localo2o.sys.DatasStore;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class StoreActivityTest extends AppTest {

    @Test
    public void storeGoodsWithPagingClassSortAndKeyword() throws InterruptedException {
        DatasStore.setSelectedState(new AreaModel(11, "北京市"));
        DatasStore.setCurLatLng(new LatLng(0, 0));
        addCopies(server, 12, 8); // 东城小厨 sells 11 goods: a page of 10, then 1
        StoreModel store = new StoreModel();
        store.store_id = 1;
        store.store_name = "东城小厨";
        // The store reaches the activity only as JSON in the "store" extra, with just its id and
        // name set, and the name label is checked against that.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StoreActivity.class).putExtra("store", store.toJson());
        StoreActivity a = Robolectric.buildActivity(StoreActivity.class, intent).setup().get();
        assertEquals("东城小厨", text(a, R.id.tv_store_name));
        PullToRefreshGridView ptr = a.findViewById(R.id.gv_store_list);
        GridView gv = ptr.getRefreshableView();
        // Loading is asynchronous, so the test polls until the grid holds one full page of 10
        // titles before it looks at their order.
        waitFor(() -> titles(gv, R.id.tv_goods_desc_store).size() == 10);
        assertEquals("中性笔套装", titles(gv, R.id.tv_goods_desc_store).get(0)); // 智能排序, as the label says

        gv.setSelection(9); // pull up at the end: the next page
        // Idling the main looper runs the layout that the selection posted, so the grid really
        // sits at its end before the drag.
        shadowOf(Looper.getMainLooper()).idle();
        drag(ptr, 330, 0);
        // Eleven titles means the second page of one good was appended after the first ten rather
        // than replacing them.
        waitFor(() -> titles(gv, R.id.tv_goods_desc_store).size() == 11);

        // The class panel has two lists: the test taps a row in the first, then one in the second,
        // and only then is the header relabelled.
        a.findViewById(R.id.rl_all_classes).performClick();
        ListView first = panelList(a, R.id.ft_all_classes, R.id.listView1);
        // The panel opens asynchronously, so rows are tapped only once the first list is shown.
        waitFor(first::isShown);
        tapRow(first, 1); // 美食
        tapRow(panelList(a, R.id.ft_all_classes, R.id.listView2), 0); // 快餐小吃
        assertEquals("快餐小吃", text(a, R.id.tv_all_classes));
        // Two goods fall into this class, and their prices in grid order, 25.00 then 45.00, are
        // compared through the list's string form.
        waitFor(() -> titles(gv, R.id.tv_goods_price_store).toString().equals("[25.00, 45.00]"));

        a.findViewById(R.id.rl_sort).performClick();
        tapRow(panelList(a, R.id.ft_smart_sort, R.id.listView1), 5);
        assertEquals("价格最高", text(a, R.id.tv_smart_sort));
        // Row 5 of the sort panel reverses the same two goods to 45.00 then 25.00, so the class
        // filter is kept when the sort changes.
        waitFor(() -> titles(gv, R.id.tv_goods_price_store).toString().equals("[45.00, 25.00]"));

        a.findViewById(R.id.searchBtn).performClick(); // its answer is still on the way when the keyword search starts
        // The pause keeps the first search in flight while the keyword search is sent, so the
        // final empty grid also covers that earlier answer arriving late.
        Thread.sleep(300);
        ((EditText) a.findViewById(R.id.et_search)).setText("中性笔"); // no pens among 快餐小吃
        a.findViewById(R.id.searchBtn).performClick();
        // A toast reports the empty result, and the grid must then hold no goods, so the class
        // results shown before were cleared.
        waitFor(() -> "没有数据！".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, titles(gv, R.id.tv_goods_desc_store).size());
    }
}
