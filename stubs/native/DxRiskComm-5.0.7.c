/*
 * Stand-in for the vendor risk kit's native library libDxRiskComm-5.0.7.so: the JNI side of
 * com.obrevo.mobile.risk.dx.ContextHolder.a(), which hands back the context that DXRisk.setup stored
 * in ContextHolder.sContext (null before setup). Not the vendor's code.
 */
#include <jni.h>

JNIEXPORT jobject JNICALL
Java_com_obrevo_mobile_risk_dx_ContextHolder_a(JNIEnv *env, jclass cls) {
    jfieldID field = (*env)->GetStaticFieldID(env, cls, "sContext", "Landroid/content/Context;");
    if (field == NULL) return NULL;
    return (*env)->GetStaticObjectField(env, cls, field);
}
