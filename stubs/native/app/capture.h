/*
 * Stand-in for the app's native capture engine (libAnyModalCapture, not in the repo): what the classic
 * capture sources share with the other app sources (live recognition): the file encryption the app's
 * NumberProvider uses, microphone capture from android.media.AudioRecord paced by the wall clock, the "ES"
 * audio files (plain WAV, encrypted) and the audio level source behind IAudioEventSource.
 *
 * JNI symbols defined by the classic capture sources (start.c, crypto.c, capture.c): every native of
 * Library, XCaliburInitCaller, XmlFramework, CloudEncryptionSelector, CaptureLog.writeLine, CodeVersion,
 * SpeechTk, CaptureSampleConfigFactory (both), ICaptureSampleConfig.getSampleRate, CaptureProcessorFactory,
 * ICaptureProcessor, ICaptureRecorder, ActionFactory, CaptureJobFactory, ICaptureJob, IAction,
 * EncryptedFileInputStream, EncryptedFileOutputStream and IAudioEventSource.getInputLevel/getSilenceLevel
 * (a recognizer's audio source is made with amc_audio_source_wrap).
 */
#ifndef AMC_CAPTURE_H
#define AMC_CAPTURE_H

#include "../common.h"

/*
 * 3DES-CBC with PKCS#5 padding, key = the first 24 bytes of key with k[i] += i, IV = the first 8 bytes of iv
 * with v[i] += i (as numbers/NumberProvider). encrypt 1 encrypts, 0 decrypts; the result is appended to out.
 * Returns 0 on success, -1 (no exception left pending) on a short key/IV or a bad cipher text.
 */
int amc_crypt(JNIEnv *env, int encrypt, const char *key, const char *iv, const void *in, size_t size, xc_buffer *out);
/* The plaintext of an encrypted file into out; 0 on success. */
int amc_read_encrypted(JNIEnv *env, const char *path, const char *key, const char *iv, xc_buffer *out);
/* Encrypts data and writes it to path (truncating); 0 on success. */
int amc_write_encrypted(JNIEnv *env, const char *path, const char *key, const char *iv, const void *data, size_t size);
/* An "ES" audio file: the samples as a WAV, encrypted, at path; 0 on success. */
int amc_write_es(JNIEnv *env, const char *path, const char *key, const char *iv, const int16_t *samples, size_t n, int rate);

/* The sample rate of the default capture configuration (the app's default preference). */
#define AMC_DEFAULT_RATE 11025
/* The CA certificate path given to CloudEncryptionSelector.setCaCertificatePath, or NULL. */
const char *amc_ca_certificate_path(void);

/*
 * Microphone capture: an android.media.AudioRecord (tests feed it through Robolectric's ShadowAudioRecord),
 * paced by the wall clock and pulled on the calling Java thread: amc_capture_pull appends the samples due
 * since the last pull (rate x elapsed - taken). Silence if no AudioRecord can be made.
 */
typedef struct {
    int rate;
    jobject record;         /* global ref, or NULL: silence */
    int64_t start_ms;
    size_t taken;
    int running;
    double level_db;        /* RMS dBFS of the last pull's last 100 ms */
} amc_capture;
void amc_capture_start(JNIEnv *env, amc_capture *c, int rate);
/* Appends the due samples to pcm (int16); returns how many. */
size_t amc_capture_pull(JNIEnv *env, amc_capture *c, xc_buffer *pcm);
void amc_capture_stop(JNIEnv *env, amc_capture *c);

#define AMC_SILENCE_DB (-60.0f)

/*
 * The object behind an IAudioEventSource wrapper (type "audiosource"): it holds a reference to its owner
 * handle and asks level() for the current input level (dBFS, pulling any due audio first).
 */
typedef struct {
    jlong owner;
    float (*level)(JNIEnv *env, jlong owner);
} amc_audio_source;
/* A new IAudioEventSource wrapper over owner (which gains a reference). */
jobject amc_audio_source_wrap(JNIEnv *env, jlong owner, float (*level)(JNIEnv *env, jlong owner));

#endif
