/*
 * Lists the hot dynamics of one topic. initViews reads the topic's id and title from the intent
 * and adds a DynamicsListFragment for them, while the title bar shows a fixed heading rather than
 * the topic title. The stored title is reused by the join button, which opens the post dialog for
 * that topic. As on the topic detail screen, key presses are offered to the photo pager before the
 * activity.
 */
package com.meldavel.drarero.live.view.activity.topic;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.meldavel.drarero.live.R;
import com.meldavel.drarero.live.utils.ActivityNavigator;
import com.meldavel.drarero.live.view.base.BaseActivity;
import com.meldavel.drarero.live.view.fragment.dynamics.DynamicsListFragment;
import com.meldavel.drarero.live.widget.photoview.PhotoViewPager;

/**
 * 社交话题下的热门动态列表
 */
public class TopicHotDynamicsActivity extends BaseActivity implements View.OnClickListener {
    private PhotoViewPager photoViewPager;
    /**
     * Set in initViews and read later by onClick, so a join tap passes the title given by the
     * intent, which may be null.
     */
    private String topicTitle;

    @Override
    public void initData() {
        this.setContentView(R.layout.activity_dynamics_hot_list);

        this.findViewById(R.id.tv_join).setOnClickListener(this);
        photoViewPager = (PhotoViewPager) this.findViewById(R.id.expanded_image);
    }

    @Override
    public void initTitleBar() {
        this.findViewById(R.id.back_icon).setOnClickListener(this);
        ((TextView) this.findViewById(R.id.tittle_name)).setText(R.string.discover_hot_dynamic);
    }

    @Override
    public void initViews() {
        Intent intent = this.getIntent();
        String topicID = intent.getStringExtra("id");
        topicTitle = intent.getStringExtra("title");

        DynamicsListFragment listFragment =
            DynamicsListFragment.newTopicInstance(topicID, topicTitle);
        getSupportFragmentManager().beginTransaction()
            .add(R.id.fragment_container, listFragment).commit();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The pager gets first say on every key; if it handles the key, the activity does not.
        if (null != photoViewPager && photoViewPager.handleBackPressed()) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_icon:
                finish();
                break;
            case R.id.tv_join:
                ActivityNavigator.showPostDynamicsDialog(context, topicTitle, null, null);
                break;
        }
    }
}
