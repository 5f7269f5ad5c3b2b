/*
 * Stand-in for the app's native library myVPN (libmyVPN.so), which holds the app's hidden values.
 * It answers only what this stand-in may answer:
 *  - getSecureAppDeveloper / getSecureAppGooglePlay refuse: they return a text that no SHA-256
 *    certificate hash (64 hex digits) can equal, so the signing check stays in force;
 *  - getNativeNative returns the stand-in data key, which the stand-in profile server
 *    (stubs/server) also uses. It is not the product's key.
 * Nothing else is defined: the app's other native calls end in UnsatisfiedLinkError.
 */
#include <jni.h>

#define STAND_IN_DATA_KEY "stand-in data key of the local profile server"
#define REFUSED "refused"

JNIEXPORT jstring JNICALL Java_app_settings_AppSettings_getSecureAppDeveloper(JNIEnv *env, jclass cls) {
    return (*env)->NewStringUTF(env, REFUSED);
}

JNIEXPORT jstring JNICALL Java_app_settings_AppSettings_getSecureAppGooglePlay(JNIEnv *env, jclass cls) {
    return (*env)->NewStringUTF(env, REFUSED);
}

JNIEXPORT jstring JNICALL Java_app_settings_AppSettings_getNativeNative(JNIEnv *env, jclass cls) {
    return (*env)->NewStringUTF(env, STAND_IN_DATA_KEY);
}
