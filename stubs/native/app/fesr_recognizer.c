/*
 * Stand-in for the cloud recognizer of the native capture library (com.talmezo.cds.cloud.CloudFactory,
 * com.talmezo.cds.interactive.IAsyncRecognizer, its configuration, its Java listener adapter and its results).
 *
 * Recognition is not rebuilt. The recognizer keeps its fields, properties, session and connection state in memory,
 * records while asked to (microphone capture of capture.h), and fires its events synchronously on the calling Java thread through the
 * JavaEventBridge of the listener adapter. Its results come from a script: the file named by the system property
 * fesr.script holds one result a line, "field<TAB>text<TAB>detail JSON" (an empty field is the dictation field),
 * and groups of lines separated by an empty line; each pauseRecording hands out the next group. With no script,
 * or once the script is used up, recording gives no results.
 *
 * The property SaveAudioFile writes the audio recorded since the last save as a WAV file to the path it names,
 * encrypted as the app's files are when the properties SaveAudioFileKey and SaveAudioFileIV are set first.
 */
#include "fesr.h"

#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define CONFIGURATION "cds.cloudconfiguration"
#define RECOGNIZER "cds.recognizer"
#define LISTENER "cds.recognizerlistener"
#define RESULT "cds.result"
#define ALTERNATIVE "cds.alternative"

#define RECOGNIZER_CLASS "com/talmezo/cds/interactive/IAsyncRecognizer"
#define DICTATION_FIELD "com.talmezo.mobile.SDK.dictation"

enum { IDLE = 1, PROCESSING = 2, NO_SESSION = 8 };
enum { REMOTE_CONNECTED = 0x0800, LOCAL_UNUSED = 0x0002 };

static char *dup(const char *s) { return s ? strdup(s) : NULL; }

/* ---- configuration ---- */

typedef struct {
    char *domain;
    int timeout_ms;
} configuration;

static void configuration_free(void *data) {
    configuration *c = data;
    free(c->domain);
    free(c);
}

JNIEXPORT jobject JNICALL Java_com_talmezo_cds_cloud_CloudFactory_constructCloudRecognizerConfiguration__Lcom_talmezo_cds_cdslib_IServerConnection_2Ljava_lang_String_2Ljava_lang_String_2Lcom_talmezo_cds_interactive_IStorageManager_2(
        JNIEnv *env, jclass cls, jobject account, jstring task, jstring domain, jobject storage) {
    if (!account) {
        xc_throw(env, "no server connection for the recognizer");
        return NULL;
    }
    configuration *c = calloc(1, sizeof *c);
    c->domain = xc_string(env, domain);
    return xc_wrap_new(env, "com/talmezo/cds/interactive/CloudRecognizerConfiguration", xc_new(CONFIGURATION, c, configuration_free));
}

JNIEXPORT void JNICALL Java_com_talmezo_cds_interactive_CloudRecognizerConfiguration_setCloudCallTimeout(JNIEnv *env, jobject self, jint ms) {
    configuration *c = xc_data(env, self, CONFIGURATION);
    if (c)
        c->timeout_ms = ms;
}

/* ---- listener adapter: holds the bridge ---- */

typedef struct {
    JavaVM *vm;
    jobject bridge;     /* global ref */
} listener;

static void listener_free(void *data) {
    listener *l = data;
    JNIEnv *env = NULL;
    if ((*l->vm)->GetEnv(l->vm, (void **) &env, JNI_VERSION_1_6) == JNI_OK)
        (*env)->DeleteGlobalRef(env, l->bridge);
    free(l);
}

JNIEXPORT jlong JNICALL Java_com_talmezo_cds_interactive_RecognizerListenerJavaAdapter_RecognizerListenerJavaAdapter_1(JNIEnv *env, jclass cls,
        jobject bridge) {
    listener *l = calloc(1, sizeof *l);
    (*env)->GetJavaVM(env, &l->vm);
    l->bridge = (*env)->NewGlobalRef(env, bridge);
    return xc_new(LISTENER, l, listener_free);
}

/* ---- results ---- */

typedef struct {
    char *field, *text, *detail;
    float confidence;
} alternative;

static void alternative_free(void *data) {
    alternative *a = data;
    free(a->field);
    free(a->text);
    free(a->detail);
    free(a);
}

