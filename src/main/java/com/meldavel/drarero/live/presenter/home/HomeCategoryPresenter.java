/*
 * Loads a paged live list for one home category id into the public items list for
 * HomeCategoryFragment. loadItems sends categoryId and the current cursor to getNavList, and the
 * returned tag becomes the cursor for the next call. Every callback returns early when no view is
 * attached.
 */
package com.meldavel.drarero.live.presenter.home;

import com.meldavel.drarero.live.constants.ApiResponse;
import com.meldavel.drarero.live.constants.ListItem;
import com.meldavel.drarero.live.constants.LiveList;
import com.meldavel.drarero.live.myhttp.HttpManager;
import com.meldavel.drarero.live.myhttp.ListParser;
import com.meldavel.drarero.live.myhttp.ResultCallback;
import com.meldavel.drarero.live.presenter.base.BasePresenter;
import com.meldavel.drarero.live.view.fragment.home.HomeCategoryFragment;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import tv.miroro.zues.utils.StringUtils;

public class HomeCategoryPresenter extends BasePresenter<HomeCategoryFragment> {

	/**
	 * Cleared only when a non-empty page arrives with an empty cursor, so a refresh that returns
	 * nothing keeps the old rows on screen.
	 */
	public List<ListItem> items = new ArrayList<>();
	private String cursor = "";
	private String categoryId = "";

	public HomeCategoryPresenter(String categoryId) {
		this.categoryId = categoryId;
	}

	/**
	 * 加载游戏直播
	 */
	public void loadItems(boolean isRefresh) {
		if (isRefresh) {
			cursor = "";
		}
		HttpManager.getInstance().getNavList(new ResultCallback() {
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
				ApiResponse rp = ListParser.parseLiveList(categoryId, json);
				if (rp.code == 0 && rp.data != null) {
					ArrayList<ListItem> newList = ((LiveList) (rp.data)).followList;
					// With no new rows, state 6 is shown if nothing is loaded yet and state 7
					// otherwise, and items are left as they were.
					if (StringUtils.isEmpty(newList)) {
						if (StringUtils.isEmpty(items)) {
							//首次
							view.showViewState(6);
						} else {
							view.showViewState(7);
						}
					} else {
						// An empty cursor marks this response as the first page, so it replaces
						// items rather than extending them.
						if (StringUtils.isEmpty(cursor)) {
							items.clear();
						}
						items.addAll(newList);
						view.refreshList();
					}
					// The tag is stored even when the page was empty.
					cursor = rp.tag;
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
				// True only while no rows are held, so a failed next page keeps the loaded list.
				view.showRequestError(StringUtils.isEmpty(items), errorCode, message);
			}
		}, categoryId, cursor, true, null);
	}

}
