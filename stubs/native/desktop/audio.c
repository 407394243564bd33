/*
 * Stand-in for the native XCalibur engine (not in the repo): audio. Sample streams (com.talmezo.audio
 * IAudioStream, ISampleStream, SampleStreamLogger, SampleStreamTools), utterances (com.jalmevan.xcalibur.audio
 * AdcUtt, AdcUtt2SampleStream, SampleStream2AdcUtt, AdcFile), and the recorder and player (IRecorder,
 * RecorderFactory, IPlayer, PlayerFactory). Compiled into libxcalibur.so.
 *
 * There is no sound device: the recorder hands out, paced by the wall clock, the samples of the WAV file named
 * by the system property xcalibur.recorder.input (then silence; silence throughout without it); the player
 * drains what it plays at the same pace and, with xcalibur.player.output set, writes it to that WAV file.
 */
#include "engine.h"
#include "audio.h"

#include <math.h>
#include <pthread.h>
#include <stdlib.h>
#include <string.h>
#include <time.h>
#include <unistd.h>

#define CLS_SAMPLE_STREAM "com/talmezo/audio/ISampleStream"
#define CLS_LOGGER "com/talmezo/audio/SampleStreamLogger"
#define CLS_INPUT "com/jalmevan/xcalibur/base/IInputStream"
#define CLS_ADC_UTT "com/jalmevan/xcalibur/audio/AdcUtt"
#define CLS_RECORDER "com/talmezo/audio/IRecorder"
#define CLS_PLAYER "com/talmezo/audio/IPlayer"

static void sleep_ms(int64_t ms) {
    if (ms <= 0)
        return;
    struct timespec ts = {ms / 1000, (ms % 1000) * 1000000L};
    nanosleep(&ts, NULL);
}

/* ---- sample streams with a start time ---- */

/* The ctx of the streams made here starts with their start time (ms on the recording's time line). */
typedef struct {
    int64_t start_ms;
} timed_ctx;

static void timed_close(xc_sstream *s) {
    free(s->ctx);
    s->ctx = NULL;
}

jlong xc_audio_buffer(const int16_t *samples, size_t n, int rate, int64_t start_ms) {
    jlong h = xc_sstream_buffer(samples, n, rate);
    xc_sstream *s = xc_get(h, "sstream");
    timed_ctx *t = calloc(1, sizeof *t);
    t->start_ms = start_ms;
    s->ctx = t;
    s->close = timed_close;
    return h;
}

static void live_close(xc_sstream *s);

int64_t xc_audio_start_time(xc_sstream *s) {
    return s->ctx && (s->close == timed_close || s->close == live_close) ? ((timed_ctx *) s->ctx)->start_ms : 0;
}

/* Reads the rest of a stream: its samples (malloc'ed) and their number. */
int16_t *xc_audio_read_all(xc_sstream *s, size_t *n) {
    xc_buffer b = {0};
    int16_t chunk[4096];
    long got;
    while ((got = xc_sstream_read(s, chunk, 4096)) > 0)
        xc_buffer_append(&b, chunk, (size_t) got * 2);
    *n = b.size / 2;
    if (!b.data)
        return calloc(1, 2);
    return (int16_t *) b.data;
}

JNIEXPORT jshortArray JNICALL Java_com_talmezo_audio_ISampleStream_read(JNIEnv *env, jobject self, jint max) {
    xc_sstream *s = xc_data(env, self, "sstream");
    if (!s)
        return NULL;
    if (max < 0)
        max = 0;
    int16_t *chunk = malloc((size_t) max * 2 + 2);
    long n = xc_sstream_read(s, chunk, (size_t) max);
    jshortArray result = (*env)->NewShortArray(env, (jsize) n);
    (*env)->SetShortArrayRegion(env, result, 0, (jsize) n, chunk);
    free(chunk);
    return result;
}

JNIEXPORT jlong JNICALL Java_com_talmezo_audio_IAudioStream_getStartTime(JNIEnv *env, jobject self) {
    xc_sstream *s = xc_data(env, self, "sstream");
    return s ? xc_audio_start_time(s) : 0;
}

