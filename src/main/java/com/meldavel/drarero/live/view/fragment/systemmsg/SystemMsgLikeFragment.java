/*
 * Shows the "like" system messages in a pull-to-refresh list whose adapter reads the presenter's
 * items list directly. The presenter drives loading and reports back through showViewState codes,
 * refreshList and showRequestError, while the fragment decides whether the list or the empty view
 * is visible. The fragment registers on the event bus and attaches to the presenter at the end of
 * createView, and undoes both in onDestroyView. The first load starts only when loadIfNeeded is
 * called with a user logged in; later loads come from pull-to-refresh, load-more, the empty view's
 * retry click, or a bus event.
 */
package com.meldavel.drarero.live.view.fragment.systemmsg;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meldavel.drarero.live.R;
import com.meldavel.drarero.live.constants.FeedItem;
import com.meldavel.drarero.live.constants.ListItem;
import com.meldavel.drarero.live.event.BusEvent;
import com.meldavel.drarero.live.login.LoginManager;
import com.meldavel.drarero.live.presenter.message.SystemMsgLikePresenter;
import com.meldavel.drarero.live.utils.KasUtil;
import com.meldavel.drarero.live.view.activity.SystemMessageActivity;
import com.meldavel.drarero.live.view.base.BaseFragment;
import com.meldavel.drarero.live.widget.EmptyLoadingView;

import org.json.JSONObject;

import tv.miroro.zues.bus.EventBus;
import tv.miroro.zues.toolkit.rx.rxbus.annotation.Subscribe;
import tv.miroro.zues.utils.NumberFormatUtils;
import tv.miroro.zues.utils.ScreenUtils;
import tv.miroro.zues.utils.StringUtils;
import tv.miroro.zues.utils.ToastUtils;
import tv.miroro.zues.widget.adapterview.LoadMoreListener;
import tv.miroro.zues.widget.adapterview.PositionClickListener;
import tv.miroro.zues.widget.adapterview.RefreshListener;
import tv.miroro.zues.widget.adapterview.recyclerview.adapter.CommonRecyclerViewAdapter;
import tv.miroro.zues.widget.adapterview.recyclerview.view.PtrRefreshRecyclerView;
import tv.miroro.zues.widget.fresco.FrescoThumbnailView;
import tv.miroro.zues.widget.fresco.ThumbnailSizes;
import tv.miroro.zues.widget.span.SpanBuilder;

public class SystemMsgLikeFragment extends BaseFragment {
    private PtrRefreshRecyclerView recyclerView;
    private EmptyLoadingView emptyView;
    /**
     * Wraps presenter.items, the same list the presenter fills, so refreshList must run after the
     * presenter changes it for the rows to match.
     */
    private CommonRecyclerViewAdapter<FeedItem> adapter;

