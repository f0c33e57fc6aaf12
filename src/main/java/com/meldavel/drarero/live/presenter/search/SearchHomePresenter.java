/*
 * Supplies the search home page with hot-word sections fetched from the server and a history list
 * kept in categoryItems, which is read from and cleared in SearchHistoryCache. loadHomePage's
 * failure path checks categoryItems, so history loaded earlier by loadLocalCategories decides
 * whether a failed fetch shows empty state 6.
 */
package com.meldavel.drarero.live.presenter.search;

import com.meldavel.drarero.live.constants.ApiResponse;
import com.meldavel.drarero.live.constants.BannerItem;
import com.meldavel.drarero.live.constants.MessageInfo2;
import com.meldavel.drarero.live.constants.SectionGroup;
import com.meldavel.drarero.live.database.SearchHistoryCache;
import com.meldavel.drarero.live.myhttp.HttpManager;
import com.meldavel.drarero.live.myhttp.ListParser;
import com.meldavel.drarero.live.myhttp.ResultCallback;
import com.meldavel.drarero.live.presenter.base.BasePresenter;
import com.meldavel.drarero.live.view.fragment.search.SearchHomePageFragment;

import java.util.ArrayList;

import org.json.JSONObject;

import tv.miroro.zues.utils.StringUtils;

/**
 * 搜索首页
 */

public class SearchHomePresenter extends BasePresenter<SearchHomePageFragment> {

  public ArrayList<BannerItem> topItems;

  public ArrayList<MessageInfo2> categoryItems;

  public SearchHomePresenter() {
    topItems = new ArrayList<>();
    categoryItems = new ArrayList<>();
  }

  public void loadHomePage() {
    HttpManager.getInstance().getHotWords(new ResultCallback() {

      @Override
      public void onStart() {
      }

      @Override
      public void onSuccess(String statusCode, JSONObject result) {
        if (!isViewAttached()) {
          return;
        }

        // The response is parsed by parseHotGames into a SectionGroup, which is handed to the view
        // whole.
        ApiResponse result2 = ListParser.parseHotGames(result);

        int code = result2.code;
        String message = result2.message;
        if (code == 0 && result2.data != null) {
          SectionGroup sectionGroup = (SectionGroup) result2.data;
          view.showViewState(2);
          view.showSearchData(sectionGroup);
        } else {
          onFailure(code, message);
        }
      }

      @Override
      public void onFailure(int code, String message) {

        if (!isViewAttached()) {
          return;
        }

        // When history is present, the view gets a null section group instead of empty state 6.
        if (categoryItems != null && categoryItems.size() > 0) {
          view.showSearchData((SectionGroup) null);
        } else {
          view.showViewState(6);
        }
      }
    });
  }

  public void loadLocalCategories() {
    ArrayList<MessageInfo2> lastHistory = ((SearchHistoryCache) SearchHistoryCache.getInstance()).loadHistory();
    // Empty or missing history leaves the previous categoryItems in place rather than clearing
    // them.
    if (!StringUtils.isEmpty(lastHistory)) {
      categoryItems.clear();
      categoryItems.addAll(lastHistory);
    }

    // categoryItems is updated even when the view is detached; only the display is skipped.
    if (isViewAttached()) {
      view.showHotSearch(categoryItems);
    }
  }

  public void clearCategories() {
    // The stored table is dropped regardless of the view, but the in-memory list is cleared only
    // when the view is attached, so a detached call keeps the old entries.
    SearchHistoryCache.getInstance().dropTable(SearchHistoryCache.getHistoryTableName());

    if (isViewAttached()) {
      categoryItems.clear();
      view.showHotSearch(categoryItems);
    }
  }
}
