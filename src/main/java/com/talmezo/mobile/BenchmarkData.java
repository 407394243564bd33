/*
 * Reads a bundled pipe-separated asset once, in the constructor, into a map of device name to
 * integer score, and fixes one device's score at that time. Later lookups read only the map and
 * that stored score, using -1 for a missing or failed value.
 */
package com.talmezo.mobile;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;

/**
 * Loads benchmark scores per device from the bundled assets
 */
class BenchmarkData {
    private final HashMap<String, Integer> scores = new HashMap<>();
    private int deviceScore;

    BenchmarkData(final Context context) {
        final AssetManager assetManager = context.getAssets();
        try (InputStream inputStream = assetManager.open("android_passmark_data.pipe");
             BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream))) {
            while (reader.ready()) {
                final String line = reader.readLine();
                final String[] pair = line.split("\\|");
                // Lines without exactly one separator are skipped: "A|B|C" gives three parts, and
                // "A|" gives one, since split drops trailing empty strings.
                if (pair.length != 2) continue;
                scores.put(pair[0], Integer.parseInt(pair[1]));
            }
            deviceScore = scores.get("Huawei Nexus 6P");
        } catch (IOException e) {
            e.printStackTrace();
            MMMobile.logMessage("Unable to read Benchmark data. Reason: " + e.getLocalizedMessage());
            // A read failure keeps any lines parsed before it in the map but marks the device
            // score as -1.
            deviceScore = -1;
        }
    }

    int getDeviceScore() {
        // A stored score of 0 is reported as -1, the same as a failed read.
        return deviceScore != 0 ? deviceScore : -1;
    }

    int getScore(String deviceName) {
        final Integer score = scores.get(deviceName);
        return score != null ? score : -1;
    }
}
