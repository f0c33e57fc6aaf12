/*
 * Fetches promotion-user info for an anchor and either opens the view's media source dialog with
 * it or reports failure through the caller's FailCallback.
 */
package com.meldavel.drarero.live.presenter.home;

import android.text.TextUtils;

import com.meldavel.drarero.live.MiroRoTV;
import com.meldavel.drarero.live.bean.KolBean;
import com.meldavel.drarero.live.login.AppConfig;
import com.meldavel.drarero.live.myhttp.HttpManager;
import com.meldavel.drarero.live.myhttp.LiveApiParser;
import com.meldavel.drarero.live.myhttp.ResultCallback;
import com.meldavel.drarero.live.presenter.base.BasePresenter;

import org.json.JSONObject;

public class KolPresenter extends BasePresenter<MiroRoTV> {

  /**
   * 获取KOL信息
   */
  public void fetchKol(String anchorId, final FailCallback failCallback) {
    // An empty anchorId returns without calling failCallback, so the caller gets neither outcome.
    if (TextUtils.isEmpty(anchorId)) {
      return;
    }
    HttpManager.getInstance().getPromotionUser(new ResultCallback() {
      @Override
      public void onStart() {
      }

      @Override
      public void onSuccess(String statusCode, JSONObject body) {
        // The bean is parsed from the statusCode string passed to onSuccess, and a null result is
        // treated as a failure.
        KolBean bean = LiveApiParser.parseKolBean(statusCode);
        if (bean != null) {
          view.showMediaSourceDialog(bean);
        } else {
          failCallback.onFailed();
        }
      }


      @Override
      public void onFailure(int code, String msg) {
        failCallback.onFailed();
      }
    }, anchorId, AppConfig.getInstance().getSourceType());
  }

  /**
   * Tells the caller that no dialog will open, either after a null parse or a failed request.
   */
  public interface FailCallback {
    void onFailed();
  }
}
