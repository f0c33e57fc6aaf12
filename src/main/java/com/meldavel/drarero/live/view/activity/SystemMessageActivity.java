/*
 * Shows system messages in a SystemMessageMainFragment, handing it the starting tab index and the
 * unread-count bean taken from the intent. initData inflates the layout and exposes the tab strip
 * and title view as public fields for other code to use. initViews creates the fragment.
 * updateUnreadCount forwards tab badge changes to that fragment.
 */
package com.meldavel.drarero.live.view.activity;

import android.content.Intent;
import android.os.Build;
import android.view.View;
import android.widget.TextView;

import com.meldavel.drarero.live.R;
import com.meldavel.drarero.live.constants.SystemMessageUnReadBean;
import com.meldavel.drarero.live.view.base.BaseActivity;
import com.meldavel.drarero.live.view.fragment.systemmsg.SystemMessageMainFragment;

import java.io.Serializable;

import tv.miroro.zues.widget.psts.PagerSlidingTabStrip;

public class SystemMessageActivity extends BaseActivity {
    private SystemMessageMainFragment messageFragment;

    public PagerSlidingTabStrip tabStrip;

    public TextView titleView;

    @Override
    public void initData() {
        setContentView(R.layout.activity_system_message_view);
        tabStrip = (PagerSlidingTabStrip) findViewById(R.id.main_tabs);
        titleView = (TextView) findViewById(R.id.tittle_name);
        View backView = findViewById(R.id.back_icon);
        backView.setVisibility(View.VISIBLE);
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void initViews() {
        Intent intent = getIntent();
        // With no "CurrentItem" extra the fragment opens on index 0.
        int item = intent.getIntExtra("CurrentItem", 0);
        // A missing extra yields null, which the cast below passes on unchanged.
        Serializable beanSerial = intent.getSerializableExtra("SystemMessageUnReadBean");

        messageFragment = SystemMessageMainFragment.newInstance((SystemMessageUnReadBean) beanSerial, item);
        // commitAllowingStateLoss still commits after the activity state has been saved, at the
        // cost of that change possibly not being restored.
        getSupportFragmentManager().beginTransaction().add(R.id.fl_fragment, messageFragment).commitAllowingStateLoss();
    }

    @Override
    protected int getStatusBarHeight() {
        // Below Lollipop no status bar height is reported, so no space is reserved for it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return super.getStatusBarHeight();
        }
        return 0;
    }

    /**
     * messageFragment is set only in initViews, so a call before that throws NullPointerException.
     */
    public void updateUnreadCount(int index, int count) {
        messageFragment.updateTabBadge(index, count);
    }
}
