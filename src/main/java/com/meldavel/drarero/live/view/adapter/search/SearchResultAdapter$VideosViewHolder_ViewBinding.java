/*
 * Binds the six views a VideosViewHolder needs from the source view, including the nested
 * RecyclerView and a divider line, and nulls them again in unbind. The header uses the id
 * ft_icon_header, the same id the lives binding looks up, so both row layouts must contain a view
 * with that id.
 */
package com.meldavel.drarero.live.view.adapter.search;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.meldavel.drarero.live.R;

import tv.miroro.zues.widget.fresco.FrescoThumbnailView;

public class SearchResultAdapter$VideosViewHolder_ViewBinding implements Unbinder {
    private SearchResultAdapter.VideosViewHolder target;

    @UiThread
    public SearchResultAdapter$VideosViewHolder_ViewBinding(SearchResultAdapter.VideosViewHolder target, View source) {
        this.target = target;

        // Each typed lookup throws if the id is absent or the view is of another class, so layout
        // and field types must stay in step.
        target.header = Utils.findRequiredViewAsType(source, R.id.ft_icon_header, "field 'header'", FrescoThumbnailView.class);
        target.mVideosName = Utils.findRequiredViewAsType(source, R.id.search_tv_video_name, "field 'mVideosName'", TextView.class);
        target.mVideoCount = Utils.findRequiredViewAsType(source, R.id.search_tv_video_count, "field 'mVideoCount'", TextView.class);
        target.mMoreVideos = Utils.findRequiredViewAsType(source, R.id.search_tv_more_video, "field 'mMoreVideos'", TextView.class);
        target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.videos_rl_layout, "field 'mRecyclerView'", RecyclerView.class);

        // line is a plain View, so no class check is made, only the presence check.
        target.line = Utils.findRequiredView(source, R.id.view_line, "field 'line'");
    }

    @Override
    @CallSuper
    public void unbind() {
        SearchResultAdapter.VideosViewHolder target = this.target;
        // Throws on a repeated unbind, since target is cleared right after this check.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.header = null;
        target.mVideosName = null;
        target.mVideoCount = null;
        target.mMoreVideos = null;
        target.mRecyclerView = null;
        target.line = null;
    }
}