typedef struct {
    jlong alternative;
} result;

static void result_free(void *data) {
    result *r = data;
    xc_release(r->alternative);
    free(r);
}

JNIEXPORT jobjectArray JNICALL Java_com_talmezo_cds_interactive_AsyncResult_getResultAlternatives(JNIEnv *env, jobject self) {
    result *r = xc_data(env, self, RESULT);
    if (!r)
        return NULL;
    jclass cls = (*env)->FindClass(env, "com/talmezo/cds/interactive/AsyncResultAlternative");
    return (*env)->NewObjectArray(env, 1, cls, xc_wrap(env, "com/talmezo/cds/interactive/AsyncResultAlternative", r->alternative));
}

#define ALTERNATIVE_STRING(name, member) \
    JNIEXPORT jstring JNICALL Java_com_talmezo_cds_interactive_AsyncResultAlternative_##name(JNIEnv *env, jobject self) { \
        alternative *a = xc_data(env, self, ALTERNATIVE); \
        return a && a->member ? (*env)->NewStringUTF(env, a->member) : NULL; \
    }
ALTERNATIVE_STRING(getText, text)
ALTERNATIVE_STRING(getDetail, detail)
ALTERNATIVE_STRING(getFieldId, field)

JNIEXPORT jfloat JNICALL Java_com_talmezo_cds_interactive_AsyncResultAlternative_getConfidence(JNIEnv *env, jobject self) {
    alternative *a = xc_data(env, self, ALTERNATIVE);
    return a ? a->confidence : 0;
}

/* ---- the script of results ---- */

static pthread_mutex_t script_lock = PTHREAD_MUTEX_INITIALIZER;
static int script_group;    /* groups handed out so far */

/* The lines of the next group of the script (NULL-terminated, malloc'ed), or NULL. */
static char **next_script_group(JNIEnv *env) {
    char *path = xc_property(env, "fesr.script");
    xc_buffer file = {0};
    char **lines = NULL;
    if (path && xc_read_file(path, &file) == 0) {
        xc_buffer_append(&file, "", 1);
        pthread_mutex_lock(&script_lock);
        int group = 0, n = 0, in_group = 0;
        char *p = (char *) file.data;
        while (*p && group <= script_group) {
            char *end = p + strcspn(p, "\n");
            int blank = end == p || (end == p + 1 && *p == '\r');
            if (blank) {
                if (in_group)
                    group++;
                in_group = 0;
            } else {
                in_group = 1;
                if (group == script_group) {
                    lines = realloc(lines, (n + 2) * sizeof *lines);
                    lines[n] = strndup(p, (size_t) (end - p - (end > p && end[-1] == '\r')));
                    lines[++n] = NULL;
                }
            }
            p = *end ? end + 1 : end;
        }
        if (lines)
            script_group++;
        pthread_mutex_unlock(&script_lock);
    }
    xc_buffer_free(&file);
    free(path);
    return lines;
}

/* ---- recognizer ---- */

typedef struct {
    char *name, *text;
    int kind;           /* 0 dictation, 1 grammar, 2 embedded grammar */
    int enabled;
} field;

typedef struct {
    pthread_mutex_t lock;
    char *domain, *channel;
    jlong listener;
    field *fields;
    int field_n;
    fesr_settings properties;
    char *session;
    int session_count;
    int connection_state;
    int state;
    int paused;                 /* recording was paused in this session, so it can resume */
    int eager, audio_storage;
    int audio_id;
    amc_capture capture;
    xc_buffer pcm;              /* recorded since the last save */
} recognizer;

static void recognizer_free(void *data) {
    recognizer *r = data;
    free(r->domain);
    free(r->channel);
    xc_release(r->listener);
    for (int i = 0; i < r->field_n; i++) {
        free(r->fields[i].name);
        free(r->fields[i].text);
    }
    free(r->fields);
    for (int i = 0; i < r->properties.n; i++) {
        free(r->properties.names[i]);
        free(r->properties.values[i]);
    }
    free(r->properties.names);
    free(r->properties.values);
    free(r->session);
    xc_buffer_free(&r->pcm);
    pthread_mutex_destroy(&r->lock);
    free(r);
}

