/*
 * Finds a handoff report's PDF and hands out prepared streams for it. getPDFDataInputStream and
 * getPDFDataOutputStream each take a fresh stream from the internal component, prepare it with the
 * pair from the document data file helper, and return null if prepare fails. getPDFFileContent
 * builds on the input stream, copying it in chunks of up to 8192 bytes into an array sized by the
 * stream's reported file size. One static ReentrantLock is shared by every instance and is the
 * lock PDFDataInputStream holds while decrypting, so those reads run one at a time.
 */
package com.talmezo.fluencyflex.handoff_report_data;

import com.talmezo.fluencyflex.DependencyInjectionDelegate;
import com.talmezo.fluencyflex.data_access.internal.web_services.beans.HandoffReportListResponse;
import com.talmezo.fluencyflex.document_data.internal.InternalDependencyInjectionDelegate;
import com.talmezo.fluencyflex.handoff_report_data.internal.InternalPDFFileHelper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implementation class for internal helper with utility methods for handoff report's pdf file
 */
public class PDFFileHelperImpl implements InternalPDFFileHelper, PDFFileHelper {

    private final static Logger logger = LoggerFactory.getLogger(PDFFileHelperImpl.class.getSimpleName());

    /**
     * Static, so every helper instance hands out the same lock; reentrant, so a thread already
     * holding it can lock it again without blocking.
     */
    private static final Lock fileLock = new ReentrantLock();

    @Override
    public void deleteDownloadedPDFFile(HandoffReportListResponse handoffReport) {

        String pdfFilePath = DependencyInjectionDelegate.getHandoffDataComponent().localHandoffStorage().getPDFPathForReport(handoffReport);

        File pdnFile = new File(pdfFilePath);
    }

    /**
     * Get PDF data input stream
     */
    @Override
    public PDFDataInputStream getPDFDataInputStream(HandoffReportListResponse handoffReport){
        PDFDataInputStream pdfDataInputStream = null;
        // Only an existing regular file at the report's path is prepared; otherwise null is
        // returned and the lock is never taken.
        if(havePDFForReport(handoffReport)) {
            pdfDataInputStream = InternalDependencyInjectionDelegate.getInternalHandoffDataComponent().pdfDataInputStream();
                // The auth pair comes from the same call getPDFDataOutputStream uses.
                boolean isSet = pdfDataInputStream.prepare(handoffReport, DependencyInjectionDelegate.getDocumentDataComponent().documentDataFileHelper().getDocumentFileSaviour());
                if (!isSet) {
                    pdfDataInputStream = null;
                }
        }
        else{
            logger.debug("input stream path not available");
        }
        return pdfDataInputStream;
    }

    /**
     * Get PDF data output stream
     */
    @Override
    public PDFDataOutputStream getPDFDataOutputStream(HandoffReportListResponse handoffReport){
        PDFDataOutputStream pdfDataOutputStream=null;
        // No existence check here: prepare opens the path for writing, so a stream comes back
        // whenever opening the file and crypto setup both succeed.
        pdfDataOutputStream = InternalDependencyInjectionDelegate.getInternalHandoffDataComponent().pdfDataOutputStream();
        boolean isSet = pdfDataOutputStream.prepare(handoffReport, DependencyInjectionDelegate.getDocumentDataComponent().documentDataFileHelper().getDocumentFileSaviour());
        if(!isSet){
            pdfDataOutputStream=null;
        }
        return pdfDataOutputStream;
    }

    /**
     * Gives the lock guarding access to the PDF file
     */
    @Override
    public Lock getPDFFileAccessLock(){
        // Gives back the static lock, so every caller gets the same object whichever helper
        // instance it asks.
        return fileLock;
    }

    /**
     * Gets PDF content as a byte array
     */
    @Override
    public byte[] getPDFFileContent(HandoffReportListResponse handoffReport){
        PDFDataInputStream pdfDataInputStream = getPDFDataInputStream(handoffReport);
        System.out.println("input stream"+pdfDataInputStream);
        byte[] pdfContent = null;
        if(pdfDataInputStream != null) {
            // The size is cast to int for the array. With a size of 20000, the loop below asks for
            // 8192, 8192 and then 3616 bytes.
            long fileSize = pdfDataInputStream.getFileSize();
            pdfContent = new byte[(int) fileSize];
            long totalBytesRead = 0;
            ByteArrayOutputStream outstream = new ByteArrayOutputStream();
            while (totalBytesRead < fileSize) {
                long amountToRead = 8192L;
                // Shortens the last request so the total asked for never goes past fileSize.
                if (totalBytesRead + amountToRead > fileSize) {
                    amountToRead = fileSize - totalBytesRead;
                }
                try {
                    outstream.write(pdfDataInputStream.read(amountToRead));
                    // Counts the bytes requested, not the bytes returned, so the loop ends after
                    // ceil(fileSize / 8192) reads.
                    totalBytesRead += amountToRead;
                } catch (IOException e) {
                    logger.error("Error in copying the attachment to buffer");
                    // One failed read discards everything copied so far.
                    return null;
                }
            }
            try {
                outstream.close();
            } catch (IOException e) {
                // closing a ByteArrayOutputStream has no effect
            }
            // copyOf pads with zeros or truncates, so the result is exactly fileSize bytes long
            // whatever the reads returned.
            pdfContent = Arrays.copyOf(outstream.toByteArray(), pdfContent.length);
        }
        return pdfContent;
    }

    @Override
    public boolean havePDFForReport(HandoffReportListResponse handoffReport) {
        String pdfFilePath = DependencyInjectionDelegate.getHandoffDataComponent().localHandoffStorage().getPDFPathForReport(handoffReport);
        if (pdfFilePath == null) {
            return false;
        }
        File pdfFile = new File(pdfFilePath);
        // isFile is false both for a missing path and for a directory.
        return pdfFile.isFile();
    }

    @Override
    public boolean replacePDFFileWithFileAtPath(HandoffReportListResponse handoffReport, String pdfTempFilePath) {
        return false;
    }

    @Override
    public void updateToDownloadedPDFFile(HandoffReportListResponse handoffReport) {
    }

}
