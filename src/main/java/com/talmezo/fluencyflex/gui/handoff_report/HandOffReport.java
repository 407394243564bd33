/*
 * A fragment that shows handoff reports for a chosen location (client facility), worktype and
 * date. On start it loads the client facilities in the background and keeps only those whose
 * handoff report status is true; picking one, or having just one, loads that facility's worktypes
 * into the second spinner, sorted by the user's sort setting. Choosing a worktype, or changing the
 * date once both spinners are set, runs HandoffReportLoadTask, which fetches and Base64-decodes
 * every report version and pages them in a ViewPager with a circle indicator. If no report comes
 * back, the error text is shown instead. The selections, worktypesToUse and addendum are fields
 * shared between the spinner and date listeners and the background tasks.
 */
package com.talmezo.fluencyflex.gui.handoff_report;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.AssetManager;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.pdf.PdfRenderer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.util.Base64;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.trello.rxlifecycle.android.FragmentEvent;

import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;
import com.github.barteksc.pdfviewer.listener.OnPageChangeListener;
import com.google.common.io.ByteStreams;
import com.talmezo.fluencyflex.DependencyInjectionDelegate;
import com.talmezo.fluencyflex.R;
import com.talmezo.fluencyflex.beans.ClientFacility;
import com.talmezo.fluencyflex.beans.UserSetting;
import com.talmezo.fluencyflex.beans.Worktype;
import com.talmezo.fluencyflex.beans.WorktypeDisplayOption;
import com.talmezo.fluencyflex.data_access.ClientFacilitiesManager;
import com.talmezo.fluencyflex.data_access.LoginManager;
import com.talmezo.fluencyflex.data_access.WorktypesManager;
import com.talmezo.fluencyflex.data_access.internal.InternalDependencyInjectionDelegate;
import com.talmezo.fluencyflex.data_access.internal.web_services.beans.HandoffReportListRequest;
import com.talmezo.fluencyflex.data_access.internal.web_services.beans.HandoffReportListResponse;
import com.talmezo.fluencyflex.gui.BaseFragment;

import com.trello.rxlifecycle.LifecycleProvider;
import com.trello.rxlifecycle.LifecycleTransformer;

