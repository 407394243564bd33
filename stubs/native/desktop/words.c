/*
 * Stand-in for the native XCalibur engine (not in the repo): words (IWord, WordInfo, WordFactory) and the
 * recognizer's dictionary (IDictionary), a list of words kept in memory, seeded on first use from the word
 * list the system property xcalibur.dictionary names (lines "written spoken [pron...]", # comments; see
 * dictionary.txt). Compiled into libxcalibur.so.
 */
#include "words.h"

#include <stdlib.h>
#include <string.h>

/* ---- shared helpers ---- */

char *xc_dup(const char *s) {
    return s ? strdup(s) : NULL;
}

void xc_strlist_add(xc_strlist *l, const char *s) {
    l->items = realloc(l->items, (l->n + 1) * sizeof *l->items);
    l->items[l->n++] = strdup(s ? s : "");
}

int xc_strlist_find(const xc_strlist *l, const char *s) {
    for (int i = 0; i < l->n; i++)
        if (s && strcmp(l->items[i], s) == 0)
            return i;
    return -1;
}

void xc_strlist_remove(xc_strlist *l, int i) {
    free(l->items[i]);
    memmove(l->items + i, l->items + i + 1, (l->n - i - 1) * sizeof *l->items);
    l->n--;
}

void xc_strlist_free(xc_strlist *l) {
    for (int i = 0; i < l->n; i++)
        free(l->items[i]);
    free(l->items);
    l->items = NULL;
    l->n = 0;
}

jobjectArray xc_string_array(JNIEnv *env, char **items, int n) {
    jclass cls = (*env)->FindClass(env, "java/lang/String");
    jobjectArray a = (*env)->NewObjectArray(env, n, cls, NULL);
    for (int i = 0; a && i < n; i++) {
        jstring s = (*env)->NewStringUTF(env, items[i] ? items[i] : "");
        (*env)->SetObjectArrayElement(env, a, i, s);
        (*env)->DeleteLocalRef(env, s);
    }
    (*env)->DeleteLocalRef(env, cls);
    return a;
}

jobjectArray xc_wrap_array(JNIEnv *env, const char *elem_cls, const char *cls, const jlong *handles, int n) {
    jclass ecls = (*env)->FindClass(env, elem_cls);
    jobjectArray a = (*env)->NewObjectArray(env, n, ecls, NULL);
    for (int i = 0; a && i < n; i++) {
        jobject o = xc_wrap(env, cls, handles[i]);
        (*env)->SetObjectArrayElement(env, a, i, o);
        (*env)->DeleteLocalRef(env, o);
    }
    (*env)->DeleteLocalRef(env, ecls);
    return a;
}

static jstring jstr(JNIEnv *env, const char *s) {
    return s ? (*env)->NewStringUTF(env, s) : NULL;
}

/* ---- words ---- */

static void word_free(void *data) {
    xc_word *w = data;
    free(w->written);
    free(w->spoken);
    free(w->word_class);
    for (int i = 0; i < w->pron_n; i++)
        free(w->prons[i]);
    free(w->prons);
    free(w);
}

jlong xc_word_new(const char *written, const char *spoken, char **prons, int pron_n) {
    xc_word *w = calloc(1, sizeof *w);
    w->written = strdup(written ? written : "");
    /* a word without its own spoken form is spoken as written */
    w->spoken = strdup(spoken ? spoken : w->written);
    w->prons = calloc(pron_n > 0 ? pron_n : 1, sizeof *w->prons);
    for (int i = 0; i < pron_n; i++)
        w->prons[i] = strdup(prons[i] ? prons[i] : "");
    w->pron_n = pron_n;
    return xc_new(XC_T_WORD, w, word_free);
}

jlong xc_word_copy(const xc_word *w) {
    jlong h = xc_word_new(w->written, w->spoken, w->prons, w->pron_n);
    xc_word *c = xc_get(h, XC_T_WORD);
    c->word_class = xc_dup(w->word_class);
    c->cost = w->cost;
    return h;
}

int xc_word_same(const xc_word *a, const xc_word *b) {
    return strcmp(a->written, b->written) == 0 && strcmp(a->spoken, b->spoken) == 0;
}

