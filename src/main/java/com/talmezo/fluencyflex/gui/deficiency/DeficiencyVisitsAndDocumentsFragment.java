/*
 * Shows two vertical lists for one client facility, optionally narrowed to one deficient worktype
 * passed in the arguments: deficient visits in the upper list and deficient jobs in the lower.
 * onCreate reads the facility and worktype ids, and onCreateView builds the view once and wires
 * item clicks that hand off to NavActivity screens. onResume and a swipe both call
 * refreshDocumentsList, which shows one spinner dialog per list and starts one AsyncTask loader
 * per list. Each loader queries DeficiencyReportManager off the main thread, then on the main
 * thread dismisses its own dialog, replaces its adapter's rows and reveals the list label when
 * rows exist. The refresh flag is shared between that method and the loaders, which copy it when
 * they are constructed.
 */
package com.talmezo.fluencyflex.gui.deficiency;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.talmezo.fluencyflex.DependencyInjectionDelegate;
import com.talmezo.fluencyflex.R;
import com.talmezo.fluencyflex.beans.DeficientJobs;
import com.talmezo.fluencyflex.beans.DeficientVisits;
import com.talmezo.fluencyflex.beans.Document;
import com.talmezo.fluencyflex.beans.WorktypeDeficiency;
import com.talmezo.fluencyflex.data_access.ClientFacilitiesManager;
import com.talmezo.fluencyflex.data_access.DeficiencyReportManager;
import com.talmezo.fluencyflex.data_access.PreferenceManager;
import com.talmezo.fluencyflex.gui.BaseFragment;
import com.talmezo.fluencyflex.gui.common.ActionModeDisplayer;
import com.talmezo.fluencyflex.gui.document.NewDocumentActivity;
import com.talmezo.fluencyflex.gui.navigation.NavActivity;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Handles all the logic of showing DEFICIENT DOCUMENTS list. It uses {@link DeficientVisitsAdapter} and
 * {@link DeficientJobsAdapter}.
 */
public class DeficiencyVisitsAndDocumentsFragment extends BaseFragment implements ActionModeDisplayer {

	private static final Logger logger = LoggerFactory.getLogger(DeficiencyVisitsAndDocumentsFragment.class
		.getSimpleName());

	@Inject
	PreferenceManager preferenceManager;

	@Inject
	ClientFacilitiesManager clientFacilitiesManager;

	@Inject
	DeficientVisitsAdapter deficientVisitsAdapter;

	@Inject
	DeficientJobsAdapter deficientJobsAdapter;

	@Inject
	DeficiencyReportManager documentManager;

	private SwipeRefreshLayout swipeRefreshLayout;

	/**
	 * Both ids start at -1 until onCreate fills them; worktypeId stays -1 when no
	 * DeficientWorktype argument is present, and both are passed as they are to the loaders and
	 * into the new-document arguments.
	 */
	private Long clientFacilityId = -1L;
	private Long worktypeId = -1L;

	/**
	 * Captured by both loaders when they are created and reset to false once both are started. A
	 * later load therefore uses local data unless refreshDocumentsList sets it again.
	 */
	private boolean refresh = true; //This flag will be sent to data layer to get refresh data from server.

	/**
	 * Kept across onCreateView calls, so the layout, listeners and adapters are set up only once
	 * and later calls return this same view with its rows intact.
	 */
	private View fragmantView;

	private RecyclerView recyclerView1;
	private RecyclerView recyclerView2;

	/**
	 * One dialog per loader: loadingDialog1 belongs to the visits loader and loadingDialog2 to the
	 * jobs loader, and each loader dismisses only its own.
	 */
	private ProgressDialog loadingDialog1, loadingDialog2;
	private ActionMode actionMode;
	/**
	 * Null when no worktype was passed, and then both loaders always query; when set, its
	 * to-dictate and to-sign counts decide whether each list is queried at all.
	 */
	private WorktypeDeficiency worktypeDeficiency;

	//-----------------------------------------------------------------------------------------------------------------
	// UI EVENT HANDLERS
	//-----------------------------------------------------------------------------------------------------------------

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DependencyInjectionDelegate.getGuiComponent().inject(this);

		Bundle args = getArguments();

		// Bundle.getLong returns 0 when the key is absent, so a missing facility id becomes 0
		// rather than the -1 default.
		this.clientFacilityId = args.getLong("clientFacilityId");

		if (args.containsKey("DeficientWorktype")) {
			//Getting selected worktype passed on when user touched on worktype
			this.worktypeDeficiency = (WorktypeDeficiency) args.getSerializable("DeficientWorktype");
			this.worktypeId = worktypeDeficiency.getWorktype().getWorktypeId();
		}

