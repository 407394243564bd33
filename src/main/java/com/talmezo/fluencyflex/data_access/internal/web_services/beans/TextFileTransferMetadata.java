package com.talmezo.fluencyflex.data_access.internal.web_services.beans;

/**
 * Transfer metadata of a document's text (CDA) file, with the format the server gave it.
 */
public class TextFileTransferMetadata extends FileTransferMetadata {

    private final String format;

    public TextFileTransferMetadata(String transferToken, Long blockSize, Long fileSize, String format) {
        super(transferToken, blockSize, fileSize);
        this.format = format;
    }

    @Override
    public String toString() {
        return "TextFileTransferMetadata{" + super.toString() + ", format='" + format + '\'' + '}';
    }
}
