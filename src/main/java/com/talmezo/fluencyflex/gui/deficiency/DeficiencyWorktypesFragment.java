/*
 * Shows the deficiency summary for one client facility as a list of worktypes, and lets the user
 * pick which facility to view. The choice is stored through
 * PreferenceManager.getCurrentCFForDeficiency. A stored -1 falls back to the logged-in user's
 * company id, and a stored 0 shows a prompt with nothing loaded. refreshDocumentsList turns the
 * stored id into a ClientFacility from the list loaded in onCreate and hands it to
 * DeficiencySummaryTask, which fetches the summary off the main thread and passes it to the
 * injected adapter. The refresh field carries a force-refresh request to the next task, and
 * currentCFIndex keeps the picker dialog in step with the header text.
 */
package com.talmezo.fluencyflex.gui.deficiency;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.talmezo.fluencyflex.DependencyInjectionDelegate;
import com.talmezo.fluencyflex.R;
import com.talmezo.fluencyflex.beans.ClientFacility;
import com.talmezo.fluencyflex.beans.DeficientJobs;
import com.talmezo.fluencyflex.beans.DeficientVisits;
import com.talmezo.fluencyflex.beans.WorktypeDeficiency;
import com.talmezo.fluencyflex.data_access.ClientFacilitiesManager;
import com.talmezo.fluencyflex.data_access.DeficiencyReportManager;
import com.talmezo.fluencyflex.data_access.LoginManager;
import com.talmezo.fluencyflex.data_access.PreferenceManager;
import com.talmezo.fluencyflex.gui.BaseFragment;
import com.talmezo.fluencyflex.gui.common.ActionModeDisplayer;
import com.talmezo.fluencyflex.gui.document.CFHeaderScrollListener;
import com.talmezo.fluencyflex.gui.navigation.NavActivity;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DeficiencyWorktypesFragment extends BaseFragment implements ActionModeDisplayer {
    private static final Logger logger = LoggerFactory.getLogger(DeficiencyWorktypesFragment.class.getSimpleName());
    /**
     * Force-refresh request for the next DeficiencySummaryTask; that task's onPreExecute copies
     * and clears it, so each request affects one load.
     */
    private boolean refresh = false;
    private RecyclerView recyclerView;
    private List<WorktypeDeficiency> deficientWorktypeList = new ArrayList<>();
    private TextView clientFacilityTextView;
    private Button filterButton;
    /**
     * Filled in onCreate and read without null checks by the loops below. Each facility's position
     * here is one less than its position in the picker dialog, because the dialog puts a prompt
     * entry first.
     */
    private List<ClientFacility> clientFacilities;
    private ActionMode actionMode;
    /**
     * Selected row of the picker dialog: 0 is the prompt entry and k refers to
     * clientFacilities.get(k - 1).
     */
    private int currentCFIndex;
    /**
     * Kept after the first inflation so onCreateView returns the same view tree, and its setup,
     * including the first load, runs once per fragment instance.
     */
    private View fragmantView;
    /**
     * Created only when refreshDocumentsList is called with flag true; closed by whichever path
     * ends that load.
     */
    private ProgressDialog loadingDialog;
    private SwipeRefreshLayout swipeRefreshLayout;

    ClientFacilitiesManager clientFacilitiesManager;

    PreferenceManager preferenceManager;

    DeficiencyWorktypeListAdapter deficiencyWorktypeListAdapter;

    DeficiencyReportManager documentManager;

    LoginManager loginManager;

    private void loadClientFacilities() {
        clientFacilities = clientFacilitiesManager.getClientFacilities(false);
    }

    /**
     * Reloads the summary for the stored facility. refresh goes into the shared field for the next
     * task to pick up, and flag decides whether a blocking spinner dialog is shown. Returns at
     * once when the fragment is not attached, since getString and getActivity need a host.
     */
    private void refreshDocumentsList(boolean refresh, boolean flag) {
        if (!isAdded()) {
            return;
        }

        finishActionMode();

        this.refresh = refresh;
        if(flag) {
            loadingDialog = new ProgressDialog(getActivity());
            loadingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            loadingDialog.setIndeterminate(true);
            loadingDialog.setMessage(getString(R.string.loading_def_list));
            loadingDialog.show();
        }

        long currentClientFacilityId = preferenceManager.getCurrentCFForDeficiency();

        // Unlike setClientFacilityOnFirstLaunch, this path uses the company id fallback without
        // writing it back to preferences.
        if (currentClientFacilityId == -1) {
            currentClientFacilityId = loginManager.getCurrentUser().getCompanyId();
        }
        if (currentClientFacilityId != 0) {
            // Counting from 1 matches the picker dialog, whose entry 0 is the prompt; a match on
            // the third facility gives currentCFIndex 3.
            int index = 1;
            for (ClientFacility clientFacility : clientFacilities) {
                if (clientFacility.getClientFacilityId().equals(currentClientFacilityId)) {
                    clientFacilityTextView.setText(clientFacility.getName());
                    currentCFIndex = index;
                    logger.debug("getting deficiency list");

                    // The spinner stays up here, because the task's onPostExecute closes it once
                    // the summary arrives.
                    new DeficiencySummaryTask().execute(clientFacility);
                    return;
                }
                index++;
            }
            // No facility matched the stored id, so no task was started and the spinner is closed
            // here.
            if (loadingDialog != null && loadingDialog.isShowing())
                loadingDialog.dismiss();

        } else {
            clientFacilityTextView.setText("Select Locations");
            currentCFIndex = 0;
            // With no arguments the task returns an empty list, which clears the adapter; there is
            // nothing to wait for, so the spinner closes right away.
            new DeficiencySummaryTask().execute();
            if (loadingDialog != null && loadingDialog.isShowing())
                loadingDialog.dismiss();
        }
    }

    /**
     * Sets the header from the stored facility when the view is first built, then starts the first
     * load.
     */
    private void setClientFacilityOnFirstLaunch() {
        long currentClientFacilityId = preferenceManager.getCurrentCFForDeficiency();

        logger.debug("current cf:" + currentClientFacilityId);
        // First use: store the user's company id as the facility and mark the first load as
        // forced.
        if (currentClientFacilityId == -1) {
            logger.debug("logged in cf:" + loginManager.getCurrentUser().getCompanyId());
            currentClientFacilityId = loginManager.getCurrentUser().getCompanyId();
            preferenceManager.setCurrentCFForDeficiency(currentClientFacilityId);
            refresh = true;
        }

        logger.debug("current cf1:" + currentClientFacilityId);
        if (currentClientFacilityId != 0) {
            int index = 1;
            for (ClientFacility clientFacility : clientFacilities) {
                logger.debug("matching cf:" + clientFacility.getClientFacilityId());
                if (clientFacility.getClientFacilityId().equals(currentClientFacilityId)) {
                    clientFacilityTextView.setText(clientFacility.getName());
                    currentCFIndex = index;
                    break;
                }
                index++;
            }
            // Forwards the refresh field, which is true after the first-use branch above. onResume
            // runs after onCreateView, so refreshDocumentsList(false, false) also follows soon
            // after.
            refreshDocumentsList(refresh, true);
        } else {
            // Stored id 0 starts no load here; only the prompt is shown.
            clientFacilityTextView.setText("Select Locations");
            currentCFIndex = 0;
        }
    }

    /**
     * Opens a single-choice dialog with a prompt entry followed by every facility name, with
     * currentCFIndex preselected.
     */
    private void showClientFacilityList() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        List<String> clientFacilityNames = new ArrayList<>();
        logger.debug("current cf index:" + currentCFIndex);
        clientFacilityNames.add("Select Location");
        for (ClientFacility clientFacility : clientFacilities) {
            clientFacilityNames.add(clientFacility.getName());
        }
        builder.setSingleChoiceItems(
                clientFacilityNames.toArray(new String[clientFacilityNames.size()]),
                currentCFIndex,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        currentCFIndex = which;
                        // Choosing the prompt stores 0L, which sends refreshDocumentsList into its
                        // empty branch.
                        if (which == 0) {
                            preferenceManager.setCurrentCFForDeficiency(0L);
                            clientFacilityTextView.setText("Select Location");
                        } else {
                            // Dialog position which maps to clientFacilities.get(which - 1), so
                            // which = 2 selects the second facility.
                            ClientFacility clientFacility = clientFacilities.get(which - 1);
                            preferenceManager.setCurrentCFForDeficiency(clientFacility.getClientFacilityId());
                            clientFacilityTextView.setText(clientFacility.getName());
                            logger.debug("client facilities:" + clientFacility.getName()+"("+clientFacility.getAdtCompanyId()+","+clientFacility.getClientFacilityId()+")");
                        }
                        dialog.dismiss();
                        // Any choice, including the one already selected, triggers a forced reload
                        // with the spinner.
                        refreshDocumentsList(true, true);
                    }
                });

        builder.create().show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection must come first: loadClientFacilities needs clientFacilitiesManager, and
        // onCreateView needs the adapter and preference manager.
        DependencyInjectionDelegate.getGuiComponent().inject(this);
        setHasOptionsMenu(true);
        loadClientFacilities();
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        logger.debug("onCreate View");
        if (fragmantView == null) {
            fragmantView = layoutInflater.inflate(R.layout.fragment_deficient_worktypes, viewGroup, false);

            swipeRefreshLayout = (SwipeRefreshLayout) fragmantView.findViewById(R.id.documents_list_swipe_refresh);
            swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    // The pull indicator is cleared at once, and the forced reload's spinner
                    // dialog shows progress instead.
                    swipeRefreshLayout.setRefreshing(false);
                    refreshDocumentsList(true, true);
                }
            });

            Toolbar clientFacilityHeader = (Toolbar) fragmantView.findViewById(R.id.documents_list_cf_header);
            clientFacilityTextView = (TextView) clientFacilityHeader.findViewById(R.id.documents_list_cf_name_text_view);
            clientFacilityTextView.setText("");
            filterButton = (Button) clientFacilityHeader.findViewById(R.id.documents_list_filter_cf_button);
            filterButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showClientFacilityList();
                }
            });


            recyclerView = (RecyclerView) fragmantView.findViewById(R.id.deficient_worktype_list_view);
            recyclerView.setHasFixedSize(true);
            LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
            mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            recyclerView.setLayoutManager(mLayoutManager);
            // Only worktype rows lead anywhere. A click opens the visits and jobs screen, with the
            // worktype and the stored facility id in the bundle.
            deficiencyWorktypeListAdapter.setDeficientWorktypesOnTouchListener(new DeficientWorktypesOnTouchListner() {
                @Override
                public void onItemClickListener(WorktypeDeficiency selectedWorktype) {
                    finishActionMode();
                    // The host activity must be a NavActivity or this cast fails.
                    NavActivity navActivity = (NavActivity) getActivity();
                    Bundle b = new Bundle();
                    b.putSerializable("DeficientWorktype", selectedWorktype);
                    b.putLong("clientFacilityId", preferenceManager.getCurrentCFForDeficiency());
                    navActivity.displayDeficientVisitsAndJobs(b);
                }

                @Override
                public void onItemClickListener(DeficientJobs selectedJobs) {

                }

                @Override
                public void onItemClickListener(DeficientVisits selectedVisits) {

                }
            });
            recyclerView.setAdapter(deficiencyWorktypeListAdapter);
            recyclerView.setOnScrollListener(new CFHeaderScrollListener(clientFacilityHeader, swipeRefreshLayout));
            // Runs last because it writes to clientFacilityTextView and may start a load whose
            // result goes to the adapter set just above.
            setClientFacilityOnFirstLaunch();
        }

        return fragmantView;

    }

    @Override
    public void onResume() {
        super.onResume();
        logger.debug("onResume");
        NavActivity navActivity = (NavActivity) getActivity();
        navActivity.hideSoftKeyboard();
        navActivity.setTitleString(getString(R.string.title_deficiencies));

        // Reloads on every resume without forcing a refresh and without the spinner.
        refreshDocumentsList(false, false);
    }

    @Override
    public void finishActionMode() {
    }

    private class DeficiencySummaryTask extends AsyncTask<ClientFacility, Void, List<WorktypeDeficiency>> {
        /**
         * Snapshot of the fragment's refresh field taken on the main thread, so doInBackground
         * never reads the shared field.
         */
        private boolean forceRefresh;

        @Override
        protected void onPreExecute() {
            // The shared flag is consumed here on the main thread, so later loads default to
            // refresh=false unless a caller sets it again.
            forceRefresh = refresh;
            refresh = false;
        }

        @Override
        protected List<WorktypeDeficiency> doInBackground(ClientFacility... clientFacilities) {

            // Names the worker thread after the task so it can be told apart in logs.
            Thread.currentThread().setName(DeficiencySummaryTask.class.getSimpleName());

            boolean refreshFolder = forceRefresh;

            // No facility passed (the stored id 0 case) or a null facility yields an empty list
            // without calling the manager.
            if (clientFacilities.length == 0)
                return new ArrayList<>();

            ClientFacility clientFacility = clientFacilities[0];

            if (clientFacility == null)
                return new ArrayList<>();

            if (clientFacilities.length > 0) {
                // The snapshot and the facility id go to DeficiencyReportManager, and its result
                // passes unchanged to onPostExecute.
                return documentManager.getDeficiencySummary(refreshFolder, clientFacility.getClientFacilityId());
            } else
                return new ArrayList<>();
        }

        @Override
        protected void onPostExecute(List<WorktypeDeficiency> worktypeDeficiencies) {
            // The fragment may have been detached while the load ran; in that case the result is
            // dropped.
            if (!isAdded()) {
                return;
            }
            logger.info("WorktypeDeficiency: " + worktypeDeficiencies);
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
            deficiencyWorktypeListAdapter.setDocuments(worktypeDeficiencies);
        }
    }
}
