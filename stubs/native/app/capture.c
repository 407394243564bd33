/*
 * Stand-in for the app's native capture engine (libAnyModalCapture): classic dictation. A capture processor
 * owns one recorder; the recorder holds the current job's audio (16-bit mono PCM at the processor's rate)
 * and a cursor. Recording takes samples from the microphone (capture.h) at the cursor, overwriting or
 * inserting; playback moves the cursor with the wall clock (there is no sound device here). Concluding
 * writes the audio as an encrypted ES file (WAV) to each local storage action's path before it returns.
 */
#include "capture.h"

#include <pthread.h>
#include <stdlib.h>
#include <string.h>

enum { INACTIVE = 1, IDLE = 2, RECORDING = 3, PLAYING = 4 };
enum { OVERWRITE = 0, INSERT = 1, TRUNCATE = 2 };
enum { CREATED = 0, DONE = 3, FAILED = 4, ABANDONED = 6 };

typedef struct {
    char *path, *key, *iv;
    int state;
} action;

typedef struct {
    jlong *actions;
    size_t n;
    char *external_id;
    int abandoned;
} job;

typedef struct {
    pthread_mutex_t lock;
    JavaVM *vm;
    int rate;
    xc_buffer pcm;          /* int16 samples */
    size_t cursor;          /* samples */
    int state, mode;
    jlong job;              /* the current job (a reference), 0 for none */
    amc_capture capture;
    int64_t play_start_ms;
    size_t play_start;
    int use_compression, compression_complexity, compression_quality;
} recorder;

typedef struct {
    int rate;
    jlong recorder;
} processor;

#define CLS "com/talmezo/cds/capture/"

/* ---- sample configuration ---- */

static jobject new_config(JNIEnv *env, int rate) {
    int *data = malloc(sizeof *data);
    *data = rate;
    return xc_wrap_new(env, CLS "ICaptureSampleConfig", xc_new("sampleconfig", data, free));
}

JNIEXPORT jobject JNICALL Java_com_talmezo_cds_capture_CaptureSampleConfigFactory_constructCaptureSampleConfig(JNIEnv *env,
        jclass cls, jint rate) {
    return new_config(env, rate);
}

JNIEXPORT jobject JNICALL Java_com_talmezo_cds_capture_CaptureSampleConfigFactory_constructDefaultCaptureSampleConfig(JNIEnv *env,
        jclass cls) {
    return new_config(env, AMC_DEFAULT_RATE);
}

JNIEXPORT jint JNICALL Java_com_talmezo_cds_capture_ICaptureSampleConfig_getSampleRate(JNIEnv *env, jobject self) {
    int *rate = xc_data(env, self, "sampleconfig");
    return rate ? *rate : 0;
}

/* ---- actions and jobs ---- */

static void action_free(void *data) {
    action *a = data;
    free(a->path);
    free(a->key);
    free(a->iv);
    free(a);
}

/* constructLocalStorageAction(String, String, String): the app passes the session file's path, key and IV. */
JNIEXPORT jobject JNICALL
Java_com_talmezo_cds_capture_ActionFactory_constructLocalStorageAction__Ljava_lang_String_2Ljava_lang_String_2Ljava_lang_String_2(
        JNIEnv *env, jclass cls, jstring path, jstring key, jstring iv) {
    if (!path)
        return NULL;
    action *a = calloc(1, sizeof *a);
    a->path = xc_string(env, path);
    a->key = xc_string(env, key);
    a->iv = xc_string(env, iv);
    a->state = CREATED;
    return xc_wrap_new(env, CLS "IAction", xc_new("action", a, action_free));
}

JNIEXPORT jint JNICALL Java_com_talmezo_cds_capture_IAction_getState(JNIEnv *env, jobject self) {
    action *a = xc_data(env, self, "action");
    return a ? a->state : FAILED;
}

static void job_free(void *data) {
    job *j = data;
    for (size_t i = 0; i < j->n; i++)
        xc_release(j->actions[i]);
    free(j->actions);
    free(j->external_id);
    free(j);
}

/* The actions still to do get the state (an action done stays done). */
static void job_set_actions(job *j, int state) {
    for (size_t i = 0; i < j->n; i++) {
        action *a = xc_get(j->actions[i], "action");
        if (a && a->state == CREATED)
            a->state = state;
    }
}

JNIEXPORT jobject JNICALL Java_com_talmezo_cds_capture_CaptureJobFactory_constructJob(JNIEnv *env, jclass cls, jobjectArray actions) {
    jsize n = actions ? (*env)->GetArrayLength(env, actions) : 0;
    job *j = calloc(1, sizeof *j);
    j->actions = calloc((size_t) n + 1, sizeof *j->actions);
    for (jsize i = 0; i < n; i++) {
        jobject a = (*env)->GetObjectArrayElement(env, actions, i);
        jlong h = xc_handle(env, a);
        if (xc_get(h, "action")) {
            xc_addref(h);
            j->actions[j->n++] = h;
        }
        (*env)->DeleteLocalRef(env, a);
    }
    return xc_wrap_new(env, CLS "ICaptureJob", xc_new("job", j, job_free));
}

