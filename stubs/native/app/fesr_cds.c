/*
 * Stand-in for the CDS client objects of the native capture library (com.talmezo.cds.cdslib and the CDS side of
 * com.talmezo.cds.interactive) that live recognition reaches before it connects: the server connection, object
 * ids, the author set with its profiles and settings, the user manager and its accounts, the storage manager and
 * the recognizer mode provider's availability check.
 *
 * Everything is local and in memory, with no network: a connection accepts any complete login (the app's own
 * password cache is what checks it), and a user account maps to the author of the connection's CDS home, that is
 * the author id the app set with setGlobalCdsHome. Author settings start from the "name=value" lines of the file
 * named by the system property cds.settings (none: empty), and what the app saves stays for the run.
 */
#include "fesr.h"

#include <dirent.h>
#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/stat.h>

#define CONNECTION "cds.connection"
#define OBJECT_ID "cds.objectid"
#define AUTHOR_SET "cds.authorset"
#define PROFILE "cds.profile"
#define SETTINGS "cds.settings"
#define USER_MANAGER "cds.usermanager"
#define ACCOUNT "cds.account"
#define PROPERTY "cds.property"
#define STORAGE "cds.storage"

static char *dup(const char *s) { return s ? strdup(s) : NULL; }

/* ---- settings: name/value pairs in order ---- */

static void settings_free(void *data) {
    fesr_settings *s = data;
    for (int i = 0; i < s->n; i++) {
        free(s->names[i]);
        free(s->values[i]);
    }
    free(s->names);
    free(s->values);
    free(s);
}

static int settings_find(fesr_settings *s, const char *name) {
    for (int i = 0; name && i < s->n; i++)
        if (strcmp(s->names[i], name) == 0)
            return i;
    return -1;
}

static void settings_set(fesr_settings *s, const char *name, const char *value) {
    int i = settings_find(s, name);
    if (i < 0) {
        s->names = realloc(s->names, (s->n + 1) * sizeof *s->names);
        s->values = realloc(s->values, (s->n + 1) * sizeof *s->values);
        i = s->n++;
        s->names[i] = strdup(name);
        s->values[i] = NULL;
    }
    free(s->values[i]);
    s->values[i] = strdup(value ? value : "");
}

static void settings_copy(fesr_settings *to, const fesr_settings *from) {
    for (int i = 0; i < from->n; i++)
        settings_set(to, from->names[i], from->values[i]);
}

/* ---- authors: oid, external id and saved settings ---- */

typedef struct {
    char *oid, *external_id;
    fesr_settings settings;
} author;

static pthread_mutex_t authors_lock = PTHREAD_MUTEX_INITIALIZER;
static author *authors;
static int author_n;

static void seed_settings(JNIEnv *env, fesr_settings *s) {
    char *path = xc_property(env, "cds.settings");
    xc_buffer file = {0};
    if (path && xc_read_file(path, &file) == 0) {
        xc_buffer_append(&file, "", 1);
        char *save = NULL;
        for (char *line = strtok_r((char *) file.data, "\r\n", &save); line; line = strtok_r(NULL, "\r\n", &save)) {
            char *eq = strchr(line, '=');
            if (line[0] == '#' || !eq)
                continue;
            *eq = 0;
            settings_set(s, line, eq + 1);
        }
    }
    xc_buffer_free(&file);
    free(path);
}

/* The author of that oid, made on first use (with the seeded settings); call with authors_lock held. */
static author *author_for(JNIEnv *env, const char *oid, const char *external_id) {
    for (int i = 0; i < author_n; i++)
        if (strcmp(authors[i].oid, oid) == 0) {
            if (external_id && !authors[i].external_id)
                authors[i].external_id = strdup(external_id);
            return &authors[i];
        }
    authors = realloc(authors, (author_n + 1) * sizeof *authors);
    author *a = &authors[author_n++];
    memset(a, 0, sizeof *a);
    a->oid = strdup(oid);
    a->external_id = dup(external_id);
    seed_settings(env, &a->settings);
    return a;
}

