/*
 * Selects which handler InternalQueue runs for a queued record; Remove only logs.
 */
package com.talmezo.fluencyflex.data_access.internal.services.jira_issue;

public enum IssueType {
    JiraCrash,
    JiraSuggestion,
    ServiceDeskIssue,
    Remove
}
