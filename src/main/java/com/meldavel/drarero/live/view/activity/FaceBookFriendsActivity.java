/*
 * Shows the user's friend list from FacebookFriendsPresenter and lets the user follow a friend,
 * open a friend's page, or invite others through a Facebook share link. initData binds views and
 * installs the adapter; initViews then attaches the presenter, starts the first load and registers
 * the share callback. The adapter reads the presenter's friends list directly for every row. Loads
 * come from the first open, a pull refresh or a tap on the empty view. The pullRefreshing and
 * emptyRetrying flags tell showViewState which of these is in progress, so only the matching
 * loading indicator appears.
 */
package com.meldavel.drarero.live.view.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.drarero.live.analytics.Analytics;
import com.meldavel.drarero.live.R;
import com.meldavel.drarero.live.bean.game.FbfriendBean;
import com.meldavel.drarero.live.constants.ListItem;
import com.meldavel.drarero.live.event.NamedFlag;
import com.meldavel.drarero.live.login.LoginManager;
import com.meldavel.drarero.live.myhttp.HttpManager;
import com.meldavel.drarero.live.myhttp.ResultCallback;
import com.meldavel.drarero.live.presenter.follow.FacebookFriendsPresenter;
import com.meldavel.drarero.live.toolkit.a.EventReporter;
import com.meldavel.drarero.live.utils.KasUtil;
import com.meldavel.drarero.live.view.base.BaseActivity;
import com.meldavel.drarero.live.widget.EmptyLoadingView;

import org.json.JSONObject;

import tv.miroro.record.datastruct.ShareInfo;
import tv.miroro.record.network.ApiClient;
import tv.miroro.record.network.UploadListener;
import tv.miroro.record.utils.DialogWindowUtils;
import tv.miroro.zues.analytics.AnalyticsRegistry;
import tv.miroro.zues.bus.EventBus;
import tv.miroro.zues.utils.ScreenUtils;
import tv.miroro.zues.utils.ToastUtils;
import tv.miroro.zues.widget.adapterview.recyclerview.view.PtrRefreshRecyclerView;
import tv.miroro.zues.widget.fresco.FrescoThumbnailView;
import tv.miroro.zues.widget.fresco.ThumbnailSizes;

public class FaceBookFriendsActivity extends BaseActivity {

    public static final String TAG = "FaceBookFriendsActivity";

    @BindView(R.id.ptr_facebook_friends)
    public PtrRefreshRecyclerView mRecyclerView;
    @BindView(R.id.empty_view)
    public EmptyLoadingView mEmptyView;
    @BindView(R.id.tv_facebook_invite)
    public ImageView mFacebookInvite;
    @BindView(R.id.iv_facebook_back)
    public ImageView mBack;

    /**
     * Owns the friends list the adapter reads; attached in initViews and detached in onDestroy.
     */
    private FacebookFriendsPresenter friendsPresenter;
    private FaceBookMoreFriendsAdapter adapter;
    private ShareDialog shareDialog;
    /**
     * The current user's coins value, set on each invite tap and reported on share success; it
     * stays unchanged (null at first) when no user is logged in.
     */
    private String shareUserId;
    private CallbackManager callbackManager;
    /**
     * True from a pull gesture until the next showViewState(2); while set, state 1 leaves the
     * screen as it is.
     */
    private boolean pullRefreshing = false;
    /**
     * Starts true so the first load shows the full-screen loading state; cleared by state 2 and
     * set again by a tap on the empty view.
     */
    private boolean emptyRetrying = true;

    /**
     * Sent as "1" in share feedback, while shareType "5" selects the share info for invites.
     */
    private final int listType = 1;
    private final String shareType = "5";

    public static void start(Context context) {
        Intent intent = new Intent(context, FaceBookFriendsActivity.class);
        context.startActivity(intent);
    }


    @Override
    public void initData() {
        // ButterKnife.bind must follow setContentView, since it looks the views up in the window.
        setContentView(R.layout.activity_more_friend);
        ButterKnife.bind(this);

        friendsPresenter = new FacebookFriendsPresenter();

        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.setUpDefault();
        adapter = new FaceBookMoreFriendsAdapter();
        mRecyclerView.setAdapter(adapter);
    }

    @Override
    public void initViews() {
        // Attach before loading so the presenter's state callbacks reach showViewState.
        friendsPresenter.attachView(this);
        if (friendsPresenter != null) {
            friendsPresenter.loadFriends();
        }

        // callbackManager receives results through onActivityResult, which is how the share
        // callback below gets called.
        callbackManager = CallbackManager.Factory.create();
        shareDialog = new ShareDialog(this);
        shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
                // Reports the share with list type "1" and the coins value captured when the
                // invite was tapped.
                HttpManager.getInstance().shareFeedback("" + listType, shareUserId, null);
                ToastUtils.showShort(context, R.string.share_success);

            }

            @Override
            public void onCancel() {
                ToastUtils.showShort(context, R.string.cancel);
            }