JNIEXPORT jint JNICALL Java_com_talmezo_audio_IAudioStream_getFrameRate(JNIEnv *env, jobject self) {
    xc_sstream *s = xc_data(env, self, "sstream");
    return s ? s->rate : 0;
}

JNIEXPORT jint JNICALL Java_com_talmezo_audio_IAudioStream_getChannelN(JNIEnv *env, jobject self) {
    xc_sstream *s = xc_data(env, self, "sstream");
    return s ? s->channels : 0;
}

JNIEXPORT jboolean JNICALL Java_com_talmezo_audio_IAudioStream_isActive(JNIEnv *env, jobject self) {
    xc_sstream *s = xc_data(env, self, "sstream");
    return s && !s->ended && (s->pull || s->pos < s->pcm.size / 2);
}

/* SampleStreamLogger.extract: the samples from startTime up to endTime, ms from the stream's start. */
JNIEXPORT jobject JNICALL Java_com_talmezo_audio_SampleStreamLogger_extract(JNIEnv *env, jobject self, jlong from,
        jlong to) {
    xc_sstream *s = xc_data(env, self, "sstream");
    if (!s)
        return NULL;
    size_t total = s->pcm.size / 2;
    size_t a = (size_t) (from < 0 ? 0 : from * s->rate / 1000);
    size_t b = (size_t) (to < 0 ? 0 : to * s->rate / 1000);
    if (b > total)
        b = total;
    if (a > b)
        a = b;
    jlong h = xc_audio_buffer((const int16_t *) s->pcm.data + a, b - a, s->rate, xc_audio_start_time(s) + from);
    return xc_wrap_new(env, CLS_SAMPLE_STREAM, h);
}

/* ---- SampleStreamTools ---- */

JNIEXPORT jobject JNICALL Java_com_talmezo_audio_SampleStreamTools_fromWavFormat(JNIEnv *env, jclass cls, jobject src,
        jlong start_time) {
    xc_istream *in = xc_data(env, src, "istream");
    if (!in)
        return NULL;
    xc_buffer bytes = {0};
    unsigned char chunk[8192];
    long n;
    while ((n = xc_istream_read(in, chunk, sizeof chunk)) > 0)
        xc_buffer_append(&bytes, chunk, (size_t) n);
    xc_wav w;
    int rc = xc_wav_parse(bytes.data, bytes.size, &w);
    xc_buffer_free(&bytes);
    if (rc != 0) {
        xc_throw(env, "not a 16-bit PCM WAV stream");
        return NULL;
    }
    /* the first channel */
    for (size_t i = 0; i < w.frames; i++)
        w.samples[i] = w.samples[i * w.channels];
    jlong h = xc_audio_buffer(w.samples, w.frames, w.rate, start_time);
    xc_wav_free(&w);
    return xc_wrap_new(env, CLS_SAMPLE_STREAM, h);
}

JNIEXPORT jobject JNICALL Java_com_talmezo_audio_SampleStreamTools_toWavFormat__Lcom_talmezo_audio_ISampleStream_2(
        JNIEnv *env, jclass cls, jobject src) {
    xc_sstream *s = xc_data(env, src, "sstream");
    if (!s)
        return NULL;
    size_t n;
    int16_t *samples = xc_audio_read_all(s, &n);
    xc_buffer wav = {0};
    xc_wav_encode(samples, n / (s->channels > 0 ? s->channels : 1), s->rate, s->channels > 0 ? s->channels : 1, &wav);
    free(samples);
    jlong h = xc_istream_memory(wav.data, wav.size);
    xc_buffer_free(&wav);
    return xc_wrap_new(env, CLS_INPUT, h);
}

/* Raw samples, most significant byte first. */
JNIEXPORT jobject JNICALL Java_com_talmezo_audio_SampleStreamTools_toHeaderlessFormat(JNIEnv *env, jclass cls,
        jobject src) {
    xc_sstream *s = xc_data(env, src, "sstream");
    if (!s)
        return NULL;
    size_t n;
    int16_t *samples = xc_audio_read_all(s, &n);
    unsigned char *bytes = malloc(n * 2 + 1);
    for (size_t i = 0; i < n; i++) {
        bytes[2 * i] = (unsigned char) ((uint16_t) samples[i] >> 8);
        bytes[2 * i + 1] = (unsigned char) samples[i];
    }
    jlong h = xc_istream_memory(bytes, n * 2);
    free(bytes);
    free(samples);
    return xc_wrap_new(env, CLS_INPUT, h);
}

