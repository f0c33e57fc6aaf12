/*
 * Shows a paged list of followed users, fetched with getLiveSubscriptions, and renders each user
 * as a row that opens either their live room or their user page. initViews checks the network, the
 * user id and the login, and shows an empty-view state if any check fails; otherwise it requests
 * the first page. All requests report back through httpCallback into onRequestStart,
 * onRequestSuccess and onRequestError. These methods drive showViewState, which switches between
 * the list and the empty view using the loadingMore and initialLoad flags. The breakpoint string
 * is the paging cursor: when it is empty the request is for the first page, and each successful
 * response replaces it with the server's next value.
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

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import tv.miroro.zues.utils.ScreenUtils;
import tv.miroro.zues.utils.StringUtils;
import tv.miroro.zues.utils.ToastUtils;
import tv.miroro.zues.widget.adapterview.recyclerview.view.PtrRefreshRecyclerView;
import tv.miroro.zues.widget.fresco.FrescoThumbnailView;
import tv.miroro.zues.widget.fresco.ThumbnailSizes;

/** 更多关注
 */
public class MoreFollowsActivity extends BaseActivity {
    @BindView(R.id.rv_my_follows)
    public PtrRefreshRecyclerView mRecyclerView;
    @BindView(R.id.empty_view)
    public EmptyLoadingView mEmptyView;
    @BindView(R.id.iv_follow_back)
    public ImageView mPansBack;
    private FollowAdapter adapter;
    public JSONObject responseJson;
    /**
     * Holds the rows the adapter shows; it is cleared only when a first-page request (empty
     * breakpoint) succeeds, and later pages are appended to it.
     */
    private List<FriendItemBean> friendItems  = new ArrayList<>();
    /**
     * True while a pull-to-refresh request runs. showViewState(1) then skips the full-screen loading
     * state, and showViewState(2) ends the refresh and resets this flag.
     */
    private boolean loadingMore = false;
    /**
     * True until the first response arrives, and again after the empty view is tapped. Only then
     * does showViewState(1) hide the list behind empty-view state 1.
     */
    private boolean initialLoad = true;
    /**
     * Read from the USER_ID extra; it only decides whether requests are sent and is never passed
     * to them.
     */
    private String userId;
    /**
     * reloadFriends resets this to empty, so a refresh starts over from the first page.
     */
    private String breakpoint = "";
    public static final String USER_ID = "userID";
    /**
     * Starts the screen for the given user id and also passes the caller's viewPath and the pos
     * and txt values as extras.
     */
    public static void start(BaseActivity activity, String uid, String pos, String txt) {
        final Intent intent = new Intent(activity, MoreFollowsActivity.class);
        intent.putExtra(USER_ID, uid);
        intent.putExtra("view_path", activity.viewPath);
        intent.putExtra("view_pos", pos);
        intent.putExtra("view_dot", txt);
        activity.startActivity(intent);
    }
    @Override
    public void initData() {
        setContentView(R.layout.activity_my_follows);
        ButterKnife.bind(this);
        adapter = new FollowAdapter();
        mRecyclerView.setUpDefault();
        mRecyclerView.setAdapter(adapter);
    }

    @Override
    public void initViews() {
        Intent intent = getIntent();
        userId = intent.getStringExtra(USER_ID);
        // A missing user id is handled like no network: both show empty-view state 3 and send no
        // request. The listeners are still bound, so a tap on the empty view can try again.
        if (!ScreenUtils.isNetworkAvailable() || TextUtils.isEmpty(userId)) {
            this.showViewState(3);
            bindListeners();
            return;
        }
        // Without a logged-in user, state 5 is shown instead of fetching.
        if(!LoginManager.getInstance().hasUser()){
            this.showViewState(5);
            bindListeners();
            return;
        }
        // Shows the loading state now; the callback's onStart shows it again through onRequestStart.
        this.showViewState(1);
        if (!ScreenUtils.isNetworkAvailable()) {
            this.showViewState(3);
        } else {
            // This first request goes out with an empty breakpoint, so when it succeeds it clears
            // the list and fills it.
            HttpManager.getInstance().getLiveSubscriptions(breakpoint,httpCallback);
        }
        bindListeners();
    }

