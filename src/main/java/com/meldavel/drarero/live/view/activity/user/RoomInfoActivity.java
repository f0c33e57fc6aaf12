/*
 * Hosts one room or user page chosen by the "type" extra: it sets the title, builds the matching
 * fragment with arguments taken from the "roomid" or "uid" extras, and adds it to the fragment
 * container. Manager and follower lists are native fragments, the billboard is a refreshable H5
 * page, and the title bar's back icon finishes the activity.
 */
package com.meldavel.drarero.live.view.activity.user;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.meldavel.drarero.live.R;
import com.meldavel.drarero.live.myhttp.HttpManager;
import com.meldavel.drarero.live.player.ui.View_Fans;
import com.meldavel.drarero.live.player.ui.View_Manage;
import com.meldavel.drarero.live.utils.KasUtil;
import com.meldavel.drarero.live.view.base.BaseActivity;
import com.meldavel.drarero.live.view.fragment.h5.RefreshableH5Fragment;
import com.meldavel.drarero.live.view.fragment.systemmsg.SystemMsgFollowFragment;

public class RoomInfoActivity extends BaseActivity {

    /**
     * Values of the "type" extra; a missing extra defaults to TYPE_MANAGER, and an unknown value
     * sets no title and adds no fragment.
     */
    public static final int TYPE_MANAGER = 1;
    public static final int TYPE_BILLBOARD = 2;
    public static final int TYPE_FOLLOWER = 3;
    public static final int TYPE_SUBSCRIBE = 4; // 订阅
    public static final int TYPE_MY_FANS = 5; // 我的粉丝

    private TextView titleText;

    @Override
    public void initData() {
        setContentView(R.layout.activity_single_fragment_with_title);
    }

    @Override
    public void initTitleBar() {
        titleText = (TextView) findViewById(R.id.tittle_name);
        findViewById(R.id.back_icon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Public setter that does nothing while titleText is still null, before initTitleBar has run.
     */
    public void setTitleText(String text) {
        if (titleText != null) {
            titleText.setText(text);
        }
    }

    @Override
    public void initViews() {
        Intent intent = getIntent();
        int type = intent.getIntExtra("type", TYPE_MANAGER);
        String roomId = intent.getStringExtra("roomid");
        String uid = intent.getStringExtra("uid");
        Fragment fragment = null;
        if (type == TYPE_MANAGER) {
            titleText.setText(R.string.user_space_manager);
            fragment = new View_Manage();
            Bundle data = new Bundle();
            data.putString("mRoomId", roomId);
            fragment.setArguments(data);
        } else if (type == TYPE_BILLBOARD) {
            titleText.setText(R.string.str_contribute_tittle);
            String packgeName = "gp".equals("miroro") ? "m" : "h5";
            // For roomId "42" the path after h5Host and the package segment ends in
            // "/room-billboard/42.htm", and the result is then passed through
            // KasUtil.decorateH5Url.
            String url = HttpManager.h5Host + packgeName + "/room-billboard/" + roomId + ".htm";
            url = KasUtil.decorateH5Url(context, url);
            fragment = new RefreshableH5Fragment();
            Bundle bundle = new Bundle();
            bundle.putString("mH5Url", url);
            bundle.putBoolean("mAutoLoad", true);
            fragment.setArguments(bundle);
        } else if (type == TYPE_FOLLOWER) {
            titleText.setText(R.string.follower_title);
            fragment = new View_Fans();
            Bundle bundle = new Bundle();
            bundle.putString("mUserId", uid);
            // mbFans true goes with the follower title; TYPE_SUBSCRIBE reuses View_Fans with
            // false.
            bundle.putBoolean("mbFans", true);
            fragment.setArguments(bundle);
        } else if (type == TYPE_SUBSCRIBE) {
            titleText.setText(R.string.str_subscribe_btn);
            fragment = new View_Fans();
            Bundle bundle = new Bundle();
            bundle.putString("mUserId", uid);
            bundle.putBoolean("mbFans", false);
            fragment.setArguments(bundle);
        } else if (type == TYPE_MY_FANS) {
            titleText.setText(R.string.my_fans_title);
            // This type reads neither roomId nor uid.
            fragment = SystemMsgFollowFragment.newInstance(true);
        }

        // The fragment is added only when the container is empty, so a recreated activity whose
        // fragment manager has already restored the fragment does not stack a second copy.
        if (fragment != null
                && getSupportFragmentManager().findFragmentById(R.id.fragment_container) == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragment_container, fragment)
                    .commit();
        }
    }
}
