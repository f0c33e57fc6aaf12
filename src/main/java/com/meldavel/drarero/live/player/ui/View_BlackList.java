/*
 * Shows one user's blacklist as a paged pull-to-refresh list, with a header row holding an add
 * button and one row per blocked user with a remove control. init inflates the layout, binds the
 * views, builds the adapter and wires one shared ResultCallback plus refresh and load-more
 * listeners. load, refresh and loadMore all send the same getBlacklist request, and the callback
 * routes to onRequestStart, onLoadSuccess or onLoadError. The fields refreshing, reloading,
 * pageToken and count decide whether a page replaces or extends items, and whether an error shows
 * the empty state or a toast. Adding or removing a user goes through BlackListCallback, which
 * triggers a full refresh on success; init must run before load.
 */
package com.meldavel.drarero.live.player.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.NestedScrollView;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.meldavel.drarero.live.R;
import com.meldavel.drarero.live.constants.BillBoardItem;
import com.meldavel.drarero.live.constants.ApiResponse;
import com.meldavel.drarero.live.myhttp.HttpManager;
import com.meldavel.drarero.live.myhttp.ManagerParser;
import com.meldavel.drarero.live.myhttp.ResultCallback;
import com.meldavel.drarero.live.ui.BaseRecyclerAdapter;
import com.meldavel.drarero.live.utils.ActivityNavigator;
import com.meldavel.drarero.live.utils.KasUtil;
import com.meldavel.drarero.live.utils.ItemViewHolder;
import com.meldavel.drarero.live.widget.PullToRefreshRecyclerView;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import tv.miroro.zues.utils.ScreenUtils;
import tv.miroro.zues.utils.StringUtils;
import tv.miroro.zues.widget.adapterview.PositionClickListener;
import tv.miroro.zues.widget.animation.AnimationImageView;
import tv.miroro.zues.widget.fresco.FrescoThumbnailView;
import tv.miroro.zues.widget.kpswitch.util.KeyboardUtils;
import tv.miroro.zues.widget.sweetalert.SweetAlertDialog;

public class View_BlackList extends RelativeLayout {

    private static final String TAG = View_BlackList.class.getSimpleName();
    /**
     * load returns at once while this is set; init clears it and load sets it before sending the
     * request.
     */
    protected boolean loading = false;
    PullToRefreshRecyclerView list;
    protected BaseRecyclerAdapter adapter;
    RelativeLayout emptyLayout;
    ImageView emptyImage;
    protected ResultCallback callback;
    NestedScrollView scrollView;
    TextView emptyText;
    AnimationImageView loadingView;
    /**
     * Rows gathered across pages; the adapter is handed this same list, so list position p (p >=
     * 1) shows items[p - 1].
     */
    private ArrayList<BillBoardItem> items;
    /**
     * Paging cursor taken from result.tag of the last successful page; null requests the first
     * page, and refresh resets it to null.
     */
    private String pageToken = null;
    /**
     * Set while a pull-to-refresh or a refresh after add/remove is in progress; onRequestStart
     * then zeroes count, and stopRefreshing ends the spinner and clears it.
     */
    protected boolean refreshing = false;
    protected SwipeRefreshLayout.OnRefreshListener refreshListener;
    protected PullToRefreshRecyclerView.OnLoadMoreListener loadMoreListener;
    /**
     * Row count given to the adapter: items plus one header row, so 0 means nothing has loaded
     * yet; onLoadError uses 0 to pick the empty state over a toast.
     */
    protected int count = 0;
    /**
     * Set by refresh so the next non-empty page replaces items instead of appending; cleared after
     * every success or error.
     */
    private boolean reloading = false;
    /**
     * Owner whose blacklist is shown; sent with every list, ban and unban request.
     */
    private String uid;

    public Context context;

    /**
     * Only stores the context; nothing is inflated until init is called.
     */
    public View_BlackList(Context context) {
        super(context);
        this.context = context;
    }

