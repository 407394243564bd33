/*
 * Stand-in for the native XCalibur engine (not in the repo): the recognizer and its contexts, the natives of
 * com.jalmevan.xcalibur.recognition.RecognizerSync, com.talmezo.recognition.IRecognizer, IRecognizerContext and
 * IRecognizerContextGrammar. Compiled into libxcalibur.so.
 *
 * Recognition is not rebuilt. process() takes the whole segment given by setAudioSource and gives it a
 * result. While the dictation context is active, that is the next line of the script file named by the system
 * property xcalibur.recognizer.script (one result a line, its words separated by blanks; an empty line gives
 * no result). Otherwise (dictation off, or no script line left) the active grammar context hears the first
 * sentence of the first enabled public rule of its grammar set. The tokens share the segment's time evenly,
 * with confidence 1. A user profile given by setUserProfile brings its words into the dictionary while it is
 * the current one.
 */
#include "engine.h"
#include "audio.h"

#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define CLS_RECOGNIZER_CONTEXT "com/talmezo/recognition/IRecognizerContext"
#define CLS_OBJECT_DESCRIPTOR "com/jalmevan/xcalibur/recognition/ObjectDescriptor"
#define CLS_VAD "com/jalmevan/xcalibur/audio/VoiceActivityDetectorThresh"

/* ---- weak defaults of the hooks (engine.h) ---- */

__attribute__((weak)) jlong xc_dictionary_new(void) {
    return xc_new("dictionary", NULL, NULL);
}

__attribute__((weak)) int xc_grammar_first_sentence(jlong grammar_set, xc_sentence *out) {
    return -1;
}

__attribute__((weak)) jlong xc_rule_name_new(const char *name) {
    return xc_new("rulename", strdup(name ? name : ""), free);
}

__attribute__((weak)) jlong xc_speaker_manager_open(const char *db_name, const char *default_speaker) {
    return xc_new("speakermanager", NULL, NULL);
}

__attribute__((weak)) void xc_profile_apply_words(JNIEnv *env, jlong user_profile, jlong dictionary) {
}

static void free_strings(char **s, int n) {
    for (int i = 0; s && i < n; i++)
        free(s[i]);
    free(s);
}

void xc_sentence_free(xc_sentence *s) {
    free_strings(s->tokens, s->token_n);
    free_strings(s->tags, s->tag_n);
    free(s->rule);
    memset(s, 0, sizeof *s);
}

/* ---- results ---- */

static void result_clear(xc_result *r) {
    free_strings(r->written, r->token_n);
    free_strings(r->spoken, r->token_n);
    free(r->starts);
    free(r->ends);
    free(r->rule);
    free_strings(r->tags, r->tag_n);
    memset(r, 0, sizeof *r);
}

/* Sets a result of the tokens, spread over [0, duration_ms]. */
static void result_set(xc_result *r, int id, char **tokens, int token_n, int duration_ms) {
    result_clear(r);
    r->available = 1;
    r->final_ = 1;
    r->id = id;
    r->token_n = token_n;
    r->written = calloc((size_t) token_n + 1, sizeof(char *));
    r->spoken = calloc((size_t) token_n + 1, sizeof(char *));
    r->starts = calloc((size_t) token_n + 1, sizeof(int));
    r->ends = calloc((size_t) token_n + 1, sizeof(int));
    for (int i = 0; i < token_n; i++) {
        r->written[i] = strdup(tokens[i]);
        r->spoken[i] = strdup(tokens[i]);
        r->starts[i] = duration_ms * i / token_n;
        r->ends[i] = duration_ms * (i + 1) / token_n;
    }
    r->start = 0;
    r->end = duration_ms;
    r->confidence = 1.0f;
}

/* ---- recognizer ---- */

typedef struct {
    xc_recognizer r;
    char **script;          /* lines of the script file, read at the first result */
    int script_n, script_pos, script_read;
} recognizer;

static void context_free(void *data) {
    xc_context *c = data;
    result_clear(&c->result);
    if (c->grammar_set)
        xc_release(c->grammar_set);
    if (c->dictionary)
        xc_release(c->dictionary);
    free(c);
}

