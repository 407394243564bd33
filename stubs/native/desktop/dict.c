/*
 * Stand-in for the native XCalibur engine (not in the repo): the pronunciation dictionaries DictBrowser
 * shows and edits (word.VocabBase/Vocab, inducer.AttribMap/InstMap/AbstractInstMap, DictBase/Dict and
 * DictIterator). A vocabulary numbers words; an instance map numbers the phone names of pronunciations
 * ("t o o k y o o"); a dictionary holds entries of a vocabulary word, its phone indices and a cost.
 * Compiled into libxcalibur.so.
 */
#include "words.h"

#include <stdlib.h>
#include <string.h>

#define T_VOCAB "vocab"
#define T_ATTRIB_MAP "attribmap"
#define T_INST_MAP "instmap"
#define T_DICT "dict"
#define T_DICT_ITERATOR "dictiterator"
#define CLS_VOCAB "com/jalmevan/xcalibur/word/VocabBase"
#define CLS_INST_MAP "com/jalmevan/xcalibur/inducer/InstMap"
#define CLS_DICT_ITERATOR "com/jalmevan/xcalibur/inducer/DictIterator"

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;

typedef struct {
    xc_strlist words;
    int auto_add;
} vocab;

static void vocab_free(void *data) {
    vocab *v = data;
    xc_strlist_free(&v->words);
    free(v);
}

static void strlist_free(void *data) {
    xc_strlist_free(data);
    free(data);
}

typedef struct {
    int word;               /* vocabulary index */
    int *pron;
    int pron_n;
    float cost;
} entry;

typedef struct {
    jlong vocab, inst_map;
    entry *entries;
    int n;
} dict;

static void dict_free(void *data) {
    dict *d = data;
    for (int i = 0; i < d->n; i++)
        free(d->entries[i].pron);
    free(d->entries);
    xc_release(d->vocab);
    xc_release(d->inst_map);
    free(d);
}

typedef struct {
    jlong dict;
    int index;
} iterator;

static void iterator_free(void *data) {
    iterator *it = data;
    xc_release(it->dict);
    free(it);
}

/* ---- vocabularies ---- */

JNIEXPORT jlong JNICALL Java_com_jalmevan_xcalibur_word_VocabBase_VocabBase_1(JNIEnv *env, jclass cls, jboolean auto_add) {
    vocab *v = calloc(1, sizeof *v);
    v->auto_add = auto_add;
    return xc_new(T_VOCAB, v, vocab_free);
}

#define VOCAB(name) Java_com_jalmevan_xcalibur_word_Vocab_##name

/* The word's index; a new word is added. */
JNIEXPORT jint JNICALL VOCAB(put)(JNIEnv *env, jobject self, jstring word) {
    vocab *v = xc_data(env, self, T_VOCAB);
    char *w = v ? xc_string(env, word) : NULL;
    if (!w)
        return -1;
    pthread_mutex_lock(&lock);
    int i = xc_strlist_find(&v->words, w);
    if (i < 0) {
        xc_strlist_add(&v->words, w);
        i = v->words.n - 1;
    }
    pthread_mutex_unlock(&lock);
    free(w);
    return i;
}

/* The word's index, or -1 (the null index) for an unknown word. */
JNIEXPORT jint JNICALL VOCAB(getIndex)(JNIEnv *env, jobject self, jstring word) {
    vocab *v = xc_data(env, self, T_VOCAB);
    char *w = v ? xc_string(env, word) : NULL;
    if (!w)
        return -1;
    pthread_mutex_lock(&lock);
    int i = xc_strlist_find(&v->words, w);
    pthread_mutex_unlock(&lock);
    free(w);
    return i;
}

JNIEXPORT jstring JNICALL VOCAB(getWord)(JNIEnv *env, jobject self, jint index) {
    vocab *v = xc_data(env, self, T_VOCAB);
    if (!v)
        return NULL;
    pthread_mutex_lock(&lock);
    char *w = index >= 0 && index < v->words.n ? strdup(v->words.items[index]) : NULL;
    pthread_mutex_unlock(&lock);
    if (!w) {
        xc_throw_class(env, "java/lang/IndexOutOfBoundsException", "word %d", index);
        return NULL;
    }
    jstring s = (*env)->NewStringUTF(env, w);
    free(w);
    return s;
}

JNIEXPORT jboolean JNICALL VOCAB(isNull)(JNIEnv *env, jobject self, jint index) {
    return index < 0;
}

JNIEXPORT jboolean JNICALL VOCAB(isAutoAdd)(JNIEnv *env, jobject self) {
    vocab *v = xc_data(env, self, T_VOCAB);
    return v && v->auto_add;
}

JNIEXPORT void JNICALL VOCAB(setAutoAdd)(JNIEnv *env, jobject self, jboolean auto_add) {
    vocab *v = xc_data(env, self, T_VOCAB);
    if (v)
        v->auto_add = auto_add;
}

/* ---- instance maps: phone names by index ---- */

JNIEXPORT jlong JNICALL Java_com_jalmevan_xcalibur_inducer_AttribMap_AttribMap_1(JNIEnv *env, jclass cls) {
    return xc_new(T_ATTRIB_MAP, calloc(1, sizeof(xc_strlist)), strlist_free);
}