JNIEXPORT jobject JNICALL Java_com_talmezo_cds_cloud_CloudFactory_constructCloudRecognizer(JNIEnv *env, jclass cls, jint task, jobject config) {
    configuration *c = xc_data(env, config, CONFIGURATION);
    if (!c)
        return NULL;
    recognizer *r = calloc(1, sizeof *r);
    pthread_mutex_init(&r->lock, NULL);
    r->domain = dup(c->domain ? c->domain : "GeneralMedicine");
    size_t n = strlen(r->domain) + 16;
    r->channel = malloc(n);
    snprintf(r->channel, n, "cloud/%s", r->domain);
    r->connection_state = REMOTE_CONNECTED | LOCAL_UNUSED;
    r->state = NO_SESSION;
    return xc_wrap_new(env, RECOGNIZER_CLASS, xc_new(RECOGNIZER, r, recognizer_free));
}

/* Calls the bridge's fireEvent(name, {this recognizer, args...}) on this thread; ints are boxed. */
static void fire(JNIEnv *env, jobject self, recognizer *r, const char *name, int argc, const char *kinds, ...) {
    pthread_mutex_lock(&r->lock);
    listener *l = xc_get(r->listener, LISTENER);
    jobject bridge = l ? (*env)->NewLocalRef(env, l->bridge) : NULL;
    pthread_mutex_unlock(&r->lock);
    if (!bridge)
        return;
    jclass object = (*env)->FindClass(env, "java/lang/Object");
    jobjectArray args = (*env)->NewObjectArray(env, argc + 1, object, NULL);
    (*env)->SetObjectArrayElement(env, args, 0, xc_wrap(env, RECOGNIZER_CLASS, xc_handle(env, self)));
    jclass integer = (*env)->FindClass(env, "java/lang/Integer");
    jmethodID value_of = (*env)->GetStaticMethodID(env, integer, "valueOf", "(I)Ljava/lang/Integer;");
    va_list ap;
    va_start(ap, kinds);
    for (int i = 0; i < argc; i++) {
        jobject arg = kinds[i] == 'I' ? (*env)->CallStaticObjectMethod(env, integer, value_of, va_arg(ap, int)) : va_arg(ap, jobject);
        (*env)->SetObjectArrayElement(env, args, i + 1, arg);
    }
    va_end(ap);
    jclass bridge_cls = (*env)->GetObjectClass(env, bridge);
    jmethodID fire_event = (*env)->GetMethodID(env, bridge_cls, "fireEvent", "(Ljava/lang/String;[Ljava/lang/Object;)V");
    (*env)->CallVoidMethod(env, bridge, fire_event, (*env)->NewStringUTF(env, name), args);
}

/* Takes the audio due so far and stops the microphone; call with the lock held. */
static void stop_capture(JNIEnv *env, recognizer *r) {
    amc_capture_pull(env, &r->capture, &r->pcm);
    amc_capture_stop(env, &r->capture);
}

static recognizer *rec(JNIEnv *env, jobject self) {
    return xc_data(env, self, RECOGNIZER);
}

JNIEXPORT void JNICALL Java_com_talmezo_cds_interactive_IAsyncRecognizer_addRecognizerListener_1(JNIEnv *env, jobject self, jobject adapter) {
    recognizer *r = rec(env, self);
    jlong h = xc_handle(env, adapter);
    if (!r || !xc_data(env, adapter, LISTENER))
        return;
    xc_addref(h);
    pthread_mutex_lock(&r->lock);
    jlong old = r->listener;
    r->listener = h;
    pthread_mutex_unlock(&r->lock);
    xc_release(old);
}

JNIEXPORT void JNICALL Java_com_talmezo_cds_interactive_IAsyncRecognizer_setEagerResultFinalizationEnabled(JNIEnv *env, jobject self, jboolean on) {
    recognizer *r = rec(env, self);
    if (r)
        r->eager = on;
}

JNIEXPORT void JNICALL Java_com_talmezo_cds_interactive_IAsyncRecognizer_setAudioStorageEnabled(JNIEnv *env, jobject self, jboolean on) {
    recognizer *r = rec(env, self);
    if (r)
        r->audio_storage = on;
}

JNIEXPORT jstring JNICALL Java_com_talmezo_cds_interactive_IAsyncRecognizer_getRecognizerChannel(JNIEnv *env, jobject self) {
    recognizer *r = rec(env, self);
    return r ? (*env)->NewStringUTF(env, r->channel) : NULL;
}

