/*
 * Drives the follow page list, which shows a header with a carousel of followed friends, an
 * optional recommendation flag row, recommended-room rows, and timeline video rows after them.
 * Callers fill the adapter through its set and add methods. getContentCount recomputes
 * recommendCount from hasRecommendFlag, the room list and the timeline list, and getItemViewType,
 * onBindViewHolder and addTimeLines all use that count to map a list position to a room or a
 * timeline. When timelines exist, recommended rooms move out of their own rows and into the flag
 * row's horizontal carousel. Each holder's bind reads the adapter's shared lists and flags
 * directly; its click handlers start follow requests, open rooms, share through Facebook or
 * trigger a delayed refresh callback.
 */
package com.meldavel.drarero.live.view.adapter;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.drarero.live.analytics.Analytics;
import com.meldavel.drarero.live.R;
import com.meldavel.drarero.live.bean.game.FbfriendBean;
import com.meldavel.drarero.live.bean.game.FriendItemBean;
import com.meldavel.drarero.live.constants.ListItem;
import com.meldavel.drarero.live.constants.RoomInfo;
import com.meldavel.drarero.live.constants.TimeLine;
import com.meldavel.drarero.live.event.NamedFlag;
import com.meldavel.drarero.live.login.LoginManager;
import com.meldavel.drarero.live.myhttp.HttpManager;
import com.meldavel.drarero.live.myhttp.ResultCallback;
import com.meldavel.drarero.live.toolkit.a.EventReporter;
import com.meldavel.drarero.live.utils.KasUtil;
import com.meldavel.drarero.live.utils.PrefsManager;
import com.meldavel.drarero.live.view.activity.FaceBookFriendsActivity;
import com.meldavel.drarero.live.view.activity.MoreFollowsActivity;
import com.meldavel.drarero.live.view.adapter.dynamics.TimelineViewHolder;
import com.meldavel.drarero.live.view.base.BaseActivity;
import com.meldavel.drarero.live.widget.SpacingItemDecoration;
import com.meldavel.drarero.live.widget.SubscribeButton;
import com.meldavel.drarero.live.widget.TipView;
import com.meldavel.drarero.live.widget.timeline.NewVideoBar;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

import tv.miroro.record.datastruct.ShareInfo;
import tv.miroro.record.network.ApiClient;
import tv.miroro.record.network.UploadListener;
import tv.miroro.zues.analytics.AnalyticsRegistry;
import tv.miroro.zues.bus.EventBus;
import tv.miroro.zues.utils.ScreenUtils;
import tv.miroro.zues.utils.StringUtils;
import tv.miroro.zues.utils.ToastUtils;
import tv.miroro.zues.widget.fresco.FrescoThumbnailView;
import tv.miroro.zues.widget.fresco.ThumbnailSizes;

/**
 * headerCount and ITEM_TYPE are inherited, and every position calculation here starts by skipping
 * headerCount header rows.
 */
public class GameFollowMainAdapter extends BaseMultipleItemAdapter {

    private Activity activity;
    private LayoutInflater inflater2;
    /**
     * Holds at most the first two entries of fbFriends; setFbFriends rebuilds it on every call.
     */
    private List<FbfriendBean> fbFriendsPreview;
    private List<FbfriendBean> fbFriends;
    private List<FriendItemBean> followFriends;
    private List<RoomInfo> recommendRooms;
    private List<TimeLine> timeLines;
    private static final int TYPE_VIDEO_BAR = 2;
    public static final int TYPE_MORE_FB_FRIEND = 3;
    /**
     * onCreateViewHolder gives this type a row with its own horizontal room list, and
     * getItemViewType returns it for the position just after the header.
     */
    public static final int TYPE_RECOMMEND_FLAG = 4;
    public static final int TYPE_FACEBOOK_INVITE = 5;
    private TimelineViewHolder.TimelineActionListener videoBarListener;
    private NewVideoBar.ShareClickListener videoBarClickListener;
    private boolean refreshing;
    private boolean showRecommend;
    private static final String TAG = "GameFollowMainAdapter";
    /**
     * Caps both the friends shown in the header carousel and the rooms shown in the flag row
     * carousel.
     */
    private static final int MAX_PREVIEW_COUNT = 8;
    private RefreshListener refreshListener;
    private RecommendLandStyleAdapter recommendAdapter;

