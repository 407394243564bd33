/*
 * Stand-in for the native XCalibur engine (not in the repo): the profile database behind SpeakerManager,
 * DbUserProfile, UserProfile (IUserProfile) and WordActivation. The database is a directory (the
 * recognizer's profileDbName) holding one text file per profile, "<key>.profile"; it is opened on first
 * use and seeded with the root group "__root" and the default speaker's group. Records handed out by
 * getRecord are copies; a loaded user profile holds the live record. Compiled into libxcalibur.so.
 */
#include "words.h"

#include <dirent.h>
#include <errno.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/stat.h>
#include <unistd.h>

#define ROOT_GROUP "__root"
#define T_RECORD "dbprofile"
#define T_ACTIVATION "wordactivation"
#define T_MANAGER "speakermanager"
#define T_PROFILE "userprofile"
#define CLS_RECORD "com/jalmevan/xcalibur/recognition/DbUserProfile"
#define CLS_ACTIVATION "com/jalmevan/xcalibur/recognition/WordActivation"
#define CLS_WORD_INFO "com/jalmevan/xcalibur/word/WordInfo"

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;

/* ---- word activations: the words a profile adds to and removes from one dictionary ---- */

typedef struct {
    char *dictionary;       /* "" for the default one */
    xc_strlist added, removed;
} activation;

static void activation_free(void *data) {
    activation *a = data;
    free(a->dictionary);
    xc_strlist_free(&a->added);
    xc_strlist_free(&a->removed);
    free(a);
}

static jlong activation_new(const char *dictionary) {
    activation *a = calloc(1, sizeof *a);
    a->dictionary = strdup(dictionary ? dictionary : "");
    return xc_new(T_ACTIVATION, a, activation_free);
}

/* ---- records ---- */

typedef struct {
    char *key, *speaker, *variant, *parent;
    int group;
    xc_strlist prop_names;
    float *prop_values;
    jlong *words;           /* new words (word handles) */
    int word_n;
    jlong *acts;            /* activation handles, one per dictionary */
    int act_n;
    jlong parent_profile;   /* record handle set by setParentProfile, or 0 */
} record;

static void record_clear(record *r) {
    free(r->key);
    free(r->speaker);
    free(r->variant);
    free(r->parent);
    xc_strlist_free(&r->prop_names);
    free(r->prop_values);
    for (int i = 0; i < r->word_n; i++)
        xc_release(r->words[i]);
    free(r->words);
    for (int i = 0; i < r->act_n; i++)
        xc_release(r->acts[i]);
    free(r->acts);
    if (r->parent_profile)
        xc_release(r->parent_profile);
    memset(r, 0, sizeof *r);
}

static void record_free(void *data) {
    record_clear(data);
    free(data);
}

static jlong record_new(const char *key, int group) {
    record *r = calloc(1, sizeof *r);
    r->key = strdup(key ? key : "");
    r->group = group;
    return xc_new(T_RECORD, r, record_free);
}

static void set_str(char **field, const char *value) {
    free(*field);
    *field = xc_dup(value);
}

static void set_prop(record *r, const char *name, float value) {
    int i = xc_strlist_find(&r->prop_names, name);
    if (i < 0) {
        xc_strlist_add(&r->prop_names, name);
        r->prop_values = realloc(r->prop_values, r->prop_names.n * sizeof *r->prop_values);
        i = r->prop_names.n - 1;
    }
    r->prop_values[i] = value;
}

static activation *record_activation(record *r, const char *dictionary, jlong *handle) {
    const char *name = dictionary ? dictionary : "";
    for (int i = 0; i < r->act_n; i++) {
        activation *a = xc_get(r->acts[i], T_ACTIVATION);
        if (strcmp(a->dictionary, name) == 0) {
            if (handle)
                *handle = r->acts[i];
            return a;
        }
    }
    r->acts = realloc(r->acts, (r->act_n + 1) * sizeof *r->acts);
    r->acts[r->act_n] = activation_new(name);
    if (handle)
        *handle = r->acts[r->act_n];
    return xc_get(r->acts[r->act_n++], T_ACTIVATION);
}

