/*
 * Holds an immutable snapshot of issues plus a timestamp, with value equality over both fields. An
 * empty list with timestamp 0 serves as the sentinel that isDummyIssues detects.
 */
package com.atlassian.jconnect.droid.jira;

import com.google.common.collect.ImmutableList;

import java.util.Collections;
import java.util.List;

/**
 * Wraps a collection of {@link com.atlassian.jconnect.droid.jira.Issue} objects together with the time they were
 * last updated.
 */
public final class IssuesWithComments {

    public static final IssuesWithComments DUMMY= new IssuesWithComments(Collections.<Issue> emptyList(), 0);

    private final List<Issue> issues;
    private final long lastUpdated;

    public IssuesWithComments(List<Issue> issues, long millis) {
        // Guava's copyOf takes a snapshot, so later changes to the caller's list don't show here.
        // It throws on null elements.
        this.issues = ImmutableList.copyOf(issues);
        this.lastUpdated = millis;
    }

    public static boolean isDummyIssues(IssuesWithComments issues) {
        // Compares by value, so any instance built with an empty list and time 0 counts as dummy,
        // not only DUMMY itself. A null argument gives false.
        return DUMMY.equals(issues);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        IssuesWithComments that = (IssuesWithComments) o;

        if (lastUpdated != that.lastUpdated) {
            return false;
        }
        if (!issues.equals(that.issues)) {
            return false;
        }

        return true;
    }

    public boolean hasIssues() {
        return !issues.isEmpty();
    }

    @Override
    public int hashCode() {
        int result = issues.hashCode();
        result = 31 * result + (int) (lastUpdated ^ (lastUpdated >>> 32));
        return result;
    }

    public List<Issue> issues() {
        return ImmutableList.copyOf(issues);
    }

    public long lastUpdated() {
        return lastUpdated;
    }
}
