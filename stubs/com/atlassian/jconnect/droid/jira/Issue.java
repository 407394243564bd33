package com.atlassian.jconnect.droid.jira;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Stand-in for an issue of the Jira Mobile Connect library core, which no registry serves: its key,
 * summary, description, status, last update and comments, oldest first.
 */
public final class Issue {

    private final String key;
    private final String title;
    private final String description;
    private final String status;
    private final Date dateUpdated;
    private final List<Comment> comments;

    private Issue(Builder builder) {
        this.key = builder.key;
        this.title = builder.title;
        this.description = builder.description;
        this.status = builder.status;
        this.dateUpdated = builder.dateUpdated;
        this.comments = new ArrayList<>(builder.comments);
    }

    public String getKey() {
        return key;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public Date getDateUpdated() {
        return dateUpdated;
    }

    public List<Comment> getComments() {
        return comments;
    }

    public static final class Builder {
        private final String key;
        private String title;
        private String description;
        private String status;
        private Date dateUpdated;
        private List<Comment> comments = new ArrayList<>();

        public Builder(String key) {
            this.key = key;
        }

        public Builder title(String title) {
            this.title = title;
            return this;
        }

        public Builder description(String description) {
            this.description = description;
            return this;
        }

        public Builder status(String status) {
            this.status = status;
            return this;
        }

        public Builder dateUpdated(Date dateUpdated) {
            this.dateUpdated = dateUpdated;
            return this;
        }

        public Builder comments(List<Comment> comments) {
            this.comments = comments;
            return this;
        }

        public Issue build() {
            return new Issue(this);
        }
    }
}
