/*
 * Opens the points log for the seeded member. The test checks the balance shown, the hidden
 * loading indicator and the first of the log's two entries.
 */
package com.torrato.localo2o.uimain.tabmine.score;

import static com.torrato.localo2o.uimain.tabmine.TabMineFmTest.text;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.torrato.localo2o.AppTest;
import com.torrato.localo2o.R;

import org.junit.Test;
import org.robolectric.Robolectric;

public class MemberScoreActivityTest extends AppTest {

    @Test
    public void pointsLogListsTheMembersEntriesNewestFirst() {
        loginSeededMember();
        MemberScoreActivity s = Robolectric.buildActivity(MemberScoreActivity.class).setup().get();
        ListView list = s.findViewById(R.id.lv_score_list);
        // An adapter appearing is the sign that the log has loaded.
        waitFor(() -> list.getAdapter() != null);
        assertEquals("1000", text(s, R.id.tv_own_score));
        assertEquals(View.GONE, s.findViewById(R.id.LocatingIndicator).getVisibility());
        assertEquals(2, list.getAdapter().getCount());
        // Position 0 holds the newest entry.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("首次登录奖励", ((TextView) row.findViewById(R.id.tv_got_way)).getText().toString());
        assertEquals("200", ((TextView) row.findViewById(R.id.tv_got_amount)).getText().toString());
        assertEquals("2024-03-02 10:00:00", ((TextView) row.findViewById(R.id.tv_got_time)).getText().toString());
    }
}
