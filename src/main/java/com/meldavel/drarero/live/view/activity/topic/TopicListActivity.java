/*
 * Shows a category's topics in tabs: initViews passes the intent's categoryId extra to a
 * TopicTabFragment placed in the fragment container. The title bar's right-hand button is
 * relabelled as a post action and, like the back icon, routes to onClick.
 */
package com.meldavel.drarero.live.view.activity.topic;

import android.view.View;
import android.widget.TextView;

import com.meldavel.drarero.live.R;
import com.meldavel.drarero.live.utils.ActivityNavigator;
import com.meldavel.drarero.live.view.base.BaseActivity;
import com.meldavel.drarero.live.view.fragment.topic.TopicTabFragment;

public class TopicListActivity extends BaseActivity implements View.OnClickListener {
    @Override
    public void initData() {
        setContentView(R.layout.activity_topic_list_with_tab);
    }

    @Override
    public void initTitleBar() {
        ((TextView) this.findViewById(R.id.tittle_name)).setText(R.string.topic_list_title);
        this.findViewById(R.id.back_icon).setOnClickListener(this);

        TextView button = (TextView) this.findViewById(R.id.tv_join);
        button.setOnClickListener(this);
        button.setText(R.string.post_dynamics);
    }

    @Override
    public void initViews() {
        String categoryId = getIntent().getStringExtra("categoryId");
        TopicTabFragment listFragment = TopicTabFragment.newInstance(categoryId);
        getSupportFragmentManager().beginTransaction()
            .add(R.id.fragment_container, listFragment).commit();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_icon:
                finish();
                break;
            case R.id.tv_join:
                // All three extra arguments are null here, whereas the hot-dynamics screen passes
                // its topic title.
                ActivityNavigator.showPostDynamicsDialog(context, null, null, null);
                break;
        }
    }
}
