package com.talmezo.fluencyflex.data_access.internal.services.document;

import com.talmezo.fluencyflex.beans.Document;
import com.talmezo.fluencyflex.data_access.internal.web_services.beans.DocumentFile;
import com.talmezo.fluencyflex.document_data.DocumentDataOutputStream;

/**
 * Responsible for downloading audio file
 */
public interface DocumentFileDownloader {

    /**
     * Downloads audio data for specified document
     * @param document Document
     * @param documentFile DocumentFile
     * @param documentDataOutputStream DocumentDataOutputStream
     * @return true if data received successfully, false otherwise
     */
    Boolean downloadFile(Document document, DocumentFile documentFile, DocumentDataOutputStream documentDataOutputStream);

}
