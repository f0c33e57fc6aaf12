/*
 * Hosts the nickname editing fragment under a fixed title: initViews reads the originNickname
 * extra and hands it to ModifyNicknameFragment, which replaces whatever is in the fragment
 * container.
 */
package com.meldavel.drarero.live.view.activity.user;

import android.view.View;
import android.widget.TextView;

import com.meldavel.drarero.live.R;
import com.meldavel.drarero.live.view.base.BaseActivity;
import com.meldavel.drarero.live.view.fragment.user.ModifyNicknameFragment;

public class EditUserNickNameActivity extends BaseActivity {

    @Override
    public void initData() {
        this.setContentView(R.layout.activity_single_fragment_with_title);
    }

    @Override
    public void initViews() {
        TextView titleV = (TextView) this.findViewById(R.id.tittle_name);
        titleV.setTextSize(18);
        titleV.setText(getString(R.string.chagem_name_title));
        String nickname = this.getIntent().getStringExtra("originNickname");
        this.findViewById(R.id.title_bottom_line).setVisibility(View.GONE);
        ModifyNicknameFragment fragment = ModifyNicknameFragment.newInstance(nickname);
        // commitAllowingStateLoss lets the transaction go through even after the activity's state
        // has been saved, at the cost of the change not being restored with that state.
        getSupportFragmentManager().beginTransaction()
            .replace(R.id.fragment_container, fragment).commitAllowingStateLoss();
    }
}