static void recognizer_free(void *data) {
    recognizer *rec = data;
    xc_recognizer *r = &rec->r;
    for (int k = 0; k < 2; k++) {
        xc_context *c = xc_get(r->contexts[k], XC_T_CONTEXT);
        if (c)
            c->recognizer = NULL;
        xc_release(r->contexts[k]);
    }
    jlong held[] = {r->dictionary, r->descriptor, r->vad, r->speaker_manager, r->user_profile, r->audio};
    for (size_t i = 0; i < sizeof held / sizeof held[0]; i++)
        if (held[i])
            xc_release(held[i]);
    free_strings(rec->script, rec->script_n);
    pthread_mutex_destroy(&r->lock);
    free(rec);
}

jlong xc_recognizer_context(xc_recognizer *r, int kind) {
    return kind == XC_CONTEXT_GRAMMAR || kind == XC_CONTEXT_DICTATION ? r->contexts[kind] : 0;
}

char *xc_recognizer_property(xc_recognizer *r, const char *name) {
    return xc_properties_get(r->descriptor, name);
}

static xc_recognizer *self_recognizer(JNIEnv *env, jobject self) {
    return xc_data(env, self, XC_T_RECOGNIZER);
}

JNIEXPORT jlong JNICALL Java_com_jalmevan_xcalibur_recognition_RecognizerSync_RecognizerSync_1(JNIEnv *env,
        jclass cls, jobject engine, jobject profile, jobject dict) {
    recognizer *rec = calloc(1, sizeof *rec);
    xc_recognizer *r = &rec->r;
    pthread_mutex_init(&r->lock, NULL);
    r->dictionary = xc_dictionary_new();
    r->descriptor = xc_properties_new();
    r->complete_timeout = 400;
    r->speed_vs_accuracy = 0.5f;
    for (int k = 0; k < 2; k++) {
        xc_context *c = calloc(1, sizeof *c);
        c->kind = k;
        c->recognizer = r;
        c->dictionary = r->dictionary;
        xc_addref(r->dictionary);
        c->active = 1;
        r->contexts[k] = xc_new(XC_T_CONTEXT, c, context_free);
    }
    return xc_new(XC_T_RECOGNIZER, rec, recognizer_free);
}

JNIEXPORT jobjectArray JNICALL Java_com_talmezo_recognition_IRecognizer_getContexts(JNIEnv *env, jobject self) {
    xc_recognizer *r = self_recognizer(env, self);
    if (!r)
        return NULL;
    jclass cls = (*env)->FindClass(env, CLS_RECOGNIZER_CONTEXT);
    jobjectArray result = (*env)->NewObjectArray(env, 2, cls, NULL);
    (*env)->SetObjectArrayElement(env, result, XC_CONTEXT_GRAMMAR,
            xc_wrap(env, XC_CLS_CONTEXT_GRAMMAR, r->contexts[XC_CONTEXT_GRAMMAR]));
    (*env)->SetObjectArrayElement(env, result, XC_CONTEXT_DICTATION,
            xc_wrap(env, XC_CLS_CONTEXT_DICTATION, r->contexts[XC_CONTEXT_DICTATION]));
    return result;
}

JNIEXPORT jobject JNICALL Java_com_talmezo_recognition_IRecognizer_getObjectDescriptor(JNIEnv *env, jobject self) {
    xc_recognizer *r = self_recognizer(env, self);
    return r ? xc_wrap(env, CLS_OBJECT_DESCRIPTOR, r->descriptor) : NULL;
}

JNIEXPORT void JNICALL Java_com_talmezo_recognition_IRecognizer_setSpeedVsAccuracy(JNIEnv *env, jobject self,
        jfloat value) {
    xc_recognizer *r = self_recognizer(env, self);
    if (r)
        r->speed_vs_accuracy = value;
}

JNIEXPORT void JNICALL Java_com_talmezo_recognition_IRecognizer_setCompleteTimeout(JNIEnv *env, jobject self,
        jint ms) {
    xc_recognizer *r = self_recognizer(env, self);
    if (r)
        r->complete_timeout = ms;
}

JNIEXPORT jint JNICALL Java_com_talmezo_recognition_IRecognizer_getCompleteTimeout(JNIEnv *env, jobject self) {
    xc_recognizer *r = self_recognizer(env, self);
    return r ? r->complete_timeout : 0;
}

static void set_audio(JNIEnv *env, jobject self, jobject stream) {
    xc_recognizer *r = self_recognizer(env, self);
    if (!r)
        return;
    jlong h = xc_handle(env, stream);
    xc_addref(h);
    pthread_mutex_lock(&r->lock);
    if (r->audio)
        xc_release(r->audio);
    r->audio = h;
    for (int k = 0; k < 2; k++) {
        xc_context *c = xc_get(r->contexts[k], XC_T_CONTEXT);
        if (c)
            result_clear(&c->result);
    }
    pthread_mutex_unlock(&r->lock);
}

