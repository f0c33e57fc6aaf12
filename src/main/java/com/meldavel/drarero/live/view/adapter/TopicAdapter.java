/*
 * Lists Topic entries in a RecyclerView as header rows and clickable topic rows, split by whether
 * topicType equals HEADER_MARK. getItemViewType picks the kind, onCreateViewHolder inflates the
 * matching layout with the parent's Context, and onBindViewHolder recomputes the kind and casts
 * the holder before binding. Both row kinds show topicId as the title and load their image from
 * topicName. Topic rows also show topicCover when it is present, plus a join count built from
 * topicUrl.
 */
package com.meldavel.drarero.live.view.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.meldavel.drarero.live.R;
import com.meldavel.drarero.live.constants.Topic;

import java.util.ArrayList;
import java.util.List;

import tv.miroro.zues.utils.NumberFormatUtils;
import tv.miroro.zues.utils.StringUtils;
import tv.miroro.zues.widget.fresco.FrescoThumbnailView;
import tv.miroro.zues.widget.fresco.ThumbnailSizes;

public class TopicAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int VIEW_TYPE_HEADER = 1;
    private static final int VIEW_TYPE_ITEM = 2;
    /**
     * Upper case, unlike the "Header" mark in GameTabAdapter and AnchorAdapter, and compared
     * case-sensitively with topicType.
     */
    public static final String HEADER_MARK = "HEADER";
    /**
     * The constructor replaces this empty list with its argument, which may be null. In that case
     * getItemCount returns 0, so RecyclerView asks the other methods for no position.
     */
    private List<Topic> topics = new ArrayList<>();
    private OnItemClickListener<Topic> listener;

    public TopicAdapter(List<Topic> topics, OnItemClickListener<Topic> listener) {
        this.topics = topics;
        this.listener = listener;
    }

    @Override
    public int getItemViewType(int position) {
        // Items marked as header start a new section
        if (HEADER_MARK.equals(topics.get(position).topicType)) {
            return VIEW_TYPE_HEADER;
        } else {
            return VIEW_TYPE_ITEM;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The inflater uses the parent's Context, so this adapter keeps no Context field.
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        if (viewType == VIEW_TYPE_HEADER) {
            View view = inflater.inflate(R.layout.item_topic_list_header, parent, false);
            return new TopicHeaderViewHolder(view);
        } else if (viewType == VIEW_TYPE_ITEM) {
            View view = inflater.inflate(R.layout.item_topic_list, parent, false);
            return new TopicViewHolder(view, listener);
        }
        // Reached only for an id that getItemViewType does not return.
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The casts below rely on the holder having been created for the type returned here for
        // the same position.
        int viewType = getItemViewType(position);
        Topic topic = topics.get(position);
        if (viewType == VIEW_TYPE_HEADER) {
            TopicHeaderViewHolder viewHolder = (TopicHeaderViewHolder) holder;
            viewHolder.bind(topic);
        } else if (viewType == VIEW_TYPE_ITEM) {
            TopicViewHolder viewHolder = (TopicViewHolder) holder;
            viewHolder.bind(topic);
        }
    }

    @Override
    public int getItemCount() {
        return topics == null ? 0 : topics.size();
    }

    private static class TopicHeaderViewHolder extends RecyclerView.ViewHolder {

        private FrescoThumbnailView iconView;
        private TextView titleView;

        TopicHeaderViewHolder(View view) {
            super(view);
            iconView = view.findViewById(R.id.iv_icon);
            titleView = view.findViewById(R.id.tv_title);
        }

        public void bind(Topic topic) {
            // The header title comes from topicId and its icon URL from topicName, with hot_topic
            // as the default image.
            titleView.setText(topic.topicId);
            iconView.loadUrlWithDefault(topic.topicName, R.drawable.hot_topic, ThumbnailSizes.ListSizes.SMALL,
                    ThumbnailSizes.ListSizes.SMALL);
        }

    }

    private static class TopicViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private FrescoThumbnailView imageView;
        private TextView titleView;
        private TextView contentView;
        private TextView countView;
        private Topic topic;
        private OnItemClickListener<Topic> listener;

        TopicViewHolder(View view, OnItemClickListener<Topic> listener) {
            super(view);
            this.listener = listener;
            imageView = view.findViewById(R.id.iv_image);
            titleView = view.findViewById(R.id.tv_title);
            contentView = view.findViewById(R.id.tv_content);
            countView = view.findViewById(R.id.tv_count);
            view.setOnClickListener(this);
        }

        public void bind(Topic topic) {
            this.topic = topic;
            // Both requested dimensions are ListSizes.XLARGE, with default_color_bg as the default
            // image.
            imageView.loadUrlWithDefault(topic.topicName, R.drawable.default_color_bg, ThumbnailSizes.ListSizes.XLARGE, ThumbnailSizes.ListSizes.XLARGE);
            titleView.setText(topic.topicId);
            // GONE removes the content line from the layout when StringUtils.isEmpty reports
            // topicCover empty, so no blank gap is left. The VISIBLE branch restores it on
            // recycled rows.
            if (StringUtils.isEmpty(topic.topicCover)) {
                contentView.setVisibility(View.GONE);
            } else {
                contentView.setVisibility(View.VISIBLE);
                contentView.setText(topic.topicCover);
            }
            // NumberFormatUtils.format turns topicUrl into text, which fills the topic_join_count
            // string resource; any view in the row can provide the Context.
            countView.setText(contentView.getContext().getString(R.string.topic_join_count,
                    NumberFormatUtils.format(topic.topicUrl)));
        }

        @Override
        public void onClick(View v) {
            // topic is null until the first bind and listener may be null, so a click in either
            // case does nothing.
            if (topic != null && listener != null) {
                listener.onItemClick(v, topic, null, null);
            }
        }
    }

}