/* The strings of a Java String[] (NULL for null), malloc'ed; *n gets the count. */
static char **strings_of(JNIEnv *env, jobjectArray a, int *n) {
    *n = a ? (*env)->GetArrayLength(env, a) : 0;
    char **s = calloc(*n > 0 ? *n : 1, sizeof *s);
    for (int i = 0; i < *n; i++) {
        jstring e = (*env)->GetObjectArrayElement(env, a, i);
        s[i] = xc_string(env, e);
        if (e)
            (*env)->DeleteLocalRef(env, e);
    }
    return s;
}

static void strings_free(char **s, int n) {
    for (int i = 0; i < n; i++)
        free(s[i]);
    free(s);
}

static jlong word_from_java(JNIEnv *env, jstring written, jstring spoken, jobjectArray prons) {
    char *w = xc_string(env, written), *s = xc_string(env, spoken);
    int n;
    char **p = strings_of(env, prons, &n);
    jlong h = xc_word_new(w, s, p, n);
    strings_free(p, n);
    free(w);
    free(s);
    return h;
}

#define IWORD(name) Java_com_talmezo_recognition_IWord_##name

JNIEXPORT jstring JNICALL IWORD(getWrittenForm)(JNIEnv *env, jobject self) {
    xc_word *w = xc_data(env, self, XC_T_WORD);
    return w ? jstr(env, w->written) : NULL;
}

JNIEXPORT jstring JNICALL IWORD(getSpokenForm)(JNIEnv *env, jobject self) {
    xc_word *w = xc_data(env, self, XC_T_WORD);
    return w ? jstr(env, w->spoken) : NULL;
}

/* The engine's internal form is the written form. */
JNIEXPORT jstring JNICALL IWORD(getInternalForm)(JNIEnv *env, jobject self) {
    xc_word *w = xc_data(env, self, XC_T_WORD);
    return w ? jstr(env, w->written) : NULL;
}

JNIEXPORT jobjectArray JNICALL IWORD(getPronunciations)(JNIEnv *env, jobject self) {
    xc_word *w = xc_data(env, self, XC_T_WORD);
    return w ? xc_string_array(env, w->prons, w->pron_n) : NULL;
}

JNIEXPORT jstring JNICALL IWORD(getWordClass)(JNIEnv *env, jobject self) {
    xc_word *w = xc_data(env, self, XC_T_WORD);
    return w ? jstr(env, w->word_class) : NULL;
}

JNIEXPORT void JNICALL IWORD(setWordClass)(JNIEnv *env, jobject self, jstring cls) {
    xc_word *w = xc_data(env, self, XC_T_WORD);
    if (w) {
        free(w->word_class);
        w->word_class = xc_string(env, cls);
    }
}

JNIEXPORT jfloat JNICALL IWORD(getWordCost)(JNIEnv *env, jobject self) {
    xc_word *w = xc_data(env, self, XC_T_WORD);
    return w ? w->cost : 0;
}

JNIEXPORT void JNICALL IWORD(setWordCost)(JNIEnv *env, jobject self, jfloat cost) {
    xc_word *w = xc_data(env, self, XC_T_WORD);
    if (w)
        w->cost = cost;
}

JNIEXPORT jlong JNICALL Java_com_jalmevan_xcalibur_word_WordInfo_WordInfo_1(JNIEnv *env, jclass cls, jstring written,
                                                                             jstring spoken) {
    return word_from_java(env, written, spoken, NULL);
}

JNIEXPORT void JNICALL Java_com_jalmevan_xcalibur_word_WordInfo_setPronunciations(JNIEnv *env, jobject self,
                                                                                  jobjectArray prons) {
    xc_word *w = xc_data(env, self, XC_T_WORD);
    if (!w)
        return;
    strings_free(w->prons, w->pron_n);
    w->prons = strings_of(env, prons, &w->pron_n);
}

JNIEXPORT jobject JNICALL
Java_com_talmezo_recognition_WordFactory_construct__Ljava_lang_String_2Ljava_lang_String_2(JNIEnv *env, jclass cls,
                                                                                           jstring written,
                                                                                           jstring spoken) {
    return xc_wrap_new(env, "com/talmezo/recognition/IWord", word_from_java(env, written, spoken, NULL));
}

JNIEXPORT jobject JNICALL
Java_com_talmezo_recognition_WordFactory_construct__Ljava_lang_String_2Ljava_lang_String_2_3Ljava_lang_String_2(
        JNIEnv *env, jclass cls, jstring written, jstring spoken, jobjectArray prons) {
    return xc_wrap_new(env, "com/talmezo/recognition/IWord", word_from_java(env, written, spoken, prons));
}

