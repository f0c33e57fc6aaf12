/*
 * Shows one timeline category: loadCategoryDetail fetches the category feed, replaces timeLines
 * with its first timelines and binds the header, and loadMore appends further pages using the
 * cursor each response returns. Both report through showViewState and showRequestError on the
 * attached DynamicsCategoryDetailFragment. The two toggle methods act only on timelines present in
 * timeLines and update them in place after the server confirms.
 */
package com.meldavel.drarero.live.presenter.dynamics;

import android.view.View;

import com.meldavel.drarero.live.constants.ApiResponse;
import com.meldavel.drarero.live.constants.TimeLine;
import com.meldavel.drarero.live.constants.TimelineFeed;
import com.meldavel.drarero.live.myhttp.DynamicsParser;
import com.meldavel.drarero.live.myhttp.HttpManager;
import com.meldavel.drarero.live.myhttp.ResultCallback;
import com.meldavel.drarero.live.presenter.base.BasePresenter;
import com.meldavel.drarero.live.utils.KasUtil;
import com.meldavel.drarero.live.view.fragment.dynamics.DynamicsCategoryDetailFragment;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import tv.miroro.zues.utils.StringUtils;

public class DynamicsCategoryPresenter extends BasePresenter<DynamicsCategoryDetailFragment> {

    /**
     * Set once by the constructor; categoryId keys every request, and both are copied into the
     * feed's title and subtitle.
     */
    public String categoryId, categoryName;
    public List<TimeLine> timeLines = new ArrayList<>();
    /**
     * Next-page token, set by loadCategoryDetail and advanced by each loadMore success.
     */
    private String cursor = "";
    /**
     * Last feed from loadCategoryDetail; while it is null, showRequestError is told that no header
     * has loaded.
     */
    private TimelineFeed info;

    public DynamicsCategoryPresenter(String categoryId, String categoryName) {
        this.categoryId = categoryId;
        this.categoryName = categoryName;
    }

    public void loadCategoryDetail(final boolean isRefresh) {
        // isRefresh is passed straight through to getTimelineCategoryDetail.
        HttpManager.getInstance().getTimelineCategoryDetail(this.categoryId, new ResultCallback() {

            @Override
            public void onStart() {
                if (!isViewAttached()) return;
                view.showViewState(1);
            }

            @Override
            public void onSuccess(String response, JSONObject json) {
                if (!isViewAttached()) return;
                view.showViewState(2);

                ApiResponse result = DynamicsParser.parseTopicsAndTimelines(json);
                int code = result.code;
                if (code == 0 && result.data != null) {
                    info = (TimelineFeed) result.data;
                    // The feed's title and subtitle are overwritten with the category id and name.
                    info.title = categoryId;
                    info.subtitle = categoryName;
                    // Replaces rather than appends, so each detail load restarts the list at its
                    // first page.
                    timeLines.clear();
                    if (!StringUtils.isEmpty(info.timelines)) timeLines.addAll(info.timelines);
                    // loadMore continues from this cursor.
                    cursor = info.cursor;
                    view.bindHeader(info);
                } else onFailure(code, result.message);
            }

            @Override
            public void onFailure(int code, String msg) {
                if (!isViewAttached()) return;
                view.showViewState(2);
                // Passes true only when no feed has loaded yet.
                view.showRequestError(info == null, code, msg);
            }

        }, isRefresh);
    }

    public void loadMore(final boolean isLoadMore) {
        HttpManager.getInstance().getCategoryNewTimeline(this.categoryId, this.cursor, new ResultCallback() {

            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(String response, JSONObject json) {
                if (!isViewAttached()) return;
                view.showViewState(2);

                ApiResponse result = DynamicsParser.parseTimelinePage(json);
                int code = result.code;
                String msg = result.message;
                if (code == 0 && result.data != null) {

                    // an empty cursor means a fresh load
                    if (StringUtils.isEmpty(cursor)) timeLines.clear();

                    List<TimeLine> list = (List<TimeLine>) result.data;

                    // An empty page shows state 7 only when timelines are already listed; with
                    // none loaded, no empty state is set.
                    if (StringUtils.isEmpty(list)) {
                        if (!StringUtils.isEmpty(timeLines)) view.showViewState(7);
                    } else {
                        timeLines.addAll(list);
                        view.refreshAdapter();
                    }
                    // Saved even when the page is empty.
                    cursor = result.tag;
                } else onFailure(code, msg);
            }

            @Override
            public void onFailure(int code, String msg){
                if (!isViewAttached()) return;
                view.showViewState(2);
                // Always passes false here, unlike the detail load.
                view.showRequestError(false, code, msg);
            }
        }, isLoadMore);
    }

