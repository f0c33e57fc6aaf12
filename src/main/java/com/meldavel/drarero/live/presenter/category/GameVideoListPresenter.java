/*
 * Presents the video panels of one game zone, either from panels and items handed in by the caller
 * or by fetching them through getGameZoneIndex. The constructor copies the given lists into the
 * public pannels and items lists. display then either shows those lists directly or starts a
 * request when no initial panels were passed. A successful response replaces pannels, items and
 * zone wholesale, and stores the returned tag as the cursor for the next loadVideos call.
 */
package com.meldavel.drarero.live.presenter.category;

import com.meldavel.drarero.live.constants.ApiResponse;
import com.meldavel.drarero.live.constants.GameZoneItem;
import com.meldavel.drarero.live.constants.ListItem;
import com.meldavel.drarero.live.constants.LiveList;
import com.meldavel.drarero.live.constants.PannelItem;
import com.meldavel.drarero.live.myhttp.HttpManager;
import com.meldavel.drarero.live.myhttp.ListParser;
import com.meldavel.drarero.live.myhttp.ResultCallback;
import com.meldavel.drarero.live.presenter.base.BasePresenter;
import com.meldavel.drarero.live.view.fragment.game.GameVideoListFragment;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import tv.miroro.zues.utils.StringUtils;

public class GameVideoListPresenter extends BasePresenter<GameVideoListFragment> {

	public String gameId = "";
	/**
	 * 加载视频使用该参数
	 */
	private String cursor = "";
	public List<PannelItem> pannels = new ArrayList<>();
	/**
	 * Keeps the caller's panel list reference; null means nothing was handed in and display must
	 * fetch.
	 */
	private ArrayList<PannelItem> initialPannels = null;
	public ArrayList<ListItem> items = new ArrayList<>();
	private String filter = "";
	public GameZoneItem zone;

	public GameVideoListPresenter(String gameId, String cursor, ArrayList<PannelItem> pannels, ArrayList<ListItem> items, String filter, GameZoneItem zone) {
		this.gameId = gameId;
		this.cursor = cursor;
		this.initialPannels = pannels;
		// An empty initial list is not copied, but initialPannels stays non-null, so display shows
		// state 6 instead of fetching.
		if (this.initialPannels != null && initialPannels.size() > 0) {
			if (this.pannels != null) {
				this.pannels.clear();
				this.pannels.addAll(this.initialPannels);
			}
		}
		if (items != null) {
			if (this.items != null) {
				this.items.clear();
				this.items.addAll(items);
			}
		}
		this.zone = zone;
		this.filter = filter;
	}

	/**
	 * 展示视频列表
	 */
	public void display() {
		// Only a null initial list triggers a network load; an empty one is treated as a known
		// empty result.
		if (initialPannels == null) {
			loadVideos(true);
		} else {
			if (pannels == null || pannels.size() <= 0) {
				if (!isViewAttached()) {
					return;
				}
				view.showViewState(6);
			} else {
				//赋值展示数据
				if (!isViewAttached()) {
					return;
				}
				view.showViewState(2);
				// Reports the whole list as newly inserted, with start 0 and a count equal to its
				// size. It passes false as the first flag, which is the same value loadVideos
				// passes on a refresh.
				view.onDataLoaded(false, 0, pannels.size(), pannels);
			}
		}
	}

	/**
	 * 加载游戏 视频列表
	 */
	public void loadVideos(boolean isRefresh) {
		if (isRefresh) {
			cursor = "";
		}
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
				ApiResponse rp = ListParser.parseLiveList(gameId, json);
				if (rp.code == 0 && rp.data != null) {
					LiveList itemList = (LiveList) rp.data;
					List<PannelItem> panelList = itemList.panels;
					ArrayList<ListItem> rs = itemList.recommendList;
					// Both lists are cleared before appending, so each response replaces the
					// previous content instead of extending it, and start below is therefore 0.
					pannels.clear();
					items.clear();
					// zone is overwritten on every successful response, even when the response
					// carries none.
					zone = itemList.gameZone;
					if (StringUtils.isEmpty(panelList) && StringUtils.isEmpty(rs)) {
						if (StringUtils.isEmpty(pannels)) {
							//首次
							view.onDataLoaded(!isRefresh, 0, 0, pannels);
						}
						//刷新数据时
						else {
							view.showViewState(7);
						}
					} else {
						//赋值展示数据
						int start = pannels.size();
						pannels.addAll(panelList);
						items.addAll(rs);
						// Passes the insertion start and the number of new panels; for example, 4
						// returned panels give start 0 and count 4.
						view.onDataLoaded(!isRefresh, start, panelList.size(), pannels);
					}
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
				// Passes true when no panels are held, so the view can show the error in place of
				// content rather than over old content.
				view.showRequestError(StringUtils.isEmpty(pannels), errorCode, message);
			}
		}, gameId, 0, cursor, true, filter);
	}

}