/* ---- the dictionary: its words, which of them were added through addWord, and a copy of both from before
 * any user profile's words (xc_dictionary_reset) ---- */

#define XC_T_DICTIONARY "dictionary"

typedef struct {
    pthread_mutex_t lock;
    jlong *words;
    int *added;
    int n;
    int seeded;
    jlong *base_words;      /* NULL until the first reset */
    int *base_added;
    int base_n;
} dictionary;

static void dictionary_free(void *data) {
    dictionary *d = data;
    for (int i = 0; i < d->n; i++)
        xc_release(d->words[i]);
    free(d->words);
    free(d->added);
    for (int i = 0; i < d->base_n; i++)
        xc_release(d->base_words[i]);
    free(d->base_words);
    free(d->base_added);
    pthread_mutex_destroy(&d->lock);
    free(d);
}

jlong xc_dictionary_new(void) {
    dictionary *d = calloc(1, sizeof *d);
    pthread_mutex_init(&d->lock, NULL);
    return xc_new(XC_T_DICTIONARY, d, dictionary_free);
}

/* Reads the seed word list once (the caller holds the lock). */
static void seed(JNIEnv *env, dictionary *d) {
    if (d->seeded)
        return;
    d->seeded = 1;
    char *path = xc_property(env, "xcalibur.dictionary");
    xc_buffer b = {0};
    if (!path || xc_read_file(path, &b) != 0) {
        free(path);
        return;
    }
    free(path);
    xc_buffer_append(&b, "", 1);
    char *save = NULL;
    for (char *line = strtok_r((char *) b.data, "\r\n", &save); line; line = strtok_r(NULL, "\r\n", &save)) {
        char *f[32], *s2 = NULL;
        int n = 0;
        for (char *t = strtok_r(line, " \t", &s2); t && n < 32; t = strtok_r(NULL, " \t", &s2))
            f[n++] = t;
        if (n < 2 || f[0][0] == '#')
            continue;
        d->words = realloc(d->words, (d->n + 1) * sizeof *d->words);
        d->added = realloc(d->added, (d->n + 1) * sizeof *d->added);
        d->words[d->n] = xc_word_new(f[0], f[1], f + 2, n - 2);
        d->added[d->n++] = 0;
    }
    xc_buffer_free(&b);
}

static int valid(const xc_word *w) {
    return w->written[0] != '\0' && w->spoken[0] != '\0';
}

#define IDICT(name) Java_com_talmezo_recognition_IDictionary_##name

void xc_dictionary_put(JNIEnv *env, jlong dictionary_handle, const xc_word *w) {
    dictionary *d = xc_get(dictionary_handle, XC_T_DICTIONARY);
    if (!d)
        return;
    pthread_mutex_lock(&d->lock);
    seed(env, d);
    int i;
    for (i = 0; i < d->n && !xc_word_same(xc_get(d->words[i], XC_T_WORD), w); i++)
        ;
    if (i == d->n) {
        d->words = realloc(d->words, (d->n + 1) * sizeof *d->words);
        d->added = realloc(d->added, (d->n + 1) * sizeof *d->added);
        d->n++;
    } else {
        xc_release(d->words[i]);
    }
    d->words[i] = xc_word_copy(w);
    d->added[i] = 1;
    pthread_mutex_unlock(&d->lock);
}

/* Copies of n entries and their added flags into *words and *added (whose entries the caller released). */
static void copy_entries(jlong **words, int **added, const jlong *from, const int *from_added, int n) {
    *words = realloc(*words, (n + 1) * sizeof **words);
    *added = realloc(*added, (n + 1) * sizeof **added);
    for (int i = 0; i < n; i++)
        (*words)[i] = xc_word_copy(xc_get(from[i], XC_T_WORD));
    memcpy(*added, from_added, n * sizeof *from_added);
}

void xc_dictionary_reset(JNIEnv *env, jlong dictionary_handle) {
    dictionary *d = xc_get(dictionary_handle, XC_T_DICTIONARY);
    if (!d)
        return;
    pthread_mutex_lock(&d->lock);
    seed(env, d);
    if (!d->base_words) {
        copy_entries(&d->base_words, &d->base_added, d->words, d->added, d->n);
        d->base_n = d->n;
    } else {
        for (int i = 0; i < d->n; i++)
            xc_release(d->words[i]);
        copy_entries(&d->words, &d->added, d->base_words, d->base_added, d->base_n);
        d->n = d->base_n;
    }
    pthread_mutex_unlock(&d->lock);
}

