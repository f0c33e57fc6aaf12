/*
 * Stand-in for the vendor captcha kit's native library libDxCaptcha.so: the JNI side of
 * com.obrevo.mobile.captcha.DXCaptchaView. Not the vendor's code. There is no captcha page to
 * solve here: startToLoad answers at once, through the view's UI handler (so on the main thread),
 * with DXCaptchaEvent "success" and the argument "token":
 *
 *     token = <t> ":" <lowercase hex of HMAC-SHA256(key, appId + ":" + t)>
 *     key   = the ASCII bytes of "dxcaptcha-standin-key", t = the current time in milliseconds
 *
 * so a server holding the same key can check it. The view measures itself 3:2 (width:height).
 */
#include <jni.h>
#include <stdio.h>
#include <string.h>
#include <sys/time.h>
#include "standin_sha256.h"

#define CAPTCHA_KEY "dxcaptcha-standin-key"
#define MSG_DELIVER_TOKEN 1
#define MEASURE_MODE_MASK (3 << 30)
#define MEASURE_EXACTLY (1 << 30)
#define MEASURE_AT_MOST (2 << 30)

static void set_object_field(JNIEnv *env, jobject thiz, const char *name, const char *signature, jobject value) {
    jclass cls = (*env)->GetObjectClass(env, thiz);
    jfieldID field = (*env)->GetFieldID(env, cls, name, signature);
    if (field != NULL) (*env)->SetObjectField(env, thiz, field, value);
}

static jobject get_object_field(JNIEnv *env, jobject thiz, const char *name, const char *signature) {
    jclass cls = (*env)->GetObjectClass(env, thiz);
    jfieldID field = (*env)->GetFieldID(env, cls, name, signature);
    return field == NULL ? NULL : (*env)->GetObjectField(env, thiz, field);
}

static void measure(JNIEnv *env, jobject thiz, jint width_spec, jint height_spec) {
    jclass cls = (*env)->GetObjectClass(env, thiz);
    jfieldID default_width = (*env)->GetFieldID(env, cls, "mWidth", "I");
    jfieldID last_width_mode = (*env)->GetFieldID(env, cls, "mLastWidthMode", "I");
    jfieldID last_height_mode = (*env)->GetFieldID(env, cls, "mLastHeightMode", "I");
    jmethodID set_measured = (*env)->GetMethodID(env, cls, "setMeasuredDimension", "(II)V");
    int width_mode = width_spec & MEASURE_MODE_MASK, height_mode = height_spec & MEASURE_MODE_MASK;
    int width_size = width_spec & ~MEASURE_MODE_MASK, height_size = height_spec & ~MEASURE_MODE_MASK;
    int width = width_mode == 0 ? (*env)->GetIntField(env, thiz, default_width) : width_size;
    int height = width * 2 / 3;
    if (height_mode == MEASURE_EXACTLY || (height_mode == MEASURE_AT_MOST && height > height_size)) {
        height = height_size;
    }
    (*env)->SetIntField(env, thiz, last_width_mode, width_mode);
    (*env)->SetIntField(env, thiz, last_height_mode, height_mode);
    (*env)->CallVoidMethod(env, thiz, set_measured, width, height);
}

JNIEXPORT void JNICALL
Java_com_obrevo_mobile_captcha_DXCaptchaView_innerDXCaptchaView(JNIEnv *env, jobject thiz) {
    /* the defaults are the Java fields' initial values */
}

JNIEXPORT void JNICALL
Java_com_obrevo_mobile_captcha_DXCaptchaView_onMeasure(JNIEnv *env, jobject thiz, jint width_spec, jint height_spec) {
    measure(env, thiz, width_spec, height_spec);
}

JNIEXPORT void JNICALL
Java_com_obrevo_mobile_captcha_DXCaptchaView_innerOnMeasure(JNIEnv *env, jobject thiz, jint width_spec, jint height_spec) {
    measure(env, thiz, width_spec, height_spec);
}

JNIEXPORT void JNICALL
Java_com_obrevo_mobile_captcha_DXCaptchaView_init(JNIEnv *env, jobject thiz, jstring app_id) {
    set_object_field(env, thiz, "mAppId", "Ljava/lang/String;", app_id);
}

JNIEXPORT void JNICALL
Java_com_obrevo_mobile_captcha_DXCaptchaView_initConfig(JNIEnv *env, jobject thiz, jobject config) {
    set_object_field(env, thiz, "mCustomConfig", "Ljava/util/HashMap;", config);
}

JNIEXPORT void JNICALL
Java_com_obrevo_mobile_captcha_DXCaptchaView_initTokenConfig(JNIEnv *env, jobject thiz, jobject token_config) {
    set_object_field(env, thiz, "mTokenConfig", "Ljava/util/HashMap;", token_config);
}

