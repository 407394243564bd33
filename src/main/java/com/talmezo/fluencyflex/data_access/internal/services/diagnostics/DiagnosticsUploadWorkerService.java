/*
 * Builds an encrypted zip of local audio recordings, log files and a generated text entry, uploads
 * it in chunks, has the server check and complete it, and then opens a service desk issue. Intents
 * arrive in onHandleWork and are handed to a single static RequestObservable, whose relay feeds
 * upload requests to one subscriber set up by work_on_tasks on a background HandlerThread, so
 * uploads are processed one at a time. Each step saves a new copy of the upload with its stage,
 * and any failure schedules the same request to run again sixty seconds later. A null item on the
 * relay shuts the worker down, which happens once the shared metadata set is empty.
 */
package com.talmezo.fluencyflex.data_access.internal.services.diagnostics;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;
import android.util.Pair;

import androidx.core.app.JobIntentService;

import com.google.common.io.BaseEncoding;
import com.talmezo.fluencyflex.DependencyInjectionDelegate;
import com.talmezo.fluencyflex.beans.DiagnosticsUpload;
import com.talmezo.fluencyflex.beans.DiagnosticsUploadStage;
import com.talmezo.fluencyflex.beans.Document;
import com.talmezo.fluencyflex.beans.JobWorkflowState;
import com.talmezo.fluencyflex.data_access.PreferenceManager;
import com.talmezo.fluencyflex.data_access.internal.InternalDependencyInjectionDelegate;
import com.talmezo.fluencyflex.data_access.internal.services.util.FileTransferValidator;
import com.talmezo.fluencyflex.data_access.internal.services.util.FileUploader;
import com.talmezo.fluencyflex.data_access.internal.web_services.InitiateDiagnosticReportService;
import com.talmezo.fluencyflex.data_access.internal.web_services.beans.DiagnosticsUploadMetadata;
import com.talmezo.fluencyflex.data_access.local_storage.LocalStorageLocationProvider;
import com.talmezo.fluencyflex.document_data.DocumentDataInputStream;
import com.talmezo.fluencyflex.gui.common.CreateServiceDeskIssue;

import net.lingala.zip4j.io.ZipOutputStream;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.util.Zip4jConstants;

import rx.Observable;
import rx.Subscription;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.functions.Func0;
import rx.schedulers.Schedulers;
import rx.android.schedulers.HandlerScheduler;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import org.apache.commons.io.FileUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A JobIntentService whose static relay, metadata set and subscription outlive a single work item,
 * so a worker started by one intent keeps serving uploads enqueued by later intents.
 */
public class DiagnosticsUploadWorkerService extends JobIntentService {

    private static final Logger logger = LoggerFactory.getLogger(DiagnosticsUploadWorkerService
            .class.getSimpleName());
    /**
     * One instance shared by every service instance; it owns the relay that carries requests to
     * the worker.
     */
    private static final RequestObservable requestObservable =
            new RequestObservable();
    /**
     * Holds transfer metadata for each upload in progress; the worker removes an entry when its
     * upload finishes and stops the service once the set is empty.
     */
    private static final Set<DiagnosticsUploadMetadata> uploadMetadataList = Collections
            .synchronizedSet(new HashSet<DiagnosticsUploadMetadata>());
    /**
     * Static so the worker callback can unsubscribe itself when it receives the null stop signal.
     */
    private static Subscription subscription;
    /**
     * Recreated by each call to work_on_tasks; its looper runs every upload step, so only one
     * upload is handled at a time.
     */
    private HandlerThread workerThread;
    private String hexdata = "";

    /**
     * Removes and then re-adds, because a HashSet add keeps an existing equal element; this way
     * the newest instance, which may carry a transfer token and block size, replaces any older
     * equal one.
     */
    private static void addMetadataToList(DiagnosticsUploadMetadata metadata) {
        uploadMetadataList.remove(metadata);
        uploadMetadataList.add(metadata);
    }

