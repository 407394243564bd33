/*
 * Shows the sent documents list, with a facility filter and a live text search. onStart shows a
 * spinner and loads the facilities that can create jobs on the thread pool. When they arrive, the
 * filter button is enabled and refreshDocumentsList reads the stored facility id and runs
 * SentDocumentsLoadTask for one facility or for all. That task keeps the unfiltered result in
 * sentDocuments, which the search reads, and hands it to the adapter, which keeps only sent states
 * and groups them under headings. Draft and pending-signature broadcasts, received only between
 * onResume and onPause, trigger a delayed reload, and the picker dialog saves its choice to
 * preferences before reloading.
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

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.MenuItemCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.talmezo.fluencyflex.DependencyInjectionDelegate;
import com.talmezo.fluencyflex.R;
import com.talmezo.fluencyflex.beans.ClientFacility;
import com.talmezo.fluencyflex.beans.Document;
import com.talmezo.fluencyflex.beans.JobWorkflowState;
import com.talmezo.fluencyflex.beans.Patient;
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

public class SentFragment extends BaseFragment {
	private static final Logger logger = LoggerFactory.getLogger(SentFragment.class.getSimpleName());

	private TextView clientFacilityTextView;
	private Button filterButton;
	/**
	 * Position in the picker dialog: 0 is all locations and n is clientFacilities.get(n - 1).
	 */
	private int currentCFIndex;
	private RecyclerView recyclerView;
	private ProgressDialog loadingDialog;
	private SwipeRefreshLayout swipeRefreshLayout;

	@Inject SentListAdapter sentListAdapter;
	@Inject PreferenceManager preferenceManager;
	@Inject ClientFacilitiesManager clientFacilitiesManager;
	@Inject DocumentManager documentManager;

	/**
	 * Null until ClientFacilitiesLoadTask delivers. filterButton stays disabled until then, so
	 * showClientFacilityList is not reached before the load finishes.
	 */
	private List<ClientFacility> clientFacilities;
	/**
	 * Unfiltered result of the last document load, written from the background thread in
	 * doInBackground. The search copies from it, so clearing the query restores the full list.
	 */
	private List<Document> sentDocuments;
	private SearchView searchView;

	private class ClientFacilitiesLoadTask extends AsyncTask<Void, Void, List<ClientFacility>> {

		@Override
		protected List<ClientFacility> doInBackground(Void... params) {
			Thread.currentThread().setName(ClientFacilitiesLoadTask.class.getSimpleName());
			return clientFacilitiesManager.getCreateJobEnabledClientFacilities();
		}

		@Override
		protected void onPostExecute(List<ClientFacility> clientFacilities) {
			// Runs on the UI thread. Passing false keeps the spinner from loadClientFacilities on
			// screen until SentDocumentsLoadTask dismisses it.
			SentFragment.this.clientFacilities = clientFacilities;
			filterButton.setEnabled(true);
			refreshDocumentsList(false);
		}
	}

	private class SentDocumentsLoadTask extends AsyncTask<ClientFacility, Void, List<Document>> {

		@Override
		protected List<Document> doInBackground(ClientFacility... clientFacilities) {
			Thread.currentThread().setName(SentDocumentsLoadTask.class.getSimpleName());
			// An empty varargs array means the caller passed no facility, which is how
			// refreshDocumentsList asks for all locations.
			if (clientFacilities.length == 0) // Get for all client facilities
			{
				sentDocuments = documentManager.getSentDocumentListForAllClientFacilities();
			} else {
				sentDocuments = documentManager.getSentDocumentList(Arrays.asList(clientFacilities));
			}
			return sentDocuments;
		}

		@Override
		protected void onPostExecute(List<Document> documents) {
			// Once detached, getActivity() may be null, so only the spinner is dismissed and
			// neither the adapter nor the activity count is touched.
			if (!isAdded())
			{
				if (loadingDialog != null) {
					loadingDialog.dismiss();
				}
				return;
			}
			logger.info("Sent document list:"+documents);
			if (loadingDialog != null) {
				loadingDialog.dismiss();
			}
			// The count given to the activity is the size of the loaded list, taken before the
			// adapter drops documents in non-sent states.
			sentListAdapter.setDocuments(documents);
			((NavActivity) getActivity()).setSentCount(documents.size());
		}
	}

	/**
	 * True while a delayed refresh is pending. Broadcasts arriving in that window are dropped, so
	 * a burst of updates causes one reload.
	 */
	private Boolean updating = false;
	private BroadcastReceiver listUpdatedReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			logger.debug("Received notification that the list was updated");
			synchronized (updating) {
				if (updating) {
					return;
				}
				updating = true;
			}
			// Posting to the main looper lets refreshDocumentsList touch views. The 500 ms delay
			// merges broadcasts arriving close together into a single reload.
			Handler handler = new Handler(Looper.getMainLooper()); // Run on UI thread
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					refreshDocumentsList(true);
					synchronized (updating) {
						// Cleared only after the refresh has started, so a broadcast received
						// afterwards schedules a new one.
						updating = false;
					}
				}
			}, 500);
		}
	};

	/**
	 * Keeps documents where any field starts with the query. Fields are lowercased here, and the
	 * query is lowercased by the caller. An empty query matches every document. When sentDocuments
	 * is null or empty, the adapter is left unchanged.
	 */
	private void filterDocumentsForText(String query) {
		if (sentDocuments != null && sentDocuments.size() != 0) {
			List<Document> searchDocuments = new ArrayList<>(sentDocuments);
			List<Document> filteredDocuments = new ArrayList<>();
			for (Document document : searchDocuments) {
				String documentId = document.getDocumentId();
				if (documentId == null) documentId = "";

				String patientLastName = "";
				String patientFirstName = "";
				String mrn = "";
				String visitNumber = document.getVisit() != null ? document.getVisit().getVisitNumber() : "";
				// Strips leading zeros but keeps a final digit, so "00042" becomes "42" and "000"
				// becomes "0". Typing "42" therefore finds visit 00042. The MRN is treated the
				// same way.
				visitNumber = visitNumber != null ? visitNumber.replaceFirst("^0+(?!$)", "") : "";
				if (document.getPatient() != null) {
					Patient patient = document.getPatient();
					patientLastName = patient.getLastName();
					if (patientLastName == null) patientLastName = "";
					patientFirstName = patient.getFirstName();
					if (patientFirstName == null) patientFirstName = "";
					mrn = patient.getMrn();
					mrn = mrn != null ? mrn.replaceFirst("^0+(?!$)", "") : "";
				}
				// Null fields were replaced with "" above, so these calls cannot throw.
				if (patientLastName.toLowerCase().startsWith(query)
						|| patientFirstName.toLowerCase().startsWith(query)
						|| mrn.toLowerCase().startsWith(query)
						|| visitNumber.toLowerCase().startsWith(query)
						|| documentId.toLowerCase().startsWith(query)) {
					filteredDocuments.add(document);
				}
			}
			sentListAdapter.setDocuments(filteredDocuments);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Fields must be injected before onCreateView and onStart use the adapter and managers.
		DependencyInjectionDelegate.getGuiComponent().inject(this);

		// Without this, onCreateOptionsMenu is never called and no search box appears.
		setHasOptionsMenu(true);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);

		// While the drawer is open, no search view is added, and the list is reset to its
		// unfiltered contents.
		if (((NavActivity) getActivity()).isDrawerOpen()){
			filterDocumentsForText("");
			return;
		}

		// Create Search view
		searchView = new SearchView(((NavActivity) getActivity()).getSupportActionBar().getThemedContext());
		searchView.setGravity(Gravity.FILL_HORIZONTAL);
		searchView.setSubmitButtonEnabled(false);
		searchView.setImeOptions(EditorInfo.IME_ACTION_DONE);
		String queryHint = getString(R.string.document_searchbar_hint);
		// Replaces the word "Subject" in the hint with the patient naming style from preferences.
		queryHint = queryHint.replaceAll("Subject", preferenceManager.getPatientUIStyleName());
		searchView.setQueryHint(queryHint);
		inflater.inflate(R.menu.menu_document_search, menu);
		MenuItem searchItem = menu.findItem(R.id.document_search);
		MenuItemCompat.setShowAsAction(searchItem, MenuItem.SHOW_AS_ACTION_ALWAYS);
		MenuItemCompat.setActionView(searchItem, searchView);

		searchView.setOnCloseListener(new SearchView.OnCloseListener() {
			@Override
			public boolean onClose() {
				// Returning false leaves the default close handling of SearchView in place.
				return false;
			}
		});

		searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
			@Override
			public boolean onQueryTextSubmit(String query) {
				((NavActivity) getActivity()).hideSoftKeyboard();
				// Submit only hides the keyboard, because filtering already happens on every
				// keystroke in onQueryTextChange.
				return true;
			}
			@Override
			public boolean onQueryTextChange(String newText) {
				String query = newText.toLowerCase();
				filterDocumentsForText(query);
				return true;
			}
		});
    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_document_list, container, false);

		swipeRefreshLayout = (SwipeRefreshLayout)view.findViewById(R.id.documents_list_swipe_refresh);
		swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() { // is called when the user performs a swipe to refresh gesture.
				// The swipe indicator is stopped at once; the ProgressDialog opened by
				// refreshDocumentsList(true) shows progress instead.
				swipeRefreshLayout.setRefreshing(false);
				refreshDocumentsList(true);
			}
		});

		Toolbar cfHeader = (Toolbar) view.findViewById(R.id.documents_list_cf_header);
		clientFacilityTextView = (TextView) cfHeader.findViewById(R.id.documents_list_cf_name_text_view);
		clientFacilityTextView.setText("");
		filterButton = (Button) cfHeader.findViewById(R.id.documents_list_filter_cf_button);
		filterButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showClientFacilityList();
			}
		});
		// Enabled by ClientFacilitiesLoadTask once clientFacilities is set.
		filterButton.setEnabled(false);
		
		recyclerView = (RecyclerView) view.findViewById(R.id.documents_list_view);
		recyclerView.setHasFixedSize(true);

		// use a linear layout manager
		LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
		layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		recyclerView.setLayoutManager(layoutManager);

		sentListAdapter.setDocumentListOnTouchListener(new DocumentListOnTouchListener() {
			@Override
			public void documentClicked(Document document) {
				NavActivity navActivity = (NavActivity) getActivity();
				// Routes by workflow state. SENTTOTX opens dictation, SIGNED and SENTTOHIM open
				// signing, and REJECTED opens signing with the last flag true. Any other state,
				// such as SENTTORECOG, does nothing on click.
				if (document.getJobWorkflowState() == JobWorkflowState.SENTTOTX) {
					navActivity.displayDictationScreen(document, false, true);
				}
				else if (document.getJobWorkflowState() == JobWorkflowState.SIGNED || document.getJobWorkflowState() == JobWorkflowState.SENTTOHIM)
				{
					navActivity.displaySignDocumentScreen(document, false, false, false);
				}
				else if (document.getJobWorkflowState() == JobWorkflowState.REJECTED)
				{
					navActivity.displaySignDocumentScreen(document, false, false, true);
				}
			}

			@Override
			public void documentLongClicked(final Document document) {
				// Opens the new-document screen prefilled with this job's facility, its patient,
				// the patient's first visit and, when ADT items exist, the job itself. An ADT
				// fetch is always requested.
				NavActivity navActivity = (NavActivity) getActivity();
				Bundle fragmentArgs = new Bundle();
				fragmentArgs.putLong(NewDocumentActivity.CLIENT_FACILITY, document.getClientFacility().getClientFacilityId());

				if (document.getPatient() != null) {
					fragmentArgs.putSerializable(NewDocumentActivity.SELECTED_PATIENT, document.getPatient());
				}

				if (document.getPatient() != null && document.getPatient().getVisits() != null && document.getPatient().getVisits().size() > 0) {
					fragmentArgs.putSerializable(NewDocumentActivity.SELECTED_VISIT, document.getPatient().getVisits().get(0));
				}

				if (document.getAdtDataItems() != null) {
					fragmentArgs.putSerializable(NewDocumentActivity.SENT_JOB, document);
				}

				fragmentArgs.putBoolean(NewDocumentActivity.NEED_ADT_FETCH, true);
				navActivity.displayNewDocumentScreen(fragmentArgs);
			}
		});

		recyclerView.setAdapter(sentListAdapter);
		recyclerView.setOnScrollListener(new CFHeaderScrollListener(cfHeader, swipeRefreshLayout));

		return view;
	}

	@Override
	public void onPause() {
		super.onPause();
		// Pairs with the registration in onResume, so broadcasts are received only while the
		// fragment is resumed.
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(listUpdatedReceiver);
	}

	@Override
	public void onResume() {
		super.onResume();
		NavActivity navActivity = (NavActivity) getActivity();
		navActivity.hideSoftKeyboard();
		navActivity.setTitleString(getString(R.string.title_sent));
		IntentFilter intentFilter = new IntentFilter();
		// Listens to draft and pending-signature updates, since moves out of those lists can add
		// sent documents.
		intentFilter.addAction(DocumentManager.DRAFT_LIST_UPDATE_ACTION);
		intentFilter.addAction(DocumentManager.PENDING_SIGNATURE_LIST_UPDATE_ACTION);
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(listUpdatedReceiver, intentFilter);
	}

	@Override
	public void onStart() {
		super.onStart();
		logger.debug("Starting");
		// Runs on every start, and the facility load then reloads the documents, so returning to
		// the screen always refreshes.
		loadClientFacilities();
	}

	private void loadClientFacilities() {
		// The old dialog is dismissed before the field is overwritten; otherwise it would stay on
		// screen with no reference to close it.
		if (loadingDialog != null) {
			loadingDialog.dismiss();
		}
		loadingDialog = new ProgressDialog(getActivity());
		loadingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		loadingDialog.setIndeterminate(true);
		loadingDialog.setMessage(getString(R.string.string_loading));
		loadingDialog.show();

		// THREAD_POOL_EXECUTOR lets this run alongside other tasks instead of queuing on the
		// serial default executor.
		new ClientFacilitiesLoadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * A stored id of 0, or one that matches no loaded facility, means all locations. While the
	 * facilities are not loaded yet, no load is started, the header text is left as it was and the
	 * spinner is dismissed.
	 */
	private void refreshDocumentsList(boolean showDialog) {
		// getActivity() and getString() need an attached fragment.
		if (!isAdded())
			return;

		if (showDialog) {
			if (loadingDialog != null) {
				loadingDialog.dismiss();
			}
			loadingDialog = new ProgressDialog(getActivity());
			loadingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			loadingDialog.setIndeterminate(true);
			loadingDialog.setMessage(getString(R.string.string_loading));
			loadingDialog.show();
		}

		long clientFacilityId = preferenceManager.getCurrentCFForSent();
		if (clientFacilityId != 0) {
			// Starts at 1 because slot 0 of the picker is all locations. For example, a match on
			// the third facility sets currentCFIndex to 3.
			int clientIndex = 1;
			if (clientFacilities != null) {
				for (ClientFacility clientFacility : clientFacilities) {
					if (clientFacility.getClientFacilityId().equals(clientFacilityId)) {
						clientFacilityTextView.setText(clientFacility.getName());
						currentCFIndex = clientIndex;
						new SentDocumentsLoadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, clientFacility);
						return;
					}
					clientIndex++;
				}
			} else {
				// Facilities not loaded yet: nothing loads and the spinner is taken down;
				// ClientFacilitiesLoadTask refreshes the list once they arrive.
				if (loadingDialog != null) {
					loadingDialog.dismiss();
				}
				return;
			}
		}
		// All locations, also when the saved facility is no longer among the loaded ones.
		clientFacilityTextView.setText(getString(R.string.cf_all_location_label));
		currentCFIndex = 0;
		// No arguments, so doInBackground takes its all-facilities branch.
		new SentDocumentsLoadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	private void showClientFacilityList() {
		// Lists all locations first, then facility names in clientFacilities order, so dialog
		// index i maps to clientFacilities.get(i - 1). currentCFIndex selects the current choice.
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		List <String> clientNames = new ArrayList<>();
		clientNames.add(getString(R.string.cf_all_location_label));
		for (ClientFacility cf : clientFacilities) {
			clientNames.add(cf.getName());
		}
		builder.setSingleChoiceItems(clientNames.toArray(new String[clientNames.size()]), currentCFIndex, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int index) {
				currentCFIndex = index;
				if (index == 0) {
					// A stored 0 means all locations, matching the check in refreshDocumentsList.
					preferenceManager.setCurrentCFForSent(0L);
					clientFacilityTextView.setText(getString(R.string.cf_all_location_label));
				}
				else {
					ClientFacility cf = clientFacilities.get(index - 1);
					preferenceManager.setCurrentCFForSent(cf.getClientFacilityId());
					clientFacilityTextView.setText(cf.getName());
				}
				dialog.dismiss();
				// Reloads with a spinner; refreshDocumentsList sets the header text again from the
				// saved id.
				refreshDocumentsList(true);
			}
		});

		AlertDialog alertDialog = builder.create();
		alertDialog.show();
	}
}