JNIEXPORT void JNICALL Java_com_talmezo_recognition_IRecognizer_setAudioSource(JNIEnv *env, jobject self,
        jobject stream, jboolean buffer) {
    set_audio(env, self, stream);
}

JNIEXPORT void JNICALL Java_com_jalmevan_xcalibur_recognition_RecognizerSync_setAudioSource(JNIEnv *env, jobject self,
        jobject stream, jboolean buffer) {
    set_audio(env, self, stream);
}

/* The next line of the script (malloc'ed), or NULL when there is no script or it is used up. */
static char *next_script_line(JNIEnv *env, recognizer *rec) {
    if (!rec->script_read) {
        rec->script_read = 1;
        char *path = xc_property(env, "xcalibur.recognizer.script");
        xc_buffer b = {0};
        if (path && *path && xc_read_file(path, &b) == 0) {
            xc_buffer_append(&b, "", 1);
            char *text = (char *) b.data, *save = NULL;
            for (char *line = strtok_r(text, "\n", &save); line; line = strtok_r(NULL, "\n", &save)) {
                size_t n = strlen(line);
                if (n && line[n - 1] == '\r')
                    line[n - 1] = 0;
                rec->script = realloc(rec->script, (size_t) (rec->script_n + 1) * sizeof(char *));
                rec->script[rec->script_n++] = strdup(line);
            }
        }
        xc_buffer_free(&b);
        free(path);
    }
    return rec->script_pos < rec->script_n ? strdup(rec->script[rec->script_pos++]) : NULL;
}

/* Splits a line at blanks into tokens; returns their number. */
static int split(char *line, char ***tokens) {
    int n = 0;
    char *save = NULL;
    *tokens = NULL;
    for (char *t = strtok_r(line, " \t", &save); t; t = strtok_r(NULL, " \t", &save)) {
        *tokens = realloc(*tokens, (size_t) (n + 1) * sizeof(char *));
        (*tokens)[n++] = strdup(t);
    }
    return n;
}

/* Takes the whole segment and sets the result; there is nothing more to process afterwards. */
JNIEXPORT jboolean JNICALL Java_com_talmezo_recognition_IRecognizer_process(JNIEnv *env, jobject self) {
    recognizer *rec = xc_data(env, self, XC_T_RECOGNIZER);
    if (!rec)
        return JNI_FALSE;
    xc_recognizer *r = &rec->r;
    pthread_mutex_lock(&r->lock);
    xc_sstream *s = r->audio ? xc_get(r->audio, "sstream") : NULL;
    if (!s) {
        pthread_mutex_unlock(&r->lock);
        return JNI_FALSE;
    }
    size_t n;
    free(xc_audio_read_all(s, &n));
    int duration = (int) (s->rate > 0 ? (int64_t) n * 1000 / s->rate : 0);
    xc_release(r->audio);
    r->audio = 0;
    xc_context *grammar = xc_get(r->contexts[XC_CONTEXT_GRAMMAR], XC_T_CONTEXT);
    xc_context *dictation = xc_get(r->contexts[XC_CONTEXT_DICTATION], XC_T_CONTEXT);
    char *line = dictation && dictation->active ? next_script_line(env, rec) : NULL;
    xc_sentence sentence = {0};
    if (line) {
        char **tokens;
        int token_n = split(line, &tokens);
        if (token_n > 0)
            result_set(&dictation->result, ++r->result_n, tokens, token_n, duration);
        free_strings(tokens, token_n);
        free(line);
    } else if (grammar && grammar->active && grammar->grammar_set
            && xc_grammar_first_sentence(grammar->grammar_set, &sentence) == 0) {
        if (sentence.token_n > 0) {
            result_set(&grammar->result, ++r->result_n, sentence.tokens, sentence.token_n, duration);
            grammar->result.rule = sentence.rule ? strdup(sentence.rule) : NULL;
            grammar->result.tags = sentence.tags;
            grammar->result.tag_n = sentence.tag_n;
            sentence.tags = NULL;
            sentence.tag_n = 0;
        }
        xc_sentence_free(&sentence);
    }
    pthread_mutex_unlock(&r->lock);
    return JNI_FALSE;
}