JNIEXPORT jlong JNICALL Java_com_jalmevan_xcalibur_inducer_InstMap_InstMap_1(JNIEnv *env, jclass cls, jobject attribs) {
    if (attribs && !xc_data(env, attribs, T_ATTRIB_MAP))
        return 0;
    return xc_new(T_INST_MAP, calloc(1, sizeof(xc_strlist)), strlist_free);
}

#define INST(name) Java_com_jalmevan_xcalibur_inducer_AbstractInstMap_##name

JNIEXPORT jint JNICALL INST(getNull)(JNIEnv *env, jobject self) {
    return -1;
}

JNIEXPORT jboolean JNICALL INST(isNull)(JNIEnv *env, jobject self, jint index) {
    return index < 0;
}

/* The indices of the space-separated phone names; a new name gets the next index. */
JNIEXPORT jintArray JNICALL INST(getIndices)(JNIEnv *env, jobject self, jstring descs) {
    xc_strlist *m = xc_data(env, self, T_INST_MAP);
    char *text = m ? xc_string(env, descs) : NULL;
    if (!text) {
        if (m)
            xc_throw_class(env, "java/lang/NullPointerException", "no pronunciation");
        return NULL;
    }
    int *idx = malloc((strlen(text) / 2 + 1) * sizeof *idx);
    int n = 0;
    char *save = NULL;
    pthread_mutex_lock(&lock);
    for (char *t = strtok_r(text, " \t", &save); t; t = strtok_r(NULL, " \t", &save)) {
        int i = xc_strlist_find(m, t);
        if (i < 0) {
            xc_strlist_add(m, t);
            i = m->n - 1;
        }
        idx[n++] = i;
    }
    pthread_mutex_unlock(&lock);
    jintArray a = (*env)->NewIntArray(env, n);
    (*env)->SetIntArrayRegion(env, a, 0, n, idx);
    free(idx);
    free(text);
    return a;
}

/* ---- dictionaries ---- */

JNIEXPORT jlong JNICALL Java_com_jalmevan_xcalibur_inducer_DictBase_DictBase_1(JNIEnv *env, jclass cls, jobject vocab_obj,
                                                                              jobject inst_map) {
    if (!xc_data(env, vocab_obj, T_VOCAB) || !xc_data(env, inst_map, T_INST_MAP))
        return 0;
    dict *d = calloc(1, sizeof *d);
    d->vocab = xc_handle(env, vocab_obj);
    d->inst_map = xc_handle(env, inst_map);
    xc_addref(d->vocab);
    xc_addref(d->inst_map);
    return xc_new(T_DICT, d, dict_free);
}

#define DICT(name) Java_com_jalmevan_xcalibur_inducer_Dict_##name

JNIEXPORT jobject JNICALL DICT(getVocab)(JNIEnv *env, jobject self) {
    dict *d = xc_data(env, self, T_DICT);
    return d ? xc_wrap(env, CLS_VOCAB, d->vocab) : NULL;
}

JNIEXPORT jobject JNICALL DICT(getInstMap)(JNIEnv *env, jobject self) {
    dict *d = xc_data(env, self, T_DICT);
    return d ? xc_wrap(env, CLS_INST_MAP, d->inst_map) : NULL;
}

JNIEXPORT jint JNICALL DICT(getSize)(JNIEnv *env, jobject self) {
    dict *d = xc_data(env, self, T_DICT);
    return d ? d->n : 0;
}

/* Appends an entry for the word (added to the vocabulary) and returns its index. */
JNIEXPORT jint JNICALL DICT(append)(JNIEnv *env, jobject self, jstring word, jintArray pron, jfloat cost) {
    dict *d = xc_data(env, self, T_DICT);
    char *w = d ? xc_string(env, word) : NULL;
    if (!w) {
        if (d)
            xc_throw_class(env, "java/lang/NullPointerException", "no word");
        return -1;
    }
    int n = pron ? (*env)->GetArrayLength(env, pron) : 0;
    int *p = malloc((n + 1) * sizeof *p);
    if (n)
        (*env)->GetIntArrayRegion(env, pron, 0, n, p);
    pthread_mutex_lock(&lock);
    vocab *v = xc_get(d->vocab, T_VOCAB);
    int wi = xc_strlist_find(&v->words, w);
    if (wi < 0) {
        xc_strlist_add(&v->words, w);
        wi = v->words.n - 1;
    }
    d->entries = realloc(d->entries, (d->n + 1) * sizeof *d->entries);
    d->entries[d->n] = (entry) {wi, p, n, cost};
    int index = d->n++;
    pthread_mutex_unlock(&lock);
    free(w);
    return index;
}

static entry *entry_at(JNIEnv *env, dict *d, int index) {
    if (index < 0 || index >= d->n) {
        xc_throw_class(env, "java/lang/IndexOutOfBoundsException", "entry %d of %d", index, d->n);
        return NULL;
    }
    return &d->entries[index];
}

