/*
 * Shows a paged list of the accounts a given user follows, headed by one row that gives the total
 * count. initViews uses the views bound in initData, so initData must run first. initViews reads
 * the user id, shows an empty-view state when the id is missing or no one is logged in, and
 * otherwise sends the first getSubscriptions request. Every response passes through
 * requestListener into handleResponse or showError, which update friendItems, totalCount and
 * breakpoint and switch the screen through showViewState. The adapter reads friendItems and
 * totalCount directly, so those fields must be updated before notifyDataSetChanged.
 */
package com.meldavel.drarero.live.view.activity;

import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.drarero.live.analytics.Analytics;
import com.google.gson.Gson;
import com.meldavel.drarero.live.R;
import com.meldavel.drarero.live.bean.game.FollowFriendBean;
import com.meldavel.drarero.live.bean.game.FriendItemBean;
import com.meldavel.drarero.live.constants.ListItem;
import com.meldavel.drarero.live.login.LoginManager;
import com.meldavel.drarero.live.myhttp.HttpManager;
import com.meldavel.drarero.live.myhttp.ResultCallback;
import com.meldavel.drarero.live.utils.KasUtil;
import com.meldavel.drarero.live.view.base.BaseActivity;
import com.meldavel.drarero.live.widget.EmptyLoadingView;
import com.meldavel.drarero.live.widget.SubscribeButton;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import tv.miroro.zues.utils.ScreenUtils;
import tv.miroro.zues.utils.StringUtils;
import tv.miroro.zues.utils.ToastUtils;
import tv.miroro.zues.widget.adapterview.recyclerview.view.PtrRefreshRecyclerView;
import tv.miroro.zues.widget.fresco.FrescoThumbnailView;
import tv.miroro.zues.widget.fresco.ThumbnailSizes;

public class MyFollowsActivity extends BaseActivity {

    @BindView(R.id.rv_my_follows)
    public PtrRefreshRecyclerView mRecyclerView;
    @BindView(R.id.empty_view)
    public EmptyLoadingView mEmptyView;
    @BindView(R.id.iv_follow_back)
    public ImageView mPansBack;
    /**
     * Loaded rows in the order the server sent them; friendItems.get(i) appears at adapter
     * position i + 1, because position 0 is the count row.
     */
    private List<FriendItemBean> friendItems = new ArrayList<>();
    private FollowAdapter followAdapter;
    /**
     * True while a pull-to-refresh is in flight: showViewState(1) then skips the full-screen
     * loader, and showViewState(2) stops the refresh animation and resets the flag.
     */
    private boolean isLoadingMore = false;
    /**
     * Starts true so that the first load shows the empty view's loading state. The first
     * showViewState(2) sets it to false, and only a tap on the empty view sets it back to true.
     */
    private boolean showEmptyState = true;
    /**
     * Paging cursor sent with each getSubscriptions call. An empty value means the first page, and
     * handleResponse then clears friendItems before appending. reloadData resets it to empty, and
     * each successful response stores the cursor the server returned.
     */
    private String breakpoint = "";
    public static final String EXTRA_USER_ID = "userID";
    private String userId;
    public JSONObject extraJson;
    /**
     * Total follow count from the latest non-empty page, shown in the header row; being static,
     * one value is shared by every instance of this activity.
     */
    private static int totalCount;

    /**
     * Passes userID under EXTRA_USER_ID, plus the caller's viewPath, pos and dot as view_path,
     * view_pos and view_dot; of these extras only the user id is read in this class.
     */
    public static void start(BaseActivity activity, String userID, String pos, String dot) {
        Intent intent = new Intent(activity, MyFollowsActivity.class);
        intent.putExtra(EXTRA_USER_ID, userID);
        intent.putExtra("view_path", activity.viewPath);
        intent.putExtra("view_pos", pos);
        intent.putExtra("view_dot", dot);
        activity.startActivity(intent);
    }

    @Override
    public void initData() {
        setContentView(R.layout.activity_my_follows);
        ButterKnife.bind(this);
        followAdapter = new FollowAdapter();
        mRecyclerView.setUpDefault();
        mRecyclerView.setAdapter(followAdapter);
    }

