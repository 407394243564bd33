/*
 * Stand-in for the native speech engines (not in the repo): the handle table and the helpers that every
 * stand-in source uses. Compiled into libAnyModalCapture.so (the app) and libxcalibur.so (the desktop tools).
 *
 * A native object is a handle: a type tag, a reference count and its data. Every Java wrapper holds one
 * reference (its RefObject.ref_); RefObject.release_ gives it back, from any thread, and the last release
 * frees the data.
 */
#ifndef XC_COMMON_H
#define XC_COMMON_H

#include <jni.h>
#include <stddef.h>
#include <stdint.h>

typedef void (*xc_free_fn)(void *data);

/* A new handle holding data with one reference (the caller's); free_fn (may be NULL) frees it at the end. */
jlong xc_new(const char *type, void *data, xc_free_fn free_fn);
/* The data of a live handle of that type (type NULL: any type), else NULL. */
void *xc_get(jlong handle, const char *type);
/* The type tag of a live handle, else NULL. */
const char *xc_type(jlong handle);
void xc_addref(jlong handle);
void xc_release(jlong handle);

/* The handle a RefObject wrapper holds (its ref_), 0 for null. */
jlong xc_handle(JNIEnv *env, jobject wrapper);
/* The data behind a wrapper, checked against type; throws a RuntimeException and returns NULL if it is not one. */
void *xc_data(JNIEnv *env, jobject wrapper, const char *type);
/* A new wrapper of class cls ("com/jalmevan/xcalibur/base/IInputStream") through its (J)V constructor; it takes
 * a new reference to handle. Returns NULL for handle 0. */
jobject xc_wrap(JNIEnv *env, const char *cls, jlong handle);
/* As xc_wrap, but the wrapper takes over the caller's reference (for a handle just made by xc_new). */
jobject xc_wrap_new(JNIEnv *env, const char *cls, jlong handle);

/* Throws a java.lang.RuntimeException (or the class given) with a printf message. */
void xc_throw(JNIEnv *env, const char *fmt, ...);
void xc_throw_class(JNIEnv *env, const char *cls, const char *fmt, ...);

/* System.getProperty(name), malloc'ed UTF-8, or NULL. */
char *xc_property(JNIEnv *env, const char *name);
/* A malloc'ed UTF-8 copy of a Java string, or NULL for null. */
char *xc_string(JNIEnv *env, jstring s);

/* A growable byte buffer. */
typedef struct {
    unsigned char *data;
    size_t size, capacity;
} xc_buffer;
void xc_buffer_append(xc_buffer *b, const void *data, size_t size);
void xc_buffer_free(xc_buffer *b);
int xc_read_file(const char *path, xc_buffer *out);      /* 0 on success */
int xc_write_file(const char *path, const void *data, size_t size);

/*
 * Byte streams behind com.jalmevan.xcalibur.base.IInputStream / IOutputStream ("istream" / "ostream").
 * An input stream reads from memory (its own copy) or through a read function; an output stream collects
 * into memory and hands the bytes to its close function (which may write a file, encrypt, ...).
 */
typedef struct xc_istream {
    xc_buffer buf;          /* memory source */
    size_t pos;
    /* optional source: returns bytes read (0 at the end), -1 on error */
    long (*read)(struct xc_istream *s, void *dst, size_t max);
    void (*close)(struct xc_istream *s);
    void *ctx;
    int closed;
} xc_istream;
typedef struct xc_ostream {
    xc_buffer buf;          /* what was written, unless write is set */
    /* optional sink: takes the bytes at once (write-through); returns 0 on success */
    int (*write)(struct xc_ostream *s, const void *data, size_t size);
    /* called once at close (frees ctx if it owns one); returns 0 on success */
    int (*close)(struct xc_ostream *s);
    void *ctx;
    int closed;
} xc_ostream;

jlong xc_istream_memory(const void *data, size_t size);
jlong xc_istream_file(const char *path);                  /* 0 if it cannot be read */
long xc_istream_read(xc_istream *s, void *dst, size_t max); /* fills up to max unless at the end */
jlong xc_ostream_new(int (*close)(xc_ostream *s), void *ctx);
int xc_ostream_write(xc_ostream *s, const void *data, size_t size);
int xc_ostream_close(xc_ostream *s);
/* An output stream that creates (truncates) path and writes through to it; 0 if it cannot be created. */
jlong xc_ostream_file(const char *path);

/*
 * Sample streams (16-bit PCM, mono unless channels says otherwise), type "sstream": buffered samples, or
 * produced live by pull (returns samples given, 0 at the end).
 */
typedef struct xc_sstream {
    int rate, channels;
    xc_buffer pcm;          /* int16 samples, when buffered */
    size_t pos;             /* next sample of pcm */
    long (*pull)(struct xc_sstream *s, int16_t *dst, size_t max);
    void (*close)(struct xc_sstream *s);
    void *ctx;
    int ended;
} xc_sstream;
jlong xc_sstream_buffer(const int16_t *samples, size_t n, int rate);
long xc_sstream_read(xc_sstream *s, int16_t *dst, size_t max);

/* WAV (RIFF, PCM 16-bit). */
typedef struct {
    int rate, channels;
    int16_t *samples;       /* interleaved */
    size_t frames;
} xc_wav;
int xc_wav_parse(const unsigned char *data, size_t size, xc_wav *out);   /* 0 on success */
int xc_wav_read(const char *path, xc_wav *out);
/* A canonical 44-byte-header WAV of the samples into out (appended). */
void xc_wav_encode(const int16_t *samples, size_t frames, int rate, int channels, xc_buffer *out);
int xc_wav_write(const char *path, const int16_t *samples, size_t frames, int rate, int channels);
void xc_wav_free(xc_wav *w);

/* Milliseconds of a monotonic clock. */
int64_t xc_now_ms(void);

#endif