JNIEXPORT void JNICALL
Java_com_obrevo_mobile_captcha_DXCaptchaView_startToLoad(JNIEnv *env, jobject thiz, jobject listener) {
    struct timeval tv;
    long long millis;
    char message[512], token[128], hex[65];
    unsigned char mac[32];
    const char *app_id = "";
    jstring j_app_id, j_token;
    jobject handler;
    jclass handler_class;
    jmethodID obtain, send;
    jobject msg;

    set_object_field(env, thiz, "mListener", "Lcom/obrevo/mobile/captcha/DXCaptchaListener;", listener);

    gettimeofday(&tv, NULL);
    millis = (long long) tv.tv_sec * 1000 + tv.tv_usec / 1000;
    j_app_id = (jstring) get_object_field(env, thiz, "mAppId", "Ljava/lang/String;");
    if (j_app_id != NULL) app_id = (*env)->GetStringUTFChars(env, j_app_id, NULL);
    snprintf(message, sizeof(message), "%s:%lld", app_id, millis);
    if (j_app_id != NULL) (*env)->ReleaseStringUTFChars(env, j_app_id, app_id);
    hmac_sha256(CAPTCHA_KEY, strlen(CAPTCHA_KEY), message, strlen(message), mac);
    to_hex(mac, 32, hex);
    snprintf(token, sizeof(token), "%lld:%s", millis, hex);
    j_token = (*env)->NewStringUTF(env, token);

    handler = get_object_field(env, thiz, "mUIHandler", "Landroid/os/Handler;");
    if (handler == NULL) return;
    handler_class = (*env)->FindClass(env, "android/os/Handler");
    obtain = (*env)->GetMethodID(env, handler_class, "obtainMessage", "(ILjava/lang/Object;)Landroid/os/Message;");
    msg = (*env)->CallObjectMethod(env, handler, obtain, MSG_DELIVER_TOKEN, j_token);
    if (msg == NULL) return;
    send = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, msg), "sendToTarget", "()V");
    (*env)->CallVoidMethod(env, msg, send);
}

JNIEXPORT void JNICALL
Java_com_obrevo_mobile_captcha_DXCaptchaView_initDXCaptchaData(JNIEnv *env, jobject thiz) {
    /* nothing to fetch: the token is made in startToLoad */
}

JNIEXPORT void JNICALL
Java_com_obrevo_mobile_captcha_DXCaptchaView_destoryCaptcha(JNIEnv *env, jobject thiz) {
    jobject thread = get_object_field(env, thiz, "mThread", "Landroid/os/HandlerThread;");
    set_object_field(env, thiz, "mListener", "Lcom/obrevo/mobile/captcha/DXCaptchaListener;", NULL);
    if (thread != NULL) {
        jmethodID quit = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, thread), "quit", "()Z");
        (*env)->CallBooleanMethod(env, thread, quit);
    }
}

/* mUIHandler: hands a token message to the view's listener as a "success" event. */
JNIEXPORT void JNICALL
Java_com_obrevo_mobile_captcha_DXCaptchaView_000241_a(JNIEnv *env, jobject thiz, jobject msg) {
    jclass message_class, event_class, map_class, listener_class;
    jfieldID what_field, obj_field;
    jobject view, listener, event, args, token;
    jmethodID from_string, map_constructor, put, handle_event;

    message_class = (*env)->GetObjectClass(env, msg);
    what_field = (*env)->GetFieldID(env, message_class, "what", "I");
    obj_field = (*env)->GetFieldID(env, message_class, "obj", "Ljava/lang/Object;");
    if ((*env)->GetIntField(env, msg, what_field) != MSG_DELIVER_TOKEN) return;
    token = (*env)->GetObjectField(env, msg, obj_field);

    view = get_object_field(env, thiz, "this$0", "Lcom/obrevo/mobile/captcha/DXCaptchaView;");
    if (view == NULL) return;
    listener = get_object_field(env, view, "mListener", "Lcom/obrevo/mobile/captcha/DXCaptchaListener;");
    if (listener == NULL) return;

    event_class = (*env)->FindClass(env, "com/obrevo/mobile/captcha/DXCaptchaEvent");
    from_string = (*env)->GetStaticMethodID(env, event_class, "fromString", "(Ljava/lang/String;)Lcom/obrevo/mobile/captcha/DXCaptchaEvent;");
    event = (*env)->CallStaticObjectMethod(env, event_class, from_string, (*env)->NewStringUTF(env, "success"));

    map_class = (*env)->FindClass(env, "java/util/HashMap");
    map_constructor = (*env)->GetMethodID(env, map_class, "<init>", "()V");
    put = (*env)->GetMethodID(env, map_class, "put", "(Ljava/lang/Object;Ljava/lang/Object;)Ljava/lang/Object;");
    args = (*env)->NewObject(env, map_class, map_constructor);
    (*env)->CallObjectMethod(env, args, put, (*env)->NewStringUTF(env, "token"), token);

    listener_class = (*env)->FindClass(env, "com/obrevo/mobile/captcha/DXCaptchaListener");
    handle_event = (*env)->GetMethodID(env, listener_class, "handleEvent",
            "(Landroid/webkit/WebView;Lcom/obrevo/mobile/captcha/DXCaptchaEvent;Ljava/util/Map;)V");
    (*env)->CallVoidMethod(env, listener, handle_event, view, event, args);
}

/* The working handler gets no messages in this stand-in. */
JNIEXPORT void JNICALL
Java_com_obrevo_mobile_captcha_DXCaptchaView_00024WorkingHandler_a__(JNIEnv *env, jobject thiz) {
}

JNIEXPORT void JNICALL
Java_com_obrevo_mobile_captcha_DXCaptchaView_00024WorkingHandler_b(JNIEnv *env, jobject thiz) {
}

/* new JSONObject(map) */
JNIEXPORT jobject JNICALL
Java_com_obrevo_mobile_captcha_DXCaptchaView_00024WorkingHandler_a__Ljava_util_Map_2(JNIEnv *env, jobject thiz, jobject map) {
    jclass json_class = (*env)->FindClass(env, "org/json/JSONObject");
    jmethodID constructor = (*env)->GetMethodID(env, json_class, "<init>", "(Ljava/util/Map;)V");
    return (*env)->NewObject(env, json_class, constructor, map);
}

JNIEXPORT void JNICALL
Java_com_obrevo_mobile_captcha_DXCaptchaView_00024WorkingHandler_handleMessage(JNIEnv *env, jobject thiz, jobject msg) {
}