JNIEXPORT void JNICALL Java_com_talmezo_cds_capture_ICaptureJob_setExternalId(JNIEnv *env, jobject self, jstring id) {
    job *j = xc_data(env, self, "job");
    if (j) {
        free(j->external_id);
        j->external_id = xc_string(env, id);
    }
}

/* The job's actions are dropped; a recorder whose current job it is becomes inactive. */
JNIEXPORT void JNICALL Java_com_talmezo_cds_capture_ICaptureJob_abandon(JNIEnv *env, jobject self) {
    job *j = xc_data(env, self, "job");
    if (j) {
        j->abandoned = 1;
        job_set_actions(j, ABANDONED);
    }
}

/* ---- recorder ---- */

static void recorder_free(void *data) {
    recorder *r = data;
    if (r->job)
        xc_release(r->job);
    JNIEnv *env;
    if (r->capture.record && (*r->vm)->GetEnv(r->vm, (void **) &env, JNI_VERSION_1_6) == JNI_OK)
        amc_capture_stop(env, &r->capture);
    xc_buffer_free(&r->pcm);
    pthread_mutex_destroy(&r->lock);
    free(r);
}

static size_t total(recorder *r) {
    return r->pcm.size / 2;
}

static int to_ms(recorder *r, size_t samples) {
    return (int) ((int64_t) samples * 1000 / r->rate);
}

/* Puts n samples at the cursor (overwriting or inserting) and moves the cursor past them. */
static void put_samples(recorder *r, const int16_t *s, size_t n) {
    size_t old = total(r);
    if (r->mode == INSERT) {
        xc_buffer_append(&r->pcm, s, 2 * n);
        int16_t *pcm = (int16_t *) r->pcm.data;
        memmove(pcm + r->cursor + n, pcm + r->cursor, 2 * (old - r->cursor));
    } else if (r->cursor + n > old) {
        xc_buffer_append(&r->pcm, s, 2 * (r->cursor + n - old));
    }
    memcpy(r->pcm.data + 2 * r->cursor, s, 2 * n);
    r->cursor += n;
}

/* Brings the recorder up to the wall clock: takes the microphone's due samples, or moves the playback. */
static void update(JNIEnv *env, recorder *r) {
    if (r->state == RECORDING) {
        xc_buffer taken = {0};
        size_t n = amc_capture_pull(env, &r->capture, &taken);
        if (n)
            put_samples(r, (const int16_t *) taken.data, n);
        xc_buffer_free(&taken);
    } else if (r->state == PLAYING) {
        size_t pos = r->play_start + (size_t) ((xc_now_ms() - r->play_start_ms) * r->rate / 1000);
        if (pos >= total(r)) {
            pos = total(r);
            r->state = IDLE;
        }
        r->cursor = pos;
    }
}

static int state(recorder *r) {
    job *j = r->job ? xc_get(r->job, "job") : NULL;
    return !j || j->abandoned ? INACTIVE : r->state;
}

/* The recorder of a wrapper, locked and brought up to date; NULL (exception pending) if there is none. */
static recorder *lock_recorder(JNIEnv *env, jobject self) {
    recorder *r = xc_data(env, self, "recorder");
    if (r) {
        pthread_mutex_lock(&r->lock);
        update(env, r);
    }
    return r;
}

static void stop(JNIEnv *env, recorder *r) {
    update(env, r);
    if (r->state == RECORDING)
        amc_capture_stop(env, &r->capture);
    r->state = IDLE;
}

/* Makes job (a wrapper, may be null) the current one with the given audio; the old job is let go. */
static void set_job(JNIEnv *env, recorder *r, jlong job_handle, const int16_t *samples, size_t n) {
    stop(env, r);
    if (job_handle)
        xc_addref(job_handle);
    if (r->job)
        xc_release(r->job);
    r->job = job_handle;
    r->pcm.size = 0;
    if (n)
        xc_buffer_append(&r->pcm, samples, 2 * n);
    r->cursor = 0;
}

JNIEXPORT jint JNICALL Java_com_talmezo_cds_capture_ICaptureRecorder_getState(JNIEnv *env, jobject self) {
    recorder *r = lock_recorder(env, self);
    if (!r)
        return INACTIVE;
    int s = state(r);
    pthread_mutex_unlock(&r->lock);
    return s;
}

JNIEXPORT jint JNICALL Java_com_talmezo_cds_capture_ICaptureRecorder_getMaxPos(JNIEnv *env, jobject self) {
    recorder *r = lock_recorder(env, self);
    if (!r)
        return 0;
    int ms = to_ms(r, total(r));
    pthread_mutex_unlock(&r->lock);
    return ms;
}

