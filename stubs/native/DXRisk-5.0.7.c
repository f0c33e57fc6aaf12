/*
 * Stand-in for the vendor risk kit's native library libDXRisk-5.0.7.so: the JNI side of
 * com.obrevo.mobile.risk.DXRisk (native object, setup, device risk token). Not the vendor's code.
 *
 * token = lowercase hex of SHA-256("dxrisk-standin:" + appId + "|" + params), where params is the
 * parameter map in key order as java.util.TreeMap.toString() writes it ("{k1=v1, k2=v2}");
 * 64 characters, or the first 16 for a light token (params contain KEY_TOKEN=LIGHT).
 */
#include <jni.h>
#include <stdlib.h>
#include <string.h>
#include "standin_sha256.h"

typedef struct {
    int setup;
    char *app_id;
} dxrisk_object;

static dxrisk_object *the_object = NULL;

/* new TreeMap(map).toString(), or "{}" for null */
static jstring sorted_text(JNIEnv *env, jobject map) {
    jclass tree_map;
    jmethodID constructor, to_string;
    jobject sorted;
    if (map == NULL) return (*env)->NewStringUTF(env, "{}");
    tree_map = (*env)->FindClass(env, "java/util/TreeMap");
    constructor = (*env)->GetMethodID(env, tree_map, "<init>", "(Ljava/util/Map;)V");
    to_string = (*env)->GetMethodID(env, tree_map, "toString", "()Ljava/lang/String;");
    sorted = (*env)->NewObject(env, tree_map, constructor, map);
    if (sorted == NULL) return NULL;
    return (jstring) (*env)->CallObjectMethod(env, sorted, to_string);
}

JNIEXPORT jlong JNICALL
Java_com_obrevo_mobile_risk_DXRisk_createObjectNative(JNIEnv *env, jclass cls) {
    if (the_object == NULL) {
        the_object = (dxrisk_object *) calloc(1, sizeof(dxrisk_object));
    }
    return the_object == NULL ? -1 : (jlong) (intptr_t) the_object;
}

JNIEXPORT void JNICALL
Java_com_obrevo_mobile_risk_DXRisk_setupNative(JNIEnv *env, jclass cls, jlong cookie, jstring app_id, jobject params) {
    dxrisk_object *object = (dxrisk_object *) (intptr_t) cookie;
    const char *chars;
    if (cookie == -1 || object == NULL || app_id == NULL) return;
    chars = (*env)->GetStringUTFChars(env, app_id, NULL);
    free(object->app_id);
    object->app_id = strdup(chars);
    (*env)->ReleaseStringUTFChars(env, app_id, chars);
    object->setup = 1;
}

JNIEXPORT jstring JNICALL
Java_com_obrevo_mobile_risk_DXRisk_getTokenNative(JNIEnv *env, jclass cls, jlong cookie, jobject params) {
    dxrisk_object *object = (dxrisk_object *) (intptr_t) cookie;
    sha256_ctx c;
    unsigned char digest[32];
    char hex[65];
    const char *text;
    jstring params_text;
    int light;
    if (cookie == -1 || object == NULL || !object->setup) {
        jclass error = (*env)->FindClass(env, "com/obrevo/mobile/risk/DXRiskErrorException");
        if (error != NULL) (*env)->ThrowNew(env, error, "DXRisk setup has not finished");
        return NULL;
    }
    params_text = sorted_text(env, params);
    if (params_text == NULL) return NULL;
    text = (*env)->GetStringUTFChars(env, params_text, NULL);
    light = strstr(text, "KEY_TOKEN=LIGHT") != NULL;
    sha256_init(&c);
    sha256_update(&c, "dxrisk-standin:", strlen("dxrisk-standin:"));
    sha256_update(&c, object->app_id, strlen(object->app_id));
    sha256_update(&c, "|", 1);
    sha256_update(&c, text, strlen(text));
    sha256_final(&c, digest);
    (*env)->ReleaseStringUTFChars(env, params_text, text);
    to_hex(digest, 32, hex);
    if (light) hex[16] = 0;
    return (*env)->NewStringUTF(env, hex);
}
