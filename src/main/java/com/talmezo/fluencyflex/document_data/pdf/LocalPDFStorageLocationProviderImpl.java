/*
 * Builds per-document PDF paths inside a document_body folder under the current user's storage
 * path, and creates that folder when it is missing. Each path method calls getPDFStoragePath
 * again, so any of them may create the folder, and each returns null when the user path is null.
 * For local id 42, the current, downloaded and temp names are 42.pdf, 42.new.pdf and 42.temp.pdf.
 */
package com.talmezo.fluencyflex.document_data.pdf;

import com.talmezo.fluencyflex.DependencyInjectionDelegate;
import com.talmezo.fluencyflex.beans.Document;

import java.io.File;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LocalPDFStorageLocationProviderImpl implements LocalPDFStorageLocationProvider {

    private static final Logger logger = LoggerFactory.getLogger(LocalPDFStorageLocationProviderImpl.class.getSimpleName());
    @Override
    public String getDownloadedPDFPathForDocument(Document document) {
        String pdfPathForDocument = null;

        String pdfStoragePath = getPDFStoragePath();
        if (pdfStoragePath != null) {
            // The document is dereferenced only when a storage path exists, so a null user path
            // returns null even for a null document.
            pdfPathForDocument = pdfStoragePath + "/" + document.getLocalDocumentId() + "." + "new" + "." + "pdf";
        }
        return pdfPathForDocument;
    }

    @Override
    public String getPDFPathForDocument(Document document) {
        String pdfPathForDocument = null;

        String pdfStoragePath = getPDFStoragePath();
        if (pdfStoragePath != null) {
            pdfPathForDocument = pdfStoragePath + "/" + document.getLocalDocumentId() + "." + "pdf";
        }
        return pdfPathForDocument;
    }
    @Override
    public String getPDFStoragePath() {
        String pdfStoragePath = null;

        // Looked up on every call rather than cached, so the folder follows whatever the storage
        // provider reports at that moment.
        String localPathForUser = DependencyInjectionDelegate.getDataAccessComponent().getLocalStorageLocationProvider().getLocalStoragePathForCurrentUser();

        if (localPathForUser == null) {
            logger.warn("Local path for the user was null");
        } else {
            pdfStoragePath = localPathForUser + "/" + "document_body";
            File folder = new File(pdfStoragePath);

            if (!folder.isDirectory()) {
                logger.debug("PDF dir DOESN'T exists. Will create " + pdfStoragePath);
                // mkdir creates only the last folder level, so the user folder itself must already
                // exist. The path is returned whether or not the folder was created.
                folder.mkdir();
            }
        }

        return pdfStoragePath;
    }
    @Override
    public String getTempPDFPathForDocument(Document document) {
        String pdfPathForDocument = null;

        String pdfStoragePath = getPDFStoragePath();
        if (pdfStoragePath != null) {
            pdfPathForDocument = pdfStoragePath + "/" + document.getLocalDocumentId() + "." + "temp" + "." + "pdf";
        }
        return pdfPathForDocument;
    }
}
