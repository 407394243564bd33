/*
 * Describes one issue report waiting to be sent: internal id, optional ticket id, attachments,
 * issue type, feedback text, crash data and retry state. It is Serializable so it can travel in an
 * Intent extra and be stored among pending issues. Identity is the internal id compared
 * case-insensitively, and both equals and hashCode dereference internalId, so it must not be null.
 */
package com.talmezo.fluencyflex.data_access.internal.services.jira_issue;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;
import java.util.Set;

import org.acra.collector.CrashReportData;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class QueueWorkerRecord implements Serializable {
    private static final Logger logger = LoggerFactory.getLogger(QueueWorkerRecord.class.getSimpleName());
    private String internalId;
    private String ticketId;
    /**
     * Package-private; InternalQueue reads it directly on the suggestion path.
     */
    Set<String> attachments;
    private Date addedOn;
    private Date nextAttemptAfter;
    private IssueType issueType;
    /**
     * IssueManager.addToQueue raises this before each enqueue and drops further adds once it
     * exceeds 2.
     */
    private int numAttempt = 0;
    CrashReportData crashReportData;
    private boolean isCompleted = false;
    /**
     * These default to empty strings rather than null, so a record without feedback still passes
     * non-null text to the report creators.
     */
    String feedbackSummary = "";
    String feedbackDesc = "";

    public QueueWorkerRecord(String internalId, String ticketId, Set<String> attachment, IssueType type, Date addedOn) {
        this.ticketId = ticketId;
        this.attachments = attachment;
        this.addedOn = addedOn;
        this.issueType = type;
        this.internalId = internalId;
    }

    @Override
    public boolean equals(Object o) {
        logger.debug("object for comparison:" + o);
        if (this == o) return true;
        if (o == null || QueueWorkerRecord.class != o.getClass()) return false;

        QueueWorkerRecord that = (QueueWorkerRecord) o;
        return this.internalId.equalsIgnoreCase(that.internalId);
    }

    public Date getAddedOn() {
        return addedOn;
    }

    public Set<String> getAttachments() {
        return attachments;
    }

    public CrashReportData getCrashReport() {
        return crashReportData;
    }

    public String getFeedbackDesc() {
        return feedbackDesc;
    }

    public String getFeedbackSummary() {
        return feedbackSummary;
    }

    public String getInternalId() {
        return internalId;
    }

    public IssueType getIssueType() {
        return issueType;
    }

    public Date getNextAttemptAfter() {
        // Never returns null: an unset time reads as the current moment, so an unscheduled record
        // looks due now.
        return nextAttemptAfter != null ? nextAttemptAfter : Calendar.getInstance().getTime();
    }

    public int getNumAttempt() {
        return numAttempt;
    }

    public String getTicketId() {
        return ticketId;
    }

    @Override
    public int hashCode() {
        int h = 0;
        for (int i = 0; i < internalId.length(); i++) {
            // Folds each character through upper then lower case, matching which characters
            // equalsIgnoreCase treats as equal; "Ab", "AB" and "ab" all give 31*97+98 = 3105.
            h = 31 * h + Character.toLowerCase(Character.toUpperCase(internalId.charAt(i)));
        }
        return h;
    }

    public boolean isCompleted() {
        return isCompleted;
    }

    public void setAddedOn(Date addedOn) {
        this.addedOn = addedOn;
    }

    public void setAttachments(Set<String> attachments) {
        this.attachments = attachments;
    }

    public void setCompleted(boolean completed) {
        isCompleted = completed;
    }

    public void setCrashReport(CrashReportData crashReportData) {
        this.crashReportData = crashReportData;
    }

    public void setFeedbackDesc(String feedbackDesc) {
        this.feedbackDesc = feedbackDesc;
    }

    public void setFeedbackSummary(String feedbackSummary) {
        this.feedbackSummary = feedbackSummary;
    }

    /**
     * Writes the same field as setNextAttemptAfter.
     */
    public void setNextAttempt(Date nextAttempt) {
        this.nextAttemptAfter = nextAttempt;
    }

    public void setNextAttemptAfter(Date nextAttemptAfter) {
        this.nextAttemptAfter = nextAttemptAfter;
    }

    public void setNumAttempt(int numAttempt) {
        this.numAttempt = numAttempt;
    }

    public void setTicketId(String ticketNo) {
        this.ticketId = ticketNo;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("QueueWorkerRecord:{");
        sb.append("internalId='").append(internalId).append('\'');
        sb.append("ticketNo='").append(ticketId).append('\'');
        sb.append("addedOn='").append(addedOn).append('\'');
        // Uses the getter, so an unset time prints as the current time.
        sb.append("attemptAfter='").append(getNextAttemptAfter()).append('\'');
        sb.append("issueType='").append(issueType).append('\'');
        sb.append("attemptNum='").append(numAttempt).append('\'');
        if (crashReportData != null) {
            sb.append("description='").append(crashReportData).append('\'');
        }
        return sb.toString();
    }
}
