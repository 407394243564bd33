/*
 * Shows the documents awaiting signature in a list with three groups: the current user's own,
 * delegated ones, and everyone else's. The list can be narrowed to one client facility or searched
 * by text. onStart loads the facility list in the background. When that finishes,
 * refreshDocumentsList picks the saved facility and starts GetPendingSignatureDocumentsTask, whose
 * result is split into the three groups and handed to the adapter. While the fragment is resumed,
 * a timer and a local broadcast receiver trigger further reloads. Long clicks gather documents
 * into an action mode whose delete item runs DeleteDocumentsTask and then reloads. The refresh
 * field carries a caller's request to the next load task, which reads and clears it.
 */
package com.talmezo.fluencyflex.gui.document;

import androidx.appcompat.view.ActionMode;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.MenuItemCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.talmezo.fluencyflex.DependencyInjectionDelegate;
import com.talmezo.fluencyflex.R;
import com.talmezo.fluencyflex.beans.ClientFacility;
import com.talmezo.fluencyflex.beans.Document;
import com.talmezo.fluencyflex.beans.Patient;
import com.talmezo.fluencyflex.beans.User;
import com.talmezo.fluencyflex.beans.UserSetting;
import com.talmezo.fluencyflex.beans.Visit;
import com.talmezo.fluencyflex.data_access.ClientFacilitiesManager;
import com.talmezo.fluencyflex.data_access.DocumentManager;
import com.talmezo.fluencyflex.data_access.PreferenceManager;
import com.talmezo.fluencyflex.gui.BaseFragment;
import com.talmezo.fluencyflex.gui.common.ActionModeDisplayer;
import com.talmezo.fluencyflex.gui.navigation.NavActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PendingSignatureFragment extends BaseFragment implements ActionModeDisplayer {

    private static final Logger logger = LoggerFactory.getLogger(PendingSignatureFragment.class.getSimpleName());

    private RecyclerView recyclerView;
    private SwipeRefreshLayout swipeRefreshLayout;

    @Inject
    ClientFacilitiesManager clientFacilitiesManager;
    @Inject
    DocumentManager documentManager;
    @Inject
    PreferenceManager preferenceManager;
    @Inject
    PendingSingnatureListAdapter mPendingSingnatureListAdapter;

    /**
     * Stays null until LoadClientFacilitiesTask finishes, and the filter button stays disabled
     * until then because showClientFacilityList iterates this list.
     */
    private List<ClientFacility> clientFacilities;
    /**
     * Position in the facility dialog. 0 means all locations and n means clientFacilities.get(n -
     * 1), so the third facility is index 3.
     */
    private int currentCFIndex;
    private TextView clientFacilityTextView;
    private Button filterButton;
    private SearchView searchView;
    /**
     * Read and reset by GetPendingSignatureDocumentsTask.doInBackground, so each true value
     * affects only the next load that starts.
     */
    private boolean refresh = false;


    private ProgressDialog loadingDialog;
    /**
     * Set by the first broadcast and cleared by its delayed reload, so broadcasts arriving in
     * between are dropped rather than queued.
     */
    private Boolean updating = false;
    /**
     * Taken once when the fragment object is built, and used for the refresh interval and to tell
     * the user's own documents apart.
     */
    private User currentUser = DependencyInjectionDelegate.getDataAccessComponent().loginManager().getCurrentUser();


    /**
     * 60,000 ms unless onCreate finds the user setting, which is given in seconds.
     */
    private long listRefreshIntervalMillis = 1*60*1000; // 1 minute default
    private Handler timerHandler = new Handler();
    /**
     * These three lists keep the last unfiltered load, so each search keystroke filters from the
     * full set rather than from the previous result.
     */
    private List<Document> myDocuments = new ArrayList<Document>();
    private List<Document> othersDocuments = new ArrayList<Document>();
    private List<Document> delegatedDocuments = new ArrayList<Document>();
    /**
     * Reposts itself only while no action mode is open. A tick during a selection ends the chain
     * until the next onResume posts it again.
     */
    private Runnable timerRunnable = new Runnable() {

        @Override
        public void run() {
            if(actionMode == null) {
                refreshDocumentsList(true, true);
                timerHandler.postDelayed(this, listRefreshIntervalMillis);
            }
        }
    };

    private ActionMode actionMode;
    /**
     * Holds the long-clicked documents in click order and is the source for the delete task's
     * arguments.
     */
    private List<Document> selectedDocuments = new ArrayList<>();
    private ActionMode.Callback actionModeCallback = new ActionMode.Callback() {

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            MenuInflater inflater = mode.getMenuInflater();
            inflater.inflate(R.menu.audio_drafts_action_mode_menu, menu);
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // Returning false tells the framework the menu did not change.
            return false;
        }

        @Override
        public boolean onActionItemClicked(final ActionMode mode, MenuItem item) {
            // Only the delete item does anything, but every click is reported as handled.
            if (item.getItemId() == R.id.action_mode_document_delete) {
                // When confirmation is on, "No" just ends the selection and nothing is deleted.
                if (preferenceManager.getShouldConfirmOnDelete()) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setNegativeButton(R.string.string_no, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finishActionMode();
                        }
                    });

                    builder.setTitle(R.string.string_confirm);
                    builder.setMessage(R.string.dialog_delete_confirmation);

                    builder.setPositiveButton(R.string.string_yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The selection is copied into an array before finishActionMode clears
                            // selectedDocuments, so the task still gets every chosen document.
                            new DeleteDocumentsTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                                        selectedDocuments.toArray(new Document[selectedDocuments.size()]));

                            finishActionMode();
                        }
                    });
                    builder.show();
                } else {
                    new DeleteDocumentsTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                                                        selectedDocuments.toArray(new Document[selectedDocuments.size()]));
                    finishActionMode();
                }
            }
            return true;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // Runs however the mode ends, including the back button, so selection state is reset
            // in every case.
            mPendingSingnatureListAdapter.clearSelection();
            selectedDocuments.clear();
            actionMode = null;
        }
    };
    private GetPendingSignatureDocumentsTask mGetPendingSignatureDocumentsTask;

    private BroadcastReceiver listUpdatedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            logger.debug("Received notification that the pending signature list was updated");
            // Only one delayed reload can be pending at a time.
            synchronized (updating) {
                if (updating) {
                    return;
                } else
                    updating = true;
            }

            // Posting to the main looper runs the reload on the UI thread, and the 500 ms delay
            // lets a burst of broadcasts collapse into a single reload.
            final Handler handler = new Handler(Looper.getMainLooper());
            final long delay = 500; //milliseconds

            handler.postDelayed(new Runnable() {
                public void run() {
                    // A pending server-load request gets a refreshed load with a spinner, and the
                    // request is cleared. Otherwise the list reloads quietly without the refresh
                    // flag.
                    if (preferenceManager.shouldLoadInboxFromServer()) {
                        refreshDocumentsList(true, true);
                        preferenceManager.setShouldLoadInboxFromServer(false);
                    } else {
                        refreshDocumentsList(false, false);
                    }
                    synchronized (updating) {
                        updating = false;
                    }
                }
            }, delay);
        }
    };

    @Override
    public void onStart() {
        super.onStart();

        logger.debug("Starting");
        logger.debug("intents:" + getActivity().getIntent().getExtras());

        // Loads facilities only when none are held yet, so returning to the fragment reuses the
        // existing list.
        if (clientFacilities == null || (clientFacilities != null && clientFacilities.isEmpty())) {
            loadClientFacilities();
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DependencyInjectionDelegate.getGuiComponent().inject(this);

        // The setting value is in seconds, so "30" becomes 30,000 ms. With no setting, the
        // one-minute default stays.
        UserSetting setting = currentUser.getSettings().get("LocalCacheUpdateFrequency");
        if (setting != null) {
            listRefreshIntervalMillis = Long.valueOf(setting.getValue());
            listRefreshIntervalMillis = listRefreshIntervalMillis * 1000;
        }
    }

    /**
     * Keeps the documents whose patient last name, first name or MRN, visit number or document id
     * starts with the query text.
     */
    private List<Document> filter(List<Document> documents, String query) {
        // The query is compared as given, so callers pass it already lowercased. An empty query
        // matches every document because every string starts with "".
        List<Document> filteredArray = new ArrayList<>();

        for (Document document : documents) {
            String documentId = document.getDocumentId();
            if (documentId == null) {
                documentId = "";
            }

            Visit visit = document.getVisit();
            String visitNumber;
            if (visit != null) {
                visitNumber = visit.getVisitNumber();
            } else {
                visitNumber = "";
            }
            // strip leading zeros but keep a lone zero
            if (visitNumber != null) {
                // For example, "000123" becomes "123" while "000" stays "0", so a search for "12"
                // matches visit "000123".
                visitNumber = visitNumber.replaceFirst("^0+(?!$)", "");
            } else {
                visitNumber = "";
            }
            String lastName="";
            String firstName="";
            String mrn="";
            if(document.getPatient() != null) {

                Patient patient = document.getPatient();
                lastName = patient.getLastName();
                if (lastName == null) {
                    lastName = "";
                }
                firstName = patient.getFirstName();
                if (firstName == null) {
                    firstName = "";
                }
                mrn = patient.getMrn();
                if (mrn != null){
                    // MRNs are trimmed the same way. The query itself is not trimmed, so "0012"
                    // does not match MRN "0012", which is compared as "12".
                    mrn = mrn.replaceFirst("^0+(?!$)", "");
                } else {
                    mrn = "";
                }
            }
            if (lastName.toLowerCase().startsWith(query) ||
                    firstName.toLowerCase().startsWith(query) ||
                    mrn.toLowerCase().startsWith(query) ||
                    visitNumber.toLowerCase().startsWith(query) ||
                    documentId.toLowerCase().startsWith(query)) {
                filteredArray.add(document);
            }
        }
        return filteredArray;
    }

    private void filterDocumentsForText(String query) {
        // filter builds new lists, so the stored full lists stay untouched for the next keystroke.
        List<Document> documentsThatContainsQueryForMine = new ArrayList<>(myDocuments);
        List<Document> documentsThatContainsQueryForOthers = new ArrayList<>(othersDocuments);

        documentsThatContainsQueryForMine = filter(documentsThatContainsQueryForMine, query);
        documentsThatContainsQueryForOthers = filter(documentsThatContainsQueryForOthers, query);
        List<Document> documentsThatContainsQueryForDelegated = filter(delegatedDocuments, query);
        mPendingSingnatureListAdapter.setDocuments(
                documentsThatContainsQueryForMine, documentsThatContainsQueryForOthers, documentsThatContainsQueryForDelegated);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // With the drawer open, no search view is created and the adapter is reset to the
        // unfiltered lists.
        if (((NavActivity) getActivity()).isDrawerOpen()) {
            // if navigation drawer is opened, hide the action items
            filterDocumentsForText("");
        } else {
            // The search view is built from the action bar's themed context so it matches the
            // toolbar styling.
            searchView = new SearchView(((NavActivity) getActivity()).getSupportActionBar().getThemedContext());
            searchView.setGravity(Gravity.FILL_HORIZONTAL);
            searchView.setSubmitButtonEnabled(false);
            searchView.setImeOptions(EditorInfo.IME_ACTION_DONE);

            String hint = getString(R.string.document_searchbar_hint);
            hint = hint.replaceAll("Subject", preferenceManager.getPatientUIStyleName());
            searchView.setQueryHint(hint);

            inflater.inflate(R.menu.menu_document_search, menu);
            MenuItem searchMenuItem = menu.findItem(R.id.document_search);
            MenuItemCompat.setShowAsAction(searchMenuItem, MenuItemCompat.SHOW_AS_ACTION_ALWAYS);

            // The search view becomes the menu item's action view, so it always shows in the
            // toolbar.
            MenuItemCompat.setActionView(searchMenuItem, searchView);

            searchView.setOnCloseListener(new SearchView.OnCloseListener() {
                @Override
                public boolean onClose() {
                    // Returning false keeps SearchView's default close behaviour.
                    return false;
                }
            });

            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String query) {
                    ((NavActivity)getActivity()).hideSoftKeyboard();
                    // Submitting only hides the keyboard, because filtering already happens on
                    // each text change.
                    return true;
                }

                @Override
                public boolean onQueryTextChange(String newText) {
                    // Lowercased here because filter compares against lowercased fields.
                    String query = newText.toLowerCase();
                    filterDocumentsForText(query);
                    return true;
                }

            });
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_document_list, container, false);

        swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.documents_list_swipe_refresh);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The swipe indicator is stopped at once, and the progress dialog from
                // refreshDocumentsList shows the load instead.
                swipeRefreshLayout.setRefreshing(false);
                refreshDocumentsList(true, true);
            }
        });

        Toolbar cfHeader = (Toolbar) rootView.findViewById(R.id.documents_list_cf_header);

        clientFacilityTextView = (TextView) cfHeader.findViewById(R.id.documents_list_cf_name_text_view);
        clientFacilityTextView.setText("");

        filterButton = (Button) cfHeader.findViewById(R.id.documents_list_filter_cf_button);
        filterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showClientFacilityList();
            }
        });
        // Enabled in LoadClientFacilitiesTask.onPostExecute once clientFacilities is set.
        filterButton.setEnabled(false);

        recyclerView = (RecyclerView) rootView.findViewById(R.id.documents_list_view);
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(mLayoutManager);
        mPendingSingnatureListAdapter.setDocumentListOnTouchListener(new DocumentListOnTouchListener() {
            @Override
            public void documentClicked(Document document) {
                // Tapping a document drops any current selection before the sign screen opens.
                finishActionMode();
                ((NavActivity) getActivity()).displaySignDocumentScreen(document, true, true, false);
            }

            @Override
            public void documentLongClicked(Document  document) {
                // A long click toggles membership, matched with equals. The first selection starts
                // the action mode and the title shows the running count.
                if(selectedDocuments.indexOf(document) == -1) {
                    selectedDocuments.add(document);
                    if(actionMode == null) {
                        actionMode = ((NavActivity) getActivity()).startSupportActionMode(actionModeCallback);
                    }
                    actionMode.setTitle(selectedDocuments.size() + " selected");
                } else {
                    selectedDocuments.remove(document);
                    actionMode.setTitle(selectedDocuments.size() + " selected");
                    // Deselecting the last document finishes the mode, and onDestroyActionMode
                    // then clears the adapter selection and nulls actionMode.
                    if(selectedDocuments.size() == 0) {
                        actionMode.finish();
                    }
                }
            }
        });
        recyclerView.setAdapter(mPendingSingnatureListAdapter);

        // The listener gets both the facility header and the swipe layout it works with while
        // scrolling.
        recyclerView.setOnScrollListener(new CFHeaderScrollListener(cfHeader, swipeRefreshLayout));
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Without this, onCreateOptionsMenu would not be called and the search view would never
        // appear.
        setHasOptionsMenu(true);
    }

    @Override
    public void onDestroy() {
        // Cancels a running load so its result is not delivered after the fragment is gone, and
        // dismisses the shared progress dialog.
        cancelAsyncTask();

        if (loadingDialog != null)
            loadingDialog.dismiss();

        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();

        // The timer and the receiver both stop here and are restarted in onResume, so no reloads
        // happen while the fragment is paused.
        timerHandler.removeCallbacks(timerRunnable);

        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(listUpdatedReceiver);

        hideSpinner();
    }

    @Override
    public void onResume() {
        super.onResume();

        // The first timed reload comes one full interval after resuming, not immediately.
        timerHandler.postDelayed(timerRunnable, listRefreshIntervalMillis);

        NavActivity activity = ((NavActivity) getActivity());
        activity.hideSoftKeyboard();
        activity.setTitleString(getString(R.string.title_pending_signature));

        IntentFilter filter = new IntentFilter(DocumentManager.PENDING_SIGNATURE_LIST_UPDATE_ACTION);
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(listUpdatedReceiver, filter);

        // A pending server-load request is consumed into the refresh flag here, so the receiver
        // and the timer will not see it again.
        if (preferenceManager.shouldLoadInboxFromServer()) {
            this.refresh = true;
            preferenceManager.setShouldLoadInboxFromServer(false);
        } else {
            this.refresh = false;
        }

        // This load passes no facility, so it fetches documents for all facilities whatever
        // facility is saved.
        mGetPendingSignatureDocumentsTask = new GetPendingSignatureDocumentsTask();
        mGetPendingSignatureDocumentsTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }

    /***** Refresh/Initialize Document List */

    private void refreshDocumentsList(boolean refresh, boolean showSpinner) {

        // Skips everything when detached or the activity is finishing, because the code below
        // needs views, getString and the activity.
        if(!isAdded())
            return;
        if(getActivity() == null)
            return;
        if(getActivity().isFinishing())
            return;
        // Stored for the next GetPendingSignatureDocumentsTask, which reads it in the background.
        this.refresh = refresh;

        if (showSpinner) {
            showSpinner();
        }

        // A saved id of 0 means all locations.
        long currentCF = preferenceManager.getCurrentCFForPendingSignature();
        if(currentCF == 0) {
            clientFacilityTextView.setText(getString(R.string.cf_all_location_label));
            currentCFIndex = 0;
            mGetPendingSignatureDocumentsTask = new GetPendingSignatureDocumentsTask();
            mGetPendingSignatureDocumentsTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            return;
        }

        if(clientFacilities != null) {
            // Counting starts at 1 because dialog entry 0 is "all locations". The matching
            // facility is passed to the task as its only argument.
            int i = 1;
            for (ClientFacility cf : clientFacilities) {
                if (cf.getClientFacilityId().equals(currentCF)) {
                    clientFacilityTextView.setText(cf.getName());
                    currentCFIndex = i;
                    mGetPendingSignatureDocumentsTask = new GetPendingSignatureDocumentsTask();
                    mGetPendingSignatureDocumentsTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, cf);
                    return;
                }
                i++;
            }
            // The saved facility id is not in the loaded list, so documents are loaded for all
            // facilities below.
        }

        // The facility list has not arrived yet or lacks the saved facility, so documents are
        // loaded for all facilities.
        clientFacilityTextView.setText(getString(R.string.cf_all_location_label));
        currentCFIndex = 0;
        mGetPendingSignatureDocumentsTask = new GetPendingSignatureDocumentsTask();
        mGetPendingSignatureDocumentsTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }

    private void loadClientFacilities() {
        new LoadClientFacilitiesTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Sets only the label and index from the saved id and starts no load. If the id is not in the
     * list, the previous label and index are kept.
     */
    private void setClientFacilityOnFirstLaunch() {
        long currentCF = preferenceManager.getCurrentCFForPendingSignature();
        if(currentCF != 0) {
            int i = 1;
            for(ClientFacility cf : clientFacilities) {
                if(cf.getClientFacilityId().equals(currentCF)) {
                    clientFacilityTextView.setText(cf.getName());
                    currentCFIndex = i;
                    break;
                }
                i++;
            }
        } else {
            clientFacilityTextView.setText(getString(R.string.cf_all_location_label));
            currentCFIndex = 0;
        }
    }

    /***** Cancellation and Finishing */

    private void cancelAsyncTask() {
        // Only an unfinished task is cancelled. A cancelled AsyncTask does not run onPostExecute.
        if(mGetPendingSignatureDocumentsTask != null && mGetPendingSignatureDocumentsTask.getStatus() != AsyncTask.Status.FINISHED){
            mGetPendingSignatureDocumentsTask.cancel(true);
        }
    }

    private void showClientFacilityList() {

        // Entry 0 is "all locations", followed by the facilities in list order, with
        // currentCFIndex checked.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        List<String> array = new ArrayList<>();
        array.add(getString(R.string.cf_all_location_label));
        for(ClientFacility cf : clientFacilities) {
            array.add(cf.getName());
        }
        final String[] clientFacilityNames = array.toArray(new String[array.size()]);
        builder.setSingleChoiceItems(clientFacilityNames, currentCFIndex, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                currentCFIndex = which;
                if(which == 0) {
                    preferenceManager.setCurrentCFForPendingSignature(0L);
                    clientFacilityTextView.setText(getString(R.string.cf_all_location_label));
                } else {
                    // which - 1 maps the dialog position back to clientFacilities, undoing the +1
                    // offset of the all-locations entry.
                    ClientFacility selectedCF = clientFacilities.get(which-1);
                    preferenceManager.setCurrentCFForPendingSignature(selectedCF.getClientFacilityId());
                    clientFacilityTextView.setText(selectedCF.getName());
                }
                dialog.dismiss();
                // Reloads for the new choice with a spinner but without the refresh flag.
                refreshDocumentsList(false, true);
            }
        });
        builder.create().show();
    }

    private void showSpinner() {

        if(getActivity() == null)
            return;

        // One dialog is created lazily and then reused for every spinner.
        if (loadingDialog == null)
            loadingDialog = new ProgressDialog(getActivity());

        if(getActivity().isFinishing()) return;

        loadingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        loadingDialog.setIndeterminate(true);
        loadingDialog.setMessage(this.getString(R.string.string_loading));
        loadingDialog.show();

    }

    private void hideSpinner() {
        if(getActivity() == null)
            return;

        if(getActivity().isFinishing()) return;

        if (loadingDialog != null) {
            // hide, not dismiss, keeps the dialog reusable by the next showSpinner. onDestroy
            // dismisses it for good.
            loadingDialog.hide();
        }
    }

    @Override
    public void finishActionMode() {
        if (actionMode != null) {
            actionMode.finish();
            actionMode = null;
        }
        mPendingSingnatureListAdapter.clearSelection();
        selectedDocuments.clear();
    }

    private class LoadClientFacilitiesTask extends AsyncTask<Void, Void, List<ClientFacility>> {

        @Override
        protected List<ClientFacility> doInBackground(Void... voids) {
            Thread.currentThread().setName(LoadClientFacilitiesTask.class.getSimpleName());
            // Runs off the UI thread, with the spinner shown in onPreExecute.
            return clientFacilitiesManager.getCreateJobEnabledClientFacilities();
        }

        @Override
        protected void onPreExecute() {
            showSpinner();
        }

        @Override
        protected void onPostExecute(List<ClientFacility> clientFacilityList) {
            // Dropped when detached, because the views and fields below belong to the fragment's
            // view.
            if(!isAdded())
                return;

            hideSpinner();
            clientFacilities = clientFacilityList;
            filterButton.setEnabled(true);

            // The reload now has the facilities and can apply the saved facility.
            // setClientFacilityOnFirstLaunch then sets the same label and index again.
            refreshDocumentsList(false, true);
            setClientFacilityOnFirstLaunch();
        }
    }

    // ASYNC TASKS
    private class GetPendingSignatureDocumentsTask extends AsyncTask<ClientFacility, Void, List<Document>> {

        @Override
        protected List<Document> doInBackground(ClientFacility... selectedClientFacilities) {
            Thread.currentThread().setName(GetPendingSignatureDocumentsTask.class.getSimpleName());
            List<Document> documents;
            // The flag is copied and cleared at the start of the background work, so a later load
            // only refreshes if someone sets it again.
            boolean refresh = PendingSignatureFragment.this.refresh;
            PendingSignatureFragment.this.refresh = false;
            // With no facility argument, documents for all facilities are fetched. Otherwise only
            // those for the given facility are fetched.
            if(selectedClientFacilities.length == 0) {
                documents = documentManager.getPendingSignDocumentListForAllClientFacilities(refresh);
            } else {
                documents = documentManager.getPendingSignDocumentList(Arrays.asList(selectedClientFacilities), refresh);
            }
            return documents;
        }

        @Override
        protected void onPostExecute(List<Document> documentList) {
            if(!isAdded()) {
                return;
            }
            // Without a user and HTTP credentials, the result is ignored and the spinner stays up.
            if(currentUser == null) {
                return;
            }
            if (currentUser.getHttpAuth() == null) {
                return;
            }
            logger.info("Pending Signature list : "+documentList);
            hideSpinner();
            myDocuments.clear();
            othersDocuments.clear();
            delegatedDocuments.clear();

            for (Document document : documentList) {
                    logger.info("dictator of document:" + document.getDictator());

                // A document is the user's own when its dictator's user id equals the HTTP
                // username. Other documents go to delegated if flagged, and to others otherwise.
                if(document.getDictator() != null && (document.getDictator().getUserId().compareTo(currentUser.getHttpAuth().getHttpUsername()) == 0)) {
                    myDocuments.add(document);
                }else{
                    if(document.getIsDelegatedDocument() == true){
                        delegatedDocuments.add(document);
                    }else{
                        othersDocuments.add(document);
                    }

                }

            }
            // The full lists replace any filtered lists a search had set on the adapter, and the
            // pending count shown by the activity is the total of all three groups.
            mPendingSingnatureListAdapter.setDocuments(myDocuments, othersDocuments, delegatedDocuments);
            ((NavActivity)getActivity()).setPendingSignatureCount(documentList.size());
        }
    }

    private class DeleteDocumentsTask extends AsyncTask<Document, Void, Void> {

        /**
         * Saved in the background step so onPostExecute can put it in the toast text.
         */
        int documentCount;

        @Override
        protected Void doInBackground(Document... documents) {
            Thread.currentThread().setName(DeleteDocumentsTask.class.getSimpleName());
            documentCount = documents.length;
            for(Document document : documents) {
                // Each document is deleted by its local id, one after another, on the worker
                // thread.
                documentManager.deleteDocument(document.getLocalDocumentId());
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            if (!isAdded())
                return;

            // The toast text takes the count as a string argument, so deleting three documents
            // passes "3".
            Context context = recyclerView.getContext();
            String deleteString = context.getString(R.string.string_doc_deleted,
                    Integer.toString(documentCount));
            Toast.makeText(getActivity(), deleteString, Toast.LENGTH_LONG)
                    .show();

            // Reloads without the refresh flag so the deleted documents leave the list.
            refreshDocumentsList(false, true);
        }
    }
}
