/*
 * Lists recommended users in item_recommend_port_style rows, each with a follow button and a tap
 * target that opens a room. The holder's bind fills the row from a RoomInfo, keeps that room and
 * its roomDesc, and installs both click listeners. The follow button sends a subscribe request
 * through HttpManager. On code 0 the callback marks the room followed, locks the button, records
 * analytics and posts a NamedFlag on the EventBus. A row tap goes through openRoom, which needs a
 * non-empty roomDesc and a logged-in user before KasUtil.openListItem runs.
 */
package com.meldavel.drarero.live.view.adapter;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.drarero.live.analytics.Analytics;
import com.meldavel.drarero.live.R;
import com.meldavel.drarero.live.event.NamedFlag;
import com.meldavel.drarero.live.constants.ListItem;
import com.meldavel.drarero.live.constants.RoomInfo;
import com.meldavel.drarero.live.myhttp.HttpManager;
import com.meldavel.drarero.live.myhttp.ResultCallback;
import com.meldavel.drarero.live.toolkit.a.EventReporter;
import com.meldavel.drarero.live.utils.KasUtil;
import com.meldavel.drarero.live.view.base.BaseActivity;
import com.meldavel.drarero.live.widget.SubscribeButton;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import tv.miroro.zues.analytics.AnalyticsRegistry;
import tv.miroro.zues.bus.EventBus;
import tv.miroro.zues.utils.ScreenUtils;
import tv.miroro.zues.utils.StringUtils;
import tv.miroro.zues.utils.ToastUtils;
import tv.miroro.zues.widget.fresco.FrescoThumbnailView;
import tv.miroro.zues.widget.fresco.ThumbnailSizes;

public class RecommendLandStyleAdapter extends RecyclerView.Adapter {

    private LayoutInflater inflater;

    private Context context;
    private List<RoomInfo> rooms;
    public RecommendLandStyleAdapter(Context context) {
        this.context = context;
        rooms = new ArrayList<>();
        inflater = LayoutInflater.from(context);
    }

    /**
     * Replaces the contents of the adapter's own list and redraws every row. Unlike
     * RecommendFriendAdapter.setRooms, an empty list here does clear the rows.
     */
    public void setRooms(List<RoomInfo> rooms) {
        this.rooms.clear();
        this.rooms.addAll(rooms);
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createRecommendViewHolder(parent, viewType);
    }

