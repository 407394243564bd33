/*
 * Runs queued issue-reporting work on a background job. Each intent carries a QueueWorkerRecord
 * under IssueManager.SERVICE_REQUEST, and the handler dispatches on the record's issue type.
 * Crash, suggestion and service-desk records create a new ticket when no ticket id is set;
 * otherwise they upload attachments to the existing ticket. Remove records are only logged. From
 * the second attempt on, the worker first waits until the record's next-attempt time before
 * handling it.
 */
package com.talmezo.fluencyflex.data_access.internal.services.jira_issue;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import androidx.core.app.JobIntentService;

import com.talmezo.fluencyflex.DependencyInjectionDelegate;
import com.talmezo.fluencyflex.data_access.PreferenceManager;
import com.talmezo.fluencyflex.gui.common.CreateJiraAttachment;
import com.talmezo.fluencyflex.gui.common.CreateJiraReport;
import com.talmezo.fluencyflex.gui.common.CreateServiceDeskAttachment;
import com.talmezo.fluencyflex.gui.common.CreateServiceDeskIssue;

import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class InternalQueue extends JobIntentService {
    /**
     * JobIntentService keys its work by this id, so every enqueue for this service passes the same
     * value.
     */
    static final int JOB_ID = 5000;
    private static final Logger logger = LoggerFactory.getLogger(InternalQueue.class.getSimpleName());

    public static void enqueueWork(Context context, Intent work) {
        enqueueWork(context, InternalQueue.class, JOB_ID, work);
    }

    @Override
    protected void onHandleWork(Intent intent) {
        if (intent != null) {
            // A missing extra yields null, which skips both the wait and the dispatch below.
            QueueWorkerRecord record = (QueueWorkerRecord) intent.getSerializableExtra(IssueManager.SERVICE_REQUEST);

            logger.debug("obtaining message:" + record);
            // check if we can work on just this
            if (null != record) {
                if (record.getNextAttemptAfter() != null) {
                    // Only records enqueued more than once wait. IssueManager raises numAttempt
                    // just before each enqueue, so the first run, at numAttempt 1, proceeds at
                    // once.
                    if (record.getNumAttempt() > 1) {
                        Date current = new Date();
                        Date nextAttempt = record.getNextAttemptAfter();
                        long milliseconds = current.getTime() - nextAttempt.getTime();

                        // A negative value means the attempt time is still ahead, for example
                        // now=1000 ms and next=6000 ms gives -5000. The worker waits until that
                        // time before processing, and re-enqueues the work if interrupted.
                        if (milliseconds < 0) {
                            try {
                                // The sleep blocks this worker thread, which holds up later
                                // intents for this service until it ends.
                                Thread.sleep(-milliseconds);
                            } catch (InterruptedException e) {
                                // Restores the interrupt status that catching the exception
                                // cleared.
                                Thread.currentThread().interrupt();
                                enqueueWork(this, intent);
                                return;
                            }
                        }
                    }
                }
            }
            logger.info("Will work on " + record);

            if (null != record) {
                switch (record.getIssueType()) {
                    case JiraCrash:
                        work_on_crash(record);
                        break;
                    case JiraSuggestion:
                        work_on_suggestion(record);
                        break;
                    case ServiceDeskIssue:
                        work_on_problem(record);
                        break;
                    case Remove:
                        work_on_remove(record);
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Without a ticket id, a new report is created using the saved username and company id. With
     * one, the record's attachments are uploaded to that ticket.
     */
    public void work_on_crash(QueueWorkerRecord record) {
        if (record.getTicketId() == null) {
            CreateJiraReport createJiraReport = new CreateJiraReport(record);
            PreferenceManager pref = DependencyInjectionDelegate.getDataAccessComponent().preferenceManager();
            createJiraReport.init(pref.getSavedUsername(), pref.getSavedCompanyId());
        } else {
            new CreateJiraAttachment(record.getInternalId(), record.getTicketId(), record.getAttachments()).init();
        }
    }

    public void work_on_problem(QueueWorkerRecord record) {
        if (record.getTicketId() == null) {
            PreferenceManager pref = DependencyInjectionDelegate.getDataAccessComponent().preferenceManager();
            // This runs on AsyncTask's shared thread pool, so the method returns before the issue
            // exists. The parameters go in order: description, username, company id, attachments.
            new CreateServiceDeskIssue(record.getInternalId()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, record.getFeedbackDesc(), pref.getSavedUsername(), pref.getSavedCompanyId(), record.getAttachments());
        } else {
            new CreateServiceDeskAttachment(record.getInternalId(), record.getTicketId(), record.getAttachments()).init();
        }
    }

    /**
     * Remove records get no action beyond this log line.
     */
    public void work_on_remove(QueueWorkerRecord record) {
        logger.debug("work on remove:" + record);
    }

    public void work_on_suggestion(QueueWorkerRecord record) {
        if (record.getTicketId() == null) {
            // Passes the string "Suggestion" first, then the summary, description and attachments.
            // Unlike the crash path, it uses no saved user or company.
            new CreateJiraReport(record.getInternalId(), null).init("Suggestion", record.getFeedbackSummary(), record.getFeedbackDesc(), record.attachments);
        } else {
            new CreateJiraAttachment(record.getInternalId(), record.getTicketId(), record.getAttachments()).init();
        }
    }
}