/* ---- AdcUtt ---- */

#define T_ADC "adcutt"

typedef struct {
    int rate;
    int16_t *samples;
    size_t n;
} adc_utt;

static void adc_free(void *data) {
    adc_utt *u = data;
    free(u->samples);
    free(u);
}

static jobject new_adc(JNIEnv *env, const int16_t *samples, size_t n, int rate) {
    adc_utt *u = calloc(1, sizeof *u);
    u->rate = rate;
    u->n = n;
    u->samples = malloc(n * 2 + 2);
    if (n)
        memcpy(u->samples, samples, n * 2);
    return xc_wrap_new(env, CLS_ADC_UTT, xc_new(T_ADC, u, adc_free));
}

JNIEXPORT jint JNICALL Java_com_jalmevan_xcalibur_audio_AdcUtt_getSmpRate(JNIEnv *env, jobject self) {
    adc_utt *u = xc_data(env, self, T_ADC);
    return u ? u->rate : 0;
}

JNIEXPORT jint JNICALL Java_com_jalmevan_xcalibur_audio_AdcUtt_getSampleN(JNIEnv *env, jobject self) {
    adc_utt *u = xc_data(env, self, T_ADC);
    return u ? (jint) u->n : 0;
}

JNIEXPORT jshort JNICALL Java_com_jalmevan_xcalibur_audio_AdcUtt_getSample(JNIEnv *env, jobject self, jint i) {
    adc_utt *u = xc_data(env, self, T_ADC);
    if (!u)
        return 0;
    if (i < 0 || (size_t) i >= u->n) {
        xc_throw_class(env, "java/lang/IndexOutOfBoundsException", "sample %d of %zu", i, u->n);
        return 0;
    }
    return u->samples[i];
}

JNIEXPORT jfloat JNICALL Java_com_jalmevan_xcalibur_audio_AdcUtt_getLength(JNIEnv *env, jobject self) {
    adc_utt *u = xc_data(env, self, T_ADC);
    return u && u->rate ? (jfloat) u->n / u->rate : 0;
}

/* Clamps [from, to) to the utterance. */
static void clamp(adc_utt *u, jlong *from, jlong *to) {
    if (*from < 0)
        *from = 0;
    if (*to > (jlong) u->n)
        *to = (jlong) u->n;
    if (*from > *to)
        *from = *to;
}

/* The smallest and largest of count samples from index from. */
JNIEXPORT jintArray JNICALL Java_com_jalmevan_xcalibur_audio_AdcUtt_getMinMax(JNIEnv *env, jobject self, jint from,
        jint count) {
    adc_utt *u = xc_data(env, self, T_ADC);
    if (!u)
        return NULL;
    jlong a = from, b = (jlong) from + count;
    clamp(u, &a, &b);
    jint mm[2] = {0, 0};
    if (a < b) {
        mm[0] = mm[1] = u->samples[a];
        for (jlong i = a + 1; i < b; i++) {
            if (u->samples[i] < mm[0])
                mm[0] = u->samples[i];
            if (u->samples[i] > mm[1])
                mm[1] = u->samples[i];
        }
    }
    jintArray result = (*env)->NewIntArray(env, 2);
    (*env)->SetIntArrayRegion(env, result, 0, 2, mm);
    return result;
}

JNIEXPORT jobject JNICALL Java_com_jalmevan_xcalibur_audio_AdcUtt_extractSamples(JNIEnv *env, jobject self, jint from,
        jint to) {
    adc_utt *u = xc_data(env, self, T_ADC);
    if (!u)
        return NULL;
    jlong a = from, b = to;
    clamp(u, &a, &b);
    return new_adc(env, u->samples + a, (size_t) (b - a), u->rate);
}

