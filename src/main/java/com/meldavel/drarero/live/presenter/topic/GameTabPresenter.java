package com.meldavel.drarero.live.presenter.topic;

import com.meldavel.drarero.live.constants.ApiResponse;
import com.meldavel.drarero.live.constants.GameTabItem;
import com.meldavel.drarero.live.constants.TabData;
import com.meldavel.drarero.live.constants.Topic;
import com.meldavel.drarero.live.myhttp.HttpManager;
import com.meldavel.drarero.live.myhttp.ResultCallback;
import com.meldavel.drarero.live.myhttp.TopicParser;
import com.meldavel.drarero.live.presenter.base.BaseTabPresenter;
import com.meldavel.drarero.live.view.base.BaseTabFragment;

import java.util.List;

import org.json.JSONObject;

import tv.miroro.zues.utils.StringUtils;

/**
 * 一级话题
 */
public class GameTabPresenter extends BaseTabPresenter<Topic> {

    /**
     * As BaseTabFragment reads them: nextCursor is the category (the tab) to show, prevCursor the
     * page cursor. They, pages, tabs and the selection fields belong to BaseTabPresenter.
     */
    public GameTabPresenter(String id, String cursor) {
        nextCursor = id;
        prevCursor = cursor;
    }

    @Override
    public void load() {
        HttpManager.getInstance().getMoreTopics(nextCursor, true, prevCursor, new ResultCallback() {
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
                ApiResponse res = TopicParser.parseTopics(jsObj);
                int code = res.code;
                String message = res.message;
                if (code == 0) {
                    // Code 0 with null data keeps the current lists but still runs selection and
                    // the nextCursor update.
                    if (res.data != null) {
                        // topics and tabs are both replaced, so each load holds only the
                        // returned tabs.
                        pages.clear();
                        // A null topics or gameTabs list in the response would throw here.
                        pages.addAll(((TabData) res.data).topics);
                        List<GameTabItem> tempList = ((TabData) res.data).gameTabs;
                        tabs.clear();
                        tabs.addAll(tempList);
                        sortOrder = ((TabData) res.data).nextCursor;
                    }
                    //是否能找到,找不到时为列表长度
                    int selected;
                    // After the loop, selected is the matching index, or tabs.size() when
                    // nothing matches (three tabs with no match gives 3). currentTab only moves
                    // when the match is at index 0.
                    for (selected = 0; selected < tabs.size(); selected++) {
                        // Each tab id must be non-null.
                        if (tabs.get(selected).id.equals(nextCursor)) {
                            hasSelection = true;
                            if (selected == 0) {
                                if (GameTabPresenter.this.currentTab != null) {
                                    GameTabPresenter.this.currentTab.selected = false;
                                }
                                tabs.get(selected).selected = true;
                                GameTabPresenter.this.currentTab = tabs.get(selected);
                            }
                            break;
                        }
                    }
                    GameTabPresenter.this.tabIndex = selected;
                    // Two cursors come from one response: prevCursor from res.tag and sortOrder
                    // from nextCursor.
                    prevCursor = res.tag;
                    // The empty state is shown only when there are neither topics nor tabs.
                    if (StringUtils.isEmpty(pages) && StringUtils.isEmpty(tabs)) {
                        view.showViewState(6);
                    } else {
                        view.bindTabs();
                    }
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
                view.showRequestError(pages.isEmpty(), code, msg);
            }
        });
    }

}
