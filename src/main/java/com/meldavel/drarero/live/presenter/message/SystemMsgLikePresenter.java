/*
 * Loads the like messages page by page into items for SystemMsgLikeFragment. loadLikeList sends
 * the stored cursor, clears items when that cursor is empty, appends each non-empty page and saves
 * the response tag as the next cursor. A nonzero code or null data takes the failure path, which
 * shows state 2 and an error that tells the view whether any items are loaded.
 */
package com.meldavel.drarero.live.presenter.message;

import com.meldavel.drarero.live.constants.ApiResponse;
import com.meldavel.drarero.live.constants.FeedItem;
import com.meldavel.drarero.live.myhttp.HttpManager;
import com.meldavel.drarero.live.myhttp.MessageParser;
import com.meldavel.drarero.live.myhttp.ResultCallback;
import com.meldavel.drarero.live.presenter.base.BasePresenter;
import com.meldavel.drarero.live.view.fragment.systemmsg.SystemMsgLikeFragment;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import tv.miroro.zues.utils.StringUtils;

public class SystemMsgLikePresenter extends BasePresenter<SystemMsgLikeFragment> {
    public List<FeedItem> items = new ArrayList<>();
    private String cursor = "";

    public void loadLikeList(boolean refresh) {
        // A refresh only clears the cursor; items are replaced once the first page succeeds.
        if (refresh)
            cursor = "";
        HttpManager.getInstance().getLikeMessageList(cursor, new ResultCallback() {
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
                if (resultCode != 0 || response.data == null) {
                    onFailure(resultCode, msg);
                    return;
                }
                // switchToTab runs on each accepted page, before items change.
                view.switchToTab();
                if (StringUtils.isEmpty(cursor))
                    items.clear();
                List<FeedItem> results = (List<FeedItem>) response.data;
                // Example: a later page with no entries while items holds 15 shows state 7; an
                // empty first page shows state 6.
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
                view.showRequestError(StringUtils.isEmpty(items), code, message);
            }
        });
    }

}
