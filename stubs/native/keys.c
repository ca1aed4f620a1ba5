/*
 * Stand-in for the app's native library "keys" (libkeys.so), written from its two callers:
 * ui/PremiumActivity and ui/fragment/MonriCreditCardPaymentFragment, each declaring
 * "private native String getNativeKey()" (instance methods). The original library is absent.
 * This one holds no key: it returns the Base64 encoding of the setting KORPA_NATIVE_KEY (an
 * environment variable), or "" when that is unset. The callers Base64-decode the result.
 */
#include <jni.h>
#include <stdlib.h>
#include <string.h>

static jstring base64_of_setting(JNIEnv *env)
{
    static const char alphabet[] =
        "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";
    const char *value = getenv("KORPA_NATIVE_KEY");
    size_t length, i, o;
    char *out;
    jstring result;

    if (value == NULL)
        value = "";
    length = strlen(value);
    out = malloc(4 * ((length + 2) / 3) + 1);
    if (out == NULL)
        return NULL;

    for (i = 0, o = 0; i < length; i += 3) {
        unsigned int n = (unsigned char) value[i] << 16;
        if (i + 1 < length)
            n |= (unsigned char) value[i + 1] << 8;
        if (i + 2 < length)
            n |= (unsigned char) value[i + 2];
        out[o++] = alphabet[(n >> 18) & 63];
        out[o++] = alphabet[(n >> 12) & 63];
        out[o++] = i + 1 < length ? alphabet[(n >> 6) & 63] : '=';
        out[o++] = i + 2 < length ? alphabet[n & 63] : '=';
    }
    out[o] = '\0';

    result = (*env)->NewStringUTF(env, out);
    free(out);
    return result;
}

JNIEXPORT jstring JNICALL
Java_ba_korpa_user_ui_PremiumActivity_getNativeKey(JNIEnv *env, jobject thiz)
{
    (void) thiz;
    return base64_of_setting(env);
}

JNIEXPORT jstring JNICALL
Java_ba_korpa_user_ui_fragment_MonriCreditCardPaymentFragment_getNativeKey(JNIEnv *env, jobject thiz)
{
    (void) thiz;
    return base64_of_setting(env);
}
