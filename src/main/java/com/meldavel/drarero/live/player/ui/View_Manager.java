/*
 * Shows a room's managers in a pull-to-refresh list whose first row is an "add manager" header,
 * and lets the room creator add or remove managers through dialogs. setupList stores the room id,
 * builds the adapter and listeners, and starts the first fetch through
 * HttpManager.getRoomManagers. Each response passes through requestCallback into onDataLoaded or
 * onRequestFailed, which keep offset, managers and the adapter's row count in step. Add and delete
 * requests report back through ManageRequestCallback, which on success sets refreshing and calls
 * refresh so the list is fetched again. The context must be an Activity, because every callback
 * casts it to check isFinishing.
 */
package com.meldavel.drarero.live.player.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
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
import com.meldavel.drarero.live.constants.BillBoardState;
import com.meldavel.drarero.live.constants.ApiResponse;
import com.meldavel.drarero.live.myhttp.HttpManager;
import com.meldavel.drarero.live.myhttp.ManagerParser;
import com.meldavel.drarero.live.myhttp.ResultCallback;
import com.meldavel.drarero.live.ui.BaseRecyclerAdapter;
import com.meldavel.drarero.live.utils.ActivityNavigator;
import com.meldavel.drarero.live.utils.ItemViewHolder;
import com.meldavel.drarero.live.utils.KasUtil;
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

/**
 * Inflates its own layout into itself, so the host only needs to add the view and call setupList
 * with a room id.
 */
public class View_Manager extends RelativeLayout {
    private static final String TAG = "View_Manager";
    PullToRefreshRecyclerView recyclerView;
    ImageView emptyIcon;
    TextView emptyText;
    RelativeLayout emptyLayout;
    NestedScrollView scrollView;
    AnimationImageView loadingView;
    protected BaseRecyclerAdapter adapter;

    protected PullToRefreshRecyclerView.OnLoadMoreListener loadMoreListener;
    protected SwipeRefreshLayout.OnRefreshListener refreshListener;
    /**
     * When true, loadData returns without requesting. setupList clears it before its own loadData
     * call.
     */
    protected boolean isLoading = false;

    /**
     * Holds the items from the first successful load, and later loads are appended to it or
     * replace its contents. The adapter is given this same list through setItems, so both read the
     * same entries.
     */
    private ArrayList<BillBoardItem> managers;
    private String roomId;
    /**
     * Set by a pull-to-refresh gesture or by a successful add or delete. While set, onRequestStart
     * resets offset instead of showing the loading view, and stopRefresh ends the refresh
     * indicator.
     */
    protected boolean refreshing = false;
    // number of rows in the list, header row included
    protected int offset = 0;
    /**
     * Set only by refresh(). It tells onDataLoaded to clear the old list before adding the new
     * items, so a reload replaces rows instead of duplicating them. Both result paths clear it
     * again.
     */
    private boolean isReloading = false;
    public Context context;
    public View_Manager(Context context) {
        this(context, null);
    }

    /**
     * initView runs here, so the child views exist before setupList or setRefreshing can be
     * called.
     */
    public View_Manager(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }

    /**
     * Created once in setupList and reused for every manager-list request, both the first load and
     * each refresh.
     */
    protected ResultCallback requestCallback;

    /**
     * The null check matters after detach, because onDetachedFromWindow sets recyclerView to null.
     */
    public void setRefreshing(boolean b) {
        if (recyclerView != null) {
            recyclerView.setRefreshing(b);
        }
    }

