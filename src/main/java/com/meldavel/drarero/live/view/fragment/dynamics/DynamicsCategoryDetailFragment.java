/*
 * Shows one category's timeline feed, with an optional header of topics and hot posts above a
 * pull-to-refresh list. onCreate builds the presenter from the category id and name, and
 * createView reads its categoryName and timeLines. The presenter is attached, and the fragment
 * registered on EventBus, only once all views exist; onDestroyView undoes both. The fragment
 * updates its views through showViewState, bindHeader, the two subscribe-result methods and
 * refreshAdapter. The isFirstLoad and isLoadingMore flags decide whether a loading state may hide
 * the list already on screen.
 */
package com.meldavel.drarero.live.view.fragment.dynamics;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.meldavel.drarero.live.R;
import com.meldavel.drarero.live.event.BusEvent;
import com.meldavel.drarero.live.presenter.dynamics.DynamicsCategoryPresenter;
import com.meldavel.drarero.live.constants.ListItem;
import com.meldavel.drarero.live.constants.TimeLine;
import com.meldavel.drarero.live.constants.TimelineFeed;
import com.meldavel.drarero.live.utils.ActivityNavigator;
import com.meldavel.drarero.live.utils.KasUtil;
import com.meldavel.drarero.live.toolkit.a.EventReporter;
import com.meldavel.drarero.live.view.adapter.OnItemClickListener;
import com.meldavel.drarero.live.view.adapter.dynamics.DynamicsAdapter;
import com.meldavel.drarero.live.view.base.BaseActivity;
import com.meldavel.drarero.live.view.base.BaseFragment;
import com.meldavel.drarero.live.widget.EmptyLoadingView;
import com.meldavel.drarero.live.widget.effect.FloatTextPopup;
import com.meldavel.drarero.live.widget.timeline.TimeLineHotBar;
import com.meldavel.drarero.live.widget.timeline.TopicBar;

import org.json.JSONObject;

import tv.miroro.zues.analytics.AnalyticsRegistry;
import tv.miroro.zues.bus.EventBus;
import tv.miroro.zues.toolkit.rx.rxbus.annotation.Subscribe;
import tv.miroro.zues.utils.ScreenUtils;
import tv.miroro.zues.utils.StringUtils;
import tv.miroro.zues.utils.ToastUtils;
import tv.miroro.zues.widget.adapterview.LoadMoreListener;
import tv.miroro.zues.widget.adapterview.RefreshListener;
import tv.miroro.zues.widget.adapterview.recyclerview.view.SwipRefreshRecyclerView;

/**
 * 动态分区详情页
 */
public class DynamicsCategoryDetailFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Inflated once in createView; bindHeader adds it to or detaches it from the list depending on
     * whether the feed has topics or hot posts.
     */
    private View headerView;
    private EmptyLoadingView emptyView;
    private SwipRefreshRecyclerView recyclerView;

    /**
     * Spacers that bindHeader shows and hides together with the bar below each of them.
     */
    private View space01;
    private View space02;

    private TopicBar topicBar;
    private TimeLineHotBar hotBar;

    private DynamicsCategoryPresenter presenter;
    /**
     * Built in onCreate from a source-view code and the category id, then handed to the adapter,
     * item navigation, sharing and the hot bar.
     */
    private JSONObject statParams;


    private DynamicsAdapter adapter;

    /**
     * Stays true until the first state 2, so only the first load swaps the list for the loading
     * view; the empty-view retry sets it back to true.
     */
    private boolean isFirstLoad = true;
    /**
     * Set by pull-to-refresh, so that state 1 leaves the list on screen. State 2 clears it after
     * calling stopRefresh.
     */
    private boolean isLoadingMore = false;

    /**
     * The keys written here must match the ones onCreate reads back.
     */
    public static DynamicsCategoryDetailFragment newInstance(String categoryId, String categoryName) {
        DynamicsCategoryDetailFragment fragment = new DynamicsCategoryDetailFragment();
        Bundle args = new Bundle();
        args.putString("categoryId", categoryId);
        args.putString("categoryName", categoryName);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        String categoryId = bundle.getString("categoryId");
        String categoryName = bundle.getString("categoryName");
        // Must run before createView, which reads categoryName and timeLines from the presenter.
        presenter = new DynamicsCategoryPresenter(categoryId, categoryName);
        statParams = KasUtil.toJsonObject("_fromView","36","_tlctid",categoryId);
    }

    @Override
    protected View createView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_dynamics_category, container, false);

        TextView tittleText = (TextView) view.findViewById(R.id.tittle_name);
        tittleText.setText(presenter.categoryName);

        emptyView = (EmptyLoadingView) view.findViewById(R.id.empty_view);
        recyclerView = (SwipRefreshRecyclerView) view.findViewById(R.id.recycler_view);
        recyclerView.setUpDefault();
        // The adapter gets the presenter's timeLines list, so changes the presenter makes show up
        // after a notify call such as refreshAdapter.
        adapter = new DynamicsAdapter(context, presenter.timeLines, new OnItemClickListener<TimeLine>() {
            @Override
            public void onItemClick(View view, TimeLine item, String viewId, String operateType) {
                // Dispatches on the clicked child's id; a click on any unlisted view reaches
                // default and opens the item, passing false where the comment button passes true.
                switch (view.getId()) {
                    case R.id.tv_like://点赞
                        presenter.toggleTimeLineLike(item, view);
                        break;
                    case R.id.tv_comment://回复
                        ActivityNavigator.openTimelineItem(context, item, statParams, true);
                        break;
                    case R.id.tv_share://分享
                        KasUtil.shareTimeline(context, item, statParams != null ? statParams.toString() : null);
                        break;
                    case R.id.tv_nickname:
                    case R.id.iv_avatar://用户
                        // Builds a list item whose target is the author's uid, so a tap on either
                        // the nickname or the avatar opens that user.
                        ListItem listItem = new ListItem();
                        listItem.type = "5";
                        listItem.targetKey = item.author.uid;
                        KasUtil.openListItem(context, listItem, statParams);
                        break;
                    case R.id.btn_subscribe:
                        // With no network, a toast is shown and the return skips the pin toggle.
                        if (!ScreenUtils.isNetworkAvailable()) {
                            ToastUtils.showShort(context, R.string.s_no_available_network);
                            return;
                        }
                        presenter.toggleTimeLinePin(item);
                        break;
                    // Clicks on the bottom spacer are swallowed here so they don't fall through to
                    // default and open the item.
                    case R.id.dynamics_bottom_space:
                        break;
                    default:
                        ActivityNavigator.openTimelineItem(context, item, statParams, false);
                        break;
                }
            }

        }, statParams == null ? null : statParams.toString(), true);
        recyclerView.setAdapter(adapter);

        // Inflated against recyclerView for its layout params, but not attached; bindHeader
        // decides whether it joins the list.
        headerView = inflater.inflate(R.layout.header_dynamics_category_detail, recyclerView, false);
        topicBar = (TopicBar) headerView.findViewById(R.id.topic_bar);
        space01 = headerView.findViewById(R.id.space_01);
        hotBar = (TimeLineHotBar) headerView.findViewById(R.id.hot_bar);
        space02 = headerView.findViewById(R.id.space_02);
        recyclerView.setRefreshListener(new RefreshListener() {
            @Override
            public void onRefresh() {
                isLoadingMore = true;
                // Passes true here, whereas the first load and the retry pass false.
                presenter.loadCategoryDetail(true);
            }
        });

        recyclerView.setLoadMoreListener(new LoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Asks the presenter for the next page; the state-7 toast in showViewState reports
                // when there is none.
                presenter.loadMore(false);
            }
        });
        emptyView.setOnEmptyClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resetting the flag lets state 1 show the loading view again during the retry.
                isFirstLoad = true;
                presenter.loadCategoryDetail(false);
            }
        });
        view.findViewById(R.id.back_icon).setOnClickListener(this);
        view.findViewById(R.id.tv_join).setOnClickListener(this);
        presenter.attachView(this);
        EventBus.register(this);
        return view;
    }

    @Override
    protected void initViews() {
        // When offline, no request is made and the page goes straight to state 3.
        if (!ScreenUtils.isNetworkAvailable()) {
            showViewState(3);
        } else {
            presenter.loadCategoryDetail(false);
        }
    }


    @Override
    public void onDestroyView() {
        // Unregistering first means no bus event reaches a presenter that has already been
        // detached.
        EventBus.unregister(this);
        presenter.detachView();
        super.onDestroyView();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_icon:
                ((Activity) context).finish();
                break;
            case R.id.tv_join:
                // Opens the post dialog already set to this category's id and name.
                ActivityNavigator.showPostDynamicsDialog(context, null, presenter.categoryId, presenter.categoryName);
                break;
        }
    }

    @Override
    public void showViewState(int what) {
        switch (what) {
            case 7:
                ToastUtils.showShort(context, R.string.str_nomoredata);
                break;
            case 1:
                // During pull-to-refresh the list stays visible and the refresh spinner stands in
                // for the loading view.
                if (isLoadingMore) {
                    break;
                }
                if (isFirstLoad) {
                    recyclerView.setVisibility(View.GONE);
                    emptyView.setState(EmptyLoadingView.STATE_LOADING);
                }
                break;
            case 2:
                if (isLoadingMore) {
                    recyclerView.stopRefresh();
                    isLoadingMore = false;
                }
                isFirstLoad = false;
                recyclerView.setVisibility(View.VISIBLE);
                emptyView.setVisibility(View.GONE);
                recyclerView.showLoading();
                break;
            case 3:
            case 4:
            case 5:
            case 6:
                recyclerView.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
                // The number is passed straight to EmptyLoadingView.setState, so these four cases
                // depend on it using the same values.
                emptyView.setState(what);
                break;
        }
    }


    @Subscribe
    public void onMessageEvent(BusEvent event) {
        // Bus events may arrive after the fragment has lost its context; they are dropped here.
        if (isContextGone()) {
            return;
        }
        // Only events of type 54 matter here; they reload the detail as a first load would.
        if (event.type == 54) {
            presenter.loadCategoryDetail(false);
        }
    }


    /**
     * A null feed switches to state 6. If both topics and hotTimelines are empty, the header is
     * removed and the list gets 10dp of top padding. Otherwise the header is added once, guarded
     * by containsHeader, and each bar is shown with its spacer only when its list has entries. For
     * example, empty topics with some hot posts hide topicBar and space01 but bind hotBar.
     */
    public void bindHeader(TimelineFeed feed) {
        if (feed == null) {
            showViewState(6);
            return;
        }
        if (StringUtils.isEmpty(feed.topics) && StringUtils.isEmpty(feed.hotTimelines)) {
            if (recyclerView.containsHeader(headerView)) {
                recyclerView.detachHeader(headerView);
            }
            recyclerView.getRecyclerView().setPadding(0, ScreenUtils.dpToPx(context, 10.0F), 0, 0);
        } else {
            recyclerView.getRecyclerView().setPadding(0, 0, 0, 0);

            if (!recyclerView.containsHeader(headerView)) {
                recyclerView.addHeader(headerView);
            }
            if (StringUtils.isEmpty(feed.topics)) {
                topicBar.setVisibility(View.GONE);
                space01.setVisibility(View.GONE);
            } else {
                topicBar.setVisibility(View.VISIBLE);
                space01.setVisibility(View.VISIBLE);
                topicBar.setTopics(presenter.categoryId, feed.topics);
            }
            if (StringUtils.isEmpty(feed.hotTimelines)) {
                hotBar.setVisibility(View.GONE);
                space02.setVisibility(View.GONE);
            } else {
                hotBar.setVisibility(View.VISIBLE);
                space02.setVisibility(View.VISIBLE);
                hotBar.bindPrimary(presenter.categoryId, presenter.categoryName, feed.hotTimelines, statParams);
            }
        }
        // Redraws every row, header included, after the header change.
        adapter.notifyDataSetChanged();
    }

    public String getViewPath() {
        // Assumes the host is a BaseActivity.
        return ((BaseActivity) context).viewPath;
    }

    /**
     * On success, floats a "+1" over the tapped view and rebinds only that row. Code 401 goes to
     * the login-timeout handler; any other failure toasts the server's text, or the default
     * failure string if that text is empty.
     */
    public void onSubscribeItemResult(boolean success, View view, int position, int code, String data) {
        if (success) {
            FloatTextPopup tipView = new FloatTextPopup(view.getContext());
            tipView.setText("+1");
            tipView.showAt(view);
            adapter.notifyItemChanged(position);
        } else {
            switch (code) {
                case 401://未登录
                    KasUtil.handleLoginTimeout(context, null);
                    break;
                default://操作失败
                    String msg = StringUtils.isEmpty(data) ? context.getString(R.string.subscribe_failed) : data;
                    ToastUtils.showShort(context, msg);
                    break;
            }
        }
    }

    /**
     * The report flag picks the toast: true is a subscribe, which is also tracked under
     * FOLLOW_CLICK by both analytics calls, and false is an unsubscribe. Failures are handled as
     * in onSubscribeItemResult.
     */
    public void onSubscribeResult(boolean success, boolean report, int position, int code, String data) {
        if (success) {
            adapter.notifyItemChanged(position);
            if (report) {
                ToastUtils.showShort(context, R.string.subscribe_success);
                AnalyticsRegistry.getInstance().getEventTracker().track("FOLLOW_CLICK");
                EventReporter.reportClick("FOLLOW_CLICK");
            } else {
                ToastUtils.showShort(context, R.string.unsubscribe_success);
            }
        } else {
            switch (code) {
                case 401://未登录
                    KasUtil.handleLoginTimeout(context, null);
                    break;
                default://操作失败
                    String msg = StringUtils.isEmpty(data) ? context.getString(R.string.subscribe_failed) : data;
                    ToastUtils.showShort(context, msg);
                    break;
            }
        }
    }


    /**
     * Redraws all rows after the presenter changes timeLines.
     */
    public void refreshAdapter() {
        adapter.notifyDataSetChanged();
    }
}
