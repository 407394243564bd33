package com.talmezo.fluencyflex.gui.patient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.SwitchCompat;

import com.talmezo.fluencyflex.DependencyInjectionDelegate;
import com.talmezo.fluencyflex.LocalApp;
import com.talmezo.fluencyflex.R;
import com.talmezo.fluencyflex.beans.Patient;
import com.talmezo.fluencyflex.beans.Physician;
import com.talmezo.fluencyflex.gui.document.AddCustomCCActivity;
import com.talmezo.fluencyflex.gui.document.AddRemoveCCActivity;
import com.talmezo.fluencyflex.gui.document.DictationActivity;
import com.talmezo.fluencyflex.gui.document.DictationTest;
import com.talmezo.fluencyflex.gui.document.DocumentAdtDetailsActivity;
import com.talmezo.fluencyflex.gui.document.FesrScreen;
import com.talmezo.fluencyflex.gui.document.NewDocumentActivity;
import com.talmezo.fluencyflex.gui.document.SignDocumentTest;
import com.talmezo.fluencyflex.gui.navigation.NavActivity;
import com.talmezo.fluencyflex.gui.schedule.ProviderSearchActivity;
import com.talmezo.fluencyflex.gui.startup.MhaLoginActivity;
import com.talmezo.fluencyflex.gui.startup.SplashScreenActivity;
import com.talmezo.fluencyflex.zxing.CaptureActivity;

import localserver.Fft;
import localserver.FftDocuments;
import localserver.LocalState;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * A name searched from the saved-patients screen is looked up at FFT in the user's facility; the
 * one patient found is listed and, having one visit, goes straight to a new document for it. There
 * the facility's worktype and the patient's ADT data come from FFT (no STAT for this FESR user, no
 * dictated-for for a non-resident), a copy goes to a provider found through FFT's provider search,
 * and Create opens the dictation screen on the new draft. An
 * ADT edit made in the draft's details screen is saved: the document worker creates the job at
 * FFT and returns it (SUSPEND) with the edited ADT data and the copy. A document for the unknown
 * patient or for a patient typed in (New document's other choices) is dictated and sent to FFT
 * with that patient's values. Launched by another app with an MRN, the app searches it once the
 * user signed in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = SignDocumentTest.ShadowRunningJobScheduler.class)
public class PatientSearchTest {

    @Test
    public void searchedNameFindsThePatientAndCreatesADocumentForIt() throws Exception {
        try (LocalApp local = new LocalApp()) {
            NavActivity nav = Robolectric.buildActivity(NavActivity.class, LocalApp.signIn()).setup().get();
            NewDocumentActivity document = newDocumentForDoe(nav);
            assertTrue(LocalApp.texts(document.findViewById(R.id.document_worktype)).contains("Discharge summary"));
            // The user dictates FESR documents, which never offer STAT, and is no resident, so dictates for no one else.
            assertEquals(View.GONE, document.findViewById(R.id.new_document_stat_row).getVisibility());
            assertEquals(View.GONE, document.findViewById(R.id.dictate_for_option_layout).getVisibility());

            // A copy to a provider found by name, through the "Add CC" line.
            document.findViewById(R.id.CC_physician).performClick();
            copyToHouse(document);
            assertTrue(LocalApp.texts(document.findViewById(R.id.CC_physician)).contains("House"));

            String jobId = createAndRename(local, nav, document);
            LocalState.Job job = local.servers.state.job(jobId);
            assertEquals(List.of(3L, 2L, 7L), List.of(job.worktype, (long) job.version, job.cfId));
            assertEquals(List.of("00450", LocalApp.ACCOUNT), List.of(job.mrn, job.user));
            FftDocuments.JobRecord record = FftDocuments.of(local.servers).jobs.get(jobId);
            assertEquals("Janet", record.adt.get("PID-5.2"));
            assertEquals(List.of("dr.house"), record.cc);
        }
    }

