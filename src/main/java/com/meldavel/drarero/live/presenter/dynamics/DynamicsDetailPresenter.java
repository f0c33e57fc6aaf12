/*
 * Backs the timeline detail screen: it loads one timeline with its comments page by page, and
 * sends follow, like, reply and delete requests for it. timeLine and comments are filled by
 * loadComments and read by the other actions, most of which return early until the first page has
 * set timeLine. The cursor field links the pages: an empty cursor marks the next reply as the
 * first page, and each successful reply stores the server's tag for the following call. Each
 * callback checks isViewAttached before touching view, and a nonzero code goes through the same
 * onFailure path as a transport error.
 */
package com.meldavel.drarero.live.presenter.dynamics;

import android.view.View;

import com.meldavel.drarero.live.event.BusEvent;
import com.meldavel.drarero.live.event.NamedFlag;
import com.meldavel.drarero.live.constants.ApiResponse;
import com.meldavel.drarero.live.constants.TimeLine;
import com.meldavel.drarero.live.constants.TimeLineComment;
import com.meldavel.drarero.live.myhttp.DynamicsParser;
import com.meldavel.drarero.live.myhttp.HttpManager;
import com.meldavel.drarero.live.myhttp.ResultCallback;
import com.meldavel.drarero.live.presenter.base.BasePresenter;
import com.meldavel.drarero.live.toolkit.a.EventReporter;
import com.meldavel.drarero.live.view.fragment.dynamics.DynamicsDetailFragment;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import tv.miroro.zues.analytics.AnalyticsRegistry;
import tv.miroro.zues.bus.EventBus;
import tv.miroro.zues.utils.StringUtils;

public class DynamicsDetailPresenter extends BasePresenter<DynamicsDetailFragment> {

    /**
     * Null until the first comments page succeeds. toggleFollow, toggleLike and sendComment do
     * nothing while it is null, and a failed load shows the full error tip while it is null.
     */
    private TimeLine timeLine;
    public List<TimeLineComment> comments = new ArrayList<>();

    /**
     * source is passed unchanged to the comments, like and send-comment requests.
     */
    private String timelineId, source;

    /**
     * Empty means the next reply is treated as the first page; otherwise it holds the tag returned
     * with the previous page.
     */
    private String cursor = "";
    /**
     * Content of the comment being replied to, set by replyToComment and cleared when a first page
     * arrives; null sends no reply target.
     */
    private String replyToId = null;

    public DynamicsDetailPresenter(String tlid, String from) {
        timelineId = tlid;
        source = from;
    }

    public String getTimelineId() {
        return timelineId;
    }

    public TimeLine getTimeLine() {
        return timeLine;
    }

