/*
 * Stand-in for the vendor security kit's native library libDxSafe-4.4.3.so (the JNI side of
 * com.obrevo.mobile.safe.DXSafe: request signing, data and file encryption). It is not the vendor's
 * code and does not use the kit's MAGIC or CIPHER_KEY strings.
 *
 * Keys: every key name has a plain stand-in key, the bytes of the ASCII string
 *     "dxsafe-standin-key:" + keyname            e.g. "dxsafe-standin-key:k2" for key name "k2"
 *
 * sign(keyname, message)   = lowercase hex of HMAC-SHA256(key, message bytes): 64 characters.
 *                            The app signs its sorted query string with key name "k2" and sends the
 *                            result as "_wsign"; the stand-in API server checks it the same way.
 * verify(keyname, message, signature) = the signature equals sign(keyname, message).
 * encrypt(keyname, data)   = nonce(16 random bytes) || data XOR keystream || tag(32 bytes), where
 *                            keystream block i (32 bytes, i = 0, 1, ...) = HMAC-SHA256(SHA-256("enc:" + key),
 *                            nonce || i as 4 bytes big-endian) and tag = HMAC-SHA256(SHA-256("mac:" + key),
 *                            nonce || encrypted bytes). decrypt checks the tag first.
 * readFile/writeFile/getFileStream read and write files in the encrypt() format.
 * setup succeeds once the application context has been stored in AppContext (DXSafe.setup does it).
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <time.h>
#include "standin_sha256.h"

#define KEY_PREFIX "dxsafe-standin-key:"
#define NONCE_LEN 16
#define TAG_LEN 32

typedef struct {
    int setup;
} dxsafe_object;

static dxsafe_object *the_object = NULL;

static void throw_error(JNIEnv *env, const char *message) {
    jclass cls = (*env)->FindClass(env, "com/obrevo/mobile/safe/DXSafeErrorException");
    if (cls != NULL) {
        (*env)->ThrowNew(env, cls, message);
    }
}

/* The stand-in key of a key name, in a malloc'd buffer; NULL (with an exception) without a name. */
static char *key_for(JNIEnv *env, jstring keyname, size_t *key_len) {
    const char *name;
    char *key;
    if (keyname == NULL) {
        throw_error(env, "keyname is null");
        return NULL;
    }
    name = (*env)->GetStringUTFChars(env, keyname, NULL);
    *key_len = strlen(KEY_PREFIX) + strlen(name);
    key = (char *) malloc(*key_len + 1);
    strcpy(key, KEY_PREFIX);
    strcat(key, name);
    (*env)->ReleaseStringUTFChars(env, keyname, name);
    return key;
}

static void derive(const char *label, const char *key, size_t key_len, unsigned char out[32]) {
    sha256_ctx c;
    sha256_init(&c);
    sha256_update(&c, label, strlen(label));
    sha256_update(&c, key, key_len);
    sha256_final(&c, out);
}

static void random_bytes(unsigned char *out, size_t len) {
    FILE *f = fopen("/dev/urandom", "rb");
    size_t got = 0;
    if (f != NULL) {
        got = fread(out, 1, len, f);
        fclose(f);
    }
    if (got < len) {
        unsigned char seed[32];
        struct timespec ts;
        clock_gettime(CLOCK_REALTIME, &ts);
        sha256(&ts, sizeof(ts), seed);
        memcpy(out + got, seed, len - got > 32 ? 32 : len - got);
    }
}

static void xor_keystream(const unsigned char enc_key[32], const unsigned char *nonce,
                          const unsigned char *in, unsigned char *out, size_t len) {
    unsigned char block_input[NONCE_LEN + 4], block[32];
    size_t offset = 0;
    uint32_t counter = 0;
    memcpy(block_input, nonce, NONCE_LEN);
    while (offset < len) {
        size_t i, n = len - offset > 32 ? 32 : len - offset;
        block_input[NONCE_LEN] = (unsigned char) (counter >> 24);
        block_input[NONCE_LEN + 1] = (unsigned char) (counter >> 16);
        block_input[NONCE_LEN + 2] = (unsigned char) (counter >> 8);
        block_input[NONCE_LEN + 3] = (unsigned char) counter;
        hmac_sha256(enc_key, 32, block_input, sizeof(block_input), block);
        for (i = 0; i < n; i++) out[offset + i] = in[offset + i] ^ block[i];
        offset += n;
        counter++;
    }
}

