package com.talmezo.fluencyflex.gui.patient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.widget.SearchView;

import com.talmezo.fluencyflex.DependencyInjectionDelegate;
import com.talmezo.fluencyflex.LocalApp;
import com.talmezo.fluencyflex.R;
import com.talmezo.fluencyflex.beans.Patient;
import com.talmezo.fluencyflex.gui.document.AddRemoveCCActivity;
import com.talmezo.fluencyflex.gui.document.DocumentAdtDetailsActivity;
import com.talmezo.fluencyflex.gui.document.NewDocumentActivity;
import com.talmezo.fluencyflex.gui.document.SignDocumentTest;
import com.talmezo.fluencyflex.gui.navigation.NavActivity;
import com.talmezo.fluencyflex.gui.schedule.ProviderSearchActivity;

import localserver.FftDocuments;
import localserver.LocalState;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/**
 * A name searched from the saved-patients screen is looked up at FFT in the user's facility; the
 * one patient found is listed and, having one visit, goes straight to a new document for it. There
 * the facility's worktype and the patient's ADT data come from FFT (no STAT for this FESR user, no
 * dictated-for for a non-resident), a copy goes to a provider found through FFT's provider search,
 * and Create opens the dictation screen on the new draft. An
 * ADT edit made in the draft's details screen is saved: the document worker creates the job at
 * FFT and returns it (SUSPEND) with the edited ADT data and the copy.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = SignDocumentTest.ShadowRunningJobScheduler.class)
public class PatientSearchTest {

    @Test
    public void searchedNameFindsThePatientAndCreatesADocumentForIt() throws Exception {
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

            // The new document: the one worktype is picked and the patient's ADT data fetched.
            NewDocumentActivity document = Robolectric.buildActivity(NewDocumentActivity.class, newDocument).setup().get();
            String adt = "";
            for (int i = 0; i < 200 && !adt.contains("Doe"); i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
                adt = LocalApp.texts(document.findViewById(R.id.new_document_blank));
            }
            assertTrue(adt, adt.contains("00450") && adt.contains("Doe"));
            assertTrue(LocalApp.texts(document.findViewById(R.id.document_worktype)).contains("Discharge summary"));
            // The user dictates FESR documents, which never offer STAT, and is no resident, so dictates for no one else.
            assertEquals(View.GONE, document.findViewById(R.id.new_document_stat_row).getVisibility());
            assertEquals(View.GONE, document.findViewById(R.id.dictate_for_option_layout).getVisibility());

            // A copy to a provider found by name.
            document.showCourtseyCopy(null);
            copyToHouse(document);
            assertTrue(LocalApp.texts(document.findViewById(R.id.CC_physician)).contains("House"));

            // Create opens the dictation screen on the new draft; its details screen saves an edited first name to FFT,
            // where the document worker first creates the job.
            shadowOf(document).clickMenuItem(R.id.action_create_a_document);
            Intent dictation = shadowOf(document).getNextStartedActivity();
            Intent details = new Intent(nav, DocumentAdtDetailsActivity.class).putExtra("isEditingAllowed", true).putExtra("document",
                    DependencyInjectionDelegate.getDataAccessComponent().documentManager().getDocument(dictation.getStringExtra("document_id")));
            ActivityController<DocumentAdtDetailsActivity> detailsScreen = Robolectric.buildActivity(DocumentAdtDetailsActivity.class, details).setup();
            EditText firstName = null;
            for (EditText field : fields(detailsScreen.get().findViewById(R.id.nested_scroll_layout), new ArrayList<>())) {
                firstName = field.getText().toString().equals("Jane") ? field : firstName;
            }
            firstName.setText("Janet");
            detailsScreen.get().onBackPressed();
            detailsScreen.pause().stop().destroy();
            for (int i = 0; i < 200 && local.servers.state.returns.isEmpty(); i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            }
            assertEquals(1, local.servers.state.returns.size());
            String jobId = local.servers.state.returns.get(0).replace(" SUSPEND", "");
            LocalState.Job job = local.servers.state.job(jobId);
            assertEquals(List.of(3L, 2L, 7L), List.of(job.worktype, (long) job.version, job.cfId));
            assertEquals(List.of("00450", LocalApp.ACCOUNT), List.of(job.mrn, job.user));
            FftDocuments.JobRecord record = FftDocuments.of(local.servers).jobs.get(jobId);
            assertEquals("Janet", record.adt.get("PID-5.2"));
            assertEquals(List.of("dr.house"), record.cc);
        }
    }

    /**
     * On the copies screen that screen's CC button opened, adds a copy to the provider found by
     * name (Gregory House) and hands the list back to that screen.
     */
    public static void copyToHouse(Activity screen) throws InterruptedException {
        Intent ccIntent = shadowOf(screen).getNextStartedActivity();
        AddRemoveCCActivity cc = Robolectric.buildActivity(AddRemoveCCActivity.class, ccIntent).setup().get();
        cc.showSearchProvider(false, false, false);
        Intent searchIntent = shadowOf(cc).getNextStartedActivity();
        ProviderSearchActivity search = Robolectric.buildActivity(ProviderSearchActivity.class, searchIntent).setup().visible().get();
        MenuBuilder menu = new MenuBuilder(search);
        search.onCreateOptionsMenu(menu);
        ((SearchView) menu.findItem(R.id.menu_item_search).getActionView()).setQuery("hou", true);
        Intent found = null;
        for (int i = 0; i < 200 && found == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            ListView providers = search.findViewById(R.id.provider_listView);
            for (int row = 0; row < providers.getChildCount(); row++) {
                if (LocalApp.texts(providers.getChildAt(row)).contains("House")) {
                    providers.getChildAt(row).performClick();
                    found = shadowOf(search).getResultIntent();
                }
            }
        }
        assertNotNull("no provider was found", found);
        shadowOf(cc).receiveResult(searchIntent, Activity.RESULT_OK, found);
        shadowOf(cc).clickMenuItem(android.R.id.home);
        shadowOf(screen).receiveResult(ccIntent, Activity.RESULT_OK, shadowOf(cc).getResultIntent());
    }

    private static List<EditText> fields(View view, List<EditText> fields) {
        if (view instanceof EditText) {
            fields.add((EditText) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                fields(((ViewGroup) view).getChildAt(i), fields);
            }
        }
        return fields;
    }
}
