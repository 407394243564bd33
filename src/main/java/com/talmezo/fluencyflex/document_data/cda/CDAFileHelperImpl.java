/*
 * Manages each document's local CDA file: existence checks, decrypted reads, encrypted writes,
 * deletion of the downloaded copy and the swap of that copy into place. Paths come from the local
 * CDA storage provider. Streams come from the internal dependency component, prepared with the
 * pass-phrase pair from documentDataFileHelper. updateToDownloadedCDAFile drives the swap through
 * replaceCDAFileWithFileAtPath, which renames files under the shared lock and then records the
 * resulting file length on the document.
 */
package com.talmezo.fluencyflex.document_data.cda;

import com.talmezo.fluencyflex.DependencyInjectionDelegate;
import com.talmezo.fluencyflex.beans.Document;
import com.talmezo.fluencyflex.data_access.DocumentUpdater;
import com.talmezo.fluencyflex.document_data.DocumentDataFileType;
import com.talmezo.fluencyflex.document_data.DocumentDataInputStream;
import com.talmezo.fluencyflex.document_data.DocumentDataOutputStream;
import com.talmezo.fluencyflex.document_data.cda.internal.InternalCDAFileHelper;
import com.talmezo.fluencyflex.document_data.internal.DocumentDataInputStreamPrepare;
import com.talmezo.fluencyflex.document_data.internal.DocumentDataOutputStreamPrepare;
import com.talmezo.fluencyflex.document_data.internal.InternalDependencyInjectionDelegate;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.nio.charset.Charset;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CDAFileHelperImpl implements InternalCDAFileHelper
{
    private final static Logger logger = LoggerFactory.getLogger(CDAFileHelperImpl.class.getSimpleName());
    /**
     * Static, so every instance and every caller of getCDAFileAccessLock share one lock; because
     * it is reentrant, a thread already holding it can take it again.
     */
    private final static Lock cdaFileLock = new ReentrantLock();

    @Override
    public void deleteDownloadedCDAFile(Document document)
    {
        String downloadedFilePath = DependencyInjectionDelegate.getDocumentDataComponent().localCDAStorage().getDownloadedCDAPathForDocument(document);
        // A null path means no storage for the current user, so there is nothing to delete.
        if (downloadedFilePath == null)
        {
            return;
        }
        File downloadedFile = new File(downloadedFilePath);
        logger.info("Checking if a downloaded CDA file exists for document " + document.getLocalDocumentId() + ", " + document.getDocumentId());
        if (downloadedFile.exists())
        {
            logger.info("Will delete the downloaded CDA file for document " + document.getLocalDocumentId() + ", " + document.getDocumentId());
            // The result of delete is not checked.
            downloadedFile.delete();
        }
    }

    @Override
    public DocumentDataInputStream getCDADataInputStream(Document document)
    {
        // Checked first so prepare is never attempted for a missing file; null means either no
        // file or a failed prepare.
        if (!this.haveCDAForDocument(document))
        {
            return null;
        }

        DocumentDataInputStreamPrepare cdaFileStream =
                InternalDependencyInjectionDelegate.getInternalDocumentDataComponent().cdaDataInputStream();
        boolean prepared = cdaFileStream.prepare(document, DependencyInjectionDelegate.getDocumentDataComponent().
                documentDataFileHelper().getDocumentFileSaviour());
        if (!prepared)
        {
            return null;
        }
        else
        {
            return cdaFileStream;
        }
    }

    @Override
    public DocumentDataOutputStream getCDADataOutputStream(Document document, DocumentDataFileType fileType)
    {
        DocumentDataOutputStreamPrepare cdaFileOutputStream =
                InternalDependencyInjectionDelegate.getInternalDocumentDataComponent().cdaDataOutputStream();
        // Null when prepare fails, so no stream is handed out without its target file.
        if (!cdaFileOutputStream.prepare(document, fileType, DependencyInjectionDelegate.getDocumentDataComponent().
                documentDataFileHelper().getDocumentFileSaviour()))
        {
            return null;
        }
        return cdaFileOutputStream;
    }

    @Override
    public Lock getCDAFileAccessLock()
    {
        return cdaFileLock;
    }

    @Override
    public String getCDAFileContent(Document document)
    {
        String cdaFileContent;
        DocumentDataInputStream cdaFileStream = this.getCDADataInputStream(document);
        if(cdaFileStream != null)
        {
            Long fileLength = cdaFileStream.getFileSize();
            ByteArrayOutputStream cdaContentBytes = new ByteArrayOutputStream();
            long chunkSize = 8192L;
            // Reads in 8192-byte chunks and shortens only the last one: for 20000 bytes it reads
            // 8192, 8192 and then 3616, after which lengthRead reaches 20000 and the loop ends; a
            // size of 0 gives an empty string.
            for (long lengthRead = 0L; lengthRead < fileLength; lengthRead += chunkSize)
            {
                if (lengthRead + chunkSize > fileLength)
                {
                    chunkSize = fileLength - lengthRead;
                }

                byte[] data = cdaFileStream.read(chunkSize);
                cdaContentBytes.write(data, 0, data.length);
            }
            // Decode once so that characters split across chunks stay intact
            cdaFileContent = new String(cdaContentBytes.toByteArray(), Charset.forName("UTF-8"));

            return cdaFileContent;
        }

        return null;
    }

    @Override
    public boolean haveCDAForDocument(Document document)
    {
        String cdaFilePath = DependencyInjectionDelegate.getDocumentDataComponent().localCDAStorage().
                getCDAPathForDocument(document);

        // A null path means no storage for the current user, which is reported as having no CDA.
        if (cdaFilePath == null)
        {
            return false;
        }
        File cdaFile = new File(cdaFilePath);
        // isFile is false both when nothing exists at the path and when a directory is there.
        return cdaFile.isFile();
    }

    @Override
    public boolean replaceCDAFileWithFileAtPath(Document document, String filePath)
    {
        boolean success = false;

        File newFile = new File(filePath);
        // A missing source file returns false without taking the lock or touching the current
        // file.
        if (newFile.exists())
        {
            LocalCDAStorageLocationProvider cdaLocationProvider = DependencyInjectionDelegate.getDocumentDataComponent().
                    localCDAStorage();

            File cdaFile = null;
            File tempFile = null;

            Lock cdaFileLock = this.getCDAFileAccessLock();
            cdaFileLock.lock();
            try
            {
                // If this path is null, new File throws NullPointerException, which the catch
                // below logs; cdaFile is still null then, so no restore is tried and false is
                // returned.
                String cdaFilePath = cdaLocationProvider.getCDAPathForDocument(document);
                cdaFile = new File(cdaFilePath);

                String tempFilePath = cdaLocationProvider.getTempCDAPathForDocument(document);

                // The current file is kept under the temp name until the new file is in place, so
                // a failed move can put it back.
                if (cdaFile.exists())
                {
                    logger.info("Will move the current file to a temp file for document "
                            + document.getLocalDocumentId() + ", " + document.getDocumentId());
                    tempFile = new File(tempFilePath);
                    if (!cdaFile.renameTo(tempFile))
                    {
                        logger.error("Couldn't move the current file to a temp file for document "
                                + document.getLocalDocumentId() + ", " + document.getDocumentId());
                        tempFile = null;
                        // The finally block still runs and releases the lock; tempFile is null, so
                        // nothing is deleted.
                        return false;
                    }
                    logger.info("Will delete the current file for document " + document.getLocalDocumentId() + ", "
                            + document.getDocumentId());
                    // After a successful rename nothing is normally left at the current path; this
                    // removes anything that is.
                    cdaFile.delete();
                }
                logger.info("Will move the new file to current file for document" + document.getLocalDocumentId()
                        + ", " + document.getDocumentId());
                // This rename alone decides the result, and for a document with no current file it
                // is the only step.
                success = newFile.renameTo(cdaFile);
                if (!success)
                {
                    logger.error("Couldn't replace current file. Will restore for document " + document.getLocalDocumentId() +
                            ", " + document.getDocumentId());
                    if (tempFile != null && tempFile.exists())
                    {
                        tempFile.renameTo(cdaFile);
                        // The temp file is left alone once it was moved back
                        tempFile = null;
                    }
                }
            }
            catch (Exception exception)
            {
                logger.error("Couldn't replace current file. Will restore the original for document "
                        + document.getLocalDocumentId() + ", " + document.getDocumentId(), exception);
                // Restores only when the old file had been moved aside: any partial current file
                // is removed and the temp file is renamed back, after which it no longer exists
                // and the finally block leaves it alone.
                if (cdaFile != null && tempFile != null && tempFile.exists())
                {
                    if (cdaFile.exists())
                    {
                        cdaFile.delete();
                    }
                    tempFile.renameTo(cdaFile);
                }
            }
            finally
            {
                // Runs before the lock is released and removes the kept old file once the new file
                // is in place.
                if (tempFile != null && tempFile.exists())
                {
                    logger.info("Will delete the temp file for document" + document.getLocalDocumentId() +
                            ", " + document.getDocumentId());
                    tempFile.delete();
                }
                cdaFileLock.unlock();
            }
        }

        return success;
    }

    @Override
    public void updateToDownloadedCDAFile(Document document) throws FileNotFoundException
    {
        LocalCDAStorageLocationProvider cdaLocationProvider = DependencyInjectionDelegate.getDocumentDataComponent().
                localCDAStorage();
        // Null when the user has no local storage path; the exception message then carries the
        // current user from the login manager.
        String downloadedFilePath = cdaLocationProvider.getDownloadedCDAPathForDocument(document);
        if(downloadedFilePath == null)
        {
            throw new FileNotFoundException("the user path is null , may be becuase of user object:"
                    + DependencyInjectionDelegate.getDataAccessComponent().loginManager().getCurrentUser());
        }

        File downloadedFile = new File(downloadedFilePath);
        logger.info("Checking if a downloaded CDA file exists for document " + document.getLocalDocumentId() + ", "
                + document.getDocumentId());

        // Without a downloaded copy nothing changes, and the stored length is not updated.
        if (downloadedFile.exists())
        {
            logger.info("A downloaded CDA file exists for document " + document.getLocalDocumentId() + ", "
                    + document.getDocumentId());

            // A failed swap discards the downloaded copy, so a later call finds nothing to swap
            // in.
            if (!this.replaceCDAFileWithFileAtPath(document, downloadedFilePath))
            {
                // If we couldn't replace the CDA file, delete the downloaded file.
                if (downloadedFile.exists())
                {
                    downloadedFile.delete();
                }
            }

            // Runs after both success and failure, so the stored length matches whichever file now
            // sits at the current path.
            String cdaFilePath = cdaLocationProvider.getCDAPathForDocument(document);
            File cdaFile = new File(cdaFilePath);
            if (cdaFile.isFile())
            {
                long fileLength = cdaFile.length();
                logger.debug("setting cda file size to;" + fileLength);
                DocumentUpdater updateDocument = DependencyInjectionDelegate.getDataAccessComponent().documentUpdater();
                updateDocument.prepare(document);
                // The long file length is narrowed to int for the stored CDA length.
                updateDocument.setCdaLength((int) fileLength);
                DependencyInjectionDelegate.getDataAccessComponent().documentManager().updateDocument(updateDocument);
            }
        }
    }
}
