/*
 * Checks the seller tab of MainActivity: its counters, and the screen each entry opens depending
 * on login and on whether the member has a pay password. Other seller tests reuse sellerTab() and
 * open() to reach their screens the way the tab does. The second test leaves the tab while the pay
 * password check is still pending.
 */
package com.torrato.localo2o.uimain.tabsaler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.torrato.localo2o.AppTest;
import com.torrato.localo2o.R;
import com.torrato.localo2o.sys.DatasStore;
import com.torrato.localo2o.uimain.MainActivity;
import com.torrato.localo2o.uimain.tabmine.login.Login_Activity;
import com.torrato.localo2o.uimain.tabmine.paypwd.PayPWDSetActivity;
import com.torrato.localo2o.uimain.tabsaler.addgoods.type.ChooseTypeActivity;
import com.torrato.localo2o.uimain.tabsaler.goodslist.GoodsListActicity;
import com.torrato.localo2o.uimain.tabsaler.goodslist.GoodsListActicityTest;
import com.torrato.localo2o.uimain.tabsaler.ordermanager.OrderManagerActivity;
import com.torrato.localo2o.uimain.tabsaler.ordermanager.OrderManagerActivityTest;
import com.torrato.localo2o.uimain.tabsaler.storesetting.StoreSettingActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

public class TabSalerTest extends AppTest {

    /** The app opened on the seller tab. */
    public static MainActivity sellerTab() {
        // The "currenIndex" extra picks the tab; 1 is the seller tab.
        Intent i = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("currenIndex", 1);
        return Robolectric.buildActivity(MainActivity.class, i).setup().get();
    }

    /** Taps the view and gives the class of the screen it opened. */
    public static String open(MainActivity m, int id) {
        m.findViewById(id).performClick();
        // Some entries start their screen only after a server answer, so the wait must come before
        // the intent is taken.
        waitFor(() -> shadowOf(m).peekNextStartedActivity() != null);
        return shadowOf(m).getNextStartedActivity().getComponent().getClassName();
    }

    static String text(MainActivity m, int id) {
        return GoodsListActicityTest.text(m.findViewById(id));
    }

    @Test
    public void countersAndEntries() {
        // With no member, the balance shows 0.
        DatasStore.removeCurMember(); // logged out, every entry opens the login
        MainActivity out = sellerTab();
        assertEquals("0", text(out, R.id.tv_balance));
        // RLV3 opens the login too, before any pay password check.
        for (int id : new int[]{R.id.ll_sale_publish, R.id.RLV1, R.id.RLV2, R.id.RLV3, R.id.rl_store_setting}) {
            assertEquals(Login_Activity.class.getName(), open(out, id));
        }

        OrderManagerActivityTest.buy(server, "1|2", true); // a paid order to the member's own store
        loginSeededMember();
        MainActivity m = sellerTab();
        // The counts come from the seeded member's store goods and the new paid order, which is
        // the one not yet sent.
        assertEquals("3", text(m, R.id.tv_selling));
        assertEquals("3", text(m, R.id.tv_sold_out));
        assertEquals("1", text(m, R.id.tv_not_send));
        assertEquals("444.0", text(m, R.id.tv_balance)); // 500 - 2 × 25.00 - 6.00 freight
        assertEquals(ChooseTypeActivity.class.getName(), open(m, R.id.ll_sale_publish));
        assertEquals(GoodsListActicity.class.getName(), open(m, R.id.RLV1));
        assertEquals(OrderManagerActivity.class.getName(), open(m, R.id.RLV2));
        assertEquals(StoreSettingActivity.class.getName(), open(m, R.id.rl_store_setting));

        OrderManagerActivityTest.login("13800000101"); // no pay password yet: its setup opens
        assertEquals(PayPWDSetActivity.class.getName(), open(sellerTab(), R.id.RLV3));
    }

    @Test
    public void leavingBeforeThePayPasswordCheckAnswers() {
        loginSeededMember();
        Intent i = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("currenIndex", 1);
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class, i).setup();
        // The click starts the pay password check, shown with a dialog until the server answers.
        c.get().findViewById(R.id.RLV3).performClick();
        c.pause().stop().destroy(); // the user leaves at once
        // The dialog must close even though the tab is gone, and no screen may be started from the
        // late answer.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(c.get()).getNextStartedActivity());
    }
}
