/*
 * Adds an upload id to the file transfer metadata and bases equality and hashing on that id alone.
 */
package com.talmezo.fluencyflex.data_access.internal.web_services.beans;

public class DiagnosticsUploadMetadata extends FileTransferMetadata {
    private final String uploadId;

    public DiagnosticsUploadMetadata(String transferToken, Long transferBlockSize, Long fileSize, String uploadId) {
        super(transferToken, transferBlockSize, fileSize);
        this.uploadId = uploadId;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // The exact class is required, so an instance of a subclass never equals an instance of
        // this class.
        if (o == null || DiagnosticsUploadMetadata.class != o.getClass()) return false;

        DiagnosticsUploadMetadata that = (DiagnosticsUploadMetadata) o;

        // Token, block size and file size are ignored, so two uploads with the same id are equal.
        // uploadId must not be null, or this method and hashCode throw NullPointerException.
        return uploadId.equals(that.uploadId);

    }

    public String getUploadId() {
        return uploadId;
    }

    @Override
    public int hashCode() {
        return uploadId.hashCode();
    }

    @Override
    public String toString() {
        return "DiagnosticsUploadMetadata{" +
                super.toString() +
                "uploadId='" + uploadId + '\'' +
                '}';
    }
}
