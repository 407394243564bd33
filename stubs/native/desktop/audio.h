/*
 * Stand-in for the native XCalibur engine (not in the repo): the sample stream helpers of audio.c that the
 * VAD and the recognizer use. Compiled into libxcalibur.so.
 */
#ifndef XC_DESKTOP_AUDIO_H
#define XC_DESKTOP_AUDIO_H

#include "../common.h"

/* A buffered "sstream" of n samples that starts at start_ms on the recording's time line. */
jlong xc_audio_buffer(const int16_t *samples, size_t n, int rate, int64_t start_ms);
/* The start time of a stream made here (recorder streams, buffers, segments), else 0. */
int64_t xc_audio_start_time(xc_sstream *s);
/* Reads the rest of a stream: its samples (malloc'ed) and their number. */
int16_t *xc_audio_read_all(xc_sstream *s, size_t *n);

#endif
