/*
 * Connects the cover, title, nickname and viewer-count fields of a live-result holder to views
 * found by id, and nulls them on unbind. The lookups happen in the constructor, so a row layout
 * without one of these ids fails as soon as the holder is built.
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

public class SearchLivesItemAdapter$ContentViewHolder_ViewBinding implements Unbinder {
    /**
     * Cleared on unbind; a null value here means the binding has already been released.
     */
    private SearchLivesItemAdapter.ContentViewHolder target;

    @UiThread
    public SearchLivesItemAdapter$ContentViewHolder_ViewBinding(SearchLivesItemAdapter.ContentViewHolder target, View source) {
        this.target = target;

        target.mCover = Utils.findRequiredViewAsType(source, R.id.iv_cover, "field 'mCover'", FrescoThumbnailView.class);
        target.mTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'mTitle'", TextView.class);
        target.mNickname = Utils.findRequiredViewAsType(source, R.id.search_tv_nickname, "field 'mNickname'", TextView.class);
        target.mRoomCount = Utils.findRequiredViewAsType(source, R.id.tv_room_count, "field 'mRoomCount'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        SearchLivesItemAdapter.ContentViewHolder target = this.target;
        // Rejects a second unbind instead of silently doing nothing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mCover = null;
        target.mTitle = null;
        target.mNickname = null;
        target.mRoomCount = null;
    }
}
