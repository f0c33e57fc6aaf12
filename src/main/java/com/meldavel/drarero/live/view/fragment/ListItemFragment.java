/*
 * Shows list items in a two-column pull-to-refresh grid backed by a ListItemPresenter, and hands
 * the adapter the presenter's own items list. The presenter loads pages and calls back into
 * showViewState, showResultHeader, showRequestError, onSubscribeResult and onThumbUpResult. These
 * switch between the list and the empty/loading view and report follow and like results. One
 * currentVideoBar is tracked so that a single inline video plays at a time; scroll idling,
 * visibility hints, pause/resume and refresh start or stop it. onCreate must build the presenter
 * before createView reads its items, and initViews binds the timeline and share listeners to the
 * adapter made in createView.
 */
package com.meldavel.drarero.live.view.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearSmoothScroller;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.meldavel.drarero.live.R;
import com.meldavel.drarero.live.bean.dynamic.CommentBean;
import com.meldavel.drarero.live.constants.ListItem;
import com.meldavel.drarero.live.constants.TimeLine;
import com.meldavel.drarero.live.event.NamedFlag;
import com.meldavel.drarero.live.login.LoginManager;
import com.meldavel.drarero.live.myhttp.HttpManager;
import com.meldavel.drarero.live.myhttp.ResultCallback;
import com.meldavel.drarero.live.player.dialog.OperateDialog;
import com.meldavel.drarero.live.presenter.ListItemPresenter;
import com.meldavel.drarero.live.toolkit.a.EventReporter;
import com.meldavel.drarero.live.utils.KasUtil;
import com.meldavel.drarero.live.view.adapter.OnItemClickListener;
import com.meldavel.drarero.live.view.adapter.dynamics.ThumbUpView;
import com.meldavel.drarero.live.view.adapter.dynamics.TimelineViewHolder;
import com.meldavel.drarero.live.view.adapter.holder.HomeListAdapter;
import com.meldavel.drarero.live.view.base.BaseActivity;
import com.meldavel.drarero.live.view.base.BaseFragment;
import com.meldavel.drarero.live.view.dialog.dynamics.CommentDialog;
import com.meldavel.drarero.live.view.dialog.dynamics.CommentEditDialog;
import com.meldavel.drarero.live.widget.EmptyLoadingView;
import com.meldavel.drarero.live.widget.timeline.NewVideoBar;

import java.util.List;

import org.json.JSONObject;

import tv.miroro.zues.analytics.AnalyticsRegistry;
import tv.miroro.zues.bus.EventBus;
import tv.miroro.zues.toolkit.rx.rxbus.annotation.Subscribe;
import tv.miroro.zues.utils.NumberFormatUtils;
import tv.miroro.zues.utils.ScreenUtils;
import tv.miroro.zues.utils.StringUtils;
import tv.miroro.zues.utils.ToastUtils;
import tv.miroro.zues.widget.span.SpanBuilder;
import tv.miroro.zues.widget.adapterview.LoadMoreListener;
import tv.miroro.zues.widget.adapterview.RefreshListener;
import tv.miroro.zues.widget.adapterview.loadmore.DefaultLoadMoreView;
import tv.miroro.zues.widget.adapterview.recyclerview.view.PtrRefreshRecyclerView;

