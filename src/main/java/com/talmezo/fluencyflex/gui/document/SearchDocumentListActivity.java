/*
 * Shows historical documents that match the search criteria from the launching intent, lets the
 * user narrow them by client facility and by typed text, and downloads a tapped one for read-only
 * viewing. Loading waits for the client facility list: LoadClientFacilitiesTask calls
 * refreshDocumentsList, which resolves the stored facility and starts LoadDocumentsTask. That task
 * fetches pages of 150 into the static documents list, and scrolling to the bottom requests the
 * next page. Text filtering works in memory on a copy of that list. Tapping a row runs
 * DownloadDocumentTask, whose getJob builds a local Document and writes its files before
 * SignDocumentActivity opens.
 */
package com.talmezo.fluencyflex.gui.document;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.MenuItemCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.talmezo.fluencyflex.DependencyInjectionDelegate;
import com.talmezo.fluencyflex.R;
import com.talmezo.fluencyflex.beans.ClientFacility;
import com.talmezo.fluencyflex.beans.DateRange;
import com.talmezo.fluencyflex.beans.Document;
import com.talmezo.fluencyflex.beans.HistoricalDocument;
import com.talmezo.fluencyflex.beans.Patient;
import com.talmezo.fluencyflex.beans.User;
import com.talmezo.fluencyflex.beans.UserSetting;
import com.talmezo.fluencyflex.beans.Worktype;
import com.talmezo.fluencyflex.data_access.ClientFacilitiesManager;
import com.talmezo.fluencyflex.data_access.DocumentManager;
import com.talmezo.fluencyflex.data_access.DocumentUpdater;
import com.talmezo.fluencyflex.data_access.HistoricalDocumentsManager;
import com.talmezo.fluencyflex.data_access.LoginManager;
import com.talmezo.fluencyflex.data_access.PreferenceManager;
import com.talmezo.fluencyflex.data_access.WorktypesManager;
import com.talmezo.fluencyflex.data_access.internal.InternalDependencyInjectionDelegate;
import com.talmezo.fluencyflex.data_access.internal.web_services.beans.GetJobResponse;
import com.talmezo.fluencyflex.document_data.DocumentDataFileType;
import com.talmezo.fluencyflex.document_data.DocumentDataOutputStream;
import com.talmezo.fluencyflex.gui.HandleBackgroundingActivity;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SearchDocumentListActivity extends HandleBackgroundingActivity {

    /**
     * Keys of the intent extras read in onCreate. Missing int extras become -1 there, and missing
     * serializable extras become null.
     */
    public static final String DOCUMENT_ID = "document_id";
    public static final String PATIENT = "patient";
    public static final String AUTHORID = "authorid";
    public static final String ACOUNT_NUMBER = "account_number";
    public static final String CLIENT_FACILITY = "client_facility";
    public static final String WORKTYPE = "worktype";
    public static final String DATE_RANGE = "date_range";

    private static final Logger logger = LoggerFactory.getLogger(SearchDocumentListActivity.class.getSimpleName());
    /**
     * Job id and author id filters. Each is -1 when its extra is absent, and LoadDocumentsTask
     * turns -1 into null before querying.
     */
    private Integer jobId;
    private Integer authorId;
    /**
     * Stays empty rather than null when no account number extra is given.
     */
    private String accountNumber = "";
    private DateRange dateRange = null;
    private ClientFacility clientFacility;
    private Worktype worktype;
    private Patient patient;
    private boolean refresh = false;

    @Inject
    DocumentManager documentManager;

    @Inject
    ClientFacilitiesManager clientFacilitiesManager;

    @Inject
    WorktypesManager worktypeManager;

    @Inject
    HistoricalDocumentsManager documentsManager;

    @Inject
    PreferenceManager preferenceManager;

    /**
     * Results accumulated across pages. Being static, it is shared by every instance of this
     * activity in the process. It is volatile because LoadDocumentsTask assigns it on a pool
     * thread while the UI thread reads it. The code replaces the reference with a new list each
     * time instead of changing the list in place.
     */
    private static volatile List<HistoricalDocument> documents;
    private RecyclerView recyclerView;
    private SwipeRefreshLayout swipeRefreshLayout;
    @BindView(R.id.documents_list_cf_header) Toolbar toolbar;
    private TextView clientFacilityTextView;
    private Button filterButton;

    private List<ClientFacility> clientFacilities;
    public SearchHistoricalDocumentListAdapter searchHistoricalDocumentListAdapter;

    private List<Worktype> worktypes;
    /**
     * Position of the current choice in the facility dialog. 0 is the all-locations entry, and
     * element k of clientFacilities sits at k + 1.
     */
    private int currentCFIndex;

    private HistoricalDocument selectedDocument;
    /**
     * Set while a next-page load runs, so that repeated scroll events start no overlapping loads.
     * Cleared at the start of LoadDocumentsTask.onPostExecute.
     */
    private Boolean updating = false;

    private SearchView searchView;

    private MenuItem searchMenuItem;
    private User currentUser = DependencyInjectionDelegate.getDataAccessComponent().
            loginManager().getCurrentUser();
    /**
     * Start index of the next page to request. It grows by 150 per page and is reset to 0 on every
     * full reload.
     */
    private int offset = 0;
    /**
     * A single progress dialog that showSpinner and hideSpinner reuse for every loading step. It
     * is dismissed in onDestroy.
     */
    ProgressDialog loadingDialog;
    /**
     * Set when a fetch leaves the accumulated list empty. While it is set, the offset does not
     * advance and LoadDocumentsTask skips the manager call. A full reload in refreshDocumentsList
     * clears it.
     */
    private boolean stopMovingNext = false;

    LoginManager loginManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DependencyInjectionDelegate.getGuiComponent().inject(this);
        setContentView(R.layout.fragment_search_historical_document_list);
        ButterKnife.bind(this);
        // -1 is the value LoadDocumentsTask treats as no job id or author filter.
        jobId = getIntent().getIntExtra(DOCUMENT_ID, -1);
        patient = (Patient) getIntent().getSerializableExtra(PATIENT);
        authorId = getIntent().getIntExtra(AUTHORID, -1);
        if (getIntent().getStringExtra(ACOUNT_NUMBER) != null) {
            accountNumber = getIntent().getStringExtra(ACOUNT_NUMBER);
        }
        clientFacility = (ClientFacility) getIntent().getSerializableExtra(CLIENT_FACILITY);
        worktype = (Worktype) getIntent().getSerializableExtra(WORKTYPE);
        dateRange = (DateRange) getIntent().getSerializableExtra(DATE_RANGE);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.documents_list_swipe_refresh);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The layout's own indicator is cleared at once. Progress shows instead in the
                // spinner dialog that refreshDocumentsList opens.
                swipeRefreshLayout.setRefreshing(false);
                refreshDocumentsList(true, true);
            }
        });
        Toolbar toolbar = (Toolbar) findViewById(R.id.documents_list_cf_header);
        clientFacilityTextView = (TextView) toolbar.findViewById(R.id.documents_list_cf_name_text_view);
        clientFacilityTextView.setText("");
        filterButton = (Button) toolbar.findViewById(R.id.documents_list_filter_cf_button);
        filterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showClientFacilityList();
            }
        });
        // Stays disabled until LoadClientFacilitiesTask fills clientFacilities, which
        // showClientFacilityList iterates.
        filterButton.setEnabled(false);
        recyclerView = (RecyclerView) findViewById(R.id.documents_list_view);
        recyclerView.setHasFixedSize(true);
        recyclerView.setVisibility(View.VISIBLE);
        this.toolbar.setVisibility(View.VISIBLE);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);

        // Scroll-driven paging. The listener fires on scroll changes anywhere in the view tree, so
        // it checks the list positions on each call.
        recyclerView.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                if (recyclerView != null) {
                    if (recyclerView.getChildAt(0) != null) {
                        int lastvisibleitemposition = layoutManager.getChildCount();
                        int numItems = layoutManager.getItemCount();

                        // The end is reached when the visible child count plus the first visible
                        // position covers every item, and only once at least one full page of 150
                        // is loaded. Example: 150 items, first visible 141, 9 children gives 9 +
                        // 141 = 150, which is >= 150.
                        if (lastvisibleitemposition + layoutManager.findFirstVisibleItemPosition() >= numItems&&numItems>=150) {
                            logger.debug("scroll reached ends");
                            logger.debug("layout params:"+recyclerView.canScrollVertically(1)+","+stopMovingNext);
                            // canScrollVertically(1) being false confirms the bottom edge.
                            // updating blocks a second request until the current load posts its
                            // result.
                            if (!recyclerView.canScrollVertically(1) && !updating) {
                                updating = true;
                                // reached the end of the list, load the next page
                                showSpinner(getString(R.string.string_loading));
                                // With stopMovingNext set, the same offset is sent again and
                                // LoadDocumentsTask skips the fetch.
                                if (!stopMovingNext) {
                                    offset += 150;
                                }
                                // Arguments follow the positional order that doInBackground
                                // unpacks: patient, job id, facility id or null for all, author
                                // id, account number. The final true makes it fetch rather than
                                // return the cached list.
                                new LoadDocumentsTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, patient, jobId, clientFacility != null ? Integer.valueOf(clientFacility.getClientFacilityId().intValue()) : null, authorId,accountNumber,true);
                            }

                        }
                    } else {
                        logger.debug("no bottom yet");
                    }
                }
            }
        });
        // A tap downloads the document and opens it. A long click does nothing.
        searchHistoricalDocumentListAdapter.setDocumentListOnTouchListener(new HistoricalDocumentListOnTouchListener() {
            @Override
            public void documentClicked(HistoricalDocument document) {
                logger.debug("onDocument clicked");
                new DownloadDocumentTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, document);
            }
            @Override
            public void documentLongClicked(HistoricalDocument document) {
            }
        });

        recyclerView.setAdapter(searchHistoricalDocumentListAdapter);
        recyclerView.setOnScrollListener(new CFHeaderScrollListener(
                toolbar, swipeRefreshLayout));
        // Documents are not loaded here. This task's onPostExecute starts the first load once the
        // facilities are known.
        new LoadClientFacilitiesTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

        // The search view is built in code and installed below as the action view of the inflated
        // search item.
        searchView = new SearchView(getSupportActionBar().getThemedContext());
        searchView.setGravity(Gravity.FILL_HORIZONTAL);
        searchView.setSubmitButtonEnabled(false);
        searchView.setImeOptions(EditorInfo.IME_ACTION_DONE);
        String docSearchHint = getString(R.string.document_searchbar_hint);

        String docUIStyleName = preferenceManager.getPatientUIStyleName();

        // The literal word Subject in the hint is replaced by the style name from the preference
        // manager.
        docSearchHint = docSearchHint.replaceAll("Subject", docUIStyleName);

        searchView.setQueryHint(docSearchHint);
        getMenuInflater().inflate(R.menu.search_historical_document, menu);
        searchMenuItem = menu.findItem(R.id.document_search);
        if(searchMenuItem!=null) {
            searchMenuItem.setVisible(true);
        }
        MenuItem filterMenuItem = menu.findItem(R.id.search_history);
         // The search_history item of the same menu is hidden on this screen.
         filterMenuItem.setVisible(false);
        MenuItemCompat.setShowAsAction(searchMenuItem, MenuItemCompat.SHOW_AS_ACTION_ALWAYS);
        MenuItemCompat.setActionView(searchMenuItem, searchView);

        // Returning false keeps SearchView's default close handling.
        searchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                return false;
            }
        });

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Submitting adds nothing, because filtering already runs on every text change.
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                logger.debug("onquery text change:" + newText);
                // The text is lowercased here because filter compares it with startsWith against
                // lowercased fields.
                filterDocumentsForText(newText.toLowerCase());
                return true;
            }
        });
        return true;
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back sends result code 1012 with the launching intent to the caller and finishes. Other
        // keys get the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            setResult(1012, this.getIntent());
            finish();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Keeps each document whose patient last name, first name or MRN, or whose document OID,
     * starts with q. Fields are compared in lower case, so q must already be lowercased. Null
     * fields count as empty, so a document without a patient can match only on its OID.
     */
    private List<HistoricalDocument> filter(List<HistoricalDocument> models, String q) {

        final List<HistoricalDocument> filteredModelList = new ArrayList<>();
        for (HistoricalDocument model : models) {
            String document_oid = model.getDocumentOID();
            if (document_oid == null) {
                document_oid = "";
            }
            String mrn = "";
            String lastname = "";
            String firstname = "";
            if (model.getPatient() != null) {
                Patient patient = model.getPatient();
                lastname = patient.getLastName();
                if (lastname == null) {
                    lastname = "";
                }

                firstname = patient.getFirstName();
                if (firstname == null) {
                    firstname = "";
                }
                // The MRN is matched without leading zeros. For example, 000123 becomes 123, so
                // typing 12 matches but 00 does not, and 000 becomes 0.
                mrn = patient.getMrn();
                if(mrn!=null) {
                    // strip leading zeros but keep a single "0"
                    mrn = mrn.replaceFirst("^0+(?!$)", "");
                } else {
                    mrn = "";
                }
            }

            // "".startsWith(q) is true only for an empty q, so an empty search keeps every
            // document.
            if (lastname.toLowerCase().startsWith(q) || firstname.toLowerCase().startsWith(q) ||
                    mrn.toLowerCase().startsWith(q) || "".toLowerCase().startsWith(q) ||
                    document_oid.toLowerCase().startsWith(q)) {
                filteredModelList.add(model);
            }

        }
        return filteredModelList;
    }
    /**
     * Filters a snapshot of the static list, so a replacement by LoadDocumentsTask during the pass
     * does not affect it. Nothing happens until documents exists. The adapter then shows only the
     * matches, while documents itself stays unfiltered.
     */
    private void filterDocumentsForText(String q) {

        if (documents != null) {
            final List<HistoricalDocument> filteredModelList = filter(new ArrayList<>(documents), q);

            logger.debug("filterDocumentsForText:" + new ArrayList<>(documents));
            logger.debug("filterDocumentsForText:" + new ArrayList<>(documents).size());
            searchHistoricalDocumentListAdapter.setHistoricalDocuments(filteredModelList);
        }
    }

    /**
     * Called on a background thread from DownloadDocumentTask. Returns null when the job service
     * gives no response. Otherwise it creates a local document for the logged-in physician under
     * the activity's current client facility, not the historical document's. It copies the
     * response fields in through a DocumentUpdater, reloads the document from the database, and
     * writes its body and formatted content to Downloaded files.
     */
    private Document getJob(String historicalJobId, Worktype worktype, Patient patient) {
        GetJobResponse getJobResponse =
                InternalDependencyInjectionDelegate.getInternalDataAccessComponent().getJobService()
                .invokeGetJob(historicalJobId);
        if (getJobResponse != null) {
            DocumentUpdater updater = DependencyInjectionDelegate.getDataAccessComponent()
                    .documentUpdater();
            String updaterLocalDocumentID = documentManager.createDocument(
                    loginManager.getCurrentUser().getLoggedInPhysician(), clientFacility,
                    loginManager.getCurrentUser().getLoggedInPhysician(), worktype, patient, false,
                    null, null, getJobResponse.getAdtPhysician(), null, new Date(), null, false,
                    false, false, false, false, null, null).getLocalDocumentId();
            logger.debug("Local document id:" + updaterLocalDocumentID);
            // prepare binds the updater to the new local document and must come before the
            // setters. updateDocument then saves them all in one call.
            updater.prepare(updaterLocalDocumentID);

            updater.setDocumentId(historicalJobId);
            // Links the local copy to the server job id and flags it as historical.
            updater.setIsHistoricalDocument(true);

            updater.setJobVersion(getJobResponse.getJobVersion());
            updater.setAudioLength(getJobResponse.getAudioLength());
            updater.setAdtDataItem(getJobResponse.getAdtDataItem());
            updater.setAdtPhysician(getJobResponse.getAdtPhysician());
            updater.setCc(getJobResponse.getCc());
            updater.setNoteText(getJobResponse.getNoteText());
            updater.setPurchaserDepartment(getJobResponse.getDepartment());
            updater.setPurchaserLocation(getJobResponse.getLocation());
            documentManager.updateDocument(updater);

            //get document from db
            Document historicalDocument = documentManager.getDocument(updaterLocalDocumentID);
            logger.debug("document downloaded:"+historicalDocument);
            // Files are written only when the document reads back from the database. Otherwise
            // getJob returns null.
            if(historicalDocument!=null) {
                User currentUser = DependencyInjectionDelegate.getDataAccessComponent()
                                .loginManager()
                                .getCurrentUser();
                UserSetting fesrSetting = null;
                fesrSetting = currentUser.getSettings().get("CanUseFESR");
                // The FESR flag is set only when the setting value is true in any letter case and
                // the job has body text. It uses its own prepare and update pair.
                if(fesrSetting!=null && fesrSetting.getValue().equalsIgnoreCase("true")){
                    if (getJobResponse.getBodyText().length() > 0) {
                        updater.prepare(updaterLocalDocumentID);
                        updater.setFesrDocument(true);
                        documentManager.updateDocument(updater);
                    }
                }
                if (getJobResponse.getBodyText().length() > 0) {
                    // The body text is stored as UTF-8 in the document's Downloaded CDA file. A
                    // null stream skips the write.
                    DocumentDataOutputStream documentDataOutputStream =
                            DependencyInjectionDelegate.getDocumentDataComponent()
                                    .cdaFileHelper()
                                    .getCDADataOutputStream(
                                            historicalDocument,
                                            DocumentDataFileType.Downloaded);
                    if (documentDataOutputStream != null) {
                        documentDataOutputStream.write(getJobResponse
                               .getBodyText()
                               .getBytes(Charset.forName("UTF-8")));
                        documentDataOutputStream.flush();
                        documentDataOutputStream.close();
                    }
                }
                UserSetting formatDocForEsignSetting = null;

                formatDocForEsignSetting =
                        currentUser
                                .getSettings()
                                .get("AllowViewFormattedDocForEsign");
                // Boolean.parseBoolean accepts true in any letter case and treats anything else,
                // null included, as false.
                if (formatDocForEsignSetting != null && Boolean.parseBoolean(
                        formatDocForEsignSetting.getValue())) {
                    byte[] formattedDocJobText = null;
                    try {
                        // Any failure of the formatted-document call is logged and leaves the
                        // bytes null. No PDF file is then written, but the download still
                        // completes.
                        formattedDocJobText =
                                InternalDependencyInjectionDelegate.getInternalDataAccessComponent()
                                        .getFormattedDocumentService()
                                        .invokeGetFormattedDocument(historicalDocument.getDocumentId());
                    } catch (Exception e) {
                        logger.error("Format document exception", e);
                    }
                    if (formattedDocJobText != null) {
                        String jobTextToString = new String(formattedDocJobText);
                        // A response that is exactly one asterisk is replaced by a single zero
                        // byte before it is written.
                        if (jobTextToString.equals("*")) {
                            formattedDocJobText = new byte[1];
                        }
                        // The bytes go to the document's Downloaded PDF file. A null stream skips
                        // the write.
                        DocumentDataOutputStream docDataOutputStream =
                                DependencyInjectionDelegate
                                        .getDocumentDataComponent()
                                        .pdfFileHelper()
                                        .getPDFDataOutputStream(
                                                historicalDocument,
                                                DocumentDataFileType.Downloaded);
                        if (docDataOutputStream != null) {
                            docDataOutputStream.write(formattedDocJobText);
                            docDataOutputStream.flush();
                            docDataOutputStream.close();
                        }
                    }
                }

            }
            return historicalDocument;
        }
        return null;
    }




    /**
     * Downloads a tapped document off the UI thread with the spinner shown, then opens it in
     * SignDocumentActivity. If several documents are passed, only the last result stays in
     * downloadedDocument; the click handler passes one.
     */
    private class DownloadDocumentTask
            extends AsyncTask<HistoricalDocument, Void, String> {
        Document downloadedDocument;

        @Override
        protected String doInBackground(HistoricalDocument... params) {
            for (HistoricalDocument historicalDocument : params) {
                logger.debug("getting historical document text for:" +
                        historicalDocument.getDocumentOID()+","+historicalDocument.getDocumentWorkType());
                downloadedDocument = getJob(historicalDocument.getDocumentOID(),
                        historicalDocument.getDocumentWorkType(),historicalDocument.getPatient());

            }
            return "";
        }

        @Override
        protected void onPreExecute() {
            //start the progress dialog
            showSpinner(getString(R.string.downloading_doc));
        }

        @Override
        protected void onPostExecute(String result) {
            // Skips all UI work if the activity was destroyed during the download.
            if(isActivityDestroyed(SearchDocumentListActivity.this)) {

                return;
            }
            Bundle bundle = new Bundle();
            bundle.putSerializable("historicalDocument", downloadedDocument);
            hideSpinner();
            // When getJob returned null, the spinner closes and nothing opens.
            if(downloadedDocument!=null) {
                logger.debug("selected document local id:" + downloadedDocument.getLocalDocumentId());
                logger.debug("getting the document again:" + documentManager.getDocument(downloadedDocument.getLocalDocumentId()));
                Intent documentReviewerIntent =
                        new Intent(SearchDocumentListActivity.this, SignDocumentActivity.class);
                documentReviewerIntent.putExtra(SignDocumentActivity.DOCUMENT_ID, downloadedDocument.getLocalDocumentId());
                // The viewer opens read-only: signing and rejecting are off and the document is
                // flagged historical. The request code 1012 matches the result code onKeyDown
                // sends.
                documentReviewerIntent.putExtra(SignDocumentActivity.CAN_SIGN,false);
                documentReviewerIntent.putExtra(SignDocumentActivity.CAN_REJECT,false);
                documentReviewerIntent.putExtra(SignDocumentActivity.IS_REJECT,false);
                documentReviewerIntent.putExtra(SignDocumentActivity.IS_HISTORICAL_DOCUMENT,true);
                startActivityForResult(documentReviewerIntent,
                        1012);
            }
        }

    }

    /**
     * Fetches one page of search results, appends it to the static documents list, then shows the
     * list with duplicates removed. Parameters are positional, in the order doInBackground reads
     * them.
     */
    private class LoadDocumentsTask extends AsyncTask<Object, Void, List<HistoricalDocument>> {

        @Override
        protected void onPostExecute(List<HistoricalDocument> result) {
            // Cleared first on every completion, so the scroll listener can request another page.
            updating = false;
            if(isActivityDestroyed(SearchDocumentListActivity.this)) {

                return;
            }
            logger.info("Search documents list : " + String.valueOf(documents));
            hideSpinner();
            // Works on the static list that doInBackground already replaced. Duplicates, as judged
            // by HistoricalDocument's equals and hashCode, are removed through a HashSet. The
            // resulting order is the set's iteration order, not the fetch order.
            Set<HistoricalDocument> historicalDocumentHashSet = new HashSet<>(documents);
            documents = new ArrayList<>(historicalDocumentHashSet);


            searchHistoricalDocumentListAdapter.setHistoricalDocuments(documents);
        }

        @Override
        protected List<HistoricalDocument> doInBackground(Object... params) {
            Patient patient = (Patient) params[0];
            Integer documentId = (Integer) params[1];
            Integer clientFacilityId = (Integer) params[2];
            Integer authorId = (Integer) params[3];
            String accountNum = null;
            if(params[4]!=null) {
                accountNum = (String) params[4];
            }
            // With refresh false, the current list is returned without a fetch.
            boolean refresh = (boolean) params[5];

            //an author id of -1 means no author was given
            if (authorId == -1) {
                authorId = null;
            }

            if (documentId == -1) {
                documentId = null;
            }
            Thread.currentThread().setName(LoadDocumentsTask.class.getSimpleName());
            if (documents == null) {
                documents = new ArrayList<>();
            }
            if (!refresh) {
                return documents;
            } else {

                // Offset 0 means a first page, so earlier results are dropped before fetching.
                // Later pages are appended.
                if(offset==0) {
                    documents = new ArrayList<>();
                }
            }
            logger.debug("stopMovingNext:"+stopMovingNext);
            logger.debug("offset:"+offset);
            // Pages of 150 are requested starting at offset. A null response leaves the list
            // unchanged. The merged list is built apart and assigned in one step, so the UI thread
            // never sees a half-merged list.
            if (!stopMovingNext) {
                List<HistoricalDocument> newDocuments = documentsManager.getHistoricalDocuments
                        (patient, documentId, clientFacilityId, authorId, accountNum, worktype, dateRange,offset,150);
                if (newDocuments != null) {
                    List<HistoricalDocument> merged = new ArrayList<>(documents);
                    merged.addAll(newDocuments);
                    documents = merged;
                }
            }
            // Paging stops only when the list is still empty after the fetch. A later empty page
            // leaves the flag clear.
            if (documents != null && documents.size() == 0) {
                stopMovingNext = true;
            }


            return documents;
        }
    }

    /**
     * Fetches the client facility list in the background. It then enables the filter button and
     * starts the first full load, so clientFacilities is set before refreshDocumentsList walks it.
     */
    private class LoadClientFacilitiesTask extends AsyncTask<Void, Void, List<ClientFacility>> {

        @Override
        protected List<ClientFacility> doInBackground(Void... params) {
            Thread.currentThread().setName(LoadClientFacilitiesTask.class.getSimpleName());
            return clientFacilitiesManager.getClientFacilities(false);
        }


        @Override
        protected void onPreExecute() {
            showSpinner("Loading client facilities");
        }


        @Override
        protected void onPostExecute(List<ClientFacility> result) {
            if(isActivityDestroyed(SearchDocumentListActivity.this)) {

                return;
            }
            hideSpinner();
            clientFacilities = result;
            filterButton.setEnabled(true);
            refreshDocumentsList(true, true);
        }
    }

    @Override
    public void onDestroy() {
        // dismiss removes the dialog window, which hideSpinner only hides.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        super.onDestroy();
    }

    /**
     * Hides the dialog but keeps it for showSpinner to reuse.
     */
    private void hideSpinner() {
        if(loadingDialog!=null) {
            loadingDialog.hide();
        }
    }

    /**
     * With reloadPage true, it clears the results and paging state, shows the spinner and starts
     * LoadDocumentsTask from offset 0. With false, it only updates the facility label and index.
     * The facility id stored in preferences picks the filter: 0 means all locations, and any other
     * id needs clientFacilities to be loaded.
     */
    private void refreshDocumentsList(boolean reloadPage, boolean forReload) {
        refresh = reloadPage;
        if(reloadPage) {
            showSpinner(getString(R.string.string_loading));
            documents = new ArrayList<>();
            stopMovingNext = false;
            offset = 0;
        }
        long currentCFIdForDocumentHistory = preferenceManager.getCurrentCFForDocumentHistory();

        if (currentCFIdForDocumentHistory != 0) {
            // i starts at 1 because entry 0 of the facility dialog is all locations. For example,
            // a stored id that matches the third facility gives index 3. If no facility matches,
            // the label, index and clientFacility keep their old values.
            int i = 1;
            for (ClientFacility cf : clientFacilities) {
                if (cf.getClientFacilityId().equals(currentCFIdForDocumentHistory)) {
                    clientFacilityTextView.setText(cf.getName());
                    currentCFIndex = i;
                    clientFacility = cf;
                    break;
                }
                i += 1;
            }
        } else {
            // clientFacility is not changed here. The dialog sets it to null before choosing all
            // locations.
            clientFacilityTextView.setText(getString(R.string.cf_all_location_label));
            currentCFIndex = 0;
        }
        if (reloadPage) {
            offset = 0;
            // A failure to start the task is logged, and the screen keeps the cleared list.
            try {
                new LoadDocumentsTask().executeOnExecutor(
                         AsyncTask.THREAD_POOL_EXECUTOR, patient, jobId,
                          clientFacility != null ? Integer.valueOf(clientFacility.getClientFacilityId().intValue()) : null,
                          authorId,accountNumber,true);
            }
            catch(Exception e){
                logger.error("refresh error",e);
            }
        }
    }

    /**
     * A facility id of -1 means all locations: the field becomes null and the stored preference is
     * left unchanged. Any other id is saved as the history facility.
     */
    private void setClientFacility(ClientFacility clientFacility) {
        logger.debug("setting client facility:"+clientFacility);
        this.clientFacility = clientFacility;
        if (this.clientFacility.getClientFacilityId() != -1) {
            this.clientFacility = clientFacility;
            preferenceManager.setCurrentCFForDocumentHistory(this.clientFacility.getClientFacilityId());

        } else {
            this.clientFacility = null;
        }
    }

    /**
     * Shows a single-choice list with all locations first and each facility after it, preselecting
     * currentCFIndex. A choice is stored in preferences and the full reload reads it back. That is
     * how clientFacility gets set when a specific facility is chosen.
     */
    private void showClientFacilityList() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        List<String> clientFacilityNames = new ArrayList<>();
        clientFacilityNames.add(getString(R.string.cf_all_location_label));
        for (ClientFacility clientFacility : clientFacilities) {
            clientFacilityNames.add(clientFacility.getName());
        }
        builder.setSingleChoiceItems(clientFacilityNames
                .toArray(new String[clientFacilityNames.size()]), currentCFIndex, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                currentCFIndex = which;
                if (which == 0) {
                    SearchDocumentListActivity.this.clientFacility = null;
                    preferenceManager.setCurrentCFForDocumentHistory(0L);
                    clientFacilityTextView.setText(getString(R.string.cf_all_location_label));
                } else {
                    // which - 1 maps the dialog position back into clientFacilities, because of
                    // the leading all-locations entry.
                    ClientFacility clientFacility = clientFacilities.get(which - 1);
                    preferenceManager.setCurrentCFForDocumentHistory(clientFacility.getClientFacilityId());
                    clientFacilityTextView.setText(clientFacility.getName());
                }
                dialog.dismiss();
                refreshDocumentsList(true, true);
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Does nothing once the activity is finishing. Otherwise it reuses the single dialog, changing
     * only its message, to which three dots are appended.
     */
    private void showSpinner(String message) {
        if (isFinishing()) {
            return;
        }

        if(loadingDialog==null) {
            loadingDialog = new ProgressDialog(this);
        }
        loadingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        loadingDialog.setIndeterminate(true);
        loadingDialog.setMessage(message + "...");
        loadingDialog.show();

    }
}
