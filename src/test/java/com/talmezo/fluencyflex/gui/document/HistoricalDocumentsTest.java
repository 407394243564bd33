package com.talmezo.fluencyflex.gui.document;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.RadioGroup;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.talmezo.fluencyflex.LocalApp;
import com.talmezo.fluencyflex.R;
import com.talmezo.fluencyflex.gui.navigation.NavActivity;

import java.time.Duration;

import localserver.Fft;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * Historical documents: the search screen (a drawer entry) finds the patient's documents at FFT
 * by MRN and lists them, and a result opens read-only in the sign screen, whose page shows its
 * text; from the saved patients, a visit's document history lists the patient's documents from FFT
 * and opens one, its CDA fetched from FFT and shown in the read-only page. A search by a document
 * id finds that job alone, and one no job has finds none.
 */
@RunWith(RobolectricTestRunner.class)
public class HistoricalDocumentsTest {

    @Test
    public void documentsAreFoundByMrnAndAPatientsHistoryOpens() throws Exception {
        try (LocalApp local = new LocalApp()) {
            // FFT's document reply carries more than the document: the id asked for follows it.
            Fft.Operation getDocument = local.servers.fft.operation("GetDocumentRequest");
            local.servers.fft.on("GetDocumentRequest", call -> {
                String reply = getDocument.answer(call);
                return reply == null ? null : reply + "<documentId>" + call.find("documentId") + "</documentId>";
            });
            // The app starts at its splash, which sets up the speech SDK that reads the documents kept on the device.
            SignDocumentTest.startAtSplash();
            NavActivity nav = Robolectric.buildActivity(NavActivity.class, LocalApp.signIn()).setup().get();
            nav.onNavigationDrawerItemSelected(R.string.title_search_historical_document);
            idle();
            ((RadioGroup) nav.findViewById(R.id.adt_search_radio)).check(R.id.radio_mrn);
            EditText mrn = nav.findViewById(R.id.document_mrn);
            mrn.setText("00450");
            mrn.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
            Intent list = shadowOf(nav).getNextStartedActivity();
            assertEquals(SearchDocumentListActivity.class.getName(), list.getComponent().getClassName());
            SearchDocumentListActivity found = Robolectric.buildActivity(SearchDocumentListActivity.class, list).setup().get();
            assertNotNull(waitForRow(found.findViewById(R.id.documents_list_view), "Doe, Jane"));
            String shown = LocalApp.texts(found.findViewById(R.id.documents_list_view));
            assertTrue(shown, shown.contains("Discharge summary") && !shown.contains("Roe"));

            // A result opens read-only in the sign screen, its text fetched from FFT.
            waitForRow(found.findViewById(R.id.documents_list_view), "Doe, Jane").performClick();
            Intent open = null;
            for (int i = 0; i < 200 && open == null; i++) {
                idle();
                open = shadowOf(found).getNextStartedActivity();
            }
            assertTrue(open.getBooleanExtra(SignDocumentActivity.IS_HISTORICAL_DOCUMENT, false));
            SignDocumentActivity opened = Robolectric.buildActivity(SignDocumentActivity.class, open).setup().get();
            FesrScreen.awaitPageText(opened.findViewById(R.id.cda_text), "the read-only page does not show the text",
                    text -> text.contains("Hospital course\nAdmitted for chest pain; troponins negative."));

            // The patient's history from a saved visit.
            nav.onNavigationDrawerItemSelected(R.string.title_patients);
            View visit = null;
            for (int i = 0; i < 200 && visit == null; i++) {
                idle();
                visit = row(nav.findViewById(R.id.container), "Doe, Jane");
            }
            visit.performLongClick();
            nav.findViewById(R.id.action_mode_saved_visit_docs).performClick();
            idle();
            DialogFragment history = (DialogFragment) nav.getSupportFragmentManager().findFragmentByTag("history");
            waitForRow(history.getDialog().findViewById(R.id.documentsCardList), "Discharge summary").performClick();
            DialogFragment document = null;
            for (int i = 0; i < 200 && document == null; i++) {
                idle();
                document = (DialogFragment) nav.getSupportFragmentManager().findFragmentByTag("document");
            }
            FesrScreen.awaitPageText(document.getDialog().findViewById(R.id.cda_text), "the history's page does not show the text",
                    text -> text.contains("Hospital course\nObserved overnight; discharged home."));
        }
    }

    @Test
    public void aDocumentIsFoundByItsJobNumber() throws Exception {
        try (LocalApp local = new LocalApp()) {
            NavActivity nav = Robolectric.buildActivity(NavActivity.class, LocalApp.signIn()).setup().get();
            String shown = searchByDocumentId(nav, "900");
            assertTrue(shown, shown.contains("Showing 1 documents") && shown.contains("Document #900") && !shown.contains("Document #1001"));

            shown = searchByDocumentId(nav, "901");
            assertTrue(shown, shown.contains("No historical documents") && !shown.contains("Document #"));
        }
    }

    /** The list the search screen opens for a search by that document id alone, once loaded. */
    private static String searchByDocumentId(NavActivity nav, String id) throws InterruptedException {
        nav.onNavigationDrawerItemSelected(R.string.title_search_historical_document);
        idle();
        EditText documentId = nav.findViewById(R.id.document_id);
        documentId.setText(id);
        documentId.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        SearchDocumentListActivity found = Robolectric.buildActivity(SearchDocumentListActivity.class, shadowOf(nav).getNextStartedActivity()).setup().get();
        // The list shows its loading spinner until FFT's results are in.
        for (int i = 0; i < 200 && ShadowDialog.getLatestDialog().isShowing(); i++) {
            idle();
        }
        idle();
        return LocalApp.texts(found.findViewById(R.id.documents_list_view));
    }

    private static void idle() throws InterruptedException {
        Thread.sleep(50);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    private static View waitForRow(View list, String text) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            idle();
            View row = row(list, text);
            if (row != null) {
                return row;
            }
        }
        throw new AssertionError("no row shows " + text + ": " + LocalApp.texts(list));
    }

    /** The row of a list under that view that shows that text. */
    public static View row(View view, String text) {
        if (view instanceof RecyclerView) {
            for (int i = 0; i < ((RecyclerView) view).getChildCount(); i++) {
                if (LocalApp.texts(((RecyclerView) view).getChildAt(i)).contains(text)) {
                    return ((RecyclerView) view).getChildAt(i);
                }
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View row = row(((ViewGroup) view).getChildAt(i), text);
                if (row != null) {
                    return row;
                }
            }
        }
        return null;
    }
}
