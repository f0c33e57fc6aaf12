/*
 * Fills all nine view fields of a UsersViewHolder from the source view and clears them again in
 * unbind. header and mLiveStatus are bound as FrescoThumbnailView, mAddFollow as SubscribeButton
 * and layout as LinearLayout. Each layout id therefore has to point at a view of exactly that
 * class, or the lookup throws while the holder is being built.
 */
package com.meldavel.drarero.live.view.adapter.search;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.meldavel.drarero.live.R;
import com.meldavel.drarero.live.widget.SubscribeButton;

import tv.miroro.zues.widget.fresco.FrescoThumbnailView;

public class SearchResultAdapter$UsersViewHolder_ViewBinding implements Unbinder {
    private SearchResultAdapter.UsersViewHolder target;

    @UiThread
    public SearchResultAdapter$UsersViewHolder_ViewBinding(SearchResultAdapter.UsersViewHolder target, View source) {
        this.target = target;

        // Each lookup throws when its id is missing from source or the view found has another
        // class. The quoted string appears only in that error message.
        target.header = Utils.findRequiredViewAsType(source,
                R.id.search_user_ft_header, "field 'header'", FrescoThumbnailView.class);
        target.mUserGender = Utils.findRequiredViewAsType(source,
                R.id.search_user_iv_isfriend, "field 'mUserGender'", ImageView.class);
        target.mLiveStatus = Utils.findRequiredViewAsType(source,
                R.id.follow_ft_live, "field 'mLiveStatus'", FrescoThumbnailView.class);
        target.mUserName = Utils.findRequiredViewAsType(source,
                R.id.tv_nickname, "field 'mUserName'", TextView.class);
        target.mUserIds = Utils.findRequiredViewAsType(source,
                R.id.search_user_tv_uid, "field 'mUserIds'", TextView.class);
        target.mFansCount = Utils.findRequiredViewAsType(source,
                R.id.search_user_tv_fans, "field 'mFansCount'", TextView.class);
        target.mVideosCount = Utils.findRequiredViewAsType(source,
                R.id.search_user_tv_videos, "field 'mVideosCount'", TextView.class);
        target.mAddFollow = Utils.findRequiredViewAsType(source,
                R.id.search_user_iv_follow, "field 'mAddFollow'", SubscribeButton.class);
        target.layout = Utils.findRequiredViewAsType(source,
                R.id.follow_ll_living, "field 'layout'", LinearLayout.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        SearchResultAdapter.UsersViewHolder target = this.target;
        // A second unbind throws, because target is set to null below and the next call sees null
        // here.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Nulling every field drops the holder's references to the row's views once the binding is
        // released.
        target.header = null;
        target.mUserGender = null;
        target.mLiveStatus = null;
        target.mUserName = null;
        target.mUserIds = null;
        target.mFansCount = null;
        target.mVideosCount = null;
        target.mAddFollow = null;
        target.layout = null;
    }
}
