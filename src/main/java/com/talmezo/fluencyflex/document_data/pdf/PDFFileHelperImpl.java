/*
 * Manages each document's PDF files: the current file, a downloaded copy written beside it, and a
 * temp copy used only during a swap. A download is written through getPDFDataOutputStream.
 * updateToDownloadedPDFFile then moves it over the current file via replacePDFFileWithFileAtPath
 * and refreshes the document record. Reads go from getPDFFileContent through getPDFDataInputStream
 * and havePDFForDocument to the stream's prepare. Swaps run under one static lock, and
 * PDFDataInputStream takes the lock its helper returns, so when that helper is this class, reads
 * cannot overlap a swap.
 */
package com.talmezo.fluencyflex.document_data.pdf;

import com.talmezo.fluencyflex.DependencyInjectionDelegate;
import com.talmezo.fluencyflex.beans.Document;
import com.talmezo.fluencyflex.data_access.DocumentUpdater;
import com.talmezo.fluencyflex.document_data.DocumentDataFileType;
import com.talmezo.fluencyflex.document_data.DocumentDataInputStream;
import com.talmezo.fluencyflex.document_data.DocumentDataOutputStream;
import com.talmezo.fluencyflex.document_data.internal.DocumentDataInputStreamPrepare;
import com.talmezo.fluencyflex.document_data.internal.DocumentDataOutputStreamPrepare;
import com.talmezo.fluencyflex.document_data.internal.InternalDependencyInjectionDelegate;
import com.talmezo.fluencyflex.document_data.pdf.internal.InternalPDFFileHelper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PDFFileHelperImpl implements InternalPDFFileHelper {

    private static final Logger logger = LoggerFactory.getLogger(PDFFileHelperImpl.class.getSimpleName());

    /**
     * Static, so every instance hands out and locks the same object. Reentrant, so a thread
     * already holding it can lock it again without blocking.
     */
    private static final Lock pdfFileLock = new ReentrantLock();

    /**
     * Acts only when the downloaded file exists. It tries the swap and deletes the downloaded file
     * if the swap failed. It then refreshes the record whenever a current file is present, whether
     * that is the new one or the one kept after a failed swap.
     */
    @Override
    public void updateToDownloadedPDFFile(Document document) {

        LocalPDFStorageLocationProvider localPDFStorageLocationProvider = DependencyInjectionDelegate.getDocumentDataComponent().localPDFStorage();
        String downloadedFilePath = localPDFStorageLocationProvider.getDownloadedPDFPathForDocument(document);
        // A null path means there is no user storage folder, so there is nothing to update.
        if (downloadedFilePath == null) {
            return;
        }
        File downloadedFile = new File(downloadedFilePath);

        logger.info("Checking if a downloaded PDF file exists for document " + document.getLocalDocumentId() + ", " + document.getDocumentId());
        if (downloadedFile.exists()) {
           logger.info("A downloaded PDF file exists for document " + document.getLocalDocumentId() + ", " + document.getDocumentId());

            /* If we can't replace the current file with the downloaded file, drop the downloaded file */
            if (!replacePDFFileWithFileAtPath(document, downloadedFilePath)) {
                // Removing a file that could not be swapped in keeps later calls from retrying the
                // same file.
                if (downloadedFile.exists()) {
                    downloadedFile.delete();
                }
            }

            String pdfFilePath = localPDFStorageLocationProvider.getPDFPathForDocument(document);
            File pdfFile = new File(pdfFilePath);
            // Reached after both a successful and a failed swap, so an existing older file also
            // triggers the record update.
            if (pdfFile.isFile()) {
                /* This document has a PDF file, so let's set that in on the document */
                DocumentUpdater documentUpdater = DependencyInjectionDelegate.getDataAccessComponent().documentUpdater();
                documentUpdater.prepare(document);
                DependencyInjectionDelegate.getDataAccessComponent().documentManager().updateDocument(documentUpdater);
            }
        }
    }

    /**
     * Unlike the swap, this runs without the file access lock. A null path or a missing file makes
     * it do nothing.
     */
    @Override
    public void deleteDownloadedPDFFile(Document document) {

        LocalPDFStorageLocationProvider localPDFStorageLocationProvider = DependencyInjectionDelegate.getDocumentDataComponent().localPDFStorage();
        String downloadedFilePath = localPDFStorageLocationProvider.getDownloadedPDFPathForDocument(document);
        if (downloadedFilePath == null) {
            return;
        }
        File downloadedFile = new File(downloadedFilePath);

        logger.info("Checking if a downloaded PDF file exists for document " + document.getLocalDocumentId() + ", " + document.getDocumentId());
        if (downloadedFile.exists()) {
            logger.info("Will delete the downloaded PDF file for document " + document.getLocalDocumentId() + ", " + document.getDocumentId());
            downloadedFile.delete();
        }
    }

    @Override
    public DocumentDataInputStream getPDFDataInputStream(Document document) {

        DocumentDataInputStream documentDataInputStream = null;

        // Only the current file is checked, never the downloaded one, so a download not yet
        // swapped in cannot be read here.
        boolean havePDFForDocument = havePDFForDocument(document);
        if (havePDFForDocument) {
            DocumentDataInputStreamPrepare pdfInputStream = InternalDependencyInjectionDelegate.getInternalDocumentDataComponent().pdfDataInputStream();
            boolean didPrepare = pdfInputStream.prepare(document, DependencyInjectionDelegate.getDocumentDataComponent().documentDataFileHelper().getDocumentFileSaviour());
            // Null both when no current file exists and when prepare fails, such as on a decrypt
            // read error; the caller cannot tell these apart.
            documentDataInputStream = didPrepare ? pdfInputStream : null;
        }

        return documentDataInputStream;
    }

    @Override
    public DocumentDataOutputStream getPDFDataOutputStream(Document document, DocumentDataFileType documentDataFileType) {
        // When the preparer is PDFDataOutputStream, the Downloaded type writes the .new.pdf file,
        // and Session or Temp throw NotImplementedException out of this call.
        DocumentDataOutputStreamPrepare pdfOutputStream = InternalDependencyInjectionDelegate.getInternalDocumentDataComponent().pdfDataOutputStream();

        // Null when prepare fails, so no stream is handed out without its target file.
        boolean didPrepare = pdfOutputStream.prepare(document, documentDataFileType, DependencyInjectionDelegate.getDocumentDataComponent().documentDataFileHelper().getDocumentFileSaviour());

        return didPrepare ? pdfOutputStream : null;
    }

    /**
     * True only for an existing regular file at the current path; a directory or a null storage
     * path gives false.
     */
    @Override
    public boolean havePDFForDocument(Document document) {

        LocalPDFStorageLocationProvider localPDFStorageLocationProvider = DependencyInjectionDelegate.getDocumentDataComponent().localPDFStorage();
        String pdfPath = localPDFStorageLocationProvider.getPDFPathForDocument(document);

        logger.debug("pdf path:"+pdfPath);
        boolean havePDF = false;
        if (pdfPath != null) {
            File pdfFile = new File(pdfPath);
            havePDF = pdfFile.isFile();
        }
        return havePDF;
    }

    /**
     * Moves the file at filePath over the document's current PDF, keeping the old file at the temp
     * path until the new one is in place. Trace for id 42: 42.pdf is renamed to 42.temp.pdf, then
     * 42.new.pdf to 42.pdf, and the finally block deletes 42.temp.pdf. If the second rename fails,
     * 42.temp.pdf is renamed back. A missing source returns false without taking the lock.
     */
    @Override
    public boolean replacePDFFileWithFileAtPath(Document document, String filePath) {

        boolean replacedFile = false;

        /* Let's replace the normal existing file with the one from the given path */
        File newFile = new File(filePath);
        if (newFile.exists()) {

            LocalPDFStorageLocationProvider localPDFStorageLocationProvider = DependencyInjectionDelegate.getDocumentDataComponent().localPDFStorage();
            Lock pdfFileAccessLock = getPDFFileAccessLock();
            pdfFileAccessLock.lock();
            File currentFile = null;
            File tempFile = null;

            try {
                String pdfPathForDocument = localPDFStorageLocationProvider.getPDFPathForDocument(document);
                currentFile = new File(pdfPathForDocument);
                String tempPDFPathForDocument = localPDFStorageLocationProvider.getTempPDFPathForDocument(document);

                boolean doesCurrentFileExist = currentFile.exists();

                if (doesCurrentFileExist) {
                    logger.info("Will move the current file to a temp file for document " + document.getLocalDocumentId() + ", " + document.getDocumentId());
                    tempFile = new File(tempPDFPathForDocument);
                    // If the current file cannot be moved aside, nothing has changed yet, so the
                    // method stops. tempFile is cleared so that the finally block leaves any file
                    // at the temp path alone.
                    if (!currentFile.renameTo(tempFile)) {
                        logger.error("Couldn't move the current file to a temp file for document " + document.getLocalDocumentId() + ", " + document.getDocumentId());
                        tempFile = null;
                        return false;
                    }

                    logger.info("Will delete the current file for document " + document.getLocalDocumentId() + ", " + document.getDocumentId());
                    // The current file was moved to temp above, so this delete normally finds nothing.
                    currentFile.delete();
                }

                logger.info("Will move the new file to current file for document" + document.getLocalDocumentId() + ", " + document.getDocumentId());
                // With no current file, tempFile stays null, and this single rename is the whole
                // swap.
                replacedFile = newFile.renameTo(currentFile);

                if (!replacedFile) {
                    logger.error("Couldn't replace current file. Will restore for document " + document.getLocalDocumentId() + ", " + document.getDocumentId());
                    // Restoring is possible only when the old file was moved aside; otherwise the
                    // method just returns false.
                    if (tempFile != null && tempFile.exists()) {
                        tempFile.renameTo(currentFile);
                    }
                }
            } catch (Exception e) {
                logger.error("Couldn't replace current file. Will restore the original for document " + document.getLocalDocumentId() + ", " + document.getDocumentId(), e);
                // currentFile is null if the exception came before it was built. Any file now at
                // the current path is deleted first, so the rename back has a free target.
                if (currentFile != null && tempFile != null && tempFile.exists()) {
                    if (currentFile.exists()) {
                        currentFile.delete();
                    }
                    tempFile.renameTo(currentFile);
                }
            } finally {
                // This runs before unlocking. After a success it removes the old version, and after
                // a restore it finds nothing.
                if (tempFile != null && tempFile.exists()) {
                    logger.info("Will delete the temp file for document" + document.getLocalDocumentId() + ", " + document.getDocumentId());
                    tempFile.delete();
                }
                pdfFileAccessLock.unlock();
            }
        }

        return replacedFile;
    }

    /**
     * Returns the shared static lock. PDFDataInputStream.prepare takes its helper's lock, so reads
     * and swaps exclude each other when this class is that helper.
     */
    @Override
    public Lock getPDFFileAccessLock() {
        return pdfFileLock;
    }

    /**
     * Reads the decrypted PDF in chunks of at most 8192 bytes until the reported size is reached;
     * for 20000 bytes, the reads are 8192, 8192 and 3616. Returns null when there is no current
     * file or the stream could not be prepared.
     */
    @Override
    public byte[] getPDFFileContent(Document document) {
        ByteArrayOutputStream outputStream = null;

        DocumentDataInputStream inputStream = getPDFDataInputStream(document);
        if (inputStream != null) {
            Long fileSize = inputStream.getFileSize();
            logger.debug("pdf file size:"+fileSize);
            long offset = 0;
            outputStream = new ByteArrayOutputStream();
            while (offset < fileSize) {
                long bytesToRead;

                if (offset + 8192 <= fileSize) {
                    bytesToRead = 8192;
                } else {
                    // The last chunk is cut to the bytes that remain, so the total never goes past
                    // fileSize.
                    bytesToRead = fileSize - offset;
                }

                byte[] pdfbytes;
                try {
                    pdfbytes = inputStream.read(bytesToRead);
                    outputStream.write(pdfbytes);
                    offset += bytesToRead;
                }catch (IOException e){
                    logger.error("Error in reading pdf", e);
                    return new byte[1];
                }
            }
            logger.debug("pdf string:"+outputStream.toString());
            return outputStream.toByteArray();
        }

        return null;
    }
}
