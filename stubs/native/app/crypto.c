/*
 * Stand-in for the app's native capture engine (libAnyModalCapture): the encrypted files it shares with the
 * app's Java code (NumberProvider's scheme, through javax.crypto), EncryptedFileInputStream,
 * ActionFactory.getWavStreamForEncryptedWavFile (the reader of every stored CDA, PDF and audio file),
 * microphone capture from android.media.AudioRecord and the IAudioEventSource levels. See capture.h.
 */
#include "capture.h"

#include <math.h>
#include <stdlib.h>
#include <string.h>

/* ---- NumberProvider's encryption ---- */

static jbyteArray indexed_bytes(JNIEnv *env, const char *text, size_t n) {
    if (!text || strlen(text) < n)
        return NULL;
    jbyte bytes[24];
    for (size_t i = 0; i < n; i++)
        bytes[i] = (jbyte) (text[i] + (int) i);
    jbyteArray array = (*env)->NewByteArray(env, (jsize) n);
    (*env)->SetByteArrayRegion(env, array, 0, (jsize) n, bytes);
    return array;
}

int amc_crypt(JNIEnv *env, int encrypt, const char *key, const char *iv, const void *in, size_t size, xc_buffer *out) {
    jbyteArray key_bytes = indexed_bytes(env, key, 24);
    jbyteArray iv_bytes = indexed_bytes(env, iv, 8);
    if (!key_bytes || !iv_bytes)
        return -1;
    int rc = -1;
    jclass spec_cls = (*env)->FindClass(env, "javax/crypto/spec/SecretKeySpec");
    jclass iv_cls = (*env)->FindClass(env, "javax/crypto/spec/IvParameterSpec");
    jclass cipher_cls = (*env)->FindClass(env, "javax/crypto/Cipher");
    jobject spec = (*env)->NewObject(env, spec_cls, (*env)->GetMethodID(env, spec_cls, "<init>", "([BLjava/lang/String;)V"),
                                     key_bytes, (*env)->NewStringUTF(env, "DESede"));
    jobject iv_spec = (*env)->NewObject(env, iv_cls, (*env)->GetMethodID(env, iv_cls, "<init>", "([B)V"), iv_bytes);
    jobject cipher = (*env)->CallStaticObjectMethod(env, cipher_cls,
            (*env)->GetStaticMethodID(env, cipher_cls, "getInstance", "(Ljava/lang/String;)Ljavax/crypto/Cipher;"),
            (*env)->NewStringUTF(env, "DESede/CBC/PKCS5Padding"));
    if ((*env)->ExceptionCheck(env))
        goto done;
    (*env)->CallVoidMethod(env, cipher, (*env)->GetMethodID(env, cipher_cls, "init",
            "(ILjava/security/Key;Ljava/security/spec/AlgorithmParameterSpec;)V"), encrypt ? 1 : 2, spec, iv_spec);
    if ((*env)->ExceptionCheck(env))
        goto done;
    jbyteArray input = (*env)->NewByteArray(env, (jsize) size);
    (*env)->SetByteArrayRegion(env, input, 0, (jsize) size, (const jbyte *) in);
    jbyteArray result = (*env)->CallObjectMethod(env, cipher,
            (*env)->GetMethodID(env, cipher_cls, "doFinal", "([B)[B"), input);
    (*env)->DeleteLocalRef(env, input);
    if ((*env)->ExceptionCheck(env) || !result)
        goto done;
    jsize n = (*env)->GetArrayLength(env, result);
    jbyte *bytes = (*env)->GetByteArrayElements(env, result, NULL);
    xc_buffer_append(out, bytes, (size_t) n);
    (*env)->ReleaseByteArrayElements(env, result, bytes, JNI_ABORT);
    (*env)->DeleteLocalRef(env, result);
    rc = 0;
done:
    if ((*env)->ExceptionCheck(env))
        (*env)->ExceptionClear(env);
    return rc;
}

int amc_read_encrypted(JNIEnv *env, const char *path, const char *key, const char *iv, xc_buffer *out) {
    xc_buffer cipher = {0};
    int rc = path && xc_read_file(path, &cipher) == 0 ? amc_crypt(env, 0, key, iv, cipher.data, cipher.size, out) : -1;
    xc_buffer_free(&cipher);
    return rc;
}

int amc_write_encrypted(JNIEnv *env, const char *path, const char *key, const char *iv, const void *data, size_t size) {
    xc_buffer cipher = {0};
    int rc = amc_crypt(env, 1, key, iv, data, size, &cipher) == 0 ? xc_write_file(path, cipher.data, cipher.size) : -1;
    xc_buffer_free(&cipher);
    return rc;
}

