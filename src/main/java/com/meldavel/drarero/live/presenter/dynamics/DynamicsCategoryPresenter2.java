/*
 * Fetches the timeline category list and mirrors it into the public categories list that the
 * attached DynamicsCategoryListFragment reads. The request's ResultCallback drives the fragment:
 * state 1 when the request starts, state 2 when any reply arrives, then a refreshed list, state 6
 * for an empty result, or an error prompt. Each callback first checks isViewAttached, so a reply
 * that arrives after the fragment detaches changes nothing, not even categories.
 */
package com.meldavel.drarero.live.presenter.dynamics;

import com.meldavel.drarero.live.constants.ApiResponse;
import com.meldavel.drarero.live.constants.TimeLineCategory;
import com.meldavel.drarero.live.myhttp.DynamicsParser;
import com.meldavel.drarero.live.myhttp.HttpManager;
import com.meldavel.drarero.live.myhttp.ResultCallback;
import com.meldavel.drarero.live.presenter.base.BasePresenter;
import com.meldavel.drarero.live.view.fragment.dynamics.DynamicsCategoryListFragment;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import tv.miroro.zues.utils.StringUtils;

public class DynamicsCategoryPresenter2 extends BasePresenter<DynamicsCategoryListFragment> {

    /**
     * Filled only by a successful reply. Its emptiness decides whether a failure is shown as a
     * full-page error.
     */
    public List<TimeLineCategory> categories = new ArrayList<>();

    public DynamicsCategoryPresenter2() {
    }

    public void loadCategories() {
        HttpManager.getInstance().getTimelineCategories(new ResultCallback() {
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
                ApiResponse<List<TimeLineCategory>> response = DynamicsParser.parseHotCategories(
                        result);
                int errCode = response.code;
                // A nonzero code or null data leaves categories as they were, and only state 2 is
                // shown.
                if (errCode == 0 && response.data != null) {
                    // categories is cleared before the emptiness check, so an empty reply also
                    // removes the previous list.
                    categories.clear();
                    List<TimeLineCategory> data = response.data;
                    // refreshList is not called in this branch; only state 6 is shown.
                    if (StringUtils.isEmpty(data)) {
                        view.showViewState(6);
                    } else {
                        categories.addAll(data);
                        view.refreshList();
                    }
                }
            }

            @Override
            public void onFailure(int errCode, String errMsg) {
                if (!isViewAttached()) {
                    return;
                }

                view.showViewState(2);
                view.showRequestError(categories.isEmpty(), errCode, errMsg);
            }
        });
    }
}
