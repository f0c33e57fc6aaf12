/*
 * Hosts one fragment under a title bar, chosen by the integer "type" extra. Only TYPE_HISTORY is
 * handled: it sets the history title and adds a ListItemFragment. initTitleBar and initViews both
 * read type, so initData must run before them.
 */
package com.meldavel.drarero.live.view.activity;

import android.view.View;
import android.widget.TextView;

import com.meldavel.drarero.live.R;
import com.meldavel.drarero.live.view.base.BaseActivity;
import com.meldavel.drarero.live.view.fragment.ListItemFragment;

public class SingleFragmentWithTitleActivity extends BaseActivity implements View.OnClickListener {

    public static final int TYPE_HISTORY = 1;

    private int type;

    @Override
    public void initData() {
        // The default of -1 matches no type constant, so the layout's own title stays and no
        // fragment is added.
        type = getIntent().getIntExtra("type", -1);
        setContentView(R.layout.activity_single_fragment_with_title);
        findViewById(R.id.title_bottom_line).setVisibility(View.GONE);
    }

    @Override
    public void initTitleBar() {
        TextView titleView = (TextView) findViewById(R.id.tittle_name);
        if (type == TYPE_HISTORY) {
            titleView.setText(R.string.str_history_title);
        }
        findViewById(R.id.back_icon).setOnClickListener(this);
    }

    @Override
    public void initViews() {
        ListItemFragment fragment = null;
        if (type == TYPE_HISTORY) {
            fragment = ListItemFragment.newInstance("5");
        }

        // For any type other than TYPE_HISTORY the fragment stays null, so the container is left
        // empty.
        if (fragment != null) {
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, fragment).commit();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.back_icon) {
            finish();
        }
    }
}
