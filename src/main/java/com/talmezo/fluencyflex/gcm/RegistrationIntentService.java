package com.talmezo.fluencyflex.gcm;

import android.content.Context;
import android.content.Intent;

import androidx.core.app.JobIntentService;

import com.talmezo.fluencyflex.data_access.internal.InternalDependencyInjectionDelegate;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Registers the token delivered in the intent's "token" extra, working off the main thread.
 */
public class RegistrationIntentService extends JobIntentService {

    private static final Logger logger = LoggerFactory.getLogger(RegistrationIntentService.class.getSimpleName());
    /**
     * Every enqueueWork call for this service must use this same job ID.
     */
    static final int JOB_ID = 4000;

    public static void enqueueWork(Context context, Intent work) {
        enqueueWork(context, RegistrationIntentService.class, JOB_ID, work);
    }

    /**
     * Registers the device for push notifications.
     */
    private void registerTokenWithFFT(String token, String appId) {
        logger.info("Got the Cloud Messaging Token, will now register it with FFT.");
        // Register the token with FFT, to we can use it for sending
        // push notifications.
        InternalDependencyInjectionDelegate.getInternalDataAccessComponent().registerDeviceService()
                .invokeRegisterDevice(token, appId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        logger.info("All work completed. GCM service destroyed.");
    }

    /**
     * Registers the token passed in the intent.
     */
    @Override
    protected void onHandleWork(Intent intent) {
        logger.info("Will try to register this device for push notifications.");
        try {
            // Get this app's token and register it with the server.
            String token = intent.getStringExtra("token");

            // Logs only whether a token exists, not its value.
            logger.info("        GCM Token received: " + (token != null));

            registerTokenWithFFT(token, "com.talmezo.fluencyflex");

        } catch (Exception fault) {
            // Any failure is logged and swallowed, and no retry is scheduled here.
            logger.error("Unable to register for Google Cloud Messaging", fault);
        }
    }
}