    /**
     * Returns the number of bytes put into the archive, or 0 on failure, which the worker treats
     * as a failed payload. When an archive of nonzero length already exists, its file length on
     * disk is returned instead. In every other case the value is the sum of the uncompressed entry
     * bytes, for example 1000 + 500 for two log files plus the length of the generated text entry.
     */
    private long createDiagnosticsPayload(DiagnosticsUpload upload) {
        long diagnosticsPayloadSize = 0;
        LocalStorageLocationProvider localStorageLocationProvider =
                DependencyInjectionDelegate.getDataAccessComponent().getLocalStorageLocationProvider();
        String diagnosticsFilePath = InternalDependencyInjectionDelegate
                .getInternalDataAccessComponent().diagnosticsLocalStorage().getDiagnosticsFilePath(upload);
        logger.debug("diagnostic upload path:" + diagnosticsFilePath);
        // An archive left by a failed creation attempt is never reused, even if it is not empty;
        // in that case the archive is always rebuilt.
        if (upload.getUploadStage() != DiagnosticsUploadStage.UploadFailedCreatingArchive) {
            File file = new File(diagnosticsFilePath);
            if (file.exists() && file.isFile() && file.length() > 0) {
                return file.length();
            }
        }

        ZipOutputStream zipOutputStream = null;
        try {
            // Opened with append set to false, so any partial archive at the same path is
            // truncated before new entries are written.
            FileOutputStream diagnosticsTarBufferStream = new FileOutputStream
                    (diagnosticsFilePath, false);
            zipOutputStream = new ZipOutputStream(diagnosticsTarBufferStream);

            // Add the audio files of the local documents
            String audioStoragePath =
                    DependencyInjectionDelegate.getDocumentDataComponent().localAudioStorage()
                            .getAudioStoragePath();
            if (audioStoragePath != null) {
                File audioStorageDirectory = new File(audioStoragePath);
                if (audioStorageDirectory.isDirectory()) {
                    // Lists every file under the audio directory recursively, with no extension
                    // filter.
                    Iterator<File> fileIterator = FileUtils.listFiles(audioStorageDirectory,
                            (String[]) null, true).iterator();
                    while (fileIterator.hasNext()) {
                        File next = fileIterator.next();
                        // Failures are caught per file, so one unreadable recording or missing
                        // document only drops that entry and the loop goes on with the rest.
                        try {
                            //get the document from the local storage
                            Document document =
                                    DependencyInjectionDelegate.getDataAccessComponent()
                                            .documentManager()
                                            .getDocument(next.getName().replace
                                                    (".es", ""));
                            // The document id comes from the file name with every ".es" removed,
                            // so "abc.es" looks up the document "abc".
                            logger.info("Adding file entry to zip:" + next.getName());
                            logger.debug("document object:" + document);
                            // Recordings whose document is missing, awaiting signature or back
                            // from recognition are left out of the archive.
                            if (document!=null && document.getJobWorkflowState()!=
                                    JobWorkflowState.AWAITING_SIGNATURE &&
                                    document.getJobWorkflowState()!=JobWorkflowState.BACKFROMRECOG){
                                // The whole recording is read into memory at its reported size and
                                // written as one entry under the file's relative path.
                                DocumentDataInputStream audioStream =
                                        DependencyInjectionDelegate.getDocumentDataComponent().audioFileHelper()
                                                .getAudioDataInputStream(document);
                                try {
                                    diagnosticsPayloadSize +=
                                            writeToZipFile(zipOutputStream, next, audioStream.read(audioStream.getFileSize()));
                                } finally {
                                    // Close failures are only logged, so they cannot hide the
                                    // result of the write above or stop the loop.
                                    try {
                                        audioStream.close();
                                    } catch (Exception e) {
                                        logger.error("Error in closing audio stream", e);
                                    }
                                }
                            }else{
                                logger.info("ignoring the file:"+next.getName()+" as the document object is null");
                            }
                        } catch (Exception ex) {
                            logger.error("Error in getting audio stream", ex);
                        }
                    }
                }
            }
            logger.debug("adding the savior");

            // Add log files
            String logsPath = localStorageLocationProvider.getLocalStoragePathForLogs();
            logger.debug("logs path:" + logsPath);
            if (logsPath != null) {
                File logStorageDirectory = new File(logsPath);
                if (logStorageDirectory.isDirectory()) {
                    // Log files are streamed from disk, unlike the audio, and any IOException here
                    // aborts the whole archive with a result of 0.
                    Iterator<File> fileIterator = FileUtils.listFiles(logStorageDirectory,
                            (String[]) null, true).iterator();
                    while (fileIterator.hasNext()) {
                        File next = fileIterator.next();
                        logger.debug("taking the log file:" + next.getAbsolutePath());
                        diagnosticsPayloadSize += writeToZipFile(zipOutputStream, next);
                    }
                }
            }
            logger.debug("going to write the logs to a file");
            // This entry has its own catch, so a failure here keeps the audio and log entries
            // already written and their byte count.
            try {
                diagnosticsPayloadSize += writeAudioSaviorToZipFile(zipOutputStream);
            } catch (Exception e) {
                logger.error("Exception at writeAudioSaviorToZipFile", e);
            }
            logger.debug("total :" + diagnosticsPayloadSize);
            zipOutputStream.flush();
        } catch (FileNotFoundException e) {
            // Each caught failure returns 0 so that the caller marks the upload as
            // UploadFailedCreatingArchive; the finally block still finishes and closes the stream.
            logger.error("Could not create diagnostics payload", e);
            return 0;
        } catch (IOException ioe) {
            logger.error("Error while creating diagnostics payload", ioe);
            return 0;
        } catch (ZipException ze) {
            logger.error("Error while zipping diagnostics payload", ze);
            return 0;
        } finally {
            // finish writes the zip central directory before close; each step has its own catch so
            // that a failure in finish does not skip close.
            if (zipOutputStream != null) {
                try {
                    zipOutputStream.finish();
                } catch (Exception e) {
                    logger.error("Error while closing the diagnostics payload zip file", e);
                }
                try {
                    zipOutputStream.close();
                } catch (Exception e) {
                    logger.error("Error while closing the diagnostics payload zip file", e);
                }
            }
            logger.debug("Done creating diagnostics payload");
        }
        return diagnosticsPayloadSize;
    }

