package com.talmezo.fluencyflex.data_access.internal.services.document;

import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.text.TextUtils;

import androidx.core.app.JobIntentService;

import com.google.gson.reflect.TypeToken;
import com.talmezo.fluencyflex.DependencyInjectionDelegate;
import com.talmezo.fluencyflex.beans.ADTData;
import com.talmezo.fluencyflex.beans.Document;
import com.talmezo.fluencyflex.beans.JobWorkflowState;
import com.talmezo.fluencyflex.beans.RetreiveADTDataServiceResponse;
import com.talmezo.fluencyflex.data_access.ADTDataManager;
import com.talmezo.fluencyflex.data_access.DocumentManager;
import com.talmezo.fluencyflex.data_access.DocumentUpdater;
import com.talmezo.fluencyflex.data_access.internal.InternalDependencyInjectionDelegate;
import com.talmezo.fluencyflex.data_access.internal.web_services.GetInboxService;
import com.talmezo.fluencyflex.data_access.internal.web_services.beans.DocumentFile;
import com.talmezo.fluencyflex.data_access.internal.web_services.beans.JobSummary;
import com.talmezo.fluencyflex.data_access.internal.web_services.beans.ReturnJobResponse;
import com.talmezo.fluencyflex.document_data.DocumentDataInputStream;
import com.talmezo.fluencyflex.util.CopyConstructor;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.concurrent.BlockingDeque;
import java.util.concurrent.LinkedBlockingDeque;

import org.apache.commons.lang3.SerializationUtils;
import org.apache.commons.lang3.time.DateUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Scheduler for document uploads. Incoming work is routed through an internal handler thread
 * to the work queue, which is processed by a dedicated worker thread.
 */
public class DocumentWorkerScheduler extends JobIntentService {
    /**
     * The Logger instance for this class
     */
    private static final Logger logger = LoggerFactory.getLogger(DocumentWorkerScheduler.class.getSimpleName());
    //the type of the request list that is serialized to local storage
    private static final Type requestListType = new TypeToken<List<DocumentServiceRecord>>() {
    }.getType();
    //the main work queue, there is a single thread processing this list and all access must be synchronized
    private static final BlockingDeque<DocumentServiceRecord> requestDeque
            = new LinkedBlockingDeque<>();
    //the list of delayed requests. All access must be synchronized
    private static final List<DocumentServiceRecord> delayedRequestList = new ArrayList<>();
    /**
     * Intent extra key for the Serializable DocumentServiceRequest read in onHandleWork.
     */
    public static final String DOCUMENT_SERVICE_REQUEST = "DOCUMENT_SERVICE_REQUEST";
    /**
     * Intent extra key for the int placement; when absent, the request goes to the back.
     */
    public static final String DOCUMENT_SERVICE_REQUEST_PLACEMENT = "DOCUMENT_SERVICE_REQUEST_PLACEMENT";
    ///Add the request to the back of queue, lowest priority
    public static final int DOCUMENT_SERVICE_ADD_REQUEST_TO_BACK = 0;
    ///Add the request to the front of the queue, highest priority
    public static final int DOCUMENT_SERVICE_ADD_REQUEST_TO_FRONT = 1;
    final android.os.Handler handler = new android.os.Handler();
    //All requests come in to the incomingRequestHandler that runs on a different thread
    //they are processed quickly and routed to the work queue
    private IncomingRequestHandler incomingRequestHandler;
    //thread that processes the incomingRequestHandler
    private HandlerThread incomingThread;
    //thread on which requests get uploaded
    private HandlerThread requestThread;
    //handler thread for delayed requests
    private HandlerThread delayedRequestThread;
    //handler that handles the delayed requests
    private Handler delayedRequestHandler;
    //the current record being processed by the worker thread
    private DocumentServiceRecord currentRecord;
    //thread of the newest worker loop; an older loop, which outlives its service, ends once a newer one starts
    private static volatile HandlerThread workerLoopThread;