import rx.Observable;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import me.relex.circleindicator.CircleIndicator;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HandOffReport extends BaseFragment implements OnPageChangeListener, OnLoadCompleteListener, LifecycleProvider<FragmentEvent> {

    private static final Logger logger = LoggerFactory.getLogger(HandOffReport.class.getSimpleName());
    PDFView pdfView;
    String pdfFileName;
    MyScroll pdfScrollView;
    private ScaleGestureDetector scaleGestureDetector;
    private Matrix matrix = new Matrix();
    String pdfName = "hand_off_sample_olcard.pdf";
    PdfRenderer renderer;
    private View fragmantView;
    private Spinner clientFacilitySpinner;
    private Spinner worktypeSpinner;
    List<Worktype> worktypesToUse;
    private int currentPage = 1;
    private int totolPageCount = 1;
    private boolean bottomOrTopReached = false;
    private Date selectedDate;
    private ClientFacility selectedClientFacility;
    private Worktype selectedWorktype;
    private TextView datePicker;
    private TextView errorHandOffReport;
    /**
     * Holds the date shown in the picker; onDateSet changes only year, month and day, so
     * selectedDate keeps the time of day from when the fragment was created.
     */
    final Calendar calendar = Calendar.getInstance();
    /**
     * Same order as the array given to ClientFacilityAdapter, so a spinner position is also an
     * index into this list.
     */
    private List<ClientFacility> clientFacilitiesToUse = new ArrayList<>();
    ClientFacilitiesManager clientFacilitiesManager;
    WorktypesManager worktypesManager;
    /**
     * getBestDateTimePattern reorders the abbreviated month, day and year for the device locale.
     */
    private SimpleDateFormat toUIDateFormatDate = new SimpleDateFormat(DateFormat.getBestDateTimePattern(Locale.getDefault(), "MMM dd, yyyy"));
    private ViewPager viewPager;
    private CircleIndicator indicator;
    private byte[] version3;
    private byte[] version2;
    private byte[] version1;
    private byte[] version0;
    /**
     * Set by a field initializer at construction, before onCreate runs injection.
     */
    LoginManager loginManager = DependencyInjectionDelegate.getDataAccessComponent().loginManager();
    ImageView imageView;
    private PdfRenderer.Page currentPageObj;
    /**
     * Decoded report bytes, version 0 first; written by doInBackground on a worker thread and read
     * by onPostExecute on the UI thread.
     */
    private List<byte[]> addendum;
    /**
     * Created on first use and reused by every later load.
     */
    private ProgressDialog loadingDialog;

    public HandOffReport() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        // Runs before onCreateView, which then sets clientFacilitiesManager again from the
        // data-access component, so that later value is the one used.
        DependencyInjectionDelegate.getGuiComponent().inject(this);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated once and reused when the fragment's view is recreated, so the
        // lookups and listeners below are applied again to the same widgets.
        if (fragmantView == null){
            fragmantView = inflater.inflate(R.layout.pdf_viewer, container, false);
        }
        clientFacilitiesManager = DependencyInjectionDelegate.getDataAccessComponent().clientFacilityManager();
        worktypesManager = DependencyInjectionDelegate.getDataAccessComponent().worktypeManager();
        pdfView = (PDFView)fragmantView.findViewById(R.id.pdfView);
        errorHandOffReport = (TextView) fragmantView.findViewById(R.id.errorHandOffReport);
        viewPager = (ViewPager)fragmantView.findViewById(R.id.viewpager);
        indicator = fragmantView.findViewById(R.id.circle_indicator);
        datePicker = (TextView)fragmantView.findViewById(R.id.datePicker);
        // Because calendar is a field, a recreated view shows the last chosen date rather than
        // today.
        datePicker.setText(toUIDateFormatDate.format(calendar.getTime()));
        selectedDate = calendar.getTime();
        final DatePickerDialog.OnDateSetListener date = new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(android.widget.DatePicker view, int year,
                                  int monthOfYear, int dayOfMonth) {
                // monthOfYear is zero-based as the picker gives it, matching Calendar.MONTH.
                calendar.set(Calendar.YEAR, year);
                calendar.set(Calendar.MONTH, monthOfYear);
                calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                if (datePicker != null) {
                    datePicker.setText(toUIDateFormatDate.format(calendar.getTime()));
                    selectedDate = calendar.getTime();
                    // Reloads only when both spinners have a selection; otherwise the date is just
                    // stored and used by the next worktype selection.
                    if (selectedClientFacility != null && selectedWorktype != null) {
                        HandoffReportListRequest handoffReportListRequest = new HandoffReportListRequest(selectedClientFacility.getClientFacilityId(),
                                selectedDate,
                                selectedWorktype.getWorktypeId());
                        new HandoffReportLoadTask().execute(handoffReportListRequest);
                    }
                }
            }

        };
        datePicker.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                // The dialog opens on the date currently held in calendar.
                DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(), android.R.style.Theme_Holo_Light_Dialog, date, calendar
                        .get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                        calendar.get(Calendar.DAY_OF_MONTH));
                datePickerDialog.show();
            }
        });

        clientFacilitySpinner = (Spinner)fragmantView.findViewById(R.id.document_client_facility);
        worktypeSpinner = (Spinner)fragmantView.findViewById(R.id.document_worktype);
        logger.debug("Wortype spinner object:" +worktypeSpinner);
        clientFacilitySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                logger.debug("onitem selected client facility");
                   // Spinner also reports its initial selection after an adapter is set, so
                   // filling the facility spinner starts a worktype load for its first entry.
                   selectedClientFacility = clientFacilitiesToUse.get(position);
                    ClientFacilityAsyncTask clientFacilityAsyncTask = new ClientFacilityAsyncTask();
                    // The thread pool lets this run in parallel rather than queue behind report
                    // loads, which use execute() and so the serial executor.
                    clientFacilityAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, selectedClientFacility);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        worktypeSpinner.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Until a facility is chosen, consuming ACTION_DOWN stops the spinner from opening
                // and shows the prompt instead; other actions, and every touch once a facility is
                // set, pass through.
                if (selectedClientFacility == null) {
                    if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                        new AlertDialog.Builder(getActivity())
                                .setMessage("Please pick a location first.")
                                .setCancelable(false)
                                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                    }
                                }).create().show();
                        return true;
                    }
                }
                return false;
            }
        });
        worktypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Uses the worktype at the chosen position directly, because selectedWorktype is
                // stored only after the task starts; the date listener relies on that stored value
                // for later reloads.
                HandoffReportListRequest handoffReportListRequest = new HandoffReportListRequest(selectedClientFacility.getClientFacilityId(),
                                                                                        selectedDate,
                                                                                        worktypesToUse.get(position).getWorktypeId());
                // execute() uses the serial executor, so report loads run one after another in the
                // order started.
                new HandoffReportLoadTask().execute(handoffReportListRequest);
                selectedWorktype = worktypesToUse.get(position);

            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

       return fragmantView;
    }
    @Override
    public void onStart(){
        super.onStart();
        // Runs on every start, so the facility list is refetched each time the fragment becomes
        // visible.
        setupClientFacilityView();

    }


    /**
     * Fetches the report list for one request, downloads each listed report and shows them as
     * pages, or shows the error text when none is available.
     */
    private class HandoffReportLoadTask extends AsyncTask<HandoffReportListRequest, Void, Void> {
        @Override
        protected Void doInBackground(HandoffReportListRequest... handoffReportListRequests) {
            // A null result leaves the fresh list empty, which onPostExecute turns into the
            // no-report message.
            List<HandoffReportListResponse> handoffReportListResponse = InternalDependencyInjectionDelegate.getInternalDataAccessComponent().getHandoffReportListService().invokeReportList(handoffReportListRequests[0]);
            // Each run starts a fresh list, so reports from an earlier selection are never mixed
            // in, nor shown when this list cannot be had.
            addendum = new ArrayList<>();
            if (handoffReportListResponse != null) {
                try {
                    for (HandoffReportListResponse handoffReportListResponse1 : handoffReportListResponse) {
                        // Each report is fetched separately; an exception from the fetch or from
                        // decoding ends the loop, but reports already added stay in the list.
                        final byte[] data = Base64.decode(InternalDependencyInjectionDelegate.getInternalDataAccessComponent().getHandOffReportRequest().invokeGetHandoffReport(handoffReportListResponse1), Base64.NO_PADDING);
                        // The original report (version 0) is shown first, addenda after it.
                        if (handoffReportListResponse1.getVersion() == 0)
                            addendum.add(0, data);
                        else
                            addendum.add(data);
                    }
                } catch (Exception e) {
                    // Reports decoded before the failure are still shown.
                    logger.error("Error in getting handoff report", e);
                }
            }
            return null;
        }
        @Override
        protected void onPreExecute() {
            showSpinner();
        }
        @Override
        protected void onPostExecute(Void aVoid) {
            // The dialog is hidden before the isAdded check, so it is not left showing when the
            // fragment has gone.
            hideSpinner();
            // A detached fragment has no activity for the adapter, so nothing is updated.
            if (!isAdded()) {
                return;
            }
            // The adapter gets its own list, separate from the addendum field that the next load
            // replaces.
            List<byte[]> reportAddendum = new ArrayList<>();
            if (addendum != null && !addendum.isEmpty()) {
                for (int i = 0; i < addendum.size(); i++) {
                    reportAddendum.add(addendum.get(i));
                }
                enableReportUI();
                // Pages follow the list order, so page 0 is version 0 whenever that version was
                // returned.
                viewPager.setAdapter(new ViewPagerAdapter(getActivity(), reportAddendum));
                indicator.setViewPager(viewPager);
                indicator.setEnabled(true);
                // Each new result set starts on its first page.
                viewPager.setCurrentItem(0);
                viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                    @Override
                    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                    }

                    @Override
                    public void onPageSelected(int position) {
                        // Keeps the indicator drawn above the newly selected page.
                        indicator.bringToFront();
                        indicator.setEnabled(true);
                    }

                    @Override
                    public void onPageScrollStateChanged(int state) {
                    }
                });
            } else {
                displayNoReportMessage();
            }
        }
    }

    /**
     * Used when a load yields no reports: only the error text stays visible.
     */
    private void displayNoReportMessage() {
        errorHandOffReport.setVisibility(View.VISIBLE);
        pdfView.setVisibility(View.GONE);
        indicator.setVisibility(View.GONE);
        viewPager.setVisibility(View.GONE);
    }
    private void enableReportUI(){
        errorHandOffReport.setVisibility(View.GONE);
        pdfView.setVisibility(View.VISIBLE);
        viewPager.setVisibility(View.VISIBLE);
        indicator.setVisibility(View.VISIBLE);
    }
    /**
     * Loads one facility's worktypes in the background, then sorts them by the user's setting and
     * fills the worktype spinner.
     */
    private class ClientFacilityAsyncTask extends AsyncTask<ClientFacility, Void, List<Worktype>> {
        @Override
        protected List<Worktype> doInBackground(ClientFacility... clientFacilities) {
                return worktypesManager.getWorktypes(clientFacilities[0], false);
        }
        @Override
        protected void onPostExecute(List<Worktype> worktypes) {
            if (!isAdded()) {
                return;
            }
            // Sorting works on this copy, not on the list the manager returned.
            worktypesToUse = new ArrayList<>(worktypes);
            logger.debug("worktype to use:" + worktypesToUse.size());
            WorktypeDisplayOption displayOption = WorktypeDisplayOption.NameOnly;
            // Without a "WorkTypeListSortOption" setting the order stays NameOnly.
            UserSetting userSetting = loginManager.getCurrentUser().getSettings().get("WorkTypeListSortOption");
            if (userSetting != null) {
                displayOption = WorktypeDisplayOption.getFromValue(userSetting.getValue());
            }
            final WorktypeDisplayOption finalDisplayOption = displayOption;
            // NumberThenName sorts by worktype number; every other option sorts by its display
            // name ignoring case, so "beta" and "Alpha" become Alpha, beta.
            Collections.sort(worktypesToUse, new Comparator<Worktype>() {
                @Override
                public int compare(Worktype w1, Worktype w2) {
                    switch (finalDisplayOption) {
                        case NumberThenName:
                            return w1.getWorktypeNumber().compareTo(w2.getWorktypeNumber());
                        default:
                            return w1.getDisplayName(finalDisplayOption).compareToIgnoreCase(w2.getDisplayName(finalDisplayOption));
                    }
                }
            });
            // The array keeps the sorted order, so a spinner position indexes worktypesToUse in
            // onItemSelected.
            WorktypeSpinnerAdapter worktypeSpinnerAdapter = new WorktypeSpinnerAdapter(
                    getActivity(),
                    android.R.layout.simple_spinner_item,
                    worktypesToUse.toArray(new Worktype[worktypesToUse.size()]),
                    finalDisplayOption);
            worktypeSpinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            worktypeSpinner.setAdapter(worktypeSpinnerAdapter);

        }
    }
    /**
     * Builds every row from a fresh inflate, ignoring convertView; the dropdown uses a distinct
     * layout for the selected row.
     */
    private class ClientFacilityAdapter extends ArrayAdapter<ClientFacility> {

        public ClientFacilityAdapter(Context context, int textViewResourceId, ClientFacility[] objects) {
            super(context, textViewResourceId, objects);
        }

        private View buildItemView(int position, ViewGroup parent, boolean isDropdown) {
            ClientFacility clientFacility = getItem(position);

            LayoutInflater layoutInflater = getActivity().getLayoutInflater();
            View view = null;
            if (isDropdown) {
                // Compares with the spinner's current selection so the open list marks the chosen
                // facility.
                if (position == clientFacilitySpinner.getSelectedItemPosition()) {
                    view = layoutInflater.inflate(R.layout.spinner_layout_dropdown_textview_selected, parent, false);
                } else {
                    view = layoutInflater.inflate(R.layout.spinner_layout_dropdown_textview, parent, false);
                }
            } else {
                view = layoutInflater.inflate(R.layout.spinner_layout_textview, parent, false);
            }

            TextView textView = (TextView)view.findViewById(R.id.spinner_textView);
            // An entry with id -1 gets a hidden text view in the dropdown, though it still shows
            // by name in the closed spinner.
            if (isDropdown && clientFacility.getClientFacilityId().longValue() == -1L) {
                textView.setVisibility(View.GONE);
            } else {
                textView.setText(clientFacility.getName());
                textView.setTextColor(Color.parseColor("#0088FF"));
                textView.setGravity(Gravity.CENTER);
            }
            return view;
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            return buildItemView(position, parent, true);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return buildItemView(position, parent, false);
        }
    }

    /**
     * Runs on the thread pool, not the serial executor used for report loads.
     */
    private void setupClientFacilityView() {
        ClientFacilitiesLoadTask clientFacilitiesLoadTask = new ClientFacilitiesLoadTask();
        clientFacilitiesLoadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }

    /**
     * Loads the facility list and keeps only facilities with handoff reports enabled, then fills
     * the facility spinner or hides the report views.
     */
    private class ClientFacilitiesLoadTask extends AsyncTask<Void, Void, List<ClientFacility>> {

        @Override
        protected List<ClientFacility> doInBackground(Void... params) {
            logger.debug("ClientFacilityAsyncTask");
            return clientFacilitiesManager.getClientFacilities(false);
        }

        @Override
        protected void onPostExecute(List<ClientFacility> clientFacilitys) {
            if (!isAdded()) {
                return;
            }
            if (clientFacilitys != null) {
                logger.debug("Client facility list:" + clientFacilitys.size());
                // Cleared first so repeated onStart calls do not add duplicates.
                clientFacilitiesToUse.clear();
                for (ClientFacility clientFacility:clientFacilitys) {
                    if (clientFacility.getHandoffReportStatus()) {
                        clientFacilitiesToUse.add(clientFacility);
                    }
                }
                // With exactly one facility there is nothing to choose, so its worktypes are
                // loaded straight away.
                if (clientFacilitiesToUse.size() == 1 ) {
                    selectedClientFacility = clientFacilitiesToUse.get(0);
                    ClientFacilityAsyncTask clientFacilityAsyncTask = new ClientFacilityAsyncTask();
                    clientFacilityAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, selectedClientFacility);
                }

                // With no usable facility the report view and spinner are hidden, but the empty
                // adapter is still set.
                if (clientFacilitiesToUse.isEmpty()) {
                    pdfView.setVisibility(View.GONE);
                    clientFacilitySpinner.setVisibility(View.GONE);
                }
                ClientFacilityAdapter clientFacilityAdapter = new ClientFacilityAdapter(
                        getActivity(),
                        android.R.layout.simple_spinner_item,
                        clientFacilitiesToUse.toArray(new ClientFacility[clientFacilitiesToUse.size()])
                );
                clientFacilityAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                clientFacilitySpinner.setAdapter(clientFacilityAdapter);
            } else {
                logger.debug("Clientfacility list is null");
                pdfView.setVisibility(View.GONE);
                clientFacilitySpinner.setVisibility(View.GONE);

            }
        }
    }


    /**
     * Cancelable, so the back key closes the dialog; the running task is not stopped by that.
     */
    private void showSpinner() {
        if (loadingDialog == null) {
            loadingDialog = new ProgressDialog(getActivity());
        }
        loadingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        loadingDialog.setIndeterminate(true);
        loadingDialog.setMessage("Loading...");
        loadingDialog.setCancelable(true);
        loadingDialog.show();
    }

    /**
     * Only hides the shared dialog, so showSpinner can show it again for the next load.
     */
    private void hideSpinner() {
        if (loadingDialog != null) {
            loadingDialog.hide();
        }
    }
    /**
     * Overwrites cacheFile with the asset's bytes; the nested finally blocks close the input
     * stream even when opening or writing the output fails.
     */
    private void copyToCacheFile(String assetFile, File cacheFile)
            throws IOException {
        InputStream inputStream = this.getContext().getAssets().open(
                assetFile, AssetManager.ACCESS_BUFFER);
        try {
            FileOutputStream outputStream = new FileOutputStream(cacheFile, false);
            try {
                ByteStreams.copy(inputStream, outputStream);
            } finally {
                outputStream.close();
            }
        } finally {
            inputStream.close();
        }
    }

    @Override
    public void loadComplete(int nbPages) {

    }

    @Override
    public void onPageChanged(int page, int pageCount) {

    }

    public Observable<FragmentEvent> lifecycle() {
        return null;
    }

    public <T> LifecycleTransformer<T> bindUntilEvent(FragmentEvent event) {
        return null;
    }

    public <T> LifecycleTransformer<T> bindToLifecycle() {
        return null;
    }

    /**
     * Works like ClientFacilityAdapter but shows worktype names and hides dropdown entries whose
     * worktype number is -1.
     */
    private class WorktypeSpinnerAdapter extends ArrayAdapter<Worktype> {

        public WorktypeSpinnerAdapter(Context context, int resource, Worktype[] objects, WorktypeDisplayOption displayOption) {
            super(context, resource, objects);
        }

        private View buildItemView(int position, ViewGroup parent, boolean isDropdown) {
            Worktype worktype = getItem(position);

            LayoutInflater layoutInflater = getActivity().getLayoutInflater();
            View view = null;
            if (isDropdown) {
                if (position == worktypeSpinner.getSelectedItemPosition()) {
                    view = layoutInflater.inflate(R.layout.spinner_layout_dropdown_textview_selected, parent, false);
                } else {
                    view = layoutInflater.inflate(R.layout.spinner_layout_dropdown_textview, parent, false);
                }
            } else {
                view = layoutInflater.inflate(R.layout.spinner_layout_textview, parent, false);
            }

            TextView textView = (TextView)view.findViewById(R.id.spinner_textView);
            // Colour and centring are set before the -1 check, so hidden and shown rows share
            // them.
            textView.setTextColor(Color.parseColor("#0088FF"));
            textView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
            if (isDropdown && worktype.getWorktypeNumber().longValue() == -1L) {
                textView.setVisibility(View.GONE);
            } else {
                textView.setText(worktype.getWorktypeName());
            }
            return view;
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            return buildItemView(position, parent, true);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return buildItemView(position, parent, false);
        }
    }
}