    /**
     * Removes the local archive, both before a rebuild after a failed creation and after the
     * server confirms a completed upload.
     */
    private void deletedDiagnosticsPayload(DiagnosticsUpload upload) {
        InternalDependencyInjectionDelegate.getInternalDataAccessComponent()
                .diagnosticsLocalStorage().deleteDiagnosticsFile(upload);
    }

    /**
     * Used when the archive already exists or part of it has been uploaded; returns the file
     * length on disk, or 0 when the file is missing or is not a regular file, which the worker
     * then treats as a failed payload.
     */
    private long getDiagnosticsPayloadSize(DiagnosticsUpload upload) {

        String diagnosticsFilePath = InternalDependencyInjectionDelegate
                .getInternalDataAccessComponent().diagnosticsLocalStorage().getDiagnosticsFilePath(upload);
        File file = new File(diagnosticsFilePath);
        if (file.exists() && file.isFile()) {
            return file.length();
        }
        return 0;
    }

    /**
     * Matches on upload id, not on metadata equality, and returns null when no entry belongs to
     * this upload.
     */
    private static DiagnosticsUploadMetadata getMetadataFromList(DiagnosticsUpload upload) {
        // Iterating a synchronizedSet needs a manual lock on the set itself, otherwise a
        // concurrent add or remove could break the loop.
        synchronized (uploadMetadataList) {
            for (DiagnosticsUploadMetadata next : uploadMetadataList) {
                if (next.getUploadId().equals(upload.getUploadId())) {
                    return next;
                }
            }
        }
        return null;
    }

    /**
     * Builds the settings for one entry; a new object is made per entry because the entry name
     * differs each time.
     */
    private ZipParameters initZipParameters(String fileName) {

        // Zip entry settings shared by all diagnostics entries
        ZipParameters zipParameters = new ZipParameters();
        zipParameters.setCompressionMethod(Zip4jConstants.COMP_DEFLATE);
        zipParameters.setCompressionLevel(Zip4jConstants.DEFLATE_LEVEL_NORMAL);
        // Every entry is AES-256 encrypted with a password built from a fixed prefix and the
        // current user's username, so a user must be logged in when the archive is built.
        zipParameters.setEncryptFiles(true);
        // Tells zip4j that the entry data is written by the caller through the stream rather than
        // read by zip4j from a source file.
        zipParameters.setSourceExternalStream(true);
        zipParameters.setFileNameInZip(fileName);
        zipParameters.setPassword("diagnostics--" + DependencyInjectionDelegate.getDataAccessComponent
                ().loginManager().getCurrentUser().getUsername());
        zipParameters.setEncryptionMethod(Zip4jConstants.ENC_METHOD_AES);
        zipParameters.setAesKeyStrength(Zip4jConstants.AES_STRENGTH_256);
        return zipParameters;
    }

