package com.talmezo.fluencyflex.data_access.internal.services.document;

import com.talmezo.fluencyflex.beans.Document;
import com.talmezo.fluencyflex.data_access.internal.web_services.beans.DocumentFile;
import com.talmezo.fluencyflex.document_data.DocumentDataInputStream;

/**
 * Responsible for uploading DR file or audio file to the server
 */
public interface DocumentFileUploader {

    /**
     * Uploads audio for specified document to the server
     * @param document Document
     * @param documentFile DocumentFile
     * @param documentDataInputStream DocumentDataInputStream
     * @return true if successful, false otherwise
     */
    Boolean uploadDocumentFile(Document document, DocumentFile documentFile, DocumentDataInputStream documentDataInputStream);

    /**
     * Uploads dr file for specified document to the server.
     * The description is sent in INI format: a [CMP DESC] section followed by one name=value line per ADT item.
     * @param document Document
     * @param documentDataInputStream DocumentDataInputStream
     * @return true if successful, false otherwise
     */
    Boolean uploadDocumentFileDRMode(Document document, DocumentDataInputStream documentDataInputStream);
}
