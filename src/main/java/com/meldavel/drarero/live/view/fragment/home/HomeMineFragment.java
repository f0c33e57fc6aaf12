package com.meldavel.drarero.live.view.fragment.home;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.meldavel.drarero.live.R;
import com.meldavel.drarero.live.constants.TimeLine;
import com.meldavel.drarero.live.constants.UserInfo2;
import com.meldavel.drarero.live.login.LoginManager;
import com.meldavel.drarero.live.myhttp.HttpManager;
import com.meldavel.drarero.live.myhttp.ResultCallback;
import com.meldavel.drarero.live.presenter.home.HomeMinePresenter;
import com.meldavel.drarero.live.ui.Activity_Settings;
import com.meldavel.drarero.live.utils.ActivityNavigator;
import com.meldavel.drarero.live.utils.PrefsManager;
import com.meldavel.drarero.live.view.activity.MyFansActivity;
import com.meldavel.drarero.live.view.activity.MyFollowsActivity;
import com.meldavel.drarero.live.view.adapter.HomeMineVideoAdapter;
import com.meldavel.drarero.live.view.base.BaseActivity;
import com.meldavel.drarero.live.view.base.BaseFragment;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import tv.miroro.zues.utils.StringUtils;
import tv.miroro.zues.widget.fresco.FrescoThumbnailView;

/**
 * The "mine" tab of the main screen: my header (avatar, name, id, fans, coins), the entries to my
 * profile, fans, follows, feedback and settings, and my videos. While the tab lives, the header and
 * videos are refreshed every POLL_INTERVAL ms.
 */
public class HomeMineFragment extends BaseFragment implements View.OnClickListener {
    private static final long POLL_INTERVAL = 60 * 1000;

    private final HomeMinePresenter presenter = new HomeMinePresenter();
    private final List<Object> videos = new ArrayList<>();
    private final Handler pollHandler = new Handler(Looper.getMainLooper());
    private final Runnable pollTask = new Runnable() {
        @Override
        public void run() {
            refreshUserInfo();
            fetchMoney();
            loadVideos();
            pollHandler.postDelayed(this, POLL_INTERVAL);
        }
    };

    private FrescoThumbnailView avatarView;
    private TextView nicknameText;
    private TextView userIdText;
    private TextView fansCountText;
    private TextView coinText;
    private View loginView;
    private View userInfoView;
    private HomeMineVideoAdapter videoAdapter;

    @Override
    protected View createView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_home_mine, container, false);
        avatarView = (FrescoThumbnailView) root.findViewById(R.id.iv_avatar);
        nicknameText = (TextView) root.findViewById(R.id.tv_nickname);
        userIdText = (TextView) root.findViewById(R.id.tv_user_id);
        fansCountText = (TextView) root.findViewById(R.id.tv_fans_count);
        coinText = (TextView) root.findViewById(R.id.tv_coin);
        loginView = root.findViewById(R.id.tv_login);
        userInfoView = root.findViewById(R.id.ll_user_info);
        loginView.setOnClickListener(this);
        userInfoView.setOnClickListener(this);
        root.findViewById(R.id.rl_my_fans).setOnClickListener(this);
        root.findViewById(R.id.rl_my_follows).setOnClickListener(this);
        root.findViewById(R.id.rl_feedback).setOnClickListener(this);
        root.findViewById(R.id.rl_settings).setOnClickListener(this);
        RecyclerView recyclerView = (RecyclerView) root.findViewById(R.id.rv_my_videos);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        videoAdapter = new HomeMineVideoAdapter(context, videos);
        recyclerView.setAdapter(videoAdapter);
        presenter.attachView(this);
        return root;
    }

    @Override
    protected void initViews() {
        refreshUserInfo();
    }

    @Override
    public void onResume() {
        super.onResume();
        restartPolling();
    }

    @Override
    public void onPause() {
        super.onPause();
        stopPolling();
    }

    @Override
    public void onDestroyView() {
        stopPolling();
        presenter.detachView();
        super.onDestroyView();
    }

    /**
     * Redraws the header from the logged-in user, or shows the login entry when there is none.
     */
    public void refreshUserInfo() {
        if (nicknameText == null) {
            return;
        }
        UserInfo2 user = LoginManager.getInstance().getUser();
        boolean loggedIn = user != null;
        loginView.setVisibility(loggedIn ? View.GONE : View.VISIBLE);
        userInfoView.setVisibility(loggedIn ? View.VISIBLE : View.GONE);
        if (!loggedIn) {
            videos.clear();
            videoAdapter.notifyDataSetChanged();
            return;
        }
        int defaultIcon = "female".equals(user.gender) ? R.drawable.default_user_icon_f : R.drawable.default_user_icon;
        avatarView.loadUrl(user.avatarUrl, defaultIcon);
        nicknameText.setText(user.nickname);
        // The user id travels in UserInfo2.coins.
        userIdText.setText(getString(R.string.str_user_id, String.valueOf(user.coins)));
        updateFollowCount();
        showMoney();
    }

    public void updateFollowCount() {
        UserInfo2 user = LoginManager.getInstance().getUser();
        if (fansCountText == null || user == null || user.room == null) {
            return;
        }
        fansCountText.setText(getString(R.string.str_fans_count, String.valueOf(user.room.subscribeCount)));
    }

    /**
     * Shows the stored coin balance, then asks the server for the user's rank, whose reply updates
     * the stored balance, and shows it again.
     */
    public void fetchMoney() {
        showMoney();
        if (LoginManager.getInstance().getUser() == null) {
            return;
        }
        HttpManager.getInstance().getUserRank(new ResultCallback() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(String msg, JSONObject data) {
                showMoney();
            }

            @Override
            public void onFailure(int code, String msg) {
            }
        });
    }

    private void showMoney() {
        if (coinText == null || !isAdded()) {
            return;
        }
        String point = PrefsManager.getInstance().getPoint();
        coinText.setText(getString(R.string.str_my_coin, StringUtils.isEmpty(point) ? "0" : point));
    }

    public void stopPolling() {
        pollHandler.removeCallbacks(pollTask);
    }

    public void restartPolling() {
        pollHandler.removeCallbacks(pollTask);
        if (isResumed()) {
            pollHandler.post(pollTask);
        }
    }

    private void loadVideos() {
        UserInfo2 user = LoginManager.getInstance().getUser();
        if (user != null) {
            presenter.loadTimeLines(true, String.valueOf(user.coins));
        }
    }

    /**
     * Called by the presenter with my videos, or null when there are none or the load failed.
     */
    public void setVideos(List<TimeLine> list) {
        if (videoAdapter == null) {
            return;
        }
        videos.clear();
        if (list != null) {
            videos.addAll(list);
        }
        videoAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        UserInfo2 user = LoginManager.getInstance().getUser();
        int id = v.getId();
        if (id == R.id.tv_login) {
            ActivityNavigator.openLogin(context, null, true);
        } else if (id == R.id.rl_settings) {
            startActivity(new Intent(context, Activity_Settings.class));
        } else if (id == R.id.rl_feedback) {
            ActivityNavigator.openFeedback(context);
        } else if (user == null) {
            ActivityNavigator.openLogin(context, null, true);
        } else if (id == R.id.ll_user_info) {
            ActivityNavigator.openMyProfile(context, user.room, false);
        } else if (id == R.id.rl_my_fans) {
            MyFansActivity.start((BaseActivity) context, String.valueOf(user.coins), "mine", null);
        } else if (id == R.id.rl_my_follows) {
            MyFollowsActivity.start((BaseActivity) context, String.valueOf(user.coins), "mine", null);
        }
    }
}
