/*
 * Loads a document's current PDF fully into memory, decrypted through ActionFactory with the given
 * pair. The bytes become the inherited inputStream, and their count goes into size. The file is
 * read while holding the PDF file helper's access lock, so a swap done under that same lock cannot
 * replace the file mid-read. On success prepare returns true; after a read error it returns false,
 * and the lock is still released.
 */
package com.talmezo.fluencyflex.document_data.pdf;

import android.util.Pair;

import com.jalmevan.xcalibur.base.IInputStream;
import com.talmezo.cds.capture.ActionFactory;
import com.talmezo.fluencyflex.DependencyInjectionDelegate;
import com.talmezo.fluencyflex.beans.Document;
import com.talmezo.fluencyflex.document_data.internal.DocumentDataInputStreamImpl;
import com.talmezo.fluencyflex.document_data.internal.InternalDependencyInjectionDelegate;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.concurrent.locks.Lock;

import lombok.SneakyThrows;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PDFDataInputStream extends DocumentDataInputStreamImpl {

    private static final Logger logger = LoggerFactory.getLogger(PDFDataInputStream.class.getSimpleName());


    public PDFDataInputStream() {
        super(logger);
    }


    @Override
    @SneakyThrows
    public boolean prepare(Document document, Pair<String, String> numbers) {

        String pdfPath = DependencyInjectionDelegate.getDocumentDataComponent().localPDFStorage().getPDFPathForDocument(document);

        /* Lock the file */
        Lock pdfFileLock = InternalDependencyInjectionDelegate.getInternalDocumentDataComponent().pdfFileHelper().getPDFFileAccessLock();
        pdfFileLock.lock();

        logger.debug("pdfPath in input stream:"+pdfPath);
        boolean result = false;

        try {
            IInputStream fileInputStream = ActionFactory.getWavStreamForEncryptedWavFile(pdfPath,
                    numbers.first, numbers.second);

            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            // Reset so that a second prepare on the same object does not add to the earlier count.
            size = 0L;
            try {
                int blockSize = 8;
                byte[] block;
                // Reads 8-byte requests until an empty block comes back. For example, blocks of 8,
                // 8 and 4 bytes followed by an empty one leave size at 20, with the buffer holding
                // those 20 bytes.
                do {
                    try {
                        block = fileInputStream.read(blockSize);
                    } catch (Exception e) {
                        /* A partially read PDF is not served */
                        logger.error("Exception while reading pdf file", e);
                        // This return still runs both finally blocks, so the file stream is closed
                        // and the lock released.
                        return false;
                    }
                    if (block.length > 0) {
                        size += block.length;
                        byteArrayOutputStream.write(block);
                    }
                    if (block.length <= 0) {
                        break;
                    }

                }
                while (true);

                // inputStream is replaced only after the whole file has been read, so a failed
                // prepare leaves it as it was.
                inputStream = new ByteArrayInputStream(byteArrayOutputStream.toByteArray());
                byteArrayOutputStream.close();
                result = true;
            } catch (IOException ex) {
                logger.error("Error reading the pdf file into memory", ex);
            } finally {
                fileInputStream.close();
            }
        } finally {
            /* Unlock the file */
            pdfFileLock.unlock();
        }
        return result;
    }

}
