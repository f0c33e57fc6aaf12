/*
 * Shows a video tile with a cover, an optional corner badge, the creator name followed by a gender
 * icon, a tag and the video name. bind stores the item, so a row tap passes it to the listener
 * with null for both extra arguments.
 */
package com.meldavel.drarero.live.view.adapter.holder;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.meldavel.drarero.live.R;
import com.meldavel.drarero.live.constants.ListItem;
import com.meldavel.drarero.live.view.adapter.OnItemClickListener;

import tv.miroro.zues.utils.StringUtils;
import tv.miroro.zues.widget.span.SpanBuilder;
import tv.miroro.zues.widget.fresco.FrescoThumbnailView;
import tv.miroro.zues.widget.fresco.ThumbnailSizes;

class VideoHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
  private FrescoThumbnailView cover;
  private FrescoThumbnailView icon;
  private TextView creatorName;
  private TextView tagView;
  private TextView videoName;

  private ListItem item;
  private OnItemClickListener<ListItem> listener;
  private Context context;

  VideoHolder(View itemView, OnItemClickListener<ListItem> listener) {
    super(itemView);
    this.listener = listener;
    cover = (FrescoThumbnailView) itemView.findViewById(R.id.iv_cover);
    context = itemView.getContext();
    // Only the first two corner radius arguments get radiur_total. The last two are 0, so two
    // corners stay square.
    cover.setCornerRadii(context.getResources().getDimensionPixelSize(R.dimen.radiur_total),
        context.getResources().getDimensionPixelSize(R.dimen.radiur_total),
        0, 0);
    icon = (FrescoThumbnailView) itemView.findViewById(R.id.iv_icon);
    creatorName = (TextView) itemView.findViewById(R.id.tv_left_creator);
    tagView = (TextView) itemView.findViewById(R.id.tv_right_tag);
    videoName = (TextView) itemView.findViewById(R.id.tv_video_name);
    itemView.setOnClickListener(this);
  }

  public void bind(ListItem item) {
    this.item = item;
    cover.loadUrlWithDefault(item.cover, R.drawable.default_live_small,
        ThumbnailSizes.VideoSize.WIDTH, ThumbnailSizes.VideoSize.HEIGHT);
    if (StringUtils.isEmpty(item.cornerIcon)) {
      icon.setVisibility(View.GONE);
    } else {
      icon.setVisibility(View.VISIBLE);
      icon.loadUrlWithDefault(item.cornerIcon, 0,
          ThumbnailSizes.ListSizes.MEDIUM, ThumbnailSizes.ListSizes.MEDIUM);
    }
    // Only an exact "female" picks the female icon; null or any other value uses the male icon.
    int gender = "female".equals(item.gender) ? R.drawable.user_female_big : R.drawable.user_man_big;
    SpanBuilder sb = new SpanBuilder();
    sb.append(item.creater)
        .append(" ")
        .appendDrawable(context, gender);
    creatorName.setText(sb);
    if (StringUtils.isEmpty(this.item.displayTag)) {
      tagView.setVisibility(View.GONE);
    } else {
      tagView.setVisibility(View.VISIBLE);
      tagView.setText(this.item.displayTag);
    }
    // The name is set without an empty check, so an empty name leaves the view visible with no
    // text.
    videoName.setText(this.item.name);
  }

  @Override
  public void onClick(View view) {
    if (listener != null && item != null) {
      listener.onItemClick(view, item, null, null);
    }
  }
}
