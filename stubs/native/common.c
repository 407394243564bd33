/*
 * Stand-in for the native speech engines (not in the repo): the handle table, JNI helpers, byte buffers and
 * streams, and WAV files that every stand-in source uses. See common.h.
 */
#include "common.h"

#include <pthread.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <time.h>

typedef struct {
    const char *type;
    int refs;
    void *data;
    xc_free_fn free_fn;
} xc_entry;

static pthread_mutex_t table_lock = PTHREAD_MUTEX_INITIALIZER;
static xc_entry *table;
static size_t table_size;

/* Handles are index + 1, so that 0 stays "no object". */
jlong xc_new(const char *type, void *data, xc_free_fn free_fn) {
    pthread_mutex_lock(&table_lock);
    size_t i;
    for (i = 0; i < table_size && table[i].refs > 0; i++)
        ;
    if (i == table_size) {
        size_t n = table_size ? table_size * 2 : 256;
        table = realloc(table, n * sizeof *table);
        memset(table + table_size, 0, (n - table_size) * sizeof *table);
        table_size = n;
    }
    table[i].type = type;
    table[i].refs = 1;
    table[i].data = data;
    table[i].free_fn = free_fn;
    pthread_mutex_unlock(&table_lock);
    return (jlong) (i + 1);
}

static xc_entry *entry(jlong handle) {
    if (handle <= 0 || (size_t) handle > table_size || table[handle - 1].refs <= 0)
        return NULL;
    return &table[handle - 1];
}

void *xc_get(jlong handle, const char *type) {
    pthread_mutex_lock(&table_lock);
    xc_entry *e = entry(handle);
    void *data = e && (!type || strcmp(e->type, type) == 0) ? e->data : NULL;
    pthread_mutex_unlock(&table_lock);
    return data;
}

const char *xc_type(jlong handle) {
    pthread_mutex_lock(&table_lock);
    xc_entry *e = entry(handle);
    const char *type = e ? e->type : NULL;
    pthread_mutex_unlock(&table_lock);
    return type;
}

void xc_addref(jlong handle) {
    pthread_mutex_lock(&table_lock);
    xc_entry *e = entry(handle);
    if (e)
        e->refs++;
    pthread_mutex_unlock(&table_lock);
}

void xc_release(jlong handle) {
    void *data = NULL;
    xc_free_fn free_fn = NULL;
    pthread_mutex_lock(&table_lock);
    xc_entry *e = entry(handle);
    if (e && --e->refs == 0) {
        data = e->data;
        free_fn = e->free_fn;
        e->data = NULL;
    }
    pthread_mutex_unlock(&table_lock);
    if (free_fn)
        free_fn(data);
}

JNIEXPORT void JNICALL Java_com_jalmevan_xcalibur_itf_RefObject_release_1(JNIEnv *env, jclass cls, jlong ref) {
    (void) env; (void) cls;
    xc_release(ref);
}

jlong xc_handle(JNIEnv *env, jobject wrapper) {
    if (!wrapper)
        return 0;
    jclass cls = (*env)->FindClass(env, "com/jalmevan/xcalibur/itf/RefObject");
    jfieldID field = (*env)->GetFieldID(env, cls, "ref_", "J");
    (*env)->DeleteLocalRef(env, cls);
    return (*env)->GetLongField(env, wrapper, field);
}

void *xc_data(JNIEnv *env, jobject wrapper, const char *type) {
    jlong handle = xc_handle(env, wrapper);
    void *data = xc_get(handle, type);
    if (!data && !(*env)->ExceptionCheck(env))
        xc_throw(env, "%s: not a live %s object", wrapper ? "disposed or wrong object" : "null", type ? type : "native");
    return data;
}

jobject xc_wrap_new(JNIEnv *env, const char *cls_name, jlong handle) {
    if (!handle)
        return NULL;
    jclass cls = (*env)->FindClass(env, cls_name);
    if (!cls) {
        xc_release(handle);
        return NULL;
    }
    jmethodID init = (*env)->GetMethodID(env, cls, "<init>", "(J)V");
    jobject obj = init ? (*env)->NewObject(env, cls, init, handle) : NULL;
    (*env)->DeleteLocalRef(env, cls);
    if (!obj)
        xc_release(handle);
    return obj;
}

jobject xc_wrap(JNIEnv *env, const char *cls_name, jlong handle) {
    if (!handle)
        return NULL;
    xc_addref(handle);
    return xc_wrap_new(env, cls_name, handle);
}

static void vthrow(JNIEnv *env, const char *cls_name, const char *fmt, va_list ap) {
    char message[1024];
    vsnprintf(message, sizeof message, fmt, ap);
    if ((*env)->ExceptionCheck(env))
        return;
    jclass cls = (*env)->FindClass(env, cls_name);
    if (cls)
        (*env)->ThrowNew(env, cls, message);
}

void xc_throw(JNIEnv *env, const char *fmt, ...) {
    va_list ap;
    va_start(ap, fmt);
    vthrow(env, "java/lang/RuntimeException", fmt, ap);
    va_end(ap);
}

