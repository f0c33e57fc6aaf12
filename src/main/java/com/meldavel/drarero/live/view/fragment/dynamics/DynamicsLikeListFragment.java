/*
 * Shows a pull-to-refresh list of the users who liked one timeline entry. The entry id arrives
 * through the newInstance arguments and goes to a DynamicsLikePresenter in onCreate. createView
 * binds rows from presenter.likes, wires the refresh, load-more, retry and back actions, and
 * attaches the fragment to the presenter. initViews then starts the first load unless the network
 * is down. The presenter reports progress through showViewState, and the loadingMore and
 * showEmptyView flags decide whether a load shows the full loading view or only the
 * pull-to-refresh indicator.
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
import com.meldavel.drarero.live.presenter.dynamics.DynamicsLikePresenter;
import com.meldavel.drarero.live.constants.ListItem;
import com.meldavel.drarero.live.constants.TimeLineLikeBean;
import com.meldavel.drarero.live.utils.KasUtil;
import com.meldavel.drarero.live.view.base.BaseFragment;
import com.meldavel.drarero.live.widget.EmptyLoadingView;

import java.util.List;

import org.json.JSONObject;

import tv.miroro.zues.utils.NumberFormatUtils;
import tv.miroro.zues.utils.ToastUtils;
import tv.miroro.zues.utils.StringUtils;
import tv.miroro.zues.utils.ScreenUtils;
import tv.miroro.zues.widget.span.SpanBuilder;
import tv.miroro.zues.widget.adapterview.LoadMoreListener;
import tv.miroro.zues.widget.adapterview.PositionClickListener;
import tv.miroro.zues.widget.adapterview.RefreshListener;
import tv.miroro.zues.widget.adapterview.recyclerview.adapter.CommonRecyclerViewAdapter;
import tv.miroro.zues.widget.adapterview.recyclerview.view.PtrRefreshRecyclerView;
import tv.miroro.zues.widget.fresco.ThumbnailSizes;

/**
 * 点赞的人
 */
public class DynamicsLikeListFragment extends BaseFragment {

    private PtrRefreshRecyclerView recyclerView;
    private EmptyLoadingView emptyView;
    private CommonRecyclerViewAdapter<TimeLineLikeBean> adapter;
    private DynamicsLikePresenter presenter;

    /**
     * True only while a pull-to-refresh started in onRefresh is pending; state 2 resets it to
     * false.
     */
    private boolean loadingMore = false;
    /**
     * Stays true until the first state 2. While it is true, state 1 hides the list behind the
     * loading view. The retry click sets it back to true so a retry shows the loading view again.
     */
    private boolean showEmptyView = true;

    /**
     * onCreate reads the id back under the same "timelineId" key, so the fragment needs these
     * arguments; without them getArguments() is null.
     */
    public static DynamicsLikeListFragment newInstance(String timelineId) {
        DynamicsLikeListFragment fragment = new DynamicsLikeListFragment();
        Bundle args = new Bundle();
        args.putString("timelineId", timelineId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The presenter must exist before createView, because the adapter there is built over
        // presenter.likes.
        presenter = new DynamicsLikePresenter(getArguments().getString("timelineId"));
    }

    @Override
    protected View createView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_single_recyclerview_with_title, container, false);
        TextView tittle_name = (TextView) root.findViewById(R.id.tittle_name);
        tittle_name.setText(context.getString(R.string.like_list_tilte));

        recyclerView = (PtrRefreshRecyclerView) root.findViewById(R.id.recycler_view);
        emptyView = (EmptyLoadingView) root.findViewById(R.id.empty_view);
        recyclerView.setUpDefault();