    /**
     * Add a request to the main request queue
     *
     * @param record   the document service record object to be added to the request queue
     * @param addFront should the record be added to the front of the queue.
     *                 True if the specified element was added to the front of the deque, false otherwise.
     */
    private void addRequestToQueue(DocumentServiceRecord record, boolean addFront) {
        //For cancel we want no duplicate records in the queue.

        //From a cancellation on, everything else queued for the document is dropped
        //and only this cancellation job is kept.
        //If one exists, we will consider that as enough
        if (record.getDocument() == null) {
            //requests without a document, e.g. start or stop service requests
            if (addFront) {
                // Only records without a document take this path. They skip deduplication, honour
                // the requested placement, and are not saved to the cache.
                requestDeque.addFirst(record);
            } else {
                requestDeque.addLast(record);
            }
            return;
        }
        //remove same jobs, it can happen that a new workflow was made but a similar one already exists
        List<DocumentServiceRecord> recordsTobeRemoved = new ArrayList<>();
        //same type list we want to keep only the last duplicate record of the given type
        List<DocumentServiceRecord> createRequests = new ArrayList<>();
        List<DocumentServiceRecord> suspendRequests = new ArrayList<>();
        List<DocumentServiceRecord> sendToMDRequests = new ArrayList<>();
        List<DocumentServiceRecord> signRequests = new ArrayList<>();
        List<DocumentServiceRecord> rejectRequests = new ArrayList<>();
        List<DocumentServiceRecord> cancelRequests = new ArrayList<>();

        //do all the operations in a synchronised way. first get the list to remove
        synchronized (requestDeque) {
            // Every queued record for the same document is pulled out and the new record joins
            // them. They are regrouped below and only the survivors are appended again. A
            // document's records therefore always move to the tail together, and addFront has no
            // effect once a document is attached.
            for (DocumentServiceRecord lrecord : requestDeque) {
                if (lrecord.getDocument() != null
                        && lrecord.getDocument().equals(record.getDocument())) {
                    recordsTobeRemoved.add(lrecord);
                }
            }
            //to have it consistent Add the new record as well
            recordsTobeRemoved.add(record);

            // Records whose type fits none of the groups below, such as a ReturnDocument of
            // another return type, are removed from the queue here and not added back.
            for (DocumentServiceRecord removeRecord : recordsTobeRemoved) {
                //remove the record from the queue
                requestDeque.remove(removeRecord);
                // Remove-then-add collapses equal records into one entry at the latest position,
                // so no group holds duplicates.
                if (removeRecord.getDocumentServiceRequest().getRequestType() == DocumentServiceRequest.RequestType.CreateDocument) {
                    createRequests.remove(removeRecord);
                    createRequests.add(removeRecord);
                } else if (removeRecord.getDocumentServiceRequest().getRequestType() == DocumentServiceRequest.RequestType.ReturnDocument) {
                    //group the return requests by their job type
                    if (removeRecord.getDocumentServiceRequest().getReturnJobType() == ReturnJobType.CANCEL) {
                        // When this list is non-empty, only its first entry is re-queued and every
                        // other record for the document is dropped. The list follows queue order
                        // with the new record last, so an already queued cancel wins over the new
                        // one.
                        cancelRequests.remove(removeRecord);
                        cancelRequests.add(removeRecord);
                    } else if (removeRecord.getDocumentServiceRequest().getReturnJobType() == ReturnJobType.SUSPEND
                            || removeRecord.getDocumentServiceRequest().getReturnJobType() == ReturnJobType.SUSPEND_AWAITING_SIGNATURE) {
                        suspendRequests.remove(removeRecord);
                        suspendRequests.add(removeRecord);
                    } else if (removeRecord.getDocumentServiceRequest().getReturnJobType() == ReturnJobType.SEND_TO_TRANSCRIPTION
                            || removeRecord.getDocumentServiceRequest().getReturnJobType() == ReturnJobType.SEND_TO_RECOG
                            || removeRecord.getDocumentServiceRequest().getReturnJobType() == ReturnJobType.SEND_TO_HIM) {
                        sendToMDRequests.remove(removeRecord);
                        sendToMDRequests.add(removeRecord);
                    } else if (removeRecord.getDocumentServiceRequest().getReturnJobType() == ReturnJobType.SIGN
                            || removeRecord.getDocumentServiceRequest().getReturnJobType() == ReturnJobType.SIGN_FESR) {
                        signRequests.remove(removeRecord);
                        signRequests.add(removeRecord);
                    } else if (removeRecord.getDocumentServiceRequest().getReturnJobType() == ReturnJobType.REJECT
                            || removeRecord.getDocumentServiceRequest().getReturnJobType() == ReturnJobType.REJECT_TO_ORIGINAL_SIGNER) {
                        rejectRequests.remove(removeRecord);
                        rejectRequests.add(removeRecord);
                    }
                }
            }

            ///lastly add the latest of all the records
        if (cancelRequests.size() > 0) {
            //The first entry in the cancel list
            requestDeque.addLast(cancelRequests.get(0));
        } else {
            //we will be here only if we don't have a cancel
            //sort the lists by the time the records were added
            Collections.sort(createRequests, new Comparator<DocumentServiceRecord>() {
                @Override
                public int compare(DocumentServiceRecord lhs, DocumentServiceRecord rhs) {
                    return lhs.getAddedOn().compareTo(rhs.getAddedOn());
                }
            });
            // Sorting is ascending by addedOn and stable. Index 0 is the oldest record of each
            // group and the last index the newest.
            Collections.sort(suspendRequests, new Comparator<DocumentServiceRecord>() {
                @Override
                public int compare(DocumentServiceRecord lhs, DocumentServiceRecord rhs) {
                    return lhs.getAddedOn().compareTo(rhs.getAddedOn());
                }
            });
            Collections.sort(sendToMDRequests, new Comparator<DocumentServiceRecord>() {
                @Override
                public int compare(DocumentServiceRecord lhs, DocumentServiceRecord rhs) {
                    return lhs.getAddedOn().compareTo(rhs.getAddedOn());
                }
            });
            Collections.sort(signRequests, new Comparator<DocumentServiceRecord>() {
                @Override
                public int compare(DocumentServiceRecord lhs, DocumentServiceRecord rhs) {
                    return lhs.getAddedOn().compareTo(rhs.getAddedOn());
                }
            });
            Collections.sort(rejectRequests, new Comparator<DocumentServiceRecord>() {
                @Override
                public int compare(DocumentServiceRecord lhs, DocumentServiceRecord rhs) {
                    return lhs.getAddedOn().compareTo(rhs.getAddedOn());
                }
            });

            ///keep the oldest create request, if any
            if (createRequests.size() > 0)
                requestDeque.addLast(createRequests.get(0));
            //a pending sign or send makes the suspend requests redundant
            if (signRequests.size() > 0 || sendToMDRequests.size() > 0)
                suspendRequests.clear();
            // Survivors are appended in a fixed order: create, suspend, send, sign, reject. This
            // keeps a create ahead of any return for the same document, whatever the arrival
            // order. Example: a queued SIGN followed by a new CreateDocument ends as
            // CreateDocument, then SIGN.
            if (suspendRequests.size() > 0)
                requestDeque.addLast(suspendRequests.get(suspendRequests.size() - 1));
            if (sendToMDRequests.size() > 0)
                requestDeque.addLast(sendToMDRequests.get(sendToMDRequests.size() - 1));
            if (signRequests.size() > 0)
                requestDeque.addLast(signRequests.get(signRequests.size() - 1));
            if (rejectRequests.size() > 0)
                requestDeque.addLast(rejectRequests.get(rejectRequests.size() - 1));
            }
        }
        // Only records that carry a document are persisted here.
        saveToCache();
    }

    /**
     * Add a request for future retry
     *
     * @param record the document service record object
     */
    private void addToDelayedList(DocumentServiceRecord record) {
        //find things that existing for the same document
        List<DocumentServiceRecord> existingRecords = new ArrayList<>();
        // All queued records for the document are parked together with the delayed one, so no
        // later step for that document can run before it. The delayed record is listed first.
        synchronized (requestDeque) {
            for (DocumentServiceRecord lrecord : requestDeque) {
                if (lrecord.getDocument() != null
                        && lrecord.getDocument().equals(record.getDocument())) {
                    if (!existingRecords.contains(lrecord))
                        existingRecords.add(lrecord);
                }
            }
            for (DocumentServiceRecord removeRecord : existingRecords) {
                //remove the record from the queue
                requestDeque.remove(removeRecord);
            }
            delayedRequestList.add(record);
            delayedRequestList.addAll(existingRecords);
        }
        saveToCache();
        //the delay is at least 10 ms
        long nextAttempt = record.getNextAttemptAfter().getTime() - (new Date(System.currentTimeMillis())).getTime();
        // Negative or very short waits are raised to 10 ms. Example: a nextAttemptAfter 15 s ahead
        // gives about 15000 ms; a time already past gives 10.
        if (nextAttempt < 10)
            nextAttempt = 10;
        logger.info("Adding a delay of " + nextAttempt + " ms " + record);
        // This sleep runs on the calling thread, which is the worker thread, so no other queued
        // request is processed during the delay. An interruption only cuts the wait short; the
        // records are still re-queued afterwards.
        try {
            //sleep for the delay period and then add it
            Thread.sleep(nextAttempt);
        } catch (InterruptedException e) {
            //continue working on the exception
            logger.error("Exception during delay:", e);
        }
        //must get the latest version of this record, it might have been updated meanwhile
        List<DocumentServiceRecord> recordsTobeRemoved = new ArrayList<>();
        // Every parked record for the document is taken back, including records parked by an
        // earlier call. Each re-enters through addRequestToQueue, so deduplication applies again.
        synchronized (requestDeque) {
            for (DocumentServiceRecord lrecord : delayedRequestList) {
                if (lrecord.getDocument() != null
                        && lrecord.getDocument().equals(record.getDocument())) {
                    recordsTobeRemoved.add(lrecord);
                }
            }
            for (DocumentServiceRecord removeRecord : recordsTobeRemoved) {
                //remove the record from the delayed list
                delayedRequestList.remove(removeRecord);
            }
        }
        for (DocumentServiceRecord removeRecord : recordsTobeRemoved) {
            //and add any found record to the tail
            addRequestToQueue(removeRecord, false);
        }
    }

