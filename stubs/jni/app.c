/*
 * Stand-in for libapp.so, the app's hidden native part (not in the first commit).
 * NativeSet's three native methods return the values of stubs/settings.properties,
 * which the build passes in as APP_HOST, APP_KEY and APP_IV.
 */
#include <jni.h>

JNIEXPORT jstring JNICALL Java_com_elretia_commonlibrary_safety_NativeSet_getHost(JNIEnv *env, jclass cls) {
    return (*env)->NewStringUTF(env, APP_HOST);
}

JNIEXPORT jstring JNICALL Java_com_elretia_commonlibrary_safety_NativeSet_getPrivateKey(JNIEnv *env, jclass cls) {
    return (*env)->NewStringUTF(env, APP_KEY);
}

JNIEXPORT jstring JNICALL Java_com_elretia_commonlibrary_safety_NativeSet_getSecretKey(JNIEnv *env, jclass cls) {
    return (*env)->NewStringUTF(env, APP_IV);
}
