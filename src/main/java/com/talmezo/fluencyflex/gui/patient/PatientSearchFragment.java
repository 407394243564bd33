/*
 * Lets the user find patients in the current client facility by a chosen search field, then sends
 * them on to the document or visit screens. A query arrives in one of three ways: the user submits
 * text, the fragment arguments carry earlier query text or a barcode scan, or preferences hold a
 * stored encounter or MRN. Each of these ends in a SearchView submission that starts
 * PatientSearchTask on the thread pool. The task builds HL7-keyed where-arguments from the search
 * config and field held by the header fragment, asks the patient manager for matches, and fills
 * the shared result adapter on the UI thread. A single result with zero or one visit skips the
 * list and opens the new-document screen, while taps and facility changes come back through the
 * adapter's listener callbacks.
 */
package com.talmezo.fluencyflex.gui.patient;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;

import com.talmezo.fluencyflex.beans.Hl7Identifier;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.talmezo.fluencyflex.DependencyInjectionDelegate;
import com.talmezo.fluencyflex.R;
import com.talmezo.fluencyflex.beans.ADTSearchConfig;
import com.talmezo.fluencyflex.beans.ADTSearchField;
import com.talmezo.fluencyflex.beans.ClientFacility;
import com.talmezo.fluencyflex.beans.Patient;
import com.talmezo.fluencyflex.beans.UserSetting;
import com.talmezo.fluencyflex.data_access.ADTDataManager;
import com.talmezo.fluencyflex.gui.document.NewDocumentActivity;
import com.talmezo.fluencyflex.gui.navigation.NavActivity;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PatientSearchFragment extends PatientSearchHeaderFragment implements ClientFacilityChangeListener, PatientListTapListener {

    private static final Logger logger = LoggerFactory.getLogger(PatientSearchFragment.class.getSimpleName());

    @Inject
    PatientSearchResultAdapter patientSearchResultAdapter;
    private MenuItem searchItem;
    /**
     * Holds the most recent search task so that a new submission can cancel it before starting
     * another.
     */
    private PatientSearchTask searchTask;
    /**
     * The barcode fields are set in onCreate from the arguments and used once by createSearchView,
     * which resets them afterwards.
     */
    private String barcodeToSearch = "";
    private Boolean isReturningFromBarcode = false;
    private String barcodeSearchField = "";
    /**
     * Filled by handleAutoSearchAdt from the stored auto-search preferences.
     */
    String encounterToSearch = "";
    String mrnToSearch = "";

    /**
     * Reads the stored auto-search values and clears them in preferences at once, so each stored
     * encounter or MRN triggers at most one search. The encounter wins when both are set. With
     * neither set, the search view is collapsed and emptied without submitting, and the keyboard
     * is hidden.
     */
    private void handleAutoSearchAdt() {

        mrnToSearch = this.preferenceManager.getAutoSearchMrn();
        encounterToSearch = this.preferenceManager.getAutoSearchEncounter();

        this.preferenceManager.setAutoSearchEncounter(null);
        this.preferenceManager.setAutoSearchMrn(null);

        // Passing true to setQuery fires onQueryTextSubmit, and that is what starts the search
        // task.
        if (encounterToSearch != null && encounterToSearch.length() > 0) {
            this.searchView.setQuery(encounterToSearch, true);
        } else if (mrnToSearch != null && mrnToSearch.length() > 0) {
            this.searchView.setQuery(mrnToSearch, true);
            mrnToSearch = null;
        } else {
            this.searchView.setIconifiedByDefault(true);
            this.searchView.setIconified(true);
            this.searchView.clearFocus();
            this.searchView.setQuery("", false);
            if (searchItem != null) {
                searchItem.collapseActionView();
            }
            ((NavActivity) getActivity()).hideSoftKeyboard();
        }
    }

    /**
     * Returns true when the fragment has no activity or the activity is finishing; from API 18 up,
     * a destroyed activity also counts. onPreExecute uses this so it does not build a dialog on a
     * dying activity.
     */
    private Boolean isActivityDestroyed() {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            logger.debug("activity does not exist");
            return true;
        }
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR2) {
            if (getActivity().isFinishing() || getActivity().isDestroyed()) {
                logger.debug("activity is finishing");
                return true;
            }
        } else {
            if (getActivity().isFinishing()) {
                logger.debug("activity is finishing");
                return true;
            }
        }

        return false;
    }

    /**
     * Runs one query. doInBackground works on a pool thread, building the where-arguments and
     * querying the patient manager, while onPreExecute and onPostExecute run on the UI thread and
     * handle the progress dialog and the results.
     */
    private class PatientSearchTask extends AsyncTask<String, Void, List<Patient>> {

        @Override
        protected List<Patient> doInBackground(String... strings) {
            Thread.currentThread().setName(PatientSearchTask.class.getSimpleName());

            setAutoSearchConfig(null);

            // The config and field are read from the header fragment's state when the task runs,
            // not passed in as parameters.
            ADTSearchConfig searchConfig = currentSearchConfig;
            ADTSearchField searchField = currentSearchField;

            logger.info("search config:" + searchConfig);
            logger.info("search field:" + searchField);

            List<Pair<String, Hl7Identifier>> whereArgs = new ArrayList<>();
            String queryText = strings[0];
            // For name searches the text splits at the first space into at most two parts, so
            // "Smith John Paul" gives last name "Smith" and first name "John Paul". "Smith" alone
            // gives only a last-name argument. Other configs send the whole text against the
            // selected field's HL7 identifier.
            if (searchConfig.getIdentifier().equals("PATIENT_NAME")) {
                String[] names = queryText.split(" ", 2);
                if (names.length > 0) {
                    whereArgs.add(Pair.create(names[0], ADTDataManager.lastNameHl7));
                }
                if (names.length > 1) {
                    whereArgs.add(Pair.create(names[1], ADTDataManager.firstNameHl7));
                }
            } else {
                whereArgs.add(Pair.create(queryText, searchField.getHl7Identifier()));
            }

            return patientManager.searchForPatients(clientFacility, searchConfig, whereArgs);
        }


        @Override
        protected void onPreExecute() {
            // A spinner left from an earlier search is dismissed before the attachment checks, so
            // at most one spinner is on screen.
            if (searchingDialog != null && searchingDialog.isShowing()) {
                searchingDialog.dismiss();
            }

            if (!isAdded()) {
                return;
            }

            if (isActivityDestroyed()){
                return;
            }
            searchingDialog = new ProgressDialog(getActivity());
            searchingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            searchingDialog.setIndeterminate(true);
            searchingDialog.setCancelable(true);
            searchingDialog.setMessage(getString(R.string.string_searching));
            searchingDialog.show();
            ((NavActivity) getActivity()).hideSoftKeyboard();

        }

        @Override
        protected void onPostExecute(List<Patient> patients) {

            // Results are dropped when the fragment is no longer attached, and the spinner is then
            // left as it is.
            if (!isAdded()) {
                return;
            }

            if (searchingDialog != null && searchingDialog.isShowing()) {
                searchingDialog.dismiss();
            }

            logger.info("Search result:" + patients);

            patientSearchResultAdapter.setPatients(patients);

            searchView.clearFocus();
            // One patient with one visit opens the new-document screen with that visit in the
            // bundle. One patient with null visits opens it with no SELECTED_VISIT key. One
            // patient with two visits stays in the list for the user to choose.
            if (patients.size() == 1) {
                Patient patient = patients.get(0);
                if (patient.getVisits() == null || patient.getVisits().size()==1) {
                    // Zero visit patients are allowed by the app. Directly send to create document screen.
                    Bundle bundle = new Bundle();
                    bundle.putLong(NewDocumentActivity.CLIENT_FACILITY, clientFacility.getClientFacilityId());
                    bundle.putSerializable(NewDocumentActivity.SELECTED_PATIENT, patient);
                    bundle.putBoolean(NewDocumentActivity.NEED_ADT_FETCH, true);
                    if (patient.getVisits() != null) {
                        bundle.putSerializable(NewDocumentActivity.SELECTED_VISIT, patient.getVisits().get(0));
                    }
                    bundle.putBoolean(NewDocumentActivity.SHOULD_GO_BACK_TO_SEARCH, true);
                    ((NavActivity) getActivity()).displayNewDocumentScreen(bundle);
                }
            }
        }
    }

    /**
     * Shows a single-choice list of facility names built in the same order as clientFacilities, so
     * the clicked index maps straight back to a facility. The current facility is pre-checked by
     * equals, and the first row is checked when none matches.
     */
    @Override
    public void clientFacilityChangeTapped() {
        searchView.clearFocus();
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        List<String> items = new ArrayList<>();
        int index = 0;
        int checked = 0;
        for (ClientFacility facility : clientFacilities) {
            items.add(facility.getName());
            if (facility.equals(clientFacility)) {
                checked = index;
            }
            ++index;
        }
        String[] itemsArray = new String[items.size()];
        itemsArray = items.toArray(itemsArray);
        builder.setSingleChoiceItems(itemsArray, checked, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

                final ClientFacility newClientFacility = clientFacilities.get(which);
                logger.info("Changing CF to " + newClientFacility);
                dialog.dismiss();
                // The adapter is told about the new facility as well, so that later rows and taps
                // use it.
                setClientFacility(newClientFacility, false);

                patientSearchResultAdapter.setClientFacility(newClientFacility);
            }
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Binds the adapter to the current facility and empties it. If the fragment is returning from
     * a scan, it consumes the barcode once: with a BarcodePrefixForSearch value of "P" and a scan
     * of "123", the query "P123" is submitted.
     */
    @Override
    protected void createSearchView() {
        logger.debug("createSearchView called");
        super.createSearchView();

        // associate the patient adapter with the current CF
        patientSearchResultAdapter.setClientFacility(this.clientFacility);

        this.patientSearchResultAdapter.clearPatients();
        if (this.isReturningFromBarcode) {
            if (this.barcodeToSearch.length() > 0) {
                //User setting
                UserSetting userSetting = DependencyInjectionDelegate.getDataAccessComponent().loginManager().getCurrentUser().getSettings().get("BarcodePrefixForSearch");
                String barcodePrefix = null;
                if (userSetting != null) {
                    barcodePrefix = userSetting.getValue();
                    if (!TextUtils.isEmpty(barcodePrefix)) {
                        this.barcodeToSearch = barcodePrefix + this.barcodeToSearch;
                    }
                }
                if (this.barcodeSearchField.length() > 0) {
                    // auto click on the matching search scope button
                    Button button = this.searchScopeLayout.findViewWithTag(barcodeSearchField);
                    if (button != null) {
                        button.performClick();
                        barcodeSearchField = "";
                    }

                }
                if (this.searchView != null) {
                    this.searchView.setQuery(this.barcodeToSearch, true);
                }
                this.isReturningFromBarcode = false;
                this.barcodeToSearch = "";
            } else {
                this.isReturningFromBarcode = false;
            }
        }
    }

    /**
     * Any text change empties the results, so old rows do not stay under an edited query. A
     * submission with non-blank text is trimmed and starts a task. Blank submissions are consumed
     * and ignored.
     */
    @Override
    protected void createSearchViewInstance() {
        super.createSearchViewInstance();
        this.searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            @Override
            public boolean onQueryTextChange(String newText) {
                patientSearchResultAdapter.clearPatients();
                return true;
            }

            @Override
            public boolean onQueryTextSubmit(String queryText) {
                if (!TextUtils.isEmpty(queryText.trim())) {
                    searchQueryText = queryText.trim();
                    // The thread pool runs each submission off the UI thread. A newer submission
                    // cancels the older one, so only the latest result is applied.
                    if (searchTask != null) {
                        searchTask.cancel(false);
                    }
                    searchTask = new PatientSearchTask();
                    searchTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, queryText.trim());
                }
                return true;
            }
        });

    }

    /**
     * Injection must run here, before the adapter or the managers are used. In the arguments,
     * queryText takes precedence over scanResult; a scan also carries its field under "pid" and
     * sets the flag that createSearchView reads.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        logger.debug("onCreate called: " + savedInstanceState);
        super.onCreate(savedInstanceState);
        DependencyInjectionDelegate.getGuiComponent().inject(this);
        this.setHasOptionsMenu(true);

        final Bundle args = getArguments();
        if (args != null) {
            if (args.getString("queryText") != null) {
                this.searchQueryText = args.getString("queryText");
            }
            else if (args.getString("scanResult") != null){
                this.barcodeToSearch = args.getString("scanResult");
                this.barcodeSearchField = args.getString("pid");
                this.isReturningFromBarcode = true;
            }
        }

    }

    /**
     * Keeps the search item so it can be collapsed later. The search view is built here only if it
     * does not exist yet, with the same listener behaviour, and is then expanded.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        searchItem = menu.findItem(R.id.action_search);
        if (this.searchView == null) {

            this.createSearchViewInstance();
            this.searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

                @Override
                public boolean onQueryTextChange(String newText) {
                    patientSearchResultAdapter.clearPatients();
                    return true;
                }

                @Override
                public boolean onQueryTextSubmit(String queryText) {
                    if (!TextUtils.isEmpty(queryText.trim())) {
                        searchQueryText = queryText.trim();
                        if (searchTask != null) {
                            searchTask.cancel(false);
                        }
                        searchTask = new PatientSearchTask();
                        searchTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, queryText.trim());
                    }
                    return true;
                }
            });

            logger.debug("search item inflated:" + searchItem);

        }
        searchView.onActionViewExpanded();
    }

    /**
     * Registers this fragment as the adapter's listener. The adapter is attached and the search
     * view prepared only when the super call produced both a view and a recycler; otherwise the
     * possibly null fragmantView is returned as is.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        logger.debug("onCreateView called: " + savedInstanceState);

        patientSearchResultAdapter.setClientFacilityChangeListener(this);
        patientSearchResultAdapter.setPatientListTapListener(this);

        if (fragmantView != null && recyclerView != null) {

            recyclerView.setAdapter(patientSearchResultAdapter);
            recyclerView.setThumbColor(Color.LTGRAY);

            createSearchView();
        }

        return fragmantView;
    }

    /**
     * Clears the query without submitting, so no search starts while the fragment is being torn
     * down.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (this.searchView != null) {
            this.searchView.setQuery("", false);
            if (this.searchItem != null) {
                logger.debug("collapsing the search view");
                this.searchItem.collapseActionView();
            }
        }
    }

    /**
     * Dismisses the spinner so it does not stay on screen while the fragment is paused.
     */
    @Override
    public void onPause() {
        logger.debug("onPause called");
        super.onPause();
        ((NavActivity) getActivity()).hideSoftKeyboard();

        if ((searchingDialog != null) &&
                searchingDialog.isShowing()) {
            searchingDialog.dismiss();
        }
    }


    /**
     * Empties the menu while the navigation drawer is open, so the search action is not shown over
     * it.
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        logger.debug("onPrepareOptionsMenu called");
        super.onPrepareOptionsMenu(menu);

        if (((NavActivity) getActivity()).isDrawerOpen()) {
            menu.clear();
        }

    }

    @Override
    public void onResume() {
        logger.debug("onResume called");
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        logger.debug("onSaveInstanceState called");
        super.onSaveInstanceState(outState);
    }

    /**
     * The auto-search check runs on every start, but because the stored values are cleared when
     * read, each one triggers only once.
     */
    @Override
    public void onStart() {
        logger.debug("onStart called");
        super.onStart();

        this.handleAutoSearchAdt();
    }

    /**
     * Resubmits any saved query text so the list is filled again. This only happens if the search
     * view has already been built.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (this.searchQueryText.trim().length() > 0 && this.searchView != null) {
            this.searchView.setQuery(this.searchQueryText.trim(), true);
        }
    }

    /**
     * Opens the visits screen with the facility and the patient but no visit, unlike the
     * single-result shortcut in the search task.
     */
    @Override
    public void patientTapped(Patient patient) {

        final Bundle bundle = new Bundle();
        bundle.putLong(NewDocumentActivity.CLIENT_FACILITY, clientFacility.getClientFacilityId());
        bundle.putSerializable(NewDocumentActivity.SELECTED_PATIENT, patient);

        ((NavActivity) getActivity()).displayPatientVisits(bundle);
    }
}
