/*
 * Fills each @BindView field of RecommendFriendAdapter.RecommendViewHolder with the view of that
 * id from the row, and clears the fields again on unbind. The constructor runs when
 * ButterKnife.bind is called in the holder's constructor, and after that the holder can read its
 * fields directly. Once unbind has run those fields are null, and this binding cannot be unbound
 * again.
 */
package com.meldavel.drarero.live.view.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.meldavel.drarero.live.R;

import tv.miroro.zues.widget.fresco.FrescoThumbnailView;

public class RecommendFriendAdapter$RecommendViewHolder_ViewBinding implements Unbinder {
    private RecommendFriendAdapter.RecommendViewHolder target;

    @UiThread
    public RecommendFriendAdapter$RecommendViewHolder_ViewBinding(RecommendFriendAdapter.RecommendViewHolder target, View source) {
        this.target = target;

        // Utils.findRequiredViewAsType throws IllegalStateException naming the quoted field if the
        // id is missing from source or the view is not of the given class. So a layout that lacks
        // any of these ids fails when the holder is created.
        target.layout = Utils.findRequiredViewAsType(source, R.id.recommend_rl, "field 'layout'", RelativeLayout.class);
        target.header = Utils.findRequiredViewAsType(source, R.id.ft_fb_icon_header, "field 'header'", FrescoThumbnailView.class);
        target.mChecked = Utils.findRequiredViewAsType(source, R.id.recommend_iv_check, "field 'mChecked'", ImageView.class);
        target.name = Utils.findRequiredViewAsType(source, R.id.tv_fb_name, "field 'name'", TextView.class);
        target.resource = Utils.findRequiredViewAsType(source, R.id.recommend_tv_resource, "field 'resource'", TextView.class);
        target.facebookName = Utils.findRequiredViewAsType(source, R.id.recommend_tv_facebook_name, "field 'facebookName'", TextView.class);
        target.mLiveLayout = Utils.findRequiredViewAsType(source, R.id.follow_ll_living, "field 'mLiveLayout'", LinearLayout.class);
        target.mLiveStatus = Utils.findRequiredViewAsType(source, R.id.follow_ft_live, "field 'mLiveStatus'", FrescoThumbnailView.class);
        target.mIsFriend = Utils.findRequiredViewAsType(source, R.id.iv_follow_icon_isfriend, "field 'mIsFriend'", ImageView.class);
    }

    @CallSuper
    @Override
    public void unbind() {
        RecommendFriendAdapter.RecommendViewHolder target = this.target;
        // target is dropped before the fields are cleared, so a second unbind throws this
        // exception instead of clearing twice. @CallSuper requires overriding subclasses to call
        // this method.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.layout = null;
        target.header = null;
        target.mChecked = null;
        target.name = null;
        target.resource = null;
        target.facebookName = null;
        target.mLiveLayout = null;
        target.mLiveStatus = null;
        target.mIsFriend = null;
    }
}