JNIEXPORT jobject JNICALL Java_com_jalmevan_xcalibur_audio_AdcUtt_extractMilliSecs(JNIEnv *env, jobject self, jint from,
        jint to) {
    adc_utt *u = xc_data(env, self, T_ADC);
    if (!u)
        return NULL;
    jlong a = (jlong) from * u->rate / 1000, b = (jlong) to * u->rate / 1000;
    clamp(u, &a, &b);
    return new_adc(env, u->samples + a, (size_t) (b - a), u->rate);
}

/* Writes the samples, most significant byte first, into the stream. */
JNIEXPORT void JNICALL Java_com_jalmevan_xcalibur_audio_AdcUtt_save(JNIEnv *env, jobject self, jobject os) {
    adc_utt *u = xc_data(env, self, T_ADC);
    xc_ostream *out = u ? xc_data(env, os, "ostream") : NULL;
    if (!out)
        return;
    unsigned char *bytes = malloc(u->n * 2 + 1);
    for (size_t i = 0; i < u->n; i++) {
        bytes[2 * i] = (unsigned char) ((uint16_t) u->samples[i] >> 8);
        bytes[2 * i + 1] = (unsigned char) u->samples[i];
    }
    if (xc_ostream_write(out, bytes, u->n * 2) != 0)
        xc_throw(env, "could not write the utterance");
    free(bytes);
}

JNIEXPORT jlong JNICALL Java_com_jalmevan_xcalibur_audio_AdcUtt2SampleStream_AdcUtt2SampleStream_1(JNIEnv *env,
        jclass cls, jobject utt) {
    adc_utt *u = xc_data(env, utt, T_ADC);
    return u ? xc_audio_buffer(u->samples, u->n, u->rate, 0) : 0;
}

JNIEXPORT jobject JNICALL Java_com_jalmevan_xcalibur_audio_SampleStream2AdcUtt_getCompleteAdcUtt(JNIEnv *env,
        jclass cls, jobject stream) {
    xc_sstream *s = xc_data(env, stream, "sstream");
    if (!s)
        return NULL;
    size_t n;
    int16_t *samples = xc_audio_read_all(s, &n);
    jobject result = new_adc(env, samples, n, s->rate);
    free(samples);
    return result;
}

/* ---- AdcFile: headerless files ---- */

#define T_ADC_FILE "adcfile"

typedef struct {
    int header_n, channel_n, rate;
    char *encoding;
} adc_file;

static void adc_file_free(void *data) {
    adc_file *f = data;
    free(f->encoding);
    free(f);
}

JNIEXPORT jlong JNICALL Java_com_jalmevan_xcalibur_audio_AdcFile_AdcFile_1(JNIEnv *env, jclass cls) {
    adc_file *f = calloc(1, sizeof *f);
    f->channel_n = 1;
    f->rate = 16000;
    f->encoding = strdup("msb");
    return xc_new(T_ADC_FILE, f, adc_file_free);
}

JNIEXPORT void JNICALL Java_com_jalmevan_xcalibur_audio_AdcFile_open(JNIEnv *env, jobject self, jstring name,
        jint header_n, jint channel_n, jint rate, jstring encoding) {
    adc_file *f = xc_data(env, self, T_ADC_FILE);
    if (!f)
        return;
    f->header_n = header_n;
    f->channel_n = channel_n > 0 ? channel_n : 1;
    f->rate = rate;
    if (encoding) {
        free(f->encoding);
        f->encoding = xc_string(env, encoding);
    }
}

static int16_t ulaw(unsigned char u) {
    u = (unsigned char) ~u;
    int t = ((u & 0x0f) << 3) + 0x84;
    t <<= (u & 0x70) >> 4;
    return (int16_t) ((u & 0x80) ? 0x84 - t : t - 0x84);
}

static int16_t alaw(unsigned char a) {
    a ^= 0x55;
    int t = (a & 0x0f) << 4;
    int seg = (a & 0x70) >> 4;
    if (seg == 0)
        t += 8;
    else
        t = (t + 0x108) << (seg - 1);
    return (int16_t) ((a & 0x80) ? t : -t);
}

