/*
 * Supplies a string pair derived from a seed kept in preferences, and hex-encodes byte arrays.
 * getDocumentFileSaviour reads the seed from PreferenceManager, creating and storing a random
 * non-zero seed on first use. It then returns the pair NumberPair gives for that seed, cached in a
 * static map that all instances share.
 */
package com.talmezo.fluencyflex.document_data;

import android.util.Pair;

import com.talmezo.fluencyflex.DependencyInjectionDelegate;
import com.talmezo.fluencyflex.data_access.PreferenceManager;
import com.talmezo.fluencyflex.numbers.NumberPair;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

public class DocumentDataFileHelper {
    /*
    This is used to keep track of the map of a number pair to an arbitrary seed
     */
    private static final Map<Integer, Pair<String, String>> saviourMap = new HashMap<>();

    public Pair<String, String> getDocumentFileSaviour() {
        final PreferenceManager preferenceManager = DependencyInjectionDelegate.getDataAccessComponent().preferenceManager();
        Pair<String, String> saviour;
        synchronized (saviourMap) {
            int seed = preferenceManager.getAudioDataSeed();
            // Zero means no seed is stored yet. The loop redraws until nextInt(10000) gives a
            // value from 1 to 9999.
            if (seed == 0) {
                Random rng = new SecureRandom();
                while (seed == 0) {
                    seed = rng.nextInt(10000);
                }
                preferenceManager.setAudioDataSeed(seed);
            }
            saviour = saviourMap.get(seed);
            if (saviour == null) {
                saviour = NumberPair.getNumberPair(seed);
                saviourMap.put(seed, saviour);
            }
        }
        return saviour;
    }

    private final static char[] hexArray = "0123456789ABCDEF".toCharArray();

    public String hexEncodeHashOfData(byte[] input) {
        char[] hexChars = new char[input.length * 2];
        for (int bytePosition = 0; bytePosition < input.length; ++bytePosition) {
            // Masking stops sign extension, so byte -1 becomes 255 and encodes as "FF", and 10
            // encodes as "0A". Empty input gives an empty string.
            int inputByteAsInt = input[bytePosition] & 0xFF;
            hexChars[bytePosition * 2] = hexArray[inputByteAsInt >>> 4];
            hexChars[bytePosition * 2 + 1] = hexArray[inputByteAsInt & 0x0F];
        }
        return new String(hexChars);
    }
}
