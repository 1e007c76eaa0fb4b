/*
 * Exercises the home tab of MainActivity, with a selected city and location stored before launch.
 * The tab loads the goods list, the class pages, the ad banner and the store grid from the test
 * server. Each tap is checked by the activity it starts and the JSON extra it passes. The district
 * popup reloads goods for one district or the whole city, and the banner's timed paging is checked
 * to stop once the activity is destroyed.
 */
package com.torrato.localo2o.uimain.tabhome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.support.v4.view.ViewPager;

import com.baidu.mapapi.model.LatLng;
import com.torrato.localo2o.AppTest;
import com.torrato.localo2o.R;
import com.torrato.localo2o.model.AreaModel;
import com.torrato.localo2o.model.GoodsModel;
import com.torrato.localo2o.sys.DatasStore;
import com.torrato.localo2o.uimain.MainActivity;
import com.torrato.localo2o.uimain.tabhome.choosecity.ChooseCity;
import com.torrato.localo2o.uimain.tabhome.goodsdetail.GoodsDetailsActivity;
import com.torrato.localo2o.uimain.tabhome.search.SearchHome;
import com.torrato.localo2o.uimain.tabhome.store.StoreActivity;
import com.torrato.localo2o.uimain.tabhome.storelist.StoreListActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

public class TabHomeFmTest extends AppTest {

    /** DatasStore keeps the preferences of the first test's app for the whole run: start empty. */
    @Before
    public void clearStoredCity() {
        DatasStore.sysInitSharedPreferences.edit().clear().commit();
    }

    private ActivityController<MainActivity> home;

    /**
     * Storing the city and location first lets MainActivity load home data right away. The wait
     * covers all three asynchronous loads: the goods list, the store grid and the banner adapter.
     */
    private MainActivity openHomeIn(AreaModel city) {
        DatasStore.setSelectedState(city);
        DatasStore.setCurLatLng(new LatLng(39.915, 116.404));
        home = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = home.get();
        waitFor(() -> count(main, R.id.lv_tab_a_goods) > 0 && count(main, R.id.gv_store) > 0
                && ((ViewPager) main.findViewById(R.id.vp_ad)).getAdapter() != null);
        return main;
    }

