package com.talmezo.fluencyflex.document_data.cda;

import com.talmezo.fluencyflex.beans.Document;
import com.talmezo.fluencyflex.document_data.DocumentDataFileType;
import com.talmezo.fluencyflex.document_data.DocumentDataInputStream;
import com.talmezo.fluencyflex.document_data.DocumentDataOutputStream;

import java.io.FileNotFoundException;

/**
 * Handles local storage of downloaded CDA files
 */
public interface CDAFileHelper
{
    /**
     * Delete the local copy of the downloaded file for the given document.
     * @param document The document for which the downloaded file should be deleted.
     */
    public void deleteDownloadedCDAFile(Document document);

    /**
     * @param document The document for which the CDA file needs to be read.
     * @return Returns the input stream for the CDA file of the document.
     */
    public DocumentDataInputStream getCDADataInputStream(Document document);

    /**
     * fileType selects the file written: Downloaded gives the copy that updateToDownloadedCDAFile
     * later swaps in. Null when the stream cannot be prepared, e.g. when its file cannot be created.
     */
    public DocumentDataOutputStream getCDADataOutputStream(Document document, DocumentDataFileType fileType);

    /**
     * @param document The document whose CDA file needs to be updated.
     * @throws FileNotFoundException if the path of the downloaded file could not be determined
     */
    public void updateToDownloadedCDAFile(Document document) throws FileNotFoundException;

    /**
     * @param document The document whose CDA file needs to be read.
     * @return Returns the content of the CDA file.
     */
    public String getCDAFileContent(Document document);
}
