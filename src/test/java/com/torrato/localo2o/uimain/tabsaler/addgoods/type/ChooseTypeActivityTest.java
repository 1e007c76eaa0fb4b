/*
 * Checks that choosing a category in ChooseTypeActivity leads to publishing goods under it. The
 * seeded member picks the third category row, and the publish WebView must load the publish URL
 * built for category 201 and that member's key. The form is then posted straight to that URL, as
 * the page would send it. The server must store the goods with gc_id 201, and a fresh goods list
 * must show the new id first.
 */
package com.torrato.localo2o.uimain.tabsaler.addgoods.type;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.torrato.localo2o.AppTest;
import com.torrato.localo2o.R;
import com.torrato.localo2o.sys.DatasStore;
import com.torrato.localo2o.uimain.tabsaler.goodslist.GoodsListActicity;
import com.torrato.localo2o.uimain.tabsaler.goodslist.GoodsListActicityTest;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class ChooseTypeActivityTest extends AppTest {

    @Test
    public void publishGoodsInTheChosenClass() throws Exception {
        loginSeededMember();
        ChooseTypeActivity a = Robolectric.buildActivity(ChooseTypeActivity.class).setup().get();
        ListView types = a.findViewById(R.id.lv_type);
        // The adapter is set only once the category request has answered, so the test polls before
        // reading any item.
        waitFor(() -> types.getAdapter() != null);
        assertEquals("生鲜 > 水果", types.getAdapter().getItem(2));
        // Position 2 is the same row whose label was just asserted.
        types.performItemClick(null, 2, 0);

        WebView page = a.findViewById(R.id.wv_publish);
        assertEquals(View.VISIBLE, page.getVisibility());
        String url = shadowOf(page).getLastLoadedUrl();
        // The expected URL comes from the same DatasStore helper with id 201, so this ties the
        // chosen row to that category and to the logged-in member's key.
        assertEquals(DatasStore.getPublishUrl(201, DatasStore.getCurMember().key), url);

        // the page's form, sent as the WebView sends it
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        // With output enabled, HttpURLConnection sends the body below as a POST.
        c.setDoOutput(true);
        try (OutputStream o = c.getOutputStream()) {
            // The name is URL-encoded in UTF-8 because the body is form-encoded.
            o.write(("step=save&goods_name=" + URLEncoder.encode("砂糖橘", "UTF-8")
                    + "&goods_price=8.80&goods_storage=50").getBytes("UTF-8"));
        }
        assertEquals(200, c.getResponseCode());
        assertEquals(201, server.db.find("goods", "goods_name", "砂糖橘").get("gc_id").getAsInt());

        GoodsListActicity list = Robolectric.buildActivity(GoodsListActicity.class).setup().get();
        ListView lv = list.findViewById(R.id.lv_sell_list);
        // Goods 15 is the row just created, and it appears ahead of 12, 2 and 1.
        waitFor(() -> GoodsListActicityTest.ids(lv).equals("[15, 12, 2, 1]"));
    }
}
