/*
 * Checks that the package's launcher intent resolves to MainActivity and that the "currenIndex"
 * extra picks the checked bottom tab. It covers both a fresh start and a running activity that
 * receives a new intent. With no extra, the home tab is checked.
 */
package com.torrato.localo2o.uimain;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.RadioGroup;

import org.robolectric.RuntimeEnvironment;

import com.torrato.localo2o.AppTest;
import com.torrato.localo2o.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class MainActivityTest extends AppTest {
    @Test
    public void launcherOpensTheTabThatCurrenIndexNames() {
        android.content.Context app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class, launch).setup();
        RadioGroup tabs = (RadioGroup) c.get().findViewById(R.id.rg_tabs);
        assertEquals(R.id.rb_tab_home, tabs.getCheckedRadioButtonId());

        // newIntent delivers the extra to the activity that is already running, so the same
        // RadioGroup must switch to the cart tab without a restart.
        c.newIntent(new Intent(launch).putExtra("currenIndex", 2));
        assertEquals(R.id.rb_tab_cart, tabs.getCheckedRadioButtonId());

        MainActivity opened = Robolectric.buildActivity(MainActivity.class,
                new Intent(launch).putExtra("currenIndex", 3)).setup().get();
        assertEquals(R.id.rb_tab_mine, ((RadioGroup) opened.findViewById(R.id.rg_tabs)).getCheckedRadioButtonId());
    }
}