static void add_word(record *r, jlong word_handle) {
    xc_word *w = xc_get(word_handle, XC_T_WORD);
    for (int i = 0; i < r->word_n; i++)
        if (xc_word_same(xc_get(r->words[i], XC_T_WORD), w)) {
            xc_release(r->words[i]);
            r->words[i] = word_handle;
            return;
        }
    r->words = realloc(r->words, (r->word_n + 1) * sizeof *r->words);
    r->words[r->word_n++] = word_handle;
}

static int remove_word(record *r, const xc_word *w) {
    for (int i = 0; i < r->word_n; i++)
        if (xc_word_same(xc_get(r->words[i], XC_T_WORD), w)) {
            xc_release(r->words[i]);
            memmove(r->words + i, r->words + i + 1, (r->word_n - i - 1) * sizeof *r->words);
            r->word_n--;
            return 1;
        }
    return 0;
}

/* Copies src's data into the cleared dst (the key too if with_key). */
static void record_copy_into(record *dst, const record *src, int with_key) {
    if (with_key)
        dst->key = xc_dup(src->key);
    dst->speaker = xc_dup(src->speaker);
    dst->variant = xc_dup(src->variant);
    dst->parent = xc_dup(src->parent);
    dst->group = src->group;
    for (int i = 0; i < src->prop_names.n; i++)
        set_prop(dst, src->prop_names.items[i], src->prop_values[i]);
    for (int i = 0; i < src->word_n; i++)
        add_word(dst, xc_word_copy(xc_get(src->words[i], XC_T_WORD)));
    for (int i = 0; i < src->act_n; i++) {
        activation *s = xc_get(src->acts[i], T_ACTIVATION);
        activation *d = record_activation(dst, s->dictionary, NULL);
        for (int k = 0; k < s->added.n; k++)
            xc_strlist_add(&d->added, s->added.items[k]);
        for (int k = 0; k < s->removed.n; k++)
            xc_strlist_add(&d->removed, s->removed.items[k]);
    }
    if (src->parent_profile) {
        xc_addref(src->parent_profile);
        dst->parent_profile = src->parent_profile;
    }
}

static jlong record_copy(const record *src) {
    jlong h = record_new(NULL, 0);
    record *r = xc_get(h, T_RECORD);
    free(r->key);
    r->key = NULL;
    record_copy_into(r, src, 1);
    return h;
}

/* ---- the profile files: "field<TAB>value..." lines, values escaped (\\, \t, \n) ---- */

static void put_escaped(FILE *f, const char *s) {
    for (; s && *s; s++) {
        if (*s == '\\')
            fputs("\\\\", f);
        else if (*s == '\t')
            fputs("\\t", f);
        else if (*s == '\n')
            fputs("\\n", f);
        else
            fputc(*s, f);
    }
}

static void unescape(char *s) {
    char *o = s;
    for (; *s; s++) {
        if (*s == '\\' && s[1]) {
            s++;
            *o++ = *s == 't' ? '\t' : *s == 'n' ? '\n' : *s;
        } else {
            *o++ = *s;
        }
    }
    *o = '\0';
}

static char *profile_path(const char *dir, const char *key) {
    char *path = malloc(strlen(dir) + strlen(key) + 16);
    sprintf(path, "%s/%s.profile", dir, key);
    return path;
}

