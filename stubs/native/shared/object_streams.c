/*
 * Stand-in for the native engine's typed streams: com.jalmevan.xcalibur.base.ObjectInputStream and
 * ObjectOutputStream, a little-endian layer over another byte stream (strings: u32 byte length + UTF-8).
 * Compiled into libAnyModalCapture.so and libxcalibur.so.
 */
#include "../common.h"

#include <stdlib.h>
#include <string.h>

/* ---- input: an istream whose source is another istream handle ---- */

static long layered_read(xc_istream *s, void *dst, size_t max) {
    xc_istream *inner = xc_get((jlong) (intptr_t) s->ctx, "istream");
    return inner ? xc_istream_read(inner, dst, max) : -1;
}

static void layered_close(xc_istream *s) {
    if (s->ctx) {
        xc_release((jlong) (intptr_t) s->ctx);
        s->ctx = NULL;
    }
}

JNIEXPORT jlong JNICALL Java_com_jalmevan_xcalibur_base_ObjectInputStream_ObjectInputStream_1(JNIEnv *env, jclass cls, jobject inner) {
    jlong h = xc_handle(env, inner);
    if (!xc_data(env, inner, "istream"))
        return 0;
    xc_addref(h);
    jlong self = xc_istream_memory(NULL, 0);
    xc_istream *s = xc_get(self, "istream");
    s->read = layered_read;
    s->close = layered_close;
    s->ctx = (void *) (intptr_t) h;
    return self;
}

/* Reads exactly n bytes, or throws at the end of the stream. */
static int read_exact(JNIEnv *env, jobject self, void *dst, size_t n) {
    xc_istream *s = xc_data(env, self, "istream");
    if (!s)
        return -1;
    if (xc_istream_read(s, dst, n) != (long) n) {
        xc_throw(env, "unexpected end of stream");
        return -1;
    }
    return 0;
}

static uint64_t read_le(JNIEnv *env, jobject self, size_t n) {
    unsigned char b[8] = {0};
    if (read_exact(env, self, b, n) != 0)
        return 0;
    uint64_t v = 0;
    for (size_t i = n; i > 0; i--)
        v = v << 8 | b[i - 1];
    return v;
}

#define READER(name, jtype, bytes, conv) \
    JNIEXPORT jtype JNICALL Java_com_jalmevan_xcalibur_base_ObjectInputStream_##name(JNIEnv *env, jobject self) { \
        uint64_t v = read_le(env, self, bytes); \
        return conv; \
    }

READER(readChar, jbyte, 1, (jbyte) v)
READER(readUChar, jbyte, 1, (jbyte) v)
READER(readBool, jbyte, 1, (jbyte) (v != 0))
READER(readShort, jshort, 2, (jshort) v)
READER(readUShort, jshort, 2, (jshort) v)
READER(readInt, jint, 4, (jint) v)
READER(readUInt, jint, 4, (jint) v)
READER(readLong, jlong, 8, (jlong) v)
READER(readULong, jlong, 8, (jlong) v)

JNIEXPORT jfloat JNICALL Java_com_jalmevan_xcalibur_base_ObjectInputStream_readFloat(JNIEnv *env, jobject self) {
    uint32_t v = (uint32_t) read_le(env, self, 4);
    float f;
    memcpy(&f, &v, 4);
    return f;
}

JNIEXPORT jdouble JNICALL Java_com_jalmevan_xcalibur_base_ObjectInputStream_readDouble(JNIEnv *env, jobject self) {
    uint64_t v = read_le(env, self, 8);
    double d;
    memcpy(&d, &v, 8);
    return d;
}

JNIEXPORT jstring JNICALL Java_com_jalmevan_xcalibur_base_ObjectInputStream_readString(JNIEnv *env, jobject self) {
    uint32_t n = (uint32_t) read_le(env, self, 4);
    if ((*env)->ExceptionCheck(env))
        return NULL;
    char *text = malloc((size_t) n + 1);
    if (read_exact(env, self, text, n) != 0) {
        free(text);
        return NULL;
    }
    text[n] = 0;
    jstring result = (*env)->NewStringUTF(env, text);
    free(text);
    return result;
}

/* ---- output: an ostream that writes through to another ostream handle ---- */

static int layered_write(xc_ostream *s, const void *data, size_t size) {
    xc_ostream *inner = xc_get((jlong) (intptr_t) s->ctx, "ostream");
    return inner ? xc_ostream_write(inner, data, size) : -1;
}

static int layered_out_close(xc_ostream *s) {
    xc_release((jlong) (intptr_t) s->ctx);
    s->ctx = NULL;
    return 0;
}

JNIEXPORT jlong JNICALL Java_com_jalmevan_xcalibur_base_ObjectOutputStream_ObjectOutputStream_1(JNIEnv *env, jclass cls, jobject inner) {
    jlong h = xc_handle(env, inner);
    if (!xc_data(env, inner, "ostream"))
        return 0;
    xc_addref(h);
    jlong self = xc_ostream_new(layered_out_close, (void *) (intptr_t) h);
    ((xc_ostream *) xc_get(self, "ostream"))->write = layered_write;
    return self;
}

JNIEXPORT void JNICALL Java_com_jalmevan_xcalibur_base_ObjectOutputStream_write(JNIEnv *env, jobject self, jstring value) {
    xc_ostream *s = xc_data(env, self, "ostream");
    char *text = xc_string(env, value);
    if (!s || !text) {
        free(text);
        return;
    }
    uint32_t n = (uint32_t) strlen(text);
    unsigned char length[4] = {n & 255, n >> 8 & 255, n >> 16 & 255, n >> 24 & 255};
    if (xc_ostream_write(s, length, 4) != 0 || xc_ostream_write(s, text, n) != 0)
        xc_throw(env, "could not write to the stream");
    free(text);
}
