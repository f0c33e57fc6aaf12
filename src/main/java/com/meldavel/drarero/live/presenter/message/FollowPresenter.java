/*
 * Loads the logged-in user's subscription list page by page and lets the view follow an entry from
 * it. loadFollowList needs a user from LoginManager; without one it shows state 5 and sends
 * nothing. Pages share one cursor: an empty cursor clears items before appending, and each
 * successful response's tag becomes the cursor for the next call. followItem subscribes to an item
 * whose subscribeState is 0. It then updates the item, notifies the view with its position,
 * records analytics and posts a NamedFlag on the event bus. All callbacks do nothing once the view
 * is detached.
 */
package com.meldavel.drarero.live.presenter.message;

import com.meldavel.drarero.live.constants.ApiResponse;
import com.meldavel.drarero.live.constants.PlayRecord;
import com.meldavel.drarero.live.constants.UserInfo2;
import com.meldavel.drarero.live.event.NamedFlag;
import com.meldavel.drarero.live.login.LoginManager;
import com.meldavel.drarero.live.myhttp.HttpManager;
import com.meldavel.drarero.live.myhttp.LiveApiParser;
import com.meldavel.drarero.live.myhttp.ResultCallback;
import com.meldavel.drarero.live.myhttp.UserParser;
import com.meldavel.drarero.live.presenter.base.BasePresenter;
import com.meldavel.drarero.live.toolkit.a.EventReporter;
import com.meldavel.drarero.live.utils.KasUtil;
import com.meldavel.drarero.live.view.fragment.systemmsg.SystemMsgFollowFragment;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import tv.miroro.zues.analytics.AnalyticsRegistry;
import tv.miroro.zues.bus.EventBus;
import tv.miroro.zues.utils.StringUtils;

public class FollowPresenter extends BasePresenter<SystemMsgFollowFragment> {
    public final List<PlayRecord> items = new ArrayList<>();
    private String cursor = "";
    public final String fromViewParam = KasUtil.toJsonString(new Object[]{"_fromView", "17"});

    public void loadFollowList(boolean refresh) {
        // Only the cursor is reset; items stay on screen until the first page arrives and clears
        // them.
        if (refresh)
            cursor = "";

        UserInfo2 user = LoginManager.getInstance().getUser();
        if (user == null) {
            if (isViewAttached())
                view.showViewState(5);
            return;
        }

        String userId = String.valueOf(user.coins);
        HttpManager.getInstance().getSubscriptions(userId, cursor, new ResultCallback() {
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
                // A nonzero code or null data reuses onFailure, which sets state 2 and tells
                // showRequestError whether items is empty.
                if (resultCode != 0 || response.data == null) {
                    onFailure(resultCode, msg);
                    return;
                }
                // openFollowTab is called on every accepted page, before the list is updated,
                // including empty pages.
                view.openFollowTab();
                // An empty cursor means this is a first page, so old entries are dropped before
                // results are appended.
                if (StringUtils.isEmpty(cursor))
                    items.clear();
                List<PlayRecord> results = (List<PlayRecord>) response.data;
                // No new results shows state 6 if the list is still empty and state 7 if earlier
                // pages are shown.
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
                // The tag is stored on every accepted page, empty or not, so the next call without
                // refresh pages on from here.
                cursor = response.tag;
            }

            @Override
            public void onFailure(int code, String message) {
                if (!isViewAttached()) return;
                view.showViewState(2);
                // The first argument tells the view whether anything is already listed: true after
                // a failed first load, false after a failed later page.
                view.showRequestError(StringUtils.isEmpty(items), code, message);
            }
        });
    }

    public void followItem(PlayRecord item) {
        // Only subscribeState 0 sends a request. It becomes 1 after success, so later taps on the same item
        // do nothing.
        if (item == null || item.subscribeState != 0) return;
        // The request carries item.uid, fromViewParam and the fragment's source tag, with null as
        // the first argument after the callback.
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
                // The list may have been refreshed while the request ran. A missing item leaves
                // subscribeState, the view and the bus untouched.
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
        }, null, item.uid, fromViewParam, view.getSourceTag());
    }

}
