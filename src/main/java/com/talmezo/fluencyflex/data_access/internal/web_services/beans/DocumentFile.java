package com.talmezo.fluencyflex.data_access.internal.web_services.beans;

/**
 * POJO model class to represent "http://www.w3.org/2001/XMLSchema" docfileElement
 * Represents files that are related to a Document object.
 * DocumentFiles are used to transfer actual audio files and eform files when submitting a document.
 */

public class DocumentFile {

    public enum DocumentFileType {
        Audio_ES,//Digital Audio enhanced speech(ES)
        Audio_WAV,//Digital Audio wav(WAV)
        CDA, // Clinical Document Architecture
        None //Unknown Type
    }

    /**
     * Associate this file with a Document object.
     */
    private final String localDocumentId;

    /**
     * Keep track of how many bytes have already been uploaded.
     */
    private Long bytesUploaded;

    /**
     * Type of file
     */
    private final DocumentFileType type;

    /**
     * Metadata related to Fluency File transfer.
     */
    private final FileTransferMetadata fileTransferMetadata;

    /**
     * All fields are fixed at construction except bytesUploaded, which tracks upload progress.
     */
    public DocumentFile(String localDocumentId, DocumentFileType type, FileTransferMetadata fileTransferMetadata, Long bytesUploaded) {
        this.localDocumentId = localDocumentId;
        this.type = type;
        this.fileTransferMetadata = fileTransferMetadata;
        // Stored as passed, and may be null. No range check against the file size is made here.
        this.bytesUploaded = bytesUploaded;
    }

    public Long getBytesUploaded() {
        return bytesUploaded;
    }

    public FileTransferMetadata getFileTransferMetadata() {
        return fileTransferMetadata;
    }

    public String getLocalDocumentId() {
        return localDocumentId;
    }

    public DocumentFileType getType() {
        return type;
    }

    /**
     * Updates progress in place, so every holder of this DocumentFile sees the new count.
     */
    public void setBytesUploaded(Long bytesUploaded) {
        this.bytesUploaded = bytesUploaded;
    }

    @Override
    public String toString() {
        // Includes the metadata's own toString, so for audio files the signature and media type
        // appear too.
        return "DocumentFile{" +
                "localDocumentId='" + localDocumentId + '\'' +
                ", bytesUploaded=" + bytesUploaded +
                ", type=" + type +
                ", fileTransferMetadata=" + fileTransferMetadata +
                '}';
    }
}
