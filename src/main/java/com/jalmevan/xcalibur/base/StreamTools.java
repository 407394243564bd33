package com.jalmevan.xcalibur.base;

/**
 * Helpers for native byte streams.
 */
public final class StreamTools {

    private StreamTools() {
    }

    /**
     * Copies everything that is left in the input stream to the output stream.
     */
    public static void feed(IInputStream in, IOutputStream out) {
        byte[] buffer;
        do {
            buffer = in.read(4096);
            out.write(buffer);
        } while (buffer.length == 4096);
        out.flush();
    }
}
