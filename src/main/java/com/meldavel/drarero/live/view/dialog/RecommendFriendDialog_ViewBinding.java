/*
 * Connects the six @BindView fields of RecommendFriendDialog to views under a given root, and
 * clears them again. The constructor looks up and casts each id. unbind nulls the same fields and
 * drops the target reference.
 */
package com.meldavel.drarero.live.view.dialog;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.meldavel.drarero.live.R;

public class RecommendFriendDialog_ViewBinding implements Unbinder {
  private RecommendFriendDialog target;

  @UiThread
  public RecommendFriendDialog_ViewBinding(RecommendFriendDialog target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if an id is missing or its view has a different type, and
    // names the field in the message.
    target.mRecommendClose = Utils.findRequiredViewAsType(source, R.id.recommend_iv_close, "field 'mRecommendClose'", ImageView.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recommend_rl, "field 'recyclerView'", RecyclerView.class);
    target.mChangeRecommend = Utils.findRequiredViewAsType(source, R.id.recommend_iv_change, "field 'mChangeRecommend'", ImageView.class);
    target.layout = Utils.findRequiredViewAsType(source, R.id.recommend_rl_layout, "field 'layout'", RelativeLayout.class);
    target.mChangelayout = Utils.findRequiredViewAsType(source, R.id.recommend_ll_change, "field 'mChangelayout'", LinearLayout.class);
    target.mRecommendBack = Utils.findRequiredViewAsType(source, R.id.recommend_iv_back, "field 'mRecommendBack'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    RecommendFriendDialog target = this.target;
    // A second unbind throws, because the first call clears target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecommendClose = null;
    target.recyclerView = null;
    target.mChangeRecommend = null;
    target.layout = null;
    target.mChangelayout = null;
    target.mRecommendBack = null;
  }
}
