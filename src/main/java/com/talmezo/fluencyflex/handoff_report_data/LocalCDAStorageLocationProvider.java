/*
 * Lookup of CDA file locations for a Document: a storage directory, plus main, downloaded and temp
 * paths per document.
 */
package com.talmezo.fluencyflex.handoff_report_data;

import com.talmezo.fluencyflex.beans.Document;

/**
 * Provides locations for cda files
 */
public interface LocalCDAStorageLocationProvider {
    String getCDAStoragePath();
    String getCDAPathForDocument(final Document document);
    String getDownloadedCDAPathForDocument(final Document document);
    String getTempCDAPathForDocument(final Document document);
}
