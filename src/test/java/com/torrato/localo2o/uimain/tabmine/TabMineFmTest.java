/*
 * Tests the member tab of MainActivity under Robolectric and provides helpers that other tests
 * import. text and type read and fill views by id, and openTab builds MainActivity on a chosen tab
 * the way the launcher would. The tests cover logging in from the tab and the counters that load
 * afterwards, choosing an avatar through a fake picture gallery, logging out after a confirm
 * dialog, and an incoming chat message that badges the tab and posts a notification. Chat state
 * lives in the EMChatManager singleton, so tests log it in or out explicitly before relying on it.
 */
package com.torrato.localo2o.uimain.tabmine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.google.gson.JsonObject;
import com.torrato.localo2o.AppTest;
import com.torrato.localo2o.R;
import com.torrato.localo2o.service.HXservice;
import com.torrato.localo2o.sys.DatasStore;
import com.torrato.localo2o.sys.ImageThumbnail;
import com.torrato.localo2o.uimain.MainActivity;
import com.torrato.localo2o.uimain.tabmine.login.Login_Activity;
import com.torrato.localo2o.uimain.tabsaler.TabSaler;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

public class TabMineFmTest extends AppTest {

    /**
     * Returns a TextView's text as a plain String; the cast fails if the id belongs to another
     * kind of view.
     */
    public static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Replaces an EditText's whole content, which is how tests fill forms before clicking.
     */
    public static void type(Activity a, int id, String s) {
        ((EditText) a.findViewById(id)).setText(s);
    }

    /** MainActivity as the launcher opens it on the given tab. */
    public static ActivityController<MainActivity> openTab(int index) {
        // The index is passed in the "currenIndex" extra, and setup takes the activity through
        // create, start and resume before the controller is returned.
        Context app = RuntimeEnvironment.getApplication();
        return Robolectric.buildActivity(MainActivity.class,
                new Intent(app, MainActivity.class).putExtra("currenIndex", index)).setup();
    }

    /**
     * Logs the seeded member into chat with empty callbacks, then polls, because login completes
     * asynchronously and only getCurrentUser shows when it has finished.
     */
    private static void chatLogin() {
        EMChatManager.getInstance().login("tt13800000001", "hx58214937", new EMCallBack() {
            public void onSuccess() {
            }

            public void onError(int code, String message) {
            }

            public void onProgress(int progress, String status) {
            }
        });
        waitFor(() -> EMChatManager.getInstance().getCurrentUser() != null);
    }

    @Test
    public void loginFromTheTabStoresMemberLogsIntoChatAndShowsCounters() {
        // Chat is logged out first so that the tab starts in its logged-out state.
        EMChatManager.getInstance().logout(null);
        // An order row for buyer 1 gives the order counter the value 1 to check after login.
        JsonObject unpaid = new JsonObject();
        unpaid.addProperty("order_id", 1);
        unpaid.addProperty("buyer_id", 1);
        unpaid.addProperty("order_state", 10);
        server.db.table("order").add(unpaid);

        ActivityController<MainActivity> c = openTab(3);
        MainActivity a = c.get();
        assertTrue(a.findViewById(R.id.rl_unlogin).isShown());
        // The current head image is kept so the test can later tell that a different bitmap
        // replaced it.
        Drawable shown = ((ImageView) a.findViewById(R.id.iv_head)).getDrawable();
        a.findViewById(R.id.button_login).performClick();
        Intent login = shadowOf(a).getNextStartedActivity();
        Login_Activity l = Robolectric.buildActivity(Login_Activity.class, login).setup().get();
        type(l, R.id.et_username, "13800000001");
        type(l, R.id.et_password, "123456");
        l.findViewById(R.id.btn_login).performClick();
        waitFor(l::isFinishing);
        assertEquals("陶小白", DatasStore.getCurMember().member_nick);
        assertEquals("tt13800000001", EMChatManager.getInstance().getCurrentUser());

        // The login screen's result is delivered back by hand, because the two activities were
        // built separately.
        shadowOf(a).receiveResult(login, shadowOf(l).getResultCode(), null);
        assertEquals("陶小白", text(a, R.id.tv_username));
        // The counters are awaited only after this pause and resume cycle; the test relies on the
        // resume to load them.
        c.pause().resume();
        waitFor(() -> text(a, R.id.lv_jifen_number).equals("1000"));
        assertEquals("500.0", text(a, R.id.tv_balance));
        assertEquals("1", text(a, R.id.tv_order_number));
        assertTrue(a.findViewById(R.id.rl_login).isShown());
        ImageView head = a.findViewById(R.id.iv_head);
        waitFor(() -> head.getDrawable() instanceof BitmapDrawable && head.getDrawable() != shown);
    }

    /**
     * Accepts only a drawable whose class is exactly BitmapDrawable and whose bitmap is 56 dp wide
     * in pixels for this context.
     */
    private static boolean isAvatar(ImageView head) {
        return head.getDrawable() != null && head.getDrawable().getClass() == BitmapDrawable.class
                && ((BitmapDrawable) head.getDrawable()).getBitmap().getWidth() == ImageThumbnail.dip2px(head.getContext(), 56f);
    }

    /** The device's picture gallery: every picked picture is the file at path (none while path is null). */
    public static class Gallery extends ContentProvider {
        static String path;
        static Cursor last;

        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor c = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            if (path != null) c.addRow(new Object[]{path});
            return last = c;
        }