public class ListItemFragment extends BaseFragment
{
    /**
     * True when initViews should start the first load itself. newInstance always sets it,
     * newInstanceWithItem takes it from the caller, and a missing argument reads as false.
     */
    private boolean autoLoad = false;
    private String fromView;
    private HomeListAdapter adapter;
    /**
     * Whether the state-1 loading indicator may hide the list behind the empty view. It starts
     * true, is cleared once content is shown (state 2), and is set again when the empty view is
     * tapped to retry.
     */
    private boolean emptyVisible = true;
    private PtrRefreshRecyclerView recyclerView;
    private GridLayoutManagerWithSmoothScroller layoutManager;
    private EmptyLoadingView emptyView;
    private JSONObject statsParams;
    private ListItemPresenter listPresenter;
    /**
     * Set after the first request so loadFirstPageOnce issues it at most once per fragment
     * instance.
     */
    private boolean loadRequested = false;
    private boolean pullRefreshing = false;
    /**
     * Last value given to setUserVisibleHint. onResume only restarts playback when it is true, so
     * a hidden page stays silent after resuming.
     */
    private boolean userVisible = false;
    private String entrance;
    private View headerView;
    private TextView countText;
    /**
     * List position for the one-off scroll in showResultHeader; it is reset to 0 once that scroll
     * is issued.
     */
    private int position = 0;
    private CommentEditDialog commentEditDialog;
    /**
     * The bar last played here or reported by the adapter. Only one is kept, and replacing it
     * stops the previous one.
     */
    private NewVideoBar currentVideoBar;
    /**
     * Visible height of a fully shown video row, measured the first time one is found on scroll
     * idle and never reset afterwards; 0 means not yet measured.
     */
    private int videoBarHeight;

    /**
     * Builds a fragment with autoLoad forced on and no entrance, position or moreItem, so onCreate
     * reads entrance as null and position as 0.
     */
    public static ListItemFragment newInstance(String fromView)
    {
        ListItemFragment fragment = new ListItemFragment();
        Bundle args = new Bundle();
        args.putString("fromView", fromView);
        args.putBoolean("autoLoad", true);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Carries the same arguments as newInstance plus entrance, a scroll position and a
     * serializable ListItem. onCreate reads that ListItem only when fromView is "6".
     */
    public static ListItemFragment newInstanceWithItem(String fromView, String entrance, int position, boolean autoLoad, ListItem moreItem)
    {
        ListItemFragment fragment = new ListItemFragment();
        Bundle args = new Bundle();
        args.putString("fromView", fromView);
        args.putString("entrance", entrance);
        args.putInt("position", position);
        args.putBoolean("autoLoad", autoLoad);
        args.putSerializable("moreItem", moreItem);

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Subscribes onRefreshSubscribeEvent to bus events for as long as the fragment is
        // registered; onDestroyView unregisters it.
        EventBus.register(this);
        // Both factory methods always set a bundle, so this is non-null when the fragment is built
        // through them.
        Bundle arguments = getArguments();

        fromView = arguments.getString("fromView");
        entrance = arguments.getString("entrance");
        position = arguments.getInt("position");
        autoLoad = arguments.getBoolean("autoLoad", false);
        // fromView must be "6" or "5". Any other value leaves listPresenter null, while
        // createView reads listPresenter.items.
        if ("6".equals(fromView)) {
            ListItem moreItem = (ListItem)arguments.getSerializable("moreItem");
            listPresenter = new ListItemPresenter(getActivity(), fromView, moreItem);
        } else {
            if ("5".equals(fromView)) {
                listPresenter = new ListItemPresenter(getActivity(), fromView);
            }
        }

        // Must run after fromView is read, because statsParams is built from it.
        parseArguments();
    }

    /**
     * Inflates the layout and wires the adapter, the grid, load-more, pull-refresh and empty-view
     * retry. It then attaches the presenter and installs the scroll listener that picks which
     * video to play.
     */
    @Override
    protected View createView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_listitem, container, false);
        recyclerView = view.findViewById(R.id.recycler_view);
        // Reads fromView, so it relies on onCreate having parsed the arguments already.
        applyListPadding();
        // The adapter gets the presenter's items list itself, and the span lookup below indexes
        // that same list.
        adapter = new HomeListAdapter(fromView, listPresenter.items, new OnItemClickListener<ListItem>()
        {
            @Override
            public void onItemClick(View view, ListItem data, String fromView, String source)
            {
                // A tap on the subscribe button toggles the follow state through the presenter,
                // after checking the network. A tap on any other view opens the item.
                if (R.id.subscribe_btn != view.getId())
                {
                    // A click reported with source view "4" inside a "6" list is handled with the
                    // fixed arguments "2" and "13" in place of the reported fromView and source.
                    if ("4".equals(fromView) && "6".equals(ListItemFragment.this.fromView))
                    {
                        KasUtil.handleListItemClick((BaseActivity) context, data, statsParams
                                , "2", "13");
                    } else {
                        KasUtil.handleListItemClick((BaseActivity) context, data, statsParams, fromView, source);
                    }
                } else {
                    if (!ScreenUtils.isNetworkAvailable()) {
                        ToastUtils.showShort(StringUtils.appContext, R.string.s_no_available_network);
                    } else {
                        listPresenter.toggleListItemLike(data);
                    }
                }
            }
        });
        adapter.setContext(getActivity());
        recyclerView.setAdapter(adapter);
        recyclerView.setLoadMoreTriggerOffset(10);
        recyclerView.setFooterView(new DefaultLoadMoreView(getContext()));