JNIEXPORT jobject JNICALL Java_com_jalmevan_xcalibur_audio_AdcFile_read__Ljava_lang_String_2(JNIEnv *env,
        jobject self, jstring name) {
    adc_file *f = xc_data(env, self, T_ADC_FILE);
    if (!f)
        return NULL;
    char *path = xc_string(env, name);
    xc_buffer b = {0};
    int rc = path ? xc_read_file(path, &b) : -1;
    if (rc != 0) {
        xc_throw(env, "can't read %s", path ? path : "(null)");
        free(path);
        return NULL;
    }
    free(path);
    int bytes = strcmp(f->encoding, "ulaw") == 0 || strcmp(f->encoding, "alaw") == 0 ? 1 : 2;
    size_t skip = (size_t) f->header_n < b.size ? (size_t) f->header_n : b.size;
    size_t n = (b.size - skip) / (size_t) (bytes * f->channel_n);
    int16_t *samples = malloc(n * 2 + 2);
    const unsigned char *p = b.data + skip;
    for (size_t i = 0; i < n; i++, p += bytes * f->channel_n) {
        if (bytes == 1)
            samples[i] = f->encoding[0] == 'u' ? ulaw(p[0]) : alaw(p[0]);
        else if (strcmp(f->encoding, "msb") == 0)
            samples[i] = (int16_t) (p[0] << 8 | p[1]);
        else
            samples[i] = (int16_t) (p[1] << 8 | p[0]);
    }
    jobject result = new_adc(env, samples, n, f->rate);
    free(samples);
    xc_buffer_free(&b);
    return result;
}

/* ---- recorder ---- */

#define T_RECORDER "recorder"

typedef struct {
    pthread_mutex_t lock;
    pthread_cond_t changed;
    int rate;
    xc_wav input;           /* the input file, if one is named */
    int has_input;
    size_t input_pos;       /* next frame of the input */
    int64_t recorded;       /* samples handed out by all streams so far */
    jlong current;          /* the open stream's handle (not a reference), or 0 */
} recorder;

/* The live stream of one resume(); ctx starts like timed_ctx. */
typedef struct {
    int64_t start_ms;
    jlong recorder_handle;  /* a reference */
    recorder *r;
    int64_t t0, t_end;      /* wall clock at resume and at suspend (-1 while recording) */
    int64_t given;          /* samples handed out */
} live;

static void recorder_free(void *data) {
    recorder *r = data;
    if (r->has_input)
        xc_wav_free(&r->input);
    pthread_mutex_destroy(&r->lock);
    pthread_cond_destroy(&r->changed);
    free(r);
}

static long live_pull(xc_sstream *s, int16_t *dst, size_t max) {
    live *l = s->ctx;
    recorder *r = l->r;
    pthread_mutex_lock(&r->lock);
    int64_t due;
    for (;;) {
        int64_t until = l->t_end >= 0 ? l->t_end : xc_now_ms();
        due = (until - l->t0) * r->rate / 1000 - l->given;
        if (due > 0 || l->t_end >= 0)
            break;
        pthread_mutex_unlock(&r->lock);
        sleep_ms(10);
        pthread_mutex_lock(&r->lock);
    }
    size_t n = due < (int64_t) max ? (size_t) (due < 0 ? 0 : due) : max;
    for (size_t i = 0; i < n; i++) {
        if (r->has_input && r->input_pos < r->input.frames)
            dst[i] = r->input.samples[r->input_pos++ * r->input.channels];
        else
            dst[i] = 0;
    }
    l->given += (int64_t) n;
    r->recorded += (int64_t) n;
    pthread_mutex_unlock(&r->lock);
    return (long) n;
}

static void live_close(xc_sstream *s) {
    live *l = s->ctx;
    if (!l)
        return;
    xc_release(l->recorder_handle);
    free(l);
    s->ctx = NULL;
}

/* Ends the open stream at the current time. Called with the lock held. */
static void end_current(recorder *r) {
    xc_sstream *s = r->current ? xc_get(r->current, "sstream") : NULL;
    if (s && s->ctx && s->close == live_close) {
        live *l = s->ctx;
        if (l->t_end < 0)
            l->t_end = xc_now_ms();
    }
    r->current = 0;
}

