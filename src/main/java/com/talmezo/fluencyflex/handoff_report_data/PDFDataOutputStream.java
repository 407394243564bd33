/*
 * Prepares a stream for writing a handoff report's PDF to local storage. prepare resolves the
 * report's PDF path, opens it for overwrite into the inherited outputStream, then sets up the
 * inherited numberProvider with the auth pair and the inherited digester with MD5. The constructor
 * only hands the class logger to the parent. These inherited fields are set only by prepare, so
 * prepare must run before the stream is used, and a false return means the stream is not ready.
 */
package com.talmezo.fluencyflex.handoff_report_data;

import android.util.Pair;

import com.talmezo.fluencyflex.DependencyInjectionDelegate;
import com.talmezo.fluencyflex.data_access.internal.web_services.beans.HandoffReportListResponse;
import com.talmezo.fluencyflex.numbers.NumberProvider;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.NoSuchPaddingException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Output stream for handoff report pdf data
 */
public class PDFDataOutputStream extends HandoffDataOutputStreamImpl {

    /**
     * Named by the simple class name and handed to the parent through the constructor below.
     */
    private final static Logger logger = LoggerFactory.getLogger(PDFDataOutputStream.class.getSimpleName());


    public PDFDataOutputStream() {
        super(logger);
    }

    /**
     * Opens the report's PDF path for writing, then sets up numberProvider with the auth pair and
     * an MD5 digester. Returns false when the path is null, the file cannot be opened or the
     * number provider cannot be set up.
     */
    @Override
    public boolean prepare(HandoffReportListResponse handoffReport, Pair<String, String> encryptionAuthData) {
        String pdfFilePath = DependencyInjectionDelegate.getHandoffDataComponent().localHandoffStorage().getPDFPathForReport(handoffReport);
        // A null path stops prepare before any file is opened, so outputStream and numberProvider
        // stay unset.
        if (pdfFilePath == null) {
            logger.error("Could not get the pdf path");
            return false;
        }

        boolean success = false;
        try {
            // Passing false for append truncates any existing file at the path, so a new write
            // starts from zero bytes.
            outputStream = new FileOutputStream(pdfFilePath, false);

            numberProvider = new NumberProvider();

            try {
                // Each of the listed crypto setup exceptions is logged and ends prepare with
                // false.
                numberProvider.open(encryptionAuthData);
            } catch (InvalidKeyException |
                    NoSuchAlgorithmException |
                    InvalidKeySpecException |
                    NoSuchPaddingException |
                    InvalidAlgorithmParameterException e) {
                logger.error("Crypt setup error", e);
                return false;
            }

            try {
                digester = MessageDigest.getInstance("MD5");
            } catch (NoSuchAlgorithmException e) {
                logger.error("Can't do MD5", e);
            }

            // Reached once the file is open and the number provider is set up; the MD5 lookup
            // above only logs on failure, so it does not change this result.
            success = true;
        } catch (FileNotFoundException e) {
            logger.error("Error creating file to store downloaded pdf", e);
        }
        // Stays false only when the FileNotFoundException branch ran.
        return success;
    }

}
