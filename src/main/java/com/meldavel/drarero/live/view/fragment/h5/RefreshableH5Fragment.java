package com.meldavel.drarero.live.view.fragment.h5;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.meldavel.drarero.live.R;
import com.meldavel.drarero.live.constants.WebViewJsBridge;
import com.meldavel.drarero.live.login.LoginManager;
import com.meldavel.drarero.live.myhttp.HttpManager;
import com.meldavel.drarero.live.view.activity.H5Activity;
import com.meldavel.drarero.live.view.base.BaseFragment;
import com.meldavel.drarero.live.widget.MyWebView;
import com.meldavel.drarero.live.widget.cswebview.CSWebView;
import com.meldavel.drarero.live.widget.cswebview.CSWebViewClient;

import tv.miroro.zues.utils.StringUtils;

/**
 * An H5 page with pull-to-refresh and the app's JS bridge. Arguments: "mH5Url", "mCanBack" (back
 * steps through the page history) and "mAutoLoad" (load at once; otherwise on the first resume).
 */
public class RefreshableH5Fragment extends BaseFragment {
    private SwipeRefreshLayout refreshLayout;
    private MyWebView webView;
    private String url;
    private boolean canBack = true;
    private boolean autoLoad = true;
    private boolean loaded;

    public static RefreshableH5Fragment newInstance(H5Options options) {
        RefreshableH5Fragment fragment = new RefreshableH5Fragment();
        Bundle args = new Bundle();
        args.putString("mH5Url", options.url);
        args.putBoolean("mCanBack", options.canBack);
        args.putBoolean("mAutoLoad", options.autoLoad);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            url = args.getString("mH5Url");
            canBack = args.getBoolean("mCanBack", true);
            autoLoad = args.getBoolean("mAutoLoad", true);
        }
    }

    @Override
    protected View createView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_refreshable_h5, container, false);
        refreshLayout = (SwipeRefreshLayout) root.findViewById(R.id.swipe_refresh);
        webView = (MyWebView) root.findViewById(R.id.wv);
        return root;
    }

    @Override
    protected void initViews() {
        CSWebView.setup(webView, context, new CSWebViewClient(new CSWebViewClient.Callback() {
            @Override
            public void onPageStarted(CSWebView view, String url, Bitmap favicon) {
            }

            @Override
            public void onLoadResource(CSWebView view, String url) {
            }

            @Override
            public void onPageFinished(CSWebView view, String url) {
                if (refreshLayout != null) {
                    refreshLayout.setRefreshing(false);
                }
            }

            @Override
            public void onReceivedError(CSWebView view, int errorCode, String description, String failingUrl) {
                if (refreshLayout != null) {
                    refreshLayout.setRefreshing(false);
                }
            }
        }), new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                if (getActivity() instanceof H5Activity && !StringUtils.isEmpty(title)) {
                    ((H5Activity) getActivity()).setTitleText(title);
                }
            }
        });
        webView.addJavascriptInterface(new WebViewJsBridge(webView, null), "MiroRoJS");
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                webView.reload();
            }
        });
        if (autoLoad) {
            load();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!loaded) {
            load();
        }
    }

    private void load() {
        if (webView != null && !StringUtils.isEmpty(url)) {
            loaded = true;
            webView.loadUrl(url);
        }
    }

    public void setUrl(String url) {
        this.url = url;
        load();
    }

    public void setCanBack(boolean canBack) {
        this.canBack = canBack;
    }

    public boolean canGoBack() {
        return canBack && webView != null && webView.canGoBack();
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && canGoBack()) {
            webView.goBack();
            return true;
        }
        return false;
    }

    /**
     * The recharge page answers 888/666 when a payment ends; the pay page is then reloaded for the
     * logged-in user, as PopupWebView does.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 888 && resultCode == 666 && webView != null) {
            String rechargeUrl = HttpManager.getPageUrl(HttpManager.PAY_PAGE);
            if (LoginManager.getInstance().hasUser()) {
                rechargeUrl = rechargeUrl + "?token=" + LoginManager.getInstance().getUser().token + "&state=1";
            }
            webView.loadUrl(rechargeUrl);
        }
    }

    @Override
    protected void onCleanup() {
        if (webView != null) {
            webView.destroy();
            webView = null;
        }
    }
}
