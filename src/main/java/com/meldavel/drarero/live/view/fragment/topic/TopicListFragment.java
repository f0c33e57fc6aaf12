/*
 * Shows a paged, pull-to-refresh list of topics, driven by TopicListPresenter and seeded from the
 * arguments passed to newInstance; the adapter shares the presenter's topics list. The presenter
 * reports progress through showViewState and showRequestError, which switch between the list and a
 * full-screen empty or loading view. The refreshing and firstLoad flags decide whether a spinner
 * or the loading screen is shown. When a header provider is set, the list's top padding, spinner
 * offsets and scroll listener follow it, and updateLayout reapplies this whenever the provider or
 * the data changes. Tapping a topic opens its detail screen.
 */
package com.meldavel.drarero.live.view.fragment.topic;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.meldavel.drarero.live.R;
import com.meldavel.drarero.live.constants.Topic;
import com.meldavel.drarero.live.presenter.topic.TopicListPresenter;
import com.meldavel.drarero.live.utils.ActivityNavigator;
import com.meldavel.drarero.live.view.adapter.OnItemClickListener;
import com.meldavel.drarero.live.view.adapter.TopicAdapter;
import com.meldavel.drarero.live.view.base.BaseFragment;
import com.meldavel.drarero.live.widget.EmptyLoadingView;

import java.util.ArrayList;

import tv.miroro.zues.utils.ScreenUtils;
import tv.miroro.zues.utils.StringUtils;
import tv.miroro.zues.utils.ToastUtils;
import tv.miroro.zues.widget.adapterview.LoadMoreListener;
import tv.miroro.zues.widget.adapterview.RefreshListener;
import tv.miroro.zues.widget.adapterview.ToolbarScrollListener;
import tv.miroro.zues.widget.adapterview.recyclerview.view.SwipRefreshRecyclerView;

public class TopicListFragment extends BaseFragment implements View.OnClickListener {
    private TopicListPresenter presenter;

    private SwipRefreshRecyclerView recyclerView;
    private EmptyLoadingView emptyView;

    private ToolbarScrollListener headerProvider;

    private TopicAdapter adapter;
    /**
     * True while a pull or a refresh() reload runs; state 1 then skips the loading screen, and
     * state 2 stops the spinner and clears the flag.
     */
    private boolean refreshing = false;
    /**
     * Only the first load, or a retry from the empty view, hides the list behind the loading
     * screen; state 2 clears the flag.
     */
    private boolean firstLoad = true;

    /**
     * May be called before the view exists; updateLayout then does nothing, and createView applies
     * the provider later.
     */
    public void setHeaderProvider(ToolbarScrollListener headerProvider) {
        this.headerProvider = headerProvider;
        updateLayout();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bd = getArguments();
        String targetKey = bd.getString("targetKey");
        String breakPoint = bd.getString("breakPoint");
        // Reads back the list stored by newInstance; it is null when newInstance received null.
        ArrayList<Topic> data = (ArrayList<Topic>) bd.getSerializable("data");

        presenter = new TopicListPresenter(targetKey, breakPoint, data);
    }

    public static TopicListFragment newInstance(String targetKey, String breakPoint, ArrayList<Topic> data) {
        TopicListFragment fragment = new TopicListFragment();

        Bundle bd = new Bundle();
        bd.putString("targetKey", targetKey);
        bd.putString("breakPoint", breakPoint);
        bd.putSerializable("data", data);
        fragment.setArguments(bd);

        return fragment;
    }

