/*
 * Stand-in for the live-recognition part of the native capture library (CDS objects, cloud recognizer): what the
 * fesr_*.c sources share.
 */
#ifndef FESR_H
#define FESR_H

#include "../common.h"

#define FESR_VERSION "stand-in 1.0"
/* The rate the recognizer records at: the app's default capture rate. */
#define FESR_RATE 11025

/* An author's settings: names and values in order. */
typedef struct {
    int n;
    char **names, **values;
} fesr_settings;

/* The folder of a StorageManager wrapper (NULL with an exception for a wrong object, NULL for null). */
const char *fesr_storage_path(JNIEnv *env, jobject storage);

/* data encrypted (or decrypted) as the app's NumberProvider does: 3DES-CBC with the key's first 24 and the IV's
 * first 8 bytes, each offset by its index, PKCS5 padding. Appends to out; 0 on success, else a Java exception is
 * pending. */
int fesr_crypt(JNIEnv *env, int encrypt, const char *key, const char *iv, const void *data, size_t size, xc_buffer *out);

/* Live audio for the recognizer: samples due since the last pull (wall clock), appended to pcm. */
typedef struct {
    int64_t started_ms;
    size_t taken;
    float level;            /* dBFS of the last samples */
} fesr_capture;
void fesr_capture_start(JNIEnv *env, fesr_capture *c);
void fesr_capture_pull(JNIEnv *env, fesr_capture *c, xc_buffer *pcm);
void fesr_capture_stop(JNIEnv *env, fesr_capture *c, xc_buffer *pcm);

/* The input level (dBFS) of the recognizer behind an IAudioEventSource handle that getAudioEventSource made;
 * 1 (and no level) when the handle is not one of those. */
int fesr_input_level(JNIEnv *env, jlong source, float *level);

#endif
