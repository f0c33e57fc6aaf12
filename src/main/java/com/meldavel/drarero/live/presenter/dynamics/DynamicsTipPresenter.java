/*
 * Loads a paged list of tip entries for one type into the public tips list and drives the attached
 * fragment's view states. loadTips sends the type and the current cursor. The success callback
 * parses the reply, replaces the list when the cursor is empty and otherwise appends to it, then
 * stores the returned tag as the next cursor.
 */
package com.meldavel.drarero.live.presenter.dynamics;

import com.meldavel.drarero.live.constants.ApiResponse;
import com.meldavel.drarero.live.constants.TipBean;
import com.meldavel.drarero.live.myhttp.DynamicsParser;
import com.meldavel.drarero.live.myhttp.HttpManager;
import com.meldavel.drarero.live.myhttp.ResultCallback;
import com.meldavel.drarero.live.presenter.base.BasePresenter;
import com.meldavel.drarero.live.view.fragment.dynamics.DynamicsTipListFragment;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import tv.miroro.zues.utils.StringUtils;

public class DynamicsTipPresenter extends BasePresenter<DynamicsTipListFragment> {
	public List<TipBean> tips = new ArrayList<>();
	public String type;
	public String cursor;

	public DynamicsTipPresenter(String type) {
		this.type = type;
	}

	/**
	 * Passing true resets the cursor so that the reply replaces the list; false continues from the
	 * cursor saved by the last successful reply.
	 */
	public void loadTips(final boolean isLoadMode) {
		if (isLoadMode) {
			cursor = "";
		}
		HttpManager.getInstance().getTimelineRewardBillboard(type, cursor, new ResultCallback() {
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
				ApiResponse data = DynamicsParser.parseTipList(response);
				int code = data.code;
				String msg = data.message;
				if (code == 0 && data.data != null) {
					// An empty cursor marks this reply as a first page, so older entries are
					// dropped before new ones are added.
					if (StringUtils.isEmpty(cursor)) {
						tips.clear();
					}
					List<TipBean> items = (List<TipBean>) data.data;
					// With no new items, state 6 is shown when nothing has loaded yet and state 7
					// when earlier pages already exist.
					if (StringUtils.isEmpty(items)) {
						if (StringUtils.isEmpty(tips)) {
							view.showViewState(6);
						} else {
							view.showViewState(7);
						}
					} else {
						tips.addAll(items);
						view.refreshList();
					}
					// The reply's tag becomes the cursor for the next call, even when this page
					// was empty.
					cursor = data.tag;
				} else {
					// A non-zero code or missing data takes the failure path.
					onFailure(code, msg);
				}
			}

			@Override
			public void onFailure(int code, String error) {
				if (!isViewAttached()) {
					return;
				}
				view.showViewState(2);
				// The first argument tells the view whether any tips are already shown.
				view.showRequestError(tips.isEmpty(), code, error);
			}
		});
	}
}
