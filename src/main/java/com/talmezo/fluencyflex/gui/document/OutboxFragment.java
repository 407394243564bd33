/*
 * Shows the outbox: the user's documents that are still being saved or sent, optionally filtered
 * to one client facility. On start it loads the facilities in the background, enables the filter
 * button, then starts a document load for the facility saved in preferences, or for all facilities
 * when none matches. Each refresh bumps a generation counter so that only the newest load task
 * updates the adapter and the activity's outbox count. Local broadcasts about draft and
 * pending-signature list changes trigger a delayed refresh, but only between resume and pause.
 * Swipe-to-refresh and picking a facility in the filter dialog also trigger a refresh.
 */
package com.talmezo.fluencyflex.gui.document;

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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.talmezo.fluencyflex.DependencyInjectionDelegate;
import com.talmezo.fluencyflex.R;
import com.talmezo.fluencyflex.beans.ClientFacility;
import com.talmezo.fluencyflex.beans.Document;
import com.talmezo.fluencyflex.beans.JobWorkflowState;
import com.talmezo.fluencyflex.data_access.ClientFacilitiesManager;
import com.talmezo.fluencyflex.data_access.DocumentManager;
import com.talmezo.fluencyflex.data_access.PreferenceManager;
import com.talmezo.fluencyflex.gui.BaseFragment;
import com.talmezo.fluencyflex.gui.navigation.NavActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OutboxFragment extends BaseFragment {
    private static final Logger logger = LoggerFactory.getLogger(OutboxFragment.class.getSimpleName());

    /**
     * Injected fields are package-private because the members injector in this package assigns
     * them directly, and onCreate runs the injection before any of them is used.
     */
    @Inject
    ClientFacilitiesManager clientFacilitiesManager;

    @Inject
    DocumentManager documentManager;

    @Inject
    PreferenceManager preferenceManager;

    @Inject
    OutboxListAdapter outboxListAdapter;

    private RecyclerView recyclerView;

    /**
     * One progress dialog is shared by the facility load and by refreshes. Each new one dismisses
     * the previous one first, and the document load task dismisses it once its result is applied.
     */
    private ProgressDialog loadingDialog;

    /**
     * Null until ClientFacilityLoadTask finishes, and refreshDocumentsList returns early while it
     * is null. Its order also fixes the filter dialog's entries after the all-locations entry.
     */
    private List<ClientFacility> clientFacilities;

    /**
     * Position of the selected entry in the filter dialog: 0 means all locations, and n means
     * clientFacilities.get(n - 1).
     */
    private int currentCFIndex;

    private Button filterButton;

    private SwipeRefreshLayout swipeRefreshLayout;

    private TextView clientFacilityTextView;

    /**
     * True while a delayed refresh from listUpdatedReceiver is pending, so a burst of broadcasts
     * leads to a single refresh.
     */
    private Boolean updating = false;

    /**
     * Incremented by every refresh that starts a document load. Each DocumentLoadTask captures the
     * value when it is created and discards its result if the value has changed since.
     */
    private int documentLoadGeneration;

    /**
     * Registered in onResume and unregistered in onPause, so list-change broadcasts only arrive
     * while the fragment is resumed.
     */
    private BroadcastReceiver listUpdatedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            logger.debug("Received notification that the list was updated");
            // Ignore notifications while a delayed refresh is already pending
            synchronized (updating) {
                if (updating) return;
                updating = true;
            }

            // Waits 500 ms on the main thread before refreshing, and broadcasts in that window are
            // dropped by the check above. For example, three broadcasts 100 ms apart yield one
            // refresh about 500 ms after the first. The flag is cleared only after the refresh has
            // been started.
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    refreshDocumentsList(true);
                    synchronized (updating) {
                        updating = false;
                    }
                }
            }, 500);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection has to happen here, before onCreateView hands outboxListAdapter to the
        // RecyclerView and before onStart uses the managers.
        DependencyInjectionDelegate.getGuiComponent().inject(this);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_document_list, container, false);

        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.documents_list_swipe_refresh);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The swipe spinner is hidden at once because refreshDocumentsList(true) shows its
                // own progress dialog instead.
                swipeRefreshLayout.setRefreshing(false);
                refreshDocumentsList(true);
            }
        });

        Toolbar toolbar = (Toolbar) view.findViewById(R.id.documents_list_cf_header);
        clientFacilityTextView = (TextView) toolbar.findViewById(R.id.documents_list_cf_name_text_view);
        clientFacilityTextView.setText("");

        filterButton = (Button) toolbar.findViewById(R.id.documents_list_filter_cf_button);
        filterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showClientFacilityList();
            }
        });
        // Stays disabled until the facilities arrive, because showClientFacilityList iterates
        // clientFacilities, which is null until then.
        filterButton.setEnabled(false);

        recyclerView = (RecyclerView) view.findViewById(R.id.documents_list_view);
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        outboxListAdapter.setDocumentListOnTouchListener(new DocumentListOnTouchListener() {
            @Override
            public void documentClicked(Document document) {
                NavActivity navActivity = (NavActivity) getActivity();
                // Only SENTTOTX documents open the dictation screen, and only SIGNED or SENTTOHIM
                // open the signing screen. Clicks on documents in any other state do nothing.
                if (document.getJobWorkflowState() == JobWorkflowState.SENTTOTX) {
                    navActivity.displayDictationScreen(document, false, false);
                } else if (document.getJobWorkflowState() == JobWorkflowState.SIGNED ||
                    document.getJobWorkflowState() == JobWorkflowState.SENTTOHIM) {
                    navActivity.displaySignDocumentScreen(document, false, false, false);
                }
            }

            @Override
            public void documentLongClicked(Document document) {
                // NO-OP
            }
        });
        recyclerView.setAdapter(outboxListAdapter);
        recyclerView.setOnScrollListener(new CFHeaderScrollListener(toolbar, swipeRefreshLayout));

        return view;
    }

    @Override public void onPause() {
        super.onPause();
        // Pairs with the registration in onResume so that no broadcast reaches the fragment while
        // it is paused.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(listUpdatedReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        final NavActivity activity = (NavActivity)getActivity();
        activity.hideSoftKeyboard();
        activity.setTitleString(getString(R.string.title_outbox));

        IntentFilter intentFilter = new IntentFilter();
        // Both the draft list and the pending-signature list feed the outbox, so a change to
        // either one refreshes it.
        intentFilter.addAction(DocumentManager.DRAFT_LIST_UPDATE_ACTION);
        intentFilter.addAction(DocumentManager.PENDING_SIGNATURE_LIST_UPDATE_ACTION);
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(listUpdatedReceiver, intentFilter);
    }

    @Override
    public void onStart() {
        super.onStart();
        logger.debug("Starting");

        // Runs on every start, so returning to the fragment reloads the facility list and then the
        // documents.
        loadClientFacilities();
    }

    /**
     * Loads the facilities that have job creation enabled off the main thread. onPostExecute
     * stores them, enables the filter button and starts the first document load without a second
     * dialog, because the one shown by loadClientFacilities is still open.
     */
    private class ClientFacilityLoadTask extends AsyncTask<Void, Void, List<ClientFacility>> {
        @Override
        protected List<ClientFacility> doInBackground(Void... params) {
            Thread.currentThread().setName(ClientFacilityLoadTask.class.getSimpleName());
            return clientFacilitiesManager.getCreateJobEnabledClientFacilities();
        }

        @Override
        protected void onPostExecute(List<ClientFacility> clientFacilityList) {
            clientFacilities = clientFacilityList;
            filterButton.setEnabled(true);

            refreshDocumentsList(false);
        }
    }

    private void loadClientFacilities() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        loadingDialog = new ProgressDialog(getActivity());
        loadingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        loadingDialog.setIndeterminate(true);
        loadingDialog.setMessage(getText(R.string.string_loading));
        loadingDialog.show();

        // The thread pool executor lets this load run alongside other AsyncTasks instead of
        // queuing behind them on the default serial executor.
        new ClientFacilityLoadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private class DocumentLoadTask extends AsyncTask<ClientFacility, Void, List<Document>> {
        /**
         * Read when the task is constructed, which refreshDocumentsList does right after
         * incrementing the counter, so the task carries the generation of the refresh that started
         * it.
         */
        private final int generation = documentLoadGeneration;

        @Override
        protected List<Document> doInBackground(ClientFacility... param) {
            Thread.currentThread().setName(DocumentLoadTask.class.getSimpleName());
            // No facility argument means the all-locations load. Otherwise the facility passed in
            // is wrapped as a one-element list.
            if (param.length == 0) {
                return documentManager.getOutboxDocumentListForAllClientFacilities();
            }

            return documentManager.getOutboxDocumentList(Arrays.asList(param));
        }

        /**
         * Example: refresh A sets the generation to 1 and starts task A, then refresh B sets it to
         * 2 and starts task B. If A finishes after B started, 1 != 2 and A's list is dropped,
         * leaving B to dismiss the dialog and fill the adapter.
         */
        @Override
        protected void onPostExecute(List<Document> outboxDocumentList) {
            // A newer refresh has started, and its own task delivers the current list.
            if (generation != documentLoadGeneration) {
                return;
            }

            // Paranoid check that we're not attempting to update the UI and attached to an activity.
            if (!isAdded()) {
                return;
            }

            logger.info("Outbox document list:" + outboxDocumentList);

            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }

            // The outbox count is the size of the list as received, before the adapter groups it
            // by state.
            outboxListAdapter.setDocuments(outboxDocumentList);
            ((NavActivity)getActivity()).setOutboxCount(outboxDocumentList.size());
        }
    }

    private void refreshDocumentsList(boolean showLoadingDialog) {
        // Paranoid check that we're not attempting to update the UI and attached to an activity.
        if (!isAdded()) {
            return;
        }

        if (clientFacilities == null) {
            // ClientFacilityLoadTask refreshes the list once the facilities arrive.
            return;
        }
        // Incremented before the new task is created, so any load still running becomes stale.
        documentLoadGeneration++;

        if (showLoadingDialog) {
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }
            loadingDialog = new ProgressDialog(getActivity());
            loadingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            loadingDialog.setIndeterminate(true);
            loadingDialog.setMessage(getText(R.string.string_loading));
            loadingDialog.show();
        }

        // 0 stands for all locations, the same value the filter dialog stores when its first entry
        // is chosen.
        long currentCFId = preferenceManager.getCurrentCFForOutbox();
        if (currentCFId != 0L) {
            // Find the current CF if any to update the UI
            int i = 1;
            for (ClientFacility clientFacility : clientFacilities) {
                if (clientFacility.getClientFacilityId().equals(currentCFId)) {
                    clientFacilityTextView.setText(clientFacility.getName());
                    currentCFIndex = i;
                    new DocumentLoadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, clientFacility);
                    return;
                }
                i++;
            }
        }
        // All locations, also when the saved facility is no longer among the loaded ones.
        clientFacilityTextView.setText(getString(R.string.cf_all_location_label));
        currentCFIndex = 0;
        new DocumentLoadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Builds the choices as all locations followed by each facility name in clientFacilities
     * order, and preselects currentCFIndex. Picking entry which stores 0, or the id of
     * clientFacilities.get(which - 1), in preferences, updates the header and refreshes with a
     * dialog.
     */
    private void showClientFacilityList() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        List<String> entries = new ArrayList<>();
        entries.add(getString(R.string.cf_all_location_label));
        for (ClientFacility clientFacility : clientFacilities) {
            entries.add(clientFacility.getName());
        }

        builder.setSingleChoiceItems(entries.toArray(new String[entries.size()]), currentCFIndex,
            new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    currentCFIndex = which;
                    if (which == 0) {
                        preferenceManager.setCurrentCFForOutbox(0L);
                        clientFacilityTextView.setText(getString(R.string.cf_all_location_label));
                    } else {
                        ClientFacility clientFacility = clientFacilities.get(which - 1);
                        preferenceManager.setCurrentCFForOutbox(clientFacility.getClientFacilityId());
                        clientFacilityTextView.setText(clientFacility.getName());
                    }
                    dialog.dismiss();
                    refreshDocumentsList(true);
                }
            });
        builder.create().show();
    }
}
