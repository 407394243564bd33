/*
 * Shows the audio draft documents for one chosen client facility or for all of them, with a text
 * search, a facility picker and multi-select deletion. refreshDocumentsList is the central path:
 * it reads the stored facility id from preferences, updates the header and starts LoadDraftsTask,
 * which stores its result in allDraftDocuments, filters it and hands it to the adapter. Reloads
 * come from onResume, swipe-to-refresh, the facility picker and local broadcasts of the draft-list
 * update action; the receiver is registered in onResume and unregistered in onPause. Long-clicks
 * collect documents into selectedDocuments and open an action mode whose delete item runs
 * DeleteDraftsTask.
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

import com.google.common.base.Predicate;
import com.google.common.collect.Collections2;
import com.talmezo.fluencyflex.DependencyInjectionDelegate;
import com.talmezo.fluencyflex.R;
import com.talmezo.fluencyflex.beans.ClientFacility;
import com.talmezo.fluencyflex.beans.Document;
import com.talmezo.fluencyflex.beans.Patient;
import com.talmezo.fluencyflex.beans.Visit;
import com.talmezo.fluencyflex.data_access.ClientFacilitiesManager;
import com.talmezo.fluencyflex.data_access.DocumentManager;
import com.talmezo.fluencyflex.data_access.PreferenceManager;
import com.talmezo.fluencyflex.gui.BaseFragment;
import com.talmezo.fluencyflex.gui.common.ActionModeDisplayer;
import com.talmezo.fluencyflex.gui.navigation.NavActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implements ActionModeDisplayer, so callers can end the selection mode through finishActionMode.
 */
public class AudioDraftsFragment extends BaseFragment implements ActionModeDisplayer {
    
    private static final Logger logger = LoggerFactory.getLogger(AudioDraftsFragment.class.getSimpleName());
    
    @Inject ClientFacilitiesManager clientFacilitiesManager;
    @Inject PreferenceManager preferenceManager;
    @Inject AudioDraftsListAdapter audioDraftsListAdapter;
    @Inject
            DocumentManager documentManager;
    
    private RecyclerView recyclerView;
    private Button filterButton;
    private TextView clientFacilityTextView;
    private List<ClientFacility> clientFacilities;
    /**
     * Position of the chosen facility in the picker list, where 0 is the all-locations row and any
     * other value i stands for clientFacilities.get(i - 1); e.g. the second entry of
     * clientFacilities has index 2.
     */
    private int currentCFIndex;
    private ProgressDialog loadingDialog;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Force flag handed to the next LoadDraftsTask; refreshDocumentsList sets it and the task's
     * onPreExecute reads it and resets it to false on the main thread.
     */
    private boolean refresh = false;
    /**
     * Cached root view; onCreateView inflates and wires it only on the first call and returns the
     * same instance afterwards.
     */
    private View fragmantView;
    private SearchView searchView;
    private List<Document> selectedDocuments = new ArrayList<>();
    private ActionMode actionMode;
    /**
     * True while a deferred broadcast-triggered refresh is pending, so further notifications in
     * that window are dropped.
     */
    private Boolean updating = false;
    
    /**
     * Deletes the given documents by local id on a pool thread and then toasts how many were
     * deleted; this task does not reload the list.
     */
    private class DeleteDraftsTask extends AsyncTask<Document, Void, Void> {
        
        int documentCount;
        
        @Override
        protected Void doInBackground(Document... documents) {
            Thread.currentThread().setName(DeleteDraftsTask.class.getSimpleName());
            // Kept for onPostExecute, e.g. three documents give the deleted-message string
            // formatted with "3".
            documentCount = documents.length;
            for (final Document document : documents)
                documentManager.deleteDocument(document.getLocalDocumentId());
            
            return null;
        }
        
        @Override
        protected void onPostExecute(Void aVoid) {
            //If the fragment has been detached from the activity, do nothing
            if (!isAdded()) {
                return;
            }
            String message = recyclerView.getContext().getString(R.string.string_doc_deleted, Integer.toString(documentCount));
            Toast.makeText(getActivity(),
                    message,
                    Toast.LENGTH_LONG).show();
        }
    }
    
