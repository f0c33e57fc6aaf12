/*
 * Shows the signed-in user's likes as a pull-to-refresh list with paging. A LikesPresenter loads
 * the entries into its likes list, which the inner adapter reads directly, and reports progress by
 * calling showViewState with a numeric state. initViews stops at an offline or logged-out state
 * before the presenter is attached; otherwise it starts the first load. Two flags, loadingMore and
 * firstLoad, decide whether a state change touches the full-screen loader or only the list's
 * refresh indicator and footer.
 */
package com.meldavel.drarero.live.view.activity;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.meldavel.drarero.live.R;
import com.meldavel.drarero.live.constants.FeedEntry;
import com.meldavel.drarero.live.login.LoginManager;
import com.meldavel.drarero.live.player.NewVideoPlayer;
import com.meldavel.drarero.live.presenter.LikesPresenter;
import com.meldavel.drarero.live.view.base.BaseActivity;
import com.meldavel.drarero.live.view.dialog.dynamics.CommentEditDialog;
import com.meldavel.drarero.live.widget.EmptyLoadingView;

import tv.miroro.zues.utils.NumberFormatUtils;
import tv.miroro.zues.utils.ScreenUtils;
import tv.miroro.zues.utils.ToastUtils;
import tv.miroro.zues.widget.adapterview.LoadMoreListener;
import tv.miroro.zues.widget.adapterview.RefreshListener;
import tv.miroro.zues.widget.adapterview.recyclerview.view.PtrRefreshRecyclerView;
import tv.miroro.zues.widget.fresco.FrescoThumbnailView;

/**
 * Lists the current user's likes with pull to refresh and load more. The presenter owns the list
 * and reports its state through showViewState.
 */
public class LikesActivity extends BaseActivity {

    @BindView(R.id.iv_follow_back)
    public ImageView mPageBack;
    @BindView(R.id.comments_pr)
    public PtrRefreshRecyclerView               mRecyclerView;
    @BindView(R.id.empty_view)
    public EmptyLoadingView                     mEmptyView;
    private LikesPresenter presenter;
    private LikesAdapter adapter;
    /**
     * loadingMore marks a pull-to-refresh in progress and is set only by onRefresh. firstLoad
     * stays true until the first state 2 and selects the full-screen loader for state 1.
     */
    private boolean loadingMore = false, firstLoad = true;
    private CommentEditDialog commentDialog;

    /**
     * Passes the caller's viewPath and the given position and dot as the view_path, view_pos and
     * view_dot extras.
     */
    public static void start(final BaseActivity activity, String position, String dot) {
        Intent intent = new Intent(activity, LikesActivity.class);
        intent.putExtra("view_path", activity.viewPath);
        intent.putExtra("view_pos", position);
        intent.putExtra("view_dot", dot);
        activity.startActivity(intent);
    }

