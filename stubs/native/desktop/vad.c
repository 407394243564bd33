/*
 * Stand-in for the native XCalibur engine (not in the repo): the threshold voice activity detector, the
 * natives of com.jalmevan.xcalibur.audio.VoiceActivityDetectorThresh and com.talmezo.audio.IVoiceActivityDetector.
 * Compiled into libxcalibur.so.
 *
 * The source is read in chunks of chunkT ms; a chunk whose level (RMS / 32768) reaches the threshold for the
 * sensitivity is speech. A speech chunk opens a segment, timeout ms of non-speech close it, and the segment
 * (with its samples) is handed out as a SampleStreamLogger.
 */
#include "engine.h"
#include "audio.h"

#include <math.h>
#include <pthread.h>
#include <stdlib.h>
#include <string.h>

#define T_VAD "vad"
#define CLS_LOGGER "com/talmezo/audio/SampleStreamLogger"
#define CLS_PROPERTIES "com/jalmevan/xcalibur/util/Properties"

typedef struct {
    pthread_mutex_t lock;
    float sensitivity, threshold, level;
    int attack_ms, delay_ms, timeout_ms, chunk_ms;
    jlong source;           /* a reference, or 0 */
    jlong properties;       /* a reference, or 0 */
    int in_segment, finished;
    xc_buffer segment;      /* samples of the open segment */
    int64_t segment_start;  /* ms */
    int64_t position_ms;    /* time of the next chunk of the source */
    int silence_ms;
} vad;

static void vad_free(void *data) {
    vad *v = data;
    if (v->source)
        xc_release(v->source);
    if (v->properties)
        xc_release(v->properties);
    xc_buffer_free(&v->segment);
    pthread_mutex_destroy(&v->lock);
    free(v);
}

JNIEXPORT jlong JNICALL Java_com_jalmevan_xcalibur_audio_VoiceActivityDetectorThresh_VoiceActivityDetectorThresh_1(
        JNIEnv *env, jclass cls, jfloat sensitivity, jfloat threshold, jint attack, jint delay, jint timeout,
        jint chunk) {
    vad *v = calloc(1, sizeof *v);
    pthread_mutex_init(&v->lock, NULL);
    v->sensitivity = sensitivity;
    v->threshold = threshold;
    v->attack_ms = attack;
    v->delay_ms = delay;
    v->timeout_ms = timeout;
    v->chunk_ms = chunk > 0 ? chunk : 10;
    return xc_new(T_VAD, v, vad_free);
}

/* Higher sensitivity, lower threshold: the configured threshold at sensitivity 0.5, 0 at 1. */
static float threshold_for(vad *v, float sensitivity) {
    float t = v->threshold * 2 * (1 - sensitivity);
    return t < 0 ? 0 : t;
}

JNIEXPORT jfloat JNICALL Java_com_talmezo_audio_IVoiceActivityDetector_getThresholdForSensitivity(JNIEnv *env,
        jobject self, jfloat sensitivity) {
    vad *v = xc_data(env, self, T_VAD);
    return v ? threshold_for(v, sensitivity) : 0;
}

JNIEXPORT void JNICALL Java_com_talmezo_audio_IVoiceActivityDetector_setSensitivity(JNIEnv *env, jobject self,
        jfloat sensitivity) {
    vad *v = xc_data(env, self, T_VAD);
    if (v)
        v->sensitivity = sensitivity;
}

JNIEXPORT jfloat JNICALL Java_com_talmezo_audio_IVoiceActivityDetector_getSensitivity(JNIEnv *env, jobject self) {
    vad *v = xc_data(env, self, T_VAD);
    return v ? v->sensitivity : 0;
}

JNIEXPORT void JNICALL Java_com_talmezo_audio_IVoiceActivityDetector_setTimeout(JNIEnv *env, jobject self,
        jint timeout) {
    vad *v = xc_data(env, self, T_VAD);
    if (v)
        v->timeout_ms = timeout;
}

JNIEXPORT jint JNICALL Java_com_talmezo_audio_IVoiceActivityDetector_getTimeout(JNIEnv *env, jobject self) {
    vad *v = xc_data(env, self, T_VAD);
    return v ? v->timeout_ms : 0;
}

JNIEXPORT void JNICALL Java_com_talmezo_audio_IVoiceActivityDetector_setProperties(JNIEnv *env, jobject self,
        jobject props) {
    vad *v = xc_data(env, self, T_VAD);
    if (!v)
        return;
    jlong h = xc_handle(env, props);
    xc_addref(h);
    if (v->properties)
        xc_release(v->properties);
    v->properties = h;
}

