/*
 * Shows a three-column grid of game tabs fetched from the server, lets the user pick one and
 * reports that pick to the host activity. createView builds the views and a grid in which "Header"
 * rows span the full width. initViews creates the adapter and starts fetchGameTabs, which fills
 * the tabItems list that both the adapter and the span lookup read. A pick flags the chosen item,
 * shows its title and forwards it to the listener taken from the activity in onAttach. Once an
 * item is picked, tapping the title hides the fragment.
 */
package com.meldavel.drarero.live.view.fragment.home.filter;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.meldavel.drarero.live.R;
import com.meldavel.drarero.live.constants.ApiResponse;
import com.meldavel.drarero.live.constants.GameTabItem;
import com.meldavel.drarero.live.myhttp.HttpManager;
import com.meldavel.drarero.live.myhttp.ListParser;
import com.meldavel.drarero.live.myhttp.ResultCallback;
import com.meldavel.drarero.live.view.adapter.GameTabAdapter;
import com.meldavel.drarero.live.view.adapter.OnItemClickListener;
import com.meldavel.drarero.live.view.base.BaseFragment;
import com.meldavel.drarero.live.widget.EmptyLoadingView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import tv.miroro.zues.utils.StringUtils;

public class FilterLiveFragment extends BaseFragment implements View.OnClickListener {

    private ImageView backIcon;
    private ImageView searchIcon;
    private TextView titleView;
    private RecyclerView recyclerView;
    private EmptyLoadingView emptyView;
    private GameTabAdapter adapter;
    /**
     * Filled in place by fetchGameTabs and only dropped in onCleanup, so the span lookup always
     * reads the rows the adapter is drawing.
     */
    private List<GameTabItem> tabItems = new ArrayList<>();
    /**
     * The single item currently flagged as selected; it stays null until the first pick, and while
     * it is null a tap on the title does nothing.
     */
    private GameTabItem selectedItem;
    /**
     * Assigned from the host activity in onAttach and called on every pick.
     */
    public OnItemClickListener listener;

