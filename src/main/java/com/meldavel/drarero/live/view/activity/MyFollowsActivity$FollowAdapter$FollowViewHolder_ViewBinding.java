/*
 * Fills the nine view fields of a FollowViewHolder by looking up each id under the row's root
 * view, and clears them again in unbind. The holder's constructor calls ButterKnife.bind, which
 * reaches this class. After unbind the holder's fields are null and this object keeps no reference
 * to the holder.
 */
package com.meldavel.drarero.live.view.activity;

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

public class MyFollowsActivity$FollowAdapter$FollowViewHolder_ViewBinding implements Unbinder {
    private MyFollowsActivity.FollowAdapter.FollowViewHolder target;

    @UiThread
    public MyFollowsActivity$FollowAdapter$FollowViewHolder_ViewBinding(MyFollowsActivity.FollowAdapter.FollowViewHolder target, View source) {
        this.target = target;

        // findRequiredViewAsType throws when an id is missing under source or the view has another
        // class, and the quoted field name goes into the error message. A row layout that lacks
        // one of these ids therefore fails when the holder is created, not later when data is
        // bound.
        target.header = Utils.findRequiredViewAsType(source, R.id.ft_icon_header, "field 'header'", FrescoThumbnailView.class);
        target.mNickName = Utils.findRequiredViewAsType(source, R.id.tv_nickname, "field 'mNickName'", TextView.class);
        target.mDesc = Utils.findRequiredViewAsType(source, R.id.tv_live_desc, "field 'mDesc'", TextView.class);
        target.layout = Utils.findRequiredViewAsType(source, R.id.rl_followed_add, "field 'layout'", LinearLayout.class);
        target.mFollowAdd = Utils.findRequiredViewAsType(source, R.id.sb_follow_add, "field 'mFollowAdd'", SubscribeButton.class);
        target.mIconGender = Utils.findRequiredViewAsType(source, R.id.iv_gender, "field 'mIconGender'", ImageView.class);
        target.mUserDetail = Utils.findRequiredViewAsType(source, R.id.iv_user_detail, "field 'mUserDetail'", ImageView.class);
        target.linearLayout = Utils.findRequiredViewAsType(source, R.id.follow_ll_living, "field 'linearLayout'", LinearLayout.class);
        target.mOnLiveStatus = Utils.findRequiredViewAsType(source, R.id.follow_ft_live, "field 'mOnLiveStatus'", FrescoThumbnailView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        MyFollowsActivity.FollowAdapter.FollowViewHolder target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.header = null;
        target.mNickName = null;
        target.mDesc = null;
        target.layout = null;
        target.mFollowAdd = null;
        target.mIconGender = null;
        target.mUserDetail = null;
        target.linearLayout = null;
        target.mOnLiveStatus = null;

        // Clearing target last makes a repeat unbind fail at the null check above instead of
        // nulling the fields a second time.
        this.target = null;
    }
}
