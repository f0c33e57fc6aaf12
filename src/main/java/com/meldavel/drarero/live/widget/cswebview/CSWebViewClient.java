package com.meldavel.drarero.live.widget.cswebview;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * 把页面加载事件转给 Callback 的 WebViewClient
 */
public class CSWebViewClient extends WebViewClient {

    private final Callback callback;

    public CSWebViewClient(Callback callback) {
        this.callback = callback;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        if (callback != null && view instanceof CSWebView) {
            callback.onPageStarted((CSWebView) view, url, favicon);
        }
    }

    @Override
    public void onLoadResource(WebView view, String url) {
        super.onLoadResource(view, url);
        if (callback != null && view instanceof CSWebView) {
            callback.onLoadResource((CSWebView) view, url);
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        if (callback != null && view instanceof CSWebView) {
            callback.onPageFinished((CSWebView) view, url);
        }
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
        if (callback != null && view instanceof CSWebView) {
            callback.onReceivedError((CSWebView) view, errorCode, description, failingUrl);
        }
    }

    public interface Callback {
        void onPageStarted(CSWebView view, String url, Bitmap favicon);

        void onLoadResource(CSWebView view, String url);

        void onPageFinished(CSWebView view, String url);

        void onReceivedError(CSWebView view, int errorCode, String description, String failingUrl);
    }
}
