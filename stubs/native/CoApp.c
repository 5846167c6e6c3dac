/*
 * Stand-in for the native co-app core library libCoApp.so that com.evdedex.coapp.CoApp loads with
 * System.loadLibrary("CoApp"). The real library talks to the co-app server; this one keeps the
 * session in memory: the session description, the handshake, the pause state, the incoming call
 * data, the accepted permissions, the remote-control setting and the last local touch; and, for the
 * process, the descriptions of the sessions that ended, by their text. It calls
 * back CoApp's static lib* methods the way the core reports a session: libOnConnecting and
 * libOnStartSession when a session starts, and libOnCallChanged when the session description
 * carries a "call" object (read back through libGetIncomingCallData). An accepted call makes the
 * remote peer answer on the core's own thread, as the co-app server does: the ICE server
 * configuration (CoAppRTCClient._configure, first accept of a session) and an SDP offer for the
 * accepted media (CoAppRTCClient._handleRemotePeerSignal).
 *
 * The other end of the session, the agent at the co-app server, is com.prilevan.stubs.CoAppAgent
 * (tests): what it does (offer a call, touch, scroll, type, end the session) reaches the app
 * through the same callbacks, and it reads back what the app sent (accepted permissions, touches).
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <pthread.h>
#include <unistd.h>

#define CORE_VERSION "1.0.0-standin"
#define MAX_HANDSHAKE 32

static char *session_description = NULL;
static char *incoming_call_data = NULL;
static char *accepted_permissions = NULL;
static char *last_event = NULL;
static char *handshake_keys[MAX_HANDSHAKE];
static char *handshake_values[MAX_HANDSHAKE];
static int handshake_count = 0;
static int session_running = 0;
/* The description the running session started with; the ended sessions' descriptions, kept for the process. */
static char *running_description = NULL;
static char **ended_descriptions = NULL;
static int ended_count = 0;
/* Set when a description arrives while a session runs: it is the next session's, kept when the running one ends. */
static int next_description = 0;
static int session_paused = 0;
static int in_call = 0;
static int remote_control_allowed = 0;
static float last_touch_x = -1.0f;
static float last_touch_y = -1.0f;
static int ice_configured = 0;
/* Counts accepts; an offer is dropped when a later accept or the session's end overtook it. */
static volatile int accept_generation = 0;
static JavaVM *java_vm = NULL;
static jclass core_class = NULL;
static jclass rtc_class = NULL;

static void set_string(char **target, const char *value) {
    free(*target);
    *target = value != NULL ? strdup(value) : NULL;
}

static char *java_string(JNIEnv *env, jstring s) {
    const char *chars;
    char *copy;
    if (s == NULL) {
        return NULL;
    }
    chars = (*env)->GetStringUTFChars(env, s, NULL);
    if (chars == NULL) {
        return NULL;
    }
    copy = strdup(chars);
    (*env)->ReleaseStringUTFChars(env, s, chars);
    return copy;
}

static void call_back(JNIEnv *env, jclass cls, const char *name) {
    jmethodID m = (*env)->GetStaticMethodID(env, cls, name, "()V");
    if (m == NULL) {
        (*env)->ExceptionClear(env);
        return;
    }
    (*env)->CallStaticVoidMethod(env, cls, m);
}

/* Skips white space; returns a pointer to the next other character. */
static const char *skip_space(const char *p) {
    while (*p == ' ' || *p == '\t' || *p == '\r' || *p == '\n') {
        p++;
    }
    return p;
}

/*
 * Finds the top-level key "call" of a JSON object text and returns a copy of its object value,
 * or NULL if there is none.
 */