JNIEXPORT jint JNICALL Java_com_talmezo_cds_capture_ICaptureRecorder_getCurrentPos(JNIEnv *env, jobject self) {
    recorder *r = lock_recorder(env, self);
    if (!r)
        return 0;
    int ms = to_ms(r, r->cursor);
    pthread_mutex_unlock(&r->lock);
    return ms;
}

JNIEXPORT void JNICALL Java_com_talmezo_cds_capture_ICaptureRecorder_setCurrentPos(JNIEnv *env, jobject self, jint ms) {
    recorder *r = lock_recorder(env, self);
    if (!r)
        return;
    size_t pos = ms > 0 ? (size_t) ((int64_t) ms * r->rate / 1000) : 0;
    r->cursor = pos < total(r) ? pos : total(r);
    r->play_start = r->cursor;
    r->play_start_ms = xc_now_ms();
    pthread_mutex_unlock(&r->lock);
}

JNIEXPORT void JNICALL Java_com_talmezo_cds_capture_ICaptureRecorder_startRecording(JNIEnv *env, jobject self, jint mode) {
    recorder *r = lock_recorder(env, self);
    if (!r)
        return;
    if (state(r) == INACTIVE) {
        xc_throw(env, "the recorder has no job");
    } else if (state(r) != RECORDING) {
        stop(env, r);
        r->mode = mode;
        if (mode == TRUNCATE)
            r->pcm.size = 2 * r->cursor;
        r->state = RECORDING;
        amc_capture_start(env, &r->capture, r->rate);
    }
    pthread_mutex_unlock(&r->lock);
}

JNIEXPORT void JNICALL Java_com_talmezo_cds_capture_ICaptureRecorder_stopRecording(JNIEnv *env, jobject self) {
    recorder *r = lock_recorder(env, self);
    if (!r)
        return;
    if (r->state == RECORDING)
        stop(env, r);
    pthread_mutex_unlock(&r->lock);
}

/* startPlayback(float): plays from the cursor; the argument is not used (there is no sound device). */
JNIEXPORT void JNICALL Java_com_talmezo_cds_capture_ICaptureRecorder_startPlayback__F(JNIEnv *env, jobject self, jfloat arg) {
    recorder *r = lock_recorder(env, self);
    if (!r)
        return;
    if (state(r) == INACTIVE) {
        xc_throw(env, "the recorder has no job");
    } else {
        stop(env, r);
        r->state = PLAYING;
        r->play_start = r->cursor;
        r->play_start_ms = xc_now_ms();
    }
    pthread_mutex_unlock(&r->lock);
}

JNIEXPORT void JNICALL Java_com_talmezo_cds_capture_ICaptureRecorder_stopPlayback(JNIEnv *env, jobject self) {
    recorder *r = lock_recorder(env, self);
    if (!r)
        return;
    if (r->state == PLAYING)
        r->state = IDLE;
    pthread_mutex_unlock(&r->lock);
}

JNIEXPORT void JNICALL Java_com_talmezo_cds_capture_ICaptureRecorder_setUseCompression(JNIEnv *env, jobject self, jboolean on) {
    recorder *r = xc_data(env, self, "recorder");
    if (r)
        r->use_compression = on;
}

JNIEXPORT void JNICALL Java_com_talmezo_cds_capture_ICaptureRecorder_setCompressionParameters(JNIEnv *env, jobject self,
        jint complexity, jint quality, jboolean on) {
    recorder *r = xc_data(env, self, "recorder");
    if (r) {
        r->compression_complexity = complexity;
        r->compression_quality = quality;
        r->use_compression = on;
    }
}

/* Writes the job's audio to each of its actions as an encrypted ES file, before returning. */
JNIEXPORT void JNICALL Java_com_talmezo_cds_capture_ICaptureRecorder_concludeRecording(JNIEnv *env, jobject self) {
    recorder *r = lock_recorder(env, self);
    if (!r)
        return;
    if (state(r) == INACTIVE) {
        xc_throw(env, "the recorder has no job");
    } else {
        stop(env, r);
        job *j = xc_get(r->job, "job");
        for (size_t i = 0; i < j->n; i++) {
            action *a = xc_get(j->actions[i], "action");
            if (a && a->state == CREATED)
                a->state = amc_write_es(env, a->path, a->key, a->iv, (const int16_t *) r->pcm.data, total(r), r->rate) == 0
                        ? DONE : FAILED;
        }
    }
    pthread_mutex_unlock(&r->lock);
}

