/*
 * Shows a fixed set of result panels passed in through newInstance, in a two-column grid with
 * refresh and load-more switched off. The panels travel as a serializable argument, are copied
 * into pannelItems in onCreate and are handed to the adapter in initViews. A tap on a panel header
 * posts a bus event with code 60 and the header's target key. A tap on a list item goes to KasUtil
 * together with a source record built on the first such tap, whose _fromView is "6" and _fromPos
 * is "3". The span lookup gives every row the full width except double-room and double-video
 * cells, which take one column each.
 */
package com.meldavel.drarero.live.view.fragment.search;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.meldavel.drarero.live.R;
import com.meldavel.drarero.live.event.BusEvent;
import com.meldavel.drarero.live.constants.ListItem;
import com.meldavel.drarero.live.constants.PannelItem;
import com.meldavel.drarero.live.utils.KasUtil;
import com.meldavel.drarero.live.view.adapter.holder.PannelItemAdapter;
import com.meldavel.drarero.live.view.adapter.OnItemClickListener;
import com.meldavel.drarero.live.view.base.BaseActivity;
import com.meldavel.drarero.live.view.base.BaseFragment;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import tv.miroro.zues.bus.EventBus;
import tv.miroro.zues.utils.ScreenUtils;
import tv.miroro.zues.utils.StringUtils;
import tv.miroro.zues.widget.adapterview.recyclerview.view.PtrRefreshRecyclerView;

/**
 * 搜索结果精华帖
 */
public class SearchResultDigestFragment extends BaseFragment {

    private PtrRefreshRecyclerView recyclerView;
    private PannelItemAdapter adapter;
    /**
     * Built on the first item tap and then reused for later taps.
     */
    private JSONObject fromInfo;

    /**
     * 聚合字段
     */
    private List<PannelItem> pannelItems = new ArrayList<>();

    /**
     * Takes an ArrayList because Bundle.putSerializable needs a Serializable value, and ArrayList
     * is one.
     */
    public static SearchResultDigestFragment newInstance(ArrayList<PannelItem> pannels) {
        SearchResultDigestFragment fragment = new SearchResultDigestFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("pannelList", pannels);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reads the list that newInstance stored under "pannelList".
        List<PannelItem> pannels = (List<PannelItem>) getArguments().getSerializable("pannelList");
        // Cleared before adding, so the list holds only the panels from the arguments.
        if (!StringUtils.isEmpty(pannels)) {
            pannelItems.clear();
            pannelItems.addAll(pannels);
        }
    }

    @Override
    protected View createView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_single_recyclerview_without_title, container, false);
        recyclerView = (PtrRefreshRecyclerView) view.findViewById(R.id.recycler_view);
        recyclerView.setLoadMoreEnabled(false);
        //设置RecyclerView的padding
        int padding = ScreenUtils.dpToPx(context, 0.0F);
        recyclerView.getRecyclerView().setPadding(padding, 0, padding, 0);
        // With clipping to padding off, rows can draw into the padding area while scrolling.
        recyclerView.getRecyclerView().setClipToPadding(false);
        adapter = new PannelItemAdapter("6", new OnItemClickListener<PannelItem>() {
            @Override
            public void onItemClick(View view, PannelItem item, String algos, String algosId) {
                //头部点击事件
                if (item.header != null && !StringUtils.isEmpty(item.header.targetKey)) {
                    // Only headers with a non-empty target key post the event.
                    EventBus.post(new BusEvent(60, item.header.targetKey));
                }
            }
        }, new OnItemClickListener<ListItem>() {
            @Override
            public void onItemClick(View view, ListItem item, String algos, String algosId) {
                // Item taps reuse one source record built here on the first tap.
                if (fromInfo == null) {
                    fromInfo = KasUtil.toJsonObject("_fromView", "6", "_fromPos", "3");
                }
                KasUtil.handleListItemClick((BaseActivity) context, item, fromInfo, "1", null);
            }
        });
        adapter.setSpanCount(0);
        recyclerView.setAdapter(adapter);
        final GridLayoutManager manager = new GridLayoutManager(context, 2);
        manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                int spanCount = 2;
                // Header and footer rows of the refresh view always take both columns.
                if (recyclerView.isHeaderPosition(position) || recyclerView.isFooterPosition(position)) {
                    return spanCount;
                }
                // Converts the grid position to an adapter position: with one header row, grid
                // position 3 becomes adapter position 2.
                position -= recyclerView.getHeaderCount();
                int type = adapter.getItemViewType(position);
                int spanSize = spanCount;
                // Only TYPE_DOUBLE_ROOM and TYPE_DOUBLE_VIDEO get span 1, so two such cells sit
                // side by side; every other type, listed or not, gets 2.
                switch (type) {
                    case PannelItemAdapter.TYPE_HEADER:
                    case PannelItemAdapter.TYPE_BANNER:
                    case PannelItemAdapter.TYPE_FILTER:
                    case PannelItemAdapter.TYPE_INDIVIDUAL:
                        spanSize = spanCount;
                        break;
                    default:
                        switch (type) {
                            case PannelItemAdapter.TYPE_DOUBLE_ROOM:
                            case PannelItemAdapter.TYPE_DOUBLE_VIDEO:
                                spanSize = 1;
                                break;
                            default:
                                spanSize = spanCount;
                                break;
                            case PannelItemAdapter.TYPE_SINGLE_VIDEO:
                            case PannelItemAdapter.TYPE_BIG_POSTER:
                            case PannelItemAdapter.TYPE_SMALL_POSTER:
                            case PannelItemAdapter.TYPE_ANCHOR:
                            case PannelItemAdapter.TYPE_GAME_ZONE:
                                spanSize = spanCount;
                                break;
                        }
                        break;
                }
                return spanSize;
            }
        });

        recyclerView.setLayoutManager(manager);
        recyclerView.setRefreshEnabled(false);
        // The data is supplied up front, so there is no loading or empty state, and the list is
        // shown at once.
        view.findViewById(R.id.empty_view).setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
        return view;
    }

    @Override
    protected void initViews() {
        // Shows the panels copied in onCreate; nothing is fetched here.
        adapter.setItems(pannelItems);
        adapter.notifyDataSetChanged();
    }
}