    protected void onRequestStart() {
        showViewState(1);
    }

    /**
     * Always restores the list first through state 2, then acts on whether any rows exist. With
     * none, state 6 replaces the list with the empty view. With rows already shown, the list stays
     * and only a toast appears, using the network-busy text when StringUtils reports the message
     * empty.
     */
    protected void onRequestError(int code, String message) {
        showViewState(2);
        if (friendItems.size() == 0) {
            showViewState(6);
        } else {
            ToastUtils.showShort(this, StringUtils.isEmpty(message) ? getString(R.string.s_network_busy) : message);
        }
    }

    /**
     * Parses the response into FollowFriendBean with Gson. A null json becomes error -1, and a
     * nonzero code or missing data passes the server's code and message to onRequestError.
     * Example: with an empty breakpoint and three items returned, the list is cleared, gets three
     * rows, and breakpoint takes the server's next cursor. If a later page then returns no items,
     * the three rows stay and load-more is switched off.
     */
    protected void onRequestSuccess(JSONObject json) {
        showViewState(2);
        if (json == null) {
            onRequestError(-1, null);
            return;
        }
        FollowFriendBean friendBean = new Gson().fromJson(json.toString(), FollowFriendBean.class);
        if (friendBean != null) {
            int code = friendBean.getCode();
            String message = friendBean.getMessage();
            if (code == 0 && friendBean.getData() != null) {
                // Only a first-page response replaces old rows, which is how a pull-to-refresh
                // drops stale entries after reloadFriends resets the cursor.
                if (StringUtils.isEmpty(breakpoint)) {
                    friendItems.clear();
                }
                List<FriendItemBean> items = friendBean.getData().getItems();
                if (StringUtils.isEmpty(items)) {
                    // An empty later page means the end was reached; showViewState(7) turns load-more
                    // off.
                    if (friendItems.size() > 0) {
                        ToastUtils.showShort(context,R.string.str_nomoredata);
                        showViewState(7);
                    } else {
                        // An empty first page counts as error -2 with an empty message, and with
                        // no rows onRequestError shows state 6.
                        onRequestError(-2, "");
                    }
                } else {
                    friendItems.addAll(items);
                    adapter.notifyDataSetChanged();
                }
                // The cursor is updated even when the page came back empty.
                breakpoint = friendBean.getData().getBreakpoint();
            } else {
                onRequestError(code, message);
            }
        } else {
            // A null bean shows state 6 directly, whether or not rows were already loaded.
            showViewState(6);
        }
    }

    @Override
    public void showViewState(int id) {
        switch (id) {
            case 1:
                // During a pull-to-refresh the refresh indicator is already visible, so the
                // full-screen loading state is skipped.
                if (loadingMore) return;
                if (initialLoad) {
                    mRecyclerView.setVisibility(View.GONE);
                    mEmptyView.setState(EmptyLoadingView.STATE_LOADING);
                }
                break;
            case 7:
                ToastUtils.showShort(context,R.string.str_nomoredata);
                mRecyclerView.setLoadMoreEnabled(false);
                break;
            case 8:
                mRecyclerView.setLoadMoreEnabled(true);
                break;
            case 2:
                if (loadingMore){
                    mRecyclerView.stopRefresh();
                    loadingMore = false;
                }
                // After this, state 1 leaves the list visible until a tap on the empty view sets
                // initialLoad again.
                initialLoad = false;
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
                // The numeric id goes to the empty view unchanged as its state.
                mEmptyView.setState(id);
                break;
        }
    }

