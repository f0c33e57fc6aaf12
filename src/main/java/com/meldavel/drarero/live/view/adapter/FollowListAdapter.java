/*
 * Shows a mixed RecyclerView list in which ListItem entries become group rows and RoomInfo entries
 * become room rows. getItemViewType picks a type code from the item's class. onCreateViewHolder
 * inflates the matching layout and holder, and onBindViewHolder casts the same item and holder
 * back and calls that holder's bind. Both holders keep the item they last bound and pass taps,
 * with the tapped view, to the one OnItemClickListener given to the constructor, with null
 * targetType and targetKey.
 */
package com.meldavel.drarero.live.view.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.meldavel.drarero.live.R;
import com.meldavel.drarero.live.constants.ListItem;
import com.meldavel.drarero.live.constants.RoomInfo;

import java.util.List;

import tv.miroro.zues.utils.NumberFormatUtils;
import tv.miroro.zues.utils.StringUtils;
import tv.miroro.zues.widget.fresco.FrescoThumbnailView;
import tv.miroro.zues.widget.fresco.ThumbnailSizes;

public class FollowListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * These type codes come from getItemViewType, and onCreateViewHolder and onBindViewHolder
     * switch on the same values, so all three must agree.
     */
    private static final int VIEW_TYPE_ROOM = 0x01;
    private static final int VIEW_TYPE_GROUP = 0x02;

    /**
     * The list is stored by reference, so changes the caller makes to it show up here but are only
     * drawn after a notify call on the adapter.
     */
    private List<Object> items;
    private Context context;
    private OnItemClickListener<Object> clickListener;

    public FollowListAdapter(Context context, List<Object> items, OnItemClickListener<Object> listener) {
        this.context = context;
        this.items = items;
        this.clickListener = listener;
    }

    @Override
    public int getItemViewType(int position) {
        Object item = items.get(position);
        // The item's class decides the row type, not its position, so groups and rooms can be
        // interleaved in any order.
        if (item instanceof ListItem) {
            return VIEW_TYPE_GROUP;
        } else if (item instanceof RoomInfo) {
            return VIEW_TYPE_ROOM;
        }
        return super.getItemViewType(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        LayoutInflater inflater = LayoutInflater.from(context);
        switch (viewType) {
            case VIEW_TYPE_ROOM:
                final View roomView = inflater.inflate(R.layout.item_listitem_double_room, parent, false);
                holder = new RoomItemViewHolder(roomView, clickListener);
                break;
            case VIEW_TYPE_GROUP:
                final View groupView = inflater.inflate(R.layout.item_follow_list_group, parent, false);
                holder = new GroupItemViewHolder(groupView, clickListener);
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final Object item = items.get(position);
        // The type is recomputed from the item instead of read from the holder; both derive from
        // the same item class, so the casts below match the holder that was built for it.
        switch (getItemViewType(position)) {
            case VIEW_TYPE_ROOM:
                ((RoomItemViewHolder) holder).bind((RoomInfo) item);
                break;
            case VIEW_TYPE_GROUP:
                ((GroupItemViewHolder) holder).bind((ListItem) item);
                break;
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return items == null ? 0 : items.size();
    }

    /**
     * Room row with a cover, an owner avatar with a gender badge, and text fields that hide when
     * their value is empty.
     */
    static class RoomItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        /**
         * Set in bind and null until the first bind, which keeps onClick from reporting a tap
         * before any room is shown.
         */
        private Object item;

        private OnItemClickListener<Object> listener;
        private FrescoThumbnailView cover;
        private FrescoThumbnailView icon;
        private TextView loadingView;
        private TextView localeView;
        private TextView nameView;
        private TextView countView;
        private TextView titleView;

        private FrescoThumbnailView avatar;
        private ImageView genderIcon;

        RoomItemViewHolder(View itemView, OnItemClickListener<Object> listener) {
            super(itemView);
            this.listener = listener;
            cover = (FrescoThumbnailView) itemView.findViewById(R.id.iv_cover);
            Context context = itemView.getContext();
            // The corner radii depend only on resources and not on the room, so they are set once
            // per holder instead of on every bind.
            cover.setCornerRadii(
                    context.getResources().getDimensionPixelSize(R.dimen.radiur_total),
                    context.getResources().getDimensionPixelSize(R.dimen.radiur_total),
                    0,
                    0
            );
            icon = (FrescoThumbnailView) itemView.findViewById(R.id.iv_icon);
            loadingView = (TextView) itemView.findViewById(R.id.tv_loading);
            localeView = (TextView) itemView.findViewById(R.id.tv_locale);
            nameView = (TextView) itemView.findViewById(R.id.tv_name);
            countView = (TextView) itemView.findViewById(R.id.tv_count);
            titleView = (TextView) itemView.findViewById(R.id.tv_title);
            avatar = itemView.findViewById(R.id.iv_avatar);
            genderIcon = (ImageView) itemView.findViewById(R.id.iv_gender);
            // The whole row is the click target; onClick reads the item field at tap time, so a
            // recycled holder reports the room it shows now.
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (listener != null && item != null) {
                listener.onItemClick(v, item, null, null);
            }
        }

        public void bind(RoomInfo room) {
            this.item = room;

            // The cover uses room.subtitle as its image source, with bg_live_room as the default,
            // at video thumbnail size.
            cover.loadUrlWithDefault(
                    room.subtitle,
                    R.drawable.bg_live_room,
                    ThumbnailSizes.VideoSize.WIDTH,
                    ThumbnailSizes.VideoSize.HEIGHT
            );
            // The icon view is hidden on every bind, so room rows never show it.
            icon.setVisibility(View.GONE);

            // INVISIBLE keeps the loading and locale views' space in the layout. The count, name
            // and title views below use GONE, so they collapse when empty.
            if (StringUtils.isEmpty(room.version)) {
                loadingView.setVisibility(View.INVISIBLE);
            } else {
                loadingView.setVisibility(View.VISIBLE);
                loadingView.setText(room.version);
            }
            if (StringUtils.isEmpty(room.pushUrl)) {
                localeView.setVisibility(View.INVISIBLE);
            } else {
                localeView.setVisibility(View.VISIBLE);
                localeView.setText(room.pushUrl);
            }
            if (StringUtils.isEmpty(room.location)) {
                countView.setVisibility(View.GONE);
            } else {
                countView.setVisibility(View.VISIBLE);
                // room.location is passed through NumberFormatUtils.format before it is displayed.
                countView.setText(NumberFormatUtils.format(room.location));
            }

            // Male drawables are the default, and only the exact, case-sensitive string "female"
            // switches both. So "Female" or a null gender shows the male badge and the male avatar
            // placeholder.
            int genderIconDrawable = R.drawable.user_man_big;
            int defaultDrawable = R.drawable.default_user_icon;
            if ("female".equals(room.gender)) {
                genderIconDrawable = R.drawable.user_female_big;
                defaultDrawable = R.drawable.default_user_icon_f;
            }
            // CoverSize.WIDTH is passed as both width and height, so the avatar is requested
            // square, with room.ownerId as the image source.
            avatar.loadUrlWithDefault(
                    room.ownerId,
                    defaultDrawable,
                    ThumbnailSizes.CoverSize.WIDTH,
                    ThumbnailSizes.CoverSize.WIDTH
            );
            genderIcon.setImageResource(genderIconDrawable);

            if (StringUtils.isEmpty(room.nickname)) {
                nameView.setVisibility(View.GONE);
            } else {
                nameView.setVisibility(View.VISIBLE);
                nameView.setText(room.nickname);
            }
            if (StringUtils.isEmpty(room.roomName)) {
                titleView.setVisibility(View.GONE);
            } else {
                titleView.setVisibility(View.VISIBLE);
                titleView.setText(room.roomName);
            }
        }
    }

    /**
     * Group row with an avatar, a name, an optional description and an apply button. The row and
     * the button both report to the same listener.
     */
    public static class GroupItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private Object item;

        private OnItemClickListener<Object> listener;
        private FrescoThumbnailView avatar;
        private TextView nameView;
        private TextView contentView;
        private TextView applyButton;

        public GroupItemViewHolder(View itemView, OnItemClickListener<Object> listener) {
            super(itemView);
            this.listener = listener;
            avatar = itemView.findViewById(R.id.iv_image);
            nameView = itemView.findViewById(R.id.tv_name);
            contentView = itemView.findViewById(R.id.tv_content);
            applyButton = itemView.findViewById(R.id.iv_apply);
            itemView.setOnClickListener(this);
            // Taps on the button and on the rest of the row reach the same onClick; the listener
            // tells them apart by the view it receives.
            applyButton.setOnClickListener(this);
        }

        public void bind (ListItem item) {
            this.item = item;
            final Context context = itemView.getContext();

            // item.cover loads with im_default_group_icon as its fallback. The name is set even
            // when it is empty, unlike the description.
            avatar.loadFallback(item.cover, R.drawable.im_default_group_icon);
            nameView.setText(item.name);

            if (StringUtils.isEmpty(item.groupDesc)) {
                contentView.setVisibility(View.GONE);
            } else {
                contentView.setVisibility(View.VISIBLE);
                contentView.setText(item.groupDesc);
            }

            // The apply text and top drawable are the same for every group but are set again on
            // each bind.
            String applyText = context.getString(R.string.im_group_detail_apply);
            applyButton.setCompoundDrawablesWithIntrinsicBounds(
                null,
                ContextCompat.getDrawable(context, R.drawable.im_apply_group),
                null,
                null
            );
            applyButton.setText(applyText);
        }

        @Override
        public void onClick(View v) {
            if (this.listener != null && this.item != null) {
                listener.onItemClick(v, item, null, null);
            }
        }
    }
}
