/*
 * Fills one timeline detail row from a TimeLine: the author's avatar, nickname with a gender icon,
 * post time, an optional subscribe button, content text, share, comment and like items,
 * attachments and category. The row itself and every clickable child go to one onClick, which
 * passes the view and the bound TimeLine to the adapter listener. The listener tells the actions
 * apart by the view. The text width comes from the screen size in the constructor, and the
 * four-line character budget is worked out on the first bind that has a title, then kept for that
 * holder.
 */
package com.meldavel.drarero.live.view.adapter.dynamics;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextPaint;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.meldavel.drarero.live.R;
import com.meldavel.drarero.live.constants.TimeLine;
import com.meldavel.drarero.live.utils.KasUtil;
import com.meldavel.drarero.live.view.adapter.OnItemClickListener;
import com.meldavel.drarero.live.widget.SubscribeButton;
import com.meldavel.drarero.live.widget.timeline.TimeLineBottomBar;
import com.meldavel.drarero.live.widget.timeline.TimelineCategoryBar;

import tv.miroro.zues.utils.ScreenUtils;
import tv.miroro.zues.utils.StringUtils;
import tv.miroro.zues.utils.NumberFormatUtils;
import tv.miroro.zues.widget.span.SpanBuilder;
import tv.miroro.zues.widget.span.LinkTouchMovementMethod;
import tv.miroro.zues.widget.fresco.FrescoThumbnailView;
import tv.miroro.zues.widget.fresco.ThumbnailSizes;

class TimelineDetailViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    private FrescoThumbnailView avatarView;
    private TextView nicknameText;
    private TextView timeText;
    private SubscribeButton subscribeButton;
    private TextView contentText;
    private TimeLineBottomBar bottomBar;
    private TextView shareText;
    private TextView commentText;
    private TextView likeText;
    private OnItemClickListener<TimeLine> adapter;
    private TimeLine timeLine;
    /**
     * Content width in pixels: the screen width minus the content text's left and right padding.
     * It is set once in the constructor.
     */
    private int contentWidth;
    private boolean subscribable;
    private String sourceTag;
    private ImageView professionalIcon;
    private TimelineCategoryBar categoryBar;
    /**
     * Stays 0 until the first bind with a title. After that it holds the character budget from
     * measureLineWidth and is reused on later binds.
     */
    private int cachedLineWidth = 0;

    TimelineDetailViewHolder(View itemView, OnItemClickListener<TimeLine> adapter, String sourceTag, boolean subscribable) {
        super(itemView);
        this.adapter = adapter;
        this.sourceTag = sourceTag;
        this.subscribable = subscribable;

        avatarView = (FrescoThumbnailView) itemView.findViewById(R.id.iv_avatar);
        nicknameText = (TextView) itemView.findViewById(R.id.tv_nickname);
        timeText = (TextView) itemView.findViewById(R.id.tv_time);
        subscribeButton = (SubscribeButton) itemView.findViewById(R.id.btn_subscribe);
        contentText = (TextView) itemView.findViewById(R.id.tv_content);
        bottomBar = (TimeLineBottomBar) itemView.findViewById(R.id.rl_attachment);
        categoryBar = (TimelineCategoryBar) itemView.findViewById(R.id.timeline_category_bar);
        shareText = (TextView) itemView.findViewById(R.id.tv_share);
        commentText = (TextView) itemView.findViewById(R.id.tv_comment);
        likeText = (TextView) itemView.findViewById(R.id.tv_like);
        professionalIcon = (ImageView) itemView.findViewById(R.id.iv_professional);

        subscribeButton.setOnClickListener(this);
        shareText.setOnClickListener(this);
        likeText.setOnClickListener(this);
        commentText.setOnClickListener(this);
        avatarView.setOnClickListener(this);
        nicknameText.setOnClickListener(this);
        contentText.setOnClickListener(this);
        itemView.findViewById(R.id.dynamics_bottom_space).setOnClickListener(this);

        // This uses the screen size rather than the view's measured width, so the value is
        // available before layout.
        contentWidth = ScreenUtils.getScreenSize(itemView.getContext()).x - contentText.getPaddingRight() - contentText.getPaddingLeft();
        itemView.setOnClickListener(this);
        // The button is hidden only here. When subscribable is false, bind never touches it again.
        if (!subscribable) {
            subscribeButton.setVisibility(View.GONE);
        }
    }

    public void bind(TimeLine timeLine) {
        this.timeLine = timeLine;
        Context context = itemView.getContext();

        int avatarDefaultRes = R.drawable.default_user_icon;
        int sexBigIconRes = R.drawable.user_man_big;
        // Only the exact string "female" picks the female default avatar and icon. Any other
        // value, including null, gets the male ones.
        if ("female".equals(timeLine.author.gender)) {
            avatarDefaultRes = R.drawable.default_user_icon_f;
            sexBigIconRes = R.drawable.user_female_big;
        }

        avatarView.loadUrlWithDefault(timeLine.author.avatar, avatarDefaultRes,
                ThumbnailSizes.CoverSize.WIDTH, ThumbnailSizes.CoverSize.WIDTH);
        professionalIcon.setVisibility(timeLine.author.isProfessional ? View.VISIBLE : View.GONE);
        SpanBuilder spanBuilder = new SpanBuilder();
        spanBuilder.append(timeLine.author.nickname)
                .append("  ")
                .appendDrawable(context, sexBigIconRes);
        nicknameText.setText(spanBuilder);

        // A createTime of 0 means there is no time. The text is cleared so a recycled row does not
        // show the previous time.
        if (timeLine.createTime != 0) {
            timeText.setText(NumberFormatUtils.formatTime(timeLine.createTime));
        } else {
            timeText.setText("");
        }

        if (subscribable) {
            // The button state is taken from the follow relation.
            subscribeButton.setState(timeLine.isSubscribed ? 1 : 0);
        }

        if (!StringUtils.isEmpty(timeLine.title)) {
            contentText.setVisibility(View.VISIBLE);
            // The link movement method lets spans in the topic text take taps. Focus is turned off
            // after setting it, because setting a movement method can make the TextView focusable.
            // Swapping the two lines would undo that.
            contentText.setMovementMethod(LinkTouchMovementMethod.getInstance());
            contentText.setFocusable(false);

            // The budget is measured only once, on the first titled bind, and then reused from the
            // cache.
            if (cachedLineWidth <= 0) {
                cachedLineWidth = measureLineWidth(contentText);
            }

            // buildTopicText gets the character budget, not a pixel width.
            contentText.setText(KasUtil.buildTopicText(context,
                    timeLine,
                    cachedLineWidth));
        } else {
            // An empty or missing title hides the content view entirely.
            contentText.setVisibility(View.GONE);
        }

        SpanBuilder spBuilder = new SpanBuilder();
        spBuilder.appendDrawableDimen(context, R.drawable.dynamics_bottom_share, R.dimen.dynamics_bottom_item, R.dimen.dynamics_bottom_item);
        shareText.setText(spBuilder);

        SpanBuilder spBuilder2 = new SpanBuilder();
        spBuilder2.appendDrawableDimen(context, R.drawable.dynamics_bottom_reply, R.dimen.dynamics_bottom_item, R.dimen.dynamics_bottom_item);
        // With zero comments the item shows only the icon, with no count.
        if (timeLine.commentCount > 0) {
            spBuilder2.append(NumberFormatUtils.format(String.valueOf(timeLine.commentCount)));
        }
        commentText.setText(spBuilder2);

        SpanBuilder spaBuilder3 = new SpanBuilder();
        // isPrivate picks the "liked" icon and a yellow count. Otherwise the plain icon and a gray
        // count are used. The count is appended only when it is above 0.
        spaBuilder3.appendDrawableDimen(context, timeLine.isPrivate ? R.drawable.dynamics_bottom_liked : R.drawable.dynamics_bottom_like, R.dimen.dynamics_bottom_item, R.dimen.dynamics_bottom_item);
        if (timeLine.likeCount > 0) {
            if (timeLine.isPrivate) {
                spaBuilder3.appendWithSpan(NumberFormatUtils.format(String.valueOf(timeLine.likeCount)), new ForegroundColorSpan(context.getResources().getColor(R.color.kas_yellow)));
            } else {
                spaBuilder3.appendWithSpan(NumberFormatUtils.format(String.valueOf(timeLine.likeCount)), new ForegroundColorSpan(context.getResources().getColor(R.color.kas_littlegray)));
            }
        }

        likeText.setText(spaBuilder3);
        bottomBar.bindAttachments(timeLine.attachments, sourceTag);
        categoryBar.showCategory(timeLine.category);
    }

    @Override
    public void onClick(View v) {
        // Taps before the first bind are ignored. The last two arguments are always null.
        if (adapter != null && timeLine != null) {
            adapter.onItemClick(v, timeLine, null, null);
        }
    }

    // 估算四行文本可容纳的字符数
    private int measureLineWidth(TextView tv) {
        // The loop adds the truncated width of a two-character sample and counts 2 characters per
        // step until the width reaches contentWidth. The total is then multiplied by 4. For
        // example, contentWidth 1000 and a sample of 30 px take 34 steps, giving 68 characters and
        // a budget of 272. Because the loop stops only after passing the width, the result can
        // overshoot by one pair per line.
        TextPaint paint = tv.getPaint();
        int itemLine = 0;
        int delta = 0;
        while (itemLine < contentWidth) {
            itemLine += (int) paint.measureText("\u7684W");
            delta += 2;
        }
        return delta * 4;
    }
}
