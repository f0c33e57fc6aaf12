/*
 * Loads a paged live list for one category id and keeps the accumulated rows for the attached
 * GameAllCategoryFragment. loadItems sends categoryId and the current cursor to getNavList. The
 * callback parses the response, appends the followList entries to items, and stores the returned
 * tag as the next cursor, so each call after the first continues where the last one stopped. Every
 * callback step returns early when no view is attached.
 */
package com.meldavel.drarero.live.presenter.category;

import com.meldavel.drarero.live.constants.ApiResponse;
import com.meldavel.drarero.live.constants.GameTabItem;
import com.meldavel.drarero.live.constants.ListItem;
import com.meldavel.drarero.live.constants.LiveList;
import com.meldavel.drarero.live.myhttp.HttpManager;
import com.meldavel.drarero.live.myhttp.ListParser;
import com.meldavel.drarero.live.myhttp.ResultCallback;
import com.meldavel.drarero.live.presenter.base.BasePresenter;
import com.meldavel.drarero.live.view.fragment.game.GameAllCategoryFragment;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import tv.miroro.zues.utils.StringUtils;

public class GameAllCategoryPresenter extends BasePresenter<GameAllCategoryFragment> {

	/**
	 * Public so the fragment can read the accumulated rows after refreshList. It is cleared only
	 * when a successful response arrives while the cursor is empty.
	 */
	public List<ListItem> items = new ArrayList<>();
	public ArrayList<GameTabItem> tabs = new ArrayList<>();
	private String cursor = "";
	private String categoryId = "";

	public GameAllCategoryPresenter(String categoryId) {
		this.categoryId = categoryId;
	}

	/**
	 * 加载游戏直播
	 */
	public void loadItems(boolean isRefresh) {
		if (isRefresh) {
			// An empty cursor asks the server for the first page, and it also makes onSuccess
			// clear items before appending.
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
					// Cleared before the empty check, so a refresh that returns no rows leaves
					// items empty and state 6 is shown rather than 7.
					if (StringUtils.isEmpty(cursor)) {
						items.clear();
					}
					if (StringUtils.isEmpty(newList)) {
						if (StringUtils.isEmpty(items)) {
							//首次
							view.showViewState(6);
						} else {
							view.showViewState(7);
						}
					} else {
						items.addAll(newList);
						view.refreshList();
					}
					// The tag becomes the cursor, so a later loadItems(false) continues paging
					// from it.
					cursor = rp.tag;
				} else {
					// Non-zero codes and missing data go through the same handler as a network
					// failure.
					onFailure(rp.code, rp.message);
				}
			}

			@Override
			public void onFailure(int errorCode, String message) {
				if (!isViewAttached()) {
					return;
				}
				view.showViewState(2);
				// The first argument is true when nothing has been loaded yet, which lets the view
				// decide how to present the error.
				view.showRequestError(StringUtils.isEmpty(items), errorCode, message);
			}
		}, categoryId, cursor, true, null);
	}
}