JNIEXPORT jobject JNICALL Java_com_talmezo_audio_RecorderFactory_construct__IIIZ(JNIEnv *env, jclass cls, jint rate,
        jint device, jint buffer_ms, jboolean stereo) {
    recorder *r = calloc(1, sizeof *r);
    pthread_mutex_init(&r->lock, NULL);
    pthread_cond_init(&r->changed, NULL);
    r->rate = rate > 0 ? rate : 16000;
    char *input = xc_property(env, "xcalibur.recorder.input");
    if (input && *input) {
        if (xc_wav_read(input, &r->input) == 0) {
            r->has_input = 1;
            r->rate = r->input.rate;
        } else {
            xc_throw(env, "can't read the recorder input %s", input);
            free(input);
            recorder_free(r);
            return NULL;
        }
    }
    free(input);
    return xc_wrap_new(env, CLS_RECORDER, xc_new(T_RECORDER, r, recorder_free));
}

JNIEXPORT jobject JNICALL Java_com_talmezo_audio_RecorderFactory_construct__IZ(JNIEnv *env, jclass cls, jint rate,
        jboolean stereo) {
    return Java_com_talmezo_audio_RecorderFactory_construct__IIIZ(env, cls, rate, -1, 0, stereo);
}

JNIEXPORT jobject JNICALL Java_com_talmezo_audio_IRecorder_resume(JNIEnv *env, jobject self) {
    jlong rh = xc_handle(env, self);
    recorder *r = xc_data(env, self, T_RECORDER);
    if (!r)
        return NULL;
    live *l = calloc(1, sizeof *l);
    xc_addref(rh);
    l->recorder_handle = rh;
    l->r = r;
    l->t_end = -1;
    jlong h = xc_sstream_buffer(NULL, 0, r->rate);
    xc_sstream *s = xc_get(h, "sstream");
    pthread_mutex_lock(&r->lock);
    end_current(r);
    l->start_ms = r->recorded * 1000 / r->rate;
    l->t0 = xc_now_ms();
    s->ctx = l;
    s->pull = live_pull;
    s->close = live_close;
    r->current = h;
    pthread_mutex_unlock(&r->lock);
    return xc_wrap_new(env, CLS_SAMPLE_STREAM, h);
}

JNIEXPORT void JNICALL Java_com_talmezo_audio_IRecorder_suspend(JNIEnv *env, jobject self) {
    recorder *r = xc_data(env, self, T_RECORDER);
    if (!r)
        return;
    pthread_mutex_lock(&r->lock);
    end_current(r);
    pthread_mutex_unlock(&r->lock);
}

/* ---- player ---- */

#define T_PLAYER "player"

typedef struct {
    pthread_mutex_t lock;
    pthread_cond_t done;
    pthread_t thread;
    int running, joinable, cancel, orphan;
    jlong stream;           /* a reference while playing */
    int64_t played_ms;
    char *output;           /* WAV file for what is played, or NULL */
} player;

static void player_destroy(player *p) {
    pthread_mutex_destroy(&p->lock);
    pthread_cond_destroy(&p->done);
    free(p->output);
    free(p);
}

static void *play_thread(void *arg) {
    player *p = arg;
    xc_sstream *s = xc_get(p->stream, "sstream");
    xc_buffer out = {0};
    int rate = s && s->rate > 0 ? s->rate : 16000;
    int64_t t0 = xc_now_ms(), given = 0;
    int16_t chunk[1600];
    size_t step = (size_t) rate / 50;       /* 20 ms */
    if (step > 1600)
        step = 1600;
    if (step == 0)
        step = 1;
    while (s) {
        pthread_mutex_lock(&p->lock);
        int cancel = p->cancel;
        pthread_mutex_unlock(&p->lock);
        if (cancel)
            break;
        long n = xc_sstream_read(s, chunk, step);
        if (n <= 0)
            break;
        if (p->output)
            xc_buffer_append(&out, chunk, (size_t) n * 2);
        given += n;
        sleep_ms(t0 + given * 1000 / rate - xc_now_ms());
        pthread_mutex_lock(&p->lock);
        p->played_ms = given * 1000 / rate;
        pthread_mutex_unlock(&p->lock);
    }
    if (p->output)
        xc_wav_write(p->output, (const int16_t *) out.data, out.size / 2, rate, 1);
    xc_buffer_free(&out);
    pthread_mutex_lock(&p->lock);
    xc_release(p->stream);
    p->stream = 0;
    p->running = 0;
    int orphan = p->orphan;
    pthread_cond_broadcast(&p->done);
    pthread_mutex_unlock(&p->lock);
    if (orphan)
        player_destroy(p);
    return NULL;
}