        public boolean onCreate() { return true; }
        public String getType(Uri uri) { return "image/jpeg"; }
        public Uri insert(Uri uri, ContentValues values) { return null; }
        public int delete(Uri uri, String selection, String[] args) { return 0; }
        public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @Test
    public void avatarPickedFromTheAlbumIsUploadedAndShown() throws Exception {
        loginSeededMember();
        MainActivity a = openTab(3).get();
        ImageView head = a.findViewById(R.id.iv_head);
        waitFor(() -> isAvatar(head)); // the seeded avatar
        // Clearing the image makes the final isAvatar wait depend on the new upload rather than on
        // the seeded avatar already shown.
        head.setImageDrawable(null);
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // A real JPEG is written to the cache directory so that the upload has bytes to send.
            Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        Gallery.path = null; // first a picture the gallery has no row for
        // "media" is the authority of MediaStore content URIs, so the picked image URI is answered
        // by Gallery.
        Robolectric.setupContentProvider(Gallery.class, "media");

        Intent picked = new Intent().setData(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "7"));
        // The pick runs twice: first with an empty gallery answer that must end in a toast, then
        // with the photo's path, which must start the upload; the cursor must be closed both
        // times.
        for (int i = 0; i < 2; i++) {
            head.performClick();
            // The dialog's album button starts an ACTION_PICK activity, whose result is then
            // delivered by hand.
            ShadowDialog.getLatestDialog().findViewById(R.id.btn_xiangce).performClick();
            Intent pick = shadowOf(a).getNextStartedActivity();
            assertEquals(Intent.ACTION_PICK, pick.getAction());
            shadowOf(a).receiveResult(pick, Activity.RESULT_OK, picked);
            assertTrue(Gallery.last.isClosed());
            if (i == 0) {
                assertEquals("图片地址为空！", ShadowToast.getTextOfLatestToast());
                Gallery.path = photo.getPath();
            }
        }

        waitFor(() -> "头像上传成功".equals(ShadowToast.getTextOfLatestToast()));
        // The stored avatar name for member 1 begins with avatar/1_, and the server holds
        // non-empty bytes under that name.
        String avatar = server.db.find("member", "member_id", 1).get("member_avatar").getAsString();
        assertTrue(avatar, avatar.startsWith("avatar/1_"));
        assertTrue(server.files.get(avatar).length > 0);
        waitFor(() -> isAvatar(head));
    }

    @Test
    public void logoutAfterConfirmRemovesMemberChatAndCounters() {
        // The member is logged into both the app and chat, so the logout can be seen to clear
        // each.
        loginSeededMember();
        chatLogin();
        MainActivity a = openTab(1).get();
        // The seller tab's static counter is checked to be nonzero first, so its reset to 0 after
        // logout is a real change.
        assertFalse("0".equals(TabSaler.mSellingTV.getText().toString()));
        a.findViewById(R.id.rb_tab_mine).performClick();
        waitFor(() -> text(a, R.id.lv_jifen_number).equals("1000"));

        a.findViewById(R.id.btn_logout).performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling the main looper lets the UI updates posted by the logout finish before the
        // checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(DatasStore.getCurMember());
        assertNull(EMChatManager.getInstance().getCurrentUser());
        assertTrue(a.findViewById(R.id.rl_unlogin).isShown());
        assertFalse(a.findViewById(R.id.btn_logout).isShown());
        assertEquals("0", text(a, R.id.lv_jifen_number));
        assertEquals("0", TabSaler.mSellingTV.getText().toString());
        assertEquals("0", TabSaler.mBanlanceTV.getText().toString());
    }

    @Test
    public void messagesOpenTheConversationsAndAnIncomingMessageBadgesAndNotifies() {
        loginSeededMember();
        // With chat logged out, opening the messages must first log into chat, which the wait
        // below observes.
        EMChatManager.getInstance().logout(null);
        MainActivity a = openTab(3).get();
        Context app = RuntimeEnvironment.getApplication();
        Intent service = shadowOf((android.app.Application) app).getNextStartedService();
        assertEquals(HXservice.class.getName(), service.getComponent().getClassName());
        // Robolectric records started services without running them, so HXservice is created by
        // hand from the recorded intent.
        Robolectric.buildService(HXservice.class, service).create();

        a.findViewById(R.id.ll_msg).performClick();
        waitFor(() -> "tt13800000001".equals(EMChatManager.getInstance().getCurrentUser()));
        Intent list = shadowOf(a).getNextStartedActivity();
        assertEquals(com.easemob.chatuidemo.activity.MainActivity.class.getName(), list.getComponent().getClassName());

        // A text from another chat user is injected as if received; the badge, the tab counter and
        // a ticker of the form sender: text must all reflect it.
        EMChatManager.getInstance().receiveMessage(EMMessage.createTxtReceiveMessage("还有货吗", "tt13800000101"));
        waitFor(() -> MainActivity.mUnreadMsg.getVisibility() == View.VISIBLE);
        assertEquals("1", MainActivity.mUnreadMsg.getText().toString());
        assertEquals("1", text(a, R.id.tv_msg_number));
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("tt13800000101: 还有货吗", n.tickerText.toString());
    }
}
