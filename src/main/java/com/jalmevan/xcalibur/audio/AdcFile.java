package com.jalmevan.xcalibur.audio;

import com.jalmevan.xcalibur.itf.RefObject;

/**
 * Java handle to a native reader of headerless audio files ("msb", "lsb", "ulaw", "alaw", "lin").
 */
public class AdcFile extends RefObject {

    protected AdcFile(long proxy) {
        super(proxy);
    }

    public AdcFile() {
        super(AdcFile_());
    }

    private static native long AdcFile_();

    /**
     * Opens the file: headerN bytes of header are skipped, channelN channels are interleaved.
     */
    public native void open(String fileName, int headerN, int channelN, int samplingRate, String encoding);

    /**
     * Reads channel channelX of the named file from second from up to second to (to &lt;= 0 reads
     * to the end), scaled by gain.
     */
    public native AdcUtt read(String fileName, int channelX, double from, double to, double gain);

    /**
     * Reads all of the first channel of the named file.
     */
    public native AdcUtt read(String fileName);

    public native void close();
}
