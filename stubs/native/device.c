/*
 * Stand-in for the app's native library libdevice.so: jalvebex.core.KSDevice.makeDeviceId(seed),
 * the device id sent as "device_identify": the first 32 lowercase hex digits of
 * SHA-256("ksdevice:" + seed), the seed being the device's ANDROID_ID, maker, model and serial.
 */
#include <jni.h>
#include <string.h>
#include "standin_sha256.h"

JNIEXPORT jstring JNICALL
Java_jalvebex_core_KSDevice_makeDeviceId(JNIEnv *env, jclass cls, jstring seed) {
    sha256_ctx c;
    unsigned char digest[32];
    char hex[65];
    const char *text = seed == NULL ? "" : (*env)->GetStringUTFChars(env, seed, NULL);
    sha256_init(&c);
    sha256_update(&c, "ksdevice:", strlen("ksdevice:"));
    sha256_update(&c, text, strlen(text));
    sha256_final(&c, digest);
    if (seed != NULL) (*env)->ReleaseStringUTFChars(env, seed, text);
    to_hex(digest, 32, hex);
    hex[32] = 0;
    return (*env)->NewStringUTF(env, hex);
}
