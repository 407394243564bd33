/*
 * Runs as a started Android service that connects the signed-in user to the secured message hub.
 * When started, it checks for a logged-in user with HTTP auth, an AllowSecureMessaging setting and
 * an IdP token. It then asks the SecuredMessageManager to set a relying-party token. If a token
 * results and the device has a connected network, it joins the hub on a background AsyncTask. Both
 * managers are fetched in onCreate, which Android calls before onStartCommand, and onDestroy
 * disconnects the manager while a user with HTTP auth is still logged in.
 */
package com.talmezo.fluencyflex.data_access.internal.services.secured_message;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.IBinder;

import com.talmezo.fluencyflex.DependencyInjectionDelegate;
import com.talmezo.fluencyflex.beans.UserSetting;
import com.talmezo.fluencyflex.data_access.LoginManager;
import com.talmezo.fluencyflex.data_access.SecuredMessageManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ChatMessageSyncService extends Service {

    private static final Logger logger = LoggerFactory
            .getLogger(ChatMessageSyncService.class.getSimpleName());

    /**
     * Held so the inner HubJoinTask can pass the service itself as the Context for joinHub.
     */
    private Context context = this;

    SecuredMessageManager secureMessageManager;
    LoginManager loginManager;

    /**
     * Returning null means clients cannot bind, so the service runs only through start requests.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        logger.info("creating ChatMessage service");

        // Both managers are looked up once per service instance and then shared by onStartCommand,
        // onDestroy and HubJoinTask.
        secureMessageManager = DependencyInjectionDelegate.getDataAccessComponent().securedMessageManager();
        loginManager = DependencyInjectionDelegate.getDataAccessComponent().loginManager();
    }

    @Override
    public void onDestroy() {
        if (loginManager != null
                && loginManager.getCurrentUser() != null
                && loginManager.getCurrentUser().getHttpAuth() != null)
        {
            if (secureMessageManager != null) {
                secureMessageManager.disconnect();
            }
            logger.info( "ChatService sync service stopped");
            secureMessageManager.disconnect();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        logger.info( "received onStartCommand");
        if (loginManager != null
                && loginManager.getCurrentUser() != null
                && loginManager.getCurrentUser().getHttpAuth() != null) {
            // Only the presence of this setting is checked below, not its value.
            UserSetting userSettingAllowSecureMessaging = loginManager.
                    getCurrentUser().getSettings().get("AllowSecureMessaging");
            logger.debug("idp token:" + loginManager.getCurrentUser().getHttpAuth().getIdpToken());

            if (userSettingAllowSecureMessaging != null
                    && loginManager.getCurrentUser().getHttpAuth().getIdpToken() != null) {
                secureMessageManager.setRelyingPartyToken(
                        loginManager.getCurrentUser().getHttpAuth(), this);

                if (secureMessageManager.getRelyingPartyToken() != null
                        && getConnectivityStatus(this)) {
                    new HubJoinTask().execute();
                }
            }
        }
        // 0 is the value of Service.START_STICKY_COMPATIBILITY.
        return 0;
    }

    /**
     * Returns true only when an active network exists and reports itself connected; with no active
     * network it returns false.
     */
    private boolean getConnectivityStatus(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnected();

    }

    // Joins the secured message hub off the main thread
    private class HubJoinTask extends AsyncTask<Void, Void, Void>
    {
        @Override
        protected Void doInBackground(Void... params) {
            // Runs on a worker thread and reads the current user again at execution time rather
            // than reusing the user checked in onStartCommand.
            secureMessageManager.joinHub(context, loginManager.getCurrentUser());
            return null;
        }
    }

}