    @Override
    public void initViews() {
        userId = getIntent().getStringExtra(EXTRA_USER_ID);
        mPansBack.setOnClickListener(v -> {
            finish();
        });
        // The checks run in this order: a missing user id gives state 6, otherwise no logged-in
        // user gives state 5. Both return before any request is sent and before any listener is
        // attached.
        if (TextUtils.isEmpty(userId)) {
            showViewState(6);
            return;
        }
        if (!LoginManager.getInstance().hasUser()) {
            showViewState(5);
            return;
        }
        // State 1 shows the loader first. With no network, state 3 replaces it at once and no
        // request is sent, but bindListeners still runs, so a refresh or a tap on the empty view
        // can retry.
        showViewState(1);
        if (!ScreenUtils.isNetworkAvailable()) {
            showViewState(3);
        } else {
            HttpManager.getInstance().getSubscriptions(userId, breakpoint, requestListener);
        }
        bindListeners();

    }

    /**
     * Called from requestListener.onStart; the state 1 rules apply, so a refresh in progress keeps
     * the list visible.
     */
    protected void onRequestStart() {
        showViewState(1);
    }

    /**
     * Always clears the in-progress state through showViewState(2) first. With no items loaded, the
     * empty view takes over in state 6. Otherwise the loaded list stays visible and a toast shows
     * the message, or s_network_busy when the message is empty. errorCode is not read.
     */
    protected void showError(int errorCode, final String message) {
        showViewState(2);
        if (friendItems.size() == 0) {
            showViewState(6);
        } else {
            ToastUtils.showShort(this, StringUtils.isEmpty(message) ? getString(R.string.s_network_busy) : message);
        }
    }

    /**
     * Parses the JSON with Gson into FollowFriendBean. Only code 0 with a non-null data block
     * counts as success; any other code goes to showError with the server's message, and a null
     * parse result switches straight to state 6. Example: a first page with 20 items and count 57
     * clears friendItems, sets totalCount to 57 and appends the 20 rows, so the adapter then
     * reports 21 positions.
     */
    protected void handleResponse(final JSONObject response) {
        // Runs before anything else, so an open refresh or load is closed whatever the response
        // contains.
        showViewState(2);
        if (response == null) {
            showError(-1, null);
            return;
        }
        FollowFriendBean fansString = new Gson().fromJson(response.toString(), FollowFriendBean.class);
        if (fansString != null) {
            int code = fansString.getCode();
            String message = fansString.getMessage();
            if (code == 0 && fansString.getData() != null) {
                List<FriendItemBean> items = fansString.getData().getItems();
                // An empty page after earlier pages marks the end of the list, and state 7 turns
                // load-more off. An empty first page goes to showError, which shows state 6
                // because no rows exist.
                if (StringUtils.isEmpty(items)) {
                    if (friendItems.size() > 0) {
                        ToastUtils.showShort(context, R.string.str_nomoredata);
                        showViewState(7);
                    } else {
                        showError(-2, "");
                    }
                } else {
                    // Only the first page (empty breakpoint) replaces the old rows; later pages
                    // append to them.
                    if (StringUtils.isEmpty(breakpoint)) {
                        totalCount = 0;
                        friendItems.clear();
                    }
                    totalCount = fansString.getData().getCount();
                    friendItems.addAll(items);
                    followAdapter.notifyDataSetChanged();
                }
                // The returned cursor is stored even when the page had no items.
                breakpoint = fansString.getData().getBreakpoint();
            } else {
                showError(code, message);
            }
        } else {
            showViewState(6);
        }
    }

    /**
     * Each callback returns early once the activity is finishing, so no view is touched after
     * finish.
     */
    protected ResultCallback requestListener = new ResultCallback() {
        @Override
        public void onStart() {
            if (isFinishing()) {
                return;
            }
            onRequestStart();
        }

        @Override
        public void onSuccess(String responseString, JSONObject response) {
            if (isFinishing()) {
                return;
            }
            handleResponse(response);
        }

        @Override
        public void onFailure(int code, String message) {
            if (isFinishing()) {
                return;
            }
            showError(code, message);
        }
    };

