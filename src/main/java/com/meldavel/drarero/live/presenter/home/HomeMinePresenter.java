/*
 * Loads timeline entries for one user through getTimelineFlow and passes each page to
 * HomeMineFragment. The cursor is reset on refresh and replaced by the tag of each successful
 * response.
 */
package com.meldavel.drarero.live.presenter.home;

import android.text.TextUtils;

import com.meldavel.drarero.live.constants.ApiResponse;
import com.meldavel.drarero.live.constants.TimeLine;
import com.meldavel.drarero.live.myhttp.DynamicsParser;
import com.meldavel.drarero.live.myhttp.HttpManager;
import com.meldavel.drarero.live.myhttp.ResultCallback;
import com.meldavel.drarero.live.presenter.base.BasePresenter;
import com.meldavel.drarero.live.view.fragment.home.HomeMineFragment;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import tv.miroro.zues.utils.StringUtils;

public class HomeMinePresenter extends BasePresenter<HomeMineFragment> {

	// 分页游标
	private String cursor = "";

	// 时间线
	private List<TimeLine> timeLines = new ArrayList<>();


	public void loadTimeLines(boolean isRefresh, String userId) {
		// An empty user id returns without sending a request or updating the view.
		if (TextUtils.isEmpty(userId)) {
			return;
		}
		if (isRefresh) {
			cursor = "";
		}
		HttpManager.getInstance().getTimelineFlow(userId, "0", cursor, new ResultCallback() {
			@Override
			public void onStart() {
				if (!isViewAttached()) {
					return;
				}
			}

			@Override
			public void onSuccess(String response, JSONObject json) {
				if (!isViewAttached()) {
					return;
				}

				ApiResponse rp = DynamicsParser.parseTimelineWithUnread(json);
				// A non-zero code or missing data leaves both the view and the cursor unchanged;
				// only a transport failure calls setVideos(null).
				if (rp.code == 0 && rp.data != null) {

					StringUtils.isEmpty(cursor);

					List<TimeLine> newList = (List<TimeLine>) rp.data;
					// An empty page is passed to the view as null, the same value used for
					// failures.
					if (StringUtils.isEmpty(newList)) {
						view.setVideos(null);
					} else {
						// 存放数据
						view.setVideos(newList);
					}
					// A later call with isRefresh false continues from this tag.
					cursor = rp.tag;
				}
			}

			@Override
			public void onFailure(int errorCode, String message) {
				if (!isViewAttached()) {
					return;
				}
				if (view != null) {
					view.setVideos(null);
				}
			}
		}, false);
	}
}
