/*
 * Stand-in for the app's native TCP library (libcsimpletcp), which can't be had here. It implements
 * the five natives of com.netease.cc.common.tcp.TCPNativeInterface over a plain socket, and calls
 * back handleRc4KeyMessage / handleMessage / onStatusChange as the Java side expects.
 *
 * Framing on the socket (shared with the stand-in server, stubs/server/java/standin/TcpLink.java):
 *   u32 little-endian length of what follows, u8 flags, then the packet Java hands to send().
 *   flags bit0: the packet is RC4-encrypted. Each direction keeps one RC4 keystream, started by
 *   setRc4Key and advanced only by encrypted packets.
 * Status codes: 0 connected, 1 closed (also after disconnect), 2 connect failed.
 * One link at a time: connect while an attempt or a link is under way does nothing.
 */
#include <jni.h>
#include <arpa/inet.h>
#include <errno.h>
#include <netdb.h>
#include <pthread.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/socket.h>
#include <unistd.h>

typedef struct {
    unsigned char s[256];
    int i, j;
} rc4_state;

static JavaVM *jvm;
static int sock = -1;
static volatile int connected;
static int busy;  /* one link at a time: a connect attempt or a connection is under way */
static int keyed;
static rc4_state send_rc4, recv_rc4;
static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static pthread_mutex_t send_lock = PTHREAD_MUTEX_INITIALIZER;

typedef struct {
    char host[256];
    int port;
    int attempts;
    jobject target;
} connect_args;

static void rc4_init(rc4_state *st, const unsigned char *key, int len) {
    int i, j = 0;
    for (i = 0; i < 256; i++) st->s[i] = (unsigned char) i;
    for (i = 0; i < 256; i++) {
        unsigned char t;
        j = (j + st->s[i] + key[i % len]) & 255;
        t = st->s[i]; st->s[i] = st->s[j]; st->s[j] = t;
    }
    st->i = st->j = 0;
}

static void rc4_apply(rc4_state *st, unsigned char *buf, int len) {
    int n;
    for (n = 0; n < len; n++) {
        unsigned char t;
        st->i = (st->i + 1) & 255;
        st->j = (st->j + st->s[st->i]) & 255;
        t = st->s[st->i]; st->s[st->i] = st->s[st->j]; st->s[st->j] = t;
        buf[n] ^= st->s[(st->s[st->i] + st->s[st->j]) & 255];
    }
}

static JNIEnv *attach(void) {
    JNIEnv *env = NULL;
    (*jvm)->AttachCurrentThread(jvm, (void **) &env, NULL);
    return env;
}

static void report_status(JNIEnv *env, jobject obj, int status, int code) {
    jclass cls = (*env)->GetObjectClass(env, obj);
    jmethodID m = (*env)->GetMethodID(env, cls, "onStatusChange", "(III)V");
    (*env)->CallVoidMethod(env, obj, m, status, code, 0);
    if ((*env)->ExceptionCheck(env)) (*env)->ExceptionClear(env);
    (*env)->DeleteLocalRef(env, cls);
}

static int read_fully(int fd, unsigned char *buf, int len) {
    int got = 0;
    while (got < len) {
        ssize_t n = recv(fd, buf + got, len - got, 0);
        if (n <= 0) return -1;
        got += (int) n;
    }
    return 0;
}

static int write_fully(int fd, const unsigned char *buf, int len) {
    int sent = 0;
    while (sent < len) {
        ssize_t n = send(fd, buf + sent, len - sent, MSG_NOSIGNAL);
        if (n <= 0) return -1;
        sent += (int) n;
    }
    return 0;
}

static void deliver(JNIEnv *env, jobject obj, unsigned char *packet, int len) {
    jclass cls = (*env)->GetObjectClass(env, obj);
    jbyteArray arr = (*env)->NewByteArray(env, len);
    (*env)->SetByteArrayRegion(env, arr, 0, len, (const jbyte *) packet);
    if (!keyed) {
        jmethodID rc4 = (*env)->GetMethodID(env, cls, "handleRc4KeyMessage", "([BI)Z");
        (*env)->CallBooleanMethod(env, obj, rc4, arr, len);
        if ((*env)->ExceptionCheck(env)) (*env)->ExceptionClear(env);
    }
    jmethodID handle = (*env)->GetMethodID(env, cls, "handleMessage", "([BI)V");
    (*env)->CallVoidMethod(env, obj, handle, arr, len);
    if ((*env)->ExceptionCheck(env)) (*env)->ExceptionClear(env);
    (*env)->DeleteLocalRef(env, arr);
    (*env)->DeleteLocalRef(env, cls);
}

static int open_socket(const char *host, int port) {
    struct addrinfo hints, *res = NULL;
    char portstr[16];
    int fd;
    memset(&hints, 0, sizeof hints);
    hints.ai_family = AF_INET;
    hints.ai_socktype = SOCK_STREAM;
    snprintf(portstr, sizeof portstr, "%d", port);
    if (getaddrinfo(host, portstr, &hints, &res) != 0 || res == NULL) return -1;
    fd = socket(res->ai_family, res->ai_socktype, res->ai_protocol);
    if (fd >= 0 && connect(fd, res->ai_addr, res->ai_addrlen) != 0) {
        close(fd);
        fd = -1;
    }
    freeaddrinfo(res);
    return fd;
}

