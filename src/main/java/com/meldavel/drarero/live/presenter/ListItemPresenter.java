/*
 * Loads pages of list items for a ListItemFragment and keeps them in items, choosing one of two
 * requests by listType in load. Each page request sends the cursor saved from the previous
 * response, and load(true) empties that cursor so the next success clears items before appending.
 * Both constructors store the context and turn listType into the viewParams JSON string sent with
 * the list requests. The presenter also toggles a list item's follow state and a timeline's like
 * state and reports the outcome to the attached view, so attachView must come before any call that
 * reads view.
 */
package com.meldavel.drarero.live.presenter;

import android.content.Context;
import android.view.View;

import com.meldavel.drarero.live.constants.ApiResponse;
import com.meldavel.drarero.live.constants.ListItem;
import com.meldavel.drarero.live.constants.LiveList;
import com.meldavel.drarero.live.constants.ShareInfo;
import com.meldavel.drarero.live.constants.SimpleUser;
import com.meldavel.drarero.live.constants.TimeLine;
import com.meldavel.drarero.live.myhttp.HttpManager;
import com.meldavel.drarero.live.myhttp.ListParser;
import com.meldavel.drarero.live.myhttp.LiveApiParser;
import com.meldavel.drarero.live.myhttp.ResultCallback;
import com.meldavel.drarero.live.presenter.base.BasePresenter;
import com.meldavel.drarero.live.utils.KasUtil;
import com.meldavel.drarero.live.view.base.BaseActivity;
import com.meldavel.drarero.live.view.fragment.ListItemFragment;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import tv.miroro.zues.utils.StringUtils;

public class ListItemPresenter extends BasePresenter<ListItemFragment> {

    /**
     * Results accumulated across pages; cleared only when a success arrives while the cursor is
     * empty.
     */
    public List<ListItem> items = new ArrayList<>();
    public ListItem item;
    private Context context;
    private String listType;

    /**
     * Target key of the item given to the second constructor, or empty; used as the list id for
     * live-list requests and handed to ListParser.parseLiveList.
     */
    private String itemId = "";
    /**
     * Paging token: empty asks for the first page, and each successful response replaces it with
     * LiveList.version.
     */
    private String cursor = "";

    /**
     * JSON text pairing the key _fromView with listType, or null when listType is empty.
     */
    private String viewParams = "";
    /**
     * viewPath of the hosting BaseActivity, refreshed on each live-list load; stays empty when the
     * context is not a BaseActivity.
     */
    private String fromActivity = "";

    public ListItemPresenter(Context context, String listType) {
        this.context = context;
        this.listType = listType;
        buildViewParams(listType);
    }

    public ListItemPresenter(Context context, String listType, ListItem item) {
        this.context = context;
        this.listType = listType;
        this.item = item;
        if (this.item != null) {
            this.itemId = this.item.targetKey;
        }
        buildViewParams(listType);
    }

    /**
     * Only listType "6" and "5" send a request; any other value makes load do nothing.
     */
    public void load(boolean firstLoad) {
        if ("6".equals(listType)) {
            loadLiveList(firstLoad);
        } else if ("5".equals(listType)) {
            loadWatchHistory(firstLoad);
        }
    }

