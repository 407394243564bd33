package com.talmezo.audio;

import com.jalmevan.xcalibur.base.IInputStream;
import com.jalmevan.xcalibur.itf.RefObject;

public final class AudioConversionTools extends RefObject {

    protected AudioConversionTools(long objHandle) {
        super(objHandle);
    }

    /**
     * Decodes an audio file held in the stream; the file extension names the format.
     */
    public static native ISampleStream readSampleStreamFromStream(IInputStream in, String extension);
}