static void *reader(void *p) {
    connect_args *args = (connect_args *) p;
    JNIEnv *env = attach();
    int fd = -1, attempt;
    for (attempt = 0; attempt < (args->attempts > 0 ? args->attempts : 1) && fd < 0; attempt++) {
        fd = open_socket(args->host, args->port);
    }
    if (fd < 0) {
        pthread_mutex_lock(&lock);
        busy = 0;
        pthread_mutex_unlock(&lock);
        report_status(env, args->target, 2, errno);
    } else {
        pthread_mutex_lock(&lock);
        sock = fd;
        keyed = 0;
        connected = 1;
        pthread_mutex_unlock(&lock);
        report_status(env, args->target, 0, 0);
        for (;;) {
            unsigned char head[5];
            uint32_t len;
            unsigned char *packet;
            if (read_fully(fd, head, 5) != 0) break;
            len = head[0] | (head[1] << 8) | (head[2] << 16) | ((uint32_t) head[3] << 24);
            if (len < 1 || len > 16 * 1024 * 1024) break;
            len -= 1;
            packet = (unsigned char *) malloc(len ? len : 1);
            if (read_fully(fd, packet, (int) len) != 0) {
                free(packet);
                break;
            }
            if (head[4] & 1) rc4_apply(&recv_rc4, packet, (int) len);
            deliver(env, args->target, packet, (int) len);
            free(packet);
        }
        pthread_mutex_lock(&lock);
        if (sock == fd) {
            sock = -1;
            connected = 0;
        }
        busy = 0;
        pthread_mutex_unlock(&lock);
        close(fd);
        report_status(env, args->target, 1, 0);
    }
    (*env)->DeleteGlobalRef(env, args->target);
    free(args);
    (*jvm)->DetachCurrentThread(jvm);
    return NULL;
}

JNIEXPORT void JNICALL Java_com_netease_cc_common_tcp_TCPNativeInterface_connect(JNIEnv *env, jobject self, jstring ip, jint port, jint maxFailedTime) {
    pthread_t thread;
    connect_args *args;
    const char *host;
    pthread_mutex_lock(&lock);
    if (busy) {  /* the attempt under way reports its own status */
        pthread_mutex_unlock(&lock);
        return;
    }
    busy = 1;
    pthread_mutex_unlock(&lock);
    args = (connect_args *) calloc(1, sizeof(connect_args));
    host = (*env)->GetStringUTFChars(env, ip, NULL);
    (*env)->GetJavaVM(env, &jvm);
    strncpy(args->host, host, sizeof(args->host) - 1);
    (*env)->ReleaseStringUTFChars(env, ip, host);
    args->port = port;
    args->attempts = maxFailedTime;
    args->target = (*env)->NewGlobalRef(env, self);
    pthread_create(&thread, NULL, reader, args);
    pthread_detach(thread);
}

static void *report_closed(void *p) {
    JNIEnv *env = attach();
    jobject obj = (jobject) p;
    report_status(env, obj, 1, 0);
    (*env)->DeleteGlobalRef(env, obj);
    (*jvm)->DetachCurrentThread(jvm);
    return NULL;
}

JNIEXPORT void JNICALL Java_com_netease_cc_common_tcp_TCPNativeInterface_disconnect(JNIEnv *env, jobject self) {
    int was_open;
    pthread_mutex_lock(&lock);
    was_open = sock >= 0;
    if (was_open) shutdown(sock, SHUT_RDWR);  /* the reader sees the end and reports status 1 */
    connected = 0;
    pthread_mutex_unlock(&lock);
    if (!was_open) {
        pthread_t thread;
        (*env)->GetJavaVM(env, &jvm);
        pthread_create(&thread, NULL, report_closed, (*env)->NewGlobalRef(env, self));
        pthread_detach(thread);
    }
}

JNIEXPORT void JNICALL Java_com_netease_cc_common_tcp_TCPNativeInterface_send(JNIEnv *env, jobject self, jbyteArray data, jint len) {
    int fd;
    unsigned char *frame;
    uint32_t total = (uint32_t) len + 1;
    pthread_mutex_lock(&lock);
    fd = sock;
    pthread_mutex_unlock(&lock);
    if (fd < 0) return;
    frame = (unsigned char *) malloc(len + 5);
    frame[0] = total & 255;
    frame[1] = (total >> 8) & 255;
    frame[2] = (total >> 16) & 255;
    frame[3] = (total >> 24) & 255;
    (*env)->GetByteArrayRegion(env, data, 0, len, (jbyte *) (frame + 5));
    pthread_mutex_lock(&send_lock);
    frame[4] = keyed ? 1 : 0;
    if (keyed) rc4_apply(&send_rc4, frame + 5, len);
    write_fully(fd, frame, len + 5);
    pthread_mutex_unlock(&send_lock);
    free(frame);
}

JNIEXPORT jboolean JNICALL Java_com_netease_cc_common_tcp_TCPNativeInterface_isConnected(JNIEnv *env, jobject self) {
    return connected ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT void JNICALL Java_com_netease_cc_common_tcp_TCPNativeInterface_setRc4Key(JNIEnv *env, jobject self, jbyteArray key, jint len) {
    unsigned char buf[256];
    if (len <= 0) return;
    if (len > 256) len = 256;
    (*env)->GetByteArrayRegion(env, key, 0, len, (jbyte *) buf);
    pthread_mutex_lock(&send_lock);
    rc4_init(&send_rc4, buf, len);
    rc4_init(&recv_rc4, buf, len);
    keyed = 1;
    pthread_mutex_unlock(&send_lock);
}
