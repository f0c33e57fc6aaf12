/*
 * Hosts a web page as a popup whose size, placement, address and timeout come from one
 * PlayerConfig taken from a PopupWebInfo. initWebView picks the primary or secondary config and
 * sizes and places this layout as a share of the screen. It then sets up the inner web view with a
 * JavaScript bridge, loads the configured address, and may schedule a timeout that reports this
 * view to the PopupListener. loadUrl keeps the last address so loadUrlWithToken can reload it, and
 * onActivityResult reloads the pay page. Once detached, the web view is destroyed and the fields
 * are cleared.
 */
package com.meldavel.drarero.live.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.meldavel.drarero.live.R;
import com.meldavel.drarero.live.constants.PlayerConfig;
import com.meldavel.drarero.live.constants.PopupWebInfo;
import com.meldavel.drarero.live.constants.WebViewJsBridge;
import com.meldavel.drarero.live.login.LoginManager;
import com.meldavel.drarero.live.myhttp.HttpManager;
import com.meldavel.drarero.live.widget.cswebview.CSWebView;
import com.meldavel.drarero.live.widget.cswebview.CSWebViewClient;

import tv.miroro.zues.utils.ScreenUtils;
import tv.miroro.zues.utils.StringUtils;

public class PopupWebView extends RelativeLayout {

    private static final String TAG = "PopupWebView";

    private Context context;
    private String url;
    private MyWebView webView;

    private PopupListener listener;
    private PopupWebInfo config;
    private boolean useSecondary = false;//是否使用第二方案

    public PopupWebView(Context context, AttributeSet attr) {
        super(context, attr);
        this.context = context;
        initWebView();
    }

    public PopupWebView(Context context, PopupListener listener, PopupWebInfo config, boolean useSecondary) {
        super(context);
        this.context = context;
        this.listener = listener;
        this.config = config;
        this.useSecondary = useSecondary;

        initWebView();
    }

    public String getConfigUrl() {
        return config!=null?config.configUrl:null;
    }

    public PopupWebInfo getConfig() {
        return config;
    }

    public void loadUrl(String url) {
        // Empty addresses are ignored, as are calls on a view with no web view, which is the case
        // for one built from XML or one already detached.
        if(StringUtils.isEmpty(url)||webView==null){
            return;
        }
        this.url = url;
        webView.loadUrl(url);
    }

    public void loadUrlWithToken() {
        if (!StringUtils.isEmpty(url)) {
            String loadUrl = url;
            // Only addresses containing m/pay.htm get the user's token, joined with & when a query
            // already exists: .../m/pay.htm?a=1 becomes .../m/pay.htm?a=1&token=... Other
            // addresses reload unchanged. A logged-in user is expected.
            if (url.contains("m/pay.htm")) {
                if (loadUrl.contains("?")) {
                    loadUrl += "&token=" + LoginManager.getInstance().getUser().token;
                } else {
                    loadUrl += "?token=" + LoginManager.getInstance().getUser().token;
                }
            }
            webView.loadUrl(loadUrl);
        }
    }

    public String getUrl() {
        return url;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 888 with result 666 reloads PAY_PAGE. A logged-in user gets the token and state=1
        // added.
        if (requestCode == 888 && resultCode == 666) {
            String rechareUrl = HttpManager.getPageUrl(HttpManager.PAY_PAGE);
            String reloadUrl = null;
            if (LoginManager.getInstance().hasUser()) {
                reloadUrl = rechareUrl + "?token=" + LoginManager.getInstance().getUser().token + "&state=1";
            }else{
                reloadUrl = rechareUrl;
            }

            // This reload does not change url, so a later loadUrlWithToken goes back to the
            // address last given to loadUrl.
            webView.loadUrl(reloadUrl);
        }
    }

    /**
     * The timer in initWebView passes this PopupWebView as arg.
     */
    public interface PopupListener {

        void onTimeout(Object arg);
    }