    /**
     * Load the cached requests into the queue when the queue is empty
     */
    private void getFromCache() {
        //if we already have items, then there must have been an explicit start service request
        //don't do a get from cache
        if (requestDeque.size() == 0) {
            // The stored list holds the queue, then the delayed records, with any in-progress
            // record first, as written by saveToCache.
            List<DocumentServiceRecord> storedRecords = InternalDependencyInjectionDelegate.getInternalDataAccessComponent().documentLocalStorage()
                    .getDocumentServiceRecordList(requestListType);
            if (storedRecords != null) {
                //retain the cached order
                for (DocumentServiceRecord record : storedRecords) {
                    // contains uses the record's equals, so records already in the queue are not
                    // added twice.
                    if (!requestDeque.contains(record))
                        requestDeque.add(record);
                }
            }
        }
    }

    /**
     * Gets called on ReturnDocument requests. This tries to keep the document bean consistent and then
     * invokes a return call
     *
     * @param documentToReturn the document that needs to be returned
     * @param fileUploadList   the list of all files that were uploaded for this document
     * @param returnJobType    the type of the return job request
     * @return the response of the return call
     */
    private ReturnJobResponse returnDocument(Document documentToReturn, List<DocumentFile> fileUploadList, ReturnJobType returnJobType) {
        DocumentManagerForWorkerService documentManagerForWorkerService = InternalDependencyInjectionDelegate.getInternalDataAccessComponent().getDocumentManagerForWorkerService();
        String jobId = documentToReturn.getDocumentId();

        // A record's document copy can lack the jobId when the create finished after the record
        // was copied; the database holds the current value.
        if (jobId == null) {
            //read it from the DB to make sure we always use the latest version.
            DocumentManager documentManager = DependencyInjectionDelegate.getDataAccessComponent().documentManager();
            final Document documentFromDB = documentManager.getDocument(documentToReturn.getLocalDocumentId());

            //jobId is null means we couldn't do the create job.
            // so guard the remaining actions using the jobId
            jobId = documentFromDB.getDocumentId();
            if (jobId != null) {
                DocumentUpdater documentUpdater = DependencyInjectionDelegate.getDataAccessComponent().documentUpdater();
                documentUpdater.prepare(documentToReturn.getLocalDocumentId());
                documentUpdater.setDocumentId(jobId);
                documentToReturn = documentManager.updateDocument(documentUpdater);
            }
            //If jobId is still null then the job is yet to be created
        }
        // Without a jobId the server cannot be called. A cancel counts as done locally. Any other
        // type returns a failure with no latest version, which returnToFFT handles as a retry with
        // version check.
        if (jobId == null) {
            //without a jobId the return cannot proceed
            if (returnJobType == ReturnJobType.CANCEL) {
                //for a yet to be uploaded document, a cancel doesn't need a return
                documentManagerForWorkerService.postReturnDocumentDeleted(documentToReturn);
                return new ReturnJobResponse(true, null, null, null, 0, 0, JobWorkflowState.CANCELLED);
            } else
                return new ReturnJobResponse(false, "NO_JOB_ID", "No Job ID in the return call", null, 0, 0, documentToReturn.getJobWorkflowState());
        }
        ReturnJobResponse returnJobResponse = InternalDependencyInjectionDelegate.getInternalDataAccessComponent().getReturnDocumentService().invokeReturn(documentToReturn, returnJobType, fileUploadList);
        // The new job version is stored, so the next return of this document sends the version the
        // server now holds.
        if (returnJobResponse != null && returnJobResponse.getSuccess()) {
            DocumentUpdater documentUpdater = DependencyInjectionDelegate.getDataAccessComponent().documentUpdater();
            documentUpdater.prepare(documentToReturn.getLocalDocumentId());
            documentUpdater.setJobVersion(returnJobResponse.getJobVersion());
            DependencyInjectionDelegate.getDataAccessComponent().documentManager().updateDocument(documentUpdater);
        }
        return returnJobResponse;
    }

    /**
     * Gets called on ReturnDocument requests. This calls returnDocument and schedules an appropriate follow up task
     *
     * @param request        the record to return
     * @param fileUploadList the list of files uploaded for the document
     */
    private void returnToFFT(DocumentServiceRecord request, List<DocumentFile> fileUploadList) {
        ReturnJobResponse response = returnDocument(request.getDocument(), fileUploadList, request.getDocumentServiceRequest().getReturnJobType());
        //handle error cases
        if (response != null && response.getSuccess()) {
            logger.info("Returned document: " + request.getDocument());
            updatePostSuccessfulReturn(request, response.getJobVersion());
        } else {
            if (response != null) {
                // The error text is matched case-insensitively by prefix and suffix. These two
                // messages are handled as the server being past this request: it counts as a
                // success using the version the record already holds.
                if (response.getErrorMessage().toUpperCase().startsWith("START STATE")) {
                    logger.warn("Document has already moved past this state, considering a success: " + request.getDocument());
                    updatePostSuccessfulReturn(request, request.getDocument().getJobVersion());
                } else if (response.getErrorMessage().toUpperCase().startsWith("UNABLE TO LOCK JOB")
                        && response.getErrorMessage().toUpperCase().endsWith("BEFORE SIGNING")) {
                    logger.warn("Document has already been signed: " + request.getDocument());
                    updatePostSuccessfulReturn(request, request.getDocument().getJobVersion());
                } else if (!TextUtils.isEmpty(response.getLatestVersion())) {
                    updateForVersionMismatch(request, response.getLatestVersion());
                } else {
                    // Any other failure makes the next attempt check the inbox state and version
                    // before uploading again.
                    request.setDoVersionCheck(true);
                    updateForFailedAttempt(request);
                    addRequestToQueue(request, false);
                }
            } else {
                // With no response at all, the record is retried without changing its
                // version-check flag.
                updateForFailedAttempt(request);
                addRequestToQueue(request, false);
            }
        }
    }

    /**
     * Called to save the current content of the queue to the cache
     */
    private void saveToCache() {
        // The snapshot is taken under the lock and written outside it. The in-progress record goes
        // first, so work taken off the queue but not finished survives a restart and is picked up
        // first.
        List<DocumentServiceRecord> records = new ArrayList<>();
        synchronized (requestDeque) {
            records.addAll(requestDeque);
            //and then the delayed list entries
            records.addAll(delayedRequestList);
            if (currentRecord != null && !records.contains(currentRecord)) {
                //put this to the front
                records.add(0, currentRecord);
            }
        }
        InternalDependencyInjectionDelegate.getInternalDataAccessComponent().documentLocalStorage().saveDocumentServiceRecordList(records, requestListType);
    }

