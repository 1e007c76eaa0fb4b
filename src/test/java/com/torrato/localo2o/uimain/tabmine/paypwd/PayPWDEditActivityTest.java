/*
 * Checks both paths of the pay password entry. With no pay password, the check screen finishes and
 * starts the set screen. Once one is set, a second check screen shows the change form, which needs
 * the old password.
 */
package com.torrato.localo2o.uimain.tabmine.paypwd;

import static com.torrato.localo2o.uimain.tabmine.TabMineFmTest.type;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.google.gson.JsonObject;
import com.torrato.localo2o.AppTest;
import com.torrato.localo2o.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class PayPWDEditActivityTest extends AppTest {

    @Test
    public void payPasswordIsSetFirstThenChangedAfterTheCheck() {
        loginSeededMember();
        JsonObject member = server.db.find("member", "member_id", 1);
        // An empty paypwd makes the member count as having no pay password.
        member.addProperty("paypwd", "");

        PayPWDEditActivity check = Robolectric.buildActivity(PayPWDEditActivity.class).setup().get();
        // The check screen finishes by itself once the server answers, having started the set
        // screen.
        waitFor(check::isFinishing);
        Intent set = shadowOf(check).getNextStartedActivity();
        PayPWDSetActivity s = Robolectric.buildActivity(PayPWDSetActivity.class, set).setup().get();
        type(s, R.id.et_password, "222222");
        type(s, R.id.et_password_again, "222222");
        s.findViewById(R.id.btn_ok).performClick();
        waitFor(s::isFinishing);
        assertEquals("设置支付密码成功！", ShadowToast.getTextOfLatestToast());
        // member is the object server.db.find returned, so the stored row is read without another
        // lookup.
        assertEquals("222222", member.get("paypwd").getAsString());

        PayPWDEditActivity e = Robolectric.buildActivity(PayPWDEditActivity.class).setup().get();
        // The change form is shown once the check finds a pay password.
        waitFor(() -> e.findViewById(R.id.ll_pay_pwd).isShown());
        type(e, R.id.et_old_password, "222222");
        type(e, R.id.et_password, "333333");
        type(e, R.id.et_password_again, "333333");
        e.findViewById(R.id.btn_ok).performClick();
        waitFor(e::isFinishing);
        assertEquals("修改支付密码成功！", ShadowToast.getTextOfLatestToast());
        assertEquals("333333", member.get("paypwd").getAsString());
    }
}