    private void loadLiveList(final boolean fcs) {
        // Resetting the cursor makes the success handler clear items before appending, so
        // load(true) after two pages drops both and starts again.
        if (fcs) {
            cursor = "";
        }
        // Read on every load rather than in the constructor, so the activity's current viewPath is
        // sent.
        if (context != null && context instanceof BaseActivity) {
            this.fromActivity = ((BaseActivity)context).viewPath;
        }

        HttpManager.getInstance().getNavList(new ResultCallback() {
            @Override
            public void onStart() {
                // Callbacks can arrive after detachView; returning early keeps them from touching
                // a null view.
                if (!isViewAttached()) return;
                if (view != null) view.showViewState(1);
            }

            @Override
            public void onSuccess(String response, JSONObject jobj) {
                if (!isViewAttached()) return;
                if (view != null) view.showViewState(2);

                ApiResponse result = ListParser.parseLiveList(itemId, jobj);
                // A non-zero code or null data is routed to onFailure below, so one path reports
                // both transport and API errors.
                if (result.code == 0 && result.data != null) {
                    // an empty cursor means a fresh load
                    if (StringUtils.isEmpty(cursor)) items.clear();

                    LiveList pl = (LiveList) result.data;
                    List<ListItem> list = pl.followList;
                    // An empty page shows state 6 when nothing has been loaded at all and state 7
                    // when earlier pages are already in items.
                    if (StringUtils.isEmpty(list)) {
                        if ( StringUtils.isEmpty(items)) {
                            if (view != null) view.showViewState(6);
                        } else {
                            if (view != null) view.showViewState(7);
                        }
                    } else {
                        for (ListItem item : list) {
                            // creater must be set before toTimeLine runs, because toTimeLine
                            // copies creater into the author's nickname.
                            if ("5".equals(item.type)) item.creater = item.name;
                            if ("5".equals(item.displayStyle)) item.timeLine = toTimeLine(item);
                        }
                        items.addAll(list);
                        // fcs tells the header whether this was a first load; pageCount comes from
                        // the response.
                        if (view != null) view.showResultHeader(pl.pageCount, fcs);
                    }

                    // Stored even for an empty page, so the next load(false) continues from the
                    // latest token the server returned.
                    cursor = pl.version;
                } else onFailure(result.code, result.message);
            }

            @Override
            public void onFailure(int code, String msg) {
                if (!isViewAttached()) return;
                if (view != null) {
                    view.showViewState(2);
                    // Passes true when no items have been loaded yet.
                    view.showRequestError(items.isEmpty(), code, msg);
                }
            }
        }, itemId, cursor, true, viewParams, fromActivity);
    }

    /**
     * Same paging scheme as loadLiveList, but with the fixed list id "4" instead of itemId and
     * without fromActivity.
     */
    private void loadWatchHistory(final boolean fcs) {
        if (fcs) {
            cursor = "";
        }
        HttpManager.getInstance().getNavList(new ResultCallback() {
            @Override
            public void onStart() {
                if (!isViewAttached()) return;
                view.showViewState(1);
            }

            @Override
            public void onSuccess(String response, JSONObject jobj) {
                if (!isViewAttached()) return;
                view.showViewState(2);

                ApiResponse result = ListParser.parseLiveList(itemId, jobj);
                if (result.code == 0 && result.data != null) {
                    // an empty cursor means a fresh load
                    if (StringUtils.isEmpty(cursor)) items.clear();

                    LiveList pl = (LiveList) result.data;
                    List<ListItem> list = pl.followList;
                    // Every item is restyled as WATCHHISTORY before being appended, so the whole
                    // history list uses that style.
                    for (ListItem item : list) {
                        item.displayStyle = "WATCHHISTORY";
                    }

                    if (StringUtils.isEmpty(list)) {
                        if ( StringUtils.isEmpty(items)) {
                            view.showViewState(6);
                        } else {
                            view.showViewState(7);
                        }
                    } else {
                        items.addAll(list);
                        // The header count is always 0 for this list.
                        view.showResultHeader(0, fcs);
                    }

                    cursor = pl.version;
                } else onFailure(result.code, result.message);
            }

            @Override
            public void onFailure(int code, String msg) {
                if (!isViewAttached()) return;
                view.showViewState(2);
                view.showRequestError(items.isEmpty(), code, msg);
            }
        }, "4", cursor,true, viewParams);
    }


    /**
     * Pairs the key _fromView with fromView; if KasUtil returns null, viewParams keeps its prior
     * value, which is the empty string at construction.
     */
    private void buildViewParams(String fromView) {

        if ( !StringUtils.isEmpty(fromView)) {
            JSONObject json = KasUtil.toJsonObject(new Object[]{"_fromView", fromView});
            if (json != null) this.viewParams = json.toString();
        } else {
            this.viewParams = null;
        }

    }

