/*
 * Hosts a VideoTabFragment that lists live videos. When started with type TYPE_FILTER, it also
 * hosts a FilterLiveFragment above it for picking a game. Tapping the title collapses the category
 * grid and shows the filter. Picking a game from the filter hides it and, when the game differs
 * from the current one, retitles the page and switches the video tabs to that game.
 */
package com.meldavel.drarero.live.view.activity;

import android.view.View;
import android.widget.TextView;

import com.meldavel.drarero.live.R;
import com.meldavel.drarero.live.constants.GameTabItem;
import com.meldavel.drarero.live.utils.KasUtil;
import com.meldavel.drarero.live.view.adapter.OnItemClickListener;
import com.meldavel.drarero.live.view.base.BaseActivity;
import com.meldavel.drarero.live.view.fragment.VideoTabFragment;
import com.meldavel.drarero.live.view.fragment.home.filter.FilterLiveFragment;

/**
 * 筛选界面的父Activity，选择游戏后切换游戏内容
 */

public class FilterLiveActivity extends BaseActivity implements View.OnClickListener, OnItemClickListener<GameTabItem> {

	public static final int TYPE_FILTER = 1;
	public static final int TYPE_OTHER = 2;
	private TextView titleView;
	private VideoTabFragment videoTabFragment;
	private FilterLiveFragment filterFragment;
	private String gameId = "";
	private String gameName = "";

	@Override
	public void initData() {
		setContentView(R.layout.activity_live_list_filtered);
		titleView = (TextView) findViewById(R.id.tv_title);
		// The extra JSON tags the video fragment with a _fromView value. gameId and gameName still
		// hold their initial values at this point.
		String extra = KasUtil.toJsonString("_fromView", "37");
		videoTabFragment = VideoTabFragment.newInstance(gameId, gameName, extra);
		if (videoTabFragment != null) {
			getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, videoTabFragment).commit();
		}
		titleView.setOnClickListener(this);
	}

	public void setTitleText(String title){
		titleView.setText(title);

	}

	@Override
	public void initViews() {


		// A missing type extra gives -1, so only an explicit TYPE_FILTER adds the filter fragment.
		// Without it, onItemClick does nothing and a title tap only collapses the grid.
		int type = getIntent().getIntExtra("type", -1);
		if (type == TYPE_FILTER) {
			if (filterFragment == null) {
				filterFragment = new FilterLiveFragment();
				getSupportFragmentManager().beginTransaction().add(R.id.top_fragment_container, filterFragment).commit();
			}
		}

	}

	@Override
	public void onItemClick(View view, GameTabItem item, String requestTag, String serverTag) {
		// The filter is hidden on every pick. Picking the current game again only closes it.
		if (filterFragment != null) {
			filterFragment.hideFragment();
			if (gameId != null && !gameId.equals(item.id)) {/*如果是重复点击了，则不做处理*/
				gameId = item.id;
				gameName = item.title;
				titleView.setText(gameName);
				videoTabFragment.selectTab(item);
			}
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.tv_title) {
			if (videoTabFragment != null) {
				videoTabFragment.collapseCategoryGrid();
			}
			if (filterFragment != null) {
				filterFragment.showFragment();
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		videoTabFragment = null;
		filterFragment = null;
		titleView = null;
	}
}