        // The adapter and the click handler both read presenter.likes, so a clicked position
        // indexes the same list the rows were bound from.
        adapter = new CommonRecyclerViewAdapter<TimeLineLikeBean>(presenter.likes, R.layout.item_like_list, new PositionClickListener() {
            @Override
            public void onPositionClick(View view, int position) {
                List<TimeLineLikeBean> likes = presenter.likes;
                // Positions outside the current list are ignored rather than indexed.
                if (position >= 0 && position < likes.size()) {
                    TimeLineLikeBean timeLineLikeBean = likes.get(position);
                    ListItem listItem = new ListItem();
                    // Opens the liker's profile: the item is typed "5" with the user's uid as
                    // target, and the extra JSON passes "_fromView" "7" and a category name
                    // unchanged.
                    listItem.targetKey = timeLineLikeBean.user.uid;
                    listItem.type = "5";
                    JSONObject jsonObject = KasUtil.toJsonObject("_fromView", "7", "categoryname", "赞过的人");
                    KasUtil.openListItem(context, listItem, jsonObject);
                }
            }
        }) {
            @Override
            public void bind(ViewHolder holder, TimeLineLikeBean data) {

                int placeholder = R.drawable.default_user_icon;
                int userLabel =  R.drawable.user_man_big;
                // Only the exact value "female" selects the female placeholder and badge; any
                // other gender, null included, keeps the male defaults.
                if ("female".equals(data.user.gender)) {
                    placeholder = R.drawable.default_user_icon_f;
                    userLabel =  R.drawable.user_female_big;
                }

                // An empty signature falls back to the default autograph string.
                String autograph = StringUtils.isEmpty(data.user.signature) ? context.getString(R.string.profile_default_autograph) : data.user.signature;
                holder.setImage(R.id.iv_image, data.user.avatar, placeholder, ThumbnailSizes.CoverSize.WIDTH, ThumbnailSizes.CoverSize.WIDTH)
                        .setText(R.id.tv_bottom, autograph)
                        .setText(R.id.tv_time, NumberFormatUtils.formatTime(data.likeTime));


                TextView nameView = (TextView) holder.getView(R.id.tv_name);
                SpanBuilder spanBuilder = new SpanBuilder();
                // The name row is the nickname followed by the gender badge drawn inline.
                spanBuilder.append(data.user.nickname).appendDrawable(context, userLabel);
                nameView.setText(spanBuilder);
            }
        };
        recyclerView.setAdapter(adapter);
        recyclerView.setLoadMoreListener(new LoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Load-more passes false and leaves loadingMore unset, so its state 1 shows the
                // loading view only if no load has succeeded yet.
                presenter.loadLikes(false);
            }
        });
        recyclerView.setRefreshListener(new RefreshListener() {
            @Override
            public void onRefresh() {
                // Marks the request as pull-to-refresh, so state 1 keeps the list and state 2
                // calls stopRefresh and clears the flag.
                loadingMore = true;
                presenter.loadLikes(true);
            }
        });

        emptyView.setOnEmptyClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resetting showEmptyView makes the next state 1 replace the empty view with the
                // loading view.
                showEmptyView = true;
                presenter.loadLikes(true);
            }
        });


        root.findViewById(R.id.back_icon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The back icon requires the hosting context to be an Activity, which it finishes.
                Activity activity = (Activity) context;
                activity.finish();
            }
        });
        // Attached last, once every field that showViewState touches is assigned.
        presenter.attachView(this);
        return root;
    }

    @Override
    protected void initViews() {


        // 检查网络状态
        if (!ScreenUtils.isNetworkAvailable()) {
            // With no network, the empty view goes straight to state 3 and no request is sent; a
            // later retry click loads instead.
            showViewState(3);
            return;
        }

        presenter.loadLikes(true);
    }


    @Override
    public void onDestroyView() {
        // Detaches from the presenter before the base class tears down the view.
        presenter.detachView();

        super.onDestroyView();
    }

    @Override
    public void showViewState(int what) {
        // States 1 and 2 bracket a load. States 3 to 6 pass through to EmptyLoadingView. 7 and 8
        // turn load-more off and on. Any other value is ignored.
        switch (what) {
            case 1:
                if (loadingMore) {
                    return;
                }
                if (showEmptyView) {
                    recyclerView.setVisibility(View.GONE);
                    emptyView.setState(EmptyLoadingView.STATE_LOADING);
                }
                break;
            case 2:
                if (loadingMore) {
                    recyclerView.stopRefresh();
                    loadingMore = false;
                }
                // After the first success, later plain loads leave the list visible instead of
                // swapping in the loading view.
                showEmptyView = false;
                recyclerView.setVisibility(View.VISIBLE);
                emptyView.setVisibility(View.GONE);
                recyclerView.showLoading();
                break;
            case 3:
            case 4:
            case 5:
            case 6: {
                recyclerView.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
                // The state number is forwarded unchanged as the EmptyLoadingView state.
                emptyView.setState(what);
                break;
            }
            case 7:
                ToastUtils.showShort(context, R.string.str_nomoredata);
                // State 7 shows a no-more-data toast and stops further load-more calls until a
                // state 8 arrives.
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
    protected void onCleanup() {
        // After this, refreshList and showViewState must not run, since they dereference these
        // fields.
        recyclerView = null;
        emptyView = null;
        adapter = null;
        presenter = null;
    }

    public void refreshList() {
        // Redraws every row from the current contents of presenter.likes.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void showRequestError(boolean enable, int code, String msg) {
        super.showRequestError(enable, code, msg);
        // A disabled error stops the pull-to-refresh indicator; the null check covers calls that
        // arrive after onCleanup.
        if (!enable && recyclerView != null) {
            recyclerView.stopRefresh();
        }
    }
}
