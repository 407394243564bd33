/*
 * Tracks whether the device has a network and tells a delegate when that state changes between
 * connected and not connected. The receiver listens for connectivity broadcasts and re-checks the
 * state on the main thread. The last known state is kept in a static field, so all instances share
 * it and compare against it.
 */
package com.talmezo.mobile;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

public class MMReachability extends BroadcastReceiver
{
    protected static int TYPE_NOT_CONNECTED = 0;
    protected static int TYPE_CONNECTED = 1;
    protected static int TYPE_UNKNOWN = -1;
    /**
     * Starts as TYPE_UNKNOWN, which getConnectivityStatus never returns, so the first check after
     * start-up always counts as a change and notifies the delegate.
     */
    protected static int mCurrentStatus = TYPE_UNKNOWN;
    protected MMReachabilityDelegate delegate;
    
    @Override
    public void onReceive(Context context, Intent intent) 
    {
        // Posting to the main looper means checkForChanges and the delegate callbacks always run
        // on the UI thread.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() 
        {
            @Override   
            public void run() 
            {
                checkForChanges();                       
            }
        });
    }
    
    /**
     * Notifications only start after this call; the caller supplies the Context used for
     * registration.
     */
    protected void register(Context context)
    {
        context.registerReceiver(this, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }
    
    /**
     * Reads the state through MMMobile.context, not through the receiver's Context, and fires a
     * callback only when the state differs from the stored one.
     */
    private void checkForChanges() 
    {
        int previousStatus = mCurrentStatus;
        int currentStatus = getConnectivityStatus(MMMobile.context);
        if (currentStatus == previousStatus) {
            return;
        }
        mCurrentStatus = currentStatus;
        if (delegate != null) {
            if (mCurrentStatus == TYPE_CONNECTED) {
                delegate.networkRestored();
            } else {
                delegate.networkLost();
            }
        }
    }
    
    /**
     * Any active network counts as connected unless its type is -1; having no active network
     * counts as not connected. Every call also logs the network type.
     */
    protected static int getConnectivityStatus(Context context) 
    {
        int status = TYPE_UNKNOWN;
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        if (activeNetwork != null) {
            String networkType = "NETWORKTYPE=" + activeNetwork.getType();
            MMMobile.logMessage(networkType);
            if (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI) {
                status = TYPE_CONNECTED;
            } else if (activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE) {
                status = TYPE_CONNECTED;
            } else if (activeNetwork.getType() == -1) {
                status = TYPE_NOT_CONNECTED;
            } else {
                status = TYPE_CONNECTED; 
            }
        } else {
            status = TYPE_NOT_CONNECTED;
        }
        return status;
    }
    
    protected static String getConnectivityStatusString(Context context) 
    {
        String status = null;
        int conn = getConnectivityStatus(context);
        if (conn == TYPE_CONNECTED) {
            status = "connected to the internet";
        } else if (conn == TYPE_NOT_CONNECTED) {
            status = "not connected to the internet";
        }
        return status;
    }
    
    public static boolean hasNetwork()
    {
        return (getConnectivityStatus(MMMobile.context) == TYPE_CONNECTED) ? true : false;
    }
}