static char *extract_call_object(const char *json) {
    const char *p = json;
    int depth = 0;
    int in_string = 0;
    while (*p != '\0') {
        char c = *p;
        if (in_string) {
            if (c == '\\' && p[1] != '\0') {
                p += 2;
                continue;
            }
            if (c == '"') {
                in_string = 0;
            }
            p++;
            continue;
        }
        if (c == '{' || c == '[') {
            depth++;
        } else if (c == '}' || c == ']') {
            depth--;
        } else if (c == '"') {
            if (depth == 1 && strncmp(p, "\"call\"", 6) == 0) {
                const char *v = skip_space(p + 6);
                if (*v == ':') {
                    const char *start = skip_space(v + 1);
                    const char *q = start;
                    int d = 0;
                    int s = 0;
                    if (*start != '{') {
                        return NULL;
                    }
                    while (*q != '\0') {
                        if (s) {
                            if (*q == '\\' && q[1] != '\0') {
                                q += 2;
                                continue;
                            }
                            if (*q == '"') {
                                s = 0;
                            }
                        } else if (*q == '"') {
                            s = 1;
                        } else if (*q == '{') {
                            d++;
                        } else if (*q == '}') {
                            d--;
                            if (d == 0) {
                                size_t len = (size_t) (q - start + 1);
                                char *out = malloc(len + 1);
                                memcpy(out, start, len);
                                out[len] = '\0';
                                return out;
                            }
                        }
                        q++;
                    }
                    return NULL;
                }
            }
            in_string = 1;
        }
        p++;
    }
    return NULL;
}

static void clear_handshake(void) {
    int i;
    for (i = 0; i < handshake_count; i++) {
        free(handshake_keys[i]);
        free(handshake_values[i]);
        handshake_keys[i] = NULL;
        handshake_values[i] = NULL;
    }
    handshake_count = 0;
}

JNIEXPORT void JNICALL Java_com_evdedex_coapp_CoApp_libInit(JNIEnv *env, jclass cls) {
    (*env)->GetJavaVM(env, &java_vm);
    if (core_class == NULL) {
        core_class = (*env)->NewGlobalRef(env, cls);
    }
    set_string(&session_description, NULL);
    set_string(&incoming_call_data, NULL);
    set_string(&accepted_permissions, NULL);
    set_string(&last_event, NULL);
    clear_handshake();
    set_string(&running_description, NULL);
    session_running = 0;
    session_paused = 0;
    in_call = 0;
    remote_control_allowed = 0;
    ice_configured = 0;
}

JNIEXPORT jstring JNICALL Java_com_evdedex_coapp_CoApp_libVersion(JNIEnv *env, jclass cls) {
    return (*env)->NewStringUTF(env, CORE_VERSION);
}

/* Whether a session that ran with this description has ended. */
static int has_ended(const char *description) {
    int i;
    for (i = 0; i < ended_count; i++) {
        if (strcmp(ended_descriptions[i], description) == 0) {
            return 1;
        }
    }
    return 0;
}

/*
 * Returns -1 for a description that is not a JSON object, 2 for the running session's own
 * description (it keeps running as it is), -2 for that of a session that has ended (rejected, as
 * an expired one), 1 for another one that arrives while a session is still running (that session
 * is stale; the app ends it, and the new one starts after), 0 otherwise. A new description is kept.
 */
JNIEXPORT jint JNICALL Java_com_evdedex_coapp_CoApp_libSetSessionDescription(JNIEnv *env, jclass cls, jstring options) {
    char *text = java_string(env, options);
    const char *p;
    size_t len;
    if (text == NULL) {
        return -1;
    }
    p = skip_space(text);
    len = strlen(p);
    while (len > 0 && (p[len - 1] == ' ' || p[len - 1] == '\n' || p[len - 1] == '\r' || p[len - 1] == '\t')) {
        len--;
    }
    if (len < 2 || p[0] != '{' || p[len - 1] != '}') {
        free(text);
        return -1;
    }
    if (session_running && running_description != NULL && strcmp(p, running_description) == 0) {
        free(text);
        return 2;
    }
    if (has_ended(p)) {
        free(text);
        return -2;
    }
    set_string(&session_description, p);
    free(text);
    next_description = session_running;
    return session_running ? 1 : 0;
}