    /**
     * Loads drafts for the facility passed to execute, or for all facilities when none is passed,
     * drops finished drafts and publishes the filtered result.
     */
    private class LoadDraftsTask extends AsyncTask<ClientFacility, Void, List<Document>> {
        private boolean forceRefresh;
        
        @Override
        protected void onPreExecute() {
            // Copied on the main thread before the work starts, so a later refreshDocumentsList
            // call can set refresh again without changing this run.
            forceRefresh = refresh;
            refresh = false;
        }
        
        @Override
        protected List<Document> doInBackground(ClientFacility... clientFacilities) {
            Thread.currentThread().setName(LoadDraftsTask.class.getSimpleName());
            // refreshDocumentsList passes no argument for the all-locations choice and exactly one
            // facility otherwise.
            if (clientFacilities.length == 0) {
                //Get Drafts from all client facilities
                allDraftDocuments = documentManager.getAudioDraftsDocumentListForAllClientFacilities(forceRefresh);
            } else {
                allDraftDocuments = documentManager.getAudioDraftsDocumentList(Arrays.asList(clientFacilities), forceRefresh);
                
            }
            // The result is kept in allDraftDocuments so that filterDocumentsForText can re-filter
            // it on each search keystroke without reloading.
            allDraftDocuments = documentManager.removeFinishedDrafts(new ArrayList<>(allDraftDocuments));
            return allDraftDocuments;
        }
        
        @Override
        protected void onPostExecute(List<Document> documents) {
            //If the fragment has been detached from the activity, do nothing
            if (!isAdded()) {
                return;
            }
            logger.info("Draft: " + documents);
            // Dismisses the spinner that refreshDocumentsList may have shown; it is absent when
            // the refresh came from a broadcast.
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
            
            //Filter Historical Documents - because of null worktype
            Collection<Document> filteredDocuments = Collections2.filter(documents, new Predicate<Document>() {
                @Override
                public boolean apply(Document document) {
                    return !document.getIsHistoricalDocument() &&
                            document.getWorktype() != null &&
                            (document.getWorktype() == null || document.getWorktype().getWorktypeNumber() != null);
                }
            });
            List<Document> filteredList = new ArrayList<>(filteredDocuments);
            
            // With a query typed, the list is rebuilt by text from allDraftDocuments, which
            // applies the same historical filter; the drafts count sent to NavActivity below is
            // always the size of the unsearched filteredList.
            if (searchView != null && searchView.getQuery().length() > 0) {
                filterDocumentsForText(searchView.getQuery().toString().toLowerCase());
            } else {
                audioDraftsListAdapter.setDocuments(filteredList);
            }
            ((NavActivity) getActivity()).setAudioDraftsCount(filteredList.size());
            
        }
    }
    
