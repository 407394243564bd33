/*
 * Keeps pending issue-report records in two places, a static in-memory set shared by all instances
 * and preferences, and hands each record to InternalQueue for processing. Records match by
 * case-insensitive internal id, so adding one replaces any stored copy with that id. addToQueue
 * limits retries by attempt count, pushes the attempt time forward, persists, then enqueues.
 * removeFromQueue drops a record from both stores. Every save writes the union of the in-memory
 * set and the given records.
 */
package com.talmezo.fluencyflex.data_access.internal.services.jira_issue;

import android.content.Intent;

import com.talmezo.fluencyflex.DependencyInjectionDelegate;
import com.talmezo.fluencyflex.FlexApplication;
import com.talmezo.fluencyflex.data_access.PreferenceManager;

import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import org.apache.commons.lang3.time.DateUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class IssueManager {
    public static final String DELETE_SERVICE_REQUEST = "DELETE_SERVICE_REQUEST";
    public static final String SERVICE_REQUEST = "ISSUE_SERVICE_REQUEST";
    /**
     * Being static, its contents outlive any one IssueManager. getQueueWorkerRecord fills it
     * lazily from preferences, and every save merges it in.
     */
    private static Set<QueueWorkerRecord> queueWorkerRecords = new HashSet<>();
    private static boolean recordsLoaded = false;
    private static final Logger logger = LoggerFactory.getLogger(IssueManager.class.getSimpleName());

    public void addToQueue(QueueWorkerRecord workerRecord) {
        if (workerRecord != null) {
            if (workerRecord.getNextAttemptAfter() == null) {
                workerRecord.setNextAttemptAfter(DateUtils.addSeconds(new Date(), 30));
            } else {
                // A record whose count is already 3 is dropped here without being saved or
                // enqueued. Counts 0, 1 and 2 pass and become 1, 2 and 3 below, so one record
                // object is enqueued at most three times.
                if (workerRecord.getNumAttempt() > 2) {
                    return;
                }
                // The getter falls back to the current time when none is stored, so the new time
                // is 5 seconds after the stored time or after now; for example, 10:00:00 becomes
                // 10:00:05.
                workerRecord.setNextAttemptAfter(DateUtils.addSeconds(workerRecord.getNextAttemptAfter(), 5));
            }
        }
        logger.debug("adding to queue:" + queueWorkerRecords.size() + "," + workerRecord.getAddedOn());
        PreferenceManager preferenceManager = DependencyInjectionDelegate.getDataAccessComponent().preferenceManager();
        Set<QueueWorkerRecord> pendingIssues = preferenceManager.getPendingIssuesWithComments();
        if (pendingIssues == null) {
            pendingIssues = new HashSet<>();
        }
        // HashSet.add keeps an existing equal element, so the old copy with this id is removed
        // first to let the updated object take its place; the static set is handled the same way.
        if (pendingIssues.contains(workerRecord)) {
            pendingIssues.remove(workerRecord);
            logger.debug("removing the queue record");
        }
        if (queueWorkerRecords.contains(workerRecord)) {
            queueWorkerRecords.remove(workerRecord);
        }
        workerRecord.setNumAttempt(workerRecord.getNumAttempt() + 1);
        pendingIssues.add(workerRecord);
        logger.debug("adding the queue record");
        saveQueueWorkerRecord(pendingIssues);
        Intent intent = new Intent(DependencyInjectionDelegate.getDataAccessComponent().applicationContext(), InternalQueue.class);
        // The object placed in the intent is the same updated object just saved, carrying its new
        // attempt count and time.
        intent.putExtra(IssueManager.SERVICE_REQUEST, workerRecord);
        InternalQueue.enqueueWork(FlexApplication.getMyInstance().getApplicationContext(), intent);
    }

    public Set<QueueWorkerRecord> getQueueWorkerRecord() {
        if (!recordsLoaded) {
            // The flag is set before loading, so a null cache still counts as loaded and
            // preferences are not read again here.
            recordsLoaded = true;
            Set<QueueWorkerRecord> cached = getRecordsFromCache();
            if (cached != null) {
                queueWorkerRecords.addAll(cached);
            }
        }
        // Returns the live static set, so a caller's changes affect what later saves write.
        return queueWorkerRecords;
    }

    public QueueWorkerRecord getRecord(String internalId) {
        final PreferenceManager preferenceManager = DependencyInjectionDelegate.getDataAccessComponent().preferenceManager();
        Set<QueueWorkerRecord> workerRecord = preferenceManager.getPendingIssuesWithComments();
        if (workerRecord != null) {
            for (final QueueWorkerRecord record : workerRecord) {
                // Searches preferences, not the in-memory set, and returns the first
                // case-insensitive id match or null.
                if (record.getInternalId().equalsIgnoreCase(internalId)) {
                    return record;
                }
            }
        }
        return null;
    }

    public Set<QueueWorkerRecord> getRecordsFromCache() {
        return DependencyInjectionDelegate.getDataAccessComponent().preferenceManager().getPendingIssuesWithComments();
    }

    public void removeFromQueue(QueueWorkerRecord record) {
        PreferenceManager preferenceManager = DependencyInjectionDelegate.getDataAccessComponent().preferenceManager();
        final Set<QueueWorkerRecord> pendingIssues = preferenceManager.getPendingIssuesWithComments();
        if (pendingIssues == null) {
            return;
        }
        // Removal happens on a copy so the set being iterated is not modified mid-loop, which
        // would throw ConcurrentModificationException.
        final Set<QueueWorkerRecord> remainingIssues = new HashSet<>(pendingIssues);
        for (final QueueWorkerRecord workerRecord : pendingIssues) {
            if (workerRecord.equals(record)) {
                logger.info("matching record removed:" + workerRecord.getInternalId());
                remainingIssues.remove(record);
                // Removing from the static set is also required, because the save below adds that
                // set back in and would otherwise restore the record.
                queueWorkerRecords.remove(workerRecord);
            }
        }
        saveQueueWorkerRecord(remainingIssues);
    }

    public void saveQueueWorkerRecord(Set<QueueWorkerRecord> records) {
        // addAll leaves any element already present with an equal id untouched, so a caller
        // replacing a record must first remove it from queueWorkerRecords, as addToQueue does.
        queueWorkerRecords.addAll(records);
        DependencyInjectionDelegate.getDataAccessComponent().preferenceManager().savePendingIssuesWithComments(queueWorkerRecords);
    }
}