    /** Worktypes that FFT failed to give at sign-in are asked for again by the new document screen. */
    @Test
    public void worktypesFftFailedToGiveAtSignInAreAskedForAgain() throws Exception {
        try (LocalApp local = new LocalApp()) {
            Fft.Operation worktypes = local.servers.fft.operation("getOrgWorktypesRequest");
            AtomicInteger calls = new AtomicInteger();
            local.servers.fft.on("getOrgWorktypesRequest", call -> calls.getAndIncrement() == 0 ? null : worktypes.answer(call));
            NavActivity nav = Robolectric.buildActivity(NavActivity.class, LocalApp.signIn()).setup().get();
            FesrScreen.await("sign-in did not ask for the worktypes", () -> calls.get() > 0);
            NewDocumentActivity document = newDocumentForDoe(nav);
            assertTrue(LocalApp.texts(document.findViewById(R.id.document_worktype)).contains("Discharge summary"));
        }
    }

    /**
     * A resident dictating classic (not FESR) documents sees the STAT and dictated-for rows. A
     * patient's barcode, scanned with barcode fill on, goes into the focused ADT field; the
     * provider the document is dictated for is found through FFT's provider search, and STAT is
     * set. The worker's return carries all three to FFT; the draft's dictation screen still shows
     * STAT after its details screen.
     */
    @Test
    public void residentDictatesForAnotherProviderWithStatAndAScannedField() throws Exception {
        try (LocalApp local = new LocalApp()) {
            NavActivity nav = Robolectric.buildActivity(NavActivity.class, LocalApp.signIn("40417", "night-shift")).setup().get();
            NewDocumentActivity document = newDocumentForDoe(nav);

            DependencyInjectionDelegate.getDataAccessComponent().preferenceManager().setUseBarcodeToFillPatientInfo(true);
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
            field(document.findViewById(R.id.new_document_blank), "Doe").requestFocus();
            Intent scan = shadowOf(document).getNextStartedActivity();
            assertEquals(CaptureActivity.class.getName(), scan.getComponent().getClassName());
            shadowOf(document).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("scanResult", "Doe-Smith"));

            document.findViewById(R.id.dictate_for_option_layout).performClick();
            Intent searchIntent = shadowOf(document).getNextStartedActivity();
            shadowOf(document).receiveResult(searchIntent, Activity.RESULT_OK, provider(searchIntent, "hib", "Hibbert"));
            assertTrue(LocalApp.texts(document.findViewById(R.id.dictate_for_physician)).contains("Hibbert"));
            document.findViewById(R.id.document_stat).performClick();

            String jobId = createAndRename(local, nav, document);
            FftDocuments.JobRecord record = FftDocuments.of(local.servers).jobs.get(jobId);
            assertEquals("30112", record.dictatedFor);
            assertTrue(record.stat);
            assertEquals("Doe-Smith", record.adt.get("PID-5.1"));

            // The draft's dictation screen keeps STAT once its details screen is closed.
            Intent draft = new Intent(nav, DictationActivity.class).putExtra("document_id",
                    DependencyInjectionDelegate.getDataAccessComponent().documentManager().getDocumentWithFFTId(jobId).getLocalDocumentId());
            ActivityController<DictationActivity> screen = Robolectric.buildActivity(DictationActivity.class, draft).setup();
            DictationActivity dictation = screen.get();
            dictation.findViewById(R.id.document_button).performClick();
            Intent details = shadowOf(dictation).getNextStartedActivity();
            DocumentAdtDetailsActivity detailsScreen = Robolectric.buildActivity(DocumentAdtDetailsActivity.class, details).setup().get();
            detailsScreen.onBackPressed();
            shadowOf(dictation).receiveResult(details, Activity.RESULT_OK, shadowOf(detailsScreen).getResultIntent());
            assertTrue(((SwitchCompat) dictation.findViewById(R.id.document_stat_dictation)).isChecked());
            // Closed, the screen concludes its capture job (the dictation screens share one at a time).
            screen.pause().stop().destroy();
        }
    }

    /**
     * New document, Unknown patient: the screen fills the unknown patient's name and MRN -1 into
     * the worktype's fields; dictated and sent, the job reaches FFT with them.
     */
    @Test
    public void unknownPatientsDocumentIsDictatedAndSent() throws Exception {
        try (LocalApp local = new LocalApp()) {
            NavActivity nav = Robolectric.buildActivity(NavActivity.class, LocalApp.signIn("40417", "night-shift")).setup().get();
            NewDocumentActivity document = newDocumentWithoutPatient(nav, R.id.patient_selection_unknown, "Unknown Patient");
            assertEquals("MRN*\n-1\nLAST NAME*\nUnknown Patient\n", LocalApp.texts(document.findViewById(R.id.new_document_blank)));
            assertTrue(LocalApp.texts(document.findViewById(R.id.document_worktype)).contains("Discharge summary"));

            DictationTest.recordAndSend(local, create(document));
            String jobId = sentJob(local);
            assertEquals(List.of("-1", "SENTTOTX"), List.of(local.servers.state.job(jobId).mrn, local.servers.state.job(jobId).state));
            FftDocuments.JobRecord record = FftDocuments.of(local.servers).jobs.get(jobId);
            assertEquals(List.of("-1", "Unknown Patient"), List.of(record.adt.get("PID-3.1"), record.adt.get("PID-5.1")));
        }
    }

    /**
     * New document, Type in: with documents missing mandatory fields refused in the settings, the
     * screen keeps one whose last name is left empty. The patient's MRN and last name typed into
     * its fields, first name and visit into the draft's details, the dictation sent brings them to FFT.
     */
    @Test
    public void typedInPatientsDocumentIsDictatedAndSent() throws Exception {
        try (LocalApp local = new LocalApp()) {
            NavActivity nav = Robolectric.buildActivity(NavActivity.class, LocalApp.signIn("40417", "night-shift")).setup().get();
            nav.onNavigationDrawerItemSelected(R.string.title_settings);
            shadowOf(Looper.getMainLooper()).idle();
            Spinner missingFields = nav.findViewById(R.id.settings_allow_job_with_missing_adt_spinner);
            missingFields.setSelection(2);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("No", missingFields.getSelectedItem());

            NewDocumentActivity document = newDocumentWithoutPatient(nav, R.id.patient_selection_typein, "LAST NAME");
            ViewGroup fields = document.findViewById(R.id.new_document_blank);
            fieldAfter(fields, "MRN").setText("77-0312");
            shadowOf(document).clickMenuItem(R.id.action_create_a_document);
            AlertDialog refusal = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals("Some mandatory fields are empty.", shadowOf(refusal).getMessage());
            assertNull(shadowOf(document).getNextStartedActivity());
            refusal.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            fieldAfter(fields, "LAST NAME").setText("Okafor");

            ActivityController<DictationActivity> dictation = create(document);
            dictation.get().findViewById(R.id.document_button).performClick();
            Intent details = shadowOf(dictation.get()).getNextStartedActivity();
            ActivityController<DocumentAdtDetailsActivity> detailsScreen = Robolectric.buildActivity(DocumentAdtDetailsActivity.class, details).setup();
            ViewGroup detailFields = detailsScreen.get().findViewById(R.id.nested_scroll_layout);
            fieldAfter(detailFields, "First name").setText("Chidi");
            fieldAfter(detailFields, "Visit number").setText("E-5521");
            detailsScreen.get().onBackPressed();
            detailsScreen.pause().stop().destroy();
            shadowOf(dictation.get()).receiveResult(details, Activity.RESULT_OK, shadowOf(detailsScreen.get()).getResultIntent());
            DictationTest.recordAndSend(local, dictation);

            String jobId = sentJob(local);
            assertEquals("77-0312", local.servers.state.job(jobId).mrn);
            FftDocuments.JobRecord record = FftDocuments.of(local.servers).jobs.get(jobId);
            assertEquals(List.of("77-0312", "Okafor", "Chidi", "E-5521"),
                    List.of(record.adt.get("PID-3.1"), record.adt.get("PID-5.1"), record.adt.get("PID-5.2"), record.adt.get("PV1-19.1")));
        }
    }

    /**
     * Launched by another app with a patient's MRN, a returning user signs in and the patient
     * search shows that patient without a tap; an MRN no patient has gives the search's 0 results.
     */
    @Test
    public void launchedWithAnMrnTheSearchShowsItsPatientAfterSignIn() throws Exception {
        try (LocalApp local = new LocalApp()) {
            LocalApp.signIn(); // signed in before: a returning user
            NavActivity nav = launchedWithMrn("00451");
            SavedPatientsTest.waitForRow(nav, "Roe, Rick");
            assertTrue(nav.getSupportFragmentManager().findFragmentById(R.id.container) instanceof PatientSearchFragment);
            assertFalse(LocalApp.texts(nav.findViewById(R.id.container)).contains("Doe"));

            NavActivity unknown = launchedWithMrn("99999");
            FesrScreen.await("no 0 results", () -> LocalApp.texts(unknown.findViewById(R.id.container)).contains("0 results found"));
        }
    }

    /** Starts the app from its launcher with that MRN as another app gives it, and signs in through the login form the splash opens. */
    private static NavActivity launchedWithMrn(String mrn) throws InterruptedException {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).putExtra("mrn", mrn);
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class, launch).setup().get();
        FesrScreen.await("the splash did not end", splash::isFinishing);
        assertEquals(MhaLoginActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        Intent signedIn = LocalApp.signIn();
        // The background work the screen starts runs once it is shown, as on a device, where the
        // screen draws long before a server answers: making its menu empties the search field and
        // with it the list; shown slowly here, the answer could come first and be emptied.
        List<Runnable> background = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(background::add);
        NavActivity nav;
        try {
            nav = Robolectric.buildActivity(NavActivity.class, signedIn).setup().get();
        } finally {
            ShadowPausedAsyncTask.overrideExecutor(null);
        }
        background.forEach(AsyncTask.THREAD_POOL_EXECUTOR::execute);
        return nav;
    }

    /** The text field after the label that starts with that text in the layout. */
    private static EditText fieldAfter(ViewGroup layout, String label) {
        for (int i = 0; i + 1 < layout.getChildCount(); i++) {
            View view = layout.getChildAt(i);
            if (!(view instanceof EditText) && view instanceof TextView && ((TextView) view).getText().toString().startsWith(label)
                    && layout.getChildAt(i + 1) instanceof EditText) {
                return (EditText) layout.getChildAt(i + 1);
            }
        }
        throw new AssertionError("no field " + label + ": " + LocalApp.texts(layout));
    }

    /** From the saved-patients screen, New document and that choice of how the patient is given: the new document screen, once FFT's ADT fields are on it. */
    private static NewDocumentActivity newDocumentWithoutPatient(NavActivity nav, int choice, String shown) throws InterruptedException {
        nav.onNavigationDrawerItemSelected(R.string.title_patients);
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(nav).clickMenuItem(R.id.action_new_document);
        Intent choices = shadowOf(nav).getNextStartedActivity();
        PatientSelectionModeActivity mode = Robolectric.buildActivity(PatientSelectionModeActivity.class, choices).setup().get();
        mode.findViewById(choice).performClick();
        shadowOf(nav).receiveResult(choices, Activity.RESULT_OK, shadowOf(mode).getResultIntent());
        Intent newDocument = shadowOf(nav).getNextStartedActivity();
        assertEquals(NewDocumentActivity.class.getName(), newDocument.getComponent().getClassName());
        NewDocumentActivity document = Robolectric.buildActivity(NewDocumentActivity.class, newDocument).setup().get();
        FesrScreen.await("the fields do not show " + shown, () -> LocalApp.texts(document.findViewById(R.id.new_document_blank)).contains(shown));
        return document;
    }

    /** Create: the dictation screen it opens on the new draft, with the microphone allowed. */
    private static ActivityController<DictationActivity> create(NewDocumentActivity document) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        shadowOf(document).clickMenuItem(R.id.action_create_a_document);
        return Robolectric.buildActivity(DictationActivity.class, shadowOf(document).getNextStartedActivity()).setup();
    }

    /** The job returned to FFT for transcription. */
    private static String sentJob(LocalApp local) {
        return local.servers.state.returns.stream().filter(r -> r.endsWith(" SEND_TO_TRANSCRIPTION")).findFirst().get().replace(" SEND_TO_TRANSCRIPTION", "");
    }

    /** Searches "doe" from the saved-patients screen and opens the new document it leads to, once FFT's ADT data fills it. */
    private static NewDocumentActivity newDocumentForDoe(NavActivity nav) throws InterruptedException {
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
        return document;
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
        shadowOf(cc).receiveResult(searchIntent, Activity.RESULT_OK, provider(searchIntent, "hou", "House"));
        shadowOf(cc).clickMenuItem(android.R.id.home);
        shadowOf(screen).receiveResult(ccIntent, Activity.RESULT_OK, shadowOf(cc).getResultIntent());
    }

    /** Searches FFT's providers by name in the provider search that intent opens, taps the named one and returns the search's result. */
    private static Intent provider(Intent searchIntent, String query, String name) throws InterruptedException {
        ProviderSearchActivity search = Robolectric.buildActivity(ProviderSearchActivity.class, searchIntent).setup().visible().get();
        MenuBuilder menu = new MenuBuilder(search);
        search.onCreateOptionsMenu(menu);
        ((SearchView) menu.findItem(R.id.menu_item_search).getActionView()).setQuery(query, true);
        Intent found = null;
        for (int i = 0; i < 200 && found == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            ListView providers = search.findViewById(R.id.provider_listView);
            for (int row = 0; row < providers.getChildCount(); row++) {
                if (LocalApp.texts(providers.getChildAt(row)).contains(name)) {
                    providers.getChildAt(row).performClick();
                    found = shadowOf(search).getResultIntent();
                }
            }
        }
        assertNotNull("no provider was found", found);
        return found;
    }

    /**
     * Create opens the dictation screen on the new draft; its details screen saves the first name
     * edited to "Janet" to FFT, where the document worker first creates the job and then returns
     * it (SUSPEND). Returns the job's id.
     */
    private static String createAndRename(LocalApp local, NavActivity nav, NewDocumentActivity document) throws InterruptedException {
        shadowOf(document).clickMenuItem(R.id.action_create_a_document);
        Intent dictation = shadowOf(document).getNextStartedActivity();
        Intent details = new Intent(nav, DocumentAdtDetailsActivity.class).putExtra("isEditingAllowed", true).putExtra("document",
                DependencyInjectionDelegate.getDataAccessComponent().documentManager().getDocument(dictation.getStringExtra("document_id")));
        ActivityController<DocumentAdtDetailsActivity> detailsScreen = Robolectric.buildActivity(DocumentAdtDetailsActivity.class, details).setup();
        field(detailsScreen.get().findViewById(R.id.nested_scroll_layout), "Jane").setText("Janet");
        detailsScreen.get().onBackPressed();
        detailsScreen.pause().stop().destroy();
        for (int i = 0; i < 200 && local.servers.state.returns.isEmpty(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        assertEquals(1, local.servers.state.returns.size());
        return local.servers.state.returns.get(0).replace(" SUSPEND", "");
    }

    /** The first text field in the view that shows that text, or null. */
    private static EditText field(View view, String text) {
        if (view instanceof EditText && ((EditText) view).getText().toString().equals(text)) {
            return (EditText) view;
        }
        EditText field = null;
        for (int i = 0; view instanceof ViewGroup && field == null && i < ((ViewGroup) view).getChildCount(); i++) {
            field = field(((ViewGroup) view).getChildAt(i), text);
        }
        return field;
    }

    @Test
    public void aCopyPickedTwiceStaysOnTheNewDocument() throws Exception {
        try (LocalApp local = new LocalApp()) {
            NavActivity nav = Robolectric.buildActivity(NavActivity.class, LocalApp.signIn()).setup().get();
            NewDocumentActivity document = newDocumentForDoe(nav);
            document.findViewById(R.id.CC_physician).performClick();
            Intent ccIntent = shadowOf(document).getNextStartedActivity();
            AddRemoveCCActivity cc = Robolectric.buildActivity(AddRemoveCCActivity.class, ccIntent).setup().get();
            // House is picked, then picked again from the search; the list keeps him once.
            for (int i = 0; i < 2; i++) {
                cc.showSearchProvider(false, false, false);
                Intent searchIntent = shadowOf(cc).getNextStartedActivity();
                shadowOf(cc).receiveResult(searchIntent, Activity.RESULT_OK, provider(searchIntent, "hou", "House"));
            }
            shadowOf(cc).clickMenuItem(android.R.id.home);
            shadowOf(document).receiveResult(ccIntent, Activity.RESULT_OK, shadowOf(cc).getResultIntent());
            assertTrue(LocalApp.texts(document.findViewById(R.id.CC_physician)).contains("House"));
        }
    }

    @Test
    public void aCustomCopyBeingEditedKeepsTheEditWhenTheUserComesBackToIt() throws Exception {
        try (LocalApp local = new LocalApp()) {
            NavActivity nav = Robolectric.buildActivity(NavActivity.class, LocalApp.signIn()).setup().get();
            NewDocumentActivity document = newDocumentForDoe(nav);
            document.findViewById(R.id.CC_physician).performClick();
            AddRemoveCCActivity cc = Robolectric.buildActivity(AddRemoveCCActivity.class, shadowOf(document).getNextStartedActivity()).setup().get();
            // A copy to a provider typed in, saved, then opened again to change the last name.
            cc.showSearchProvider(false, false, true);
            Intent customIntent = shadowOf(cc).getNextStartedActivity();
            AddCustomCCActivity custom = Robolectric.buildActivity(AddCustomCCActivity.class, customIntent).setup().get();
            ((EditText) custom.findViewById(R.id.provider_first_name)).setText("Ann");
            ((EditText) custom.findViewById(R.id.provider_last_name)).setText("Lee");
            shadowOf(custom).clickMenuItem(R.id.action_save_custom_physician);
            shadowOf(cc).receiveResult(customIntent, Activity.RESULT_OK, shadowOf(custom).getResultIntent());
            cc.editCustomProvider((Physician) shadowOf(custom).getResultIntent().getSerializableExtra("selectedProvider"));
            ActivityController<AddCustomCCActivity> edit = Robolectric.buildActivity(AddCustomCCActivity.class, shadowOf(cc).getNextStartedActivity()).setup();
            ((EditText) edit.get().findViewById(R.id.provider_last_name)).setText("Leigh");
            // The user switches to another app and back.
            edit.pause().stop().restart().start().resume();
            assertEquals("Leigh", ((EditText) edit.get().findViewById(R.id.provider_last_name)).getText().toString());
        }
    }

    /**
     * The facility last used for a document is no longer offered: New document for the unknown
     * patient opens with no facility picked, and a tap on the copies line opens nothing.
     */
    @Test
    public void aNewDocumentWhoseLastFacilityIsGoneOpensWithNoFacilityPicked() throws Exception {
        try (LocalApp local = new LocalApp()) {
            NavActivity nav = Robolectric.buildActivity(NavActivity.class, LocalApp.signIn()).setup().get();
            DependencyInjectionDelegate.getDataAccessComponent().preferenceManager().setClientFacilitiesUsedForDocumentCreation(List.of(8L));
            Intent newDocument = new Intent(nav, NewDocumentActivity.class).putExtra(NewDocumentActivity.USE_UNKNOWN_PATIENT, true);
            NewDocumentActivity document = Robolectric.buildActivity(NewDocumentActivity.class, newDocument).setup().get();
            Spinner facility = document.findViewById(R.id.document_client_facility);
            FesrScreen.await("no facilities are offered", () -> facility.getAdapter() != null);
            FesrScreen.idle(200);
            document.findViewById(R.id.CC_physician).performClick();
            assertNull(shadowOf(document).getNextStartedActivity());
        }
    }
}
