/*
 * Drives a topic detail screen: it loads the topic header with its first timelines, pages further
 * timelines with a cursor, and sends like and follow requests for single timelines, reporting each
 * result to the fragment. timelines is the list the fragment's adapter reads. loadTopicDetail
 * replaces it and sets cursor from the topic, loadTimelines appends to it and advances cursor from
 * each response's tag, and the like and follow calls change entries in place. Each callback that
 * does work first returns when no view is attached, so a late response after detach leaves the
 * presenter's state untouched.
 */
package com.meldavel.drarero.live.presenter.topic;

import android.view.View;

import com.meldavel.drarero.live.constants.ApiResponse;
import com.meldavel.drarero.live.constants.HotData;
import com.meldavel.drarero.live.constants.TimeLine;
import com.meldavel.drarero.live.myhttp.HttpManager;
import com.meldavel.drarero.live.myhttp.ResultCallback;
import com.meldavel.drarero.live.myhttp.TopicParser;
import com.meldavel.drarero.live.presenter.base.BasePresenter;
import com.meldavel.drarero.live.utils.KasUtil;
import com.meldavel.drarero.live.view.fragment.topic.TopicDetailFragment;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import tv.miroro.zues.utils.StringUtils;

/**
 * @description 话题详情业务
 */
public class TopicDetailPresenter extends BasePresenter<TopicDetailFragment> {

    /**
     * Filled and cleared in place rather than reassigned, so a reference held by the adapter stays
     * valid.
     */
    public List<TimeLine> timelines = new ArrayList<>();//话题详情列表
    public String topicId;
    //话题名
    public String topicName;
    private HotData topicInfo;
    /**
     * Empty means the next loadTimelines response starts a fresh list instead of appending.
     */
    private String cursor = "";

    public TopicDetailPresenter(String topicId, String topicName) {
        this.topicId = topicId;
        this.topicName = topicName;
    }

