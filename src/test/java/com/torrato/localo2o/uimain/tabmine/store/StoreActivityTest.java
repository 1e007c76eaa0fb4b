/*
 * Tests the favourites screen. Favourites are written straight into the test server's table. The
 * list is then checked page by page, through deletion in edit mode, pull-to-refresh and the buy
 * button. The header and footer take the first and last positions, which the row helpers step
 * over.
 */
package com.torrato.localo2o.uimain.tabmine.store;

import static com.torrato.localo2o.uimain.tabmine.TabMineFmTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.model.LatLng;
import com.google.gson.JsonObject;
import com.torrato.localo2o.AppTest;
import com.torrato.localo2o.R;
import com.torrato.localo2o.sys.DatasStore;
import com.torrato.localo2o.uimain.tabhome.goodsdetail.purchase.PurchaseStep1;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class StoreActivityTest extends AppTest {

    /** The seeded member's favourites: goods 1..n, the newest (goods n) listed first. */
    private void addFavourites(int n) {
        // fav_id is set equal to the goods id, so each favourite can be found by either.
        for (int g = 1; g <= n; g++) {
            JsonObject f = new JsonObject();
            f.addProperty("fav_id", g);
            f.addProperty("member_id", 1);
            f.addProperty("goods_id", g);
            server.db.table("favorites").add(f);
        }
    }

    /** The goods rows the list knows of (its header and footer aside). */
    private static int rows(ListView lv) {
        // getCount includes the refresh header and the load-more footer, hence the 2 taken off.
        return lv.getCount() - 2;
    }

    private static View row(ListView lv, int i) {
        // Position 0 is the header, so goods row i sits at i + 1.
        return lv.getAdapter().getView(i + 1, null, lv);
    }

    private static void loadMore(ListView lv) {
        // The last position is the footer; clicking it asks for the next page.
        lv.getAdapter().getView(lv.getCount() - 1, null, lv).performClick();
    }

    private static void pullDown(ListView lv) {
        // Drags 390 pixels down from near the top to set off the refresh. It does not wait, so the
        // caller can watch the header while the reload runs.
        long t = SystemClock.uptimeMillis();
        lv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        lv.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 400, 0));
        lv.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, 400, 0));
    }

    private static String rowText(ListView lv, int i, int id) {
        return ((TextView) row(lv, i).findViewById(id)).getText().toString();
    }

    @Test
    public void favouritesShowDistanceLoadPageByPageAndBuyNow() {
        loginSeededMember();
        // A current location is set so the rows can show a distance.
        DatasStore.setCurLatLng(new LatLng(39.93, 116.42));
        addFavourites(12);
        StoreActivity s = Robolectric.buildActivity(StoreActivity.class).setup().get();
        ListView lv = s.findViewById(R.id.lv_store_list);
        // The first page holds 10 of the 12 favourites.
        waitFor(() -> rows(lv) == 10);
        assertEquals(View.GONE, s.findViewById(R.id.tv_no_store).getVisibility());
        // Row 0 is goods 12, the newest favourite.
        assertEquals("中性笔套装", rowText(lv, 0, R.id.tv_goods_title));
        assertEquals("0.2", rowText(lv, 0, R.id.tv_distance));

        loadMore(lv);
        waitFor(() -> rows(lv) == 12);
        assertEquals("手工水饺(猪肉白菜)", rowText(lv, 11, R.id.tv_goods_title));
        loadMore(lv);
        // A third load finds nothing more and answers with a toast instead of rows.
        waitFor(() -> "没有数据了".equals(ShadowToast.getTextOfLatestToast()));

        row(lv, 0).findViewById(R.id.btn_purchase).performClick();
        Intent buy = shadowOf(s).getNextStartedActivity();
        assertEquals(PurchaseStep1.class.getName(), buy.getComponent().getClassName());
        // Buy now passes one unit of goods 12 as "goodsId|quantity", with 0 for ifCart.
        assertEquals("12|1", buy.getStringExtra("goodsJson"));
        assertEquals(0, buy.getIntExtra("ifCart", -1));
    }

    @Test
    public void editModeDeletesAndLaterLoadsAndRefreshReachTheShownList() {
        loginSeededMember();
        addFavourites(12);
        StoreActivity s = Robolectric.buildActivity(StoreActivity.class).setup().get();
        ListView lv = s.findViewById(R.id.lv_store_list);
        waitFor(() -> rows(lv) == 10);

        s.findViewById(R.id.tv_edit).performClick();
        assertEquals("完成", text(s, R.id.tv_edit));
        // Edit mode shows a delete control on each row.
        View bin = row(lv, 0).findViewById(R.id.iv_delete);
        assertEquals(View.VISIBLE, row(lv, 0).findViewById(R.id.rl_delete).getVisibility());
        bin.performClick();
        // The confirmation is a custom dialog, answered through its btn_sure.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_sure).performClick();
        waitFor(() -> "删除收藏成功".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(server.db.find("favorites", "goods_id", 12));
        // The row leaves the shown list at once, leaving 9 of the first 10.
        assertEquals(9, rows(lv));
        s.findViewById(R.id.tv_edit).performClick();
        assertEquals("编辑", text(s, R.id.tv_edit));

        loadMore(lv); // page 2 of the 11 left
        // Only one favourite lies beyond the first page now, so the list reaches 10.
        waitFor(() -> rows(lv) == 10);
        pullDown(lv); // page 1 again, then page 2 follows
        // Child 0 of the header view is the refresh row. It is visible while the reload runs and
        // hidden when it ends.
        View header = ((android.view.ViewGroup) lv.getAdapter().getView(0, null, lv)).getChildAt(0); // the refresh row
        assertEquals(View.VISIBLE, header.getVisibility());
        waitFor(() -> header.getVisibility() == View.GONE);
        assertEquals(10, rows(lv));
        loadMore(lv);
        // After the refresh, paging starts over, so load more fetches page 2 again.
        waitFor(() -> rows(lv) == 11);
    }
}
