/*
 * Stand-in for the capture log's file output of the native capture library (CaptureLog.enableLoggingByEncryptedFile,
 * which the SDK's MMMobile.setLoggingEnabledByEncryptedFile calls and whose files MMMobile uploads with feedback):
 * the log file is opened (truncated) with a line telling when. Its encryption key file does not exist here, so the
 * file is written as it is.
 */
#include "fesr.h"

#include <stdio.h>
#include <stdlib.h>
#include <time.h>

JNIEXPORT void JNICALL Java_com_talmezo_cds_capture_CaptureLog_enableLoggingByEncryptedFile__Ljava_lang_String_2Ljava_lang_String_2Ljava_lang_String_2(
        JNIEnv *env, jclass cls, jstring log_file, jstring key_file, jstring password) {
    char *path = xc_string(env, log_file);
    FILE *f = path ? fopen(path, "w") : NULL;
    if (!f) {
        xc_throw(env, "cannot open the log file %s", path ? path : "(none)");
        free(path);
        return;
    }
    time_t now = time(NULL);
    char stamp[32];
    strftime(stamp, sizeof stamp, "%Y-%m-%d %H:%M:%S", localtime(&now));
    fprintf(f, "%s capture log opened (%s)\n", stamp, FESR_VERSION);
    fclose(f);
    free(path);
}
