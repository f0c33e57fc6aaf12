/*
 * Loads paged timeline feeds for DynamicsListFragment into the public timeLines list and sends
 * like and follow requests for items in it. mode, set by the constructors or switchMode, chooses
 * one of four loaders. Each loader has its own HttpManager request and parser but the same
 * handling: reset empties cursor, a reply for an empty cursor replaces the list, a nonempty page
 * is appended and the adapter notified, and the reply's tag becomes the next cursor. refresh
 * differs from loadFeed in that it always resets and passes refresh true to HttpManager. Modes
 * other than 0, 1, 2, 100, 101 and 102 load nothing.
 */
package com.meldavel.drarero.live.presenter.dynamics;

import android.view.View;

import com.meldavel.drarero.live.constants.ApiResponse;
import com.meldavel.drarero.live.constants.TimeLine;
import com.meldavel.drarero.live.login.LoginManager;
import com.meldavel.drarero.live.myhttp.DynamicsParser;
import com.meldavel.drarero.live.myhttp.HttpManager;
import com.meldavel.drarero.live.myhttp.ResultCallback;
import com.meldavel.drarero.live.myhttp.TopicParser;
import com.meldavel.drarero.live.presenter.base.BasePresenter;
import com.meldavel.drarero.live.utils.KasUtil;
import com.meldavel.drarero.live.view.fragment.dynamics.DynamicsListFragment;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import tv.miroro.zues.utils.StringUtils;

public class DynamicsListPresenter extends BasePresenter<DynamicsListFragment> {

    private int mode = 100;/*100为首页推荐，101为话题，0、1、2为分类，102为个人空间*/
    // As DynamicsListFragment and UserDynamicsActivity use it: 0, 1, 2 are a user's posts (all,
    // image-text, video) and 102 a category's hot posts.

    public List<TimeLine> timeLines = new ArrayList<>();

    /**
     * Shared by all modes. switchMode and every reset set it to empty, which marks the next
     * successful reply as the first page.
     */
    private String cursor = "";
    /**
     * The user's uid for modes 0 to 2 and the category for mode 102. It is also sent with likes as
     * _tlctid.
     */
    private String categoryId;
    /**
     * topicId and topicKey are read by the topic feed; topicId is also sent with likes as
     * _tltopicid.
     */
    private String topicId;
    private String topicKey;

    /**
     * Leaves categoryId, topicId and topicKey null.
     */
    public DynamicsListPresenter(int mode) {
        this.mode = mode;
    }

    /**
     * For modes that read categoryId, which here are 0 to 2 and 102.
     */
    public DynamicsListPresenter(int type, String cid) {
        mode = type;
        categoryId = cid;
    }

    /**
     * For the topic feed, which reads topicId and topicKey; categoryId stays null.
     */
    public DynamicsListPresenter(int type, String id, String key) {
        mode = type;
        topicId = id;
        topicKey = key;
    }

    /**
     * Dispatches by mode with refresh false. reset chooses between restarting at the first page
     * and continuing from cursor.
     */
    public void loadFeed(boolean reset) {
        if (mode == 100) {
            loadRecommendFeed(reset, false);
        } else if (mode == 101) {
            loadTopicFeed(reset, false);
        } else if (mode == 0
            || mode == 1
            || mode == 2) {
            loadCategoryFeed(reset, false);
        } else if (mode == 102) {
            loadUserFeed(reset, false);
        }
    }

    /**
     * Always restarts at the first page and passes refresh true to the request.
     */
    public void refresh() {
        if (mode == 100) {
            loadRecommendFeed(true, true);
        } else if (mode == 101) {
            loadTopicFeed(true, true);
        } else if (mode == 0
            || mode == 1
            || mode == 2) {
            loadCategoryFeed(true, true);
        } else if (mode == 102) {
            loadUserFeed(true, true);
        }
    }

