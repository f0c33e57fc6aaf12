/*
 * Lays topics out as a two-column grid, building one horizontal row layout per pair and stacking
 * the rows in this vertical bar. Each cell shows topicId as text and loads topicName as its image,
 * with topic_more as the fallback. Whether topicDesc parses to a number above zero picks both the
 * text color and, in onClick, the destination: topic detail for positive values, or the topic list
 * for the listId stored by setTopics.
 */
package com.meldavel.drarero.live.widget.timeline;

import android.content.Context;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meldavel.drarero.live.R;
import com.meldavel.drarero.live.constants.Topic;
import com.meldavel.drarero.live.utils.ActivityNavigator;

import java.util.List;

import tv.miroro.zues.utils.ScreenUtils;
import tv.miroro.zues.utils.StringUtils;
import tv.miroro.zues.widget.span.SpanBuilder;
import tv.miroro.zues.widget.fresco.FrescoThumbnailView;
import tv.miroro.zues.widget.fresco.ThumbnailSizes;

public class TopicBar extends LinearLayout implements View.OnClickListener {

    private Context context;

    /**
     * Set only when setTopics receives a non-empty list; used when a non-positive topic is tapped.
     */
    private String listId;

    public TopicBar(Context context) {
        this(context, null);
    }

    public TopicBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TopicBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;

        setOrientation(VERTICAL);
    }

    public void setTopics(String listId, List<Topic> topics) {

        if (StringUtils.isEmpty(topics)) {
            setVisibility(View.GONE);
        } else {
            this.listId = listId;
            setVisibility(View.VISIBLE);
            removeAllViews();
            int rowHeight = context.getResources().getDimensionPixelSize(R.dimen.topic_bar_item_height);
            // Rows are size / 2 rounded up: 5 topics give 2 + 1 = 3 rows, the last holding a
            // single cell.
            int row = topics.size() / 2 + (topics.size() % 2 == 0 ? 0 : 1);
            int column = 2;

            LayoutParams rowParam = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, rowHeight);
            // Width 0 with weight 1 makes cells split a row equally; a lone cell in the last row
            // takes the whole width.
            LayoutParams columnParam = new LayoutParams(0, rowHeight);
            columnParam.weight = 1;

            for (int i = 0; i < row; i++) {
                LinearLayout rowLayout = new LinearLayout(context);
                rowLayout.setOrientation(HORIZONTAL);
                for (int j = 0; j < column; j++) {
                    int index = i * column + j;
                    // Stops the last row early when the topic count is odd.
                    if (index >= topics.size()) {
                        break;
                    }
                    Topic topic = topics.get(index);
                    View item = LayoutInflater.from(context).inflate(R.layout.widget_topic_bar_item, rowLayout, false);
                    //first item user marginstart,use space
                    View space = item.findViewById(R.id.space);
                    space.setVisibility(j == 0 ? View.VISIBLE : View.GONE);
                    View bottomSpace = item.findViewById(R.id.bottom_space);
                    int leftMargin = 0;
                    int rightMargin = 0;
                    // Only rows before the last get a gap; in the last row both margins stay 0.
                    if (i != row - 1) {
                        if (j == 0) {
                            rightMargin = 10;
                        } else {
                            leftMargin = 10;
                        }
                    }

                    ViewGroup.MarginLayoutParams params = (MarginLayoutParams) bottomSpace.getLayoutParams();
                    // setMargins takes left, top, right, bottom, so column 0 gets 10 dp on the
                    // left of its bottom space and column 1 gets 10 dp on the right.
                    params.setMargins(ScreenUtils.dpToPx(context, rightMargin), 0, ScreenUtils.dpToPx(context, leftMargin), 0);
                    TextView textView = (TextView) item.findViewById(R.id.tv_topic);
                    // Same parse as onClick, so a topic drawn in kas_black opens the detail screen
                    // and one drawn in topic_color opens the list.
                    long topicStatus = StringUtils.parseLong(topic.topicDesc);
                    SpanBuilder spanBuilder = new SpanBuilder();
                    if (topicStatus > 0) {
                        spanBuilder.appendWithSpan(topic.topicId, new ForegroundColorSpan(context.getResources().getColor(R.color.kas_black)));
                    } else {
                        spanBuilder.appendWithSpan(topic.topicId, new ForegroundColorSpan(context.getResources().getColor(R.color.topic_color)));
                    }
               textView.setText(spanBuilder);
                    FrescoThumbnailView icon = (FrescoThumbnailView) item.findViewById(R.id.iv_topic);
                    // topicName is used as the image URL.
                    icon.loadUrlResized(topic.topicName, R.drawable.topic_more, ThumbnailSizes.ListSizes.SMALL, ThumbnailSizes.ListSizes.SMALL);
                    rowLayout.addView(item, columnParam);
                    item.setOnClickListener(this);
                    // Read back by onClick to pick the destination.
                    item.setTag(topic);
                }
                addView(rowLayout, rowParam);
            }
        }
    }

    @Override
    public void onClick(View v) {

        Object tag = v.getTag();
        if (tag instanceof Topic) {
            Topic topic = (Topic) tag;

            long topicStatus = StringUtils.parseLong(topic.topicDesc);

            // Non-positive statuses open the list for listId; positive ones pass topicDesc and
            // topicId to the detail screen.
            if (topicStatus <= 0) {
                ActivityNavigator.openTopicList(context,listId);
            } else {
                ActivityNavigator.openTopicDetail(context, topic.topicDesc, topic.topicId);
            }
        }
    }
}