    /**
     * Update the status post an unsuccessful operation.
     * <p>
     * This makes sure that the number of attempts are incremented
     * And the next attempt time is set.
     * The delay grows by 5 seconds with each attempt, up to 240 seconds.
     */
    private void updateForFailedAttempt(DocumentServiceRecord request) {
        request.setNumAttempt(request.getNumAttempt() + 1);
        // The delay is the attempt count times 5 seconds, capped at 240. Example: attempt 1 waits
        // 5 s, attempt 10 waits 50 s, attempt 48 and later wait 240 s.
        int delay = (request.getNumAttempt() * 5); // 5 is the base time
        if (delay > 240) //240 seconds is the ceiling
            delay = 240;
        request.setNextAttemptAfter(DateUtils.addSeconds(new Date(), delay));
    }

    /**
     * Updates all the necessary places for a given request for a version conflict.
     *
     * @param record        the record for which processing couldn't go through
     * @param latestVersion the latest version reported by the server
     */
    private void updateForVersionMismatch(DocumentServiceRecord record, String latestVersion) {
        //In case of version conflict, we have to place the document in draft
        // state in doc list, later the user can retry if required or chose to delete.
        DocumentManager documentManager = DependencyInjectionDelegate.getDataAccessComponent().documentManager();
        DocumentUpdater documentUpdater = DependencyInjectionDelegate.getDataAccessComponent().documentUpdater();

        documentUpdater.prepare(record.getDocument().getLocalDocumentId());
        documentUpdater.setJobWorkflowState(JobWorkflowState.DRAFT);
        // latestVersion must be a decimal integer string; Integer.valueOf throws
        // NumberFormatException otherwise.
        documentUpdater.setConflictVersion(Integer.valueOf(latestVersion));
        documentUpdater.setVersionConflict(true);
        documentManager.updateDocument(documentUpdater);
        DocumentManagerForWorkerService documentManagerForWorkerService = InternalDependencyInjectionDelegate.getInternalDataAccessComponent().getDocumentManagerForWorkerService();
        //send upload event and broadcast the list updated event update the list
        documentManagerForWorkerService.postReturnDocumentVersionConflict(record.getDocument());
        documentManagerForWorkerService.broadcastListUpdated(DocumentManager.DRAFT_LIST_UPDATE_ACTION);
        //discard processing.
        currentRecord = null;
        // The current record was cleared just above, so saving drops it from the stored list and
        // the conflicting request is not retried after a restart.
        saveToCache();
    }

    /**
     * Post a successful return operation
     * Update the UI and state specific things for the document.
     *
     * @param record               the record that resulted in a successful return
     * @param updatedVersionNumber the updated version returned by the API interface
     */
    private void updatePostSuccessfulReturn(DocumentServiceRecord record, Integer updatedVersionNumber) {
        //We will be here not just when the upload was successful but maybe the state has moved on
        //so update other matching records as well
        DocumentManagerForWorkerService documentManagerForWorkerService = InternalDependencyInjectionDelegate.getInternalDataAccessComponent().getDocumentManagerForWorkerService();
        //send upload event and broadcast the list updated event update the list
        switch (record.getDocumentServiceRequest().getReturnJobType()) {
            case SUSPEND:
            case SUSPEND_AWAITING_SIGNATURE: {
                documentManagerForWorkerService.postReturnDocumentSuspended(record.getDocument());
                break;
            }
            case SEND_TO_TRANSCRIPTION:
            case SEND_TO_RECOG: {
                documentManagerForWorkerService.postReturnDocumentSent(record.getDocument(), JobWorkflowState.SENTTOTX);
                break;
            }
            case SEND_TO_HIM: {
                documentManagerForWorkerService.postReturnDocumentSent(record.getDocument(), JobWorkflowState.SENTTOHIM);
                break;
            }
            case CANCEL: {
                documentManagerForWorkerService.postReturnDocumentDeleted(record.getDocument());
                break;
            }
            case REJECT:
            case REJECT_TO_ORIGINAL_SIGNER: {
                documentManagerForWorkerService.postReturnDocumentRejected(record.getDocument());
                break;
            }
            case SIGN:
            case SIGN_FESR: {
                documentManagerForWorkerService.postReturnDocumentSigned(record.getDocument());
                break;
            }
            default:
                break;
        }
        //need to refetch the list again
        documentManagerForWorkerService.broadcastListUpdated(DocumentManager.DRAFT_LIST_UPDATE_ACTION);
        //update all the enqueued records for the same document
        synchronized (requestDeque) {
            // Queued records hold their own document copies, so the new version has to be written
            // into each one. A null version leaves them unchanged.
            for (DocumentServiceRecord lrecord : requestDeque) {
                if (lrecord.getDocument() != null
                        && lrecord.getDocument().equals(record.getDocument())) {
                    //update the version number of all enqueued document records
                    DocumentUpdater localDocumentUpdater = DependencyInjectionDelegate.getDataAccessComponent().documentUpdater();
                    localDocumentUpdater.prepare(lrecord.getDocument());
                    if (updatedVersionNumber != null)
                        localDocumentUpdater.setJobVersion(updatedVersionNumber);
                    lrecord.setDocument(localDocumentUpdater.updateDocument());
                }
            }
            //This job is done
            currentRecord = null;
        }
        // currentRecord was cleared under the lock before this save, so the finished record is no
        // longer persisted.
        saveToCache();
    }

