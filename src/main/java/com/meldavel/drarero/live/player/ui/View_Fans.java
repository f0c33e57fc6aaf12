/*
 * Shows a paged list of users for one user id, either its followers or the accounts it follows,
 * chosen by the isFans argument. onCreate reads the arguments, and onViewCreated finds the views
 * and calls setupList. setupList builds the adapter with a count header, shows the loading state
 * and sends the first request. Responses are handled in onDataLoaded and onRequestError, which
 * switch between the list and the empty view through the numeric codes of showState. nextCursor is
 * the shared paging state: loadMore sends it, each successful response replaces it, and reload and
 * bus events reset it to empty.
 */
package com.meldavel.drarero.live.player.ui;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.meldavel.drarero.live.MiroRoTVApp;
import com.meldavel.drarero.live.R;
import com.meldavel.drarero.live.event.NamedFlag;
import com.meldavel.drarero.live.constants.PlayRecord;
import com.meldavel.drarero.live.constants.ApiResponse;
import com.meldavel.drarero.live.myhttp.UserParser;
import com.meldavel.drarero.live.myhttp.HttpManager;
import com.meldavel.drarero.live.ui.View_Base;
import com.meldavel.drarero.live.utils.ActivityNavigator;
import com.meldavel.drarero.live.utils.KasUtil;
import com.meldavel.drarero.live.widget.EmptyLoadingView;
import com.meldavel.drarero.live.widget.PullToRefreshRecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import tv.miroro.zues.toolkit.rx.rxbus.annotation.Subscribe;
import tv.miroro.zues.bus.EventBus;
import tv.miroro.zues.utils.StringUtils;
import tv.miroro.zues.utils.ToastUtils;
import tv.miroro.zues.utils.ScreenUtils;
import tv.miroro.zues.widget.adapterview.PositionClickListener;
import tv.miroro.zues.widget.adapterview.recyclerview.adapter.CommonRecyclerViewAdapter;
import tv.miroro.zues.widget.adapterview.recyclerview.adapter.HeaderFooterAdapter;
import tv.miroro.zues.widget.fresco.FrescoThumbnailView;

public class View_Fans extends View_Base {
    public String userId;
    public boolean isFans;
    /**
     * Paging cursor sent with every request. An empty value means the first page, which makes
     * onDataLoaded clear items before adding. After each parsed success it is replaced by
     * response.tag, even when that page is empty.
     */
    private String nextCursor = "";
    /**
     * The adapter is built over this same list, so adding to it and calling notifyDataSetChanged
     * is what updates the rows.
     */
    private List<PlayRecord> items = new ArrayList<>();
    public PullToRefreshRecyclerView fansList;
    public EmptyLoadingView emptyView;
    public TextView countText;
    private CommonRecyclerViewAdapter<PlayRecord> adapter;

    /**
     * Set back to true by onSubscribeEvent and cleared the next time showState(2) runs.
     */
    protected boolean firstLoad = true;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();