/* ---- connection ---- */

typedef struct {
    char *server, *account, *user, *password, *cds_home;
} connection;

static void connection_free(void *data) {
    connection *c = data;
    free(c->server);
    free(c->account);
    free(c->user);
    free(c->password);
    free(c->cds_home);
    free(c);
}

JNIEXPORT jobject JNICALL Java_com_talmezo_cds_cdslib_ServerConnectionFactory_constructServerConnection(JNIEnv *env, jclass cls,
        jstring server, jstring account, jstring user, jstring password) {
    connection *c = calloc(1, sizeof *c);
    c->server = xc_string(env, server);
    c->account = xc_string(env, account);
    c->user = xc_string(env, user);
    c->password = xc_string(env, password);
    return xc_wrap_new(env, "com/talmezo/cds/cdslib/ServerConnection", xc_new(CONNECTION, c, connection_free));
}

JNIEXPORT void JNICALL Java_com_talmezo_cds_cdslib_IServerConnection_setGlobalCdsHome(JNIEnv *env, jobject self, jstring value) {
    connection *c = xc_data(env, self, CONNECTION);
    if (!c)
        return;
    free(c->cds_home);
    c->cds_home = xc_string(env, value);
}

static jobject object_id(JNIEnv *env, const char *oid) {
    if (!oid)
        return NULL;
    return xc_wrap_new(env, "com/talmezo/cds/cdslib/ObjectId", xc_new(OBJECT_ID, strdup(oid), free));
}

JNIEXPORT jobject JNICALL Java_com_talmezo_cds_cdslib_IServerConnection_getCdsHome(JNIEnv *env, jobject self) {
    connection *c = xc_data(env, self, CONNECTION);
    return c ? object_id(env, c->cds_home) : NULL;
}

/* ---- object ids ---- */

JNIEXPORT jstring JNICALL Java_com_talmezo_cds_cdslib_ObjectId_toString(JNIEnv *env, jobject self) {
    const char *oid = xc_data(env, self, OBJECT_ID);
    return oid ? (*env)->NewStringUTF(env, oid) : NULL;
}

JNIEXPORT jobject JNICALL Java_com_talmezo_cds_cdslib_ObjectIdTools_construct(JNIEnv *env, jclass cls, jstring text) {
    char *oid = xc_string(env, text);
    if (!oid || !*oid) {
        free(oid);
        xc_throw(env, "not an object id: %s", oid ? "empty" : "null");
        return NULL;
    }
    return xc_wrap_new(env, "com/talmezo/cds/cdslib/ObjectId", xc_new(OBJECT_ID, oid, free));
}

JNIEXPORT jstring JNICALL Java_com_talmezo_cds_cdslib_ObjectIdTools_toString(JNIEnv *env, jclass cls, jobject id) {
    const char *oid = xc_data(env, id, OBJECT_ID);
    return oid ? (*env)->NewStringUTF(env, oid) : NULL;
}

/* ---- author set, profiles and settings ---- */

typedef struct {
    jlong connection;
} service;

static void service_free(void *data) {
    service *s = data;
    xc_release(s->connection);
    free(s);
}

static jlong new_service(JNIEnv *env, const char *type, jobject conn) {
    jlong h = xc_handle(env, conn);
    if (!xc_get(h, CONNECTION)) {
        xc_throw(env, "no server connection");
        return 0;
    }
    connection *c = xc_get(h, CONNECTION);
    if (!c->server || !*c->server || !c->user || !*c->user || !c->password || !*c->password) {
        xc_throw(env, "the server connection lacks its server, login or password");
        return 0;
    }
    service *s = calloc(1, sizeof *s);
    xc_addref(h);
    s->connection = h;
    return xc_new(type, s, service_free);
}

JNIEXPORT jlong JNICALL Java_com_talmezo_cds_cdslib_AuthorSet_AuthorSet_1(JNIEnv *env, jclass cls, jobject conn) {
    return new_service(env, AUTHOR_SET, conn);
}

