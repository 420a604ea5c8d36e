/*
 * Stand-in for the game's native library (libcocos2dcpp.so, Cocos2d-x C++), which is not here.
 * It holds only the native methods of WBridge that Java calls, and each reports what it received
 * through android.util.Log under the tag "cocos2dcpp".
 */
#include <jni.h>
#include <stdio.h>

static void logReceived(JNIEnv *env, const char *message) {
    jclass log = (*env)->FindClass(env, "android/util/Log");
    jmethodID d = (*env)->GetStaticMethodID(env, log, "d", "(Ljava/lang/String;Ljava/lang/String;)I");
    (*env)->CallStaticIntMethod(env, log, d, (*env)->NewStringUTF(env, "cocos2dcpp"),
                                (*env)->NewStringUTF(env, message));
}

JNIEXPORT void JNICALL Java_com_prirolia_kurumagogo_WBridge_appexit(JNIEnv *env, jclass cls) {
    logReceived(env, "appexit");
}

JNIEXPORT void JNICALL Java_com_prirolia_kurumagogo_WBridge_unityAdsDidFinishNative(
        JNIEnv *env, jclass cls, jstring placementId, jboolean skipped, jboolean error) {
    char message[256];
    const char *id = (*env)->GetStringUTFChars(env, placementId, NULL);
    snprintf(message, sizeof message, "unityAdsDidFinish %s skipped=%d error=%d", id, skipped, error);
    (*env)->ReleaseStringUTFChars(env, placementId, id);
    logReceived(env, message);
}
