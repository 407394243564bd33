/*
 * Stand-in for the native XCalibur engine (not in the repo): the tokenised documents of the document
 * structure package (bwi.DocumentFactory, IDocument, IDetectorVocab). A document keeps its text, the tokens
 * split from it (runs of letters and digits, and each other visible character alone) with their character
 * offsets, and labels: named ascending lists of token positions. Compiled into libxcalibur.so.
 */
#include "words.h"

#include <stdlib.h>
#include <string.h>

#define T_DOCUMENT "document"
#define T_DETECTOR_VOCAB "detectorvocab"
#define MAX_VOCAB 65536

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;

typedef struct {
    jchar *text;
    int length;
    int *starts, *ends;     /* token character offsets (end exclusive) */
    int token_n;
    char **tokens;          /* UTF-8 */
    xc_strlist label_names;
    int **labels;           /* per label name: its positions */
    int *label_n;
    jlong vocab;
} document;

static void vocab_free(void *data) {
    xc_strlist_free(data);
    free(data);
}

static void document_free(void *data) {
    document *d = data;
    for (int i = 0; i < d->token_n; i++)
        free(d->tokens[i]);
    free(d->tokens);
    for (int i = 0; i < d->label_names.n; i++)
        free(d->labels[i]);
    free(d->labels);
    free(d->label_n);
    xc_strlist_free(&d->label_names);
    free(d->starts);
    free(d->ends);
    free(d->text);
    if (d->vocab)
        xc_release(d->vocab);
    free(d);
}

static int is_space(jchar c) {
    return c == ' ' || c == '\t' || c == '\n' || c == '\r' || c == '\f' || c == 0x3000 || c == 0xA0;
}

/* Letters, digits and anything outside ASCII make up words; other ASCII characters stand alone. */
static int is_word(jchar c) {
    return c >= 0x80 || (c >= '0' && c <= '9') || (c >= 'A' && c <= 'Z') || (c >= 'a' && c <= 'z') || c == '_';
}

static jstring chars_string(JNIEnv *env, const jchar *chars, int n) {
    return (*env)->NewString(env, chars, n);
}

JNIEXPORT jobject JNICALL Java_com_jalmevan_xcalibur_bwi_DocumentFactory_constructVocab(JNIEnv *env, jclass cls) {
    return xc_wrap_new(env, "com/jalmevan/xcalibur/bwi/IDetectorVocab",
                       xc_new(T_DETECTOR_VOCAB, calloc(1, sizeof(xc_strlist)), vocab_free));
}

/* The tokens go into the vocabulary (a new one if null); this stand-in has no tagger to apply. */
JNIEXPORT jobject JNICALL Java_com_jalmevan_xcalibur_bwi_DocumentFactory_construct(JNIEnv *env, jclass cls,
                                                                                   jstring text, jobject vocab,
                                                                                   jobject tagger) {
    if (!text) {
        xc_throw_class(env, "java/lang/NullPointerException", "no text");
        return NULL;
    }
    jlong vh = xc_handle(env, vocab);
    xc_strlist *v = vh ? xc_data(env, vocab, T_DETECTOR_VOCAB) : NULL;
    if (vh && !v)
        return NULL;
    document *d = calloc(1, sizeof *d);
    d->length = (*env)->GetStringLength(env, text);
    d->text = malloc((d->length + 1) * sizeof *d->text);
    (*env)->GetStringRegion(env, text, 0, d->length, d->text);
    d->starts = malloc((d->length + 1) * sizeof *d->starts);
    d->ends = malloc((d->length + 1) * sizeof *d->ends);
    d->tokens = calloc(d->length + 1, sizeof *d->tokens);
    for (int i = 0; i < d->length;) {
        if (is_space(d->text[i])) {
            i++;
            continue;
        }
        int start = i++;
        if (is_word(d->text[start]))
            while (i < d->length && is_word(d->text[i]))
                i++;
        d->starts[d->token_n] = start;
        d->ends[d->token_n] = i;
        jstring t = chars_string(env, d->text + start, i - start);
        d->tokens[d->token_n++] = xc_string(env, t);
        (*env)->DeleteLocalRef(env, t);
    }
    if (vh) {
        xc_addref(vh);
    } else {
        vh = xc_new(T_DETECTOR_VOCAB, calloc(1, sizeof(xc_strlist)), vocab_free);
        v = xc_get(vh, T_DETECTOR_VOCAB);
    }
    d->vocab = vh;
    pthread_mutex_lock(&lock);
    for (int i = 0; i < d->token_n; i++)
        if (v->n < MAX_VOCAB && xc_strlist_find(v, d->tokens[i]) < 0)
            xc_strlist_add(v, d->tokens[i]);
    pthread_mutex_unlock(&lock);
    return xc_wrap_new(env, "com/jalmevan/xcalibur/bwi/IDocument", xc_new(T_DOCUMENT, d, document_free));
}

