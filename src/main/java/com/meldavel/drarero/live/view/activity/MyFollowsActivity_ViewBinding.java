/*
 * Binds MyFollowsActivity's list, empty view and back button by id under a root view, and unbind
 * clears them; a second unbind throws. The one-argument constructor searches from the window's
 * decor view, so the activity's content view must already be set.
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

public class MyFollowsActivity_ViewBinding implements Unbinder {
    private MyFollowsActivity target;

    @UiThread
    public MyFollowsActivity_ViewBinding(MyFollowsActivity target) {
        // Searching from the decor view covers the whole window, including views outside the
        // content layout.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public MyFollowsActivity_ViewBinding(MyFollowsActivity target, View source) {
        this.target = target;

        target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.rv_my_follows, "field 'mRecyclerView'", PtrRefreshRecyclerView.class);
        target.mEmptyView = Utils.findRequiredViewAsType(source, R.id.empty_view, "field 'mEmptyView'", EmptyLoadingView.class);
        target.mPansBack = Utils.findRequiredViewAsType(source, R.id.iv_follow_back, "field 'mPansBack'", ImageView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        MyFollowsActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.mRecyclerView = null;
        target.mEmptyView = null;
        target.mPansBack = null;

        this.target = null;
    }
}