int amc_write_es(JNIEnv *env, const char *path, const char *key, const char *iv, const int16_t *samples, size_t n, int rate) {
    xc_buffer wav = {0};
    xc_wav_encode(samples, n, rate, 1, &wav);
    int rc = amc_write_encrypted(env, path, key, iv, wav.data, wav.size);
    xc_buffer_free(&wav);
    return rc;
}

/* A memory input stream of the plaintext of path, or 0. */
static jlong open_encrypted(JNIEnv *env, jstring path, jstring key, jstring iv) {
    char *p = xc_string(env, path), *k = xc_string(env, key), *v = xc_string(env, iv);
    xc_buffer plain = {0};
    jlong h = amc_read_encrypted(env, p, k, v, &plain) == 0 ? xc_istream_memory(plain.data, plain.size) : 0;
    xc_buffer_free(&plain);
    free(p);
    free(k);
    free(v);
    return h;
}

JNIEXPORT jlong JNICALL Java_com_talmezo_cds_cdslib_EncryptedFileInputStream_EncryptedFileInputStream_1(JNIEnv *env,
        jclass cls, jstring path, jstring key, jstring iv) {
    jlong h = open_encrypted(env, path, key, iv);
    if (!h) {
        char *p = xc_string(env, path);
        xc_throw(env, "cannot open the encrypted file %s", p ? p : "(null)");
        free(p);
    }
    return h;
}

/* An encrypted file being written: what is written is kept and encrypted into the file when it closes. */
typedef struct {
    JavaVM *vm;
    char *path, *key, *iv;
} encrypted_out;

static int encrypted_close(xc_ostream *s) {
    encrypted_out *e = s->ctx;
    JNIEnv *env = NULL;
    int rc = (*e->vm)->GetEnv(e->vm, (void **) &env, JNI_VERSION_1_6) == JNI_OK
            ? amc_write_encrypted(env, e->path, e->key, e->iv, s->buf.data, s->buf.size) : -1;
    free(e->path);
    free(e->key);
    free(e->iv);
    free(e);
    s->ctx = NULL;
    return rc;
}

/* The mode is not used: the file is created or truncated. */
JNIEXPORT jlong JNICALL Java_com_talmezo_cds_cdslib_EncryptedFileOutputStream_EncryptedFileOutputStream_1(JNIEnv *env,
        jclass cls, jstring path, jstring key, jstring iv, jint mode) {
    encrypted_out *e = calloc(1, sizeof *e);
    (*env)->GetJavaVM(env, &e->vm);
    e->path = xc_string(env, path);
    e->key = xc_string(env, key);
    e->iv = xc_string(env, iv);
    return xc_ostream_new(encrypted_close, e);
}

/* The whole decrypted file as it is (CDA, PDF, attachments and audio alike), or null if it cannot be read. */
JNIEXPORT jobject JNICALL Java_com_talmezo_cds_capture_ActionFactory_getWavStreamForEncryptedWavFile(JNIEnv *env,
        jclass cls, jstring path, jstring key, jstring iv) {
    return xc_wrap_new(env, "com/jalmevan/xcalibur/base/IInputStream", open_encrypted(env, path, key, iv));
}

/* ---- microphone capture ---- */

void amc_capture_start(JNIEnv *env, amc_capture *c, int rate) {
    memset(c, 0, sizeof *c);
    c->rate = rate;
    c->running = 1;
    c->level_db = AMC_SILENCE_DB;
    c->start_ms = xc_now_ms();
    jclass cls = (*env)->FindClass(env, "android/media/AudioRecord");
    if (!cls) {
        (*env)->ExceptionClear(env);
        return;
    }
    jint min = (*env)->CallStaticIntMethod(env, cls, (*env)->GetStaticMethodID(env, cls, "getMinBufferSize", "(III)I"),
                                           rate, 16 /* CHANNEL_IN_MONO */, 2 /* ENCODING_PCM_16BIT */);
    jobject record = (*env)->ExceptionCheck(env) ? NULL
            : (*env)->NewObject(env, cls, (*env)->GetMethodID(env, cls, "<init>", "(IIIII)V"),
                                1 /* MIC */, rate, 16, 2, min > 0 ? 2 * min : rate);
    if (record && !(*env)->ExceptionCheck(env)) {
        (*env)->CallVoidMethod(env, record, (*env)->GetMethodID(env, cls, "startRecording", "()V"));
        if (!(*env)->ExceptionCheck(env))
            c->record = (*env)->NewGlobalRef(env, record);
    }
    if ((*env)->ExceptionCheck(env))
        (*env)->ExceptionClear(env);
    c->start_ms = xc_now_ms();
}