    /**
     * Wrapper around the create job flow, complete with re-tries and needing separate treatment
     *
     * @param documentServiceRecord the record that needs to be worked upon
     */
    private void work_on_create(DocumentServiceRecord documentServiceRecord) {
        // A record without a document is discarded without retry.
        if (documentServiceRecord == null || documentServiceRecord.getDocument() == null)
            return;
        logger.debug("working on create for document:" + documentServiceRecord.getDocument().getLocalDocumentId());
        String docId = InternalDependencyInjectionDelegate.getInternalDataAccessComponent().getCreateJobService().invokeCreateJob(documentServiceRecord.getDocument());
        if (!TextUtils.isEmpty(docId)) {
            //Always update the docId for the requested doc
            DocumentManager documentManager = DependencyInjectionDelegate.getDataAccessComponent().documentManager();
            DocumentUpdater documentUpdater = DependencyInjectionDelegate.getDataAccessComponent().documentUpdater();
            //persist the docId of the created document
            documentUpdater.prepare(documentServiceRecord.getDocument().getLocalDocumentId());
            documentUpdater.setDocumentId(docId);
            documentManager.updateDocument(documentUpdater);
            //also update it in the created document
            DocumentUpdater recordDocumentUpdater = DependencyInjectionDelegate.getDataAccessComponent().documentUpdater();
            // The record's document is a separate copy from the stored one, so the docId is set on
            // both.
            recordDocumentUpdater.prepare(documentServiceRecord.getDocument());
            recordDocumentUpdater.setDocumentId(docId);
            documentServiceRecord.setDocument(recordDocumentUpdater.updateDocument());
            logger.info("Created document: " + documentServiceRecord.getDocument());

            //the successful create operation should be reflected in all current requests that are in process
            synchronized (requestDeque) {
                // Other queued records for this document hold their own copies and get the docId
                // too, so their later returns have it without a database read.
                for (DocumentServiceRecord lrecord : requestDeque) {
                    if (lrecord.getDocument() != null
                            && lrecord.getDocument().equals(documentServiceRecord.getDocument())) {
                        //set the docId on all enqueued document records
                        DocumentUpdater localDocumentUpdater = DependencyInjectionDelegate.getDataAccessComponent().documentUpdater();
                        localDocumentUpdater.prepare(lrecord.getDocument());
                        localDocumentUpdater.setDocumentId(docId);
                        lrecord.setDocument(localDocumentUpdater.updateDocument());
                    }
                }
                //This job is done
                currentRecord = null;
            }
            // Saving here, with the current record already cleared, removes the create from the
            // stored list before the ADT fetch. A failure in the ADT steps therefore does not
            // cause the job to be created again after a restart.
            saveToCache();
            logger.info("Created document " + docId + " for " + documentServiceRecord.getDocumentServiceRequest().getLocalDocumentId());
            //fetch the ADT data for the created document
            ADTData dateOfServiceAdtData = null;
            ADTDataManager adtdataManager = DependencyInjectionDelegate.getDataAccessComponent().adtDataManager();
            RetreiveADTDataServiceResponse response = adtdataManager.retrieveADTData(documentServiceRecord.getDocument().getPatient(), documentServiceRecord.getDocument().getVisit(), documentServiceRecord.getDocument().getClientFacility(), documentServiceRecord.getDocument().getWorktype(), documentServiceRecord.getDocument());
            logger.debug("fetchADTDATA: " + response.getAdtDataList());
            documentUpdater = DependencyInjectionDelegate.getDataAccessComponent().documentUpdater();
            documentUpdater.prepare(documentServiceRecord.getDocument().getLocalDocumentId());
            // The ADT list comes from the server's list when it is non-empty, else from the
            // document's own items, else it is empty. It is always a new list, so the edits below
            // leave the source untouched.
            List<ADTData> adtDataList = response.getAdtDataList().size() > 0 ? new ArrayList<>(response.getAdtDataList()) : (documentServiceRecord.getDocument().getAdtDataItems() != null ? new ArrayList<>(documentServiceRecord.getDocument().getAdtDataItems()) : new ArrayList<ADTData>());
            for (ADTData adtData : adtDataList) {
                // Only the first date-of-service entry is replaced, and only when the document has
                // a date of service. The replacement is built from that date and goes to the end
                // of the list.
                if (adtData.getHl7Identifier() == ADTDataManager.dateOfServiceHl7 && documentServiceRecord.getDocument().getDateOfService() != null) {
                    dateOfServiceAdtData = adtData;
                    break;
                }
            }
            if (dateOfServiceAdtData != null) {
                adtDataList.remove(dateOfServiceAdtData);
                adtDataList.add(adtdataManager.getADTDataForDateOfService(documentServiceRecord.getDocument().getDateOfService()));
            }
            documentUpdater.setAdtDataItem(adtDataList);
            documentUpdater.setAdtPhysician(response.getHl7PhysicianList());
            documentManager.updateDocument(documentUpdater);
            // The same updater is prepared again from the record's document, so the ADT data also
            // lands in the record's copy.
            recordDocumentUpdater.prepare(documentServiceRecord.getDocument());
            recordDocumentUpdater.setAdtDataItem(adtDataList);
            recordDocumentUpdater.setAdtPhysician(response.getHl7PhysicianList());
            documentServiceRecord.setDocument(recordDocumentUpdater.updateDocument());
            logger.info("Added ADT to document: " + documentServiceRecord.getDocument());

            //also update the records with the matching same document reference
            synchronized (requestDeque) {
                for (DocumentServiceRecord lrecord : requestDeque) {
                    if (lrecord.getDocument() != null
                            && lrecord.getDocument().equals(documentServiceRecord.getDocument())) {
                        //set the ADT data on all enqueued document records
                        DocumentUpdater localDocumentUpdater = DependencyInjectionDelegate.getDataAccessComponent().documentUpdater();
                        localDocumentUpdater.prepare(lrecord.getDocument());
                        localDocumentUpdater.setAdtDataItem(adtDataList);
                        localDocumentUpdater.setAdtPhysician(response.getHl7PhysicianList());
                        lrecord.setDocument(localDocumentUpdater.updateDocument());
                    }
                }
            }
            saveToCache();
        } else {
            updateForFailedAttempt(documentServiceRecord);
            // This parks the record and blocks the worker thread until the retry time.
            addToDelayedList(documentServiceRecord);
        }
    }

