/*
 * Walks the password reset flow: request an SMS code for a seeded mobile number, type the code the
 * test server recorded, and enter the new password twice. It then shows that the old password no
 * longer logs in while the server holds the new one.
 */
package com.torrato.localo2o.uimain.tabmine.login;

import static com.torrato.localo2o.uimain.tabmine.TabMineFmTest.type;
import static org.junit.Assert.assertEquals;

import com.torrato.localo2o.AppTest;
import com.torrato.localo2o.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class ForgetPWDActivityTest extends AppTest {

    @Test
    public void forgottenPasswordIsResetWithTheSmsCode() {
        ForgetPWDActivity f = Robolectric.buildActivity(ForgetPWDActivity.class).setup().get();
        type(f, R.id.et_phone_number, "13800000001");
        f.findViewById(R.id.btn_get_key).performClick();
        // The code and password fields appear only as the flow advances, so each step waits for
        // the next field to exist before typing.
        waitFor(() -> f.findViewById(R.id.et_code) != null);
        // server.smsCodes holds the code sent to each number, so the test types the real code
        // rather than a fixed one.
        type(f, R.id.et_code, server.smsCodes.get("13800000001"));
        f.findViewById(R.id.btn_confirmation).performClick();
        waitFor(() -> f.findViewById(R.id.et_password_again) != null);
        type(f, R.id.et_password, "abc987");
        type(f, R.id.et_password_again, "abc987");
        f.findViewById(R.id.btn_ok).performClick();
        waitFor(f::isFinishing);
        assertEquals("修改密码成功！", ShadowToast.getTextOfLatestToast());

        Login_Activity l = Robolectric.buildActivity(Login_Activity.class).setup().get();
        type(l, R.id.et_username, "13800000001");
        type(l, R.id.et_password, "123456");
        l.findViewById(R.id.btn_login).performClick();
        waitFor(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("abc987", server.db.find("member", "member_mobile", "13800000001").get("password").getAsString());
    }
}
