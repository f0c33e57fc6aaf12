package com.meldavel.drarero.live.view.adapter.dynamics;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.meldavel.drarero.live.R;
import com.meldavel.drarero.live.constants.TimeLine;
import com.meldavel.drarero.live.view.adapter.OnItemClickListener;
import com.meldavel.drarero.live.widget.timeline.NewVideoBar;

import java.util.List;

import tv.miroro.record.datastruct.NoPubVideoInfo;

/**
 * A user's space list: the videos still uploading come first, then the timelines. Both lists are
 * the caller's own, so the caller changes them and notifies.
 */
public class TimelineAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int TYPE_UPLOADING = 1;
    private static final int TYPE_TIMELINE = 2;

    private final Context context;
    private final List<TimeLine> timelines;
    private final List<NoPubVideoInfo> uploadingVideos;
    private final String sourceTag;
    private final boolean showFullList;
    private final TimelineViewHolder.TimelineActionListener actionListener;
    private final NewVideoBar.ShareClickListener shareListener;
    private final OnItemClickListener<NoPubVideoInfo> uploadListener;
    private final int videoType;

    public TimelineAdapter(Context context, List<TimeLine> timelines, List<NoPubVideoInfo> uploadingVideos, String sourceTag,
                           boolean showFullList, TimelineViewHolder.TimelineActionListener actionListener,
                           NewVideoBar.ShareClickListener shareListener, OnItemClickListener<NoPubVideoInfo> uploadListener, int videoType) {
        this.context = context;
        this.timelines = timelines;
        this.uploadingVideos = uploadingVideos;
        this.sourceTag = sourceTag;
        this.showFullList = showFullList;
        this.actionListener = actionListener;
        this.shareListener = shareListener;
        this.uploadListener = uploadListener;
        this.videoType = videoType;
    }

    public List<TimeLine> getItems() {
        return timelines;
    }

    private int uploadingCount() {
        return uploadingVideos == null ? 0 : uploadingVideos.size();
    }

    @Override
    public int getItemViewType(int position) {
        return position < uploadingCount() ? TYPE_UPLOADING : TYPE_TIMELINE;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        if (viewType == TYPE_UPLOADING) {
            return new PendingUploadViewHolder(inflater.inflate(R.layout.item_pending_upload, parent, false), uploadListener, context);
        }
        return new TimelineViewHolder(inflater.inflate(R.layout.item_listitem_single_video_video_bar, parent, false),
                actionListener, shareListener, sourceTag, showFullList, context, videoType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof PendingUploadViewHolder) {
            ((PendingUploadViewHolder) holder).bind(uploadingVideos.get(position));
        } else {
            int index = position - uploadingCount();
            ((TimelineViewHolder) holder).bind(timelines.get(index), index == timelines.size() - 1);
        }
    }

    @Override
    public int getItemCount() {
        return uploadingCount() + (timelines == null ? 0 : timelines.size());
    }
}
