package com.atlassian.jconnect.droid.persistence;

import android.content.Context;
import android.content.SharedPreferences;

import com.atlassian.jconnect.droid.jira.Comment;
import com.atlassian.jconnect.droid.jira.Issue;
import com.atlassian.jconnect.droid.jira.IssuesWithComments;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the local issue store of the Jira Mobile Connect library core, which no registry
 * serves: the issues this install created, with their comments, and the time of the last check
 * with the server, as JSON in shared preferences.
 */
public class IssuePersister {

    private static final String PREFERENCES = "com.atlassian.jconnect.droid.issues";
    private static final String ISSUES = "issues";
    private static final String LAST_SERVER_CHECK = "lastServerCheck";

    private final transient SharedPreferences preferences;

    public IssuePersister(Context context) {
        preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    private List<Issue> getIssues() {
        List<Issue> issues = new Gson().fromJson(preferences.getString(ISSUES, "[]"),
                new TypeToken<List<Issue>>() { }.getType());
        return new ArrayList<>(issues);
    }

    public void addCreatedIssue(Issue issue) {
        List<Issue> issues = getIssues();
        issues.add(issue);
        saveIssues(issues);
    }

    public void addCreatedComment(String issueKey, Comment comment) {
        List<Issue> issues = getIssues();
        for (Issue issue : issues) {
            if (issue.getKey().equals(issueKey)) {
                issue.getComments().add(comment);
            }
        }
        saveIssues(issues);
    }

    /**
     * Issues from the server replace stored ones with the same key; the others are added.
     */
    public void updateUsingIssuesWithComments(IssuesWithComments issuesWithComments) {
        List<Issue> issues = getIssues();
        for (Issue updated : issuesWithComments.issues()) {
            for (int i = issues.size() - 1; i >= 0; i--) {
                if (issues.get(i).getKey().equals(updated.getKey())) {
                    issues.remove(i);
                }
            }
            issues.add(updated);
        }
        saveIssues(issues);
    }

    public long getLastServerCheck() {
        return preferences.getLong(LAST_SERVER_CHECK, 0);
    }

    public void setLastServerCheck(long millis) {
        preferences.edit().putLong(LAST_SERVER_CHECK, millis).apply();
    }

    private void saveIssues(List<Issue> issues) {
        preferences.edit().putString(ISSUES, new Gson().toJson(issues)).apply();
    }
}
