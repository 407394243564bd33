/*
 * Extends the file transfer metadata with an audio signature and a media type, both fixed at
 * construction. The transfer token, block size and length go to the parent constructor. toString
 * places the parent's text ahead of the two audio fields.
 */
package com.talmezo.fluencyflex.data_access.internal.web_services.beans;

public class AudioFileTransferMetadata extends FileTransferMetadata {
    private final String audioSignature;
    private final String mediaType;

    public AudioFileTransferMetadata(String transferToken, Long blockSize, Long length, String audioSignature, String mediaType) {
        super(transferToken, blockSize, length);
        this.audioSignature = audioSignature;
        this.mediaType = mediaType;
    }

    public String getAudioSignature() {
        return audioSignature;
    }

    public String getMediaType() {
        return mediaType;
    }

    @Override
    public String toString() {
        return "AudioFileTransferMetadata{" +
                super.toString()+
                ", audioSignature='" + audioSignature + '\'' +
                ", mediaType='" + mediaType + '\'' +
                '}';
    }
}
