package com.talmezo.utils;

/**
 * Base64 with Android-style flags: NO_WRAP (2) gives one line; without it the encoded text is
 * broken into 76-character lines ending in "\n".
 */
public final class Base64 {
    public static final int DEFAULT = 0;
    public static final int NO_WRAP = 2;

    private Base64() {
    }

    public static String encode(byte[] input, int flags) {
        if ((flags & NO_WRAP) != 0) {
            return java.util.Base64.getEncoder().encodeToString(input);
        }
        String text = java.util.Base64.getMimeEncoder(76, new byte[]{'\n'}).encodeToString(input);
        return text.isEmpty() ? text : text + "\n";
    }

    public static byte[] decode(String input, int flags) {
        return java.util.Base64.getMimeDecoder().decode(input);
    }
}
