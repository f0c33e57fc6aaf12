/*
 * Shows a followed-games feed as a pull-to-refresh list with a friends header, a block of
 * recommended rooms and a timeline of posts that can hold inline video bars. A full load runs as a
 * chain: loadFollowed starts it, onFriendsLoaded asks for rooms, onRoomsLoaded asks for the first
 * timeline page unless it came from a rooms-only refresh, and onTimelineLoaded fills the list.
 * cursor is reset to empty before every full reload, and isInitialLoad and isRefreshing decide
 * what showViewState does while requests run. The field playingVideoBar is the single video the
 * fragment treats as playing; scrolling, pausing and page visibility all stop or restart it. The
 * fragment listens on EventBus from onCreate until onDestroy.
 */
package com.meldavel.drarero.live.view.fragment.follow;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.meldavel.drarero.live.MiroRoTV;
import com.meldavel.drarero.live.R;
import com.meldavel.drarero.live.event.BusEvent;
import com.meldavel.drarero.live.event.NamedFlag;
import com.meldavel.drarero.live.bean.dynamic.CommentBean;
import com.meldavel.drarero.live.bean.game.FbfriendBean;
import com.meldavel.drarero.live.bean.game.FriendItemBean;
import com.meldavel.drarero.live.constants.RoomInfo;
import com.meldavel.drarero.live.constants.TimeLine;
import com.meldavel.drarero.live.login.LoginManager;
import com.meldavel.drarero.live.myhttp.HttpManager;
import com.meldavel.drarero.live.myhttp.ResultCallback;
import com.meldavel.drarero.live.player.dialog.OperateDialog;
import com.meldavel.drarero.live.presenter.follow.GameFollowPresenter;
import com.meldavel.drarero.live.utils.ActivityNavigator;
import com.meldavel.drarero.live.utils.KasUtil;
import com.meldavel.drarero.live.view.adapter.GameFollowMainAdapter;
import com.meldavel.drarero.live.view.adapter.dynamics.ThumbUpView;
import com.meldavel.drarero.live.view.adapter.dynamics.TimelineViewHolder;
import com.meldavel.drarero.live.view.base.BaseActivity;
import com.meldavel.drarero.live.view.base.BaseFragment;
import com.meldavel.drarero.live.view.dialog.dynamics.CommentDialog;
import com.meldavel.drarero.live.view.dialog.dynamics.CommentEditDialog;
import com.meldavel.drarero.live.widget.EmptyLoadingView;
import com.meldavel.drarero.live.widget.TipView;
import com.meldavel.drarero.live.widget.timeline.NewVideoBar;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import tv.miroro.zues.bus.EventBus;
import tv.miroro.zues.toolkit.rx.rxbus.annotation.Subscribe;
import tv.miroro.zues.utils.LogUtils;
import tv.miroro.zues.utils.NumberFormatUtils;
import tv.miroro.zues.utils.StringUtils;
import tv.miroro.zues.utils.ToastUtils;
import tv.miroro.zues.widget.adapterview.LoadMoreListener;
import tv.miroro.zues.widget.adapterview.RefreshListener;
import tv.miroro.zues.widget.adapterview.loadmore.DefaultLoadMoreView;
import tv.miroro.zues.widget.adapterview.recyclerview.view.SwipRefreshRecyclerView;

/**
 * 主界面显示 游戏关注fragment
 */
public class GameFollowMainFragment extends BaseFragment implements TimelineViewHolder.TimelineActionListener {

    /**
     * Shown in place of the list for the loading, empty, error and not-logged-in states of
     * showViewState.
     */
    private EmptyLoadingView loadingView;
    /**
     * The one video bar treated as playing; any path that starts a different bar stops this one
     * first. Stopping it keeps the reference, so onResume and setUserVisibleHint can restart it.
     */
    private NewVideoBar playingVideoBar;
    private SwipRefreshRecyclerView recyclerView;
    private GameFollowMainAdapter adapter;
    private LinearLayoutManager layoutManager;

    /**
     * Only while this is true does state 1 hide the list behind the loading view; state 2 and
     * load-more clear it, and a click on the empty view sets it again.
     */
    private  boolean isInitialLoad = true; // 是否初始化（判断初始化页面加载失败之后的点击重新加载事件）
    /**
     * Set by pull-to-refresh so state 1 leaves the list on screen; state 2 clears it and stops the
     * refresh animation.
     */
    private  boolean isRefreshing = false; // 是否刷新

