/*
 * Loads the game zone index for the tab screen and fills the pages, tabs and listItems collections
 * inherited from BaseTabPresenter. load requests the index for nextCursor, reorders the returned
 * tabs to match an order saved in preferences, replaces all three collections, and picks the tab
 * index to open. sortTabsByStoredOrder reconciles the saved title order with the titles just
 * received and writes the result back before sorting. sortTabs reorders the current tabs to follow
 * another list. Both sorts use TabOrderComparator, which ranks tabs by the position of their title
 * in an order list.
 */
package com.meldavel.drarero.live.presenter.category;

import android.support.annotation.Nullable;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.meldavel.drarero.live.constants.ApiResponse;
import com.meldavel.drarero.live.constants.GameTabItem;
import com.meldavel.drarero.live.constants.ListItem;
import com.meldavel.drarero.live.constants.LiveList;
import com.meldavel.drarero.live.constants.PannelItem;
import com.meldavel.drarero.live.myhttp.HttpManager;
import com.meldavel.drarero.live.myhttp.ListParser;
import com.meldavel.drarero.live.myhttp.ResultCallback;
import com.meldavel.drarero.live.presenter.base.BaseTabPresenter;
import com.meldavel.drarero.live.utils.KasUtil;
import com.meldavel.drarero.live.utils.PrefsManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tv.miroro.zues.utils.StringUtils;

public class GameVideoTabPresenter extends BaseTabPresenter<PannelItem> {

	public String filter = "";
	private final String tag;

	public GameVideoTabPresenter() {
		tag = "GameVideoTabPresenter";
	}

	@Override
	public void load() {
		HttpManager.getInstance().getGameZoneIndex(new ResultCallback() {
			@Override
			public void onStart() {
				if (!isViewAttached()) {
					return;
				}
				view.showViewState(1);
			}

			@Override
			public void onSuccess(String response, JSONObject json) {
				if (!isViewAttached()) {
					return;
				}
				view.showViewState(2);
				// nextCursor serves as the id given to the parser and as the request parameter,
				// and below it is matched against tab ids to choose the tab to open.
				ApiResponse rp = ListParser.parseLiveList(nextCursor, json);
				if (rp.code == 0 && rp.data != null) {
					LiveList itemList = (LiveList) rp.data;
					ArrayList<PannelItem> panelList = itemList.panels;
					ArrayList<GameTabItem> tabList = itemList.tabs;
					// Sorting happens before the tabs are copied into the shared list, so tabs
					// already holds the stored order.
					sortTabsByStoredOrder(tabList);
					ArrayList<ListItem> rs = itemList.recommendList;
					sortOrder = itemList.nextCursor;
					keyword = itemList.title;
					pages.clear();
					tabs.clear();
					listItems.clear();
					pages.addAll(panelList);
					tabs.addAll(tabList);
					listItems.addAll(rs);
					zone = itemList.gameZone;
					// loading acts as a found flag here: it becomes true only when some tab id
					// equals nextCursor.
					loading = false;
					int index = 0;
					// The selected flag and currentTab move only when the matching tab is at index
					// 0; a match at any other index only sets tabIndex.
					for (; index < tabs.size(); index++) {
						GameTabItem item = tabs.get(index);
						if (item.id.equals(nextCursor)) {
							loading = true;
							if (index == 0) {
								if (currentTab != null) {
									currentTab.selected = false;
								}
								tabs.get(index).selected = true;
								currentTab = tabs.get(index);
							}
							break;
						}
					}
					//默认显示分类
					if (loading) {
						// Example: tabs with ids a, b and c with nextCursor b give tabIndex 1, and
						// no match gives 0.
						tabIndex = index;
					} else {
						//默认显示全部
						tabIndex = 0;
					}
					prevCursor = rp.tag;
					// State 6 is shown only when both panels and tabs are empty; otherwise the
					// view rebinds its tabs.
					if (StringUtils.isEmpty(pages) && StringUtils.isEmpty(tabs)) {
						//首次
						view.showViewState(6);
					}
					else {
						view.bindTabs();
					}
				} else {
					onFailure(rp.code, rp.message);
				}

			}

			@Override
			public void onFailure(int errorCode, String message) {
				if (!isViewAttached()) {
					return;
				}
				view.showViewState(2);
				// Uses the same emptiness test as the success path to decide whether the error
				// takes the place of content.
				boolean showError = StringUtils.isEmpty(pages) && StringUtils.isEmpty(tabs);
				view.showRequestError(showError, errorCode, message);
			}
		}, nextCursor, 1, null, true, filter);
	}

