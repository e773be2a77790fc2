/*
 * Stand-in for the app's native library "keys" (libkeys.so), which is not in the tree and hides its value.
 * MainActivity.getBaseApi() returns the value of the setting keys.base.api, a Java system property, or the empty
 * string when it is not set. Built by gcc in the compile phase (pom.xml) into target/libkeys.so.
 */
#include <jni.h>

JNIEXPORT jstring JNICALL Java_com_example_poikey_MainActivity_getBaseApi(JNIEnv *env, jobject self) {
    jclass system = (*env)->FindClass(env, "java/lang/System");
    jmethodID getProperty = (*env)->GetStaticMethodID(env, system, "getProperty",
            "(Ljava/lang/String;Ljava/lang/String;)Ljava/lang/String;");
    jstring key = (*env)->NewStringUTF(env, "keys.base.api");
    jstring none = (*env)->NewStringUTF(env, "");
    return (jstring) (*env)->CallStaticObjectMethod(env, system, getProperty, key, none);
}
