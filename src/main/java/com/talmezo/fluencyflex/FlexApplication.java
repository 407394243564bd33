/*
 * Sets up the app process. onCreate stores the instance, builds the dependency components, puts a
 * crash-recording handler in front of the previous default one, sets up logging, applies
 * managed-device restrictions and starts the crash reporter. Restriction values from the managed
 * bundle override the manifest defaults and are written into preferences, and a broadcast receiver
 * applies them again whenever restrictions change. Activity lifecycle callbacks lock every screen
 * to portrait. On create and resume they send the user to login when the stored user lacks
 * credentials or settings, except on crash, startup and authorization screens.
 */
package com.talmezo.fluencyflex;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.RestrictionEntry;
import android.content.RestrictionsManager;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;

import com.atlassian.jconnect.droid.ApiInit;
import com.atlassian.jconnect.droid.acra.JiraReportSenderE;
import com.google.gson.Gson;
import com.talmezo.fluencyflex.beans.User;
import com.talmezo.fluencyflex.data_access.Connections;
import com.talmezo.fluencyflex.data_access.PreferenceManager;
import com.talmezo.fluencyflex.gui.UnauthenticatedActivity;
import com.talmezo.fluencyflex.gui.settings.CrashActivity;
import com.talmezo.fluencyflex.gui.startup.ChooseRegionAndIdentity;
import com.talmezo.fluencyflex.gui.startup.CrashReportDialogExtended;
import com.talmezo.fluencyflex.gui.startup.MhaLoginActivity;
import com.talmezo.fluencyflex.logging.LogSetup;

import java.util.List;

import net.openid.appauth.AuthorizationManagementActivity;
import net.openid.appauth.RedirectUriReceiverActivity;

import org.acra.CrashReportDialog;
import org.acra.ReportingInteractionMode;
import org.acra.annotation.ReportsCrashes;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Crash reports are posted to formUri through a dialog of class CrashReportDialogExtended, using
 * these string resources. resDialogEmailPrompt is left at 0, so no email prompt resource is given,
 * and pending reports are sent at shutdown.
 */
@ReportsCrashes(
        formUri = "https://jira.example",
        mode = ReportingInteractionMode.DIALOG,
        reportDialogClass = CrashReportDialogExtended.class,
        resNotifTickerText = R.string.crash_notification_title,
        resNotifTitle = R.string.crash_notification_title,
        resNotifText = R.string.crash_notification_text,
        resToastText = R.string.crash_text,
        resDialogText = R.string.crash_notification_dialog_text,
        resDialogEmailPrompt = 0,
        sendReportsAtShutdown = true
)
public class FlexApplication extends Application {

    /**
     * Latest managed restrictions bundle. It is read in setConfigurationHandler and re-read by the
     * receiver before each setApplicationConfiguration, which treats null as no overrides.
     */
    Bundle appRestrictions;
    /**
     * Receiver registered for restriction changes. It refreshes appRestrictions and then applies
     * the configuration again.
     */
    BroadcastReceiver restrictionReciever;
    RestrictionsManager restrictionsManager;
    private static final Logger logger = LoggerFactory.getLogger(FlexApplication.class.getSimpleName());
    /**
     * Assigned in onCreate, so it is null until the Application has been created.
     */
    public static Application myInstance;


    /**
     * The handler that was the default before onCreate replaced it. The crash handler passes each
     * crash on to it after saving the crash data.
     */
    private Thread.UncaughtExceptionHandler defaultUEH;

    public static Application getMyInstance() {
        return myInstance;
    }


    private Thread.UncaughtExceptionHandler _unCaughtExceptionHandler =
            new Thread.UncaughtExceptionHandler() {
                @Override
                // Records the crash and its stack trace synchronously, then hands over to the default handler.
                public void uncaughtException(Thread thread, Throwable ex) {

                    logger.info("caught exception which is uncaught");
                    Context ctx = getApplicationContext();
                    // Crash data goes into the private CrashPref preferences: didCrash is set to
                    // true, and the stack trace elements are stored as a JSON array under
                    // stackTrace.
                    SharedPreferences settings = ctx.getSharedPreferences(
                            "CrashPref", Context.MODE_PRIVATE);
                    SharedPreferences.Editor prefEditor = settings.edit();
                    prefEditor.putBoolean("didCrash", true);
                    Gson gs = new Gson();
                    logger.debug("stacktrace:" + ex.getStackTrace());
                    StackTraceElement[] stack = ex.getStackTrace();
                    prefEditor.putString("stackTrace", gs.toJson(stack));
                    // commit writes synchronously, unlike apply, so the data is stored before
                    // control passes to the previous handler.
                    prefEditor.commit();
                    logger.debug("stacktrace:" + gs.toJson(stack));

                    // Hands the crash to the handler that onCreate saved, keeping the platform's
                    // usual crash behaviour after recording.
                    defaultUEH.uncaughtException(thread, ex);
                }
            };