    /**
     * Required work for a return depends on the file (if any) needed for an operation
     *
     * @param documentServiceRecord the record that needs to be worked upon
     */
    private void work_on_return(DocumentServiceRecord documentServiceRecord) {
        ReturnJobType returnJobType = documentServiceRecord.getDocumentServiceRequest().getReturnJobType();
        List<DocumentFile> fileUploadList = new ArrayList<>();
        // A cancel skips the jobId refresh, the version check and all uploads. Its single file
        // entry of type None carries only the local document id.
        if (returnJobType == ReturnJobType.CANCEL) {
            //a cancel needs no file upload
            fileUploadList.add(new DocumentFile(documentServiceRecord.getDocument().getLocalDocumentId(), DocumentFile.DocumentFileType.None, null, 0L));
            returnToFFT(documentServiceRecord, fileUploadList);
            return;
        }
        //the document of the record may not have a jobId yet, so read the latest one from the DB
        if (documentServiceRecord.getDocument().getDocumentId() == null) {
            DocumentManager documentManager = DependencyInjectionDelegate.getDataAccessComponent().documentManager();
            Document documentToReturn = documentManager.getDocument(documentServiceRecord.getDocument().getLocalDocumentId());
            // A missing document or a missing worktype drops the record; it is not re-queued.
            if (documentToReturn == null) {
                //Discard the processing.
                logger.info("The document is lost some where:"+documentServiceRecord.getDocument());
                return;
            }
            if(documentToReturn.getWorktype()==null){
                logger.info("Document with null worktype:"+documentToReturn.getLocalDocumentId());
                return;
            }
            if (documentToReturn.getDocumentId() == null) {//documentId is null means its still not created.
                //retry later; after six attempts request a new create for the document
                logger.debug("num attempt:"+documentServiceRecord.getNumAttempt());
                // After six failed waits for a jobId, numAttempt is reset and a new create is
                // enqueued. The reset plus the increment below gives attempt 1, so the next wait
                // is 5 s. The create reaches the queue while this record is parked. When the
                // record is re-queued, the fixed order in addRequestToQueue puts the create ahead
                // of the return.
                if (documentServiceRecord.getNumAttempt() >= 6) {
                    documentServiceRecord.setNumAttempt(0);
                    logger.info("recreating document in FFT for the document:" + documentServiceRecord.getDocument());
                    Intent intent = new Intent(DependencyInjectionDelegate.getDataAccessComponent().applicationContext(), DocumentWorkerScheduler.class);
                    intent.putExtra(DocumentWorkerScheduler.DOCUMENT_SERVICE_REQUEST, new DocumentServiceRequest(DocumentServiceRequest.RequestType.CreateDocument, documentServiceRecord.getDocument().getLocalDocumentId()));
                    // JobIntentService requires the same job id for all work enqueued for the same
                    // service class.
                    enqueueWork(DependencyInjectionDelegate.getDataAccessComponent().applicationContext(), DocumentWorkerScheduler.class, 1000, intent);
                }
                updateForFailedAttempt(documentServiceRecord);
                addToDelayedList(documentServiceRecord);
                return;
            }
            //work on a deep copy, don't want object references to be maintained.
            documentServiceRecord.setDocument(CopyConstructor.copyUsingCopyConstructor(SerializationUtils.clone(documentToReturn)));
        }
        //check that the job is still in the inbox and has no newer version
        if (documentServiceRecord.getDoVersionCheck()) {
            GetInboxService getInboxService = InternalDependencyInjectionDelegate.getInternalDataAccessComponent().getInboxService();
            ArrayList<String> workflowStates = new ArrayList<>();
            workflowStates.add("DRAFT");
            workflowStates.add("SENTTOTX");
            workflowStates.add("SENTTORECOG");
            workflowStates.add("SENTTOHIM");
            List<JobSummary> jobList = getInboxService.invokeGetInboxForWorkflowStates(workflowStates);
            JobSummary matchingJob = null;
            // A failed inbox read is retried later, and the version-check flag stays set.
            if (jobList == null) {
                logger.error("Couldn't get job details before returning " + documentServiceRecord);
                updateForFailedAttempt(documentServiceRecord);
                addRequestToQueue(documentServiceRecord, false);
                return;
            }
            for (JobSummary job : jobList) {
                if (job.getJobId().equals(documentServiceRecord.getDocument().getDocumentId())) {
                    //jobs match
                    matchingJob = job;
                    break;
                }
            }
            // A job absent from the listed states is handled as already processed, with the same
            // updates as a success.
            if (matchingJob == null) {
                //not in inbox list anymore, so it is ok not to re-upload
                logger.info("Not in inbox, means it has moved to a stage where upload is not needed: " + documentServiceRecord.getDocument());
                updatePostSuccessfulReturn(documentServiceRecord, documentServiceRecord.getDocument().getJobVersion());
                return;
            }
            JobWorkflowState jobState;
            //The workflow state that we are requesting to be transitioned to
            switch (documentServiceRecord.getDocumentServiceRequest().getReturnJobType()) {
                // Only these types require the job to still be in DRAFT.
                // SUSPEND_AWAITING_SIGNATURE and the sign, reject and cancel types skip the state
                // test.
                case SUSPEND:
                case SEND_TO_TRANSCRIPTION:
                case SEND_TO_RECOG:
                case SEND_TO_HIM: {
                    //here we need to make sure that the document is still in DRAFT
                    jobState = matchingJob.getJobWorkflowState();
                    if (jobState != JobWorkflowState.DRAFT) {
                        logger.info("Document has moved to a stage where upload is not needed: " + documentServiceRecord.getDocument());
                        updatePostSuccessfulReturn(documentServiceRecord, documentServiceRecord.getDocument().getJobVersion());
                        return;
                    }
                    break;
                }
                default:
                    break;
            }
            //we know the job exists and the required states match, so check version conflict
            if (Integer.valueOf(matchingJob.getJobVersion()) > documentServiceRecord.getDocument().getJobVersion()) {
                // A higher server version means the local document is stale; the return stops and
                // the document goes to draft.
                updateForVersionMismatch(documentServiceRecord, Integer.toString(matchingJob.getJobVersion()));
                return;
            }
            //Past these checks, this goes through the regular mill
        }
        //the ES file is uploaded only for these return types
        Boolean canUploadES = false;
        switch (returnJobType) {
            case SUSPEND:
            case SEND_TO_TRANSCRIPTION:
            case SEND_TO_RECOG:
            case SEND_TO_HIM:
            case SIGN_FESR: {
                canUploadES = true;
                break;
            }
            default:
                break;
        }
        //If cancel is requested, we don't upload the CDA file even if present.
        Boolean canUploadCDA = returnJobType != ReturnJobType.CANCEL && documentServiceRecord.getDocument().getCdaLength() > 0;
        List<DocumentFile> docFileList = new ArrayList<>();
        DocumentDataInputStream esDataInputStream = null;
        DocumentDataInputStream cdaDataInputStream = null;
        boolean readyToReturn = false;
        try {
            if (canUploadES) {
                esDataInputStream = DependencyInjectionDelegate.getDocumentDataComponent().audioFileHelper().getAudioDataInputStream(documentServiceRecord.getDocument());
                if (esDataInputStream == null) {
                    // Only the send types require the ES data; SUSPEND and SIGN_FESR go on without
                    // it.
                    if (returnJobType == ReturnJobType.SEND_TO_TRANSCRIPTION
                            || returnJobType == ReturnJobType.SEND_TO_RECOG
                            || returnJobType == ReturnJobType.SEND_TO_HIM) {
                        logger.warn("Sending document back to work queue because ES file data couldn't be read", documentServiceRecord);
                        updateForFailedAttempt(documentServiceRecord);
                        addRequestToQueue(documentServiceRecord, false);
                        return;
                    }
                    canUploadES = false;
                }
            }
            if (canUploadCDA) {
                cdaDataInputStream = DependencyInjectionDelegate.getDocumentDataComponent().cdaFileHelper().getCDADataInputStream(documentServiceRecord.getDocument());
                if (cdaDataInputStream == null) {
                    // Only the sign types require the CDA data; other types go on without it.
                    if (returnJobType == ReturnJobType.SIGN
                            || returnJobType == ReturnJobType.SIGN_FESR) {
                        logger.warn("Sending document back to work queue because CDA file data couldn't be read", documentServiceRecord);
                        updateForFailedAttempt(documentServiceRecord);
                        addRequestToQueue(documentServiceRecord, false);
                        return;
                    }
                    canUploadCDA = false;
                }
            }
            Boolean isError = false;
            // In disaster recovery mode no pre-return call is made. The list stays empty, and the
            // branch below uploads the ES file directly.
            if (!DependencyInjectionDelegate.getDataAccessComponent().preferenceManager().getDisasterRecoveryMode())
                docFileList = preReturnDocument(documentServiceRecord.getDocument(), esDataInputStream, cdaDataInputStream, canUploadES,canUploadCDA);
            logger.debug("Document file size:" + docFileList.size());
            logger.debug("recovery mode:" + DependencyInjectionDelegate.getDataAccessComponent().preferenceManager().getDisasterRecoveryMode());
            logger.debug("send Audio:" + canUploadES);
            if (docFileList.size() == 0) {
                //no file list: retry, or in disaster recovery mode upload the ES file directly
                if (!DependencyInjectionDelegate.getDataAccessComponent().preferenceManager().getDisasterRecoveryMode()) {
                    updateForFailedAttempt(documentServiceRecord);
                    addRequestToQueue(documentServiceRecord, false);
                } else {
                    if (canUploadES) {
                        // In this mode a successful upload ends the request without calling
                        // returnToFFT.
                        boolean uploadsuccess = InternalDependencyInjectionDelegate.getInternalDataAccessComponent().getDocumentFileUploader().uploadDocumentFileDRMode(documentServiceRecord.getDocument(), esDataInputStream);
                        if (uploadsuccess) {
                            updatePostSuccessfulReturn(documentServiceRecord, documentServiceRecord.getDocument().getJobVersion());
                        } else {
                            updateForFailedAttempt(documentServiceRecord);
                            addRequestToQueue(documentServiceRecord, false);
                        }
                    } else {
                        updateForFailedAttempt(documentServiceRecord);
                        addRequestToQueue(documentServiceRecord, false);
                    }
                }
            } else {
                //upload each listed file, stopping at the first failure
                for (DocumentFile file : docFileList) {
                    // Each file is uploaded and then validated; the first failure re-queues the
                    // record and stops the loop. Entries of other types are passed to the return
                    // call without an upload.
                    if (file.getType() == DocumentFile.DocumentFileType.Audio_ES) {
                        if (!InternalDependencyInjectionDelegate.getInternalDataAccessComponent().getDocumentFileUploader().uploadDocumentFile(documentServiceRecord.getDocument(), file, esDataInputStream)) {
                            updateForFailedAttempt(documentServiceRecord);
                            addRequestToQueue(documentServiceRecord, false);
                            isError = true;
                            break;
                        }
                        //validate the transfer
                        if (!InternalDependencyInjectionDelegate.getInternalDataAccessComponent().getDocumentFileTransferValidator().validateDocumentFileTransfer(documentServiceRecord.getDocument(), file, esDataInputStream)) {
                            updateForFailedAttempt(documentServiceRecord);
                            addRequestToQueue(documentServiceRecord, false);
                            isError = true;
                            break;
                        }
                    } else if (file.getType() == DocumentFile.DocumentFileType.CDA) {
                        if (!InternalDependencyInjectionDelegate.getInternalDataAccessComponent().getDocumentFileUploader().uploadDocumentFile(documentServiceRecord.getDocument(), file, cdaDataInputStream)) {
                            updateForFailedAttempt(documentServiceRecord);
                            addRequestToQueue(documentServiceRecord, false);
                            isError = true;
                            break;
                        }
                        //validate the transfer
                        if (!InternalDependencyInjectionDelegate.getInternalDataAccessComponent().getDocumentFileTransferValidator().validateDocumentFileTransfer(documentServiceRecord.getDocument(), file, cdaDataInputStream)) {
                            updateForFailedAttempt(documentServiceRecord);
                            addRequestToQueue(documentServiceRecord, false);
                            isError = true;
                            break;
                        }
                    }
                }
                // The return call is made only after every listed file is uploaded and validated;
                // an empty list never reaches it.
                readyToReturn = !isError;
            }
        } finally {
            // The ES and CDA streams are closed on every exit from the try, including the early returns
            // above. A failure in close is rethrown unchecked.
            if (esDataInputStream != null) {
                try {
                    esDataInputStream.close();
                } catch (Throwable thrown) {
                    throw sneakyThrow(thrown);
                }
            }
            if (cdaDataInputStream != null) {
                try {
                    cdaDataInputStream.close();
                } catch (Throwable thrown) {
                    throw sneakyThrow(thrown);
                }
            }
        }
        if (readyToReturn) {
            returnToFFT(documentServiceRecord, docFileList);
        }
    }