JNIEXPORT jstring JNICALL DICT(getWord)(JNIEnv *env, jobject self, jint index) {
    dict *d = xc_data(env, self, T_DICT);
    entry *e = d ? entry_at(env, d, index) : NULL;
    if (!e)
        return NULL;
    vocab *v = xc_get(d->vocab, T_VOCAB);
    return (*env)->NewStringUTF(env, v->words.items[e->word]);
}

JNIEXPORT jint JNICALL DICT(getVocabIndex)(JNIEnv *env, jobject self, jint index) {
    dict *d = xc_data(env, self, T_DICT);
    entry *e = d ? entry_at(env, d, index) : NULL;
    return e ? e->word : -1;
}

/* The first entry of the vocabulary word, or -1. */
JNIEXPORT jint JNICALL DICT(getDictIndex)(JNIEnv *env, jobject self, jint vocab_index) {
    dict *d = xc_data(env, self, T_DICT);
    for (int i = 0; d && i < d->n; i++)
        if (d->entries[i].word == vocab_index)
            return i;
    return -1;
}

static jobject iterator_at(JNIEnv *env, jobject self, int index) {
    dict *d = xc_data(env, self, T_DICT);
    if (!d)
        return NULL;
    iterator *it = calloc(1, sizeof *it);
    it->dict = xc_handle(env, self);
    it->index = index;
    xc_addref(it->dict);
    return xc_wrap_new(env, CLS_DICT_ITERATOR, xc_new(T_DICT_ITERATOR, it, iterator_free));
}

JNIEXPORT jobject JNICALL DICT(begin)(JNIEnv *env, jobject self) {
    return iterator_at(env, self, 0);
}

JNIEXPORT jobject JNICALL DICT(getAt)(JNIEnv *env, jobject self, jint index) {
    dict *d = xc_data(env, self, T_DICT);
    if (!d || !entry_at(env, d, index))
        return NULL;
    return iterator_at(env, self, index);
}

/* ---- iterators ---- */

#define ITER(name) Java_com_jalmevan_xcalibur_inducer_DictIterator_##name

static entry *iterator_entry(JNIEnv *env, jobject self, dict **out) {
    iterator *it = xc_data(env, self, T_DICT_ITERATOR);
    dict *d = it ? xc_get(it->dict, T_DICT) : NULL;
    if (!d)
        return NULL;
    if (out)
        *out = d;
    return entry_at(env, d, it->index);
}

JNIEXPORT jboolean JNICALL ITER(isNull)(JNIEnv *env, jobject self) {
    iterator *it = xc_data(env, self, T_DICT_ITERATOR);
    dict *d = it ? xc_get(it->dict, T_DICT) : NULL;
    return !d || it->index < 0 || it->index >= d->n;
}

JNIEXPORT jboolean JNICALL ITER(hasElements)(JNIEnv *env, jobject self) {
    return !ITER(isNull)(env, self);
}

JNIEXPORT void JNICALL ITER(next)(JNIEnv *env, jobject self) {
    iterator *it = xc_data(env, self, T_DICT_ITERATOR);
    if (it)
        it->index++;
}

JNIEXPORT jint JNICALL ITER(getIndex)(JNIEnv *env, jobject self) {
    iterator *it = xc_data(env, self, T_DICT_ITERATOR);
    return it ? it->index : -1;
}

JNIEXPORT jstring JNICALL ITER(getWord)(JNIEnv *env, jobject self) {
    dict *d;
    entry *e = iterator_entry(env, self, &d);
    if (!e)
        return NULL;
    vocab *v = xc_get(d->vocab, T_VOCAB);
    return (*env)->NewStringUTF(env, v->words.items[e->word]);
}

/* The phone names, separated by spaces. */
JNIEXPORT jstring JNICALL ITER(getPron)(JNIEnv *env, jobject self) {
    dict *d;
    entry *e = iterator_entry(env, self, &d);
    if (!e)
        return NULL;
    xc_strlist *m = xc_get(d->inst_map, T_INST_MAP);
    xc_buffer b = {0};
    pthread_mutex_lock(&lock);
    for (int i = 0; i < e->pron_n; i++) {
        const char *name = e->pron[i] >= 0 && e->pron[i] < m->n ? m->items[e->pron[i]] : "?";
        if (i)
            xc_buffer_append(&b, " ", 1);
        xc_buffer_append(&b, name, strlen(name));
    }
    pthread_mutex_unlock(&lock);
    xc_buffer_append(&b, "", 1);
    jstring s = (*env)->NewStringUTF(env, (char *) b.data);
    xc_buffer_free(&b);
    return s;
}

JNIEXPORT jintArray JNICALL ITER(getArray)(JNIEnv *env, jobject self) {
    entry *e = iterator_entry(env, self, NULL);
    if (!e)
        return NULL;
    jintArray a = (*env)->NewIntArray(env, e->pron_n);
    (*env)->SetIntArrayRegion(env, a, 0, e->pron_n, e->pron);
    return a;
}

JNIEXPORT jfloat JNICALL ITER(getCost)(JNIEnv *env, jobject self) {
    entry *e = iterator_entry(env, self, NULL);
    return e ? e->cost : 0;
}
