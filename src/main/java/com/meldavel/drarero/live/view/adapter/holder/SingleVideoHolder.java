/*
 * Renders one video ListItem as a row: cover, a corner label, a rank badge, the title, three
 * counters and the creator with a gender icon. The adapter passes the row position so that the
 * first row sits flush and later rows get a 10dp top margin. Each optional field switches its view
 * between VISIBLE and GONE on every bind. This matters because holders are reused, and a view
 * hidden for one item must reappear for the next. Taps on the whole row pass the bound item to the
 * listener.
 */
package com.meldavel.drarero.live.view.adapter.holder;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meldavel.drarero.live.R;
import com.meldavel.drarero.live.constants.ListItem;
import com.meldavel.drarero.live.view.adapter.OnItemClickListener;

import tv.miroro.zues.utils.NumberFormatUtils;
import tv.miroro.zues.utils.ScreenUtils;
import tv.miroro.zues.utils.StringUtils;
import tv.miroro.zues.widget.span.SpanBuilder;
import tv.miroro.zues.widget.fresco.FrescoThumbnailView;

class SingleVideoHolder extends RecyclerView.ViewHolder
        implements View.OnClickListener {
    /**
     * Null until bind runs, so onClick ignores taps on an unbound holder.
     */
    private ListItem item;
    private Context context;
    private OnItemClickListener<ListItem> listener;

    private LinearLayout topLayout;
    private FrescoThumbnailView thumbnail;
    private TextView timeView;
    private TextView rankView;
    private TextView titleView;
    private TextView onlineCountView;
    private TextView commentCountView;
    private TextView giftCountView;
    private TextView creatorView;

    SingleVideoHolder(View itemView, OnItemClickListener<ListItem> listener) {
        super(itemView);
        this.listener = listener;
        this.context = itemView.getContext();
        topLayout = (LinearLayout) itemView.findViewById(R.id.ll_top);
        thumbnail = (FrescoThumbnailView) itemView.findViewById(R.id.iv_video_thumb);
        timeView = (TextView) itemView.findViewById(R.id.tv_time);
        titleView = (TextView) itemView.findViewById(R.id.tv_video_title);
        onlineCountView = (TextView) itemView.findViewById(R.id.tv_online_count);
        commentCountView = (TextView) itemView.findViewById(R.id.tv_comment_count);
        giftCountView = (TextView) itemView.findViewById(R.id.tv_gift_count);
        creatorView = (TextView) itemView.findViewById(R.id.tv_creator);
        rankView = (TextView) itemView.findViewById(R.id.tv_rank);
        itemView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (listener != null && item != null)
            listener.onItemClick(v, item, null, null);
    }

    public void bind(ListItem item,int position) {
        this.item = item;
        // Edits the existing layout params object in place. The cast requires topLayout's parent
        // to give it margin-capable params.
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) topLayout.getLayoutParams();
        // For example, position 0 gets no margins, while position 3 gets a 10dp top margin
        // converted to pixels.
        if (position == 0)
            params.setMargins(0, 0, 0, 0);
        else
            params.setMargins(0, ScreenUtils.dpToPx(context, 10), 0, 0);

        // The cover is requested at a fixed 250 by 140 size, with a flat color as the fallback.
        thumbnail.loadUrlWithDefault(item.cover, R.drawable.default_color_bg, 250, 140);
        // displayTag wins over videoDuration. A tag and a duration together show the tag, only a
        // duration shows the duration, and neither hides the label.
        if (!StringUtils.isEmpty(this.item.displayTag)){
            timeView.setVisibility(View.VISIBLE);
            timeView.setText(this.item.displayTag);
        }else {
            if (!StringUtils.isEmpty(this.item.videoDuration)){
                timeView.setVisibility(View.VISIBLE);
                timeView.setText(this.item.videoDuration);
            }else {
                timeView.setVisibility(View.GONE);
            }
        }
        // Ranks "1" to "3" each get their own badge background, and any other non-empty rank
        // shares the normal one. The rank text itself is always shown on the badge.
        if (!StringUtils.isEmpty(this.item.rank)) {
            rankView.setVisibility(View.VISIBLE);
            if (this.item.rank.equals("1")) {
                rankView.setBackgroundResource(R.drawable.ic_rank_1);
                rankView.setText(this.item.rank);
            } else if (this.item.rank.equals("2")) {
                rankView.setBackgroundResource(R.drawable.ic_rank_2);
                rankView.setText(this.item.rank);
            } else if (this.item.rank.equals("3")) {
                rankView.setBackgroundResource(R.drawable.ic_rank_3);
                rankView.setText(this.item.rank);
            } else {
                rankView.setBackgroundResource(R.drawable.ic_rank_noraml);
                rankView.setText(this.item.rank);
            }
        } else {
            rankView.setVisibility(View.GONE);
        }


        titleView.setText(this.item.name);
        // The online-count view is filled from categoryName, passed through
        // NumberFormatUtils.format, and is hidden when that field is empty.
        if (!StringUtils.isEmpty(this.item.categoryName)) {
            SpanBuilder spanBuilder = new SpanBuilder();
            // Each counter is built the same way: an icon drawable, two spaces, then the formatted
            // value.
            spanBuilder
                    .appendDrawable(context, R.drawable.videolist_play_icon)
                    .append("  ")
                    .append(NumberFormatUtils.format(this.item.categoryName));
            onlineCountView.setVisibility(View.VISIBLE);
            onlineCountView.setText(spanBuilder);
        } else {
            onlineCountView.setVisibility(View.GONE);
        }
        if (!StringUtils.isEmpty(this.item.commentCount)) {
            SpanBuilder spanBuilder = new SpanBuilder();
            spanBuilder
                    .appendDrawable(context, R.drawable.videolist_message_icon)
                    .append("  ")
                    .append(NumberFormatUtils.format(this.item.commentCount));

            commentCountView.setVisibility(View.VISIBLE);
            commentCountView.setText(spanBuilder);
        } else {
            commentCountView.setVisibility(View.GONE);
        }
        if (!StringUtils.isEmpty(this.item.giftCount)) {
            SpanBuilder spanBuilder = new SpanBuilder();
            spanBuilder
                    .appendDrawable(context, R.drawable.videolist_gift_icon)
                    .append("  ")
                    .append(NumberFormatUtils.format(this.item.giftCount));
            giftCountView.setVisibility(View.VISIBLE);
            giftCountView.setText(spanBuilder);
        } else {
            giftCountView.setVisibility(View.GONE);
        }
        if (!StringUtils.isEmpty(this.item.creater)) {
            // Only the exact string "female" picks the female icon. null or any other gender value
            // gets the male one.
            int sexIcon = "female".equals(this.item.gender) ? R.drawable.user_female_small : R.drawable.user_man_small;
            SpanBuilder spanBuilder = new SpanBuilder();
            spanBuilder.appendDrawable(context, sexIcon).append("  ").append(this.item.creater);
            creatorView.setVisibility(View.VISIBLE);
            creatorView.setText(spanBuilder);
        } else {
            creatorView.setVisibility(View.GONE);
        }
    }
}
