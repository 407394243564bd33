/*
 * Stand-in for the live-recognition part of the native capture library (CDS objects, cloud recognizer): what the
 * fesr_*.c sources share. Encryption, microphone capture and the audio level source come from capture.h.
 */
#ifndef FESR_H
#define FESR_H

#include "capture.h"

#define FESR_VERSION "stand-in 1.0"

/* An author's settings: names and values in order. */
typedef struct {
    int n;
    char **names, **values;
} fesr_settings;

/* The folder of a StorageManager wrapper (NULL with an exception for a wrong object, NULL for null). */
const char *fesr_storage_path(JNIEnv *env, jobject storage);

#endif
