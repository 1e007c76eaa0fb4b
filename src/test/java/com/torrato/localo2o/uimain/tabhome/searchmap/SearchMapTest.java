/*
 * Tests the map search with a fixed device position in Dongcheng and Beijing as the state. The
 * position is set through a system property before each test and cleared after. The first test
 * follows goods from map markers to the info window, then to the detail, the list dialog and the
 * class filter. The second makes the goods_map query fail and counts calls to show that no retry
 * happens until the search button is pressed.
 */
package com.torrato.localo2o.uimain.tabhome.searchmap;

import static com.torrato.localo2o.uimain.tabhome.search.SearchHomeTest.panelList;
import static com.torrato.localo2o.uimain.tabhome.search.SearchHomeTest.tapRow;
import static com.torrato.localo2o.uimain.tabhome.search.SearchHomeTest.titles;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.location.LocationClient;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.torrato.localo2o.AppTest;
import com.torrato.localo2o.R;
import com.torrato.localo2o.model.AreaModel;
import com.torrato.localo2o.model.GoodsModel;
import com.torrato.localo2o.sys.DatasStore;
import com.torrato.localo2o.uimain.tabhome.goodsdetail.GoodsDetailsActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.atomic.AtomicInteger;

import shopserver.ShopServer;

public class SearchMapTest extends AppTest {

    @Before
    public void standInDongcheng() {
        // The location client reads this property as its position. It is cleared after each test
        // so that it does not leak into others.
        System.setProperty(LocationClient.POSITION_PROPERTY, "39.9308,116.4191");
        DatasStore.setSelectedState(new AreaModel(11, "北京市"));
    }

    @After
    public void clearPosition() {
        System.clearProperty(LocationClient.POSITION_PROPERTY);
    }

    private static int goodsIdOf(Intent detail) {
        // Parses the goodsJson extra of a detail intent into its goods id.
        return ((GoodsModel) new GoodsModel().fromJson(detail.getStringExtra("goodsJson"))).goods_id;
    }

    @Test
    public void goodsInViewAsMarkersInfoWindowListAndClassFilter() {
        SearchMap a = Robolectric.buildActivity(SearchMap.class).setup().get();
        BaiduMap map = ((MapView) a.findViewById(R.id.bmapView)).getMap();
        // Markers arrive after the map query answers, so the test waits until 3 are placed.
        waitFor(() -> map.getMarkers().size() == 3); // goods 1, 2 and 12 lie around the position

        Marker pens = null;
        // Exact comparison finds the marker placed at the seeded latitude 39.93, which is goods
        // 12.
        for (Marker m : map.getMarkers()) if (m.getPosition().latitude == 39.93) pens = m;
        map.clickMarker(pens);
        View info = map.getInfoWindow().getView();
        assertEquals("中性笔套装", ((TextView) info.findViewById(R.id.tv_goods_title)).getText().toString());
        assertEquals("9.9", ((TextView) info.findViewById(R.id.tv_now_price)).getText().toString());
        info.performClick();
        Intent detail = shadowOf(a).getNextStartedActivity();
        assertEquals(GoodsDetailsActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(12, goodsIdOf(detail));
        // Clicking the map anywhere, even at the marker's own point, closes the info window.
        map.clickMap(pens.getPosition());
        assertNull(map.getInfoWindow());

        a.findViewById(R.id.showListBtn).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        ListView list = d.findViewById(R.id.lv_map_shoplist);
        assertEquals(3, titles(list, R.id.tv_goods_title).size());
        // Position 2 is the third goods row, since this list has no header.
        list.performItemClick(list.getChildAt(2), 2, 2);
        // The detail opened from the list carries the goods whose title sits in that row.
        assertEquals(titles(list, R.id.tv_goods_title).get(2),
                ((GoodsModel) new GoodsModel().fromJson(shadowOf(a).getNextStartedActivity().getStringExtra("goodsJson"))).goods_name);
        d.dismiss();

        a.findViewById(R.id.allTypeBtn).performClick();
        ListView first = panelList(a, R.id.classesChooseFrm, R.id.listView1);
        waitFor(first::isShown);
        tapRow(first, 3); // 日用百货
        tapRow(panelList(a, R.id.classesChooseFrm, R.id.listView2), 1); // 文具
        assertEquals("文具", ((Button) a.findViewById(R.id.allTypeBtn)).getText().toString());
        // Only goods 12 (at 39.93) is stationery among those in view, so a single marker remains.
        waitFor(() -> map.getMarkers().size() == 1);
        assertEquals(39.93, map.getMarkers().get(0).getPosition().latitude, 0);
    }

    @Test
    public void aFailedGoodsQueryWaitsForTheNextMoveOrSearch() {
        AtomicInteger asked = new AtomicInteger();
        server.api("goods", "goods_map", r -> {
            asked.incrementAndGet();
            throw new ShopServer.Fail("服务器忙");
        });
        SearchMap a = Robolectric.buildActivity(SearchMap.class).setup().get();
        waitFor(() -> "商品信息加载失败！".equals(ShadowToast.getTextOfLatestToast()));
        // The number of calls made for the first load becomes the baseline.
        int once = asked.get();
        long later = System.currentTimeMillis() + 1000;
        // Lets a second pass. No further goods_map call may happen in that time.
        waitFor(() -> System.currentTimeMillis() > later);
        assertEquals(once, asked.get());
        a.findViewById(R.id.searchBtn).performClick();
        // Only the search button sends the query again, exactly once.
        waitFor(() -> asked.get() == once + 1);
    }
}
