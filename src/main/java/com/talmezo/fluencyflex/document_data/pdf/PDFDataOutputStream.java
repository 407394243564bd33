/*
 * Prepares the output side for writing a document's PDF. It picks a target path by file type,
 * opens that file for writing, and sets the inherited outputStream, numberProvider and an MD5
 * digester. prepare returns false only when no path is available or the file cannot be opened.
 */
package com.talmezo.fluencyflex.document_data.pdf;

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

public class PDFDataOutputStream extends DocumentDataOutputStreamImpl {

    private static final Logger logger = LoggerFactory.getLogger(PDFDataOutputStream.class.getSimpleName());

    public PDFDataOutputStream() {
        super(logger);
    }


    @Override
    public boolean prepare(Document document, DocumentDataFileType documentDataFileType, Pair<String, String> numbers) {
        String filePath;
        // Downloaded writes to the .new.pdf path, so the current file stays intact until it is
        // swapped in. Session and Temp throw NotImplementedException out of prepare. Every other
        // type writes straight to the current path.
        switch (documentDataFileType) {
            case Downloaded:
                filePath = DependencyInjectionDelegate.getDocumentDataComponent().localPDFStorage().getDownloadedPDFPathForDocument(document);
                break;
            case Session:
                throw new NotImplementedException("This is not implemented");
            case Temp:
                throw new NotImplementedException("This is not implemented");
            default: {
                filePath = DependencyInjectionDelegate.getDocumentDataComponent().localPDFStorage().getPDFPathForDocument(document);
                break;
            }
        }

        boolean success = false;
        if (filePath != null) {
            logger.debug("pdf path in prepare:"+filePath);
            try {
                // append=false truncates any existing file at the path, so a rewrite starts from
                // empty.
                outputStream = new FileOutputStream(filePath, false);
                // Set right after the file opens, so a crypt or MD5 setup failure below is only
                // logged, and prepare still returns true.
                success = true;

                numberProvider = new NumberProvider();
                try {
                    // PDFFileHelperImpl passes the same getDocumentFileSaviour pair here and to
                    // the input side's prepare.
                    numberProvider.open(numbers);
                } catch (InvalidKeyException | NoSuchAlgorithmException | InvalidKeySpecException | NoSuchPaddingException | InvalidAlgorithmParameterException ex) {
                    logger.error("Crypt setup error", ex);
                }
                try {
                    digester = MessageDigest.getInstance("MD5");
                } catch (NoSuchAlgorithmException ex) {
                    logger.error("Can't do MD5", ex);
                }
            } catch (FileNotFoundException ex) {
                logger.error("Error creating file to store downloaded PDF", ex);
            }
        } else {
            logger.error("Could not get the PDF path");
        }

        return success;
    }
}