    /**
     * Switches the screen between the list and the empty view. States 1 and 2 bracket a request, 3
     * to 6 hand their number to EmptyLoadingView.setState, and 7 and 8 turn load-more off and on.
     * Any other value does nothing.
     */
    @Override
    public void showViewState(final int type) {
        switch (type) {
            case 1:
                // During a refresh the list stays visible. After the first completed response
                // showEmptyState is false, so later page loads also skip the full-screen loader.
                if (isLoadingMore == true) return;
                if (showEmptyState) {
                    mRecyclerView.setVisibility(View.GONE);
                    mEmptyView.setState(EmptyLoadingView.STATE_LOADING);
                }
                break;
            case 2:
                if (isLoadingMore) {
                    mRecyclerView.stopRefresh();
                    isLoadingMore = false;
                }
                showEmptyState = false;
                mRecyclerView.setVisibility(View.VISIBLE);
                mEmptyView.setVisibility(View.GONE);
                mRecyclerView.showLoading();
                break;
            case 3:
            case 4:
            case 5:
            case 6:
                mRecyclerView.setVisibility(View.GONE);
                mEmptyView.setVisibility(View.VISIBLE);
                // The number is passed on unchanged. Callers here use 3 when there is no network,
                // 5 when no user is logged in, and 6 for a missing id or an empty result.
                mEmptyView.setState(type);
                break;
            case 7:
                ToastUtils.showShort(context, R.string.str_nomoredata);
                mRecyclerView.setLoadMoreEnabled(false);
                break;
            case 8:
                mRecyclerView.setLoadMoreEnabled(true);
                break;
            default:
                break;
        }
    }

    /**
     * Load-more sends the stored breakpoint and leaves isLoadingMore untouched, so its response
     * appends. A refresh and a tap on the empty view both go through reloadData, which starts
     * again at the first page.
     */
    private void bindListeners() {
        mRecyclerView.setRefreshListener(() -> {
            // Marks this as a refresh, so showViewState(1) leaves the list shown and showViewState(2)
            // later calls stopRefresh.
            isLoadingMore = true;
            reloadData();
        });
        mRecyclerView.setLoadMoreListener(() -> {
            HttpManager.getInstance().getSubscriptions(userId, breakpoint, requestListener);
        });
        // Setting showEmptyState brings the full-screen loader back for the retry.
        mEmptyView.setOnEmptyClickListener(v -> {
            showEmptyState = true;
            reloadData();
        });
    }

    /**
     * Resets the cursor to the first page and turns load-more back on (state 8) before the
     * request. With no network or no user id it shows only a toast and sends nothing.
     */
    protected void reloadData() {
        breakpoint = "";
        if (ScreenUtils.isNetworkAvailable() && !TextUtils.isEmpty(userId)) {
            showViewState(8);
            HttpManager.getInstance().getSubscriptions(userId, breakpoint, requestListener);
        } else {
            ToastUtils.showShort(context, R.string.s_no_available_network);
        }
    }

    /**
     * Shows one count row at position 0 followed by one row per friendItems entry, and no rows at
     * all while friendItems is empty. View type 0 is the count row and type 1 is a follow row.
     */
    public class FollowAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private LayoutInflater inflater;
        private int viewTypeCount = 0;
        private int viewTypeItem = 1;
        private int headerCount = 0;

        public FollowAdapter() {
            this.inflater = LayoutInflater.from(MyFollowsActivity.this);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == viewTypeCount) {
                return new FollowCountViewHolder(inflater.inflate(R.layout.item_fans_count, parent, false));
            } else {
                return new FollowViewHolder(inflater.inflate(R.layout.item_system_msg_follow, parent, false));
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // totalCount is passed both as the plural quantity and as the format argument.
            if (holder instanceof FollowCountViewHolder) {
                ((FollowCountViewHolder) holder).mFansCount.setText(context.getResources().getQuantityString(R.plurals.im_contact_list_count, totalCount, totalCount));
            } else {
                FollowViewHolder viewHolder = (FollowViewHolder) holder;
                viewHolder.bind(viewHolder, friendItems.get(position - headerCount));
            }
        }

        @Override
        public int getItemViewType(int position) {
            // Position 0 is the count row whenever any rows exist. With no rows getItemCount
            // returns 0, so no position is requested.
            if (getItemCount() > 0 && position == 0) {
                return viewTypeCount;
            } else {
                return viewTypeItem;
            }
        }

        @Override
        public int getItemCount() {
            // headerCount becomes 1 once any rows exist, and onBindViewHolder subtracts it.
            // Example: 3 rows give a count of 4, and position 2 binds friendItems.get(1).
            int headerSize = friendItems.size();
            if (headerSize > 0) {
                headerCount = 1;
                return headerSize + 1;
            } else {
                return headerSize;
            }
        }

        public class FollowViewHolder extends RecyclerView.ViewHolder {

