/*
 * Stand-in for the app's native RTMP library libRtrmDump.so: the JNI side of
 * com.jalvebex.miroro.rtmpdump.RTMPDump. It hands the RTMP connection, handshake, publish and
 * packets on to Debian's librtmp (librtmp-dev) and builds the FLV audio/video tags itself:
 *
 *   initRTMP(type)          a fresh RTMP session (type 0 normal, 1 bandwidth test: same here)
 *   connectServer(url)      connect + publish; then rtmpCallbackFromNative(url written with the
 *                           server's IP address, that IP address)
 *   _sendHeader(data, type, length)
 *                           type 1: AAC AudioSpecificConfig -> AAC sequence header;
 *                           type 0 (landscape) / 2 (portrait): H.264 SPS+PPS (Annex-B) ->
 *                           onMetaData (with "orientation") + AVC sequence header
 *   _sendData(data, type, length, timestampMs, extra)
 *                           type 1: one raw AAC frame; otherwise an Annex-B H.264 access unit
 *                           (sent length-prefixed, key frame when it holds an IDR slice)
 *   nativeGetSendFeedback() [bytes sent since connect, microseconds spent sending]
 *   _disconnect()
 *
 * Return codes: 0 ok, 110 send timed out (Java reconnects and resends the headers), -1 not
 * connected, any other value an errno of the failed send.
 */
#include <jni.h>
#include <errno.h>
#include <stdlib.h>
#include <string.h>
#include <sys/time.h>
#include <sys/socket.h>
#include <netinet/in.h>
#include <arpa/inet.h>
#include <librtmp/rtmp.h>
#include <librtmp/amf.h>
#include <librtmp/log.h>

#define CHANNEL_SOURCE 0x04
#define ERROR_TIMEOUT 110

static RTMP *rtmp = NULL;
static char *rtmp_url = NULL;
static jlong bytes_sent = 0;
static jlong send_time_us = 0;

static void close_session(void) {
    if (rtmp != NULL) {
        RTMP_Close(rtmp);
        RTMP_Free(rtmp);
        rtmp = NULL;
    }
    if (rtmp_url != NULL) {
        free(rtmp_url);
        rtmp_url = NULL;
    }
}

static jlong now_us(void) {
    struct timeval tv;
    gettimeofday(&tv, NULL);
    return (jlong) tv.tv_sec * 1000000 + tv.tv_usec;
}

static int send_packet(int type, const unsigned char *body, uint32_t size, uint32_t timestamp) {
    RTMPPacket packet;
    int ok;
    jlong start;
    if (rtmp == NULL || !RTMP_IsConnected(rtmp)) return -1;
    if (!RTMPPacket_Alloc(&packet, size)) return ENOMEM;
    RTMPPacket_Reset(&packet);
    packet.m_packetType = (uint8_t) type;
    packet.m_nChannel = CHANNEL_SOURCE;
    packet.m_headerType = RTMP_PACKET_SIZE_LARGE;
    packet.m_nTimeStamp = timestamp;
    packet.m_hasAbsTimestamp = 0;
    packet.m_nInfoField2 = rtmp->m_stream_id;
    packet.m_nBodySize = size;
    memcpy(packet.m_body, body, size);
    start = now_us();
    errno = 0;
    ok = RTMP_SendPacket(rtmp, &packet, FALSE);
    send_time_us += now_us() - start;
    RTMPPacket_Free(&packet);
    if (ok) {
        bytes_sent += size;
        return 0;
    }
    if (errno == ETIMEDOUT || errno == EAGAIN || errno == EWOULDBLOCK) return ERROR_TIMEOUT;
    return errno != 0 ? errno : -2;
}

/* Finds the next 00 00 01 start code at or after from; returns its index or len. */
static size_t next_start_code(const unsigned char *p, size_t len, size_t from) {
    size_t i;
    for (i = from; i + 3 <= len; i++) {
        if (p[i] == 0 && p[i + 1] == 0 && p[i + 2] == 1) return i;
    }
    return len;
}

/*
 * Calls visit(nal, nal_len) for every NAL unit of an Annex-B buffer (3- or 4-byte start codes);
 * a buffer without start codes counts as one NAL unit.
 */
typedef void (*nal_visitor)(const unsigned char *nal, size_t len, void *state);