    /**
     * Set when the invite row is clicked and read again by the share dialog's success callback, so
     * the feedback report carries the same value the share info was requested with.
     */
    private String shareUserId;
    /**
     * Passed as the source argument both to the share-info request and to
     * MoreFollowsActivity.start.
     */
    private final String sourceId = "10";

    private boolean hasRecommendFlag = false;
    /**
     * Counts the single flag row that sits before the room rows; onBindViewHolder subtracts it to
     * turn a position into a room index.
     */
    private final int flagCount =1;
    /**
     * Derived rather than set: getContentCount overwrites it on every call, and getItemViewType,
     * onBindViewHolder and addTimeLines read whatever value it last left.
     */
    private int recommendCount = 0;
    private int recommendTotal = 0;
    /**
     * One-shot: HeaderViewHolder.bind resets it on its first pass, so the tip shows only once per
     * setRecommendInfo call.
     */
    private boolean showRecommendTip = false;
    private CallbackManager callbackManager;
    private ShareDialog shareDialog;

    public interface RefreshListener {
        void onRefresh();
    }

    public void setVideoBarListener(TimelineViewHolder.TimelineActionListener listener) {
        this.videoBarListener = listener;
    }

    public void setVideoBarClickListener(NewVideoBar.ShareClickListener listener) {
        this.videoBarClickListener = listener;
    }

    public void setRefreshListener(RefreshListener listener) {
        this.refreshListener = listener;
    }

    public void setRefreshing(boolean refreshing) {
        this.refreshing = refreshing;
    }

    public void setShowRecommend(boolean show){
        this.showRecommend = show;
    }

