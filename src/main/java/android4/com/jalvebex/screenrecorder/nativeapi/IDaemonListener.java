package android4.com.jalvebex.screenrecorder.nativeapi;

/**
 * Events of the Android 4.4 root screen-record daemon, called from the native client library
 * (kasscreenrecordclient).
 */
public interface IDaemonListener {
    void onDeamonReady();

    void onDeamonDead();

    void onRTMPConnectOK();

    void onRTMPConnectFailed();

    void onRTMPSendFailed(int errorCode);

    void onRTMPStatistics(long videoBytesSent, long audioBytesSent, long nVideoSize, long nVideoByteSent, long nAudioSize, long nAudioByteSent);

    void onMiscErrorCode(int errorCode);
}
