/*
 * Shows keyword suggestions for the text typed into search. search first checks the network and
 * shows the no-network state when offline; otherwise it asks the presenter to load suggestions.
 * The adapter is built over presenter.suggestions, so refreshList only has to tell the adapter to
 * redraw. Tapping a row sends that row's keyword back to the hosting SearchActivity with source
 * "4". The presenter is created in onCreate, attached in initViews and detached in onDestroyView.
 */
package com.meldavel.drarero.live.view.fragment.search;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.meldavel.drarero.live.R;
import com.meldavel.drarero.live.presenter.search.SearchSuggestPresenter;
import com.meldavel.drarero.live.view.activity.SearchActivity;
import com.meldavel.drarero.live.view.base.BaseFragment;
import com.meldavel.drarero.live.widget.EmptyLoadingView;

import tv.miroro.zues.utils.ScreenUtils;
import tv.miroro.zues.widget.adapterview.PositionClickListener;
import tv.miroro.zues.widget.adapterview.recyclerview.adapter.CommonRecyclerViewAdapter;
import tv.miroro.zues.widget.adapterview.recyclerview.view.PtrRefreshRecyclerView;

/**
 * 搜索联想
 */
public class SearchAssociatedFragment extends BaseFragment {

    private PtrRefreshRecyclerView recyclerView;
    private EmptyLoadingView emptyView;

    private CommonRecyclerViewAdapter<String> adapter;
    private SearchSuggestPresenter presenter;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created here because createView reads presenter.suggestions when it builds the adapter,
        // so the presenter must already exist.
        presenter = new SearchSuggestPresenter();
    }

    @Override
    protected View createView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_single_recyclerview_without_title, container, false);
        recyclerView = (PtrRefreshRecyclerView) view.findViewById(R.id.recycler_view);
        // The suggestion list has no paging and no pull-to-refresh, so both are switched off.
        recyclerView.setLoadMoreEnabled(false);
        emptyView = (EmptyLoadingView) view.findViewById(R.id.empty_view);
        recyclerView.setUpDefault();
        recyclerView.setRefreshEnabled(false);
        adapter = new CommonRecyclerViewAdapter<String>(presenter.suggestions, R.layout.item_search_associated, new PositionClickListener() {
            @Override
            public void onPositionClick(View view, int position) {
                // Taps that arrive after the presenter or its list is gone are ignored.
                if (presenter == null || presenter.suggestions == null) {
                    return;
                }
                int total = presenter.suggestions.size();
                // Positions outside the current list are dropped: with 3 suggestions, position 3
                // fails position < total and nothing is searched.
                if (total > 0 && position < total && position >= 0) {
                    String keyword = presenter.suggestions.get(position);
                    ((SearchActivity) context).search(keyword, "4");
                }
            }
        }) {
            @Override
            public void bind(ViewHolder holder, String item) {
                holder.setText(R.id.tv_key_word, item);
            }
        };
        recyclerView.setAdapter(adapter);
        return view;
    }

    @Override
    protected void initViews() {
        presenter.attachView(this);
    }

    @Override
    public void onDestroyView() {
        presenter.detachView();
        super.onDestroyView();
    }

    /**
     * 根据不同的条件显示不同的界面
     */
    @Override
    public void showViewState(int flag) {
        // Flag 1 hides the list behind a loading view, 2 shows the list and hides the empty view,
        // and 3 shows the no-network state; any other flag changes nothing.
        switch (flag) {
            case 1:
                recyclerView.setVisibility(View.GONE);
                emptyView.setState(EmptyLoadingView.STATE_LOADING);
                break;
            case 2:
                recyclerView.setVisibility(View.VISIBLE);
                emptyView.setVisibility(View.GONE);
                break;
            case 3: //无网络
                recyclerView.setVisibility(View.GONE);
                emptyView.setState(EmptyLoadingView.STATE_NO_NETWORK);
                break;
        }
    }

    /**
     * 根据输入的关键词加载相关的词条
     */
    public void search(String keyword) {
        // When offline, no request is sent and the no-network state is shown instead.
        if (!ScreenUtils.isNetworkAvailable()) {
            showViewState(3);
            return;
        }
        presenter.loadSuggestions(keyword);
    }

    public void refreshList() {
        adapter.notifyDataSetChanged();
    }
}
