/*
 * Stand-in for the native XCalibur engine (not in the repo): words, string lists and the small JNI array
 * helpers shared by words.c, profiles.c, jsgf.c and bwi.c. Compiled into libxcalibur.so.
 */
#ifndef XC_WORDS_H
#define XC_WORDS_H

#include "engine.h"

/* A word (handle type "word", behind IWord and WordInfo): written and spoken form, pronunciations, class
 * and cost. */
#define XC_T_WORD "word"
typedef struct {
    char *written, *spoken, *word_class;
    char **prons;
    int pron_n;
    float cost;
} xc_word;

/* A new word handle (one reference, the caller's); prons may be NULL. */
jlong xc_word_new(const char *written, const char *spoken, char **prons, int pron_n);
/* A new handle holding a copy of the word. */
jlong xc_word_copy(const xc_word *w);
/* Whether two words have the same written and spoken form. */
int xc_word_same(const xc_word *a, const xc_word *b);

/* The recognizer's dictionary (words.c, handle type "dictionary"): puts in a copy of the word (replacing the
 * entry of the same written and spoken form); removes the entries of the written form (of every spoken form
 * if spoken is NULL). */
void xc_dictionary_put(JNIEnv *env, jlong dictionary, const xc_word *w);
void xc_dictionary_remove(JNIEnv *env, jlong dictionary, const char *written, const char *spoken);
/* Takes the dictionary back to its entries at the first call, which keeps a copy of them: the words from
 * before any user profile's. */
void xc_dictionary_reset(JNIEnv *env, jlong dictionary);

/* A growable list of strings. */
typedef struct {
    char **items;
    int n;
} xc_strlist;
void xc_strlist_add(xc_strlist *l, const char *s);
int xc_strlist_find(const xc_strlist *l, const char *s);   /* index or -1 */
void xc_strlist_remove(xc_strlist *l, int i);
void xc_strlist_free(xc_strlist *l);

/* A malloc'ed copy of s, NULL for NULL. */
char *xc_dup(const char *s);
/* A Java String[] of the strings. */
jobjectArray xc_string_array(JNIEnv *env, char **items, int n);
/* Java wrappers (class cls) over the handles, each taking a new reference; elem_cls names the array's
 * element class. */
jobjectArray xc_wrap_array(JNIEnv *env, const char *elem_cls, const char *cls, const jlong *handles, int n);

#endif
