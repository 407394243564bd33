package com.talmezo.fluencyflex.gui;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;

import com.talmezo.fluencyflex.R;
import com.talmezo.fluencyflex.gui.navigation.NavActivity;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class is responsible to check that latest version of application is available or not.
 */
public class AppUpdateChecker extends AsyncTask<Void, Void, String> {

    private Context _context;
    private String _appId;
    private static final Logger logger = LoggerFactory.getLogger(NavActivity.class.getSimpleName());
    public AppUpdateChecker(String appId , Context context) {
        this._appId = appId;
        this._context = context;
    }

    /**
     * @param version1 first version string
     * @param version2 second version string
     * @return value compare of version1 <-> version2
     */
    public static int versionCompare(String version1, String version2) {
        // Parts are split on dots and compared left to right. The first part that differs decides,
        // compared numerically. If all shared parts match, the longer version is greater. For
        // example, "1.10" vs "1.9" gives 1, and "1.2" vs "1.2.0" gives -1. A differing part that
        // is not a number throws NumberFormatException.
        String[] vals1 = version1.split("\\.");
        String[] vals2 = version2.split("\\.");
        int i = 0;
        // set index to first non-equal ordinal or length of shortest version string
        while (i < vals1.length && i < vals2.length && vals1[i].trim().equals(vals2[i].trim())) {
            i++;
        }
        // compare first non-equal ordinal number
        if (i < vals1.length && i < vals2.length) {
            // Leading zeros are ignored here and the result returns at once, so later parts are
            // never compared. "1.01.5" vs "1.1.0" gives 0.
            int diff = Integer.valueOf(vals1[i].trim()).compareTo(Integer.valueOf(vals2[i].trim()));
            return Integer.signum(diff);
        }
        // the strings are equal or one string is a substring of the other
        // e.g. "1.2.3" = "1.2.3" or "1.2.3" < "1.2.3.4"
        else {
            return Integer.signum(vals1.length - vals2.length);
        }
    }

    @Override
    protected String doInBackground(Void... voids) {
        // The response stays empty if the request fails. The regex in onPostExecute then finds
        // nothing and no dialog appears.
        String respose = "";
        try{

            // The setting fluencyflex.store.url points the store page elsewhere (the stand-ins on this machine).
            URL url = new URL(System.getProperty("fluencyflex.store.url", "https://play.google.com/store/apps/details?id=")+_appId);
            URLConnection urlConnection = url.openConnection();
            // The regex in onPostExecute matches exact page markup, so the fetched page must
            // contain that fragment.
            urlConnection.setRequestProperty("User-Agent", "Mozilla/4.0 (compatible; MSIE 5.5; Windows NT 5.0; H010818)");
            try (BufferedReader in = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()))) {
            String inputLine;
                while ((inputLine = in.readLine()) != null) {
                    // Lines are joined without separators, so the regex sees the page as one line.
                    respose = respose+inputLine;
                }
            }
        }catch (Exception e) {
            logger.error("error while parsing string response :", e);
        }

        return respose;
    }

    @Override
    protected void onPostExecute(String response) {

        try {
            String newVersion = null;
            // Takes the text after the last '>' of the match and cuts it at '('. For example,
            // "4.2.1 (57)" becomes "4.2.1 ". versionCompare trims parts, so the trailing space
            // does not matter.
            Matcher matcher = Pattern.compile("Current Version<\\/div><span class=\"htlgb\"><div><span class=\"htlgb\">[^<]*").matcher(response);
            if (matcher.find()) {
                String find = matcher.group(0);
                newVersion = find.substring(find.lastIndexOf(">") + 1);
                // With no '(' in the text, indexOf returns -1 and substring throws. The outer
                // catch logs it and no dialog appears.
                newVersion = newVersion.substring(0, newVersion.indexOf("("));
                logger.info("Playstore Version : >> {}",newVersion);
            }
            String appVersion = null;
            try {
                PackageManager manager = _context.getPackageManager();
                PackageInfo info = manager.getPackageInfo(_context.getPackageName(), 0);
                appVersion = info.versionName;
                // The installed versionName gets the same cut. A name without '(' or a null name
                // ends the check through the outer catch.
                appVersion = appVersion.substring(0, appVersion.indexOf("("));
            } catch (PackageManager.NameNotFoundException e) {
                logger.error("error reading app id : ", e);
            }
            logger.info("Installed Version : >> {}",appVersion);
            /**
             * compare the avaialble new version code and the install app version code.
             * if both values not null and new vesion value is greater than app instlled vesrion,
             * ask user to download now or later.
             */
            if (appVersion != null && newVersion != null && AppUpdateChecker.versionCompare(appVersion, newVersion) == -1) {
                logger.info("Going to promt user for latest version");
                // This runs on the UI thread. AlertDialog needs _context to be an Activity context
                // to show.
                AlertDialog.Builder builder = new AlertDialog.Builder(_context);
                builder.setTitle(_context.getString(R.string.software_update));
                builder.setMessage(R.string.app_update_available);
                builder.setPositiveButton(R.string.string_ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            // The market scheme opens the store app. If nothing handles it,
                            // ActivityNotFoundException falls back to the web page.
                            _context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="+_appId)));
                        } catch (ActivityNotFoundException e) {
                            _context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id="+_appId)));
                        }
                    }
                });
                builder.setNegativeButton(_context.getString(R.string.not_update_now), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Do nothing
                    }
                });
                builder.show();
            }
        }catch(Exception e) {
            logger.error("failed version strings comparison :",e);
        }

    }
}
