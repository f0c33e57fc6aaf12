/*
 * Backs a follow screen that combines four separately loaded sources: followed friends, Facebook
 * friends, recommended rooms and a follow timeline. Each source has its own list, and each except
 * Facebook friends has its own cursor. Every load method first checks the network, then sends its
 * request and hands new items to a dedicated view callback. The timeline chooses its empty state
 * by reading followFriends and rooms as filled by earlier calls. toggleLike updates a timeline
 * entry in place once the server accepts the like request.
 */
package com.meldavel.drarero.live.presenter.follow;

import android.text.TextUtils;
import android.view.View;

import com.google.gson.Gson;
import com.meldavel.drarero.live.bean.game.FacebookFriendResult;
import com.meldavel.drarero.live.bean.game.FbfriendBean;
import com.meldavel.drarero.live.bean.game.FollowFriendBean;
import com.meldavel.drarero.live.bean.game.FriendItemBean;
import com.meldavel.drarero.live.constants.ApiResponse;
import com.meldavel.drarero.live.constants.RoomInfo;
import com.meldavel.drarero.live.constants.TimeLine;
import com.meldavel.drarero.live.KasConfigManager;
import com.meldavel.drarero.live.myhttp.DynamicsParser;
import com.meldavel.drarero.live.myhttp.HomeParser;
import com.meldavel.drarero.live.myhttp.HttpManager;
import com.meldavel.drarero.live.myhttp.LiveApiParser;
import com.meldavel.drarero.live.myhttp.ResultCallback;
import com.meldavel.drarero.live.presenter.base.BasePresenter;
import com.meldavel.drarero.live.utils.PrefsManager;
import com.meldavel.drarero.live.view.fragment.follow.GameFollowMainFragment;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import tv.miroro.zues.utils.JsonUtils;
import tv.miroro.zues.utils.LogUtils;
import tv.miroro.zues.utils.ScreenUtils;
import tv.miroro.zues.utils.StringUtils;
import tv.miroro.zues.utils.ToastUtils;

public class GameFollowPresenter extends BasePresenter<GameFollowMainFragment> {
    public List<Object> followFriends = new ArrayList<>();
    public List<FbfriendBean> fbFriends = new ArrayList<>();
    public List<RoomInfo> rooms = new ArrayList<>();
    public List<TimeLine> timeLines = new ArrayList<>();
    private final int pageSize = 20;
    /**
     * Total count from the last subscriptions reply that carried data; a fresh load does not reset
     * it.
     */
    private int followCount = 0;
    private String followCursor = "";
    private String roomCursor = "";
    private String timeLineCursor = "";
    /**
     * Set true when a Facebook request starts and false when no login is stored; a failed request
     * leaves it true.
     */
    private boolean fbLoaded = false;

    /**
     * Success never sets a view state here; the view hears only through onFbFriendsLoaded, whose
     * second argument is true whenever a request was made and false when no login exists.
     */
    public void loadFacebookFriends() {
        // Each loader in this class checks connectivity first and shows state 3 without sending
        // anything while offline.
        if (!ScreenUtils.isNetworkAvailable()) {
            view.showViewState(3);
            return;
        }
        String[] fbAuth = PrefsManager.getInstance().getFacebookAuth();
        if (!TextUtils.isEmpty(fbAuth[0]) && !TextUtils.isEmpty(fbAuth[1])) {
            HttpManager.getInstance().getFacebookFriends(fbAuth[0], fbAuth[1], new ResultCallback() {
                @Override
                public void onStart() {
                    fbLoaded = true;
                    fbFriends.clear();
                    view.showViewState(1);
                }

                @Override
                public void onSuccess(String tag, JSONObject response) {
                    FacebookFriendResult data = JsonUtils.fromJson(tag, FacebookFriendResult.class);
                    if (data != null) {
                        int code = data.getCode();
                        String msg = data.getMessage();
                        if (code == 0 && data.getData() != null) {
                            List<FbfriendBean> items = data.getData().getRoomList();
                            if (items != null && items.size() > 0) {
                                fbFriends.addAll(items);
                            }
                            // items may be null or empty here and is still forwarded, so the view
                            // receives both cases.
                            view.onFbFriendsLoaded(items, true);
                        } else {
                            onFailure(code, msg);
                        }
                    }
                }

                @Override
                public void onFailure(int code, String error) {
                    // A failed or rejected request passes null items but still passes true,
                    // because a login existed.
                    view.onFbFriendsLoaded((List) null, true);
                }
            });
        } else {
            LogUtils.info("lz", "facebook 未登录");
            fbLoaded = false;
            view.onFbFriendsLoaded((List) null, false);
        }
    }

