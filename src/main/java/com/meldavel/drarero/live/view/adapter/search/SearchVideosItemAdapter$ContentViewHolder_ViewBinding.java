/*
 * Connects the cover, title, nickname and play-count fields of a video-result holder to views
 * found by id, and nulls them on unbind. All four views are required, so the row layout must
 * contain every id or creating the holder fails.
 */
package com.meldavel.drarero.live.view.adapter.search;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.meldavel.drarero.live.R;

import tv.miroro.zues.widget.fresco.FrescoThumbnailView;

public class SearchVideosItemAdapter$ContentViewHolder_ViewBinding implements Unbinder {
    /**
     * Non-null only between construction and unbind.
     */
    private SearchVideosItemAdapter.ContentViewHolder target;

    @UiThread
    public SearchVideosItemAdapter$ContentViewHolder_ViewBinding(SearchVideosItemAdapter.ContentViewHolder target, View source) {
        this.target = target;

        target.mCover = Utils.findRequiredViewAsType(source, R.id.iv_cover, "field 'mCover'", FrescoThumbnailView.class);
        target.mTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'mTitle'", TextView.class);
        target.mNickname = Utils.findRequiredViewAsType(source, R.id.search_tv_nickname, "field 'mNickname'", TextView.class);
        target.mRoomCount = Utils.findRequiredViewAsType(source, R.id.tv_room_count, "field 'mRoomCount'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        SearchVideosItemAdapter.ContentViewHolder target = this.target;
        // Unbinding twice is an error rather than a no-op.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mCover = null;
        target.mTitle = null;
        target.mNickname = null;
        target.mRoomCount = null;
    }
}
