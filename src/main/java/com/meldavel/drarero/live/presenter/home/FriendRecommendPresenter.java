/*
 * Fetches friend recommendations and follows chosen users, reporting results to the MiroRoTV view.
 * loadRecommendations sends the stored Facebook auth pair, page and cursor to getInitialRecommend.
 * On a refresh it first shows the cached rooms when no refresh is forced, then replaces the cache
 * with the new result. needRefresh and the rooms cache are shared between setNeedRefresh and the
 * callbacks, and insertKolFirst builds the displayed list with a KOL entry at its head.
 * followUsers joins the ids into one comma-separated string and follows them all in one request.
 */
package com.meldavel.drarero.live.presenter.home;

import android.content.Context;
import android.text.TextUtils;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.meldavel.drarero.live.MiroRoTV;
import com.meldavel.drarero.live.R;
import com.meldavel.drarero.live.bean.KolBean;
import com.meldavel.drarero.live.constants.ApiResponse;
import com.meldavel.drarero.live.constants.RoomInfo;
import com.meldavel.drarero.live.event.IndexHolder;
import com.meldavel.drarero.live.myhttp.HomeParser;
import com.meldavel.drarero.live.myhttp.HttpManager;
import com.meldavel.drarero.live.myhttp.ResultCallback;
import com.meldavel.drarero.live.presenter.base.BasePresenter;
import com.meldavel.drarero.live.utils.PrefsManager;
import com.meldavel.drarero.live.view.dialog.RecommendFriendDialog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

import tv.miroro.zues.bus.EventBus;
import tv.miroro.zues.utils.LogUtils;
import tv.miroro.zues.utils.ScreenUtils;
import tv.miroro.zues.utils.ToastUtils;

public class FriendRecommendPresenter extends BasePresenter<MiroRoTV> {

	//分页游标
	private String cursor = "";
	/**
	 * Sent as the page parameter; nothing here changes it from 1.
	 */
	private int page = 1;
	private Context context;
	//首页推荐结果
	private List<RoomInfo> rooms;
	//需要拉去新的推荐列表 第一次进入需要刷新
	private boolean needRefresh = true;

	public FriendRecommendPresenter(Context context) {
		this.context = context;
		rooms = new ArrayList<>();
	}

	public void setNeedRefresh(boolean needRefresh) {
		this.needRefresh = needRefresh;
		// Forcing a refresh also drops the cache, so the next refresh cannot show old rooms.
		if (needRefresh && rooms != null) {
			rooms.clear();
		}
	}

	/**
	 * 加载推荐列表
	 */
	public void loadRecommendations(final boolean isRefresh, final KolBean kol, final RecommendFriendDialog.RecommendActionListener listener) {
		String[] pair = PrefsManager.getInstance().getFacebookAuth();
		// A missing token or id is only logged, and the request is still sent with those empty
		// values.
		if (TextUtils.isEmpty(pair[0]) || TextUtils.isEmpty(pair[1])) {
			LogUtils.info("lz", "index facebook 未登录");
		}
		//刷新时先展示缓存 并请求新数据
		if (isRefresh && !needRefresh) {
			// With cached rooms the dialog opens at once from the cache. With none, needRefresh is
			// set false so that the callback shows the fresh result instead.
			try {
				if (rooms != null && rooms.size() > 0) {
					if (view != null) {
						view.showRecommendFriendDialog(insertKolFirst(kol, rooms), listener);
					}
				} else {
					//无缓存直接加载
					needRefresh = false;
				}
			} catch (Exception e) {
				ThrowableExtension.printStackTrace(e);
			}
		}
		HttpManager.getInstance().getInitialRecommend(new ResultCallback() {
			@Override
			public void onStart() {
			}

			@Override
			public void onSuccess(String response, JSONObject json) {
				ApiResponse rp = HomeParser.parseRoomList(json);
				int code = rp.code;
				String message = rp.message;
				if (code == 0 && rp.data != null) {
					List<RoomInfo> curRooms = (List<RoomInfo>) rp.data;
					if (curRooms != null && curRooms.size() > 0 && view != null) {
						// On a refresh, the response is shown only if no cached rooms were shown
						// first and no refresh was being forced; the cache is replaced in either
						// case.
						if (isRefresh) {
							//刷新数据时 只有之前数据为0时才需要展示
							if (rooms == null || rooms.size() == 0) {
								if (!needRefresh) {
									view.showRecommendFriendDialog(insertKolFirst(kol, curRooms), listener);
								}
							}
							if (rooms != null) {
								rooms.clear();
								rooms.addAll(curRooms);
							}
							// On first entry needRefresh is true, so the rooms are only cached and
							// the flag turns false; the next refresh then shows them immediately
							// from the cache.
							needRefresh = false;
						} else {
							//加载更多时直接展示
							view.showRecommendFriendDialog(curRooms, listener);
						}
					}
				} else {
					// Code 1101 shows the server message as a short toast instead of going through
					// onFailure.
					if (code == 1101) {
						ToastUtils.showShort(context, message);
					} else {
						onFailure(rp.code, rp.message);
					}
				}
			}

			// Failures show neither a dialog nor an error.
			@Override
			public void onFailure(int errorCode, String message) {
			}
		}, pair[0], pair[1], String.valueOf(page), cursor);
	}

