/*
 * Pages through the live rooms the user follows into the follows list, keeping a cursor between
 * calls. loadFollowed with true starts over from an empty cursor. Each successful reply is parsed
 * into room items, which are appended after a clear on a first page, and its tag is saved as the
 * next cursor. The footer flags are set from the page size so the view can tell whether more pages
 * may follow.
 */
package com.meldavel.drarero.live.presenter.follow;

import com.meldavel.drarero.live.constants.ApiResponse;
import com.meldavel.drarero.live.myhttp.HttpManager;
import com.meldavel.drarero.live.myhttp.HomeParser;
import com.meldavel.drarero.live.myhttp.ResultCallback;
import com.meldavel.drarero.live.presenter.base.BasePresenter;
import com.meldavel.drarero.live.view.fragment.follow.FollowLiveFragment;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import tv.miroro.zues.utils.StringUtils;

public class FollowLivePresenter extends BasePresenter<FollowLiveFragment> {
	public List<Object> follows = new ArrayList<>();
	/**
	 * Length of a full page; a shorter page marks the end of the list.
	 */
	private final int pageSize = 20;
	private String cursor = "";

	public void loadFollowed(final boolean isLoadMode) {
		if (isLoadMode) {
			cursor = "";
		}
		HttpManager.getInstance().getLiveSubscriptions(cursor, new ResultCallback() {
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
				ApiResponse data = HomeParser.parseRoomItems(response);
				int code = data.code;
				String msg = data.message;
				if (code == 0 && data.data != null) {
					if (StringUtils.isEmpty(cursor)) {
						follows.clear();
					}
					List<?> items = (List<?>) data.data;
					if (StringUtils.isEmpty(items)) {
						if (StringUtils.isEmpty(follows)) {
							view.showViewState(6);
						} else {
							view.showViewState(7);
						}
					} else {
						follows.addAll(items);
						// For example, a page of 12 items is below 20, so the second flag becomes
						// true; a full page of 20 leaves it false.
						if (items.size() < pageSize) {
							view.setHeaderFooterVisible(false, true);
						} else {
							view.setHeaderFooterVisible(false, false);
						}
					}
					// The tag is kept as the next cursor even when the page was empty.
					cursor = data.tag;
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
				// The view learns whether the list is still empty so it can choose how to show the
				// error.
				view.showRequestError(follows.isEmpty(), code, error);
			}
		});
	}
}