    /**
     * Each of these three checks lowercases the build's application id and looks for a fixed
     * substring. With the id shown in BuildConfig, all three return false.
     */
    public static boolean isMModal() {
        return BuildConfig.APPLICATION_ID.toLowerCase().contains("mmodal");
    }

    public static boolean isAthreon() {
        return BuildConfig.APPLICATION_ID.toLowerCase().contains("athreon");
    }

    public static boolean isimedx() {
        return BuildConfig.APPLICATION_ID.toLowerCase().contains("imedx");
    }

    /**
     * Applies each restriction key declared in the manifest. A value comes from appRestrictions
     * when that bundle holds the key, otherwise from the manifest default. A positive company id
     * or a non-empty IDP key is saved and marks the app as device-managed, and a region maps to a
     * connection. Keys not handled here are ignored.
     */
    private void setApplicationConfiguration() {
        // This local variable shadows the field of the same name and is used only to read the
        // manifest restriction list.
        RestrictionsManager restrictionsManager =
                (RestrictionsManager) getSystemService(Context.RESTRICTIONS_SERVICE);

        List<RestrictionEntry> applicationRestrictions = restrictionsManager
                .getManifestRestrictions(this.getApplicationContext().getPackageName());

        // Defaults used when a value is missing. A companyId of 0 or an empty string fails the
        // checks below, so nothing is saved for that key.
        int companyId = 0;
        String idpKey = "";
        String region = "";
        Connections connection = null;


        PreferenceManager preferenceManager =
                DependencyInjectionDelegate.getDataAccessComponent().preferenceManager();

        for (RestrictionEntry r : applicationRestrictions) {
            String key = r.getKey();
            if (key.equals("cf_id")) {
                // Example: managed bundle cf_id=42 gives companyId 42, which is saved as "42" and
                // sets the managed flag. With no bundle entry and a manifest default of 0, nothing
                // is written.
                if (appRestrictions != null && appRestrictions.containsKey("cf_id"))
                    companyId = appRestrictions.getInt("cf_id");
                else
                    companyId = r.getIntValue();

                if (companyId > 0) {
                    preferenceManager.setSavedCompanyId(String.valueOf(companyId));
                    preferenceManager.setIsMDMManaged(true);
                }

            } else if (key.equals("idp_key")) {
                if (appRestrictions != null && appRestrictions.containsKey("idp_key"))
                    idpKey = appRestrictions.getString("idp_key");
                else
                    idpKey = r.getSelectedString();
                if (idpKey != null && idpKey.length() > 0) {
                    // Stored in lowercase, so "ABC" and "abc" save the same key.
                    preferenceManager.setIDPUrlKey(idpKey.toLowerCase());
                    preferenceManager.setIsMDMManaged(true);

                }

            } else if (key.equals("region_key")) {
                // Unlike the other keys, only a region taken from the managed bundle marks the app
                // as managed. A region from the manifest default still sets the connection but
                // leaves the managed flag alone.
                if (appRestrictions != null && appRestrictions.containsKey("region_key")) {
                    region = appRestrictions.getString("region_key");
                    if (region != null && region.length() > 0) {
                        preferenceManager.setIsMDMManaged(true);
                    }
                } else {
                    region = r.getSelectedString();
                }
                if (region != null && region.length() > 0) {
                    // Matching is exact and case-sensitive. "uk", or any unknown code, falls to
                    // the default and selects USA_PRODUCTION, the same as "USA".
                    switch (region) {
                        case "UK":
                            connection = Connections.UK;
                            break;
                        case "UK-NHS":
                            connection = Connections.UK_NHS;
                            break;
                        case "CA":
                            connection = Connections.CANADA_PRODUCTION;
                            break;
                        case "DE":
                            connection = Connections.DACH;
                            break;
                        case "USA":
                            connection = Connections.USA_PRODUCTION;
                            break;
                        default:
                            connection = Connections.USA_PRODUCTION;
                    }
                    preferenceManager.setConnectionValue(connection);
                }
            }

        }
    }