void xc_throw_class(JNIEnv *env, const char *cls, const char *fmt, ...) {
    va_list ap;
    va_start(ap, fmt);
    vthrow(env, cls, fmt, ap);
    va_end(ap);
}

char *xc_string(JNIEnv *env, jstring s) {
    if (!s)
        return NULL;
    const char *chars = (*env)->GetStringUTFChars(env, s, NULL);
    char *copy = chars ? strdup(chars) : NULL;
    if (chars)
        (*env)->ReleaseStringUTFChars(env, s, chars);
    return copy;
}

char *xc_property(JNIEnv *env, const char *name) {
    jclass system = (*env)->FindClass(env, "java/lang/System");
    jmethodID get = (*env)->GetStaticMethodID(env, system, "getProperty", "(Ljava/lang/String;)Ljava/lang/String;");
    jstring key = (*env)->NewStringUTF(env, name);
    jstring value = (*env)->CallStaticObjectMethod(env, system, get, key);
    char *result = xc_string(env, value);
    (*env)->DeleteLocalRef(env, key);
    if (value)
        (*env)->DeleteLocalRef(env, value);
    (*env)->DeleteLocalRef(env, system);
    return result;
}

void xc_buffer_append(xc_buffer *b, const void *data, size_t size) {
    if (b->size + size > b->capacity) {
        size_t n = b->capacity ? b->capacity : 4096;
        while (n < b->size + size)
            n *= 2;
        b->data = realloc(b->data, n);
        b->capacity = n;
    }
    if (size)
        memcpy(b->data + b->size, data, size);
    b->size += size;
}

void xc_buffer_free(xc_buffer *b) {
    free(b->data);
    memset(b, 0, sizeof *b);
}

int xc_read_file(const char *path, xc_buffer *out) {
    FILE *f = fopen(path, "rb");
    if (!f)
        return -1;
    unsigned char chunk[65536];
    size_t n;
    while ((n = fread(chunk, 1, sizeof chunk, f)) > 0)
        xc_buffer_append(out, chunk, n);
    fclose(f);
    return 0;
}

int xc_write_file(const char *path, const void *data, size_t size) {
    FILE *f = fopen(path, "wb");
    if (!f)
        return -1;
    int ok = fwrite(data, 1, size, f) == size;
    return fclose(f) == 0 && ok ? 0 : -1;
}

/* ---- streams ---- */

static void istream_free(void *data) {
    xc_istream *s = data;
    if (!s->closed && s->close)
        s->close(s);
    xc_buffer_free(&s->buf);
    free(s);
}

jlong xc_istream_memory(const void *data, size_t size) {
    xc_istream *s = calloc(1, sizeof *s);
    xc_buffer_append(&s->buf, data, size);
    return xc_new("istream", s, istream_free);
}

jlong xc_istream_file(const char *path) {
    xc_buffer b = {0};
    if (xc_read_file(path, &b) != 0)
        return 0;
    xc_istream *s = calloc(1, sizeof *s);
    s->buf = b;
    return xc_new("istream", s, istream_free);
}

long xc_istream_read(xc_istream *s, void *dst, size_t max) {
    if (s->closed)
        return -1;
    if (s->read) {
        size_t total = 0;
        while (total < max) {
            long n = s->read(s, (unsigned char *) dst + total, max - total);
            if (n < 0)
                return total ? (long) total : -1;
            if (n == 0)
                break;
            total += (size_t) n;
        }
        return (long) total;
    }
    size_t n = s->buf.size - s->pos < max ? s->buf.size - s->pos : max;
    memcpy(dst, s->buf.data + s->pos, n);
    s->pos += n;
    return (long) n;
}

static void ostream_free(void *data) {
    xc_ostream *s = data;
    if (!s->closed)
        xc_ostream_close(s);
    xc_buffer_free(&s->buf);
    free(s);
}

jlong xc_ostream_new(int (*close)(xc_ostream *s), void *ctx) {
    xc_ostream *s = calloc(1, sizeof *s);
    s->close = close;
    s->ctx = ctx;
    return xc_new("ostream", s, ostream_free);
}

int xc_ostream_close(xc_ostream *s) {
    if (s->closed)
        return 0;
    s->closed = 1;
    return s->close ? s->close(s) : 0;
}

int xc_ostream_write(xc_ostream *s, const void *data, size_t size) {
    if (s->closed)
        return -1;
    if (s->write)
        return s->write(s, data, size);
    xc_buffer_append(&s->buf, data, size);
    return 0;
}

static int ostream_file_write(xc_ostream *s, const void *data, size_t size) {
    FILE *f = s->ctx;
    return fwrite(data, 1, size, f) == size && fflush(f) == 0 ? 0 : -1;
}

static int ostream_file_close(xc_ostream *s) {
    int rc = fclose((FILE *) s->ctx);
    s->ctx = NULL;
    return rc;
}

