/*
 * Shows one topic's detail screen. It inflates the layout, adds a TopicDetailFragment built from
 * the intent's id and title extras, and covers the fragment container with an EmptyLoadingView.
 * Through ViewStateListener, showContent hides the loading view and reveals the container, while
 * showState turns an error code into an empty-view state. Tapping the empty view asks the fragment
 * to reload. Key presses go first to a full-screen photo pager, so it can close itself before the
 * activity handles the key.
 */
package com.meldavel.drarero.live.view.activity.topic;

import android.os.Build;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.meldavel.drarero.live.R;
import com.meldavel.drarero.live.view.base.BaseActivity;
import com.meldavel.drarero.live.view.base.ErrorMessages;
import com.meldavel.drarero.live.view.base.ViewStateListener;
import com.meldavel.drarero.live.view.fragment.topic.TopicDetailFragment;
import com.meldavel.drarero.live.widget.EmptyLoadingView;
import com.meldavel.drarero.live.widget.photoview.PhotoViewPager;

import tv.miroro.zues.utils.systemBar.StatusBarUtils;

public class TopicDetailActivity extends BaseActivity implements ViewStateListener {
    /**
     * Full-screen image viewer from the layout; onKeyDown offers it every key first.
     */
    private PhotoViewPager photoViewPager;
    private FrameLayout fragmentContainer;
    private EmptyLoadingView emptyView;
    /**
     * Kept so the empty view's click handler can call refreshData; it stays null until initViews
     * creates the fragment.
     */
    private TopicDetailFragment topicFragment;

    @Override
    public void initData() {
        this.setContentView(R.layout.activity_topic_detail);

        this.photoViewPager = (PhotoViewPager) this.findViewById(R.id.expanded_image);
        this.fragmentContainer = (FrameLayout) this.findViewById(R.id.fragment_container);
        this.emptyView = (EmptyLoadingView) this.findViewById(R.id.empty_view);

        // On API 19 and above the title bar grows by the status bar height, and its content gets
        // the same top margin, so the bar reaches under the status bar while its content sits
        // below it; e.g. a 24 px status bar and a 56 px action bar give an 80 px title view with
        // content offset by 24 px.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            int statusBarHeight = StatusBarUtils.getStatusBarHeight(context);
            int titleHeight = StatusBarUtils.getActionBarHeight(context);
            this.findViewById(R.id.title_view).getLayoutParams().height =
                titleHeight + statusBarHeight;
            ViewGroup.MarginLayoutParams layoutParams =
                (ViewGroup.MarginLayoutParams) this.findViewById(R.id.title_view_content)
                    .getLayoutParams();
            layoutParams.setMargins(0, statusBarHeight, 0, 0);
        }
    }

    @Override
    public void initTitleBar() {
        findViewById(R.id.back_icon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Relies on emptyView having been assigned in initData; the null check covers a tap before
        // initViews has created the fragment.
        emptyView.setOnEmptyClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != topicFragment) {
                    topicFragment.refreshData();
                }
            }
        });
    }

    @Override
    public void initViews() {
        String topicId = this.getIntent().getStringExtra("id");
        String topicTitle = this.getIntent().getStringExtra("title");

        ((TextView) this.findViewById(R.id.tittle_name)).setText(topicTitle);

        // The content stays hidden under the loading view until showContent sets state 2 and
        // reveals the container.
        fragmentContainer.setVisibility(View.INVISIBLE);
        emptyView.setState(EmptyLoadingView.STATE_LOADING);
        topicFragment = TopicDetailFragment.newInstance(topicId, topicTitle);
        getSupportFragmentManager().beginTransaction()
            .add(R.id.fragment_container, topicFragment).commit();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Any key code, not only back, is offered to the photo pager, and returning true consumes
        // the event when the pager handled it, e.g. by closing an open image.
        if (null != photoViewPager && photoViewPager.handleBackPressed()) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected int getStatusBarHeight() {
        // Applies the status bar style as a side effect of this query and returns a fixed value.
        StatusBarUtils.applyStatusBarStyle(this);
        return 1;
    }

    @Override
    public void showContent() {
        emptyView.setState(EmptyLoadingView.STATE_HIDDEN);
        fragmentContainer.setVisibility(View.VISIBLE);
    }

    @Override
    public void showState(int code) {
        // ErrorMessages maps the raw code to an EmptyLoadingView state; the container's visibility
        // is left as it is.
        emptyView.setState(ErrorMessages.getStateForError(code));
    }
}