    /**
     * isRefresh only goes to the HTTP call. It does not reset cursor here, because the detail
     * response supplies a new one.
     */
    public void loadTopicDetail(boolean isRefresh) {
        HttpManager.getInstance().getTopicDetail(topicId, topicName, new ResultCallback() {
            @Override
            public void onStart() {
                if (!isViewAttached()) {
                    return;
                }
                view.showViewState(1);
            }

            @Override
            public void onSuccess(String tag, JSONObject jsObj) {
                if (!isViewAttached()) {
                    return;
                }
                view.showViewState(2);
                ApiResponse res = TopicParser.parseHomeTopics(jsObj);
                int code = res.code;
                String message = res.message;
                // Code 0 with null data also goes to onFailure, which then reports code 0.
                if (code == 0 && res.data != null) {
                    topicInfo = (HotData) res.data;
                    // The list is replaced rather than merged, so timelines that came from earlier
                    // paging are dropped.
                    timelines.clear();
                    //更新fragment中adapter的数据源
                    if (!StringUtils.isEmpty(topicInfo.timelines)) {
                        timelines.addAll(topicInfo.timelines);
                    }
                    view.showTopic(topicInfo);
                    // The cursor from the detail response is the starting point for the next
                    // loadTimelines call.
                    cursor = topicInfo.cursor;
                } else {
                    onFailure(code, message);
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                if (!isViewAttached()) {
                    return;
                }
                view.showViewState(2);
                // The first argument is true only until a detail load has succeeded once, because
                // topicInfo is never reset to null.
                view.showRequestError(topicInfo == null, code, msg);
            }
        }, isRefresh);
    }

    /*
    * 加载更多时间线
    * */
    public void loadTimelines(boolean isRefresh) {
        // No onStart state is shown for paging, so a page load does not switch the view to its
        // loading state.
        HttpManager.getInstance().getTopicNewTimeline(topicId, topicName, cursor, new ResultCallback() {
            @Override
            public void onStart() {
            }

            public void onSuccess(String tag, JSONObject jsObj) {
                if (!isViewAttached()) {
                    return;
                }
                view.showViewState(2);
                ApiResponse res = TopicParser.parseTimelines(jsObj);
                int code = res.code;
                String message = res.message;
                if (code == 0 && res.data != null) {
                    // cursor is read when the response arrives. For example, with an empty cursor
                    // and ten returned items, the list is replaced by those ten, and the next call
                    // then appends under the returned tag.
                    if (StringUtils.isEmpty(cursor)) {
                        timelines.clear();
                    }
                    List<TimeLine> timeLines = ((List<TimeLine>) res.data);
                    // An empty page shows state 7 only when earlier timelines are on screen. With
                    // nothing held, the view stays in state 2 without an empty-state view.
                    if (StringUtils.isEmpty(timeLines)) {
                        if (!StringUtils.isEmpty(timelines)) {
                            view.showViewState(7);
                        }
                    } else {
                        timelines.addAll(timeLines);
                        view.refreshAdapter();
                    }
                    // Set even when the page is empty, so the next request uses whatever tag this
                    // response returned.
                    cursor = res.tag;

                } else {
                    onFailure(code, message);
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                if (!isViewAttached()) {
                    return;
                }
                view.showViewState(2);
                // Always false, since a failed page leaves the timelines already loaded in place.
                view.showRequestError(false, code, msg);
            }
        }, isRefresh);
    }

    /*
     * 类型:导览时间线
     * 动作:点赞
     * */
    public void toggleLike(final TimeLine data, final View view) {
        if (data == null) {
            return;
        }
        // pos is the index at call time and is passed back unchanged with the success result.
        final int pos = timelines.indexOf(data);
        if (pos == -1) {
            return;
        }
        // A timeline whose isPrivate is already true sends no request. Success sets it true, so a
        // second call on the same timeline returns here.
        if (data.isPrivate) {
            return;
        }

        // The parameter view shadows the presenter's view field, which is why the callbacks reach
        // the fragment through TopicDetailPresenter.this.view.
        HttpManager.getInstance().likeTimeline(data.text, new ResultCallback() {
            public void onSuccess(String tag, JSONObject jsObj) {
                if (!isViewAttached()) {
                    return;
                }
                // A null body is handled as a failure with code -1 and no message.
                if (jsObj == null) {
                    onFailure(-1, null);
                    return;
                }
                // The outcome is read straight from the code and message keys, since this path
                // does not go through TopicParser.
                int code = jsObj.optInt("code", -1);
                String msg = jsObj.optString("message", "");
                if (code == 0) {
                    // The like state is flipped and likeCount rises by one only after the server
                    // returns code 0, so a failure leaves the entry as it was.
                    data.isPrivate = !data.isPrivate;
                    data.likeCount++;
                    TopicDetailPresenter.this.view.onLikeResult(true, view, pos, 0, null);
                } else {
                    onFailure(code, msg);
                }
            }

            public void onFailure(int code, String msg) {
                if (!isViewAttached()) {
                    return;
                }
                // Failure passes no view and index 0 along with the server's code and message.
                TopicDetailPresenter.this.view.onLikeResult(false, null, 0, code, msg);
            }

            @Override
            public void onStart() {

            }

        }, KasUtil.toJsonString("_fromView", "34", "_tltopicid", topicId),
                TopicDetailPresenter.this.view.getViewPath());
    }

    /*
     * 类型:导览时间线
     * 动作:关注
     * */
    public void toggleFollow(final TimeLine data) {
        if (data == null) {
            return;
        }
        // Timelines no longer in the list are ignored, so a result always refers to an entry the
        // adapter holds.
        final int pos = this.timelines.indexOf(data);
        if (pos == -1) {
            return;
        }
        // The state at call time decides which request is sent. data.isSubscribed itself changes
        // only on success.
        final boolean hasSubscribedBackup = data.isSubscribed;
        ResultCallback action = new ResultCallback() {
            @Override
            public void onStart() {
                if (!isViewAttached()) {
                    return;
                }
            }

            @Override
            public void onSuccess(String tag, JSONObject jsObj) {
                if (!isViewAttached()) {
                    return;
                }
                if (jsObj == null) {
                    onFailure(-1, null);
                    return;
                }
                int code = jsObj.optInt("code", -1);
                String msg = jsObj.optString("message", "");
                if (code == 0) {
                    // On success commentCount is overwritten with 1 when the entry is now
                    // subscribed and 0 otherwise, whatever it held before.
                    data.isSubscribed = !data.isSubscribed;
                    if (data.isSubscribed) {
                        data.commentCount = 1;
                    } else {
                        data.commentCount = 0;
                    }
                    TopicDetailPresenter.this.view.onSubscribeResult(
                            true, data.isSubscribed, pos, 0, null);
                } else {
                    onFailure(code, msg);
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                // Failure reports pos -1 and the unchanged isSubscribed.
                if (!isViewAttached()) {
                    return;
                }
                TopicDetailPresenter.this.view.onSubscribeResult(
                        false, data.isSubscribed, -1, code, msg);
            }
        };

        if (hasSubscribedBackup) {
            // data.author is read without a null check, so each timeline given here needs an
            // author with a uid.
            HttpManager.getInstance().unsubscribe(action, null, data.author.uid, null);
        } else {
            // Only subscribe passes the view's getViewPath() result.
            HttpManager.getInstance().subscribe(action, null, data.author.uid, null, view.getViewPath());
        }
    }


}