    /**
     * Returns -1 while no adapter is set, so a wait can tell a list that has not loaded yet from
     * an empty one.
     */
    private static int count(MainActivity main, int listId) {
        android.widget.AdapterView<?> v = (android.widget.AdapterView<?>) main.findViewById(listId);
        return v.getAdapter() == null ? -1 : v.getAdapter().getCount();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Consumes the next started intent, so successive calls check the launched activities in
     * order.
     */
    private static Intent next(MainActivity main, Class<?> screen) {
        Intent i = shadowOf(main).getNextStartedActivity();
        assertEquals(screen.getName(), i.getComponent().getClassName());
        return i;
    }

    @Test
    public void homeFeedShowsTheCityAndItsTapsOpenTheScreens() {
        MainActivity main = openHomeIn(new AreaModel(11, "北京市"));
        assertEquals("北京市", ((TextView) main.findViewById(R.id.txt_city_id)).getText().toString());

        ListView goods = (ListView) main.findViewById(R.id.lv_tab_a_goods);
        assertEquals(8, goods.getAdapter().getCount());
        GoodsModel first = (GoodsModel) goods.getAdapter().getItem(0);
        View row = goods.getAdapter().getView(0, null, goods);
        assertEquals(first.goods_name, text(row, R.id.tv_goods_title));
        assertTrue(text(row, R.id.tv_distance).matches("\\d+\\.\\d")); // km, a label beside it
        goods.performItemClick(row, 0, 0);
        assertTrue(next(main, GoodsDetailsActivity.class).getStringExtra("goodsJson").contains("\"goods_id\":" + first.goods_id));

        ViewPager classes = (ViewPager) main.findViewById(R.id.vp_typefragment);
        GridView page = (GridView) classes.getChildAt(0);
        assertEquals(8, page.getAdapter().getCount());
        // The class page's items are views, and the name read from the first must appear in the
        // GcmJson extra sent to the search screen.
        String className = text((View) page.getAdapter().getItem(0), R.id.tv_typefragment_text);
        // The click passes no view, so the item is picked by position alone.
        page.performItemClick(null, 0, 0);
        assertTrue(next(main, SearchHome.class).getStringExtra("GcmJson").contains(className));

        ViewPager banner = (ViewPager) main.findViewById(R.id.vp_ad);
        assertEquals(5, banner.getAdapter().getCount());
        // Idling the main looper for 3.1 seconds moves the banner from page 0 to page 1.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3100));
        assertEquals(1, banner.getCurrentItem());
        View image = banner.getChildAt(1);
        // A down and an up two pixels apart form a tap on the banner image, which opens a goods
        // detail.
        image.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 20, 20, 0));
        image.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 22, 20, 0));
        assertTrue(next(main, GoodsDetailsActivity.class).hasExtra("goodsJson"));

        GridView stores = (GridView) main.findViewById(R.id.gv_store);
        // Five stores plus a last 更多店铺 cell. Position 5 opens the store list without a store
        // extra, while the others open one store.
        assertEquals(6, stores.getAdapter().getCount());
        assertEquals("更多店铺", text(stores.getAdapter().getView(5, null, stores), R.id.tv_store_name));
        stores.performItemClick(null, 0, 0);
        assertTrue(next(main, StoreActivity.class).getStringExtra("store").contains("\"store_id\""));
        stores.performItemClick(null, 5, 0);
        assertFalse(next(main, StoreListActivity.class).hasExtra("store"));

        home.pause().stop().destroy(); // the banner stops with the screen
        // After destroy, the same idle time must leave the shown page unchanged.
        int shown = banner.getCurrentItem();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3100));
        assertEquals(shown, banner.getCurrentItem());
    }

    @Test
    public void aShopWithoutClassesShowsNoClassPages() {
        // With the goods_class table empty, the class pager still gets an adapter, but it holds
        // zero pages.
        server.db.table("goods_class").clear();
        MainActivity main = openHomeIn(new AreaModel(11, "北京市"));
        ViewPager classes = (ViewPager) main.findViewById(R.id.vp_typefragment);
        waitFor(() -> classes.getAdapter() != null);
        assertEquals(0, classes.getAdapter().getCount());
    }

    @Test
    public void pickingADistrictReloadsTheGoodsOfThatDistrict() {
        MainActivity main = openHomeIn(new AreaModel(11, "北京市"));
        TextView city = (TextView) main.findViewById(R.id.txt_city_id);
        // The city label opens a popup of districts whose grid fills asynchronously.
        city.performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        GridView districts = (GridView) popup.getContentView().findViewById(R.id.gv_changecity);
        waitFor(() -> districts.getAdapter() != null);
        assertEquals(4, districts.getAdapter().getCount()); // 全城 and three districts
        assertEquals("朝阳区", ((TextView) districts.getAdapter().getView(2, null, districts)).getText().toString());

        // Picking 朝阳区 closes the popup, reloads two goods, and stores area 112 as the selection.
        districts.performItemClick(null, 2, 0);
        assertFalse(popup.isShowing());
        waitFor(() -> count(main, R.id.lv_tab_a_goods) == 2);
        assertEquals("朝阳区", city.getText().toString());
        assertEquals(112, DatasStore.getSelectArea().area_id);

        city.performClick();
        waitFor(() -> districts.getAdapter().getCount() == 4);
        // Position 0 goes back to the whole city, with eight goods and the city name.
        districts.performItemClick(null, 0, 0);
        waitFor(() -> count(main, R.id.lv_tab_a_goods) == 8);
        assertEquals("北京市", city.getText().toString());

        city.performClick();
        // The popup's change-city button leads to ChooseCity.
        popup.getContentView().findViewById(R.id.changeCityBtn).performClick();
        next(main, ChooseCity.class);
    }
}
