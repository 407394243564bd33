/*
 * Stand-in for the native engine's editable audio: com.jalmevan.xcalibur.audio.EditableAudioStream (recorded
 * segments joined one after the other, in ms) and WavStream2SampleStream (the samples of a WAV read from a
 * byte stream). An editable stream serialises as a plain WAV (16-bit mono at its rate) and reads one back,
 * so it holds one segment. Compiled into libAnyModalCapture.so and libxcalibur.so.
 */
#include "../common.h"

#include <stdlib.h>
#include <string.h>

typedef struct {
    int rate;
    xc_buffer pcm;      /* int16 samples */
} editable;

static void editable_free(void *data) {
    editable *e = data;
    xc_buffer_free(&e->pcm);
    free(e);
}

static size_t samples(editable *e) {
    return e->pcm.size / 2;
}

static int duration_ms(editable *e) {
    return e->rate > 0 ? (int) ((int64_t) samples(e) * 1000 / e->rate) : 0;
}

/* Appends n samples at rate `from`, converted to the stream's rate (nearest sample). */
static void append_at_rate(editable *e, const int16_t *s, size_t n, int from) {
    if (from == e->rate || from <= 0) {
        xc_buffer_append(&e->pcm, s, 2 * n);
        return;
    }
    size_t out = (size_t) ((int64_t) n * e->rate / from);
    for (size_t i = 0; i < out; i++) {
        size_t j = (size_t) ((int64_t) i * from / e->rate);
        xc_buffer_append(&e->pcm, &s[j < n ? j : n - 1], 2);
    }
}

/* The bytes left in a byte stream. */
static void read_all(xc_istream *in, xc_buffer *out) {
    unsigned char chunk[65536];
    long n;
    while ((n = xc_istream_read(in, chunk, sizeof chunk)) > 0)
        xc_buffer_append(out, chunk, (size_t) n);
}

/* The mono samples of a WAV in bytes (the first channel), or -1 with an exception pending. */
static int parse_wav(JNIEnv *env, const xc_buffer *bytes, xc_wav *wav) {
    if (xc_wav_parse(bytes->data, bytes->size, wav) != 0) {
        xc_throw(env, "the stream holds no 16-bit PCM WAV audio");
        return -1;
    }
    for (size_t i = 1; wav->channels > 1 && i < wav->frames; i++)
        wav->samples[i] = wav->samples[i * wav->channels];
    return 0;
}

JNIEXPORT jlong JNICALL Java_com_jalmevan_xcalibur_audio_EditableAudioStream_EditableAudioStream_1__I(JNIEnv *env,
        jclass cls, jint rate) {
    editable *e = calloc(1, sizeof *e);
    e->rate = rate;
    return xc_new("editable", e, editable_free);
}

/* Reads what toInputStream wrote (a WAV). */
JNIEXPORT jlong JNICALL
Java_com_jalmevan_xcalibur_audio_EditableAudioStream_EditableAudioStream_1__ILcom_jalmevan_xcalibur_base_IInputStream_2ZZ(
        JNIEnv *env, jclass cls, jint rate, jobject in, jboolean flag1, jboolean flag2) {
    xc_istream *s = xc_data(env, in, "istream");
    if (!s)
        return 0;
    xc_buffer bytes = {0};
    read_all(s, &bytes);
    xc_wav wav;
    int rc = parse_wav(env, &bytes, &wav);
    xc_buffer_free(&bytes);
    if (rc != 0)
        return 0;
    editable *e = calloc(1, sizeof *e);
    e->rate = rate;
    append_at_rate(e, wav.samples, wav.frames, wav.rate);
    xc_wav_free(&wav);
    return xc_new("editable", e, editable_free);
}

