/*
 * Hosts five tab fragments in one container and switches between them with a RadioGroup. The
 * checked radio id is turned into an index, and showTab adds, shows or hides the fragments. The
 * fragments are created once, are only added on first display, and are only hidden afterwards, so
 * each one keeps its state. onCreate and onNewIntent both select the tab from the "currenIndex"
 * extra.
 */
package com.torrato.localo2o.uimain;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.torrato.localo2o.R;
import com.torrato.localo2o.service.HXservice;
import com.torrato.localo2o.uimain.tabcart.TabCartFm;
import com.torrato.localo2o.uimain.tabhome.TabHomeFm;
import com.torrato.localo2o.uimain.tabmine.TabMineFm;
import com.torrato.localo2o.uimain.tabsaler.TabSaler;
import com.torrato.localo2o.uimain.tabsetting.TabSettingFm;

/**
 * The five tabs: home, seller, cart, mine, settings. The int extra "currenIndex" picks the tab.
 */
public class MainActivity extends FragmentActivity {
    /**
     * Static, set in onCreate, so code outside this activity can reach the unread message view.
     */
    public static TextView mUnreadMsg;

    /**
     * The order must match mFragments: index i of TAB_IDS selects mFragments[i].
     */
    private static final int[] TAB_IDS = {R.id.rb_tab_home, R.id.rb_tab_saler, R.id.rb_tab_cart,
            R.id.rb_tab_mine, R.id.rb_tab_setting};
    private final Fragment[] mFragments = {
            new TabHomeFm(),
            new TabSaler(),
            new TabCartFm(),
            new TabMineFm(),
            new TabSettingFm()
    };
    private RadioGroup mTabs;
    /**
     * Starts at -1, so the first showTab call always runs.
     */
    private int mCurrent = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        mUnreadMsg = (TextView) findViewById(R.id.tv_unread_msg);
        mTabs = (RadioGroup) findViewById(R.id.rg_tabs);
        // The listener is registered before the first check, so the starting tab is shown by the
        // same code path.
        mTabs.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                for (int i = 0; i < TAB_IDS.length; i++) {
                    if (TAB_IDS[i] == checkedId) {
                        showTab(i);
                    }
                }
            }
        });
        // The extra must be 0 to 4. check triggers the listener only when the checked id changes.
        mTabs.check(TAB_IDS[getIntent().getIntExtra("currenIndex", 0)]);
        startService(new Intent(this, HXservice.class));
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Stored, so getIntent returns the newest intent.
        setIntent(intent);
        mTabs.check(TAB_IDS[intent.getIntExtra("currenIndex", 0)]);
    }

    private void showTab(int index) {
        // Clicking the tab that is already shown does nothing.
        if (index == mCurrent) {
            return;
        }
        mCurrent = index;
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        for (int i = 0; i < mFragments.length; i++) {
            // The first display adds the fragment. Later displays only show it. Other fragments
            // that were already added are hidden, and fragments never added are left alone.
            if (i == index && !mFragments[i].isAdded()) {
                ft.add(R.id.fl_content, mFragments[i]);
            } else if (i == index) {
                ft.show(mFragments[i]);
            } else if (mFragments[i].isAdded()) {
                ft.hide(mFragments[i]);
            }
        }
        // Allowing state loss means a switch after the activity's state was saved does not throw.
        ft.commitAllowingStateLoss();
        // Runs the transaction now, so isAdded is already true on the next showTab call.
        getSupportFragmentManager().executePendingTransactions();
    }
}