JNIEXPORT jint JNICALL Java_com_talmezo_cds_interactive_IAsyncRecognizer_getConnectionState(JNIEnv *env, jobject self) {
    recognizer *r = rec(env, self);
    return r ? r->connection_state : 0;
}

/* ---- fields ---- */

static int find_field(recognizer *r, const char *name) {
    for (int i = 0; name && i < r->field_n; i++)
        if (strcmp(r->fields[i].name, name) == 0)
            return i;
    return -1;
}

static void add_field(JNIEnv *env, jobject self, jstring name, jboolean enabled, jstring text, int kind) {
    recognizer *r = rec(env, self);
    char *n = xc_string(env, name);
    if (!r || !n) {
        if (r)
            xc_throw(env, "a field needs a name");
        free(n);
        return;
    }
    pthread_mutex_lock(&r->lock);
    int i = find_field(r, n);
    if (i < 0) {
        r->fields = realloc(r->fields, (r->field_n + 1) * sizeof *r->fields);
        i = r->field_n++;
        r->fields[i].name = n;
        r->fields[i].text = NULL;
    } else {
        free(n);
        free(r->fields[i].text);
    }
    r->fields[i].text = xc_string(env, text);
    r->fields[i].kind = kind;
    r->fields[i].enabled = enabled;
    pthread_mutex_unlock(&r->lock);
}

JNIEXPORT void JNICALL Java_com_talmezo_cds_interactive_IAsyncRecognizer_addDictationField__Ljava_lang_String_2ZLjava_lang_String_2Ljava_lang_String_2(
        JNIEnv *env, jobject self, jstring name, jboolean enabled, jstring group, jstring channel) {
    add_field(env, self, name, enabled, group, 0);
}

JNIEXPORT void JNICALL Java_com_talmezo_cds_interactive_IAsyncRecognizer_addGrammarField(JNIEnv *env, jobject self, jstring name,
        jboolean enabled, jstring grammar, jfloat priority) {
    add_field(env, self, name, enabled, grammar, 1);
}

JNIEXPORT void JNICALL Java_com_talmezo_cds_interactive_IAsyncRecognizer_addEmbeddedGrammarField(JNIEnv *env, jobject self, jstring name,
        jboolean enabled, jstring context, jfloat priority) {
    add_field(env, self, name, enabled, context, 2);
}

JNIEXPORT jboolean JNICALL Java_com_talmezo_cds_interactive_IAsyncRecognizer_removeField(JNIEnv *env, jobject self, jstring name) {
    recognizer *r = rec(env, self);
    char *n = xc_string(env, name);
    int i = -1;
    if (r) {
        pthread_mutex_lock(&r->lock);
        i = find_field(r, n);
        if (i >= 0) {
            free(r->fields[i].name);
            free(r->fields[i].text);
            memmove(&r->fields[i], &r->fields[i + 1], (size_t) (r->field_n - i - 1) * sizeof *r->fields);
            r->field_n--;
        }
        pthread_mutex_unlock(&r->lock);
    }
    free(n);
    return i >= 0;
}

JNIEXPORT jboolean JNICALL Java_com_talmezo_cds_interactive_IAsyncRecognizer_setEnabled(JNIEnv *env, jobject self, jstring name, jboolean on) {
    recognizer *r = rec(env, self);
    char *n = xc_string(env, name);
    int i = -1;
    if (r) {
        pthread_mutex_lock(&r->lock);
        i = find_field(r, n);
        if (i >= 0)
            r->fields[i].enabled = on;
        pthread_mutex_unlock(&r->lock);
    }
    free(n);
    return i >= 0;
}

/* Whether the field is there and enabled; a field that is not there gives the default. */
JNIEXPORT jboolean JNICALL Java_com_talmezo_cds_interactive_IAsyncRecognizer_isEnabled(JNIEnv *env, jobject self, jstring name, jboolean dflt) {
    recognizer *r = rec(env, self);
    char *n = xc_string(env, name);
    jboolean on = dflt;
    if (r) {
        pthread_mutex_lock(&r->lock);
        int i = find_field(r, n);
        if (i >= 0)
            on = r->fields[i].enabled ? JNI_TRUE : JNI_FALSE;
        pthread_mutex_unlock(&r->lock);
    }
    free(n);
    return on;
}

