/*
 * Shows the app's splash screen and decides where the user goes next. onCreate picks a theme from
 * the FlexApplication flavor checks and copies any "mrn" and "encounterId" intent extras into
 * fields. onResume logs device and memory details, then starts a StartupTask; onPause cancels it.
 * The task runs CdsSetup.setup() and a two-second wait off the main thread. Back on the UI thread,
 * it either forwards a returning user to MhaLoginActivity, saving the copied ids as auto-search
 * preferences, or shows sign-in and register buttons for a first-time user.
 */
package com.talmezo.fluencyflex.gui.startup;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.talmezo.fluencyflex.DependencyInjectionDelegate;
import com.talmezo.fluencyflex.FlexApplication;
import com.talmezo.fluencyflex.R;
import com.talmezo.fluencyflex.data_access.PreferenceManager;
import com.talmezo.fluencyflex.data_access.internal.web_services.util.URLUtil;
import com.talmezo.fluencyflex.document_data.audio.CdsSetup;
import com.talmezo.fluencyflex.gui.UnauthenticatedActivity;

import java.util.Arrays;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A splash screen for the app
 */

@UnauthenticatedActivity
public class SplashScreenActivity extends Activity {
    private static final Logger logger = LoggerFactory.getLogger(SplashScreenActivity.class.getSimpleName());
    /**
     * Starts empty, and stays empty unless the launching intent carries the extra. getStringExtra
     * can still return null when the extra exists with a non-String value, which is why
     * onPostExecute checks for null as well as length.
     */
    private String mrn = "";
    private String encounterId = "";
    private Button signInButton;
    private Button registerButton;
    private StartupTask startupTask;

