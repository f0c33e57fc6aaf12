/*
 * Shows a web page in a RefreshableH5Fragment under a title bar. The URL and title come from a
 * Bundle stored under the "extra" intent key. A new intent to the running activity reuses the same
 * fragment and points it at the new URL. Back presses walk the page history first. Activity
 * results go to both the fragment and the payment provider. The PayListener callbacks report the
 * payment outcome with toasts.
 */
package com.meldavel.drarero.live.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarero.live.pay.PayProviderFactory;
import com.meldavel.drarero.live.R;
import com.meldavel.drarero.live.myhttp.HttpManager;
import com.meldavel.drarero.live.utils.KasUtil;
import com.meldavel.drarero.live.view.base.BaseActivity;
import com.meldavel.drarero.live.view.fragment.h5.RefreshableH5Fragment;
import com.meldavel.drarero.pay.PayHandler;
import com.meldavel.drarero.pay.PayModel;

import tv.miroro.zues.ThrottledClickListener;
import tv.miroro.zues.logger.TaggedLogger;
import tv.miroro.zues.utils.ShareUtils;
import tv.miroro.zues.utils.ToastUtils;

public class H5Activity extends BaseActivity implements PayHandler.PayListener {

  private RefreshableH5Fragment h5Fragment;
  private String titleText;
  public String url;
  public boolean canBack = true;

  @Override
  public void initData() {
    super.setContentView(R.layout.activity_fragment_withtittle);
    // parseIntent must run first so that the title and the fragment arguments use the intent's url
    // and title.
    parseIntent(getIntent());
    setTitleText(titleText);
    h5Fragment = new RefreshableH5Fragment();
    Bundle bundle = new Bundle();
	  bundle.putBoolean("mCanBack",canBack);
	  bundle.putString("mH5Url",url);
	  logger.error(url);
    h5Fragment.setArguments(bundle);
    FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
    ft.add(R.id.fl_fragment, h5Fragment);
    // Allows the commit even when the activity's state has already been saved, where a plain
    // commit would throw.
    ft.commitAllowingStateLoss();
  }

  @Override
  protected void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    parseIntent(intent);
    // Only values present in the new intent replace url and titleText. canBack keeps its current
    // value and is passed to the fragment again together with the URL.
    if(h5Fragment!=null) {
	  h5Fragment.setCanBack(canBack);
	  h5Fragment.setUrl(url);
    }
  }

  @Override
  public void initViews() {

  }

  public void setTitleText(String title) {
    TextView titleView = (TextView) findViewById(R.id.tittle_name);
    if (titleView != null) titleView.setText(title);
  }

  public void showShareButton(final String shareUrl, String shareTitle) {
    ImageView rightImage = (ImageView) findViewById(R.id.right_img);
    if (rightImage != null) {
      rightImage.setImageResource(R.drawable.btn_share_highlight);
      rightImage.setVisibility(View.VISIBLE);
      rightImage.setOnClickListener(new ThrottledClickListener() {
        @Override
        public void onDebouncedClick(View v) {
          KasUtil.shareByTarget(context, shareUrl);
        }
      });
      // The share title is set in ShareUtils when the button is shown, not when it is tapped.
      ShareUtils.setCustomTitle(shareTitle);
    }
  }

  private void parseIntent(Intent intent) {
    if (intent != null) {
      Bundle bundle = intent.getBundleExtra("extra");
      // With no bundle, url and titleText keep whatever they held before, which is null on first
      // start.
      if (bundle != null) {
	  url = bundle.getString("mH5Url");
	  titleText = bundle.getString("mTitle");
    }
    }

  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    // Back is consumed only when the web page has history. Otherwise the default handling runs,
    // which normally closes the activity.
    if (keyCode == KeyEvent.KEYCODE_BACK && h5Fragment != null && h5Fragment.canGoBack()) {
      h5Fragment.onKeyDown(keyCode, event);
      return true;
    } else {
      return super.onKeyDown(keyCode, event);
    }
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent intent) {
    if (h5Fragment != null) {
      h5Fragment.onActivityResult(requestCode, resultCode, intent);
    }
    PayProviderFactory.getInstance().onActivityResult(requestCode, resultCode, intent);
  }

  @Override
  public void onPaySuccess(PayModel.PayItem item) {
    ToastUtils.showShort(this, R.string.on_pay_success);
    // After a successful payment, the user's rank is requested again with no callback.
    HttpManager.getInstance().getUserRank(null);
  }

  @Override
  public void onPayFailed(int code, String message) {
    ToastUtils.showShort(this, message);
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    h5Fragment = null;
  }

  /**
   * Created as a field initializer, so it already exists when initData logs the URL.
   */
  TaggedLogger logger = new TaggedLogger(this);
}
