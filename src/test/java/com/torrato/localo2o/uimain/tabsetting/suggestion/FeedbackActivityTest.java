/*
 * Drives the settings tab's suggestion entry under Robolectric. The same click starts the login
 * screen while logged out, and FeedbackActivity after loginSeededMember. The send button refuses
 * empty text; otherwise it adds one row, with the member's name, to the test server's feedback
 * table.
 */
package com.torrato.localo2o.uimain.tabsetting.suggestion;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.torrato.localo2o.AppTest;
import com.torrato.localo2o.R;
import com.torrato.localo2o.uimain.MainActivity;
import com.torrato.localo2o.uimain.tabmine.login.Login_Activity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

public class FeedbackActivityTest extends AppTest {

    @Test
    public void loggedInMemberSendsFeedbackAndEmptyTextIsRefused() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent().putExtra("currenIndex", 4)).setup().get();
        main.findViewById(R.id.ll_suggestion).performClick();
        assertEquals(Login_Activity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        loginSeededMember();
        main.findViewById(R.id.ll_suggestion).performClick();
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(FeedbackActivity.class.getName(), started.getComponent().getClassName());
        FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class, started).setup().get();
        List<JsonObject> rows = server.db.table("feedback");
        // The same list is measured again after sending, so the test counts on it being the
        // table's live list; the starting size makes before + 1 independent of rows already there.
        int before = rows.size();

        feedback.findViewById(R.id.btn_send).performClick();
        assertEquals("意见反馈不能为空！", ShadowToast.getTextOfLatestToast());

        ((EditText) feedback.findViewById(R.id.et_suggestion)).setText("送货再快一点");
        // The counter is characters typed over the limit: six characters give 6/500.
        assertEquals("6/500", ((TextView) feedback.findViewById(R.id.tv_num)).getText().toString());
        feedback.findViewById(R.id.btn_send).performClick();
        // Sending completes later, so the test polls for the success toast before counting rows.
        waitFor(() -> "成功收到您的反馈，感谢您提出的宝贵意见！".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(before + 1, rows.size());
        JsonObject row = rows.get(before);
        assertEquals("送货再快一点", row.get("content").getAsString());
        assertEquals("13800000001", row.get("member_name").getAsString());
    }
}
