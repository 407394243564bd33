/*
 * Manages a document's locally stored audio files. It joins or converts encrypted audio into
 * encrypted ES output, deletes listed, invalid or temporary files, moves a new file into the
 * document's current audio path with a backup-and-restore step, and hands out prepared document
 * data streams. File paths come from the localAudioStorage provider, and the key and
 * initialization vector come from the document file saviour pair; both are fetched through
 * DependencyInjectionDelegate on each call. One static ReentrantLock is shared by every instance:
 * the conversion, bulk deletion, temp deletion and replacement methods hold it while they touch
 * files, and callers can take the same lock through getAudioFileAccessLock. Because the lock is
 * reentrant, a thread that already holds it can still call these methods.
 */
package com.talmezo.fluencyflex.document_data.audio;

import android.text.TextUtils;
import android.util.Pair;

import com.jalmevan.xcalibur.audio.EditableAudioStream;
import com.jalmevan.xcalibur.audio.WavStream2SampleStream;
import com.jalmevan.xcalibur.base.IInputStream;
import com.jalmevan.xcalibur.base.IOutputStream;
import com.talmezo.cds.capture.CaptureSampleConfigFactory;
import com.talmezo.cds.capture.ICaptureSampleConfig;
import com.talmezo.cds.cdslib.EncryptedFileInputStream;
import com.talmezo.cds.cdslib.EncryptedFileOutputStream;
import com.talmezo.fluencyflex.DependencyInjectionDelegate;
import com.talmezo.fluencyflex.beans.Document;
import com.talmezo.fluencyflex.document_data.DocumentDataFileType;
import com.talmezo.fluencyflex.document_data.DocumentDataInputStream;
import com.talmezo.fluencyflex.document_data.DocumentDataOutputStream;
import com.talmezo.fluencyflex.document_data.audio.internal.InternalAudioFileHelper;
import com.talmezo.fluencyflex.document_data.internal.DocumentDataInputStreamPrepare;
import com.talmezo.fluencyflex.document_data.internal.DocumentDataOutputStreamPrepare;
import com.talmezo.fluencyflex.document_data.internal.InternalDependencyInjectionDelegate;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AudioFileHelperImpl implements InternalAudioFileHelper {
    private static final Logger logger = LoggerFactory.getLogger(AudioFileHelperImpl.class.getSimpleName());
    /**
     * Static, so one lock guards the audio files for all instances; every method here that takes
     * it releases it in a finally block.
     */
    private static final Lock audioFileLock = new ReentrantLock();
    /**
     * Chunk size in bytes for copying serialized audio into the encrypted output file; a read
     * shorter than this ends the copy loop.
     */
    private static final int MAX_BUFFER_SIZE = 20480;

    /**
     * Appends the audio of an encrypted WAV file to the audio of an encrypted ES file and writes
     * the result to outputFilePath, encrypted with the same key and IV. Returns the effective
     * duration of the combined stream. Everything runs under the shared audio file lock, and any
     * exception propagates after the finally block closes whatever is still open and unlocks.
     */
    @Override
    public int concatEsFileAndWavFile(String esFilePath, String wavFilePath, String outputFilePath) {
        // first is used as the encryption key and second as the initialization vector, both for
        // reading the two inputs and for writing the output.
        final Pair<String, String> saviour = DependencyInjectionDelegate.getDocumentDataComponent().documentDataFileHelper().getDocumentFileSaviour();
        final String key = saviour.first;
        final String initVector = saviour.second;
        EncryptedFileInputStream originWavFileStream = null;
        WavStream2SampleStream originWavStream = null;
        EditableAudioStream audioStreamToConcatTo = null;
        EditableAudioStream audioStreamToCopyFrom = null;
        EncryptedFileInputStream esFileInputStream = null;
        IInputStream audioStream = null;
        IInputStream wavFileToCopyStream = null;
        IOutputStream finalFileOS = null;
        int finalLength = 0;

        // Taken before any file is opened, so no other method that uses this lock, such as the
        // deletions, can run on these files while they are read and written.
        final Lock fileDeletionLock = getAudioFileAccessLock();
        fileDeletionLock.lock();
        try {
            final ICaptureSampleConfig sampleConfig = CaptureSampleConfigFactory.constructDefaultCaptureSampleConfig();
            // Empty target stream at the default capture sample rate; both inputs are appended to
            // it in turn.
            audioStreamToConcatTo = new EditableAudioStream(sampleConfig.getSampleRate());
            esFileInputStream = new EncryptedFileInputStream(esFilePath, key, initVector);
            audioStreamToCopyFrom = new EditableAudioStream(sampleConfig.getSampleRate(), esFileInputStream, true, false);
            // Each sub-stream read from the ES file is appended to the target in index order.
            for (int i = 0; i < audioStreamToCopyFrom.getStreamN(); ++i) {
                audioStreamToConcatTo.addAudioStream(audioStreamToCopyFrom.getStream(i), 0, (short) 1);
                logger.info("Final length is " + audioStreamToConcatTo.getDuration());
            }
            audioStreamToCopyFrom.close();
            // Each resource is set to null right after it is closed, so the finally block does not
            // close it a second time.
            audioStreamToCopyFrom = null;

            esFileInputStream.close();
            esFileInputStream = null;
            originWavFileStream = new EncryptedFileInputStream(wavFilePath, key, initVector);
            // Decodes the decrypted WAV bytes into a sample stream, which is then loaded into a
            // fresh editable stream and serialized with toInputStream.
            originWavStream = WavStream2SampleStream.construct(originWavFileStream, 0);
            audioStreamToCopyFrom = new EditableAudioStream(sampleConfig.getSampleRate());
            audioStreamToCopyFrom.addAudioStream(originWavStream, 0, (short) 0);
            audioStreamToCopyFrom.close();

            audioStream = audioStreamToCopyFrom.toInputStream((short) 1000);
            originWavFileStream.close();
            originWavFileStream = null;
            originWavStream = null;

            // The serialized WAV audio is read back as an editable stream so that it can be
            // appended sub-stream by sub-stream, the same way as the ES file above.
            audioStreamToCopyFrom = new EditableAudioStream(sampleConfig.getSampleRate(), audioStream, true, false);
            for (int i = 0; i < audioStreamToCopyFrom.getStreamN(); ++i) {
                audioStreamToConcatTo.addAudioStream(audioStreamToCopyFrom.getStream(i), 0, (short) 1);
                logger.info("Final wave length is " + audioStreamToConcatTo.getDuration());
            }
            audioStreamToCopyFrom.close();
            audioStreamToCopyFrom = null;
            audioStream.close();
            audioStream = null;

            // Read before the target is closed and serialized; this is the value the method
            // returns.
            finalLength = audioStreamToConcatTo.getEffectiveDuration();
            audioStreamToConcatTo.close();
            wavFileToCopyStream = audioStreamToConcatTo.toInputStream((short) 1001);
            audioStreamToConcatTo = null;
            finalFileOS = new EncryptedFileOutputStream(outputFilePath, key, initVector);

            // Copies in chunks of at most MAX_BUFFER_SIZE bytes and stops at the first shorter
            // read. For 45000 bytes the reads give 20480, 20480 and 4040, and the third ends the
            // loop. For exactly 40960 bytes, a third read is needed before a shorter chunk
            // appears.
            byte[] buffer;
            do {
                buffer = wavFileToCopyStream.read(MAX_BUFFER_SIZE);
                finalFileOS.write(buffer);
            } while (buffer.length >= MAX_BUFFER_SIZE);
            finalFileOS.flush();
            finalFileOS.close();
            finalFileOS = null;
            wavFileToCopyStream.close();
            wavFileToCopyStream = null;
        } finally {
            // Closes whatever an exception left open; the nested finally releases the lock even if
            // one of these close calls throws.
            try {
                if (null != finalFileOS) {
                    finalFileOS.close();
                }
                if (null != wavFileToCopyStream) {
                    wavFileToCopyStream.close();
                }
                if (null != audioStreamToCopyFrom) {
                    audioStreamToCopyFrom.close();
                }
                if (null != audioStream) {
                    audioStream.close();
                }
                if (null != originWavFileStream) {
                    originWavFileStream.close();
                }
                if (null != esFileInputStream) {
                    esFileInputStream.close();
                }
                if (null != audioStreamToConcatTo) {
                    audioStreamToConcatTo.close();
                }
            } finally {
                fileDeletionLock.unlock();
            }
        }

        // Reached only after a complete copy; a failure propagates as an exception instead of
        // returning 0.
        return finalLength;
    }

    /**
     * Decrypts a WAV file, loads it into an editable audio stream at the default sample rate, and
     * writes that stream's serialized form to outputPath, encrypted with the document key and IV.
     * Returns the duration from getDuration, where concatEsFileAndWavFile uses
     * getEffectiveDuration. Runs under the shared audio file lock.
     */
    @Override
    public int convertWavFileToESFile(String wavFilePath, String outputPath) {
        final Pair<String, String> saviour = DependencyInjectionDelegate.getDocumentDataComponent().documentDataFileHelper().getDocumentFileSaviour();
        final String key = saviour.first;
        final String initVector = saviour.second;
        EncryptedFileInputStream originWavFileStream = null;
        WavStream2SampleStream originWavStream = null;
        EditableAudioStream audioStreamToConcatTo = null;
        IInputStream wavFileToCopyStream = null;
        IOutputStream finalFileOS = null;
        int finalLength = 0;

        final Lock fileDeletionLock = getAudioFileAccessLock();
        fileDeletionLock.lock();
        try {
            final ICaptureSampleConfig sampleConfig = CaptureSampleConfigFactory.constructDefaultCaptureSampleConfig();
            originWavFileStream = new EncryptedFileInputStream(wavFilePath, key, initVector);
            originWavStream = WavStream2SampleStream.construct(originWavFileStream, 0);
            audioStreamToConcatTo = new EditableAudioStream(sampleConfig.getSampleRate());
            audioStreamToConcatTo.addAudioStream(originWavStream, 0, (short) 0);
            // Read while the stream is still open, before close() and toInputStream.
            finalLength = audioStreamToConcatTo.getDuration();

            audioStreamToConcatTo.close();
            // Serialized with the same argument, 1001, as the combined output in
            // concatEsFileAndWavFile.
            wavFileToCopyStream = audioStreamToConcatTo.toInputStream((short) 1001);
            audioStreamToConcatTo = null;
            originWavFileStream.close();
            originWavFileStream = null;
            originWavStream = null;

            finalFileOS = new EncryptedFileOutputStream(outputPath, key, initVector);

            byte[] buffer;
            // Same copy loop as in concatEsFileAndWavFile: it stops at the first read shorter than
            // MAX_BUFFER_SIZE.
            do {
                buffer = wavFileToCopyStream.read(MAX_BUFFER_SIZE);
                finalFileOS.write(buffer);
            } while (buffer.length >= MAX_BUFFER_SIZE);
            finalFileOS.flush();
            finalFileOS.close();
            finalFileOS = null;
            wavFileToCopyStream.close();
            wavFileToCopyStream = null;
        } finally {
            // Closes whatever an exception left open, then releases the lock in the nested
            // finally.
            try {
                if (null != finalFileOS) {
                    finalFileOS.close();
                }
                if (null != wavFileToCopyStream) {
                    wavFileToCopyStream.close();
                }
                if (null != originWavFileStream) {
                    originWavFileStream.close();
                }
                if (null != audioStreamToConcatTo) {
                    audioStreamToConcatTo.close();
                }
            } finally {
                fileDeletionLock.unlock();
            }
        }

        return finalLength;
    }

    /**
     * Deletes every file the storage provider lists for the document. A null or empty list returns
     * without logging or locking. The delete results are ignored, so a file that cannot be deleted
     * is skipped without notice.
     */
    @Override
    public void deleteAudioFilesForDocument(Document document) {
        final File[] files = DependencyInjectionDelegate.getDocumentDataComponent().localAudioStorage().getListOfFilesForDocument(document);
        if (null != files && files.length > 0) {
            logger.info("Will delete audio files for " + document.getDocumentId() + ", local " + document.getLocalDocumentId());
            final Lock fileDeletionLock = getAudioFileAccessLock();
            fileDeletionLock.lock();
            try {
                for (final File file : files) {
                    file.delete();
                }
            } finally {
                fileDeletionLock.unlock();
            }
        }
    }

    /**
     * Deletes the document's downloaded audio file if it exists. Unlike the other deletions, it
     * does not take the audio file lock, and new File throws NullPointerException if the provider
     * returns a null path.
     */
    @Override
    public void deleteDownloadedAudioFile(Document document) {
        final String downloadedFilePath = DependencyInjectionDelegate.getDocumentDataComponent().localAudioStorage().getDownloadedAudioPathForDocument(document);
        final File downloadedFile = new File(downloadedFilePath);
        logger.info("Checking if a downloaded audio file exists for document " + document.getLocalDocumentId() + ", " + document.getDocumentId());

        if (downloadedFile.exists()) {
            logger.info("Will delete the downloaded audio file for document " + document.getLocalDocumentId() + ", " + document.getDocumentId());
            downloadedFile.delete();
        }
    }

    /**
     * Deletes, under the lock, each listed file whose length is at most 8 bytes, the size treated
     * here as too short for an ES file. A 0-byte or 8-byte file is deleted; a 9-byte file is kept.
     */
    @Override
    public void deleteInvalidAudioFiles(Document document) {
        final File[] files = DependencyInjectionDelegate.getDocumentDataComponent().localAudioStorage().getListOfFilesForDocument(document);
        if (null != files && files.length > 0) {
            final Lock fileDeletionLock = getAudioFileAccessLock();
            fileDeletionLock.lock();
            try {
                for (File file : files) {
                    if (file.length() <= 8L) {
                        logger.info("File " + file.getName() + " has a length shorter than a valid ES file. Will delete");
                        file.delete();
                    }
                }
            } finally {
                fileDeletionLock.unlock();
            }
        }
    }

    @Override
    public void deleteTempAudioFiles(Document document, final String key) {
        // The lock is taken before the paths are looked up. Each of the two paths is skipped when
        // it is null or names no existing file.
        final Lock fileDeletionLock = getAudioFileAccessLock();
        fileDeletionLock.lock();
        try {
            final LocalAudioStorageLocationProvider localAudioStorage = DependencyInjectionDelegate.getDocumentDataComponent().localAudioStorage();
            final String tempFilePath = localAudioStorage.getTempAudioPathForDocument(document);

            File tempFile;
            if (null != tempFilePath) {
                tempFile = new File(tempFilePath);
                if (tempFile.exists()) {
                    logger.info("Will delete " + tempFilePath);
                    tempFile.delete();
                }
            }

            // The session file path also depends on key, so only the session file for that key is
            // removed.
            final String tempSessionFilePath = localAudioStorage.getSessionAudioPathForDocument(document, key);
            if (null != tempSessionFilePath) {
                tempFile = new File(tempSessionFilePath);
                if (tempFile.exists()) {
                    logger.info("Will delete " + tempSessionFilePath);
                    tempFile.delete();
                }
            }
        } finally {
            fileDeletionLock.unlock();
        }
    }

    /**
     * Returns the prepared input stream only when a current audio file exists and prepare succeeds
     * with the document key pair; otherwise it returns null.
     */
    @Override
    public DocumentDataInputStream getAudioDataInputStream(Document document) {
        if (haveAudioForDocument(document)) {
            final DocumentDataInputStreamPrepare internalAudioInputStream = InternalDependencyInjectionDelegate.getInternalDocumentDataComponent().audioDataInputStream();
            if (internalAudioInputStream.prepare(document, DependencyInjectionDelegate.getDocumentDataComponent().documentDataFileHelper().getDocumentFileSaviour())) {
                return internalAudioInputStream;
            }
        }

        return null;
    }

    /**
     * Prepares the output stream for the Downloaded file type and returns it whatever prepare
     * reports, since that result is not checked.
     */
    @Override
    public DocumentDataOutputStream getAudioDataOutputStream(Document document) {
        final DocumentDataOutputStreamPrepare internalAudioOutputStream = InternalDependencyInjectionDelegate.getInternalDocumentDataComponent().audioDataOutputStream();
        internalAudioOutputStream.prepare(document, DocumentDataFileType.Downloaded, DependencyInjectionDelegate.getDocumentDataComponent().documentDataFileHelper().getDocumentFileSaviour());
        return internalAudioOutputStream;
    }

    /**
     * Returns the static lock shared by all instances. Callers that lock it must unlock it on the
     * same thread, as ReentrantLock requires.
     */
    @Override
    public Lock getAudioFileAccessLock() {
        return audioFileLock;
    }

    /**
     * Finds a leftover audio file of the document that is not its current, downloaded or temp
     * file, and returns the absolute path of the oldest candidate, or an empty string when there
     * is none. When the current file exists, only files modified after it count as candidates;
     * otherwise every other listed file does.
     */
    @Override
    public String getPossibleRecoverableAudioFilePath(Document document) {
        final LocalAudioStorageLocationProvider localAudioStorageLocationProvider = DependencyInjectionDelegate.getDocumentDataComponent().localAudioStorage();
        final File[] files = localAudioStorageLocationProvider.getListOfFilesForDocument(document);
        if (null != files && files.length > 0) {
            final ArrayList<File> filteredFiles = new ArrayList<>();
            final String currentFilePath = localAudioStorageLocationProvider.getAudioPathForDocument(document);
            // A null or empty path gives a null File, which no listed file equals, so that
            // category excludes nothing.
            final File currentFile = TextUtils.isEmpty(currentFilePath) ? null : new File(currentFilePath);
            final String downloadedFilePath = localAudioStorageLocationProvider.getDownloadedAudioPathForDocument(document);
            final File downloadedFile = TextUtils.isEmpty(downloadedFilePath) ? null : new File(downloadedFilePath);
            final String tempFilePath = localAudioStorageLocationProvider.getTempAudioPathForDocument(document);
            final File tempFile = TextUtils.isEmpty(tempFilePath) ? null : new File(tempFilePath);

            for (final File file : files) {
                // File.equals compares pathnames, so a listed file is excluded only if its path
                // matches one of the three exactly.
                if (!file.equals(currentFile) && !file.equals(downloadedFile) && !file.equals(tempFile)) {
                    if (null != currentFile && currentFile.exists()) {
                        // Example: with the current file modified at 100 ms, files at 150 and 120
                        // are kept and a file at 90 is dropped.
                        if (file.lastModified() > currentFile.lastModified()) {
                            filteredFiles.add(file);
                        }
                    } else {
                        filteredFiles.add(file);
                    }
                }
            }

            // Sorts ascending by lastModified. In the example above the order becomes 120, 150, so
            // the file at 120, the oldest candidate, is returned.
            if (filteredFiles.size() > 1) {
                Collections.sort(filteredFiles, new Comparator<File>() {
                    @Override
                    public int compare(File lhs, File rhs) {
                        final long lhsLastModified = lhs.lastModified();
                        final long rhsLastModified = rhs.lastModified();
                        if (lhsLastModified > rhsLastModified) {
                            return 1;
                        } else if (lhsLastModified < rhsLastModified) {
                            return -1;
                        } else {
                            return 0;
                        }
                    }
                });
            }

            if (filteredFiles.size() > 0) {
                return filteredFiles.get(0).getAbsolutePath();
            }
        }
        return "";
    }

    /**
     * True only when the provider gives a non-null path and that path is an existing regular file;
     * a directory at the path gives false.
     */
    @Override
    public boolean haveAudioForDocument(Document document) {
        final String audioFilePath = DependencyInjectionDelegate.getDocumentDataComponent().localAudioStorage().getAudioPathForDocument(document);
        if (null == audioFilePath) {
            return false;
        } else {
            final File file = new File(audioFilePath);
            return file.isFile();
        }
    }

    /**
     * Moves the file at filePath into the document's current audio path under the lock, first
     * renaming any existing current file to the temp path as a backup. Returns true only when the
     * final rename succeeds; on any failure it tries to put the backup back and returns false. A
     * missing filePath returns false without locking.
     */
    @Override
    public boolean replaceAudioFileWithFileAtPath(Document document, String filePath) {
        final File newFile = new File(filePath);
        if (newFile.exists()) {
            final LocalAudioStorageLocationProvider localAudioStorageLocationProvider = DependencyInjectionDelegate.getDocumentDataComponent().localAudioStorage();
            final Lock fileAccessLock = getAudioFileAccessLock();
            fileAccessLock.lock();
            File currentFile = null;
            File tempFile = null;
            try {
                String currentAudioFilePath = localAudioStorageLocationProvider.getAudioPathForDocument(document);
                // A null current path makes new File throw NullPointerException, which the catch
                // below turns into a false result with nothing to restore.
                currentFile = new File(currentAudioFilePath);
                String tempAudioFilePath = localAudioStorageLocationProvider.getTempAudioPathForDocument(document);

                if (currentFile.exists()) {
                    logger.info("Will move the current file to a temp file for document " + document.getLocalDocumentId() + ", " + document.getDocumentId());
                    tempFile = new File(tempAudioFilePath);

                    // When the backup rename fails, tempFile is cleared so no restore or cleanup
                    // is tried later. The code then goes on to rename the new file to the current
                    // path while the old file is still there.
                    if (currentFile.renameTo(tempFile)) {
                        logger.info("Will delete the current file for document " + document.getLocalDocumentId() + ", " + document.getDocumentId());
                        // After a successful rename currentFile names no existing file, so this
                        // delete normally has nothing to remove.
                        currentFile.delete();
                    } else {
                        tempFile = null;
                    }
                }

                logger.info("Will move the new file to current file for document" + document.getLocalDocumentId() + ", " + document.getDocumentId());

                // On success the finally block still runs before the return, deleting the backup
                // and unlocking.
                if (newFile.renameTo(currentFile)) {
                    return true;
                }

                logger.error("Couldn't replace current file. Will restore for document " + document.getLocalDocumentId() + ", " + document.getDocumentId());

                if (null != tempFile && tempFile.exists()) {
                    tempFile.renameTo(currentFile);
                }
                // The temp file has been used for the restore, so it must not be deleted below
                tempFile = null;
            } catch (Exception e) {
                logger.error("Couldn't replace current file. Will restore the original for document " + document.getLocalDocumentId() + ", " + document.getDocumentId(), e);
                // Restores only when a backup was made. Any partly moved current file is deleted
                // and the backup is renamed back, after which tempFile no longer exists, so the
                // finally block leaves it alone.
                if (null != currentFile && null != tempFile && tempFile.exists()) {
                    if (currentFile.exists()) {
                        currentFile.delete();
                    }
                    tempFile.renameTo(currentFile);
                }
            } finally {
                // On success this deletes the backup. After a failed rename tempFile is null, so
                // the restored file is kept. This runs before the lock is released.
                if (null != tempFile && tempFile.exists()) {
                    logger.info("Will delete the temp file for document" + document.getLocalDocumentId() + ", " + document.getDocumentId());
                    tempFile.delete();
                }
                fileAccessLock.unlock();
            }
        } else {
            logger.error("File doesn't exist: " + filePath);
        }
        return false;
    }

    /**
     * If a downloaded audio file exists, makes it the document's current audio file. If the
     * replacement fails and the downloaded file is still there, it is deleted; on success the
     * rename has already moved it away.
     */
    @Override
    public void updateToDownloadedAudioFile(Document document) {
        final String downloadedFilePath = DependencyInjectionDelegate.getDocumentDataComponent().localAudioStorage().getDownloadedAudioPathForDocument(document);
        final File downloadedFile = new File(downloadedFilePath);
        logger.info("Checking if a downloaded audio file exists for document " + document.getLocalDocumentId() + ", " + document.getDocumentId());

        if (downloadedFile.exists()) {
            logger.info("A downloaded audio file exists for document " + document.getLocalDocumentId() + ", " + document.getDocumentId());
            if (!replaceAudioFileWithFileAtPath(document, downloadedFilePath)) {
                if (downloadedFile.exists()) {
                    downloadedFile.delete();
                }
            }
        }
    }
}
