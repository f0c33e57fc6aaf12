/*
 * Shows a three-column grid of anchors in which entries marked "Header" span the full row. The
 * anchors list is shared by the adapter and the span lookup, so both read the same positions;
 * initViews builds the adapter over it and fills it, and onCleanup empties and drops it.
 */
package com.meldavel.drarero.live.view.fragment.home;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.meldavel.drarero.live.R;
import com.meldavel.drarero.live.constants.AnchorInfo;
import com.meldavel.drarero.live.view.adapter.AnchorAdapter;
import com.meldavel.drarero.live.view.adapter.OnItemClickListener;
import com.meldavel.drarero.live.view.base.BaseFragment;
import com.meldavel.drarero.live.widget.EmptyLoadingView;

import java.util.ArrayList;
import java.util.List;

import tv.miroro.zues.widget.adapterview.recyclerview.view.PtrRefreshRecyclerView;

/**
 * 周边
 */
public class HomeNearbyFragment extends BaseFragment {

    private PtrRefreshRecyclerView recyclerView;
    private EmptyLoadingView emptyView;
    private AnchorAdapter adapter;
    private List<AnchorInfo> anchors = new ArrayList<>();
    private GridLayoutManager layoutManager;

    @Override
    protected View createView( LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState ) {
        View view = inflater.inflate( R.layout.fragment_home_nearby, container, false );

        TextView nearbyTitle = (TextView) view.findViewById( R.id.tittle_name );
        nearbyTitle.setText( R.string.discover_nearby );
        recyclerView = (PtrRefreshRecyclerView) view.findViewById( R.id.rv_nearby_content );
        layoutManager = new GridLayoutManager( context, 3 );

        layoutManager.setSpanSizeLookup( new GridLayoutManager.SpanSizeLookup() {

            @Override
            public int getSpanSize( int position ) {
                // Positions index straight into anchors, which works because the list has no extra
                // header or footer rows; an entry whose headerMark is "Header" takes all 3
                // columns, every other entry takes 1.
                if ( "Header".equals( anchors.get( position ).headerMark ) )
                    return 3;
                return 1;
            }
        } );

        recyclerView.setLayoutManager( layoutManager );

        emptyView = (EmptyLoadingView) view.findViewById( R.id.empty_view );

        return view;
    }

    @Override
    protected void initViews() {
        adapter = new AnchorAdapter( context, anchors, new OnItemClickListener<AnchorInfo>() {
            @Override
            public void onItemClick( View view, AnchorInfo data, String fromViewID, String fromPos ) {

            }
        } );

        recyclerView.setAdapter( adapter );

        addTestAnchors();
    }

    @Override
    protected void onCleanup() {
        recyclerView = null;
        emptyView = null;
        // The list is cleared as well as dropped, since the adapter was built over this same list.
        if ( anchors != null ) {
            anchors.clear();
            anchors = null;
        }
        layoutManager = null;
        adapter = null;
    }

    // 填充一个全宽的头部和 32 个测试主播
    private void addTestAnchors() {
        AnchorInfo Header = new AnchorInfo( "" );
        Header.headerMark = "Header";
        // The header is added first so it sits at position 0 and fills the top row; 32 more
        // anchors follow at one column each, about eleven rows of three.
        anchors.add( Header );

        for ( int i = 0; i < 32; i++ )
            anchors.add( new AnchorInfo( "CXD" + i ) );

        adapter.notifyDataSetChanged();
    }
}
