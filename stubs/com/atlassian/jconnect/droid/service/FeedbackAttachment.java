package com.atlassian.jconnect.droid.service;

import java.io.File;

/**
 * Stand-in for a feedback attachment of the Jira Mobile Connect library core, which no registry
 * serves: a file sent as the request part of the given name. Temporary files (recordings, zipped
 * logs) and persistent ones (picked images and audio) are sent alike.
 */
public final class FeedbackAttachment {

    private final String name;
    private final File source;

    private FeedbackAttachment(String name, String path) {
        this.name = name;
        this.source = new File(path);
    }

    public static FeedbackAttachment temporary(String name, String path) {
        return new FeedbackAttachment(name, path);
    }

    public static FeedbackAttachment persistent(String name, String path) {
        return new FeedbackAttachment(name, path);
    }

    public String getName() {
        return name;
    }

    public File getSource() {
        return source;
    }

    public boolean exists() {
        return source.exists();
    }
}
