/*
 * Hosts a GameVideoListFragment for the "targetKey" extra and wires the title bar's right-hand
 * icons. Clicks on the second icon go to the fragment's openGame, and the first icon is hidden.
 * setTitle4 and setDetailButtonVisible are public hooks that change the title text and show or
 * hide the detail icon.
 */
package com.meldavel.drarero.live.view.activity.game;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;

import com.meldavel.drarero.live.R;
import com.meldavel.drarero.live.view.base.BaseActivity;
import com.meldavel.drarero.live.view.fragment.game.GameVideoListFragment;

/**
 * 游戏锦集
 *
 */
public class GameActivity extends BaseActivity implements View.OnClickListener{


    private ImageView detailButton;
    private GameVideoListFragment videoListFragment;

    @Override
    public void initData() {
        setContentView(R.layout.activity_game_category);

        ImageView download = (ImageView) findViewById(R.id.right_img);
        download.setVisibility(View.GONE);
        detailButton = (ImageView) findViewById(R.id.right_img2);
        download.setImageResource(R.drawable.title_view_download_center);
        detailButton.setImageResource(R.drawable.title_view_game_detail);
        download.setOnClickListener(this);
        detailButton.setOnClickListener(this);
    }

    @Override
    public void initViews() {
        String targetKey = getIntent().getStringExtra("targetKey");

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        videoListFragment = GameVideoListFragment.newInstance(targetKey, null, null, null, null, null, null, true);
        transaction.replace(R.id.fragment_container, videoListFragment);
        // commitAllowingStateLoss lets the replace go through even after the state is saved, at
        // the cost of losing it on restore.
        transaction.commitAllowingStateLoss();
    }

    public void setTitle4(String name) {
        titleView.setText(name);
    }

    public void setDetailButtonVisible(boolean isVisible) {
        detailButton.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.right_img2:
                // Guards against a click arriving before initViews has created the fragment.
                if (videoListFragment != null) {
                    videoListFragment.openGame();
                }
                break;
        }
    }
}