static void for_each_nal(const unsigned char *p, size_t len, nal_visitor visit, void *state) {
    size_t start = next_start_code(p, len, 0);
    if (start == len) {
        if (len > 0) visit(p, len, state);
        return;
    }
    while (start < len) {
        size_t begin = start + 3, end = next_start_code(p, len, begin), nal_end = end;
        /* a 4-byte start code leaves a zero at the end of the previous unit */
        while (nal_end > begin && end < len && p[nal_end - 1] == 0) nal_end--;
        if (nal_end > begin) visit(p + begin, nal_end - begin, state);
        start = end;
    }
}

typedef struct {
    const unsigned char *sps, *pps;
    size_t sps_len, pps_len;
} parameter_sets;

static void find_parameter_sets(const unsigned char *nal, size_t len, void *state) {
    parameter_sets *sets = (parameter_sets *) state;
    int type = nal[0] & 0x1f;
    if (type == 7 && sets->sps == NULL) {
        sets->sps = nal;
        sets->sps_len = len;
    } else if (type == 8 && sets->pps == NULL) {
        sets->pps = nal;
        sets->pps_len = len;
    }
}

typedef struct {
    unsigned char *out;
    size_t used;
    int key_frame;
} access_unit;

static void append_nal(const unsigned char *nal, size_t len, void *state) {
    access_unit *unit = (access_unit *) state;
    int type = nal[0] & 0x1f;
    if (type == 7 || type == 8 || type == 9) return; /* parameter sets go in the header, AUDs nowhere */
    if (type == 5) unit->key_frame = 1;
    unit->out[unit->used++] = (unsigned char) (len >> 24);
    unit->out[unit->used++] = (unsigned char) (len >> 16);
    unit->out[unit->used++] = (unsigned char) (len >> 8);
    unit->out[unit->used++] = (unsigned char) len;
    memcpy(unit->out + unit->used, nal, len);
    unit->used += len;
}

static int send_metadata(int portrait) {
    char body[256], *p = body, *end = body + sizeof(body);
    AVal set_data_frame = AVC("@setDataFrame"), on_meta_data = AVC("onMetaData");
    AVal video_codec = AVC("videocodecid"), audio_codec = AVC("audiocodecid");
    AVal orientation = AVC("orientation");
    AVal landscape_value = AVC("landscape"), portrait_value = AVC("portrait");
    p = AMF_EncodeString(p, end, &set_data_frame);
    p = AMF_EncodeString(p, end, &on_meta_data);
    *p++ = AMF_OBJECT;
    p = AMF_EncodeNamedNumber(p, end, &video_codec, 7.0);
    p = AMF_EncodeNamedNumber(p, end, &audio_codec, 10.0);
    p = AMF_EncodeNamedString(p, end, &orientation, portrait ? &portrait_value : &landscape_value);
    *p++ = 0;
    *p++ = 0;
    *p++ = AMF_OBJECT_END;
    return send_packet(RTMP_PACKET_TYPE_INFO, (unsigned char *) body, (uint32_t) (p - body), 0);
}

static int send_audio_header(const unsigned char *config, size_t len) {
    unsigned char *body = (unsigned char *) malloc(len + 2);
    int result;
    body[0] = 0xAF; /* AAC, 44 kHz, 16 bit, stereo: the flags FLV prescribes for AAC */
    body[1] = 0x00; /* sequence header */
    memcpy(body + 2, config, len);
    result = send_packet(RTMP_PACKET_TYPE_AUDIO, body, (uint32_t) (len + 2), 0);
    free(body);
    return result;
}

