/*
 * Lists either the likes or the tips of one timeline item, chosen by the "type" extra. TYPE_LIKE,
 * also the default, uses DynamicsLikeListFragment, and TYPE_TIP uses DynamicsTipListFragment, both
 * given timelineId.
 */
package com.meldavel.drarero.live.view.activity.dynamics;

import com.meldavel.drarero.live.R;
import com.meldavel.drarero.live.view.base.BaseActivity;
import com.meldavel.drarero.live.view.base.BaseFragment;
import com.meldavel.drarero.live.view.fragment.dynamics.DynamicsLikeListFragment;
import com.meldavel.drarero.live.view.fragment.dynamics.DynamicsTipListFragment;

public class DynamicsLikeListActivity extends BaseActivity {

    public static final int TYPE_LIKE = 1;

    public static final int TYPE_TIP = 2;

    @Override
    public void initData() {
        setContentView(R.layout.activity_single_fragment_without_title);
    }

    @Override
    public void initViews() {
        int type = getIntent().getIntExtra("type", TYPE_LIKE);
        String timelineId = getIntent().getStringExtra("timelineId");

        BaseFragment fragment = null;
        if (type == TYPE_LIKE) {
            fragment = DynamicsLikeListFragment.newInstance(timelineId);
        } else if (type == TYPE_TIP) {
            fragment = DynamicsTipListFragment.newInstance(timelineId);
        }

        // Any other type value leaves fragment null, so the container stays empty.
        if (fragment != null) {
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, fragment).commit();
        }
    }
}