    private GameFollowPresenter presenter;
    private List<FbfriendBean> fbFriendList;
    /**
     * Reset to empty before each full reload and passed to loadRooms from onFriendsLoaded.
     */
    private String cursor;

    private CommentEditDialog commentEditDialog;
    /**
     * Last value given to setUserVisibleHint; onResume restarts playback only when this is true.
     */
    private boolean isVisibleToUser = false;
    private TipView recommendTip;
    /**
     * On-screen height of the first video bar measured while fully visible; 0 means not yet
     * measured. It is the threshold for deciding that the bar above the last one is fully shown.
     */
    private int videoBarHeight;
    public boolean enabled = true;

    /**
     * The presenter is built before any view exists and is attached in initViews. Registering here
     * lets onMessageEvent and onRefreshSubscribeEvent receive events, and onDestroy unregisters.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = new GameFollowPresenter();
        EventBus.register(this);
    }

    /**
     * Returns the height of the part of v inside its local visible rectangle. For example, a 600px
     * bar with 200px clipped off-screen gives 400.
     */
    private int getVisibleHeight(View v) {
        int[] location = new int[2];
        v.getLocationOnScreen(location);
        Rect r = new Rect();
        v.getLocalVisibleRect(r);
        int h = r.bottom - r.top;
        return h;
    }