    /**
     * On API 21 and above this joins Build.SUPPORTED_ABIS with commas. Older devices only expose
     * the two legacy fields CPU_ABI and CPU_ABI2, so those two are joined instead.
     */
    private static String getSupportedABIs() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return StringUtils.join(Build.SUPPORTED_ABIS, ",");
        } else {
            return StringUtils.join(new String[]{Build.CPU_ABI, Build.CPU_ABI2}, ",");
        }
    }


    protected void onCreate(Bundle savedInstanceState) {

        // The theme is chosen before super.onCreate and before any content view is set, so the
        // window uses it from the start. Athreon is checked first, so it wins if both flavor
        // checks are true.
        if(FlexApplication.isAthreon())
        {
            setTheme(R.style.Theme_SplashScreenThemeAthreon);
        }else
        if (FlexApplication.isimedx()) {
            setTheme(R.style.Theme_SplashScreenThemeImedx);
        } else {
            setTheme(R.style.Theme_SplashScreenTheme);
        }



        Intent intent = getIntent();
        if (intent != null) {
            if (intent.hasExtra("mrn")) {
                mrn = intent.getStringExtra("mrn");
                logger.info("App launched from another app with mrn id ");
            }
            if (intent.hasExtra("encounterId")) {
                encounterId = intent.getStringExtra("encounterId");
                logger.info("App launched from another app with encounter id ");
            }
        }
        // The extras are removed once they are copied into the fields. Later reads of this intent
        // object inside the activity no longer see them.
        if (intent != null) {
            intent.removeExtra("mrn");
            intent.removeExtra("encounterId");

        }



        super.onCreate(savedInstanceState);
    }

    protected void onResume() {
        super.onResume();

        // Written on every resume, not only the first one. This is diagnostic output only and has
        // no effect on navigation.
        logger.info(
                "\nMODEL: " + android.os.Build.MODEL +
                        "\nDEVICE: " + android.os.Build.DEVICE +
                        "\nBRAND: " + android.os.Build.BRAND +
                        "\nDISPLAY: " + android.os.Build.DISPLAY +
                        "\nBOARD: " + android.os.Build.BOARD +
                        "\nHOST: " + android.os.Build.HOST +
                        "\nMANUFACTURER: " + android.os.Build.MANUFACTURER +
                        "\nPRODUCT: " + android.os.Build.PRODUCT +

                        "\nOS: " + android.os.Build.VERSION.RELEASE +
                        "\nSDK: " + android.os.Build.VERSION.SDK_INT +

                        "\nARCH: " + System.getProperty("os.arch") +
                        "\nCPU_ABI: " + getSupportedABIs()
        );

        // The 32-bit and 64-bit ABI lists are only read on API 23 and above. The combined line
        // above already covers older levels through getSupportedABIs.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            logger.info("SUPPORTED_ABIS : " + Arrays.toString(Build.SUPPORTED_ABIS));
            logger.info("SUPPORTED_32_BIT_ABIS : " + Arrays.toString(Build.SUPPORTED_32_BIT_ABIS));
            logger.info("SUPPORTED_64_BIT_ABIS : " + Arrays.toString(Build.SUPPORTED_64_BIT_ABIS));
        }

        ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            logger.info("Is a low RAM device? " + activityManager.isLowRamDevice());
        }
        logger.info("Total heap allocation allowed (MB): " + activityManager.getMemoryClass());
        logger.info("Total heap allocation allowed in largeHeap mode (MB): " + activityManager.getLargeMemoryClass());

        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(mi);

        // totalMem only exists from API 16. Older levels log the same line without it.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
            logger.info("Total memory: " + mi.totalMem + ", Available memory: " + mi.availMem + ", Low memory threshold: " + mi.threshold + ", Is low on memory: " + mi.lowMemory);
        } else {
            logger.info("Available memory: " + mi.availMem + ", Low memory threshold: " + mi.threshold + ", Is low on memory: " + mi.lowMemory);
        }

        logger.info("Available processors: " + Runtime.getRuntime().availableProcessors());

        // A new task is created on every resume, so CdsSetup.setup() and the two-second wait run
        // again each time the activity returns to the foreground.
        startupTask = new StartupTask();
        // Runs on the parallel thread pool rather than the default serial executor, so the task is
        // not queued behind other AsyncTasks.
        startupTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    protected void onPause() {
        if (startupTask != null) {
            // cancel(false) does not interrupt the sleep. Because the task is cancelled, AsyncTask
            // skips onPostExecute. Leaving during the wait therefore stops that run from
            // navigating, and the next onResume starts over.
            startupTask.cancel(false);
            startupTask = null;
        }
        super.onPause();
    }

    private class StartupTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            // Runs before the sleep, so the splash stays up for the setup time plus two seconds.
            CdsSetup.setup();

            // Keep the splash screen up for two seconds
            try {
                Thread.sleep(2000);
            } catch (InterruptedException ignore) {
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            PreferenceManager preferenceManager = DependencyInjectionDelegate.getDataAccessComponent().preferenceManager();

            boolean isFirstTimeLogin = preferenceManager.getIsFirstTimeLogin();
            // A returning user never sees the buttons: they go straight to login and this activity
            // finishes.
            if (!isFirstTimeLogin) {
                Intent loginIntent = new Intent(SplashScreenActivity.this, MhaLoginActivity.class);
                // Null or empty ids leave the preferences untouched, so the setters are only
                // called for a real value.
                if (mrn != null && mrn.length() > 0) {
                    preferenceManager.setAutoSearchMrn(mrn);
                }
                if (encounterId != null && encounterId.length() > 0) {
                    preferenceManager.setAutoSearchEncounter(encounterId);
                }
                startActivity(loginIntent);
                SplashScreenActivity.this.finish();
            } else {
                // The layout is only inflated on the first-time path. Until then only the themed
                // window is shown. The captured mrn and encounterId are not stored on this path.
                setContentView(R.layout.activity_splash_screen);
                signInButton = (Button) findViewById(R.id.splash_login_button);
                signInButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // These two flavors skip the region and identity screen and go straight to
                        // login.
                        if (FlexApplication.isimedx() || FlexApplication.isAthreon()) {

                            Intent loginIntent = new Intent(SplashScreenActivity.this, MhaLoginActivity.class);
                            startActivity(loginIntent);
                        } else {

                            //Go to region/identity page
                            Intent loginIntent = new Intent(SplashScreenActivity.this, ChooseRegionAndIdentity.class);
                            startActivity(loginIntent);
                        }
                        SplashScreenActivity.this.finish();
                    }
                });

                registerButton = (Button) findViewById(R.id.splash_register_button);
                registerButton.setEnabled(true);
                registerButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try{
                            //Go to the registration page
                            Intent registerIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(URLUtil.getFFTRegistrationURL()));
                            startActivity(registerIntent);
                            SplashScreenActivity.this.finish();
                        } catch (Exception e){
                            logger.info("Exception in registering" , e);
                            Toast.makeText(SplashScreenActivity.this, "Please set a default browser to open this webpage", Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }
        }
    }
}
