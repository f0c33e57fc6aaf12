/*
 * Loads a user's fans page by page into the shared items list and lets the view follow one of
 * them. loadFans keeps a server cursor between calls: an empty cursor marks a first page, which
 * clears items before the new results are appended, and each successful page stores the response
 * tag as the next cursor. followItem sends a subscribe request for an item whose subscribeState is
 * 0. Once the server accepts it, followItem marks the item, tells the view its position, records
 * the click and posts a NamedFlag on the event bus. Every callback returns early when the view is
 * detached.
 */
package com.meldavel.drarero.live.presenter.message;

import android.text.TextUtils;

import com.meldavel.drarero.live.constants.ApiResponse;
import com.meldavel.drarero.live.constants.PlayRecord;
import com.meldavel.drarero.live.event.NamedFlag;
import com.meldavel.drarero.live.myhttp.HttpManager;
import com.meldavel.drarero.live.myhttp.LiveApiParser;
import com.meldavel.drarero.live.myhttp.ResultCallback;
import com.meldavel.drarero.live.myhttp.UserParser;
import com.meldavel.drarero.live.presenter.base.BasePresenter;
import com.meldavel.drarero.live.toolkit.a.EventReporter;
import com.meldavel.drarero.live.utils.KasUtil;
import com.meldavel.drarero.live.view.activity.MyFansActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import tv.miroro.zues.analytics.AnalyticsRegistry;
import tv.miroro.zues.bus.EventBus;
import tv.miroro.zues.utils.ScreenUtils;
import tv.miroro.zues.utils.StringUtils;

public class FansPresenter extends BasePresenter<MyFansActivity> {
    public final List<PlayRecord> items = new ArrayList<>();
    public int total = 0;
    private String cursor = "";
    public final String fromViewParam = KasUtil.toJsonString(new Object[]{"_fromView", "17"});

    /**
     * Passing refresh as true resets total and cursor even when userId is empty or the network is
     * down, so the next successful call starts from the first page.
     */
    public void loadFans(boolean refresh, final String userId) {
        if (refresh) {
            total = 0;
            cursor = "";
        }
        if (TextUtils.isEmpty(userId))
            return;
        // With no network the view gets state 3 and no request is made; cursor stays as set above.
        if (!ScreenUtils.isNetworkAvailable()) {
            view.showViewState(3);
            return;
        }
        HttpManager.getInstance().getFans(userId, cursor, new ResultCallback() {
            @Override
            public void onStart() {
                if (!isViewAttached()) return;
                view.showViewState(1);
            }

            @Override
            public void onSuccess(String requestTag, JSONObject data) {
                if (!isViewAttached()) return;
                view.showViewState(2);
                ApiResponse response = UserParser.parseFollowList(data);
                int resultCode = response.code;
                String msg = response.message;
                // A nonzero code or missing data goes through this callback's own onFailure, which
                // only sets the view to state 2.
                if (resultCode != 0 || response.data == null) {
                    onFailure(resultCode, msg);
                    return;
                }
                // Example: after a refresh the cursor is "", so a 20-item page replaces the list;
                // if its tag is "t1", the next call sends "t1" and appends instead.
                if (StringUtils.isEmpty(cursor))
                    items.clear();
                List<PlayRecord> results = (List<PlayRecord>) response.data;
                // An empty page shows state 6 when nothing is loaded and state 7 when earlier
                // pages exist; total keeps its value from the last page that had results.
                if (StringUtils.isEmpty(results)) {
                    if (StringUtils.isEmpty(items)) {
                        view.showViewState(6);
                    } else {
                        view.showViewState(7);
                    }
                } else {
                    total = response.total;
                    items.addAll(results);
                    view.refreshList();
                }
                // The tag is stored even for an empty page, so the next call continues from it.
                cursor = response.tag;
            }

            @Override
            public void onFailure(int code, String message) {
                if (!isViewAttached()) return;
                view.showViewState(2);
            }
        });
    }

    public void followItem(PlayRecord item) {
        // Only subscribeState 0 sends a request. It is set to 1 after success, so repeated taps do nothing.
        if (item == null || item.subscribeState != 0)
            return;
        HttpManager.getInstance().subscribe(new ResultCallback() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(String requestTag, JSONObject data) {
                if (!isViewAttached()) return;
                ApiResponse response = LiveApiParser.parseApiResult(data);
                int resultCode = response.code;
                String msg = response.message;
                if (resultCode != 0) {
                    onFailure(resultCode, msg);
                    return;
                }
                // When the item is no longer found in items, nothing is marked, shown, tracked or
                // posted.
                int index = items.indexOf(item);
                if (index == -1) return;
                item.subscribeState = 1;
                view.onSubscribeResult(true, index, -1, null);
                AnalyticsRegistry.getInstance().getEventTracker().track("FOLLOW_CLICK");
                EventReporter.reportClick("FOLLOW_CLICK");
                EventBus.post(new NamedFlag(item.uid, true));
            }

            @Override
            public void onFailure(int code, String message) {
                if (!isViewAttached()) return;
                view.onSubscribeResult(false, -1, code, message);
            }
        }, null, item.uid, fromViewParam, view.getViewPath());
    }
}
