/*
 * Shows, in a dialog, the historical documents of the patient passed in the arguments, and opens a
 * detail dialog with a document's CDA text when one is tapped. onCreateDialog injects the managers
 * and adapter, starts LoadDocumentsTask, and wires the list and the date and worktype sort
 * buttons. The loaded list is copied into mHistoricalDocuments, sorted newest first and handed to
 * the adapter. A tap stores selectedDocument and starts FetchDocumentCdaTask, whose result is
 * attached to that document before HistoricalDocumentFragment is shown. Both tasks share one
 * progress dialog: onStop disposes of it, and onStart recreates it while either task is still
 * unfinished.
 */
package com.talmezo.fluencyflex.gui.document;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talmezo.fluencyflex.DependencyInjectionDelegate;
import com.talmezo.fluencyflex.R;
import com.talmezo.fluencyflex.beans.HistoricalDocument;
import com.talmezo.fluencyflex.beans.Patient;
import com.talmezo.fluencyflex.data_access.DocumentManager;
import com.talmezo.fluencyflex.data_access.HistoricalDocumentsManager;
import com.talmezo.fluencyflex.gui.BaseDialogFragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Dialog fragment listing the historical documents of a patient.
 */
public class HistoricalDocumentListFragment extends BaseDialogFragment {
    /**
     * Argument key under which the caller puts a Serializable Patient; without it no load task is
     * started and the list stays empty.
     */
    public static final String SELECTED_PATIENT = "selected_patient";

    private static final Logger logger = LoggerFactory.getLogger(HistoricalDocumentListFragment.class.getSimpleName());

    /**
     * Package-private so the generated injector in this package can assign it; this field, the
     * adapter and mDocumentManager stay null until the inject call in onCreateDialog.
     */
    HistoricalDocumentsManager mHistoricalDocumentsManager;

    HistoricalDocumentListAdpater mHistoricalDocumentListAdpater;
    DocumentManager mDocumentManager;
    private RecyclerView documentsRecyclerList;
    /**
     * Latest task of each kind. FetchDocumentCdaTask compares itself with
     * mGetHistoricalDocumentCDA to drop results of taps that a newer tap replaced, and onStart
     * checks both to decide whether to show the spinner.
     */
    private LoadDocumentsTask mGetDocumentsTask;
    private FetchDocumentCdaTask mGetHistoricalDocumentCDA;
    /**
     * Created on the first fetched document and reused for later ones, receiving new arguments
     * each time.
     */
    private HistoricalDocumentFragment historicalDocumentFragment;
    /**
     * Cache of the loaded list, kept across runs of LoadDocumentsTask; a non-empty cache is
     * returned without querying the manager again.
     */
    private List<HistoricalDocument> documents;
    /**
     * Sortable copy that backs the adapter, so sorting it leaves the cached list's order
     * untouched.
     */
    private List<HistoricalDocument> mHistoricalDocuments = new ArrayList<HistoricalDocument>();
    private Patient selectedPatient;
    /**
     * Shared spinner; null after onStop and recreated on demand by showSpinner.
     */
    private ProgressDialog loadingDialog;
    private HistoricalDocument selectedDocument;
    private Toolbar bottomToolBar;

    /**
     * Hides rather than dismisses, so showSpinner can show the same dialog instance again.
     */
    private void removeSpinner() {
        if (loadingDialog != null) {
            loadingDialog.hide();
        }
    }

    /**
     * Reuses the existing progress dialog if there is one, re-applying style and message before
     * each show.
     */
    private void showSpinner() {
        if (loadingDialog == null) {
            loadingDialog = new ProgressDialog(getContext());
        }
        loadingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        loadingDialog.setIndeterminate(true);
        loadingDialog.setMessage(getString(R.string.string_loading));
        loadingDialog.show();
    }

    /**
     * Sorts by worktype name in case-insensitive ascending order, then passes the list to the
     * adapter set in onCreateDialog. Example: for "admission" and "Discharge", 'a' precedes 'd',
     * so compareToIgnoreCase is negative, the comparator returns -1, and "admission" comes first.
     */
    private void sortDocumentByWktype() {
        Collections.sort(mHistoricalDocuments, new Comparator<HistoricalDocument>() {
            @Override
            public int compare(final HistoricalDocument object1, final HistoricalDocument object2) {
                int result = object1.getDocumentWorkType().getWorktypeName().compareToIgnoreCase(object2.getDocumentWorkType()
                        .getWorktypeName());
                return result < 0 ? -1 : result == 0 ? 0 : 1;
            }
        });
        ((HistoricalDocumentListAdpater) documentsRecyclerList.getAdapter()).setHistoricalDocuments(mHistoricalDocuments);

    }

