/*
 * Static helpers that describe the device for diagnostics and choose the audio channel.
 * getAudioChannel reads the author's DD.RecognizerDefaultChannel setting and falls back to
 * "11025-hq" when there is no author, no settings cache, no value, or the read throws MMException.
 */
package com.talmezo.mobile;

import android.os.Build;

public class MMHardwareHelper {
    protected static String getDebugString() {
        String ret = "Android Device Info\n";

        // Combines the kernel version from the os.version system property with the build's
        // incremental value.
        ret += " OS Version: " + System.getProperty("os.version") + "(" +
                android.os.Build.VERSION.INCREMENTAL + ")\n";

        ret += " OS API Level: " + android.os.Build.VERSION.RELEASE + "(" +
                android.os.Build.VERSION.SDK_INT + ")\n";

        ret += " Device: " + android.os.Build.DEVICE + "\n";
        ret += " Model (and Product): " + android.os.Build.MODEL + " ("+ android.os.Build.PRODUCT + ")";

        return ret;
    }

    protected static String getPlatformString() {
        return Build.MODEL;
    }

    protected static String getChannelDevice() {
        return "Android";
    }

    protected static boolean isCapableOfAudioCompression() {
        return true;
    }

    protected static String getAudioChannel(MMAuthor author) {
        // Default kept when the author has no channel setting.
        String result = "11025-hq";
        try {
            if (author != null && author.mUserSettings != null) {
                String channel = author.mUserSettings.getStringSetting("DD.RecognizerDefaultChannel");
                if (channel != null) {
                    result = channel;
                }
            }
        }
        catch(MMException e) {
            MMMobile.logMessage(String.format("MMHardwareHelper: an error occurred while trying to get Recognizer Default Channel UserSetting: %s", e.getMessage()));
        }
        return result;
    }
}
