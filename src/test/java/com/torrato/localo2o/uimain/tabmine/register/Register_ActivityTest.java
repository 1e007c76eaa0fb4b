/*
 * Covers signing up with a mobile number. The first test walks the three steps: number, then SMS
 * code, then nickname and password. Each panel appears after the server answers the step before,
 * and the test ends with the new member logged in and stored. The second test checks the number
 * before any code is sent: empty, ten digits, and an already registered number.
 */
package com.torrato.localo2o.uimain.tabmine.register;

import static com.torrato.localo2o.uimain.tabmine.TabMineFmTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.torrato.localo2o.AppTest;
import com.torrato.localo2o.R;
import com.torrato.localo2o.model.MemberModel;
import com.torrato.localo2o.sys.DatasStore;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class Register_ActivityTest extends AppTest {

    @Test
    public void registrationWithTheSmsCodeLogsTheNewMemberIn() {
        Register_Activity r = Robolectric.buildActivity(Register_Activity.class).setup().get();
        type(r, R.id.et_phone_number, "13900000011");
        r.findViewById(R.id.btn_get_key).performClick();
        waitFor(() -> r.findViewById(R.id.ll_step2).isShown());
        // The code is read from the test server's record of sent codes, keyed by mobile.
        type(r, R.id.et_code, server.smsCodes.get("13900000011"));
        r.findViewById(R.id.btn_register_next).performClick();
        waitFor(() -> r.findViewById(R.id.ll_step3).isShown());
        type(r, R.id.et_nickname, "小新");
        type(r, R.id.et_password, "abc123");
        type(r, R.id.et_password_again, "abc123");
        r.findViewById(R.id.btn_ok).performClick();
        waitFor(r::isFinishing);

        MemberModel m = DatasStore.getCurMember();
        assertEquals("13900000011", m.member_mobile);
        assertEquals("小新", m.member_nick);
        assertNotNull(server.db.find("member", "member_mobile", "13900000011"));
    }

    @Test
    public void codeIsSentOnlyForElevenDigitsOfAnUnregisteredPhone() {
        Register_Activity r = Robolectric.buildActivity(Register_Activity.class).setup().get();
        r.findViewById(R.id.btn_get_key).performClick();
        // The empty and wrong-length checks answer at once, with no wait, because they need no
        // server.
        assertEquals("手机号码不能为空!", ShadowToast.getTextOfLatestToast());
        type(r, R.id.et_phone_number, "1390000001");
        r.findViewById(R.id.btn_get_key).performClick();
        assertEquals("手机号码不正确!", ShadowToast.getTextOfLatestToast());
        // The seeded member's number is already registered, so only the server can refuse it.
        type(r, R.id.et_phone_number, "13800000001");
        r.findViewById(R.id.btn_get_key).performClick();
        waitFor(() -> "该手机号已注册".equals(ShadowToast.getTextOfLatestToast()));
        // No code was recorded for it, so none was sent.
        assertNull(server.smsCodes.get("13800000001"));
    }
}