static int record_write(const char *dir, const record *r) {
    char *path = profile_path(dir, r->key);
    FILE *f = fopen(path, "w");
    free(path);
    if (!f)
        return -1;
    const char *fields[][2] = {{"key", r->key}, {"speaker", r->speaker}, {"variant", r->variant},
                               {"parent", r->parent}};
    for (int i = 0; i < 4; i++)
        if (fields[i][1]) {
            fprintf(f, "%s\t", fields[i][0]);
            put_escaped(f, fields[i][1]);
            fputc('\n', f);
        }
    fprintf(f, "group\t%d\n", r->group);
    for (int i = 0; i < r->prop_names.n; i++) {
        fputs("property\t", f);
        put_escaped(f, r->prop_names.items[i]);
        fprintf(f, "\t%.9g\n", r->prop_values[i]);
    }
    for (int i = 0; i < r->word_n; i++) {
        xc_word *w = xc_get(r->words[i], XC_T_WORD);
        fputs("word\t", f);
        put_escaped(f, w->written);
        fputc('\t', f);
        put_escaped(f, w->spoken);
        fprintf(f, "\t%.9g\t", w->cost);
        put_escaped(f, w->word_class ? w->word_class : "");
        for (int k = 0; k < w->pron_n; k++) {
            fputc('\t', f);
            put_escaped(f, w->prons[k]);
        }
        fputc('\n', f);
    }
    for (int i = 0; i < r->act_n; i++) {
        activation *a = xc_get(r->acts[i], T_ACTIVATION);
        for (int pass = 0; pass < 2; pass++) {
            xc_strlist *l = pass ? &a->removed : &a->added;
            for (int k = 0; k < l->n; k++) {
                fputs(pass ? "removed\t" : "added\t", f);
                put_escaped(f, a->dictionary);
                fputc('\t', f);
                put_escaped(f, l->items[k]);
                fputc('\n', f);
            }
        }
    }
    return fclose(f) == 0 ? 0 : -1;
}

/* The record stored under key (a new handle), or 0 if there is none. */
static jlong record_read(const char *dir, const char *key) {
    char *path = profile_path(dir, key);
    xc_buffer b = {0};
    int failed = xc_read_file(path, &b);
    free(path);
    if (failed)
        return 0;
    xc_buffer_append(&b, "", 1);
    jlong h = record_new(key, 0);
    record *r = xc_get(h, T_RECORD);
    char *save = NULL;
    for (char *line = strtok_r((char *) b.data, "\n", &save); line; line = strtok_r(NULL, "\n", &save)) {
        char *f[64];
        int n = 0;
        for (char *p = line; n < 64;) {
            f[n++] = p;
            p = strchr(p, '\t');
            if (!p)
                break;
            *p++ = '\0';
        }
        for (int i = 0; i < n; i++)
            unescape(f[i]);
        if (n < 2)
            continue;
        if (strcmp(f[0], "key") == 0)
            set_str(&r->key, f[1]);
        else if (strcmp(f[0], "speaker") == 0)
            set_str(&r->speaker, f[1]);
        else if (strcmp(f[0], "variant") == 0)
            set_str(&r->variant, f[1]);
        else if (strcmp(f[0], "parent") == 0)
            set_str(&r->parent, f[1]);
        else if (strcmp(f[0], "group") == 0)
            r->group = atoi(f[1]);
        else if (strcmp(f[0], "property") == 0 && n >= 3)
            set_prop(r, f[1], strtof(f[2], NULL));
        else if (strcmp(f[0], "word") == 0 && n >= 5) {
            jlong wh = xc_word_new(f[1], f[2], f + 5, n - 5);
            xc_word *w = xc_get(wh, XC_T_WORD);
            w->cost = strtof(f[3], NULL);
            w->word_class = f[4][0] ? strdup(f[4]) : NULL;
            add_word(r, wh);
        } else if ((strcmp(f[0], "added") == 0 || strcmp(f[0], "removed") == 0) && n >= 3) {
            activation *a = record_activation(r, f[1], NULL);
            xc_strlist_add(f[0][0] == 'a' ? &a->added : &a->removed, f[2]);
        }
    }
    xc_buffer_free(&b);
    return h;
}

/* ---- the speaker manager ---- */

typedef struct {
    char *dir, *default_speaker;
    int opened;
    jlong *profiles;        /* loaded user profiles (T_PROFILE handles), one per key */
    int profile_n;
} manager;

typedef struct {
    jlong record;           /* the live record */
} profile;

