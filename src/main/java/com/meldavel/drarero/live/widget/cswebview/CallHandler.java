package com.meldavel.drarero.live.widget.cswebview;

/**
 * 网页 (JS) 调用本地的回调
 */
public interface CallHandler {
    void onCall(Object data);

    void onCall(String data);
}
