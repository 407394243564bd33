package com.talmezo.fluencyflex.gui.patient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.talmezo.fluencyflex.LocalApp;
import com.talmezo.fluencyflex.R;
import com.talmezo.fluencyflex.gui.document.HistoricalDocumentsTest;
import com.talmezo.fluencyflex.gui.navigation.NavActivity;

import java.time.Duration;
import java.util.Set;

import localserver.FftDocuments;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The patients screen lists the patients saved to the user's list at FFT. A saved visit removed
 * there leaves the list at FFT; a patient found by search shows its visits, and a visit saved
 * from them joins the list at FFT and on the screen.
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
            for (int i = 0; i < 200 && saved.contains("00450"); i++) {
                idle();
            }
            assertFalse(saved.contains("00450"));

            // Rick Roe, found by name, has two visits; the second is saved.
            ((SavedPatientFragment) nav.getSupportFragmentManager().findFragmentById(R.id.container)).onQueryTextSubmit("roe");
            waitForRow(nav, "Roe, Rick").performClick();
            View visit = waitForRow(nav, "V00451-2");
            String visits = LocalApp.texts(nav.findViewById(R.id.container));
            assertTrue(visits, visits.contains("Visit# :V00451\n") && visits.contains("Room# :3"));
            visit.performLongClick();
            nav.findViewById(R.id.action_mode_visit_save).performClick();
            for (int i = 0; i < 200 && !saved.contains("00451"); i++) {
                idle();
            }
            assertEquals(Set.of("00451"), saved);

            nav.onNavigationDrawerItemSelected(R.string.title_patients);
            waitForRow(nav, "Roe, Rick");
            assertFalse(LocalApp.texts(nav.findViewById(R.id.container)).contains("Doe, Jane"));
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
}