static void profile_free(void *data) {
    profile *p = data;
    xc_release(p->record);
    free(p);
}

static void manager_free(void *data) {
    manager *m = data;
    for (int i = 0; i < m->profile_n; i++)
        xc_release(m->profiles[i]);
    free(m->profiles);
    free(m->dir);
    free(m->default_speaker);
    free(m);
}

jlong xc_speaker_manager_open(const char *db_name, const char *default_speaker) {
    manager *m = calloc(1, sizeof *m);
    m->dir = strdup(db_name ? db_name : "profiles");
    m->default_speaker = xc_dup(default_speaker);
    return xc_new(T_MANAGER, m, manager_free);
}

static void mkdirs(const char *dir) {
    char *p = strdup(dir);
    for (char *s = strchr(p + 1, '/'); s; s = strchr(s + 1, '/')) {
        *s = '\0';
        mkdir(p, 0777);
        *s = '/';
    }
    mkdir(p, 0777);
    free(p);
}

static void seed_group(manager *m, const char *key, const char *parent) {
    char *path = profile_path(m->dir, key);
    int exists = access(path, F_OK) == 0;
    free(path);
    if (exists)
        return;
    jlong h = record_new(key, 1);
    record *r = xc_get(h, T_RECORD);
    r->speaker = strdup(key);
    r->parent = xc_dup(parent);
    record_write(m->dir, r);
    xc_release(h);
}

/* The manager behind the wrapper, its database opened (created and seeded) on first use. */
static manager *manager_of(JNIEnv *env, jobject self) {
    manager *m = xc_data(env, self, T_MANAGER);
    if (m && !m->opened) {
        m->opened = 1;
        mkdirs(m->dir);
        seed_group(m, ROOT_GROUP, NULL);
        if (m->default_speaker && strcmp(m->default_speaker, ROOT_GROUP) != 0)
            seed_group(m, m->default_speaker, ROOT_GROUP);
    }
    return m;
}

static int loaded_index(manager *m, const char *key) {
    for (int i = 0; i < m->profile_n; i++) {
        profile *p = xc_get(m->profiles[i], T_PROFILE);
        record *r = xc_get(p->record, T_RECORD);
        if (strcmp(r->key, key) == 0)
            return i;
    }
    return -1;
}

static int compare_strings(const void *a, const void *b) {
    return strcmp(*(char *const *) a, *(char *const *) b);
}

#define SM(name) Java_com_jalmevan_xcalibur_recognition_SpeakerManager_##name

JNIEXPORT jobjectArray JNICALL SM(listProfiles)(JNIEnv *env, jobject self) {
    manager *m = manager_of(env, self);
    if (!m)
        return NULL;
    xc_strlist keys = {0};
    DIR *d = opendir(m->dir);
    for (struct dirent *e; d && (e = readdir(d));) {
        size_t n = strlen(e->d_name);
        if (n > 8 && strcmp(e->d_name + n - 8, ".profile") == 0) {
            e->d_name[n - 8] = '\0';
            xc_strlist_add(&keys, e->d_name);
        }
    }
    if (d)
        closedir(d);
    qsort(keys.items, keys.n, sizeof *keys.items, compare_strings);
    jobjectArray a = xc_string_array(env, keys.items, keys.n);
    xc_strlist_free(&keys);
    return a;
}

/* A copy of the stored record, or of the loaded profile's record for a key not stored yet; else a new
 * speaker record under the default speaker. */
JNIEXPORT jobject JNICALL SM(getRecord)(JNIEnv *env, jobject self, jstring key) {
    manager *m = manager_of(env, self);
    char *k = xc_string(env, key);
    if (!m || !k) {
        free(k);
        return NULL;
    }
    pthread_mutex_lock(&lock);
    jlong h = record_read(m->dir, k);
    int i = h ? -1 : loaded_index(m, k);
    if (i >= 0) {
        profile *p = xc_get(m->profiles[i], T_PROFILE);
        h = record_copy(xc_get(p->record, T_RECORD));
    } else if (!h) {
        h = record_new(k, 0);
        ((record *) xc_get(h, T_RECORD))->parent = strdup(m->default_speaker ? m->default_speaker : ROOT_GROUP);
    }
    pthread_mutex_unlock(&lock);
    free(k);
    return xc_wrap_new(env, CLS_RECORD, h);
}

