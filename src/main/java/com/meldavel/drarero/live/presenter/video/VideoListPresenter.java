/*
 * Holds a paged video list for one game id, either seeded with items passed in by the caller or
 * fetched from the navigation list request. The constructor copies the initial and top items into
 * the presenter's own lists, and showOrLoad then either shows them or starts a fresh load. Each
 * successful reply appends follow items to items and recommended items to topItems, stores the
 * reply tag as the next cursor and tells the view which range was added.
 */
package com.meldavel.drarero.live.presenter.video;

import com.meldavel.drarero.live.constants.ApiResponse;
import com.meldavel.drarero.live.constants.ListItem;
import com.meldavel.drarero.live.constants.LiveList;
import com.meldavel.drarero.live.myhttp.HttpManager;
import com.meldavel.drarero.live.myhttp.ListParser;
import com.meldavel.drarero.live.myhttp.ResultCallback;
import com.meldavel.drarero.live.presenter.base.BasePresenter;
import com.meldavel.drarero.live.view.fragment.VideoListFragment;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import tv.miroro.zues.utils.StringUtils;

public class VideoListPresenter extends BasePresenter<VideoListFragment> {
	public String gameId = "";
	public List<ListItem> items = new ArrayList<>();
	public ArrayList<ListItem> topItems = new ArrayList<>();
	private String cursor = "";
	/**
	 * Kept as given; null means no seed was supplied, which showOrLoad handles differently from an
	 * empty seed.
	 */
	private ArrayList<ListItem> initialItems = null;
	private String tag = "";

	/**
	 * The cursor argument is the starting point for a later loadVideos(false), and tag is passed
	 * as the last request argument.
	 */
	public VideoListPresenter(String gameId, String cursor, ArrayList<ListItem> initialItems, ArrayList<ListItem> topItems, String tag) {
		this.gameId = gameId;
		this.cursor = cursor;
		this.initialItems = initialItems;
		if (this.initialItems != null && this.initialItems.size() > 0) {
			if (items != null) {
				items.clear();
				items.addAll(this.initialItems);
			}
		}
		if (topItems != null && this.topItems != null) {
			this.topItems.clear();
			this.topItems.addAll(topItems);
		}
		this.tag = tag;
	}

	public void showOrLoad() {
		// A null seed triggers a fresh load; an empty non-null seed shows state 6 without any
		// request.
		if (initialItems == null) {
			loadVideos(true);
		} else {
			if (items != null && items.size() > 0) {
				if (!isViewAttached()) {
					return;
				}
				view.showViewState(2);
				// The whole list is reported as new from position 0, with false as the first flag.
				view.onDataChanged(false, 0, items.size());
			} else {
				if (!isViewAttached()) {
					return;
				}
				view.showViewState(6);
			}
		}
	}

	public void loadVideos(final boolean isLoadMode) {
		if (isLoadMode) {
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
			public void onSuccess(String tag, JSONObject response) {
				if (!isViewAttached()) {
					return;
				}
				view.showViewState(2);
				ApiResponse data = ListParser.parseLiveList(gameId, response);
				if (data.code == 0 && data.data != null) {
					LiveList liveList = (LiveList) data.data;
					List<ListItem> followList = liveList.followList;
					ArrayList<ListItem> recommendLists = liveList.recommendList;
					// When the cursor is empty at reply time, after a reset or because it started
					// empty, both lists are dropped before adding.
					if (StringUtils.isEmpty(cursor)) {
						items.clear();
						topItems.clear();
					}
					if (StringUtils.isEmpty(followList) && StringUtils.isEmpty(recommendLists)) {
						if (StringUtils.isEmpty(items)) {
							view.showViewState(6);
						} else {
							view.showViewState(7);
						}
					} else {
						// startPosition is the size before appending: with 20 items held and 10
						// arriving, the view is told of 10 items from position 20. Only the follow
						// list's size is reported, and the first flag is the inverse of
						// isLoadMode.
						int startPosition = items.size();
						items.addAll(followList);
						topItems.addAll(recommendLists);
						view.onDataChanged(!isLoadMode, startPosition, followList.size());
					}
					// The reply tag becomes the next cursor, even after an empty page.
					cursor = data.tag;
				} else {
					onFailure(data.code, data.message);
				}
			}

			@Override
			public void onFailure(int code, String error) {
				if (!isViewAttached()) {
					return;
				}
				view.showViewState(2);
				view.showRequestError(StringUtils.isEmpty(items), code, error);
			}
		}, gameId, cursor, true, tag);
	}
}
