/*
 * Checks that clicking the goods detail's main image starts the image viewer. The viewer is built
 * from that same intent for goods 1 and shows two images in its gallery, with the counter at 1/2.
 */
package com.torrato.localo2o.uimain.tabhome.goodsdetail.images;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Gallery;
import android.widget.TextView;

import com.torrato.localo2o.AppTest;
import com.torrato.localo2o.R;
import com.torrato.localo2o.uimain.tabhome.goodsdetail.GoodsDetailsActivity;
import com.torrato.localo2o.uimain.tabhome.goodsdetail.GoodsDetailsActivityTest;

import org.junit.Test;
import org.robolectric.Robolectric;

public class MoreImagesActivityTest extends AppTest {

    @Test
    public void showsTheFullSizeImagesWithTheCounter() {
        GoodsDetailsActivity detail = GoodsDetailsActivityTest.openDetail(1);
        detail.findViewById(R.id.iv_goodsimg).performClick();
        Intent intent = shadowOf(detail).getNextStartedActivity();
        MoreImagesActivity a = Robolectric.buildActivity(MoreImagesActivity.class, intent).setup().get();
        TextView counter = (TextView) a.findViewById(R.id.curr_size);
        // The counter text may be set only after setup returns, so the test waits for 1/2 (first
        // of two) before counting the gallery's items.
        waitFor(() -> counter.getText().toString().equals("1/2"));
        assertEquals(2, ((Gallery) a.findViewById(R.id.pic_gallery)).getAdapter().getCount());
    }
}
