/*
 * Shows a VideoTabFragment built from the targetKey, title and dataInfo extras, with a back icon
 * and a title that other code can change. onResume calls showCollapsedTabs when more than three
 * minutes have passed since the previous resume or since initViews.
 */
package com.meldavel.drarero.live.view.activity;

import android.view.View;
import android.widget.TextView;

import com.meldavel.drarero.live.R;
import com.meldavel.drarero.live.view.base.BaseActivity;
import com.meldavel.drarero.live.view.fragment.VideoTabFragment;

public class VideoListActivity extends BaseActivity implements View.OnClickListener {

    private VideoTabFragment tabFragment;

    private TextView titleView;

    private String title;
    private String targetKey;

    @Override
    public void initData() {
        setContentView(R.layout.activity_video_list_filtered);
    }

    @Override
    public void initViews() {
        targetKey= getIntent().getStringExtra("targetKey");
        title = getIntent().getStringExtra("title");
        String dataInfo = getIntent().getStringExtra("dataInfo");

        tabFragment = VideoTabFragment.newInstance(targetKey, title, dataInfo);
        if (tabFragment != null) {
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, tabFragment).commit();
        }
        titleView = (TextView) findViewById(R.id.tv_title);
        findViewById(R.id.back_icon).setOnClickListener(this);
        // Starts the clock here so that the first onResume after creation sees a short gap and
        // skips showCollapsedTabs.
        lastResumeTime = System.currentTimeMillis();
    }

    /**
     * titleView is found in initViews, so this must not be called before that.
     */
    public void setTitleText(String title) {
        this.titleView.setText(title);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.back_icon) {
            finish();
        }
    }

    private long lastResumeTime = 0;

    @Override
    protected void onResume() {
        super.onResume();
        long curTime = System.currentTimeMillis();
        // 3 * 60 * 1000 is 180000 ms. A resume 200000 ms after the last one passes the check,
        // while one 100000 ms later does not.
        if (curTime - lastResumeTime > 3 * 60 * 1000) {
            tabFragment.showCollapsedTabs();
        }
        lastResumeTime = curTime;
    }
}
