package com.talmezo.fluencyflex.document_data.cda;

import com.talmezo.fluencyflex.beans.Document;

/**
 * Provides the locations used for storing documents' CDA files on the local device.
 */
public interface LocalCDAStorageLocationProvider
{
    /**
     * @return Returns the local directory where all CDA files are stored.
     */
    public String getCDAStoragePath();

    /**
     * @param document The document for whom the CDA path is needed
     * @return Returns the local path where the CDA file for the provided document is stored.
     */
    public String getCDAPathForDocument(Document document);

    /**
     * @param document The document for whom the downloaded CDA path is needed
     * @return Returns the local path where the latest downloaded file for the provided document is stored.
     */
    public String getDownloadedCDAPathForDocument(Document document);

    /**
     * @param document The document for whom the temp CDA path is needed
     * @return Returns the local path where the temp CDA path for the provided document is stored.
     */
    public String getTempCDAPathForDocument(Document document);
}