    /**
     * refresh only empties cursor. The old timeline and comments stay on screen until the reply
     * arrives and the first-page branch clears them.
     */
    public void loadComments(final boolean refresh) {
        if (refresh) {
            cursor = "";
        }

        HttpManager.getInstance().getTimelineComments(timelineId, cursor, new ResultCallback() {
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
                ApiResponse<TimeLine> response = DynamicsParser.parseFirstTimeline(result);
                int code = response.code;
                String msg = response.message;
                if (code == 0 && response.data != null) {
                    // Both first-page checks read cursor as it is when the reply arrives, not as
                    // it was when the request was sent.
                    if (StringUtils.isEmpty(cursor)) {
                        timeLine = null;
                        comments.clear();
                        replyToId = null;
                    }
                    TimeLine item = response.data;
                    if (StringUtils.isEmpty(cursor)) {
                        timeLine = item;
                        // bindTimeLine runs only for the first page; later pages only add
                        // comments.
                        view.bindTimeLine(timeLine);
                    }
                    List<TimeLineComment> listComments = item.comments;
                    // An empty page adds nothing. State 7 is shown only when earlier comments
                    // exist, so an empty first page shows no extra state.
                    if (StringUtils.isEmpty(listComments)) {
                        if (!StringUtils.isEmpty(comments)) {
                            view.showViewState(7);
                        }
                    } else {
                        comments.addAll(listComments);
                    }
                    view.refreshComments();
                    // The tag is saved last and only on success, so a rejected reply keeps the old
                    // cursor and the same page can be asked for again. Example: the first page
                    // returns tag "t1", and the next loadComments(false) sends "t1" and appends.
                    cursor = response.tag;
                } else {
                    onFailure(code, msg);
                }
            }

            @Override
            public void onFailure(int errCode, String errMsg) {
                if (!isViewAttached()) {
                    return;
                }

                view.showViewState(2);
                // The full error tip is chosen only while no detail has loaded; later page
                // failures pass false.
                boolean showTip = timeLine == null;
                view.showRequestError(showTip, errCode, errMsg);
            }
        }, source);
    }

    /**
     * Follows or unfollows the timeline's author according to isSubscribed. Does nothing until the
     * detail has loaded.
     */
    public void toggleFollow() {
        if (timeLine == null) {
            return;
        }
        // Captured at call time, so the request type and the state reported to view both follow
        // the value the user acted on, even if isSubscribed changes before the reply.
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
                    // A null body is treated as a failure with code -1.
                    onFailure(-1, "");
                } else {
                    int code = result.optInt("code", -1);
                    String msg = result.optString("message", "");
                    if (code == 0) {
                        // The view is told the new state before timeLine.isSubscribed is flipped;
                        // updateSubscribeState then gets 1 for followed and 0 for not followed.
                        view.onSubscribeToggle(!isFollowed, true, -1, null);
                        timeLine.isSubscribed = !timeLine.isSubscribed;
                        if (timeLine.isSubscribed) {
                            view.updateSubscribeState(1);
                        } else {
                            view.updateSubscribeState(0);
                        }
                        // On follow and unfollow alike, one FOLLOW_CLICK is recorded in both the
                        // analytics tracker and EventReporter, and a NamedFlag is posted on the
                        // EventBus.
                        AnalyticsRegistry
                                .getInstance()
                                .getEventTracker()
                                .track("FOLLOW_CLICK");
                        EventReporter.reportClick("FOLLOW_CLICK");
                        EventBus.post(new NamedFlag());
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

                // Failure reports the intended state !isFollowed with false and leaves
                // isSubscribed unchanged.
                view.onSubscribeToggle(!isFollowed, false, errCode, errMsg);
            }
        };
        // The author's uid is sent either way; only subscribe also carries the view path.
        if (isFollowed) {
            HttpManager.getInstance().unsubscribe(callback, null, timeLine.author.uid, null);
        } else {
            HttpManager.getInstance().subscribe(callback, null, timeLine.author.uid, null, view.getViewPath());
        }
    }

    public void toggleLike(final View likeView) {
        if (timeLine == null) {
            return;
        }
        // A set isPrivate blocks the request, and a successful like sets it. Example: isPrivate
        // false and likeCount 5 become true and 6 on success, so the next call returns here.
        if (timeLine.isPrivate) {
            return;
        }
        // timeLine.text is sent as the timeline key for the like, together with source and the
        // view path.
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
                    // A null body is treated as a failure with code -1 and no message.
                    onFailure(-1, null);
                } else {
                    int code = result.optInt("code", -1);
                    String msg = result.optString("message", "");
                    if (code == 0) {
                        timeLine.isPrivate = !timeLine.isPrivate;
                        timeLine.likeCount++;
                        // The tapped view is passed only on success; failure passes null.
                        view.onSubscribeResult(true, likeView, -1, null);
                        view.bindLikeButton(timeLine);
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

                view.onSubscribeResult(false, null, errCode, errMsg);
            }
        }, source, view.getViewPath());
    }

    /**
     * Any position outside comments, negative or too large, clears the target and sends a null
     * hint.
     */
    public void replyToComment(int position) {
        String username = null;
        if (position < 0) {
            replyToId = null;
        } else if (position >= 0 && position < comments.size()) {
            TimeLineComment comment = comments.get(position);
            // The comment's content becomes the reply target, and its author's nickname becomes
            // the hint.
            replyToId = comment.content;
            username = comment.author.nickname;
        } else {
            replyToId = null;
        }
        // The target is updated even when detached; only the hint needs the view.
        if (!isViewAttached()) {
            return;
        }
        view.setReplyHint(username);
    }

    public void sendComment(String text) {
        if (timeLine == null) {
            return;
        }
        // The timeline key and reply target are read at send time, so a later replyToComment call
        // does not change this request.
        String tlid = timeLine.text;
        String replyTo = replyToId == null ? null : replyToId;
        HttpManager.getInstance().addTimelineComment(new ResultCallback() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(String tag, JSONObject result) {
                if (!isViewAttached()) {
                    return;
                }

                if (result == null) {
                    onFailure(-1, null);
                } else {
                    // Without a default, optInt and optString give 0 and "" for a missing key, so
                    // a body with no code field counts as success.
                    int code = result.optInt("code");
                    String msg = result.optString("message");
                    if (code == 0) {
                        view.onReplyResult(true, 0, null);
                        // Success reloads from the first page, which replaces comments and also
                        // clears replyToId.
                        loadComments(true);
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
                view.onReplyResult(false, errCode, errMsg);
            }
        }, tlid, replyTo, text, source);
    }

    /**
     * Deletes the comment at position. Out-of-range positions return without a request. The
     * comment is captured now and looked up again by identity when the reply arrives.
     */
    public void deleteComment(final int position) {
        if (position < 0 || position >= comments.size()) {
            return;
        }
        // The request uses commentId. The position is not reused in the reply, because comments
        // may be replaced or shifted before it arrives.
        final TimeLineComment comment = comments.get(position);
        HttpManager.getInstance().deleteComment(comment.commentId, new ResultCallback() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(String tag, JSONObject result) {
                if (!isViewAttached()) {
                    return;
                }

                if (result == null) {
                    onFailure(-1, "");
                } else {
                    int code = result.optInt("code", -1);
                    String msg = result.optString("message", "");
                    if (code == 0) {
                        // If the comment is no longer found, no row is removed and the view gets
                        // no success call, but the stats below still change.
                        int index = comments.indexOf(comment);
                        if (index >= 0) {
                            comments.remove(index);
                            view.onDeleteResult(true, index, -1, null);
                        }
                        if (timeLine == null) {
                            return;
                        }
                        // A delete lowers viewCount by one, floored at 0: 3 becomes 2, while 0
                        // would become -1 and is reset to 0.
                        timeLine.viewCount -= 1;
                        if (timeLine.viewCount <= 0) {
                            timeLine.viewCount = 0;
                        }
                        view.bindStats(timeLine);
                        // After bindStats shows the new count, a BusEvent with code 54 and no
                        // payload is posted.
                        EventBus.post(new BusEvent(54, null));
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

                // Failure reports the position passed at call time.
                view.onDeleteResult(false, position, errCode, errMsg);
            }
        });
    }
}
