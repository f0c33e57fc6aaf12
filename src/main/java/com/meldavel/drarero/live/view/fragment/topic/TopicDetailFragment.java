/*
 * Shows one topic's detail screen: a collapsing header with the topic's images and text, an
 * optional header row of related topics and hot timelines, and a paged list of timelines below it.
 * TopicDetailPresenter is built in onCreate from the arguments set by newInstance. It owns the
 * timeline list that the adapter renders, and it calls back into showTopic, showViewState,
 * showRequestError and the like and subscribe result methods. Pull-to-refresh is gated by two
 * inputs, the app bar offset and the list's first visible position, so a pull is only possible
 * with the header expanded and the list at its top. The presenter and the event bus are attached
 * in createView and detached in onDestroyView, and the attaching context must implement
 * ViewStateListener to receive content and error states.
 */
package com.meldavel.drarero.live.view.fragment.topic;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meldavel.drarero.live.R;
import com.meldavel.drarero.live.event.BusEvent;
import com.meldavel.drarero.live.constants.HotData;
import com.meldavel.drarero.live.constants.ListItem;
import com.meldavel.drarero.live.constants.TimeLine;
import com.meldavel.drarero.live.constants.Topic;
import com.meldavel.drarero.live.presenter.topic.TopicDetailPresenter;
import com.meldavel.drarero.live.toolkit.a.EventReporter;
import com.meldavel.drarero.live.utils.ActivityNavigator;
import com.meldavel.drarero.live.utils.KasUtil;
import com.meldavel.drarero.live.view.adapter.OnItemClickListener;
import com.meldavel.drarero.live.view.adapter.dynamics.DynamicsAdapter;
import com.meldavel.drarero.live.view.base.BaseActivity;
import com.meldavel.drarero.live.view.base.BaseFragment;
import com.meldavel.drarero.live.view.base.ViewStateListener;
import com.meldavel.drarero.live.widget.effect.FloatTextPopup;
import com.meldavel.drarero.live.widget.timeline.TimeLineHotBar;
import com.meldavel.drarero.live.widget.timeline.TopicBar;

import org.json.JSONObject;

import tv.miroro.zues.analytics.AnalyticsRegistry;
import tv.miroro.zues.bus.EventBus;
import tv.miroro.zues.toolkit.animation.ViewPropertyHelper;
import tv.miroro.zues.toolkit.rx.rxbus.annotation.Subscribe;
import tv.miroro.zues.utils.NumberFormatUtils;
import tv.miroro.zues.utils.ScreenUtils;
import tv.miroro.zues.utils.StringUtils;
import tv.miroro.zues.utils.ToastUtils;
import tv.miroro.zues.utils.systemBar.StatusBarUtils;
import tv.miroro.zues.widget.adapterview.LoadMoreListener;
import tv.miroro.zues.widget.adapterview.recyclerview.view.PtrRefreshRecyclerView;
import tv.miroro.zues.widget.fresco.FrescoThumbnailView;
import tv.miroro.zues.widget.fresco.ThumbnailSizes;

/**
 * Listens to the app bar's collapse offset to fade the header and gate pull-to-refresh, and
 * handles taps on the back icon and the join button.
 */
