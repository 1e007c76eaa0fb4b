/*
 * Tests the member's address book and its forms against the test server; each test starts logged
 * in with the two seeded addresses listed. Moving between screens means taking the intent the list
 * started and building that activity from it, while driving the list's controller through stop and
 * restart as happens when a user returns. The tests cover choosing a default address, adding an
 * address with a region from the three-level picker, the form's validation toasts, editing and
 * deleting, a failed list load, and returning an address to checkout.
 */
package com.torrato.localo2o.uimain.tabmine.myaddress;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.torrato.localo2o.AppTest;
import com.torrato.localo2o.R;
import com.torrato.localo2o.model.MemberAddressModel;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import shopserver.ShopServer;

public class MyAddressActivityTest extends AppTest {
    /**
     * Controller of the list screen under test; open replaces it, and backToList restarts it.
     */
    private ActivityController<MyAddressActivity> list;
    private ListView lv;

    @Before
    public void openAddressBook() {
        loginSeededMember();
        open(new Intent(RuntimeEnvironment.getApplication(), MyAddressActivity.class)); // as the mine tab opens it
    }

    private void open(Intent intent) {
        list = Robolectric.buildActivity(MyAddressActivity.class, intent).setup();
        lv = list.get().findViewById(R.id.list_addresses);
        // Every test expects exactly the two seeded addresses to be loaded before it starts.
        waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 2);
    }

    private MemberAddressModel item(int i) {
        return (MemberAddressModel) lv.getAdapter().getItem(i);
    }

    private View row(int i) {
        // Builds a fresh row from the adapter instead of reading laid-out children, so a row can
        // be inspected without a layout pass.
        return lv.getAdapter().getView(i, null, lv);
    }

    private List<JsonObject> addresses() {
        // Rows stored on the server for member 1, used to check what the screens actually saved.
        return server.db.findAll("address", "member_id", 1);
    }

    private static void confirm() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** Leaves the list for the screen it started, and builds that screen from the intent it was given. */
    private <T extends Activity> ActivityController<T> next(Class<T> c) {
        // The intent comes from the application's record of started activities, and its class name
        // must match before the screen is built.
        Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(c.getName(), i.getComponent().getClassName());
        return Robolectric.buildActivity(c, i).setup();
    }

    private void backToList() {
        // Restarting and resuming returns to the list, which must then reflect whatever the
        // previous screen changed.
        list.restart().resume();
        // the list view was told of every change (it only re-reads the count on its next measure)
        assertEquals(lv.getAdapter().getCount(), lv.getCount());
        // Idling runs the posted work before the test reads rows.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** Picks the first province, city and district in ChioceCityActivity, as opened by the region label. */
    private static void pickRegion(Activity form) {
        form.findViewById(R.id.tx_sf).performClick();
        // The region label opens the picker once per level; each pick finishes that picker, and
        // the next level is taken from the next started intent.
        for (int level = 0; level < 3; level++) {
            ChioceCityActivity picker = Robolectric.buildActivity(ChioceCityActivity.class,
                    shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
            ListView areas = picker.findViewById(R.id.listView1);
            waitFor(() -> areas.getAdapter() != null);
            areas.performItemClick(null, 0, 0);
            assertTrue(picker.isFinishing());
        }
    }

    @Test
    public void listShowsDefaultFirstAndATapMakesAnotherTheDefault() {
        // Row 0 is the seeded default, and its phone column joins the mobile and the landline with
        // a slash.
        assertEquals("建国路 88 号 5 层", item(0).address);
        assertEquals("13800000001/010-65001234", ((TextView) row(0).findViewById(R.id.addr_phone)).getText().toString());
        // Tapping a row that is not the default asks for confirmation; after it the tapped address
        // moves to the top and is the default on the server.
        lv.performItemClick(row(1), 1, 1);
        confirm();
        waitFor(() -> "设置默认地址成功！".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(2, item(0).address_id);
        assertTrue(server.db.find("address", "address_id", 2).get("is_default").getAsBoolean());
        // The top row's radio icon is identified by the drawable resource it was created from.
        assertEquals(R.drawable.radio_press, shadowOf(row(0).findViewById(R.id.pic_icon).getBackground()).getCreatedFromResId());
    }

    @Test
    public void addedAddressWithRegionFromThePickerTopsTheList() {
        list.get().findViewById(R.id.add_new_addr).performClick();
        // The list is stopped while the form is in front, so backToList can restart it later.
        list.pause().stop();
        ActivityController<AddAddressActivity> add = next(AddAddressActivity.class);
        AddAddressActivity a = add.get();
        // The form is likewise stopped while the picker screens run, then restarted to take up the
        // picked region.
        add.pause().stop();
        pickRegion(a);
        add.restart().resume();
        assertEquals("北京市", ((TextView) a.findViewById(R.id.tx_sf)).getText().toString());
        type(a, R.id.user_name, "李四");
        type(a, R.id.phone_num, "13912345678");
        type(a, R.id.jd_addr, "光华路 1 号");
        type(a, R.id.post_code, "100020");
        a.findViewById(R.id.bcdz).performClick();
        waitFor(a::isFinishing);
        assertEquals("新增地址成功", ShadowToast.getTextOfLatestToast());
        add.pause().stop().destroy();
        backToList();
        assertEquals(3, lv.getAdapter().getCount());
        assertEquals("李四", item(0).true_name);
        // The first entry at each level gives the province, city and district, joined by spaces.
        assertEquals("北京市 北京市 东城区", item(0).area_info);
        assertEquals(3, addresses().size());
    }

    @Test
    public void addChecksShowTheFirstFaultAsAToast() {
        AddAddressActivity a = Robolectric.buildActivity(AddAddressActivity.class).setup().get();
        // Each case gives a name, a mobile, a landline and the expected toast, and each case sets
        // all three fields itself.
        String[][] cases = {
                {"", "13912345678", "", "收件人地址不能为空！"},
                {"李四", "", "", "手机号码和固话至少有一个不为空！"},
                {"李四", "1391234567", "", "手机号码不正确！"},
                {"李四", "", "010-65001234", "省市区不能为空"}, // a landline alone passes the phone checks
        };
        for (String[] c : cases) {
            type(a, R.id.user_name, c[0]);
            type(a, R.id.phone_num, c[1]);
            type(a, R.id.telephone_num, c[2]);
            a.findViewById(R.id.bcdz).performClick();
            assertEquals(c[3], ShadowToast.getTextOfLatestToast());
        }
        // No invalid case reaches the server, so the two seeded addresses stay.
        assertEquals(2, addresses().size());
    }

    @Test
    public void editToALandlineOnlyAddressSavesAndDeleteAsksFirst() {
        row(0).findViewById(R.id.addr_editor).performClick();
        list.pause().stop();
        ActivityController<EditAddressActivity> edit = next(EditAddressActivity.class);
        EditAddressActivity e = edit.get();
        assertEquals("陶小白", ((EditText) e.findViewById(R.id.user_name)).getText().toString());
        type(e, R.id.user_name, "陶大白");
        // Emptying the mobile leaves only the landline, which the form accepts.
        type(e, R.id.phone_num, "");
        e.findViewById(R.id.bcdz).performClick();
        waitFor(e::isFinishing);
        edit.pause().stop().destroy();
        backToList();
        assertEquals("陶大白", item(0).true_name);
        assertEquals("010-65001234", ((TextView) row(0).findViewById(R.id.addr_phone)).getText().toString());
        // The server stores the emptied mobile as an empty string.
        assertEquals("", server.db.find("address", "address_id", 1).get("mob_phone").getAsString());

        // Deleting the second row asks first; once confirmed, only the edited address is left.
        row(1).findViewById(R.id.addr_delete).performClick();
        confirm();
        waitFor(() -> lv.getAdapter().getCount() == 1);
        assertEquals(1, addresses().size());
        assertEquals("陶大白", addresses().get(0).get("true_name").getAsString());
    }

    @Test
    public void returningWithANewAddressAfterTheListFailedToLoadKeepsTheScreen() {
        // The list request is made to fail, so the newly built screen gets no rows; item(1) below
        // still reads the list opened by the before method.
        server.api("member_address", "address_list", r -> {
            throw new ShopServer.Fail("网络异常");
        });
        ActivityController<MyAddressActivity> failed = Robolectric.buildActivity(MyAddressActivity.class).setup();
        waitFor(() -> "网络异常".equals(ShadowToast.getTextOfLatestToast()));
        MyAddressActivity.addNewsMember = item(1); // as AddAddressActivity hands it over
        // Returning after the failed load must still take the handed-over address and clear it.
        failed.pause().stop().restart().resume();
        assertNull(MyAddressActivity.addNewsMember);
    }

    @Test
    public void fromCheckoutATapReturnsTheAddress() {
        // Opened with the requestCode extra, a tap returns the address instead of making it the
        // default.
        open(new Intent(RuntimeEnvironment.getApplication(), MyAddressActivity.class).putExtra("requestCode", 9)); // PurchaseStep1's extra
        lv.performItemClick(row(1), 1, 1);
        assertTrue(list.get().isFinishing());
        // The caller receives result code 10 and the chosen address as JSON under "addressJson".
        assertEquals(10, shadowOf(list.get()).getResultCode());
        String json = shadowOf(list.get()).getResultIntent().getStringExtra("addressJson");
        assertEquals(2, ((MemberAddressModel) new MemberAddressModel().fromJson(json)).address_id);
    }
}
