package com.meldavel.drarero.live.view.adapter.dynamics;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.meldavel.drarero.live.R;
import com.meldavel.drarero.live.constants.TimeLine;
import com.meldavel.drarero.live.view.adapter.OnItemClickListener;

import java.util.List;

/**
 * Timeline list of the dynamics screens (follow, topic, category). Every tap in a row goes to the
 * one listener, which tells the views apart by id.
 */
public class DynamicsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final Context context;
    private final List<TimeLine> timeLines;
    private final OnItemClickListener<TimeLine> listener;
    private final String sourceTag;
    private final boolean subscribable;

    public DynamicsAdapter(Context context, List<TimeLine> timeLines, OnItemClickListener<TimeLine> listener, String sourceTag, boolean subscribable) {
        this.context = context;
        this.timeLines = timeLines;
        this.listener = listener;
        this.sourceTag = sourceTag;
        this.subscribable = subscribable;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new TimelineDetailViewHolder(LayoutInflater.from(context).inflate(R.layout.item_timeline_detail, parent, false),
                listener, sourceTag, subscribable);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((TimelineDetailViewHolder) holder).bind(timeLines.get(position));
    }

    @Override
    public int getItemCount() {
        return timeLines == null ? 0 : timeLines.size();
    }
}