    public RecommendViewHolder createRecommendViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_recommend_port_style,
                parent, false);
        return new RecommendViewHolder(view);
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindRecommendViewHolder((RecommendViewHolder) holder, position);
    }

    public void bindRecommendViewHolder(final RecommendViewHolder holder, int position) {

        // The holder binds itself. The holder argument is that same holder, so holder.follow and
        // holder.itemView inside bind are its own views.
        holder.bind(holder,rooms.get(position));

    }

    @Override
    public int getItemCount() {
        return rooms.size();
    }

    public class RecommendViewHolder extends RecyclerView.ViewHolder{

        @BindView(R.id.ft_icon_header)
        public FrescoThumbnailView mUserHeader;

        @BindView(R.id.iv_follow_icon_isfriend)
        public ImageView mIsFriend;

        @BindView(R.id.tv_fb_name)
        public TextView nickname;

        @BindView(R.id.recommend_tv_resource)
        public TextView resource;

        @BindView(R.id.recommend_tv_facebook_name)
        public TextView mFacebookNickname;

        @BindView(R.id.recommend_iv_fl)
        public SubscribeButton follow;

        @BindView(R.id.follow_ll_living)
        public LinearLayout layout;


        @BindView(R.id.follow_ft_live)
        public FrescoThumbnailView liveStatus;


        /**
         * Set from room.roomDesc on bind and read when the row is tapped, so a recycled row opens
         * the room it shows now.
         */
        private String roomId;
        private RoomInfo room;


        public RecommendViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this,itemView);
        }

        public void bind(RecommendViewHolder holder,RoomInfo room){
            this.room = room;
            // roomDesc is used as the room id both for opening the room and for the subscribe
            // request.
            roomId = room.roomDesc;
            nickname.setText(room.nickname);
            resource.setText(room.sourceDesc);
            int defaultId = R.drawable.default_user_icon;
            int facebookId = R.drawable.icon_male_no_border;
            // Only the exact string "female" picks the female badge and placeholder; any other
            // value, null included, keeps the male pair.
            if ("female".equals(room.gender)) {
                defaultId = R.drawable.default_user_icon_f;
                facebookId = R.drawable.icon_female_no_border;
            }
            mIsFriend.setImageResource(facebookId);

            mUserHeader.loadFallbackResized(room.ownerId, defaultId, ThumbnailSizes.BASE_WIDTH, ThumbnailSizes.BASE_WIDTH);

            // Followed rooms get state 2 and a disabled button, so they can't be followed again;
            // other rooms get state 0 and an enabled button. Both branches run on every bind,
            // which resets a recycled row.
            if (room.isFollowed){
                holder.follow.setEnabled(false);
                follow.setState(2);
            }else {
                holder.follow.setEnabled(true);
                follow.setState(0);
            }

            if (room.isLiving){
                Uri drawableUri = new Uri.Builder()
                        .scheme("res")
                        .path(String.valueOf(R.drawable.ic_living))
                        .build();

                com.facebook.drawee.controller.AbstractDraweeController controller =
                        Fresco.newDraweeControllerBuilder().setUri(drawableUri).setAutoPlayAnimations(true).build();
                layout.setVisibility(View.VISIBLE);
                liveStatus.setController(controller);
            }else {
                layout.setVisibility(View.GONE);
            }

            // The listener is replaced on each bind and captures the room passed to this call. If
            // that room has an empty roomDesc, a tap does nothing.
            follow.setOnClickListener(v -> {
                if (room != null && !StringUtils.isEmpty(room.roomDesc)){
                    // The request carries room.roomDesc and the viewPath of the adapter's context,
                    // so the context must be a BaseActivity for the cast to succeed.
                    HttpManager.getInstance().subscribe(new ResultCallback() {
                        @Override
                        public void onStart() {

                        }

                        @Override
                        public void onSuccess(String tag, JSONObject data) {
                            // A response with no code reads as -1 and, like any code other than 0
                            // or 401, shows subscribe_failed. Code 401 is passed to
                            // KasUtil.handleLoginTimeout and shows no toast.
                            int code = data.optInt("code", -1);
                            if (code == 0){
                                // Updating the model as well as the button means a later rebind of
                                // this row keeps the followed state.
                                room.isFollowed = true;
                                follow.setEnabled(false);
                                follow.setState(2);
                                Toast.makeText(context,R.string.subscribe_success, Toast.LENGTH_SHORT).show();
                                AnalyticsRegistry.getInstance().getEventTracker().track("FOLLOW_CLICK");
                                EventReporter.reportClick("FOLLOW_CLICK");
                                // Posts the room id together with true on the EventBus.
                                EventBus.post(new NamedFlag(room.roomDesc, true));
                            } else if (code == 401) {
                                KasUtil.handleLoginTimeout(context, null);
                            } else {
                                Toast.makeText(context, R.string.subscribe_failed, Toast.LENGTH_SHORT).show();
                            }

                        }

                        @Override
                        public void onFailure(int statusCode, String errorMsg) {
                            // A failed request shows the same toast as a bad code, and the room
                            // and button stay unchanged, so the user can tap again.
                            Toast.makeText(context, R.string.subscribe_failed, Toast.LENGTH_SHORT).show();
                        }
                    },null,room.roomDesc,null,
                            ((BaseActivity) context).viewPath);
                }

            });

            holder.itemView.setOnClickListener(v->{
                openRoom(roomId);
            });
        }


        private void openRoom(String targetId) {
            if (!ScreenUtils.isNetworkAvailable()) {
                ToastUtils.showShort(context,
                    context.getString(R.string.s_no_available_network));
            }
            // An empty id ends the method here, before the login check.
            if (TextUtils.isEmpty(targetId)) {
                return;
            }
            String extra = KasUtil.toJsonString("_fromView", "13", "_fromPos", "15");
            // ensureLoggedIn receives the extra JSON holding the source view and position, and the
            // room opens only when it returns true.
            if (KasUtil.ensureLoggedIn(context, extra)) {
                // The ListItem given to KasUtil.openListItem carries the room id as targetKey and
                // type "5", together with the _fromView JSON built below.
                ListItem item = new ListItem();
                item.targetKey = targetId;
                item.type = "5";
                JSONObject jsonObject = KasUtil.toJsonObject("_fromView", "13");
                KasUtil.openListItem(context, item, jsonObject);
                // The analytics event is recorded only after openListItem has been called.
                Analytics.onEvent(context, "\u6211\u7684\u4e3b\u9875_num", null, new Object[0]);
            }
        }
    }
}