    public View_BlackList(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    /**
     * Does nothing until init has bound list.
     */
    public void setRefreshing(boolean isRefreshing) {
        if (list != null) {
            list.setRefreshing(isRefreshing);
        }
    }

    /**
     * Looks up the list and empty-state views in the inflated layout; tapping the empty-state
     * image retries through refresh.
     */
    private void bindViews(View view) {
        list = (PullToRefreshRecyclerView) view.findViewById(R.id.lv_list);
        scrollView = (NestedScrollView) view.findViewById(R.id.nsv);
        emptyLayout = (RelativeLayout) view.findViewById(R.id.rl_empty);
        emptyImage = (ImageView) view.findViewById(R.id.iv_empty);
        emptyImage.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                refresh();
            }
        });
        loadingView = (AnimationImageView) view.findViewById(R.id.iv_loading);
        emptyText = (TextView) view.findViewById(R.id.tv_empty);
    }

    /**
     * Must run before load: it inflates the layout into this view, then binds views before list is
     * used. The callback and listeners are built only when still null, so a value set earlier is
     * kept.
     */
    public void init(String uid) {
        View view = LayoutInflater.from(context).inflate(R.layout.view_contribute_list, this, true);
        bindViews(view);
        this.uid = uid;
        loading = false;
        adapter = new BlackListAdapter(context);
        if (callback == null) {
            callback = new ResultCallback() {
                @Override
                public void onStart() {
                    onRequestStart();
                }

                @Override
                public void onSuccess(String response, JSONObject responseHeaders) {
                    // onLoadSuccess parses the JSONObject argument, not the response string.
                    onLoadSuccess(responseHeaders);

                }

                @Override
                public void onFailure(int statusCode, String content) {
                    onLoadError(statusCode, null);
                }
            };
        }

        // The scroll view holding the loading and empty-state views is shown by the list when the
        // adapter has no rows.
        list.setEmptyView(scrollView);
        list.setAdapter(adapter);
        // Without an item animator, notifyDataSetChanged redraws rows without change animations.
        list.getRecyclerView().setItemAnimator(null);
        if (refreshListener == null) {
            refreshListener = new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    // Marks the refresh as pull-started so onRequestStart resets count and
                    // stopRefreshing later ends the spinner.
                    refreshing = true;
                    refresh();
                }
            };
        }
        if (loadMoreListener == null) {
            loadMoreListener = new PullToRefreshRecyclerView.OnLoadMoreListener() {
                @Override
                public void onLoadMore() {
                    loadMore();
                }
            };
        }
        list.setOnRefreshListener(refreshListener);
        list.setOnLoadMoreListener(loadMoreListener);
    }

    /**
     * Empties the list to zero rows, then shows the spinner with the empty image and text hidden;
     * the loadingView check skips this when views are not bound or have been released.
     */
    protected void showLoading() {

        if (adapter != null) {
            adapter.setCount(0);
            adapter.notifyDataSetChanged();
        }
        if (loadingView != null) {
            emptyImage.setVisibility(View.GONE);
            loadingView.setVisibility(View.VISIBLE);
            emptyText.setText(context.getString(R.string.str_dialog_loading_content));
            emptyText.setVisibility(View.GONE);
        }
    }

    /**
     * Sends the first request with the current pageToken, which is null right after init.
     */
    public void load() {
        if (loading) {
            return;
        }
        showLoading();
        loading = true;
        if (ScreenUtils.isNetworkAvailable()) {
            HttpManager.getInstance().getBlacklist(callback, uid, pageToken, null);
        } else {
            // No request is sent; the no-network empty state is shown at once.
            showEmptyState(context.getString(R.string.s_no_available_network));
        }
    }

    /**
     * Picks the empty-state image by comparing errorText with known strings: no network gives the
     * no-wifi icon, the no-data family gives the no-video icon, the login family gives the
     * no-login icon, and anything else gives the unknown icon. Clickable images retry through the
     * listener set in bindViews; a null errorText keeps the previous image.
     */
    protected void showEmptyState(String errorText) {
        if (adapter != null) {
            adapter.setCount(0);
            adapter.notifyDataSetChanged();
        }
        if (loadingView != null) {
            if (errorText != null) {
                emptyText.setText(errorText);
                if (errorText.equals(context.getString(R.string.s_no_available_network))) {
                    emptyImage.setImageResource(R.drawable.no_wifi_busy_icon);
                } else if (errorText.equals(context.getString(R.string.str_nodata)) || errorText.equals(context.getString(R.string.str_nohistory)) ||
                        errorText.equals(context.getString(R.string.str_nolive)) || errorText.equals(context.getString(R.string.str_nosubscribe))) {
                    emptyImage.setClickable(true);
                    emptyImage.setImageResource(R.drawable.no_video_icon);
                } else if (errorText.equals(context.getString(R.string.str_inbox_login_notify)) || errorText.equals(context.getString(R.string.push_login)) ||
                        errorText.equals(context.getString(R.string.str_login_timeout))) {
                    emptyImage.setImageResource(R.drawable.no_login_icon);
                    emptyImage.setClickable(true);
                } else {
                    emptyImage.setImageResource(R.drawable.unknow_icon);
                    emptyImage.setClickable(true);
                }
            }
            // The text is hidden in every case, so only the image shows in place of the spinner.
            emptyText.setVisibility(View.GONE);
            emptyImage.setVisibility(View.VISIBLE);
            loadingView.setVisibility(View.GONE);
        }

    }

    /**
     * With no rows, an empty desc becomes a default message: code -2 gives str_nodata and the
     * no-video icon, any other code such as -1 gives s_network_busy and the unknown icon. With
     * rows already shown the list stays and only a toast appears.
     */
    protected void onLoadError(int code, String desc) {
        if (context == null) {
            return;
        }
        String errorText = desc;
        if (count == 0) {
            if (StringUtils.isEmpty(desc)) {
                errorText = context.getString(R.string.s_network_busy);
                if (code == -2) {
                    errorText = context.getString(R.string.str_nodata);
                }
            }

            showEmptyState(errorText);
        } else {
            // Load-more is set back with the same arguments loadMore uses when there is no
            // network, so another page can be asked for.
            list.setLoadMoreEnabled(true, true);
            errorText = StringUtils.isEmpty(desc) ? context.getString(R.string.s_network_busy) : desc;
            Toast.makeText(context, errorText, Toast.LENGTH_SHORT).show();
        }
        // Ends a pull-to-refresh spinner and clears reloading so a later page appends again.
        stopRefreshing();
        reloading = false;
    }

    // 异步请求完成进入该回调，解析异步请求结果并绑定视图
    protected void onLoadSuccess(JSONObject jsonObject) {
        if (context == null) {
            return;
        }
        if (null != jsonObject) {
            // Only responses with code 0 and non-null data are treated as pages; any other code
            // goes to onLoadError with the server message.
            ApiResponse result = ManagerParser.parseBillBoard(jsonObject);
            if (result.code == 0 && null != result.data) {
                ArrayList tmpItems = (ArrayList<BillBoardItem>) result.data;
                // The cursor is stored before the page is checked, so an empty page still updates
                // it.
                pageToken = result.tag;

                if (null != tmpItems && tmpItems.size() != 0) {
                    // On the first page items takes the parsed list itself; later pages are
                    // appended unless a refresh asked to replace them.
                    if (null == items) {
                        items = tmpItems;
                    } else {
                        if (reloading) {
                            items.clear();
                            count = 0;
                        }
                        items.addAll(tmpItems);
                    }
                    if (items != null) {
                        // One extra row for the header; for example 20 users give count 21, and
                        // positions 1 to 20 show items 0 to 19.
                        count = items.size() + 1;
                        ((BlackListAdapter) adapter).setItems(items);
                    }
                    setCount(count);
                    // Load-more is kept on after a page with rows.
                    list.setLoadMoreEnabled(true, false);
                } else {
                    // An empty page after rows exist means the end of the data. With no rows only
                    // the header row with the add button is shown, as in View_Manager.
                    if (count > 0) {
                        // Load-more is switched off after this message.
                        Toast.makeText(context, R.string.str_nomoredata, Toast.LENGTH_SHORT).show();
                        list.setLoadMoreEnabled(false, false);
                    } else {
                        // For example count 0 becomes 1, so only the header with the add button is
                        // drawn.
                        count++;
                        setCount(count);
                    }
                }
                stopRefreshing();

            } else {
                if (result.code == 401) {
                    // For 401 the error is shown first, then the login-timeout handling gets the
                    // server message.
                    onLoadError(result.code, result.message);
                    KasUtil.handleLoginTimeout(context, result.message);
                } else {
                    onLoadError(result.code, result.message);
                }
            }

        } else {
            // A null response body is reported as code -1, which shows the network-busy message
            // when no rows exist.
            onLoadError(-1, null);
        }
        reloading = false;

    }

    /**
     * Requests the page after pageToken; reloading stays false, so the result is appended to
     * items.
     */
    protected void loadMore() {
        if (ScreenUtils.isNetworkAvailable()) {
            HttpManager.getInstance().getBlacklist(callback, uid, pageToken, null);
        } else {
            // No request is sent; load-more is set back and a toast reports the missing network.
            list.setLoadMoreEnabled(true, true);
            Toast.makeText(context, R.string.s_no_available_network, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Runs when any list request starts. A refresh zeroes count so a failed refresh shows the
     * empty state instead of a toast; a first load with no rows shows the spinner.
     */
    protected void onRequestStart() {
        if (refreshing) {
            count = 0;
        } else if (count == 0) {
            showLoading();
        }
    }

    /**
     * Restarts from the first page: reloading makes the result replace items, and the null cursor
     * asks for the start of the list.
     */
    protected void refresh() {
        if (ScreenUtils.isNetworkAvailable()) {
            reloading = true;
            pageToken = null;
            HttpManager.getInstance().getBlacklist(callback, uid, pageToken, null);
        } else {
            // Without network no request is sent, so the spinner is ended here.
            stopRefreshing();
            Toast.makeText(context, R.string.s_no_available_network, Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Only acts after a refresh marked refreshing, so plain loads and load-more leave the list's
     * refresh state alone.
     */
    protected void stopRefreshing() {
        if (refreshing) {
            list.refreshComplete();
            refreshing = false;

        }
    }

    /**
     * Pushes the row count to the adapter and redraws every row.
     */
    protected void setCount(int count) {
        if (adapter != null) {
            adapter.setCount(count);
            adapter.notifyDataSetChanged();
        }
    }

    private OnClickListener addClickListener = new OnClickListener() {

        @Override
        public void onClick(View view) {

            // @formatter:off
            SweetAlertDialog dialog = new SweetAlertDialog(context, 6).setCancelClickListener(new SweetAlertDialog.SweetAlertClickListener() {

                @Override
                public void onClick(SweetAlertDialog sweetAlertDialog) {
                    if (sweetAlertDialog.getCurrentFocus() != null) {
                        KeyboardUtils.hideKeyboard(sweetAlertDialog.getCurrentFocus());
                    }
                    sweetAlertDialog.dismiss();
                }

            }).setConfirmClickListener(new SweetAlertDialog.SweetAlertClickListener() {

                @Override
                public void onClick(SweetAlertDialog sweetAlertDialog) {
                    if (sweetAlertDialog.getCurrentFocus() != null) {
                        KeyboardUtils.hideKeyboard(sweetAlertDialog.getCurrentFocus());
                    }

                    if (ScreenUtils.isNetworkAvailable()) {
                        // This local uid is the typed value of the user to block, while
                        // View_BlackList.this.uid is the owner.
                        String uid = sweetAlertDialog.getInputText();
                        // An empty value stops here before the dialog is dismissed, so it stays open
                        // for another try.
                        if (StringUtils.isEmpty(uid)) {
                            Toast.makeText(context, R.string.content_no_null, Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // Flag 1 makes BlackListCallback use the add messages.
                        HttpManager.getInstance().banUser(View_BlackList.this.uid, uid, new BlackListCallback(1));
                    } else {
                        Toast.makeText(context, R.string.s_no_available_network, Toast.LENGTH_SHORT).show();
                    }
                    // Reached with or without network, so the dialog closes after the no-network
                    // toast too.
                    sweetAlertDialog.dismissWithAnimation();
                }
            }).setCancelText(context.getString(R.string.alert_dialog_cancel)).setConfirmText(context.getString(R.string.alert_dialog_ok)).setTitleText(context.getString(R.string.str_add_blacklist_title)).setInputHint(context.getString(R.string.str_input_nickname1)).setContentText("");
            // @formatter:on

            if (context != null && !((android.app.Activity) context).isFinishing()) {
                // The context is cast to Activity, and the dialog is shown only while that
                // activity is not finishing.
                dialog.show();
            }
        }
    };


    /**
     * Remove handler for a row's delete control: the row's BillBoardItem comes from the tag set in
     * onBindViewHolder, and the user confirms before the unban request.
     */
    private OnClickListener deleteClickListener = new OnClickListener() {

        @Override
        public void onClick(View view) {

            Object tag = view.getTag(com.meldavel.drarero.live.R.id.tag_node);
            if (tag != null && tag instanceof BillBoardItem) {
                BillBoardItem data = (BillBoardItem) tag;

                // Despite its name this holds the nickname, used only in the confirmation text;
                // contributeUid is the id sent to the server.
                String uid = data.nickname;
                final String contributeUid = data.uid;
                String text = String.format(context.getString(R.string.str_dialog_delete_blacklist), uid);
                // @formatter:off
                SweetAlertDialog dialog = new SweetAlertDialog(context).setCancelClickListener(new SweetAlertDialog.SweetAlertClickListener() {

                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        sweetAlertDialog.dismiss();
                    }

                }).setConfirmClickListener(new SweetAlertDialog.SweetAlertClickListener() {

                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        // The dialog closes before the request, so it never waits for the result.
                        sweetAlertDialog.dismissWithAnimation();
                        if (ScreenUtils.isNetworkAvailable()) {
                            // Flag 0 selects the remove messages; unbanUser takes the callback
                            // first, unlike banUser.
                            HttpManager.getInstance().unbanUser(new BlackListCallback(0), View_BlackList.this.uid, contributeUid);
                        } else {
                            Toast.makeText(context, R.string.s_no_available_network, Toast.LENGTH_SHORT).show();
                        }
                    }
                }).setCancelText(context.getString(R.string.alert_dialog_cancel)).setConfirmText(context.getString(R.string.alert_dialog_ok)).setContentText(text);


                // @formatter:on
                dialog.getWindow().setLayout(ScreenUtils.getScreenSize(context).x - 2 * getResources().getDimensionPixelSize(R.dimen.alert_margin_h), ViewGroup.LayoutParams.WRAP_CONTENT);
                // Same guard as the add dialog: nothing is shown once the activity is finishing.
                if (context != null && !((android.app.Activity) context).isFinishing()) {
                    dialog.show();
                }
            }

        }
    };


    /**
     * Position 0 is always the header; other positions map to items[position - 1]. The row count
     * comes from setCount on the outer view, not from items.
     */
    private class BlackListAdapter extends BaseRecyclerAdapter {
        /**
         * Replaced by setItems with the outer view's list; it starts empty so the header-only case
         * has no rows to bind.
         */
        private ArrayList items = new ArrayList();

        public BlackListAdapter(Context context) {
            super(context);
        }


        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            super.onBindViewHolder(holder, position);
            if (position != 0) {
                // Skips positions beyond the list, as when count is 1 for the header and items is
                // empty.
                if (items == null || position - 1 >= items.size()) {
                    return;
                }
                BillBoardItem item = (BillBoardItem) items.get(position - 1);
                ItemViewHolder viewHolder = (ItemViewHolder) holder;
                setItemHeight(viewHolder, R.dimen.subc_list_height);
                FrescoThumbnailView thumbnail = (FrescoThumbnailView) viewHolder.findView(R.id.user_thumbnail);
                TextView tvDel = (TextView) viewHolder.findView(R.id.tv_del);
                TextView tvDesc = (TextView) viewHolder.findView(R.id.tv_desc);
                TextView tv = (TextView) viewHolder.findView(R.id.user_name);
                final TextView male = (TextView) viewHolder.findView(R.id.user_fans);
                if (tv != null) {
                    tv.setText(item.nickname);
                    if ("female".equals(item.gender)) {
                        // Female users get one gender icon and all others the other; bounds must
                        // be set because setCompoundDrawables uses the drawable's bounds, and the
                        // icon is placed after the name.
                        Drawable leftIcon = ContextCompat.getDrawable(context, R.drawable.user_female_big);
                        leftIcon.setBounds(0, 0, leftIcon.getMinimumWidth(), leftIcon.getMinimumHeight());
                        tv.setCompoundDrawables(null, null, leftIcon, null);
                    } else {
                        Drawable leftIcon = ContextCompat.getDrawable(context, R.drawable.user_man_big);
                        leftIcon.setBounds(0, 0, leftIcon.getMinimumWidth(), leftIcon.getMinimumHeight());
                        tv.setCompoundDrawables(null, null, leftIcon, null);
                    }
                    tv.setTextColor(context.getResources().getColor(R.color.kas_black));

                }
                if (male != null) {
                    male.setText("ID: " + item.uid);
                }
                if (tvDel != null) {
                    tvDel.setVisibility(View.VISIBLE);
                    // The item is stored as a tag so deleteClickListener can read it back from the
                    // clicked view.
                    tvDel.setTag(R.id.tag_node, item);
                    tvDel.setOnClickListener(deleteClickListener);
                }
                if (thumbnail != null) {
                    thumbnail.setTapToRetry(false);
                    // The placeholder avatar also follows gender when the image cannot be loaded.
                    thumbnail.loadFallback(item.avatar, (item.gender != null && item.gender.equals("female")) ? R.drawable.default_user_icon_f : R.drawable.default_user_icon);
                }
                if (tvDesc != null) {
                    // Rows without a description hide that line instead of leaving a blank space.
                    if (StringUtils.isEmpty(item.desc)) {
                        tvDesc.setVisibility(View.GONE);
                    } else {
                        tvDesc.setVisibility(View.VISIBLE);
                        tvDesc.setText(item.desc);
                    }

                }

            } else {
                // Header row: only the title is set here; the add button gets its listener in
                // createHolder.
                ItemViewHolder viewHolder = (ItemViewHolder) holder;
                setItemHeight(viewHolder, R.dimen.subc_list_height);
                TextView text = (TextView) viewHolder.findView(R.id.tv_content);
                text.setText(context.getString(R.string.str_del_blacklist_title));
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }

        /**
         * Gives a row a fixed height from a dimension resource by replacing its layout params.
         */
        private void setItemHeight(ItemViewHolder holder, int dimenId) {
            AbsListView.LayoutParams params = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            params.height = (int) context.getResources().getDimension(dimenId);
            holder.itemView.setLayoutParams(params);
        }

        /**
         * Header and rows get two view types, parsed from "-1" and "-2"; createHolder compares
         * with the same parsed values.
         */
        @Override
        public int getItemViewType(int position) {
            if (position == 0) {
                return StringUtils.parseInt("-1");
            }
            return StringUtils.parseInt("-2");
        }

        public void setItems(ArrayList items) {
            this.items = items;
        }

        public ItemViewHolder createHolder(ViewGroup parent, int viewType) {
            View v;
            if (viewType == StringUtils.parseInt("-1")) {
                // Layouts are inflated with no parent, and setItemHeight later sets their layout
                // params.
                v = inflater.inflate(R.layout.blacklist_header2, null);
                v.findViewById(R.id.btn_add).setOnClickListener(addClickListener);
            } else {
                v = inflater.inflate(R.layout.blacklist_item, null);
            }
            ItemViewHolder holder = new ItemViewHolder(v);
            // A tap on the header opens the add dialog; a tap on a row opens that user's profile
            // with fixed source values.
            holder.setItemClickListener(new PositionClickListener() {
                @Override
                public void onPositionClick(View view, int position) {
                    if (position == 0) {
                        addClickListener.onClick(view);
                    } else if (position > 0) {
                        // Shifts past the header, so position 1 reads items[0].
                        position = position - 1;
                        if (position < items.size()) {
                            BillBoardItem item = (BillBoardItem) items.get(position);
                            if (item != null) {
                                JSONObject commonObject = KasUtil.toJsonObject("_fromView", "7", "categoryname", "黑名单列表");
                                ActivityNavigator.showUserProfile(context, commonObject, null, item.uid, null, true, "");
                            }
                        }
                    }
                }
            });
            return holder;
        }
    }


    /**
     * Handles the result of an add or remove request; the code and message are read from the
     * JSONObject argument.
     */
    private class BlackListCallback implements ResultCallback {

        private int isDelete; // 0 删除，1 添加

        public BlackListCallback(int flag) {
            isDelete = flag;
        }


        @Override
        public void onStart() {

        }

        @Override
        public void onSuccess(String content, JSONObject responseHeaders) {
            // Returns early once the view is detached (context cleared) or the activity is
            // finishing.
            if (context == null || ((android.app.Activity) context).isFinishing()) {
                return;
            }
            String msg = "";
            try {
                if (responseHeaders.has("code")) {
                    int code = responseHeaders.getInt("code");
                    msg = responseHeaders.optString("message");
                    if (code == 0) {
                        if (isDelete == 0) {
                            Toast.makeText(context, context.getString(R.string.str_del_blacklist_success), Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(context, context.getString(R.string.str_add_success), Toast.LENGTH_SHORT).show();
                        }
                        // Marked as refreshing so onRequestStart resets count and the list reloads
                        // from the first page.
                        refreshing = true;
                        refresh();

                        // Returning here skips the failure toast below.
                        return;
                    } else if (code == 401) {
                        // After login-timeout handling, control falls through to the failure
                        // toast.
                        KasUtil.handleLoginTimeout(context, null);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // A missing or empty server message is replaced by the add or remove failure text.
            if (StringUtils.isEmpty(msg)) {
                if (isDelete == 0) {
                    msg = context.getString(R.string.str_del_blacklist_fail);
                } else {
                    msg = context.getString(R.string.str_add_fail);
                }
            }

            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onFailure(int errorCode, String errorMsg) {
            if (context == null || ((android.app.Activity) context).isFinishing()) {
                return;
            }
            if (isDelete == 0) {
                Toast.makeText(context, context.getString(R.string.str_del_blacklist_fail), Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(context, context.getString(R.string.str_add_fail), Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        addClickListener = null;
        deleteClickListener = null;
        if (items != null) {
            items.clear();
            items = null;
        }
        this.context = null;
        this.list = null;
        this.adapter = null;
        this.emptyLayout = null;
        this.emptyImage = null;
        this.scrollView = null;
        this.emptyText = null;
        this.loadingView = null;
    }

}