    /**
     * follow is captured before the request; it picks unsubscribe or subscribe on item.targetKey,
     * and the callbacks report !follow as the requested new state.
     */
    public void toggleListItemLike(final ListItem item) {
        if (item == null) return;
        final boolean follow = item.isFollowed;
        ResultCallback rcb = new ResultCallback() {
            @Override
            public void onStart() {
                if (!isViewAttached()) return;
                view.showLoading(true);
            }

            @Override
            public void onSuccess(String response, JSONObject jobj) {
                if (!isViewAttached()) return;
                view.showLoading(false);
                if (jobj == null) {
                    onFailure(-1, null);
                    return;
                }
                int code = jobj.optInt("code", -1);
                String msg = jobj.optString("message", "");
                if (code == 0) {
                    // Flipped only after the server answers with code 0, so a failed request
                    // leaves the item unchanged.
                    item.isFollowed = !item.isFollowed;
                    // indexOf gives -1 when item is not in items, and that value is passed on to
                    // the view.
                    int position = items.indexOf(item);
                    view.onSubscribeResult(true, !follow, position, 0, null);
                } else onFailure(code, msg);
            }

            @Override
            public void onFailure(int code, String msg) {
                if (!isViewAttached()) return;
                view.showLoading(false);
                // Failure always reports position 0.
                view.onSubscribeResult(false, !follow, 0, code, msg);
            }
        };
        if (follow) {
            HttpManager.getInstance().unsubscribe(rcb, null, item.targetKey, null);
        } else {
            // getActivityTag is read when the request is built, so the view must already be
            // attached when this method is called.
            HttpManager.getInstance().subscribe(rcb, null, item.targetKey, null, view.getActivityTag());
        }
    }

    /**
     * Sends timeLine.text as the id to likeTimeline; on code 0 it flips isPrivate and adds one to
     * likeCount. view.getActivityTag is read at call time, so a view must be attached.
     */
    public void toggleTimeLineLike(final TimeLine timeLine, final View vi) {
        HttpManager.getInstance().likeTimeline(timeLine.text, new ResultCallback() {
            @Override
            public void onStart() {/*nop*/}

            @Override
            public void onSuccess(String response, JSONObject json) {
                ApiResponse resp = LiveApiParser.parseApiResult(json);
                if (resp.code == 0) {
                    timeLine.isPrivate = !timeLine.isPrivate;
                    timeLine.likeCount += 1;
                    if (view != null) view.onThumbUpResult(true, vi, 0, null);
                } else onFailure(resp.code, resp.message);
            }

            @Override
            public void onFailure(int code, String msg) {
                if (view != null) view.onThumbUpResult(false, null, code, msg);
            }
        }, "", view.getActivityTag());
    }

    /**
     * Copies ListItem fields one by one into a TimeLine, its author and a ShareInfo. sortOrder and
     * commentCount must hold decimal long text, or Long.parseLong throws NumberFormatException;
     * for example, sortOrder "12" gives likeCount 12.
     */
    public TimeLine toTimeLine(ListItem item) {
        TimeLine timeLine = new TimeLine();
        timeLine.text       = item.tag;
        SimpleUser user     = new SimpleUser();
        user.uid            = item.badge;
        user.nickname       = item.creater;
        user.avatar         = item.avatar;
        user.gender         = item.gender;
        timeLine.author     = user;
        timeLine.title      = item.name;
        timeLine.createTime = item.createTime;
        timeLine.content    = item.cover;
        timeLine.videoUrl   = item.gameName;
        timeLine.location   = item.categoryName;
        timeLine.likeCount  = Long.parseLong(item.sortOrder);
        timeLine.isPrivate  = item.isVip;
        timeLine.viewCount  = Long.parseLong(item.commentCount);
        timeLine.imageUrl   = item.extraInfo;
        ShareInfo shareInfo = new ShareInfo();
        shareInfo.url       = item.imageUrl;
        shareInfo.shareType = "8";
        shareInfo.cover     = item.cover;
        shareInfo.content   = item.name;
        timeLine.shareInfo  = shareInfo;
        return timeLine;
    }
}
