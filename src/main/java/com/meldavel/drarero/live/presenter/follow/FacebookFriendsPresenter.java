/*
 * Loads the friends of the stored Facebook login into the friends list and reports progress
 * through the activity's view states. Without both stored auth values, no request is made and the
 * empty state 6 is shown. Otherwise each request clears the list on start, parses the raw reply
 * text into a FacebookFriendResult and appends its room list.
 */
package com.meldavel.drarero.live.presenter.follow;

import android.text.TextUtils;

import com.meldavel.drarero.live.bean.game.FacebookFriendResult;
import com.meldavel.drarero.live.bean.game.FbfriendBean;
import com.meldavel.drarero.live.myhttp.HttpManager;
import com.meldavel.drarero.live.myhttp.ResultCallback;
import com.meldavel.drarero.live.presenter.base.BasePresenter;
import com.meldavel.drarero.live.utils.PrefsManager;
import com.meldavel.drarero.live.view.activity.FaceBookFriendsActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import tv.miroro.zues.utils.JsonUtils;
import tv.miroro.zues.utils.LogUtils;
import tv.miroro.zues.utils.StringUtils;

public class FacebookFriendsPresenter extends BasePresenter<FaceBookFriendsActivity> {
	public List<FbfriendBean> friends = new ArrayList<>();

	public void loadFriends() {
		String[] fbAuth = PrefsManager.getInstance().getFacebookAuth();
		// Both elements of the stored auth pair must be non-empty; they are passed to the request
		// as index 0, then index 1.
		if (!TextUtils.isEmpty(fbAuth[0]) && !TextUtils.isEmpty(fbAuth[1])) {
			HttpManager.getInstance().getFacebookFriends(fbAuth[0], fbAuth[1], new ResultCallback() {
				@Override
				public void onStart() {
					friends.clear();
					view.showViewState(1);
				}

				@Override
				public void onSuccess(String tag, JSONObject response) {
					view.showViewState(2);
					// The raw body string passed as tag is parsed with JsonUtils instead of the
					// JSONObject; a null result leaves the view in state 2 with no further change.
					FacebookFriendResult data = JsonUtils.fromJson(tag, FacebookFriendResult.class);
					if (data != null) {
						int code = data.getCode();
						String msg = data.getMessage();
						if (code == 0 && data.getData() != null) {
							List<FbfriendBean> items = data.getData().getRoomList();
							if (StringUtils.isEmpty(items)) {
								if (StringUtils.isEmpty(friends)) {
									view.showViewState(6);
								} else {
									view.showViewState(7);
								}
							} else {
								friends.addAll(items);
								view.refreshList();
							}
						} else {
							onFailure(code, msg);
						}
					}
				}

				@Override
				public void onFailure(int code, String error) {
					// Every failure, including a non-zero code routed from onSuccess, shows the
					// empty state rather than an error.
					view.showViewState(6);
				}
			});
		} else {
			LogUtils.info("lz", "facebook 未登录");
			view.showViewState(6);
		}
	}
}
