/*
 * Callback for a contact load: notified when it starts, then of its result or error.
 */
package com.meldavel.drarero.live.im;

/**
 * 联系人列表加载回调
 */

public interface ChatCallback {

    void onStart();

    void onSuccess(Object contacts);

    void onError(int errCode, String errMsg);

}
