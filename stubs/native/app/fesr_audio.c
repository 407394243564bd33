/*
 * Stand-in for the cloud recognizer's audio side of the native capture library: the recording it keeps for a
 * session, paced by the wall clock on the calling Java thread, and the encryption of the audio files it saves.
 */
#include "fesr.h"

#include <math.h>
#include <stdlib.h>
#include <string.h>

static jbyteArray offset_bytes(JNIEnv *env, const char *text, int n) {
    size_t len = text ? strlen(text) : 0;
    if ((int) len < n) {
        xc_throw(env, "encryption %s shorter than %d bytes", n == 24 ? "key" : "IV", n);
        return NULL;
    }
    jbyte bytes[24];
    for (int i = 0; i < n; i++)
        bytes[i] = (jbyte) (text[i] + i);
    jbyteArray array = (*env)->NewByteArray(env, n);
    (*env)->SetByteArrayRegion(env, array, 0, n, bytes);
    return array;
}

int fesr_crypt(JNIEnv *env, int encrypt, const char *key, const char *iv, const void *data, size_t size, xc_buffer *out) {
    jbyteArray key_bytes = offset_bytes(env, key, 24);
    jbyteArray iv_bytes = key_bytes ? offset_bytes(env, iv, 8) : NULL;
    if (!iv_bytes)
        return -1;
    jclass key_cls = (*env)->FindClass(env, "javax/crypto/spec/SecretKeySpec");
    jobject key_spec = (*env)->NewObject(env, key_cls, (*env)->GetMethodID(env, key_cls, "<init>", "([BLjava/lang/String;)V"),
            key_bytes, (*env)->NewStringUTF(env, "DESede"));
    jclass iv_cls = (*env)->FindClass(env, "javax/crypto/spec/IvParameterSpec");
    jobject iv_spec = (*env)->NewObject(env, iv_cls, (*env)->GetMethodID(env, iv_cls, "<init>", "([B)V"), iv_bytes);
    jclass cipher_cls = (*env)->FindClass(env, "javax/crypto/Cipher");
    jobject cipher = (*env)->CallStaticObjectMethod(env, cipher_cls,
            (*env)->GetStaticMethodID(env, cipher_cls, "getInstance", "(Ljava/lang/String;)Ljavax/crypto/Cipher;"),
            (*env)->NewStringUTF(env, "DESede/CBC/PKCS5Padding"));
    if ((*env)->ExceptionCheck(env))
        return -1;
    (*env)->CallVoidMethod(env, cipher, (*env)->GetMethodID(env, cipher_cls, "init",
            "(ILjava/security/Key;Ljava/security/spec/AlgorithmParameterSpec;)V"), encrypt ? 1 : 2, key_spec, iv_spec);
    if ((*env)->ExceptionCheck(env))
        return -1;
    jbyteArray in = (*env)->NewByteArray(env, (jsize) size);
    (*env)->SetByteArrayRegion(env, in, 0, (jsize) size, data);
    jbyteArray result = (*env)->CallObjectMethod(env, cipher, (*env)->GetMethodID(env, cipher_cls, "doFinal", "([B)[B"), in);
    if ((*env)->ExceptionCheck(env))
        return -1;
    jsize n = (*env)->GetArrayLength(env, result);
    jbyte *bytes = (*env)->GetByteArrayElements(env, result, NULL);
    xc_buffer_append(out, bytes, (size_t) n);
    (*env)->ReleaseByteArrayElements(env, result, bytes, JNI_ABORT);
    return 0;
}

/* No sound device here: the recognizer hears silence, as many samples as the wall clock says are due. */
void fesr_capture_start(JNIEnv *env, fesr_capture *c) {
    c->started_ms = xc_now_ms();
    c->taken = 0;
    c->level = -90.0f;
}

void fesr_capture_pull(JNIEnv *env, fesr_capture *c, xc_buffer *pcm) {
    size_t due = (size_t) ((xc_now_ms() - c->started_ms) * FESR_RATE / 1000);
    if (due <= c->taken)
        return;
    size_t n = due - c->taken;
    int16_t *samples = calloc(n, sizeof *samples);
    double sum = 0;
    for (size_t i = 0; i < n; i++)
        sum += (double) samples[i] * samples[i];
    c->level = sum > 0 ? (float) (10 * log10(sum / n / (32768.0 * 32768.0))) : -90.0f;
    xc_buffer_append(pcm, samples, n * sizeof *samples);
    free(samples);
    c->taken = due;
}

void fesr_capture_stop(JNIEnv *env, fesr_capture *c, xc_buffer *pcm) {
    fesr_capture_pull(env, c, pcm);
}
