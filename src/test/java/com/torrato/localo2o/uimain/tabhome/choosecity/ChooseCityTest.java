/*
 * Covers ChooseCity, the screen that returns a picked city, with the test server answering the
 * location and city-list requests. Each way of picking must finish with result code 1 and an
 * AreaModel JSON in the FromChooseCityPage extra: located city, search, hot cities, recent cities
 * and the letter list. Picks are remembered across openings, as the title and the recent grid
 * show. A start with no stored city first sends MainActivity here. A failed location shows a retry
 * row that recovers once a server is reachable again.
 */
package com.torrato.localo2o.uimain.tabhome.choosecity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.torrato.localo2o.AppTest;
import com.torrato.localo2o.R;
import com.torrato.localo2o.model.AreaModel;
import com.torrato.localo2o.model.BaseModel;
import com.torrato.localo2o.sys.DatasStore;
import com.torrato.localo2o.uimain.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import shopserver.ShopServer;

public class ChooseCityTest extends AppTest {

    /** DatasStore keeps the preferences of the first test's app for the whole run: start empty. */
    @Before
    public void clearStoredCity() {
        DatasStore.sysInitSharedPreferences.edit().clear().commit();
    }

    /**
     * More than one row means cities have arrived, as row 0 is the header.
     */
    private static ChooseCity openLoaded(Intent intent) {
        ChooseCity cc = Robolectric.buildActivity(ChooseCity.class, intent).setup().get();
        ListView list = (ListView) cc.findViewById(R.id.lv_changecity);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 1);
        return cc;
    }

    /**
     * Result code 1 is what MainActivity is handed back in the first test. The extra is parsed as
     * an AreaModel and only its name is returned.
     */
    private static String picked(ChooseCity cc) {
        assertTrue(cc.isFinishing());
        assertEquals(1, shadowOf(cc).getResultCode());
        return ((AreaModel) new AreaModel().fromJson(shadowOf(cc).getResultIntent()
                .getStringExtra("FromChooseCityPage"))).area_name;
    }

    private static Intent chooseCityIntent() {
        return new Intent(RuntimeEnvironment.getApplication(), ChooseCity.class);
    }

    @Test
    public void firstStartPicksTheLocatedCityAndHomeLoadsIt() {
        // Preferences were cleared, so with no stored city MainActivity opens ChooseCity first.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(ChooseCity.class.getName(), open.getComponent().getClassName());

        ChooseCity cc = openLoaded(open);
        // The located city is shown in short form, 北京, while the picked area carries the full name
        // 北京市.
        waitFor(() -> "北京".equals(((TextView) cc.findViewById(R.id.tv_cur_city_in)).getText().toString()));
        assertEquals("当前定位城市", ((TextView) cc.findViewById(R.id.tv_show_location)).getText().toString());
        cc.findViewById(R.id.tv_cur_city_in).performClick();
        assertEquals("北京市", picked(cc));

        // Feeding the result back to MainActivity makes home load goods for area 11 and keeps the
        // located latitude.
        shadowOf(main).receiveResult(open, 1, shadowOf(cc).getResultIntent());
        ListView goods = (ListView) main.findViewById(R.id.lv_tab_a_goods);
        waitFor(() -> goods.getAdapter() != null && goods.getAdapter().getCount() > 0);
        assertEquals("北京市", ((TextView) main.findViewById(R.id.txt_city_id)).getText().toString());
        assertEquals(11, DatasStore.getSelectArea().area_id);
        assertEquals(39.915, DatasStore.getCurLatLng().latitude, 1e-9);
    }

    @Test
    public void searchHotCitiesRecentAndTheLetterListPickACity() {
        ChooseCity cc = openLoaded(chooseCityIntent());
        // Leaving without a city is refused with a toast, and the activity stays open.
        cc.findViewById(R.id.ib_back).performClick();
        assertEquals("请选择城市", ShadowToast.getTextOfLatestToast());
        assertFalse(cc.isFinishing());
        ListView list = (ListView) cc.findViewById(R.id.lv_changecity);
        list.performItemClick(null, 0, 0); // the header holds no city
        assertFalse(cc.isFinishing());

        QuickIndexBar bar = (QuickIndexBar) cc.findViewById(R.id.quickIndexBar);
        float sRow = bar.getHeight() / 27f * 19.5f; // "TOP", A..Z: S is word 19
        // One cell is height / 27, so 19.5 cells puts the touch halfway into cell 19, and the
        // overlay shows S.
        bar.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 5, sRow, 0));
        TextView index = (TextView) cc.findViewById(R.id.currentIndex);
        assertEquals(View.VISIBLE, index.getVisibility());
        assertEquals("S", index.getText().toString());

        EditText search = (EditText) cc.findViewById(R.id.et_search_city);
        // A text with no match shows a toast, while 杭 matches one city, and picking that city
        // returns 杭州市.
        search.setText("拉萨");
        assertEquals("抱歉，暂时没有找到相关城市", ShadowToast.getTextOfLatestToast());
        search.setText("杭");
        ListView found = (ListView) cc.findViewById(R.id.lv_search_list);
        assertEquals(1, found.getAdapter().getCount());
        found.performItemClick(null, 0, 0);
        assertEquals("杭州市", picked(cc));

        cc = openLoaded(chooseCityIntent());
        // The next opening shows the last pick in its title.
        assertEquals("当前城市-杭州", ((TextView) cc.findViewById(R.id.tv_changecity_title)).getText().toString());
        GridView hot = (GridView) cc.findViewById(R.id.mgv_hot_city);
        assertEquals(5, hot.getAdapter().getCount());
        assertEquals("上海", ((TextView) hot.getAdapter().getView(3, null, hot)).getText().toString());
        // Position 3 of the five hot cities is 上海.
        hot.performItemClick(null, 3, 0);
        assertEquals("上海市", picked(cc));

        cc = openLoaded(chooseCityIntent());
        GridView recent = (GridView) cc.findViewById(R.id.mgv_recently_access);
        assertEquals(View.VISIBLE, cc.findViewById(R.id.ll_recent).getVisibility());
        assertEquals(1, recent.getAdapter().getCount()); // the newest, 上海, is the current city
        assertEquals("杭州", ((TextView) recent.getAdapter().getView(0, null, recent)).getText().toString());
        recent.performItemClick(null, 0, 0);
        assertEquals("杭州市", picked(cc));

        cc = openLoaded(chooseCityIntent());
        list = (ListView) cc.findViewById(R.id.lv_changecity);
        View row = list.getAdapter().getView(2, null, list); // B 北京, G 广州, ...
        assertEquals("G", ((TextView) row.findViewById(R.id.tv_city_cap)).getText().toString());
        assertEquals("广州市", ((TextView) row.findViewById(R.id.tv_city)).getText().toString());
        list.performItemClick(null, 2, 0);
        assertEquals("广州市", picked(cc));
    }

    @Test
    public void failedLocationShowsTheRetryRow() throws Exception {
        // With the server stopped, location fails and the screen shows the retry text and the
        // failure row.
        server.stop();
        ChooseCity cc = Robolectric.buildActivity(ChooseCity.class, chooseCityIntent()).setup().get();
        waitFor(() -> cc.findViewById(R.id.tv_cur_city_in) != null
                && "重新定位".equals(((TextView) cc.findViewById(R.id.tv_cur_city_in)).getText().toString()));
        assertEquals("当前城市定位失败：", ((TextView) cc.findViewById(R.id.tv_show_location)).getText().toString());
        assertEquals(View.VISIBLE, cc.findViewById(R.id.ll_failed).getVisibility());

        // A new server starts on a free port, and HOSTIP is pointed at it so the app's requests
        // reach this instance.
        server = new ShopServer().start(0);
        BaseModel.HOSTIP = server.hostIp();
        // Tapping the retry text locates again; the refresh button then reloads the list and hides
        // the failure row.
        cc.findViewById(R.id.tv_cur_city_in).performClick();
        waitFor(() -> "北京".equals(((TextView) cc.findViewById(R.id.tv_cur_city_in)).getText().toString()));
        cc.findViewById(R.id.btn_refresh).performClick();
        ListView list = (ListView) cc.findViewById(R.id.lv_changecity);
        waitFor(() -> list.getAdapter().getCount() == 6); // header + 5 cities
        assertEquals(View.GONE, cc.findViewById(R.id.ll_failed).getVisibility());
    }
}