static int send_video_header(const unsigned char *config, size_t len, int portrait) {
    parameter_sets sets;
    unsigned char *body;
    size_t i = 0;
    int result;
    memset(&sets, 0, sizeof(sets));
    for_each_nal(config, len, find_parameter_sets, &sets);
    if (sets.sps == NULL || sets.pps == NULL || sets.sps_len < 4) return EINVAL;
    result = send_metadata(portrait);
    if (result != 0) return result;
    body = (unsigned char *) malloc(16 + sets.sps_len + sets.pps_len);
    body[i++] = 0x17; /* key frame, AVC */
    body[i++] = 0x00; /* sequence header */
    body[i++] = 0x00;
    body[i++] = 0x00;
    body[i++] = 0x00;
    body[i++] = 0x01; /* AVCDecoderConfigurationRecord version */
    body[i++] = sets.sps[1];
    body[i++] = sets.sps[2];
    body[i++] = sets.sps[3];
    body[i++] = 0xFF; /* 4-byte NAL lengths */
    body[i++] = 0xE1; /* one SPS */
    body[i++] = (unsigned char) (sets.sps_len >> 8);
    body[i++] = (unsigned char) sets.sps_len;
    memcpy(body + i, sets.sps, sets.sps_len);
    i += sets.sps_len;
    body[i++] = 0x01; /* one PPS */
    body[i++] = (unsigned char) (sets.pps_len >> 8);
    body[i++] = (unsigned char) sets.pps_len;
    memcpy(body + i, sets.pps, sets.pps_len);
    i += sets.pps_len;
    result = send_packet(RTMP_PACKET_TYPE_VIDEO, body, (uint32_t) i, 0);
    free(body);
    return result;
}

static int send_audio_frame(const unsigned char *frame, size_t len, uint32_t timestamp) {
    unsigned char *body = (unsigned char *) malloc(len + 2);
    int result;
    body[0] = 0xAF;
    body[1] = 0x01; /* raw AAC frame */
    memcpy(body + 2, frame, len);
    result = send_packet(RTMP_PACKET_TYPE_AUDIO, body, (uint32_t) (len + 2), timestamp);
    free(body);
    return result;
}

static int send_video_frame(const unsigned char *frame, size_t len, uint32_t timestamp) {
    access_unit unit;
    int result;
    unit.out = (unsigned char *) malloc(len * 2 + 16);
    unit.used = 5;
    unit.key_frame = 0;
    for_each_nal(frame, len, append_nal, &unit);
    if (unit.used == 5) {
        free(unit.out);
        return 0; /* nothing but parameter sets: already sent with the header */
    }
    unit.out[0] = unit.key_frame ? 0x17 : 0x27;
    unit.out[1] = 0x01; /* NAL units */
    unit.out[2] = 0x00; /* composition time 0 */
    unit.out[3] = 0x00;
    unit.out[4] = 0x00;
    result = send_packet(RTMP_PACKET_TYPE_VIDEO, unit.out, (uint32_t) unit.used, timestamp);
    free(unit.out);
    return result;
}

static void notify_server_resolved(JNIEnv *env, jobject thiz, const char *url) {
    struct sockaddr_storage address;
    socklen_t address_len = sizeof(address);
    char ip[INET6_ADDRSTRLEN] = "";
    char *ip_url;
    const char *host_start;
    size_t host_len = (size_t) rtmp->Link.hostname.av_len;
    jclass cls;
    jmethodID callback;
    jstring j_ip_url, j_ip;

    if (getpeername(RTMP_Socket(rtmp), (struct sockaddr *) &address, &address_len) != 0) return;
    if (address.ss_family == AF_INET) {
        inet_ntop(AF_INET, &((struct sockaddr_in *) &address)->sin_addr, ip, sizeof(ip));
    } else if (address.ss_family == AF_INET6) {
        inet_ntop(AF_INET6, &((struct sockaddr_in6 *) &address)->sin6_addr, ip, sizeof(ip));
    }
    if (ip[0] == 0) return;

    /* the URL with its host written as the IP address */
    ip_url = (char *) malloc(strlen(url) + strlen(ip) + 1);
    host_start = host_len > 0 ? strstr(url, "://") : NULL;
    if (host_start != NULL && strncmp(host_start + 3, rtmp->Link.hostname.av_val, host_len) == 0) {
        size_t prefix = (size_t) (host_start + 3 - url);
        memcpy(ip_url, url, prefix);
        strcpy(ip_url + prefix, ip);
        strcat(ip_url, host_start + 3 + host_len);
    } else {
        strcpy(ip_url, url);
    }

    cls = (*env)->GetObjectClass(env, thiz);
    callback = (*env)->GetMethodID(env, cls, "rtmpCallbackFromNative", "(Ljava/lang/String;Ljava/lang/String;)V");
    if (callback != NULL) {
        j_ip_url = (*env)->NewStringUTF(env, ip_url);
        j_ip = (*env)->NewStringUTF(env, ip);
        (*env)->CallVoidMethod(env, thiz, callback, j_ip_url, j_ip);
    }
    free(ip_url);
}

