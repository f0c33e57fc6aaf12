/*
 * Hosts a DynamicsCategoryListFragment configured from the "type" and "targetActivity" extras. It
 * reuses the photo-capable single-fragment layout but keeps no reference to its photo pager.
 */
package com.meldavel.drarero.live.view.activity.dynamics;

import android.content.Intent;

import com.meldavel.drarero.live.R;
import com.meldavel.drarero.live.view.base.BaseActivity;
import com.meldavel.drarero.live.view.fragment.dynamics.DynamicsCategoryListFragment;

public class DynamicsCategoryListActivity extends BaseActivity {

    @Override
    public void initData() {
        setContentView(R.layout.activity_single_fragment_without_title_with_photo);
    }

    @Override
    public void initViews() {
        Intent intent = this.getIntent();
        // type defaults to TYPE_ALL. targetActivity is null when the extra is absent.
        DynamicsCategoryListFragment fragment = DynamicsCategoryListFragment.newInstance(intent.getIntExtra("type", DynamicsCategoryListFragment.TYPE_ALL), intent.getStringExtra("targetActivity"));
        getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, fragment).commit();
    }
}
