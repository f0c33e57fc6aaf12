/*
 * Loads keyword suggestions into the public suggestions list, which the view reads when
 * refreshList is called. A loading flag lets only one request run at a time.
 */
package com.meldavel.drarero.live.presenter.search;

import com.meldavel.drarero.live.constants.ApiResponse;
import com.meldavel.drarero.live.myhttp.HttpManager;
import com.meldavel.drarero.live.myhttp.ListParser;
import com.meldavel.drarero.live.myhttp.ResultCallback;
import com.meldavel.drarero.live.presenter.base.BasePresenter;
import com.meldavel.drarero.live.view.fragment.search.SearchAssociatedFragment;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import tv.miroro.zues.utils.StringUtils;

/**
 *  搜索能力建议
 */
public class SearchSuggestPresenter extends BasePresenter<SearchAssociatedFragment> {
  /**
   * 搜索能力建议
   */
  public List<String> suggestions;

  /**
   * True from the start of a request until either callback runs; calls made meanwhile are dropped
   * rather than queued, so their keyword never gets suggestions.
   */
  private boolean loading = false;

  public SearchSuggestPresenter() {
    suggestions =  new ArrayList<>();
  }

  /**
   * 加载搜索能力建议
   */
  public void loadSuggestions(String keyword) {
    if (loading) {
      return;
    }
    // Cleared before sending, so the list is empty while the request is in flight and stays empty
    // after a failure.
    suggestions.clear();
    loading = true;
    HttpManager.getInstance().getSearchSuggestions(new ResultCallback() {

      @Override
      public void onStart() {
        if (!isViewAttached()) {
          return;
        }
        view.showViewState(1);
      }

      @Override
      public void onSuccess(String statusCode, JSONObject result) {
        // Reset before the attach check, so a detached view cannot leave the flag set and block
        // later calls.
        loading = false;
        if (!isViewAttached()) {
          return;
        }

        view.showViewState(2);
        ApiResponse result2 = ListParser.parseKeywords(result);

        if (result2.code == 0 && result2.data != null) {
          List<String> lisStrings = (List<String>) result2.data;
          if (!StringUtils.isEmpty(lisStrings)) {
            suggestions.addAll(lisStrings);
            // refreshList runs on a non-empty success and on failure, but not on an empty
            // successful list.
            view.refreshList();
          }
        } else {
          // Error codes and null data go through onFailure, which refreshes the view with the
          // now-empty list.
          onFailure(result2.code, result2.message);
        }
      }

      @Override
      public void onFailure(int code, String message) {
        loading = false;
        if (!isViewAttached()) {
          return;
        }
        view.showViewState(2);
        view.refreshList();
      }
    }, keyword);
  }
}
