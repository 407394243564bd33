/*
 * Maps a document to its current, downloaded and temp PDF paths, all inside one per-user storage
 * folder.
 */
package com.talmezo.fluencyflex.document_data.pdf;

import com.talmezo.fluencyflex.beans.Document;

public interface LocalPDFStorageLocationProvider {
    String getDownloadedPDFPathForDocument(Document document);
    String getPDFPathForDocument(Document document);
    String getPDFStoragePath();
    String getTempPDFPathForDocument(Document document);
}
