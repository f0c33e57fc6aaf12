/*
 * Singleton bridge to a native RTMP library. jConnectServer resets native state with initRTMP,
 * connects, and records the result in isConnected; sendHeader and sendData forward to native code
 * only while that flag is set. Every native connect, send and disconnect runs under the
 * RTMPDump.class lock, so they never overlap. Listener methods report connection progress, server
 * resolution from native code, and each send that returns 0.
 */
package com.jalvebex.miroro.rtmpdump;

import java.util.concurrent.atomic.AtomicBoolean;

public class RTMPDump {
    static {
        // Loads the native library when the class is first used; if it is missing, class
        // initialization fails.
        System.loadLibrary("RtrmDump");
    }

    private final int TYPE_NORMAL = 0;
    private final int TYPE_TEST_BANDWIDTH = 1;

    /**
     * Created at class load; the private constructor leaves this as the only instance.
     */
    public static RTMPDump INSTANCE = new RTMPDump();
    private AtomicBoolean isConnected = new AtomicBoolean(false);
    private RtmpCallback mCallback = null;
    private SendDataCallback sendDataCallback = null;

    private native void initRTMP(int type);

    private native boolean connectServer(String url);

    private native int _sendHeader(byte[] data, int timestamp, int length);

    private native int _sendData(byte[] data, int offset, int length, long timestamp, int type);

    public native long[] nativeGetSendFeedback();

    private native void _disconnect();

    private RTMPDump() {}

    /**
     * 连接指定url的服务器
     *
     * @return 按url连接成功，返回true；否则返回false
     */
    public boolean jConnectServer(String url) {
        synchronized (RTMPDump.class) {
            if (mCallback != null) {
                // onConnectStart fires before native state is reset and the attempt begins, and
                // the listener runs while the lock is held.
                mCallback.onConnectStart();
            }
            initRTMP(TYPE_NORMAL);
            boolean isSuccess = connectServer(url);
            // A failed attempt also clears the flag, so sends return -1 until a later connect
            // succeeds. onConnectFailed is not called here; notifyConnectFailed reports failure
            // separately.
            isConnected.set(isSuccess);
            if (isSuccess && mCallback != null) {
                mCallback.onConnected();
            }
            return isSuccess;
        }
    }

    public void notifyConnectFailed(){
        if (mCallback != null) {
            mCallback.onConnectFailed();
        }
    }

    public void setCallback(RtmpCallback listener) {
        mCallback = listener;
    }

    public void setSendDataCallback(SendDataCallback listener) {
        sendDataCallback = listener;
    }

    public int sendHeader(byte[] data, int timestamp, int length) {
        synchronized (RTMPDump.class) {
            if (isConnected.get()) {
                // Returns the native result unchanged; only 0 triggers onDataSent, and -1 means
                // not connected.
                int result = _sendHeader(data, timestamp, length);
                if (result == 0 && sendDataCallback != null) {
                    sendDataCallback.onDataSent();
                }
                return result;
            }
            return -1;
        }
    }

    public int sendData(byte[] data, int offset, int length, long timestamp, int isVideo) {
        synchronized (RTMPDump.class) {
            if (isConnected.get()) {
                int result = _sendData(data, offset, length, timestamp, isVideo);
                if (result == 0 && sendDataCallback != null) {
                    sendDataCallback.onDataSent();
                }
                return result;
            }
            return -1;
        }
    }

    public void disconnect() {
        synchronized (RTMPDump.class) {
            // compareAndSet makes the native disconnect run at most once per successful connect,
            // so repeated calls do nothing.
            if(isConnected.compareAndSet(true, false)){
                _disconnect();
            }
        }
    }

    public static RTMPDump getInstance() {
        return INSTANCE;
    }

    /**
     * Called by name from native code, so renaming it or changing its parameters breaks the
     * callback. The native side calls it once the server's address is resolved, with the URL
     * written with that address and the address itself.
     */
    @NativeCallback
    private void rtmpCallbackFromNative(String jsonString, String points) {
        if (mCallback != null) {
            mCallback.onServerResolved(jsonString, points);
        }
    }

    public interface RtmpCallback {
        void onConnectStart();

        void onConnected();

        void onConnectFailed();

        void onServerResolved(String ipUrl, String inetAddress);
    }

    public interface SendDataCallback {
        void onDataSent();
    }
}