		this.setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (null == fragmantView) {

			fragmantView = inflater.inflate(R.layout.fragment_deficient_visit_documents, container, false);

			swipeRefreshLayout = (SwipeRefreshLayout) fragmantView.findViewById(R.id.documents_list_swipe_refresh);

			swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
				@Override
				public void onRefresh() {
					// The swipe spinner is stopped at once because the loading dialogs show the
					// progress instead; both lists then reload from the server with dialogs.
					swipeRefreshLayout.setRefreshing(false);
					refreshDocumentsList(true, true);
				}
			});

			//For handling deficient visits
			recyclerView1 = (RecyclerView) fragmantView.findViewById(R.id.deficient_visits_list_view);
			recyclerView1.setHasFixedSize(true);

			//For handling deficient visit docs
			recyclerView2 = (RecyclerView) fragmantView.findViewById(R.id.deficient_documents_list_view);
			recyclerView2.setHasFixedSize(true);

			// use a linear layout manager
			LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
			linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);

			// Each RecyclerView gets its own layout manager, because RecyclerView rejects a layout
			// manager that is already attached to another list.
			LinearLayoutManager linearLayoutManager2 = new LinearLayoutManager(getActivity());
			linearLayoutManager2.setOrientation(LinearLayoutManager.VERTICAL);

			recyclerView1.setLayoutManager(linearLayoutManager);
			recyclerView2.setLayoutManager(linearLayoutManager2);

			// On the visits list only the DeficientVisits callback acts: the visit's patient, the
			// facility id under both facility keys and the worktype id go to the new-document
			// screen.
			deficientVisitsAdapter.setDeficientWorktypesOnTouchListener(new DeficientWorktypesOnTouchListner() {
				@Override
				public void onItemClickListener(DeficientVisits deficientVisits) {
					finishActionMode();

					// The host activity must be a NavActivity, or this cast throws
					// ClassCastException.
					final NavActivity navActivity = (NavActivity) getActivity();
					Bundle args = new Bundle();
					args.putLong(NewDocumentActivity.CLIENT_FACILITY, clientFacilityId);
					args.putLong(NewDocumentActivity.ADT_CLIENT_FACILITY, clientFacilityId);
					args.putSerializable(NewDocumentActivity.SELECTED_PATIENT, deficientVisits.getPatient());
					args.putLong("deficient_worktype", worktypeId);

					logger.debug("deficient client facility:" + clientFacilityId);
					logger.debug("deficient worktype:" + worktypeId);

					navActivity.displayNewDocumentScreen(args);
				}

				@Override
				public void onItemClickListener(DeficientJobs deficientJobs) {
				}

				@Override
				public void onItemClickListener(WorktypeDeficiency worktypeDeficient) {

				}
			});

			// On the jobs list only the DeficientJobs callback acts: the job id of its summary is
			// used to look up a local Document and open that document's signing screen.
			deficientJobsAdapter.setDeficientWorktypesOnTouchListener(new DeficientWorktypesOnTouchListner() {
				@Override
				public void onItemClickListener(DeficientJobs deficientJobs) {
					finishActionMode();

					NavActivity activity = (NavActivity) getActivity();
					Bundle args = new Bundle();
					args.putLong(NewDocumentActivity.CLIENT_FACILITY, clientFacilityId);
					args.putSerializable(NewDocumentActivity.SELECTED_PATIENT, deficientJobs.getJobSummary()
						.getPatient());
					args.putLong("deficient_worktype", worktypeId);

					final Document document = DependencyInjectionDelegate.getDataAccessComponent().documentManager()
						.getDocumentWithFFTId(deficientJobs.getJobSummary().getJobId());

					// When no document matches the job id, the click does nothing.
					if (document != null)
						activity.displaySignDocumentScreen(document, true, true, false);
				}

				@Override
				public void onItemClickListener(DeficientVisits deficientVisits) {

				}

				@Override
				public void onItemClickListener(WorktypeDeficiency worktypeDeficient) {

				}
			});

			recyclerView1.setAdapter(deficientVisitsAdapter);
			recyclerView2.setAdapter(deficientJobsAdapter);
		}

		return fragmantView;
	}

	@Override
	public void onPause() {
		super.onPause();
		// Dismissing here keeps a spinner from staying on screen while a loader is still running
		// after the fragment leaves the foreground.
		if (null != loadingDialog1 && loadingDialog1.isShowing())
			loadingDialog1.dismiss();

		if (null != loadingDialog2 && loadingDialog2.isShowing())
			loadingDialog2.dismiss();

		finishActionMode();
	}

	@Override
	public void onResume() {
		super.onResume();
		NavActivity activity = (NavActivity) getActivity();
		activity.hideSoftKeyboard();
		activity.setTitleString(getString(R.string.title_deficiencies));
		// Every resume reloads both lists from the server and shows both dialogs.
		refreshDocumentsList(true, true);
	}

	@Override
	public void finishActionMode() {
	}

	//-----------------------------------------------------------------------------------------------------------------
	// UTILITY METHODS
	//-----------------------------------------------------------------------------------------------------------------

	/**
	 * Refreshes the list by updating the current list from local/server as per flag passed.
	 *
	 * @param refresh  boolean flag to hold information which decides whether data is to be refreshed from server or
	 *                 local.
	 * @param animated boolean flag to decide whether loading dialogs are shown while the lists are loaded.
	 */
	private void refreshDocumentsList(boolean refresh, boolean animated) {
		// Returns early when the fragment is not attached, since getActivity and getString below
		// need a host.
		if (!isAdded())
			return;

		finishActionMode();
		// Must be set before the loaders are constructed, because each loader copies this field
		// into its serverRefresh field at construction.
		this.refresh = refresh;
		if (animated) {
			loadingDialog1 = new ProgressDialog(getActivity());
			loadingDialog1.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			loadingDialog1.setIndeterminate(true);
			loadingDialog1.setMessage(getString(R.string.loading_def_visits));
			loadingDialog1.show();

			loadingDialog2 = new ProgressDialog(getActivity());
			loadingDialog2.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			loadingDialog2.setIndeterminate(true);
			loadingDialog2.setMessage(getString(R.string.loading_def_documents));
			loadingDialog2.show();

		}

		// Both loaders run in parallel on the shared thread pool rather than the default serial
		// executor, so neither list waits for the other; each gets the facility id as params[0]
		// and the worktype id as params[1].
		new DeficientVisitsLoader().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, clientFacilityId, worktypeId);
		new DeficientJobsLoader().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, clientFacilityId, worktypeId);
		// Resetting here does not affect the two loaders just created, which already hold their
		// own copy of the flag.
		this.refresh = false;


	}


	/**
	 * A async task to to load deficient documents of a deficient worktype and populate in recyclerview.
	 */
	private class DeficientJobsLoader extends AsyncTask<Long, Void, List<DeficientJobs>> {

		/**
		 * Copied from the outer refresh field when the task object is created, so doInBackground
		 * sees the value in force at start, not the reset that follows.
		 */
		private final boolean serverRefresh = refresh;

		@Override
		protected List<DeficientJobs> doInBackground(Long... params) {

			Thread.currentThread().setName(DeficientJobsLoader.class.getSimpleName());
			boolean isServerRefresh = serverRefresh;

			logger.debug("Calling GetDeficientDocumentListTask with:" + params[0] + "," + params[1]);

			List<DeficientJobs> deficientJobs;
			// Jobs are queried only with no worktype selected or when the worktype reports items
			// to sign; for example a toSignCount of 0 skips the manager call and an empty list is
			// shown.
			if (params.length > 0 && (worktypeDeficiency == null || worktypeDeficiency.getToSignCount() > 0))
				deficientJobs = documentManager.getDeficientJobs(isServerRefresh, params[0], params[1]);
			else
				deficientJobs = new ArrayList<DeficientJobs>();

			return deficientJobs;
		}

		@Override
		protected void onPostExecute(List<DeficientJobs> documentList) {
			// The fragment may be detached by the time the background work ends; touching views or
			// resources then would fail, so the result is dropped.
			if (!isAdded())
				return;

			logger.info("Documents which are Deficient: " + documentList);

			if (loadingDialog2 != null && loadingDialog2.isShowing()) {
				loadingDialog2.dismiss();
			}

			deficientJobsAdapter.setDocuments(documentList);

			// Only a non-empty result changes the label; an empty one leaves it as it was.
			if (documentList.size() > 0)
				fragmantView.findViewById(R.id.deficient_documents_list_view_label).setVisibility(View.VISIBLE);
		}
	}

	/**
	 * A async task to to load deficient visits of a deficient worktype and populate in recyclerview.
	 */
	private class DeficientVisitsLoader extends AsyncTask<Long, Void, List<DeficientVisits>> {

		private Long offset = -1L, total = -1L;
		private final boolean serverRefresh = refresh;

		private DeficientVisitsLoader() {
		}

		@Override
		protected List<DeficientVisits> doInBackground(Long... params) {
			Thread.currentThread().setName(DeficientVisitsLoader.class.getSimpleName());
			boolean isServerRefresh = serverRefresh;
			Long offset = params[0];
			Long limit = params[1];

			logger.debug("Calling GetDeficientVisitListTask with:" + params[0] + "," + params[1]);

			List<DeficientVisits> deficientVisitList;
			// Visits are queried only with no worktype selected or when the worktype has items to
			// dictate; a toDictateCount of 0 yields an empty list without calling the manager.
			if (params.length > 0 && (worktypeDeficiency == null || worktypeDeficiency.getToDictateCount() > 0))
				deficientVisitList = documentManager.getDeficientVisits(isServerRefresh, params[0], params[1]);
			else
				deficientVisitList = new ArrayList<DeficientVisits>();

			return deficientVisitList;
		}

		@Override
		protected void onPostExecute(List<DeficientVisits> deficientVisits) {
			if (!isAdded())
				return;

			logger.info("Visit documents which are Deficient: " + deficientVisits);

			if (loadingDialog1 != null && loadingDialog1.isShowing()) {
				loadingDialog1.dismiss();
			}

			deficientVisitsAdapter.setDocuments(deficientVisits);

			// As with the jobs label, an empty result leaves the visits label unchanged.
			if (deficientVisits.size() > 0)
				fragmantView.findViewById(R.id.deficient_visits_list_view_label).setVisibility(View.VISIBLE);
		}
	}
}