JNIEXPORT void JNICALL SM(writeRecord)(JNIEnv *env, jobject self, jobject rec) {
    manager *m = manager_of(env, self);
    record *r = m ? xc_data(env, rec, T_RECORD) : NULL;
    if (!r)
        return;
    pthread_mutex_lock(&lock);
    int failed = record_write(m->dir, r);
    pthread_mutex_unlock(&lock);
    if (failed)
        xc_throw(env, "can't write profile %s in %s: %s", r->key, m->dir, strerror(errno));
}

/* The loaded profile of key, else one loaded from its record, else a new one under group (or, for a user
 * profile, under the default speaker). A null key names the group itself (or the default speaker). */
static jobject user_profile(JNIEnv *env, jobject self, jstring key, jstring group) {
    manager *m = manager_of(env, self);
    if (!m)
        return NULL;
    char *k = xc_string(env, key), *g = xc_string(env, group);
    int is_group = k == NULL;
    if (is_group)
        k = g ? strdup(g) : strdup(m->default_speaker ? m->default_speaker : ROOT_GROUP);
    pthread_mutex_lock(&lock);
    int i = loaded_index(m, k);
    jlong ph;
    if (i >= 0) {
        ph = m->profiles[i];
    } else {
        jlong rh = record_read(m->dir, k);
        if (!rh) {
            rh = record_new(k, is_group);
            record *r = xc_get(rh, T_RECORD);
            r->speaker = strdup(k);
            r->parent = xc_dup(is_group ? (strcmp(k, ROOT_GROUP) ? ROOT_GROUP : NULL)
                                        : g ? g : m->default_speaker ? m->default_speaker : ROOT_GROUP);
        }
        profile *p = calloc(1, sizeof *p);
        p->record = rh;
        ph = xc_new(T_PROFILE, p, profile_free);
        m->profiles = realloc(m->profiles, (m->profile_n + 1) * sizeof *m->profiles);
        m->profiles[m->profile_n++] = ph;
    }
    if (!is_group && g) {
        profile *p = xc_get(ph, T_PROFILE);
        set_str(&((record *) xc_get(p->record, T_RECORD))->parent, g);
    }
    pthread_mutex_unlock(&lock);
    free(k);
    free(g);
    return xc_wrap(env, XC_CLS_USER_PROFILE, ph);
}

JNIEXPORT jobject JNICALL SM(getUserProfile__Ljava_lang_String_2)(JNIEnv *env, jobject self, jstring key) {
    return user_profile(env, self, key, NULL);
}

JNIEXPORT jobject JNICALL SM(getUserProfile__Ljava_lang_String_2Ljava_lang_String_2)(JNIEnv *env, jobject self,
                                                                                      jstring key, jstring group) {
    return user_profile(env, self, key, group);
}

JNIEXPORT void JNICALL SM(removeUserProfile)(JNIEnv *env, jobject self, jstring key) {
    manager *m = manager_of(env, self);
    char *k = xc_string(env, key);
    if (m && k) {
        pthread_mutex_lock(&lock);
        char *path = profile_path(m->dir, k);
        unlink(path);
        free(path);
        int i = loaded_index(m, k);
        if (i >= 0) {
            xc_release(m->profiles[i]);
            memmove(m->profiles + i, m->profiles + i + 1, (m->profile_n - i - 1) * sizeof *m->profiles);
            m->profile_n--;
        }
        pthread_mutex_unlock(&lock);
    }
    free(k);
}

