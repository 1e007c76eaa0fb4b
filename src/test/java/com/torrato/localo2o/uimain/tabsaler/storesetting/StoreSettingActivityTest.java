/*
 * Tests StoreSettingActivity, where a store's name, logo and location are edited and saved. The
 * device helper mounts external storage, registers MediaScanner for the media authority, logs in
 * and clears any saved place. MediaScanner answers call with a file Uri for the path it is given,
 * and every other provider operation returns null or 0. The openCamera helper goes from the logo
 * tap through the picker dialog to the camera intent, and the tests then hand back camera, album
 * or location results by hand.
 */
package com.torrato.localo2o.uimain.tabsaler.storesetting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.EditText;

import com.baidu.location.LocationClient;
import com.baidu.mapapi.model.LatLng;
import com.google.gson.JsonObject;
import com.torrato.localo2o.AppTest;
import com.torrato.localo2o.R;
import com.torrato.localo2o.sys.DatasStore;
import com.torrato.localo2o.uimain.tabsaler.addgoods.SelectLocatioActivity;
import com.torrato.localo2o.uimain.tabsaler.goodslist.GoodsListActicityTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import shopserver.ShopServer;

public class StoreSettingActivityTest extends AppTest {

    /** The device: storage mounted, a media scanner that keeps the camera's file Uri, no place saved yet. */
    static void device() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Registering under MediaStore.AUTHORITY routes the app's media-provider calls to
        // MediaScanner.
        Robolectric.buildContentProvider(MediaScanner.class).create(MediaStore.AUTHORITY);
        loginSeededMember();
        DatasStore.setLastAddGoodsLocation(null);
    }

    public static class MediaScanner extends ContentProvider {
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            // arg is treated as a file path and handed back as a file Uri under EXTRA_STREAM.
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return out;
        }

        /**
         * Returning true lets the provider count as started.
         */
        public boolean onCreate() { return true; }
        /**
         * A null cursor means any lookup through this provider finds no path.
         */
        public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        public String getType(Uri u) { return null; }
        public Uri insert(Uri u, ContentValues v) { return null; }
        public int delete(Uri u, String s, String[] a) { return 0; }
        public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    static String text(Activity a, int id) {
        return GoodsListActicityTest.text(a.findViewById(id));
    }

    /** Taps the logo, picks the camera in the picker dialog and gives the camera's intent. */
    static Intent openCamera(StoreSettingActivity a) {
        a.findViewById(R.id.iv_store_logo).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_camera).performClick();
        Intent camera = shadowOf(a).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        return camera;
    }

    @Test
    public void nameLogoAndLocationSaved() throws Exception {
        device();
        // The current position is set before the activity starts, and the wait then covers both
        // the address shown for it and the loaded store name.
        DatasStore.setCurLatLng(new LatLng(39.93, 116.418));
        StoreSettingActivity a = Robolectric.buildActivity(StoreSettingActivity.class).setup().get();
        waitFor(() -> text(a, R.id.tv_store_position).equals("北京市北京市东城区东长安街")
                && text(a, R.id.et_store_name).equals("东城小厨"));

        a.findViewById(R.id.ll_store_pos).performClick();
        Intent pick = shadowOf(a).getNextStartedActivity();
        // The location client reads its position from this property. It is cleared in finally, so
        // later tests are not affected.
        System.setProperty(LocationClient.POSITION_PROPERTY, "31.23,121.474"); // the device is in Shanghai
        try {
            SelectLocatioActivity s = Robolectric.buildActivity(SelectLocatioActivity.class, pick).setup().get();
            waitFor(() -> text(s, R.id.addressTextBox1).equals("上海市上海市黄浦区"));
            s.findViewById(R.id.selectBTN).performClick();
            // The location screen returns result code 4, which is passed back to the store screen
            // with its data.
            assertEquals(4, shadowOf(s).getResultCode());
            shadowOf(a).receiveResult(pick, 4, shadowOf(s).getResultIntent());
        } finally {
            System.clearProperty(LocationClient.POSITION_PROPERTY);
        }
        // The address now joins the picked area with its street.
        assertEquals("上海市上海市黄浦区人民大道", text(a, R.id.tv_store_position));

        Intent camera = openCamera(a);
        // The test writes a PNG to the camera's output Uri, as a real shot would, before reporting
        // RESULT_OK.
        Uri shot = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (InputStream png = ShopServer.class.getResourceAsStream("img/red.png")) {
            Files.copy(png, new File(shot.getPath()).toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        // The data is null because the image is already at EXTRA_OUTPUT.
        shadowOf(a).receiveResult(camera, Activity.RESULT_OK, null);

        ((EditText) a.findViewById(R.id.et_store_name)).setText("浦江小厨");
        a.findViewById(R.id.tv_finish).performClick();
        waitFor(() -> "店铺编辑成功！".equals(ShadowToast.getTextOfLatestToast()));
        JsonObject store = server.db.find("store", "store_id", 1);
        assertEquals("浦江小厨", store.get("store_name").getAsString());
        assertEquals("黄浦区", store.get("area3_name").getAsString());
        assertEquals("人民大道", store.get("store_address").getAsString());
        assertEquals(31.23, store.get("store_latitude").getAsDouble(), 1e-6);
        String avatar = store.get("store_avatar").getAsString();
        // The saved avatar name must be a key of the server's uploaded files.
        assertTrue(avatar, server.files.containsKey(avatar));
    }

    @Test
    public void cancelledShotOrPathlessPickIsNotSentAndTheFoundPlaceKeepsItsCoordinates() {
        device();
        DatasStore.setCurLatLng(new LatLng(31.23, 121.474));
        StoreSettingActivity a = Robolectric.buildActivity(StoreSettingActivity.class).setup().get();
        waitFor(() -> text(a, R.id.tv_store_position).equals("上海市上海市黄浦区人民大道")
                && text(a, R.id.et_store_name).equals("东城小厨"));
        // The cancelled shot must leave the logo as it was.
        shadowOf(a).receiveResult(openCamera(a), Activity.RESULT_CANCELED, null);
        a.findViewById(R.id.iv_store_logo).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_xiangce).performClick();
        Intent album = shadowOf(a).getNextStartedActivity(); // the media provider finds no path
        // MediaScanner's query returns null, so this content Uri resolves to no path and the
        // empty-path toast appears.
        shadowOf(a).receiveResult(album, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        assertEquals("图片地址为空！", ShadowToast.getTextOfLatestToast());

        a.findViewById(R.id.tv_finish).performClick();
        waitFor(() -> "店铺编辑成功！".equals(ShadowToast.getTextOfLatestToast()));
        JsonObject store = server.db.find("store", "store_id", 1);
        // The seeded logo is kept because neither pick was sent.
        assertEquals("orange.png", store.get("store_avatar").getAsString());
        // The coordinates are those set before the activity started, kept unchanged.
        assertEquals(31.23, store.get("store_latitude").getAsDouble(), 1e-6);
        assertEquals(121.474, store.get("store_longitude").getAsDouble(), 1e-6);
    }
}
