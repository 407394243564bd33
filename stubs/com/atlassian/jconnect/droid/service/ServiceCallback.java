package com.atlassian.jconnect.droid.service;

/**
 * Stand-in for the result callback of the Jira Mobile Connect library core, which no registry
 * serves.
 */
public interface ServiceCallback<T> {

    enum Status {
        SUCCESS,
        FAILURE
    }

    void onResult(Status status, T result);
}
