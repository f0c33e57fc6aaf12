/*
 * Stand-in for the vendor security kit's native library libDxSafeComm-4.4.3.so: the JNI side of
 * com.obrevo.mobile.safe.internal.AppContext.a(), which hands back the application context that
 * DXSafe.setup stored in AppContext.context (null before setup). Not the vendor's code.
 */
#include <jni.h>

JNIEXPORT jobject JNICALL
Java_com_obrevo_mobile_safe_internal_AppContext_a(JNIEnv *env, jclass cls) {
    jfieldID field = (*env)->GetStaticFieldID(env, cls, "context", "Landroid/content/Context;");
    if (field == NULL) return NULL;
    return (*env)->GetStaticObjectField(env, cls, field);
}
