/*
 * Looks up each view of a LivesViewHolder inside the given source view by its resource id, checks
 * its class, and stores it in the holder's matching public field. unbind sets those fields back to
 * null. The constructor has to run before the holder reads any of the five fields, and unbind may
 * be called only once per binding.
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

public class SearchResultAdapter$LivesViewHolder_ViewBinding implements Unbinder {
    private SearchResultAdapter.LivesViewHolder target;

    @UiThread
    public SearchResultAdapter$LivesViewHolder_ViewBinding(SearchResultAdapter.LivesViewHolder target, View source) {
        this.target = target;

        // findRequiredViewAsType throws if source has no view with this id or the view is not of
        // the requested class. The quoted field name is used only in that error message, so a
        // layout missing any of the five ids fails here, at construction.
        target.header = Utils.findRequiredViewAsType(source,
                R.id.ft_icon_header, "field 'header'", FrescoThumbnailView.class);
        target.mLivesName = Utils.findRequiredViewAsType(source,
                R.id.search_tv_live_name, "field 'mLivesName'", TextView.class);
        target.mLivesCount = Utils.findRequiredViewAsType(source,
                R.id.search_tv_live_count, "field 'mLivesCount'", TextView.class);
        target.mMoreLives = Utils.findRequiredViewAsType(source,
                R.id.search_tv_more_live, "field 'mMoreLives'", TextView.class);
        target.mRecyclerView = Utils.findRequiredViewAsType(source,
                R.id.lives_rl_layout, "field 'mRecyclerView'", RecyclerView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        SearchResultAdapter.LivesViewHolder target = this.target;
        // A second unbind throws instead of doing nothing, because target is set to null just
        // below and the next call finds null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.header = null;
        target.mLivesName = null;
        target.mLivesCount = null;
        target.mMoreLives = null;
        target.mRecyclerView = null;
    }
}
