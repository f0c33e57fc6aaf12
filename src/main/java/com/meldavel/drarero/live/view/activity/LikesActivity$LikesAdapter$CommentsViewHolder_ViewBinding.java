/*
 * Binds each view field of a LikesActivity list row holder to its view in the row by id, and
 * clears those fields again on unbind.
 */
package com.meldavel.drarero.live.view.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.meldavel.drarero.live.R;

import tv.miroro.zues.widget.fresco.FrescoThumbnailView;

public class LikesActivity$LikesAdapter$CommentsViewHolder_ViewBinding implements Unbinder {
    private LikesActivity.LikesAdapter.CommentsViewHolder target;

    @UiThread
    public LikesActivity$LikesAdapter$CommentsViewHolder_ViewBinding(LikesActivity.LikesAdapter.CommentsViewHolder target, View source) {
        this.target = target;

        target.userIcon = Utils.findRequiredViewAsType(source, R.id.ft_icon_header, "field 'userIcon'", FrescoThumbnailView.class);
        target.nickname = Utils.findRequiredViewAsType(source, R.id.tv_likes_nickname, "field 'nickname'", TextView.class);
        target.creatTime = Utils.findRequiredViewAsType(source, R.id.tv_likes_time, "field 'creatTime'", TextView.class);
        target.videoDesc = Utils.findRequiredViewAsType(source, R.id.tv_likes_video_desc, "field 'videoDesc'", TextView.class);
        target.mTthVideoThub = Utils.findRequiredViewAsType(source, R.id.ftv_video_thub, "field 'mTthVideoThub'", FrescoThumbnailView.class);
        target.mRlVideoDesc = Utils.findRequiredViewAsType(source, R.id.rl_video_desc, "field 'mRlVideoDesc'", RelativeLayout.class);
        target.mVideoStatus = Utils.findRequiredViewAsType(source, R.id.video_iv_status, "field 'mVideoStatus'", ImageView.class);
    }

    @Override
    @CallSuper public void unbind() {
        LikesActivity.LikesAdapter.CommentsViewHolder target = this.target;
        // unbind may run only once per binding. A second call finds target already null and
        // throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Nulling the holder's fields lets the row views be released even if the holder itself is
        // kept.
        target.userIcon = null;
        target.nickname = null;
        target.creatTime = null;
        target.videoDesc = null;
        target.mTthVideoThub = null;
        target.mRlVideoDesc = null;
        target.mVideoStatus = null;
    }
}
