package com.talmezo.mobile;

import java.io.File;
import java.io.IOException;

/**
 * Copies the app's logcat output into a rotating "_mmLog" file in the app's files folder, where
 * MMMobile's log upload finds it.
 */
class LogCapture {
    private static Process logcat;

    static synchronized void startLogCapture() throws MMException {
        if (logcat != null || MMMobile.context == null) return;
        File file = new File(MMMobile.context.getFilesDir(), "logcat_mmLog.txt");
        try {
            logcat = new ProcessBuilder("logcat", "-f", file.getAbsolutePath(), "-r", "1024", "-n", "2",
                    "--pid=" + android.os.Process.myPid()).start();
        } catch (IOException e) {
            throw new MMException("log capture could not start", e);
        }
    }

    static synchronized void stopLogCapture() {
        if (logcat != null) {
            logcat.destroy();
            logcat = null;
        }
    }
}