JNIEXPORT void JNICALL SM(saveUserProfile)(JNIEnv *env, jobject self, jobject user_profile) {
    manager *m = manager_of(env, self);
    profile *p = m ? xc_data(env, user_profile, T_PROFILE) : NULL;
    if (!p)
        return;
    pthread_mutex_lock(&lock);
    record *r = xc_get(p->record, T_RECORD);
    int failed = record_write(m->dir, r);
    pthread_mutex_unlock(&lock);
    if (failed)
        xc_throw(env, "can't write profile %s in %s: %s", r->key, m->dir, strerror(errno));
}

JNIEXPORT jstring JNICALL SM(getDefaultSpeaker)(JNIEnv *env, jobject self) {
    manager *m = manager_of(env, self);
    return m ? (*env)->NewStringUTF(env, m->default_speaker ? m->default_speaker : ROOT_GROUP) : NULL;
}

/* ---- user profiles ---- */

JNIEXPORT jobject JNICALL Java_com_jalmevan_xcalibur_recognition_UserProfile_getDbUserProfile(JNIEnv *env,
                                                                                          jobject self) {
    profile *p = xc_data(env, self, T_PROFILE);
    return p ? xc_wrap(env, CLS_RECORD, p->record) : NULL;
}

JNIEXPORT jstring JNICALL Java_com_talmezo_recognition_IUserProfile_getProfileName(JNIEnv *env, jobject self) {
    profile *p = xc_data(env, self, T_PROFILE);
    return p ? (*env)->NewStringUTF(env, ((record *) xc_get(p->record, T_RECORD))->key) : NULL;
}

void xc_profile_apply_words(JNIEnv *env, jlong user_profile, jlong dictionary) {
    xc_dictionary_reset(env, dictionary);
    profile *p = xc_get(user_profile, T_PROFILE);
    if (!p)
        return;
    pthread_mutex_lock(&lock);
    record *r = xc_get(p->record, T_RECORD);
    for (int i = 0; i < r->word_n; i++)
        xc_dictionary_put(env, dictionary, xc_get(r->words[i], XC_T_WORD));
    activation *a = record_activation(r, NULL, NULL);
    for (int i = 0; i < a->removed.n; i++)
        xc_dictionary_remove(env, dictionary, a->removed.items[i], NULL);
    pthread_mutex_unlock(&lock);
}

/* A word the profile adds becomes one of its new words. */
JNIEXPORT void JNICALL Java_com_talmezo_recognition_IUserProfile_addWord(JNIEnv *env, jobject self, jobject word) {
    profile *p = xc_data(env, self, T_PROFILE);
    xc_word *w = p ? xc_data(env, word, XC_T_WORD) : NULL;
    if (!w)
        return;
    pthread_mutex_lock(&lock);
    record *r = xc_get(p->record, T_RECORD);
    add_word(r, xc_word_copy(w));
    activation *a = record_activation(r, NULL, NULL);
    int i = xc_strlist_find(&a->removed, w->written);
    if (i >= 0)
        xc_strlist_remove(&a->removed, i);
    pthread_mutex_unlock(&lock);
}

/* A new word is dropped; any other word is removed from the default dictionary. */
JNIEXPORT void JNICALL Java_com_talmezo_recognition_IUserProfile_removeWord(JNIEnv *env, jobject self,
                                                                            jobject word) {
    profile *p = xc_data(env, self, T_PROFILE);
    xc_word *w = p ? xc_data(env, word, XC_T_WORD) : NULL;
    if (!w)
        return;
    pthread_mutex_lock(&lock);
    record *r = xc_get(p->record, T_RECORD);
    if (!remove_word(r, w)) {
        activation *a = record_activation(r, NULL, NULL);
        if (xc_strlist_find(&a->removed, w->written) < 0)
            xc_strlist_add(&a->removed, w->written);
    }
    pthread_mutex_unlock(&lock);
}

/* ---- records ---- */

#define REC(name) Java_com_jalmevan_xcalibur_recognition_DbUserProfile_##name

