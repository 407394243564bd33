/*
 * Checks the current user's suspended audio drafts against hour-based user settings. It can
 * auto-send old drafts, and it raises an alert about stale ones. checkDraftsThreshold gates on the
 * warning setting and the last alert date, then runs DraftsCheckTask. That task loads drafts off
 * the main thread; on the main thread it sets a persisted show-alert flag and broadcasts
 * SHOW_DRAFT_ALERT if any draft is older than the threshold. showAlert reads that flag, and either
 * dialog button clears it and stores the alert date, which the next checkDraftsThreshold call
 * measures from. Settings are reread from the current user on each call.
 */
package com.talmezo.fluencyflex.gui.document;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.talmezo.fluencyflex.DependencyInjectionDelegate;
import com.talmezo.fluencyflex.beans.ClientFacility;
import com.talmezo.fluencyflex.beans.Document;
import com.talmezo.fluencyflex.beans.User;
import com.talmezo.fluencyflex.beans.UserSetting;
import com.talmezo.fluencyflex.data_access.DocumentManager;
import com.talmezo.fluencyflex.data_access.LoginManager;
import com.talmezo.fluencyflex.document_data.audio.AudioFileHelper;
import com.talmezo.fluencyflex.gui.navigation.NavActivity;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DraftsThresholdChecker {

    /**
     * Intent action broadcast through LocalBroadcastManager by DraftsCheckTask when a stale draft
     * is found; receivers register for this string.
     */
    public static String SHOW_DRAFT_ALERT = "show_old_draft_alert";
    private static final Logger logger = LoggerFactory.getLogger(DraftsThresholdChecker.class.getSimpleName());
    /**
     * Created lazily by getInstance and shared by all callers.
     */
    private static DraftsThresholdChecker instance;
    private static AlertDialog dlg;
    /**
     * Set on every showAlert call, even when no dialog is shown; the OK listener reads it at click
     * time, so it uses the fragment from the latest call.
     */
    private Fragment targetForDialog;

    protected DraftsThresholdChecker() {

    }

    /**
     * Creates the instance on the first call and returns the same one afterwards.
     */
    public static DraftsThresholdChecker getInstance() {
        if (instance == null)
            instance = new DraftsThresholdChecker();
        return instance;
    }

    /**
     * Sends each listed draft whose author timestamp is older than the AutoSendSuspendedJobs
     * setting, in hours. An absent setting or a value of zero or less does nothing; a non-numeric
     * value throws NumberFormatException.
     */
    public void checkAutoSendDraftsToTx(List<Document> documentList) {

        LoginManager mLoginManager = DependencyInjectionDelegate.getDataAccessComponent().loginManager();
        UserSetting autoSendSuspendedJobsHours = mLoginManager.getCurrentUser().getSettings().get("AutoSendSuspendedJobs");

        if (autoSendSuspendedJobsHours != null) {
            int hours = Integer.parseInt(autoSendSuspendedJobsHours.getValue());

            if (hours > 0) {
                DocumentManager documentManager = DependencyInjectionDelegate.getDataAccessComponent().documentManager();
                AudioFileHelper audioFileHelper = DependencyInjectionDelegate.getDocumentDataComponent().audioFileHelper();
                for (Document document : documentList) {
                    // The 60L makes the product long arithmetic. Example: hours = 2 gives
                    // 7,200,000 ms, so a draft authored 3 hours (10,800,000 ms) ago passes; one
                    // authored exactly 2 hours ago does not, as the test is strict.
                    if (Calendar.getInstance().getTime().getTime() - document.getAuthorTimestamp().getTime() > hours * 60L * 60 * 1000) {
                        // Drafts missing either id, FESR drafts, drafts with no positive audio
                        // length and drafts without an audio file on the device are skipped; only
                        // the rest are sent, by local id.
                        if (document.getLocalDocumentId() == null || document.getDocumentId() == null)
                            continue;
                        if (document.isFesrDocument())
                            continue;
                        if (document.getAudioLength().intValue() <= 0)
                            continue;
                        if (!audioFileHelper.haveAudioForDocument(document))
                            continue;
                        documentManager.sendDocument(document.getLocalDocumentId());
                    }
                }
            }
        }
    }

    /**
     * Starts a drafts check when SuspendedJobsWarningThresholdHours is present and non-zero, and
     * either no alert date is stored or more than the threshold has passed since it. The check
     * runs asynchronously, so this returns before any alert is decided.
     */
    public void checkDraftsThreshold() {
        LoginManager mLoginManager = DependencyInjectionDelegate.getDataAccessComponent().loginManager();
        UserSetting thresholdSetting = mLoginManager.getCurrentUser().getSettings().get("SuspendedJobsWarningThresholdHours");
        long thresholdMillis = 0;
        if (thresholdSetting != null && Integer.parseInt(thresholdSetting.getValue()) != 0) {
            // The first operand is a long, so the whole product is long. Example: 48 hours gives
            // 48 * 3,600,000 = 172,800,000 ms.
            thresholdMillis = ((Long.parseLong(thresholdSetting.getValue()) * 60 * 60 * 1000));
            Date lastAlertDate = DependencyInjectionDelegate.getDataAccessComponent().preferenceManager().getLastAlertDate();
            Calendar currentDateTime = Calendar.getInstance();
            // The alert date is written only by the dialog buttons in showAlert, so after the user
            // answers, no new check runs until one threshold period has passed.
            if (lastAlertDate != null) {
                if ((currentDateTime.getTime().getTime() - lastAlertDate.getTime()) > thresholdMillis) {
                    runDraftsCheck();
                }
            } else {
                runDraftsCheck();
            }
        }
    }

    /**
     * Returns true when date is more than the warning threshold before now, and false when the
     * setting is absent or zero. date must be non-null whenever the setting is non-zero.
     */
    public boolean isDraftStale(Date date) {

        LoginManager mLoginManager = DependencyInjectionDelegate.getDataAccessComponent().loginManager();
        UserSetting thresholdSetting = mLoginManager.getCurrentUser().getSettings().get("SuspendedJobsWarningThresholdHours");
        long thresholdMillis = 0;
        boolean isOldDraft = false;
        if (thresholdSetting != null && Integer.parseInt(thresholdSetting.getValue()) != 0) {
            thresholdMillis = ((Long.parseLong(thresholdSetting.getValue()) * 60 * 60 * 1000));

            Calendar currentDateTime = Calendar.getInstance();

            if ((currentDateTime.getTime().getTime() - date.getTime()) > thresholdMillis) {
                isOldDraft = true;
            }

        }

        return isOldDraft;

    }

    /**
     * Each call creates a new task, since an AsyncTask instance can execute only once.
     */
    private void runDraftsCheck() {
        DraftsCheckTask checkTaskDrafts = new DraftsCheckTask();
        checkTaskDrafts.execute();
    }

    /**
     * Loads drafts in doInBackground off the main thread and decides on the alert in onPostExecute
     * on the main thread. The ClientFacility parameter type goes unused, as execute is called with
     * no arguments.
     */
    private class DraftsCheckTask extends AsyncTask<ClientFacility, Void, List<Document>> {

        @Override
        protected List<Document> doInBackground(ClientFacility... clientFacilities) {
            Boolean forceRefresh = false;
            return DependencyInjectionDelegate.getDataAccessComponent().documentManager().getAudioDraftsDocumentListForAllClientFacilities(forceRefresh);
        }

        @Override
        protected void onPostExecute(List<Document> documents) {
            // If there is no user or no setting, thresholdMillis stays 0 and any draft updated in
            // the past triggers the alert. checkDraftsThreshold only starts this task when the
            // setting is non-zero.
            long thresholdMillis = 0;
            boolean ShowAlert = false;
            User mUser = DependencyInjectionDelegate.getDataAccessComponent().loginManager().getCurrentUser();
            if (mUser != null) {
                UserSetting thresholdSetting = mUser.getSettings().get("SuspendedJobsWarningThresholdHours");
                if (thresholdSetting != null) {
                    thresholdMillis = ((Long.parseLong(thresholdSetting.getValue()) * 60 * 60 * 1000));

                }
            }

            Calendar currentDateTime = Calendar.getInstance();


            // Stops at the first draft older than the threshold; drafts without a lastUpdatedOn
            // are ignored, so a list made only of such drafts raises no alert.
            for (Document document : documents) {
                if (document.getLastUpdatedOn() != null) {
                    Date lastUpdatedOn = document.getLastUpdatedOn();
                    if ((currentDateTime.getTime().getTime() - lastUpdatedOn.getTime()) > thresholdMillis) {
                        ShowAlert = true;
                        break;
                    }
                }
            }
            // The flag is persisted before broadcasting, so showAlert, which checks only the flag,
            // still shows the dialog to a fragment that calls it after the broadcast was sent.
            if (ShowAlert) {
                DependencyInjectionDelegate.getDataAccessComponent().preferenceManager().setShouldShowOldDraftalert(true);
                Intent i = new Intent(SHOW_DRAFT_ALERT);
                LocalBroadcastManager.getInstance(DependencyInjectionDelegate.getDataAccessComponent().applicationContext()).sendBroadcast(i);
            }

        }
    }


    /**
     * Shows the stale-drafts dialog on the fragment's activity only when the persisted flag is
     * set. The dialog cannot be cancelled, so the user must pick a button; both clear the flag and
     * record the current date.
     */
    public void showAlert(Fragment fragment) {
        Boolean showOldDraftAlert = DependencyInjectionDelegate.getDataAccessComponent().preferenceManager().getShouldShowOldDraftAlert();
        targetForDialog = fragment;
        if (showOldDraftAlert) {
            AlertDialog.Builder builder = new AlertDialog.Builder(fragment.getActivity());
            builder.setMessage("You have suspended document(s) that need immediate attention. Would you like to review them now?");
            builder.setNeutralButton("OK", new DialogInterface.OnClickListener() {
                // OK also opens the audio drafts screen; the fragment's activity must be a
                // NavActivity or the cast throws ClassCastException.
                public void onClick(DialogInterface dialog, int id) {
                    DependencyInjectionDelegate.getDataAccessComponent().preferenceManager().setShouldShowOldDraftalert(false);
                    DependencyInjectionDelegate.getDataAccessComponent().preferenceManager().setLastAlertDate(new Date());
                    ((NavActivity) targetForDialog.getActivity()).displayAudioDrafts(new Bundle());

                }

            });
            builder.setNegativeButton("Not Now", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    DependencyInjectionDelegate.getDataAccessComponent().preferenceManager().setShouldShowOldDraftalert(false);
                    DependencyInjectionDelegate.getDataAccessComponent().preferenceManager().setLastAlertDate(new Date());
                }
            });
            // dlg is static. Each call dismisses the previous dialog and builds a new one for the
            // current fragment's activity.
            if (dlg != null) {
                try {
                    dlg.dismiss();
                } catch (Exception e) {
                    logger.error("Error dismissing dialog" + e.getMessage());
                }
            }
            dlg = builder.create();
            dlg.setCancelable(false);
            // A finishing activity gets no dialog, but dlg still refers to the dialog built for it
            // and the flag stays set.
            if (!fragment.getActivity().isFinishing()) {
                try {
                    dlg.show();

                } catch (Exception e) {
                    logger.error("Error showing dialog" + e.getMessage());
                }
            }
        }
    }
}
