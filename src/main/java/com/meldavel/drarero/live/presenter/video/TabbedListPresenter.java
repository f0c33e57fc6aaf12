/*
 * Loads a navigation list for the category and for the tab id held in nextCursor. It then refills
 * the inherited pages, tabs and listItems lists from the parsed LiveList and marks the matching
 * tab. The inherited fields sortOrder, keyword, zone, loading, tabIndex, currentTab and prevCursor
 * are overwritten on each success. bindTabs is called once that state is set, or state 6 is shown
 * when there are no pages and no tabs.
 */
package com.meldavel.drarero.live.presenter.video;

import com.meldavel.drarero.live.constants.ApiResponse;
import com.meldavel.drarero.live.constants.GameTabItem;
import com.meldavel.drarero.live.constants.ListItem;
import com.meldavel.drarero.live.constants.LiveList;
import com.meldavel.drarero.live.myhttp.HttpManager;
import com.meldavel.drarero.live.myhttp.ListParser;
import com.meldavel.drarero.live.myhttp.ResultCallback;
import com.meldavel.drarero.live.presenter.base.BaseTabPresenter;

import java.util.ArrayList;

import org.json.JSONObject;

import tv.miroro.zues.utils.StringUtils;

public class TabbedListPresenter extends BaseTabPresenter<ListItem> {
	public String category = "";

	@Override
	public void load() {
		HttpManager.getInstance().getNavList(new ResultCallback() {
			@Override
			public void onStart() {
				if (!isViewAttached()) {
					return;
				}
				view.showViewState(1);
			}

			@Override
			public void onSuccess(String tag, JSONObject response) {
				if (!isViewAttached()) {
					return;
				}
				view.showViewState(2);
				ApiResponse data = ListParser.parseLiveList(nextCursor, response);
				int code = data.code;
				String msg = data.message;
				if (code == 0 && data.data != null) {
					LiveList liveList = (LiveList) data.data;
					ArrayList<ListItem> followList = liveList.followList;
					ArrayList<GameTabItem> tabList = liveList.tabs;
					ArrayList<ListItem> recommendList = liveList.recommendList;

					sortOrder = liveList.nextCursor;
					keyword = liveList.title;

					// All three lists are cleared on every success, so each load replaces their
					// contents rather than appending to them.
					pages.clear();
					tabs.clear();
					listItems.clear();
					pages.addAll(followList);
					tabs.addAll(tabList);
					listItems.addAll(recommendList);

					zone = liveList.gameZone;

					// find the tab matching the requested id; the first tab also becomes the selected one
					loading = false;
					// loading serves as the found flag, and i stays at the match after break. The
					// first tab becomes selected only when it is the match: with tab ids A and B
					// and nextCursor B, tabIndex becomes 1 and currentTab is unchanged.
					int i = 0;
					for (; i < tabs.size(); i++) {
						GameTabItem item = tabs.get(i);
						if (item.id.equals(nextCursor)) {
							loading = true;
							if (i == 0) {
								if (currentTab != null) {
									currentTab.selected = false;
								}
								tabs.get(i).selected = true;
								currentTab = tabs.get(i);
							}
							break;
						}
					}
					if (loading) {
						tabIndex = i;
					} else {
						// No match, including an empty tab list, falls back to index 0.
						tabIndex = 0;
					}

					prevCursor = data.tag;

					if (StringUtils.isEmpty(pages) && StringUtils.isEmpty(tabs)) {
						view.showViewState(6);
					} else {
						view.bindTabs();
					}
				} else {
					onFailure(code, msg);
				}
			}

			@Override
			public void onFailure(int code, String error) {
				if (!isViewAttached()) {
					return;
				}
				view.showViewState(2);
				// The view is told the screen is empty only when pages and tabs are both empty.
				boolean isEmpty = (StringUtils.isEmpty(pages) && StringUtils.isEmpty(tabs));
				view.showRequestError(isEmpty, code, error);
			}
		}, nextCursor, null, true, category);
	}
}
