/*
 * Exercises the store list under Robolectric against the test server, with the current location
 * placed at one store so that its distance reads 0.0. A single test walks through the default
 * order, a name search, a distance sort, a district filter and entering a store. Each step is
 * checked through the rendered titles and distances. The last step reads the intent handed to
 * StoreActivity and decodes its "store" JSON.
 */
package com.torrato.localo2o.uimain.tabhome.storelist;

import static com.torrato.localo2o.uimain.tabhome.search.SearchHomeTest.panelList;
import static com.torrato.localo2o.uimain.tabhome.search.SearchHomeTest.tapRow;
import static com.torrato.localo2o.uimain.tabhome.search.SearchHomeTest.text;
import static com.torrato.localo2o.uimain.tabhome.search.SearchHomeTest.titles;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.baidu.mapapi.model.LatLng;
import com.torrato.localo2o.AppTest;
import com.torrato.localo2o.R;
import com.torrato.localo2o.model.AreaModel;
import com.torrato.localo2o.model.StoreModel;
import com.torrato.localo2o.sys.DatasStore;
import com.torrato.localo2o.uimain.tabhome.store.StoreActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class StoreListActivityTest extends AppTest {

    @Test
    public void storesWithDistanceSearchSortDistrictAndEnter() throws InterruptedException {
        DatasStore.setSelectedState(new AreaModel(11, "北京市"));
        DatasStore.setSelectArea(new AreaModel(11, "北京市"));
        DatasStore.setCurLatLng(new LatLng(39.93, 116.418)); // at 东城小厨
        StoreListActivity a = Robolectric.buildActivity(StoreListActivity.class).setup().get();
        ListView lv = a.findViewById(R.id.lv_store_list);
        // Stores load asynchronously, so nothing is read until all three rows are present.
        waitFor(() -> titles(lv, R.id.tv_store_title).size() == 3);
        assertEquals("[朝阳鲜果铺, 东城小厨, 海淀生活馆]", titles(lv, R.id.tv_store_title).toString()); // best sellers first
        // Distances line up with the titles above, and the 0.0 on the second row matches the
        // location set at that store.
        assertEquals("[2.5, 0.0, 10.6]", titles(lv, R.id.tv_distance).toString());

        ((EditText) a.findViewById(R.id.et_search)).setText("海淀");
        a.findViewById(R.id.searchBtn).performClick();
        // Only one store name contains the keyword; the field is emptied afterwards so that the
        // next search is unfiltered.
        waitFor(() -> titles(lv, R.id.tv_store_title).toString().equals("[海淀生活馆]"));
        ((EditText) a.findViewById(R.id.et_search)).setText("");

        a.findViewById(R.id.rl_sort).performClick();
        tapRow(panelList(a, R.id.ft_smart_sort, R.id.listView1), 1);
        assertEquals("距离最近", text(a, R.id.tv_smart_sort));
        Thread.sleep(300); // the sorted answer is still on the way when a search starts
        a.findViewById(R.id.searchBtn).performClick();
        // With the location at 东城小厨 the distance sort puts it first, followed by the others at 2.5
        // and 10.6.
        waitFor(() -> titles(lv, R.id.tv_store_title).toString().equals("[东城小厨, 朝阳鲜果铺, 海淀生活馆]"));

        a.findViewById(R.id.rl_whole_city).performClick();
        ListView districts = panelList(a, R.id.ft_whole_city, R.id.listView1);
        // The district list fills asynchronously, and the test waits for all four rows before
        // tapping the third.
        waitFor(() -> districts.getAdapter() != null && districts.getAdapter().getCount() == 4);
        tapRow(districts, 2);
        assertEquals("朝阳区", text(a, R.id.tv_whole_city));
        // Choosing the district leaves one store in the list.
        waitFor(() -> titles(lv, R.id.tv_store_title).toString().equals("[朝阳鲜果铺]"));

        tapRow(lv, 0); // lays the row out
        lv.getChildAt(1).findViewById(R.id.btn_enter_store).performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(StoreActivity.class.getName(), next.getComponent().getClassName());
        // The store travels as JSON, and decoding it back checks both the id and the name of the
        // store that was entered.
        StoreModel store = (StoreModel) new StoreModel().fromJson(next.getStringExtra("store"));
        assertEquals(2, store.store_id);
        assertEquals("朝阳鲜果铺", store.store_name);
    }
}