    /**
     * Every early return in initViews also calls this, so refresh, load-more, retry and back work
     * even when the first fetch was skipped.
     */
    private void bindListeners(){
        mRecyclerView.setRefreshListener(() -> {
            loadingMore = true;
            reloadFriends();
        });
        // Load-more sends the current breakpoint without resetting it, so the next page is
        // appended rather than replacing rows.
        mRecyclerView.setLoadMoreListener(() -> {
            HttpManager.getInstance().getLiveSubscriptions(breakpoint,httpCallback);
        });
        mEmptyView.setOnEmptyClickListener(v -> {
            // Setting initialLoad makes the next loading state cover the list again.
            initialLoad = true;
            reloadFriends();
        });
        mPansBack.setOnClickListener(v -> {
            this.finish();
        });
    }

    /**
     * Resets paging and turns load-more back on before fetching, because an earlier end-of-data
     * result turns it off. When offline or without a user id, it only shows a toast. If a
     * pull-to-refresh started the reload, it also stops the indicator and clears loadingMore so
     * later loading states behave normally.
     */
    protected void reloadFriends() {
        breakpoint = "";
        showViewState(8);
        if (!ScreenUtils.isNetworkAvailable() || TextUtils.isEmpty(userId)) {
            ToastUtils.showShort(context,R.string.s_no_available_network);
            if (loadingMore) {
                mRecyclerView.stopRefresh();
                loadingMore = false;
            }
        } else {
            HttpManager.getInstance().getLiveSubscriptions(breakpoint,httpCallback);
        }
    }

