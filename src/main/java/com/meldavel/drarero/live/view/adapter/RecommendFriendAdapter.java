/*
 * Keeps its own copy of the rooms passed to setRooms and binds each one to an
 * item_dialog_recommend row. Each row shows the nickname, a gender-based badge and avatar
 * placeholder, a live indicator and the source text. Selection is stored on the RoomInfo objects
 * themselves, so a caller reads the final choice back through getRooms after the user has tapped
 * rows.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.meldavel.drarero.live.R;
import com.meldavel.drarero.live.constants.RoomInfo;

import java.util.ArrayList;
import java.util.List;

import tv.miroro.zues.widget.fresco.FrescoThumbnailView;
import tv.miroro.zues.widget.fresco.ThumbnailSizes;

/**
 * Lists recommended rooms as selectable rows. Each row's check mark mirrors RoomInfo.isChecked, and
 * tapping the row toggles that flag on the model in place.
 */
public class RecommendFriendAdapter extends RecyclerView.Adapter {

    /**
     * Built once from the constructor's context and reused for every row.
     */
    private LayoutInflater inflater;

    private Context context;
    /**
     * Never reassigned; setRooms refills it in place, which is why getRooms can return the same
     * list every time.
     */
    private List<RoomInfo> rooms;

    public RecommendFriendAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        rooms = new ArrayList<>();
    }

    public void setRooms(List<RoomInfo> rooms) {
        // A null or empty list is ignored: the previous rooms stay and no change is notified, so
        // this method cannot clear the list.
        if (rooms != null && rooms.size() > 0) {
            this.rooms.clear();
            this.rooms.addAll(rooms);
            notifyDataSetChanged();
        }
    }

    /**
     * Returns the adapter's own list, so isChecked flags changed by taps show up in what the caller
     * gets back.
     */
    public List<RoomInfo> getRooms() {
        return rooms;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createRecommendViewHolder(parent, viewType);
    }

    /**
     * Every row uses the same layout, and viewType is not read.
     */
    public RecommendViewHolder createRecommendViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_dialog_recommend,
                parent, false);
        return new RecommendViewHolder(view);
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindRecommendViewHolder((RecommendViewHolder) holder, position);
    }

    public void bindRecommendViewHolder(final RecommendViewHolder holder, int position) {
        final RoomInfo info = rooms.get(position);
        holder.name.setText(info.nickname);

        int defaultId = R.drawable.default_user_icon;

        // Male resources are the default, and only the exact string "female" switches both the
        // badge and the avatar placeholder. A null or differently cased gender shows the male
        // pair.
        int facebookId = R.drawable.icon_male_no_border;
        if ("female".equals(info.gender)) {
            defaultId = R.drawable.default_user_icon_f;
            facebookId = R.drawable.icon_female_no_border;
        }

        holder.mIsFriend.setImageResource(facebookId);

        // The mark comes from the model on each bind, and the row's click listener is replaced on
        // each bind too. So a recycled row shows, and toggles, the room now bound to it and not
        // the last one tapped.
        holder.mChecked.setVisibility(info.isChecked ? View.VISIBLE : View.GONE);

        // Requests a square BASE_WIDTH image of info.ownerId, with the gender placeholder as the
        // fallback.
        holder.header.loadFallbackResized(info.ownerId,
                defaultId, ThumbnailSizes.BASE_WIDTH,
                ThumbnailSizes.BASE_WIDTH);

        if (info.isLiving){
            // Fresco resolves a res-scheme URI whose path is a resource id to that drawable.
            // Autoplay on the controller lets an animated ic_living play.
            Uri drawableUri = new Uri.Builder()
                .scheme("res")
                .path(String.valueOf(R.drawable.ic_living))
                .build();

            com.facebook.drawee.controller.AbstractDraweeController controller =
                    Fresco.newDraweeControllerBuilder().setUri(drawableUri).setAutoPlayAnimations(true).build();
            // Both branches set the container's visibility, because a recycled row may have been
            // live before.
            holder.mLiveLayout.setVisibility(View.VISIBLE);
            holder.mLiveStatus.setController(controller);
        }else {
            holder.mLiveLayout.setVisibility(View.GONE);
        }

        // An empty sourceDesc clears the text view so a recycled row does not keep another room's text.
        if (!TextUtils.isEmpty(info.sourceDesc)) {
            holder.resource.setText(info.sourceDesc);
        } else {
            holder.resource.setText("");
        }

        // Tapping the row toggles the selection mark and the room's selected state
        holder.layout.setOnClickListener(view -> {
            // The mark's visibility decides the new state, so the view and info.isChecked must stay
            // in step here and in bind.
            if (holder.mChecked.getVisibility() == View.VISIBLE) {
                holder.mChecked.setVisibility(View.GONE);
                info.isChecked = false;
            }else {
                holder.mChecked.setVisibility(View.VISIBLE);
                info.isChecked = true;
            }
        });

    }

    @Override
    public int getItemCount() {
        return rooms != null ? rooms.size() : 0;
    }

    /**
     * Inner holder whose fields are filled by ButterKnife.bind in the constructor and set to null
     * if the matching ViewBinding's unbind is called.
     */
    class RecommendViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.recommend_rl)
        RelativeLayout layout;

        @BindView(R.id.ft_fb_icon_header)
        public FrescoThumbnailView header;

        @BindView(R.id.recommend_iv_check)
        public ImageView mChecked;

        @BindView(R.id.tv_fb_name)
        public TextView name;

        @BindView(R.id.recommend_tv_resource)
        public TextView resource;

        @BindView(R.id.recommend_tv_facebook_name)
        public TextView facebookName;

        @BindView(R.id.follow_ll_living)
        public LinearLayout mLiveLayout;

        @BindView(R.id.follow_ft_live)
        public FrescoThumbnailView mLiveStatus;

        @BindView(R.id.iv_follow_icon_isfriend)
        public ImageView mIsFriend;

        public RecommendViewHolder(View view) {
            super(view);

            // ButterKnife finds RecommendFriendAdapter$RecommendViewHolder_ViewBinding from this
            // holder's class name and fills every @BindView field, so a missing view fails here,
            // when the row is created.
            ButterKnife.bind(this, view);
        }
    }

}