    /**
     * 首页看看视频
     */
    private void loadRecommendFeed(boolean reset, final boolean refresh) {
        if (reset) {
            cursor = "";
        }
        // Without a logged-in user, nothing is sent and no view state changes.
        boolean logined = LoginManager.getInstance().hasUser();
        if (logined) {
            HttpManager.getInstance().getFriendTimeline(cursor, new ResultCallback() {
                @Override
                public void onStart() {
                    if (!isViewAttached()) {
                        return;
                    }

                    view.showViewState(1);
                }

                @Override
                public void onSuccess(String tag, JSONObject result) {
                    if (!isViewAttached()) {
                        return;
                    }

                    view.showViewState(2);
                    ApiResponse<List<TimeLine>> response = DynamicsParser.parseTimelineWithBanner(result);
                    int errCode = response.code;
                    String msg = response.message;
                    if (errCode == 0 && response.data != null) {
                        // The list is cleared only once a successful first-page reply arrives, so
                        // the old items stay visible during the request.
                        if (StringUtils.isEmpty(cursor)) {
                            timeLines.clear();
                        }
                        List<TimeLine> data = response.data;
                        // An empty page shows state 7 when earlier items remain and state 6 when
                        // the list is empty.
                        if (StringUtils.isEmpty(data)) {
                            if (!StringUtils.isEmpty(timeLines)) {
                                view.showViewState(7);
                            } else {
                                view.showViewState(6);
                            }
                        } else {
                            timeLines.addAll(data);
                            view.notifyAdapterChanged();
                        }
                        // The tag is stored only on success, so a failed page can be requested
                        // again with the same cursor.
                        cursor = response.tag;
                    } else {
                        onFailure(errCode, msg);
                    }
                }

                @Override
                public void onFailure(int errCode, String errMsg) {
                    if (!isViewAttached()) {
                        return;
                    }

                    view.showViewState(2);
                    // The full error is requested only while no items are shown.
                    view.showRequestError(StringUtils.isEmpty(timeLines), errCode, errMsg);
                }
            }, refresh);
        }
    }

    private void loadTopicFeed(boolean reset, final boolean refresh) {
        if (reset) {
            cursor = "";
        }
        // Sends topicId, topicKey and cursor; the reply is parsed by TopicParser instead of
        // DynamicsParser.
        HttpManager.getInstance().getTopicNewTimeline(topicId, topicKey, cursor, new ResultCallback() {
            @Override
            public void onStart() {
                if (!isViewAttached()) {
                    return;
                }

                view.showViewState(1);
            }

            @Override
            public void onSuccess(String tag, JSONObject result) {
                if (!isViewAttached()) {
                    return;
                }

                view.showViewState(2);
                ApiResponse<List<TimeLine>> response = TopicParser.parseTimelines(result);
                int errCode = response.code;
                String msg = response.message;
                if (errCode == 0 && response.data != null) {
                    if (StringUtils.isEmpty(cursor)) {
                        timeLines.clear();
                    }
                    List<TimeLine> data = response.data;
                    if (StringUtils.isEmpty(data)) {
                        if (!StringUtils.isEmpty(timeLines)) {
                            view.showViewState(7);
                        } else {
                            view.showViewState(6);
                        }
                    } else {
                        timeLines.addAll(data);
                        view.notifyAdapterChanged();
                    }
                    cursor = response.tag;
                } else {
                    onFailure(errCode, msg);
                }
            }

            @Override
            public void onFailure(int errCode, String errMsg) {
                if (!isViewAttached()) {
                    return;
                }

                view.showViewState(2);
                view.showRequestError(StringUtils.isEmpty(timeLines), errCode, errMsg);
            }
        }, refresh);
    }