    /**
     * Reorders mHistoricalDocuments in place and hands it to the adapter; called by the date
     * button and by LoadDocumentsTask after a non-empty load.
     */
    private void sortDocumentsByDate() {
        // Newest first: a positive compareTo result is returned as -1. Documents with no creation
        // date sort after those that have one.
        Collections.sort(mHistoricalDocuments, new Comparator<HistoricalDocument>() {
            @Override
            public int compare(final HistoricalDocument object1, final HistoricalDocument object2) {
                Date d1 = object1.getDocumentCreationDate();
                Date d2 = object2.getDocumentCreationDate();

                int result = 0;
                // Both dates present: Date order, which the return line inverts. Example: if d1 is
                // later than d2, compareTo is positive, the comparator returns -1, and d1 is
                // placed first.
                if (d1 != null & d2 != null) {
                    result = d1.compareTo(d2);
                } else if (d1 != null || d2 != null) {
                    // Exactly one date is null, and null counts as smaller, so the inversion below
                    // places it last; when both are null, result stays 0.
                    result = d1 == null ? -1 : 1;
                }

                return result > 0 ? -1 : result == 0 ? 0 : 1;
            }
        });
        ((HistoricalDocumentListAdpater) documentsRecyclerList.getAdapter()).setHistoricalDocuments(mHistoricalDocuments);
    }

    /**
     * The inject call must come before the adapter is attached, because
     * mHistoricalDocumentListAdpater is null until then.
     */
    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        View root = getActivity().getLayoutInflater().inflate(R.layout.activity_historical_documents, null);
        DependencyInjectionDelegate.getGuiComponent().inject(this);

        Bundle args = getArguments();
        if (args != null && args.containsKey(SELECTED_PATIENT)) {
            selectedPatient = (Patient) args.getSerializable(SELECTED_PATIENT);
            // The task's onPostExecute runs on the UI thread only after this method returns, so
            // the recycler view and toolbar assigned below exist by then.
            mGetDocumentsTask = new LoadDocumentsTask();
            mGetDocumentsTask.execute(selectedPatient);
        }

        documentsRecyclerList = (RecyclerView) root.findViewById(R.id.documentsCardList);
        documentsRecyclerList.setHasFixedSize(true);

        LinearLayoutManager llm = new LinearLayoutManager(getContext());
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        documentsRecyclerList.setLayoutManager(llm);
        documentsRecyclerList.setAdapter(mHistoricalDocumentListAdpater);
        // Each tap replaces mGetHistoricalDocumentCDA with a new task, which makes any earlier
        // fetch discard its result.
        mHistoricalDocumentListAdpater.setDocumentListOnTouchListener(new HistoricalDocListOnTouchListener() {
            @Override
            public void documentClicked(HistoricalDocument document) {
                logger.debug("clicked on document " + document.getDocumentOID());
                selectedDocument = document;
                mGetHistoricalDocumentCDA = new FetchDocumentCdaTask();
                mGetHistoricalDocumentCDA.execute(selectedDocument);

            }
        });