    /**
     * Skips null timelines, ones not in timeLines, and ones whose isPrivate is already true;
     * success sets isPrivate and adds one to likeCount, so a second call on the same timeline is
     * ignored.
     */
    public void toggleTimeLineLike(final TimeLine timeLine, final View vi) {
        if (timeLine == null) return;
        // The position is fixed here and reported on success, so changes to the list during the
        // request are not reflected.
        final int position = timeLines.indexOf(timeLine);
        if (position == -1) return;

        if (timeLine.isPrivate) return;

        // The extra argument is a JSON string pairing _fromView with "36" and _tlctid with
        // categoryId; view.getViewPath is read at call time, so a view must be attached.
        HttpManager.getInstance().likeTimeline(timeLine.text, new ResultCallback() {
            @Override
            public void onStart() { }

            @Override
            public void onSuccess(String response, JSONObject json) {
                if (!isViewAttached()) return;
                if (json == null) {
                    onFailure(-1, null);
                    return;
                }
                int code = json.optInt("code", -1);
                String msg = json.optString("message", "");
                if (code == 0) {
                    timeLine.isPrivate = !timeLine.isPrivate;
                    timeLine.likeCount+=1;
                    view.onSubscribeItemResult(true, vi, position, 0, null);
                } else onFailure(code, msg);
            }

            @Override
            public void onFailure(int code, String msg) {
                if (!isViewAttached()) return;
                // Failure reports position 0 and no view.
                view.onSubscribeItemResult(false, null, 0, code, msg);
            }
        }, KasUtil.toJsonString(new Object[]{"_fromView", "36", "_tlctid", this.categoryId}), view.getViewPath());
    }

    /**
     * isSubscribed is captured first and chooses cancelFollow or setFollow on
     * timeLine.author.uid, so author must be non-null. Success flips isSubscribed and sets
     * commentCount to 1 or 0 to match. Failure reports position -1 with the unchanged isSubscribed.
     */
    public void toggleTimeLinePin(final TimeLine timeLine) {
        if (timeLine == null) return;
        final int position = timeLines.indexOf(timeLine);
        if (position == -1) return;

        // Captured before the request; the callbacks report timeLine.isSubscribed as it stands
        // when they run.
        final boolean isTop = timeLine.isSubscribed;
        ResultCallback rcb = new ResultCallback() {
            @Override
            public void onStart() {
                if (!isViewAttached()) return;
            }

            @Override
            public void onSuccess(String response, JSONObject json) {
                if (!isViewAttached()) return;
                if (json == null) {
                    onFailure(-1, null);
                    return;
                }
                int code = json.optInt("code", -1);
                String msg = json.optString("message", "");
                if (code == 0) {
                    timeLine.isSubscribed = !timeLine.isSubscribed;
                    if (timeLine.isSubscribed)
                        timeLine.commentCount = 1;
                    else timeLine.commentCount = 0;
                    view.onSubscribeResult(true, timeLine.isSubscribed, position, 0, null);
                } else onFailure(code, msg);
            }

            @Override
            public void onFailure(int code, String msg) {
                if (!isViewAttached()) return;
                view.onSubscribeResult(false, timeLine.isSubscribed, -1, code, msg);
            }
        };
        if (isTop) {
            // The request targets the author's uid rather than timeLine.text.
            HttpManager.getInstance().unsubscribe(rcb, null, timeLine.author.uid, null);
        } else {
            // subscribe also carries the view path, which unsubscribe does not.
            HttpManager.getInstance().subscribe(rcb, null, timeLine.author.uid, null, view.getViewPath());
        }
    }
}