    /**
     * Passing true resets the cursor and clears followFriends before the request, so the list is
     * already empty while the request is pending.
     */
    public void loadFollowed(final boolean isLoadMode) {
        if (!ScreenUtils.isNetworkAvailable()) {
            view.showViewState(3);
            return;
        }
        if (isLoadMode) {
            followCursor = "";
            followFriends.clear();
        }
        // The user id and the follow cursor select the page.
        HttpManager.getInstance().getSubscriptions(PrefsManager.getInstance().getUserId(), followCursor, new ResultCallback() {
            @Override
            public void onStart() {
                view.showViewState(1);
            }

            @Override
            public void onSuccess(String tag, JSONObject response) {
                view.showViewState(2);
                // The raw reply text is parsed with Gson; the count is read before the code check,
                // so it is updated even when the code is non-zero.
                FollowFriendBean bean = new Gson().fromJson(tag, FollowFriendBean.class);
                if (bean != null) {
                    if (bean.getData() != null) {
                        followCount = bean.getData().getCount();
                    }
                    String msg = bean.getMessage();
                    if (bean.getCode() == 0 && bean.getData() != null) {

                        // Clearing again on an empty cursor also covers a first call whose cursor
                        // is empty without a reset.
                        if (StringUtils.isEmpty(followCursor)) {
                            followFriends.clear();
                        }
                        List<FriendItemBean> items = bean.getData().getItems();
                        // An empty page calls onFriendsLoaded only when no friends are held at
                        // all; otherwise state 7 marks the end of the list.
                        if (StringUtils.isEmpty(items)) {
                            if (StringUtils.isEmpty(followFriends)) {
                                view.onFriendsLoaded(isLoadMode, items);
                            } else {
                                view.showViewState(7);
                            }
                        } else {
                            followFriends.addAll(items);
                            view.onFriendsLoaded(isLoadMode, items);
                        }
                        // The breakpoint from the reply becomes the next cursor.
                        followCursor = bean.getData().getBreakpoint();
                    } else {
                        onFailure(bean.getCode(), msg);
                    }
                }
            }

            @Override
            public void onFailure(int code, String error) {
                view.showViewState(2);
                // Errors are always reported as if the list were empty.
                view.showRequestError(true, code, error);
            }
        });
    }

    /**
     * hasMore is not used by the presenter itself; it is passed through to every onRoomsLoaded
     * call. The request takes the callback first, then the cursor, gameId and both Facebook auth
     * values.
     */
    public void loadRooms(final boolean isLoadMode, String gameId, final boolean hasMore) {
        if (!ScreenUtils.isNetworkAvailable()) {
            view.showViewState(3);
            return;
        }
        if (isLoadMode) {
            roomCursor = "";
            rooms.clear();
        }
        // The auth values are read without the login check used elsewhere, so empty values are
        // sent as they are.
        String[] fbAuth = PrefsManager.getInstance().getFacebookAuth();
        HttpManager.getInstance().getSubscribeRecommend(new ResultCallback() {
            @Override
            public void onStart() {
                view.showViewState(1);
            }

            @Override
            public void onSuccess(String tag, JSONObject response) {
                view.showViewState(2);
                ApiResponse data = HomeParser.parseRoomList(response);
                int code = data.code;
                String msg = data.message;
                if (code == 0 && data.data != null) {
                    if (StringUtils.isEmpty(roomCursor)) {
                        rooms.clear();
                    }
                    List<RoomInfo> items = (List<RoomInfo>) data.data;
                    // An empty page reaches the view only when no rooms are held; when earlier
                    // rooms exist, the view gets nothing beyond state 2.
                    if (StringUtils.isEmpty(items)) {
                        if (StringUtils.isEmpty(rooms)) {
                            view.onRoomsLoaded(isLoadMode, items, hasMore);
                        }
                    } else {
                        rooms.addAll(items);
                        view.onRoomsLoaded(isLoadMode, items, hasMore);
                    }
                    roomCursor = data.tag;
                } else if (code == 1101) {
                    ToastUtils.showShort(KasConfigManager.application, msg);
                } else {
                    onFailure(code, msg);
                }
            }

            @Override
            public void onFailure(int code, String error) {
                view.showViewState(2);
                view.showRequestError(true, code, error);
            }
        }, roomCursor, gameId, fbAuth[0], fbAuth[1]);
    }