    public void setHasRecommendFlag(boolean having){
        this.hasRecommendFlag = having;
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    /**
     * Clears the lists in place, so a list handed over through setFollowFriends or
     * setRecommendRooms is emptied for its owner too; no redraw is requested.
     */
    public void clearFriendsAndRooms(){
        followFriends.clear();
        recommendRooms.clear();
    }

    /**
     * Copies the given entries instead of keeping the list, and a null or empty argument leaves
     * both lists empty. For example, five friends give a preview of the first two, and one friend
     * gives a preview of one.
     */
    public void setFbFriends(List<FbfriendBean> fbFriends){
        this.fbFriends.clear();
        fbFriendsPreview.clear();
        if (fbFriends != null && fbFriends.size() > 0) {
            this.fbFriends.addAll(fbFriends);
            if (this.fbFriends.size() > 2) {
                fbFriendsPreview.addAll(this.fbFriends.subList(0, 2));
            }else {
                fbFriendsPreview.addAll(this.fbFriends);
            }
        }
    }

    /**
     * Keeps the caller's list itself, not a copy, so later addFollowFriends and
     * clearFriendsAndRooms calls change that list.
     */
    public void setFollowFriends(List<FriendItemBean> friendLists){
        this.followFriends = friendLists;
    }

    /**
     * Stored by reference; getContentCount calls size on it without a null check, so it must not
     * be null.
     */
    public void setRecommendRooms(List<RoomInfo> rooms){
        this.recommendRooms = rooms;
    }

    /**
     * Stored by reference; getContentCount ends by calling size on it, so a null list would make
     * item counting throw.
     */
    public void setTimeLines(List<TimeLine> timeLines){
        this.timeLines = timeLines;
    }

    /**
     * Arms the one-shot header tip. A recommendTotal above zero selects the message with the
     * count, while zero or less selects the no-data message.
     */
    public void setRecommendInfo(boolean showRecommendTip, int recommendTotal){
        this.showRecommendTip = showRecommendTip;

        this.recommendTotal = recommendTotal;
    }

    /**
     * Followed friends are shown in the header's carousel, not as rows, so the header rows are
     * redrawn.
     */
    public void addFollowFriends(List<FriendItemBean> friends){
        followFriends.addAll(friends);
        notifyItemRangeChanged(0, headerCount);
    }

    /**
     * Rooms are rows only while the flag is on and no timelines are shown, so the whole list is
     * redrawn.
     */
    public void addRecommendRooms(List<RoomInfo> rooms){
        recommendRooms.addAll(rooms);
        notifyDataSetChanged();
    }

    /**
     * The insert position skips the header rows and the recommendation rows counted by the last
     * getContentCount call. For example, with one header row, recommendCount 1 and five timelines,
     * adding three notifies an insert of 3 items starting at position 7.
     */
    public void addTimeLines(List<TimeLine> newTimeLines){
        int start = timeLines.size();
        timeLines.addAll(newTimeLines);
        notifyItemRangeInserted(start + headerCount + recommendCount, newTimeLines.size());
    }

    /**
     * The context is cast to Activity, so passing any other Context throws ClassCastException. The
     * share dialog and its callback are built once here and shared by every invite row.
     */
    public GameFollowMainAdapter(Context context) {
        super(context);

        activity = (Activity) context;
        inflater2 = LayoutInflater.from(activity);
        fbFriendsPreview = new ArrayList<>();
        fbFriends = new ArrayList<>();
        followFriends = new ArrayList<>();
        recommendRooms = new ArrayList<>();
        timeLines = new ArrayList<>();
        callbackManager = CallbackManager.Factory.create();
        shareDialog = new ShareDialog(activity);
        shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
                // Reports the share using the user value stored when the invite was clicked.
                HttpManager.getInstance().shareFeedback(String.valueOf(1), shareUserId, null);
                ToastUtils.showShort(activity,R.string.share_success);
            }

            @Override
            public void onCancel() {
                ToastUtils.showShort(activity,R.string.cancel);
            }

            @Override
            public void onError(FacebookException e) {
                ToastUtils.showShort(activity,R.string.share_failed);
            }
        });

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        if (viewType == TYPE_MORE_FB_FRIEND) {
            holder = new MoreFbFriendViewHolder(inflater2.inflate(R.layout.item_list_more_facebook,
                    parent, false));
        } else if (viewType == TYPE_RECOMMEND_FLAG) {
            View view  = inflater2.inflate(R.layout.item_recommend_land_style, parent, false);

            RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recommend_rl_land);
            RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(activity,LinearLayoutManager.HORIZONTAL,false);
            recyclerView.setLayoutManager(layoutManager);
            // Each new flag row gets a fresh adapter and this field keeps only the newest one, so
            // getRecommendAdapter returns null until a flag row has been created.
            recommendAdapter = new RecommendLandStyleAdapter(activity);
            recyclerView.addItemDecoration(new SpacingItemDecoration(activity,LinearLayoutManager.HORIZONTAL, R.color.white,10));
            recyclerView.setAdapter(recommendAdapter);
            holder = new RecommendFlagViewHolder(view);
        }else {
            holder = super.onCreateViewHolder(parent,viewType);
        }
        return holder;
    }

    @Override
    public RecyclerView.ViewHolder createHeaderViewHolder(ViewGroup parent) {

        LinearLayoutManager layoutManager = new LinearLayoutManager(activity,LinearLayoutManager.HORIZONTAL,false);
        View header = inflater2.inflate(R.layout.item_lisitem_follow_friend, parent, false);
        RecyclerView recyclerView = (RecyclerView) header.findViewById(R.id.rv_follow_header);
        recyclerView.setLayoutManager(layoutManager);

        MyFollowFriendsAdapter followFriendsAdapter = new MyFollowFriendsAdapter(activity);
        recyclerView.addItemDecoration(new SpacingItemDecoration(activity,LinearLayoutManager.HORIZONTAL, R.color.white,10));
        recyclerView.setAdapter(followFriendsAdapter);

        return new HeaderViewHolder(header);
    }

    public class PlaceholderViewHolder extends RecyclerView.ViewHolder {
        public PlaceholderViewHolder(View itemView) {
            super(itemView);
        }
    }

    public class HeaderViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.rl_recommand)
        public TipView tipView;
        @BindView(R.id.rv_follow_header)
        public RecyclerView recyclerView;
        @BindView(R.id.tv_follow_more)
        public TextView mMoreFriend;
        @BindView(R.id.follow_ll_more_friends)
        LinearLayout mMoreFollowLayout;

        public HeaderViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        private void bind(HeaderViewHolder holder){
            // The tip appears only when setRecommendInfo armed it and timelines exist. The flag is
            // cleared after that check either way, so a later rebind hides the tip.
            if (showRecommendTip){
                if (timeLines != null && timeLines.size() > 0){
                    tipView.setVisibility(View.VISIBLE);
                    if (recommendTotal > 0){
                        tipView.showTip(true,String.format(activity.getString(R.string.str_follow_recommend_hint),recommendTotal));
                    }else {
                        tipView.showTip(false,activity.getString(R.string.str_follow_recommend_no_date_hint));
                    }
                }else {
                    tipView.setVisibility(View.GONE);
                }
                showRecommendTip = false;
            }else {
                tipView.setVisibility(View.GONE);
            }

            // The carousel gets at most MAX_PREVIEW_COUNT friends: with 12 followed friends only
            // the first 8 are passed on, and the more link opens the full list.
            if (followFriends != null && followFriends.size() > 0){
                mMoreFollowLayout.setVisibility(View.VISIBLE);
                List<FriendItemBean> temP = new ArrayList<>();

                if (followFriends.size() > MAX_PREVIEW_COUNT){
                    temP.addAll(followFriends.subList(0, MAX_PREVIEW_COUNT));
                } else {
                    temP.addAll(followFriends);
                }

                ((MyFollowFriendsAdapter) holder.recyclerView.getAdapter()).setFriends(temP);
                holder.mMoreFriend.setOnClickListener(view ->
                        MoreFollowsActivity.start((BaseActivity)activity, PrefsManager.getInstance().getUserId(), "4",sourceId));
            }else {
                mMoreFollowLayout.setVisibility(View.GONE);
            }
        }
    }

    public class FacebookInviteViewHolder extends RecyclerView.ViewHolder{
        @BindView(R.id.follow_ll_invite)
        public LinearLayout mInviteLayout;

        public FacebookInviteViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this,itemView);
        }

        /**
         * On click, shareUserId is taken from the logged-in user, or keeps its earlier value when
         * nobody is logged in. Share info is then requested, and the link dialog opens only if the
         * SDK reports it can show link content. Request errors appear as a toast with the server
         * message.
         */
        public void bind(FacebookInviteViewHolder holder) {
            holder.mInviteLayout.setOnClickListener(v -> {
                if (LoginManager.getInstance().getUser() != null){
                    shareUserId = String.valueOf(LoginManager.getInstance().getUser().coins);
                }
                ApiClient.getInstance().getShareInfo(sourceId, shareUserId, new UploadListener<ShareInfo>() {
                    @Override
                    public void onSuccess(ShareInfo shareInfo) {
                        if (ShareDialog.canShow(ShareLinkContent.class)) {
                            ShareLinkContent content = new ShareLinkContent.Builder()
                                    .setContentUrl(Uri.parse(shareInfo.mShareUrl + "&platform=2"))
                                    .build();

                            shareDialog.show(content);
                        }
                    }
                    @Override
                    public void onError(int code, String message) {
                        ToastUtils.showShort(activity,message);
                    }
                });
            });
        }
    }

    public class MoreFbFriendViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.follow_tv_facebook_more)
        public TextView moreFbFriends;
        @BindView(R.id.facebook_line)
        public View line;
        public MoreFbFriendViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        /**
         * The divider is hidden when there are no header rows above. The more link appears only
         * when there are more than two Facebook friends, matching the two-entry preview from
         * setFbFriends: three friends show it, two do not.
         */
        public void bind(MoreFbFriendViewHolder holder) {
            if (headerCount == 0){
                holder.line.setVisibility(View.GONE);
            }else {
                holder.line.setVisibility(View.VISIBLE);
            }
            if (fbFriends != null && fbFriends.size() > 0) {
                if (fbFriends.size() <= 2){
                    holder.moreFbFriends.setVisibility(View.GONE);
                }else {
                    holder.moreFbFriends.setVisibility(View.VISIBLE);
                }
            } else {
                holder.moreFbFriends.setVisibility(View.GONE);
            }

            holder.moreFbFriends.setOnClickListener(v -> FaceBookFriendsActivity.start(activity));

        }
    }

    public class RecommendFlagViewHolder extends RecyclerView.ViewHolder{

        @BindView(R.id.recommend_line)
        public View line;
        @BindView(R.id.recommend_rl_land)
        public RecyclerView recyclerView;
        @BindView(R.id.follow_ll_change)
        public LinearLayout mRefresh;
        @BindView(R.id.follow_iv_change)
        public ImageView mRefreshIcon;
        @BindView(R.id.recommend_bottom_line)
        public View bottomLine;

        public RecommendFlagViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this,itemView);
        }

        /**
         * The top divider shows only when a header exists and there are followed friends. The room
         * carousel shows only when timelines exist, because without timelines getContentCount
         * lists each room as its own row; when shown, it gets at most MAX_PREVIEW_COUNT rooms.
         */
        public void bind(RecommendFlagViewHolder holder){
            if (headerCount == 0 || followFriends.size() == 0){
                holder.line.setVisibility(View.GONE);
            }else {
                holder.line.setVisibility(View.VISIBLE);
            }

            if (timeLines != null && timeLines.size() > 0){
                bottomLine.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.VISIBLE);
                List<RoomInfo> temP = new ArrayList<>();

                if (recommendRooms != null && recommendRooms.size() > MAX_PREVIEW_COUNT){
                    temP.addAll(recommendRooms.subList(0, MAX_PREVIEW_COUNT));
                } else {
                    temP.addAll(recommendRooms);
                }

                ((RecommendLandStyleAdapter) holder.recyclerView.getAdapter()).setRooms(temP);
            }else {
                bottomLine.setVisibility(View.GONE);
                recyclerView.setVisibility(View.GONE);
            }

            // A click does nothing until setRefreshListener has supplied a listener.
            holder.mRefresh.setOnClickListener(v -> {
                if (refreshListener != null) {
                    refreshRecommend(holder);
                }
            });
        }


        /**
         * The icon animation starts at once, while the listener call comes later through the
         * timer, so onRefresh runs after this method has returned.
         */
        public void refreshRecommend(RecommendFlagViewHolder holder) {
            Animation r = AnimationUtils.loadAnimation(activity, R.anim.anim_recommend_refresh);
            holder.mRefreshIcon.startAnimation(r);
            // notify the listener after a 500 ms delay, back on the main thread
            Observable.timer(500L, TimeUnit.MILLISECONDS)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer() {
                        @Override
                        public void accept(Object o) throws Exception {
                            // The timer emits a single Long, which is unwrapped here before the
                            // refresh is triggered.
                            onDelayElapsed((Long) o);
                        }

                        public void onDelayElapsed(Long value) throws Exception {
                            refreshListener.onRefresh();
                        }
                    });
        }

    }

    public class ContentViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.follow_ll_living)
        public LinearLayout layout;
        @BindView(R.id.ft_icon_header)
        public FrescoThumbnailView mUserHeader;
        @BindView(R.id.iv_follow_icon_isfriend)
        public ImageView mIsFriend;
        @BindView(R.id.tv_nickname)
        public TextView mNickName;
        @BindView(R.id.tv_live_desc)
        public TextView mLiveDesc;
        @BindView(R.id.follow_iv_click_follow)
        public SubscribeButton follow;
        @BindView(R.id.follow_ft_live)
        public FrescoThumbnailView mOnLiveStatus;
        private String roomId;
        private RoomInfo room;

        public ContentViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        /**
         * Resets every view from the given room because holders are reused. Gender selects both
         * the placeholder avatar and the gender icon, and any value other than exactly "female"
         * gets the male pair. Follow state 2 with clicks disabled marks a followed room; state 0,
         * enabled, marks an unfollowed one.
         */
        public void bind(ContentViewHolder holder, RoomInfo room) {
            this.room = room;
            roomId = room.roomDesc;
            holder.mNickName.setText(room.nickname);
            holder.mLiveDesc.setText(room.sourceDesc);
            int defaultIcon;
            int genderIcon;
            if ("female".equals(room.gender)) {
                defaultIcon = R.drawable.default_user_icon_f;
                genderIcon = R.drawable.user_female_big;
            } else {
                defaultIcon = R.drawable.default_user_icon;
                genderIcon = R.drawable.user_man_big;
            }
            holder.mIsFriend.setImageResource(genderIcon);
            // Hidden first so that a reused holder does not keep an old live badge; the living
            // branch below shows it again.
            holder.layout.setVisibility(View.GONE);
            mUserHeader.loadFallbackResized(room.ownerId, defaultIcon, ThumbnailSizes.BASE_WIDTH, (ThumbnailSizes.BASE_WIDTH));

            if (room.isFollowed) {
                holder.follow.setEnabled(false);
                holder.follow.setState(2);
            } else {
                holder.follow.setEnabled(true);
                holder.follow.setState(0);
            }

            if (room.isLiving) {
                Uri uri = new Uri.Builder().scheme("res")
                        .path(String.valueOf(R.drawable.ic_living))
                        .build();
                AbstractDraweeController controller =
                        Fresco.newDraweeControllerBuilder()
                                .setUri(uri)
                                .setAutoPlayAnimations(true).build();
                holder.layout.setVisibility(View.VISIBLE);
                holder.mOnLiveStatus.setController(controller);
            } else {
                holder.layout.setVisibility(View.GONE);
            }

            holder.follow.setOnClickListener(view -> {
                // A room without roomDesc is skipped, since that value is passed as the room
                // argument of the subscribe request.
                if (room == null || StringUtils.isEmpty(room.roomDesc)) {
                    return;
                }

                HttpManager.getInstance().subscribe(new ResultCallback() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onSuccess(final String url, final JSONObject result) {
                        // A reply without a code field reads as -1 and takes the failure branch.
                        // Code 0 marks the room followed in memory, updates the button and posts a
                        // NamedFlag with the room id, while 401 goes to the login timeout
                        // handling.
                        int code = result.optInt("code", -1);
                        if (code == 0) {
                            room.isFollowed = true;
                            holder.follow.setEnabled(false);
                            holder.follow.setState(2);
                            Toast.makeText(activity, R.string.subscribe_success, Toast.LENGTH_SHORT).show();
                            AnalyticsRegistry.getInstance().getEventTracker().track("FOLLOW_CLICK");
                            EventReporter.reportClick("FOLLOW_CLICK");
                            EventBus.post(new NamedFlag(room.roomDesc, true));
                        } else if (code == 401) {
                            KasUtil.handleLoginTimeout(activity, null);
                        } else {
                            Toast.makeText(activity, R.string.subscribe_failed, Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, String content) {
                        Toast.makeText(activity, R.string.subscribe_failed, Toast.LENGTH_SHORT).show();
                    }
                }, null, room.roomDesc, null, ((BaseActivity) activity).viewPath);
            });

            // The row opens the room by roomDesc with source "2"; openRoom returns early on an
            // empty id.
            holder.itemView.setOnClickListener(v -> openRoom(roomId, "2"));
        }

    }

    @Override
    public RecyclerView.ViewHolder createContentViewHolder(ViewGroup parent) {
        return new ContentViewHolder(inflater2.inflate(R.layout.item_lisitem_recommend, parent, false));
    }

    @Override
    public RecyclerView.ViewHolder createFooterViewHolder(ViewGroup parent) {
        // Timeline rows come from this holder, which onBindViewHolder fills from timeLines. The
        // video bar listeners are passed in here, so they must be set before the first such row is
        // created.
        return new TimelineViewHolder(inflater2.inflate(R.layout.item_listitem_single_video_video_bar, parent, false), videoBarListener, videoBarClickListener, "", true, activity, 2);
    }

    @Override
    public int getItemViewType(int position) {
        // Positions run through the header rows, then the flag row, then room rows, then timeline
        // rows. For example, one header, flag on, three rooms and no timelines give recommendCount
        // 4: position 0 is the header, 1 the flag, 2 to 4 room rows, and anything later the bottom
        // type. With timelines, recommendCount is 1, so position 2 is already a timeline.
        if (headerCount != 0 && position < headerCount) {
            return ITEM_TYPE.ITEM_TYPE_HEADER.ordinal();
        }
        if (hasRecommendFlag && recommendCount > 0 && position == headerCount){
            return TYPE_RECOMMEND_FLAG;
        }

        // Uses recommendCount from the last getContentCount call, which getItemCount triggers.
        if (hasRecommendFlag && position < headerCount + recommendCount ){
            return ITEM_TYPE.ITEM_TYPE_CONTENT.ordinal();
        }

        return ITEM_TYPE.ITEM_TYPE_BOTTOM.ordinal();
    }

    @Override
    public int getContentCount() {
        // with timelines only the flag row is listed, otherwise the flag row plus one row per recommended room
        if (hasRecommendFlag && recommendRooms.size() > 0){
            if (timeLines != null && timeLines.size() > 0){
                recommendCount = 1;
            }else {
                recommendCount = 1+recommendRooms.size();
            }
        }else {
            // With the flag off or the room list empty, neither the flag row nor any room rows are
            // counted, so getItemViewType never returns the flag type.
            recommendCount = 0;
        }

        // For example, three rooms with the flag on and five timelines count 1 + 5 = 6 content
        // rows, and with no timelines they count 1 + 3 = 4.
        return recommendCount+timeLines.size();
    }

    @Override
    public int getItemCount() {
        // Calling getContentCount here keeps recommendCount current before the list asks for view
        // types and bindings.
        return headerCount + getContentCount();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Indexes mirror getItemViewType. A room row subtracts the header rows and the flag row,
        // so with one header, position 2 maps to room 0. A timeline row subtracts the header rows
        // and recommendCount, so with one header and recommendCount 1, position 2 maps to timeline
        // 0. A negative index skips binding.
        if (holder instanceof HeaderViewHolder) {
            ((HeaderViewHolder) holder).bind((HeaderViewHolder) holder);
        } else if (holder instanceof ContentViewHolder) {
            int pos = position - headerCount;
            if (hasRecommendFlag){
                pos = pos - flagCount;
            }
           if (pos >=0) ((ContentViewHolder) holder).bind((ContentViewHolder) holder, recommendRooms.get(pos));
        }else if (holder instanceof RecommendFlagViewHolder){
            ((RecommendFlagViewHolder) holder).bind((RecommendFlagViewHolder) holder);
        }else if (holder instanceof TimelineViewHolder) {
            int pos = position - headerCount;
            if (hasRecommendFlag) {
                pos = pos - recommendCount;
            }
            if (pos >=0) ((TimelineViewHolder) holder).bind(timeLines.get(pos),false);
        }
    }

    public int getFollowFriendCount(){
        return followFriends.size();
    }
    public int getRecommendRoomCount(){
        return recommendRooms.size();
    }
    /**
     * Returns the live list rather than a copy, and changes made through it send no adapter
     * notifications.
     */
    public List<RoomInfo> getRecommendRooms(){
        return recommendRooms;
    }

    public RecommendLandStyleAdapter getRecommendAdapter(){
        return recommendAdapter;
    }

    /**
     * Returns null rather than an empty list when there are no timelines, so callers must check
     * for null.
     */
    public List<TimeLine> getTimeLines() {
        if (timeLines != null && timeLines.size() > 0 ){
            return timeLines;
        }else {
            return null;
        }
    }

    private void openRoom(String rid, String from) {
        if (!ScreenUtils.isNetworkAvailable()) {
            ToastUtils.showShort(activity, activity.getString(R.string.s_no_available_network));
        }
        if (TextUtils.isEmpty(rid)) return;
        String _fromParams = KasUtil.toJsonString("_fromView", "13", "_fromPos", "15");
        // Only when ensureLoggedIn returns true is a list item of type "5" built, with the room id
        // as its key, and handed to handleListItemClick along with the source and view parameters.
        if (KasUtil.ensureLoggedIn(activity, _fromParams)) {
            ListItem item = new ListItem();
            item.targetKey = rid;
            item.type = "5";
            JSONObject params = KasUtil.toJsonObject("_fromView", "13");
            KasUtil.handleListItemClick((BaseActivity) activity, item, params, from, "12");
            Analytics.onEvent(activity, "\u6211\u7684\u4e3b\u9875_num", null);
        }

    }
}