    @Override
    protected View createView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_live_filter, container, false);
        titleView = (TextView) view.findViewById(R.id.tv_tittle_name);
        titleView.setText(getString(R.string.home_filter));
        searchIcon = (ImageView) view.findViewById(R.id.iv_search);
        searchIcon.setOnClickListener(this);
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        GridLayoutManager layoutManager = new GridLayoutManager(context, 3);
        GridLayoutManager.SpanSizeLookup spanSizeLookup = new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                int spanSize = 1;
                // A position outside the list falls back to one cell, so a lookup made while the
                // list is being replaced cannot index past its end.
                if (position >= 0 && position < tabItems.size()) {
                    String type = tabItems.get(position).description;
                    // header items take the whole row
                    if ("Header".equals(type)) {
                        // A header takes getSpanCount() cells, which is 3 here, so it fills a
                        // whole row, while other items take one cell each and sit three to a row.
                        spanSize = layoutManager.getSpanCount();
                    }
                }
                return spanSize;
            }
        };
        layoutManager.setSpanSizeLookup(spanSizeLookup);
        recyclerView.setLayoutManager(layoutManager);

        emptyView = (EmptyLoadingView) view.findViewById(R.id.empty_view);
        // A tap on the empty view repeats the same fetch as the first load.
        emptyView.setOnEmptyClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                fetchGameTabs();
            }
        });
        backIcon = (ImageView) view.findViewById(R.id.back_icon);
        backIcon.setOnClickListener(this);
        titleView.setOnClickListener(this);
        return view;
    }

    @Override
    protected void initViews() {
        adapter = new GameTabAdapter(context, tabItems, new OnItemClickListener<GameTabItem>() {
            @Override
            public void onItemClick(View view, GameTabItem data, String v, String type) {
                Drawable drawable = getResources().getDrawable(R.drawable.filter_btn_up);
                // setCompoundDrawables draws nothing without bounds, so the arrow is sized to its
                // own minimum width and height first.
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                titleView.setCompoundDrawables(null, null, drawable, null);
                // The previous item is unflagged before the new one is flagged, so only one item
                // is ever marked as selected.
                if (selectedItem != null) {
                    selectedItem.selected = false;
                }
                data.selected = true;
                selectedItem = data;
                titleView.setText(data.title);
                // A full data-set refresh rebinds both the old and the new selection.
                adapter.notifyDataSetChanged();

                // The pick goes to the host activity. The two trailing arguments are always null
                // here.
                listener.onItemClick(view, data, null, null);

            }
        });
        recyclerView.setAdapter(adapter);
        fetchGameTabs();
    }

    /**
     * The three callbacks drive the view states: onStart shows loading, and onSuccess and
     * onFailure first show the grid and then may switch to the empty or error state.
     */
    private void fetchGameTabs() {
        HttpManager.getInstance().getLiveFilters(new ResultCallback() {
            @Override
            public void onStart() {
                // Each callback returns early once isContextGone() is true, so no view is touched
                // after the fragment has lost its context.
                if (isContextGone()) {
                    return;
                }
                showViewState(1);
            }

            @Override
            public void onSuccess(String cacheData, JSONObject responseObj) {
                if (isContextGone()) {
                    return;
                }
                showViewState(2);

                ApiResponse resultObj = ListParser.parseGameTabs(responseObj);
                // Success requires code 0 and non-null data. Anything else goes through onFailure
                // with the parsed code and message, so both kinds of error share one path.
                if (resultObj.code == 0 && resultObj.data != null) {
                    List<GameTabItem> items = (List<GameTabItem>) resultObj.data;
                    if (items != null && items.size() > 0) {
                        // The old rows are replaced rather than appended to, so a retry after an
                        // earlier success does not duplicate tabs.
                        tabItems.clear();
                        tabItems.addAll(items);
                        adapter.notifyDataSetChanged();
                    } else {
                        // An empty but successful result switches from the grid to state 6.
                        showViewState(6);
                    }
                } else {
                    onFailure(resultObj.code, resultObj.message);
                }
            }

            @Override
            public void onFailure(int code, String error) {
                if (isContextGone()) {
                    return;
                }
                showViewState(2);
                // The first argument tells showRequestError whether nothing is loaded yet. After
                // an earlier successful load it is false even though the new request failed.
                showRequestError(StringUtils.isEmpty(tabItems), code, error);
            }
        });

    }

    @Override
    public void showViewState(int toastState) {
        // State 1 hides the grid and shows loading, and state 2 shows the grid and hides the empty
        // view. States 3 to 6 are passed straight to the empty view.
        switch (toastState) {
            case 1:
                recyclerView.setVisibility(View.GONE);
                emptyView.setState(EmptyLoadingView.STATE_LOADING);
                break;
            case 2:
                recyclerView.setVisibility(View.VISIBLE);
                emptyView.setVisibility(View.GONE);
                break;
            case 3:
            case 4:
            case 5:
            case 6:
                recyclerView.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
                emptyView.setState(toastState);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCleanup() {
        // Views, adapter, listener and list are all released, so none of them may be used after
        // cleanup.
        recyclerView = null;
        emptyView = null;
        adapter = null;
        tabItems.clear();
        tabItems = null;
        listener = null;
        selectedItem = null;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back_icon:
                ((Activity) context).finish();
                break;
            case R.id.tv_tittle_name:
                if (selectedItem != null) {
                    hideFragment();
                }
                break;
            default:
                break;
        }
    }


    @Override
    public void onAttach(Context ctx) {
        super.onAttach(ctx);
        // The host activity has to implement OnItemClickListener, or this cast throws
        // ClassCastException.
        listener = (OnItemClickListener) getActivity();
    }


    @Override
    public void hideFragment() {
        // The isAdded() check avoids asking for a fragment manager while detached.
        // commitAllowingStateLoss still commits after the activity state has been saved instead of
        // throwing.
        if (isAdded()) {
            FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
            fragmentTransaction.hide(this);
            fragmentTransaction.commitAllowingStateLoss();
        }

    }
}
