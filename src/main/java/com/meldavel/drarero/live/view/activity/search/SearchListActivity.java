/*
 * Shows item tabs, each backed by a ListItemFragment, in a ViewPager with a tab strip, or an empty
 * state when no tabs arrive. The static start methods pack the tabs, title, entrance, view
 * tracking values and an optional position into the intent. initViews reads them back, builds one
 * fragment per tab and sets up the pager. The fragments and tabs lists are shared with the inner
 * adapter, which serves pages and titles from them by index. Selecting a page asks its fragment to
 * load its first page.
 */
package com.meldavel.drarero.live.view.activity.search;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.meldavel.drarero.live.R;
import com.meldavel.drarero.live.constants.ListItem;
import com.meldavel.drarero.live.view.base.BaseActivity;
import com.meldavel.drarero.live.view.base.BaseFragment;
import com.meldavel.drarero.live.view.fragment.ListItemFragment;
import com.meldavel.drarero.live.widget.EmptyLoadingView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import tv.miroro.zues.utils.StringUtils;
import tv.miroro.zues.widget.psts.PagerSlidingTabStrip;

public class SearchListActivity extends BaseActivity implements ViewPager.OnPageChangeListener{

	@BindView(R.id.search_iv_back)
	public ImageView mSearchBack;
	@BindView(R.id.search_tv_title)
	public TextView mSearchTitle;
	@BindView(R.id.tabs)
	public PagerSlidingTabStrip mPagerTab;
	@BindView(R.id.viewpager)
	public ViewPager mViewPager;
	@BindView(R.id.empty_view)
	public EmptyLoadingView mEmptyView;

	@BindView(R.id.v_tab_underline)
	View mTabLine;

	private List<BaseFragment> fragments = new ArrayList<>();
	private List<ListItem> tabs = new ArrayList<>();
	private String title;
	private String entrance;
	private SearchFragmentAdapter pagerAdapter;
	private int position = 0;

	/**
	 * context must be a BaseActivity because its viewPath is copied into the intent, and tabs must
	 * be Serializable; otherwise these casts throw ClassCastException.
	 */
	public static void start(Context context ,String entrance,String title, List<ListItem> tabs,String view_pos, String view_dot) {
		Intent intent = new Intent(context,SearchListActivity.class);
		intent.putExtra("entrance",entrance);
		intent.putExtra("title",title);
		intent.putExtra("tabs", (Serializable) tabs);
		intent.putExtra("view_path", ((BaseActivity)context).viewPath);
		intent.putExtra("view_pos", view_pos);
		intent.putExtra("view_dot",view_dot);

		context.startActivity(intent);
	}

	/**
	 * Works like start, and also adds an int "position" that initViews hands only to the first
	 * tab's fragment.
	 */
	public static void startWithPosition(Context context ,String entrance,String title, List<ListItem> tabs,int position, String view_pos, String view_dot) {
		Intent intent = new Intent(context,SearchListActivity.class);
		intent.putExtra("entrance",entrance);
		intent.putExtra("title",title);
		intent.putExtra("position",position);
		intent.putExtra("tabs", (Serializable) tabs);
		intent.putExtra("view_path", ((BaseActivity)context).viewPath);
		intent.putExtra("view_pos", view_pos);
		intent.putExtra("view_dot",view_dot);

		context.startActivity(intent);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public void initData() {
		setContentView(R.layout.activity_search_more_lives);
		// Binding here fills the @BindView fields that initViews uses.
		ButterKnife.bind(this);


	}

	@Override
	public void initViews() {
		if (getIntent() != null) {
			title = getIntent().getStringExtra("title");
			entrance = getIntent().getStringExtra("entrance");
			position = getIntent().getIntExtra("position",0);
			List<ListItem> list = (List<ListItem>) getIntent().getSerializableExtra("tabs");
			// A null or empty list hides the underline and shows the no-video state; fragments
			// then stays empty, so initViews stops at showViewState(6) below.
			if (list != null && list.size() > 0) {
				tabs.clear();
				tabs.addAll(list);
			} else {
				mTabLine.setVisibility(View.GONE);
				mEmptyView.setState(EmptyLoadingView.STATE_NO_VIDEO);
			}
		}

		if(tabs != null && tabs.size() > 0){
			for (int i = 0;i<tabs.size();i++) {
				boolean isSyncFlag;
				// Only the first tab keeps the intent's position and a true sync flag; for three
				// tabs and position 2, fragment 0 gets (2, true) and fragments 1 and 2 get (0,
				// false).
				if(i != 0) {
					 isSyncFlag = false;
					 position = 0;
				} else {
					isSyncFlag = true;
				}

				fragments.add(ListItemFragment.newInstanceWithItem("6", entrance,position,isSyncFlag,tabs.get(i)));
			}
		}


		if (!TextUtils.isEmpty(title)) {
			mSearchTitle.setText(title);
		}
		mSearchBack.setOnClickListener(v -> finish());

		if (StringUtils.isEmpty(fragments)) {
			showViewState(6);
			return;
		}

		// A single fragment hides the tab strip, two or more show it, and the pager is visible
		// either way.
		if (fragments.size()==1){
			mPagerTab.setVisibility(View.GONE);
			mViewPager.setVisibility(View.VISIBLE);
			mEmptyView.setVisibility(View.GONE);
		} else {
			mPagerTab.setVisibility(View.VISIBLE);
			mViewPager.setVisibility(View.VISIBLE);
			mEmptyView.setVisibility(View.GONE);
		}

		pagerAdapter= new SearchFragmentAdapter(getSupportFragmentManager());
		mViewPager.setAdapter(pagerAdapter);

		// An offscreen limit equal to the page count keeps every created fragment alive, so
		// switching tabs does not rebuild them.
		mViewPager.setOffscreenPageLimit(fragments.size());

		mPagerTab.setViewPager(mViewPager);

		mViewPager.setCurrentItem(0);

		mPagerTab.updateTabSelection(0);

		// The listener is added after setCurrentItem(0), so that initial selection does not
		// trigger loadFirstPageOnce.
		mViewPager.addOnPageChangeListener(this);
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int position) {
		// The pager index matches the fragments list because the adapter serves pages from that
		// same list.
		BaseFragment fragment = fragments.get(position);
		if(fragment instanceof ListItemFragment){
				((ListItemFragment) fragment).loadFirstPageOnce();
		}
	}

	@Override
	public void onPageScrollStateChanged(int pagePosition) {

	}

	/**
	 * Pages are the prebuilt fragments from the activity's list, so getItem returns an existing
	 * instance instead of creating one.
	 */
	private class SearchFragmentAdapter extends FragmentStatePagerAdapter {
		public SearchFragmentAdapter(FragmentManager fm) {
			super(fm);
		}

		public BaseFragment getFragment(int pagePosition) {
			return fragments.get(pagePosition);
		}

		@Override
		public Fragment getItem(int pagePosition) {
			return getFragment(pagePosition);
		}

		@Override
		public int getCount() {
			return fragments.size();
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// Positions outside the tabs list get an empty title instead of throwing.
			if (position >= 0 && position<tabs.size()) {
				return tabs.get(position).name;
			} else {
				return "";
			}
		}
	}

}