static float input_level(JNIEnv *env, jlong owner) {
    recorder *r = xc_get(owner, "recorder");
    if (!r)
        return AMC_SILENCE_DB;
    pthread_mutex_lock(&r->lock);
    update(env, r);
    float level = r->state == RECORDING ? (float) r->capture.level_db : AMC_SILENCE_DB;
    pthread_mutex_unlock(&r->lock);
    return level;
}

JNIEXPORT jobject JNICALL Java_com_talmezo_cds_capture_ICaptureRecorder_getAudioEventSource(JNIEnv *env, jobject self) {
    jlong h = xc_handle(env, self);
    return xc_data(env, self, "recorder") ? amc_audio_source_wrap(env, h, input_level) : NULL;
}

/* ---- processor ---- */

static void processor_free(void *data) {
    processor *p = data;
    xc_release(p->recorder);
    free(p);
}

JNIEXPORT jobject JNICALL Java_com_talmezo_cds_capture_CaptureProcessorFactory_construct(JNIEnv *env, jclass cls,
        jint input_device, jint output_device, jobject config) {
    int *rate = xc_data(env, config, "sampleconfig");
    if (!rate)
        return NULL;
    recorder *r = calloc(1, sizeof *r);
    pthread_mutex_init(&r->lock, NULL);
    (*env)->GetJavaVM(env, &r->vm);
    r->rate = *rate;
    r->state = IDLE;
    processor *p = calloc(1, sizeof *p);
    p->rate = *rate;
    p->recorder = xc_new("recorder", r, recorder_free);
    return xc_wrap_new(env, CLS "ICaptureProcessor", xc_new("processor", p, processor_free));
}

JNIEXPORT jobject JNICALL Java_com_talmezo_cds_capture_ICaptureProcessor_getRecorder(JNIEnv *env, jobject self) {
    processor *p = xc_data(env, self, "processor");
    return p ? xc_wrap(env, CLS "ICaptureRecorder", p->recorder) : NULL;
}

static recorder *lock_processor(JNIEnv *env, jobject self) {
    processor *p = xc_data(env, self, "processor");
    recorder *r = p ? xc_get(p->recorder, "recorder") : NULL;
    if (r)
        pthread_mutex_lock(&r->lock);
    return r;
}

JNIEXPORT void JNICALL Java_com_talmezo_cds_capture_ICaptureProcessor_setCurrentJob(JNIEnv *env, jobject self, jobject job_wrapper) {
    jlong h = xc_handle(env, job_wrapper);
    if (!xc_data(env, job_wrapper, "job"))
        return;
    recorder *r = lock_processor(env, self);
    if (!r)
        return;
    set_job(env, r, h, NULL, 0);
    pthread_mutex_unlock(&r->lock);
}

/*
 * Loads the job's existing audio (an ES file: WAV) from the stream and makes the job current with it.
 * Returns the audio's length in ms; the stream's rate must be the processor's.
 */
JNIEXPORT jint JNICALL Java_com_talmezo_cds_capture_ICaptureProcessor_loadJobFromStream(JNIEnv *env, jobject self,
        jobject job_wrapper, jobject stream, jboolean replace) {
    jlong h = xc_handle(env, job_wrapper);
    xc_istream *in = xc_data(env, stream, "istream");
    if (!xc_data(env, job_wrapper, "job") || !in)
        return 0;
    xc_buffer bytes = {0};
    unsigned char chunk[65536];
    long n;
    while ((n = xc_istream_read(in, chunk, sizeof chunk)) > 0)
        xc_buffer_append(&bytes, chunk, (size_t) n);
    xc_wav wav;
    int parsed = xc_wav_parse(bytes.data, bytes.size, &wav);
    xc_buffer_free(&bytes);
    if (parsed != 0 || wav.channels != 1) {
        if (parsed == 0)
            xc_wav_free(&wav);
        xc_throw(env, "the stream holds no mono ES audio");
        return 0;
    }
    recorder *r = lock_processor(env, self);
    jint ms = 0;
    if (r && wav.rate != r->rate) {
        xc_throw(env, "framerate mismatch: the audio is at %d Hz, the processor at %d Hz", wav.rate, r->rate);
    } else if (r) {
        set_job(env, r, h, wav.samples, wav.frames);
        ms = to_ms(r, wav.frames);
    }
    if (r)
        pthread_mutex_unlock(&r->lock);
    xc_wav_free(&wav);
    return ms;
}

/* Drops the current job and its audio; its actions write nothing. */
JNIEXPORT void JNICALL Java_com_talmezo_cds_capture_ICaptureProcessor_abandonJob(JNIEnv *env, jobject self) {
    recorder *r = lock_processor(env, self);
    if (!r)
        return;
    job *j = r->job ? xc_get(r->job, "job") : NULL;
    if (j) {
        j->abandoned = 1;
        job_set_actions(j, ABANDONED);
    }
    set_job(env, r, 0, NULL, 0);
    pthread_mutex_unlock(&r->lock);
}