    public void refreshAdapter() {
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Each callback returns early once the activity is finishing, so a response that arrives
     * during shutdown doesn't touch the views.
     */
    protected ResultCallback httpCallback = new ResultCallback() {
        @Override
        public void onStart() {
            if (isFinishing()) return;
            onRequestStart();
        }

        @Override
        public void onSuccess(String tag, JSONObject json) {
            if (isFinishing()) return;
            onRequestSuccess(json);
        }

        @Override
        public void onFailure(int statusCode, String error) {
            if (isFinishing()) return;
            onRequestError(statusCode, error);
        }
    };
    /* 关注Adapter */
    public class FollowAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{
        private LayoutInflater inflater;
        public FollowAdapter(){
            inflater = LayoutInflater.from(MoreFollowsActivity.this);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Rows are inflated without attaching to the parent, because RecyclerView adds them
            // itself.
            return new MoreFollowViewHolder(inflater.inflate(R.layout.item_followed_info,parent,false));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            MoreFollowViewHolder viewHolder = (MoreFollowViewHolder) holder;
            // Rows read friendItems by position, so any change to the list must be followed by
            // notifyDataSetChanged.
            FriendItemBean itemBean = friendItems.get(position);
            viewHolder.bindData(viewHolder,itemBean);
        }

        @Override
        public int getItemCount() {
            // Returns friendItems.size(), and 0 when the list is empty.
            return friendItems.size() != 0 ? friendItems.size() : 0;
        }

        public class MoreFollowViewHolder extends RecyclerView.ViewHolder{
            @BindView(R.id.ft_icon_header)
            public FrescoThumbnailView header;
            @BindView(R.id.tv_nickname)
            public TextView mNickName;
            @BindView(R.id.tv_live_desc)
            public TextView mDesc;
            @BindView(R.id.iv_gender)
            public ImageView mIconGender;
            @BindView(R.id.iv_user_detail)
            public ImageView mUserDetail;
            @BindView(R.id.follow_ft_live)
            public FrescoThumbnailView mLiveGift;
            @BindView(R.id.follow_ll_living)
            public LinearLayout layout;
            /**
             * bindData sets these on each bind. The row's click listener reads them at click time,
             * so they reflect the item last bound to this holder.
             */
            private FriendItemBean.RoomBean room;
            private FriendItemBean.RoomBean.CreatorBean creator;
            private FriendItemBean.RoomBean.LiveStatusBean liveStatus;
            public MoreFollowViewHolder(View itemView) {
                super(itemView);
                ButterKnife.bind(this,itemView);
            }
            /**
             * Fills the row from one FriendItemBean. The female avatar and gender icons are used
             * only when the creator's gender is exactly "female"; otherwise, including a null
             * gender, the male ones are used. A null item changes nothing, so the row keeps its
             * previous content.
             */
            public void bindData(MoreFollowViewHolder holder,FriendItemBean item){
                if (item != null) {
                    room = item.getRoom();
                    creator = item.getRoom().getCreator();
                    liveStatus = room.getLiveStatus();
                    int showIconAvatar = R.drawable.default_user_icon;
                    int showIconGender = R.drawable.user_man_big;
                    if ("female".equals(creator.getGender())) {
                        showIconAvatar = R.drawable.default_user_icon_f;
                        showIconGender = R.drawable.user_female_big;
                    }
                    mNickName.setText(creator.getNickname());
                    mDesc.setText(room.getLastLiveTimeDesc());
                    header.loadFallbackResized(creator.getAvatar(),showIconAvatar, ThumbnailSizes.BASE_WIDTH,ThumbnailSizes.BASE_WIDTH);
                    mIconGender.setImageResource(showIconGender);
                    Uri imageUri ;
                    // Any non-null live status counts as live: the living badge is loaded from a
                    // res: URI built from the drawable id, plays automatically, and its row is
                    // shown. Otherwise the badge row is hidden, which also resets a recycled row.
                    if(liveStatus != null){
                        imageUri = new Uri.Builder()
                                .scheme("res")
                                .path(String.valueOf(R.drawable.ic_living))
                                .build();
                        AbstractDraweeController controller = Fresco.newDraweeControllerBuilder().setUri(imageUri)
                                .setAutoPlayAnimations(true).build();
                        layout.setVisibility(View.VISIBLE);
                        mLiveGift.setController(controller);
                    } else{
                        layout.setVisibility(View.GONE);
                    }
                    // A click on a row with a live status and a room id opens that room as a type
                    // "1" item. Any other row opens the creator's uid as a type "5" item, but only
                    // if the uid is non-empty and ensureLoggedIn passes, and it then logs an
                    // analytics event.
                    holder.itemView.setOnClickListener(v->{
                        if (liveStatus != null && !TextUtils.isEmpty(liveStatus.getRoomId())) {
                            ListItem listItem = new ListItem();
                            listItem.type = "1";
                            listItem.creater = liveStatus.getName();
                            listItem.targetKey = liveStatus.getRoomId();
                            JSONObject statInfo = KasUtil.toJsonObject(new Object[]{
                                    "_fromView", "22"});
                            KasUtil.openListItem(context, listItem, statInfo);
                        } else {
                            // The offline toast is only a notice; the code goes on to the uid
                            // check.
                            if (!ScreenUtils.isNetworkAvailable()) {
                                ToastUtils.showShort(MoreFollowsActivity.this, context.getString(R.string.s_no_available_network));
                            }
                            if (TextUtils.isEmpty(creator.getUid())) {
                                return;
                            }
                            String eventParams = KasUtil.toJsonString(new Object[]{"_fromView", "13", "_fromPos", "15"});
                            if (KasUtil.ensureLoggedIn(MoreFollowsActivity.this, eventParams)) {
                                ListItem listItem = new ListItem();
                                listItem.targetKey = creator.getUid();
                                listItem.type = "5";
                                JSONObject statInfo = KasUtil.toJsonObject(new Object[]{
                                        "_fromView", "13"});
                                KasUtil.openListItem(MoreFollowsActivity.this, listItem, statInfo);
                                // 统计事件
                                Analytics.onEvent(MoreFollowsActivity.this, "我的主页_num", null, new Object[0]);
                            }
                        }
                    });
                }
            }
        }
    }
}
