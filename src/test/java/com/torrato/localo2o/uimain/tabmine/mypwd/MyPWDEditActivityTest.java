/*
 * Changes the login password from the mine tab. The test checks that the server's member row gets
 * the new password. It also checks that, once the edit screen's result reaches MainActivity, the
 * member is logged out and the tab shows its logged-out view.
 */
package com.torrato.localo2o.uimain.tabmine.mypwd;

import static com.torrato.localo2o.uimain.tabmine.TabMineFmTest.openTab;
import static com.torrato.localo2o.uimain.tabmine.TabMineFmTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.torrato.localo2o.AppTest;
import com.torrato.localo2o.R;
import com.torrato.localo2o.sys.DatasStore;
import com.torrato.localo2o.uimain.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class MyPWDEditActivityTest extends AppTest {

    private String password() {
        return server.db.find("member", "member_id", 1).get("password").getAsString();
    }

    @Test
    public void changedLoginPasswordLogsTheMemberOut() {
        loginSeededMember();
        MainActivity a = openTab(3).get();
        a.findViewById(R.id.ll_login_pwd).performClick();
        // The edit screen is built from the intent the tab started, and that same intent is reused
        // when its result is handed back.
        Intent edit = shadowOf(a).getNextStartedActivity();
        MyPWDEditActivity p = Robolectric.buildActivity(MyPWDEditActivity.class, edit).setup().get();
        type(p, R.id.et_old_password, "123456");
        type(p, R.id.et_password, "abc1234");
        type(p, R.id.et_password_again, "abc1234");
        p.findViewById(R.id.btn_ok).performClick();
        waitFor(p::isFinishing);
        assertEquals("abc1234", password());

        // The logout happens only when this result reaches the tab; the server already holds the
        // new password before it.
        shadowOf(a).receiveResult(edit, shadowOf(p).getResultCode(), null);
        assertFalse(DatasStore.IsLogin());
        assertTrue(a.findViewById(R.id.rl_unlogin).isShown());
    }
}
