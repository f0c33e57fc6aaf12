/*
 * Shows a paged grid of list entries for one category key, three cells per row. The category given
 * to newInstance travels through the fragment arguments to onCreate, which builds the presenter.
 * The adapter then renders presenter.items directly, so the presenter must exist before createView
 * runs. Requests go through presenter.loadItems, and the presenter reports back through
 * showViewState codes. The loadingMore and initialLoad flags, set by the refresh, load-more and
 * retry listeners, decide whether those codes show a full-screen state or in-list feedback.
 */
package com.meldavel.drarero.live.view.fragment.home;

import android.graphics.Point;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.meldavel.drarero.live.R;
import com.meldavel.drarero.live.bean.game.GameMetaBean;
import com.meldavel.drarero.live.constants.ListItem;
import com.meldavel.drarero.live.presenter.home.HomeCategoryPresenter;
import com.meldavel.drarero.live.utils.KasUtil;
import com.meldavel.drarero.live.view.base.BaseActivity;
import com.meldavel.drarero.live.view.base.BaseFragment;
import com.meldavel.drarero.live.widget.EmptyLoadingView;

import tv.miroro.zues.utils.JsonUtils;
import tv.miroro.zues.utils.NumberFormatUtils;
import tv.miroro.zues.utils.ScreenUtils;
import tv.miroro.zues.utils.StringUtils;
import tv.miroro.zues.utils.ToastUtils;
import tv.miroro.zues.widget.span.SpanBuilder;
import tv.miroro.zues.widget.adapterview.LoadMoreListener;
import tv.miroro.zues.widget.adapterview.PositionClickListener;
import tv.miroro.zues.widget.adapterview.RefreshListener;
import tv.miroro.zues.widget.adapterview.recyclerview.adapter.CommonRecyclerViewAdapter;
import tv.miroro.zues.widget.adapterview.recyclerview.view.PtrRefreshRecyclerView;
import tv.miroro.zues.widget.fresco.ThumbnailSizes;

/**
 * Grid of entries for one category key, three cells per row. The presenter reports state changes
 * through showViewState codes, and loadingMore and initialLoad decide how those codes are shown.
 */
public class HomeCategoryFragment extends BaseFragment implements View.OnClickListener {
    private GridLayoutManager layoutManager;
    private CommonRecyclerViewAdapter<ListItem> adapter;
    private PtrRefreshRecyclerView recyclerView;
    private EmptyLoadingView emptyLoadingView;
    /**
     * Set by pull-to-refresh. While it is true, code 1 leaves the screen alone, and code 2 stops
     * the refresh spinner and clears the flag.
     */
    private boolean loadingMore = false;
    private HomeCategoryPresenter presenter;
    /**
     * True until data first arrives (code 2) or a load-more starts. Only while it is true does
     * code 1 swap the list for the full-screen loading view.
     */
    private boolean initialLoad = true;
    /**
     * The category is kept in the arguments under targetKey, so it survives re-creation of the
     * fragment and is read back in onCreate.
     */
    public static HomeCategoryFragment newInstance(String category) {
        Bundle args = new Bundle();
        args.putString("targetKey", category);
        HomeCategoryFragment fragment = new HomeCategoryFragment();
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String category = getArguments().getString("targetKey");
        presenter = new HomeCategoryPresenter(category);
    }

