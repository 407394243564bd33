package com.atlassian.jconnect.droid.service;

/**
 * Connects a client to the feedback service.
 */
public interface RemoteFeedbackServiceBinderInterface {

    /**
     * Starts binding to the service; getService returns null until the binding is made.
     */
    public void init();

    public RemoteFeedbackServiceInterface getService();

    /**
     * Releases the binding made by init.
     */
    public void destroy();
}
