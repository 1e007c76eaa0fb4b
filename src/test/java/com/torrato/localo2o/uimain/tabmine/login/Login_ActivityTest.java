/*
 * Checks that the login screen answers an empty password and a wrong one with toasts and stays
 * open.
 */
package com.torrato.localo2o.uimain.tabmine.login;

import static com.torrato.localo2o.uimain.tabmine.TabMineFmTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.torrato.localo2o.AppTest;
import com.torrato.localo2o.R;
import com.torrato.localo2o.sys.DatasStore;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class Login_ActivityTest extends AppTest {

    @Test
    public void emptyFieldsAndWrongPasswordAreAnsweredWithToasts() {
        Login_Activity l = Robolectric.buildActivity(Login_Activity.class).setup().get();
        type(l, R.id.et_username, "13800000001");
        // A password of only spaces counts as empty and is rejected before any request, since this
        // toast is asserted without waiting.
        type(l, R.id.et_password, "   ");
        l.findViewById(R.id.btn_login).performClick();
        assertEquals("用户名或密码不能为空！", ShadowToast.getTextOfLatestToast());

        type(l, R.id.et_password, "654321");
        l.findViewById(R.id.btn_login).performClick();
        // A wrong password needs the server's answer, so this toast is awaited, and afterwards no
        // one is logged in.
        waitFor(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(DatasStore.IsLogin());
        assertFalse(l.isFinishing());
    }
}
