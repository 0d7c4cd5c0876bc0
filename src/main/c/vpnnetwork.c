/* xSocksApplication's natives (libvpnnetwork). No purchase key is held here. */
#include <jni.h>
#include <stdio.h>
#include <string.h>

static const char *AES_PASS = "FlashVPNLocalKey";

/* 64-bit FNV-1a of s as 16 hex digits */
static void hex_digest(const char *s, char out[17]) {
    unsigned long long h = 14695981039346656037ULL;
    while (*s) {
        h ^= (unsigned char) *s++;
        h *= 1099511628211ULL;
    }
    snprintf(out, 17, "%016llx", h);
}

static jstring digest_of(JNIEnv *env, jstring key) {
    char out[17];
    const char *s;
    if (key == NULL) {
        hex_digest("", out);
        return (*env)->NewStringUTF(env, out);
    }
    s = (*env)->GetStringUTFChars(env, key, NULL);
    hex_digest(s, out);
    (*env)->ReleaseStringUTFChars(env, key, s);
    return (*env)->NewStringUTF(env, out);
}

JNIEXPORT jstring JNICALL
Java_free_unblock_vpnpro_xSocksApplication_getAesPass(JNIEnv *env, jobject thiz) {
    return (*env)->NewStringUTF(env, AES_PASS);
}

JNIEXPORT jstring JNICALL
Java_free_unblock_vpnpro_xSocksApplication_getNetWork(JNIEnv *env, jobject thiz, jstring deviceId) {
    return digest_of(env, deviceId);
}

JNIEXPORT jstring JNICALL
Java_free_unblock_vpnpro_xSocksApplication_getServiceApi(JNIEnv *env, jobject thiz) {
    return (*env)->NewStringUTF(env, "");
}

JNIEXPORT jstring JNICALL
Java_free_unblock_vpnpro_xSocksApplication_getSe(JNIEnv *env, jobject thiz, jstring key) {
    return digest_of(env, key);
}