size_t amc_capture_pull(JNIEnv *env, amc_capture *c, xc_buffer *pcm) {
    if (!c->running)
        return 0;
    size_t due = (size_t) ((xc_now_ms() - c->start_ms) * (int64_t) c->rate / 1000);
    if (due <= c->taken)
        return 0;
    size_t n = due - c->taken;
    size_t first = pcm->size / 2;
    int16_t zero[1024] = {0};
    jclass cls = c->record ? (*env)->GetObjectClass(env, c->record) : NULL;
    jmethodID read = cls ? (*env)->GetMethodID(env, cls, "read", "([SII)I") : NULL;
    jshortArray chunk = read ? (*env)->NewShortArray(env, 1024) : NULL;
    for (size_t left = n; left > 0;) {
        jint want = left < 1024 ? (jint) left : 1024;
        jint got = 0;
        if (chunk) {
            got = (*env)->CallIntMethod(env, c->record, read, chunk, 0, want);
            if ((*env)->ExceptionCheck(env)) {
                (*env)->ExceptionClear(env);
                got = 0;
            }
        }
        if (got > 0) {
            jshort *s = (*env)->GetShortArrayElements(env, chunk, NULL);
            xc_buffer_append(pcm, s, 2 * (size_t) got);
            (*env)->ReleaseShortArrayElements(env, chunk, s, JNI_ABORT);
        } else {
            got = want;
            xc_buffer_append(pcm, zero, 2 * (size_t) got);
        }
        left -= (size_t) got;
    }
    if (chunk)
        (*env)->DeleteLocalRef(env, chunk);
    if (cls)
        (*env)->DeleteLocalRef(env, cls);
    c->taken = due;
    size_t last = (size_t) c->rate / 10;
    size_t total = pcm->size / 2;
    size_t from = total - first > last ? total - last : first;
    const int16_t *s = (const int16_t *) pcm->data;
    double sum = 0;
    for (size_t i = from; i < total; i++)
        sum += (double) s[i] * s[i];
    double rms = total > from ? sqrt(sum / (double) (total - from)) : 0;
    c->level_db = rms > 0 ? 20 * log10(rms / 32768.0) : AMC_SILENCE_DB;
    if (c->level_db < AMC_SILENCE_DB)
        c->level_db = AMC_SILENCE_DB;
    return n;
}

void amc_capture_stop(JNIEnv *env, amc_capture *c) {
    if (c->record) {
        jclass cls = (*env)->GetObjectClass(env, c->record);
        (*env)->CallVoidMethod(env, c->record, (*env)->GetMethodID(env, cls, "stop", "()V"));
        (*env)->ExceptionClear(env);
        (*env)->CallVoidMethod(env, c->record, (*env)->GetMethodID(env, cls, "release", "()V"));
        (*env)->ExceptionClear(env);
        (*env)->DeleteLocalRef(env, cls);
        (*env)->DeleteGlobalRef(env, c->record);
        c->record = NULL;
    }
    c->running = 0;
    c->level_db = AMC_SILENCE_DB;
}

/* ---- IAudioEventSource ---- */

static void audio_source_free(void *data) {
    amc_audio_source *s = data;
    xc_release(s->owner);
    free(s);
}

jobject amc_audio_source_wrap(JNIEnv *env, jlong owner, float (*level)(JNIEnv *env, jlong owner)) {
    amc_audio_source *s = calloc(1, sizeof *s);
    xc_addref(owner);
    s->owner = owner;
    s->level = level;
    return xc_wrap_new(env, "com/talmezo/cds/interactive/IAudioEventSource", xc_new("audiosource", s, audio_source_free));
}

JNIEXPORT jfloat JNICALL Java_com_talmezo_cds_interactive_IAudioEventSource_getInputLevel(JNIEnv *env, jobject self) {
    amc_audio_source *s = xc_data(env, self, "audiosource");
    return s ? s->level(env, s->owner) : AMC_SILENCE_DB;
}

JNIEXPORT jfloat JNICALL Java_com_talmezo_cds_interactive_IAudioEventSource_getSilenceLevel(JNIEnv *env, jobject self) {
    return xc_data(env, self, "audiosource") ? AMC_SILENCE_DB : 0;
}