    /**
     * Bound to each row's delete icon in onBindViewHolder. The row's BillBoardItem is read back
     * from the R.id.tag_node tag.
     */
    private View.OnClickListener deleteClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            Object tag = view.getTag(R.id.tag_node);
            if (tag != null && tag instanceof BillBoardItem) {
                BillBoardItem item = (BillBoardItem) tag;
                String nn = item.nickname;
                final String userId = item.uid;
                // The manager's nickname is put into the confirmation text through the format
                // string.
                String title = String.format(context.getString(R.string.str_dialog_delete_manager), nn);

                final SweetAlertDialog dialog = new SweetAlertDialog(context);
                dialog.setCancelClickListener(new SweetAlertDialog.SweetAlertClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sDialog) {
                        sDialog.dismiss();
                    }
                }).setConfirmClickListener(new SweetAlertDialog.SweetAlertClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        sweetAlertDialog.dismissWithAnimation();
                        if (ScreenUtils.isNetworkAvailable()) {
                            // Here the callback comes first and the user id second, which is the
                            // reverse of the addRoomManager call below. ManageRequestCallback(0)
                            // picks the delete success and failure messages.
                            HttpManager.getInstance().deleteRoomManager(new ManageRequestCallback(0), userId);
                        } else {
                            Toast.makeText(context, R.string.s_no_available_network, Toast.LENGTH_SHORT).show();
                        }
                    }
                }).setCancelText(context.getString(R.string.alert_dialog_cancel)).setConfirmText(context.getString(R.string.alert_dialog_ok)).setContentText(title);

                Point screenSize = ScreenUtils.getScreenSize(context);
                int width = screenSize.x;
                // Makes the dialog as wide as the screen minus one alert margin on each side. For
                // example, a 1080 px screen with a 40 px margin gives a width of 1000 px.
                dialog.getWindow().setLayout(width - 2 * getResources().getDimensionPixelSize(R.dimen.alert_margin_h), ViewGroup.LayoutParams.WRAP_CONTENT);
                // Showing a dialog for a finishing Activity is skipped. The cast requires the
                // context to be an Activity.
                if (context != null && !((Activity) context).isFinishing()) {
                    dialog.show();
                }
            }
        }
    };

    /**
     * Used both by the header's add button and by a tap on list position 0. It opens an input
     * dialog for the new manager's nickname.
     */
    private View.OnClickListener addClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            final SweetAlertDialog dialog = new SweetAlertDialog(context, 6);
            dialog.setCancelClickListener(new SweetAlertDialog.SweetAlertClickListener() {

                @Override
                public void onClick(SweetAlertDialog sDialog) {
                    // Hides the soft keyboard before dismissing, so it does not stay on screen
                    // after the input dialog closes.
                    if (sDialog.getCurrentFocus() != null) {
                        KeyboardUtils.hideKeyboard(sDialog.getCurrentFocus());
                    }
                    sDialog.dismiss();

                }
            }).setConfirmClickListener(new SweetAlertDialog.SweetAlertClickListener() {
                @Override
                public void onClick(SweetAlertDialog sweetAlertDialog) {
                    if (sweetAlertDialog.getCurrentFocus() != null) {
                        KeyboardUtils.hideKeyboard(sweetAlertDialog.getCurrentFocus());
                    }
                    if (ScreenUtils.isNetworkAvailable()) {
                        String content = sweetAlertDialog.getInputText();
                        // Empty input shows a toast and returns before dismissWithAnimation, so
                        // the dialog stays open for the user to correct it.
                        if (StringUtils.isEmpty(content)) {
                            Toast.makeText(context, R.string.content_no_null, Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // ManageRequestCallback(1) picks the add success and failure messages. On
                        // success it triggers a refresh, so the new manager appears in the list.
                        HttpManager.getInstance().addRoomManager(roomId, content, new ManageRequestCallback(1));


                    } else {
                        Toast.makeText(context, R.string.s_no_available_network, Toast.LENGTH_SHORT).show();
                    }
                    // Runs after a request is sent and also after the no-network toast, so in both
                    // cases the dialog closes.
                    sweetAlertDialog.dismissWithAnimation();
                }
            }).setCancelText(context.getString(R.string.alert_dialog_cancel)).
                    setConfirmText(context.getString(R.string.alert_dialog_ok)).setTitleText(context.getString(R.string.str_addmanager)).
                    setInputHint(context.getString(R.string.str_input_nickname1)).setContentText("");
            if (context != null && !((Activity) context).isFinishing()) {
                dialog.show();
            }
        }
    };

    /**
     * Attaches the inflated layout to this view, because the third argument is true.
     */
    private void initView() {
        View moreView = LayoutInflater.from(context).inflate(R.layout.view_contribute_list, this, true);
        recyclerView = moreView.findViewById(R.id.lv_list);
        scrollView = moreView.findViewById(R.id.nsv);
        emptyLayout = moreView.findViewById(R.id.rl_empty);
        emptyIcon = moreView.findViewById(R.id.iv_empty);
        // Tapping the empty-state icon retries the fetch through refresh(). showEmpty decides
        // whether the icon is clickable.
        emptyIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                refresh();
            }
        });
        loadingView = moreView.findViewById(R.id.iv_loading);
        emptyText = moreView.findViewById(R.id.tv_empty);
    }


    /**
     * Resets the loading state, the cached managers and offset, and creates a new adapter each
     * call. The listeners and callbacks are created only when they are still null, so calling it
     * again reuses them.
     */
    public void setupList(String roomId) {
        this.roomId = roomId;
        isLoading = false;
        managers = null;
        offset = 0;
        adapter = new ManagerListAdapter(context);
        // Both result paths return early when the context is gone or the Activity is finishing.
        // After detach the context is null, so late responses are dropped here.
        if (requestCallback == null) {
            requestCallback = new ResultCallback() {
                @Override
                public void onStart() {
                    onRequestStart();
                }

                @Override
                public void onSuccess(String tag, JSONObject ja) {
                    if (context == null || ((Activity) context).isFinishing()) {
                        return;
                    }
                    onDataLoaded(ja);
                }

                @Override
                public void onFailure(int code, String content) {
                    if (context == null || ((Activity) context).isFinishing()) {
                        return;
                    }
                    // The message is passed as null, so onRequestFailed chooses the text from the
                    // code alone.
                    onRequestFailed(code, null);
                }
            };
        }
        // Registers scrollView, which holds the empty and loading views, as the list's empty view.
        recyclerView.setEmptyView(scrollView);
        recyclerView.setAdapter(adapter);
        // With no item animator, the full notifyDataSetChanged redraws used here happen without
        // change animations.
        recyclerView.getRecyclerView().setItemAnimator(null);
        if (refreshListener == null) {
            refreshListener = new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    // Setting the flag before refresh() lets onRequestStart reset offset and lets
                    // stopRefresh end the indicator later.
                    refreshing = true;
                    refresh();
                }
            };
        }
        if (loadMoreListener == null) {
            loadMoreListener = new PullToRefreshRecyclerView.OnLoadMoreListener() {

                @Override
                public void onLoadMore() {
                    View_Manager.this.onLoadMore();
                }
            };
        }
        recyclerView.setOnRefreshListener(refreshListener);
        recyclerView.setOnLoadMoreListener(loadMoreListener);
        // The first fetch runs right after the listeners are wired, so a refresh gesture during
        // the load already has a handler.
        loadData();
    }

    /**
     * A count of 0 hides every row, including the header, while the loading animation is shown in
     * the empty area.
     */
    protected void showLoading() {
        if (adapter != null) {
            adapter.setCount(0);
            adapter.notifyDataSetChanged();
        }
        if (loadingView != null) {
            emptyIcon.setVisibility(View.GONE);
            loadingView.setVisibility(VISIBLE);
            emptyText.setText(context.getString(R.string.str_dialog_loading_content));
            emptyText.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the loading view and marks isLoading before the request, so a second call cannot start
     * a parallel load. Without a network, it shows the no-network empty state and sends no
     * request.
     */
    public void loadData() {
        if (isLoading) {
            return;
        }
        showLoading();

        isLoading = true;
        if (ScreenUtils.isNetworkAvailable()) {
            HttpManager.getInstance().getRoomManagers(requestCallback,roomId);
        } else {
            showEmpty(context.getString(R.string.s_no_available_network));
        }

    }

    /**
     * Empties the adapter and chooses the empty-state icon by comparing msg with known resource
     * strings. The no-network branch sets no clickability, while every other branch makes the icon
     * tap-to-retry. A null msg keeps the previous icon and text.
     */
    protected void showEmpty(String msg) {
        if (adapter != null) {
            adapter.setCount(0);
            adapter.notifyDataSetChanged();
        }
        if (loadingView != null) {
            if (msg != null) {
                emptyText.setText(msg);
                if (msg.equals(context.getString(R.string.s_no_available_network))) {
                    emptyIcon.setImageResource(R.drawable.no_wifi_busy_icon);
                } else if (msg.equals(context.getString(R.string.str_nodata)) ||
                        msg.equals(context.getString(R.string.str_nohistory)) ||
                        msg.equals(context.getString(R.string.str_nolive)) ||
                        msg.equals(context.getString(R.string.str_nosubscribe))) {
                    emptyIcon.setClickable(true);
                    emptyIcon.setImageResource(R.drawable.no_video_icon);
                } else if (msg.equals(context.getString(R.string.str_inbox_login_notify)) || msg.equals(context.getString(R.string.push_login)) || msg.equals(context.getString(R.string.str_login_timeout))) {
                    emptyIcon.setImageResource(R.drawable.no_login_icon);
                    emptyIcon.setClickable(true);
                } else {
                    emptyIcon.setImageResource(R.drawable.unknow_icon);
                    emptyIcon.setClickable(true);
                }
            }
            // The text view is hidden in every case, so only the icon tells the user which state
            // they are in.
            emptyText.setVisibility(View.GONE);
            emptyIcon.setVisibility(View.VISIBLE);
            loadingView.setVisibility(View.GONE);
        }

    }

    /**
     * With offset 0 there are no rows yet, so the failure replaces the list with an empty state.
     * Otherwise the rows stay and only a toast is shown. A caller-supplied message is kept; only
     * an empty one is replaced.
     */
    protected void onRequestFailed(int code, String msg) {

        if (offset == 0) {
            if (StringUtils.isEmpty(msg)) {
                msg = context.getString(R.string.s_network_busy);
                // Code -2 is shown as "no data" rather than "network busy", which also selects the
                // tap-to-retry no-video icon in showEmpty.
                if (code == -2) {
                    msg = context.getString(R.string.str_nodata);
                }
            }
            showEmpty(msg);

        } else {
            recyclerView.setLoadMoreEnabled(true, true);
            if (StringUtils.isEmpty(msg)) {
                msg = context.getString(R.string.s_network_busy);
            }
            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
        }
        // Ends the refresh indicator and clears isReloading in both branches, so the next refresh
        // starts clean.
        stopRefresh();
        isReloading = false;
    }

    /**
     * A null body counts as failure code -1. A non-zero response code is sent to onRequestFailed
     * with the server message, and 401 also goes through the login-timeout handling.
     */
    protected void onDataLoaded(JSONObject ja) {
        if (ja != null) {
            ApiResponse response = ManagerParser.parseManagers(ja);
            // isCreator in the parsed state decides whether delete icons appear, through
            // setEditable.
            if (response.code == 0 && response.data != null) {
                canManage = ((BillBoardState) response.data).isCreator;
                ((ManagerListAdapter) adapter).setEditable(canManage);
                ArrayList<BillBoardItem> items = ((BillBoardState) response.data).items;
                if (items != null && items.size() != 0) {
                    // The first successful load uses the parsed list directly. Later loads either
                    // append to it or, during a reload, replace its contents.
                    if (managers == null) {
                        managers = items;
                    } else {
                        if (isReloading) {
                            managers.clear();
                            offset = 0;
                        }
                        managers.addAll(items);
                    }
                    if (managers != null) {
                        // Adds one for the header row. For example, 3 managers give offset 4 and
                        // four adapter rows: the header plus three managers.
                        offset = managers.size() + 1;
                        ((ManagerListAdapter) adapter).setItems(managers);
                    }
                    setItemCount(offset);
                    // Turns load-more off after each successful page, so this list is only ever
                    // refreshed as a whole.
                    recyclerView.setLoadMoreEnabled(false, false);

                } else {
                    // An empty result with rows already showing only reports that there is no more
                    // data, and the shown rows are kept.
                    if (offset > 0) {
                        Toast.makeText(context, R.string.str_nomoredata, Toast.LENGTH_SHORT).show();
                        recyclerView.setLoadMoreEnabled(false, false);
                    } else {
                        // An empty first load raises offset from 0 to 1, so only the header row
                        // shows and managers can still be added.
                        offset++;
                        setItemCount(offset);
                    }
                }

                stopRefresh();
            } else if (response.code == 401) {
                onRequestFailed(response.code, response.message);
                KasUtil.handleLoginTimeout(context, response.message);
            } else {
                onRequestFailed(response.code, response.message);
            }
        } else {
            onRequestFailed(-1, null);
        }
        // Cleared after every response, successful or not, so the next plain load appends instead
        // of replacing.
        isReloading = false;
    }

    /**
     * Called from requestCallback.onStart. During a refresh, offset goes back to 0 so the refresh
     * indicator stays in place of the loading view. Otherwise, the loading view only replaces an
     * empty list.
     */
    protected void onRequestStart() {
        if (refreshing) {
            offset = 0;
        } else {
            if (offset == 0) {
                showLoading();
            }
        }
    }

    /**
     * Unlike loadData, this ignores isLoading and calls no showLoading here, so the current rows
     * stay visible until the response arrives.
     */
    protected void refresh() {
        if (ScreenUtils.isNetworkAvailable()) {
            // Set before the request so onDataLoaded clears the old list when the response comes
            // in.
            isReloading = true;
            HttpManager.getInstance().getRoomManagers(requestCallback,roomId);
        } else {
            stopRefresh();
            Toast.makeText(context, R.string.s_no_available_network, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Left empty, and load-more is switched off after each load, so paging never fetches anything.
     */
    protected void onLoadMore() {

    }

    /**
     * Does nothing unless refreshing was set, so a plain load never calls refreshComplete.
     */
    protected void stopRefresh() {
        if (refreshing) {
            recyclerView.refreshComplete();
            refreshing = false;
        }
    }

    /**
     * The adapter shows exactly this many rows, and row 0 is always the header.
     */
    protected void setItemCount(int count) {
        if (adapter != null) {
            adapter.setCount(count);
            adapter.notifyDataSetChanged();
        }
    }
    /**
     * Updated from the parsed isCreator on every successful load and passed to the adapter as its
     * editable flag.
     */
    private boolean canManage = false;

    /**
     * Row 0 is the add-manager header, and row n shows items[n - 1]. The row count comes from
     * setCount, not from items.size(), so the two are kept in step by onDataLoaded.
     */
    private class ManagerListAdapter extends BaseRecyclerAdapter {
        private boolean editable = false;
        private ArrayList items = new ArrayList();

        public ManagerListAdapter(Context context) {
            super(context);
        }

        public void setEditable(boolean b) {
            this.editable = b;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return buildViewHolder(parent, viewType);
        }

        /**
         * Replaces the row's layout params so every row has the height of the given dimension
         * resource.
         */
        private void setItemHeight(ItemViewHolder holder, int id) {
            AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT);
            params.height = (int) context.getResources().getDimension(id);
            holder.itemView.setLayoutParams(params);
        }

        public void setItems(ArrayList items) {
            this.items = items;
        }

        /**
         * Rows are inflated with a null parent, and setItemHeight later supplies their layout
         * params.
         */
        public ItemViewHolder buildViewHolder(ViewGroup parent, int viewType) {
            View view;
            // Uses the same parseInt("-1") value that getItemViewType returns for position 0, so
            // the two must be changed together.
            if (viewType == StringUtils.parseInt("-1")) {
                view = inflater.inflate(R.layout.manager_header, null);
                View addView = view.findViewById(R.id.btn_add);
                addView.setOnClickListener(addClickListener);
            } else {
                view = inflater.inflate(R.layout.list_common_item, null);
            }
            ItemViewHolder holder = new ItemViewHolder(view);
            // Taps on manager rows open that user's profile. Positions past the list size are
            // ignored.
            holder.setItemClickListener(new PositionClickListener() {
                @Override
                public void onPositionClick(View view, int position) {
                    // position 0 is the "add manager" header row
                    if (position == 0) {
                        addClickListener.onClick(view);
                    } else if (position > 0) {
                        // Subtracts one to skip the header. For example, a tap at position 1 opens
                        // items[0].
                        position --;
                        if (position < items.size()) {
                            BillBoardItem item = (BillBoardItem) items.get(position);
                            if (item != null) {
                                JSONObject js = KasUtil.toJsonObject("_fromView", "7", "categoryname", "房间管理列表");
                                ActivityNavigator.showUserProfile(context, js, null, item.uid, null, true, "2");
                            }
                        }
                    }
                }
            });
            return holder;
        }


        @Override
        public int getItemViewType(int position) {
            if (position == 0) {
                return StringUtils.parseInt("-1");
            } else {
                return StringUtils.parseInt("-2");
            }
        }

        /**
         * Header and manager rows bind differently. Manager rows past the end of items stay
         * unbound.
         */
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            super.onBindViewHolder(holder, position);
            if (position == 0) {
                ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
                setItemHeight(itemViewHolder, R.dimen.subc_list_height);
                TextView textView = (TextView) itemViewHolder.findView(R.id.tv_content);
                textView.setText(context.getString(R.string.str_addmanager));
            } else {
                // Turns the adapter position into a list index by removing the header offset.
                position--;
                if (items != null && position < items.size()) {
                    BillBoardItem item = (BillBoardItem) items.get(position);
                    ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
                    setItemHeight(itemViewHolder, R.dimen.subc_list_height);

                    View ll = itemViewHolder.findView(R.id.rl_icon);
                    ll.setVisibility(View.GONE);
                    FrescoThumbnailView thumb = (FrescoThumbnailView) itemViewHolder.findView(R.id.user_thumbnail);
                    itemViewHolder.findView(R.id.htv_rank_icon).setVisibility(View.GONE);
                    itemViewHolder.findView(R.id.tv_rank_icon).setVisibility(View.GONE);
                    itemViewHolder.findView(R.id.user_right_icon).setVisibility(View.GONE);

                    ImageView rightImageView = (ImageView) itemViewHolder.findView(R.id.user_right_iv);

                    TextView nickname = (TextView) itemViewHolder.findView(R.id.user_name);
                    TextView idview = (TextView) itemViewHolder.findView(R.id.user_fans);
                    if (nickname != null) {
                        nickname.setText(item.nickname);
                        // Any gender other than "female" gets the male icon, drawn to the right of
                        // the nickname with its natural bounds.
                        if (item.gender.equals("female")) {
                            Drawable drawable = ContextCompat.getDrawable(context, R.drawable.user_female_big);
                            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                            nickname.setCompoundDrawables(null, null, drawable, null);

                        } else {
                            Drawable drawable = ContextCompat.getDrawable(context, R.drawable.user_man_big);
                            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                            nickname.setCompoundDrawables(null, null, drawable, null);
                        }
                        nickname.setTextColor(context.getResources().getColor(R.color.kas_black));
                    }

                    if (idview != null) {
                        // The second line shows the user id with an "ID: " prefix.
                        idview.setText("ID: " + item.uid);

                    }

                    // The delete icon is made visible only when the list is editable. The item is
                    // stored in the tag that deleteClickListener reads.
                    if (rightImageView != null && editable) {
                        rightImageView.setVisibility(View.VISIBLE);
                        rightImageView.setTag(R.id.tag_node, item);
                        rightImageView.setOnClickListener(deleteClickListener);
                    }

                    // Loads the avatar with a gender-based default image, and turns tap-to-retry
                    // off so taps reach the row's click listener.
                    if (thumb != null) {
                        thumb.setTapToRetry(false);
                        thumb.loadFallback(item.avatar, (item.gender != null && item.gender.equals("female")) ? R.drawable.default_user_icon_f : R.drawable.default_user_icon);
                    }
                }
            }
        }
    }

    /**
     * Clears the cached list and drops the context and every view reference when the view leaves
     * the window.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (managers != null) {
            managers.clear();
            managers = null;
        }
        // With context null, every network callback in this class returns at its first check
        // instead of touching the views.
        context = null;
        recyclerView = null;
        adapter = null;
        emptyLayout = null;
        emptyIcon = null;
        scrollView = null;
        emptyText = null;
        loadingView = null;

    }

    // actionType 0 removes a manager, 1 adds one
    private class ManageRequestCallback implements ResultCallback {
        private int actionType;

        public ManageRequestCallback(int type) {
            this.actionType = type;
        }

        @Override
        public void onStart() {
        }

        /**
         * A response with code 0 shows success and starts a refresh. Any other case falls through
         * to a toast using the server message, or the action's failure text when the message is
         * empty.
         */
        @Override
        public void onSuccess(String tag, JSONObject ja) {
            if (context == null || ((Activity) context).isFinishing()) {
                return;
            }

            String msg = "";
            // A body without "code", or one whose code cannot be read as an int, leaves msg empty,
            // so the failure text is used.
            if (ja.has("code")) {

                try {
                    int code = ja.getInt("code");
                    msg = ja.optString("message");
                    if (code == 0) {
                        if (actionType == 0) {
                            Toast.makeText(context, context.getString(R.string.str_delete_success), Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(context, context.getString(R.string.str_add_success), Toast.LENGTH_SHORT).show();
                        }
                        // Setting refreshing first makes onRequestStart reset offset and lets
                        // stopRefresh close the refresh indicator when the reload finishes.
                        refreshing = true;
                        refresh();
                        return;
                    } else if (code == 401) {
                        // After the login-timeout handling, the code still falls through to show
                        // the server message as a toast.
                        KasUtil.handleLoginTimeout(context, null);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            if (StringUtils.isEmpty(msg)) {
                if (actionType == 0) {
                    msg = context.getString(R.string.str_delete_fail);
                } else {
                    msg = context.getString(R.string.str_add_fail);
                }
            }
            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
        }

        /**
         * Transport failures ignore the code and message and show only the action's failure text.
         */
        @Override
        public void onFailure(int code, String msg) {
            if (context == null || ((Activity) context).isFinishing()) {
                return;
            }
            if (actionType == 0) {
                Toast.makeText(context, context.getString(R.string.str_delete_fail), Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(context, context.getString(R.string.str_add_fail), Toast.LENGTH_SHORT).show();
            }
        }
    }
}
