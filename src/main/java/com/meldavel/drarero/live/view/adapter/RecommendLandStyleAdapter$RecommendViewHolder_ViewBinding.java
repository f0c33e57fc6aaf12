/*
 * Assigns each @BindView field of RecommendLandStyleAdapter.RecommendViewHolder from the inflated
 * row and sets them to null on unbind. It is created by ButterKnife.bind in the holder's
 * constructor. The holder's roomId and room fields carry no annotation and are left untouched.
 */
package com.meldavel.drarero.live.view.adapter;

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

public class RecommendLandStyleAdapter$RecommendViewHolder_ViewBinding implements Unbinder {
    private RecommendLandStyleAdapter.RecommendViewHolder target;

    @UiThread
    public RecommendLandStyleAdapter$RecommendViewHolder_ViewBinding(RecommendLandStyleAdapter.RecommendViewHolder target, View source) {
        this.target = target;

        // Each lookup throws IllegalStateException naming the quoted field when the id is missing
        // from source or the view has another type.
        target.mUserHeader = Utils.findRequiredViewAsType(source, R.id.ft_icon_header, "field 'mUserHeader'", FrescoThumbnailView.class);
        target.mIsFriend = Utils.findRequiredViewAsType(source, R.id.iv_follow_icon_isfriend, "field 'mIsFriend'", ImageView.class);
        target.nickname = Utils.findRequiredViewAsType(source, R.id.tv_fb_name, "field 'nickname'", TextView.class);
        target.resource = Utils.findRequiredViewAsType(source, R.id.recommend_tv_resource, "field 'resource'", TextView.class);
        target.follow = Utils.findRequiredViewAsType(source, R.id.recommend_iv_fl, "field 'follow'", SubscribeButton.class);
        target.mFacebookNickname = Utils.findRequiredViewAsType(source, R.id.recommend_tv_facebook_name, "field 'mFacebookNickname'", TextView.class);
        target.layout = Utils.findRequiredViewAsType(source, R.id.follow_ll_living, "field 'layout'", LinearLayout.class);
        target.liveStatus = Utils.findRequiredViewAsType(source, R.id.follow_ft_live, "field 'liveStatus'", FrescoThumbnailView.class);
    }

    @CallSuper
    @Override
    public void unbind() {
        RecommendLandStyleAdapter.RecommendViewHolder target = this.target;
        // Clearing target first makes any later unbind throw "Bindings already cleared.";
        // @CallSuper requires overriding subclasses to call this method.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mUserHeader = null;
        target.mIsFriend = null;
        target.nickname = null;
        target.resource = null;
        target.follow = null;
        target.mFacebookNickname = null;
        target.layout = null;
        target.liveStatus = null;
    }
}
