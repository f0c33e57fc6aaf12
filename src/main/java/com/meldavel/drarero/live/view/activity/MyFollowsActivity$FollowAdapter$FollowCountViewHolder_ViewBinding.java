/*
 * Binds the count row's TextView, found by id under the item view, into
 * FollowCountViewHolder.mFansCount, and unbind clears that field and the held holder.
 */
package com.meldavel.drarero.live.view.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.meldavel.drarero.live.R;

public class MyFollowsActivity$FollowAdapter$FollowCountViewHolder_ViewBinding implements Unbinder {
    private MyFollowsActivity.FollowAdapter.FollowCountViewHolder target;

    @UiThread
    public MyFollowsActivity$FollowAdapter$FollowCountViewHolder_ViewBinding(MyFollowsActivity.FollowAdapter.FollowCountViewHolder target, View source) {
        this.target = target;

        target.mFansCount = Utils.findRequiredViewAsType(source, R.id.tv_fans_counts, "field 'mFansCount'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        MyFollowsActivity.FollowAdapter.FollowCountViewHolder target = this.target;
        // A second unbind finds target already null and throws, so each binding can be released
        // only once.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.mFansCount = null;

        this.target = null;
    }
}
