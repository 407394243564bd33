/*
 * Base activity that uses static fields, shared by every subclass, to track whether the app went
 * to the background and for how long. When the user's timeout setting is exceeded, it sends the
 * user back to the login screen. onStart and onStop keep a shared count of started activities;
 * when that count drops to zero the time is stamped, and the next onStart compares the elapsed
 * time with the setting. Started activities also register a connectivity receiver. The receiver
 * updates the action bar title, the shared connection flag and secured messaging. On reconnection
 * it uploads a crash report saved while offline through SendOfflineJiraReport and queues the
 * diagnostics upload service.
 */
package com.talmezo.fluencyflex.gui;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;
import androidx.core.app.JobIntentService;

import com.atlassian.jconnect.droid.jira.Issue;
import com.atlassian.jconnect.droid.persistence.IssuePersister;
import com.talmezo.fluencyflex.DependencyInjectionDelegate;
import com.talmezo.fluencyflex.FlexApplication;
import com.talmezo.fluencyflex.R;
import com.talmezo.fluencyflex.beans.User;
import com.talmezo.fluencyflex.beans.UserSetting;
import com.talmezo.fluencyflex.data_access.DiagnosticsManagerImpl;
import com.talmezo.fluencyflex.data_access.PreferenceManager;
import com.talmezo.fluencyflex.data_access.internal.services.diagnostics.DiagnosticsUploadRequest;
import com.talmezo.fluencyflex.data_access.internal.services.diagnostics.DiagnosticsUploadRequestType;
import com.talmezo.fluencyflex.data_access.internal.services.diagnostics.DiagnosticsUploadWorkerService;
import com.talmezo.fluencyflex.data_access.internal.services.secured_message.ChatMessageSyncService;
import com.talmezo.fluencyflex.gui.common.CreateJiraReport;
import com.talmezo.fluencyflex.gui.common.PermissionChecker;
import com.talmezo.fluencyflex.gui.common.RxActionBarActivity;
import com.talmezo.fluencyflex.gui.feedback.MediaOpenerActivity;
import com.talmezo.fluencyflex.gui.startup.ChooseRegionAndIdentity;
import com.talmezo.fluencyflex.gui.startup.MhaLoginActivity;

import java.util.Date;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.inject.Inject;