    @Override
    protected View createView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_topic_list, container, false);

        recyclerView = (SwipRefreshRecyclerView) view.findViewById(R.id.recycler_view);
        emptyView = (EmptyLoadingView) view.findViewById(R.id.empty_view);
        recyclerView.setUpDefault();

        // The adapter and the presenter share the topics list, so refreshList only needs to notify
        // the adapter.
        adapter = new TopicAdapter(presenter.topics, new OnItemClickListener<Topic>() {
            @Override
            public void onItemClick(View view, Topic topic, String extra1, String extra2) {
                ActivityNavigator.openTopicDetail(context, topic.topicDesc, topic.topicId);
            }
        });
        recyclerView.setAdapter(adapter);

        recyclerView.setRefreshListener(new RefreshListener() {
            @Override
            public void onRefresh() {
                refreshing = true;
                presenter.loadTopics(true);
            }
        });
        recyclerView.setLoadMoreListener(new LoadMoreListener() {
            @Override
            public void onLoadMore() {
                presenter.loadTopics(false);
            }
        });

        emptyView.setOnEmptyClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A retry from the empty view counts as a first load again, so state 1 hides the
                // list behind the loading screen.
                firstLoad = true;
                presenter.loadTopics(true);
            }
        });

        updateLayout();

        return view;
    }

    private void updateLayout() {
        if (recyclerView != null) {
            // With a scrolling header, the list starts below the tab area and the header provider
            // follows its scroll; otherwise a smaller fixed margin is used. A first item of type
            // "HEADER" replaces the padding in both branches: with the home tab height in the
            // first branch and with zero in the second.
            if (headerProvider != null && headerProvider.isScrollEnabled()) {
                int start = ScreenUtils.dpToPx(context, 0.0f);
                int end = ScreenUtils.dpToPx(context, 50.0f);
                recyclerView.setProgressViewOffset(true, start, end);
                recyclerView.setScrollListener(headerProvider);
                recyclerView.setRecyclerPaddingTop(getResources().getDimensionPixelSize(R.dimen.tab_height_add_space));

                if (!StringUtils.isEmpty(presenter.topics) && presenter.topics.get(0).topicType.equals("HEADER")) {
                    recyclerView.setRecyclerPaddingTop(getResources().getDimensionPixelSize(R.dimen.home_top_tab_height));
                }
            } else {
                int start = ScreenUtils.dpToPx(context, -20.0f);
                int end = ScreenUtils.dpToPx(context, 30.0f);
                recyclerView.setProgressViewOffset(true, start, end);
                recyclerView.setRecyclerPaddingTop(getResources().getDimensionPixelSize(R.dimen.margin_10));

                if (!StringUtils.isEmpty(presenter.topics) && presenter.topics.get(0).topicType.equals("HEADER")) {
                    recyclerView.setRecyclerPaddingTop(0);
                }
            }
        }
    }

    @Override
    protected void initViews() {
        presenter.attachView(this);

        requestDataIfReady();
    }

    private void requestDataIfReady() {
        if (presenter == null) {
            return;
        }

        // When offline, no request is made and the empty view shows state 3 instead.
        if (!ScreenUtils.isNetworkAvailable()) {
            showViewState(3);
        } else {
            presenter.showInitialState();
        }
    }

    @Override
    public void onDestroyView() {
        presenter.detachView();

        super.onDestroyView();
    }

    @Override
    protected void onCleanup() {
        // The views are released here; refresh checks recyclerView for null, so it does nothing
        // after cleanup.
        recyclerView = null;
        emptyView = null;
        adapter = null;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_icon:
                ((Activity) context).finish();
                break;
        }
    }

    @Override
    public void showViewState(int i) {
        switch (i) {
            case 1:
                if (refreshing) {
                    return;
                }

                if (firstLoad) {
                    recyclerView.setVisibility(View.GONE);
                    emptyView.setState(EmptyLoadingView.STATE_LOADING);
                }
                break;
            case 2:
                if (refreshing) {
                    recyclerView.stopRefresh();
                    refreshing = false;
                }

                firstLoad = false;
                recyclerView.setVisibility(View.VISIBLE);
                emptyView.setVisibility(View.GONE);
                recyclerView.showLoading();
                break;
            // States 3 to 6 are passed unchanged to the empty view, which replaces the list with
            // its own variant of the screen.
            case 3:
            case 4:
            case 5:
            case 6:
                recyclerView.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
                emptyView.setState(i);
                break;
            // State 7 ends paging with a toast, and state 8 turns load more back on.
            case 7:
                ToastUtils.showShort(context, R.string.str_nomoredata);
                recyclerView.setLoadMoreEnabled(false);
                break;
            case 8:
                recyclerView.setLoadMoreEnabled(true);
                break;
        }
    }

    public void refreshList() {
        updateLayout();
        adapter.notifyDataSetChanged();
    }

    public void refresh() {
        if (recyclerView != null) {
            // Ignored while a refresh is already running, so repeated calls don't stack requests.
            if (recyclerView.isRefreshing()) {
                return;
            }

            refreshing = true;
            // Jumps to the top and shows the spinner before reloading, the same way a user pull
            // does.
            recyclerView.scrollToPosition(0);
            recyclerView.startRefresh();
            presenter.loadTopics(true);
        }
    }

    @Override
    public void showRequestError(boolean toggleMode, int errorCode, String msg) {
        super.showRequestError(toggleMode, errorCode, msg);

        // After the base handling, errors outside toggle mode mark the list footer as having no
        // more items.
        if (!toggleMode) {
            if (recyclerView != null) {
                recyclerView.showNoMore();
            }
        }
    }
}