        bottomToolBar = root.findViewById(R.id.historic_doc_sort_toolbar_bottom);
        // Kept hidden until LoadDocumentsTask finishes, so the sort buttons cannot act before the
        // list is filled.
        bottomToolBar.setVisibility(View.INVISIBLE);
        final RadioButton dateRadioButton = (RadioButton) bottomToolBar.findViewById(R.id.date_radioButton);
        final RadioButton wkRadioButton = (RadioButton) bottomToolBar.findViewById(R.id.worktype_radioButton);
        // Each button unchecks the other itself so that only the active sort is marked, then
        // re-sorts the current list.
        dateRadioButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                wkRadioButton.setChecked(false);
                dateRadioButton.setChecked(true);
                sortDocumentsByDate();
            }
        });
        wkRadioButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dateRadioButton.setChecked(false);
                wkRadioButton.setChecked(true);
                sortDocumentByWktype();

            }
        });

        // The OK button has no listener, so it only closes the dialog, which leads to onDismiss.
        return new AlertDialog.Builder(getActivity())
                .setView(root)
                .setTitle(R.string.title_activity_historical_documents)
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }

    /**
     * Removes the fragment whenever its dialog closes, even after state has been saved; super is
     * not called.
     */
    @Override
    public void onDismiss(final DialogInterface dialog) {
        if (dialog != null) {
            dismissAllowingStateLoss();
        }
    }

    /**
     * After a restart, re-shows the spinner if either task is still pending or running, because
     * onStop discarded the previous dialog.
     */
    @Override
    public void onStart() {
        super.onStart();
        if ((mGetDocumentsTask != null && mGetDocumentsTask.getStatus() != AsyncTask.Status.FINISHED)
                || (mGetHistoricalDocumentCDA != null && mGetHistoricalDocumentCDA.getStatus() != AsyncTask.Status.FINISHED)) {
            showSpinner();
        }
    }

    /**
     * Dismisses the progress dialog and drops the reference so it is not kept for the stopped
     * window; onStart recreates it if needed.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        loadingDialog = null;
    }

    /**
     * Fetches the CDA text of a tapped document off the UI thread, then shows the document in
     * HistoricalDocumentFragment.
     */
    private class FetchDocumentCdaTask extends AsyncTask<HistoricalDocument, Void, String> {
        /**
         * Override this method to perform a computation on a background thread. The
         * specified parameters are the parameters passed to {@link #execute}
         * by the caller of this task.
         * <p>
         * This method can call {@link #publishProgress} to publish updates
         * on the UI thread.
         *
         * @param params The parameters of the task.
         * @return A result, defined by the subclass of this task.
         * @see #onPreExecute()
         * @see #onPostExecute
         * @see #publishProgress
         */
        @Override
        protected String doInBackground(HistoricalDocument... params) {
            String cda = "";
            for (HistoricalDocument doc : params) {
                logger.debug("clicked on document to fetch cda now " + doc.getDocumentOID());
                // Uses the facility of the patient's first visit, so the patient needs at least
                // one visit. With several params only the last document's text is returned; with
                // none, the initial empty string is.
                cda = mDocumentManager.getCdaForHistoricalDocument(doc.getDocumentOID(), selectedPatient.getVisits().get(0).getClientFacilityId().toString());
            }

            return cda;
        }

        /**
         * Runs on the UI thread before {@link #doInBackground}.
         *
         * @see #onPostExecute
         * @see #doInBackground
         */
        @Override
        protected void onPreExecute() {
            showSpinner();
        }

        @Override
        protected void onPostExecute(String result) {
            // A newer tap has replaced this task, so this result belongs to a document that is no
            // longer selected.
            if (this != mGetHistoricalDocumentCDA) {
                return;
            }

            Bundle args = new Bundle();
            args.putSerializable("historicalDocument", selectedDocument);
            // The text is set on selectedDocument, the same object just put into args.
            selectedDocument.setDocumentCdaText(result);

            boolean historicalDocumentIsShowing = false;
            // isAdded is true while the detail dialog is attached; in that case this result is not
            // shown.
            if (historicalDocumentFragment != null) {
                historicalDocumentIsShowing = historicalDocumentFragment.isAdded();
            }

            if (!historicalDocumentIsShowing) {
                /* instantiate the dialog class and then show the dialog */
                if (historicalDocumentFragment == null) {
                    logger.debug("clicked on document to fetch cda now...will show1 ");
                    historicalDocumentFragment = new HistoricalDocumentFragment();
                    historicalDocumentFragment.setArguments(args);
                }
                if (getActivity() != null) {
                    logger.debug("clicked on document to fetch cda now...will show2 ");
                    FragmentManager fm = getActivity().getSupportFragmentManager();
                    // Set again so that a reused fragment receives the newly selected document.
                    historicalDocumentFragment.setArguments(args);
                    historicalDocumentFragment.show(fm, "document");
                    removeSpinner();
                }
            }

        }

    }

    /**
     * Loads the patient's documents off the UI thread and fills the list, sorted newest first.
     */
    private class LoadDocumentsTask extends AsyncTask<Patient, Void, List<HistoricalDocument>> {

        /**
         * Override this method to perform a computation on a background thread. The
         * specified parameters are the parameters passed to {@link #execute}
         * by the caller of this task.
         * <p>
         * This method can call {@link #publishProgress} to publish updates
         * on the UI thread.
         *
         * @param params The parameters of the task.
         * @return A result, defined by the subclass of this task.
         * @see #onPreExecute()
         * @see #onPostExecute
         * @see #publishProgress
         */
        @Override
        protected List<HistoricalDocument> doInBackground(Patient... params) {
            // Reads the field rather than this; they are the same task, since onCreateDialog
            // assigns the field before calling execute.
            if (mGetDocumentsTask.isCancelled()) {
                return null;
            }

            // Returns the cached list when it is non-empty; a null or empty cache triggers a new
            // query.
            if (documents != null && documents.size() > 0)
                return documents;

            documents = new ArrayList<HistoricalDocument>();

            // Each patient's result replaces the previous one, so only the last patient's
            // documents are kept.
            for (Patient patient : params) {
                documents = mHistoricalDocumentsManager.getHistoricalDocumentsForVisit(patient);
            }

            return documents;
        }

        @Override
        protected void onPostExecute(List<HistoricalDocument> results) {
            removeSpinner();
            mHistoricalDocuments = new ArrayList<HistoricalDocument>(results);
            // No documents: a single placeholder entry carrying a message and null fields is
            // listed instead, and no sort is done.
            if (mHistoricalDocuments.size() == 0) {
                HistoricalDocument doc = new HistoricalDocument("No documents found.", null, null, null, null, null, false);
                mHistoricalDocuments.add(doc);
            } else
                sortDocumentsByDate();

            // Also covers the placeholder case, where no sort call has passed the list to the
            // adapter.
            mHistoricalDocumentListAdpater.setHistoricalDocuments(mHistoricalDocuments);
            bottomToolBar.setVisibility(View.VISIBLE);
        }
        /**
         * Runs on the UI thread before {@link #doInBackground}.
         *
         * @see #onPostExecute
         * @see #doInBackground
         */
        @Override
        protected void onPreExecute() {
        }

    }
}