            @BindView(R.id.ft_icon_header)
            public FrescoThumbnailView header;
            @BindView(R.id.tv_nickname)
            public TextView mNickName;
            @BindView(R.id.tv_live_desc)
            public TextView mDesc;
            @BindView(R.id.rl_followed_add)
            public LinearLayout layout;
            @BindView(R.id.sb_follow_add)
            public SubscribeButton mFollowAdd;
            @BindView(R.id.iv_gender)
            public ImageView mIconGender;
            @BindView(R.id.iv_user_detail)
            public ImageView mUserDetail;
            @BindView(R.id.follow_ll_living)
            public LinearLayout linearLayout;
            @BindView(R.id.follow_ft_live)
            public FrescoThumbnailView mOnLiveStatus;
            private FriendItemBean.RoomBean room;
            private FriendItemBean.RoomBean.CreatorBean creator;

            public FollowViewHolder(View itemView) {
                super(itemView);
                ButterKnife.bind(this, itemView);
            }

            /**
             * Female creators get the female default avatar and gender icon, and all others get
             * the male ones. The follow button is always hidden. The description shows the
             * signature, or, when the signature is empty, the profile_id string formatted with the
             * uid.
             */
            public void bind(FollowViewHolder holder, FriendItemBean bean) {
                if (bean != null) {
                    room = bean.getRoom();
                    creator = bean.getRoom().getCreator();
                    int defaultAvatar = R.drawable.default_user_icon;
                    int defaultGender = R.drawable.user_man_big;
                    if ("female".equals(creator.getGender())) {
                        defaultAvatar = R.drawable.default_user_icon_f;
                        defaultGender = R.drawable.user_female_big;
                    }
                    mNickName.setText(creator.getNickname());
                    header.loadFallbackResized(creator.getAvatar(), defaultAvatar, ThumbnailSizes.BASE_WIDTH, ThumbnailSizes.BASE_WIDTH);
                    mIconGender.setImageResource(defaultGender);
                    mFollowAdd.setVisibility(View.GONE);
                    if (TextUtils.isEmpty(creator.getSignature())) {
                        mDesc.setText(String.format(context.getString(R.string.profile_id), creator.getUid()));
                    } else {
                        mDesc.setText(creator.getSignature());
                    }
                    // A non-null live status shows the live strip with an auto-playing animation
                    // loaded from the ic_living drawable through a res URI. Both branches set the
                    // visibility because holders are recycled across rows.
                    if (room.getLiveStatus() != null) {
                        Uri uri = new Uri.Builder().scheme("res")
                                .path(String.valueOf(R.drawable.ic_living)).build();
                        AbstractDraweeController controller = Fresco.newDraweeControllerBuilder().setUri(uri).setAutoPlayAnimations(true).build();
                        holder.linearLayout.setVisibility(View.VISIBLE);
                        holder.mOnLiveStatus.setController(controller);
                    } else {
                        holder.linearLayout.setVisibility(View.GONE);
                    }
                    // The listener reads the holder's creator field when clicked, so it uses the
                    // creator last bound to this holder. With no network it shows a toast and
                    // continues; an empty uid stops it. After ensureLoggedIn passes, it opens a
                    // ListItem of type 5 keyed by the uid and logs an analytics event.
                    holder.itemView.setOnClickListener(v -> {
                        if (!ScreenUtils.isNetworkAvailable()) {
                            ToastUtils.showShort(MyFollowsActivity.this, MyFollowsActivity.this.context.getString(R.string.s_no_available_network));
                        }
                        if (TextUtils.isEmpty(creator.getUid())) {
                            return;
                        }
                        String extra = KasUtil.toJsonString(new Object[]{"_fromView", "13", "_fromPos", "15"});
                        if (KasUtil.ensureLoggedIn(MyFollowsActivity.this, extra)) {
                            ListItem item = new ListItem();
                            item.targetKey = creator.getUid();
                            item.type = "5";
                            JSONObject extra1 = KasUtil.toJsonObject(new Object[]{"_fromView", "13"});
                            KasUtil.handleListItemClick(MyFollowsActivity.this, item, extra1, "", "12");
                            Analytics.onEvent(MyFollowsActivity.this, "我的主页_num", null);
                        }
                    });
                }
            }
        }

        public class FollowCountViewHolder extends RecyclerView.ViewHolder {
            @BindView(R.id.tv_fans_counts)
            public TextView mFansCount;

            public FollowCountViewHolder(View itemView) {
                super(itemView);
                ButterKnife.bind(this, itemView);
            }
        }
    }

    /**
     * Redraws every row from the current friendItems and totalCount.
     */
    public void notifyAdapterChanged() {
        followAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
