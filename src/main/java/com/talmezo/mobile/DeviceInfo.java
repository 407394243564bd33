/*
 * Reports the CPU architecture, a display name for the device model and the total RAM. It reads a
 * system property, Build constants and the activity service of the context given at construction.
 */
package com.talmezo.mobile;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

/**
 * Provides basic device information
 *
 */
class DeviceInfo {

    private final Context context;

    DeviceInfo(Context context) {
        this.context = context;
    }

    /**
     * Gets device architecture
     *
     * @return String
     */
    String getArch() {
        return System.getProperty("os.arch");
    }

    /**
     * Gets device model
     *
     * @return String
     */
    String getDeviceModel() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        // Avoids repeating the maker when the model already begins with it, compared
        // case-insensitively: maker "htc" with model "htc one" gives "Htc One", while maker
        // "samsung" with model "SM-X" gives "Samsung SM-X".
        if (model.toLowerCase().startsWith(manufacturer.toLowerCase())) {
            return capitalizeWords(model);
        } else {
            return capitalizeWords(manufacturer) + " " + model;
        }
    }

    /**
     * Gets memory information
     *
     * @return total memory in megabytes, or -1 if unavailable
     */
    long getTotalMemoryMb() {

        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

        if (activityManager != null) {
            ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
            activityManager.getMemoryInfo(memoryInfo);
            // 1048576 is 1024 × 1024 bytes, so 4294967296 bytes give 4096; the division truncates
            // any remainder.
            return memoryInfo.totalMem / 1048576L; //total memory in megabytes
        } else return -1;
    }

    /**
     * Upper-cases the first letter at the start and after each whitespace and leaves other letters
     * as they are; non-letters keep the flag set, so "3d view" becomes "3D View".
     */
    private static String capitalizeWords(String s) {
        if (TextUtils.isEmpty(s))
            return s;
        char[] chars = s.toCharArray();
        boolean capitalized = true;
        StringBuilder sb = new StringBuilder();
        for (char c : chars) {
            if (capitalized && Character.isLetter(c)) {
                sb.append(Character.toUpperCase(c));
                capitalized = false;
            } else {
                if (Character.isWhitespace(c)) capitalized = true;
                sb.append(c);
            }
        }
        return sb.toString();
    }

}