JNIEXPORT jobjectArray JNICALL Java_com_talmezo_cds_interactive_IAsyncRecognizer_listFields(JNIEnv *env, jobject self, jboolean enabled_only) {
    recognizer *r = rec(env, self);
    if (!r)
        return NULL;
    jclass string = (*env)->FindClass(env, "java/lang/String");
    pthread_mutex_lock(&r->lock);
    int n = 0;
    for (int i = 0; i < r->field_n; i++)
        n += !enabled_only || r->fields[i].enabled;
    jobjectArray names = (*env)->NewObjectArray(env, n, string, NULL);
    for (int i = 0, j = 0; i < r->field_n; i++)
        if (!enabled_only || r->fields[i].enabled)
            (*env)->SetObjectArrayElement(env, names, j++, (*env)->NewStringUTF(env, r->fields[i].name));
    pthread_mutex_unlock(&r->lock);
    return names;
}

/* Field changes take effect at once here; the number of fields is the count committed. */
JNIEXPORT jint JNICALL Java_com_talmezo_cds_interactive_IAsyncRecognizer_commitChanges(JNIEnv *env, jobject self) {
    recognizer *r = rec(env, self);
    return r ? r->field_n : 0;
}

/* ---- properties ---- */

static void set_property(recognizer *r, const char *name, const char *value) {
    fesr_settings *s = &r->properties;
    int i;
    for (i = 0; i < s->n && strcmp(s->names[i], name) != 0; i++)
        ;
    if (i == s->n) {
        s->names = realloc(s->names, (s->n + 1) * sizeof *s->names);
        s->values = realloc(s->values, (s->n + 1) * sizeof *s->values);
        s->names[i] = strdup(name);
        s->values[i] = NULL;
        s->n++;
    }
    free(s->values[i]);
    s->values[i] = strdup(value ? value : "");
}

static const char *get_property(recognizer *r, const char *name) {
    for (int i = 0; i < r->properties.n; i++)
        if (strcmp(r->properties.names[i], name) == 0)
            return r->properties.values[i];
    return NULL;
}

JNIEXPORT void JNICALL Java_com_talmezo_cds_interactive_IAsyncRecognizer_setIntProperty(JNIEnv *env, jobject self, jstring name, jint value) {
    recognizer *r = rec(env, self);
    char *n = xc_string(env, name), text[16];
    snprintf(text, sizeof text, "%d", (int) value);
    if (r && n) {
        pthread_mutex_lock(&r->lock);
        set_property(r, n, text);
        pthread_mutex_unlock(&r->lock);
    }
    free(n);
}

/* The audio recorded since the last save, as a WAV file at path, encrypted when a key and IV are set. */
static void save_audio(JNIEnv *env, recognizer *r, const char *path) {
    pthread_mutex_lock(&r->lock);
    if (r->state == PROCESSING)
        amc_capture_pull(env, &r->capture, &r->pcm);
    xc_buffer wav = {0};
    xc_wav_encode((const int16_t *) r->pcm.data, r->pcm.size / 2, AMC_DEFAULT_RATE, 1, &wav);
    char *key = dup(get_property(r, "SaveAudioFileKey")), *iv = dup(get_property(r, "SaveAudioFileIV"));
    pthread_mutex_unlock(&r->lock);
    xc_buffer out = {0};
    int rc = key && *key ? amc_crypt(env, 1, key, iv, wav.data, wav.size, &out) : (xc_buffer_append(&out, wav.data, wav.size), 0);
    if (rc != 0)
        xc_throw(env, "could not encrypt the audio for %s", path);
    else if (xc_write_file(path, out.data, out.size) != 0)
        xc_throw(env, "could not write the audio file %s", path);
    else {
        pthread_mutex_lock(&r->lock);
        r->pcm.size = 0;
        pthread_mutex_unlock(&r->lock);
    }
    xc_buffer_free(&out);
    xc_buffer_free(&wav);
    free(key);
    free(iv);
}

JNIEXPORT void JNICALL Java_com_talmezo_cds_interactive_IAsyncRecognizer_setProperty(JNIEnv *env, jobject self, jstring name, jstring value) {
    recognizer *r = rec(env, self);
    char *n = xc_string(env, name), *v = xc_string(env, value);
    if (r && n) {
        if (strcmp(n, "SaveAudioFile") == 0 && v) {
            save_audio(env, r, v);
        } else {
            pthread_mutex_lock(&r->lock);
            set_property(r, n, v);
            pthread_mutex_unlock(&r->lock);
        }
    }
    free(n);
    free(v);
}