jlong xc_ostream_file(const char *path) {
    FILE *f = fopen(path, "wb");
    if (!f)
        return 0;
    jlong h = xc_ostream_new(ostream_file_close, f);
    ((xc_ostream *) xc_get(h, "ostream"))->write = ostream_file_write;
    return h;
}

/* ---- sample streams ---- */

static void sstream_free(void *data) {
    xc_sstream *s = data;
    if (s->close)
        s->close(s);
    xc_buffer_free(&s->pcm);
    free(s);
}

jlong xc_sstream_buffer(const int16_t *samples, size_t n, int rate) {
    xc_sstream *s = calloc(1, sizeof *s);
    s->rate = rate;
    s->channels = 1;
    xc_buffer_append(&s->pcm, samples, n * 2);
    return xc_new("sstream", s, sstream_free);
}

long xc_sstream_read(xc_sstream *s, int16_t *dst, size_t max) {
    if (s->pull) {
        long n = s->ended ? 0 : s->pull(s, dst, max);
        if (n <= 0)
            s->ended = 1;
        return n < 0 ? 0 : n;
    }
    size_t left = s->pcm.size / 2 - s->pos;
    size_t n = left < max ? left : max;
    memcpy(dst, s->pcm.data + 2 * s->pos, 2 * n);
    s->pos += n;
    return (long) n;
}

/* ---- WAV ---- */

static uint32_t le32(const unsigned char *p) { return p[0] | p[1] << 8 | p[2] << 16 | (uint32_t) p[3] << 24; }
static uint16_t le16(const unsigned char *p) { return (uint16_t) (p[0] | p[1] << 8); }

int xc_wav_parse(const unsigned char *data, size_t size, xc_wav *out) {
    memset(out, 0, sizeof *out);
    if (size < 12 || memcmp(data, "RIFF", 4) != 0 || memcmp(data + 8, "WAVE", 4) != 0)
        return -1;
    size_t pos = 12;
    int bits = 0;
    while (pos + 8 <= size) {
        uint32_t length = le32(data + pos + 4);
        const unsigned char *body = data + pos + 8;
        if (length > size - pos - 8)
            length = (uint32_t) (size - pos - 8);
        if (memcmp(data + pos, "fmt ", 4) == 0 && length >= 16) {
            out->channels = le16(body + 2);
            out->rate = (int) le32(body + 4);
            bits = le16(body + 14);
        } else if (memcmp(data + pos, "data", 4) == 0) {
            if (bits != 16 || out->channels <= 0)
                return -1;
            out->frames = length / (2u * (unsigned) out->channels);
            out->samples = malloc(out->frames * out->channels * 2 + 2);
            for (size_t i = 0; i < out->frames * out->channels; i++)
                out->samples[i] = (int16_t) le16(body + 2 * i);
            return 0;
        }
        pos += 8 + length + (length & 1);
    }
    return -1;
}

int xc_wav_read(const char *path, xc_wav *out) {
    xc_buffer b = {0};
    if (xc_read_file(path, &b) != 0)
        return -1;
    int rc = xc_wav_parse(b.data, b.size, out);
    xc_buffer_free(&b);
    return rc;
}

static void put32(xc_buffer *b, uint32_t v) {
    unsigned char p[4] = {v & 255, v >> 8 & 255, v >> 16 & 255, v >> 24 & 255};
    xc_buffer_append(b, p, 4);
}

static void put16(xc_buffer *b, uint16_t v) {
    unsigned char p[2] = {v & 255, v >> 8 & 255};
    xc_buffer_append(b, p, 2);
}

void xc_wav_encode(const int16_t *samples, size_t frames, int rate, int channels, xc_buffer *out) {
    uint32_t bytes = (uint32_t) (frames * channels * 2);
    xc_buffer_append(out, "RIFF", 4);
    put32(out, 36 + bytes);
    xc_buffer_append(out, "WAVEfmt ", 8);
    put32(out, 16);
    put16(out, 1);
    put16(out, (uint16_t) channels);
    put32(out, (uint32_t) rate);
    put32(out, (uint32_t) (rate * channels * 2));
    put16(out, (uint16_t) (channels * 2));
    put16(out, 16);
    xc_buffer_append(out, "data", 4);
    put32(out, bytes);
    for (size_t i = 0; i < frames * channels; i++)
        put16(out, (uint16_t) samples[i]);
}

int xc_wav_write(const char *path, const int16_t *samples, size_t frames, int rate, int channels) {
    xc_buffer b = {0};
    xc_wav_encode(samples, frames, rate, channels, &b);
    int rc = xc_write_file(path, b.data, b.size);
    xc_buffer_free(&b);
    return rc;
}

void xc_wav_free(xc_wav *w) {
    free(w->samples);
    memset(w, 0, sizeof *w);
}

int64_t xc_now_ms(void) {
    struct timespec t;
    clock_gettime(CLOCK_MONOTONIC, &t);
    return (int64_t) t.tv_sec * 1000 + t.tv_nsec / 1000000;
}