    /**
     * 视频栏目下列表
     * Modes 0 to 2: the posts of the user whose uid is in categoryId, orderBy sent as their type.
     */
    private void loadCategoryFeed(boolean reset, final boolean refresh) {
        // mode maps to orderBy: 0 sends "0", 1 sends "2", 2 sends "1". The initial "0" would
        // remain for any other mode, but only modes 0 to 2 reach this method.
        String orderBy = "0";
        if (mode == 0) {
            orderBy = "0";
        } else if (mode == 1) {
            orderBy = "2";
        } else if (mode == 2) {
            orderBy = "1";
        }
        if (reset) {
            cursor = "";
        }
        // categoryId, orderBy and cursor go to getTimelineFlow; replies are parsed by
        // parseNestedTimeline.
        HttpManager.getInstance().getTimelineFlow(categoryId, orderBy, cursor, new ResultCallback() {
            @Override
            public void onStart() {
                if (!isViewAttached()) {
                    return;
                }

                view.showViewState(1);
            }

            @Override
            public void onSuccess(String tag, JSONObject result) {
                if (!isViewAttached()) {
                    return;
                }

                view.showViewState(2);
                ApiResponse<List<TimeLine>> response = DynamicsParser.parseNestedTimeline(result);
                int errCode = response.code;
                // Only code 0 with data changes the list and the cursor. Otherwise the error is
                // shown, as in the other feeds.
                if (errCode == 0 && response.data != null) {
                    if (StringUtils.isEmpty(cursor)) {
                        timeLines.clear();
                    }
                    List<TimeLine> data = response.data;
                    if (StringUtils.isEmpty(data)) {
                        if (StringUtils.isEmpty(timeLines)) {
                            view.showViewState(6);
                        } else {
                            view.showViewState(7);
                        }
                    } else {
                        timeLines.addAll(data);
                        view.notifyAdapterChanged();
                    }
                    cursor = response.tag;
                } else {
                    onFailure(errCode, response.message);
                }
            }

            @Override
            public void onFailure(int errCode, String errMsg) {
                if (!isViewAttached()) {
                    return;
                }

                view.showViewState(2);
                view.showRequestError(StringUtils.isEmpty(timeLines), errCode, errMsg);
            }
        }, refresh);
    }

    /**
     * 个人空间-动态
     * Mode 102: the hot posts of the category in categoryId.
     */
    private void loadUserFeed(boolean reset, final boolean refresh) {
        if (reset) {
            cursor = "";
        }
        // categoryId and cursor go to getCategoryHotTimeline; replies are parsed by
        // parseTimelineSection.
        HttpManager.getInstance().getCategoryHotTimeline(categoryId, cursor, new ResultCallback() {
            @Override
            public void onStart() {
                if (!isViewAttached()) {
                    return;
                }

                view.showViewState(1);
            }

            @Override
            public void onSuccess(String tag, JSONObject result) {
                if (!isViewAttached()) {
                    return;
                }

                view.showViewState(2);
                ApiResponse<List<TimeLine>> response = DynamicsParser.parseTimelineSection(result);
                int errCode = response.code;
                // As in the category feed, a nonzero code or null data leaves the list and the
                // cursor unchanged and shows the error.
                if (errCode == 0 && response.data != null) {
                    if (StringUtils.isEmpty(cursor)) {
                        timeLines.clear();
                    }
                    List<TimeLine> data = response.data;
                    if (StringUtils.isEmpty(data)) {
                        if (StringUtils.isEmpty(timeLines)) {
                            view.showViewState(6);
                        } else {
                            view.showViewState(7);
                        }
                    } else {
                        timeLines.addAll(data);
                        view.notifyAdapterChanged();
                    }
                    cursor = response.tag;
                } else {
                    onFailure(errCode, response.message);
                }
            }

            @Override
            public void onFailure(int errCode, String errMsg) {
                if (!isViewAttached()) {
                    return;
                }

                view.showViewState(2);
                view.showRequestError(StringUtils.isEmpty(timeLines), errCode, errMsg);
            }
        }, refresh);
    }

    /**
     * Clears the list and cursor and notifies the adapter before loading, so old items do not
     * remain while the new mode loads. topicId and topicKey are kept. It calls view directly, so
     * it expects an attached view.
     */
    public void switchMode(int type, String cid) {
        mode = type;
        categoryId = cid;

        timeLines.clear();
        cursor = "";
        view.notifyAdapterChanged();

        loadFeed(true);
    }

