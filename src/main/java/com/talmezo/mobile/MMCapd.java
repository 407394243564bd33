/*
 * Adapts CapdClient to the author and connection model and to the Android lifecycle. Each
 * constructor builds a CapdUsername from the connection's login and location plus the author's OID
 * and passes the connection password; the endpoint comes either from the author's CapdEndpoint
 * property or from the caller, optionally with an executor. As a lifecycle observer it starts the
 * session on ON_CREATE and ends it on ON_DESTROY.
 */
package com.talmezo.mobile;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import com.talmezo.capd.client.CapdClient;
import com.talmezo.capd.client.CapdUsername;

import java.util.concurrent.ExecutorService;

public class MMCapd extends CapdClient implements LifecycleObserver  {
    public MMCapd(MMServerConnection connection, MMAuthor author) {
        // If CapdEndpoint can't be read, getProperty yields null and that null endpoint is passed
        // on.
        super(author.getProperty("CapdEndpoint"), new CapdUsername(connection.login, connection.location, author.authorOid()), connection.password);
    }
    public MMCapd(MMServerConnection connection, MMAuthor author, ExecutorService executor) {
        super(author.getProperty("CapdEndpoint"), new CapdUsername(connection.login, connection.location, author.authorOid()), connection.password, executor);
    }
    public MMCapd(MMServerConnection connection, MMAuthor author, String endpoint) {
        super(endpoint, new CapdUsername(connection.login, connection.location, author.authorOid()), connection.password);
    }
    public MMCapd(MMServerConnection connection, MMAuthor author, String endpoint, ExecutorService executor) {
        super(endpoint, new CapdUsername(connection.login, connection.location, author.authorOid()), connection.password, executor);
    }
    @Override
    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    public void startSession() {
        super.startSession();
    }
    @Override
    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void endSession() {
        super.endSession();
    }
}
