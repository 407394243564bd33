/*
 * Stand-in for the native XCalibur engine (not in the repo): property lists, the natives of
 * com.jalmevan.xcalibur.util.Properties and com.jalmevan.xcalibur.recognition.ObjectDescriptor (a property list
 * that also records the modules to load with its object). Compiled into libxcalibur.so.
 */
#include "engine.h"

#include <stdio.h>
#include <stdlib.h>
#include <string.h>

typedef struct {
    char **names, **values;
    size_t n;
    char **dlls;
    size_t dll_n;
} properties;

static void properties_free(void *data) {
    properties *p = data;
    for (size_t i = 0; i < p->n; i++) {
        free(p->names[i]);
        free(p->values[i]);
    }
    for (size_t i = 0; i < p->dll_n; i++)
        free(p->dlls[i]);
    free(p->names);
    free(p->values);
    free(p->dlls);
    free(p);
}

jlong xc_properties_new(void) {
    return xc_new(XC_T_PROPERTIES, calloc(1, sizeof(properties)), properties_free);
}

void xc_properties_set(jlong handle, const char *name, const char *value) {
    properties *p = xc_get(handle, XC_T_PROPERTIES);
    if (!p || !name)
        return;
    for (size_t i = 0; i < p->n; i++) {
        if (strcmp(p->names[i], name) == 0) {
            free(p->values[i]);
            p->values[i] = strdup(value ? value : "");
            return;
        }
    }
    p->names = realloc(p->names, (p->n + 1) * sizeof *p->names);
    p->values = realloc(p->values, (p->n + 1) * sizeof *p->values);
    p->names[p->n] = strdup(name);
    p->values[p->n] = strdup(value ? value : "");
    p->n++;
}

char *xc_properties_get(jlong handle, const char *name) {
    properties *p = xc_get(handle, XC_T_PROPERTIES);
    for (size_t i = 0; p && i < p->n; i++)
        if (strcmp(p->names[i], name) == 0)
            return strdup(p->values[i]);
    return NULL;
}

JNIEXPORT jlong JNICALL Java_com_jalmevan_xcalibur_util_Properties_Properties_1(JNIEnv *env, jclass cls) {
    return xc_properties_new();
}

JNIEXPORT void JNICALL Java_com_jalmevan_xcalibur_util_Properties_setProperty__Ljava_lang_String_2Ljava_lang_String_2(
        JNIEnv *env, jobject self, jstring name, jstring value) {
    if (!xc_data(env, self, XC_T_PROPERTIES))
        return;
    char *n = xc_string(env, name), *v = xc_string(env, value);
    xc_properties_set(xc_handle(env, self), n, v);
    free(n);
    free(v);
}

JNIEXPORT void JNICALL Java_com_jalmevan_xcalibur_util_Properties_setProperty__Ljava_lang_String_2I(JNIEnv *env,
        jobject self, jstring name, jint value) {
    if (!xc_data(env, self, XC_T_PROPERTIES))
        return;
    char *n = xc_string(env, name), v[16];
    snprintf(v, sizeof v, "%d", (int) value);
    xc_properties_set(xc_handle(env, self), n, v);
    free(n);
}

/* Copies every property of the other list into this one. */
JNIEXPORT void JNICALL Java_com_jalmevan_xcalibur_recognition_ObjectDescriptor_merge(JNIEnv *env, jobject self,
        jobject other) {
    properties *from = xc_data(env, other, XC_T_PROPERTIES);
    if (!from || !xc_data(env, self, XC_T_PROPERTIES))
        return;
    jlong h = xc_handle(env, self);
    if (h == xc_handle(env, other))
        return;
    for (size_t i = 0; i < from->n; i++)
        xc_properties_set(h, from->names[i], from->values[i]);
}

JNIEXPORT void JNICALL Java_com_jalmevan_xcalibur_recognition_ObjectDescriptor_addDll(JNIEnv *env, jobject self,
        jstring name) {
    properties *p = xc_data(env, self, XC_T_PROPERTIES);
    if (!p || !name)
        return;
    p->dlls = realloc(p->dlls, (p->dll_n + 1) * sizeof *p->dlls);
    p->dlls[p->dll_n++] = xc_string(env, name);
}
