/*
 * Shows a search form for historical documents and hands the chosen criteria to
 * SearchDocumentListActivity. On start it loads the client facilities in the background and
 * restores the last search from a JSON string kept in preferences. Choosing a facility, stored or
 * first, starts a second background load of that facility's worktypes, and only when that load
 * returns are the worktype and date range spinners filled. The fields clientFacility, worktype and
 * dateRangeSelected are shared state: the restore step and the spinner listeners write them, and
 * startSearch reads them. A search starts from the menu item or from the keyboard search action,
 * opens the list activity and saves the request so the next onStart can restore it.
 */
package com.talmezo.fluencyflex.gui.document;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.common.reflect.TypeToken;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.talmezo.fluencyflex.DependencyInjectionDelegate;
import com.talmezo.fluencyflex.R;
import com.talmezo.fluencyflex.beans.ClientFacility;
import com.talmezo.fluencyflex.beans.DateRange;
import com.talmezo.fluencyflex.beans.DateRangeType;
import com.talmezo.fluencyflex.beans.HistoricalDocument;
import com.talmezo.fluencyflex.beans.HistoricalDocumentSearchRequest;
import com.talmezo.fluencyflex.beans.Patient;
import com.talmezo.fluencyflex.beans.User;
import com.talmezo.fluencyflex.beans.UserSetting;
import com.talmezo.fluencyflex.beans.Worktype;
import com.talmezo.fluencyflex.beans.WorktypeDisplayOption;
import com.talmezo.fluencyflex.data_access.ClientFacilitiesManager;
import com.talmezo.fluencyflex.data_access.DocumentManager;
import com.talmezo.fluencyflex.data_access.HistoricalDocumentsManager;
import com.talmezo.fluencyflex.data_access.LoginManager;
import com.talmezo.fluencyflex.data_access.PreferenceManager;
import com.talmezo.fluencyflex.data_access.WorktypesManager;
import com.talmezo.fluencyflex.data_access.local_storage.PHIIncludeExclusionStrategy;
import com.talmezo.fluencyflex.gui.BaseFragment;
import com.talmezo.fluencyflex.gui.common.ItemLongClickableSpinner;
import com.talmezo.fluencyflex.gui.navigation.NavActivity;