JNIEXPORT void JNICALL Java_com_jalmevan_xcalibur_recognition_RecognizerSync_setVoiceActivityDetector(JNIEnv *env,
        jobject self, jobject vad) {
    xc_recognizer *r = self_recognizer(env, self);
    if (!r)
        return;
    jlong h = xc_handle(env, vad);
    xc_addref(h);
    if (r->vad)
        xc_release(r->vad);
    r->vad = h;
}

JNIEXPORT jobject JNICALL Java_com_talmezo_recognition_IRecognizer_getVoiceActivityDetector(JNIEnv *env,
        jobject self) {
    xc_recognizer *r = self_recognizer(env, self);
    return r && r->vad ? xc_wrap(env, CLS_VAD, r->vad) : NULL;
}

/* The profile store, opened at the first call: the descriptor's profileDbName and defaultSpeaker arrive
 * after the recognizer is made. */
JNIEXPORT jobject JNICALL Java_com_talmezo_recognition_IRecognizer_getSpeakerManager(JNIEnv *env, jobject self) {
    xc_recognizer *r = self_recognizer(env, self);
    if (!r)
        return NULL;
    pthread_mutex_lock(&r->lock);
    if (!r->speaker_manager) {
        char *db = xc_recognizer_property(r, "profileDbName");
        char *speaker = xc_recognizer_property(r, "defaultSpeaker");
        r->speaker_manager = xc_speaker_manager_open(db, speaker);
        free(db);
        free(speaker);
    }
    jlong h = r->speaker_manager;
    pthread_mutex_unlock(&r->lock);
    return xc_wrap(env, XC_CLS_SPEAKER_MANAGER, h);
}

JNIEXPORT jobject JNICALL Java_com_talmezo_recognition_IRecognizer_getUserProfile(JNIEnv *env, jobject self) {
    xc_recognizer *r = self_recognizer(env, self);
    return r && r->user_profile ? xc_wrap(env, XC_CLS_USER_PROFILE, r->user_profile) : NULL;
}

JNIEXPORT void JNICALL Java_com_talmezo_recognition_IRecognizer_setUserProfile(JNIEnv *env, jobject self,
        jobject profile) {
    xc_recognizer *r = self_recognizer(env, self);
    if (!r)
        return;
    jlong h = xc_handle(env, profile);
    xc_addref(h);
    if (r->user_profile)
        xc_release(r->user_profile);
    r->user_profile = h;
    xc_profile_apply_words(env, h, r->dictionary);
}

JNIEXPORT void JNICALL Java_com_jalmevan_xcalibur_recognition_RecognizerSync_setWildcardModelPenalty(JNIEnv *env,
        jobject self, jfloat value) {
    xc_recognizer *r = self_recognizer(env, self);
    if (r)
        r->wildcard_model_penalty = value;
}

JNIEXPORT jfloat JNICALL Java_com_jalmevan_xcalibur_recognition_RecognizerSync_getWildcardModelPenalty(JNIEnv *env,
        jobject self) {
    xc_recognizer *r = self_recognizer(env, self);
    return r ? r->wildcard_model_penalty : 0;
}

/* Settings of the decoder, which is not rebuilt: checked and ignored. */
JNIEXPORT void JNICALL Java_com_jalmevan_xcalibur_recognition_RecognizerSync_configureScoreCache(JNIEnv *env,
        jobject self, jint frames, jboolean threads) {
    self_recognizer(env, self);
}

JNIEXPORT void JNICALL Java_com_jalmevan_xcalibur_recognition_RecognizerSync_setFeatureUpdateOnFinalizedTokensUpdateN(
        JNIEnv *env, jobject self, jint n) {
    self_recognizer(env, self);
}

JNIEXPORT void JNICALL Java_com_jalmevan_xcalibur_recognition_RecognizerSync_setSkipNRange(JNIEnv *env, jobject self,
        jfloatArray range) {
    self_recognizer(env, self);
}

JNIEXPORT void JNICALL Java_com_jalmevan_xcalibur_recognition_RecognizerSync_setSkipDistRange(JNIEnv *env,
        jobject self, jfloatArray range) {
    self_recognizer(env, self);
}

JNIEXPORT void JNICALL Java_com_jalmevan_xcalibur_recognition_RecognizerSync_setDefaultConfidenceGraphGenerator(
        JNIEnv *env, jobject self, jobject generator) {
    self_recognizer(env, self);
}