    /**
     * Builds the list, its footer, the adapter and the video-selection scroll listener. Refresh,
     * load-more and empty-click listeners are attached later in initViews, once these views exist.
     */
    @Override
    protected View createView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_follow_game, container, false);
        loadingView = (EmptyLoadingView) rootView.findViewById(R.id.empty_view);
        recommendTip = (TipView) rootView.findViewById(R.id.rl_recommand);
        layoutManager = new LinearLayoutManager(context);
        recyclerView = (SwipRefreshRecyclerView) rootView.findViewById(R.id.sw_follow_recycler_view);
        recyclerView.setFooterView(new DefaultLoadMoreView(getActivity()));
        recyclerView.setLayoutManager(layoutManager);

        // The reminder icon only opens the common page.
        rootView.findViewById(R.id.iv_reminder_icon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityNavigator.openCommonPage(context);
            }
        });

        adapter = new GameFollowMainAdapter(getActivity());
        // 设置视频的点击事件
        adapter.setVideoBarListener(this);
        adapter.setVideoBarClickListener(videoBarListener);
        recyclerView.setAdapter(adapter);

        // 停止滚动时播放完整可见的视频，其余的停止
        recyclerView.setScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Runs only once scrolling has stopped, and picks at most one video bar among the
                // last visible item and the one above it.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    View view = null;
                    // If the last visible item is not a video bar, nothing is chosen and the
                    // playing bar is stopped. Example: positions 4 and 5 are both video bars and 5
                    // is fully visible, so 5 is chosen unless 4 shows at least videoBarHeight
                    // pixels, in which case 4 wins. If 5 is only partly visible, 4 is chosen.
                    int position = layoutManager.findLastVisibleItemPosition();
                    int lastCompletelyVisibleItemPosition = layoutManager.findLastCompletelyVisibleItemPosition();
                    View last = layoutManager.findViewByPosition(position);
                    if (last != null && last.getId() == R.id.ll_video_video_bar) {
                        if (position == lastCompletelyVisibleItemPosition) {
                            // Measures once, from a bar known to be fully visible, so later
                            // comparisons use a full-bar height.
                            if (videoBarHeight == 0) {
                                videoBarHeight = getVisibleHeight(last);
                            }
                            view = last;
                            // The pre-decrement check skips looking above position 0.
                            if (--position >= 0) {
                                last = layoutManager.findViewByPosition(position);
                                if (last != null && last.getId() == R.id.ll_video_video_bar
                                        && getVisibleHeight(last) >= videoBarHeight) {
                                    view = last;
                                }
                            }
                        } else {
                            if (--position >= 0) {
                                last = layoutManager.findViewByPosition(position);
                                if (last != null && last.getId() == R.id.ll_video_video_bar) {
                                    view = last;
                                }
                            }
                        }
                    }
                    // Stops the old bar before starting the new one; if the chosen bar is already
                    // playing, play() is simply called again.
                    if (view != null) {
                        NewVideoBar newVideoBar = (NewVideoBar) view.findViewById(R.id.rl_attachment);
                        if (newVideoBar != null) {
                            if (newVideoBar != playingVideoBar && playingVideoBar != null) {
                                playingVideoBar.onStop();
                            }
                            newVideoBar.play();
                            playingVideoBar = newVideoBar;
                        }
                    } else {
                        // No candidate was found, so playback stops, but the reference stays for
                        // later resumes.
                        if (playingVideoBar != null) {
                            playingVideoBar.onStop();
                        }
                    }
                }
            }
        });

        return rootView;
    }

    /**
     * Attaches the presenter, then starts a full load if a user is logged in, or shows state 5
     * otherwise. initListeners runs last because it needs the views created in createView.
     */
    @Override
    protected void initViews() {
        cursor = "";
        presenter.attachView(this);
        fbFriendList = new ArrayList<>();
        if (LoginManager.getInstance().hasUser()) {
            if (presenter != null) presenter.loadFollowed(true);
        } else {
            showViewState(5);
        }
        initListeners();
    }

    /**
     * Bus types 6 and 64 trigger a full reload from an empty cursor, but only when the event data
     * is Boolean true. Any other data is ignored, as is any event after the context is gone.
     */
    @Subscribe
    public void onMessageEvent(BusEvent bus) {
        if (isContextGone()) return;
        if ((bus.type == 6 || bus.type == 64)) {
            if (bus.data != null && bus.data instanceof Boolean && (Boolean) bus.data) {
                cursor = "";
                if (presenter != null) {
                    presenter.loadFollowed(true);
                }
            }
        }
    }

    /**
     * Finds the first recommended room whose roomDesc equals the flag's name and copies its
     * subscribed state into isFollowed. Nothing happens if there is no match or no rooms.
     */
    @Subscribe
    public void onRefreshSubscribeEvent(NamedFlag namedFlag) {
        if (isContextGone()) return;
        if (adapter == null) return;
        List<RoomInfo> recommendRooms = adapter.getRecommendRooms();
        if (recommendRooms == null || recommendRooms.size() <= 0) return;
        int index = -1;
        for (int i = 0; i < recommendRooms.size(); i++) {
            if (recommendRooms.get(i).roomDesc.equals(namedFlag.name)) {
                index = i;
                break;
            }
        }
        if (index == -1) return;
        RoomInfo roomInfo = recommendRooms.get(index);
        if (roomInfo != null) {
            roomInfo.isFollowed = namedFlag.subscribed;
            // With timelines present, only the nested recommend adapter is refreshed. Otherwise
            // the whole adapter is redrawn.
            if (adapter.getTimeLines() != null && adapter.getTimeLines().size() > 0) {
                if (adapter.getRecommendAdapter() != null) {
                    List<RoomInfo> roomInfos = new ArrayList<>();
                    // The nested adapter gets at most the first 8 rooms as a new list; for
                    // example, 12 rooms give indexes 0 to 7.
                    if (recommendRooms.size() > 8) {
                        roomInfos.addAll(recommendRooms.subList(0, 8));
                    } else {
                        roomInfos.addAll(recommendRooms);
                    }
                    adapter.getRecommendAdapter().setRooms(roomInfos);
                }
            } else {
                adapter.notifyDataSetChanged();
            }
        }

    }


    /**
     * Public entry to the same full reload the bus event performs.
     */
    public void reloadFollowed() {
        cursor = "";
        if (presenter != null) presenter.loadFollowed(true);
    }

    /**
     * The list argument is not read; on load it marks the adapter as refreshing with one header
     * row, otherwise it clears refreshing.
     */
    public void onFbFriendsLoaded(List<FbfriendBean> list, boolean load) {
        if (load) {
            adapter.setRefreshing(true);
            adapter.setHeaderCount(1);
        } else {
            adapter.setRefreshing(false);
        }
    }

    /**
     * The header row exists only when friends were returned (count 1, otherwise 0). Rooms are
     * requested whether or not load is true, with refresh false so the chain goes on to timelines.
     */
    public void onFriendsLoaded(boolean load, List<FriendItemBean> list) {
        if (load) {
            if (list != null && list.size() > 0) {
                adapter.setFollowFriends(list);
                adapter.setHeaderCount(1);
                LogUtils.info("", list.size() + "");
            } else {
                adapter.setFollowFriends(new ArrayList<FriendItemBean>());
                adapter.setHeaderCount(0);
                LogUtils.info("", "");
            }
        }
        if (presenter != null) presenter.loadRooms(true, cursor, false);
    }

    /**
     * When refresh is true, the call came from the adapter's rooms-only refresh listener, so it
     * just redraws. Otherwise it requests the first timeline page.
     */
    public void onRoomsLoaded(boolean load, List<RoomInfo> list, boolean refresh) {
        if (load) {
            if (list != null && list.size() > 0) {
                LogUtils.info("", list.size() + "");
                adapter.setRecommendRooms(list);
                adapter.setHasRecommendFlag(true);
            } else {
                LogUtils.info("", "");
                adapter.setRecommendRooms(new ArrayList<RoomInfo>());
                adapter.setHasRecommendFlag(false);
            }
        }
        if (!refresh) {
            if (presenter != null) presenter.loadTimeLines(true);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * When load is true, a first page replaces all timelines, clears tab 1's badge (context must
     * be a MiroRoTV) and scrolls to the top. When it is false, a further page is appended, and an
     * empty page adds nothing.
     */
    public void onTimelineLoaded(boolean load, int count, List<TimeLine> list) {

        if (load) {
            ((MiroRoTV) context).updateTabBadge(false, 1);
            if (list != null && list.size() > 0) {
                LogUtils.info("", list.size() + "");
                adapter.setTimeLines(list);
                // count goes to setRecommendInfo only when the page is non-empty; an empty page
                // sends false and 0.
                adapter.setRecommendInfo(true, count);
            } else {
                LogUtils.info("", "");
                adapter.setTimeLines(new ArrayList<TimeLine>());
                adapter.setRecommendInfo(false, 0);
            }
            recyclerView.scrollToPosition(0);
            adapter.notifyDataSetChanged();
        } else {
            LogUtils.info("", "视频加载更多");
            if (list != null && list.size() > 0) adapter.addTimeLines(list);
        }

    }

    /**
     * Code 1 shows loading and code 2 shows the list. Codes 3 to 5 make the loading view visible
     * and pass the code on to setState. Code 6 passes the code on without changing the loading
     * view's visibility. Code 7 reports no more data.
     */
    @Override
    public void showViewState(int type) {
        switch (type) {
            case 1:
                // During pull-to-refresh the list stays visible and its own refresh indicator is
                // used instead.
                if (isRefreshing) return;
                if (isInitialLoad) { // 初始化加载
                    recyclerView.setVisibility(View.GONE);
                    loadingView.setState(EmptyLoadingView.STATE_LOADING);
                }
                break;
            case 2:
                if (isRefreshing) {
                    isRefreshing = false;
                    recyclerView.stopRefresh();
                }
                isInitialLoad = false;
                recyclerView.setVisibility(View.VISIBLE);
                loadingView.setVisibility(View.GONE);
                recyclerView.showLoading();
                break;
            case 3:
            case 4:
            case 5:       // 5: 初始化时无登录
                recyclerView.clearAnimation();
                recyclerView.setVisibility(View.GONE);
                loadingView.setVisibility(View.VISIBLE);
                loadingView.setState(type);
                break;
            case 6:
                recyclerView.clearAnimation();
                recyclerView.setVisibility(View.GONE);
                loadingView.setState(type);
                break;
            case 7:     // 无更多数据

                ToastUtils.showShort(context, R.string.str_nomoredata);
                // Turns off load-more so the footer stops requesting pages.
                recyclerView.setLoadMoreEnabled(false);
                break;
            default:
                break;
        }
    }

    /**
     * Forwards the result to callbackManager when one is set.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (callbackManager != null) {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void initListeners() {
        // Pull-to-refresh resets the cursor and sets isRefreshing before loadFollowed, so the
        // following state 1 keeps the list showing.
        recyclerView.setRefreshListener((RefreshListener) () -> {
            if (recyclerView != null) {
                cursor = "";
                isRefreshing = true;
                recyclerView.scrollToPosition(0);
                recyclerView.startRefresh();
                if (presenter != null) presenter.loadFollowed(true);
            }
        });
        // Load-more asks for the next timeline page (load false, which onTimelineLoaded appends).
        // With no timelines it shows the list and ends paging through states 2 and 7.
        recyclerView.setLoadMoreListener((LoadMoreListener) () -> {
            isInitialLoad = false;
            if (adapter != null && adapter.getTimeLines() != null) {
                presenter.loadTimeLines(false);
            } else {
                showViewState(2);
                showViewState(7);
            }
        });
        // Retrying from the empty view sets isInitialLoad first, so state 1 shows the loading view
        // again.
        loadingView.setOnEmptyClickListener(view -> {
            isInitialLoad = true;
            if (presenter != null) presenter.loadFollowed(true);

        });
        // The adapter's own refresh reloads only rooms; refresh true stops the chain in
        // onRoomsLoaded.
        adapter.setRefreshListener(() -> {
            if (presenter != null) {
                cursor = "";
                presenter.loadRooms(true, cursor, true);
            }
        });

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.unregister(this);
    }

    /**
     * Stops playback but keeps the bar so onResume can restart it.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (playingVideoBar != null) playingVideoBar.onStop();
    }

    /**
     * Restarts only when this page is the visible one, so a hidden page stays silent.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (playingVideoBar != null && isVisibleToUser) playingVideoBar.play();
    }

    /**
     * With a known bar, visibility simply toggles it. Without one, becoming visible plays the last
     * completely visible item if it is a video bar. layoutManager is null before createView, so
     * nothing starts then.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (playingVideoBar != null) {
            if (isVisibleToUser) {
                playingVideoBar.play();
            } else {
                playingVideoBar.onStop();
            }
        } else {
            if (isVisibleToUser) {
                if (layoutManager != null) {
                    int position = layoutManager.findLastCompletelyVisibleItemPosition();
                    View view = layoutManager.findViewByPosition(position);
                    if (view != null && view.getId() == R.id.ll_video_video_bar) {
                        NewVideoBar newVideoBar = (NewVideoBar) view.findViewById(R.id.rl_attachment);
                        newVideoBar.play();
                        playingVideoBar = newVideoBar;
                    }
                }
            }
        }
        // Stored last so that onResume sees the latest visibility.
        this.isVisibleToUser = isVisibleToUser;
    }

    /**
     * Each share target hands the timeline to the matching share helper; the clicked view is not
     * used.
     */
    private NewVideoBar.ShareClickListener videoBarListener = new NewVideoBar.ShareClickListener() {
        @Override
        public void onFacebookShare(View view, TimeLine timeLine) {
            shareToFacebook(timeLine);
        }

        @Override
        public void onWhatsAppShare(View view, TimeLine timeLine) {
            shareToWhatsApp(timeLine);
        }

        @Override
        public void onLineShare(View view, TimeLine timeLine) {
            shareToLine(timeLine);
        }

        @Override
        public void onInstagramShare(View view, TimeLine timeLine) {
            shareToInstagram(timeLine);
        }

        @Override
        public void onTwitterShare(View view, TimeLine timeLine) {
            shareToTwitter(timeLine);
        }

        @Override
        public void onCopyLink(View view, TimeLine timeLine) {
            copyShareLink(timeLine);
        }
    };

    /**
     * Called when a bar starts playing by itself; stopping the old bar keeps playback down to one.
     */
    @Override
    public void onVideoBarUpdate(NewVideoBar videoBar) {
        // 停止上一个正在播放的视频
        if (playingVideoBar != null && playingVideoBar != videoBar) {
            playingVideoBar.onStop();
        }
        playingVideoBar = videoBar;
    }

    /**
     * With a viewCount of 0 the reply editor opens directly. Otherwise the comment list dialog
     * opens, and any count change it reports is written to timeLine.viewCount and shown formatted
     * in v when v is a TextView.
     */
    @Override
    public void onCommentClick(View v, TimeLine timeLine) {
        if (timeLine.viewCount == 0L) {
            sendComment(v, timeLine, null);
        } else {
            CommentDialog commentDialog = CommentDialog.newInstance(timeLine);
            commentDialog.setCommentDialogListener(new CommentDialog.CommentDialogListener() {
                @Override
                public void onCommentCountChanged(int commentCount) {
                    if (v instanceof TextView) {
                        timeLine.viewCount = commentCount;
                        ((TextView) v).setText(NumberFormatUtils.format(String.valueOf(timeLine.viewCount)));
                    }
                }
            });
            commentDialog.show(getFragmentManager(), "commentDialog");
        }
    }

    @Override
    public void onLikeClick(View v, TimeLine timeLine) {
        likeTimeLine(timeLine, v);
    }

    @Override
    public void onShareClick(View v, TimeLine timeLine) {
        // Opens the share dialog with the timeline's text and content.
        KasUtil.showShareDialog(getContext(), 4, timeLine.text, 2, 1, timeLine.content);
    }

    @Override
    public void onDeleteClick(View v, TimeLine timeLine) {

    }

    /**
     * Builds the operate dialog for this timeline's text and shows it only if it is not already
     * showing.
     */
    @Override
    public void onReportClick(View v, TimeLine timeLine) {
        OperateDialog operateDialog = new OperateDialog(getActivity());
        operateDialog.loadPluginItems(timeLine.text, 2);
        if (!operateDialog.isShowing()) {
            operateDialog.show();
        }
    }

    /**
     * The expanded flag is applied to every loaded timeline, not just the one whose view changed.
     */
    @Override
    public void onExpandChanged(View view, boolean isExpand) {
        if (adapter == null) return;
        List<TimeLine> timeLines = adapter.getTimeLines();
        if (timeLines == null || timeLines.size() <= 0) return;
        for (int i = 0; i < timeLines.size(); i++) timeLines.get(i).expanded = isExpand;
    }

    @Override
    public void onItemClick(View view, TimeLine timeLine) {

    }

    @Override
    public void onCommentItemClick(View view, TimeLine timeLine, CommentBean commentBean) {
        sendComment(view, timeLine, commentBean);
    }

    /**
     * Null and private timelines are ignored; other timelines are left to the presenter's
     * toggleLike.
     */
    public void likeTimeLine(TimeLine timeLine, View view) {
        if (timeLine == null) return;

        if (timeLine.isPrivate) return;
        if (presenter != null) presenter.toggleLike(timeLine, view);
    }

    /**
     * context must be a BaseActivity.
     */
    public String getPageKey() {
        return ((BaseActivity) context).viewPath;
    }

    /**
     * Success plays the thumb-up animation when the view is a ThumbUpView. Code 401 goes to the
     * login-timeout handling. Any other failure shows msg, or the subscribe_failed string when msg
     * is empty.
     */
    public void onThumbUpResult(boolean success, View view, int code, String msg) {

        if (success) {
            if (view instanceof ThumbUpView) {
                ((ThumbUpView) view).playThumbUpAnimation();
            }
            return;
        }
        if (context == null) return;
        if (code == 401) {
            KasUtil.handleLoginTimeout(context, null);
        } else {
            String message = StringUtils.isEmpty(msg) ? context.getString(R.string.subscribe_failed)
                    : msg;

            ToastUtils.showShort(context, message);
        }
    }


    /**
     * A failed further page (load false) also shows the no-more footer on the list.
     */
    @Override
    public void showRequestError(boolean load, int errCode, String msg) {
        super.showRequestError(load, errCode, msg);
        if (!load) {
            if (recyclerView != null) recyclerView.showNoMore();
        }
    }

    /**
     * A reply goes to commentBean when one is given, and a null commentBean starts a new comment.
     * Empty content is rejected before any request.
     */
    private void sendComment(final View v, final TimeLine timeLine, CommentBean commentBean) {
        // 不能回复自己的评论
        if (LoginManager.getInstance().getUser() != null && commentBean != null &&
                commentBean.uid.equals("" + LoginManager.getInstance().getUser().coins)) {
            ToastUtils.showShort(context, getString(R.string.cannot_reply_yourself));
            return;
        }

        // The dialog is kept in a field because the request callbacks dismiss it.
        commentEditDialog = CommentEditDialog.newInstance(timeLine.text, commentBean);
        commentEditDialog.setOnSendListener((targetId, extra, content) -> {
            if (TextUtils.isEmpty(content)) {
                ToastUtils.showShort(context, getString(R.string.content_should_not_null));
                return;
            }
            HttpManager.getInstance().addComment(targetId, content, extra, ((BaseActivity) context).viewPath, new ResultCallback() {
                @Override
                public void onStart() {
                }

                @Override
                public void onSuccess(String msg, JSONObject data) {
                    // A JSON code of 0 means success; any other code, or a missing one (-1), goes
                    // to onFailure with the JSON message.
                    int code = data.optInt("code", -1);
                    String data_msg = data.optString("message");
                    if (code == 0) {
                        commentEditDialog.dismiss();
                        if (v instanceof TextView) {
                            // Adds one to the shown count; for example, 9 becomes 10, then it is
                            // formatted for the TextView.
                            timeLine.viewCount += 1L;
                            ((TextView) v).setText(NumberFormatUtils.format(String.valueOf(timeLine.viewCount)));
                        }
                    } else {
                        onFailure(code, data_msg);
                    }
                }

                @Override
                public void onFailure(int errCode, String errMsg) {
                    ToastUtils.showShort(context, errMsg);
                    commentEditDialog.dismiss();
                }

            });

        });
        // Shown through the child fragment manager, unlike CommentDialog, which uses
        // getFragmentManager.
        commentEditDialog.show(getChildFragmentManager(), "edit");

    }
}
