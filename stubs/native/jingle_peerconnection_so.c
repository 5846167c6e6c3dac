/*
 * Stand-in for the native WebRTC library libjingle_peerconnection_so.so that
 * com.evdedex.coapp.webrtc.CoAppRTCClient loads with System.loadLibrary("jingle_peerconnection_so").
 * Of that library the app calls only CoAppRTCClient.sendSignal, which hands a signalling message
 * (SDP answer or ICE candidate, as JSON) to the co-app core for the remote peer. The stand-in keeps
 * the messages it is given (read back by com.prilevan.stubs.CoAppAgent in tests) and loops the
 * remote peer's part back: an answer is followed, on the signalling thread, by the remote peer's
 * ICE candidate through CoAppRTCClient._handleRemotePeerSignal.
 */
#include <jni.h>
#include <pthread.h>
#include <stdlib.h>
#include <string.h>

#define MAX_SIGNALS 64

static char *signals[MAX_SIGNALS];
static int signal_count = 0;
static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static JavaVM *java_vm = NULL;
static jclass rtc_class = NULL;

static void *send_remote_candidate(void *unused) {
    JNIEnv *env;
    jmethodID m;
    jstring s;
    if ((*java_vm)->AttachCurrentThread(java_vm, (void **) &env, NULL) != JNI_OK) {
        return NULL;
    }
    m = (*env)->GetStaticMethodID(env, rtc_class, "_handleRemotePeerSignal", "(Ljava/lang/String;)V");
    if (m != NULL) {
        s = (*env)->NewStringUTF(env, "{\"sdpMid\":\"0\",\"sdpMLineIndex\":0,"
                                      "\"candidate\":\"candidate:2 1 udp 2122260223 127.0.0.1 50000 typ host\"}");
        (*env)->CallStaticVoidMethod(env, rtc_class, m, s);
    }
    if ((*env)->ExceptionCheck(env)) {
        (*env)->ExceptionDescribe(env);
        (*env)->ExceptionClear(env);
    }
    (*java_vm)->DetachCurrentThread(java_vm);
    return NULL;
}

/* Keeps the last MAX_SIGNALS messages, oldest dropped first. */
JNIEXPORT void JNICALL Java_com_evdedex_coapp_webrtc_CoAppRTCClient_sendSignal(JNIEnv *env, jobject self, jstring jsonRawData) {
    const char *chars;
    int answer;
    pthread_t thread;
    if (jsonRawData == NULL) {
        return;
    }
    chars = (*env)->GetStringUTFChars(env, jsonRawData, NULL);
    if (chars == NULL) {
        return;
    }
    answer = strstr(chars, "\"type\":\"answer\"") != NULL;
    pthread_mutex_lock(&lock);
    if (signal_count == MAX_SIGNALS) {
        free(signals[0]);
        memmove(signals, signals + 1, sizeof(signals[0]) * (MAX_SIGNALS - 1));
        signal_count--;
    }
    signals[signal_count++] = strdup(chars);
    pthread_mutex_unlock(&lock);
    (*env)->ReleaseStringUTFChars(env, jsonRawData, chars);
    if (answer) {
        if (rtc_class == NULL) {
            (*env)->GetJavaVM(env, &java_vm);
            rtc_class = (*env)->NewGlobalRef(env, (*env)->GetObjectClass(env, self));
        }
        if (pthread_create(&thread, NULL, send_remote_candidate, NULL) == 0) {
            pthread_detach(thread);
        }
    }
}

/* The messages the app signalled so far, oldest first (com.prilevan.stubs.CoAppAgent, tests). */
JNIEXPORT jobjectArray JNICALL Java_com_prilevan_stubs_CoAppAgent_signals(JNIEnv *env, jclass agent) {
    jobjectArray out;
    int i;
    pthread_mutex_lock(&lock);
    out = (*env)->NewObjectArray(env, signal_count, (*env)->FindClass(env, "java/lang/String"), NULL);
    for (i = 0; i < signal_count; i++) {
        jstring s = (*env)->NewStringUTF(env, signals[i]);
        (*env)->SetObjectArrayElement(env, out, i, s);
        (*env)->DeleteLocalRef(env, s);
    }
    pthread_mutex_unlock(&lock);
    return out;
}
