/*
 * Shows a user's room space. initViews reads the user id, data info and scroll position from the
 * intent, then either shows the no-network state or starts loadRoomInfo. A successful load hands
 * the gift list to the shared PlayInfoManager and adds or reloads a UserSpaceFragment; a failure
 * shows one of the empty states. A BusEvent of type 54 marks the room as changed and loads again.
 * showViewState, showNoRoom and showContent all toggle the same title bar, empty view, loading
 * image and fragment container.
 */
package com.meldavel.drarero.live.view.activity.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.meldavel.drarero.live.R;
import com.meldavel.drarero.live.constants.ApiResponse;
import com.meldavel.drarero.live.constants.GiftList;
import com.meldavel.drarero.live.event.BusEvent;
import com.meldavel.drarero.live.event.NamedFlag;
import com.meldavel.drarero.live.myhttp.HttpManager;
import com.meldavel.drarero.live.myhttp.LiveApiParser;
import com.meldavel.drarero.live.myhttp.ResultCallback;
import com.meldavel.drarero.live.myhttp.RoomParser;
import com.meldavel.drarero.live.player.PlayInfoManager;
import com.meldavel.drarero.live.view.base.BaseActivity;
import com.meldavel.drarero.live.view.base.ErrorMessages;
import com.meldavel.drarero.live.view.fragment.user.UserSpaceFragment;
import com.meldavel.drarero.live.widget.photoview.PhotoViewPager;

import org.json.JSONObject;

import tv.miroro.zues.bus.EventBus;
import tv.miroro.zues.toolkit.rx.rxbus.annotation.Subscribe;
import tv.miroro.zues.utils.ScreenUtils;
import tv.miroro.zues.utils.StringUtils;
import tv.miroro.zues.widget.animation.AnimationImageView;

public class UserRoomActivity extends BaseActivity {
    /**
     * Same key for the incoming intent extra and the argument bundle handed to UserSpaceFragment.
     */
    public static final String SCROLL_POSITION_KEY = "scroll_position";

    private String scrollPosition;
    private String userId;
    private String dataInfo;

    private PlayInfoManager roomPlayer;
    //用于全屏预览图片
    private PhotoViewPager photoViewPager;
    private UserSpaceFragment userSpaceFragment;
    /**
     * Set by the first reload event and never cleared. After that, failures other than 4001 leave
     * the current view and gift list as they are.
     */
    private boolean roomChanged = false;
    private boolean loaded = false;
    private View titleBar;
    private View emptyView;
    private ImageView emptyImage;
    private AnimationImageView loadingView;
    private TextView emptyText;
    private FrameLayout fragmentContainer;

    @Override
    public void initData() {
        setContentView(R.layout.activity_my_room);
        titleBar = findViewById(R.id.title_view);
        fragmentContainer = (FrameLayout) findViewById(R.id.fragment_container);

        photoViewPager = (PhotoViewPager) findViewById(R.id.expanded_image);
        emptyView = findViewById(R.id.rl_empty);
        emptyImage = (ImageView) findViewById(R.id.iv_empty);
        loadingView = (AnimationImageView) findViewById(R.id.iv_loading);
        emptyText = (TextView) findViewById(R.id.tv_empty);
        // Paired with unregister in onDestroy; reload events reach this screen only between the
        // two calls.
        EventBus.register(this);
    }

    @Override
    public void initViews() {
        Intent intent = getIntent();
        userId = intent.getStringExtra("mUserid");
        dataInfo = intent.getStringExtra("mDataInfo");
        scrollPosition = intent.getStringExtra(SCROLL_POSITION_KEY);

        // The player is created only when absent, but its dataInfo is overwritten on every call.
        if (roomPlayer == null) {
            roomPlayer = new PlayInfoManager();
        }
        // loadRoomInfo reads roomPlayer.dataInfo for its request, so the player must exist and be
        // filled in before any load.
        roomPlayer.dataInfo = dataInfo;

        // Without network no request is made and state 3 shows the no-wifi image. Otherwise state
        // 1 shows the loading animation while the request runs.
        if (!ScreenUtils.isNetworkAvailable()) {
            showViewState(3);
        } else {
            showViewState(1);
            //首次加载房间信息
            loadRoomInfo();
        }
    }

    @Override
    protected void onDestroy() {
        EventBus.unregister(this);
        if (roomPlayer != null) {
            roomPlayer.release();
            roomPlayer = null;
        }
        super.onDestroy();
    }

