/*
 * Stand-in for the native engine's JSON values: com.jalmevan.xcalibur.util.JsonParser, JsonValue and
 * JsonObject, as far as callers use them (parse a text, take it as an object, read a boolean member).
 * A value keeps its own text; members are found by scanning it. Compiled into libAnyModalCapture.so and
 * libxcalibur.so.
 */
#include "../common.h"

#include <stdlib.h>
#include <string.h>

static const char *skip_space(const char *p) {
    while (*p == ' ' || *p == '\t' || *p == '\r' || *p == '\n')
        p++;
    return p;
}

/* The end of the string starting at p (at its '"'), past the closing quote; NULL if unterminated. */
static const char *skip_string(const char *p) {
    for (p++; *p && *p != '"'; p++)
        if (*p == '\\' && p[1])
            p++;
    return *p ? p + 1 : NULL;
}

/* The end of the value starting at p; NULL if it is not well formed. */
static const char *skip_value(const char *p) {
    p = skip_space(p);
    if (*p == '"')
        return skip_string(p);
    if (*p == '{' || *p == '[') {
        char close = *p == '{' ? '}' : ']';
        p = skip_space(p + 1);
        if (*p == close)
            return p + 1;
        for (;;) {
            if (close == '}') {
                if (*p != '"' || !(p = skip_string(p)))
                    return NULL;
                p = skip_space(p);
                if (*p++ != ':')
                    return NULL;
            }
            if (!(p = skip_value(p)))
                return NULL;
            p = skip_space(p);
            if (*p == close)
                return p + 1;
            if (*p++ != ',')
                return NULL;
            p = skip_space(p);
        }
    }
    const char *start = p;
    while (*p && strchr("+-.0123456789eEtrufalsn", *p))
        p++;
    return p > start ? p : NULL;
}

static jobject wrap_text(JNIEnv *env, const char *cls, const char *start, size_t n) {
    char *text = malloc(n + 1);
    memcpy(text, start, n);
    text[n] = 0;
    return xc_wrap_new(env, cls, xc_new("json", text, free));
}

JNIEXPORT jobject JNICALL Java_com_jalmevan_xcalibur_util_JsonParser_parse(JNIEnv *env, jclass cls, jstring text) {
    char *s = xc_string(env, text);
    const char *start = s ? skip_space(s) : NULL;
    const char *end = start ? skip_value(start) : NULL;
    jobject value = NULL;
    if (!end || *skip_space(end))
        xc_throw(env, "not a JSON text");
    else
        value = wrap_text(env, "com/jalmevan/xcalibur/util/JsonValue", start, (size_t) (end - start));
    free(s);
    return value;
}

JNIEXPORT jobject JNICALL Java_com_jalmevan_xcalibur_util_JsonValue_objectValue(JNIEnv *env, jobject self) {
    const char *text = xc_data(env, self, "json");
    if (!text || *text != '{')
        return NULL;
    return wrap_text(env, "com/jalmevan/xcalibur/util/JsonObject", text, strlen(text));
}

JNIEXPORT jboolean JNICALL Java_com_jalmevan_xcalibur_util_JsonObject_getBooleanValue(JNIEnv *env, jobject self,
        jstring name, jboolean fallback) {
    const char *text = xc_data(env, self, "json");
    char *key = xc_string(env, name);
    jboolean result = fallback;
    const char *p = text && key ? skip_space(text + 1) : NULL;
    while (p && *p == '"') {
        const char *end = skip_string(p);
        int match = end && (size_t) (end - p - 2) == strlen(key) && strncmp(p + 1, key, strlen(key)) == 0;
        p = end ? skip_space(skip_space(end) + 1) : NULL;
        if (p && match) {
            if (strncmp(p, "true", 4) == 0)
                result = JNI_TRUE;
            else if (strncmp(p, "false", 5) == 0)
                result = JNI_FALSE;
            break;
        }
        p = p ? skip_value(p) : NULL;
        p = p ? skip_space(p) : NULL;
        p = p && *p == ',' ? skip_space(p + 1) : NULL;
    }
    free(key);
    return result;
}