        // The fragment must be created with an arguments bundle. Without one, getArguments()
        // returns null and these lines throw.
        userId = getArguments().getString("mUserId");
        isFans = getArguments().getBoolean("mbFans");

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // Inflated with no parent, so the layout's root does not take layout params from a
        // container.
        contentView = inflater.inflate(R.layout.activity_my_follows, null);
        return contentView;
    }

    private View contentView;

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The views are looked up and the first request is sent only in the main process while the
        // activity is alive. Otherwise fansList, emptyView and adapter stay null.
        if (MiroRoTVApp.isMainProcess && context != null && !((Activity) context).isFinishing()) {
            fansList = (PullToRefreshRecyclerView) view.findViewById(R.id.lv_list);
            emptyView = (EmptyLoadingView) view.findViewById(R.id.emptyview);
            setupList();

        }
    }

    private void setupList() {
        // Row clicks come in as adapter positions that include the header, so they are mapped back
        // to indexes in items before use.
        adapter = new CommonRecyclerViewAdapter<PlayRecord>(items, R.layout.list_fans_item, new PositionClickListener() {
            @Override
            public void onPositionClick(View view, int position) {
                // the list has a header row, so shift the position by one
                int pos = position - 1;
                if (items != null && pos >= 0 && pos < items.size()) {
                    // Tracking data for the profile screen, opened for the clicked row's uid with
                    // the viewed userId.
                    JSONObject clickObj = KasUtil.toJsonObject("_fromView", "7", "categoryname", "粉丝列表");
                    ActivityNavigator.showUserProfile(context, clickObj, null, items.get(pos).uid, userId, true, "2");
                }
            }
        }) {
            @Override
            public void bind(CommonRecyclerViewAdapter.ViewHolder holder, PlayRecord item) {
                FrescoThumbnailView iv_avatar = (FrescoThumbnailView) holder.getView(R.id.iv_avatar);
                iv_avatar.setTapToRetry(false);

                int defRes = R.drawable.default_user_icon;
                // The gender flag is carried in the gender field. Any other value, including null,
                // gets the male icon.
                if (item.gender != null && item.gender.equals("female")) {
                    defRes = R.drawable.default_user_icon_f;
                }
                // Loads item.title into the avatar, falling back to the gender-based default
                // drawable.
                iv_avatar.loadFallback(item.title, defRes);

                TextView tv = (TextView) holder.getView(R.id.tv_nickname);
                int sex = R.drawable.user_man_big;
                if (item.gender != null && item.gender.equals("female")) {
                    sex = R.drawable.user_female_big;
                }
                // Puts the gender icon in the right-hand slot of the nickname, after the text, and
                // spaces it by a dimension resource.
                tv.setCompoundDrawablesWithIntrinsicBounds(null, null,
                        ContextCompat.getDrawable(context, sex), null);
                tv.setCompoundDrawablePadding(context.getResources().getDimensionPixelSize(
                        R.dimen.subc_clist_spac_h_tittle));
                // The nickname text comes from the cover field of the record.
                tv.setText(item.cover);

                String gameName = item.signature;
                // When gameName is empty, this shows the user id instead, e.g. uid 1234 shows
                // "ID: 1234".
                holder.setText(R.id.tv_autograph, StringUtils.isEmpty(gameName) ? "ID: " + item.uid : gameName);
            }
        };

        // Inflated against fansList so its layout params resolve, but not attached, because
        // HeaderFooterAdapter adds it as the first row. That header row is why click positions are
        // offset by one.
        View header = LayoutInflater
                .from(context)
                .inflate(R.layout.im_header_contact_list, fansList, false);
        countText = (TextView) header.findViewById(R.id.tv_contact_count);

        HeaderFooterAdapter headFooterAdapter = new HeaderFooterAdapter(adapter);
        fansList.setAdapter(headFooterAdapter);
        headFooterAdapter.addHeader(header);

        // With no item animator, full notifyDataSetChanged calls redraw the rows without change
        // animations.
        fansList.getRecyclerView().setItemAnimator(null);
        fansList.setOnRefreshListener(swipeRefreshListener);
        fansList.setOnLoadMoreListener(recyclerRefreshListener);

        // Starts in the loading state. When offline, it switches to the no-network state and sends
        // no request.
        showState(1);
        if (ScreenUtils.isNetworkAvailable()) {
            // The same isFans choice of endpoint is repeated in loadMore, reload and
            // onSubscribeEvent.
            if (isFans)
                HttpManager.getInstance().getFans(userId, nextCursor, dataCallback);
            else
                HttpManager.getInstance().getSubscriptions(userId, nextCursor, dataCallback);
        } else {
            showState(3);
        }
        EventBus.register(this);
    }

    @Override
    public void onDestroyView() {
        // Balances the EventBus.register call made at the end of setupList.
        EventBus.unregister(this);
        super.onDestroyView();
    }

    @Override
    protected void onNetworkError() {
        // During a pull refresh the refresh indicator stays, and no loading view is shown.
        if (refreshing == false) {
            showLoading();
        }
    }

    @Override
    protected void onRequestError(int errCode, String errMsg) {
        // showState(2) runs first so a pending pull refresh is completed. With no rows the empty
        // state (6) replaces the list. Otherwise the rows stay, load-more is re-enabled, and a
        // toast shows the message or the network-busy text.
        showState(2);
        if (items.size() == 0) {
            showState(6);
        } else {
            fansList.setLoadMoreEnabled(true, true);
            if (StringUtils.isEmpty(errMsg)) {
                errMsg = this.context.getString(R.string.s_network_busy);
            }
            ToastUtils.showShort(context, errMsg);
        }
    }

    @Override
    protected void onDataLoaded(JSONObject json) {
        showState(2);
        // A null body is handled as error -1 with no message.
        if (json == null) {
            onRequestError(-1, null);
            return;
        }

        // count is read from data.count and defaults to 0. getQuantityString picks the plural form
        // for count and also formats it in, so count 1 uses the singular form.
        int count = 0;
        JSONObject json2 = json.optJSONObject("data");
        if (json2 != null) {
            count = json2.optInt("count", 0);
        }
        if (isFans)
            countText.setText(context.getResources().getQuantityString(R.plurals.total_fans, count, count));
        else
            countText.setText(context.getResources().getQuantityString(R.plurals.total_subscrite, count, count));
        ApiResponse response = UserParser.parseFollowList(json);
        if (response.code == 0 && response.data != null) {

            // First page: old rows are dropped so the response replaces them rather than
            // appending.
            if (StringUtils.isEmpty(nextCursor)) {
                items.clear(); //头页先清空
            }
            List<PlayRecord> data = (List<PlayRecord>) response.data;
            // An empty page after earlier rows means the end is reached, so load-more is turned
            // off. An empty first page goes to onRequestError(-2, ""), which finds items empty and
            // shows state 6.
            if (StringUtils.isEmpty(data)) {
                if (items.size() > 0) {
                    ToastUtils.showShort(context, R.string.str_nomoredata);
                    fansList.setLoadMoreEnabled(false, false);
                } else {
                    onRequestError(-2, "");
                }
            } else {
                if (refreshing) {
                    items.clear();//重置一下
                }
                items.addAll(data);
                fansList.setLoadMoreEnabled(true, false);
                adapter.notifyDataSetChanged();
            }
            // Saved for the next loadMore call.
            nextCursor = response.tag;
        } else {
            onRequestError(response.code, response.message);
        }
    }

    @Override
    protected void loadMore() {
        // Offline: load-more is re-enabled and a toast is shown, with no request and no change to
        // the cursor.
        if (!ScreenUtils.isNetworkAvailable()) {
            //无网络
            fansList.setLoadMoreEnabled(true, true);
            ToastUtils.showShort(context, R.string.s_no_available_network);
            return;
        }
        if (isFans)
            HttpManager.getInstance().getFans(userId, nextCursor, dataCallback);
        else
            HttpManager.getInstance().getSubscriptions(userId, nextCursor, dataCallback);
    }

    @Override
    protected void reload() {
        // Resetting the cursor makes the response count as a first page, so onDataLoaded clears
        // the old rows.
        nextCursor = "";
        if (ScreenUtils.isNetworkAvailable()) {
            //网络可用
            if (isFans)
                HttpManager.getInstance().getFans(userId, nextCursor, dataCallback);
            else
                HttpManager.getInstance().getSubscriptions(userId, nextCursor, dataCallback);
        } else {
            // Offline: the pull-refresh indicator is stopped and a toast is shown.
            finishRefresh();
            ToastUtils.showShort(context, R.string.s_no_available_network);
        }
    }

    @Override
    public void releaseResources() {
        // Drops view and data references. The list is cleared before being nulled.
        fansList = null;
        emptyView = null;
        countText = null;
        if (items != null) {
            items.clear();
            items = null;
        }
        adapter = null;
    }

    @Subscribe
    public void onSubscribeEvent(NamedFlag obj) {
        // Any NamedFlag event reloads the first page; the event's contents are not read.
        if (isActivityInvalid())
            return;
        firstLoad = true;
        nextCursor = "";
        if (isFans)
            HttpManager.getInstance().getFans(userId, nextCursor, dataCallback);
        else
            HttpManager.getInstance().getSubscriptions(userId, nextCursor, dataCallback);
    }

    /**
     * Codes: 1 loading, 2 show list, 3 no network, 4 error, 5 not logged in, 6 empty list; other
     * values do nothing. State 2 also refreshes the adapter and ends a pending pull refresh. Every
     * code reads fansList and emptyView, which are only set once setupList has run.
     */
    public void showState(int state) {

        switch (state) {
            case 2:
                fansList.setVisibility(View.VISIBLE);
                emptyView.setState(EmptyLoadingView.STATE_HIDDEN);
                adapter.notifyDataSetChanged();
                if (firstLoad) {
                    emptyView.setState(EmptyLoadingView.STATE_HIDDEN);
                    firstLoad = false;
                }
                if (refreshing) {
                    fansList.refreshComplete();
                    refreshing = false;
                }
                break;
            case 1:
                fansList.setVisibility(View.GONE);
                emptyView.setState(EmptyLoadingView.STATE_LOADING);
                break;
            case 6:
                fansList.setVisibility(View.GONE);
                emptyView.setState(EmptyLoadingView.STATE_NO_VIDEO);
                break;
            case 3:
                fansList.setVisibility(View.GONE);
                emptyView.setState(EmptyLoadingView.STATE_NO_NETWORK);
                break;
            case 4:
                fansList.setVisibility(View.GONE);
                emptyView.setState(EmptyLoadingView.STATE_ERROR);
                break;
            case 5:
                fansList.setVisibility(View.GONE);
                emptyView.setState(EmptyLoadingView.STATE_NOT_LOGGED_IN);
                break;
            default:
                break;
        }
    }

}