    /**
     * Builds and stores a new upload object instead of changing the given one, so callers must go
     * on with the returned instance. End date and progress are taken from the arguments, so
     * passing null clears earlier values; id, start date, trigger GUID, bytes uploaded, reason and
     * metadata are copied over.
     */
    private DiagnosticsUpload updateDiagnosticsUpload(DiagnosticsUpload upload, DiagnosticsUploadStage stage,
                                                      Date endDate, Integer progress, boolean updateObject) {
        logger.debug("updating diagnostic upload:" + upload);
        logger.debug("Diagnostic stage:" + stage);
        DiagnosticsUpload updatedUpload = null;
        // Carried over from the given upload, so a byte count set by the server check in the
        // worker survives each stage update.
        long bytesUploaded = upload.getBytesUploaded();
        updatedUpload = new DiagnosticsUpload(upload.getUploadId(), upload.getStartDate(), endDate,
                progress, stage, upload.getRemoteTriggerGUID().orNull(), bytesUploaded);
        updatedUpload.setReason(upload.getReason());
        updatedUpload.setMetadata(upload.getMetadata());
        InternalDependencyInjectionDelegate.getInternalDataAccessComponent()
                .diagnosticsManagerForWorkerService().updateDiagnosticsUploadRequest(updatedUpload, updateObject);
        return updatedUpload;
    }