/* Returns a malloc'd buffer of len + NONCE_LEN + TAG_LEN bytes. */
static unsigned char *seal(const char *key, size_t key_len, const unsigned char *data, size_t len) {
    unsigned char enc_key[32], mac_key[32];
    unsigned char *out = (unsigned char *) malloc(len + NONCE_LEN + TAG_LEN + 1);
    derive("enc:", key, key_len, enc_key);
    derive("mac:", key, key_len, mac_key);
    random_bytes(out, NONCE_LEN);
    xor_keystream(enc_key, out, data, out + NONCE_LEN, len);
    hmac_sha256(mac_key, 32, out, NONCE_LEN + len, out + NONCE_LEN + len);
    return out;
}

/* Returns a malloc'd buffer of len - NONCE_LEN - TAG_LEN bytes, or NULL when the tag does not match. */
static unsigned char *open_sealed(const char *key, size_t key_len, const unsigned char *data, size_t len, size_t *out_len) {
    unsigned char enc_key[32], mac_key[32], tag[32];
    unsigned char *out;
    unsigned char diff = 0;
    size_t i, body;
    if (len < NONCE_LEN + TAG_LEN) return NULL;
    body = len - NONCE_LEN - TAG_LEN;
    derive("enc:", key, key_len, enc_key);
    derive("mac:", key, key_len, mac_key);
    hmac_sha256(mac_key, 32, data, NONCE_LEN + body, tag);
    for (i = 0; i < TAG_LEN; i++) diff |= tag[i] ^ data[NONCE_LEN + body + i];
    if (diff != 0) return NULL;
    out = (unsigned char *) malloc(body + 1);
    xor_keystream(enc_key, data, data + NONCE_LEN, out, body);
    *out_len = body;
    return out;
}

static jbyteArray to_java_bytes(JNIEnv *env, const unsigned char *data, size_t len) {
    jbyteArray array = (*env)->NewByteArray(env, (jsize) len);
    if (array != NULL) (*env)->SetByteArrayRegion(env, array, 0, (jsize) len, (const jbyte *) data);
    return array;
}

static int require_setup(JNIEnv *env) {
    if (the_object == NULL || !the_object->setup) {
        throw_error(env, "DXSafe.setup() must be call");
        return 0;
    }
    return 1;
}

static void sign_hex(const char *key, size_t key_len, JNIEnv *env, jbyteArray message, char hex[65]) {
    jsize len = message == NULL ? 0 : (*env)->GetArrayLength(env, message);
    jbyte *bytes = message == NULL ? NULL : (*env)->GetByteArrayElements(env, message, NULL);
    unsigned char mac[32];
    hmac_sha256(key, key_len, bytes, (size_t) len, mac);
    if (bytes != NULL) (*env)->ReleaseByteArrayElements(env, message, bytes, JNI_ABORT);
    to_hex(mac, 32, hex);
}

/* Reads the whole stream through InputStream.read(byte[]); returns a malloc'd buffer. */
static unsigned char *read_stream(JNIEnv *env, jobject stream, size_t *out_len) {
    jclass cls = (*env)->GetObjectClass(env, stream);
    jmethodID read = (*env)->GetMethodID(env, cls, "read", "([B)I");
    jbyteArray chunk = (*env)->NewByteArray(env, 8192);
    size_t len = 0, cap = 8192;
    unsigned char *data = (unsigned char *) malloc(cap);
    for (;;) {
        jint n = (*env)->CallIntMethod(env, stream, read, chunk);
        if ((*env)->ExceptionCheck(env)) {
            free(data);
            return NULL;
        }
        if (n < 0) break;
        if (len + (size_t) n > cap) {
            while (len + (size_t) n > cap) cap *= 2;
            data = (unsigned char *) realloc(data, cap);
        }
        (*env)->GetByteArrayRegion(env, chunk, 0, n, (jbyte *) (data + len));
        len += (size_t) n;
    }
    *out_len = len;
    return data;
}