JNIEXPORT void JNICALL Java_com_jalmevan_xcalibur_recognition_RecognizerSync_setDefaultConfiguration(
        JNIEnv *env, jobject self, jobject configuration) {
    self_recognizer(env, self);
}

JNIEXPORT void JNICALL Java_com_jalmevan_xcalibur_recognition_RecognizerSync_setDefaultPronBuilder(
        JNIEnv *env, jobject self, jobject builder) {
    self_recognizer(env, self);
}

JNIEXPORT void JNICALL Java_com_jalmevan_xcalibur_recognition_RecognizerSync_setDefaultRejectionModel(
        JNIEnv *env, jobject self, jobject model) {
    self_recognizer(env, self);
}

JNIEXPORT void JNICALL Java_com_jalmevan_xcalibur_recognition_RecognizerSync_setTextAlignFilter(
        JNIEnv *env, jobject self, jobject filter) {
    self_recognizer(env, self);
}

JNIEXPORT void JNICALL Java_com_jalmevan_xcalibur_recognition_RecognizerSync_setProfileDbName(JNIEnv *env,
        jobject self, jstring name) {
    xc_recognizer *r = self_recognizer(env, self);
    char *v = r ? xc_string(env, name) : NULL;
    if (r)
        xc_properties_set(r->descriptor, "profileDbName", v);
    free(v);
}

JNIEXPORT void JNICALL Java_com_jalmevan_xcalibur_recognition_RecognizerSync_setDefaultSpeaker(JNIEnv *env,
        jobject self, jstring name) {
    xc_recognizer *r = self_recognizer(env, self);
    char *v = r ? xc_string(env, name) : NULL;
    if (r)
        xc_properties_set(r->descriptor, "defaultSpeaker", v);
    free(v);
}

/* ---- contexts ---- */

static xc_context *self_context(JNIEnv *env, jobject self) {
    return xc_data(env, self, XC_T_CONTEXT);
}

/* The context's result, or NULL (with an exception) when it has none or index i is out of range. */
static xc_result *token_result(JNIEnv *env, jobject self, int i) {
    xc_context *c = self_context(env, self);
    if (!c)
        return NULL;
    if (!c->result.available || i < 0 || i >= c->result.token_n) {
        xc_throw_class(env, "java/lang/IndexOutOfBoundsException", "token %d of %d", i, c->result.token_n);
        return NULL;
    }
    return &c->result;
}

JNIEXPORT jboolean JNICALL Java_com_talmezo_recognition_IRecognizerContext_isResultAvailable(JNIEnv *env,
        jobject self) {
    xc_context *c = self_context(env, self);
    return c && c->result.available;
}

JNIEXPORT jboolean JNICALL Java_com_talmezo_recognition_IRecognizerContext_isResultFinal(JNIEnv *env, jobject self) {
    xc_context *c = self_context(env, self);
    return c && c->result.final_;
}

JNIEXPORT jint JNICALL Java_com_talmezo_recognition_IRecognizerContext_getResultId(JNIEnv *env, jobject self) {
    xc_context *c = self_context(env, self);
    return c ? c->result.id : 0;
}

JNIEXPORT jint JNICALL Java_com_talmezo_recognition_IRecognizerContext_getTokenN(JNIEnv *env, jobject self) {
    xc_context *c = self_context(env, self);
    return c ? c->result.token_n : 0;
}

JNIEXPORT jint JNICALL Java_com_talmezo_recognition_IRecognizerContext_getFinalizedTokenN(JNIEnv *env, jobject self) {
    xc_context *c = self_context(env, self);
    return c && c->result.final_ ? c->result.token_n : 0;
}

JNIEXPORT jstring JNICALL Java_com_talmezo_recognition_IRecognizerContext_getSpokenForm(JNIEnv *env, jobject self,
        jint i) {
    xc_result *r = token_result(env, self, i);
    return r ? (*env)->NewStringUTF(env, r->spoken[i]) : NULL;
}

JNIEXPORT jstring JNICALL Java_com_talmezo_recognition_IRecognizerContext_getWrittenForm(JNIEnv *env, jobject self,
        jint i) {
    xc_result *r = token_result(env, self, i);
    return r ? (*env)->NewStringUTF(env, r->written[i]) : NULL;
}

JNIEXPORT jfloat JNICALL Java_com_talmezo_recognition_IRecognizerContext_getConfidence__(JNIEnv *env, jobject self) {
    xc_context *c = self_context(env, self);
    return c ? c->result.confidence : 0;
}