import java.lang.reflect.Type;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SearchHistoricalDocumentFragment extends BaseFragment {

    /**
     * The logger is named by the class's simple name, not its full package name.
     */
    private static final Logger logger = LoggerFactory.getLogger(SearchHistoricalDocumentFragment.class.getSimpleName());
    /**
     * Static, so it belongs to the class rather than to each fragment instance.
     */
    private static List<HistoricalDocument> documents;
    private SearchView searchView;
    private SwipeRefreshLayout swipeRefreshLayout;
    private TextView clientFacilityTextView;
    private HistoricalDocument selectedDocument;
    /**
     * The facility in use; null means none is chosen. The worktype touch guard, the favourite
     * worktype logic and startSearch all read it.
     */
    private ClientFacility clientFacility;
    /**
     * Null stands for the placeholder "no worktype" entry, so the search carries no worktype.
     */
    private Worktype worktype;
    /**
     * When a facility returns more than one worktype, WorktypeLoadTask matches this id against the
     * loaded list to pick the selection.
     */
    private Integer worktypeId;
    private Button filterButton;
    ProgressDialog loadingDialog;
    private List<Worktype> worktypes;
    private int currentCFIndex;
    /**
     * The date range sent with the search. It is restored in onStart and replaced whenever the
     * date range spinner selection changes.
     */
    private DateRange dateRangeSelected;
    private boolean refresh = false;
    private Boolean updating = false;
    private int offset = 0;
    /**
     * Starts empty, and ClientFacilitiesLoadTask only fetches while it is empty, so later onStart
     * calls reuse the list already loaded.
     */
    private List<ClientFacility> clientFacilities = new ArrayList<>();
    /**
     * Read once, when the fragment is constructed, from the login manager of the data access
     * component.
     */
    private User currentUser = DependencyInjectionDelegate.getDataAccessComponent().loginManager().getCurrentUser();
    private boolean stopMovingNext = false;
    /**
     * The one patient identifier field now visible. It is set to the last name field in
     * onCreateView, and the radio listener and onResume hide it before showing a different field.
     */
    private EditText activeAdtTextView = null;
    /**
     * Built in onActivityCreated with a medium date and short time in the device locale, and used
     * to describe the selected date range.
     */
    private DateFormat dateFormat;
    Locale locale;

    /**
     * The fields marked BindView are filled by ButterKnife.bind in onCreateView, so they are null
     * before that call.
     */
    @BindView(R.id.document_date_range_pickerview)
    Spinner documentDateRange;

    @BindView(R.id.document_date_range_desc_label)
    TextView dateRangeDescription;

    @BindView(R.id.document_client_facility)
    Spinner documentClientFacility;

    @BindView(R.id.document_worktype)
    ItemLongClickableSpinner worktypeSpinner;

    @BindView(R.id.document_account_number)
    EditText accountNumberTextView;

    @BindView(R.id.document_id)
    EditText documentIdTextView;

    @BindView(R.id.document_mrn)
    EditText mrnTextView;

    @BindView(R.id.document_firstname)
    EditText documentFirstName;

    @BindView(R.id.document_lastname)
    EditText documentLastName;

    @BindView(R.id.adt_search_radio)
    RadioGroup adtRadioGroup;

    @BindView(R.id.search_historical_document_form)
    ScrollView formScrollView;

    MenuItem searchMenuItem;

    /**
     * The fields marked Inject are filled by the injection call in onCreate.
     */
    @Inject
    HistoricalDocumentsManager documentsManager;

    @Inject
    DocumentManager documentManager;

    @Inject
    ClientFacilitiesManager clientFacilitiesManager;

    @Inject
    PreferenceManager preferenceManager;

    @Inject
    WorktypesManager worktypeManager;

    @Inject
    LoginManager loginManager;


    /**
     * Injection has to happen here, before onStart reads preferenceManager and
     * clientFacilitiesManager.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DependencyInjectionDelegate.getGuiComponent().inject(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Without this call onCreateOptionsMenu is never called, and neither the search item nor
        // the keyboard search listeners get wired.
        setHasOptionsMenu(true);
        // The locale comes from the current resource configuration, so the date description
        // follows the device language.
        locale = getResources().getConfiguration().locale;
        dateFormat = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT, locale);
        dateFormat.setTimeZone(TimeZone.getDefault());
    }

    /**
     * Ignores the request code, result code and data, and asks the host, cast to NavActivity, to
     * show the search screen again with an empty Bundle, which rebuilds the form that startSearch
     * hid.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        logger.debug("onActivityResult:" + requestCode);
        ((NavActivity) getActivity()).displaySearchDocuments(new Bundle());
    }

    /**
     * Besides the menu, this wires the keyboard search action of all five text fields to
     * startSearch. It relies on the bound views, which onCreateView has already set before
     * onActivityCreated turns the options menu on.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        super.onCreateOptionsMenu(menu, menuInflater);
        menuInflater.inflate(R.menu.search_historical_document, menu);
        MenuItem searchItem = menu.findItem(R.id.search_history);
        // Returning true marks the menu click as handled.
        searchItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                startSearch();
                return true;
            }
        });
        // Only IME_ACTION_SEARCH starts a search. Returning false leaves the event marked as not
        // handled, so the default editor action handling still runs.
        accountNumberTextView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    startSearch();
                }
                return false;
            }
        });

        mrnTextView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    startSearch();
                }
                return false;
            }
        });

        documentFirstName.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    startSearch();
                }
                return false;
            }
        });

        documentIdTextView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    startSearch();
                }
                return false;
            }
        });

        documentLastName.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    startSearch();
                }
                return false;
            }
        });
    }

    /**
     * Inflates the form, binds the views and attaches the listeners for the spinners and the radio
     * group. The spinners stay empty until the load tasks give them adapters.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.search_historical_document_form, container, false);

        ButterKnife.bind(this, view);

        documentClientFacility.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The item can be the placeholder facility with id -1, which setClientFacility
                // turns into null.
                ClientFacility clientFacility = (ClientFacility) documentClientFacility.getAdapter().getItem(position);
                setClientFacility(clientFacility);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // This default has to be non-null, because the radio listener and onResume call equals and
        // setVisibility on it.
        activeAdtTextView = documentLastName;

        // A fallback lookup, so the listener below is never attached to a null group.
        if(adtRadioGroup == null)
            adtRadioGroup = (RadioGroup) view.findViewById(R.id.adt_search_radio);
        // Swaps the visible identifier field: it hides the previous field, shows the one for the
        // checked button, records it and opens the keyboard on it. For example, moving from last
        // name to MRN sets last name to GONE and MRN to VISIBLE, and activeAdtTextView becomes the
        // MRN field.
        adtRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.radio_first_name:
                        activeAdtTextView.setVisibility(View.GONE);
                        documentFirstName.setVisibility(View.VISIBLE);
                        activeAdtTextView = documentFirstName;
                        break;
                    case R.id.radio_acct_num:
                        activeAdtTextView.setVisibility(View.GONE);
                        accountNumberTextView.setVisibility(View.VISIBLE);
                        activeAdtTextView = accountNumberTextView;
                        break;
                    case R.id.radio_last_name:
                        // When last name is already the active field, the hide is skipped so the
                        // field does not flicker before being shown again.
                        if (!activeAdtTextView.equals(documentLastName))
                            activeAdtTextView.setVisibility(View.GONE);
                        documentLastName.setVisibility(View.VISIBLE);
                        activeAdtTextView = documentLastName;
                        break;
                    case R.id.radio_mrn:
                        activeAdtTextView.setVisibility(View.GONE);
                        mrnTextView.setVisibility(View.VISIBLE);
                        activeAdtTextView = mrnTextView;
                        break;
                }
                // Runs for every change, including an unknown id that matches no case; the
                // keyboard then opens on whichever field was already active.
                showKeyboard(activeAdtTextView);

            }
        });

        // Until a facility is chosen, the first ACTION_DOWN on the worktype spinner shows a "pick
        // a location" dialog, and returning true consumes the touch so the empty dropdown does not
        // open. In every other case false lets the spinner handle the touch as usual.
        worktypeSpinner.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (clientFacility == null && event.getAction() == MotionEvent.ACTION_DOWN) {
                    new AlertDialog.Builder(getActivity())
                            .setMessage(getString(R.string.string_pick_location_first))
                            .setCancelable(false)
                            .setPositiveButton(getString(R.string.string_ok), new DialogInterface.OnClickListener() {
                                // The empty handler only gives the dialog an OK button;
                                // AlertDialog closes itself when a button is pressed.
                                public void onClick(DialogInterface dialog, int id) {
                                }
                            })
                            .create().show();
                    return true;
                }
                return false;
            }
        });

        worktypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Worktype worktype = (Worktype) worktypeSpinner.getAdapter().getItem(position);
                // The placeholder row has worktype id -1 and maps to null, so the search is not
                // limited to one worktype.
                if (worktype.getWorktypeId() != -1) {
                    SearchHistoricalDocumentFragment.this.worktype = worktype;
                } else {
                    SearchHistoricalDocumentFragment.this.worktype = null;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        documentDateRange.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                logger.debug("date range selted:" + position);
                // The chosen range's start and end are shown as "start - end", both formatted with
                // the locale-aware dateFormat.
                dateRangeSelected = (DateRange) documentDateRange.getAdapter().getItem(position);
                dateRangeDescription.setVisibility(View.VISIBLE);
                dateRangeDescription.setText(String.format("%s - %s", dateFormat.format(dateRangeSelected.getStart()), dateFormat.format(dateRangeSelected.getEnd())));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


        return view;
    }

    @Override
    public void onDestroy() {
        // The progress dialog is dismissed here, while onPause only hides it, so the dialog does
        // not outlive the fragment's window.
        cancelAsyncTask();
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Hides the loading dialog, for example the one startSearch shows before the list activity
        // covers this screen.
        hideSpinner();
    }

    /**
     * Hides the soft keyboard and sets the title, then makes the visible identifier field match
     * the checked radio button. onStart runs first, so a button it checked while restoring takes
     * effect here.
     */
    @Override
    public void onResume() {
        super.onResume();
        NavActivity activity = (NavActivity) getActivity();
        activity.hideSoftKeyboard();
        activity.setTitleString(getString(R.string.title_search_historical_document));

        // With no button checked, getCheckedRadioButtonId returns -1, no case matches and the
        // visibility is left as it is.
        switch (adtRadioGroup.getCheckedRadioButtonId()) {
            case R.id.radio_first_name:
                documentFirstName.setVisibility(View.VISIBLE);
                if (!activeAdtTextView.equals(documentFirstName))
                    activeAdtTextView.setVisibility(View.GONE);
                activeAdtTextView = documentFirstName;
                break;
            case R.id.radio_acct_num:
                accountNumberTextView.setVisibility(View.VISIBLE);
                if (!activeAdtTextView.equals(accountNumberTextView))
                    activeAdtTextView.setVisibility(View.GONE);
                activeAdtTextView = accountNumberTextView;
                break;
            case R.id.radio_last_name:
                documentLastName.setVisibility(View.VISIBLE);
                if (!activeAdtTextView.equals(documentLastName))
                    activeAdtTextView.setVisibility(View.GONE);
                activeAdtTextView = documentLastName;
                break;
            case R.id.radio_mrn:
                mrnTextView.setVisibility(View.VISIBLE);
                if (!activeAdtTextView.equals(mrnTextView))
                    activeAdtTextView.setVisibility(View.GONE);
                activeAdtTextView = mrnTextView;
                break;
        }

    }

    @Override
    public void onStart() {
        super.onStart();
        logger.debug("Starting");

        // Starts the facility load, which in turn leads to the worktype load. The restore below
        // sets its fields before the load results arrive, because onPostExecute runs later on the
        // UI thread.
        loadClientFacilities();

        try {
            String params = this.preferenceManager.getSearchDocumentParamerters();
            // An empty string means no search has been saved yet.
            if (!params.equals("")) {
                GsonBuilder gsonBuilder = new GsonBuilder();
                // Same Gson configuration as in startSearch, with the same exclusion strategy and
                // nulls serialized, so the saved JSON reads back into the same fields.
                gsonBuilder.setExclusionStrategies(new PHIIncludeExclusionStrategy());
                gsonBuilder.serializeNulls();
                Gson gson = gsonBuilder.create();
                // The anonymous TypeToken subclass captures HistoricalDocumentSearchRequest as a
                // reflect Type for fromJson.
                Type requestType = new TypeToken<HistoricalDocumentSearchRequest>() {
                }.getType();
                HistoricalDocumentSearchRequest request = gson.fromJson(params, requestType);
                if (request != null) {
                    if (request.getPatient() != null) {
                        logger.debug("Patient obj:" + request.getPatient());
                        // Only one identifier is restored, in the order first name, then last
                        // name, then MRN. For example, a saved first name "Ann" and MRN "77"
                        // restore only "Ann" with the first name button checked.
                        if (request.getPatient().getFirstName() != null && request.getPatient().getFirstName().length() > 0) {
                            // check() fires the radio group listener, which swaps the visible
                            // field and requests the keyboard.
                            adtRadioGroup.check(R.id.radio_first_name);
                            documentFirstName.setVisibility(View.VISIBLE);
                            documentFirstName.setText(request.getPatient().getFirstName());
                        } else if (request.getPatient().getLastName() != null && request.getPatient().getLastName().length() > 0) {
                            documentLastName.setText(request.getPatient().getLastName());
                            documentLastName.setVisibility(View.VISIBLE);
                            adtRadioGroup.check(R.id.radio_last_name);
                        } else if (request.getPatient().getMrn() != null && request.getPatient().getMrn().length() > 0) {
                            mrnTextView.setText(request.getPatient().getMrn());
                            mrnTextView.setVisibility(View.VISIBLE);
                            adtRadioGroup.check(R.id.radio_mrn);

                        }
                    }
                    // The account number text is restored, but the account number button is not
                    // checked, so the field stays hidden unless that button is chosen.
                    accountNumberTextView.setText(request.getAccountNumber());
                    // These values are applied to the spinners only later: setUpWorktypeSpinner
                    // and setUpDateRangeSpinner select them by indexOf, and a facility id stored
                    // in preferences replaces this facility in setClientFacilityOnFirstLaunch.
                    this.worktype = request.getWorktype();
                    this.clientFacility = request.getClientFacility();
                    this.dateRangeSelected = request.getDateRange();
                    logger.debug("debug clientFacility:" + this.clientFacility);

                }
            }
        } catch (Exception ex) {
            // Any parse or view error is logged and the form keeps its defaults, so a bad saved
            // string cannot stop the screen from starting.
            logger.error("error in parsing saved parameters", ex);
        }
    }

    /**
     * Reuses one ProgressDialog for every loading step, adds "..." to the message and lets the
     * back key cancel it.
     */
    private void showSpinner(String message) {
        if (loadingDialog == null) {
            loadingDialog = new ProgressDialog(getActivity());
        }
        loadingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        loadingDialog.setIndeterminate(true);
        loadingDialog.setMessage(message + "...");
        loadingDialog.setCancelable(true);
        loadingDialog.show();
    }

    private void hideSpinner() {
        if (loadingDialog != null) {
            // hide() keeps the dialog object so showSpinner can show it again; only onDestroy
            // dismisses it.
            loadingDialog.hide();
        }
    }

    private void loadClientFacilities() {
        logger.debug("loading client facilities");
        ClientFacilitiesLoadTask clientFacilityLoadTask = new ClientFacilitiesLoadTask();
        // THREAD_POOL_EXECUTOR lets this task run alongside other AsyncTasks instead of queuing
        // behind them on the default serial executor.
        clientFacilityLoadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }

    /**
     * The placeholder id -1 clears the facility and loads no worktypes. Any other id is saved as
     * the current facility for document history, which setClientFacilityOnFirstLaunch reads back,
     * and WorktypeLoadTask starts with the loading dialog shown.
     */
    private void setClientFacility(ClientFacility clientFacility) {
        logger.debug("setting client facility:" + clientFacility);
        this.clientFacility = clientFacility;
        if (this.clientFacility.getClientFacilityId() != -1) {
            this.clientFacility = clientFacility;
            this.preferenceManager.setCurrentCFForDocumentHistory(this.clientFacility.getClientFacilityId());
            showSpinner("Loading Worktypes");
            WorktypeLoadTask task = new WorktypeLoadTask();
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, clientFacility);
        } else {
            this.clientFacility = null;
        }
    }

    private class ClientFacilitiesLoadTask extends AsyncTask<Void, Void, List<ClientFacility>> {

        @Override
        protected List<ClientFacility> doInBackground(Void... voids) {
            // Fetches only while the cached list is empty; otherwise the cached list goes straight
            // to onPostExecute. The thread is renamed so log lines show which task ran.
            if (clientFacilities != null && clientFacilities.isEmpty()) {
                Thread.currentThread().setName(ClientFacilitiesLoadTask.class.getSimpleName());
                return clientFacilitiesManager.getCreateJobEnabledClientFacilities();
            }
            return clientFacilities;
        }

        protected void onPreExecute() {
            // Runs on the UI thread before doInBackground, so the loading dialog is visible during
            // the fetch.
            showSpinner(getString(R.string.loading_cfs));
        }

        protected void onPostExecute(List<ClientFacility> clientFacilities) {
            // A null result hides the dialog and leaves the facility spinner without an adapter.
            if (clientFacilities == null) {
                logger.debug("hiding spinner as the client facility is null");
                hideSpinner();
                return;
            }
            // When the fragment is detached or the activity is finishing, the method returns
            // without touching any views, and the loading dialog is left as it is.
            if (getActivity() == null) {
                logger.debug("getActivity is null");
                return;
            }
            if (!isAdded()) {
                logger.debug("fragment is not added");
                return;
            }

            // isDestroyed is only called when the version check passes; older versions test
            // isFinishing alone.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                if (getActivity().isFinishing() || getActivity().isDestroyed()) {
                    logger.debug("the activity is finishing");
                    return;
                }
            } else {
                if (getActivity().isFinishing()) {
                    return;
                }
            }

            logger.debug("hiding the spinner");
            hideSpinner();
            // The field is assigned before setClientFacilityOnFirstLaunch, because that method
            // builds its adapter from the field, not from the parameter.
            SearchHistoricalDocumentFragment.this.clientFacilities = clientFacilities;
            setClientFacilityOnFirstLaunch();
        }

    }

    /**
     * Builds a new row view on every call without reusing convertView. In the dropdown, the row at
     * the spinner's selected position uses the "selected" layout.
     */
    private class DateRangeAdapter extends ArrayAdapter<DateRange> {

        public DateRangeAdapter(Context context, int textViewResourceId,
                                DateRange[] values) {
            super(context, textViewResourceId, values);
        }

        private View createItemView(int position, ViewGroup parent, boolean dropDown) {
            final DateRange dateRangeItem = getItem(position);
            LayoutInflater inflater = getActivity().getLayoutInflater();
            View view;
            if (dropDown) {
                if (position == documentDateRange.getSelectedItemPosition()) {
                    view = inflater.inflate(R.layout.spinner_layout_dropdown_textview_selected, parent, false);
                } else {
                    view = inflater.inflate(R.layout.spinner_layout_dropdown_textview, parent, false);
                }
            } else {
                view = inflater.inflate(R.layout.spinner_layout_textview, parent, false);
            }
            TextView textView = (TextView) view.findViewById(R.id.spinner_textView);
            textView.setText(dateRangeItem.getDisplayName());
            return view;
        }

        @Override
        public View getDropDownView(int position, View convertView,
                                    ViewGroup parent) {
            return createItemView(position, parent, true);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return createItemView(position, parent, false);
        }
    }

    /**
     * Same row building as DateRangeAdapter. In addition, the placeholder facility with id -1 has
     * its text hidden in the dropdown, while the closed spinner still shows its name.
     */
    private class ClientFacilityAdapter extends ArrayAdapter<ClientFacility> {

        public ClientFacilityAdapter(Context context, int textViewResourceId,
                                     ClientFacility[] values) {
            super(context, textViewResourceId, values);
        }

        private View createItemView(int position, ViewGroup parent, boolean dropDown) {
            final ClientFacility clientFacility = getItem(position);
            LayoutInflater inflater = getActivity().getLayoutInflater();
            View view;
            if (dropDown) {
                if (position == documentClientFacility.getSelectedItemPosition()) {
                    view = inflater.inflate(R.layout.spinner_layout_dropdown_textview_selected, parent, false);
                } else {
                    view = inflater.inflate(R.layout.spinner_layout_dropdown_textview, parent, false);
                }
            } else {
                view = inflater.inflate(R.layout.spinner_layout_textview, parent, false);
            }
            TextView textView = (TextView) view.findViewById(R.id.spinner_textView);
            if (dropDown && clientFacility.getClientFacilityId().longValue() == -1L) {
                textView.setVisibility(View.GONE);
            } else {
                textView.setText(clientFacility.getName());
            }
            return view;
        }

        @Override
        public View getDropDownView(int position, View convertView,
                                    ViewGroup parent) {
            return createItemView(position, parent, true);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return createItemView(position, parent, false);
        }
    }

    private class WorktypeAdapter extends ArrayAdapter<Worktype> {

        /**
         * Comes from the user setting "AllowPreferredWorktype". With no setting the default is
         * true; with a setting, Boolean.valueOf is true only for the text "true", in any case.
         */
        private final boolean allowPreferredWorktype;
        private final WorktypeDisplayOption displayOption;

        public WorktypeAdapter(Context context, int textViewResourceId,
                               Worktype[] values, WorktypeDisplayOption displayOption) {
            super(context, textViewResourceId, values);
            this.displayOption = displayOption;
            UserSetting s = loginManager.getCurrentUser().getSettings().get("AllowPreferredWorktype");
            if (s != null) {
                allowPreferredWorktype = Boolean.valueOf(s.getValue());
            } else {
                allowPreferredWorktype = true;
            }
        }

        /**
         * When the worktype is already the stored favourite for the current facility, it is
         * removed; otherwise it becomes the favourite. The list is then redrawn so the indicator
         * moves, and the outcome is shown in a dialog. clientFacility must be non-null here.
         */
        public void toggleFavoriteWorktype(Worktype worktype) {
            String result = null;
            Long favoriteWorktype = preferenceManager.getFavoriteWorktypeForDocumentCreation(clientFacility.getClientFacilityId());
            // equals compares the worktype id with the stored favourite id by value, not by
            // reference.
            if (worktype.getWorktypeId().equals(favoriteWorktype)) {
                preferenceManager.removeFavoriteWorktypeForDocumentCreation(clientFacility.getClientFacilityId());
                result = getString(R.string.favorite_wt_removed, clientFacility.getName());
            } else {
                preferenceManager.setFavoriteWorktypeForDocumentCreation(worktype.getWorktypeId(), clientFacility.getClientFacilityId());
                result = getString(R.string.worktype_saved, worktype.getDisplayName(displayOption), clientFacility.getName());
            }
            // Makes the spinner rebuild its rows, so createItemView updates the favourite
            // indicator.
            this.notifyDataSetChanged();
            if (!TextUtils.isEmpty(result)) {
                AlertDialog dialog = new AlertDialog.Builder(getActivity())
                        .setMessage(result)
                        .setCancelable(false)
                        .setPositiveButton(R.string.string_ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                            }
                        }).create();
                dialog.show();
            }
        }

        @Override
        public View getDropDownView(int position, View convertView,
                                    ViewGroup parent) {
            return createItemView(position, parent, true);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return createItemView(position, parent, false);
        }

        /**
         * Row text depends on the display option passed in. Favourite handling is added only for
         * real worktypes and only when preferred worktypes are allowed.
         */
        private View createItemView(final int position, final ViewGroup parent, final boolean dropDown) {
            final Worktype worktype = getItem(position);

            LayoutInflater inflater = getActivity().getLayoutInflater();
            View view;

            if (dropDown) {
                if (position == worktypeSpinner.getSelectedItemPosition()) {
                    view = inflater.inflate(R.layout.spinner_layout_dropdown_textview_selected, parent, false);
                } else {
                    view = inflater.inflate(R.layout.spinner_layout_dropdown_textview, parent, false);
                }
            } else {
                view = inflater.inflate(R.layout.spinner_layout_textview, parent, false);
            }
            TextView textView = (TextView) view.findViewById(R.id.spinner_textView);

            // A worktype number of -1 marks the placeholder row, which shows only its name and
            // gets no favourite indicator or listeners.
            if (worktype.getWorktypeNumber() == -1) {
                textView.setText(worktype.getWorktypeName());
            } else {
                textView.setText(worktype.getDisplayName(displayOption));
                if (allowPreferredWorktype) {
                    // The favourite is stored per facility, so the same worktype can be the
                    // favourite in one facility and not in another.
                    Long favoriteWorktype = preferenceManager.getFavoriteWorktypeForDocumentCreation(clientFacility.getClientFacilityId());
                    final View favoriteWorktypeIndicator = view.findViewById(R.id.document_favorite_worktype_indicator);
                    if (dropDown) {
                        // A click listener on the row replaces the spinner's normal row tap. The
                        // tap is handled here instead: onDetachedFromWindow is called on the
                        // spinner, and then the row's position is selected.
                        view.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                worktypeSpinner.onDetachedFromWindow();
                                worktypeSpinner.setSelection(position);
                            }
                        });
                        //noinspection Convert2Lambda
                        view.setOnLongClickListener(new View.OnLongClickListener() {
                            @Override
                            public boolean onLongClick(View v) {
                                toggleFavoriteWorktype(worktype);
                                return true;
                            }
                        });
                    }
                    // The indicator is shown only on the row whose worktype id equals the stored
                    // favourite id.
                    if (worktype.getWorktypeId().equals(favoriteWorktype)) {

                        favoriteWorktypeIndicator.setVisibility(View.VISIBLE);
                    } else {
                        favoriteWorktypeIndicator.setVisibility(View.GONE);
                    }
                }
            }
            return view;
        }
    }

    private class WorktypeLoadTask extends AsyncTask<ClientFacility, Void, List<Worktype>> {
        @Override
        protected List<Worktype> doInBackground(ClientFacility... cfs) {
            logger.debug("getting the worktypes for " + cfs[0]);
            // Loads the worktypes of the one facility passed by setClientFacility.
            return worktypeManager.getWorktypes(cfs[0], false);
        }

        @Override
        protected void onPostExecute(List<Worktype> worktypes) {
            logger.debug("worktype for the cf is:" + worktypes);
            // No activity means the fragment is detached, so the result is dropped before any
            // state is changed.
            if (getActivity() == null) {
                return;
            }
            // The list is stored before the finishing check, so the field is updated even when the
            // views are then left untouched.
            SearchHistoricalDocumentFragment.this.worktypes = worktypes;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                if (getActivity().isFinishing() || getActivity().isDestroyed()) {
                    return;
                }
            } else {
                if (getActivity().isFinishing()) {
                    return;
                }
            }
            hideSpinner();
            // A null result hides the dialog but builds neither spinner, so the worktype and date
            // range spinners stay empty.
            if (worktypes != null) {
                User currentUser = loginManager.getCurrentUser();
                // A single worktype becomes the selection. Otherwise the one whose id equals
                // worktypeId is chosen, and when none matches, the restored or earlier worktype is
                // kept.
                if (worktypes.size() == 1) {
                    worktype = worktypes.get(0);
                } else {
                    for (Worktype wt : worktypes) {
                        if (wt.getWorktypeId().equals(worktypeId)) {
                            worktype = wt;
                            break;
                        }
                    }
                }
                WorktypeDisplayOption displayOption = WorktypeDisplayOption.NameOnly;
                UserSetting s = currentUser.getSettings().get("WorkTypeListSortOption");
                if (s != null) {
                    displayOption = WorktypeDisplayOption.getFromValue(s.getValue());
                }
                // The worktype spinner must be built first, because its adapter reads the
                // worktypes field. The date range spinner is filled only here, after a worktype
                // load succeeds.
                setUpWorktypeSpinner();
                setUpDateRangeSpinner();
            }
        }
    }

    private void cancelAsyncTask() {
    }

    /**
     * Gives the facility spinner its adapter and picks the facility. A stored id other than -1 is
     * looked up and replaces any restored facility; when nothing is stored, the facility restored
     * in onStart is kept. When neither gives a facility, the first item is used.
     */
    private void setClientFacilityOnFirstLaunch() {
        logger.debug("setClientFacilityOnFirstLaunch:" + clientFacilities);
        long currentCFForWorktypes = this.preferenceManager.getCurrentCFForDocumentHistory();
        ClientFacilityAdapter clientFacilityAdapter =
                new ClientFacilityAdapter(getActivity(), android.R.layout.simple_spinner_item, clientFacilities.toArray(new ClientFacility[clientFacilities.size()]));
        clientFacilityAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        this.documentClientFacility.setAdapter(clientFacilityAdapter);
        logger.info("current cf for document history:" + currentCFForWorktypes);
        if (currentCFForWorktypes != -1L) {
            this.clientFacility = this.clientFacilitiesManager.getClientFacilityWithId(currentCFForWorktypes);
        }
        if (this.clientFacility == null) {
            documentClientFacility.setSelection(0);
            logger.debug("debug setting facility spinner: " + this.documentClientFacility.getItemAtPosition(0));
            // An empty facility list gives a null first item, and then no facility is set and no
            // worktypes are loaded.
            if (this.documentClientFacility.getItemAtPosition(0) != null) {
                this.setClientFacility((ClientFacility) this.documentClientFacility.getItemAtPosition(0));
            }
        } else {
            // Selects the row found by indexOf, which compares with equals, and then loads that
            // facility's worktypes.
            documentClientFacility.setSelection(clientFacilities.indexOf(clientFacility));
            logger.info("debug setting spinner selection on load " + this.clientFacility);
            this.setClientFacility(this.clientFacility);
        }
    }

    /**
     * Offers eleven fixed ranges, all on creation date. A restored range is selected through
     * indexOf, which uses DateRange.equals; otherwise the first range, the last 30 full days, is
     * selected.
     */
    private void setUpDateRangeSpinner() {
        List<DateRange> dateRangeList = new ArrayList<>();
        dateRangeList.add(new DateRange(DateRange.DateRangeItem.LAST_30_FULL_DAYS.toString(), DateRangeType.CREATION_DATE));
        dateRangeList.add(new DateRange(DateRange.DateRangeItem.TODAY_AND_YESTERDAY.toString(), DateRangeType.CREATION_DATE));
        dateRangeList.add(new DateRange(DateRange.DateRangeItem.LAST_TWO_FULL_DAYS.toString(), DateRangeType.CREATION_DATE));
        dateRangeList.add(new DateRange(DateRange.DateRangeItem.THIS_WEEK.toString(), DateRangeType.CREATION_DATE));
        dateRangeList.add(new DateRange(DateRange.DateRangeItem.LAST_FULL_WEEK.toString(), DateRangeType.CREATION_DATE));
        dateRangeList.add(new DateRange(DateRange.DateRangeItem.THIS_MONTH.toString(), DateRangeType.CREATION_DATE));
        dateRangeList.add(new DateRange(DateRange.DateRangeItem.LAST_MONTH.toString(), DateRangeType.CREATION_DATE));
        dateRangeList.add(new DateRange(DateRange.DateRangeItem.LAST_THREE_MONTHS.toString(), DateRangeType.CREATION_DATE));
        dateRangeList.add(new DateRange(DateRange.DateRangeItem.LAST_SIX_MONTHS.toString(), DateRangeType.CREATION_DATE));
        dateRangeList.add(new DateRange(DateRange.DateRangeItem.LAST_YEAR.toString(), DateRangeType.CREATION_DATE));
        dateRangeList.add(new DateRange(DateRange.DateRangeItem.LAST_12_FULL_MONTHS.toString(), DateRangeType.CREATION_DATE));
        DateRangeAdapter dateRangeAdapter =
                new DateRangeAdapter(getActivity(), android.R.layout.simple_spinner_item, dateRangeList.toArray(new DateRange[dateRangeList.size()]));
        dateRangeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        this.documentDateRange.setAdapter(dateRangeAdapter);
        if (this.dateRangeSelected != null) {
            logger.debug("selected date range:" + dateRangeSelected.getDisplayName() + "," + dateRangeList.indexOf(dateRangeSelected));
            documentDateRange.setSelection(dateRangeList.indexOf(dateRangeSelected));
        } else {
            documentDateRange.setSelection(0);
        }
    }

    private void setUpWorktypeSpinner() {
        // A copy, so the placeholder added below never enters the worktypes field that
        // WorktypeLoadTask fills.
        List<Worktype> worktypes = new ArrayList<>(this.worktypes);
        // placeholder entry for "no worktype selected"
        worktypes.add(0, new Worktype(-1L, "", -1L, "", -1L, Boolean.FALSE, Boolean.FALSE, null, null, -1L, null, null, Boolean.FALSE, Boolean.FALSE));
        // now check the preferences
        WorktypeDisplayOption displayOption = WorktypeDisplayOption.NameOnly;
        // The user setting "WorkTypeListSortOption" chooses both the sort order and the row text;
        // with no setting, the default is NameOnly.
        UserSetting s = loginManager.getCurrentUser().getSettings().get("WorkTypeListSortOption");
        if (s != null) {
            displayOption = WorktypeDisplayOption.getFromValue(s.getValue());
        }
        final WorktypeDisplayOption sortOption = displayOption;
        // sort logic for worktype
        logger.debug("worktypes list:" + worktypes);
        Collections.sort(worktypes, new Comparator<Worktype>() {
            @Override
            public int compare(Worktype o1, Worktype o2) {
                // NumberThenName sorts by worktype number, so the placeholder, numbered -1, comes
                // before any larger number. Every other option compares display names without
                // regard to case.
                switch (sortOption) {
                    case NumberThenName:
                        return o1.getWorktypeNumber().compareTo(o2.getWorktypeNumber());
                    default:
                        return o1.getDisplayName(sortOption).compareToIgnoreCase(o2.getDisplayName(sortOption));
                }
            }
        });
        WorktypeAdapter worktypeAdapter =
                new WorktypeAdapter(getActivity(), android.R.layout.simple_spinner_item, worktypes.toArray(new Worktype[worktypes.size()]), sortOption);
        worktypeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        worktypeSpinner.setAdapter(worktypeAdapter);
        // The selection is found with indexOf after sorting, so it points at the worktype's sorted
        // position; with no worktype the spinner keeps its first row.
        if (worktype != null) {
            worktypeSpinner.setSelection(worktypes.indexOf(worktype));
        }
    }

    private void showKeyboard(final EditText view) {
        // The field must have focus before showSoftInput, or the keyboard request is ignored.
        view.requestFocus(View.FOCUS_BACKWARD);
        InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * Only the field for the checked radio button is read, and the others stay empty strings. The
     * document id is parsed from the untrimmed text, so "42" gives 42, while " 42" passes the
     * blank check but parseInt throws on the space and the id stays null.
     */
    private void startSearch() {
        String firstName = "", lastName = "", mrn = "", acctNum = "";
        Integer docId = null;

        if (adtRadioGroup.getCheckedRadioButtonId() == R.id.radio_first_name)
            firstName = documentFirstName.getText().toString();
        if (adtRadioGroup.getCheckedRadioButtonId() == R.id.radio_last_name)
            lastName = documentLastName.getText().toString();
        if (adtRadioGroup.getCheckedRadioButtonId() == R.id.radio_mrn)
            mrn = mrnTextView.getText().toString();
        if (adtRadioGroup.getCheckedRadioButtonId() == R.id.radio_acct_num)
            acctNum = accountNumberTextView.getText().toString();
        if (!documentIdTextView.getText().toString().trim().equals("")) {
            try {
                docId = Integer.parseInt(documentIdTextView.getText().toString());
            } catch (Exception ex) {
            }
        }
        // The same Patient object goes into the intent and into the saved request.
        Patient p = new Patient("dummy number", null, null, firstName, lastName, "", null, mrn, null);
        // The form is hidden and a loading dialog shown while the list activity opens. onPause
        // hides the dialog, and onActivityResult asks the host to show the search screen again.
        formScrollView.setVisibility(View.GONE);
        showSpinner(getString(R.string.string_loading));
        Intent intent = new Intent(getActivity(), SearchDocumentListActivity.class);
        intent.putExtra(SearchDocumentListActivity.DOCUMENT_ID, docId);
        intent.putExtra(SearchDocumentListActivity.PATIENT, p);
        intent.putExtra(SearchDocumentListActivity.CLIENT_FACILITY, clientFacility);
        intent.putExtra(SearchDocumentListActivity.WORKTYPE, worktype);
        intent.putExtra(SearchDocumentListActivity.DATE_RANGE, dateRangeSelected);
        // The host activity, not this fragment, starts the list activity, with request code 1012.
        getActivity().startActivityForResult(intent, 1012);
        // The account number goes only into this saved request, not into the intent extras.
        HistoricalDocumentSearchRequest searchRequest = new HistoricalDocumentSearchRequest(worktype, clientFacility, dateRangeSelected, p, acctNum, docId, null);
        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.setExclusionStrategies(new PHIIncludeExclusionStrategy());
        gsonBuilder.serializeNulls();
        Gson gson = gsonBuilder.create();
        java.lang.reflect.Type requestType = new TypeToken<HistoricalDocumentSearchRequest>() {
        }.getType();
        String saveData = gson.toJson(searchRequest, requestType);
        // Stored as JSON and read back by onStart to refill the form the next time the screen
        // starts.
        this.preferenceManager.setSearchDocumentParamerters(saveData);
    }
}