	/**
	 * 根据用户手动调整的顺序TAB排序
	 */
	public void sortTabsByStoredOrder(ArrayList<GameTabItem> tabList) {
		if (StringUtils.isEmpty(tabList)) {
			return;
		}
		// The stored value is parsed as a JSON array of tab titles.
		String iconSort = PrefsManager.getInstance().getGameCategorySort();
		if (!StringUtils.isEmpty(iconSort)) {
			// items will hold the reconciled title order, and iconList holds the titles just
			// received.
			ArrayList<String> items = new ArrayList<>();
			ArrayList<String> iconList = new ArrayList<>();
			try {
				JSONArray ja = new JSONArray(iconSort);
				int len = ja.length();
				if (len > 0) {
					//用户手动存储的排序数据
					for (int j = 0; j < len; j++) {
						items.add(ja.optString(j));
					}
					//和本次获取的数据对比取交集 并按原始顺序展示
					for (GameTabItem item : tabList) {
						iconList.add(item.title);
					}
					//本地数据无图标，添加到数据
					for (String iconUrl : iconList) {
						// Titles new in this response are appended after the stored ones, so they
						// sort to the end.
						if (!items.contains(iconUrl)) {
							items.add(iconUrl);
						}
					}
					//清理冗余数据
					Iterator<String> it = items.iterator();
					while (it.hasNext()) {
						String itemIcon = it.next();
						// Stored titles that were not received are dropped. Example: stored [B, A,
						// X] and received [A, B, C] become [B, A, X, C] and then [B, A, C].
						if (!iconList.contains(itemIcon)) {
							it.remove();
						}
					}
					//重新写入存储的顺序图标
					KasUtil.saveJsonList(items);
					// Every received title is in the reconciled order, so each tab gets a
					// non-negative rank from it.
					Collections.sort(tabList, new TabOrderComparator(items, null));
				}
			} catch (JSONException e) {
				// A parse error only prints a stack trace, and tabList keeps its received order.
				ThrowableExtension.printStackTrace(e);
			}

		}
	}

	/**
	 * 初始化后排序TAB
	 */
	public void sortTabs(ArrayList<GameTabItem> tabList) {
		if (StringUtils.isEmpty(tabList)) {
			return;
		}
		// Sorts the shared tabs rather than the argument, using the titles of tabList as the
		// order.
		Collections.sort(tabs, new TabOrderComparator(null, tabList));
	}

	/**
	 * With order still null, every pair compares equal, and because Collections.sort is stable the
	 * current order is kept.
	 */
	private class TabOrderComparator implements Comparator {

		private ArrayList<String> order;
		private ArrayList<GameTabItem> tabs;

		public TabOrderComparator(@Nullable ArrayList<String> order, @Nullable ArrayList<GameTabItem> tabs) {
			this.order = order;
			this.tabs = tabs;
			// A non-empty tabs list replaces any given order with its own titles.
			if (!StringUtils.isEmpty(tabs)) {
				this.order = new ArrayList<>();
				for (GameTabItem tab : tabs) {
					this.order.add(tab.title);
				}
			}
		}

		@Override
		public int compare(Object lhs, Object rhs) {
			GameTabItem o1 = (GameTabItem) lhs;
			GameTabItem o2 = (GameTabItem) rhs;
			if (order == null) {
				return 0;
			}
			int c1 = order.indexOf(o1.title);
			int c2 = order.indexOf(o2.title);
			// A title missing from order gets index -1, so it sorts ahead of all listed titles.
			return c1 - c2;
		}
	}
}