    /**
     * Reads the current restrictions and registers the receiver before the first apply, so a later
     * change triggers another apply. It then applies the configuration once straight away.
     */
    private void setConfigurationHandler() {
        restrictionsManager =
                (RestrictionsManager) getSystemService(Context.RESTRICTIONS_SERVICE);

        appRestrictions = restrictionsManager.getApplicationRestrictions();

        IntentFilter restrictionsFilter =
                new IntentFilter(Intent.ACTION_APPLICATION_RESTRICTIONS_CHANGED);

        restrictionReciever = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The bundle is fetched again before re-applying, so setApplicationConfiguration
                // sees the changed values instead of the ones read at startup.
                appRestrictions = restrictionsManager.getApplicationRestrictions();
                setApplicationConfiguration();
            }
        };
        registerReceiver(restrictionReciever, restrictionsFilter);
        setApplicationConfiguration();
    }

    /**
     * Only calls the superclass; the context is not wrapped.
     */
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
    }

    /**
     * Returns early for screens that must work while signed out: crash screens, region and
     * identity choice, authorization redirect handling, any activity started with the
     * scanIDPQrCode extra, and classes annotated with UnauthenticatedActivity. For any other
     * screen, the current user must have HTTP auth with a password and must have settings.
     * Otherwise the activity is finished and login is started.
     */
    public void chechIfUserValid(Activity activity) {
        if (activity instanceof CrashReportDialog ||
                activity instanceof CrashReportDialogExtended ||
                activity instanceof CrashActivity ||
                activity instanceof ChooseRegionAndIdentity ||
                activity instanceof AuthorizationManagementActivity ||
                activity instanceof RedirectUriReceiverActivity ||
                (activity.getIntent() != null && activity.getIntent().hasExtra("scanIDPQrCode")) ||
                activity.getClass().isAnnotationPresent(UnauthenticatedActivity.class)) {
            return;
        }
        User u = DependencyInjectionDelegate.getDataAccessComponent().loginManager().getCurrentUser();
        if (u == null
                || u.getHttpAuth() == null
                || u.getHttpAuth().getHttpPassword() == null
                || u.getSettings() == null) {

            logger.warn("User is not valid. Will force re-login. Activity:" +
                    activity.getClass().getSimpleName());
            activity.finish();
            Intent intent = new Intent(FlexApplication.this, MhaLoginActivity.class);
            // NEW_TASK is needed because this intent is started from the Application context, not
            // from an activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
    }

    /**
     * Tells whether the named class can be loaded. The one-argument Class.forName also initializes
     * the class, so its static initializers run when the lookup succeeds.
     */
    public boolean isClass(String className) {
        try {
            Class.forName(className);
            return true;
        } catch (ClassNotFoundException e) {
            // Class doesn't exist
            return false;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Order matters here: the instance and the dependency components must exist before
        // setConfigurationHandler, which reads the preference manager from the data access
        // component.
        myInstance = this;
        DependencyInjectionDelegate.init();
        // The previous default handler is saved before it is replaced, so the crash handler can
        // pass crashes on to it.
        defaultUEH = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(_unCaughtExceptionHandler);
        LogSetup.setupLogging();
        setConfigurationHandler();
        // If crash reporter setup fails, the error is logged and app start carries on.
        try{
            ApiInit.init(this,
                    new JiraReportSenderE(getApplicationContext()));
        }catch (Exception e) {
            logger.error("Error while initializing Jira connect", e);
        }
        // From here on, these callbacks apply to every activity in the process.
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
                                               @Override
                                               public void onActivityCreated(final Activity activity,
                                                                             Bundle savedInstanceState) {
                                                    logger.info("setting the orientation to portrait");
                                                                       // Every activity is locked to portrait as it is
                                                                       // created.
                                                                       activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                                                    // before the activity is resumed, check if the user is still valid
                                                    chechIfUserValid(activity);
                                               }

                                               @Override
                                               public void onActivityResumed(Activity activity) {
                                                   // Checked again on resume, so a user who became
                                                   // invalid while the activity was in the background
                                                   // is sent to login.
                                                   chechIfUserValid(activity);
                                               }

                                               @Override
                                               public void onActivityStarted(Activity activity) {
                                               }

                                               @Override
                                               public void onActivityStopped(Activity activity) {
                                               }

                                               @Override
                                               public void onActivityPaused(Activity activity) {
                                               }

                                               @Override
                                               public void onActivitySaveInstanceState(Activity activity,
                                                                                       Bundle outState) {
                                               }

                                               @Override
                                               public void onActivityDestroyed(Activity activity) {
                                               }
                                           }

        );


    }


}