JNIEXPORT jobject JNICALL Java_com_talmezo_audio_IVoiceActivityDetector_getProperties(JNIEnv *env, jobject self) {
    vad *v = xc_data(env, self, T_VAD);
    return v && v->properties ? xc_wrap(env, CLS_PROPERTIES, v->properties) : NULL;
}

JNIEXPORT void JNICALL Java_com_talmezo_audio_IVoiceActivityDetector_setAudioSource(JNIEnv *env, jobject self,
        jobject source) {
    vad *v = xc_data(env, self, T_VAD);
    if (!v)
        return;
    jlong h = xc_handle(env, source);
    xc_addref(h);
    pthread_mutex_lock(&v->lock);
    if (v->source)
        xc_release(v->source);
    v->source = h;
    xc_sstream *s = xc_get(h, "sstream");
    v->position_ms = s ? xc_audio_start_time(s) : 0;
    v->in_segment = 0;
    v->finished = 0;
    v->silence_ms = 0;
    v->segment.size = 0;
    pthread_mutex_unlock(&v->lock);
}

JNIEXPORT jfloat JNICALL Java_com_talmezo_audio_IVoiceActivityDetector_getCurrentAudioLevel(JNIEnv *env,
        jobject self) {
    vad *v = xc_data(env, self, T_VAD);
    return v ? v->level : 0;
}

JNIEXPORT jboolean JNICALL Java_com_talmezo_audio_IVoiceActivityDetector_isFinished(JNIEnv *env, jobject self) {
    vad *v = xc_data(env, self, T_VAD);
    return v && v->finished;
}

/* Hands out the open segment and closes it. Called with the lock held. */
static jobject take_segment(JNIEnv *env, vad *v, int rate) {
    jlong h = xc_audio_buffer((const int16_t *) v->segment.data, v->segment.size / 2, rate, v->segment_start);
    v->segment.size = 0;
    v->in_segment = 0;
    v->silence_ms = 0;
    return xc_wrap_new(env, CLS_LOGGER, h);
}

/* Reads up to wait_ms of audio (wait_ms < 0: until a segment ends or the source does); returns a segment that
 * ended on the way, else null. */
static jobject next_segment(JNIEnv *env, jobject self, int wait_ms) {
    vad *v = xc_data(env, self, T_VAD);
    if (!v)
        return NULL;
    pthread_mutex_lock(&v->lock);
    xc_sstream *s = v->source ? xc_get(v->source, "sstream") : NULL;
    jobject result = NULL;
    int read_ms = 0;
    while (s && !v->finished && !result && (wait_ms < 0 || read_ms < wait_ms)) {
        int rate = s->rate > 0 ? s->rate : 16000;
        size_t want = (size_t) rate * v->chunk_ms / 1000;
        if (want == 0)
            want = 1;
        int16_t *chunk = malloc(want * 2);
        size_t got = 0;
        long n;
        while (got < want && (n = xc_sstream_read(s, chunk + got, want - got)) > 0)
            got += (size_t) n;
        if (got == 0) {
            free(chunk);
            v->finished = 1;
            if (v->in_segment && v->segment.size)
                result = take_segment(env, v, rate);
            break;
        }
        double sum = 0;
        for (size_t i = 0; i < got; i++)
            sum += (double) chunk[i] * chunk[i];
        v->level = (float) (sqrt(sum / got) / 32768.0);
        int ms = (int) (got * 1000 / rate);
        read_ms += ms;
        int speech = v->level >= threshold_for(v, v->sensitivity);
        if (speech && !v->in_segment) {
            v->in_segment = 1;
            v->silence_ms = 0;
            v->segment.size = 0;
            v->segment_start = v->position_ms;
        }
        if (v->in_segment) {
            xc_buffer_append(&v->segment, chunk, got * 2);
            v->silence_ms = speech ? 0 : v->silence_ms + ms;
            if (v->silence_ms >= v->timeout_ms)
                result = take_segment(env, v, rate);
        }
        v->position_ms += ms;
        free(chunk);
        if (got < want) {
            v->finished = 1;
            if (!result && v->in_segment && v->segment.size)
                result = take_segment(env, v, rate);
        }
    }
    pthread_mutex_unlock(&v->lock);
    return result;
}

JNIEXPORT jobject JNICALL Java_com_talmezo_audio_IVoiceActivityDetector_getNextSegment__I(JNIEnv *env, jobject self,
        jint timeout) {
    return next_segment(env, self, timeout < 0 ? 0 : timeout);
}

JNIEXPORT jobject JNICALL Java_com_talmezo_audio_IVoiceActivityDetector_getNextSegment__(JNIEnv *env, jobject self) {
    return next_segment(env, self, -1);
}