    /**
     * Passing true resets the cursor, but unlike the other loaders it leaves timeLines in place
     * until the success callback clears it for the first page.
     */
    public void loadTimeLines(final boolean isLoadMode) {
        if (!ScreenUtils.isNetworkAvailable()) {
            view.showViewState(3);
            return;
        }
        if (isLoadMode) {
            timeLineCursor = "";
        }
        HttpManager.getInstance().getFollowTimeline(timeLineCursor, new ResultCallback() {
            @Override
            public void onStart() {
                view.showViewState(1);
            }

            @Override
            public void onSuccess(String tag, JSONObject response) {
                // The unread-aware parser supplies the total that is forwarded to
                // onTimelineLoaded.
                ApiResponse data = DynamicsParser.parseTimelineWithUnread(response);
                int code = data.code;
                String msg = data.message;
                if (code == 0 && data.data != null) {
                    if (StringUtils.isEmpty(timeLineCursor)) {
                        timeLines.clear();
                    }
                    List<TimeLine> items = (List<TimeLine>) data.data;
                    if (StringUtils.isEmpty(items)) {
                        if (StringUtils.isEmpty(timeLines)) {
                            // With no timeline at all, state 6 is shown only if friends and rooms
                            // are also empty; otherwise the empty page and its total still go to
                            // onTimelineLoaded.
                            if (StringUtils.isEmpty(followFriends) && StringUtils.isEmpty(rooms)) {
                                view.showViewState(6);
                            } else {
                                view.onTimelineLoaded(isLoadMode, data.total, items);
                            }
                        } else {
                            view.showViewState(7);
                        }
                    } else {
                        // State 2 is set here only when items arrive; for an empty page the state
                        // is left to 6, 7 or the view callback.
                        view.showViewState(2);
                        timeLines.addAll(items);
                        view.onTimelineLoaded(isLoadMode, data.total, items);
                    }
                    // The tag is kept as the next cursor even for an empty page.
                    timeLineCursor = data.tag;
                } else {
                    onFailure(code, msg);
                }
            }

            @Override
            public void onFailure(int code, String error) {
                view.showViewState(2);
                view.showRequestError(true, code, error);
            }
        });
    }

    /**
     * The entry's text field is sent as the like request's argument, along with an empty string
     * and the view's page key. itemView is returned to the view only on success; failures pass
     * null with the error code and message.
     */
    public void toggleLike(final TimeLine timeLine, final View itemView) {
        // The same request is sent whatever the current state. On success isPrivate flips and
        // likeCount grows by one when liked and shrinks by one when unliked.
        HttpManager.getInstance().likeTimeline(timeLine.text, new ResultCallback() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(String tag, JSONObject response) {
                ApiResponse result = LiveApiParser.parseApiResult(response);
                if (result.code == 0) {
                    timeLine.isPrivate = !timeLine.isPrivate;
                    // For example, isPrivate false and likeCount 4 become true and 5; a second
                    // success turns them back into false and 4.
                    timeLine.likeCount += timeLine.isPrivate ? 1 : -1;
                    view.onThumbUpResult(true, itemView, 0, null);
                } else {
                    onFailure(result.code, result.message);
                }
            }

            @Override
            public void onFailure(int code, String error) {
                view.onThumbUpResult(false, null, code, error);
            }
        }, "", view.getPageKey());
    }
}