    /**
     * Starts the HandlerThread and subscribes the single processing callback to the relay. Each
     * upload then moves through archive creation, getting a transfer token, chunked upload, server
     * validation, completion and clean-up. Every failure stores a failed stage and hands the
     * upload to repeat; a null item stops everything.
     */
    private void work_on_tasks() {

        logger.info("Starting the worker task");

        workerThread = new HandlerThread(DiagnosticsUploadWorkerService
                .class.getSimpleName() + "Worker",
                Process.THREAD_PRIORITY_BACKGROUND);

        workerThread.start();

        // The relay subscription happens on an io thread, while every item is delivered on the
        // worker looper, so the steps of one upload run in order and uploads never overlap.
        subscription = requestObservable.observeUploads()
                .subscribeOn(Schedulers.io())
                .observeOn(HandlerScheduler.from(new Handler(workerThread.getLooper())))
                .subscribe(new Action1<DiagnosticsUpload>() {
                    @Override
                    public void call(DiagnosticsUpload task) {

                        logger.debug("Observed " + task);

                        // A null item is the stop signal sent by RequestObservable.stop; the set
                        // is cleared and the subscription, the service and the worker thread are
                        // all shut down.
                        if (task == null) {

                            uploadMetadataList.clear();
                            logger.info("Will request to stop the service now");
                            subscription.unsubscribe();
                            stopSelf();
                            workerThread.quit();
                            return;
                        }

                        // Metadata already in the set wins over the copy on the task; otherwise
                        // the task's own metadata, or an empty placeholder holding only the upload
                        // id, is registered so the set is not empty while this upload runs.
                        DiagnosticsUploadMetadata metadata = getMetadataFromList(task);
                        if (metadata == null) {

                            if (task.getMetadata() != null) {
                                metadata = task.getMetadata();
                                addMetadataToList(metadata);
                            } else {
                                metadata = new DiagnosticsUploadMetadata(null, null, null, task.getUploadId());
                                addMetadataToList(metadata);
                            }
                        }

                        // When the task already has server metadata, the server is asked how many
                        // bytes it holds for this transfer token; a positive count replaces the
                        // local bytesUploaded.
                        if (task.getMetadata() != null) {
                            logger.info("Diag : Will check bytes on server - ");
                            int bytesOnServer = FileTransferValidator
                                    .performValidationForFile(InternalDependencyInjectionDelegate
                                            .getInternalDataAccessComponent().diagnosticsLocalStorage().
                                                    getDiagnosticsFilePath(task), metadata.getTransferToken())
                                    .getBytesOnServer();

                            if (bytesOnServer > 0) {
                                if (task.getBytesUploaded() != bytesOnServer) {
                                    task.setBytesUploaded(bytesOnServer);
                                }
                            }
                        }

                        long diagnosticsPayloadSize = 0;
                        // The archive is built only when the stage is before UploadCreatedArchive
                        // and nothing has been uploaded; for example, a task with bytesUploaded
                        // 4096 reuses the file on disk even if its stage is earlier.
                        if ((task.getUploadStage().getValue() < DiagnosticsUploadStage
                                .UploadCreatedArchive.getValue()) && task.getBytesUploaded() == 0) {

                            // A failed earlier attempt may leave a broken file, which is deleted
                            // so the rebuild starts from nothing.
                            if (task.getUploadStage() == DiagnosticsUploadStage.UploadFailedCreatingArchive) {
                                deletedDiagnosticsPayload(task);
                            }
                            // The stage is saved as UploadCreatingArchive before the slow build,
                            // and the returned copy replaces task.
                            task = updateDiagnosticsUpload(task, DiagnosticsUploadStage.UploadCreatingArchive,
                                    null, null, true);

                            diagnosticsPayloadSize = createDiagnosticsPayload(task);
                        } else {

                            diagnosticsPayloadSize = getDiagnosticsPayloadSize(task);
                        }
                        logger.debug("payload size:" + diagnosticsPayloadSize);
                        // A size of 0 covers a missing file, a failed build and an archive with no
                        // bytes written; all of these are stored as UploadFailedCreatingArchive
                        // and retried after the delay.
                        if (diagnosticsPayloadSize <= 0) {

                            logger.error("Failed to create payload " + task);

                            task = updateDiagnosticsUpload(task, DiagnosticsUploadStage.UploadFailedCreatingArchive,
                                    null, null, true);
                            requestObservable.repeat(task);

                            // Stops the worker only if no upload metadata is left; the retry
                            // scheduled above is then dropped because the relay has no observer.
                            if (uploadMetadataList.size() == 0) {
                                requestObservable.stop();
                            }
                            return;
                        }

                        logger.info("Created payload " + task);

                        task = updateDiagnosticsUpload(task, DiagnosticsUploadStage.UploadCreatedArchive,
                                null, null, true);

                        InitiateDiagnosticReportService dIDRS =
                                InternalDependencyInjectionDelegate.getInternalDataAccessComponent()
                                        .initiateDiagnosticReportService();

                        // A transfer token is requested from the server only when none is known
                        // yet, so a retry with a token continues the same server transfer.
                        if (metadata == null || (metadata != null && metadata.getTransferToken() == null)) {
                            DiagnosticsUploadMetadata uploadMetadata = dIDRS.invokeInitDiagnosticsUpload(task,
                                    DependencyInjectionDelegate.getDataAccessComponent().loginManager().
                                            getCurrentUser());
                            // The server reply is stored on the task right away, so later retries
                            // find it in task.getMetadata and check bytes on the server.
                            task.setMetadata(uploadMetadata);
                            task = updateDiagnosticsUpload(task, task.getUploadStage(), null, null, true);
                            // A null reply means the upload could not be started; it is stored as
                            // UploadFailedUploadingFile and retried.
                            if (uploadMetadata == null) {
                                task = updateDiagnosticsUpload(task, DiagnosticsUploadStage
                                        .UploadFailedUploadingFile, null, null, true);
                                requestObservable.repeat(task);
                                return;
                            } else {
                                // The set entry is replaced with one that also records the payload
                                // size next to the token and block size from the server.
                                metadata = new DiagnosticsUploadMetadata(uploadMetadata.getTransferToken(),
                                        uploadMetadata.getTransferBlockSize(), diagnosticsPayloadSize, task.getUploadId());
                                addMetadataToList(metadata);
                            }
                        }

                        task = updateDiagnosticsUpload(task, DiagnosticsUploadStage
                                .UploadUploadingFile, null, null, true);

                        // Final copy for use in the progress callback; the later stage updates all
                        // build on this snapshot.
                        final DiagnosticsUpload uploadInProgress = task;

                        // Each progress value from the uploader is saved as a new
                        // UploadUploadingFile copy of the snapshot with that progress, so the
                        // stored progress follows the upload.
                        rx.subjects.PublishSubject<Integer> uploadProgressObject = rx.subjects.PublishSubject.create();
                        uploadProgressObject.subscribe(new Action1<Integer>() {
                            @Override
                            public void call(Integer value) {

                                updateDiagnosticsUpload(uploadInProgress, DiagnosticsUploadStage
                                        .UploadUploadingFile, null, value, true);
                            }
                        });

                        // Sends the archive in blocks of the size the server gave, using the
                        // transfer token; the snapshot is also passed in, and the call returns
                        // false on failure.
                        boolean uploadOutcome = FileUploader.uploadChunkedFile(InternalDependencyInjectionDelegate
                                .getInternalDataAccessComponent().diagnosticsLocalStorage().getDiagnosticsFilePath(uploadInProgress),
                                metadata.getTransferToken(), metadata.getTransferBlockSize().intValue(),
                                uploadProgressObject, uploadInProgress);

                        if (!uploadOutcome) {
                            task = updateDiagnosticsUpload(uploadInProgress, DiagnosticsUploadStage
                                    .UploadFailedUploadingFile, null, null, true);
                            requestObservable.repeat(task);
                            return;
                        }

                        // Two stage updates in a row: UploadUploadedFile with progress 100, then
                        // UploadValidating, whose copy is used by the remaining steps.
                        task = updateDiagnosticsUpload(uploadInProgress, DiagnosticsUploadStage
                                .UploadUploadedFile, null, 100, true);
                        DiagnosticsUpload validatingTask = updateDiagnosticsUpload(task, DiagnosticsUploadStage
                                .UploadValidating, null, null, true);

                        //Validate the uploaded file on the server before deleting the local copy.
                        if (!FileTransferValidator
                                .performValidationForFile(InternalDependencyInjectionDelegate
                                        .getInternalDataAccessComponent().diagnosticsLocalStorage().
                                                getDiagnosticsFilePath(validatingTask), metadata.getTransferToken())
                                .getSuccess()) {
                            task = updateDiagnosticsUpload(validatingTask, DiagnosticsUploadStage
                                    .UploadFailedUploadingFile, null, null, true);
                            requestObservable.repeat(task);
                            return;
                        }

                        // After the server check passes, the upload is marked complete on the
                        // server; a false result leaves the local archive in place and retries.
                        boolean completed =
                                InternalDependencyInjectionDelegate.getInternalDataAccessComponent()
                                        .completeDiagnosticReportService()
                                        .completeDiagnosticReportUpload(validatingTask, metadata);
                        if (!completed) {
                            task = updateDiagnosticsUpload(validatingTask, DiagnosticsUploadStage
                                    .UploadFailedUploadingFile, null, null, true);
                            requestObservable.repeat(task);
                            return;
                        }
                        // The local archive is deleted only after validation and completion both
                        // succeed, so every failed path above keeps the file for the retry.
                        deletedDiagnosticsPayload(validatingTask);
                        task = updateDiagnosticsUpload(validatingTask, DiagnosticsUploadStage
                                .UploadFinished, new Date(), null, true);

                        logger.info("Marked as finished " + task);

                        // The stored reason is appended to a fixed message; a null reason is
                        // appended as the text "null".
                        String issueText = "A new diagnostic upload was created today.\n\nPlease check network share for a .zip file that has both the audio files and logs\n\n" +
                                (task.getReason());
                        PreferenceManager prefManager = DependencyInjectionDelegate
                                .getDataAccessComponent().preferenceManager();
                        // The issue is sent on the AsyncTask thread pool with a random UUID, the
                        // saved username and company id, so the worker thread does not wait for
                        // it.
                        new CreateServiceDeskIssue(UUID.randomUUID().toString())
                                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, issueText,
                                        prefManager.getSavedUsername(),
                                        prefManager.getSavedCompanyId(), null,
                                        "New diagnostic upload");
                        // Removing this upload's metadata marks it done; when none are left the
                        // worker is told to stop.
                        uploadMetadataList.remove(metadata);

                        if (uploadMetadataList.size() == 0) {
                            requestObservable.stop();
                        }
                    }
                }, new Action1<Throwable>() {
                    // After an error the subscription ends, so nothing more is handled from the
                    // relay until a new worker is started.
                    @Override
                    public void call(Throwable throwable) {
                        logger.error("Error in diagnostics upload", throwable);
                    }
                }, new Action0() {
                    // Runs only if the relay stream completes; the set is cleared and the service
                    // stopped, but the worker thread is not quit here.
                    @Override
                    public void call() {

                        uploadMetadataList.clear();
                        logger.warn("Will request to stop the service now because observable completed. This might not be good.");
                        stopSelf();
                    }
                });
    }

    /**
     * Writes the key and IV pair from the document file helper as an encrypted text entry named
     * audio.txt and returns its length in bytes.
     */
    private long writeAudioSaviorToZipFile(ZipOutputStream zipOutputStream) throws ZipException, IOException {
        logger.debug("calling writeAudioSaviorToZipFile");
        long bytesWritten = 0;
        ZipParameters zipParameters;
        zipParameters = initZipParameters("audio.txt");

        //get savior key and iv using file helper
        Pair<String, String> documentFileSaviour =
                DependencyInjectionDelegate.getDocumentDataComponent().documentDataFileHelper().getDocumentFileSaviour();
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("Key").
                append(" = ").append("\"").
                append(documentFileSaviour.first).append("\"").
                append("\n").append("IV").
                append(" = ").append("\"").
                append(documentFileSaviour.second).append("\"");
        // The text is encoded with the platform default charset, turned into lowercase base16, and
        // that hex string is written as UTF-8 bytes, so the entry is twice as long as the source
        // text.
        byte[] bytes = BaseEncoding.base16().lowerCase().encode(stringBuilder.toString().getBytes()).
                getBytes(Charset.forName("UTF-8"));
        logger.debug("data to write" + bytes);
        bytesWritten = bytes.length;
        // A null source file is passed because the data comes from memory; setSourceExternalStream
        // in initZipParameters allows this.
        zipOutputStream.putNextEntry(null, zipParameters);
        zipOutputStream.write(bytes);
        logger.debug("finished writing the log file");
        zipOutputStream.closeEntry();
        return bytesWritten;
    }

    /**
     * Streams one file from disk into a new encrypted entry and returns the number of bytes read
     * from it.
     */
    private long writeToZipFile(ZipOutputStream zipOutputStream, File file) throws ZipException, IOException {
        // The entry name is the file path relative to the local storage root. For example, root
        // "/data/files" and file "/data/files/logs/a.log" give "logs/a.log". The file must lie
        // under the root, otherwise the substring call gives a wrong name or throws.
        String rootStoragePath = DependencyInjectionDelegate.getDataAccessComponent()
                .getLocalStorageLocationProvider().getLocalStoragePath() + "/";

        String fileStringToRemove = file.getAbsolutePath();
        String relativePathInZip = fileStringToRemove.substring(rootStoragePath.length());
        logger.debug("file to log :" + relativePathInZip);
        ZipParameters zipParameters = initZipParameters(relativePathInZip);
        zipOutputStream.putNextEntry(file, zipParameters);

        //Writting input file to zip file
        FileInputStream fileInputStream = new FileInputStream(file);
        BufferedInputStream bufferedInputStream = new BufferedInputStream(fileInputStream);

        // Copies in 8 KB chunks; a read of 0 writes nothing and loops again, and -1 marks the end
        // of the file.
        byte[] bytes = new byte[8192];
        int bytesRead = -1;
        long bytesWritten = 0;

        try {
            while (true) {
                bytesRead = bufferedInputStream.read(bytes);

                if (bytesRead > 0) {
                    bytesWritten += bytesRead;
                    zipOutputStream.write(bytes, 0, bytesRead);
                }
                if (bytesRead < 0) {
                    break;
                }
            }
        } finally {
            // The input streams are closed even when a write fails, but closeEntry below runs only
            // after a full copy.
            bufferedInputStream.close();
            fileInputStream.close();
        }
        zipOutputStream.closeEntry();
        return bytesWritten;
    }

    /**
     * Same naming rule as the streaming version, but the entry content is the given byte array,
     * and its length is returned as the byte count.
     */
    private long writeToZipFile(ZipOutputStream zipOutputStream, File file, byte[] content)
            throws ZipException, IOException {
        String rootStoragePath = DependencyInjectionDelegate.getDataAccessComponent()
                .getLocalStorageLocationProvider().getLocalStoragePath() + "/";

        String fileStringToRemove = file.getAbsolutePath();
        String relativePathInZip = fileStringToRemove.substring(rootStoragePath.length());

        ZipParameters zipParameters = initZipParameters(relativePathInZip);
        zipOutputStream.putNextEntry(file, zipParameters);
        zipOutputStream.write(content);
        zipOutputStream.closeEntry();
        return content.length;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        logger.info("Creating diagnostics upload service");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        logger.info("Service has been destroyed");
    }

    /**
     * Each intent carries a serialized DiagnosticsUploadRequest under
     * "DIAGNOSTICS_UPLOAD_REQUEST", whose type chooses start, stop or enqueue on the shared
     * RequestObservable; a null intent is ignored.
     */
    @Override
    protected void onHandleWork(Intent intent) {
        logger.info("New incoming command");
        if (intent != null) {
            final DiagnosticsUploadRequest request = (DiagnosticsUploadRequest) intent
                    .getSerializableExtra("DIAGNOSTICS_UPLOAD_REQUEST");

            switch (request.getRequestType()) {

                case StartService:
                    logger.info("Got request to start service");
                    requestObservable.start(this);
                    break;
                case StopService:
                    logger.info("Got request to stop service");
                    requestObservable.stop();
                    break;
                case PerformTask:
                    logger.info("Got upload request " + request.getDiagnosticsUpload());
                    requestObservable.enqueue(this, request.getDiagnosticsUpload());
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Wraps a lazily created PublishRelay, which has no buffer and never ends by itself, so items
     * sent while no worker is subscribed are lost. A null item is used as the stop signal.
     */
    private static class RequestObservable {

        private com.jakewharton.rxrelay.PublishRelay<DiagnosticsUpload> subject = null;

        /**
         * A relay that already has observers means a worker is running, so an empty observable is
         * returned. Otherwise the worker is started right away, and a deferred observable is
         * returned that reads the stored requests still to be worked on when it is subscribed.
         */
        private Observable<DiagnosticsUpload> buildUploadObservable(final
                                                                    DiagnosticsUploadWorkerService service) {

            if (getSubject().hasObservers()) {

                return Observable.defer(new Func0<Observable<DiagnosticsUpload>>() {
                    @Override
                    public Observable<DiagnosticsUpload> call() {

                        return Observable.empty();
                    }
                });
            }

            service.work_on_tasks();

            return Observable.defer(new Func0<Observable<DiagnosticsUpload>>() {
                @Override
                public Observable<DiagnosticsUpload> call() {

                    List<DiagnosticsUpload> unfinishedDiagnosticsUploads = InternalDependencyInjectionDelegate
                            .getInternalDataAccessComponent().diagnosticsManagerForWorkerService()
                            .getDiagnosticsUploadRequestsToWorkOn();

                    logger.info("Found unfinished requests " + unfinishedDiagnosticsUploads);

                    return Observable.from(unfinishedDiagnosticsUploads);
                }
            });
        }

        private com.jakewharton.rxrelay.PublishRelay<DiagnosticsUpload> getSubject() {

            // Locks on the class so that concurrent first calls cannot create two relays, one of
            // which would lose its subscriber.
            synchronized (RequestObservable.class) {

                if (subject == null) {

                    subject = com.jakewharton.rxrelay.PublishRelay.create();
                }
            }

            return subject;
        }

        Observable<DiagnosticsUpload> observeUploads() {

            return getSubject().asObservable();
        }

        /**
         * Sends every stored unfinished upload to the worker. When the list is done and no upload
         * metadata is in the set, stop is sent so the worker does not stay idle.
         */
        void start(final DiagnosticsUploadWorkerService service) {

            Observable<DiagnosticsUpload> startObservable = buildUploadObservable(service);

            startObservable.subscribeOn(Schedulers.io())
                    .subscribe(
                            new Action1<DiagnosticsUpload>() {
                                @Override
                                public void call(DiagnosticsUpload diagnosticsUpload) {

                                    logger.info("Will emit in start " + diagnosticsUpload);
                                    subject.call(diagnosticsUpload);
                                }
                            },
                            new Action1<Throwable>() {
                                @Override
                                public void call(Throwable throwable) {
                                }
                            },
                            new Action0() {
                                @Override
                                public void call() {

                                    logger.info("Finishing the startup sequence");
                                    logger.debug("metadata list " + uploadMetadataList);
                                    if (uploadMetadataList.size() == 0) {
                                        stop();
                                    }
                                }
                            }
                    );
        }

        /**
         * Sends null only while a worker is subscribed; with no relay or no observer there is
         * nothing to stop.
         */
        void stop() {

            logger.info("Have an incoming call to to stop");
            // Reads the field once into a local, so the null check and hasObservers look at the
            // same relay.
            com.jakewharton.rxrelay.PublishRelay<DiagnosticsUpload> currentSubject = subject;
            if (currentSubject != null && currentSubject.hasObservers()) {

                subject.call(null);
            } else {

                logger.info("Service was already stopped");
            }
        }

        /**
         * Makes sure a worker is running and sends the given upload once the startup observable
         * completes. The stored requests that the startup observable reads on this path are not
         * passed on; only the given upload is.
         */
        void enqueue(final DiagnosticsUploadWorkerService service,
                     final DiagnosticsUpload upload) {

            Observable<DiagnosticsUpload> addObservable = buildUploadObservable(service);

            addObservable.subscribeOn(Schedulers.io())
                    .subscribe(new Action1<DiagnosticsUpload>() {
                                   @Override
                                   public void call(DiagnosticsUpload diagnosticsUpload) {
                                   }
                               }, new Action1<Throwable>() {
                                   @Override
                                   public void call(Throwable throwable) {
                                   }
                               }, new Action0() {
                                   @Override
                                   public void call() {

                                       logger.info("Will emit in add " + upload);
                                       subject.call(upload);
                                   }
                               }
                    );
        }

        /**
         * Sends the upload again after 60 seconds on an io thread, which gives each failed stage a
         * fixed retry delay.
         */
        void repeat(DiagnosticsUpload upload) {

            Observable.just(upload)
                    .delay(60L, TimeUnit.SECONDS)
                    .subscribeOn(Schedulers.io())
                    .subscribe(new Action1<DiagnosticsUpload>() {
                        @Override
                        public void call(DiagnosticsUpload newUpload) {

                            // If the worker stopped during the delay, the retry is dropped rather
                            // than sent into a relay with no subscriber.
                            if (subject.hasObservers()) {

                                logger.debug("Will emit for repeat " + newUpload);
                                subject.call(newUpload);
                            }
                        }
                    });
        }

    }
}
