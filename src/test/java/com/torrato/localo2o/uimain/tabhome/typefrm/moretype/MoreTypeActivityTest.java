/*
 * Checks the class browser, where each parent class is a list row holding a grid of its child
 * classes. Tapping a child cell opens SearchHome for that class and finishes the browser. The
 * first test follows that intent into SearchHome and waits for the goods of the chosen class. The
 * second hands an already used cell back to the grid adapter as its convertView, so a recycled
 * cell must be rebound to the class it now shows.
 */
package com.torrato.localo2o.uimain.tabhome.typefrm.moretype;

import static com.torrato.localo2o.uimain.tabhome.search.SearchHomeTest.titles;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.torrato.localo2o.AppTest;
import com.torrato.localo2o.R;
import com.torrato.localo2o.model.AreaModel;
import com.torrato.localo2o.model.GoodsClassModel;
import com.torrato.localo2o.sys.DatasStore;
import com.torrato.localo2o.uimain.tabhome.search.SearchHome;

import org.junit.Test;
import org.robolectric.Robolectric;

public class MoreTypeActivityTest extends AppTest {

    @Test
    public void childClassOpensSearchForIt() {
        DatasStore.setSelectedState(new AreaModel(11, "北京市"));
        MoreTypeActivity a = Robolectric.buildActivity(MoreTypeActivity.class).setup().get();
        ListView lv = a.findViewById(R.id.lv_type_more);
        // Classes load asynchronously, so the list is read only once it has an adapter.
        waitFor(() -> lv.getAdapter() != null);
        assertEquals("[美食, 生鲜, 日用百货, 服饰]", titles(lv, R.id.tv_type_name).toString());

        // Idling lets the list and its nested grids lay out, so child views exist to be read.
        shadowOf(Looper.getMainLooper()).idle();
        // Row 1 is the second parent class, and cell 0 is its first child.
        TextView apples = (TextView) ((GridView) lv.getChildAt(1).findViewById(R.id.gv_type)).getChildAt(0);
        assertEquals("水果", apples.getText().toString());
        apples.performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(SearchHome.class.getName(), next.getComponent().getClassName());
        // The browser finishes itself as it opens the search, so going back does not return to it.
        assertTrue(a.isFinishing());

        // Building SearchHome from the same intent checks that the chosen class reaches it through
        // the extras alone.
        SearchHome search = Robolectric.buildActivity(SearchHome.class, next).setup().get();
        assertEquals("水果", ((TextView) search.findViewById(R.id.tv_goods_class)).getText().toString());
        ListView results = search.findViewById(R.id.lv_search);
        waitFor(() -> titles(results, R.id.tv_goods_title).toString().equals("[红富士苹果]"));
    }

    @Test
    public void aRecycledChildCellOpensTheClassItNowShows() {
        DatasStore.setSelectedState(new AreaModel(11, "北京市"));
        MoreTypeActivity a = Robolectric.buildActivity(MoreTypeActivity.class).setup().get();
        ListView lv = a.findViewById(R.id.lv_type_more);
        waitFor(() -> lv.getAdapter() != null);
        shadowOf(Looper.getMainLooper()).idle();
        GridView fresh = (GridView) lv.getChildAt(1).findViewById(R.id.gv_type);
        // Passing cell 0 as the recycled view for position 1 makes the adapter reuse that view, so
        // both the label and the click must follow the second child.
        TextView cell = (TextView) fresh.getAdapter().getView(1, fresh.getChildAt(0), fresh);
        assertEquals("蔬菜", cell.getText().toString());
        cell.performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        // The class reaches the next screen as JSON in the "GcmJson" extra, decoded here to
        // compare its name.
        assertEquals("蔬菜", ((GoodsClassModel) new GoodsClassModel().fromJson(next.getStringExtra("GcmJson"))).gc_name);
    }
}
