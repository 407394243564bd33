/*
 * Runs the runtime-permission flow for one permission at a time and reports each outcome as a
 * (permission, Result) pair on a relay that callers subscribe to through getPermissionObservable.
 * checkPermission chooses the branch: the permission is already granted, a rationale dialog is
 * shown, the user is sent to app settings when the system gives no rationale and the permission
 * was asked for before, or the system is asked directly. The hosting Activity must forward its
 * onRequestPermissionsResult here, because the system dialog's answer arrives there and is matched
 * by requestCode. The injected PreferenceManager records which permissions have been asked for.
 */
package com.talmezo.fluencyflex.gui.common;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.util.Pair;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import com.jakewharton.rxrelay.PublishRelay;

import com.talmezo.fluencyflex.R;
import com.talmezo.fluencyflex.data_access.PreferenceManager;

import rx.Observable;

import java.util.Random;

import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PermissionChecker {

    public enum Result {
        /**
         * The permission has been allowed
         */
        Allowed,
        /**
         * The permission has been denied
         */
        Denied,
        /**
         * The request should be retried
         */
        RetryNeeded
    }

    private static final Logger logger = LoggerFactory.getLogger(PermissionChecker.class.getSimpleName());
    /**
     * PublishRelay delivers only to subscribers present when call() runs, so a caller must
     * subscribe before checkPermission or it misses the result.
     */
    private final PublishRelay<Pair<String, Result>> decisionSubject = PublishRelay.create();
    /**
     * A random code from 0 to 253 per instance, so results for requests made elsewhere in the
     * Activity are ignored unless the codes happen to match.
     */
    private final int requestCode = new Random().nextInt(254);

    @Inject
    PreferenceManager preferenceManager;

    @Inject
    public PermissionChecker() {
    }

    /**
     * Records that this permission was asked before requesting it. That flag is what later sends a
     * request with no rationale to the settings dialog.
     */
    private void askForPermission(String permission, Activity activity) {
        logger.info("Will ask for permission: " + permission);
        preferenceManager.setShowedPermissionAlert(permission, true);
        ActivityCompat.requestPermissions(activity, new String[]{permission}, requestCode);
    }

    /**
     * Only the OK button is set, and tapping it asks the system. Dismissing the dialog any other
     * way emits nothing on the relay.
     */
    private void showRationaleAlert(final String permission, final Activity activity, String rationale) {
        logger.info("Will show the rationale for permission: " + permission);
        AlertDialog alertDialog = new AlertDialog.Builder(activity)
                .setPositiveButton(R.string.string_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        askForPermission(permission, activity);
                    }
                }).create();
        alertDialog.setMessage(rationale + " " + activity.getString(R.string.message_permission_ask_next));
        alertDialog.show();
    }

    /**
     * Cancel emits Denied. Settings opens this app's details page in a new task kept out of
     * history and recents, and emits RetryNeeded at once, leaving the caller to check again later
     * instead of waiting for a grant.
     */
    private void showRationaleAlertWithSetting(final String permission, final Activity activity, String rationale) {
        logger.info("User picked 'Never show' to our permission request. Will ask to go to settings for permission: " + permission);
        final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity)
                .setNegativeButton(R.string.string_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        logger.warn("User chose not to go to settings for permission: " + permission);
                        decisionSubject.call(Pair.create(permission, Result.Denied));
                    }
                })
                .setNeutralButton(R.string.title_settings, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        logger.info("Will show Settings for permission: " + permission);
                        Intent intent = new Intent();
                        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        intent.addCategory(Intent.CATEGORY_DEFAULT);
                        intent.setData(Uri.parse("package:" + activity.getPackageName()));
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                        activity.startActivity(intent);
                        decisionSubject.call(Pair.create(permission, Result.RetryNeeded));
                    }
                });
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.setMessage(rationale + " " + activity.getString(R.string.message_permission_go_to_settings));
        alertDialog.show();
    }

    public void checkPermission(String permission, Activity activity, String rationale) {
        // Below API 23 permissions are granted at install, so Allowed is emitted without checking.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            logger.info("Will check for permission: " + permission);
            if (ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED) {
                logger.info("Have permission: " + permission);
                decisionSubject.call(Pair.create(permission, Result.Allowed));
            } else if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                showRationaleAlert(permission, activity, rationale);
            } else {
                // No rationale plus a record of an earlier request means the system will not show
                // its prompt again, so the settings route is offered. With no record, this is the
                // first request.
                if (preferenceManager.getShowedPermissionAlert(permission)) {
                    showRationaleAlertWithSetting(permission, activity, rationale);
                } else {
                    askForPermission(permission, activity);
                }
            }
        } else {
            logger.info("Not checking for permission because SDK " + Build.VERSION.SDK_INT + " is lower than 23: " + permission);
            decisionSubject.call(Pair.create(permission, Result.Allowed));
        }
    }

    public Observable<Pair<String, Result>> getPermissionObservable() {
        return decisionSubject.asObservable();
    }

    /**
     * Ignores other request codes. Otherwise it emits one pair per permission, pairing
     * permissions[i] with grantResults[i], so both arrays must have the same length. An empty
     * array emits nothing.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == this.requestCode) {
            for (int i = 0; i < permissions.length; i++) {
                String permission = permissions[i];
                if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    logger.info("User granted permission: " + permission);
                    decisionSubject.call(Pair.create(permission, Result.Allowed));
                } else {
                    logger.warn("User denied permission: " + permission);
                    decisionSubject.call(Pair.create(permission, Result.Denied));
                }
            }
        }
    }
}