import org.acra.ReportField;
import org.acra.collector.CrashReportData;
import org.acra.util.JsonUtils;
import org.apache.commons.io.HexDump;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class HandleBackgroundingActivity extends RxActionBarActivity {

    /**
     * Time at which no activity was left started; it is null when the last stop was not a
     * backgrounding, and null disables the timeout check in onStart.
     */
    private static Date lastMinimized = null;
    /**
     * Set together with lastMinimized in onStop and cleared at the end of every onStart, so a
     * timeout login can only happen on the first start after backgrounding.
     */
    private static Boolean lastActivityWasPausedAndStopped = false;
    /**
     * True while the login activity is the one showing or being left, so onStart does not open a
     * second login screen over it.
     */
    static Boolean showingLoginScreenForLocalLogin = false;
    /**
     * Started minus stopped activities across every subclass; zero means none is visible.
     */
    static int activityAliveCount = 0;
    protected Intent chatIntent;
    /**
     * Last known network state, shared by all activities; it counts as connected until the
     * receiver reports otherwise.
     */
    private static AtomicBoolean userConnected = new AtomicBoolean(true);

    private static final Logger logger
            = LoggerFactory.getLogger(HandleBackgroundingActivity.class.getSimpleName());

    /**
     * Per activity: set when an offline report upload begins and cleared in onPostExecute, so
     * repeated connectivity broadcasts don't start a second task while one runs.
     */
    private Boolean lockCrashReportOffline = false;

    private void logTraceMessage(String message){
        // The identity hash in hex tells apart instances of the same class, giving for example
        // "LifecycleTrace: SomeActivity@1b2c3d - Activity created".
        logger.info("LifecycleTrace: " + getClass().getSimpleName() + "@" +
                Integer.toHexString(System.identityHashCode(this)) + " - " + message);
    }

    /**
     * Registered in onStart and unregistered in onStop, so it only reacts while the activity is
     * started.
     */
    protected BroadcastReceiver networkStateChangedReceiver = new BroadcastReceiver() {
        private String disconnectedMessage = "Not connected to Internet";
        private String connectedMessage = "Connected to Internet";

        // Returns one of the two message strings, which onReceive then compares; a missing active
        // network counts as disconnected.
        private String connectionStatus(Context context) {
            ConnectivityManager cm =
                    (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
            boolean isConnected = activeNetwork != null &&
                    activeNetwork.isConnected();
            return isConnected ? connectedMessage : disconnectedMessage;
        }

        @Override
        public void onReceive(Context context, Intent intent) {

            final androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();
            // Without a support action bar the whole broadcast is ignored, including the update of
            // the shared connection flag.
            if (actionBar != null) {
                actionBar.setDisplayOptions(androidx.appcompat.app.ActionBar.DISPLAY_SHOW_CUSTOM);
                actionBar.setCustomView(R.layout.abs_layout);
                actionBar.setDisplayHomeAsUpEnabled(true);
                actionBar.setDisplayShowCustomEnabled(true);
                actionBar.setDisplayShowTitleEnabled(true);

                String connectionStatus = connectionStatus(context);
                String actionBarTitle = getTitle().toString();
                if (connectionStatus.equals(connectedMessage)) {
                    setUserConnected(true);
                    // Connected again: send a crash report stored while offline, one task at a time.
                    PreferenceManager preferences = DependencyInjectionDelegate.getDataAccessComponent().preferenceManager();
                    // The stored report is keyed by the saved username and company id; an empty
                    // string means no report is waiting.
                    if (!lockCrashReportOffline && !preferences.getCrashReportOffline(preferences.getSavedUsername(),
                            String.valueOf(preferences.getSavedCompanyId())).isEmpty()) {
                        lockCrashReportOffline = true;
                        // Runs off the main thread, and the lock is released in onPostExecute
                        // whatever the outcome.
                        new SendOfflineJiraReport().execute();
                    }
                    if (actionBar != null) {
                        TextView title = (TextView) findViewById(R.id.myTitle);
                        title.setText(actionBarTitle);
                        findViewById(R.id.mySubTitle).setVisibility(View.GONE);
                    }

                    // Every reconnect queues the diagnostics worker with a StartService request
                    // under the shared job id.
                    Intent diagnosticsIntent = new Intent(DependencyInjectionDelegate.getDataAccessComponent().applicationContext(),
                            DiagnosticsUploadWorkerService.class);
                    diagnosticsIntent.putExtra("DIAGNOSTICS_UPLOAD_REQUEST",
                            new DiagnosticsUploadRequest(DiagnosticsUploadRequestType.StartService, null));
                    JobIntentService.enqueueWork(DependencyInjectionDelegate.getDataAccessComponent().applicationContext(),
                            DiagnosticsUploadWorkerService.class, DiagnosticsManagerImpl.JOBID, diagnosticsIntent);
                } else {
                    // Going offline also disconnects secured messaging and shows the no-network
                    // string in small font as a subtitle under the title.
                    setUserConnected(false);
                    DependencyInjectionDelegate.getDataAccessComponent().securedMessageManager().disconnect();
                    if (actionBar != null) {
                        TextView title = (TextView) findViewById(R.id.myTitle);
                        title.setText(actionBarTitle);
                        String format = "<font color='#ff2200'><small><small>%s</small></small></font>";
                        String subtitle = String.format(format, getString(R.string.no_network));
                        TextView subTitle = (TextView) findViewById(R.id.mySubTitle);
                        subTitle.setText(Html.fromHtml(subtitle));
                    }
                }
            }
        }
    };


    /** Returns true if the activity passed to this method is destroyed or destroying,
     * otherwise, returns false.
     */
        public Boolean isActivityDestroyed(Activity activity) {
            Boolean isActivityDestroyed = true;
            if (activity == null) {
                logger.debug("activity does not exist");
                return isActivityDestroyed;
            }
            // isDestroyed is only consulted on API 18 and later, while older releases rely on
            // isFinishing alone; a null activity also counts as destroyed.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                if (activity.isFinishing()||activity.isDestroyed() ) {
                    // the activity is finishing or destroyed
                    logger.debug("activity is finishing");
                    return isActivityDestroyed;
                }
            } else {
                if (activity.isFinishing()) {
                    logger.debug("activity is finishing");
                    // the activity is finishing
                    return isActivityDestroyed;
                }
            }

            return(false);
        }

    public boolean isMyServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        // Matches on the fully qualified class name of each running service entry.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    public boolean isUserConnected() {
        return userConnected.get();
    }

    private void setUserConnected(boolean userConnected) {
        // The document manager receives the same status as the shared flag.
        this.userConnected.set(userConnected);
        DependencyInjectionDelegate.getDataAccessComponent().documentManager().setUserConnectionStatus(userConnected);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        logTraceMessage("Activity created");
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // Activities launched with a "requestCode" extra skip the user validity check; any other
        // launch runs it, including one with no intent.
        if(intent != null && intent.hasExtra("requestCode")){
            logTraceMessage("has intent :" + intent.hasExtra("requestCode"));
        } else {
            ((FlexApplication)getApplication()).chechIfUserValid(this);
        }
    }

    @Override
    protected void onPause() {
        logTraceMessage("Activity pausing");
        super.onPause();
        // Only pausing the login activity marks the login screen as showing; pausing any other
        // activity clears the mark.
        if (this instanceof MhaLoginActivity)
        {
            showingLoginScreenForLocalLogin = true;
        }
        else
        {
            showingLoginScreenForLocalLogin = false;
        }
    }

    @Inject
    protected PermissionChecker permissionChecker;

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        permissionChecker.onRequestPermissionsResult(requestCode, permissions,
                grantResults);
    }

    @Override
    protected void onResume() {
        logTraceMessage("Activity resuming");
        super.onResume();
        // A resumed login activity clears the mark again; onStop sets it once more when the login
        // activity is the one leaving.
        if (this instanceof MhaLoginActivity)
        {
           showingLoginScreenForLocalLogin = false;
        }

    }

    @Override
    protected void onStart() {
        logTraceMessage("Activity starting");
        // Incremented before the early return below, so every start is matched by the decrement in
        // onStop.
        ++activityAliveCount;
        super.onStart();

        // The region and identity chooser skips the timeout check and the receiver registration
        // entirely.
        if((this instanceof ChooseRegionAndIdentity))
        {
            return;
        }
        if((this instanceof MhaLoginActivity))
            showingLoginScreenForLocalLogin = true;

        User user = DependencyInjectionDelegate.getDataAccessComponent().loginManager().getCurrentUser();
        if (user != null) {
            Long timeoutInMillis = 0L;

            // The setting holds minutes; for example "5" gives 5 * 60 * 1000 = 300000 ms. With no
            // setting the timeout stays 0, so any time spent in the background exceeds it.
            UserSetting setting = user.getSettings().get("ExitReturnNoPassword");

            // if the settings don't exist, let's assume 0

            if (null != setting) {
                timeoutInMillis = Long.parseLong(setting.getValue()) * 60 * 1000;
            }

            // do not check for kick out when the app has been forwarded

            logger.debug("lastMinimized:"+lastMinimized);
            if ((lastMinimized != null) && !(this instanceof MediaOpenerActivity)) {
                // Example: restarting six minutes after backgrounding with a 5 minute setting
                // gives 360000 ms > 300000, so the threshold counts as exceeded.
                long diffMillis = (new Date()).getTime() - lastMinimized.getTime();
                // Within the timeout, a restarting login activity instead forwards through
                // goToNavScreen(false).
                if (diffMillis > timeoutInMillis) {
                    logger.debug("threshold exceeded");
                    // lastMinimized survives until the next onStop, so a second start after the
                    // same backgrounding finds the flag already cleared and is not sent to login
                    // again.
                    if ((!showingLoginScreenForLocalLogin)&&lastActivityWasPausedAndStopped) {
                        showLoginScreen(true);
                    }
                } else if (this instanceof MhaLoginActivity) {
                    ((MhaLoginActivity) this).goToNavScreen(false);
                }
            }
        }
        lastActivityWasPausedAndStopped=false;

        // The login activity never registers the connectivity receiver, and onStop likewise skips
        // unregistering it there.
        if (!(this instanceof MhaLoginActivity)) {
            IntentFilter filter = new IntentFilter();
            filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
            registerReceiver(networkStateChangedReceiver, filter);
        }
    }

    @Override
    protected void onStop() {
        logTraceMessage("Activity stopping");
        super.onStop();
        // decrement the count for alive activities
        --activityAliveCount;
        if((this instanceof MhaLoginActivity))
            showingLoginScreenForLocalLogin = true;
        else
            showingLoginScreenForLocalLogin = false;

        // When switching activities, the new one starts before the old one stops, so the count
        // only reaches zero when the app leaves the foreground; a non-zero count clears the stamp.
        if(!(this instanceof MediaOpenerActivity) && (activityAliveCount == 0))
        {
            logger.debug("setting lastMinimized date");
            lastActivityWasPausedAndStopped = true;
            lastMinimized = new Date();
        }
        else
            lastMinimized = null;

        // Stopping for the media opener cancels any stamp, so returning from it never triggers the
        // timeout.
        if(this instanceof MediaOpenerActivity)
        {
            logger.debug("it is not backgrounded but forwarded");
            lastActivityWasPausedAndStopped = false;
            lastMinimized=null;
        }
        // The catch absorbs the exception Android throws when unregistering a receiver that is not
        // registered.
        try {
            if (!(this instanceof MhaLoginActivity) && !(this instanceof ChooseRegionAndIdentity))
                unregisterReceiver(networkStateChangedReceiver);
        } catch (Exception e) {
            logger.error(e.getMessage());
        }

    }

    public void showLoginScreen(Boolean localLogin) {
        Intent loginActivity = new Intent(this, MhaLoginActivity.class);
        // NO_HISTORY keeps the login activity off the back stack once the user leaves it; the
        // local_login extra carries the caller's flag.
        loginActivity.setFlags(loginActivity.getFlags() | Intent.FLAG_ACTIVITY_NO_HISTORY);
        loginActivity.putExtra("local_login",localLogin);
        startActivity(loginActivity);
    }

    public void startChatMessageSyncService(){
        // The intent is kept in chatIntent, and the service is started on the application context
        // rather than on this activity.
        chatIntent = new Intent(DependencyInjectionDelegate.getDataAccessComponent().applicationContext()
                , ChatMessageSyncService.class);
        DependencyInjectionDelegate.getDataAccessComponent().applicationContext().startService(chatIntent);
    }

    /*
     * Class responsible for sending the offline created reports
     */
    public class SendOfflineJiraReport extends AsyncTask<Void,Void,Boolean> {

        /**
         * Returns an empty string for null data; otherwise it returns a fixed header, a blank line
         * and the report's stack trace.
         */
        private String generateDescription(CrashReportData customData){
            String description = "";
            if (customData != null) {
                StringBuilder sb = new StringBuilder();
                sb.append("This is an automated bug report. A summary is given here and detailed data is contained in attatchments.");
                sb.append("\n");
                sb.append("\n");
                sb.append(HexDump.EOL).append(customData.getProperty(ReportField.STACK_TRACE));
                description = sb.toString();
            }
            return description;
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            PreferenceManager preferenceManager = DependencyInjectionDelegate.getDataAccessComponent()
                    .preferenceManager();

            String offerId = String.valueOf(preferenceManager.getSavedCompanyId());
            String profile = preferenceManager.getSavedUsername();
            String crashReport = preferenceManager.getCrashReportOffline(profile, offerId);
            // Returning null instead of false still reaches onPostExecute, which treats it as not
            // sent.
            if(crashReport.equals("")){
                return null;
            }
            logger.debug( "sending the crashes" );

           // Stored by JiraReportSenderE as ACRA's JSON of the report, whose values are ACRA elements.
           CrashReportData customData;
           try {
               customData = JsonUtils.toCrashReportData(new JSONObject(crashReport));
           } catch (JSONException exception) {
               // An unparsable report is logged and left in storage.
               logger.error("Stored crash report unreadable", exception);
               return null;
           }

            // submit the report to JIRA
            CreateJiraReport jiraReport;
            String issueKey = "";
            Boolean result = false;
                    try{
                        logger.info( "sending offline crash reports" );
                        jiraReport = new CreateJiraReport(customData);
                        // init returns the created issue key; if it throws, the stored report is
                        // kept for the next reconnect.
                        issueKey = jiraReport.init(profile, offerId);
                        logger.info("Jira ticket:"+issueKey+" created");
                        // The stored report is cleared as soon as init returns, even when the key
                        // turns out to be empty.
                        DependencyInjectionDelegate.getDataAccessComponent()
                                .preferenceManager()
                                .setCrashReportOffline(profile,offerId,"");
                        if (issueKey==null || issueKey.isEmpty())
                            return null;
                        else {
                            String prefix = "";
                            // The title prefix depends on which of the two flavor checks holds,
                            // for example "Athreon - Crash: user@42".
                            if( FlexApplication.isAthreon() )prefix = "Athreon - ";
                            else if(FlexApplication.isimedx())prefix = "iMedx - ";
                            String title = prefix + "Crash: " + profile + "@" + offerId;
                            Issue.Builder builder = new Issue.Builder(issueKey);
                            builder.title(title);
                            builder.description(generateDescription(customData));
                            // The status field carries the username.
                            builder.status(profile);
                            Issue issue = builder.build();
                            // The built issue is stored through IssuePersister under the
                            // application context.
                            IssuePersister jChat = new IssuePersister(getApplicationContext());
                            jChat.addCreatedIssue(issue);
                            result = true;
                        }
                    } catch( Exception exception ) {
                        logger.error( "JiraReport sending failed",exception );
                        result = false;
                    }
            return result;
        }

        @Override
        protected void onPostExecute(Boolean result){
            // Unlocks this activity's upload so the next reconnect can send again; both null and
            // false show the not-sent toast.
            lockCrashReportOffline = false;
            if(result != null && result){
                logger.info("Crash report sent successfully");
                Toast.makeText(DependencyInjectionDelegate.getDataAccessComponent()
                        .applicationContext(), "Crash report sent...", Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(DependencyInjectionDelegate.getDataAccessComponent()
                        .applicationContext(), "Crash report was not sent...", Toast.LENGTH_LONG).show();
            }
        }
    }
}