        // Two columns. The span lookup decides whether a row takes one column or the full width.
        layoutManager = new GridLayoutManagerWithSmoothScroller(context, 2);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup(){
            @Override
            public int getSpanSize(int position){
                // Header and footer rows always take both spans.
                if (recyclerView.isHeaderPosition(position) || recyclerView.isFooterPosition(position)) {
                    return 2;
                }

                // only view types 1 and 2 take a single column, everything else spans the row
                position -= recyclerView.getHeaderCount();
                // After removing the header offset, for example list position 3 with one header
                // becomes item 2. Only indexes inside the items list are asked for a view type.
                // Type 1 or 2 gives 1 span, and types such as 5 or 1000 give 2.
                if (position >= 0 && position < listPresenter.items.size()) {
                    int type = adapter.getItemViewType(position);
                    return type == 3 || type == 4
                            || type == 5 || type == 6
                            || type == 1000 || type == 7 || type == 8
                            ? 2 : (type != 1 && type != 2 ? 2 : 1);
                } else {
                    // Positions past the item list, for instance while the data is changing, fall
                    // back to a full-width row.
                    return 2;
                }
            }
        });
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setLoadMoreListener(new LoadMoreListener()
        {
            @Override
            public void onLoadMore()
            {
                // Load-more passes false, while refresh, retry and the first load pass true.
                listPresenter.load(false);
            }
        });
        recyclerView.setRefreshListener(new RefreshListener()
        {
            @Override
            public void onRefresh()
            {
                // The playing video is stopped before the list is reloaded beneath it.
                if (currentVideoBar != null) {
                    currentVideoBar.onStop();
                }

                // While pullRefreshing is set, scroll-idle autoplay and the state-1 empty view are
                // suppressed. showViewState(2) clears it.
                pullRefreshing = true;
                listPresenter.load(true);
            }
        });

        emptyView = view.findViewById(R.id.empty_view);
        emptyView.setOnEmptyClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Re-enabling emptyVisible lets state 1 show the loading indicator in the empty
                // view during the retry.
                emptyVisible = true;
                listPresenter.load(true);
            }
        });

        // Attached only after recyclerView and emptyView are assigned, because showViewState
        // dereferences both.
        listPresenter.attachView(this);

        recyclerView.setScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // once scrolling stops, play the video bar that is most fully visible near the bottom
                if (newState == RecyclerView.SCROLL_STATE_IDLE && !pullRefreshing) {
                    View find = null;
                    // Despite the names, firstVisible holds the last visible position, which may
                    // be only partly shown. lastVisible holds the last completely visible
                    // position, so the two are equal when the bottom row is fully on screen.
                    int firstVisible = layoutManager.findLastVisibleItemPosition();
                    int lastVisible = layoutManager.findLastCompletelyVisibleItemPosition();
                    View first = layoutManager.findViewByPosition(firstVisible);

                    // The search starts only when the bottom visible row is a video row. Otherwise
                    // find stays null and the current bar is stopped below.
                    if (null != first && first.getId() == R.id.ll_video_video_bar) {
                        // The bottom video row is fully visible. The row above wins if it is also
                        // a video row showing at least a full row's height. For example, with a
                        // cached height of 300 px the row above plays when 300 px of it show, and
                        // the bottom row plays when only 200 px show.
                        if (firstVisible == lastVisible) {
                            if (videoBarHeight == 0) {
                                videoBarHeight = getVisibleHeight(first);
                            }

                            if (--firstVisible >= 0) {
                                View temp = layoutManager.findViewByPosition(firstVisible);
                                if (null != temp && temp.getId() == R.id.ll_video_video_bar && getVisibleHeight(temp) >= videoBarHeight) {
                                    find = temp;
                                } else {
                                    find = first;
                                }
                            } else {
                                find = first;
                            }
                        } else if (--firstVisible >= 0) {
                            View temp = layoutManager.findViewByPosition(firstVisible);
                            if (null != temp && temp.getId() == R.id.ll_video_video_bar) {
                                find = temp;
                            }
                        }
                    }

                    if (null != find) {
                        NewVideoBar videoBar = find.findViewById(R.id.rl_attachment);
                        if (null != videoBar) {
                            // The old bar is stopped only when a different bar takes over, so
                            // finding the same bar again just calls play on it.
                            if (videoBar != currentVideoBar && null != currentVideoBar) {
                                currentVideoBar.onStop();
                            }

                            videoBar.play();
                            currentVideoBar = videoBar;
                        }
                    } else if (null != currentVideoBar) {
                        currentVideoBar.onStop();
                    }
                }
            }
        });

        return view;
    }

    /**
     * Returns the height of the part of the view that is not clipped, from its local visible rect.
     */
    private int getVisibleHeight(View view) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        Rect rect = new Rect();
        view.getLocalVisibleRect(rect);
        return rect.bottom - rect.top;
    }

    @Override
    protected void initViews()
    {
        // When offline at start, the empty view shows state 3 and no load is made. The listeners
        // below are still bound.
        if (!ScreenUtils.isNetworkAvailable())
        {
            showViewState(3);
        } else {
            if (autoLoad) {
                loadFirstPageOnce();
            }
        }

        // Runs after createView has built the adapter. bindListeners does nothing if the adapter
        // is null.
        bindListeners();
    }

    @Subscribe
    public void onRefreshSubscribeEvent(NamedFlag flag) {
        if (isContextGone()) {
            return;
        }

        if (TextUtils.isEmpty(fromView)) {
            return;
        }

        if (adapter != null && "5".equals(fromView)) {
            List<ListItem> items = adapter.getItems();

            if (items != null && items.size() > 0) {

                ListItem item = null;
                int i = 0;
                // Linear search from the front: i becomes -1 when nothing matches, and otherwise
                // item holds the match at index i.
                while (true) {
                    if (i >= items.size()) {
                        i = -1;
                        break;
                    }
                    item = items.get(i);
                    if (flag.name.equals(item.badge)) {
                        break;
                    }
                    i++;
                }

                if (i != -1) {
                    item.isFollowed = flag.subscribed;
                    // Passing a payload with notifyItemChanged lets the adapter update that row
                    // partially instead of rebinding it fully.
                    adapter.notifyItemChanged(i, "notifyUserSubsceibe");
                }

                return;
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards activity results only when a callbackManager has been set.
        if (null != callbackManager) {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onPause() {
        // Playback stops whenever the fragment pauses, whether or not it is the visible page.
        super.onPause();
        if (currentVideoBar != null) {
            currentVideoBar.onStop();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Playback resumes only if this page was last marked visible to the user.
        if (currentVideoBar != null && userVisible) {
            currentVideoBar.play();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (currentVideoBar != null) {
            if (isVisibleToUser) {
                currentVideoBar.play();
            } else {
                currentVideoBar.onStop();
            }
        } else {
            if (isVisibleToUser && null != layoutManager) {
                int lastVisible = layoutManager.findLastCompletelyVisibleItemPosition();
                View view = layoutManager.findViewByPosition(lastVisible);
                if (null != view && view.getId() == R.id.ll_video_video_bar) {
                    NewVideoBar videoBar = view.findViewById(R.id.rl_attachment);
                    videoBar.play();
                    currentVideoBar = videoBar;
                }
            }
        }

        // Stored after playback is handled, for onResume to read.
        userVisible = isVisibleToUser;
    }

    @Override
    public void onDestroyView()
    {
        EventBus.unregister(this);

        if (listPresenter != null)
        {
            // Detaches the presenter attached in createView. It is null when fromView was neither
            // "5" nor "6".
            listPresenter.detachView();
        }

        super.onDestroyView();
    }

    @Override
    public void showViewState(int state)
    {
        switch (state)
        {
            case 1:
                // During a pull refresh the list stays on screen with its own refresh indicator.
                if (pullRefreshing) {
                    return;
                }
                // Once content has been shown, emptyVisible is false, so later loads keep the list
                // visible.
                if (emptyVisible) {
                    recyclerView.setVisibility(View.GONE);
                    emptyView.setState(EmptyLoadingView.STATE_LOADING);
                }
                break;
            case 3:
            case 4:
            case 5:
            case 6:
                // States 3 to 6 are passed unchanged to EmptyLoadingView.setState, so the numbers
                // must match its state codes.
                recyclerView.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
                emptyView.setState(state);
                break;
            case 7:
                // Load-more stays disabled after the no-more-data toast until state 8 turns it
                // back on.
                ToastUtils.showShort(context, R.string.str_nomoredata);

                recyclerView.setLoadMoreEnabled(false);
                break;
            case 8:

                recyclerView.setLoadMoreEnabled(true);
                break;
            case 2:
                // Ends the refresh animation started by the pull, and clears the flag that blocks
                // autoplay.
                if (pullRefreshing) {
                    recyclerView.stopRefresh();
                    pullRefreshing = false;
                }

                emptyVisible = false;

                recyclerView.setVisibility(View.VISIBLE);
                emptyView.setVisibility(View.GONE);
                recyclerView.showLoading();
                break;
            default:
                break;
        }
    }

    /**
     * For a non-zero count, adds the result header once and shows the count in yellow followed by
     * a gray label. It then optionally scrolls to the stored position. The adapter is notified in
     * every case, including a count of 0.
     */
    public void showResultHeader(int totalItems, boolean needScroll) {
        if (totalItems != 0) {
            // The header is inflated once and reused, and containsHeader keeps it from being added
            // twice.
            if (null == headerView) {
                headerView = LayoutInflater.from(context).inflate(R.layout.header_search_result, recyclerView, false);
                countText = headerView.findViewById(R.id.tv_count);
            }

            if (!recyclerView.containsHeader(headerView)) {
                recyclerView.addHeader(headerView);
            }

            int gray = ContextCompat.getColor(context, R.color.kas_gray);
            int yellow = ContextCompat.getColor(context, R.color.kas_yellow);

            String other = context.getString(R.string.search_result_str02);
            // No entrance gives search_result_str02, entrance "7" gives the videos label, and any
            // other entrance gives the lives label.
            String entranceItem = TextUtils.isEmpty(entrance) ? other
                    : ("7".equals(entrance)
                    ? context.getString(R.string.str_search_result_videos)
                    : context.getString(R.string.str_search_result_lives));

            SpanBuilder builder = new SpanBuilder();
            builder.appendWithSpan(NumberFormatUtils.format("" + totalItems), new ForegroundColorSpan(yellow))
                    .appendWithSpan(entranceItem, new ForegroundColorSpan(gray));

            countText.setText(builder);

            // The one-off scroll applies only to entrance "7" when needScroll is true. When the
            // header sits at list position 0, the target moves by one; for example, a stored
            // position of 4 scrolls to 5.
            if (!TextUtils.isEmpty(entrance) && "7".equals(entrance) && needScroll) {
                if (recyclerView.containsHeader(headerView)) {
                    recyclerView.smoothScrollToPosition(position + 1);
                } else {
                    recyclerView.smoothScrollToPosition(position);
                }

                position = 0;
            }
        }


        adapter.notifyDataSetChanged();
    }

    private void applyListPadding()
    {
        // Converting 0 dp gives 0 px, so the list's left, right and bottom padding are all 0 for
        // every fromView.
        int padding16 = ScreenUtils.dpToPx(context, 0.0F);
        int paddingBottom = 0;

        int paddingLeft = padding16;
        int paddingRight = padding16;

        if ("6".equals(fromView)) {

        } else if ("5".equals(fromView)) {

        }

        recyclerView.getRecyclerView().setPadding(paddingLeft, 0, paddingRight, paddingBottom);
    }

    private void parseArguments()
    {
        // statsParams stays null when fromView is empty, and that null is what item clicks then
        // receive.
        if (!StringUtils.isEmpty(fromView)) {
            statsParams = KasUtil.toJsonObject("_fromView", fromView, "_fromPos", "3");
        }
    }

    public void loadFirstPageOnce() {
        // Does nothing after the first call or when there is no presenter. The flag is set only
        // after the load is requested.
        if (loadRequested || null == listPresenter) {
            return;
        }
        listPresenter.load(true);
        loadRequested = true;
    }

    @Override
    public void showRequestError(boolean isLoadMore, int code, String message)
    {
        super.showRequestError(isLoadMore, code, message);
        // After the base handling, a failed first-page load puts the list footer into its no-more
        // state; load-more failures skip this.
        if (!isLoadMore && recyclerView != null) {
            recyclerView.showNoMore();
        }
    }

    public String getActivityTag()
    {
        // Requires the hosting context to be a BaseActivity; any other host fails the cast.
        return ((BaseActivity) context).viewPath;
    }

    /**
     * On success, shows a toast that depends on the direction, tracks FOLLOW_CLICK for follows
     * only, and redraws the row with the "subscribe" payload. On failure, a 401 code goes to the
     * login-timeout handler, and other codes show the server message or a default text.
     */
    public void onSubscribeResult(boolean isSuccess, boolean subscribe, int position, int code, String message) {
        if (isSuccess) {
            if (subscribe) {
                ToastUtils.showShort(context, R.string.subscribe_success);

                AnalyticsRegistry.getInstance().getEventTracker().track("FOLLOW_CLICK");
                EventReporter.reportClick("FOLLOW_CLICK");


            } else {
                ToastUtils.showShort(context, R.string.unsubscribe_success);
            }

            adapter.notifyItemChanged(position, "subscribe");
        } else {
            if (code == 401) {
                KasUtil.handleLoginTimeout(context, null);
            } else {
                if (StringUtils.isEmpty(message)) {
                    message = context.getString(R.string.subscribe_failed);
                }
                ToastUtils.showShort(context, message);
            }
        }
    }

    /**
     * Hooks the timeline and share listeners into the adapter. It is called from initViews, so the
     * adapter must exist by then.
     */
    private void bindListeners() {
        if (adapter != null) {
            adapter.setDynamicsListener(itemActionListener);
            adapter.setVideoBarListener(videoBarListener);
        }
    }

    /**
     * Created with the fragment, so it is ready before bindListeners hands it to the adapter.
     */
    private TimelineViewHolder.TimelineActionListener itemActionListener
            = new TimelineViewHolder.TimelineActionListener() {
        @Override
        public void onVideoBarUpdate(NewVideoBar videoBar) {
            if (null != currentVideoBar && currentVideoBar != videoBar) {
                currentVideoBar.onStop();
            }

            currentVideoBar = videoBar;
        }

        @Override
        public void onCommentClick(View v, TimeLine item) {
            // With a count of 0 the comment editor opens directly. Otherwise the comment list
            // opens, and each count change it reports is written to item.viewCount and to the
            // tapped TextView.
            if (item.viewCount == 0) {
                showCommentEdit(v, item, null);
            } else {
                CommentDialog dialog = CommentDialog.newInstance(item);
                dialog.setCommentDialogListener(new CommentDialog.CommentDialogListener() {
                    @Override
                    public void onCommentCountChanged(int size) {
                        if (v instanceof TextView) {
                            item.viewCount = size;
                            ((TextView) v).setText(NumberFormatUtils.format(String.valueOf(item.viewCount)));
                        }
                    }
                });
                dialog.show(getFragmentManager(), "commentDialog");
            }
        }

        @Override
        public void onLikeClick(View v, TimeLine item) {
            // Likes go through handleTimeLine, which filters null and private items.
            handleTimeLine(item, v);
        }

        @Override
        public void onShareClick(View v, TimeLine item) {
            KasUtil.showShareDialog(getContext(), 4, item.text, 2, 1, item.content);
        }

        @Override
        public void onReportClick(View view, TimeLine item) {
            OperateDialog operateDialog = new OperateDialog(getActivity());
            // Builds the dialog's items from the timeline text and shows it only if it is not
            // already showing.
            operateDialog.loadPluginItems(item.text, 2);
            if (!operateDialog.isShowing())
                operateDialog.show();
        }

        @Override
        public void onExpandChanged(View view, boolean isExpand) {
            if (null != adapter) {
                List<ListItem> items = adapter.getItems();
                if (items != null && items.size() > 0) {
                    for (int i = 0; i < items.size(); i++) {
                        ListItem listItem = items.get(i);
                        if (listItem.timeLine != null) listItem.timeLine.expanded = isExpand;
                    }
                }
            }
        }

        @Override
        public void onDeleteClick(View view, TimeLine item) {

        }

        @Override
        public void onCommentItemClick(View view, TimeLine timeLine, CommentBean reply) {
            showCommentEdit(view, timeLine, reply);
        }

        @Override
        public void onItemClick(View view, TimeLine item) {

        }
    };

    /**
     * Each share callback passes the timeline to the share helper of the matching name.
     */
    private NewVideoBar.ShareClickListener videoBarListener = new NewVideoBar.ShareClickListener() {
        @Override
        public void onFacebookShare(View v, TimeLine timeLine) {
            shareToFacebook(timeLine);
        }

        @Override
        public void onWhatsAppShare(View v, TimeLine timeLine) {
            shareToWhatsApp(timeLine);
        }

        @Override
        public void onLineShare(View v, TimeLine timeLine) {
            shareToLine(timeLine);
        }

        @Override
        public void onInstagramShare(View v, TimeLine timeLine) {
            shareToInstagram(timeLine);
        }

        @Override
        public void onTwitterShare(View v, TimeLine timeLine) {
            shareToTwitter(timeLine);
        }

        @Override
        public void onCopyLink(View v, TimeLine timeLine) {
            copyShareLink(timeLine);
        }
    };

    /**
     * Ignores null and private items. Otherwise the presenter toggles the like and receives the
     * view along with the item.
     */
    public void handleTimeLine(TimeLine item, View view) {
        if (null == item) {
            return;
        }

        if (item.isPrivate) {
            return;
        }

        if (null != listPresenter) {
            listPresenter.toggleTimeLineLike(item, view);
        }
    }

    /**
     * A success animates the view only when it is a ThumbUpView. A failure is dropped once the
     * context is gone, a 401 code goes to the login-timeout handler, and other codes toast the
     * server message or a fallback text.
     */
    public void onThumbUpResult(boolean isSuccess, View view, int code, String message) {
        if (isSuccess) {
            if (view instanceof ThumbUpView) {
                ((ThumbUpView) view).playThumbUpAnimation();
            }
        } else {
            if (null == context) {
                return;
            }
            if (code == 401) {
                KasUtil.handleLoginTimeout(context, null);
            } else {
                if (StringUtils.isEmpty(message)) {
                    message = context.getString(R.string.subscribe_failed);
                }
                ToastUtils.showShort(context, message);
            }
        }
    }

    private void showCommentEdit(View v, TimeLine item, CommentBean commentBean) {
        // A reply is refused when the target comment's uid equals the string built from the
        // logged-in user. Top-level comments, which have a null commentBean, skip this check.
        if (null != LoginManager.getInstance().getUser() && commentBean != null
                && commentBean.uid.equals("" + LoginManager.getInstance().getUser().coins)) {
            ToastUtils.showShort(context, getString(R.string.cannot_reply_yourself));
            return;
        }
        // Kept in a field so the HTTP callback below can dismiss the dialog.
        commentEditDialog = CommentEditDialog.newInstance(item.text, commentBean);
        commentEditDialog.setOnSendListener((id, parentId, content) -> {
            // Empty content is rejected with a toast before any request is sent.
            if (TextUtils.isEmpty(content)) {
                ToastUtils.showShort(context, getString(R.string.content_should_not_null));
                return;
            }

            HttpManager.getInstance().addComment(id, content, parentId,
                    ((BaseActivity) context).viewPath,
                    new ResultCallback() {
                        @Override
                        public void onStart() {

                        }

                        @Override
                        public void onSuccess(String identity, JSONObject response) {
                            // Only code 0 counts as success; a response without a code reads as -1
                            // and takes the failure path.
                            int code = response.optInt("code", -1);
                            String message = response.optString("message");
                            if (code == 0) {
                                commentEditDialog.dismiss();
                                // The count is bumped only when the tapped view is a TextView,
                                // whose text is then refreshed with the formatted count.
                                if (v instanceof TextView) {
                                    item.viewCount += 1;
                                    ((TextView) v).setText(NumberFormatUtils.format(String.valueOf(item.viewCount)));
                                }
                            } else {
                                // A non-zero code reuses onFailure, so the server message is shown
                                // and the dialog closes.
                                onFailure(code, message);
                            }
                        }

                        @Override
                        public void onFailure(int errType, String errMessage) {
                            ToastUtils.showShort(context, errMessage);
                            commentEditDialog.dismiss();
                        }
                    });
        });
        commentEditDialog.show(getChildFragmentManager(), "edit");
    }

    /**
     * A vertical grid whose smoothScrollToPosition uses its own scroller. That scroller stops with
     * the target row aligned to the top of the list instead of the nearest edge, which is how
     * showResultHeader brings the chosen item to the top.
     */
    public class GridLayoutManagerWithSmoothScroller extends GridLayoutManager {

        public GridLayoutManagerWithSmoothScroller(Context context, int spanCount) {
            super(context, spanCount,VERTICAL, false);
        }

        @Override
        public void smoothScrollToPosition(RecyclerView view, RecyclerView.State state, int position) {
            RecyclerView.SmoothScroller smoothScroller = new PositionScroller(view.getContext());
            smoothScroller.setTargetPosition(position);
            startSmoothScroll(smoothScroller);
        }

        private class PositionScroller extends LinearSmoothScroller {

            public PositionScroller(Context context) {
                super(context);
            }

            @Override
            public PointF computeScrollVectorForPosition(int targetPosition) {
                // The scroll direction comes from the grid layout manager's own vector for the
                // target position.
                return GridLayoutManagerWithSmoothScroller.this
                        .computeScrollVectorForPosition(targetPosition);
            }

            @Override
            protected int getVerticalSnapPreference() {
                return SNAP_TO_START;
            }
        }
    }
}