/* ---- sessions ---- */

JNIEXPORT jstring JNICALL Java_com_talmezo_cds_interactive_IAsyncRecognizer_generateNewSessionId(JNIEnv *env, jobject self) {
    recognizer *r = rec(env, self);
    if (!r)
        return NULL;
    static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
    static int counter;
    pthread_mutex_lock(&lock);
    int n = ++counter;
    pthread_mutex_unlock(&lock);
    char id[64];
    snprintf(id, sizeof id, "%lld-%d", (long long) xc_now_ms(), n);
    return (*env)->NewStringUTF(env, id);
}

JNIEXPORT void JNICALL Java_com_talmezo_cds_interactive_IAsyncRecognizer_startSession(JNIEnv *env, jobject self, jstring name, jstring speaker) {
    recognizer *r = rec(env, self);
    char *id = xc_string(env, name);
    if (!r || !id || !*id) {
        if (r)
            xc_throw(env, "a session needs an id");
        free(id);
        return;
    }
    pthread_mutex_lock(&r->lock);
    int recording = r->state == PROCESSING;
    if (recording)
        amc_capture_pull(env, &r->capture, &r->pcm);
    free(r->session);
    r->session = id;
    r->session_count++;
    r->paused = 0;
    r->pcm.size = 0;
    int old = r->state;
    r->state = recording ? PROCESSING : IDLE;
    pthread_mutex_unlock(&r->lock);
    if (old != r->state)
        fire(env, self, r, "recognizerStateChanged", 2, "II", old, r->state);
}

JNIEXPORT jstring JNICALL Java_com_talmezo_cds_interactive_IAsyncRecognizer_getCurrentSessionId(JNIEnv *env, jobject self) {
    recognizer *r = rec(env, self);
    if (!r)
        return NULL;
    pthread_mutex_lock(&r->lock);
    jstring id = r->session ? (*env)->NewStringUTF(env, r->session) : NULL;
    pthread_mutex_unlock(&r->lock);
    return id;
}

JNIEXPORT void JNICALL Java_com_talmezo_cds_interactive_IAsyncRecognizer_endSession(JNIEnv *env, jobject self) {
    recognizer *r = rec(env, self);
    if (!r)
        return;
    pthread_mutex_lock(&r->lock);
    if (r->state == PROCESSING)
        stop_capture(env, r);
    free(r->session);
    r->session = NULL;
    int old = r->state;
    r->state = NO_SESSION;
    pthread_mutex_unlock(&r->lock);
    if (old != NO_SESSION)
        fire(env, self, r, "recognizerStateChanged", 2, "II", old, NO_SESSION);
}

JNIEXPORT void JNICALL Java_com_talmezo_cds_interactive_IAsyncRecognizer_logFinalCorrectedText(JNIEnv *env, jobject self, jstring session,
        jstring text, jobjectArray results) {
    rec(env, self);
}

/* ---- recording and results ---- */

static void start_recording(JNIEnv *env, jobject self, recognizer *r) {
    pthread_mutex_lock(&r->lock);
    int old = r->state;
    if (old != PROCESSING) {
        amc_capture_start(env, &r->capture, AMC_DEFAULT_RATE);
        r->state = PROCESSING;
    }
    pthread_mutex_unlock(&r->lock);
    if (old != PROCESSING)
        fire(env, self, r, "recognizerStateChanged", 2, "II", old, PROCESSING);
}

/* Resumes a recording paused in this session; false when there is none to resume. */
JNIEXPORT jboolean JNICALL Java_com_talmezo_cds_interactive_IAsyncRecognizer_resumeRecording(JNIEnv *env, jobject self) {
    recognizer *r = rec(env, self);
    if (!r || !r->paused)
        return JNI_FALSE;
    start_recording(env, self, r);
    return JNI_TRUE;
}

JNIEXPORT void JNICALL Java_com_talmezo_cds_interactive_IAsyncRecognizer_continueRecognition(JNIEnv *env, jobject self) {
    recognizer *r = rec(env, self);
    if (r)
        start_recording(env, self, r);
}