JNIEXPORT jlong JNICALL REC(DbUserProfile_1)(JNIEnv *env, jclass cls, jstring key, jboolean group) {
    char *k = xc_string(env, key);
    jlong h = record_new(k, group);
    free(k);
    return h;
}

#define STRING_FIELD(getter, setter, field) \
    JNIEXPORT jstring JNICALL REC(getter)(JNIEnv *env, jobject self) { \
        record *r = xc_data(env, self, T_RECORD); \
        return r && r->field ? (*env)->NewStringUTF(env, r->field) : NULL; \
    } \
    JNIEXPORT void JNICALL REC(setter)(JNIEnv *env, jobject self, jstring value) { \
        record *r = xc_data(env, self, T_RECORD); \
        if (r) { \
            pthread_mutex_lock(&lock); \
            free(r->field); \
            r->field = xc_string(env, value); \
            pthread_mutex_unlock(&lock); \
        } \
    }

STRING_FIELD(getKey, setKey, key)
STRING_FIELD(getSpeakerName, setSpeakerName, speaker)
STRING_FIELD(getVariantName, setVariantName, variant)
STRING_FIELD(getParentGroup, setParentGroup, parent)

JNIEXPORT jboolean JNICALL REC(isGroup)(JNIEnv *env, jobject self) {
    record *r = xc_data(env, self, T_RECORD);
    return r && r->group;
}

JNIEXPORT void JNICALL REC(setGroup)(JNIEnv *env, jobject self, jboolean group) {
    record *r = xc_data(env, self, T_RECORD);
    if (r)
        r->group = group;
}

JNIEXPORT void JNICALL REC(setParentProfile)(JNIEnv *env, jobject self, jobject parent) {
    record *r = xc_data(env, self, T_RECORD);
    jlong h = xc_handle(env, parent);
    if (!r || (parent && !xc_data(env, parent, T_RECORD)))
        return;
    pthread_mutex_lock(&lock);
    if (h)
        xc_addref(h);
    if (r->parent_profile)
        xc_release(r->parent_profile);
    r->parent_profile = h;
    pthread_mutex_unlock(&lock);
}

JNIEXPORT jobject JNICALL REC(copy)(JNIEnv *env, jobject self) {
    record *r = xc_data(env, self, T_RECORD);
    if (!r)
        return NULL;
    pthread_mutex_lock(&lock);
    jlong h = record_copy(r);
    pthread_mutex_unlock(&lock);
    return xc_wrap_new(env, CLS_RECORD, h);
}

/* Everything but the key is replaced by the other record's data. */
JNIEXPORT void JNICALL REC(joinData)(JNIEnv *env, jobject self, jobject other) {
    record *r = xc_data(env, self, T_RECORD);
    record *o = r ? xc_data(env, other, T_RECORD) : NULL;
    if (!o || o == r)
        return;
    pthread_mutex_lock(&lock);
    char *key = r->key;
    r->key = NULL;
    record_clear(r);
    r->key = key;
    record_copy_into(r, o, 0);
    pthread_mutex_unlock(&lock);
}

/* The record's own value, else its parent profile's, else the default. */
JNIEXPORT jfloat JNICALL REC(getFloat)(JNIEnv *env, jobject self, jstring name, jfloat value) {
    record *r = xc_data(env, self, T_RECORD);
    char *n = xc_string(env, name);
    pthread_mutex_lock(&lock);
    for (int depth = 0; r && n && depth < 16; depth++) {
        int i = xc_strlist_find(&r->prop_names, n);
        if (i >= 0) {
            value = r->prop_values[i];
            break;
        }
        r = r->parent_profile ? xc_get(r->parent_profile, T_RECORD) : NULL;
    }
    pthread_mutex_unlock(&lock);
    free(n);
    return value;
}

JNIEXPORT void JNICALL REC(setProperty)(JNIEnv *env, jobject self, jstring name, jfloat value) {
    record *r = xc_data(env, self, T_RECORD);
    char *n = xc_string(env, name);
    if (r && n) {
        pthread_mutex_lock(&lock);
        set_prop(r, n, value);
        pthread_mutex_unlock(&lock);
    }
    free(n);
}

