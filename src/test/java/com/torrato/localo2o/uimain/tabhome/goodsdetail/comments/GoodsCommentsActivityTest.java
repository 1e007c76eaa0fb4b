/*
 * Checks that the goods comments screen shows the goods name and pages its evaluations. The screen
 * is started with the intent the goods detail launches from its comment row. The first page fills
 * three rows. A click on the list footer asks for the next page, which brings only the
 * no-more-data toast, and the row count stays at three.
 */
package com.torrato.localo2o.uimain.tabhome.goodsdetail.comments;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.torrato.localo2o.AppTest;
import com.torrato.localo2o.R;
import com.torrato.localo2o.uimain.tabhome.goodsdetail.GoodsDetailsActivity;
import com.torrato.localo2o.uimain.tabhome.goodsdetail.GoodsDetailsActivityTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class GoodsCommentsActivityTest extends AppTest {

    @Test
    public void pagesThroughTheEvaluationsUntilNoMore() {
        GoodsDetailsActivity detail = GoodsDetailsActivityTest.openDetail(1);
        detail.findViewById(R.id.rl_goods_comment).performClick();
        // The intent the click launched carries the detail's extras, so the comments screen is
        // built just as the app would start it.
        Intent intent = shadowOf(detail).getNextStartedActivity();
        GoodsCommentsActivity a = Robolectric.buildActivity(GoodsCommentsActivity.class, intent).setup().get();
        assertEquals("手工水饺(猪肉白菜)", ((TextView) a.findViewById(R.id.tv_goods_name)).getText().toString());

        ListAdapter list = ((ListView) a.findViewById(R.id.lv_goods_comment)).getAdapter();
        // The ListView wraps its adapter in a HeaderViewListAdapter because it has a footer. The
        // wrapped adapter counts data rows only, so 3 means three evaluations with the footer left
        // out.
        ListAdapter rows = ((HeaderViewListAdapter) list).getWrappedAdapter();
        waitFor(() -> rows.getCount() == 3);
        View first = rows.getView(0, null, null);
        assertEquals("第二次买了", ((TextView) first.findViewById(R.id.tv_comment_content)).getText().toString());

        // the list's footer loads the next page
        list.getView(list.getCount() - 1, null, null).performClick();
        waitFor(() -> "没有数据了".equals(ShadowToast.getTextOfLatestToast()));
        // The empty next page must append nothing, so the first page's three rows are all that
        // remain.
        assertEquals(3, rows.getCount());
    }
}