    private void initWebView() {
        inflate(getContext(), R.layout.popupwebview, this);

        PlayerConfig config1 = null;
        // useSecondary chooses secondaryConfig over primaryConfig. A view built from XML has no
        // config and stays empty.
        if (this.config == null) {
            config1 = null;
        } else if (useSecondary) {
            config1 = this.config.secondaryConfig;
        } else {
            config1 = this.config.primaryConfig;
        }

        if (config1 == null) {
            return;
        }

        Point screen = ScreenUtils.getScreenSize(context);
        // fps and quality are treated as percentages of screen width and height. For example, fps
        // 50 on a 1080 px wide screen gives 540 px; the integer division rounds down.
        int width = screen.x * config1.fps / 100;
        int height = screen.y * config1.quality / 100;

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
        // width picks the edge and height the position along it. For top or bottom, 3 is left, 4
        // is right and 5 is centred; for left or right, 1 is top, 2 is bottom and 5 is centred.
        // For example, width 2 with height 4 puts the popup at bottom-right. Other height values
        // keep only the edge, and any other width centres the popup.
        if (config1.width == 1) {//上
            params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            if (config1.height == 3) {//左
                params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            } else if (config1.height == 4) {//右
                params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            } else if (config1.height == 5) {//中
                params.addRule(RelativeLayout.CENTER_HORIZONTAL);
            }
        } else if (config1.width == 2) {//下
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            if (config1.height == 3) {//左
                params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            } else if (config1.height == 4) {//右
                params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            } else if (config1.height == 5) {//中
                params.addRule(RelativeLayout.CENTER_HORIZONTAL);
            }
        } else if (config1.width == 3) {//左
            params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            if (config1.height == 1) {//上
                params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            } else if (config1.height == 2) {//下
                params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            } else if (config1.height == 5) {//中
                params.addRule(RelativeLayout.CENTER_VERTICAL);
            }
        } else if (config1.width == 4) {//右
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            if (config1.height == 1) {//上
                params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            } else if (config1.height == 2) {//下
                params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            } else if (config1.height == 5) {//中
                params.addRule(RelativeLayout.CENTER_VERTICAL);
            }
        } else {
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
        }
        setLayoutParams(params);

        webView = (MyWebView) findViewById(R.id.wv);
        // Colour 0 is fully transparent, so only the page's own pixels cover what lies behind.
        webView.setBackgroundColor(0);

        CSWebView.setup(webView, context,
                new CSWebViewClient(new CSWebViewClient.Callback() {
                    @Override
                    public void onPageStarted(CSWebView view, String url, Bitmap favicon) {

                    }

                    @Override
                    public void onLoadResource(CSWebView view, String url) {

                    }

                    @Override
                    public void onPageFinished(CSWebView view, String url) {

                    }

                    @Override
                    public void onReceivedError(CSWebView view, int errorCode, String description, String failingUrl) {

                    }
                }),
                null);

        // The bridge gets the listener, and this view as its callback argument, before page
        // scripts can reach it under the name given here.
        final WebViewJsBridge bridge = new WebViewJsBridge(webView, listener);
        bridge.setCallbackArg(this);
        webView.addJavascriptInterface(bridge, "MiroRoJS");

        if (config1 != null) {
            loadUrl(config1.format);

            // resumeTimers acts on every web view in the process, not just this one.
            webView.resumeTimers();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {//安卓3.0以上onresume才有用
                webView.onResume();
            }
            // A positive bitrate is a delay in seconds; for example, 5 fires onTimeout after 5000
            // ms. Zero or less sets no timer, and neither does a missing listener.
            if (config1.bitrate > 0) {
                if (listener != null) {
                    postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Checked again because onDetachedFromWindow clears the listener, so a
                            // popup detached before the delay ends reports no timeout.
                            if (listener != null) {
                                listener.onTimeout(PopupWebView.this);
                            }
                        }
                    }, config1.bitrate * 1000);
                }
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // After this, the instance is spent: loadUrl returns early and no timeout is reported.
        context=null;
        if(webView!=null){
            webView.loadUrl("");
            webView.removeAllViews();
            webView.destroy();
            webView=null;
        }
        url=null;
        listener = null;
        config=null;
    }


}
