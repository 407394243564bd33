/*
 * Confirms a finished transfer with the server by sending the local file size, a Base64 MD5 hash
 * and the transfer token through FileTransferValidator. It retries while the server reports a
 * retryable failure.
 */
package com.talmezo.fluencyflex.data_access.internal.services.document;

import android.util.Base64;

import com.talmezo.fluencyflex.beans.Document;
import com.talmezo.fluencyflex.data_access.internal.services.util.FileTransferValidator;
import com.talmezo.fluencyflex.data_access.internal.web_services.beans.DocumentFile;
import com.talmezo.fluencyflex.document_data.DocumentDataStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DocumentFileTransferValidatorImpl implements DocumentFileTransferValidator {

    private static final Logger logger = LoggerFactory.getLogger(DocumentFileTransferValidatorImpl.class.getSimpleName());

    @Override
    public Boolean validateDocumentFileTransfer(Document document, DocumentFile documentFile,
                                                DocumentDataStream documentDataStream) {
        FileTransferValidator.ValidationResult validationResult;
        int attempt = 0;
        // The hash is computed once, before the loop, and reused on every attempt; NO_WRAP keeps
        // the Base64 text on one line.
        String audioBase64MD5Hash = Base64.encodeToString(documentDataStream.getMD5Hash(), Base64.NO_WRAP);

        // At most three attempts are made: attempt becomes 1, 2, then 3 after each call, and the
        // loop stops once it exceeds 2, on success, or on a non-retryable failure.
        do {
            logger.info("Validating " + documentFile.getType() + " transfer for document " + document.getLocalDocumentId());
            validationResult = FileTransferValidator.performValidation(documentDataStream.getFileSize(), audioBase64MD5Hash, documentFile.getFileTransferMetadata().getTransferToken());
            logger.info("Result of validation " + documentFile.getType() + " transfer for document " + document.getLocalDocumentId() + " " + validationResult.getSuccess());
            attempt++;
        } while (!validationResult.getSuccess() && validationResult.getCanRetry() && attempt <= 2);
        return validationResult.getSuccess();
    }
}
