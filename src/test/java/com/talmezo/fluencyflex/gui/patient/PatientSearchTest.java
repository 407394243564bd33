package com.talmezo.fluencyflex.gui.patient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.talmezo.fluencyflex.LocalApp;
import com.talmezo.fluencyflex.R;
import com.talmezo.fluencyflex.beans.Patient;
import com.talmezo.fluencyflex.gui.document.NewDocumentActivity;
import com.talmezo.fluencyflex.gui.navigation.NavActivity;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * A name searched from the saved-patients screen is looked up at FFT in the user's facility; the
 * one patient found is listed and, having one visit, goes straight to a new document for it.
 */
@RunWith(RobolectricTestRunner.class)
public class PatientSearchTest {

    @Test
    public void searchedNameFindsThePatientAndOpensANewDocumentForIt() throws Exception {
        try (LocalApp local = new LocalApp()) {
            NavActivity nav = Robolectric.buildActivity(NavActivity.class, LocalApp.signIn()).setup().get();
            nav.onNavigationDrawerItemSelected(R.string.title_patients);
            shadowOf(Looper.getMainLooper()).idle();
            ((SavedPatientFragment) nav.getSupportFragmentManager().findFragmentById(R.id.container)).onQueryTextSubmit("doe ");

            Intent newDocument = null;
            for (int i = 0; i < 200 && newDocument == null; i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
                newDocument = shadowOf(nav).getNextStartedActivity();
            }
            assertNotNull("no new document was opened", newDocument);
            assertEquals(NewDocumentActivity.class.getName(), newDocument.getComponent().getClassName());
            Patient patient = (Patient) newDocument.getSerializableExtra("new_document_selected_patient");
            assertEquals("00450", patient.getMrn());
            assertEquals(Long.valueOf(7), (Long) newDocument.getLongExtra("new_document_client_facility", 0));
            String shown = LocalApp.texts(nav.findViewById(R.id.container));
            assertTrue(shown, shown.contains("Doe, Jane"));
            assertFalse(shown, shown.contains("Roe"));
        }
    }
}
