// Stand-in for the com.clip.video clipping library's MessageHandler (not served): runs onRun/onError on the main thread.
package com.clip.video;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public abstract class MessageHandler extends Handler {
    static final int MSG_RUN = 1;
    static final int MSG_ERROR = 2;

    public MessageHandler() {
        super(Looper.getMainLooper());
    }

    protected abstract void onRun(Object... params);

    protected abstract void onError(Object... params);

    void deliver(int what, Object... params) {
        obtainMessage(what, params).sendToTarget();
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == MSG_RUN) {
            onRun((Object[]) msg.obj);
        } else if (msg.what == MSG_ERROR) {
            onError((Object[]) msg.obj);
        }
    }
}