    @Override
    public void initData() {
        setContentView(R.layout.activity_likes);
        ButterKnife.bind(this);
        presenter = new LikesPresenter();
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Turning off clip-to-padding lets rows draw into the list's padding while scrolling.
        mRecyclerView.getRecyclerView().setClipToPadding(false);
        mRecyclerView.setUpDefault();
        mRecyclerView.showRefreshing(true);
        mRecyclerView.setRefreshListener(new RefreshListener() {
            @Override
            public void onRefresh() {
                // Refresh sets loadingMore. State 1 then skips the full-screen loader, and state 2
                // calls stopRefresh and clears the flag.
                loadingMore = true;
                presenter.loadLikes(true);
            }
        });

        mRecyclerView.setLoadMoreListener(new LoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Asks for the next page (false means no reset) and shows the footer loader. A
                // later state 8 or 7 re-enables or disables further paging.
                presenter.loadLikes(false);
                mRecyclerView.showLoading();
            }
        });
        adapter = new LikesAdapter(this);
        mRecyclerView.setAdapter(adapter);
        initListeners();
    }

    @Override
    public void initViews() {
        if (!ScreenUtils.isNetworkAvailable()) {
            // The offline and logged-out cases show their empty state and return before
            // attachView, so no request is made.
            showViewState(3);
            return;
        }

        if (!LoginManager.getInstance().hasUser()) {
            showViewState(5);
            return;
        }

        presenter.attachView(this);
        if (presenter != null) {
            presenter.loadLikes(true);
        }
    }

    @Override
    public void showViewState(int state) {

        // Trace for a first open: state 1 with firstLoad true hides the list and shows the loader,
        // then state 2 clears firstLoad and shows the list. A later load-more sends state 1 again,
        // but firstLoad is now false, so nothing changes on screen.
        switch (state) {

            case 1: // 正在加载
                if (loadingMore) {
                    return;
                }
                if (firstLoad) {
                    mRecyclerView.setVisibility(View.GONE);
                    mEmptyView.setState(EmptyLoadingView.STATE_LOADING);
                }
                break;

            case 2:
                // Ends a running pull-to-refresh. The list is then always shown and the empty view
                // hidden.
                if (loadingMore) {
                    mRecyclerView.stopRefresh();
                    loadingMore = false;
                }
                firstLoad = false;
                mRecyclerView.setVisibility(View.VISIBLE);
                mEmptyView.setVisibility(View.GONE);
                mRecyclerView.showLoading();
                break;

            case 3:  // 无网络
            case 4:
            case 5: // 未登陆
            case 6:
                mRecyclerView.setVisibility(View.GONE);
                mEmptyView.setVisibility(View.VISIBLE);
                // States 3 to 6 go straight to EmptyLoadingView.setState, so these values are used
                // as the view's own state codes.
                mEmptyView.setState(state);
                break;

            case 7: // 没有更多
                ToastUtils.showShort(context, R.string.str_nomoredata);
                // Disables paging after the no-more toast, so the end of the list is not requested
                // again. State 8 turns paging back on.
                mRecyclerView.setLoadMoreEnabled(false);
                break;

            case 8:  // 还有数据
                mRecyclerView.setLoadMoreEnabled(true);
                break;
        }
    }

    private void initListeners() {
        mPageBack.setOnClickListener(v -> {finish();});
    }

    public void refreshList()
    {
        // The adapter keeps no list of its own, so this must be called after the presenter changes
        // likes.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void showRequestError(boolean fromCache, int errorCode, String errorMessage) {
        super.showRequestError(fromCache, errorCode, errorMessage);
        // A fresh error that did not come from the cache replaces the footer with the no-more
        // marker.
        if (!fromCache && mRecyclerView != null) {
            mRecyclerView.showNoMore();
        }
    }


    /**
     * Reads presenter.likes for both the item count and binding, so the rows always reflect the
     * presenter's current list.
     */
    public class LikesAdapter extends RecyclerView.Adapter {

        private Context context;
        private LayoutInflater inflater;

        public LikesAdapter(Context context) {
            this.context = context;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createCommentsViewHolder(parent, viewType);
        }

        public CommentsViewHolder createCommentsViewHolder(ViewGroup parent, int viewType) {
            return new CommentsViewHolder(inflater.inflate(R.layout.item_likes, parent, false));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindCommentsViewHolder(((CommentsViewHolder) holder), position);
        }

        public void bindCommentsViewHolder(final CommentsViewHolder holder, final int position) {
            // Each item is cast to FeedEntry. The row shows the timeline's thumbnail and title and
            // the author's avatar and nickname.
            FeedEntry feedEntry = (FeedEntry) presenter.likes.get(position);
            holder.mTthVideoThub.loadFallback(feedEntry.timeline.content,R.drawable.default_game_icon);
            holder.userIcon.loadFallback(feedEntry.author.avatar, 0);
            holder.nickname.setText(feedEntry.author.nickname);
            holder.creatTime.setText(NumberFormatUtils.formatTime(feedEntry.createTime));
            holder.videoDesc.setText(feedEntry.timeline.title);
            // A timeline status of 0 marks a playable video. Any other value shows the deleted
            // icon, and the same check decides what a click below does.
            holder.mVideoStatus.setImageResource(feedEntry.timeline.status ==0? R.drawable.ic_play_message_icon: R.drawable.ic_video_delete);
            holder.mRlVideoDesc.setOnClickListener( v ->{
                if(feedEntry.timeline.status ==0) {
                    NewVideoPlayer.start((BaseActivity) context,feedEntry.timeline.text, "16", "14");
                }else {
                    ToastUtils.showShort(context, context.getString(R.string.str_video_delete_hint));
                }
                    });
        }

        @Override
        public int getItemCount() {
            return presenter.likes.size();
        }

        public class CommentsViewHolder extends RecyclerView.ViewHolder {

            @BindView(R.id.ft_icon_header)
            public FrescoThumbnailView userIcon;
            @BindView(R.id.tv_likes_nickname)
            public TextView            nickname;
            @BindView(R.id.tv_likes_time)
            public TextView            creatTime;
            @BindView(R.id.tv_likes_video_desc)
            public TextView            videoDesc;
            @BindView(R.id.ftv_video_thub)
            public FrescoThumbnailView mTthVideoThub;
            @BindView(R.id.rl_video_desc)
            public RelativeLayout      mRlVideoDesc;
            @BindView(R.id.video_iv_status)
            ImageView mVideoStatus;


            public CommentsViewHolder(View view) {
                super(view);
                // Binding in the constructor fills the annotated fields once per holder, so
                // bindCommentsViewHolder only sets content.
                ButterKnife.bind(this, view);
            }
        }
    }
}