    public void toggleLike(final TimeLine timeLine, final View likeView) {
        if (timeLine == null) {
            return;
        }
        // position is taken at call time and reported with the success result; an item that is not
        // in timeLines is ignored.
        final int position = timeLines.indexOf(timeLine);
        if (position == -1) {
            return;
        }
        if (timeLine.isPrivate)// 这种情况是无效的
                {
            return;
        }
        // fromView code by mode: 100 sends "30", 101 sends "39", 0 to 2 send "15", 102 sends "38",
        // and any other mode sends "". Example: in mode 101 the like carries _fromView "39".
        String fromView = "";
        if (mode == 100) {
            fromView = "30";
        } else if (mode == 101) {
            fromView = "39";
        } else if (mode == 0
            || mode == 1
            || mode == 2) {
            fromView = "15";
        } else if (mode == 102) {
            fromView = "38";
        }
        // The like is keyed by timeLine.text. The extra data is a JSON string with _fromView,
        // _tlctid from categoryId and _tltopicid from topicId, and the view's page tag is also
        // sent.
        HttpManager.getInstance().likeTimeline(timeLine.text, new ResultCallback() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(String requestTag, JSONObject result) {
                if (!isViewAttached()) {
                    return;
                }

                if (result == null) {
                    onFailure(-1, null);
                } else {
                    int code = result.optInt("code", -1);
                    String msg = result.optString("message", "");
                    if (code == 0) {
                        // isPrivate was false to get here, so success sets it and further likes on
                        // this item return early; likeCount grows by one, 4 becoming 5.
                        timeLine.isPrivate = !timeLine.isPrivate;
                        timeLine.likeCount++;
                        view.onLikeResult(true, position, 0, null, likeView);
                    } else {
                        onFailure(code, msg);
                    }
                }
            }

            @Override
            public void onFailure(int errCode, String errMsg) {
                if (!isViewAttached()) {
                    return;
                }

                // Failure passes position -1 together with the tapped view.
                view.onLikeResult(false, -1, errCode, errMsg, likeView);
            }
        }, KasUtil.toJsonString("_fromView", fromView, "_tlctid", categoryId, "_tltopicid", topicId), this.view.getPageTag());
    }

    /**
     * Follows or unfollows the timeline's author, based on isSubscribed at call time. The item must
     * be in timeLines.
     */
    public void toggleFollow(final TimeLine timeLine) {
        if (timeLine == null) {
            return;
        }
        final int position = timeLines.indexOf(timeLine);
        if (position == -1) {
            return;
        }
        // Taken at call time, this picks unsubscribe or subscribe; the callback flips isSubscribed
        // itself only on success.
        final boolean isFollowed = timeLine.isSubscribed;
        ResultCallback callback = new ResultCallback() {

            @Override
            public void onStart() {
                if (!isViewAttached()) {
                    return;
                }
            }

            @Override
            public void onSuccess(String requestTag, JSONObject result) {
                if (!isViewAttached()) {
                    return;
                }

                if (result == null) {
                    // A null body is treated as a failure with code -1 and no message.
                    onFailure(-1, null);
                } else {
                    int code = result.optInt("code", -1);
                    String msg = result.optString("message", "");
                    if (code == 0) {
                        // On success isSubscribed flips and commentCount is overwritten to match
                        // it: 1 when followed, 0 when not.
                        timeLine.isSubscribed = !timeLine.isSubscribed;
                        if (timeLine.isSubscribed) {
                            timeLine.commentCount = 1;
                        } else {
                            timeLine.commentCount = 0;
                        }
                        // The success report carries the new isSubscribed and the position from
                        // call time.
                        view.onSubscribeResult(true, timeLine.isSubscribed, position, 0, null);
                    } else {
                        onFailure(code, msg);
                    }
                }
            }

            @Override
            public void onFailure(int errCode, String errMsg) {
                if (!isViewAttached()) {
                    return;
                }

                // Reports isSubscribed unchanged, because it flips only on success.
                view.onSubscribeResult(false, timeLine.isSubscribed, -1, errCode, errMsg);
            }
        };
        // Both calls send the author's uid; only subscribe also sends the view's page tag.
        if (isFollowed) {
            HttpManager.getInstance().unsubscribe(callback, null, timeLine.author.uid, null);
        } else {
            HttpManager.getInstance().subscribe(callback, null, timeLine.author.uid, null, this.view.getPageTag());
        }
    }
}
