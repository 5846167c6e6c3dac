/*
 * Stand-in for the native WebRTC library libjingle_peerconnection_so.so that
 * com.evdedex.coapp.webrtc.CoAppRTCClient loads with System.loadLibrary("jingle_peerconnection_so").
 * Of that library the app calls only CoAppRTCClient.sendSignal, which hands a signalling message
 * (SDP answer or ICE candidate, as JSON) to the co-app core for the remote peer. There is no
 * remote peer here: the stand-in keeps the messages it is given.
 */
#include <jni.h>
#include <stdlib.h>
#include <string.h>

#define MAX_SIGNALS 64

static char *signals[MAX_SIGNALS];
static int signal_count = 0;

/* Keeps the last MAX_SIGNALS messages, oldest dropped first. */
JNIEXPORT void JNICALL Java_com_evdedex_coapp_webrtc_CoAppRTCClient_sendSignal(JNIEnv *env, jobject self, jstring jsonRawData) {
    const char *chars;
    if (jsonRawData == NULL) {
        return;
    }
    chars = (*env)->GetStringUTFChars(env, jsonRawData, NULL);
    if (chars == NULL) {
        return;
    }
    if (signal_count == MAX_SIGNALS) {
        free(signals[0]);
        memmove(signals, signals + 1, sizeof(signals[0]) * (MAX_SIGNALS - 1));
        signal_count--;
    }
    signals[signal_count++] = strdup(chars);
    (*env)->ReleaseStringUTFChars(env, jsonRawData, chars);
}
