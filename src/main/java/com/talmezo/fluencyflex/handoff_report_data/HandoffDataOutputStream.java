/*
 * Prepares an encrypted file write for a Document, filling the outputStream, numberProvider and
 * digester fields inherited from DocumentDataOutputStreamImpl. The file path comes from the
 * document data component's localCDAStorage and depends on the DocumentDataFileType. The chosen
 * file is truncated and opened, and NumberProvider is opened with the given cipher pair. Those
 * inherited fields are what the base class's write and close methods use, so prepare must succeed
 * before any write.
 */
package com.talmezo.fluencyflex.handoff_report_data;

import android.util.Pair;

import com.talmezo.fluencyflex.DependencyInjectionDelegate;
import com.talmezo.fluencyflex.beans.Document;
import com.talmezo.fluencyflex.document_data.DocumentDataFileType;
import com.talmezo.fluencyflex.document_data.internal.DocumentDataOutputStreamImpl;
import com.talmezo.fluencyflex.numbers.NumberProvider;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.NoSuchPaddingException;

import org.apache.commons.lang3.NotImplementedException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Prepares to write data into file
 */
public class HandoffDataOutputStream extends DocumentDataOutputStreamImpl {
    private static final Logger logger = LoggerFactory.getLogger(HandoffDataOutputStream.class.getSimpleName());

    /**
     * The base class receives this class's logger, so its write and close errors are logged under
     * this class name.
     */
    public HandoffDataOutputStream() {
        super(logger);
    }

    /**
     * Opens the target file for a document and sets up the cipher and MD5 digester that the
     * inherited write path uses. Returns false when no path is found, the file cannot be
     * created or the cipher cannot be set up.
     */
    @Override
    public boolean prepare(Document document, DocumentDataFileType type, Pair<String, String> cipher) {
        String cdaPath = null;
        // Session and Temp throw an unchecked NotImplementedException rather than returning false.
        // Only Downloaded and the default branch yield a path.
        switch (type) {
            case Session:
                throw new NotImplementedException("This is not implemented");

            case Downloaded:
                cdaPath = DependencyInjectionDelegate.getDocumentDataComponent().localCDAStorage()
                        .getDownloadedCDAPathForDocument(document);
                break;

            case Temp:
                throw new NotImplementedException("This is not implemented");

            default:
                cdaPath = DependencyInjectionDelegate.getDocumentDataComponent().localCDAStorage()
                        .getCDAPathForDocument(document);
                break;
        }

        if (cdaPath == null) {
            logger.error("Could not get the CDA path");
            return false;
        }

        try {
            // append=false truncates any existing file at this path.
            outputStream = new FileOutputStream(cdaPath, false);
            numberProvider = new NumberProvider();
            try {
                numberProvider.open(cipher);
            } catch (InvalidKeyException
                    | NoSuchAlgorithmException
                    | InvalidKeySpecException
                    | NoSuchPaddingException
                    | InvalidAlgorithmParameterException e) {
                logger.error("Crypt setup error", e);
                return false;
            }

            // An unavailable MD5 algorithm is only logged, and prepare still returns true.
            try {
                digester = MessageDigest.getInstance("MD5");
            } catch (NoSuchAlgorithmException e) {
                logger.error("Can't do MD5", e);
            }

            return true;

        } catch (FileNotFoundException e) {
            logger.error("Error creating file to store downloaded CDA", e);
            return false;
        }
    }
}
