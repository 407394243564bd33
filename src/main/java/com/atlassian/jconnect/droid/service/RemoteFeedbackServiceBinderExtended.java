/*
 * Tracks one bound feedback service. init starts the bind, the connection callbacks set or clear
 * the shared service field, and destroy unbinds and clears it. getService returns a service only
 * between onServiceConnected and a disconnect or destroy, and null otherwise.
 */
package com.atlassian.jconnect.droid.service;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Binds to RemoteFeedbackServiceExtended1 through the application context, so the binding does not
 * hold on to the calling activity, and hands out the service once it is connected.
 */
public class RemoteFeedbackServiceBinderExtended implements RemoteFeedbackServiceBinderInterface {

    private static final Logger logger = LoggerFactory.getLogger(RemoteFeedbackServiceBinderExtended.class.getSimpleName());
    private final Context context;
    /**
     * volatile because the connection callbacks write it while callers read it through getService.
     */
    private volatile RemoteFeedbackServiceInterface service;

    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            // The cast relies on the binder coming from RemoteFeedbackServiceExtended1, the one
            // service init binds to.
            service = ((RemoteFeedbackServiceExtended1.Binding) binder).getService();
            logger.debug("connected to " + name);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            service = null;
            logger.debug("disconnected from " + name);
        }
    };

    public RemoteFeedbackServiceBinderExtended(Context context) {
        this.context = context.getApplicationContext();
    }

    @Override
    public void init() {
        context.bindService(new Intent(context, RemoteFeedbackServiceExtended1.class), connection, Context.BIND_AUTO_CREATE);
    }

    @Override
    public RemoteFeedbackServiceInterface getService() {
        return service;
    }

    @Override
    public void destroy() {
        // Call only after init; Android rejects unbinding a connection that was never bound.
        context.unbindService(connection);
        service = null;
    }
}
