/*
 * Stand-in for the app's native library libkasscreenrecordclient.so: the JNI side of
 * android4.com.jalvebex.screenrecorder.nativeapi.RecorderUtil, the client of the Android 4.4 root
 * screen-record daemon (libkasscreenrecord.so). NativeLoader loads it on Android 4.4 only. This
 * stand-in has no daemon protocol: it finds a running daemon by its command line in /proc and
 * reports it to the listener; recording through the daemon does nothing.
 */
#include <jni.h>
#include <dirent.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

static int find_daemon(void) {
    DIR *proc = opendir("/proc");
    struct dirent *entry;
    int pid = 0;
    if (proc == NULL) return 0;
    while (pid == 0 && (entry = readdir(proc)) != NULL) {
        char path[300], command[512];
        size_t n;
        FILE *f;
        if (entry->d_name[0] < '0' || entry->d_name[0] > '9') continue;
        snprintf(path, sizeof(path), "/proc/%s/cmdline", entry->d_name);
        f = fopen(path, "rb");
        if (f == NULL) continue;
        n = fread(command, 1, sizeof(command) - 1, f);
        fclose(f);
        command[n] = 0;
        if (strstr(command, "libkasscreenrecord.so") != NULL) pid = atoi(entry->d_name);
    }
    closedir(proc);
    return pid;
}

JNIEXPORT void JNICALL
Java_android4_com_jalvebex_screenrecorder_nativeapi_RecorderUtil_jInit(JNIEnv *env, jobject thiz, jint mode) {
}

JNIEXPORT void JNICALL
Java_android4_com_jalvebex_screenrecorder_nativeapi_RecorderUtil_jInstallDaemon(JNIEnv *env, jobject thiz, jobject listener) {
    jclass cls;
    jmethodID callback;
    if (listener == NULL) return;
    cls = (*env)->GetObjectClass(env, listener);
    callback = (*env)->GetMethodID(env, cls, find_daemon() != 0 ? "onDeamonReady" : "onDeamonDead", "()V");
    if (callback != NULL) (*env)->CallVoidMethod(env, listener, callback);
}

JNIEXPORT void JNICALL
Java_android4_com_jalvebex_screenrecorder_nativeapi_RecorderUtil_jUninstallDaemon(JNIEnv *env, jobject thiz) {
}

JNIEXPORT void JNICALL
Java_android4_com_jalvebex_screenrecorder_nativeapi_RecorderUtil_jRecorderStart(JNIEnv *env, jobject thiz, jint width, jint height, jobject surface) {
}

JNIEXPORT void JNICALL
Java_android4_com_jalvebex_screenrecorder_nativeapi_RecorderUtil_jRecorderStop(JNIEnv *env, jobject thiz) {
}

JNIEXPORT jint JNICALL
Java_android4_com_jalvebex_screenrecorder_nativeapi_RecorderUtil_nativeGetService(JNIEnv *env, jobject thiz) {
    return find_daemon();
}

JNIEXPORT jboolean JNICALL
Java_android4_com_jalvebex_screenrecorder_nativeapi_RecorderUtil_nativeIsServiceAvailable(JNIEnv *env, jobject thiz) {
    return find_daemon() != 0 ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT jboolean JNICALL
Java_android4_com_jalvebex_screenrecorder_nativeapi_RecorderUtil_nativeCheckServiceVersion(JNIEnv *env, jobject thiz) {
    return find_daemon() != 0 ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT void JNICALL
Java_android4_com_jalvebex_screenrecorder_nativeapi_RecorderUtil_nativenotifyRotated(JNIEnv *env, jobject thiz, jint rotated) {
}
