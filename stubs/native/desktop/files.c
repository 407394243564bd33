/*
 * Stand-in for the native XCalibur engine (not in the repo): its file byte streams and string reader, the
 * natives of com.jalmevan.xcalibur.base.FileInputStream, FileOutputStream, StringReader and IReader.
 * Compiled into libxcalibur.so.
 */
#include "engine.h"

#include <stdlib.h>
#include <string.h>

#define CLS_FILE_INPUT "com/jalmevan/xcalibur/base/FileInputStream"

static jlong open_input(JNIEnv *env, jstring fname) {
    char *path = xc_string(env, fname);
    jlong h = path ? xc_istream_file(path) : 0;
    if (!h)
        xc_throw(env, "can't open %s", path ? path : "(null)");
    free(path);
    return h;
}

JNIEXPORT jlong JNICALL Java_com_jalmevan_xcalibur_base_FileInputStream_FileInputStream_1(JNIEnv *env, jclass cls,
        jstring fname, jboolean verbose) {
    return open_input(env, fname);
}

JNIEXPORT jobject JNICALL Java_com_jalmevan_xcalibur_base_FileInputStream_construct(JNIEnv *env, jclass cls,
        jstring fname, jboolean verbose) {
    jlong h = open_input(env, fname);
    return h ? xc_wrap_new(env, CLS_FILE_INPUT, h) : NULL;
}

static jlong open_output(JNIEnv *env, jstring fname) {
    char *path = xc_string(env, fname);
    jlong h = path ? xc_ostream_file(path) : 0;
    if (!h)
        xc_throw(env, "can't create %s", path ? path : "(null)");
    free(path);
    return h;
}

JNIEXPORT jlong JNICALL Java_com_jalmevan_xcalibur_base_FileOutputStream_FileOutputStream_1__Ljava_lang_String_2(
        JNIEnv *env, jclass cls, jstring fname) {
    return open_output(env, fname);
}

JNIEXPORT jlong JNICALL Java_com_jalmevan_xcalibur_base_FileOutputStream_FileOutputStream_1__Ljava_lang_String_2I(
        JNIEnv *env, jclass cls, jstring fname, jint flags) {
    return open_output(env, fname);
}

static void reader_free(void *data) {
    xc_reader *r = data;
    free(r->chars);
    free(r);
}

JNIEXPORT jlong JNICALL Java_com_jalmevan_xcalibur_base_StringReader_StringReader_1(JNIEnv *env, jclass cls, jstring s) {
    xc_reader *r = calloc(1, sizeof *r);
    if (s) {
        r->n = (size_t) (*env)->GetStringLength(env, s);
        r->chars = malloc((r->n + 1) * sizeof(jchar));
        (*env)->GetStringRegion(env, s, 0, (jsize) r->n, r->chars);
    }
    return xc_new(XC_T_READER, r, reader_free);
}

JNIEXPORT jint JNICALL Java_com_jalmevan_xcalibur_base_IReader_read(JNIEnv *env, jobject self) {
    xc_reader *r = xc_data(env, self, XC_T_READER);
    if (!r || r->pos >= r->n)
        return -1;
    return r->chars[r->pos++];
}

JNIEXPORT void JNICALL Java_com_jalmevan_xcalibur_base_IReader_close(JNIEnv *env, jobject self) {
    xc_reader *r = xc_get(xc_handle(env, self), XC_T_READER);
    if (r)
        r->pos = r->n;
}
