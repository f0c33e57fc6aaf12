/*
 * Connects LikesActivity's back button, refresh list and empty view fields to views in its window
 * by id, and clears them on unbind.
 */
package com.meldavel.drarero.live.view.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.meldavel.drarero.live.R;
import com.meldavel.drarero.live.widget.EmptyLoadingView;

import tv.miroro.zues.widget.adapterview.recyclerview.view.PtrRefreshRecyclerView;

public class LikesActivity_ViewBinding implements Unbinder {
    private LikesActivity target;

    @UiThread
    public LikesActivity_ViewBinding(LikesActivity target) {
        // The one-argument form searches the whole window's decor view.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public LikesActivity_ViewBinding(LikesActivity target, View source) {
        this.target = target;

        // Each lookup throws an exception naming the field if the id is absent or the view has
        // another type, so the activity_likes layout must contain all three ids.
        target.mPageBack = Utils.findRequiredViewAsType(source, R.id.iv_follow_back, "field 'mPageBack'", ImageView.class);
        target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.comments_pr, "field 'mRecyclerView'", PtrRefreshRecyclerView.class);
        target.mEmptyView = Utils.findRequiredViewAsType(source, R.id.empty_view, "field 'mEmptyView'", EmptyLoadingView.class);
    }

    @Override
    @CallSuper public void unbind() {
        LikesActivity target = this.target;
        // A second unbind throws because target was already cleared.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mPageBack = null;
        target.mRecyclerView = null;
        target.mEmptyView = null;
    }
}
