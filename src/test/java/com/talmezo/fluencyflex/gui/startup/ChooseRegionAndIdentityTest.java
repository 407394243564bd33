package com.talmezo.fluencyflex.gui.startup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.RadioButton;
import android.widget.Spinner;

import com.talmezo.fluencyflex.DependencyInjectionDelegate;
import com.talmezo.fluencyflex.LocalApp;
import com.talmezo.fluencyflex.R;
import com.talmezo.fluencyflex.data_access.Connections;
import com.talmezo.fluencyflex.data_access.PreferenceManager;
import com.talmezo.fluencyflex.gui.navigation.NavActivity;
import com.talmezo.fluencyflex.zxing.CaptureActivity;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * First run: the region LOCAL is chosen, the identity providers come from the SSO assistant, and
 * the provider picked from the list (or scanned from a QR code) is the one the login form signs in with;
 * a returning user reaches the list from the login form's menu.
 */
@RunWith(RobolectricTestRunner.class)
public class ChooseRegionAndIdentityTest {

    @Test
    public void regionLocalListsItsProvidersAndThePickedOneSignsIn() throws Exception {
        // As on a device, a spinner reports a selection at its next layout, not during setSelection.
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        try (LocalApp local = new LocalApp(false)) {
            PreferenceManager preferences = DependencyInjectionDelegate.getDataAccessComponent().preferenceManager();
            ChooseRegionAndIdentity choose = Robolectric.buildActivity(ChooseRegionAndIdentity.class).setup().get();
            Spinner regions = choose.findViewById(R.id.searchableSpinner);
            regions.setSelection(Arrays.asList(choose.getResources().getStringArray(R.array.connection_values)).indexOf("LOCAL"));
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(Connections.LOCAL, preferences.getCurrentConnectionValue());

            choose.findViewById(R.id.btn_next).performClick();
            Spinner providers = providers(choose);
            assertEquals(2, providers.getAdapter().getCount());
            assertEquals("Local directory", providers.getAdapter().getItem(0));
            choose.findViewById(R.id.radio_other_idp).performClick();
            providers.setSelection(1);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("St. Elsewhere staff", preferences.getIDPUrlKey());

            // Next: no one is signed in yet.
            Intent nav = nextSignsIn(choose);

            // Signed out, the user opens the provider list from the login form's menu and signs in through another one.
            MhaLoginActivity form = Robolectric.buildActivity(MhaLoginActivity.class,
                    SignOutAndOfflineTest.signOut(Robolectric.buildActivity(NavActivity.class, nav).setup().get())).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(form.getString(R.string.login_choose_identity_provider),
                    String.valueOf(shadowOf(form).getOptionsMenu().findItem(R.id.action_choose_identity_provider).getTitle()));
            shadowOf(form).clickMenuItem(R.id.action_choose_identity_provider);
            Intent list = shadowOf(form).getNextStartedActivity();
            assertNotNull("the login form offers no way to the identity providers", list);
            choose = Robolectric.buildActivity(ChooseRegionAndIdentity.class, list).setup().get();
            providers = providers(choose);
            assertTrue(((RadioButton) choose.findViewById(R.id.radio_other_idp)).isChecked());
            providers.setSelection(0);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("Local directory", preferences.getIDPUrlKey());
            nextSignsIn(choose);

            // The QR path: the scanned name picks the provider, and the login form opens.
            choose = Robolectric.buildActivity(ChooseRegionAndIdentity.class, new Intent().putExtra("showIdp", true)).setup().get();
            providers(choose);
            choose.findViewById(R.id.radio_scan_qr_code).performClick();
            choose.onRequestPermissionsResult(1014, new String[] {Manifest.permission.CAMERA}, new int[] {PackageManager.PERMISSION_GRANTED});
            Intent scan = shadowOf(choose).getNextStartedActivity();
            assertEquals(CaptureActivity.class.getName(), scan.getComponent().getClassName());
            assertTrue(scan.getBooleanExtra("scanIDPQrCode", false));
            shadowOf(choose).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("scanResult", "local directory"));
            assertEquals(MhaLoginActivity.class.getName(), shadowOf(choose).getNextStartedActivity().getComponent().getClassName());
            assertEquals("local directory", preferences.getIDPUrlKey());
        }
    }

    /**
     * Presses Next: with no one signed in the navigation screen hands over to the login form, where the
     * user signs in; returns the intent that opens the navigation screen after it.
     */
    private static Intent nextSignsIn(ChooseRegionAndIdentity choose) throws InterruptedException {
        choose.findViewById(R.id.btn_next).performClick();
        Intent nav = shadowOf(choose).getNextStartedActivity();
        assertEquals(NavActivity.class.getName(), nav.getComponent().getClassName());
        Robolectric.buildActivity(NavActivity.class, nav).create();
        Intent login = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MhaLoginActivity.class.getName(), login.getComponent().getClassName());
        nav = LocalApp.signIn();
        assertEquals(NavActivity.class.getName(), nav.getComponent().getClassName());
        return nav;
    }

    /** The identity provider spinner once the SSO assistant's list has filled it. */
    private static Spinner providers(ChooseRegionAndIdentity choose) throws InterruptedException {
        Spinner providers = null;
        for (int i = 0; i < 200 && (providers == null || !(providers.getAdapter() instanceof ChooseRegionAndIdentity.IDPViewAdapter)); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            providers = choose.findViewById(R.id.searchableSpinner);
        }
        return providers;
    }

    @Test
    public void backOnTheProviderStepReturnsToTheRegionStep() throws Exception {
        try (LocalApp local = new LocalApp(false)) {
            DependencyInjectionDelegate.getDataAccessComponent().preferenceManager().setConnectionValue(Connections.LOCAL);
            ChooseRegionAndIdentity choose = Robolectric.buildActivity(ChooseRegionAndIdentity.class).setup().get();
            choose.findViewById(R.id.btn_next).performClick();
            assertEquals(2, providers(choose).getAdapter().getCount());

            choose.onBackPressed();
            shadowOf(Looper.getMainLooper()).idle();
            assertFalse("back closed the screen", choose.isFinishing());
            assertTrue(choose.getSupportFragmentManager().findFragmentById(R.id.main_container) instanceof ChooseRegionAndIdentity.RegionFragment);
            assertNotNull(choose.findViewById(R.id.btn_next));
        }
    }
}