/* Stops the playing thread (cancel set) or waits for its end, and joins it. */
static void player_join(player *p, int cancel) {
    pthread_mutex_lock(&p->lock);
    if (cancel && p->running)
        p->cancel = 1;
    while (p->running)
        pthread_cond_wait(&p->done, &p->lock);
    int joinable = p->joinable;
    p->joinable = 0;
    p->cancel = 0;
    pthread_mutex_unlock(&p->lock);
    if (joinable)
        pthread_join(p->thread, NULL);
}

/* A player whose last wrapper is gone still plays its sound to the end, then frees itself. */
static void player_free(void *data) {
    player *p = data;
    pthread_mutex_lock(&p->lock);
    if (p->running) {
        p->orphan = 1;
        if (p->joinable)
            pthread_detach(p->thread);
        p->joinable = 0;
        pthread_mutex_unlock(&p->lock);
        return;
    }
    pthread_mutex_unlock(&p->lock);
    player_join(p, 0);
    player_destroy(p);
}

JNIEXPORT jobject JNICALL Java_com_talmezo_audio_PlayerFactory_construct(JNIEnv *env, jclass cls, jint device) {
    player *p = calloc(1, sizeof *p);
    pthread_mutex_init(&p->lock, NULL);
    pthread_cond_init(&p->done, NULL);
    p->output = xc_property(env, "xcalibur.player.output");
    if (p->output && !*p->output) {
        free(p->output);
        p->output = NULL;
    }
    return xc_wrap_new(env, CLS_PLAYER, xc_new(T_PLAYER, p, player_free));
}

/* Plays the stream on a thread of its own, in real time; a sound still playing is cut off. */
JNIEXPORT void JNICALL Java_com_talmezo_audio_IPlayer_play(JNIEnv *env, jobject self, jobject stream) {
    player *p = xc_data(env, self, T_PLAYER);
    jlong h = xc_handle(env, stream);
    if (!p || !xc_data(env, stream, "sstream"))
        return;
    player_join(p, 1);
    xc_addref(h);
    pthread_mutex_lock(&p->lock);
    p->stream = h;
    p->running = 1;
    p->played_ms = 0;
    if (pthread_create(&p->thread, NULL, play_thread, p) == 0) {
        p->joinable = 1;
    } else {
        p->running = 0;
        p->stream = 0;
        xc_release(h);
        xc_throw(env, "can't start the player");
    }
    pthread_mutex_unlock(&p->lock);
}

JNIEXPORT void JNICALL Java_com_talmezo_audio_IPlayer_cancel(JNIEnv *env, jobject self) {
    player *p = xc_data(env, self, T_PLAYER);
    if (p)
        player_join(p, 1);
}

JNIEXPORT jboolean JNICALL Java_com_talmezo_audio_IPlayer_isBusy(JNIEnv *env, jobject self) {
    player *p = xc_data(env, self, T_PLAYER);
    if (!p)
        return JNI_FALSE;
    pthread_mutex_lock(&p->lock);
    int busy = p->running;
    pthread_mutex_unlock(&p->lock);
    return busy ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT void JNICALL Java_com_talmezo_audio_IPlayer_waitUntilFinished(JNIEnv *env, jobject self) {
    player *p = xc_data(env, self, T_PLAYER);
    if (p)
        player_join(p, 0);
}

JNIEXPORT jlong JNICALL Java_com_talmezo_audio_IPlayer_getCurrentTime(JNIEnv *env, jobject self) {
    player *p = xc_data(env, self, T_PLAYER);
    if (!p)
        return 0;
    pthread_mutex_lock(&p->lock);
    jlong ms = p->played_ms;
    pthread_mutex_unlock(&p->lock);
    return ms;
}
