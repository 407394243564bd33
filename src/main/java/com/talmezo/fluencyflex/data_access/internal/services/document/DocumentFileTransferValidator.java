/*
 * Declares the check that a document file transfer arrived intact, given the document, its file
 * metadata and the local data stream.
 */
package com.talmezo.fluencyflex.data_access.internal.services.document;

import com.talmezo.fluencyflex.beans.Document;
import com.talmezo.fluencyflex.data_access.internal.web_services.beans.DocumentFile;
import com.talmezo.fluencyflex.document_data.DocumentDataStream;

public interface DocumentFileTransferValidator {

    Boolean validateDocumentFileTransfer(Document document, DocumentFile documentFile, DocumentDataStream documentDataStream);
}