    /**
     * Take requests from the queue and process them until a stop request arrives or a newer loop starts
     */
    private void work_on_tasks() {
        boolean work = true;
        while (work && requestThread == workerLoopThread) {
            synchronized (requestDeque) {
                // This is cleared under the lock, so saveToCache never sees the previous record as
                // still in progress.
                currentRecord = null;
            }
            try {
                logger.info("gloing to take a new requestgloing to take a new request");
                // This blocks until a request arrives; this loop is the only consumer of the
                // queue.
                currentRecord = requestDeque.take();
                logger.info("Took new request:" + currentRecord);
                if (currentRecord.getNextAttemptAfter().after(new Date())) {
                    //this task is not ready to be worked upon yet
                    //move to the delayed queue
                    logger.info("Adding request to delayed queue:" + currentRecord);
                    // A record that is not yet due is parked, and this thread sleeps until it is
                    // due; the continue skips the dispatch.
                    addToDelayedList(currentRecord);
                    //delay processing this
                    continue;
                }
            } catch (InterruptedException e) {
                // stopSelf does not end this loop. currentRecord is still null here, so the
                // dispatch below is skipped and the loop waits on the queue again, unless a newer
                // loop has started.
                logger.error("Wait for request interrupted", e);
                //lets exit the service as well
                stopSelf();
            }
            logger.info("Will work on " + currentRecord);
            if (currentRecord != null && currentRecord.getDocumentServiceRequest() != null) {
                switch (currentRecord.getDocumentServiceRequest().getRequestType()) {
                    case CreateDocument: {
                        work_on_create(currentRecord);
                        break;
                    }
                    case ReturnDocument: {
                        work_on_return(currentRecord);
                        break;
                    }
                    case StartService: {
                        //Fill up the memory from cache and work on it.
                        currentRecord = null;
                        // The cache is loaded only if the queue is empty at this point, so
                        // requests that arrived first suppress it.
                        getFromCache();
                        break;
                    }
                    case StopService: {
                        //if stoping the service
                        work = false;
                        logger.debug("received stop service");
                        currentRecord = null;
                        // The queues are saved before they are cleared, so the stored list, not
                        // memory, carries pending work to the next StartService. currentRecord is
                        // null at this point, so the stop request itself is not stored.
                        saveToCache();
                        synchronized (requestDeque) {
                            requestDeque.clear();
                        }
                        synchronized (delayedRequestList) {
                            delayedRequestList.clear();
                        }
                        // The loop ends after this case, and the runnable on the request thread
                        // returns.
                        stopSelf();
                        break;
                    }
                    default:
                        //Be graceful on unexpected request types!
                        currentRecord = null;
                }
            }
        }
    }

    //  <editor-fold desc="Service creation and destruction">

    @Override
    public void onCreate() {
        // The service is being created
        super.onCreate();
        logger.info("onCreate");
    }