/* Adds the stream's samples delta ms after the end of the audio (forceAlign: the joins are plain). */
JNIEXPORT void JNICALL Java_com_jalmevan_xcalibur_audio_EditableAudioStream_addAudioStream(JNIEnv *env, jobject self,
        jobject stream, jint delta, jshort force_align) {
    editable *e = xc_data(env, self, "editable");
    xc_sstream *s = e ? xc_data(env, stream, "sstream") : NULL;
    if (!s)
        return;
    for (jint i = 0; i < (int64_t) delta * e->rate / 1000; i++)
        xc_buffer_append(&e->pcm, "\0\0", 2);
    int16_t chunk[4096];
    long n;
    while ((n = xc_sstream_read(s, chunk, sizeof chunk / sizeof *chunk)) > 0) {
        if (s->channels > 1) {
            n /= s->channels;
            for (long i = 0; i < n; i++)
                chunk[i] = chunk[i * s->channels];
        }
        append_at_rate(e, chunk, (size_t) n, s->rate);
    }
}

JNIEXPORT jint JNICALL Java_com_jalmevan_xcalibur_audio_EditableAudioStream_getStreamN(JNIEnv *env, jobject self) {
    editable *e = xc_data(env, self, "editable");
    return e && samples(e) ? 1 : 0;
}

JNIEXPORT jobject JNICALL Java_com_jalmevan_xcalibur_audio_EditableAudioStream_getStream(JNIEnv *env, jobject self, jint index) {
    editable *e = xc_data(env, self, "editable");
    if (!e)
        return NULL;
    if (index != 0 || !samples(e)) {
        xc_throw_class(env, "java/lang/IndexOutOfBoundsException", "no stream %d", index);
        return NULL;
    }
    return xc_wrap_new(env, "com/talmezo/audio/ISampleStream",
                       xc_sstream_buffer((const int16_t *) e->pcm.data, samples(e), e->rate));
}

JNIEXPORT jint JNICALL Java_com_jalmevan_xcalibur_audio_EditableAudioStream_getDuration(JNIEnv *env, jobject self) {
    editable *e = xc_data(env, self, "editable");
    return e ? duration_ms(e) : 0;
}

JNIEXPORT jint JNICALL Java_com_jalmevan_xcalibur_audio_EditableAudioStream_getEffectiveDuration(JNIEnv *env, jobject self) {
    editable *e = xc_data(env, self, "editable");
    return e ? duration_ms(e) : 0;
}

/* The audio as a WAV byte stream (the channel selection does not apply to mono audio). */
JNIEXPORT jobject JNICALL Java_com_jalmevan_xcalibur_audio_EditableAudioStream_toInputStream(JNIEnv *env, jobject self,
        jshort valid_channels) {
    editable *e = xc_data(env, self, "editable");
    if (!e)
        return NULL;
    xc_buffer wav = {0};
    xc_wav_encode((const int16_t *) e->pcm.data, samples(e), e->rate, 1, &wav);
    jobject in = xc_wrap_new(env, "com/jalmevan/xcalibur/base/IInputStream", xc_istream_memory(wav.data, wav.size));
    xc_buffer_free(&wav);
    return in;
}

/* The audio stays until the wrapper lets go of it. */
JNIEXPORT void JNICALL Java_com_jalmevan_xcalibur_audio_EditableAudioStream_close(JNIEnv *env, jobject self) {
}

/* The samples of the WAV in the stream, from byte offset on. */
JNIEXPORT jobject JNICALL Java_com_jalmevan_xcalibur_audio_WavStream2SampleStream_construct(JNIEnv *env, jclass cls,
        jobject in, jint offset) {
    xc_istream *s = xc_data(env, in, "istream");
    if (!s)
        return NULL;
    xc_buffer bytes = {0};
    read_all(s, &bytes);
    xc_buffer wav_bytes = {0};
    if (offset >= 0 && (size_t) offset < bytes.size)
        xc_buffer_append(&wav_bytes, bytes.data + offset, bytes.size - (size_t) offset);
    xc_buffer_free(&bytes);
    xc_wav wav;
    int rc = parse_wav(env, &wav_bytes, &wav);
    xc_buffer_free(&wav_bytes);
    if (rc != 0)
        return NULL;
    jobject stream = xc_wrap_new(env, "com/jalmevan/xcalibur/audio/WavStream2SampleStream",
                                 xc_sstream_buffer(wav.samples, wav.frames, wav.rate));
    xc_wav_free(&wav);
    return stream;
}