public class TopicDetailFragment extends BaseFragment implements AppBarLayout.OnOffsetChangedListener,
                                                                 View.OnClickListener {
    private TopicDetailPresenter topicPresenter;
    /**
     * Analytics context passed to navigation, sharing, the adapter and the hot bar; built once in
     * onCreate from a fixed source value and the topic id.
     */
    private JSONObject reportData;

    /**
     * Host taken from the context in onAttach; it receives content and error states for the whole
     * screen.
     */
    private ViewStateListener listener;

    private AppBarLayout appBar;
    private LinearLayout topContainer;
    private FrescoThumbnailView backgroundView;
    private FrescoThumbnailView topicImage;
    private TextView titleView;
    private TextView countView;
    private TextView contentView;
    private TextView joinButton;

    private SwipeRefreshLayout swipeRefresh;
    /**
     * Last app bar offset from onOffsetChanged: 0 when fully expanded, negative by the number of
     * pixels collapsed.
     */
    private int verticalOffset = 0;
    /**
     * Last first visible adapter position from the scroll listener; together with verticalOffset
     * it decides whether the swipe refresh is enabled.
     */
    private int firstVisiblePosition = 0;
    private PtrRefreshRecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private DynamicsAdapter adapter;
    private View headerView;
    private TopicBar topicBar;
    private View space01;
    private TimeLineHotBar hotBar;
    private View space02;

    /**
     * True only while a swipe-started reload is in flight. showViewState reads it to stop the spinner
     * exactly once and to keep the join button visible.
     */
    private boolean pullRefreshing = false;


    /**
     * Stores the id and title as arguments so they survive fragment recreation; onCreate reads
     * them back under the same keys.
     */
    public static TopicDetailFragment newInstance(String topicId, String topicTitle) {
        TopicDetailFragment fragment = new TopicDetailFragment();
        Bundle bd = new Bundle();
        bd.putString("topicId", topicId);
        bd.putString("topicTitle", topicTitle);
        fragment.setArguments(bd);

        return fragment;
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bd = getArguments();
        // The arguments are not null-checked, so the fragment must be created through newInstance.
        String topicId = bd.getString("topicId");
        String topicTitle = bd.getString("topicTitle");
        // Created here, before createView runs, because createView hands the presenter's timeline
        // list to the adapter.
        topicPresenter = new TopicDetailPresenter(topicId, topicTitle);
        reportData = KasUtil.toJsonObject("_fromView","34","_tltopicid",topicId);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Throws ClassCastException if the attaching context does not implement ViewStateListener.
        listener = (ViewStateListener) context;
    }

    @Override
    protected View createView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_topic_detail, container, false);

        joinButton = (TextView) view.findViewById(R.id.tv_join);
        ((TextView)view.findViewById(R.id.tittle_name)).setText(context.getString(R.string.topic_detail_title));
        joinButton.setOnClickListener(this);
        view.findViewById(R.id.back_icon).setOnClickListener(this);

        appBar = (AppBarLayout) view.findViewById(R.id.appbar);
        topContainer = (LinearLayout) view.findViewById(R.id.rl_top);


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Lay the header out under the status bar and push the title bars below it
            int statusBarHeight = StatusBarUtils.getStatusBarHeight(context);
            int actionBarHeight = StatusBarUtils.getActionBarHeight(context);

            CoordinatorLayout coordinatorLayout = (CoordinatorLayout) view.findViewById(R.id.cdl);
            // Negative top padding pulls the coordinator up by the status bar height so the header
            // background draws behind the status bar.
            coordinatorLayout.setPadding(0, -statusBarHeight, 0, 0);

            ViewGroup.MarginLayoutParams topContainerlp =
                    (ViewGroup.MarginLayoutParams) topContainer.getLayoutParams();
            // Moves the header content down far enough to clear the title bar area, plus 15dp of
            // spacing.
            topContainerlp.setMargins(0, actionBarHeight + statusBarHeight + statusBarHeight + ScreenUtils.dpToPx(context, 15.0f), 0, 0);


            // The title bar, its content, the toolbar and the top mask get matching heights and
            // top margins, so the four stay aligned below the status bar.
            RelativeLayout titleView = (RelativeLayout) view.findViewById(R.id.title_view);
            ViewGroup.MarginLayoutParams titleViewlms = (ViewGroup.MarginLayoutParams) titleView.getLayoutParams();
            titleViewlms.height = actionBarHeight + statusBarHeight;
            titleViewlms.setMargins(0, statusBarHeight, 0, 0);

            RelativeLayout titleViewContent = (RelativeLayout) view.findViewById(R.id.title_view_content);
            ViewGroup.MarginLayoutParams titleViewcontentlms = (ViewGroup.MarginLayoutParams)
                    titleViewContent.getLayoutParams();
            titleViewcontentlms.setMargins(0, statusBarHeight, 0, 0);

            Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar);
            ViewGroup.MarginLayoutParams toolbarlms = (ViewGroup.MarginLayoutParams) toolbar.getLayoutParams();
            toolbarlms.height = actionBarHeight + statusBarHeight;
            toolbarlms.setMargins(0, statusBarHeight, 0, 0);

            View topMask = view.findViewById(R.id.iv_topmask);
            ViewGroup.MarginLayoutParams topMasklp = (ViewGroup.MarginLayoutParams) topMask.getLayoutParams();
            topMasklp.height = actionBarHeight + statusBarHeight;
            topMasklp.setMargins(0, statusBarHeight, 0, 0);
        }else{
            // On older releases no status bar space is added; the header clears only the action
            // bar plus 15dp.
            int actionBarHeight = StatusBarUtils.getActionBarHeight(context);
            ViewGroup.MarginLayoutParams topContainerlp =
                    (ViewGroup.MarginLayoutParams) topContainer.getLayoutParams();
            topContainerlp.setMargins(0, actionBarHeight + ScreenUtils.dpToPx(context, 15.0f), 0, 0);
        }

        swipeRefresh = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh);

        backgroundView = (FrescoThumbnailView) view.findViewById(R.id.iv_background);
        topicImage = (FrescoThumbnailView) view.findViewById(R.id.iv_image);
        titleView = (TextView) view.findViewById(R.id.tv_title);
        countView = (TextView) view.findViewById(R.id.tv_count);
        contentView = (TextView) view.findViewById(R.id.tv_content);

        recyclerView = (PtrRefreshRecyclerView) view.findViewById(R.id.recycler_view);
        recyclerView.setUpDefault();
        // This cast relies on setUpDefault having installed a LinearLayoutManager; the scroll
        // listener uses it to read the first visible position.
        layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();

        // The list's own pull refresh is turned off; pulling is handled by the surrounding
        // SwipeRefreshLayout instead.
        recyclerView.setRefreshEnabled(false);
        // The adapter shares the presenter's timelines list, so presenter loads change the rows
        // and the fragment only has to notify the adapter.
        adapter = new DynamicsAdapter(context, topicPresenter.timelines, new OnItemClickListener<TimeLine>() {
            @Override
            public void onItemClick(View view, TimeLine timeLine, String extra1, String extra2) {
                // Dispatches on the id of the tapped child view: taps on any view not listed open
                // the timeline, and a tap on the bottom space does nothing.
                switch (view.getId()) {
                    case R.id.dynamics_bottom_space:
                        break;
                    case R.id.iv_avatar:
                    case R.id.tv_nickname:
                        // Builds a list item of type "5" keyed by the author's uid and lets
                        // KasUtil open it with this screen's report data.
                        ListItem listItem = new ListItem();
                        listItem.type = "5";
                        listItem.targetKey = timeLine.author.uid;
                        KasUtil.openListItem(context, listItem, reportData);
                        break;
                    case R.id.btn_subscribe:
                        // Following needs the network; when offline a toast is shown and the
                        // presenter is never called.
                        if (!ScreenUtils.isNetworkAvailable()) {
                            ToastUtils.showShort(context, R.string.s_no_available_network);
                            return;
                        }
                        topicPresenter.toggleFollow(timeLine);
                        break;
                    case R.id.tv_like:
                        topicPresenter.toggleLike(timeLine, view);
                        break;
                    case R.id.tv_comment:
                        // Comment taps open the same item as the default branch, but with the
                        // final flag set to true.
                        ActivityNavigator.openTimelineItem(context, timeLine, reportData, true);
                        break;
                    case R.id.tv_share:
                        KasUtil.shareTimeline(context, timeLine, reportData==null?null:reportData.toString());
                        break;
                    default:
                        ActivityNavigator.openTimelineItem(context, timeLine, reportData, false);
                        break;
                }

            }
        }, reportData == null ? "" : reportData.toString(), true);
        recyclerView.setAdapter(adapter);

        // Inflated once, but only attached to the list by showTopic when there are related topics
        // or hot timelines.
        headerView = inflater.inflate(R.layout.header_dynamics_category_detail, recyclerView, false);
        topicBar = (TopicBar) headerView.findViewById(R.id.topic_bar);
        space01 = headerView.findViewById(R.id.space_01);
        hotBar = (TimeLineHotBar) headerView.findViewById(R.id.hot_bar);
        space02 = headerView.findViewById(R.id.space_02);

        recyclerView.setLoadMoreListener(new LoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Passes false, unlike the swipe refresh, which reloads the whole detail with
                // true.
                topicPresenter.loadTimelines(false);
            }
        });

        recyclerView.setScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Swipe refresh is allowed only with the list at position 0 and the app bar fully
                // expanded. onOffsetChanged applies the same rule, so whichever event comes last
                // decides. For example, position 0 with an offset of -40 leaves it disabled.
                firstVisiblePosition = layoutManager.findFirstVisibleItemPosition();
                if (firstVisiblePosition == 0 && verticalOffset >= 0) {
                    swipeRefresh.setEnabled(true);
                } else {
                    swipeRefresh.setEnabled(false);
                }
            }
        });

        swipeRefresh.setColorSchemeResources(R.color.swap_holo_green_bright,
                R.color.swap_holo_bule_bright, R.color.swap_holo_green_bright,
                R.color.swap_holo_bule_bright);
        // The spinner's start and end offsets are raw pixels, not dp.
        swipeRefresh.setProgressViewOffset(true, -20, 100);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Set before the load so that showViewState knows this request came from a pull.
                pullRefreshing = true;
                // A pull restarts paging, so load more is turned back on in case it had been
                // switched off.
                recyclerView.setLoadMoreEnabled(true);
                topicPresenter.loadTopicDetail(true);
            }
        });
        appBar.addOnOffsetChangedListener(this);

        // Attaching and registering happen only after every view exists, because presenter and bus
        // callbacks touch these views; onDestroyView undoes both.
        topicPresenter.attachView(this);
        EventBus.register(this);

        return view;
    }

    @Override
    protected void initViews() {
        // When offline at start, showViewState(3) has no branch here, so the visible effect is the
        // host listener's -100 state, and no load is attempted.
        if (!ScreenUtils.isNetworkAvailable()) {
            showViewState(3);
            if (listener != null) {
                listener.showState(-100);
            }
        } else {
            topicPresenter.loadTopicDetail(false);
        }

    }

    @Override
    public void onDestroyView() {
        // Unregistered before the views are torn down, so that bus events and presenter callbacks
        // stop reaching them.
        EventBus.unregister(this);
        topicPresenter.detachView();

        super.onDestroyView();
    }

    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int i) {
        verticalOffset = i;
        if (verticalOffset >= 0 && firstVisiblePosition == 0) {
            swipeRefresh.setEnabled(true);
        } else {
            swipeRefresh.setEnabled(false);
        }

        int totalRange = appBarLayout.getTotalScrollRange();
        // The header fades as the bar collapses: alpha is 1 minus the collapsed fraction. For
        // example, a total range of 300px and an offset of -150 give 150/300 = 0.5, so alpha is
        // 0.5; fully collapsed gives 0.
        float offset = (float) Math.abs(i) / (float) totalRange;
        ViewPropertyHelper.setAlpha(topContainer, 1.0f - offset);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_icon:
                ((Activity) context).finish();
                break;
            case R.id.tv_join:
                // Join opens the post dialog prefilled with the presenter's topic name.
                ActivityNavigator.showPostDynamicsDialog(context,topicPresenter.topicName,null,null);
                break;
        }
    }

    public String getViewPath() {
        // Casts the context to BaseActivity, so the host must be one.
        return ((BaseActivity)context).viewPath;
    }

    @Override
    public void showViewState(int i) {
        switch (i) {
            case 1:
                // During a pull the spinner already shows progress, so state 1 returns early and
                // the join button stays visible.
                if (pullRefreshing) {
                    return;
                }
                joinButton.setVisibility(View.GONE);
                break;
            case 2:
                // The swipe spinner is stopped and the flag cleared only for pull-started loads;
                // stopRefresh on the list runs in every case.
                if (pullRefreshing) {
                    swipeRefresh.setRefreshing(false);
                    pullRefreshing = false;
                }
                recyclerView.stopRefresh();
                break;
            case 7:
                ToastUtils.showShort(context, R.string.str_nomoredata);
                break;
        }
    }

    @Override
    public void showRequestError(boolean toggleMode, int errorCode, String msg) {
        // A 401 is handled as an expired login whatever the mode.
        if (401 == errorCode) {
            KasUtil.handleLoginTimeout(context, null);
        } else {
            // In toggle mode the error goes to the host as a page state: -100 when offline,
            // otherwise the raw error code. The other mode shows a toast instead.
            if (toggleMode) {
                if (!ScreenUtils.isNetworkAvailable()) {
                    if (listener != null) {
                        listener.showState(-100);
                    }
                } else {
                    if (listener != null) {
                        listener.showState(errorCode);
                    }
                }
            } else {
                // When offline, the network text replaces any server message; an empty message
                // falls back to a generic busy text.
                if (!ScreenUtils.isNetworkAvailable()) {
                    msg = context.getString(R.string.s_no_available_network);
                } else {
                    if (StringUtils.isEmpty(msg)) {
                        msg = context.getString(R.string.s_network_busy);
                    }
                }
                ToastUtils.showShort(context, msg);
            }
        }
    }

    @Subscribe
    public void onMessageEvent(BusEvent event) {
        // Bus events can arrive after the fragment has lost its context, so they are dropped then.
        if (isContextGone()) {
            return;
        }

        // Event type 54 reloads the topic detail the same way as the initial load.
        if (event.type == 54) {
            topicPresenter.loadTopicDetail(false);
        }
    }

    public void showTopic(HotData data) {
        // showContent runs even when data or its topic is null. In that case the header stays
        // unchanged.
        if (listener != null) {
            listener.showContent();
        }
        if (data == null) {
            return;
        }
        Topic topic = data.hotTopic;
        if (topic == null) {
            return;
        }

        // The join button appears only once a topic has arrived; state 1 hides it again for loads
        // that did not start from a pull.
        joinButton.setVisibility(View.VISIBLE);
        backgroundView.setCenterCrop(true);
        // The background is center-cropped and requested at half the base width in both
        // dimensions; both images fall back to the default topic icon.
        backgroundView.loadUrlWithDefault(topic.topicName, R.drawable.default_topic_icon,
                (ThumbnailSizes.BASE_WIDTH) / 2, (ThumbnailSizes.BASE_WIDTH) / 2);
        topicImage.loadUrlWithDefault(topic.topicName, R.drawable.default_topic_icon,
                ThumbnailSizes.ListSizes.XLARGE, ThumbnailSizes.ListSizes.XLARGE);
        titleView.setText(topic.topicId);
        countView.setText(context.getString(R.string.topic_join_count,
                NumberFormatUtils.format(topic.topicUrl)));
        // The text row is hidden when its string is empty, instead of leaving blank space.
        if (StringUtils.isEmpty(topic.topicCover)) {
            contentView.setVisibility(View.GONE);
        } else {
            contentView.setVisibility(View.VISIBLE);
            contentView.setText(topic.topicCover);
        }

        // With neither related topics nor hot timelines, the header row is removed and 10dp of
        // list padding keeps the gap. containsHeader guards stop repeated loads from adding the
        // header twice.
        if (StringUtils.isEmpty(data.topics) && StringUtils.isEmpty(data.hotTimelines)) {
            if (recyclerView.containsHeader(headerView)) {
                recyclerView.detachHeader(headerView);
            }
            recyclerView.getRecyclerView().setPadding(0, ScreenUtils.dpToPx(context, 10.0f), 0, 0);
        } else {
            if (!recyclerView.containsHeader(headerView)) {
                recyclerView.addHeader(headerView);
            }
            recyclerView.getRecyclerView().setPadding(0, 0, 0, 0);
            if (StringUtils.isEmpty(data.topics)) {
                topicBar.setVisibility(View.GONE);
                space01.setVisibility(View.GONE);
            } else {
                //计算高度
                int rows = data.topics.size() / 2 + (data.topics.size() % 2 == 0 ? 0 : 1);
                int barHeight = context.getResources().getDimensionPixelSize(R.dimen.topic_bar_item_height);
                ((LinearLayout.LayoutParams) topicBar.getLayoutParams()).height = rows * barHeight;
                topicBar.setVisibility(View.VISIBLE);
                space01.setVisibility(View.VISIBLE);
                topicBar.setTopics(null, data.topics);
            }

            if (StringUtils.isEmpty(data.hotTimelines)) {
                hotBar.setVisibility(View.GONE);
                space02.setVisibility(View.GONE);
            } else {
                hotBar.setVisibility(View.VISIBLE);
                space02.setVisibility(View.VISIBLE);
                hotBar.bindSecondary(data.hotTopic.topicDesc, data.hotTopic.topicId, data.hotTimelines, reportData);
            }
        }
        // The header views changed size, so the app bar is asked to measure again.
        appBar.requestLayout();
        // The adapter refresh is posted to run after this method returns, once the header attach
        // or detach and the relayout request have been made.
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                adapter.notifyDataSetChanged();
            }
        });
    }

    public void onLikeResult(boolean resultOk, View itemView, int position, int errorcode, String msg) {
        // On success a floating "+1" appears over the tapped item and that row is redrawn. On
        // failure a 401 is treated as an expired login; otherwise the message, or a fallback text
        // when it is empty, is toasted.
        if (resultOk) {
            FloatTextPopup likeEffectView = new FloatTextPopup(itemView.getContext());
            likeEffectView.setText("+1");
            likeEffectView.showAt(itemView);
            adapter.notifyItemChanged(position);
        } else {
            if (errorcode == 401) {
                KasUtil.handleLoginTimeout(context, null);
            } else {
                if (StringUtils.isEmpty(msg)) {
                    msg = context.getString(R.string.subscribe_failed);
                }

                ToastUtils.showShort(context, msg);
            }
        }
    }

    public void onSubscribeResult(boolean resultOk, boolean isSubscribed, int position,
                                  int errorCode, String msg) {
        if (resultOk) {
            // Redraws the row so it shows the new follow state. Only a new follow is reported to
            // analytics, through both the registry tracker and EventReporter.
            adapter.notifyItemChanged(position);
            if (isSubscribed) {
                ToastUtils.showShort(context, R.string.subscribe_success);

                AnalyticsRegistry.getInstance().getEventTracker().track("FOLLOW_CLICK");
                EventReporter.reportClick("FOLLOW_CLICK");
            } else {
                ToastUtils.showShort(context, R.string.unsubscribe_success);
            }
        } else {
            if (errorCode == 401) {
                KasUtil.handleLoginTimeout(context, null);
            } else {
                if (StringUtils.isEmpty(msg)) {
                    msg = context.getString(R.string.subscribe_failed);
                }

                ToastUtils.showShort(context, msg);
            }
        }
    }

    public void refreshAdapter() {
        // Lets the presenter redraw every row after it changes the shared timeline list.
        adapter.notifyDataSetChanged();
    }

    public void refreshData() {
        // The null check lets callers request a reload before onCreate has built the presenter.
        if (topicPresenter != null) {
            topicPresenter.loadTopicDetail(false);
        }
    }
}