JNIEXPORT void JNICALL Java_com_evdedex_coapp_CoApp_libResetHandshake(JNIEnv *env, jclass cls) {
    clear_handshake();
}

/* A key given twice keeps its latest value. */
JNIEXPORT void JNICALL Java_com_evdedex_coapp_CoApp_libAddToHandshake(JNIEnv *env, jclass cls, jstring key, jstring value) {
    char *k = java_string(env, key);
    char *v = java_string(env, value);
    int i;
    if (k == NULL) {
        free(v);
        return;
    }
    for (i = 0; i < handshake_count; i++) {
        if (strcmp(handshake_keys[i], k) == 0) {
            free(handshake_values[i]);
            handshake_values[i] = v;
            free(k);
            return;
        }
    }
    if (handshake_count < MAX_HANDSHAKE) {
        handshake_keys[handshake_count] = k;
        handshake_values[handshake_count] = v;
        handshake_count++;
    } else {
        free(k);
        free(v);
    }
}

/*
 * Starts a session for the kept description. Does nothing without a description or while a
 * session is running.
 */
JNIEXPORT void JNICALL Java_com_evdedex_coapp_CoApp_libStartSession(JNIEnv *env, jclass cls) {
    char *call;
    if (session_description == NULL || session_running) {
        return;
    }
    session_running = 1;
    set_string(&running_description, session_description);
    session_paused = 0;
    in_call = 0;
    call_back(env, cls, "libOnConnecting");
    if ((*env)->ExceptionCheck(env)) {
        return;
    }
    call_back(env, cls, "libOnStartSession");
    if ((*env)->ExceptionCheck(env)) {
        return;
    }
    call = extract_call_object(session_description);
    if (call != NULL) {
        free(incoming_call_data);
        incoming_call_data = call;
        call_back(env, cls, "libOnCallChanged");
    }
}

JNIEXPORT void JNICALL Java_com_evdedex_coapp_CoApp_libEndSession(JNIEnv *env, jclass cls) {
    char **grown;
    accept_generation++;
    if (running_description != NULL) {
        grown = realloc(ended_descriptions, (ended_count + 1) * sizeof(char *));
        if (grown != NULL) {
            ended_descriptions = grown;
            ended_descriptions[ended_count++] = strdup(running_description);
        }
        set_string(&running_description, NULL);
    }
    session_running = 0;
    session_paused = 0;
    in_call = 0;
    remote_control_allowed = 0;
    if (!next_description) {
        set_string(&session_description, NULL);
    }
    next_description = 0;
    set_string(&incoming_call_data, NULL);
    set_string(&accepted_permissions, NULL);
    ice_configured = 0;
}

JNIEXPORT void JNICALL Java_com_evdedex_coapp_CoApp_libPauseSession(JNIEnv *env, jclass cls) {
    if (session_running) {
        session_paused = 1;
    }
}

JNIEXPORT void JNICALL Java_com_evdedex_coapp_CoApp_libResumeSession(JNIEnv *env, jclass cls) {
    session_paused = 0;
}

JNIEXPORT jstring JNICALL Java_com_evdedex_coapp_CoApp_libGetIncomingCallData(JNIEnv *env, jclass cls) {
    if (incoming_call_data == NULL) {
        return NULL;
    }
    return (*env)->NewStringUTF(env, incoming_call_data);
}

/* Calls a static void (String) method of cls; a Java exception is printed and cleared. */
static void call_back_string(JNIEnv *env, jclass cls, const char *name, const char *arg) {
    jmethodID m = (*env)->GetStaticMethodID(env, cls, name, "(Ljava/lang/String;)V");
    jstring s;
    if (m == NULL) {
        (*env)->ExceptionClear(env);
        return;
    }
    s = (*env)->NewStringUTF(env, arg);
    (*env)->CallStaticVoidMethod(env, cls, m, s);
    if ((*env)->ExceptionCheck(env)) {
        (*env)->ExceptionDescribe(env);
        (*env)->ExceptionClear(env);
    }
    (*env)->DeleteLocalRef(env, s);
}

