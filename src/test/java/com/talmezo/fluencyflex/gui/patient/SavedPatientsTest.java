package com.talmezo.fluencyflex.gui.patient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.appcompat.widget.SearchView;
import androidx.drawerlayout.widget.DrawerLayout;

import com.talmezo.fluencyflex.LocalApp;
import com.talmezo.fluencyflex.R;
import com.talmezo.fluencyflex.gui.document.HistoricalDocumentsTest;
import com.talmezo.fluencyflex.gui.navigation.NavActivity;
import com.talmezo.fluencyflex.zxing.CaptureActivity;

import java.time.Duration;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Set;

import localserver.FftDocuments;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The patients screen lists the visits saved to the user's list at FFT. A saved visit removed
 * there leaves the list at FFT; a patient found by the barcode of his MRN (New document, scan)
 * shows its visits, and a visit saved from them joins the list at FFT and, alone of his visits,
 * on the screen.
 */
@RunWith(RobolectricTestRunner.class)
public class SavedPatientsTest {

    @Test
    public void savedPatientsAreListedRemovedAndAddedFromAPatientsVisits() throws Exception {
        try (LocalApp local = new LocalApp()) {
            Set<String> saved = FftDocuments.of(local.servers).saved.get(LocalApp.ACCOUNT);
            NavActivity nav = Robolectric.buildActivity(NavActivity.class, LocalApp.signIn()).setup().get();
            nav.onNavigationDrawerItemSelected(R.string.title_patients);

            // Jane Doe's visit, saved at FFT, is removed from the list.
            waitForRow(nav, "Doe, Jane").performLongClick();
            nav.findViewById(R.id.action_mode_saved_visit_delete).performClick();
            for (int i = 0; i < 200 && saved.contains("00450 V00450"); i++) {
                idle();
            }
            assertFalse(saved.contains("00450 V00450"));

            // Rick Roe, found by the barcode of his MRN, has two visits; the second is saved.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
            shadowOf(nav).clickMenuItem(R.id.action_new_document);
            Intent choice = shadowOf(nav).getNextStartedActivity();
            PatientSelectionModeActivity mode = Robolectric.buildActivity(PatientSelectionModeActivity.class, choice).setup().get();
            mode.findViewById(R.id.patient_barcode_layout).performClick();
            shadowOf(nav).receiveResult(choice, Activity.RESULT_OK, shadowOf(mode).getResultIntent());
            Intent scan = shadowOf(nav).getNextStartedActivity();
            assertEquals(CaptureActivity.class.getName(), scan.getComponent().getClassName());
            shadowOf(nav).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("scanResult", "00451").putExtra("pid", "PID:3"));
            waitForRow(nav, "Roe, Rick").performClick();
            View visit = waitForRow(nav, "V00451-2");
            String visits = LocalApp.texts(nav.findViewById(R.id.container));
            assertTrue(visits, visits.contains("Visit# :V00451\n") && visits.contains("Room# :3"));
            visit.performLongClick();
            nav.findViewById(R.id.action_mode_visit_save).performClick();
            for (int i = 0; i < 200 && saved.isEmpty(); i++) {
                idle();
            }
            assertEquals(Set.of("00451 V00451-2"), saved);

            nav.onNavigationDrawerItemSelected(R.string.title_patients);
            waitForRow(nav, "Roe, Rick");
            String listed = LocalApp.texts(nav.findViewById(R.id.container));
            assertFalse(listed, listed.contains("Doe, Jane") || listed.contains("V00451\n"));
            // Admitted 40 days ago, shown as month/day/year.
            assertTrue(listed, listed.contains("Admitted on: " + LocalDate.now().minusDays(40).format(DateTimeFormatter.ofPattern("MM/dd/yyyy"))));
        }
    }

    private static void idle() throws InterruptedException {
        Thread.sleep(50);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    /** The row of the screen's list that shows that text, once it does. */
    public static View waitForRow(NavActivity nav, String text) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            idle();
            View row = HistoricalDocumentsTest.row(nav.findViewById(R.id.container), text);
            if (row != null) {
                return row;
            }
        }
        throw new AssertionError("no row shows " + text + ": " + LocalApp.texts(nav.findViewById(R.id.container)));
    }

    @Test
    public void typedNameFiltersTheSavedPatients() throws Exception {
        try (LocalApp local = new LocalApp()) {
            FftDocuments.of(local.servers).saved.get(LocalApp.ACCOUNT).add("00451 V00451");
            NavActivity nav = Robolectric.buildActivity(NavActivity.class, LocalApp.signIn()).setup().get();
            nav.onNavigationDrawerItemSelected(R.string.title_patients);
            waitForRow(nav, "Doe, Jane");

            // Typed into the search view, a last name leaves only that patient listed.
            ((DrawerLayout) nav.findViewById(R.id.nav_drawer_layout)).closeDrawer(nav.findViewById(R.id.nav_navigation_drawer), false);
            nav.invalidateOptionsMenu();
            shadowOf(Looper.getMainLooper()).idle();
            ((SearchView) shadowOf(nav).getOptionsMenu().findItem(R.id.action_search).getActionView()).setQuery("Roe", false);
            waitForRow(nav, "Roe, Rick");
            String listed = LocalApp.texts(nav.findViewById(R.id.container));
            assertTrue(listed, listed.contains("Roe, Rick") && !listed.contains("Doe, Jane"));
        }
    }

    @Test
    public void aNameSearchWithoutFieldsLeavesThePatientsListed() throws Exception {
        try (LocalApp local = new LocalApp()) {
            // The facility's name search comes with no search field.
            local.servers.state.facilities.get(0).searches.get(0).fields.clear();
            NavActivity nav = Robolectric.buildActivity(NavActivity.class, LocalApp.signIn()).setup().get();
            nav.onNavigationDrawerItemSelected(R.string.title_patients);
            waitForRow(nav, "Doe, Jane");
        }
    }
}