    /**
     * Reacts to the draft-list update broadcast by scheduling one quiet refresh on the main
     * thread.
     */
    private BroadcastReceiver listUpdatedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            logger.debug("Received notification that the list was updated");
            synchronized (updating){
                if (updating) {
                    return;
                }
                updating = true;
            }
            // defer the refresh by 500ms; notifications arriving meanwhile are ignored
            (new Handler(Looper.getMainLooper())).postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Runs with force false and no spinner, so the reload happens without a
                    // loading dialog.
                    refreshDocumentsList(false, false);
                    synchronized (updating) {
                        updating = false;
                    }
                }
            }, 500);
        }
    };
    /**
     * Last load result before the historical and text filters, written by LoadDraftsTask on a pool
     * thread and read by filterDocumentsForText on the main thread.
     */
    List<Document> allDraftDocuments = new ArrayList<>();
    
    /**
     * Matches text as a prefix of the last name, first name, MRN, visit number or document id and
     * replaces the adapter's contents; an empty text keeps every non-historical draft. Works on a
     * copy of allDraftDocuments, so a load finishing meanwhile does not change the loop.
     */
    private void filterDocumentsForText(String text) {
        List<Document> documents = new ArrayList<>(allDraftDocuments);
        List<Document> filteredDocuments = new ArrayList<>();
        for (Document document : documents) {
            //Filter Historical Documents - because of null worktype
            if (!document.getIsHistoricalDocument() && document.getWorktype() != null && (document.getWorktype() == null || document.getWorktype().getWorktypeNumber() != null)) {
                String documentID = document.getDocumentId();
                if (documentID == null) {
                    documentID = "";
                }
            
                String visitNumber = "";
                Visit visit = document.getVisit();
                if (visit != null) {
                    visitNumber = visit.getVisitNumber();
                }
                if (visitNumber != null) {
                    // Strips leading zeros but keeps a lone zero, so "000123" becomes "123" and
                    // "000" becomes "0"; a search for "123" then matches that visit.
                    visitNumber = visitNumber.replaceFirst("^0+(?!$)", "");
                } else {
                    visitNumber = "";
                }
            
                String lastName = "";
                String firstName = "";
                String mrn = "";
            
                if (document.getPatient() != null) {
                    Patient patient = document.getPatient();
                    lastName = patient.getLastName();
                    if (lastName == null) {
                        // A missing name is replaced by the patient placeholder name, so the
                        // prefix test below always has a string.
                        lastName = Patient.getUnavailableName();
                    }
                    firstName = patient.getFirstName();
                    if (firstName == null) {
                        firstName = Patient.getUnavailableName();
                    }
                    mrn = patient.getMrn();
                    if (mrn != null) {
                        mrn = mrn.replaceFirst("^0+(?!$)", "");
                    } else {
                        mrn = "";
                    }
                }
                // Only the fields are lower-cased here, so callers must pass lower-case text; e.g.
                // "smi" matches last name "Smith" while "Smi" would not.
                if (lastName.toLowerCase().startsWith(text) ||
                        firstName.toLowerCase().startsWith(text) ||
                        mrn.toLowerCase().startsWith(text) ||
                        visitNumber.toLowerCase().startsWith(text) ||
                        documentID.toLowerCase().startsWith(text)
                        ) {
                    filteredDocuments.add(document);
                }
            } else {
                logger.debug("historical document:" + document.getLocalDocumentId());
            }
        }
        audioDraftsListAdapter.setDocuments(filteredDocuments);
    }
    
    /**
     * Only facilities enabled for job creation are offered; this list also fixes the picker order
     * and the numbering of currentCFIndex.
     */
    private void loadClientFacilities() {
        clientFacilities = clientFacilitiesManager.getCreateJobEnabledClientFacilities();
        
    }
    
    /**
     * force becomes the load's forceRefresh; showLoadingDocuments shows a spinner that
     * LoadDraftsTask or onPause dismisses. Needs clientFacilities, which onCreateView loads.
     */
    private void refreshDocumentsList(boolean force, boolean showLoadingDocuments) {
        
        //If the fragment has been detached from the activity, do nothing
        if (!isAdded()) {
            return;
        }
        
        // Ends any selection before the list contents are replaced.
        finishActionMode();
        
        this.refresh = force;
        
        if (showLoadingDocuments) {
            loadingDialog = new ProgressDialog(getActivity());
            loadingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            loadingDialog.setIndeterminate(true);
            loadingDialog.setMessage(getString(R.string.loading_drafts));
            loadingDialog.show();
        }
        
        long cfId = preferenceManager.getCurrentCFForAudioDrafts();
        // 0 is the stored value for all locations, as showClientFacilityList writes 0L for that
        // row.
        if (cfId != 0) {
            // Counting starts at 1 because row 0 of the picker is all locations; e.g. a match on
            // the first facility sets currentCFIndex to 1.
            int i = 1;
            for (ClientFacility clientFacility : clientFacilities) {
                if (clientFacility.getClientFacilityId().equals(cfId)) {
                    clientFacilityTextView.setText(clientFacility.getName());
                    currentCFIndex = i;
                    new LoadDraftsTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, clientFacility);
                    return;
                }
                i++;
            }
        }
        // All locations, also when the stored facility is no longer among the enabled ones.
        clientFacilityTextView.setText(getActivity().getString(R.string.cf_all_location_label));
        currentCFIndex = 0;
        new LoadDraftsTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        
    }
    
    /**
     * Builds the picker with the all-locations row first and then the names of clientFacilities in
     * order, with currentCFIndex pre-checked.
     */
    private void showClientFacilityList() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        List<String> clientFacilityList = new ArrayList<>();
        clientFacilityList.add(getActivity().getString(R.string.cf_all_location_label));
        for (ClientFacility clientFacility : clientFacilities) {
            clientFacilityList.add(clientFacility.getName());
        }
        builder.setSingleChoiceItems(clientFacilityList.toArray(new String[clientFacilityList.size()]),
                                     currentCFIndex, new DialogInterface.OnClickListener() {
                    
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        currentCFIndex = which;
                        if (which == 0) {
                            preferenceManager.setCurrentCFForAudioDrafts(0L);
                            clientFacilityTextView.setText(getActivity().getString(R.string.cf_all_location_label));
                        } else {
                            // which - 1 maps the picker row back to clientFacilities because row 0
                            // is all locations; e.g. row 2 is clientFacilities.get(1).
                            ClientFacility clientFacility = clientFacilities.get(which - 1);
                            preferenceManager.setCurrentCFForAudioDrafts(clientFacility.getClientFacilityId());
                            clientFacilityTextView.setText(clientFacility.getName());
                        }
                        dialog.dismiss();
                        // The choice is saved to preferences first because refreshDocumentsList
                        // reads the facility from there, not from currentCFIndex.
                        refreshDocumentsList(false, true);
                    }
                });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }
    
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection comes before any other callback uses the managers or the adapter;
        // setHasOptionsMenu makes onCreateOptionsMenu get called.
        DependencyInjectionDelegate.getGuiComponent().inject(this);
        setHasOptionsMenu(true);
    }
    
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // While the navigation drawer is open no search view is built and the list falls back to
        // all non-historical drafts by filtering with empty text.
        if (((NavActivity) getActivity()).isDrawerOpen()) {
            //Make sure that when drawer is open the list is refreshed
            filterDocumentsForText("");
        } else {
            searchView = new SearchView(((NavActivity) getActivity()).getSupportActionBar().getThemedContext());
            searchView.setGravity(Gravity.FILL_HORIZONTAL);
            searchView.setSubmitButtonEnabled(false);
            searchView.setImeOptions(EditorInfo.IME_ACTION_DONE);
            // Replaces the word Subject in the hint with the preferred patient label.
            String hint = getString(R.string.document_searchbar_hint).replaceAll("Subject", preferenceManager.getPatientUIStyleName());
            searchView.setQueryHint(hint);
            inflater.inflate(R.menu.menu_document_search, menu);
            MenuItem menuItem = menu.findItem(R.id.document_search);
            MenuItemCompat.setShowAsAction(menuItem, MenuItem.SHOW_AS_ACTION_ALWAYS);
            MenuItemCompat.setActionView(menuItem, searchView);
            searchView.setOnCloseListener(new SearchView.OnCloseListener() {
                @Override
                public boolean onClose() {
                    // Returning false lets SearchView run its default close behaviour.
                    return false;
                }
            });
            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String query) {
                    ((NavActivity) getActivity()).hideSoftKeyboard();
                    // search button is not enabled
                    return true;
                }
                
                @Override
                public boolean onQueryTextChange(String newText) {
                    // Each keystroke re-filters the last loaded drafts locally; no load task is
                    // started.
                    AudioDraftsFragment.this.filterDocumentsForText(newText.toLowerCase());
                    return true;
                }
            });
        }
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        if (fragmantView == null) {
            fragmantView = inflater.inflate(R.layout.fragment_document_list, container, false);
            swipeRefreshLayout = fragmantView.findViewById(R.id.documents_list_swipe_refresh);
            swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    // The swipe indicator is stopped at once; progress is shown by the loading
                    // dialog of the forced refresh instead.
                    swipeRefreshLayout.setRefreshing(false);
                    refreshDocumentsList(true, true);
                }
            });
            final Toolbar cfHeader = (Toolbar) fragmantView.findViewById(R.id.documents_list_cf_header);
            clientFacilityTextView = cfHeader.findViewById(R.id.documents_list_cf_name_text_view);
            clientFacilityTextView.setText("");
            filterButton = cfHeader.findViewById(R.id.documents_list_filter_cf_button);
            filterButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showClientFacilityList();
                }
            });
            
            recyclerView = (RecyclerView) fragmantView.findViewById(R.id.documents_list_view);
            
            // use this setting to improve performance if you know that changes
            // in content do not change the layout size of the RecyclerView
            recyclerView.setHasFixedSize(true);
            
            // use a linear layout manager
            LinearLayoutManager llm = new LinearLayoutManager(getActivity());
            llm.setOrientation(LinearLayoutManager.VERTICAL);
            recyclerView.setLayoutManager(llm);
            
            // specify an adapter
            audioDraftsListAdapter.setDocumentListOnTouchListener(new DocumentListOnTouchListener() {
                @Override
                public void documentClicked(Document document) {
                    // A click ends the selection mode before opening the dictation screen for that
                    // draft.
                    finishActionMode();
                    ((NavActivity) getActivity()).displayDictationScreen(document, true, false);
                }
                
                @Override
                public void documentLongClicked(Document document) {
                    // A long-click on an already selected document does nothing, so
                    // selectedDocuments holds no duplicates. The first selection starts the action
                    // mode and each new one updates the title, e.g. long-clicks on three different
                    // drafts give "3 selected".
                    if (selectedDocuments.indexOf(document) == -1) {
                        selectedDocuments.add(document);
                        if (actionMode == null) {
                            actionMode = ((NavActivity) getActivity()).startSupportActionMode(actionModeCallback);
                        }
                        actionMode.setTitle(selectedDocuments.size() + " selected");
                    }
                }
            });
            recyclerView.setAdapter(audioDraftsListAdapter);
            recyclerView.setOnScrollListener(new CFHeaderScrollListener(cfHeader, swipeRefreshLayout));
            // Loaded once with the view, so clientFacilities is set before onResume calls
            // refreshDocumentsList.
            loadClientFacilities();
        }
        return fragmantView;
    }
    
    /**
     * Drives the selection mode: inflates the delete menu, runs deletion and resets selection
     * state when the mode is destroyed.
     */
    private ActionMode.Callback actionModeCallback = new ActionMode.Callback() {
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            MenuInflater inflater = mode.getMenuInflater();
            inflater.inflate(R.menu.audio_drafts_action_mode_menu, menu);
            return true;
        }
        
        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            return false; // Return false if nothing is done
        }
        
        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            if (item.getItemId() == R.id.action_mode_document_delete) {
                // With confirmation enabled, deletion waits for Yes and No only ends the selection
                // mode; otherwise deletion starts at once.
                if (preferenceManager.getShouldConfirmOnDelete() == true) {
                    //show dialog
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
                            (new DeleteDraftsTask()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, selectedDocuments.toArray(new Document[selectedDocuments.size()]));
                            // Runs after the selected documents were copied into the task's array,
                            // since finishActionMode clears selectedDocuments.
                            finishActionMode();
                        }
                    });
                    builder.show();
                } else {
                    (new DeleteDraftsTask()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, selectedDocuments.toArray(new Document[selectedDocuments.size()]));
                    // Same order as in the confirmed case: copy into the array first, then clear
                    // the selection.
                    finishActionMode();
                }
            }
            return true;
        }
        
        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // Resets the selection and sets actionMode to null, so the next long-click starts a
            // new mode.
            audioDraftsListAdapter.clearSelection();
            selectedDocuments.clear();
            actionMode = null;
        }
    };
    
    /**
     * Works with no active mode: it finishes only an existing one, but always clears the adapter
     * selection and selectedDocuments.
     */
    @Override
    public void finishActionMode() {
        if (actionMode != null) {
            actionMode.finish();
        }
        audioDraftsListAdapter.clearSelection();
        selectedDocuments.clear();
    }
    
    @Override
    public void onPause() {
        super.onPause();
        // Broadcasts are ignored while paused; onResume reloads and registers the receiver again.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(listUpdatedReceiver);
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        finishActionMode();
    }
    
    @Override
    public void onResume() {
        super.onResume();
        
        NavActivity activity = ((NavActivity) getActivity());
        activity.hideSoftKeyboard();
        activity.setTitleString(getString(R.string.title_audio_drafts));
        // Reloads with a spinner on every return to the fragment, before broadcasts are received
        // again.
        refreshDocumentsList(false, true);
        IntentFilter filter = new IntentFilter(DocumentManager.DRAFT_LIST_UPDATE_ACTION);
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(listUpdatedReceiver, filter);
    }
    
}
