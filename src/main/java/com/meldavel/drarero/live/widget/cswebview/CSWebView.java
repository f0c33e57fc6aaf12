package com.meldavel.drarero.live.widget.cswebview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

/**
 * 应用内网页的基础 WebView; setup 统一设置 JS、存储和回调
 */
public class CSWebView extends WebView {

    public CSWebView(Context context) {
        super(context);
    }

    public CSWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @SuppressLint("SetJavaScriptEnabled")
    public static void setup(CSWebView webView, Context context, CSWebViewClient client, WebChromeClient chromeClient) {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setDatabasePath(context.getDir("webview", Context.MODE_PRIVATE).getPath());
        if (client != null) {
            webView.setWebViewClient(client);
        }
        if (chromeClient != null) {
            webView.setWebChromeClient(chromeClient);
        }
    }
}