JNIEXPORT jint JNICALL Java_com_jalmevan_xcalibur_bwi_IDetectorVocab_getSize(JNIEnv *env, jobject self) {
    xc_strlist *v = xc_data(env, self, T_DETECTOR_VOCAB);
    return v ? v->n : 0;
}

JNIEXPORT jint JNICALL Java_com_jalmevan_xcalibur_bwi_IDetectorVocab_getMaxSize(JNIEnv *env, jobject self) {
    return MAX_VOCAB;
}

#define DOC(name) Java_com_jalmevan_xcalibur_bwi_IDocument_##name

JNIEXPORT jobject JNICALL DOC(getVocab)(JNIEnv *env, jobject self) {
    document *d = xc_data(env, self, T_DOCUMENT);
    return d ? xc_wrap(env, "com/jalmevan/xcalibur/bwi/IDetectorVocab", d->vocab) : NULL;
}

JNIEXPORT jint JNICALL DOC(getTokenN)(JNIEnv *env, jobject self) {
    document *d = xc_data(env, self, T_DOCUMENT);
    return d ? d->token_n : 0;
}

JNIEXPORT jstring JNICALL DOC(getToken)(JNIEnv *env, jobject self, jint i) {
    document *d = xc_data(env, self, T_DOCUMENT);
    if (!d)
        return NULL;
    if (i < 0 || i >= d->token_n) {
        xc_throw_class(env, "java/lang/IndexOutOfBoundsException", "token %d of %d", i, d->token_n);
        return NULL;
    }
    return (*env)->NewStringUTF(env, d->tokens[i]);
}

JNIEXPORT jobjectArray JNICALL DOC(getTokens)(JNIEnv *env, jobject self) {
    document *d = xc_data(env, self, T_DOCUMENT);
    return d ? xc_string_array(env, d->tokens, d->token_n) : NULL;
}

JNIEXPORT jintArray JNICALL DOC(getTokenStartChar)(JNIEnv *env, jobject self) {
    document *d = xc_data(env, self, T_DOCUMENT);
    if (!d)
        return NULL;
    jintArray a = (*env)->NewIntArray(env, d->token_n);
    (*env)->SetIntArrayRegion(env, a, 0, d->token_n, d->starts);
    return a;
}

/* The text from the start of token from to the end of token to - 1. */
JNIEXPORT jstring JNICALL DOC(toString__II)(JNIEnv *env, jobject self, jint from, jint to) {
    document *d = xc_data(env, self, T_DOCUMENT);
    if (!d)
        return NULL;
    if (from < 0 || to > d->token_n || from > to) {
        xc_throw_class(env, "java/lang/IndexOutOfBoundsException", "tokens %d to %d of %d", from, to, d->token_n);
        return NULL;
    }
    if (from == to)
        return (*env)->NewStringUTF(env, "");
    return chars_string(env, d->text + d->starts[from], d->ends[to - 1] - d->starts[from]);
}

/* The text; with labels, each label is written as <name> before the token at its position (or at the
 * end). */
JNIEXPORT jstring JNICALL DOC(toString__Z)(JNIEnv *env, jobject self, jboolean labels) {
    document *d = xc_data(env, self, T_DOCUMENT);
    if (!d)
        return NULL;
    if (!labels)
        return chars_string(env, d->text, d->length);
    xc_buffer b = {0};
    pthread_mutex_lock(&lock);
    for (int t = 0; t <= d->token_n; t++) {
        int from = t == 0 ? 0 : d->starts[t - 1];
        int to = t == d->token_n ? d->length : d->starts[t];
        xc_buffer_append(&b, d->text + from, (to - from) * sizeof(jchar));
        for (int l = 0; l < d->label_names.n; l++)
            for (int k = 0; k < d->label_n[l]; k++)
                if (d->labels[l][k] == t) {
                    const char *name = d->label_names.items[l];
                    jchar c = '<';
                    xc_buffer_append(&b, &c, sizeof c);
                    for (const char *p = name; *p; p++) {
                        c = (unsigned char) *p;
                        xc_buffer_append(&b, &c, sizeof c);
                    }
                    c = '>';
                    xc_buffer_append(&b, &c, sizeof c);
                }
    }
    pthread_mutex_unlock(&lock);
    jstring s = chars_string(env, (jchar *) b.data, (int) (b.size / sizeof(jchar)));
    xc_buffer_free(&b);
    return s;
}