    @Subscribe
    public void onMessageEvent(BusEvent event) {
        // Events can still arrive while the activity is closing, and reloading then would touch
        // views being torn down.
        if (isFinishing()) {
            return;
        }

        if (event.type == 54) {
            roomChanged = true;
            //重新加载房间信息
            loadRoomInfo();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (photoViewPager != null && photoViewPager.handleBackPressed()) {
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void showViewState(int type) {
        // Maps 3 to no network, 1 to loading and 4 to the unknown icon; any other value leaves the
        // views unchanged. Each of these states keeps the title bar visible and the fragment
        // container hidden.
        switch (type) {
            case 3://没有网络
                titleBar.setVisibility(View.VISIBLE);
                fragmentContainer.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
                loadingView.setVisibility(View.GONE);
                emptyImage.setVisibility(View.VISIBLE);
                emptyImage.setImageResource(R.drawable.no_wifi_busy_icon);
                emptyText.setVisibility(View.GONE);
                break;
            case 1://正在加载
                titleBar.setVisibility(View.VISIBLE);
                fragmentContainer.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
                loadingView.setVisibility(View.VISIBLE);
                emptyImage.setVisibility(View.GONE);
                emptyText.setVisibility(View.GONE);
                break;
            case 4:
                titleBar.setVisibility(View.VISIBLE);
                fragmentContainer.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
                loadingView.setVisibility(View.GONE);
                emptyImage.setVisibility(View.VISIBLE);
                emptyImage.setImageResource(R.drawable.unknow_icon);
                emptyText.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    public PlayInfoManager getPlayInfoManager() {
        return roomPlayer;
    }

    /**
     * Inverse of the empty states: it hides the title bar and empty view so only the fragment is
     * visible.
     */
    public void showContent() {
        titleBar.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
        fragmentContainer.setVisibility(View.VISIBLE);
    }

    private void loadRoomInfo() {
        //异步获取主播房间信息
        HttpManager.getInstance().getRoomInfoByUid(new ResultCallback() {
            @Override
            public void onSuccess(String tag, JSONObject json) {
                // The response can arrive after the activity began finishing, so it is ignored
                // then.
                if (isFinishing()) {
                    return;
                }
                ApiResponse apiResponse = RoomParser.parseRoomWithFlag(userId, json, false);
                // Success needs code 0 and non-null data; the data is treated as a GiftList.
                if (apiResponse.code == 0 && apiResponse.data != null) {
                    GiftList gifts = (GiftList) apiResponse.data;
                    if (roomPlayer != null) {
                        roomPlayer.setGiftList(gifts);
                    }
                    // The first success adds the fragment with the scroll position, and later
                    // successes from reload events call reloadRoom on it. commitAllowingStateLoss
                    // lets the commit go through even if the activity state was already saved.
                    if (userSpaceFragment == null) {
                        userSpaceFragment = new UserSpaceFragment();
                        Bundle bundle = new Bundle();
                        bundle.putString(SCROLL_POSITION_KEY, scrollPosition);
                        userSpaceFragment.setArguments(bundle);
                        getSupportFragmentManager().beginTransaction()
                                .replace(R.id.fragment_container, userSpaceFragment)
                                .commitAllowingStateLoss();
                    } else {
                        userSpaceFragment.reloadRoom();
                    }
                } else {
                    // A non-zero code or missing data takes the same path as a network failure,
                    // carrying the server code and message.
                    onFailure(apiResponse.code, apiResponse.message);
                }
            }

            @Override
            public void onFailure(int i, String body) {
                if (isFinishing()) {
                    return;
                }

                // Code 4001 shows the no-room screen. Other codes become a showViewState type
                // through ErrorMessages.getStateForError, but only before any reload event. For
                // example, once roomChanged is true, a failed reload keeps the existing fragment
                // on screen.
                if (i == 4001) {
                    showNoRoom();
                } else {
                    if (!roomChanged) {
                        if (roomPlayer != null) {
                            roomPlayer.setGiftList(null);
                        }

                        showViewState(ErrorMessages.getStateForError(i));
                    }
                }
            }

            @Override
            public void onStart() {

            }
        }, userId, roomPlayer.dataInfo, ((BaseActivity) context).viewPath);
    }

    /**
     * Same layout as the other empty states, but with the no-room image, a visible text and a
     * click action on the image.
     */
    private void showNoRoom() {
        titleBar.setVisibility(View.VISIBLE);
        fragmentContainer.setVisibility(View.GONE);
        emptyView.setVisibility(View.VISIBLE);
        loadingView.setVisibility(View.GONE);
        emptyImage.setVisibility(View.VISIBLE);
        emptyImage.setImageResource(R.drawable.no_room_icon);
        emptyText.setVisibility(View.VISIBLE);
        emptyText.setText(getString(R.string.str_dissubscribe_btn));
        // Tapping the image sends an unsubscribe for this userId and dataInfo. On code 0 it posts
        // a NamedFlag on the bus and closes the screen.
        emptyImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HttpManager.getInstance().unsubscribe(new ResultCallback() {
                    @Override
                    public void onSuccess(String tag, JSONObject json) {
                        if (isFinishing()) {
                            return;
                        }

                        ApiResponse apiResponse = LiveApiParser.parseApiResult(json);
                        if (apiResponse.code == 0) {
                            EventBus.post(new NamedFlag());
                            finish();
                        } else {
                            onFailure(apiResponse.code, apiResponse.message);
                        }
                    }

                    @Override
                    public void onFailure(int i, String body) {
                        if (isFinishing()) {
                            return;
                        }

                        // An empty error body is replaced with the default subscribe-failed text
                        // before the error is shown.
                        if (StringUtils.isEmpty(body)) {
                            body = context.getString(R.string.subscribe_failed);
                        }
                        showRequestError(false, i, body);
                    }

                    @Override
                    public void onStart() {

                    }
                }, null, userId, dataInfo);
            }
        });
    }

    public void refreshSpace() {
        // userSpaceFragment exists only after the first successful load, so this must not be
        // called earlier.
        userSpaceFragment.collapseAppBar();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result delivered before the first successful load has no fragment to receive it and
        // is dropped.
        if (userSpaceFragment != null) {
            userSpaceFragment.onActivityResult(requestCode, resultCode, data);
        }
    }
}