/* A word with the same written and spoken form replaces the entry (its prons and cost). */
JNIEXPORT void JNICALL IDICT(addWord)(JNIEnv *env, jobject self, jobject word) {
    dictionary *d = xc_data(env, self, XC_T_DICTIONARY);
    xc_word *w = d ? xc_data(env, word, XC_T_WORD) : NULL;
    if (!w)
        return;
    if (!valid(w)) {
        xc_throw_class(env, "java/lang/IllegalArgumentException", "word without written or spoken form");
        return;
    }
    xc_dictionary_put(env, xc_handle(env, self), w);
}

void xc_dictionary_remove(JNIEnv *env, jlong dictionary_handle, const char *wr, const char *sp) {
    dictionary *d = xc_get(dictionary_handle, XC_T_DICTIONARY);
    if (!d)
        return;
    pthread_mutex_lock(&d->lock);
    seed(env, d);
    for (int i = 0; i < d->n;) {
        xc_word *w = xc_get(d->words[i], XC_T_WORD);
        if (wr && strcmp(w->written, wr) == 0 && (!sp || strcmp(w->spoken, sp) == 0)) {
            xc_release(d->words[i]);
            memmove(d->words + i, d->words + i + 1, (d->n - i - 1) * sizeof *d->words);
            memmove(d->added + i, d->added + i + 1, (d->n - i - 1) * sizeof *d->added);
            d->n--;
        } else {
            i++;
        }
    }
    pthread_mutex_unlock(&d->lock);
}

/* A null spoken form removes every entry of the written form. */
JNIEXPORT void JNICALL IDICT(removeWord)(JNIEnv *env, jobject self, jstring written, jstring spoken) {
    if (!xc_data(env, self, XC_T_DICTIONARY))
        return;
    char *wr = xc_string(env, written), *sp = xc_string(env, spoken);
    xc_dictionary_remove(env, xc_handle(env, self), wr, sp);
    free(wr);
    free(sp);
}

JNIEXPORT void JNICALL IDICT(setCost)(JNIEnv *env, jobject self, jobject word, jfloat cost) {
    dictionary *d = xc_data(env, self, XC_T_DICTIONARY);
    xc_word *w = d ? xc_data(env, word, XC_T_WORD) : NULL;
    if (!w)
        return;
    pthread_mutex_lock(&d->lock);
    seed(env, d);
    for (int i = 0; i < d->n; i++) {
        xc_word *e = xc_get(d->words[i], XC_T_WORD);
        if (xc_word_same(e, w))
            e->cost = cost;
    }
    pthread_mutex_unlock(&d->lock);
}

JNIEXPORT jboolean JNICALL IDICT(checkWord)(JNIEnv *env, jobject self, jobject word) {
    xc_word *w = xc_data(env, word, XC_T_WORD);
    return w && valid(w);
}

/* Copies of the entries whose written form starts with the prefix (all entries for an empty one), or of
 * the added entries. */
static jobjectArray entries(JNIEnv *env, jobject self, const char *prefix, int added_only) {
    dictionary *d = xc_data(env, self, XC_T_DICTIONARY);
    if (!d)
        return NULL;
    pthread_mutex_lock(&d->lock);
    seed(env, d);
    jlong *found = malloc((d->n + 1) * sizeof *found);
    int n = 0;
    for (int i = 0; i < d->n; i++) {
        xc_word *w = xc_get(d->words[i], XC_T_WORD);
        if (added_only ? d->added[i] : strncmp(w->written, prefix, strlen(prefix)) == 0)
            found[n++] = xc_word_copy(w);
    }
    pthread_mutex_unlock(&d->lock);
    jobjectArray a = xc_wrap_array(env, "com/talmezo/recognition/IWord", "com/talmezo/recognition/IWord", found, n);
    for (int i = 0; i < n; i++)
        xc_release(found[i]);
    free(found);
    return a;
}

JNIEXPORT jobjectArray JNICALL IDICT(getWordVariants)(JNIEnv *env, jobject self, jstring prefix) {
    char *p = xc_string(env, prefix);
    jobjectArray a = entries(env, self, p ? p : "", 0);
    free(p);
    return a;
}

JNIEXPORT jobjectArray JNICALL IDICT(getAddedWords)(JNIEnv *env, jobject self) {
    return entries(env, self, NULL, 1);
}
