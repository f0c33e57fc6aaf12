/*
 * Runs keyword searches for a search result screen. searchLives fetches a first page of panels
 * that replaces pannelItems. loadMoreResults fetches further live-list pages and appends them
 * through the view. Paging state is held in cursor: loadMoreResults sends it and then replaces it
 * with the response's version, and setCursor lets the caller set it directly. source is taken from
 * the hosting BaseActivity's viewPath and sent with each search.
 */
package com.meldavel.drarero.live.presenter.search;

import android.content.Context;
import android.text.TextUtils;

import com.meldavel.drarero.live.constants.ApiResponse;
import com.meldavel.drarero.live.constants.ListItem;
import com.meldavel.drarero.live.constants.LiveList;
import com.meldavel.drarero.live.constants.PannelItem;
import com.meldavel.drarero.live.myhttp.HttpManager;
import com.meldavel.drarero.live.myhttp.ListParser;
import com.meldavel.drarero.live.myhttp.ResultCallback;
import com.meldavel.drarero.live.presenter.base.BasePresenter;
import com.meldavel.drarero.live.view.base.BaseActivity;
import com.meldavel.drarero.live.view.fragment.search.SearchResultFragment;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import tv.miroro.zues.utils.ScreenUtils;
import tv.miroro.zues.utils.StringUtils;

/**
 * 搜索结果展示界面
 */

public class SearchResultPresenter extends BasePresenter<SearchResultFragment> {
  private ArrayList<PannelItem> pannelItems;

  private String keyword;   //搜索关键字

  private String cursor;   //滚动加载游标

  private Context context;

  /**
   * Keeps the last viewPath found and stays "" when the context is not a BaseActivity.
   */
  private String source = "";

  public SearchResultPresenter(Context context) {
    pannelItems = new ArrayList<>();
    keyword = "";
    cursor = "";
    this.context = context;
  }

  public void setCursor(String cursor) {
    this.cursor = cursor;
  }

  /**
   * Sends its cursor parameter rather than the field, and leaves the field unchanged.
   */
  public void searchLives(final String keyword, String cursor) {
    // When offline, shows state 3 and sends no request, so no callback runs.
    if (!ScreenUtils.isNetworkAvailable()) {
      view.showViewState(3);
      return;
    }

    if (context != null && context instanceof BaseActivity) {
      source = ((BaseActivity) context).viewPath;
    }
    HttpManager.getInstance().search(new ResultCallback() {

      @Override
      public void onStart() {
        if (!isViewAttached()) {
          return;
        }
        view.showViewState(1);
      }

      @Override
      public void onSuccess(String statusCode, JSONObject result) {
        if (!isViewAttached()) {
          return;
        }
        view.showViewState(2);
        ApiResponse result2 = ListParser.parseNavPanels(result);

        int code = result2.code;
        String message = result2.message;

        if (code == 0 && result2.data != null) {
          // The keyword field is updated only after a successful search, so a failed search keeps
          // the previous keyword.
          SearchResultPresenter.this.keyword = keyword;
          ArrayList<PannelItem> pannelItems2 = (ArrayList<PannelItem>) result2.data;

          // The results replace the list rather than being added to it.
          pannelItems.clear();
          pannelItems.addAll(pannelItems2);

          view.showSearchResult(pannelItems);
        } else {
          onFailure(code, message);
        }
      }

      @Override
      public void onFailure(int code, String message) {
        if (!isViewAttached()) {
          return;
        }
        view.showViewState(2);
        view.showRequestError(true, code, message);
      }
    }, keyword, cursor, source);
  }

  public void loadMoreResults(final String keyword) {

    // An empty keyword sends no request and leaves the cursor as it was.
    if (TextUtils.isEmpty(keyword)) {
      return;
    }

    HttpManager.getInstance().getNavList(new ResultCallback() {

      @Override
      public void onStart() {
        if (!isViewAttached()) {
          return;
        }
        view.showViewState(1);
      }

      @Override
      public void onSuccess(String statusCode, JSONObject result) {
        if (!isViewAttached()) {
          return;
        }
        view.showViewState(2);
        ApiResponse result2 = ListParser.parseLiveList(keyword, result);

        int code = result2.code;
        String message = result2.message;
        if (code == 0 && result2.data != null) {
          List<ListItem> pattern = new ArrayList<>();
          LiveList list = (LiveList) result2.data;
          List<ListItem> followList = list.followList;
          // An empty page shows state 7, but the cursor below still advances.
          if (StringUtils.isEmpty(followList)) {
            view.showViewState(7);
          } else {
            for (ListItem item : followList) {
              // Items of type "5" get creater filled from their name before display; other items
              // keep their own creater.
              if ("5".equals(item.type)) {
                item.creater = item.name;
              }
            }
            pattern.addAll(followList);
            view.appendResult(pattern);
          }
          // The next loadMoreResults call sends this version as its cursor.
          cursor = list.version;
        } else {
          onFailure(code, message);
        }
      }

      @Override
      public void onFailure(int code, String message) {
        if (!isViewAttached()) {
          return;
        }
        // A failure shows the same state 7 as an empty page, with no message.
        view.showViewState(7);
      }
    }, keyword, cursor, false, "");
  }

}
