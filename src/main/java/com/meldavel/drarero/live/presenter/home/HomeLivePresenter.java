/*
 * Loads the home page panel list for HomeLiveFragment through getHomeIndex, passing the last
 * received tag and whether a user name is stored. A successful parse replaces pannels with the
 * parsed list and hands it to the view, and every other outcome goes through showRequestError.
 */
package com.meldavel.drarero.live.presenter.home;

import com.meldavel.drarero.live.constants.ApiResponse;
import com.meldavel.drarero.live.constants.PannelItem;
import com.meldavel.drarero.live.myhttp.HomeParser;
import com.meldavel.drarero.live.myhttp.HttpManager;
import com.meldavel.drarero.live.myhttp.ResultCallback;
import com.meldavel.drarero.live.presenter.base.BasePresenter;
import com.meldavel.drarero.live.utils.PrefsManager;
import com.meldavel.drarero.live.view.fragment.home.HomeLiveFragment;

import java.util.ArrayList;

import org.json.JSONObject;

import tv.miroro.zues.utils.StringUtils;

public class HomeLivePresenter extends BasePresenter<HomeLiveFragment> {

	/**
	 * Starts as null and is set to each successful response's tag, which the next load sends.
	 */
	private String cursor = null;
	public ArrayList<PannelItem> pannels;

	/**
	 * 加载游戏直播
	 */
	public void load() {
		String name = PrefsManager.getInstance().getUserName();
		// Login is inferred only from a non-empty stored user name.
		boolean isLogin = !StringUtils.isEmpty(name);
		HttpManager.getInstance().getHomeIndex(new ResultCallback() {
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
				// A null JSON body is reported as error code -1 with no message.
				if (json == null) {
					onFailure(-1, null);
					return;
				}
				ApiResponse rp = HomeParser.parseHomePanels(json);
				if (rp.code == 0 && rp.data != null) {
					cursor = rp.tag;
					pannels = (ArrayList<PannelItem>) rp.data;
					view.setPannelList(pannels);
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
				// True until the first successful load, so later failures keep the current panels
				// on screen.
				boolean showError = StringUtils.isEmpty(pannels);
				view.showRequestError(showError, errorCode, message);
			}
		}, cursor, isLogin);
	}
}
