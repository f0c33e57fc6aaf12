/*
 * Defines the callback a captcha WebView uses to report events, plus two delegating
 * implementations. The JS-facing proxy turns a JSON message into an event and a string map and
 * forwards it to the wrapped listener. The wrapper simply forwards. Both do nothing when built
 * with a null listener.
 */
package com.obrevo.mobile.captcha;

import android.webkit.WebView;

import dx_captcha.BridgeCallback;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 该接口用于给js调用的Java提供了监听功能
 */
public interface DXCaptchaListener {
    //唯一提供的API接口，用于进行处理所需事件
    void handleEvent(WebView webView, DXCaptchaEvent event, Map<String, String> args);

    /**
     * Entry point for bridge calls: converts JSON payloads and delegates to the listener passed at
     * construction.
     */
    class JSBridgeProxyListener implements DXCaptchaListener {
        private DXCaptchaListener mListener = null;

        public JSBridgeProxyListener(DXCaptchaListener l) {
            mListener = l;
        }

        /**
         * Copies each key of the JSON object into a string map; a null object yields an empty map,
         * e.g. {"a":"1"} becomes {a=1}.
         */
        private static Map<String, String> json2Map(JSONObject json) {
            Map<String, String> map = new HashMap<String, String>();
            if (json != null) {
                try {
                    Iterator<String> keys = json.keys();
                    String key, value;
                    while (keys.hasNext()) {
                        key = keys.next();
                        value = json.getString(key);
                        if (value != null) {
                            map.put(key, value);
                        }
                    }
                } catch (JSONException e) {
                    // A JSON failure on any key aborts the whole conversion as an unchecked
                    // exception, so no partial map is returned.
                    throw new RuntimeException("DXCaptcha Exception: js data parsing failed \r\n" + e.getMessage());
                }
            }
            return map;
        }

        @Override
        public void handleEvent(WebView webView, DXCaptchaEvent event, Map<String, String> args) {
            if (mListener != null) {
                mListener.handleEvent(webView, event, args);
            }
        }

        /**
         * Reads the "event" string and the "args" object; a missing "args" gives an empty map, so
         * the listener is still called with the parsed event.
         */
        public void handleEvent(WebView webView, JSONObject data, BridgeCallback callback) {
            String eventStr = data.optString("event");
            Map<String, String> args = json2Map(data.optJSONObject("args"));
            if (args != null) {
                this.handleEvent(webView, DXCaptchaEvent.fromString(eventStr), args);
            }
        }

        /**
         * Only acts when the bridge's WebView is the captcha view; other views and null are
         * ignored.
         */
        public void initDXCaptchaData(WebView webView, JSONObject jsonObject, BridgeCallback callback) {
            if (webView != null && webView instanceof DXCaptchaView) {
                ((DXCaptchaView) webView).initDXCaptchaData();
            }
        }

    }

    /**
     * 对DXCaptchaListener的封装
     */
    public class DXCaptchaListenerWrapper implements DXCaptchaListener {
        private DXCaptchaListener mLister;

        /**
         * The listener may be null; handleEvent then drops every event.
         */
        public DXCaptchaListenerWrapper(DXCaptchaListener listener) {
            this.mLister = listener;
        }

        @Override
        public void handleEvent(WebView webView, DXCaptchaEvent event, Map<String, String> args) {
            if (mLister != null) {
                mLister.handleEvent(webView, event, args);
            }
        }
    }
}
