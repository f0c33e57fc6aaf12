/*
 * Connects a MoreFriendHolder's six view fields to the views inside one list row and later clears
 * them. The constructor looks each field up by id in the row view and throws IllegalStateException
 * if an id is missing or the view has another type; unbind() nulls the fields and refuses a second
 * call.
 */
package com.meldavel.drarero.live.view.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.meldavel.drarero.live.R;

import tv.miroro.zues.widget.fresco.FrescoThumbnailView;

public class FaceBookFriendsActivity$FaceBookMoreFriendsAdapter$MoreFriendHolder_ViewBinding implements Unbinder {
  private FaceBookFriendsActivity.FaceBookMoreFriendsAdapter.MoreFriendHolder target;

  @UiThread
  public FaceBookFriendsActivity$FaceBookMoreFriendsAdapter$MoreFriendHolder_ViewBinding(FaceBookFriendsActivity.FaceBookMoreFriendsAdapter.MoreFriendHolder target,
      View source) {
    this.target = target;

    // The quoted field names only label the error message when a lookup fails.
    target.mFollowHeader = Utils.findRequiredViewAsType(source, R.id.ft_icon_header, "field 'mFollowHeader'", FrescoThumbnailView.class);
    target.gender = Utils.findRequiredViewAsType(source, R.id.iv_follow_icon_isfriend, "field 'gender'", ImageView.class);
    target.mNickName = Utils.findRequiredViewAsType(source, R.id.tv_nickname, "field 'mNickName'", TextView.class);
    target.mDesc = Utils.findRequiredViewAsType(source, R.id.tv_live_desc, "field 'mDesc'", TextView.class);
    target.follow = Utils.findRequiredViewAsType(source, R.id.follow_iv_click_follow, "field 'follow'", ImageView.class);
    target.mOnLiveStatus = Utils.findRequiredViewAsType(source, R.id.follow_ft_live, "field 'mOnLiveStatus'", FrescoThumbnailView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    FaceBookFriendsActivity.FaceBookMoreFriendsAdapter.MoreFriendHolder target = this.target;
    // Clearing target first makes a second unbind fail instead of passing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields lets the holder drop its references to the row's views.
    target.mFollowHeader = null;
    target.gender = null;
    target.mNickName = null;
    target.mDesc = null;
    target.follow = null;
    target.mOnLiveStatus = null;
  }
}