JNIEXPORT jfloat JNICALL Java_com_talmezo_recognition_IRecognizerContext_getConfidence__I(JNIEnv *env, jobject self,
        jint i) {
    xc_result *r = token_result(env, self, i);
    return r ? r->confidence : 0;
}

JNIEXPORT jint JNICALL Java_com_talmezo_recognition_IRecognizerContext_getStartTime__(JNIEnv *env, jobject self) {
    xc_context *c = self_context(env, self);
    return c ? c->result.start : 0;
}

JNIEXPORT jint JNICALL Java_com_talmezo_recognition_IRecognizerContext_getStartTime__I(JNIEnv *env, jobject self,
        jint i) {
    xc_result *r = token_result(env, self, i);
    return r ? r->starts[i] : 0;
}

JNIEXPORT jint JNICALL Java_com_talmezo_recognition_IRecognizerContext_getEndTime__(JNIEnv *env, jobject self) {
    xc_context *c = self_context(env, self);
    return c ? c->result.end : 0;
}

JNIEXPORT jint JNICALL Java_com_talmezo_recognition_IRecognizerContext_getEndTime__I(JNIEnv *env, jobject self,
        jint i) {
    xc_result *r = token_result(env, self, i);
    return r ? r->ends[i] : 0;
}

/* No result or confidence graphs are built. */
JNIEXPORT jobject JNICALL Java_com_talmezo_recognition_IRecognizerContext_getResultGraph(JNIEnv *env, jobject self) {
    self_context(env, self);
    return NULL;
}

JNIEXPORT jobject JNICALL Java_com_talmezo_recognition_IRecognizerContext_getConfidenceGraph(JNIEnv *env,
        jobject self) {
    self_context(env, self);
    return NULL;
}

JNIEXPORT jobject JNICALL Java_com_talmezo_recognition_IRecognizerContext_getDictionary(JNIEnv *env, jobject self) {
    xc_context *c = self_context(env, self);
    return c && c->dictionary ? xc_wrap(env, XC_CLS_DICTIONARY, c->dictionary) : NULL;
}

JNIEXPORT jobject JNICALL Java_com_talmezo_recognition_IRecognizerContext_getObjectDescriptor(JNIEnv *env,
        jobject self) {
    xc_context *c = self_context(env, self);
    return c && c->recognizer ? xc_wrap(env, CLS_OBJECT_DESCRIPTOR, c->recognizer->descriptor) : NULL;
}

JNIEXPORT void JNICALL Java_com_talmezo_recognition_IRecognizerContext_setActive(JNIEnv *env, jobject self,
        jboolean active) {
    xc_context *c = self_context(env, self);
    if (c)
        c->active = active;
}

/* Corrections are taken as given: the stand-in does not adapt. */
JNIEXPORT void JNICALL Java_com_talmezo_recognition_IRecognizerContext_tokenCorrection(JNIEnv *env, jobject self,
        jboolean accept, jint from, jint to, jstring text) {
    self_context(env, self);
}

JNIEXPORT jobject JNICALL Java_com_talmezo_recognition_IRecognizerContextGrammar_getRuleName(JNIEnv *env,
        jobject self) {
    xc_context *c = self_context(env, self);
    if (!c || !c->result.available || !c->result.rule)
        return NULL;
    return xc_wrap_new(env, XC_CLS_RULE_NAME, xc_rule_name_new(c->result.rule));
}

JNIEXPORT jobjectArray JNICALL Java_com_talmezo_recognition_IRecognizerContextGrammar_getTags(JNIEnv *env,
        jobject self) {
    xc_context *c = self_context(env, self);
    if (!c)
        return NULL;
    jclass cls = (*env)->FindClass(env, "java/lang/String");
    jobjectArray result = (*env)->NewObjectArray(env, c->result.tag_n, cls, NULL);
    for (int i = 0; i < c->result.tag_n; i++)
        (*env)->SetObjectArrayElement(env, result, i, (*env)->NewStringUTF(env, c->result.tags[i]));
    return result;
}

JNIEXPORT void JNICALL Java_com_talmezo_recognition_IRecognizerContextGrammar_setGrammarSet(JNIEnv *env, jobject self,
        jobject set) {
    xc_context *c = self_context(env, self);
    if (!c)
        return;
    jlong h = xc_handle(env, set);
    xc_addref(h);
    if (c->grammar_set)
        xc_release(c->grammar_set);
    c->grammar_set = h;
}
