/*
 * Binds the count TextView and the divider line of a UsersFlagViewHolder from the source view, and
 * clears both fields again in unbind.
 */
package com.meldavel.drarero.live.view.adapter.search;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.meldavel.drarero.live.R;

public class SearchResultAdapter$UsersFlagViewHolder_ViewBinding implements Unbinder {
    private SearchResultAdapter.UsersFlagViewHolder target;

    @UiThread
    public SearchResultAdapter$UsersFlagViewHolder_ViewBinding(SearchResultAdapter.UsersFlagViewHolder target, View source) {
        this.target = target;

        target.mUsersCount = Utils.findRequiredViewAsType(source,
                R.id.search_tv_user_count, "field 'mUsersCount'", TextView.class);
        // The line field is a plain View, so the untyped lookup is enough. It still throws if the
        // id is absent from source.
        target.line = Utils.findRequiredView(source, R.id.view_line, "field 'line'");
    }

    @Override
    @CallSuper
    public void unbind() {
        SearchResultAdapter.UsersFlagViewHolder target = this.target;
        // Throws on a repeated unbind, since target is nulled right after this check.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mUsersCount = null;
        target.line = null;
    }
}