JNIEXPORT jobjectArray JNICALL DOC(getLabelNames)(JNIEnv *env, jobject self) {
    document *d = xc_data(env, self, T_DOCUMENT);
    if (!d)
        return NULL;
    pthread_mutex_lock(&lock);
    jobjectArray a = xc_string_array(env, d->label_names.items, d->label_names.n);
    pthread_mutex_unlock(&lock);
    return a;
}

static int label_index(JNIEnv *env, document *d, jstring name) {
    char *n = xc_string(env, name);
    int i = n ? xc_strlist_find(&d->label_names, n) : -1;
    free(n);
    return i;
}

JNIEXPORT jboolean JNICALL DOC(hasLabel)(JNIEnv *env, jobject self, jstring name) {
    document *d = xc_data(env, self, T_DOCUMENT);
    if (!d)
        return JNI_FALSE;
    pthread_mutex_lock(&lock);
    int i = label_index(env, d, name);
    pthread_mutex_unlock(&lock);
    return i >= 0;
}

JNIEXPORT jintArray JNICALL DOC(getLabels)(JNIEnv *env, jobject self, jstring name) {
    document *d = xc_data(env, self, T_DOCUMENT);
    if (!d)
        return NULL;
    pthread_mutex_lock(&lock);
    int i = label_index(env, d, name);
    jintArray a = (*env)->NewIntArray(env, i >= 0 ? d->label_n[i] : 0);
    if (i >= 0)
        (*env)->SetIntArrayRegion(env, a, 0, d->label_n[i], d->labels[i]);
    pthread_mutex_unlock(&lock);
    return a;
}

static int compare_ints(const void *a, const void *b) {
    return *(const int *) a - *(const int *) b;
}

/* Positions from 0 to the token count (one past the last token) are kept in ascending order. */
JNIEXPORT void JNICALL DOC(setLabels)(JNIEnv *env, jobject self, jstring name, jintArray positions) {
    document *d = xc_data(env, self, T_DOCUMENT);
    char *n = d ? xc_string(env, name) : NULL;
    if (!n)
        return;
    int count = positions ? (*env)->GetArrayLength(env, positions) : 0;
    int *p = malloc((count + 1) * sizeof *p);
    if (count)
        (*env)->GetIntArrayRegion(env, positions, 0, count, p);
    for (int k = 0; k < count; k++)
        if (p[k] < 0 || p[k] > d->token_n) {
            xc_throw_class(env, "java/lang/IndexOutOfBoundsException", "label %s at %d of %d tokens", n, p[k],
                           d->token_n);
            free(p);
            free(n);
            return;
        }
    qsort(p, count, sizeof *p, compare_ints);
    pthread_mutex_lock(&lock);
    int i = xc_strlist_find(&d->label_names, n);
    if (i < 0) {
        xc_strlist_add(&d->label_names, n);
        i = d->label_names.n - 1;
        d->labels = realloc(d->labels, d->label_names.n * sizeof *d->labels);
        d->label_n = realloc(d->label_n, d->label_names.n * sizeof *d->label_n);
    } else {
        free(d->labels[i]);
    }
    d->labels[i] = p;
    d->label_n[i] = count;
    pthread_mutex_unlock(&lock);
    free(n);
}

JNIEXPORT void JNICALL DOC(removeLabel)(JNIEnv *env, jobject self, jstring name) {
    document *d = xc_data(env, self, T_DOCUMENT);
    if (!d)
        return;
    pthread_mutex_lock(&lock);
    int i = label_index(env, d, name);
    if (i >= 0) {
        free(d->labels[i]);
        memmove(d->labels + i, d->labels + i + 1, (d->label_names.n - i - 1) * sizeof *d->labels);
        memmove(d->label_n + i, d->label_n + i + 1, (d->label_names.n - i - 1) * sizeof *d->label_n);
        xc_strlist_remove(&d->label_names, i);
    }
    pthread_mutex_unlock(&lock);
}