    @Override
    public void onDestroy() {
        // The service is no longer used and is being destroyed
        super.onDestroy();
        try {
            logger.info("Destroying service");
            // quitSafely exists from API 18 on; before that only quit is available. If no work
            // ever arrived, the threads are null and the resulting exception is caught below.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                delayedRequestThread.quitSafely();
                incomingThread.quitSafely();
                requestThread.quitSafely();
            } else {
                delayedRequestThread.quit();
                incomingThread.quit();
                requestThread.quit();
            }
        } catch (Exception ex) {
            logger.error("Exception in destroying the service", ex);
        }
        logger.info("Service has been destroyed");
    }

    @Override
    protected void onHandleWork(final Intent intent) {
        logger.debug("New command");
        // The threads are created on the first work item. JobIntentService delivers work items one
        // at a time, so this check does not race with itself.
        if (incomingRequestHandler == null) {
            logger.info("Creating service");
            //first do the initialisation
            incomingThread = new HandlerThread(DocumentWorkerScheduler.class.getSimpleName() + "Incoming", Process.THREAD_PRIORITY_BACKGROUND);
            incomingThread.start();
            incomingRequestHandler = new IncomingRequestHandler(incomingThread.getLooper());
            requestThread = new HandlerThread(DocumentWorkerScheduler.class.getSimpleName() + "Handler", Process.THREAD_PRIORITY_BACKGROUND);
            requestThread.start();
            Handler workHandler = new Handler(requestThread.getLooper());
            //Run continuously
            Runnable requestWorkOnQueue = new Runnable() {
                public void run() {
                    // work_on_tasks returns only after a StopService request or once a newer loop started, so this one runnable
                    // occupies the request thread for the life of the service.
                    work_on_tasks();
                }
            };
            HandlerThread previousLoop = workerLoopThread;
            workerLoopThread = requestThread;
            if (previousLoop != null)
                previousLoop.interrupt();
            workHandler.post(requestWorkOnQueue);
            //work_on_tasks continuously runs and waits for requests to get enqueued.
            delayedRequestThread = new HandlerThread(DocumentWorkerScheduler.class.getSimpleName() + "Delayed", Process.THREAD_PRIORITY_BACKGROUND);
            delayedRequestThread.start();
            delayedRequestHandler = new Handler(delayedRequestThread.getLooper());

        }
        if (intent != null) {
            DocumentServiceRequest documentServiceRequest = (DocumentServiceRequest) intent.getSerializableExtra(DOCUMENT_SERVICE_REQUEST);
            // Placement defaults to the back of the queue when the extra is absent.
            int placement = intent.getIntExtra(DOCUMENT_SERVICE_REQUEST_PLACEMENT, DOCUMENT_SERVICE_ADD_REQUEST_TO_BACK);
            logger.info("Received " + documentServiceRequest);
            Message message = incomingRequestHandler.obtainMessage();
            message.obj = documentServiceRequest;
            message.arg1 = placement;
            // Requests are handed to the incoming thread, so the document copy and the
            // deduplication run there in arrival order.
            incomingRequestHandler.sendMessage(message);
        }
    }
//  </editor-fold>

    /**
     * Asks the server which files need to be uploaded for the return
     *
     * @param documentToReturn the document to be returned
     * @param esStream         input stream of es document with md5 and file size
     * @param cdaStream        input stream of cda document with md5 and file size
     * @param uploadEs         boolean to upload es
     * @param uploadCda        boolean to upload cda
     * @return list of files reported by the pre-return service
     */
    public List<DocumentFile> preReturnDocument(Document documentToReturn, DocumentDataInputStream esStream, DocumentDataInputStream cdaStream, Boolean uploadEs, Boolean uploadCda) {

        PreReturnJobType mPreReturnJobType = PreReturnJobType.NONE;
        Long fileSize = 0L;
        String md5Checksum = null;
        Long cdaFileSize = 0L;

        // With both flags false the type stays NONE, and the server is still asked.
        if (uploadEs && uploadCda) {
            mPreReturnJobType = PreReturnJobType.ES_AND_CDA;
        } else if (uploadEs) {
            mPreReturnJobType = PreReturnJobType.ES_ONLY;
        } else if (uploadCda) {
            mPreReturnJobType = PreReturnJobType.CDA_ONLY;
        }

        if ((mPreReturnJobType == PreReturnJobType.ES_AND_CDA) || ((mPreReturnJobType == PreReturnJobType.ES_ONLY))) {
            byte[] md5Hash = esStream.getMD5Hash();
            // Without an MD5 hash, the ES size stays 0 and the checksum null.
            if (md5Hash != null) {
                md5Checksum = DependencyInjectionDelegate.getDocumentDataComponent().documentDataFileHelper().hexEncodeHashOfData(md5Hash);
                fileSize = esStream.getFileSize();
            }
        }
        if ((mPreReturnJobType == PreReturnJobType.ES_AND_CDA) || ((mPreReturnJobType == PreReturnJobType.CDA_ONLY))) {
            cdaFileSize = cdaStream.getFileSize();
        }

        return InternalDependencyInjectionDelegate.getInternalDataAccessComponent().getPreReturnDocumentService().invokePreReturn(documentToReturn, mPreReturnJobType, fileSize, md5Checksum, cdaFileSize);
    }

    //rethrows the given throwable without having to declare it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast is unchecked because of erasure, so the original throwable is thrown as is,
        // checked or not. The method never returns; its return type only lets callers write throw.
        throw (T) thrown;
    }

    //this class processes all incoming requests, it mainly forwards them on
    private final class IncomingRequestHandler extends Handler {
        public IncomingRequestHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            DocumentServiceRequest request = (DocumentServiceRequest) msg.obj;
            logger.info("Incoming work request " + request);
            // Requests without a localDocumentId, such as start and stop, get a record with no
            // document. Only these honour front placement; addRequestToQueue appends records that
            // carry a document to the tail.
            DocumentServiceRecord record = new DocumentServiceRecord(request);
            if (request == null) {
                return;
            }
            if (request.getLocalDocumentId() != null) {
                //with a defined document we have things to do
                DocumentManager documentManager = DependencyInjectionDelegate.getDataAccessComponent().documentManager();
                Document document = documentManager.getDocument(request.getLocalDocumentId());
                // A request for a document that is not in the database is dropped.
                if (document == null) {
                    logger.warn("Couldn't find document " + record);
                    return;
                }
                // Document Obj will changed somewhere else, so make another copy to do the work
                record.setDocument(CopyConstructor.copyUsingCopyConstructor(SerializationUtils.clone(document)));
            }
            //Should this request go to front of the queue
            if (msg.arg1 == DOCUMENT_SERVICE_ADD_REQUEST_TO_FRONT) {
                logger.info("Adding request to head:" + record);
                addRequestToQueue(record, true);
            } else {
                logger.info("Adding request to tail:" + record);
                addRequestToQueue(record, false);
            }
        }

    }
}