static jobject new_result(JNIEnv *env, const char *line) {
    alternative *a = calloc(1, sizeof *a);
    const char *tab1 = strchr(line, '\t');
    const char *tab2 = tab1 ? strchr(tab1 + 1, '\t') : NULL;
    a->field = tab1 && tab1 > line ? strndup(line, (size_t) (tab1 - line)) : strdup(DICTATION_FIELD);
    a->text = tab1 ? (tab2 ? strndup(tab1 + 1, (size_t) (tab2 - tab1 - 1)) : strdup(tab1 + 1)) : strdup(line);
    a->detail = strdup(tab2 ? tab2 + 1 : "{}");
    a->confidence = 0.9f;
    result *res = calloc(1, sizeof *res);
    res->alternative = xc_new(ALTERNATIVE, a, alternative_free);
    return xc_wrap_new(env, "com/talmezo/cds/interactive/AsyncResult", xc_new(RESULT, res, result_free));
}

/* Stops recording, hands out the script's next group of results, then goes idle. */
JNIEXPORT void JNICALL Java_com_talmezo_cds_interactive_IAsyncRecognizer_pauseRecording(JNIEnv *env, jobject self) {
    recognizer *r = rec(env, self);
    if (!r)
        return;
    pthread_mutex_lock(&r->lock);
    int was = r->state;
    if (was == PROCESSING) {
        stop_capture(env, r);
        r->state = IDLE;
        r->paused = 1;
    }
    pthread_mutex_unlock(&r->lock);
    if (was != PROCESSING)
        return;
    char **lines = next_script_group(env);
    for (int i = 0; lines && lines[i]; i++) {
        jobject res = new_result(env, lines[i]);
        r->audio_id++;
        fire(env, self, r, "resultFinalized", 1, "O", res);
        free(lines[i]);
    }
    free(lines);
    fire(env, self, r, "recognizerStateChanged", 2, "II", PROCESSING, IDLE);
}

/* An audio tag at the current position: the recognizer keeps no marked audio apart, so it only records it. */
JNIEXPORT void JNICALL Java_com_talmezo_cds_interactive_IAsyncRecognizer_addAudioMarker(JNIEnv *env, jobject self, jstring marker,
        jboolean live) {
    recognizer *r = rec(env, self);
    char *m = xc_string(env, marker);
    if (r && m) {
        pthread_mutex_lock(&r->lock);
        set_property(r, "AudioMarker", m);
        pthread_mutex_unlock(&r->lock);
    }
    free(m);
}

JNIEXPORT jint JNICALL Java_com_talmezo_cds_interactive_IAsyncRecognizer_getCurrentAudioId(JNIEnv *env, jobject self) {
    recognizer *r = rec(env, self);
    return r ? r->audio_id : 0;
}

JNIEXPORT void JNICALL Java_com_talmezo_cds_interactive_IAsyncRecognizer_addResultAnnotationLog(JNIEnv *env, jobject self, jint audio_id,
        jstring key, jstring value) {
    recognizer *r = rec(env, self);
    char *k = xc_string(env, key), *v = xc_string(env, value);
    if (r && k) {
        char name[256];
        snprintf(name, sizeof name, "Annotation.%d.%s", (int) audio_id, k);
        pthread_mutex_lock(&r->lock);
        set_property(r, name, v);
        pthread_mutex_unlock(&r->lock);
    }
    free(k);
    free(v);
}

/* ---- input level ---- */

/* The input level (dBFS) while recording, silence otherwise. */
static float input_level(JNIEnv *env, jlong owner) {
    recognizer *r = xc_get(owner, RECOGNIZER);
    if (!r)
        return AMC_SILENCE_DB;
    pthread_mutex_lock(&r->lock);
    if (r->state == PROCESSING)
        amc_capture_pull(env, &r->capture, &r->pcm);
    float level = r->state == PROCESSING ? (float) r->capture.level_db : AMC_SILENCE_DB;
    pthread_mutex_unlock(&r->lock);
    return level;
}

JNIEXPORT jobject JNICALL Java_com_talmezo_cds_interactive_IAsyncRecognizer_getAudioEventSource(JNIEnv *env, jobject self) {
    return rec(env, self) ? amc_audio_source_wrap(env, xc_handle(env, self), input_level) : NULL;
}