            @Override
            public void onError(FacebookException error) {
                ToastUtils.showShort(context, R.string.share_failed);
            }
        });

        bindListeners();
    }

    /**
     * Rebinds every row.
     */
    public void refreshList() {
        // Needed after the presenter changes its friends list, because the adapter holds no copy
        // of it.
        adapter.notifyDataSetChanged();
    }

    private void bindListeners() {

        // Setting the flag before loading makes state 1 keep the pull indicator instead of the
        // full-screen loader.
        mRecyclerView.setRefreshListener(() -> {
            // Lets showViewState skip the full-screen loading state during a pull refresh.
            pullRefreshing = true;
            friendsPresenter.loadFriends();
        });

        // Tapping the empty view retries with the full-screen loading state.
        mEmptyView.setOnEmptyClickListener(v -> {
            emptyRetrying = true;
            friendsPresenter.loadFriends();
        });

        mBack.setOnClickListener(view -> finish());

        mFacebookInvite.setOnClickListener(view -> {
            // The loading dialog is dismissed in both share-info callbacks.
            DialogWindowUtils.showLoadingDialog(getSupportFragmentManager(), getString(R.string.csrec_loading));

            if (LoginManager.getInstance().getUser() != null) {
                shareUserId = String.valueOf(LoginManager.getInstance().getUser().coins);
            }

            // On success the URL gets &platform=2 appended, so it relies on the URL already having
            // a query string; the dialog opens only if ShareDialog.canShow allows link content.
            ApiClient.getInstance().getShareInfo(shareType, shareUserId, new UploadListener<ShareInfo>() {
                @Override
                public void onSuccess(ShareInfo shareInfo) {
                    DialogWindowUtils.dismissLoadingDialog(getSupportFragmentManager());
                    if (ShareDialog.canShow(ShareLinkContent.class)) {
                        ShareLinkContent content = new ShareLinkContent.Builder()
                                .setContentUrl(Uri.parse(shareInfo.mShareUrl + "&platform=2"))
                                .build();

                        shareDialog.show(content);
                    }
                }

                @Override
                public void onError(int error, String msg) {
                    DialogWindowUtils.dismissLoadingDialog(getSupportFragmentManager());
                    // Shows the server's message text as the toast.
                    ToastUtils.showShort(context, msg);
                }
            });
        });

    }

    @Override
    public void showViewState(int type) {
        switch (type) {
            case 1:
                if (pullRefreshing) {
                    return;
                } else if (emptyRetrying) {
                    mRecyclerView.setVisibility(View.GONE);
                    mEmptyView.setState(EmptyLoadingView.STATE_LOADING);
                }
                break;
            case 2:
                if (pullRefreshing) {
                    mRecyclerView.stopRefresh();
                    pullRefreshing = false;
                }
                emptyRetrying = false;
                mRecyclerView.setVisibility(View.VISIBLE);
                mEmptyView.setVisibility(View.GONE);
                mRecyclerView.showLoading();
                break;
            case 3:
            case 4:
            case 5:
            case 6:
                mRecyclerView.setVisibility(View.GONE);
                mEmptyView.setVisibility(View.VISIBLE);
                // The code is passed straight through, so these values must match
                // EmptyLoadingView's state constants.
                mEmptyView.setState(type);
                break;
            case 7:
                ToastUtils.showShort(context, R.string.str_nomoredata);
                mRecyclerView.setLoadMoreEnabled(false);
                break;
            case 8:
                mRecyclerView.setLoadMoreEnabled(true);
                break;
            default:
                break;
        }
    }

    /**
     * Has a single row type and no data of its own; position indexes friendsPresenter.friends,
     * which also gives the count.
     */
    public class FaceBookMoreFriendsAdapter extends RecyclerView.Adapter {
        private LayoutInflater inflater;

        public FaceBookMoreFriendsAdapter() {
            this.inflater = LayoutInflater.from(FaceBookFriendsActivity.this);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindHolder((MoreFriendHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }

        public MoreFriendHolder createHolder(ViewGroup parent, int viewType) {
            return new MoreFriendHolder(inflater.inflate(R.layout.item_facebook_more_friend, parent, false));
        }

        /**
         * Resets every view on each bind because holders are recycled. Avatar and gender icons
         * default to male unless gender is exactly "female" (null counts as male), the follow
         * button returns to its enabled selector, and the live badge is shown or hidden.
         */
        public void bindHolder(MoreFriendHolder holder, int position) {
            FbfriendBean fbfriendBean = friendsPresenter.friends.get(position);
            FbfriendBean.CreatorBean creatorBean = fbfriendBean.getCreator();
            FbfriendBean.LiveStatusBean liveStatusBean = fbfriendBean.getLiveStatus();

            int resImage = R.drawable.default_user_icon;
            int resGender = R.drawable.user_man_big;

            if ("female".equals(creatorBean.getGender())) {
                resImage = R.drawable.default_user_icon_f;
                resGender = R.drawable.user_female_big;
            }

            holder.mNickName.setText(creatorBean.getNickname());
            holder.mDesc.setText(fbfriendBean.getLastLiveTimeDesc());
            holder.mFollowHeader.loadFallbackResized(creatorBean.getAvatar(), resImage, ThumbnailSizes.BASE_WIDTH, ThumbnailSizes.BASE_WIDTH);
            holder.gender.setImageResource(resGender);
            holder.follow.setImageResource(R.drawable.bg_followed_selector);
            holder.follow.setEnabled(true);

            if (liveStatusBean != null) {
                // Loads the ic_living drawable through Fresco via a res: URI whose path is the
                // resource id, with animations auto-playing.
                Uri uri = new Uri.Builder()
                        .scheme("res")
                        .path(String.valueOf(R.drawable.ic_living))
                        .build();

                AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
                        .setUri(uri)
                        .setAutoPlayAnimations(true)
                        .build();
                holder.mOnLiveStatus.setVisibility(View.VISIBLE);
                holder.mOnLiveStatus.setController(controller);
            } else {
                // Hidden explicitly, or a recycled row would keep the badge.
                holder.mOnLiveStatus.setVisibility(View.GONE);
            }

            holder.follow.setOnClickListener(v -> {
                // Rows without a uid can be neither followed nor opened.
                if (TextUtils.isEmpty(creatorBean.getUid())) {
                    return;
                }

                HttpManager.getInstance().subscribe(new ResultCallback() {
                    @Override
                    public void onSuccess(String type, JSONObject object) {
                        // A missing code reads as -1 and counts as a failure. Code 0 marks the
                        // button followed, disables it, tracks the click and posts a NamedFlag for
                        // the uid. Code 401 goes to the login-timeout handling.
                        int code = object.optInt("code", -1);
                        if (code == 0) {
                            holder.follow.setImageResource(R.drawable.ic_followed_press);
                            holder.follow.setEnabled(false);
                            Toast.makeText(context, R.string.subscribe_success, Toast.LENGTH_SHORT).show();
                            AnalyticsRegistry.getInstance().getEventTracker().track("FOLLOW_CLICK");
                            EventReporter.reportClick("FOLLOW_CLICK");
                            EventBus.post(new NamedFlag(creatorBean.getUid(), true));
                        } else if (code == 401) {
                            KasUtil.handleLoginTimeout(context, null);
                        } else {
                            Toast.makeText(context, R.string.subscribe_failed, Toast.LENGTH_SHORT).show();
                        }

                    }

                    @Override
                    public void onFailure(int error, String msg) {
                        Toast.makeText(context, R.string.subscribe_failed, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onStart() {

                    }
                }, null, creatorBean.getUid(), null, ((BaseActivity) context).viewPath);
            });

            holder.itemView.setOnClickListener(v -> {
                // Without a network this only shows a toast; the click still goes on to the uid
                // and login checks.
                if (!ScreenUtils.isNetworkAvailable()) {
                    ToastUtils.showShort(context, context.getString(R.string.s_no_available_network));
                }
                if (TextUtils.isEmpty(creatorBean.getUid())) {
                    return;
                }
                // Opens the page only when ensureLoggedIn returns true, passing _fromView 13 and
                // _fromPos 15 along.
                if (KasUtil.ensureLoggedIn(context, KasUtil.toJsonString("_fromView", "13",
                        "_fromPos", "15"))) {

                    // Opens the friend's page as a list item of type "5" keyed by the uid, then
                    // logs an analytics event.
                    ListItem listItem = new ListItem();
                    listItem.targetKey = creatorBean.getUid();
                    listItem.type = "5";

                    JSONObject jsonObject = KasUtil.toJsonObject("_fromView", "13");
                    KasUtil.openListItem(context, listItem, jsonObject);

                    Analytics.onEvent(context,
                            "\u6211\u7684\u4e3b\u9875_num", null);
                }
            });
        }

        @Override
        public int getItemCount() {
            return friendsPresenter.friends.size();
        }

        public class MoreFriendHolder extends RecyclerView.ViewHolder {
            @BindView(R.id.ft_icon_header)
            public FrescoThumbnailView mFollowHeader;
            @BindView(R.id.iv_follow_icon_isfriend)
            public ImageView gender;
            @BindView(R.id.tv_nickname)
            public TextView mNickName;
            @BindView(R.id.tv_live_desc)
            public TextView mDesc;
            @BindView(R.id.follow_iv_click_follow)
            public ImageView follow;
            @BindView(R.id.follow_ft_live)
            public FrescoThumbnailView mOnLiveStatus;

            public MoreFriendHolder(View itemView) {
                super(itemView);
                ButterKnife.bind(this, itemView);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards results to the Facebook callback manager; without this the share dialog's
        // success, cancel and error callbacks are never called.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaches the view that initViews attached.
        if (friendsPresenter != null) {
            friendsPresenter.detachView();
        }
    }
}
