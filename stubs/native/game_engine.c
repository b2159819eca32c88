/*
 * Stand-in for the game engine's native side of the JNI bridge (libgame), for this project's
 * tests and example: not the real engine. It gives the native methods of
 * com.common.common.UserAppEnv and answers each call from its arguments: the answer names the
 * class of the env object that was called and echoes what it got.
 * Built by pom.xml with gcc into target/native/libgame.so.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

/* Modified UTF-8 of s, or "null"; release with release_chars. */
static const char *get_chars(JNIEnv *env, jstring s) {
    return s == NULL ? "null" : (*env)->GetStringUTFChars(env, s, NULL);
}

static void release_chars(JNIEnv *env, jstring s, const char *c) {
    if (s != NULL) {
        (*env)->ReleaseStringUTFChars(env, s, c);
    }
}

/* Class name of obj (java.lang.Class.getName); the caller deletes the local reference. */
static jstring class_name(JNIEnv *env, jobject obj) {
    jclass cls = (*env)->GetObjectClass(env, obj);
    jclass class_cls = (*env)->FindClass(env, "java/lang/Class");
    jmethodID get_name = (*env)->GetMethodID(env, class_cls, "getName", "()Ljava/lang/String;");
    return (jstring) (*env)->CallObjectMethod(env, cls, get_name);
}

/* Answer: "<env class> <function>(module=<id>, data=<data>, delay=<ms>)". */
JNIEXPORT jstring JNICALL
Java_com_common_common_UserAppEnv_sendAndRecvByClient(JNIEnv *env, jobject self, jstring moduleId,
                                                       jstring sendData, jstring functionName, jint recvDelay) {
    jstring cls = class_name(env, self);
    const char *c = get_chars(env, cls);
    const char *m = get_chars(env, moduleId);
    const char *d = get_chars(env, sendData);
    const char *f = get_chars(env, functionName);
    size_t len = strlen(c) + strlen(m) + strlen(d) + strlen(f) + 64;
    char *buf = malloc(len);
    snprintf(buf, len, "%s %s(module=%s, data=%s, delay=%d)", c, f, m, d, (int) recvDelay);
    jstring answer = (*env)->NewStringUTF(env, buf);
    free(buf);
    release_chars(env, functionName, f);
    release_chars(env, sendData, d);
    release_chars(env, moduleId, m);
    release_chars(env, cls, c);
    return answer;
}

/* Accepted when there is data to send. */
JNIEXPORT jboolean JNICALL
Java_com_common_common_UserAppEnv_sendDataByClient(JNIEnv *env, jobject self, jstring moduleId,
                                                    jstring sendData, jstring functionName, jint recvDelay) {
    return sendData != NULL && (*env)->GetStringLength(env, sendData) > 0 ? JNI_TRUE : JNI_FALSE;
}

/* Answer: "<env class> <name>(<String.valueOf(arg)>)". */
JNIEXPORT jobject JNICALL
Java_com_common_common_UserAppEnv_jniCall(JNIEnv *env, jobject self, jstring name, jobject arg) {
    jclass string_cls = (*env)->FindClass(env, "java/lang/String");
    jmethodID value_of = (*env)->GetStaticMethodID(env, string_cls, "valueOf", "(Ljava/lang/Object;)Ljava/lang/String;");
    jstring arg_text = (jstring) (*env)->CallStaticObjectMethod(env, string_cls, value_of, arg);
    jstring cls = class_name(env, self);
    const char *c = get_chars(env, cls);
    const char *n = get_chars(env, name);
    const char *a = get_chars(env, arg_text);
    size_t len = strlen(c) + strlen(n) + strlen(a) + 8;
    char *buf = malloc(len);
    snprintf(buf, len, "%s %s(%s)", c, n, a);
    jstring answer = (*env)->NewStringUTF(env, buf);
    free(buf);
    release_chars(env, arg_text, a);
    release_chars(env, name, n);
    release_chars(env, cls, c);
    return answer;
}
