/*
 * Hosts one NetDiagnoseFragment under a title bar in a single-fragment layout. The back icon and
 * the system back key both go through onBackPressed, where the fragment's confirmExit can keep the
 * screen open. initViews reuses a fragment restored under the tag netdiagnose, so a recreated
 * activity does not add a second copy.
 */
package com.meldavel.drarero.live.view.activity;

import android.view.View;
import android.widget.TextView;

import com.meldavel.drarero.live.R;
import com.meldavel.drarero.live.view.base.BaseActivity;
import com.meldavel.drarero.live.view.fragment.NetDiagnoseFragment;

public class NetDiagnoseActivity extends BaseActivity {

    private NetDiagnoseFragment diagnoseFragment;

    @Override
    public void initTitleBar() {
        TextView title = (TextView)findViewById(R.id.tittle_name);
        title.setText(R.string.setting_net_dignose);
        findViewById(R.id.back_icon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // The fragment gets the first chance at the back press. A true result from
        // confirmExit consumes it.
        if (diagnoseFragment!=null && diagnoseFragment.confirmExit()){
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void initData() {
        setContentView(R.layout.activity_single_fragment_with_title);
    }

    @Override
    public void initViews() {
        // After recreation the fragment manager has already re-added the old fragment, so the
        // lookup by tag has to come before any add.
        diagnoseFragment = (NetDiagnoseFragment) getSupportFragmentManager().findFragmentByTag("netdiagnose");
        if (diagnoseFragment == null) {
            diagnoseFragment = new NetDiagnoseFragment();
            // Adds a new fragment tagged "netdiagnose" when none was restored.
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, diagnoseFragment, "netdiagnose").commit();
        }
    }
}
