/*
 * Shows one dynamics item through a DynamicsDetailFragment created from the timelineid, dataInfo
 * and showKeyboard extras. Touches go first to the fragment's onTouchDismiss. Key events go first
 * to the photo pager, then to the fragment's onBackKey. Whichever returns true consumes the event.
 * detailFragment is cleared in onDestroy, so input after that reaches only the default handling.
 */
package com.meldavel.drarero.live.view.activity.dynamics;

import android.content.Intent;
import android.os.Build;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.meldavel.drarero.live.R;
import com.meldavel.drarero.live.view.base.BaseActivity;
import com.meldavel.drarero.live.view.fragment.dynamics.DynamicsDetailFragment;
import com.meldavel.drarero.live.widget.photoview.PhotoViewPager;

public class DynamicsDetailActivity extends BaseActivity {

    private PhotoViewPager photoViewPager;

    private DynamicsDetailFragment detailFragment;

    @Override
    public void initData() {
        setContentView(R.layout.activity_dynamics_detail);
        photoViewPager = (PhotoViewPager) findViewById(R.id.expanded_image);
    }

    @Override
    public void initViews() {

        // The null check keeps a repeated initViews from adding a second detail fragment.
        if (detailFragment == null) {
            Intent intent = getIntent();
            // Without the extra the keyboard is not requested.
            boolean showKeyboard =intent.getBooleanExtra("showKeyboard",false);

            detailFragment = DynamicsDetailFragment.newInstance(intent.getStringExtra("timelineid"), intent.getStringExtra("dataInfo"),showKeyboard);
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, detailFragment).commit();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Checked before super so that the fragment can swallow a touch before any child view
        // receives it.
        if (detailFragment != null && detailFragment.onTouchDismiss(ev)) {
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (photoViewPager != null && photoViewPager.handleBackPressed()) {
            return true;
        } else if (detailFragment != null && detailFragment.onBackKey(keyCode,event)) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onDestroy() {
        // Cleared before super.onDestroy so that the dispatch methods above skip the fragment from
        // here on.
        detailFragment = null;
        super.onDestroy();
    }

    @Override
    protected int getStatusBarHeight() {
        // Below Lollipop the status bar height is reported as 0.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return super.getStatusBarHeight();
        }
        return 0;
    }
}
