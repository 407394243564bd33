/*
 * Stand-in for the app's native capture engine (libAnyModalCapture): what the app's start reaches
 * (MMMobile.initializeMMMobile and CdsSetup): the module initializers, the CA certificate path, the capture
 * log (handed back to MMMobile.logAmccMessage, as the engine's log callback) and the version texts.
 */
#include "capture.h"

#include <pthread.h>
#include <stdlib.h>

#define AMCC_VERSION "0.1.0 (native stand-in)"
#define XCALIBUR_BUILD "0.1.0 (native stand-in)"

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static char *ca_certificate_path;

/* The initializers have nothing to set up; they may run more than once. */
JNIEXPORT void JNICALL Java_com_talmezo_cds_interactive_Library_init(JNIEnv *env, jclass cls) {
}

JNIEXPORT void JNICALL Java_com_talmezo_cds_interactive_XCaliburInitCaller_CallXCaliburInit(JNIEnv *env, jclass cls) {
}

JNIEXPORT void JNICALL Java_com_talmezo_dom_XmlFramework_initialize(JNIEnv *env, jclass cls) {
}

JNIEXPORT void JNICALL Java_com_talmezo_cds_cloud_CloudEncryptionSelector_setCaCertificatePath(JNIEnv *env, jclass cls, jstring path) {
    char *copy = xc_string(env, path);
    pthread_mutex_lock(&lock);
    free(ca_certificate_path);
    ca_certificate_path = copy;
    pthread_mutex_unlock(&lock);
}

const char *amc_ca_certificate_path(void) {
    return ca_certificate_path;
}

/* A capture log line goes to the app's log callback. */
JNIEXPORT void JNICALL Java_com_talmezo_cds_capture_CaptureLog_writeLine(JNIEnv *env, jclass cls, jstring line) {
    jclass mobile = (*env)->FindClass(env, "com/talmezo/mobile/MMMobile");
    jmethodID log = mobile ? (*env)->GetStaticMethodID(env, mobile, "logAmccMessage", "(Ljava/lang/String;)V") : NULL;
    if (log && line)
        (*env)->CallStaticVoidMethod(env, mobile, log, line);
}

JNIEXPORT jobject JNICALL Java_com_talmezo_cds_cdslib_CodeVersion_getCodeVersion(JNIEnv *env, jclass cls) {
    return xc_wrap_new(env, "com/talmezo/cds/cdslib/CodeVersion", xc_new("codeversion", NULL, NULL));
}

JNIEXPORT jstring JNICALL Java_com_talmezo_cds_cdslib_CodeVersion_toString(JNIEnv *env, jobject self) {
    return (*env)->NewStringUTF(env, AMCC_VERSION);
}

JNIEXPORT jstring JNICALL Java_com_talmezo_base_SpeechTk_getBuildNumberString(JNIEnv *env, jclass cls) {
    return (*env)->NewStringUTF(env, XCALIBUR_BUILD);
}
