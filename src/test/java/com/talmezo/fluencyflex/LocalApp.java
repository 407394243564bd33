package com.talmezo.fluencyflex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.atlassian.jconnect.droid.config.BaseConfig;
import com.talmezo.fluencyflex.data_access.Connections;
import com.talmezo.fluencyflex.gui.settings.EULAActivity;
import com.talmezo.fluencyflex.gui.startup.MhaLoginActivity;

import java.io.Closeable;

import keystore.AndroidKeyStoreProvider;
import localserver.LocalServers;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/**
 * The app on the local stand-in servers (stubs/localserver): starts them, chooses the LOCAL
 * region, points Jira Mobile Connect's configuration (the manifest's meta-data) at them, gives the
 * host its device keystore (stubs/keystore) and signs a user of their data in through the login form.
 */
public class LocalApp implements Closeable {

    /** A user of stubs/localserver/data.json whose settings turn on every menu entry. */
    public static final String ACCOUNT = "nurse.ratched";
    public static final String PASSWORD = "s3cret&<pw>";
    public final LocalServers servers;

    public LocalApp() throws Exception {
        this(true);
    }

    /** @param chooseLocal whether to choose the region LOCAL, as a user would have done on the first run */
    public LocalApp(boolean chooseLocal) throws Exception {
        servers = new LocalServers().start();
        if (chooseLocal) {
            DependencyInjectionDelegate.getDataAccessComponent().preferenceManager().setConnectionValue(Connections.LOCAL);
        }
        // The device's keystore, which Robolectric lacks (fingerprint sign-in keeps the password under its key).
        AndroidKeyStoreProvider.install();

        Application application = RuntimeEnvironment.getApplication();
        Bundle metaData = new Bundle();
        metaData.putString(BaseConfig.SERVER_URL, servers.url());
        metaData.putString(BaseConfig.PROJECT_KEY, "FMANDROID");
        shadowOf(application.getPackageManager()).getInternalMutablePackageInfo(application.getPackageName())
                .applicationInfo.metaData = metaData;
    }

    @Override
    public void close() {
        servers.close();
    }

    /** Signs the account in through the login form, accepts the EULA and returns the intent that opens the next screen. */
    public static Intent signIn() throws InterruptedException {
        return signIn(ACCOUNT, PASSWORD);
    }

    /** Signs that user of data.json in as {@link #signIn()} does. */
    public static Intent signIn(String account, String password) throws InterruptedException {
        return signIn(account, password, false);
    }

    /** Signs that user in as {@link #signIn()} does, with the form's fingerprint box ticked when asked. */
    public static Intent signIn(String account, String password, boolean fingerprint) throws InterruptedException {
        MhaLoginActivity login = Robolectric.buildActivity(MhaLoginActivity.class).setup().get();
        if (fingerprint) {
            login.findViewById(R.id.mha_login_fingerprint).performClick();
        }
        ShadowActivity shadow = shadowOf(login);
        Intent eula = submit(login, account, password, null);
        assertNotNull("the login did not finish", eula);
        assertEquals(EULAActivity.class.getName(), eula.getComponent().getClassName());
        shadow.receiveResult(eula, 1, null);
        return shadow.getNextStartedActivity();
    }

    /**
     * Types the credentials (and a passcode, unless null) into the login form, presses Sign in, waits
     * for the login to end and returns the screen it opens, or null when it stays on the form.
     */
    public static Intent submit(MhaLoginActivity login, String user, String password, String passcode) throws InterruptedException {
        ((EditText) login.findViewById(R.id.mha_login_username)).setText(user);
        ((EditText) login.findViewById(R.id.mha_login_password)).setText(password);
        if (passcode != null) {
            ((EditText) login.findViewById(R.id.mha_login_passcode)).setText(passcode);
        }
        View signIn = login.findViewById(R.id.mha_login_sign_in_button);
        // What opened before the click (such as another login form, after screens were left) is not the login's.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        signIn.performClick();
        Intent next = null;
        for (int i = 0; i < 200 && next == null && !signIn.isEnabled(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(login).getNextStartedActivity();
        }
        return next;
    }

    /** The texts a view shows, its children's included. */
    public static String texts(View view) {
        StringBuilder texts = new StringBuilder();
        if (view instanceof TextView) {
            texts.append(((TextView) view).getText()).append('\n');
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts.toString();
    }
}
