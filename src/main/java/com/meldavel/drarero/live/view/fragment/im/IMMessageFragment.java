/*
 * Shows the message tabs held by IMMessagePresenter in a RecyclerView. The presenter is created in
 * onCreate, and createView builds an adapter over the presenter's tabItems and then attaches this
 * fragment to it. initViews asks the presenter to load the tabs, and refreshList redraws the
 * adapter after the presenter has changed that list.
 */
package com.meldavel.drarero.live.view.fragment.im;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.meldavel.drarero.live.R;
import com.meldavel.drarero.live.constants.IMMessageTabItem;
import com.meldavel.drarero.live.presenter.IMMessagePresenter;
import com.meldavel.drarero.live.view.base.BaseFragment;

import tv.miroro.zues.widget.adapterview.PositionClickListener;
import tv.miroro.zues.widget.adapterview.recyclerview.adapter.CommonRecyclerViewAdapter;
import tv.miroro.zues.widget.fresco.FrescoThumbnailView;

public class IMMessageFragment extends BaseFragment {
    protected IMMessagePresenter presenter;
    private RecyclerView recyclerView;
    private CommonRecyclerViewAdapter<IMMessageTabItem> adapter;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // createView reads presenter.tabItems, so the presenter has to exist before the view is
        // built.
        presenter = new IMMessagePresenter();

    }

    @Override
    protected View createView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.im_message_fragment, container, false);
        recyclerView = (RecyclerView) view.findViewById(R.id.rv_im_message);
        //init adapter
        adapter = new CommonRecyclerViewAdapter<IMMessageTabItem>(presenter.tabItems, R.layout.item_im_message, new PositionClickListener() {
            @Override
            public void onPositionClick(View v, int position) {

            }
        }) {
            @Override
            public void bind(CommonRecyclerViewAdapter.ViewHolder holder, IMMessageTabItem item) {
                ((FrescoThumbnailView)holder.getView(R.id.iv_im_message_icon))
                        .loadUrl(item.icon, R.drawable.default_user_icons_color);
                ((TextView)holder.getView(R.id.tv_im_message_title)).setText(item.title);
                ((TextView)holder.getView(R.id.tv_im_message_desc)).setText(item.desc);
                ((TextView)holder.getView(R.id.tv_im_message_time)).setText(item.time);
            }
        };
        recyclerView.setAdapter(adapter);
        // The presenter is attached only after the adapter is set, so refreshList has an adapter
        // to notify.
        presenter.attachView(this);
        return view;
    }


    @Override
    protected void initViews() {
        presenter.loadTabs();
    }
    /**
     * Redraws every row from presenter.tabItems. It needs createView to have run first, since that
     * is where the adapter is set.
     */
    public void refreshList() {
        adapter.notifyDataSetChanged();
    }

}
