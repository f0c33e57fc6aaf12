/*
 * Binds SearchListActivity's @BindView fields to views looked up by id and clears them on unbind.
 * The one-argument constructor searches the window's decor view. Each lookup is required, so a
 * missing id or a view of the wrong type makes the constructor throw.
 */
package com.meldavel.drarero.live.view.activity.search;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.meldavel.drarero.live.R;
import com.meldavel.drarero.live.widget.EmptyLoadingView;

import tv.miroro.zues.widget.psts.PagerSlidingTabStrip;

public class SearchListActivity_ViewBinding implements Unbinder {
  private SearchListActivity target;

  @UiThread
  public SearchListActivity_ViewBinding(SearchListActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SearchListActivity_ViewBinding(SearchListActivity target, View source) {
    this.target = target;

    target.mSearchBack = Utils.findRequiredViewAsType(source, R.id.search_iv_back, "field 'mSearchBack'", ImageView.class);
    target.mSearchTitle = Utils.findRequiredViewAsType(source, R.id.search_tv_title, "field 'mSearchTitle'", TextView.class);
    target.mPagerTab = Utils.findRequiredViewAsType(source, R.id.tabs, "field 'mPagerTab'", PagerSlidingTabStrip.class);
    target.mViewPager = Utils.findRequiredViewAsType(source, R.id.viewpager, "field 'mViewPager'", ViewPager.class);
    target.mEmptyView = Utils.findRequiredViewAsType(source, R.id.empty_view, "field 'mEmptyView'", EmptyLoadingView.class);
    // mTabLine is declared as a plain View, so it is looked up without a type argument.
    target.mTabLine = Utils.findRequiredView(source, R.id.v_tab_underline, "field 'mTabLine'");
  }

  @Override
  @CallSuper
  public void unbind() {
    SearchListActivity target = this.target;
    // A second unbind throws because the first call sets target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling each field drops the activity's references to its views.
    target.mSearchBack = null;
    target.mSearchTitle = null;
    target.mPagerTab = null;
    target.mViewPager = null;
    target.mEmptyView = null;
    target.mTabLine = null;
  }
}
