/*
 * Shows a list of followed friends, one row each, with an avatar, a name and either the room's
 * live online count or its last-live description. Rows are created and bound through
 * createFollowViewHolder and bindFollowViewHolder. Each holder's bind reads the room, creator and
 * live status from its FriendItemBean. A click opens the live room when a room id is present, and
 * otherwise opens the creator's profile after a login check.
 */
package com.meldavel.drarero.live.view.adapter;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.drarero.live.analytics.Analytics;
import com.meldavel.drarero.live.R;
import com.meldavel.drarero.live.bean.game.FriendItemBean;
import com.meldavel.drarero.live.constants.ListItem;
import com.meldavel.drarero.live.utils.KasUtil;
import com.meldavel.drarero.live.view.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import tv.miroro.zues.utils.NumberFormatUtils;
import tv.miroro.zues.utils.ScreenUtils;
import tv.miroro.zues.utils.ToastUtils;
import tv.miroro.zues.widget.span.SpanBuilder;
import tv.miroro.zues.widget.fresco.FrescoThumbnailView;
import tv.miroro.zues.widget.fresco.ThumbnailSizes;

public class MyFollowFriendsAdapter extends RecyclerView.Adapter<MyFollowFriendsAdapter.FollowFriendViewHolder> {

    private Context context;
    private List<FriendItemBean> friends;
    private LayoutInflater inflater;

    public MyFollowFriendsAdapter(Context context) {
        this.context = context;
        friends = new ArrayList<FriendItemBean>();
        inflater = LayoutInflater.from(context);
    }

    public void setFriends(List<FriendItemBean> list){
        // Stores the given list itself, not a copy, and redraws everything. Later addFriends calls
        // append into that same list, so it must be mutable and non-null.
        this.friends = list;
        notifyDataSetChanged();
    }

    public void addFriends(List<FriendItemBean> list){
        // Appends and reports only the new range: with 10 friends and 5 added, rows 10 to 14 are
        // reported as inserted.
        int oldSize = friends.size();
        friends.addAll(list);
        notifyItemRangeInserted(oldSize,list.size());
    }

    @Override
    public FollowFriendViewHolder onCreateViewHolder(ViewGroup v, int type) {
        return createFollowViewHolder(v, type);
    }

    @Override
    public void onBindViewHolder(FollowFriendViewHolder viewHolder, int position) {
        bindFollowViewHolder(viewHolder, position);
    }

    @Override
    public int getItemCount() {
        return friends.size();
    }

    public FollowFriendViewHolder createFollowViewHolder(ViewGroup parent, int viewType) {
        return new FollowFriendViewHolder(inflater.inflate(R.layout.item_facebook_friend, parent, false));
    }

    public void bindFollowViewHolder(FollowFriendViewHolder holder, int position) {
        holder.bind(friends.get(position));
    }


    public class FollowFriendViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.follow_ll_living)
        public LinearLayout layout;
        @BindView(R.id.ft_fb_icon_header)
        public FrescoThumbnailView mUserIcon;
        @BindView(R.id.tv_fb_name)
        public TextView mNickName;
        @BindView(R.id.follow_ft_live)
        public FrescoThumbnailView mLiveGift;
        @BindView(R.id.follow_tv_total)
        public TextView mLiveCounts;
        @BindView(R.id.follow_tv_desc)
        public TextView mLiveDesc;

        private String uid;
        private FriendItemBean.RoomBean room;
        private FriendItemBean.RoomBean.CreatorBean creator;
        private FriendItemBean.RoomBean.LiveStatusBean liveStatus;

        public FollowFriendViewHolder(View v) {
            super(v);
            ButterKnife.bind(this, v);
        }

        /**
         * Room and creator must be non-null; a null liveStatus selects the offline layout. These
         * fields are overwritten on every bind, and the click listener reads whatever this holder
         * was last bound to.
         */
        public void bind(FriendItemBean friendItemBean) {
            room = friendItemBean.getRoom();
            creator = room.getCreator();
            liveStatus = room.getLiveStatus();
            uid = creator.getUid();

            mUserIcon.loadFallbackResized(creator.getAvatar(),R.drawable.ic_facebook_more_default, ThumbnailSizes.BASE_WIDTH, ThumbnailSizes.BASE_WIDTH);
            mNickName.setText(creator.getNickname());

            // Live rows show the layout with the animated icon and the online count; offline rows
            // show only the last-live description.
            layout.setVisibility(liveStatus != null ? View.VISIBLE : View.GONE);
            mLiveCounts.setVisibility(liveStatus != null ? View.VISIBLE : View.GONE);
            mLiveDesc.setVisibility(liveStatus == null ? View.VISIBLE : View.GONE);

            if (liveStatus != null) {
                // Builds a res: URI for the ic_living drawable so Fresco can play it as an
                // animation in mLiveGift.
                Uri uri = new Uri.Builder().scheme("res").path(String.valueOf(R.drawable.ic_living)).build();
                AbstractDraweeController controller = Fresco.newDraweeControllerBuilder().setUri(uri).setAutoPlayAnimations(true).build();
                mLiveGift.setController(controller);
                SpanBuilder builder = new SpanBuilder();
                // The count text is a hot icon, a space, then the online count passed through
                // NumberFormatUtils.format.
                builder.appendDrawable(context, R.drawable.double_room_hot_icon).append(" ").append(NumberFormatUtils.format(String.valueOf(liveStatus.getOnlineCount())));
                mLiveCounts.setText(builder);
            } else {
                mLiveDesc.setText(room.getLastLiveTimeDesc());
            }
            //去直播间
            itemView.setOnClickListener(v -> {
                // A live room id takes precedence. When the room id is empty, the profile branch
                // runs even if liveStatus is present.
                if (liveStatus != null && !TextUtils.isEmpty(liveStatus.getRoomId())) {
                    ListItem item = new ListItem();
                    item.type = "1";
                    item.creater = liveStatus.getName();
                    item.targetKey = liveStatus.getRoomId();
                    JSONObject attr = KasUtil.toJsonObject(new Object[]{"_fromView", "22"});
                    KasUtil.openListItem(context, item, attr);
                } else {
                    //去主页
                    if (!ScreenUtils.isNetworkAvailable()){
                        ToastUtils.showShort(context,context.getString(R.string.s_no_available_network));
                    }
                    // This check runs even without a network, because the toast above does not
                    // return; an empty uid stops the click here.
                    if (TextUtils.isEmpty(uid)) {
                        return;
                    }
                    String stParam = KasUtil.toJsonString(new Object[]{"_fromView", "13", "_fromPos", "15"});
                    // The profile opens only when ensureLoggedIn returns true. The context is cast
                    // to BaseActivity, so the adapter needs an activity context.
                    if (KasUtil.ensureLoggedIn(context, stParam)) {
                        ListItem item = new ListItem();
                        item.targetKey = uid;
                        item.type = "5";
                        JSONObject attr = KasUtil.toJsonObject(new Object[]{"_fromView", "13"});
                        KasUtil.handleListItemClick((BaseActivity) context, item, attr, "1", "12");
                        // Records an analytics event for the profile visit after the click has
                        // been handed off.
                        Analytics.onEvent(context, "\u6211\u7684\u4e3b\u9875_num", null);
                    }
                }
            });
        }
    }
}
