/*
 * Hosts a DynamicsCategoryDetailFragment built from the categoryId and categoryName extras, in a
 * layout that also holds a PhotoViewPager. Key presses are offered to the pager first, and the
 * activity handles them only when the pager declines.
 */
package com.meldavel.drarero.live.view.activity.dynamics;

import android.content.Intent;
import android.view.KeyEvent;

import com.meldavel.drarero.live.R;
import com.meldavel.drarero.live.view.base.BaseActivity;
import com.meldavel.drarero.live.view.fragment.dynamics.DynamicsCategoryDetailFragment;
import com.meldavel.drarero.live.widget.photoview.PhotoViewPager;

public class DynamicsCategoryDetailActivity extends BaseActivity {

    private PhotoViewPager photoViewPager;

    @Override
    public void initData() {
        setContentView(R.layout.activity_single_fragment_without_title_with_photo);
        photoViewPager = (PhotoViewPager) findViewById(R.id.expanded_image);
    }

    @Override
    public void initViews() {
        Intent intent = this.getIntent();
        DynamicsCategoryDetailFragment fragment = DynamicsCategoryDetailFragment.newInstance(intent.getStringExtra("categoryId"), intent.getStringExtra("categoryName"));
        getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, fragment).commit();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Every key code, not only back, is passed to handleBackPressed. A true result consumes
        // the event before the activity's default handling.
        if (photoViewPager != null && photoViewPager.handleBackPressed()) {
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
}
