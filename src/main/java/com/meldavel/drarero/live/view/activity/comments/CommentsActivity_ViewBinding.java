package com.meldavel.drarero.live.view.activity.comments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.meldavel.drarero.live.R;
import com.meldavel.drarero.live.widget.EmptyLoadingView;

import tv.miroro.zues.widget.adapterview.recyclerview.view.PtrRefreshRecyclerView;

public class CommentsActivity_ViewBinding implements Unbinder {
    private CommentsActivity target;

    @UiThread
    public CommentsActivity_ViewBinding(CommentsActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public CommentsActivity_ViewBinding(CommentsActivity target, View source) {
        this.target = target;

        target.mPageBack = Utils.findRequiredViewAsType(source, R.id.iv_follow_back, "field 'mPageBack'", ImageView.class);
        target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.comments_pr, "field 'mRecyclerView'", PtrRefreshRecyclerView.class);
        target.mEmptyView = Utils.findRequiredViewAsType(source, R.id.empty_view, "field 'mEmptyView'", EmptyLoadingView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        CommentsActivity target = this.target;
        // A second unbind throws, because target is cleared on the first.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // The activity's fields are nulled so that it no longer holds the views after unbinding.
        target.mPageBack = null;
        target.mRecyclerView = null;
        target.mEmptyView = null;
    }
}