    @Override
    protected View createView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home_category, container, false);
        emptyLoadingView = (EmptyLoadingView) view.findViewById(R.id.empty_view);
        recyclerView = (PtrRefreshRecyclerView) view.findViewById(R.id.recycler_view);
        // Clipping is switched off so the 10dp side padding scrolls with the content instead of
        // masking it. bind relies on this 20dp total when it sizes the cells.
        recyclerView.getRecyclerView().setClipToPadding(false);
        recyclerView.getRecyclerView().setClipChildren(false);
        int padding = ScreenUtils.dpToPx(this.context, 10.0F);
        recyclerView.getRecyclerView().setPadding(padding, 0, padding, 0);
        layoutManager = new GridLayoutManager(this.context, 3);
        recyclerView.setLayoutManager(layoutManager);
        // Header and footer rows, and any position past the data, take all 3 columns; each data
        // item takes 1. With one header, position 1 maps to item 0 and spans 1, while position 1 +
        // items.size() spans 3.
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                if (recyclerView.isHeaderPosition(position) || recyclerView.isFooterPosition(position)) {
                    return 3;
                } else {
                    int realPosition = position - recyclerView.getHeaderCount();
                    if (realPosition >= 0 && realPosition < presenter.items.size()) {
                        return 1;
                    }
                    return 3;
                }
            }
        });
        adapter = new CommonRecyclerViewAdapter<ListItem>(presenter.items, R.layout.list_item_home_category, new PositionClickListener() {
            @Override
            public void onPositionClick(View v, int position) {
                // The clicked position counts header rows, so it is shifted back to a data index.
                // Clicks that land outside presenter.items are ignored.
                position = position - recyclerView.getHeaderCount();
                if (position >= 0 && position < presenter.items.size()) {
                    KasUtil.handleListItemClick((BaseActivity) context, presenter.items.get(position), null, "", "9");
                }
            }
        }) {
            @Override
            public void bind(ViewHolder holder, ListItem item) {
                // Both widths are recomputed on each bind from the screen width. A cell gets a
                // third of the width minus the 20dp list padding, and the image gets a third minus
                // 40dp. On a 1080px screen at 3x density that gives (1080-60)/3 = 340px cells and
                // (1080-120)/3 = 320px icons.
                Point point = ScreenUtils.getScreenSize(HomeCategoryFragment.this.context);
                int itemWidth = (point.x - ScreenUtils.dpToPx(HomeCategoryFragment.this.context, 20.0F)) / 3;
                int imgWidth = (point.x - ScreenUtils.dpToPx(HomeCategoryFragment.this.context, 40.0F)) / 3;

                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(itemWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
                holder.itemView.setLayoutParams(layoutParams);
                // The icon URL is not a field of the item; it is parsed from the JSON held in
                // item.subtitle.
                GameMetaBean meta = JsonUtils.fromJson(item.subtitle, GameMetaBean.class);
                holder.setImage(R.id.iv_thumb, meta.icon, R.drawable.bg_default_game_homepage, imgWidth, imgWidth);
                holder.setText(R.id.tv_name, item.name);
                SpanBuilder builder = new SpanBuilder();
                builder.append("");
                // The live count comes first, then a space and the video count. Either is left out
                // when blank, so an item with only a video count starts with the space.
                if (!StringUtils.isBlank(item.liveCount)) {
                    builder.append(Html.fromHtml(HomeCategoryFragment.this.context.getString(R.string.live_count, NumberFormatUtils.format(item.liveCount))));
                }
                if (!StringUtils.isBlank(item.videoCount)) {
                    builder.append(" ");
                    builder.append(Html.fromHtml(HomeCategoryFragment.this.context.getString(R.string.video_count, NumberFormatUtils.format(item.videoCount))));
                }
                holder.setText(R.id.tv_game_count, builder);
                // Resetting the mark to GONE matters because view holders are reused across items.
                if (TextUtils.isEmpty(item.affixIcon)) {
                    holder.getView(R.id.iv_mark).setVisibility(View.GONE);
                } else {
                    holder.getView(R.id.iv_mark).setVisibility(View.VISIBLE);
                    holder.setImage(R.id.iv_mark, item.affixIcon, R.color.transparent, ThumbnailSizes.ListSizes.SMALL, ThumbnailSizes.ListSizes.SMALL);
                }
            }
        };
        recyclerView.setAdapter(adapter);
        recyclerView.setRefreshListener(new RefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh reloads from the first page and sets loadingMore, so the list
                // stays on screen.
                loadingMore = true;
                presenter.loadItems(true);
            }
        });
        recyclerView.setLoadMoreListener(new LoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Paging appends through loadItems(false). Clearing initialLoad keeps a later code
                // 1 from hiding the list.
                initialLoad = false;
                presenter.loadItems(false);
            }
        });
        emptyLoadingView.setOnEmptyClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A retry from the empty view counts as a fresh initial load, so loading shows
                // full screen again.
                initialLoad = true;
                presenter.loadItems(true);
            }
        });
        // The root consumes every touch so taps on its empty areas do not reach views beneath it.
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        return view;
    }

    @Override
    protected void initViews() {
        // The presenter is attached before the first request so its callbacks have a view to
        // report to.
        presenter.attachView(this);
        requestData();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public void refreshList() {
        adapter.notifyDataSetChanged();
    }

    public void requestData() {
        // Without a network no request is sent, and code 3 is shown at once.
        if (!ScreenUtils.isNetworkAvailable()) {
            this.showViewState(3);
        } else {
            presenter.loadItems(true);
        }
    }


    @Override
    public void onDestroyView() {
        presenter.detachView();
        super.onDestroyView();
    }

    @Override
    public void showViewState(int errorCode) {
        // Codes 3 to 6 are passed unchanged to EmptyLoadingView.setState, so they must stay in
        // step with that view's states.
        switch (errorCode) {
            // During pull-to-refresh this code is ignored. On an initial load it shows full-screen
            // loading, and during a load-more it does nothing.
            case 1:
                if (loadingMore) {
                    return;
                }
                if (initialLoad) {
                    recyclerView.setVisibility(View.GONE);
                    emptyLoadingView.setState(EmptyLoadingView.STATE_LOADING);
                }
                break;
            // Data arrived: any pull-to-refresh ends, initial-load mode is left, and the list is
            // put back in front of the empty view.
            case 2:
                if (loadingMore) {
                    recyclerView.stopRefresh();
                    loadingMore = false;
                }
                initialLoad = false;
                recyclerView.setVisibility(View.VISIBLE);
                emptyLoadingView.setVisibility(View.GONE);
                recyclerView.showLoading();
                break;
            case 3:
            case 4:
            case 5:
            case 6:
                recyclerView.setVisibility(View.GONE);
                emptyLoadingView.setVisibility(View.VISIBLE);
                emptyLoadingView.setState(errorCode);
                break;
            // No more pages: a toast is shown and paging is switched off until code 8 turns it
            // back on.
            case 7:
                ToastUtils.showShort(this.context, R.string.str_nomoredata);
                recyclerView.setLoadMoreEnabled(false);
                break;
            case 8:
                recyclerView.setLoadMoreEnabled(true);
                break;
            default:
                break;
        }
    }

    @Override
    public void showRequestError(boolean result, int errCode, String info) {
        super.showRequestError(result, errCode, info);
        // On failure the list footer shows its no-more state. The null check covers errors that
        // arrive before createView has run.
        if (!result && recyclerView != null) {
            recyclerView.showNoMore();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_icon:
                getActivity().finish();
                break;
        }
    }

}