struct offer {
    int configure;
    int video;
    int generation;
};


/*
 * The remote peer's side of an accepted call, on the core's own thread after a network-like
 * delay: ICE servers once per session, then an offer with audio, and video when the accepted
 * permissions share the camera or the screen. Only the latest accept of a running call is answered.
 */
static void *send_offer(void *arg) {
    struct offer *o = arg;
    JNIEnv *env;
    char sdp[512];
    usleep(300 * 1000);
    if (o->generation != accept_generation || !in_call
        || (*java_vm)->AttachCurrentThread(java_vm, (void **) &env, NULL) != JNI_OK) {
        free(o);
        return NULL;
    }
    if (o->configure) {
        call_back_string(env, rtc_class, "_configure",
                         "{\"iceServers\":[{\"urls\":\"stun:localhost:3478\",\"username\":\"coapp\",\"credential\":\"coapp\"}]}");
    }
    snprintf(sdp, sizeof(sdp), "{\"type\":\"offer\",\"sdp\":\"v=0\\r\\no=- 1 2 IN IP4 127.0.0.1\\r\\ns=-\\r\\nt=0 0\\r\\n"
             "m=audio 9 UDP/TLS/RTP/SAVPF 111\\r\\n%s\"}", o->video ? "m=video 9 UDP/TLS/RTP/SAVPF 96\\r\\n" : "");
    call_back_string(env, rtc_class, "_handleRemotePeerSignal", sdp);
    (*java_vm)->DetachCurrentThread(java_vm);
    free(o);
    return NULL;
}

JNIEXPORT void JNICALL Java_com_evdedex_coapp_CoApp_libAcceptCall(JNIEnv *env, jclass cls, jstring permissions) {
    char *perms = java_string(env, permissions);
    struct offer *o;
    pthread_t thread;
    free(accepted_permissions);
    accepted_permissions = perms != NULL ? perms : strdup("");
    in_call = 1;
    if (rtc_class == NULL) {
        jclass rtc = (*env)->FindClass(env, "com/evdedex/coapp/webrtc/CoAppRTCClient");
        if (rtc == NULL) {
            (*env)->ExceptionClear(env);
            return;
        }
        rtc_class = (*env)->NewGlobalRef(env, rtc);
    }
    o = malloc(sizeof(*o));
    o->configure = !ice_configured;
    o->generation = ++accept_generation;
    o->video = strstr(accepted_permissions, "camera") != NULL || strstr(accepted_permissions, "screen") != NULL;
    ice_configured = 1;
    if (pthread_create(&thread, NULL, send_offer, o) == 0) {
        pthread_detach(thread);
    } else {
        free(o);
    }
}

JNIEXPORT void JNICALL Java_com_evdedex_coapp_CoApp_libRejectCall(JNIEnv *env, jclass cls) {
    set_string(&incoming_call_data, NULL);
}

JNIEXPORT void JNICALL Java_com_evdedex_coapp_CoApp_libSendEvent(JNIEnv *env, jclass cls, jstring options) {
    char *event = java_string(env, options);
    free(last_event);
    last_event = event;
}

JNIEXPORT void JNICALL Java_com_evdedex_coapp_CoApp_libAllowRemoteControl(JNIEnv *env, jclass cls, jboolean allow) {
    remote_control_allowed = allow == JNI_TRUE;
}

/* Touches are kept only during a call. */
JNIEXPORT void JNICALL Java_com_evdedex_coapp_CoApp_libSendTouch(JNIEnv *env, jclass cls, jfloat relX, jfloat relY) {
    if (session_running && in_call) {
        last_touch_x = relX;
        last_touch_y = relY;
    }
}

