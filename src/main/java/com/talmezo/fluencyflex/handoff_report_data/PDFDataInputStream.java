package com.talmezo.fluencyflex.handoff_report_data;

import android.util.Pair;

import com.getkeepsafe.relinker.ReLinker;

import com.jalmevan.xcalibur.base.IInputStream;
import com.talmezo.cds.capture.ActionFactory;
import com.talmezo.fluencyflex.DependencyInjectionDelegate;
import com.talmezo.fluencyflex.data_access.internal.web_services.beans.HandoffReportListResponse;
import com.talmezo.fluencyflex.document_data.internal.InternalDependencyInjectionDelegate;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.concurrent.locks.Lock;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Input stream for handoff report pdf data
 */
public class PDFDataInputStream extends HandoffDataInputStreamImpl {

    static {
        // Runs once, when the class is first loaded and before any instance prepares. The data
        // access component must already be available at that point.
        ReLinker.loadLibrary(DependencyInjectionDelegate.getDataAccessComponent().applicationContext(), "AnyModalCapture");
    }

    private final static Logger logger = LoggerFactory.getLogger(PDFDataInputStream.class.getSimpleName());


    public PDFDataInputStream() {
        super(logger);
    }

    /**
     * Decrypts the report's PDF fully into memory while holding the shared PDF file lock. Returns
     * false when reading the pdf fails, when it holds 8 bytes or fewer, or when copying into the
     * in-memory buffer fails.
     */
    @Override
    public boolean prepare(HandoffReportListResponse handoffReport, Pair<String, String> encryptionAuthData) {

        String pdfFilePath;
        pdfFilePath = DependencyInjectionDelegate.getHandoffDataComponent().localHandoffStorage().getPDFPathForReport(handoffReport);
        Lock pdfFileAccessLock = InternalDependencyInjectionDelegate.getInternalHandoffDataComponent().pdfFileHelper().getPDFFileAccessLock();
        // The lock is taken before the try, so the finally below only unlocks a lock this thread
        // holds.
        pdfFileAccessLock.lock();
        try {
            byte[] bytes;
            ByteArrayOutputStream outstream;
            IInputStream in = ActionFactory.getWavStreamForEncryptedWavFile(pdfFilePath,
                    encryptionAuthData.first, encryptionAuthData.second);
            outstream = new ByteArrayOutputStream();
            size = 0;
            try  {

                while(true){

                    try {
                        // The loop ends when the read returns an empty array, which it treats as
                        // end of data; a read that throws makes prepare fail.
                        bytes = in.read(8);
                    } catch (Exception e) {
                        logger.error("Exception while reading pdf file",e);
                        return false;
                    }
                    // Add bytes to output stream
                    if(bytes.length > 0){
                        size += bytes.length;
                        outstream.write(bytes);
                    }
                    if(bytes.length <= 0) break;
                }
                // With 8 bytes or fewer, inputStream is left as it was and prepare fails.
                if(size > 8){
                    inputStream = new ByteArrayInputStream(outstream.toByteArray());
                } else {
                    return false;
                }
                outstream.close();
            }catch(IOException e){
                logger.error("Error reading the pdf file into memory", e);
                return false;
            }finally{
                // Closing in finally releases the decrypting stream on both the true and false
                // paths.
                in.close();
            }
            return true;
        } catch (Throwable t) {
            // Checked exceptions from the encrypted stream pass through undeclared
            throw rethrow(t);
        } finally {
            pdfFileAccessLock.unlock();
        }
    }

    /**
     * Generic erasure makes this cast unchecked, so any Throwable, checked ones included, is
     * thrown unchanged. The RuntimeException return type only lets callers write "throw
     * rethrow(t)".
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
