/*
 * Shows a live cover tile with an optional corner badge, a user info block, a tag, the creator
 * name and a title, hiding each part that has no data. bind records the item, so a row tap passes
 * it to the listener with null for both extra arguments.
 */
package com.meldavel.drarero.live.view.adapter.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meldavel.drarero.live.R;
import com.meldavel.drarero.live.constants.ListItem;
import com.meldavel.drarero.live.view.adapter.OnItemClickListener;

import tv.miroro.zues.utils.StringUtils;
import tv.miroro.zues.widget.fresco.FrescoThumbnailView;
import tv.miroro.zues.widget.fresco.ThumbnailSizes;

class LiveCoverHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    private OnItemClickListener<ListItem> listener;

    private ListItem item;
    private FrescoThumbnailView cover;
    private FrescoThumbnailView icon;
    private FrescoThumbnailView avatar;
    private TextView loadingView;
    private TextView nameView;
    private TextView titleView;
    private ImageView genderIcon;
    private RelativeLayout userInfo;

    LiveCoverHolder(View itemView, OnItemClickListener<ListItem> listener) {
        super(itemView);
        this.listener = listener;
        cover = (FrescoThumbnailView) itemView.findViewById(R.id.iv_cover);
        icon = (FrescoThumbnailView) itemView.findViewById(R.id.iv_icon);
        loadingView = (TextView) itemView.findViewById(R.id.tv_loading);
        nameView = (TextView) itemView.findViewById(R.id.tv_name);
        titleView = (TextView) itemView.findViewById(R.id.tv_title);
        avatar = (FrescoThumbnailView) itemView.findViewById(R.id.iv_avatar);
        genderIcon = (ImageView) itemView.findViewById(R.id.iv_gender);
        userInfo = (RelativeLayout) itemView.findViewById(R.id.rl_user_info);
        itemView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (listener != null && item != null) {
            listener.onItemClick(v, item, null, null);
        }
    }

    public void bind(ListItem item) {
        this.item = item;
        cover.loadUrlWithDefault(item.cover, R.drawable.default_live_small,
                ThumbnailSizes.BASE_WIDTH, ThumbnailSizes.BASE_WIDTH / 12 * 5);
        if (StringUtils.isEmpty(item.cornerIcon)) {
            icon.setVisibility(View.GONE);
        } else {
            icon.setVisibility(View.VISIBLE);
            icon.loadUrlWithDefault(item.cornerIcon, 0, ThumbnailSizes.ListSizes.MEDIUM,
                    ThumbnailSizes.ListSizes.MEDIUM);
        }

        // Only types "1" and "3" show the avatar and gender block. Any other type, including null,
        // hides it.
        if ("1".equals(item.type) || "3".equals(item.type)) {
            userInfo.setVisibility(View.VISIBLE);
            int gender = R.drawable.user_man_big;
            int avatarResId = R.drawable.default_user_icon;
            // Male images are the default unless gender is exactly "female".
            if ("female".equals(item.gender)) {
                gender = R.drawable.user_female_big;
                avatarResId = R.drawable.default_user_icon_f;
            }
            avatar.loadUrlWithDefault(item.avatar, avatarResId, ThumbnailSizes.CoverSize.WIDTH, ThumbnailSizes.CoverSize.WIDTH);
            genderIcon.setImageResource(gender);
        } else {
            userInfo.setVisibility(View.GONE);
        }

        if (StringUtils.isEmpty(this.item.displayTag)) {
            // An empty tag uses INVISIBLE and keeps its space, while an empty name or title
            // collapses with GONE.
            loadingView.setVisibility(View.INVISIBLE);
        } else {
            loadingView.setVisibility(View.VISIBLE);
            loadingView.setText(this.item.displayTag);
        }

        if (StringUtils.isEmpty(this.item.creater)) {
            nameView.setVisibility(View.GONE);
        } else {
            nameView.setVisibility(View.VISIBLE);
            nameView.setText(this.item.creater);
        }

        if (StringUtils.isEmpty(item.name)) {
            titleView.setVisibility(View.GONE);
        } else {
            titleView.setVisibility(View.VISIBLE);
            titleView.setText(item.name);
        }
    }
}