	public void followUsers(boolean isRefresh, final List<String> userIds) {
		// Without a network connection the view shows tip 3 and no request is sent.
		if (!ScreenUtils.isNetworkAvailable()) {
			view.showTip(3);
			return;
		}
		if (userIds == null || userIds.size() == 0) {
			return;
		}
		// The reset cursor is used by the next loadRecommendations call; this request does not
		// send it.
		if (isRefresh) {
			cursor = "";
		}
		String userId = "";
		if (userIds != null && userIds.size() > 0) {
			// Example: ids u1, u2 and u3 become the string u1,u2,u3.
			for (int i = 0; i < userIds.size(); i++) {
				if (i == 0) {
					userId += userIds.get(i);
				} else {
					userId += "," + userIds.get(i);
				}
			}
		}
		LogUtils.info("lz", "userIds -> " + userId);
		HttpManager.getInstance().multiSubscribe(new ResultCallback() {
			@Override
			public void onStart() {
			}

			@Override
			public void onSuccess(String response, JSONObject json) {
				int code = json.optInt("code", -1);
				if (code == 0) {
					if (view != null) {
						view.showSubscribeResult(true);
						// The event carries the number of users followed, and it is posted only
						// when a view is attached.
						EventBus.post(new IndexHolder(userIds.size()));
					}
				} else if (view != null) {
					view.showSubscribeResult(false);
				}
			}

			@Override
			public void onFailure(int errorCode, String message) {
				if (view != null) {
					view.showSubscribeResult(false);
				}
			}
		}, "", userId, null);
	}

	/**
	 * 将KOL主播置于收藏列表的第一位
	 */
	private List<RoomInfo> insertKolFirst(KolBean kol, List<RoomInfo> rooms) {
		// Without a KOL, the same list instance is returned unchanged.
		if (kol == null) {
			return rooms;
		}
		List<RoomInfo> list = new ArrayList<>();
		// A null or empty rooms list yields an empty list, without even the KOL entry.
		if (rooms != null && rooms.size() > 0) {
			boolean existInFollow = false;
			Iterator<RoomInfo> it = rooms.iterator();
			while (it.hasNext()) {
				RoomInfo room = it.next();
				// Removal happens on the list passed in, so when this is called with the cache,
				// the cache loses that room too.
				if (kol.uid.equals(room.roomDesc)) {
					existInFollow = true;
					//去重
					it.remove();
				}
			}
			// RoomInfo fields carry the KOL data: ownerId holds the avatar,
			// and roomTitle the room id.
			RoomInfo info = new RoomInfo();
			info.roomDesc = kol.uid;
			info.gender = kol.gender;
			info.nickname = kol.nickName;
			info.ownerId = kol.avatar;
			info.roomTitle = kol.roomId;
			info.isLiving = kol.isOnline;
			//显示名称
			if (context != null) {
				info.sourceDesc = context.getString(R.string.str_media_source_desc);
			}
			list.add(0, info);
			if (!existInFollow) {
				//不存在收藏列表
				if (rooms.size() >= 6) {
					list.addAll(rooms.subList(0, 5));
				} else {
					list.addAll(rooms);
				}
			} else {
				// When the KOL was present, its duplicate has already been removed, so all
				// remaining rooms follow it.
				list.addAll(rooms);
			}
		}
		return list;
	}

}