JNIEXPORT jstring JNICALL Java_com_talmezo_cds_cdslib_AuthorSet_getServiceVersion(JNIEnv *env, jobject self) {
    return xc_data(env, self, AUTHOR_SET) ? (*env)->NewStringUTF(env, FESR_VERSION) : NULL;
}

typedef struct {
    char *oid, *external_id;
} profile;

static void profile_free(void *data) {
    profile *p = data;
    free(p->oid);
    free(p->external_id);
    free(p);
}

static jobject new_profile(JNIEnv *env, author *a) {
    profile *p = calloc(1, sizeof *p);
    p->oid = strdup(a->oid);
    p->external_id = dup(a->external_id);
    return xc_wrap_new(env, "com/talmezo/cds/cdslib/AuthorProfile", xc_new(PROFILE, p, profile_free));
}

JNIEXPORT jobject JNICALL Java_com_talmezo_cds_cdslib_AuthorSet_getAuthorProfile(JNIEnv *env, jobject self, jobject id) {
    const char *oid = xc_data(env, self, AUTHOR_SET) ? xc_data(env, id, OBJECT_ID) : NULL;
    if (!oid)
        return NULL;
    pthread_mutex_lock(&authors_lock);
    jobject result = new_profile(env, author_for(env, oid, NULL));
    pthread_mutex_unlock(&authors_lock);
    return result;
}

/* The author known by that external id (authors are known by the user name their account maps from). */
JNIEXPORT jobject JNICALL Java_com_talmezo_cds_cdslib_AuthorSet_getAuthorProfileForExternalId(JNIEnv *env, jobject self, jobject location,
        jstring external_id) {
    if (!xc_data(env, self, AUTHOR_SET) || !xc_data(env, location, OBJECT_ID))
        return NULL;
    char *ext = xc_string(env, external_id);
    jobject result = NULL;
    pthread_mutex_lock(&authors_lock);
    for (int i = 0; ext && i < author_n && !result; i++)
        if (authors[i].external_id && strcmp(authors[i].external_id, ext) == 0)
            result = new_profile(env, &authors[i]);
    pthread_mutex_unlock(&authors_lock);
    free(ext);
    return result;
}

JNIEXPORT jobject JNICALL Java_com_talmezo_cds_cdslib_AuthorSet_getAuthorSettings(JNIEnv *env, jobject self, jobject id) {
    const char *oid = xc_data(env, self, AUTHOR_SET) ? xc_data(env, id, OBJECT_ID) : NULL;
    if (!oid)
        return NULL;
    fesr_settings *s = calloc(1, sizeof *s);
    pthread_mutex_lock(&authors_lock);
    settings_copy(s, &author_for(env, oid, NULL)->settings);
    pthread_mutex_unlock(&authors_lock);
    return xc_wrap_new(env, "com/talmezo/cds/interactive/IUserSettings", xc_new(SETTINGS, s, settings_free));
}

JNIEXPORT void JNICALL Java_com_talmezo_cds_cdslib_AuthorSet_saveAuthorSettings(JNIEnv *env, jobject self, jobject id, jobject settings) {
    const char *oid = xc_data(env, self, AUTHOR_SET) ? xc_data(env, id, OBJECT_ID) : NULL;
    fesr_settings *s = oid ? xc_data(env, settings, SETTINGS) : NULL;
    if (!s)
        return;
    pthread_mutex_lock(&authors_lock);
    settings_copy(&author_for(env, oid, NULL)->settings, s);
    pthread_mutex_unlock(&authors_lock);
}

JNIEXPORT jobject JNICALL Java_com_talmezo_cds_cdslib_PartitionValue_getObjectId(JNIEnv *env, jobject self) {
    profile *p = xc_data(env, self, PROFILE);
    return p ? object_id(env, p->oid) : NULL;
}