static unsigned char *read_and_open(JNIEnv *env, jstring keyname, jobject fis, size_t *plain_len) {
    size_t key_len, len;
    char *key;
    unsigned char *data, *plain;
    if (!require_setup(env)) return NULL;
    if (fis == NULL) {
        throw_error(env, "stream is null");
        return NULL;
    }
    key = key_for(env, keyname, &key_len);
    if (key == NULL) return NULL;
    data = read_stream(env, fis, &len);
    if (data == NULL) {
        free(key);
        return NULL;
    }
    plain = open_sealed(key, key_len, data, len, plain_len);
    free(key);
    free(data);
    if (plain == NULL) throw_error(env, "decrypt failed: wrong key or damaged data");
    return plain;
}

JNIEXPORT jlong JNICALL
Java_com_obrevo_mobile_safe_DXSafe_createObjectNative(JNIEnv *env, jclass cls) {
    if (the_object == NULL) {
        the_object = (dxsafe_object *) calloc(1, sizeof(dxsafe_object));
    }
    return the_object == NULL ? -1 : (jlong) (intptr_t) the_object;
}

JNIEXPORT jboolean JNICALL
Java_com_obrevo_mobile_safe_DXSafe_setupNative(JNIEnv *env, jclass cls, jlong cookie) {
    jclass app_context;
    jfieldID field;
    jobject context;
    dxsafe_object *object = (dxsafe_object *) (intptr_t) cookie;
    if (cookie == -1 || object == NULL) return JNI_FALSE;
    app_context = (*env)->FindClass(env, "com/obrevo/mobile/safe/internal/AppContext");
    if (app_context == NULL) return JNI_FALSE;
    field = (*env)->GetStaticFieldID(env, app_context, "context", "Landroid/content/Context;");
    if (field == NULL) return JNI_FALSE;
    context = (*env)->GetStaticObjectField(env, app_context, field);
    object->setup = context != NULL;
    return object->setup ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT jboolean JNICALL
Java_com_obrevo_mobile_safe_DXSafe_isSetupNative(JNIEnv *env, jclass cls, jlong cookie) {
    dxsafe_object *object = (dxsafe_object *) (intptr_t) cookie;
    return cookie != -1 && object != NULL && object->setup ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT jstring JNICALL
Java_com_obrevo_mobile_safe_DXSafe_signNative(JNIEnv *env, jclass cls, jlong cookie, jstring keyname, jbyteArray message) {
    size_t key_len;
    char hex[65];
    char *key = key_for(env, keyname, &key_len);
    if (key == NULL) return NULL;
    sign_hex(key, key_len, env, message, hex);
    free(key);
    return (*env)->NewStringUTF(env, hex);
}

JNIEXPORT jboolean JNICALL
Java_com_obrevo_mobile_safe_DXSafe_verifyNative(JNIEnv *env, jclass cls, jlong cookie, jstring keyname, jbyteArray message, jstring signature) {
    size_t key_len, i;
    char hex[65];
    const char *given;
    unsigned char diff = 0;
    char *key;
    if (signature == NULL) return JNI_FALSE;
    key = key_for(env, keyname, &key_len);
    if (key == NULL) return JNI_FALSE;
    sign_hex(key, key_len, env, message, hex);
    free(key);
    given = (*env)->GetStringUTFChars(env, signature, NULL);
    if (strlen(given) != 64) {
        diff = 1;
    } else {
        for (i = 0; i < 64; i++) diff |= (unsigned char) (hex[i] ^ given[i]);
    }
    (*env)->ReleaseStringUTFChars(env, signature, given);
    return diff == 0 ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT jbyteArray JNICALL
Java_com_obrevo_mobile_safe_DXSafe_encryptNative(JNIEnv *env, jclass cls, jlong cookie, jstring keyname, jbyteArray data) {
    size_t key_len;
    jsize len;
    jbyte *bytes;
    unsigned char *sealed;
    jbyteArray result;
    char *key;
    if (data == NULL) {
        throw_error(env, "data is null");
        return NULL;
    }
    key = key_for(env, keyname, &key_len);
    if (key == NULL) return NULL;
    len = (*env)->GetArrayLength(env, data);
    bytes = (*env)->GetByteArrayElements(env, data, NULL);
    sealed = seal(key, key_len, (const unsigned char *) bytes, (size_t) len);
    (*env)->ReleaseByteArrayElements(env, data, bytes, JNI_ABORT);
    result = to_java_bytes(env, sealed, (size_t) len + NONCE_LEN + TAG_LEN);
    free(sealed);
    free(key);
    return result;
}

JNIEXPORT jbyteArray JNICALL
Java_com_obrevo_mobile_safe_DXSafe_decryptNative(JNIEnv *env, jclass cls, jlong cookie, jstring keyname, jbyteArray data) {
    size_t key_len, plain_len = 0;
    jsize len;
    jbyte *bytes;
    unsigned char *plain;
    jbyteArray result;
    char *key;
    if (data == NULL) {
        throw_error(env, "data is null");
        return NULL;
    }
    key = key_for(env, keyname, &key_len);
    if (key == NULL) return NULL;
    len = (*env)->GetArrayLength(env, data);
    bytes = (*env)->GetByteArrayElements(env, data, NULL);
    plain = open_sealed(key, key_len, (const unsigned char *) bytes, (size_t) len, &plain_len);
    (*env)->ReleaseByteArrayElements(env, data, bytes, JNI_ABORT);
    free(key);
    if (plain == NULL) {
        throw_error(env, "decrypt failed: wrong key or damaged data");
        return NULL;
    }
    result = to_java_bytes(env, plain, plain_len);
    free(plain);
    return result;
}

JNIEXPORT jbyteArray JNICALL
Java_com_obrevo_mobile_safe_DXSafe_readFile(JNIEnv *env, jclass cls, jstring keyname, jobject fis) {
    size_t plain_len = 0;
    jbyteArray result;
    unsigned char *plain = read_and_open(env, keyname, fis, &plain_len);
    if (plain == NULL) return NULL;
    result = to_java_bytes(env, plain, plain_len);
    free(plain);
    return result;
}

JNIEXPORT jobject JNICALL
Java_com_obrevo_mobile_safe_DXSafe_getFileStream(JNIEnv *env, jclass cls, jstring keyname, jobject fis) {
    jclass stream_class;
    jmethodID constructor;
    jbyteArray bytes = Java_com_obrevo_mobile_safe_DXSafe_readFile(env, cls, keyname, fis);
    if (bytes == NULL) return NULL;
    stream_class = (*env)->FindClass(env, "java/io/ByteArrayInputStream");
    constructor = (*env)->GetMethodID(env, stream_class, "<init>", "([B)V");
    return (*env)->NewObject(env, stream_class, constructor, bytes);
}

JNIEXPORT void JNICALL
Java_com_obrevo_mobile_safe_DXSafe_writeFile(JNIEnv *env, jclass cls, jstring keyname, jbyteArray src, jobject fos) {
    jclass stream_class;
    jmethodID write;
    jbyteArray sealed;
    if (!require_setup(env)) return;
    if (fos == NULL) {
        throw_error(env, "stream is null");
        return;
    }
    sealed = Java_com_obrevo_mobile_safe_DXSafe_encryptNative(env, cls, (jlong) (intptr_t) the_object, keyname, src);
    if (sealed == NULL) return;
    stream_class = (*env)->GetObjectClass(env, fos);
    write = (*env)->GetMethodID(env, stream_class, "write", "([B)V");
    (*env)->CallVoidMethod(env, fos, write, sealed);
}
