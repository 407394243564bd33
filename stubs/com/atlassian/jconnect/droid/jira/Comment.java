package com.atlassian.jconnect.droid.jira;

import com.google.common.base.Strings;

import java.util.Date;

/**
 * Stand-in for an issue comment of the Jira Mobile Connect library core, which no registry serves.
 */
public final class Comment {

    private final String username;
    private final String text;
    private final Date date;

    public Comment(String username, String text, Date date) {
        this.username = username;
        this.text = text;
        this.date = date;
    }

    public static boolean isEmpty(Comment comment) {
        return comment == null || Strings.isNullOrEmpty(comment.text);
    }

    public String getText() {
        return text;
    }

    @Override
    public String toString() {
        return username + " (" + date + "): " + text;
    }
}
