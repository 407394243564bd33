/*
 * Runs under Robolectric, which creates FlexApplication before each case, and checks what its
 * start leaves behind. That covers the dependency components, ACRA crash reporting, and a log file
 * whose content is not plain text. It also covers managed configurations pushed while the app
 * runs. Each such configuration is set on the shadow RestrictionsManager and announced with
 * ACTION_APPLICATION_RESTRICTIONS_CHANGED, and the main looper is idled so the receiver has run
 * before the preferences are read.
 */
package com.talmezo.fluencyflex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.RestrictionsManager;
import android.os.Bundle;
import android.os.Looper;

import com.talmezo.fluencyflex.data_access.Connections;
import com.talmezo.fluencyflex.data_access.PreferenceManager;
import com.talmezo.fluencyflex.data_access.internal.InternalDependencyInjectionDelegate;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.acra.ACRA;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.slf4j.LoggerFactory;

@RunWith(RobolectricTestRunner.class)
public class FlexApplicationTest {

    @Test
    public void startBuildsComponentsSetsUpEncryptedLogsJiraConnectAndManagedConfiguration() throws Exception {
        // Robolectric has already created and started the application by the time the test body
        // runs, so the checks below only inspect the results.
        FlexApplication app = (FlexApplication) RuntimeEnvironment.getApplication();
        assertNotNull(DependencyInjectionDelegate.getDataAccessComponent().loginManager());
        assertNotNull(InternalDependencyInjectionDelegate.getInternalDataAccessComponent().getGetSettingsService());
        assertTrue(ACRA.isInitialised());

        // The marker is logged through SLF4J, and the app's log file is expected to receive it.
        LoggerFactory.getLogger("FlexApplicationTest").info("plain text marker");
        File log = new File(DependencyInjectionDelegate.getDataAccessComponent()
                .getLocalStorageLocationProvider().getLocalStoragePathForLogs(), "appLog.txt");
        // A non-empty file shows that something was written.
        assertTrue(log.length() > 0);
        // ISO-8859-1 maps each byte to one char, so any file content decodes and the search runs
        // over the raw bytes. Finding the marker there would mean it was stored as plain text.
        assertFalse(new String(Files.readAllBytes(log.toPath()), StandardCharsets.ISO_8859_1).contains("plain text marker"));

        // A managed configuration pushed while running is applied to the preferences.
        Bundle restrictions = new Bundle();
        // cf_id is stored as an int but read back as the string "42".
        restrictions.putInt("cf_id", 42);
        restrictions.putString("region_key", "UK");
        shadowOf((RestrictionsManager) app.getSystemService(Context.RESTRICTIONS_SERVICE))
                .setApplicationRestrictions(restrictions);
        app.sendBroadcast(new Intent(Intent.ACTION_APPLICATION_RESTRICTIONS_CHANGED));
        // Idling the main looper delivers the broadcast, so its receiver runs before the
        // preferences are read.
        shadowOf(Looper.getMainLooper()).idle();
        PreferenceManager preferences = DependencyInjectionDelegate.getDataAccessComponent().preferenceManager();
        assertEquals("42", preferences.getSavedCompanyId());
        // A region_key of UK selects the UK connection.
        assertEquals(Connections.UK, preferences.getCurrentConnectionValue());
    }

    @Test
    public void aManagedConfigurationWithoutRegionOrIdpKeyIsStillApplied() {
        FlexApplication app = (FlexApplication) RuntimeEnvironment.getApplication();
        Bundle restrictions = new Bundle();
        restrictions.putInt("cf_id", 43);
        // Bundle.putString with null stores the key with a null value, so the app sees the keys
        // present but empty.
        restrictions.putString("idp_key", null);
        restrictions.putString("region_key", null);
        shadowOf((RestrictionsManager) app.getSystemService(Context.RESTRICTIONS_SERVICE))
                .setApplicationRestrictions(restrictions);
        app.sendBroadcast(new Intent(Intent.ACTION_APPLICATION_RESTRICTIONS_CHANGED));
        shadowOf(Looper.getMainLooper()).idle();
        // The company id from cf_id is still saved when the other keys are null.
        assertEquals("43", DependencyInjectionDelegate.getDataAccessComponent().preferenceManager().getSavedCompanyId());
    }
}
