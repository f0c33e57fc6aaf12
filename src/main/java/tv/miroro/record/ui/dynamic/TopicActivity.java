/*
 * Shows a list of topics fetched from the server, split into a recent section followed by a hot
 * section, each under a sticky header, and returns the tapped topic to the caller. onCreate builds
 * the list and its decorations, then requests the topics once. The response fills the two lists
 * the activity holds, which the inner adapter reads by position. Tapping a row puts that topic's
 * title into the result intent as its data Uri, sets RESULT_OK and closes the screen. The back
 * button closes it without setting a result.
 */
package tv.miroro.record.ui.dynamic;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.controller.AbstractDraweeController;
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersAdapter;
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersDecoration;

import java.util.ArrayList;

import tv.miroro.record.R;
import tv.miroro.record.customview.view.MarginDividerDecoration;
import tv.miroro.record.datastruct.ApiResponseInfo;
import tv.miroro.record.datastruct.TopicInfoVo;
import tv.miroro.record.network.ApiClient;
import tv.miroro.record.network.UploadListener;
import tv.miroro.record.ui.base.BaseActivity;
import tv.miroro.record.utils.RecordHelper;
import tv.miroro.zues.widget.fresco.FrescoThumbnailView;

public class TopicActivity extends BaseActivity {
    private RecyclerView recyclerView;
    private TopicAdapter adapter;
    private StickyRecyclerHeadersDecoration headerDecoration;
    /**
     * Sticky headers are cached by the decoration, so a full data-change notice drops that cache
     * and the headers are rebuilt on the next draw.
     */
    private RecyclerView.AdapterDataObserver dataObserver = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
            super.onChanged();
            if (null != headerDecoration) {
                headerDecoration.invalidateHeaders();
            }
        }
    };
    /**
     * The activity owns both lists and TopicAdapter reads them directly: recent rows come first in
     * adapter order, hot rows after them.
     */
    private ArrayList<TopicInfoVo> recentTopics;
    private ArrayList<TopicInfoVo> hotTopics;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.csrec_activity_topic);
        initViews();
        loadTopics();
    }

    private void initViews() {
        recyclerView = (RecyclerView) findViewById(R.id.csrec_rv);
        adapter      = new TopicAdapter();
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The decoration takes the adapter as its header source, so getHeaderId and the header
        // binding methods below decide where each section starts.
        headerDecoration = new StickyRecyclerHeadersDecoration(adapter);
        recyclerView.addItemDecoration(headerDecoration);
        recyclerView.addItemDecoration(
                new MarginDividerDecoration.Builder(this)
                        .setColor(this.getResources().getColor(R.color.csrec_division_bg_title))
                        .build()
        );
        recyclerView.addOnItemTouchListener(
                new RecyclerItemClickListener(this,
                        new RecyclerItemClickListener.OnItemClickListener() {
                            @Override
                            public void onItemClick(View view, int position) {
                                // getTopicAt returns null for a position outside both lists, and
                                // such a tap is ignored.
                                TopicInfoVo topic = adapter.getTopicAt(position);
                                if (null == topic) {
                                    return;
                                }
                                Intent data = new Intent();
                                // The caller receives the topic title wrapped as a Uri in the
                                // intent data, not any other topic field.
                                data.setData(Uri.parse(topic.getTitle()));
                                TopicActivity.this.setResult(RESULT_OK, data);
                                TopicActivity.this.finish();
                            }
                        }
                )
        );
        // Paired with the unregister call in onDestroy.
        adapter.registerAdapterDataObserver(dataObserver);
        // These lists must exist before loadTopics, whose callback clears and refills them.
        recentTopics = new ArrayList<>();
        hotTopics    = new ArrayList<>();
        findViewById(R.id.csrec_back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.csrec_title_content)).setText(getString(R.string.csrec_topic_title_hot));
    }

    private void loadTopics() {
        ApiClient.getInstance().getTopicList(new UploadListener<ApiResponseInfo<ArrayList<TopicInfoVo>>>() {
            @Override
            public void onSuccess(ApiResponseInfo<ArrayList<TopicInfoVo>> response) {
                if (null == response) {
                    return;
                }
                // The code expects mDataList to hold at least two lists, with index 0 the hot
                // topics and index 1 the recent ones; the raw cast performs no check on that
                // shape.
                ArrayList<ArrayList<TopicInfoVo>> topics = (ArrayList) response.mDataList;
                ArrayList<TopicInfoVo> hotTopicList = topics.get(0);
                ArrayList<TopicInfoVo> recentTopicList = topics.get(1);
                // The old total is taken before clearing so the removal notice covers exactly the
                // rows shown. For example, 3 recent plus 5 hot removes 8 rows from position 0,
                // then the new sizes are announced as one insert from 0.
                int itemCount = recentTopics.size() + hotTopics.size();
                recentTopics.clear();
                hotTopics.clear();
                adapter.notifyItemRangeRemoved(0, itemCount);
                hotTopics.addAll(hotTopicList);
                recentTopics.addAll(recentTopicList);
                itemCount = recentTopics.size() + hotTopics.size();
                adapter.notifyItemRangeInserted(0, itemCount);
            }

            @Override
            public void onError(int statusCode, String errorMsg) {
                // On failure only a toast is shown, and the lists keep whatever they held before.
                RecordHelper.showAppToast(errorMsg);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering here stops the observer, which refers to this activity's decoration, from
        // staying attached to the adapter.
        adapter.unregisterAdapterDataObserver(dataObserver);
        recentTopics.clear();
        hotTopics.clear();
    }

    /**
     * Presents recentTopics followed by hotTopics as one flat list of same-layout rows, and tells
     * the sticky-header decoration which section each position belongs to.
     */
    private class TopicAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
            implements StickyRecyclerHeadersAdapter<RecyclerView.ViewHolder> {
        /**
         * These two values serve only as header ids, with 1 marking the recent section and 2 the
         * hot section; they are not returned as view types.
         */
        private final int headerType = 1;
        private final int itemType = 2;

        @Override
        public int getItemViewType(int position) {
            // Every row uses the default view type, because headers are drawn by the decoration
            // and are not adapter rows.
            return super.getItemViewType(position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.csrec_topic_item, parent, false);
            return new TopicViewHolder(itemView);
        }

        /**
         * Maps a flat position onto the two lists. With 3 recent and 5 hot topics, position 2
         * gives recentTopics[2], position 4 becomes 4 - 3 = 1 and gives hotTopics[1], and position
         * 8 or -1 gives null.
         */
        private TopicInfoVo getTopicAt(int pos) {
            if (pos < 0 || pos >= getItemCount()) {
                return null;
            }
            TopicInfoVo topic = null;
            if (pos < recentTopics.size()) {
                topic = recentTopics.get(pos);
            } else {
                pos = pos - recentTopics.size();
                if (pos < hotTopics.size()) {
                    topic = hotTopics.get(pos);
                }
            }
            return topic;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            TopicInfoVo topic = getTopicAt(position);
            if (null == topic) {
                return;
            }
            bindTopicItem((TopicViewHolder) holder, topic);
        }

        @Override
        public int getItemCount() {
            return recentTopics.size() + hotTopics.size();
        }

        @Override
        public long getHeaderId(int position) {
            // Every recent position shares id 1 and every later one shares id 2, so a header is
            // drawn where the id changes. With no recent topics, all rows get id 2 and only the
            // hot header appears.
            if (position < recentTopics.size()) {
                return headerType;
            }
            return itemType;
        }

        @Override
        public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.csrec_topic_header, parent, false);
            return new HeaderViewHolder(itemView);
        }

        @Override
        public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (null == holder || !(holder instanceof HeaderViewHolder)) {
                return;
            }
            // The local headerType hides the field of the same name, so the field is read through
            // this.
            int headerType = (int) getHeaderId(position);
            String title = null;
            if (headerType == this.headerType) {
                title = TopicActivity.this.getString(R.string.csrec_topic_recent);
            } else if (headerType == this.itemType) {
                title = TopicActivity.this.getString(R.string.csrec_topic_hot);
            }
            ((HeaderViewHolder) holder).titleView.setText(title);
        }
    }

    /**
     * Views are recycled, so both branches set the description's visibility explicitly; an empty
     * content string hides the row's description.
     */
    private void bindTopicItem(TopicViewHolder holder, TopicInfoVo topic) {
        holder.titleView.setText(topic.getTitle());
        if (TextUtils.isEmpty(topic.getContent())) {
            holder.descView.setVisibility(View.GONE);
        } else {
            holder.descView.setVisibility(View.VISIBLE);
            holder.descView.setText(topic.getContent());
        }
        if (TextUtils.isEmpty(topic.getIcon())) {
            Uri imageRequest = Uri.parse("res:///" + R.drawable.csrec_default_topic_icon);
            AbstractDraweeController controller = com.facebook.drawee.backends.pipeline.Fresco
                    .newDraweeControllerBuilder().setUri(imageRequest).build();
            holder.thumbnail.setController(controller);
        } else {
            holder.thumbnail.loadFallback(topic.getIcon(), 0);
        }
    }

    private class TopicViewHolder extends RecyclerView.ViewHolder {
        private FrescoThumbnailView thumbnail;
        private TextView titleView, descView;
        public TopicViewHolder(View itemView) {
            super(itemView);
            thumbnail = (FrescoThumbnailView) itemView.findViewById(R.id.csrec_video_thumbnail);
            // The placeholder drawable is set once per holder and shows while any image request is
            // still loading.
            thumbnail.getHierarchy().setPlaceholderImage(R.drawable.csrec_record_video_info_defaul_icon);
            titleView = (TextView) itemView.findViewById(R.id.csrec_tv_title);
            descView = (TextView) itemView.findViewById(R.id.csrec_tv_desc);
        }
    }

    private class HeaderViewHolder extends RecyclerView.ViewHolder {
        private ImageView icon;
        private TextView titleView;
        public HeaderViewHolder(View itemView) {
            super(itemView);
            icon      = (ImageView) itemView.findViewById(R.id.csrec_icon);
            titleView = (TextView) itemView.findViewById(R.id.csrec_tv);
        }
    }
}
