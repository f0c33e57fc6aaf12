/*
 * Pages through the like entries of one timeline and keeps them in the public likes list that
 * DynamicsLikeListFragment reads. Each loadLikes call sends the current cursor. A successful reply
 * appends its items, clears the list first when it answers a first-page request, and stores the
 * server's tag as the next cursor. The cursor sent is captured with the request and compared when
 * the reply comes, so only a reply that matches the latest cursor is applied.
 */
package com.meldavel.drarero.live.presenter.dynamics;

import com.meldavel.drarero.live.constants.ApiResponse;
import com.meldavel.drarero.live.constants.TimeLineLikeBean;
import com.meldavel.drarero.live.myhttp.DynamicsParser;
import com.meldavel.drarero.live.myhttp.HttpManager;
import com.meldavel.drarero.live.myhttp.ResultCallback;
import com.meldavel.drarero.live.presenter.base.BasePresenter;
import com.meldavel.drarero.live.view.fragment.dynamics.DynamicsLikeListFragment;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import tv.miroro.zues.utils.StringUtils;

public class DynamicsLikePresenter extends BasePresenter<DynamicsLikeListFragment> {

    public List<TimeLineLikeBean> likes = new ArrayList<>();

    private String timelineId;
    /**
     * Starts null, so a first call with refresh false sends null; loadLikes(true) sets it to
     * empty.
     */
    private String cursor;

    public DynamicsLikePresenter(String tlid) {
        timelineId = tlid;
    }

    public void loadLikes(final boolean refresh) {
        if (refresh) {
            cursor = "";
        }
        // Captured so the reply can be matched to the cursor it was sent with.
        final String requestCursor = cursor;
        HttpManager.getInstance().getTimelineLikes(timelineId, cursor, new ResultCallback() {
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
                // A reply whose cursor no longer matches is dropped after state 2. Example: a page
                // sent with "c1" is pending when loadLikes(true) sets cursor to ""; "c1" does not
                // equal "", so that reply is ignored.
                if (requestCursor == null ? cursor != null : !requestCursor.equals(cursor)) {
                    return;
                }
                ApiResponse<List<TimeLineLikeBean>> response = DynamicsParser.parseLikeList(result);
                int errCode = response.code;
                String msg = response.message;
                if (errCode == 0 && response.data != null) {
                    // Uses requestCursor rather than the field, so the list is cleared only for a
                    // reply to a first-page request.
                    if (StringUtils.isEmpty(requestCursor)) {
                        likes.clear();
                    }
                    List<TimeLineLikeBean> data = response.data;
                    if (StringUtils.isEmpty(data)) {
                        // An empty page shows state 6 when no likes are held and state 7 when
                        // earlier likes remain.
                        if (StringUtils.isEmpty(likes)) {
                            view.showViewState(6);
                        } else {
                            view.showViewState(7);
                        }
                    } else {
                        likes.addAll(data);
                        view.refreshList();
                    }
                    // Only a successful reply advances the cursor; a failure keeps it, so the same
                    // page can be requested again.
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
                // The full error is requested only while the list is empty.
                view.showRequestError(likes.isEmpty(), errCode, errMsg);
            }
        });
    }
}
