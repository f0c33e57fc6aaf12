package com.meldavel.drarero.live.view.activity.dynamics;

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
 * Shows the hot dynamics of one category through DynamicsListFragment.newCategoryInstance, with a
 * back icon and a join button relabelled to post a dynamic. categoryId and categoryName are read
 * in initViews and reused by onClick, so the post dialog opens for the same category the list
 * shows. Key events are offered first to the PhotoViewPager, as in the other photo screens.
 */
public class DynamicsCategoryHotListActivity extends BaseActivity implements View.OnClickListener {

    private PhotoViewPager photoViewPager;

    private String categoryId;
    private String categoryName;

    @Override
    public void initData() {
        setContentView(R.layout.activity_dynamics_hot_list);
        // The tv_join view from the layout is reused as the post button, with new text and this
        // activity as its listener.
        TextView joinTV = (TextView) findViewById(R.id.tv_join);
        joinTV.setText(R.string.post_dynamics);
        joinTV.setOnClickListener(this);
        photoViewPager = (PhotoViewPager) findViewById(R.id.expanded_image);
    }

    @Override
    public void initTitleBar() {
        findViewById(R.id.back_icon).setOnClickListener(this);
        TextView titleTV = (TextView) findViewById(R.id.tittle_name);
        titleTV.setText(R.string.discover_hot_dynamic);
    }

    @Override
    public void initViews() {
        Intent intent = this.getIntent();
        categoryId = intent.getStringExtra("categoryId");
        categoryName = intent.getStringExtra("categoryName");

        DynamicsListFragment fragment = DynamicsListFragment.newCategoryInstance(categoryId);
        if (fragment != null) {
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, fragment).commit();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.back_icon) {
            finish();
        } else if (id == R.id.tv_join) {
            // Passes the category id and name read in initViews, which are null if those extras
            // were absent.
            ActivityNavigator.showPostDynamicsDialog(context, null, categoryId, categoryName);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A true result from the pager consumes the key event, so the activity does not react to
        // it.
        if (photoViewPager != null && photoViewPager.handleBackPressed()) {
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
}
