/*
 * Loads and pages a keyword-filtered topic list into topics, which the fragment displays through
 * refreshList. A caller may pass a preset list, which seeds topics in the constructor.
 * showInitialState then shows that list without a request, while a null preset starts a fresh
 * load. loadTopics pages with cursor: a refresh resets it to empty, each success stores the
 * response tag as the next cursor, and an empty cursor at response time replaces the list instead
 * of appending.
 */
package com.meldavel.drarero.live.presenter.topic;

import com.meldavel.drarero.live.constants.ApiResponse;
import com.meldavel.drarero.live.constants.TabData;
import com.meldavel.drarero.live.constants.Topic;
import com.meldavel.drarero.live.myhttp.HttpManager;
import com.meldavel.drarero.live.myhttp.ResultCallback;
import com.meldavel.drarero.live.myhttp.TopicParser;
import com.meldavel.drarero.live.presenter.base.BasePresenter;
import com.meldavel.drarero.live.view.fragment.topic.TopicListFragment;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import tv.miroro.zues.utils.StringUtils;

/**
 * @description 话题列表
 */
public class TopicListPresenter extends BasePresenter<TopicListFragment> {

    /**
     * Filled and cleared in place and never reassigned, so the fragment can keep a reference to
     * it.
     */
    public List<Topic> topics = new ArrayList<>();

    private String keyword = "";
    private String cursor = "";

    //缓存的话题列表
    private ArrayList<Topic> presetTopics = null;

    public TopicListPresenter(String kws, String cursor, ArrayList<Topic> presetTopics) {
        keyword = kws;
        this.cursor = cursor;
        // The preset list is kept by reference. It is copied into topics only when it has entries.
        this.presetTopics = presetTopics;
        //已有缓存话题列表，刷新
        if (this.presetTopics != null && this.presetTopics.size() > 0) {
            if (topics != null) {
                topics.clear();
                topics.addAll(presetTopics);
            }
        }
    }

    //初始状态
    public void showInitialState() {
        // Only a null presetTopics triggers a load. A non-null but empty one shows showViewState(6)
        // without loading.
        if (presetTopics == null) {
            // A refresh load, which discards the cursor passed to the constructor.
            loadTopics(true);
        } else {
            //初始尝试使用缓存的话题列表
            if (topics != null && topics.size() > 0) {
                if (!isViewAttached()) {
                    return;
                }
                view.showViewState(2);
                view.refreshList();
            } else {
                if (!isViewAttached()) {
                    return;
                }
                view.showViewState(6);
            }
        }
    }

    //加载话题列表
    public void loadTopics(boolean isRefresh) {
        // Resetting cursor makes the response replace the list rather than append to it.
        if (isRefresh) {
            cursor = "";
        }
        HttpManager.getInstance().getMoreTopics(keyword, false, cursor, new ResultCallback() {
            @Override
            public void onStart() {
                if (!isViewAttached()) {
                    return;
                }
                view.showViewState(1);
            }

            public void onSuccess(String tag, JSONObject jsObj) {
                if (!isViewAttached()) {
                    return;
                }
                view.showViewState(2);
                ApiResponse res = TopicParser.parseTopics(jsObj);
                int code = res.code;
                String message = res.message;
                // Code 0 with null data falls through to onFailure, which then reports code 0.
                if (code == 0 && res.data != null) {
                    // The check happens at response time, so a first page after a refresh, or
                    // after an empty constructor cursor, replaces the list.
                    if (StringUtils.isEmpty(cursor)) {
                        topics.clear();
                    }
                    TabData data = (TabData) res.data;
                    // Stored before the empty check, so an empty page still moves the cursor to
                    // the returned tag.
                    cursor = res.tag;
                    // An empty page shows state 6 when no topics are held at all, and state 7 when
                    // earlier pages are still on screen.
                    if (StringUtils.isEmpty(data.topics)) {
                        if (StringUtils.isEmpty(topics)) {
                            view.showViewState(6);
                        } else {
                            view.showViewState(7);
                        }
                    } else {
                        topics.addAll(data.topics);
                        view.refreshList();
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
                // The first argument is whether the list is empty, which separates a failed first
                // load from a failed later page.
                view.showRequestError(topics.isEmpty(), code, msg);
            }

        });
    }


}
