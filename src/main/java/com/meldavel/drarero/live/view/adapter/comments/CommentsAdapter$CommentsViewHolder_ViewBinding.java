/*
 * Finds each view of a comment row by id inside the row's view and stores it in the matching field
 * of the comments view holder, then sets those fields back to null on unbind. The constructor
 * fills every field at once. unbind may be called only once per binding, because it clears the
 * stored holder and a second call finds it null and throws.
 */
package com.meldavel.drarero.live.view.adapter.comments;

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

public class CommentsAdapter$CommentsViewHolder_ViewBinding implements Unbinder {
  /**
   * Holder being filled. It is set to null by unbind, which is how a repeated unbind is detected.
   */
  private CommentsAdapter.CommentsViewHolder target;

  @UiThread
  public CommentsAdapter$CommentsViewHolder_ViewBinding(CommentsAdapter.CommentsViewHolder target,
      View source) {
    this.target = target;

    // Each lookup fails with an error naming the quoted field if the id is absent from the row or
    // the view has another type.
    target.userIcon = Utils.findRequiredViewAsType(source, R.id.ft_icon_header, "field 'userIcon'", FrescoThumbnailView.class);
    target.nickname = Utils.findRequiredViewAsType(source, R.id.comment_tv_nickname, "field 'nickname'", TextView.class);
    target.commentTime = Utils.findRequiredViewAsType(source, R.id.comment_tv_time, "field 'commentTime'", TextView.class);
    target.mReplayLayout = Utils.findRequiredViewAsType(source, R.id.comment_rl_reply, "field 'mReplayLayout'", RelativeLayout.class);
    target.targetComment = Utils.findRequiredViewAsType(source, R.id.comment_tv_target, "field 'targetComment'", TextView.class);
    target.originComment = Utils.findRequiredViewAsType(source, R.id.comment_tv_origin, "field 'originComment'", TextView.class);
    target.topic = Utils.findRequiredViewAsType(source, R.id.comment_tv_topic, "field 'topic'", TextView.class);
    target.mCover = Utils.findRequiredViewAsType(source, R.id.comment_ft_cover, "field 'mCover'", FrescoThumbnailView.class);
    // The divider is kept as a plain View, so no type is checked here.
    target.line = Utils.findRequiredView(source, R.id.comment_line, "field 'line'");
    target.mVideoStatus = Utils.findRequiredViewAsType(source, R.id.video_iv_delete, "field 'mVideoStatus'", ImageView.class);
    target.mLlVideoDesc = Utils.findRequiredViewAsType(source, R.id.ll_video_desc, "field 'mLlVideoDesc'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CommentsAdapter.CommentsViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields so that any later unbind throws instead of clearing twice.
    this.target = null;

    target.userIcon = null;
    target.nickname = null;
    target.commentTime = null;
    target.mReplayLayout = null;
    target.targetComment = null;
    target.originComment = null;
    target.topic = null;
    target.mCover = null;
    target.line = null;
    target.mVideoStatus = null;
    target.mLlVideoDesc = null;
  }
}