JNIEXPORT void JNICALL
Java_com_jalvebex_miroro_rtmpdump_RTMPDump_initRTMP(JNIEnv *env, jobject thiz, jint type) {
    close_session();
    RTMP_LogSetLevel(RTMP_LOGERROR);
    rtmp = RTMP_Alloc();
    if (rtmp != NULL) {
        RTMP_Init(rtmp);
    }
    bytes_sent = 0;
    send_time_us = 0;
}

JNIEXPORT jboolean JNICALL
Java_com_jalvebex_miroro_rtmpdump_RTMPDump_connectServer(JNIEnv *env, jobject thiz, jstring url) {
    const char *chars;
    if (rtmp == NULL || url == NULL) return JNI_FALSE;
    chars = (*env)->GetStringUTFChars(env, url, NULL);
    /* librtmp keeps pointers into the URL, so the copy lives as long as the session */
    if (rtmp_url != NULL) free(rtmp_url);
    rtmp_url = strdup(chars);
    (*env)->ReleaseStringUTFChars(env, url, chars);

    if (!RTMP_SetupURL(rtmp, rtmp_url)) return JNI_FALSE;
    RTMP_EnableWrite(rtmp);
    rtmp->Link.timeout = 10;
    if (!RTMP_Connect(rtmp, NULL) || !RTMP_ConnectStream(rtmp, 0)) {
        RTMP_Close(rtmp);
        return JNI_FALSE;
    }
    notify_server_resolved(env, thiz, rtmp_url);
    return JNI_TRUE;
}

JNIEXPORT jint JNICALL
Java_com_jalvebex_miroro_rtmpdump_RTMPDump__1sendHeader(JNIEnv *env, jobject thiz, jbyteArray data, jint type, jint length) {
    jbyte *bytes;
    jsize size;
    int result;
    if (rtmp == NULL || !RTMP_IsConnected(rtmp)) return -1;
    if (data == NULL) return EINVAL;
    size = (*env)->GetArrayLength(env, data);
    if (length < 0 || length > size) length = size;
    bytes = (*env)->GetByteArrayElements(env, data, NULL);
    if (type == 1) {
        result = send_audio_header((const unsigned char *) bytes, (size_t) length);
    } else {
        result = send_video_header((const unsigned char *) bytes, (size_t) length, type == 2);
    }
    (*env)->ReleaseByteArrayElements(env, data, bytes, JNI_ABORT);
    return result;
}

JNIEXPORT jint JNICALL
Java_com_jalvebex_miroro_rtmpdump_RTMPDump__1sendData(JNIEnv *env, jobject thiz, jbyteArray data, jint type, jint length, jlong timestamp, jint extra) {
    jbyte *bytes;
    jsize size;
    int result;
    if (rtmp == NULL || !RTMP_IsConnected(rtmp)) return -1;
    if (data == NULL) return EINVAL;
    size = (*env)->GetArrayLength(env, data);
    if (length < 0 || length > size) length = size;
    if (length == 0) return 0;
    bytes = (*env)->GetByteArrayElements(env, data, NULL);
    if (type == 1) {
        result = send_audio_frame((const unsigned char *) bytes, (size_t) length, (uint32_t) timestamp);
    } else {
        result = send_video_frame((const unsigned char *) bytes, (size_t) length, (uint32_t) timestamp);
    }
    (*env)->ReleaseByteArrayElements(env, data, bytes, JNI_ABORT);
    return result;
}

JNIEXPORT jlongArray JNICALL
Java_com_jalvebex_miroro_rtmpdump_RTMPDump_nativeGetSendFeedback(JNIEnv *env, jobject thiz) {
    jlong values[2];
    jlongArray result = (*env)->NewLongArray(env, 2);
    values[0] = bytes_sent;
    values[1] = send_time_us;
    if (result != NULL) (*env)->SetLongArrayRegion(env, result, 0, 2, values);
    return result;
}

JNIEXPORT void JNICALL
Java_com_jalvebex_miroro_rtmpdump_RTMPDump__1disconnect(JNIEnv *env, jobject thiz) {
    close_session();
}
