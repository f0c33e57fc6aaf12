/*
 * Loads comment messages page by page and sends a reply to one chosen message. loadReplyList pages
 * with a cursor: an empty cursor clears items, results are appended and the response tag becomes
 * the next cursor. setMessage must be called before sendReply, which posts the reply against that
 * message's timelineId and commentId. On success, sendReply reloads the list from its first page.
 * Callbacks do nothing once the view is detached.
 */
package com.meldavel.drarero.live.presenter.message;

import com.meldavel.drarero.live.constants.ApiResponse;
import com.meldavel.drarero.live.constants.FeedItem;
import com.meldavel.drarero.live.myhttp.HttpManager;
import com.meldavel.drarero.live.myhttp.LiveApiParser;
import com.meldavel.drarero.live.myhttp.MessageParser;
import com.meldavel.drarero.live.myhttp.ResultCallback;
import com.meldavel.drarero.live.presenter.base.BasePresenter;
import com.meldavel.drarero.live.utils.KasUtil;
import com.meldavel.drarero.live.view.fragment.systemmsg.SystemMsgReplyFragment;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import tv.miroro.zues.utils.StringUtils;

public class SystemMsgReplyPresenter extends BasePresenter<SystemMsgReplyFragment> {
    private FeedItem message;
    public List<FeedItem> items = new ArrayList<>();
    private String cursor = "";
    private String fromViewParam = KasUtil.toJsonString(new Object[]{"_fromView", "17"});

    public void loadReplyList(boolean refresh) {
        if (refresh)
            cursor = "";
        HttpManager.getInstance().getCommentMessageList(cursor, new ResultCallback() {
            @Override
            public void onStart() {
                if (!isViewAttached()) return;
                view.showViewState(1);
            }

            @Override
            public void onSuccess(String requestTag, JSONObject data) {
                if (!isViewAttached()) return;
                view.showViewState(2);
                ApiResponse response = MessageParser.parseFeedList(data);
                int resultCode = response.code;
                String msg = response.message;
                // A nonzero code reuses onFailure, so the view gets state 2 and showRequestError
                // with whether items is empty.
                if (resultCode != 0) {
                    onFailure(resultCode, msg);
                    return;
                }
                view.switchToTab();
                if (StringUtils.isEmpty(cursor))
                    items.clear();
                List<FeedItem> results = (List<FeedItem>) response.data;
                if (StringUtils.isEmpty(results)) {
                    if (StringUtils.isEmpty(items)) {
                        view.showViewState(6);
                    } else {
                        view.showViewState(7);
                    }
                } else {
                    items.addAll(results);
                    view.refreshList();
                }
                cursor = response.tag;
            }

            @Override
            public void onFailure(int code, String message) {
                if (!isViewAttached()) return;
                view.showViewState(2);
                view.showRequestError(items.isEmpty(), code, message);
            }
        });
    }

    /**
     * Stores the message being replied to; sendReply does nothing while it is null.
     */
    public void setMessage(FeedItem message) {
        this.message = message;
    }

    public void sendReply(String content) {
        if (message == null)
            return;
        // timelineId and commentId are read when the request is built, so a later setMessage does
        // not change a reply already sent.
        HttpManager.getInstance().addTimelineComment(new ResultCallback() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(String requestTag, JSONObject data) {
                if (!isViewAttached()) return;
                ApiResponse response = LiveApiParser.parseApiResult(data);
                int resultCode = response.code;
                // This local name hides the message field, so onFailure receives the server's text
                // rather than the FeedItem.
                String message = response.message;
                if (resultCode != 0) {
                    onFailure(resultCode, message);
                    return;
                }
                view.onSendResult(true, -1, null);
                // Refresh clears the cursor, so the next accepted page replaces items instead of
                // appending to them.
                loadReplyList(true);
            }

            @Override
            public void onFailure(int code, String message) {
                if (!isViewAttached()) return;
                view.onSendResult(false, code, message);
            }
        }, message.timelineId, message.commentId, content, fromViewParam);
    }
}
