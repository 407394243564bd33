package com.talmezo.fluencyflex.document_data.pdf;

import com.talmezo.fluencyflex.beans.Document;
import com.talmezo.fluencyflex.document_data.DocumentDataFileType;
import com.talmezo.fluencyflex.document_data.DocumentDataInputStream;
import com.talmezo.fluencyflex.document_data.DocumentDataOutputStream;

/**
 * File-level operations on a document's stored PDF: reading it, writing it, and promoting a
 * freshly downloaded copy to be the current one.
 */
public interface PDFFileHelper {

    /**
     * Whenever we download a new file for the document, we use a different name so
     * we don't run into a situation where we have an invalid PDF. Whenever we download
     * this new file, we will try to replace the older corresponding document file with
     * the new downloaded file.
     *
     * @param document The relevant document
     */
    void updateToDownloadedPDFFile(Document document);

    /**
     * Return the PDf input stream for a PDF file or null if the PDF file doesn't exist.
     *
     * @param document The relevant document
     * @return The PDF input stream
     */
    DocumentDataInputStream getPDFDataInputStream(Document document);

    /**
     * Return the PDF output stream to write to a PDF file.
     *
     * @param document The relevant document
     * @param documentDataFileType The type of file for which an output stream is needed.
     * @return The PDF output stream
     */
    DocumentDataOutputStream getPDFDataOutputStream(Document document, DocumentDataFileType documentDataFileType);

    /**
     * Whenever we download a new file for the document, we use a different name so
     * we don't run into a situation where we have an invalid PDF. In any case, we keep
     * the downloaded version in a separate location. This deletes that downloaded
     * version, if it exists.
     *
     * @param document The relevant document
     */
    void deleteDownloadedPDFFile(Document document);

    /**
     * Returns the whole decrypted PDF as bytes, or null when no PDF is stored for the document.
     */
    byte[] getPDFFileContent(Document document);
}