JNIEXPORT jstring JNICALL Java_com_talmezo_cds_cdslib_PartitionValue_getExternalId(JNIEnv *env, jobject self) {
    profile *p = xc_data(env, self, PROFILE);
    return p && p->external_id ? (*env)->NewStringUTF(env, p->external_id) : NULL;
}

JNIEXPORT jobjectArray JNICALL Java_com_talmezo_cds_interactive_IUserSettings_getPropertyNames(JNIEnv *env, jobject self) {
    fesr_settings *s = xc_data(env, self, SETTINGS);
    if (!s)
        return NULL;
    jclass string = (*env)->FindClass(env, "java/lang/String");
    jobjectArray names = (*env)->NewObjectArray(env, s->n, string, NULL);
    for (int i = 0; i < s->n; i++)
        (*env)->SetObjectArrayElement(env, names, i, (*env)->NewStringUTF(env, s->names[i]));
    return names;
}

/* 0 (string) for a setting that is there; 1 for one that is not. */
JNIEXPORT jint JNICALL Java_com_talmezo_cds_interactive_IUserSettings_getPropertyType(JNIEnv *env, jobject self, jstring name) {
    fesr_settings *s = xc_data(env, self, SETTINGS);
    char *n = xc_string(env, name);
    int found = s ? settings_find(s, n) : -1;
    free(n);
    return found >= 0 ? 0 : 1;
}

JNIEXPORT jstring JNICALL Java_com_talmezo_cds_interactive_IUserSettings_getProperty(JNIEnv *env, jobject self, jstring name) {
    fesr_settings *s = xc_data(env, self, SETTINGS);
    char *n = xc_string(env, name);
    int i = s ? settings_find(s, n) : -1;
    free(n);
    return i >= 0 ? (*env)->NewStringUTF(env, s->values[i]) : NULL;
}

JNIEXPORT void JNICALL Java_com_talmezo_cds_interactive_IUserSettings_setProperty(JNIEnv *env, jobject self, jstring name, jstring value) {
    fesr_settings *s = xc_data(env, self, SETTINGS);
    char *n = xc_string(env, name), *v = xc_string(env, value);
    if (s && n)
        settings_set(s, n, v);
    free(n);
    free(v);
}

/* ---- user manager, accounts and their preferences ---- */

JNIEXPORT jlong JNICALL Java_com_talmezo_cds_cdslib_UserManagerService_UserManagerService_1(JNIEnv *env, jclass cls, jobject conn) {
    return new_service(env, USER_MANAGER, conn);
}

typedef struct {
    char *oid;          /* the author the account maps to */
} account;

static void account_free(void *data) {
    account *a = data;
    free(a->oid);
    free(a);
}

/* The user's account under that CDS home: its CDS_KEY_USRMAPPING preference names the home's author, who is
 * known by the user name from then on. */
JNIEXPORT jobject JNICALL Java_com_talmezo_cds_cdslib_UserManagerService_getUserAccountFor(JNIEnv *env, jobject self, jobject home,
        jstring user_name) {
    const char *oid = xc_data(env, self, USER_MANAGER) ? xc_data(env, home, OBJECT_ID) : NULL;
    char *user = xc_string(env, user_name);
    jobject result = NULL;
    if (oid && user) {
        pthread_mutex_lock(&authors_lock);
        author_for(env, oid, user);
        pthread_mutex_unlock(&authors_lock);
        account *a = calloc(1, sizeof *a);
        a->oid = strdup(oid);
        result = xc_wrap_new(env, "com/talmezo/cds/cdslib/UserAccount", xc_new(ACCOUNT, a, account_free));
    }
    free(user);
    return result;
}

typedef struct {
    char *name, *value;
} property;

static void property_free(void *data) {
    property *p = data;
    free(p->name);
    free(p->value);
    free(p);
}