    private SystemMsgLikePresenter presenter;
    private boolean isRefreshing = false;
    /**
     * Stays true until the first load reaches case 2 of showViewState, so only an initial or retried
     * load blanks the list for the empty view.
     */
    private boolean showEmptyOnLoad = true;
    /**
     * Set once loadIfNeeded issues its first request, so later calls to loadIfNeeded do nothing;
     * refresh, retry and bus reloads do not check it.
     */
    private boolean hasRequested = false;
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created in onCreate, before createView, because the adapter is built from
        // presenter.items there.
        presenter = new SystemMsgLikePresenter();
    }

    @Override
    protected View createView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View content = inflater.inflate(R.layout.fragment_single_recyclerview_without_title, container, false);
        recyclerView = (PtrRefreshRecyclerView) content.findViewById(R.id.recycler_view);
        emptyView = (EmptyLoadingView) content.findViewById(R.id.empty_view);

        // Adds 10 dp above the first row; with clipping off, rows still scroll through that
        // padding instead of being cut at it.
        recyclerView.getRecyclerView().setPadding(0, ScreenUtils.dpToPx(context, 10.0F), 0, 0);
        recyclerView.getRecyclerView().setClipToPadding(false);
        recyclerView.setUpDefault();
        adapter = new CommonRecyclerViewAdapter<FeedItem>(presenter.items, R.layout.item_system_message_like, new PositionClickListener() {
            @Override
            public void onPositionClick(View v, int position) {
                FeedItem feedItem = presenter.items.get(position);
                // Type "2" with a real timelineId opens a ListItem of type "8", and type "3" with
                // a real videoId opens type "3". Any other type, or an empty or "-1" id, makes the
                // tap do nothing; for example, type "2" with timelineId "-1" is ignored.
                if ("2".equals(feedItem.type)
                        && !StringUtils.isEmpty(feedItem.timelineId)
                        && !"-1".equals(feedItem.timelineId)) {
                    ListItem listItem = new ListItem();
                    listItem.type = "8";
                    listItem.targetKey = feedItem.timelineId;
                    JSONObject jsonObject = KasUtil.toJsonObject("_fromView", "17");
                    KasUtil.openListItem(context, listItem, jsonObject);
                } else if ("3".equals(feedItem.type)
                        && !StringUtils.isEmpty(feedItem.videoId)
                        && !"-1".equals(feedItem.videoId)) {
                    ListItem listItem = new ListItem();
                    listItem.type = "3";
                    listItem.targetKey = feedItem.videoId;
                    JSONObject jsonObject = KasUtil.toJsonObject("_fromView","17");
                    KasUtil.openListItem(context, listItem, jsonObject);
                }
            }
        }) {
            @Override
            public void bind(CommonRecyclerViewAdapter.ViewHolder holder, FeedItem item) {
                // The fallback avatar depends on gender; any value other than exactly "female",
                // including null, gets the default icon.
                int defaultRes = "female".equals(item.gender) ? R.drawable.default_user_icon_f : R.drawable.default_user_icon;
                holder.setImage(R.id.iv_thumb, item.avatar, defaultRes, ThumbnailSizes.CoverSize.WIDTH, ThumbnailSizes.CoverSize.WIDTH)
                        .setText(R.id.tv_name, item.nickname)
                        .setText(R.id.tv_time, NumberFormatUtils.formatTime(item.time));

                TextView tvBottom = (TextView) holder.getView(R.id.tv_bottom);
                SpanBuilder spanBuilder = new SpanBuilder();
                spanBuilder.append(context.getString(R.string.system_msg_like_title))
                        .appendDrawableDimen(context, R.drawable.dynamics_like_icon,
                                R.dimen.topic_and_dynamics_icon_width, R.dimen.topic_and_dynamics_icon_height);
                tvBottom.setText(spanBuilder);

                RelativeLayout rlBottomContent = (RelativeLayout) holder.getView(R.id.rl_bottom_content);
                // The quoted block is hidden only when both thumbnail and original text are empty.
                // With text but no thumbnail, the block shows and only the image is hidden.
                if (StringUtils.isEmpty(item.thumbnail)
                        && StringUtils.isEmpty(item.originalContent)) {
                    rlBottomContent.setVisibility(View.GONE);
                } else {
                    rlBottomContent.setVisibility(View.VISIBLE);
                    FrescoThumbnailView thumbnailView = (FrescoThumbnailView) holder.getView(R.id.iv_timeline_info);
                    if (StringUtils.isEmpty(item.thumbnail)) {
                        thumbnailView.setVisibility(View.GONE);
                    } else {
                        thumbnailView.setVisibility(View.VISIBLE);
                        thumbnailView.loadFallbackResized(item.thumbnail,
                                R.drawable.default_color_bg, ThumbnailSizes.ListSizes.MEDIUM, ThumbnailSizes.ListSizes.MEDIUM);
                    }
                     holder.setText(R.id.tv_timeline_info, item.originalContent);
                }
            }
        };
        recyclerView.setAdapter(adapter);
        recyclerView.setLoadMoreListener(new LoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Passes false to append the next page, while refresh and retry pass true to
                // reload from the start.
                presenter.loadLikeList(false);
            }
        });
        recyclerView.setRefreshListener(new RefreshListener() {
            @Override
            public void onRefresh() {
                // Marks the load as a pull-to-refresh, so showViewState does not swap the list for the
                // empty view while it runs.
                isRefreshing = true;
                presenter.loadLikeList(true);
            }
        });
        emptyView.setOnEmptyClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retrying re-arms showEmptyOnLoad so the empty view shows its loading state
                // instead of leaving the error state on screen.
                showEmptyOnLoad = true;
                presenter.loadLikeList(true);
            }
        });

        // Registration happens only once the views exist, because bus events and presenter
        // callbacks touch recyclerView and emptyView.
        EventBus.register(this);
        presenter.attachView(this);
        return content;
    }

    @Override
    protected void initViews() {
        // 检查网络情况
        if (!ScreenUtils.isNetworkAvailable()) {
            // Code 3 is sent without network and code 5 without a logged-in user; with both
            // present, nothing changes until a load starts.
            showViewState(3);
        } else {
            if (!LoginManager.getInstance().hasUser()) {
                showViewState(5);
            }
        }
    }

    @Override
    public void onDestroyView() {
        EventBus.unregister(this);
        presenter.detachView();
        super.onDestroyView();
    }

    @SuppressWarnings("SwitchStatementWithoutDefaultBranch")
    @Override
    public void showViewState(int i) {
        switch (i) {
            case 1:
                // Code 1 marks a load starting. During pull-to-refresh it returns at once, so the
                // refresh header stays and the list stays visible.
                if (isRefreshing) {
                    return;
                }
                if (showEmptyOnLoad) {
                    recyclerView.setVisibility(View.GONE);
                    emptyView.setState(EmptyLoadingView.STATE_LOADING);
                }
                break;
            case 2:
                // Code 2 marks the list ready: it closes the refresh header if one is open and
                // brings the list back in front of the empty view.
                if (isRefreshing) {
                    recyclerView.stopRefresh();
                    isRefreshing = false;
                }
                showEmptyOnLoad = false;

                recyclerView.setVisibility(View.VISIBLE);
                emptyView.setVisibility(View.GONE);

                recyclerView.showLoading();
                break;
            case 3:
            case 4:
            case 5:
            case 6:
                // Codes 3 to 6 all hide the list and are passed unchanged to emptyView.setState,
                // so each must match a state that EmptyLoadingView knows.
                recyclerView.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
                emptyView.setState(i);
                break;
            case 7:
                // Code 7 switches load-more off and it stays off until code 8 switches it back on.
                ToastUtils.showShort(context, R.string.str_nomoredata);
                recyclerView.setLoadMoreEnabled(false);
                break;
            case 8:
                recyclerView.setLoadMoreEnabled(true);
                break;
        }
    }

    @Subscribe
    public void onMessageEvent(BusEvent busEvent){
        // Events can arrive after the fragment has lost its context; returning here keeps the
        // reload from touching views that are gone.
        if(isContextGone()){
            return;
        }
        // Only type 6 carrying Boolean true triggers a full reload. Any other data, including
        // null or false, is ignored.
        if(busEvent.type == 6){
            if(busEvent.data instanceof Boolean && (Boolean)busEvent.data){
                showEmptyOnLoad = true;
                presenter.loadLikeList(true);
            }
        }
    }

    public void refreshList() {
        // Redraws every row from presenter.items; no per-item change is reported.
        adapter.notifyDataSetChanged();
    }

    public void switchToTab() {
        SystemMessageActivity activity = (SystemMessageActivity) getActivity();
        // Clears the unread count with 0 for both arguments, where the reply fragment passes its
        // tab value 1 as the first.
        activity.updateUnreadCount(0, 0);
    }

    public void loadIfNeeded() {
        // The login check comes before hasRequested, so a call made while logged out does not use
        // up the one-time first load.
        if (!LoginManager.getInstance().hasUser()) {
            showViewState(5);
            return;
        }
        if (!hasRequested) {
            presenter.loadLikeList(true);
            hasRequested = true;
        }
    }

    @Override
    public void showRequestError(boolean reset, int errId, String errMsg) {
        super.showRequestError(reset, errId, errMsg);
        // A failed load that is not a reset (a load-more page) shows the list's no-more footer;
        // the null check covers calls made before createView has built the list.
        if (!reset && (recyclerView != null)) {
            recyclerView.showNoMore();
        }
    }
}