/* ---- the agent's end of the session (com.prilevan.stubs.CoAppAgent, tests) ---- */

/* Offers a call or an escalation: kept as the incoming call data and announced to the app. */
JNIEXPORT jboolean JNICALL Java_com_prilevan_stubs_CoAppAgent_offer(JNIEnv *env, jclass agent, jstring callJson) {
    char *call = java_string(env, callJson);
    if (!session_running || call == NULL || core_class == NULL) {
        free(call);
        return JNI_FALSE;
    }
    free(incoming_call_data);
    incoming_call_data = call;
    call_back(env, core_class, "libOnCallChanged");
    return JNI_TRUE;
}

/* Remote control reaches the app only while the app allows it. */
JNIEXPORT jboolean JNICALL Java_com_prilevan_stubs_CoAppAgent_touch(JNIEnv *env, jclass agent, jfloat x, jfloat y) {
    jmethodID m;
    if (!remote_control_allowed || core_class == NULL) {
        return JNI_FALSE;
    }
    m = (*env)->GetStaticMethodID(env, core_class, "libOnRemoteTouch", "(FF)V");
    (*env)->CallStaticVoidMethod(env, core_class, m, x, y);
    return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL Java_com_prilevan_stubs_CoAppAgent_scroll(JNIEnv *env, jclass agent, jfloat startX, jfloat startY, jfloat scrollX, jfloat scrollY) {
    jmethodID m;
    if (!remote_control_allowed || core_class == NULL) {
        return JNI_FALSE;
    }
    m = (*env)->GetStaticMethodID(env, core_class, "libOnRemoteScroll", "(FFFF)V");
    (*env)->CallStaticVoidMethod(env, core_class, m, startX, startY, scrollX, scrollY);
    return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL Java_com_prilevan_stubs_CoAppAgent_type(JNIEnv *env, jclass agent, jstring input) {
    char *text;
    if (!remote_control_allowed || core_class == NULL) {
        return JNI_FALSE;
    }
    text = java_string(env, input);
    call_back_string(env, core_class, "libOnRemoteInput", text != NULL ? text : "");
    free(text);
    return JNI_TRUE;
}

/* The agent hangs up: the session ends on both sides. */
JNIEXPORT void JNICALL Java_com_prilevan_stubs_CoAppAgent_endSession(JNIEnv *env, jclass agent) {
    Java_com_evdedex_coapp_CoApp_libEndSession(env, core_class);
    call_back(env, core_class, "libOnEndSession");
}

JNIEXPORT jstring JNICALL Java_com_prilevan_stubs_CoAppAgent_acceptedPermissions(JNIEnv *env, jclass agent) {
    return accepted_permissions == NULL ? NULL : (*env)->NewStringUTF(env, accepted_permissions);
}

/* The last local touch the app sent, relative x and y; -1 before any. */
JNIEXPORT jfloatArray JNICALL Java_com_prilevan_stubs_CoAppAgent_lastTouch(JNIEnv *env, jclass agent) {
    jfloat xy[2];
    jfloatArray out = (*env)->NewFloatArray(env, 2);
    xy[0] = last_touch_x;
    xy[1] = last_touch_y;
    (*env)->SetFloatArrayRegion(env, out, 0, 2, xy);
    return out;
}

/* The offer the app has neither accepted nor declined yet; NULL once declined. */
JNIEXPORT jstring JNICALL Java_com_prilevan_stubs_CoAppAgent_pendingOffer(JNIEnv *env, jclass agent) {
    return incoming_call_data == NULL ? NULL : (*env)->NewStringUTF(env, incoming_call_data);
}

JNIEXPORT jboolean JNICALL Java_com_prilevan_stubs_CoAppAgent_sessionRunning(JNIEnv *env, jclass agent) {
    return session_running ? JNI_TRUE : JNI_FALSE;
}