JNIEXPORT jobjectArray JNICALL Java_com_talmezo_cds_cdslib_UserAccount_getPreferences(JNIEnv *env, jobject self) {
    account *a = xc_data(env, self, ACCOUNT);
    if (!a)
        return NULL;
    property *p = calloc(1, sizeof *p);
    p->name = strdup("CDS_KEY_USRMAPPING");
    p->value = strdup(a->oid);
    jobject pref = xc_wrap_new(env, "com/talmezo/cds/cdslib/CdsProperty", xc_new(PROPERTY, p, property_free));
    jclass cls = (*env)->FindClass(env, "com/talmezo/cds/cdslib/CdsProperty");
    return (*env)->NewObjectArray(env, 1, cls, pref);
}

JNIEXPORT jstring JNICALL Java_com_talmezo_cds_cdslib_CdsProperty_getName(JNIEnv *env, jobject self) {
    property *p = xc_data(env, self, PROPERTY);
    return p ? (*env)->NewStringUTF(env, p->name) : NULL;
}

/* Preferences here are strings (CdsPropertyTypes.STRING). */
JNIEXPORT jint JNICALL Java_com_talmezo_cds_cdslib_CdsProperty_getType(JNIEnv *env, jobject self) {
    xc_data(env, self, PROPERTY);
    return 0;
}

JNIEXPORT jstring JNICALL Java_com_talmezo_cds_cdslib_CdsProperty_getValue(JNIEnv *env, jobject self) {
    property *p = xc_data(env, self, PROPERTY);
    return p ? (*env)->NewStringUTF(env, p->value) : NULL;
}

JNIEXPORT jobject JNICALL Java_com_talmezo_cds_cdslib_CdsProperty_getObjectValue(JNIEnv *env, jobject self) {
    property *p = xc_data(env, self, PROPERTY);
    return p ? object_id(env, p->value) : NULL;
}

/* ---- storage manager and local recognizers ---- */

JNIEXPORT jlong JNICALL Java_com_talmezo_cds_interactive_StorageManager_StorageManager_1(JNIEnv *env, jclass cls, jstring location) {
    char *path = xc_string(env, location);
    if (!path) {
        xc_throw(env, "no storage location");
        return 0;
    }
    return xc_new(STORAGE, path, free);
}

const char *fesr_storage_path(JNIEnv *env, jobject storage) {
    return storage ? xc_data(env, storage, STORAGE) : NULL;
}

/* Whether a file under dir (or its subfolders) has name in its file name. */
static int has_file_named(const char *dir, const char *name, int depth) {
    DIR *d = opendir(dir);
    if (!d)
        return 0;
    int found = 0;
    struct dirent *e;
    while (!found && (e = readdir(d))) {
        if (e->d_name[0] == '.')
            continue;
        char path[4096];
        snprintf(path, sizeof path, "%s/%s", dir, e->d_name);
        struct stat st;
        if (stat(path, &st) != 0)
            continue;
        if (S_ISDIR(st.st_mode))
            found = depth < 4 && has_file_named(path, name, depth + 1);
        else
            found = strstr(e->d_name, name) != NULL;
    }
    closedir(d);
    return found;
}

/* A recognizer is on the device when a file under <storage>/Recognizer names its domain. */
JNIEXPORT jboolean JNICALL Java_com_talmezo_cds_interactive_RecognizerModeProvider_isRecognizerAvailable(JNIEnv *env, jclass cls,
        jobject storage, jstring recognizer, jstring user, jstring password) {
    const char *root = fesr_storage_path(env, storage);
    char *name = xc_string(env, recognizer);
    jboolean found = JNI_FALSE;
    if (root && name && *name) {
        char dir[4096];
        snprintf(dir, sizeof dir, "%s/Recognizer", root);
        found = has_file_named(dir, name, 0) ? JNI_TRUE : JNI_FALSE;
    }
    free(name);
    return found;
}

/* This stand-in downloads no recognizers, so none is pending. */
JNIEXPORT jstring JNICALL Java_com_talmezo_cds_interactive_RecognizerModeProvider_getPendingRecognizerDownloadTaskId(JNIEnv *env, jclass cls,
        jstring recognizer, jstring user, jstring password, jobject storage) {
    return NULL;
}