JNIEXPORT jobjectArray JNICALL REC(getNewWords)(JNIEnv *env, jobject self) {
    record *r = xc_data(env, self, T_RECORD);
    if (!r)
        return NULL;
    pthread_mutex_lock(&lock);
    jobjectArray a = xc_wrap_array(env, CLS_WORD_INFO, CLS_WORD_INFO, r->words, r->word_n);
    pthread_mutex_unlock(&lock);
    return a;
}

/* Stores a copy; it replaces a new word of the same written and spoken form. */
JNIEXPORT void JNICALL REC(newWord)(JNIEnv *env, jobject self, jobject word) {
    record *r = xc_data(env, self, T_RECORD);
    xc_word *w = r ? xc_data(env, word, XC_T_WORD) : NULL;
    if (!w)
        return;
    pthread_mutex_lock(&lock);
    add_word(r, xc_word_copy(w));
    pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL REC(removeNewWord)(JNIEnv *env, jobject self, jobject word) {
    record *r = xc_data(env, self, T_RECORD);
    xc_word *w = r ? xc_data(env, word, XC_T_WORD) : NULL;
    if (!w)
        return;
    pthread_mutex_lock(&lock);
    remove_word(r, w);
    pthread_mutex_unlock(&lock);
}

JNIEXPORT jobject JNICALL REC(getWordActivation)(JNIEnv *env, jobject self, jstring dictionary) {
    record *r = xc_data(env, self, T_RECORD);
    if (!r)
        return NULL;
    char *d = xc_string(env, dictionary);
    jlong h;
    pthread_mutex_lock(&lock);
    record_activation(r, d, &h);
    pthread_mutex_unlock(&lock);
    free(d);
    return xc_wrap(env, CLS_ACTIVATION, h);
}

/* ---- word activations ---- */

#define WA(name) Java_com_jalmevan_xcalibur_recognition_WordActivation_##name

static jobjectArray list_array(JNIEnv *env, jobject self, int removed) {
    activation *a = xc_data(env, self, T_ACTIVATION);
    if (!a)
        return NULL;
    pthread_mutex_lock(&lock);
    xc_strlist *l = removed ? &a->removed : &a->added;
    jobjectArray arr = xc_string_array(env, l->items, l->n);
    pthread_mutex_unlock(&lock);
    return arr;
}

static void list_change(JNIEnv *env, jobject self, jstring word, int removed, int add) {
    activation *a = xc_data(env, self, T_ACTIVATION);
    char *w = xc_string(env, word);
    if (a && w) {
        pthread_mutex_lock(&lock);
        xc_strlist *l = removed ? &a->removed : &a->added;
        int i = xc_strlist_find(l, w);
        if (add && i < 0)
            xc_strlist_add(l, w);
        else if (!add && i >= 0)
            xc_strlist_remove(l, i);
        pthread_mutex_unlock(&lock);
    }
    free(w);
}

JNIEXPORT jobjectArray JNICALL WA(getAddedWords)(JNIEnv *env, jobject self) {
    return list_array(env, self, 0);
}

JNIEXPORT jobjectArray JNICALL WA(getRemovedWords)(JNIEnv *env, jobject self) {
    return list_array(env, self, 1);
}

JNIEXPORT void JNICALL WA(addWord)(JNIEnv *env, jobject self, jstring word) {
    list_change(env, self, word, 0, 1);
}

JNIEXPORT void JNICALL WA(removeWord)(JNIEnv *env, jobject self, jstring word) {
    list_change(env, self, word, 1, 1);
}

JNIEXPORT void JNICALL WA(unAddWord)(JNIEnv *env, jobject self, jstring word) {
    list_change(env, self, word, 0, 0);
}

JNIEXPORT void JNICALL WA(unRemoveWord)(JNIEnv *env, jobject self, jstring word) {
    list_change(env, self, word, 1, 0);
}
