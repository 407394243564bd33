/*
 * Stand-in for the native engine's byte streams: the natives of com.jalmevan.xcalibur.base.IInputStream and
 * IOutputStream over the streams of common.c. Compiled into libAnyModalCapture.so and libxcalibur.so.
 */
#include "../common.h"

#include <stdlib.h>

JNIEXPORT jbyteArray JNICALL Java_com_jalmevan_xcalibur_base_IInputStream_read(JNIEnv *env, jobject self, jint max) {
    xc_istream *s = xc_data(env, self, "istream");
    if (!s)
        return NULL;
    if (max < 0)
        max = 0;
    unsigned char *chunk = malloc((size_t) max + 1);
    long n = xc_istream_read(s, chunk, (size_t) max);
    if (n < 0) {
        free(chunk);
        xc_throw_class(env, "java/lang/RuntimeException", "read from a closed or broken stream");
        return NULL;
    }
    jbyteArray result = (*env)->NewByteArray(env, (jsize) n);
    (*env)->SetByteArrayRegion(env, result, 0, (jsize) n, (const jbyte *) chunk);
    free(chunk);
    return result;
}

JNIEXPORT void JNICALL Java_com_jalmevan_xcalibur_base_IInputStream_close(JNIEnv *env, jobject self) {
    xc_istream *s = xc_get(xc_handle(env, self), "istream");
    if (s && !s->closed) {
        if (s->close)
            s->close(s);
        s->closed = 1;
    }
}

JNIEXPORT void JNICALL Java_com_jalmevan_xcalibur_base_IOutputStream_write(JNIEnv *env, jobject self, jbyteArray data) {
    xc_ostream *s = xc_data(env, self, "ostream");
    if (!s || !data)
        return;
    if (s->closed) {
        xc_throw(env, "write to a closed stream");
        return;
    }
    jsize n = (*env)->GetArrayLength(env, data);
    jbyte *bytes = (*env)->GetByteArrayElements(env, data, NULL);
    int rc = xc_ostream_write(s, bytes, (size_t) n);
    (*env)->ReleaseByteArrayElements(env, data, bytes, JNI_ABORT);
    if (rc != 0)
        xc_throw(env, "could not write to the stream");
}

JNIEXPORT void JNICALL Java_com_jalmevan_xcalibur_base_IOutputStream_flush(JNIEnv *env, jobject self) {
    xc_data(env, self, "ostream");
}

JNIEXPORT void JNICALL Java_com_jalmevan_xcalibur_base_IOutputStream_close(JNIEnv *env, jobject self) {
    xc_ostream *s = xc_get(xc_handle(env, self), "ostream");
    if (s && xc_ostream_close(s) != 0)
        xc_throw(env, "could not write the stream's output");
}
