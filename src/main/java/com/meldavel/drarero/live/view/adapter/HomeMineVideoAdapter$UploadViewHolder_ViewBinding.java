/*
 * Wires the views of an upload row into an UploadViewHolder: the constructor finds the cover, root
 * layout, progress bar, cancel icon and re-upload overlay by id under the source view, failing if
 * any is absent or of another type, and unbind clears them again. Unbind works once; the target
 * reference is the flag that tells a second call apart.
 */
package com.meldavel.drarero.live.view.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.meldavel.drarero.live.R;

import tv.miroro.zues.widget.fresco.FrescoThumbnailView;

public class HomeMineVideoAdapter$UploadViewHolder_ViewBinding implements Unbinder {
  private HomeMineVideoAdapter.UploadViewHolder target;

  @UiThread
  public HomeMineVideoAdapter$UploadViewHolder_ViewBinding(HomeMineVideoAdapter.UploadViewHolder target, View source) {
    this.target = target;

    target.mCover = Utils.findRequiredViewAsType(source, R.id.iv_cover, "field 'mCover'", FrescoThumbnailView.class);
    target.layout = Utils.findRequiredViewAsType(source, R.id.fl_root, "field 'layout'", RelativeLayout.class);
    target.mUploadPB = Utils.findRequiredViewAsType(source, R.id.pb_video_play, "field 'mUploadPB'", ProgressBar.class);
    target.mCancel = Utils.findRequiredViewAsType(source, R.id.iv_cancel, "field 'mCancel'", ImageView.class);
    target.mReUploadVideo = Utils.findRequiredViewAsType(source, R.id.rl_reupload_view, "field 'mReUploadVideo'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    HomeMineVideoAdapter.UploadViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Target is cleared before the fields so that any later unbind hits the check above.
    this.target = null;

    target.mCover = null;
    target.layout = null;
    target.mUploadPB = null;
    target.mCancel = null;
    target.mReUploadVideo = null;
  }
}
