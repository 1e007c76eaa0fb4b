/*
 * Exercises the image picker fragment hosted in a bare FragmentActivity. The grid's last cell is
 * an add cell whose dialog offers camera or album. Every screen that returns hands back a
 * "dataList" of paths, which becomes the grid's contents: camera, album and preview (which pages
 * and deletes). A long press then a drag reorders cells. Media serves as the device's image store,
 * so the album lists exactly the rows a test inserts. Each test starts from the empty picker that
 * hostPicker builds, and layout() must run after each change before the grid's children are read.
 */
package com.torrato.localo2o.widgets.imagespicker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torrato.localo2o.AppTest;
import com.torrato.localo2o.R;
import com.torrato.localo2o.widgets.imagespicker.tools.FileCache;
import com.torrato.localo2o.widgets.imagespicker.view.DragGridView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ImagespickerFragmentTest extends AppTest {
    private FragmentActivity host;
    private ImagespickerFragment picker;
    private DragGridView grid;

    /** The device's image store: the rows the test inserts; a file it is asked to scan keeps its file: uri. */
    public static class Media extends ContentProvider {
        /**
         * Kept in insertion order, and query returns rows in this order, so the album's cells
         * follow the order of the insert calls.
         */
        private final List<String> paths = new ArrayList<>();

        @Override public boolean onCreate() { return true; }
        /**
         * Keeps only the DATA column and returns the request uri itself rather than a uri for a
         * new row.
         */
        @Override public Uri insert(Uri uri, ContentValues v) { paths.add(v.getAsString(MediaStore.Images.Media.DATA)); return uri; }
        @Override public Cursor query(Uri uri, String[] projection, String s, String[] a, String o) {
            MatrixCursor c = new MatrixCursor(projection);
            // Each row has two values, the path then the bucket "Camera", so the caller's
            // projection must have exactly two columns in that order, or addRow throws; selection
            // and sort order are ignored.
            for (String p : paths) c.addRow(new Object[]{p, "Camera"});
            return c;
        }
        @Override public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            // The method name and extras are ignored; any call answers with this one entry.
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return out;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Before
    public void hostPicker() {
        // Set before the fragment is created, so the picker finds external storage mounted from
        // the start.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // "media" is the MediaStore authority, so the resolver's image inserts and queries in
        // these tests reach Media.
        Robolectric.setupContentProvider(Media.class, "media");
        host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        picker = new ImagespickerFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, picker).commit();
        // Runs the commit now so the fragment's view, and the grid in it, exist for the
        // findViewById below.
        host.getSupportFragmentManager().executePendingTransactions();
        grid = (DragGridView) host.findViewById(R.id.dragGridView);
        // Lets the grid lay out its first cell before any test reads getChildCount.
        layout();
    }

    private static void layout() {
        // Advances the main looper's clock by 100 ms, running layout passes and any delayed work
        // due by then.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private void clickCell(int position) {
        // Passes position as both position and id; getChildAt(position) matches the item only
        // while the grid is unscrolled and every cell is on screen.
        grid.performItemClick(grid.getChildAt(position), position, position);
    }

    /** Hands the grid a picked list, as the album or the preview does on return. */
    private void returnPicks(Intent request, List<String> paths) {
        // Matches request against the intents host started, so its request code reaches the
        // picker's result handling.
        shadowOf(host).receiveResult(request, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("dataList", new ArrayList<>(paths)));
        layout();
    }

    private Intent openAlbum() {
        // The add cell is the grid's last item, at getCount() - 1.
        clickCell(grid.getCount() - 1);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_xiangce).performClick();
        // Only the intent is returned; the picks arrive later, through returnPicks or a built
        // AlbumActivity.
        return shadowOf(host).getNextStartedActivity();
    }

    @Test
    public void addCellOffersCameraAndAlbum() throws Exception {
        // A new picker shows only the add cell.
        assertEquals(1, grid.getChildCount());
        clickCell(0);
        assertTrue(ShadowDialog.getLatestDialog() instanceof PickerDialog);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_camera).performClick();
        Intent camera = shadowOf(host).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // EXTRA_OUTPUT names the file for the shot. No camera runs here, so the test writes one
        // byte there itself and answers RESULT_OK with no data intent.
        File shot = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        assertEquals(FileCache.getPath(), shot.getParent());
        Files.write(shot.toPath(), new byte[]{1});
        shadowOf(host).receiveResult(camera, Activity.RESULT_OK, null);
        layout();
        assertEquals(Arrays.asList(shot.getAbsolutePath()), picker.getImgagesPath());
        // One photo plus the add cell gives 2 children.
        assertEquals(2, grid.getChildCount());

        Intent album = openAlbum();
        assertEquals(AlbumActivity.class.getName(), album.getComponent().getClassName());
        // The album receives the current picks in dataList.
        assertEquals(Arrays.asList(shot.getAbsolutePath()), album.getStringArrayListExtra("dataList"));
    }

    @Test
    public void albumListsDeviceImagesAndReturnsThePicks() {
        for (String name : new String[]{"a", "b", "c"}) {
            ContentValues v = new ContentValues();
            // Inserted as a, b, c, so the album's cells 0, 1, 2 show a, b, c.
            v.put(MediaStore.Images.Media.DATA, "/sdcard/DCIM/" + name + ".jpg");
            host.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, v);
        }
        Intent request = openAlbum();
        AlbumActivity album = Robolectric.buildActivity(AlbumActivity.class, request).setup().get();
        GridView images = (GridView) album.findViewById(R.id.myGrid);
        // The cells appear later, so the test polls until all three exist.
        waitFor(() -> images.getChildCount() == 3);

        // The clicks check c, then a, then check and uncheck b. So the strip holds two thumbnails,
        // and the result keeps checking order: c before a.
        images.getChildAt(2).findViewById(R.id.tb_album_check).performClick();
        images.getChildAt(0).findViewById(R.id.tb_album_check).performClick();
        images.getChildAt(1).findViewById(R.id.tb_album_check).performClick();
        images.getChildAt(1).findViewById(R.id.tb_album_check).performClick();
        LinearLayout strip = (LinearLayout) album.findViewById(R.id.selected_image_layout);
        assertEquals(2, strip.getChildCount());
        album.findViewById(R.id.ok_button).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(album).getResultCode());
        ArrayList<String> picks = shadowOf(album).getResultIntent().getStringArrayListExtra("dataList");
        assertEquals(Arrays.asList("/sdcard/DCIM/c.jpg", "/sdcard/DCIM/a.jpg"), picks);
        returnPicks(request, picks);
        assertEquals(picks, picker.getImgagesPath());
        // Two picks plus the add cell give 3 children.
        assertEquals(3, grid.getChildCount());
    }

    @Test
    public void previewPagesDeletesAndReturnsTheRest() {
        // No AlbumActivity is built; the three paths come back as if the album had returned them.
        returnPicks(openAlbum(), Arrays.asList("/p/a.jpg", "/p/b.jpg", "/p/c.jpg"));
        // Cell 1 holds b.jpg, the second of three, so the preview opens at 2/3.
        clickCell(1);
        Intent request = shadowOf(host).getNextStartedActivity();
        assertEquals(PreviewActivity.class.getName(), request.getComponent().getClassName());
        PreviewActivity preview = Robolectric.buildActivity(PreviewActivity.class, request).setup().get();
        layout();
        TextView prompt = (TextView) preview.findViewById(R.id.tv_photo_prompt);
        assertEquals("2/3", prompt.getText().toString());

        // a tap on the photo hides the title bar
        View photo = preview.findViewById(R.id.hvp_photo).findViewById(1 + 10000);
        long t = SystemClock.uptimeMillis();
        photo.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, 20, 0));
        photo.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 20, 20, 0));
        // Idles 500 ms so any delayed tap handling runs before the visibility check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(View.GONE, preview.findViewById(R.id.fl_photo_prompt).getVisibility());

        ((Button) preview.findViewById(R.id.btn_delete)).performClick();
        // Deleting b, the current photo, leaves a and c, and the prompt reads 2/2, so the preview
        // now shows c.
        assertEquals("2/2", prompt.getText().toString());
        // Back ends the preview with RESULT_OK-style data: the remaining list is the result rather
        // than a cancel.
        preview.findViewById(R.id.tv_title_back).performClick();
        assertTrue(preview.isFinishing());
        ArrayList<String> rest = shadowOf(preview).getResultIntent().getStringArrayListExtra("dataList");
        assertEquals(Arrays.asList("/p/a.jpg", "/p/c.jpg"), rest);
        returnPicks(request, rest);
        assertEquals(rest, picker.getImgagesPath());
    }

    @Test
    public void longPressAndDragReordersTheGrid() {
        returnPicks(openAlbum(), Arrays.asList("/p/a.jpg", "/p/b.jpg", "/p/c.jpg"));
        long t = SystemClock.uptimeMillis();
        // Holding cell 0 for 1000 ms is a long press, which starts a drag; the dragged cell turns
        // INVISIBLE.
        touch(t, MotionEvent.ACTION_DOWN, 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals(View.INVISIBLE, grid.getChildAt(0).getVisibility());

        // Over cell 2, a's empty slot moves to 2 as b and c shift left. Moving on to the add cell
        // at 3 leaves the slot at 2, because the add cell takes no drop.
        touch(t, MotionEvent.ACTION_MOVE, 2);
        layout();
        touch(t, MotionEvent.ACTION_MOVE, 3); // the add cell stays last
        layout();
        assertEquals(View.INVISIBLE, grid.getChildAt(2).getVisibility());
        touch(t, MotionEvent.ACTION_UP, 3);
        layout();
        assertEquals(View.VISIBLE, grid.getChildAt(2).getVisibility());
        // After release, a sits at 2 and the order is b, c, a. The add cell at 3 has no path, so
        // getItem(3) is null.
        assertEquals(Arrays.asList("/p/b.jpg", "/p/c.jpg", "/p/a.jpg"), picker.getImgagesPath());
        assertNull(grid.getAdapter().getItem(3));
    }

    private void touch(long downTime, int action, int cell) {
        View c = grid.getChildAt(cell);
        // Every event shares the down time and aims at the cell's centre, read afresh each call
        // because cells move during the drag.
        grid.dispatchTouchEvent(MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action,
                c.getLeft() + c.getWidth() / 2f, c.getTop() + c.getHeight() / 2f, 0));
    }

    @Test
    public void albumOpenedWithoutPicksTakesACheckedImage() {
        ContentValues v = new ContentValues();
        v.put(MediaStore.Images.Media.DATA, "/sdcard/DCIM/a.jpg");
        host.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, v);
        // Started with no dataList extra, so nothing is checked at first; the one checked image is
        // still returned.
        AlbumActivity album = Robolectric.buildActivity(AlbumActivity.class, new Intent(host, AlbumActivity.class)).setup().get();
        GridView images = (GridView) album.findViewById(R.id.myGrid);
        waitFor(() -> images.getChildCount() == 1);
        images.getChildAt(0).findViewById(R.id.tb_album_check).performClick();
        album.findViewById(R.id.ok_button).performClick();
        assertEquals(Arrays.asList("/sdcard/DCIM/a.jpg"), shadowOf(album).getResultIntent().getStringArrayListExtra("dataList"));
    }
}
