package com.meldavel.drarero.live.view.fragment.systemmsg;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.meldavel.drarero.live.R;
import com.meldavel.drarero.live.constants.ListItem;
import com.meldavel.drarero.live.constants.PlayRecord;
import com.meldavel.drarero.live.presenter.message.FollowPresenter;
import com.meldavel.drarero.live.utils.KasUtil;
import com.meldavel.drarero.live.view.base.BaseFragment;
import com.meldavel.drarero.live.widget.EmptyLoadingView;
import com.meldavel.drarero.live.widget.SubscribeButton;

import tv.miroro.zues.utils.ToastUtils;
import tv.miroro.zues.widget.adapterview.LoadMoreListener;
import tv.miroro.zues.widget.adapterview.PositionClickListener;
import tv.miroro.zues.widget.adapterview.RefreshListener;
import tv.miroro.zues.widget.adapterview.recyclerview.adapter.CommonRecyclerViewAdapter;
import tv.miroro.zues.widget.adapterview.recyclerview.view.PtrRefreshRecyclerView;

/**
 * My fans, each with a follow-back button, loaded page by page through FollowPresenter.
 */
public class SystemMsgFollowFragment extends BaseFragment {
    private FollowPresenter presenter;
    private PtrRefreshRecyclerView recyclerView;
    private EmptyLoadingView emptyView;
    private CommonRecyclerViewAdapter<PlayRecord> adapter;
    /**
     * True when opened as a page of its own (RoomInfoActivity), false inside the message screen.
     */
    private boolean standalone;
    private boolean refreshing;

    public static SystemMsgFollowFragment newInstance(boolean standalone) {
        SystemMsgFollowFragment fragment = new SystemMsgFollowFragment();
        Bundle args = new Bundle();
        args.putBoolean("standalone", standalone);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        standalone = getArguments() != null && getArguments().getBoolean("standalone");
        presenter = new FollowPresenter();
    }

    @Override
    protected View createView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View content = inflater.inflate(R.layout.fragment_single_recyclerview_without_title, container, false);
        recyclerView = (PtrRefreshRecyclerView) content.findViewById(R.id.recycler_view);
        emptyView = (EmptyLoadingView) content.findViewById(R.id.empty_view);
        recyclerView.setUpDefault();
        adapter = new CommonRecyclerViewAdapter<PlayRecord>(presenter.items, R.layout.item_system_msg_follow, new PositionClickListener() {
            @Override
            public void onPositionClick(View v, int position) {
                PlayRecord record = presenter.items.get(position);
                ListItem item = new ListItem();
                item.type = "5";
                item.targetKey = record.uid;
                KasUtil.openListItem(context, item, KasUtil.toJsonObject("_fromView", "17"));
            }
        }) {
            @Override
            public void bind(CommonRecyclerViewAdapter.ViewHolder holder, final PlayRecord item) {
                holder.setImage(R.id.ft_icon_header, item.cover, R.drawable.default_user_icon, 0, 0)
                        .setText(R.id.tv_nickname, item.title)
                        .setText(R.id.tv_live_desc, item.signature);
                holder.getView(R.id.follow_ll_living).setVisibility(item.isLive ? View.VISIBLE : View.GONE);
                SubscribeButton followButton = (SubscribeButton) holder.getView(R.id.sb_follow_add);
                followButton.setState(item.subscribeState == 0 ? 0 : 1);
                followButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        presenter.followItem(item);
                    }
                });
            }
        };
        recyclerView.setAdapter(adapter);
        recyclerView.setRefreshListener(new RefreshListener() {
            @Override
            public void onRefresh() {
                refreshing = true;
                presenter.loadFollowList(true);
            }
        });
        recyclerView.setLoadMoreListener(new LoadMoreListener() {
            @Override
            public void onLoadMore() {
                presenter.loadFollowList(false);
            }
        });
        emptyView.setOnEmptyClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.loadFollowList(true);
            }
        });
        presenter.attachView(this);
        return content;
    }

    @Override
    protected void initViews() {
        presenter.loadFollowList(true);
    }

    @Override
    public void onDestroyView() {
        presenter.detachView();
        super.onDestroyView();
    }

    @Override
    public void showViewState(int state) {
        switch (state) {
            case 1:
                if (!refreshing && presenter.items.isEmpty()) {
                    recyclerView.setVisibility(View.GONE);
                    emptyView.setState(EmptyLoadingView.STATE_LOADING);
                }
                break;
            case 2:
                if (refreshing) {
                    recyclerView.stopRefresh();
                    refreshing = false;
                }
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
                emptyView.setState(state);
                break;
            case 7:
                ToastUtils.showShort(context, R.string.str_nomoredata);
                recyclerView.setLoadMoreEnabled(false);
                break;
            default:
                break;
        }
    }

    /**
     * The first page arrived: the list is shown in place of the empty view.
     */
    public void openFollowTab() {
        recyclerView.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);
    }

    /**
     * The page list changed.
     */
    public void refreshList() {
        adapter.notifyDataSetChanged();
    }

    public void onSubscribeResult(boolean success, int index, int code, String message) {
        if (isContextGone()) {
            return;
        }
        if (success) {
            adapter.notifyItemChanged(index);
            ToastUtils.showShort(context, R.string.subscribe_success);
        } else {
            showRequestError(false, code, message);
        }
    }

    public String getSourceTag() {
        return standalone ? "my_fans" : "system_msg";
    }
}
