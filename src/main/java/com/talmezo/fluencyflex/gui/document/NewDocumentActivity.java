/*
 * Drives the screen where a user sets up a new dictation document: facility, worktype, department,
 * location, dictated-for provider, courtesy copies, date of service, priority, and the mandatory
 * identifying fields. onCreate reads the launch extras and starts a background facility load;
 * picking a facility clears the worktype and loads that facility's worktypes; picking a worktype
 * either fetches ADT data in the background or uses the worktype's own items, and those items
 * become editable mandatory fields. The create action checks the selections and fields, builds the
 * document through DocumentManager, opens a dictation screen, finishes, and then records the
 * facility, worktype, department and location in most-recent-first preference lists. Spinner
 * listeners, async task callbacks and the create action all share the clientFacility, worktype,
 * fetchedADT, courtesyCopies and the index-paired mandatoryADTItems and mandatoryTextFields
 * fields.
 */
package com.talmezo.fluencyflex.gui.document;

import androidx.core.util.Pair;

import android.Manifest;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.format.DateFormat;
import android.text.style.ForegroundColorSpan;
import android.view.ActionMode;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.appcompat.widget.SwitchCompat;

import com.talmezo.fluencyflex.DependencyInjectionDelegate;
import com.talmezo.fluencyflex.FlexApplication;
import com.talmezo.fluencyflex.R;
import com.talmezo.fluencyflex.beans.ADTData;
import com.talmezo.fluencyflex.beans.ADTDisplayDataType;
import com.talmezo.fluencyflex.beans.ADTListItem;
import com.talmezo.fluencyflex.beans.ClientFacility;
import com.talmezo.fluencyflex.beans.Document;
import com.talmezo.fluencyflex.beans.Patient;
import com.talmezo.fluencyflex.beans.Physician;
import com.talmezo.fluencyflex.beans.PurchaserDepartment;
import com.talmezo.fluencyflex.beans.PurchaserLocation;
import com.talmezo.fluencyflex.beans.RetreiveADTDataServiceResponse;
import com.talmezo.fluencyflex.beans.SourceType;
import com.talmezo.fluencyflex.beans.User;
import com.talmezo.fluencyflex.beans.UserSetting;
import com.talmezo.fluencyflex.beans.Visit;
import com.talmezo.fluencyflex.beans.Worktype;
import com.talmezo.fluencyflex.beans.WorktypeDisplayOption;
import com.talmezo.fluencyflex.data_access.ADTDataManager;
import com.talmezo.fluencyflex.data_access.ClientFacilitiesManager;
import com.talmezo.fluencyflex.data_access.DocumentManager;
import com.talmezo.fluencyflex.data_access.LoginManager;
import com.talmezo.fluencyflex.data_access.PreferenceManager;
import com.talmezo.fluencyflex.data_access.WorktypesManager;
import com.talmezo.fluencyflex.gui.HandleBackgroundingActivity;
import com.talmezo.fluencyflex.gui.common.DateUtil;
import com.talmezo.fluencyflex.gui.common.ItemLongClickableSpinner;
import com.talmezo.fluencyflex.gui.common.PermissionChecker;
import com.talmezo.fluencyflex.gui.navigation.NavActivity;
import com.talmezo.fluencyflex.gui.schedule.ProviderSearchActivity;
import com.talmezo.fluencyflex.zxing.CaptureActivity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import com.trello.rxlifecycle.android.ActivityEvent;
import rx.functions.Action1;

/**
 * Each AsyncTask below runs its onPostExecute on the main thread and writes straight into this
 * activity's fields, so the spinners, tasks and create action coordinate only through that shared
 * state and the order in which selections fire.
 */
public class NewDocumentActivity extends HandleBackgroundingActivity {
    private static final Logger logger = LoggerFactory.getLogger(NewDocumentActivity.class
            .getSimpleName());

    /**
     * Extra keys for launching this screen. CLIENT_FACILITY carries a facility id as a long; when
     * it is absent the WITHOUT_CLIENT_FACILITY value of -1 is used, and that same -1 is the id of
     * the "pick a facility" placeholder row.
     */
    public static final String CLIENT_FACILITY = "new_document_client_facility";
    public static final Long WITHOUT_CLIENT_FACILITY = -1L;
    public static final String SELECTED_PATIENT = "new_document_selected_patient";
    public static final String SELECTED_VISIT = "new_document_selected_visit";
    public static final String ADT_CLIENT_FACILITY = "new_document_adt_client_facility";
    /**
     * When the caller sets this extra to true, both the back paths and createDocument return a
     * result intent to the caller, with this key or a quick_mode_dictation flag telling it where
     * to go next.
     */
    public static final String SHOULD_GO_BACK_TO_SEARCH = "should_got_back_to_search";
    public static final String NEED_ADT_FETCH = "need_to_fetch_ADT";
    public static final String DATE_OF_SERVICE = "date_of_service";
    public static final String DICTATED_FOR = "dictated_for";
    /**
     * Worktype id of a deficient document; onCreate looks it up under the launch facility and
     * setupAdapter uses it to decide whether the IgnoreCFInAppt setting applies.
     */
    public static final String WORKTYPE_DEFICIENT = "deficient_worktype";
    public static final String USE_TYPE_IN_PATIENT = "use_type_in_patient";
    public static final String USE_UNKNOWN_PATIENT = "new_document_use_unknown_patient";
    /**
     * A serialized Document used as a template: its attending, ADT values, worktype, department
     * and location become the defaults of the new document.
     */
    public static final String SENT_JOB = "fetch_adt_phy_from_sent_job";

    /**
     * Request code that marks the CaptureActivity result in onActivityResult.
     */
    private static final int RETURN_FROM_BARCODE = 19901;

    /**
     * Label shown in place of "Myself" when a midlevel user has not yet chosen someone to dictate
     * for; displayProviderSearchScreen also looks for this text.
     */
    private final String PICK_DICTATED_FOR = "Pick Dictated For";
    /**
     * Set when the AllowOptionalDictatedFor setting is "false"; the create action then refuses to
     * proceed while the dictated-for physician is still the logged-in one.
     */
    private boolean isMidlevel = false;

    /**
     * Stays -1 unless the WORKTYPE_DEFICIENT extra is present; setupAdapter compares it with
     * WITHOUT_CLIENT_FACILITY to tell whether this is a deficiency launch.
     */
    private Long deficientWorktypeId = -1L;

    private Spinner clientFacilitySpinner;
    private ItemLongClickableSpinner worktypeSpinner;
    private LinearLayout emptyPatientSectionHelp;

    private Physician dictatedForPhysician;
    private Physician loggedInPhysician;
    private boolean rememberLastDictatedFor;

    private ClientFacility clientFacility = null;
    private Worktype worktype = null;
    private Patient patient = null;
    private Visit visit = null;
    private Boolean schedule_or_patient_search_call = false;
    private ProgressDialog loadingDialog;
    /**
     * These two lists are kept in step: entry i of mandatoryADTItems is the ADT item behind the
     * EditText at entry i of mandatoryTextFields, and createDocument pairs them by index.
     */
    private List<ADTData> mandatoryADTItems = new ArrayList<>();
    private List<EditText> mandatoryTextFields = new ArrayList<>();
    /**
     * Read from the USE_UNKNOWN_PATIENT extra in onCreate; when true the last name and MRN fields
     * are prefilled and the empty-field signing policy is skipped.
     */
    private Boolean unknownPatient;
    /**
     * Placeholder formatters only; updateDateFormatToUse replaces both at the start of onCreate,
     * and every ADT date field is shown and read back in whichever of them matches its type.
     */
    private SimpleDateFormat toUIDateFormatDate = new SimpleDateFormat(DateFormat
            .getBestDateTimePattern(Locale.getDefault(), "MMM dd, yyyy"));
    private SimpleDateFormat toUIDateFormatDateTime = new SimpleDateFormat(DateFormat
            .getBestDateTimePattern(Locale.getDefault(), "MM/dd/yyyy hh:mm:ss"));
    TextView dateOfServiceTextview;
    /**
     * Starts as the DATE_OF_SERVICE extra, may be null, and is replaced by the value of a
     * date-of-service ADT field when handleDateField can parse one.
     */
    private Date dateOfService;

    private Spinner departmentSpinner;
    private Spinner locationSpinner;
    private View departmentLayout;
    private View locationLayout;

    private PurchaserDepartment department;
    private PurchaserLocation location;

    /**
     * Hold what each spinner shows, in display order; with more than one choice and no saved
     * current choice, index 0 is a placeholder with id -1.
     */
    private List<PurchaserDepartment> sortedDepartments = new ArrayList<>();
    private List<PurchaserLocation> sortedLocations = new ArrayList<>();

    /**
     * Taken from the SENT_JOB template; when present and found in the sorted list it is selected
     * over the remembered current department or location.
     */
    private PurchaserDepartment purchaserDepartmentFromSentJob;
    private PurchaserLocation purchaserLocationFromSentJob;

    /**
     * Values from the template job; FetchAdtDataTask swaps these in for matching fields of the
     * fetched response.
     */
    private List<ADTData> adtFromSentJob = new ArrayList<>();
    private Worktype worktypeFromSentJob;
    private Worktype worktypeFromDeficiency;

    /**
     * Both set only in the physician branch of onCreate. When CanUseFESR is on, the document opens
     * FESRDictationActivity and the STAT row is hidden.
     */
    private boolean allowSTAT;
    private boolean fesrDocument = false;
    /**
     * Courtesy-copy recipients passed to createDocument; replaced by fetched carbon copies or by
     * the AddRemoveCCActivity result, and shown in summary by setCCList.
     */
    private ArrayList<Physician> courtesyCopies = new ArrayList<>();
    private boolean shouldShowCreateOptionScreen = false;
    /**
     * When true, leaving this screen with back opens NavActivity on its sent view instead of just
     * finishing.
     */
    private boolean startAnotherDictation = false;
    private boolean isLaunchedFromAppt = false;
    /**
     * Set from NEED_ADT_FETCH; together with isLaunchedFromAppt it forces a server ADT fetch even
     * when the worktype carries its own ADT items.
     */
    private boolean needToFetchADT = false;
    private EditText focussedEditText = null; //remember the edittext to paste barcode
    private Boolean isUsingUnknownOrTypeInPatient = false;

    LinearLayout newDocumentTypeInLayout;
    RelativeLayout layoutfordos;

    /**
     * Kept so onDestroy can cancel a fetch that is still running.
     */
    private FetchAdtDataTask fetchAdtTask;
    /**
     * The last ADT response; createDocument takes its ADT list and physician list in preference to
     * the worktype's own items.
     */
    RetreiveADTDataServiceResponse fetchedADT;
    /**
     * The hidden EditText behind the multi-value spinner the user last touched; AdtListItemAdapter
     * uses its text to pick which dropdown row is drawn as selected.
     */
    private EditText currentAdtField;
    /**
     * True while the favorite-worktype guide dialog is open, so the many row renders that call
     * showFavoriteWorktypeInfo do not stack copies of it.
     */
    private boolean favoriteWorktypeInfoShowing = false;

    @Inject LoginManager loginManager;
    @Inject PreferenceManager preferenceManager;
    @Inject ClientFacilitiesManager clientFacilitiesManager;
    @Inject WorktypesManager worktypesManager;
    @Inject ADTDataManager adtDataManager;
    @Inject DocumentManager documentManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection has to come first, because preferenceManager, loginManager and the other
        // managers are used by every step below.
        DependencyInjectionDelegate.getGuiComponent().inject(this);
        updateDateFormatToUse();
        setContentView(R.layout.activity_new_document);

        clientFacilitySpinner = (Spinner) findViewById(R.id.document_client_facility);
        // A missing extra yields -1, which ClientFacilityLoadTask treats as no requested facility.
        Long clientFacilityId = getIntent().getLongExtra(CLIENT_FACILITY,
                 WITHOUT_CLIENT_FACILITY);
        logger.debug("client facility :" + clientFacilityId);

        dateOfService = (Date) getIntent().getSerializableExtra(DATE_OF_SERVICE);
        Long adtClientFacilityId = getIntent().getLongExtra(ADT_CLIENT_FACILITY,
                WITHOUT_CLIENT_FACILITY);

        startAnotherDictation = getIntent().getBooleanExtra("startAnotherDictation", false);
        logger.debug("startAnotherDictation in extra:" + startAnotherDictation);

        logger.info("client facility from appointment:" + adtClientFacilityId);
        isLaunchedFromAppt = getIntent().getBooleanExtra("is_launch_from_appointment", false);
        boolean useTypeInPatient = getIntent().getBooleanExtra(USE_TYPE_IN_PATIENT, false);
        boolean useUnknownPatient = getIntent()
                .getBooleanExtra(USE_UNKNOWN_PATIENT, false);
        if (useTypeInPatient || useUnknownPatient) {
            isUsingUnknownOrTypeInPatient = true;
        }

        // replace the SUBJECT placeholder with the configured patient style name
        TextView tv = findViewById(R.id.label_patient_title);
        // The title text carries the literal word SUBJECT, which is replaced by the configured
        // patient style name in upper case; replaceAll treats the word as a pattern, which matches
        // it literally because it has no special characters.
        String modifiedPatientText = tv.getText().toString()
                .replaceAll("SUBJECT",
                        preferenceManager.getPatientUIStyleName().toUpperCase());

        tv.setText(modifiedPatientText);
        tv.setAllCaps(true);

        // The facility load runs in the background and its onPostExecute is posted to the main
        // thread, so it cannot run before onCreate returns; the listener attached just below is
        // therefore in place when the loaded selection is applied.
        setupClientFacilityView(clientFacilityId, adtClientFacilityId);
        ((TextView)findViewById(R.id.stat_text_document)).setText(preferenceManager.getPriorityLabelText());

        clientFacilitySpinner.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
            @Override public void onItemSelected(AdapterView<?> adapterView, View view, int i,
                    long l) {
                // Selecting a facility, including the one the load task preselects, goes through
                // setClientFacility, which clears the worktype and, for a real id, starts the
                // worktype load; loadNormals receives the single chosen facility.
                ClientFacility clientFacility = (ClientFacility) clientFacilitySpinner.getAdapter().getItem(i);
                setClientFacility(clientFacility);
                ArrayList<ClientFacility> facilities = new ArrayList<>();
                facilities.add(clientFacility);
                clientFacilitiesManager.loadNormals(facilities);
            }

            @Override public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        worktypeSpinner = (ItemLongClickableSpinner) findViewById(R.id.document_worktype);

        // Blocks the worktype dropdown until a facility is chosen: on the first touch with no
        // facility it shows a prompt and returns true so the spinner never sees the touch.
        worktypeSpinner.setOnTouchListener(new View.OnTouchListener() {
            @Override public boolean onTouch(View v, MotionEvent event) {
                if (clientFacility == null && event.getAction() == MotionEvent.ACTION_DOWN) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(NewDocumentActivity.this);
                    builder.setMessage(getString(R.string.string_pick_location_first))
                            .setCancelable(false)
                            .setPositiveButton(getString(R.string.string_ok),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int id) {
                                            //User has clicked OK
                                        }
                                    });
                    AlertDialog alert = builder.create();
                    alert.show();
                    return true;
                }
                return false;
            }
        });

        User currentUser = loginManager.getCurrentUser();

        boolean favoritesAllowed = true;

        // AllowPreferredWorktype defaults to true when there is no user or no such setting; the
        // "false" string turns off favorite toggling by long press.
        UserSetting userSetting = currentUser == null ? null :
                currentUser.getSettings().get("AllowPreferredWorktype");
        if (userSetting != null) {
            favoritesAllowed = Boolean.valueOf(userSetting.getValue());
        }

        if (favoritesAllowed) {
            // A long press on the closed spinner toggles the favorite state of the selected
            // worktype; the placeholder row has id -1 and is skipped.
            worktypeSpinner.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (worktype != null && worktype.getWorktypeId() != -1) {
                        WorktypeSpinnerAdapter adapter = (WorktypeSpinnerAdapter) worktypeSpinner.getAdapter();
                        adapter.toggleFavoriteWorktype(worktype);
                    }
                    return true;
                }
            });
        }

        worktypeSpinner.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
            @Override public void onItemSelected(AdapterView<?> adapterView, View view,
                    int pos, long l) {

                WorktypeSpinnerAdapter adapter = (WorktypeSpinnerAdapter) worktypeSpinner.getAdapter();
                Worktype selectedWorkType = adapter.getItem(pos);

                // Id -1 marks the "pick a document type" placeholder that WorktypeLoadTask puts
                // first when nothing is preselected.
                if (selectedWorkType.getWorktypeId() != -1) {
                    emptyPatientSectionHelp.setVisibility(View.GONE);

                    worktype = selectedWorkType;
                    // Only worktypes flagged for an autopopulated date of service show the
                    // separate date row; createDocument reads that row under the same flag.
                    if (worktype.getAutopopulatedDOS()) {
                        dateOfServiceTextview = (TextView) findViewById(
                                R.id.document_date_of_service_pickerview);
                        layoutfordos.setVisibility(View.VISIBLE);
                    } else {
                        layoutfordos.setVisibility(View.GONE);
                    }

                    // A server fetch is made when launched from an appointment, when
                    // NEED_ADT_FETCH was set, or when the worktype has no ADT items of its own;
                    // otherwise the worktype's items become the fields at once. For a plain launch
                    // with a worktype that carries items, no fetch and no loading dialog happen.
                    if (isLaunchedFromAppt || needToFetchADT || !worktype.getAdtDataItems().isPresent()) {
                        fetchAdtTask = new FetchAdtDataTask();
                        fetchAdtTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR , selectedWorkType);
                    } else {
                        List<ADTData> worktypeADTList = selectedWorkType.getAdtDataItems().get();
                        updateUIWithMandatoryAdtFields(worktypeADTList);
                    }

                    // Guarded because the placeholder facility leaves clientFacility null.
                    if (clientFacility != null) {
                        ArrayList<Worktype> worktypeSet = new ArrayList<Worktype>();
                        worktypeSet.add(worktype);
                        worktypesManager.loadNormals(clientFacility, worktypeSet);
                    }
                } else {
                    // Picking the placeholder drops the worktype, shows the empty-section help and
                    // removes any field views built for the previous worktype.
                    worktype = null;
                    emptyPatientSectionHelp.setVisibility(View.VISIBLE);
                    LinearLayout layoutWithADT = (LinearLayout) findViewById(R.id.new_document_blank);
                    if (layoutWithADT != null) {
                        layoutWithADT.removeAllViews();
                    }
                }

                // Keeps the courtesy copies in line with the new worktype. If it does not allow
                // the patient as a recipient, the first patient entry that was not added
                // automatically is removed; the loop then stops, so only one such entry goes. With
                // no worktype the list is emptied and its label reset.
                if (courtesyCopies != null && courtesyCopies.size() > 0) {

                    ArrayList<Physician> toCPList = new ArrayList<Physician>(courtesyCopies);
                    // preserve user added courtesy copies if any
                    // worktype change may change this to toBePatient
                    for (Physician cp : courtesyCopies) {
                        if (worktype != null) {
                            if (!(worktype.getAllowPatientAsRecepient()) && cp.getIsPatient() && !cp
                                    .getAuto()) {
                                toCPList.remove(cp);
                                break;
                            }
                        }
                    }
                    if (worktype == null) {
                        courtesyCopies = new ArrayList<>();
                        setCCList(courtesyCopies);
                    } else {
                        courtesyCopies = new ArrayList<>(toCPList);
                    }
                }
            }

            @Override public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // The date row stays hidden until a worktype with an autopopulated date of service is
        // selected.
        layoutfordos = (RelativeLayout) findViewById(R.id.document_dos_layout);
        layoutfordos.setVisibility(View.GONE);
        dateOfServiceTextview = (TextView) findViewById(R.id.document_date_of_service_pickerview);
        final Calendar myCalendar = Calendar.getInstance();

        // The row is shown and parsed back in createDocument with this same fixed US pattern,
        // independent of the UI date formatters used for ADT fields.
        final SimpleDateFormat myFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        // Without the DATE_OF_SERVICE extra the calendar keeps the current date, so the row starts
        // at today.
        if (dateOfService != null) {
            myCalendar.setTime(dateOfService);
        }
        dateOfServiceTextview.setText(myFormat.format(myCalendar.getTime()));

        // Writes the picked day into the shared calendar and the row; the calendar then seeds the
        // next picker opened from the row.
        final DatePickerDialog.OnDateSetListener date = new DatePickerDialog.OnDateSetListener() {

            @Override public void onDateSet(DatePicker view, int year, int monthOfYear,
                    int dayOfMonth) {
                myCalendar.set(Calendar.YEAR, year);
                myCalendar.set(Calendar.MONTH, monthOfYear);
                myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                TextView datepickerview = (TextView) findViewById(
                        R.id.document_date_of_service_pickerview);
                datepickerview.setText(myFormat.format(myCalendar.getTime()));
            }
        };

        dateOfServiceTextview.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                DatePickerDialog dateDiag = new DatePickerDialog(NewDocumentActivity.this,
                        android.R.style.Theme_Holo_Light_Dialog, date,
                        myCalendar.get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                        myCalendar.get(Calendar.DAY_OF_MONTH));
                dateDiag.show();
            }
        });

        // With RememberLastDictatedFor true, a resident starts with the physician saved by the
        // last setDictatedForPhysician call.
        rememberLastDictatedFor = false;
        loggedInPhysician = currentUser != null ? currentUser.getLoggedInPhysician() : null;
        if (currentUser != null && currentUser.getSettings() != null) {
            UserSetting userSettings;
            userSettings = currentUser.getSettings().get("RememberLastDictatedFor");
            if (userSettings != null) {
                rememberLastDictatedFor = Boolean.parseBoolean(userSettings.getValue());
            }
        }

        RelativeLayout layoutForDictatedFor =
                (RelativeLayout) findViewById(R.id.dictate_for_option_layout);
        // Everything else in onCreate depends on a logged-in physician; without one only the
        // application's user check runs and the screen stays unset.
        if (currentUser != null && currentUser.getLoggedInPhysician() != null) {
            // Only residents can dictate for someone else; for others the row is hidden and
            // dictatedForPhysician stays null, so createDocument sets no attending.
            if (!currentUser.getLoggedInPhysician().getResidentFlag()) {
                layoutForDictatedFor.setVisibility(View.GONE);
            } else {
                // Precedence for the initial dictated-for: remembered physician if allowed, the
                // user themself when that is missing or has no user id, and the DICTATED_FOR extra
                // over both.
                if (rememberLastDictatedFor) {
                    dictatedForPhysician = loginManager.getLastDictatedFor();
                }
                if (dictatedForPhysician == null || dictatedForPhysician.getUserId() == null) {
                    dictatedForPhysician = currentUser.getLoggedInPhysician();
                }
                if (getIntent().hasExtra(DICTATED_FOR)) {
                    dictatedForPhysician = (Physician) getIntent().getSerializableExtra(DICTATED_FOR);
                }
                UserSetting setting = loginManager.getCurrentUser()
                        .getSettings().get("AllowOptionalDictatedFor");
                if (setting != null) {
                    // Only the literal "false", in any case, makes the user a midlevel; any other
                    // value or no setting leaves them free to dictate for themself.
                    if (setting.getValue().equalsIgnoreCase("false")) {
                        isMidlevel = true;
                    }
                }
                // Besides showing the name, this saves the choice as the last dictated-for, so it
                // also drives the remembered value on the next launch.
                setDictatedForPhysician(dictatedForPhysician);
                layoutForDictatedFor.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        displayProviderSearchScreen();
                    }
                });
            }

            // AllowSTAT defaults to true; it is re-read on create, where a false value also hides
            // the switch.
            allowSTAT = true;
            if (currentUser != null && currentUser.getSettings() != null) {
                UserSetting userSettings;
                userSettings =
                        currentUser.getSettings().get("AllowSTAT");
                if (userSettings != null) {
                    allowSTAT = Boolean.parseBoolean(userSettings.getValue());
                }
            }

            UserSetting fesrSettings =
                    currentUser.getSettings().get("CanUseFESR");
            // A "true" CanUseFESR makes the document an FESR one and always hides the STAT row,
            // whatever AllowSTAT says.
            if (fesrSettings != null && fesrSettings.getValue().equalsIgnoreCase("true")) {
                fesrDocument = true;
                allowSTAT = false;
            }

            if (allowSTAT == false) {
                RelativeLayout layout = (RelativeLayout) findViewById(R.id.new_document_stat_row);
                layout.setVisibility(View.GONE);
            }

            // Patient and visit are passed to the ADT fetch and prefill the name, MRN and visit
            // fields.
            if (getIntent().hasExtra(SELECTED_PATIENT)) {
                patient = (Patient) getIntent().getSerializableExtra(SELECTED_PATIENT);
            }

            if (getIntent().hasExtra(SELECTED_VISIT)) {
                visit = (Visit) getIntent().getSerializableExtra(SELECTED_VISIT);
            }

            isLaunchedFromAppt = getIntent().getBooleanExtra("is_launch_from_appointment", false);
            needToFetchADT = getIntent().getBooleanExtra(NEED_ADT_FETCH, false);
            // The deficient worktype is looked up under the launch facility id and becomes the
            // current worktype; WorktypeLoadTask selects it last, so it outranks any other
            // preselection.
            if (getIntent().hasExtra(WORKTYPE_DEFICIENT)) {
                deficientWorktypeId = getIntent().getLongExtra(WORKTYPE_DEFICIENT, -1L);
                worktypeFromDeficiency =
                        worktypesManager.getWorktype(clientFacilityId, deficientWorktypeId);
                worktype = worktypeFromDeficiency;
            }

            // The template's worktype, department and location are used later when the spinners
            // are filled, which is why they are captured before loadDepartments and loadLocations
            // run.
            if (getIntent().hasExtra(SENT_JOB)) {
                //handle prefilling from Sent job as a template
                Document sentJob = (Document) getIntent().getSerializableExtra(SENT_JOB);
                dictatedForPhysician = sentJob.getAttending();
                setDictatedForPhysician(dictatedForPhysician);

                if (sentJob.getAdtDataItems() != null) {
                    adtFromSentJob = new ArrayList<>(sentJob.getAdtDataItems());
                }

                if (sentJob.getWorktype() != null) {
                    worktypeFromSentJob = sentJob.getWorktype();
                }

                // Department and location are optional on a document, so each is taken only when
                // present.
                if (sentJob.getPurchaserDepartment().isPresent()) {
                    purchaserDepartmentFromSentJob = sentJob.getPurchaserDepartment().get();
                }

                if (sentJob.getPurchaserLocation().isPresent()) {
                    purchaserLocationFromSentJob = sentJob.getPurchaserLocation().get();
                }
            }

            unknownPatient = getIntent()
                    .getBooleanExtra(USE_UNKNOWN_PATIENT , false);
            shouldShowCreateOptionScreen = getIntent().getBooleanExtra(SHOULD_GO_BACK_TO_SEARCH , false);
            // The type-in layout is shown only by fabricateMandatoryFieldsFallback.
            newDocumentTypeInLayout = (LinearLayout) findViewById(R.id.new_document_patient_type_in);
            newDocumentTypeInLayout.setVisibility(View.GONE);

            emptyPatientSectionHelp = (LinearLayout) findViewById(R.id.empty_patient_section_help);

            // Called after the SENT_JOB block so each loader can prefer the template's department
            // and location when selecting.
            loadDepartments();
            loadLocations();
        } else {
            FlexApplication application = (FlexApplication) getApplication();
            application.chechIfUserValid(this);
        }
    }

    /**
     * Fills the department spinner from the user's purchaser departments. One department is
     * preselected. Several are sorted by name, then recently used ones are moved to the front, and
     * the saved current department is preselected; if there is none, a placeholder with id -1
     * leads the list and the create action later insists on a pick.
     */
    private void loadDepartments() {
        User currentUser = loginManager.getCurrentUser();
        department = null;
        sortedDepartments.clear();
        departmentLayout = findViewById(R.id.document_department_layout);
        if (currentUser.getPurchaserDepartments().isPresent()) {
            List<PurchaserDepartment> departments = currentUser.getPurchaserDepartments().get();

            // An empty list hides the row; the create check then passes because sortedDepartments
            // stays empty.
            if (departments.size() == 0) {
                departmentLayout.setVisibility(View.GONE);
            } else {
                sortedDepartments.addAll(departments);

                if (sortedDepartments.size() == 1) {
                    // preselect as there is only one
                    department = sortedDepartments.get(0);
                } else {
                    List<Integer> deptUsedForDicating =
                            preferenceManager.getDepartmentsUsedForDocumentCreation();

                    // The stored list is most recent first. Reversed and moved one by one to the
                    // front, it ends up most recent first again: stored ids [3, 7] give [7, 3];
                    // moving 7 then 3 to index 0 leaves 3, 7 ahead of the alphabetical rest.
                    Collections.reverse(deptUsedForDicating);

                    Collections.sort(sortedDepartments, new Comparator<PurchaserDepartment>() {
                        @Override
                        public int compare(PurchaserDepartment o1, PurchaserDepartment o2) {
                            return o1.getName().compareTo(o2.getName());
                        }
                    });

                    for (Integer deptId : deptUsedForDicating) {
                        // The probe carries only the id, so indexOf finds the real department only
                        // as far as PurchaserDepartment equality rests on that id.
                        PurchaserDepartment department =
                            new PurchaserDepartment(deptId, "", "");
                        int indexToRemove = sortedDepartments.indexOf(department);
                        if (indexToRemove != -1) {
                            PurchaserDepartment savedDept = sortedDepartments.remove(indexToRemove);
                            sortedDepartments.add(0, savedDept);
                        }
                    }

                    // -1 means no current department was saved.
                    Integer currentSavedDeptId = preferenceManager.getCurrentDepartmentUsedForDocumentCreation();
                    if (currentSavedDeptId != -1) {
                        PurchaserDepartment currentDepartment =
                                new PurchaserDepartment(currentSavedDeptId, "", "");
                        int indexToRemove = sortedDepartments.indexOf(currentDepartment);
                        if (indexToRemove != -1) {
                            department = sortedDepartments.get(indexToRemove);
                        }
                    }

                    // if nothing is used recently, explictly pick one.
                    if (department == null) {
                        // The placeholder id -1 is what the selection listener and the adapter's
                        // dropdown rendering ignore.
                        sortedDepartments.add(0, new PurchaserDepartment(-1, "", ""));
                    }
                }

                departmentLayout.setVisibility(View.VISIBLE);
                departmentSpinner = (Spinner) findViewById(R.id.document_department);
                // Picks of the placeholder leave department as it was, so with nothing chosen it
                // stays null and the create action asks for a department.
                departmentSpinner.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
                    @Override public void onItemSelected(AdapterView<?> adapterView, View view, int i,
                                                          long l) {
                        DepartmentSpinnerAdapter adapter = (DepartmentSpinnerAdapter) departmentSpinner.getAdapter();
                        PurchaserDepartment department = adapter.getItem(i);
                        if (department.getId() != -1) {
                            NewDocumentActivity.this.department = department;
                            logger.info("User picked " + department);
                        }
                    }

                    @Override public void onNothingSelected(AdapterView<?> adapterView) {

                    }
                });

                ArrayAdapter<PurchaserDepartment> spinnerArrayAdapter = new DepartmentSpinnerAdapter(
                        this,
                        android.R.layout.simple_spinner_item,
                        sortedDepartments.toArray(
                                new PurchaserDepartment[ sortedDepartments.size() ]));
                spinnerArrayAdapter
                        .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                departmentSpinner.setAdapter(spinnerArrayAdapter);
                // Index 0 is the placeholder in this case, since it was only added when department
                // is null.
                if (department == null) {
                    departmentSpinner.setSelection(0); // first has pick one
                } else {
                    int selectIndex;
                    // A template department wins over the remembered one, but only when a current
                    // department exists; if the template's one is not in the list, indexOf returns
                    // -1 and the spinner keeps its default position.
                    if (purchaserDepartmentFromSentJob != null) {
                        selectIndex = sortedDepartments.indexOf(purchaserDepartmentFromSentJob);
                    } else {
                        selectIndex = sortedDepartments.indexOf(department);
                    }
                    if (selectIndex != -1) {
                        departmentSpinner.setSelection(selectIndex);
                    }
                }
            }
        } else {
            departmentLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Same flow as loadDepartments, applied to purchaser locations with their own preference
     * lists: one location is preselected, several are sorted by name with recent ones first, the
     * saved current location or the template's is selected, and a -1 placeholder leads when
     * nothing was saved.
     */
    private void loadLocations() {
        User currentUser = loginManager.getCurrentUser();
        location = null;
        sortedLocations.clear();
        locationLayout = findViewById(R.id.document_location_layout);
        if (currentUser.getPurchaserLocations().isPresent()) {
            List<PurchaserLocation> locations = currentUser.getPurchaserLocations().get();

            if (locations.size() == 0) {
                locationLayout.setVisibility(View.GONE);
            } else {
                sortedLocations.addAll(locations);

                if (sortedLocations.size() == 1) {
                    // preselect as there is only one
                    location = sortedLocations.get(0);
                } else {
                    List<Integer> locationsUsedForDicating =
                            preferenceManager.getLocationsUsedForDocumentCreation();

                    // Reversing the most-recent-first list and moving each id to the front
                    // restores most-recent-first order ahead of the alphabetical rest.
                    Collections.reverse(locationsUsedForDicating);

                    Collections.sort(sortedLocations, new Comparator<PurchaserLocation>() {
                        @Override
                        public int compare(PurchaserLocation o1, PurchaserLocation o2) {
                            return o1.getName().compareTo(o2.getName());
                        }
                    });

                    for (Integer locationId : locationsUsedForDicating) {
                        PurchaserLocation location = new PurchaserLocation(locationId, "", "");
                        int indexToRemove = sortedLocations.indexOf(location);
                        if (indexToRemove != -1) {
                            PurchaserLocation savedLocation = sortedLocations.remove(indexToRemove);
                            sortedLocations.add(0, savedLocation);
                        }
                    }

                    Integer currentSavedLocationId = preferenceManager.getCurrentLocationUsedForDocumentCreation();
                    if (currentSavedLocationId != -1) {
                        PurchaserLocation currentLocation = new PurchaserLocation(currentSavedLocationId, "", "");
                        int indexToRemove = sortedLocations.indexOf(currentLocation);
                        if (indexToRemove != -1) {
                            location = sortedLocations.get(indexToRemove);
                        }
                    }

                    // if nothing is used recently, explictly pick one.
                    if (location == null) {
                        // With the placeholder first and location null, the create action stops
                        // and opens this spinner for a choice.
                        sortedLocations.add(0, new PurchaserLocation(-1, "", ""));
                    }
                }

                locationLayout.setVisibility(View.VISIBLE);
                locationSpinner = (Spinner) findViewById(R.id.document_location);
                locationSpinner.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
                    @Override public void onItemSelected(AdapterView<?> adapterView, View view, int i,
                                                          long l) {
                        LocationSpinnerAdapter adapter = (LocationSpinnerAdapter) locationSpinner.getAdapter();
                        PurchaserLocation location = adapter.getItem(i);
                        // The placeholder never becomes the location, so a null location still
                        // means nothing was chosen.
                        if (location.getId() != -1) {
                            NewDocumentActivity.this.location = location;
                            logger.info("User picked " + location);
                        }
                    }

                    @Override public void onNothingSelected(AdapterView<?> adapterView) {

                    }
                });

                ArrayAdapter<PurchaserLocation> spinnerArrayAdapter = new LocationSpinnerAdapter(
                        this,
                        android.R.layout.simple_spinner_item,
                        sortedLocations.toArray(
                                new PurchaserLocation[sortedLocations.size()]));
                spinnerArrayAdapter
                        .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                locationSpinner.setAdapter(spinnerArrayAdapter);
                if (location == null) {
                    locationSpinner.setSelection(0); // first has pick one
                } else {
                    int selectIndex;
                    // The template location takes priority over the remembered one whenever it is
                    // found in the list.
                    if (purchaserLocationFromSentJob != null) {
                        selectIndex = sortedLocations.indexOf(purchaserLocationFromSentJob);
                    } else {
                        selectIndex = sortedLocations.indexOf(location);
                    }
                    if (selectIndex != -1) {
                        locationSpinner.setSelection(selectIndex);
                    }
                }
            }
        } else {
            locationLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Fetches ADT data for the current patient, visit, facility and chosen worktype off the main
     * thread, showing a loading dialog meanwhile, then turns the response into mandatory fields
     * and courtesy copies on the main thread.
     */
    private class FetchAdtDataTask
            extends AsyncTask<Worktype, Integer, RetreiveADTDataServiceResponse> {
        @Override protected void onPreExecute() {
            showSpinner();
        }

        @Override protected void onPostExecute(RetreiveADTDataServiceResponse adtResponse) {
            removeSpinner();
            // Courtesy copies from earlier fetches or user edits are dropped here and replaced by
            // the response's carbon copies, if any.
            courtesyCopies.clear();

            // Copied so the template merge below can change the list without touching the
            // response.
            List<ADTData> adtList = new ArrayList<>(adtResponse.getAdtDataList());

            // prefer the values from the sent job for fields present in the response
            if (adtFromSentJob != null) {
                for (ADTData value : adtFromSentJob) {
                    // Matching uses ADTData equality; each matching response item is removed and a
                    // copy of the template item is appended at the end, and the later sort puts
                    // the fields back in display order.
                    if (adtList.contains(value)) {
                        ADTData dataToAdd = new ADTData(value.getDisplayName(),
                                value.getReadOnly(), value.getMandatory(), value.getSegmentType(),
                                value.getSource(), value.getMergeResult(), value.getCreatedDate(),
                                value.getValue(),
                                value.getValues(), value.getParsedValue(), value.getDisplayDataType(),
                                value.getHl7Identifier(), value.getOrdinal(),
                                value.getHighlighted());

                        adtList.remove(value);
                        adtList.add(dataToAdd);
                    }
                }
            }

            // Fallback chain: response items, then the worktype's own ADT items, then four
            // fabricated identifying fields.
            if (adtList.size() > 0) {
                updateUIWithMandatoryAdtFields(adtList);
            } else if (worktype != null && worktype.getAdtDataItems().isPresent()) {
                List<ADTData> worktypeADTList = worktype.getAdtDataItems().get();
                updateUIWithMandatoryAdtFields(worktypeADTList);
            } else {
                fabricateMandatoryFieldsFallback();
            }

            // An empty carbon-copy list leaves courtesyCopies as the empty list cleared above, and
            // the label below shows the add prompt.
            if (adtResponse.getCarbonCopies().size() > 0) {
                courtesyCopies = new ArrayList<>(adtResponse.getCarbonCopies());
            }

            setCCList(courtesyCopies);
        }

        /**
         * Stored in fetchedADT as well as returned, so createDocument can later reuse the full
         * response, including its physician list.
         */
        @Override protected RetreiveADTDataServiceResponse doInBackground(Worktype... worktypes) {
            Worktype workTypeParam = worktypes[ 0 ];
            fetchedADT =
                    adtDataManager.retrieveADTData(patient, visit, clientFacility, workTypeParam,
                            null);
            return fetchedADT;
        }
    }

    /**
     * Renders departments for the spinner. The closed spinner shows the selected name; dropdown
     * rows use a highlighted layout for the current selection, and the -1 placeholder row has its
     * text hidden.
     */
    private class DepartmentSpinnerAdapter extends ArrayAdapter<PurchaserDepartment> {
        public DepartmentSpinnerAdapter(Context context, int tvResId,
                PurchaserDepartment[] items) {
            super(context, tvResId, items);
        }

        @Override public View getDropDownView(int position, View cnvtView, ViewGroup prnt) {
            return createItemView(position, prnt, true);
        }

        @Override public View getView(int pos, View cnvtView, ViewGroup prnt) {
            return createItemView(pos, prnt, false);
        }

        /**
         * A new row view is inflated on every call; convert views are not reused.
         */
        private View createItemView(int position, ViewGroup parent, boolean isForDropDown) {
            PurchaserDepartment item = getItem(position);
            View view;
            LayoutInflater inflator = getLayoutInflater();

            if (isForDropDown) {
                // Compared with the spinner's live selection, so the highlighted dropdown row
                // follows what is currently selected.
                if (position == departmentSpinner.getSelectedItemPosition()) {
                    view =
                            inflator.inflate(R.layout.spinner_layout_dropdown_textview_selected,
                                    parent, false);
                } else {
                    view =
                            inflator
                                    .inflate(R.layout.spinner_layout_dropdown_textview, parent,
                                            false);
                }
            } else {
                view = inflator.inflate(R.layout.spinner_layout_textview, parent, false);
            }

            TextView tv = (TextView) view.findViewById(R.id.spinner_textView);

            // Outside the dropdown the placeholder still shows its name, which is empty.
            if (isForDropDown && item.getId() == -1) {
                tv.setVisibility(View.GONE);
            } else {
                tv.setText(item.getName());
            }
            return view;
        }
    }

    /**
     * Same rendering rules as DepartmentSpinnerAdapter, for locations: highlighted layout for the
     * selected dropdown row, and hidden text for the -1 placeholder in the dropdown.
     */
    private class LocationSpinnerAdapter extends ArrayAdapter<PurchaserLocation> {
        public LocationSpinnerAdapter(Context context, int tvResId,
                PurchaserLocation[] items) {
            super(context, tvResId, items);
        }

        @Override public View getDropDownView(int position, View cnvtView, ViewGroup prnt) {
            return createItemView(position, prnt, true);
        }

        @Override public View getView(int pos, View cnvtView, ViewGroup prnt) {
            return createItemView(pos, prnt, false);
        }

        private View createItemView(int position, ViewGroup parent, boolean isForDropDown) {
            PurchaserLocation item = getItem(position);
            View view;
            LayoutInflater inflator = getLayoutInflater();

            if (isForDropDown) {
                if (position == locationSpinner.getSelectedItemPosition()) {
                    view =
                            inflator.inflate(R.layout.spinner_layout_dropdown_textview_selected,
                                    parent, false);
                } else {
                    view =
                            inflator
                                    .inflate(R.layout.spinner_layout_dropdown_textview, parent,
                                            false);
                }
            } else {
                view = inflator.inflate(R.layout.spinner_layout_textview, parent, false);
            }

            TextView tv = (TextView) view.findViewById(R.id.spinner_textView);

            if (isForDropDown && item.getId() == -1) {
                tv.setVisibility(View.GONE);
            } else {
                tv.setText(item.getName());
            }
            return view;
        }
    }

    /**
     * Renders worktypes in the chosen display option and manages the per-facility favorite
     * worktype, shown as an indicator next to the favorite in both the closed view and the
     * dropdown.
     */
    private class WorktypeSpinnerAdapter extends ArrayAdapter<Worktype> {
        private final WorktypeDisplayOption displayOption;
        private final boolean favoriteEnabled;

        public WorktypeSpinnerAdapter(Context context, int tvResId,
                Worktype[] items, WorktypeDisplayOption displayOption) {
            super(context, tvResId, items);
            this.displayOption = displayOption;
            // Same AllowPreferredWorktype rule as onCreate: a missing setting means favorites are
            // on.
            UserSetting userSetting = loginManager.getCurrentUser().getSettings().get("AllowPreferredWorktype");
            if (userSetting != null) {
                favoriteEnabled = Boolean.valueOf(userSetting.getValue());
            } else {
                favoriteEnabled = true;
            }
        }

        /**
         * Uses the favorite saved for the current facility. Tapping the current favorite removes
         * it; tapping any other worktype makes it the new favorite, replacing the old one. The
         * rows are then redrawn so the indicator moves, and a dialog confirms the change.
         */
        public void toggleFavoriteWorktype(Worktype worktypeTapped) {
            Long currentFavoriteInSystem = preferenceManager.getFavoriteWorktypeForDocumentCreation(clientFacility.getClientFacilityId());

            String stringToShow = "";

            // Ids are compared as Long objects with equals; when no favorite is saved the stored
            // value is -1, which never equals a real worktype id.
            if (worktypeTapped.getWorktypeId().equals(currentFavoriteInSystem)) {
                //  remove the current favorite worktype
                preferenceManager
                        .removeFavoriteWorktypeForDocumentCreation(clientFacility.getClientFacilityId());
                stringToShow = getString(R.string.favorite_wt_removed, clientFacility.getName());
            } else {
                // set favorite worktype
                preferenceManager
                        .setFavoriteWorktypeForDocumentCreation(worktypeTapped.getWorktypeId(),
                                clientFacility.getClientFacilityId());
                stringToShow = getString(R.string.worktype_saved,
                        worktypeTapped.getDisplayName(displayOption), clientFacility.getName());
            }
            // notify
            notifyDataSetChanged();
            if (!TextUtils.isEmpty(stringToShow)) {
                AlertDialog.Builder builder = new AlertDialog.Builder(NewDocumentActivity.this);
                builder.setMessage(stringToShow)
                        .setCancelable(false)
                        .setPositiveButton(getString(R.string.string_ok),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int id) {
                                    }
                                });
                AlertDialog alert = builder.create();
                alert.show();
            }
        }

        @Override public View getDropDownView(int position, View cnvtView, ViewGroup prnt) {
            return createItemView(position, prnt, true);
        }

        @Override public View getView(int pos, View cnvtView, ViewGroup prnt) {
            return createItemView(pos, prnt, false);
        }

        /**
         * Three cases keyed on the worktype number: the -1 placeholder is hidden in the dropdown,
         * shown by its plain name when selected, and real worktypes show their display name plus
         * the favorite indicator when favorites are on.
         */
        private View createItemView(int position, ViewGroup parent, boolean isForDropDown) {
            Worktype item = getItem(position);
            View view;
            LayoutInflater inflator = getLayoutInflater();

            if (isForDropDown) {
                if (position == worktypeSpinner.getSelectedItemPosition()) {
                    view =
                            inflator.inflate(R.layout.spinner_layout_dropdown_textview_selected,
                                    parent, false);
                } else {
                    view =
                            inflator
                                    .inflate(R.layout.spinner_layout_dropdown_textview, parent,
                                            false);
                }
            } else {
                view = inflator.inflate(R.layout.spinner_layout_textview, parent, false);
            }

            TextView tv = (TextView) view.findViewById(R.id.spinner_textView);

            // Handle dropdown item for ""
            if (isForDropDown && item.getWorktypeNumber() == -1) {
                tv.setVisibility(View.GONE);
                // Handle view presentation after selection
            } else if (item.getWorktypeNumber() == -1) {
                tv.setText(item.getWorktypeName());
            } else {
                tv.setText(item.getDisplayName(displayOption));
                // The favorite is looked up per row render, so a change saved by
                // toggleFavoriteWorktype shows on the next redraw.
                if (favoriteEnabled) {
                    Long currentFavoriteId =
                            preferenceManager.getFavoriteWorktypeForDocumentCreation(clientFacility.getClientFacilityId());

                    View iv = view.findViewById(R.id.document_favorite_worktype_indicator);

                    // Dropdown rows get their own long-press handler for toggling the favorite,
                    // and a tap handler that calls the spinner's onDetachedFromWindow and then
                    // selects the tapped position itself.
                    if (isForDropDown) {
                        view.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                worktypeSpinner.onDetachedFromWindow();
                                worktypeSpinner.setSelection(position);
                            }
                        });

                        view.setOnLongClickListener(new View.OnLongClickListener() {
                            @Override
                            public boolean onLongClick(View v) {
                                toggleFavoriteWorktype(item);
                                return true;
                            }
                        });
                    }
                    // The indicator is shown only on the row whose id equals the saved favorite,
                    // so at most one worktype per facility carries it.
                    if (item.getWorktypeId().equals(currentFavoriteId)) {
                        iv.setVisibility(View.VISIBLE);
                    } else {
                        iv.setVisibility(View.GONE);
                    }
                }
            }
            return view;
        }
    }

    /**
     * Renders facilities with the same selected-row and placeholder rules as the other adapters,
     * using id -1 for the "pick a facility" row.
     */
    private class ClientFacilitySpinnerAdapter extends ArrayAdapter<ClientFacility> {
        public ClientFacilitySpinnerAdapter(Context context, int tvResId,
                ClientFacility[] items) {
            super(context, tvResId, items);
        }

        @Override public View getDropDownView(int position, View cnvtView, ViewGroup prnt) {
            return createItemView(position, prnt, true);
        }

        @Override public View getView(int pos, View cnvtView, ViewGroup prnt) {
            return createItemView(pos, prnt, false);
        }

        private View createItemView(int position, ViewGroup parent, boolean isForDropDown) {
            ClientFacility item = getItem(position);
            View view;
            LayoutInflater inflator = getLayoutInflater();

            if (isForDropDown) {
                if (position == clientFacilitySpinner.getSelectedItemPosition()) {
                    view =
                            inflator.inflate(R.layout.spinner_layout_dropdown_textview_selected,
                                    parent, false);
                } else {
                    view =
                            inflator
                                    .inflate(R.layout.spinner_layout_dropdown_textview, parent,
                                            false);
                }
            } else {
                view = inflator.inflate(R.layout.spinner_layout_textview, parent, false);
            }

            // Runs on every row render; the checks inside showFavoriteWorktypeInfo keep the guide
            // dialog to one open copy and stop it once it has been acknowledged.
            showFavoriteWorktypeInfo();

            TextView tv = (TextView) view.findViewById(R.id.spinner_textView);

            if (isForDropDown && item.getClientFacilityId() == -1) {
                tv.setVisibility(View.GONE);
            } else {
                tv.setText(item.getName());
            }
            return view;
        }
    }

    /**
     * The launch facility id and the appointment's ADT facility id are handed to the task as its
     * two parameters, in that order.
     */
    private void setupClientFacilityView(Long clientFacilityIdForDocumentCreation, Long adtClientFacilityId) {
        ClientFacilityLoadTask task = new ClientFacilityLoadTask();
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, clientFacilityIdForDocumentCreation, adtClientFacilityId);
    }

    /**
     * Loads the create-job-enabled facilities in the background, then decides on the main thread
     * which one to preselect from the launch extras, recent use and user settings, and fills the
     * facility spinner.
     */
    private class ClientFacilityLoadTask extends AsyncTask<Long, Void, List<ClientFacility>> {
        private Long clientFacilityIdForDocumentCreation = null;
        private Long adtClientFacilityId = null;

        @Override protected List<ClientFacility> doInBackground(Long... params) {
            logger.debug("ClientFacilityAsyncTask");
            // Kept in fields because onPostExecute needs both ids; AsyncTask makes writes in
            // doInBackground visible to onPostExecute.
            clientFacilityIdForDocumentCreation = params[ 0 ];
            adtClientFacilityId = params[ 1 ];
            return clientFacilitiesManager.getCreateJobEnabledClientFacilities();
        }

        @Override protected void onPostExecute(List<ClientFacility> clientFacilities) {
            // Nothing is touched once the activity is finishing; isDestroyed is only called on
            // platform releases that are new enough.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                if (isFinishing() || isDestroyed()) {
                    return;
                }
            } else {
                if (isFinishing()) {
                    return;
                }
            }
            // A null result leaves the facility spinner empty.
            if (clientFacilities != null) {
                List<Long> clientFacilitiesUsedRecently = preferenceManager.getClientFacilitiesUsedForDocumentCreation();
                logger.debug("debug Input paramssss:" + clientFacilityIdForDocumentCreation + "," +
                        adtClientFacilityId);
                logger.debug("debug saved id in postexecute" + clientFacilitiesUsedRecently);

                // Four cases: both ids given and equal selects that facility with it as ADT
                // facility; only the launch id selects it with no ADT facility; only the ADT id
                // passes it through with no facility to select; neither falls back to the most
                // recent facility, then to the preferred facility setting.
                if (adtClientFacilityId.equals(clientFacilityIdForDocumentCreation) && clientFacilityIdForDocumentCreation != WITHOUT_CLIENT_FACILITY) {
                    logger.debug("both are equal");
                    setupAdapter(clientFacilities, clientFacilityIdForDocumentCreation,
                            clientFacilityIdForDocumentCreation, clientFacilitiesUsedRecently);
                } else if (clientFacilityIdForDocumentCreation != WITHOUT_CLIENT_FACILITY) {
                    logger.debug("adtcfid is -1");
                    setupAdapter(clientFacilities, clientFacilityIdForDocumentCreation, -1L,
                            clientFacilitiesUsedRecently);
                } else if (adtClientFacilityId != WITHOUT_CLIENT_FACILITY) {
                    logger.debug("WITHOUT_CLIENT_FACILITY");
                    setupAdapter(clientFacilities, -1L, adtClientFacilityId,
                            clientFacilitiesUsedRecently);
                } else {
                    logger.debug("calling else block of onPostExecute");
                    Long selectedFacility = -1L;
                    // Index 0 is the most recently used facility, since createDocument inserts at
                    // the front.
                    if (clientFacilitiesUsedRecently.size() > 0) {
                        selectedFacility = clientFacilitiesUsedRecently.get(0);
                        logger.debug("debug saved facility:" + selectedFacility + "," +
                                clientFacilitiesManager.getClientFacilityWithId(selectedFacility));
                    }

                    // Only when nothing was used recently does PreferredFacilityID apply, and only
                    // if AllowPreferredFacility is "true".
                    if (selectedFacility == -1L) {
                        User currentUser = loginManager.getCurrentUser();
                        UserSetting userSetting = currentUser.getSettings().get("AllowPreferredFacility");
                        if (userSetting != null && Boolean.valueOf(userSetting.getValue())) {
                            selectedFacility = Long.valueOf(currentUser.getSettings().get("PreferredFacilityID").getValue());
                        }
                    }
                    logger.debug("Calling setupAdapter prior");
                    setupAdapter(clientFacilities, selectedFacility, -1L , clientFacilitiesUsedRecently);
                }
            }
        }

        /**
         * Decides the final selection and builds the spinner list: applies the ADT facility rules,
         * the IgnoreCFInAppt setting, recent use and the AllowCFCarryOver setting, then sorts with
         * recent facilities first and adds the placeholder when nothing is selected. The selection
         * made at the end fires the facility listener, which loads worktypes.
         */
        private void setupAdapter(List<ClientFacility> clientFacilities, Long clientFacilityIdToSelect,
                Long adtClientFacilityId, List<Long> listOfClientFacilitiesUsedRecently) {
                logger.debug("Calling setupAdapter with " + clientFacilityIdToSelect + "," +
                        adtClientFacilityId);
            List<ClientFacility> clientFacilitiesWithADTFacility = null;

            // With an ADT facility, the selectable list is replaced by the create-job-enabled
            // facilities or, when there are none, by those sharing the appointment facility's ADT
            // company.
            if (adtClientFacilityId != WITHOUT_CLIENT_FACILITY) {
                List<ClientFacility> clientFacilitiesMatching =
                        clientFacilitiesManager.getCreateJobEnabledClientFacilities();
                clientFacilitiesWithADTFacility = clientFacilitiesMatching;

                // If the user has no clientfacilities mapped, we can still use the facility from appt
                if (clientFacilitiesMatching.size() == 0) {
                    // The appointment's facility is looked up by id even though it is not among
                    // the user's enabled facilities, so its ADT company can be used to find
                    // siblings.
                    ClientFacility clientFacilityToCreateJobWith =
                            clientFacilitiesManager.getClientFacilityWithId(adtClientFacilityId);

                    if (clientFacilityToCreateJobWith != null) {
                        List<ClientFacility> allFacilitiesMatchingAdtFacility =
                                clientFacilitiesManager
                                        .getClientFacilityWithADTId(clientFacilityToCreateJobWith.getAdtCompanyId());

                        List<ClientFacility> allowedClientFacility = new ArrayList<>();

                        for (ClientFacility facility : allFacilitiesMatchingAdtFacility) {
                            if (facility.getCreateJobsEnabled()) {
                                allowedClientFacility.add(facility);
                            }
                        }
                        clientFacilitiesWithADTFacility =
                                new ArrayList<>(allowedClientFacility);

                        // In this case the appointment's own facility becomes the selection.
                        clientFacilityIdToSelect = clientFacilityToCreateJobWith.getClientFacilityId();
                        logger.info("debug setting cfIdToSelect : " + clientFacilityIdToSelect);
                    }
                } else if (!clientFacilityIdToSelect.equals(adtClientFacilityId)) {
                    // If ADT ID / CF ID does not match, we pick without facility, else it will come down and get selected
                    clientFacilityIdToSelect = -1L; // dont pick a clientfacility without prompt from user.
                }

                logger.info("debug matching client facilities for adt:" + clientFacilitiesWithADTFacility);
                logger.info(" debug matching client facilities for adt size:" +
                        clientFacilitiesWithADTFacility.size());
                logger.info("debug saved ids:" + listOfClientFacilitiesUsedRecently);
            }

            User currentUser = loginManager.getCurrentUser();
            Boolean ignoreClientFacilityOnAppointment = false;
            // IgnoreCFInAppt defaults to false.
            UserSetting settings = currentUser.getSettings().get("IgnoreCFInAppt");

            if (settings != null) {
                ignoreClientFacilityOnAppointment = Boolean.valueOf(settings.getValue());
            }

            // Only when this is not a deficiency launch does the setting clear the selection; a
            // deficient worktype keeps the facility it came with.
            if (ignoreClientFacilityOnAppointment && deficientWorktypeId == WITHOUT_CLIENT_FACILITY) {
                logger.info("debug will ignore CF on appointment / visit");
                clientFacilityIdToSelect = WITHOUT_CLIENT_FACILITY;
            }

            // Sets clientFacility only if the id is among the loaded facilities; otherwise it
            // keeps its earlier value, which is null on a first load.
            if (clientFacilityIdToSelect != -1L) {
                for (ClientFacility cf : clientFacilities) {
                    if (cf.getClientFacilityId().equals(clientFacilityIdToSelect)) {
                        clientFacility = cf;
                        logger.info("debug setting facility for new document : " + clientFacility);
                        break;
                    }
                }
            }

            Boolean setFromAvailableList = false;
            // Picks a recently used facility when no facility id is to be selected, or when the
            // recent list is non-empty and the appointment facility is being ignored. The scan
            // walks the loaded facilities in their own order: with loaded [10, 20, 30] and recent
            // [30, 20], facility 10 has no match and 20 does, so 20 is chosen. The chosen object
            // comes from the manager's lookup by id.
            if (listOfClientFacilitiesUsedRecently.size() > 0 &&
                    (ignoreClientFacilityOnAppointment && deficientWorktypeId == WITHOUT_CLIENT_FACILITY)
                    || clientFacilityIdToSelect == WITHOUT_CLIENT_FACILITY) {
                for (int i = 0; i < clientFacilities.size(); i++) {
                    for (int j = 0; j < listOfClientFacilitiesUsedRecently.size(); j++) {
                        if (clientFacilities.get(i).getClientFacilityId().equals(listOfClientFacilitiesUsedRecently.get(j))) {
                            clientFacility = clientFacilitiesManager.getClientFacilityWithId(listOfClientFacilitiesUsedRecently.get(j));
                            logger.info("debug setting saved facility for new document : " + clientFacility);
                            setFromAvailableList = true;
                            break;
                        }
                    }
                    if (setFromAvailableList) {
                        break;
                    }
                }
            }

            // get facilities filtered based on association with client
            List<ClientFacility> appropriateClientFacilityList = new ArrayList<>();

            // Facilities that cannot create jobs are skipped; at the first enabled one, an
            // ADT-matched list, if any, replaces the whole result and the loop stops.
            for (ClientFacility cf : clientFacilities) {
                if (!cf.getCreateJobsEnabled()) {
                    continue;
                }

                if (clientFacilitiesWithADTFacility != null) {
                    appropriateClientFacilityList.addAll(clientFacilitiesWithADTFacility);
                    break;
                } else {
                    appropriateClientFacilityList.add(cf);
                }
            }

            // Get facilities used recently to display it above the alphabetically displayed facilities
            List<ClientFacility> clientFacilitiesFromRecency = new ArrayList<>();

            // Recent facilities are collected in recency order, from the most recent down, and
            // taken out of the main list so they are not listed twice.
            if (listOfClientFacilitiesUsedRecently.size() > 0) {
                for (Long cfId : listOfClientFacilitiesUsedRecently) {
                    for (ClientFacility cf : appropriateClientFacilityList) {
                        if (cf.getClientFacilityId().equals(cfId)) {
                            clientFacilitiesFromRecency.add(cf);
                            break;
                        }
                    }
                }
                if (clientFacilitiesFromRecency.size() > 0) {
                    appropriateClientFacilityList.removeAll(clientFacilitiesFromRecency);
                }
            }

            // The rest is sorted by name ignoring case, then the recent ones go back on top:
            // recent [C, A] and others [d, B] give C, A, B, d.
            Collections.sort(appropriateClientFacilityList, new Comparator<ClientFacility>() {
                @Override public int compare(ClientFacility lhs, ClientFacility rhs) {
                    return lhs.getName().compareToIgnoreCase(rhs.getName());
                }
            });

            if (clientFacilitiesFromRecency.size() > 0) {
                appropriateClientFacilityList.addAll(0, clientFacilitiesFromRecency);
            }

            Boolean autoCherryPickClientFacility = true;
            UserSetting clientFacilitySelectionSetting = currentUser.getSettings().get("AllowCFCarryOver");
            // AllowCFCarryOver defaults to true; when it is "false" and more than one facility is
            // offered, any preselection is dropped so the user must choose.
            autoCherryPickClientFacility = clientFacilitySelectionSetting == null
                    || Boolean.parseBoolean(clientFacilitySelectionSetting.getValue()) ? true : false;

            if (!autoCherryPickClientFacility) {
                if (appropriateClientFacilityList.size() > 1) {
                    clientFacility = null;
                }
            }

            // The placeholder row has id -1 and the localized "pick a facility" name, and is added
            // only when nothing is selected.
            if (clientFacility == null) {
                //add ""
                appropriateClientFacilityList.add(0, new ClientFacility(WITHOUT_CLIENT_FACILITY,
                        getString(R.string.pick_a_facility), WITHOUT_CLIENT_FACILITY, false, null, null,
                        false, false, "", "", false));
            }

            ArrayAdapter<ClientFacility> spinnerArrayAdapter = new ClientFacilitySpinnerAdapter(
                    NewDocumentActivity.this,
                    android.R.layout.simple_spinner_item,
                    appropriateClientFacilityList.toArray(
                            new ClientFacility[appropriateClientFacilityList.size()]));
            spinnerArrayAdapter
                    .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            clientFacilitySpinner.setAdapter(spinnerArrayAdapter);
            // Either branch fires the facility listener, which goes through setClientFacility; the
            // placeholder there leaves the facility null and loads no worktypes.
            if (clientFacility == null) {
                clientFacilitySpinner.setSelection(0); // first has pick one
                logger.info("debug setting facility spinner: " + clientFacilitySpinner.getItemAtPosition(0));
            } else {
                int selectIndex = appropriateClientFacilityList.indexOf(clientFacility);
                clientFacilitySpinner.setSelection(selectIndex);
                logger.info("debug setting spinner selection on load " + clientFacility);
            }
        }
    }

    /**
     * Called only for a real facility; a null facility loads nothing.
     */
    private void setupWorktypeView(ClientFacility clientFacility) {
        if (clientFacility != null) {
            WorktypeLoadTask task = new WorktypeLoadTask();
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, clientFacility);
        }
    }

    /**
     * Loads the facility's worktypes in the background, then on the main thread chooses which to
     * preselect, orders the list with recent worktypes first, adds the placeholder when nothing is
     * chosen, and sets the spinner. Setting the selection fires the worktype listener, which
     * builds the mandatory fields.
     */
    @SuppressWarnings("unchecked")
    private class WorktypeLoadTask extends AsyncTask<ClientFacility, Void, List<Worktype>> {

        @Override protected List<Worktype> doInBackground(ClientFacility... params) {
            return worktypesManager.getWorktypes(params[ 0 ], false);
        }

        @Override protected void onPostExecute(List<Worktype> worktypes) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                if (isFinishing() || isDestroyed()) {
                    return;
                }
            } else {
                if (isFinishing()) {
                    return;
                }
            }
            if (worktypes != null) {
                // generate the list of lists to display, picking default for the calling user.
                User currentUser = loginManager.getCurrentUser();
                // Recent worktypes are kept per facility and most recent first.
                List<Long> worktypeIdsUsedRecently = preferenceManager.getWorktypesUsedForDocumentCreation(clientFacility.getClientFacilityId());

                // preselect as there is only one worktype
                if (worktypes.size() == 1) {
                    worktype = worktypes.get(0);
                } else {
                    // Preselection order: the facility's favorite when favorites are allowed, then
                    // the most recent worktype when AllowWorkTypeCarryover allows it, then the
                    // PreferredWorkTypeID setting when favorites are allowed. For example, with no
                    // favorite and recent [12, 4], worktype 12 is chosen.
                    Boolean carryFavouriteWorktypeAllowed = true;
                    Long preferredWorkType = -1L;

                    UserSetting userSetting =
                            currentUser.getSettings().get("AllowPreferredWorktype");
                    if (userSetting != null) {
                        carryFavouriteWorktypeAllowed = Boolean.valueOf(userSetting.getValue());
                    }

                    if (carryFavouriteWorktypeAllowed) {
                        // the favorite worktype saved for this facility
                        preferredWorkType =
                                preferenceManager.getFavoriteWorktypeForDocumentCreation(clientFacility.getClientFacilityId());
                        preferredWorkType = preferredWorkType == -1 ? -1L : preferredWorkType;
                    }
                    logger.debug("worktype from favorite::" + preferredWorkType);

                    boolean carryOverWorktypeAllowed = true;

                    userSetting = currentUser.getSettings().get("AllowWorkTypeCarryover");
                    if (userSetting != null) {
                        carryOverWorktypeAllowed = Boolean.valueOf(userSetting.getValue());
                    }

                    if (preferredWorkType == -1L
                            && worktypeIdsUsedRecently.size() > 0 && carryOverWorktypeAllowed) {
                        preferredWorkType = worktypeIdsUsedRecently.get(0);
                        logger.debug("worktype from savedId:" + preferredWorkType);
                    }

                    // If it did not find a matching favorite one
                    if (preferredWorkType == -1 && carryFavouriteWorktypeAllowed) {
                        userSetting = currentUser.getSettings().get("PreferredWorkTypeID");
                        if (userSetting != null) {
                            preferredWorkType = Long.valueOf(userSetting.getValue());
                            logger.debug("Preferred worktypeid:" + preferredWorkType);
                        }
                    }
                    logger.debug("finally:" + preferredWorkType);

                    // A chosen id that is not among the loaded worktypes leaves worktype null, as
                    // setClientFacility left it, so the placeholder is added below.
                    if (preferredWorkType != -1) {
                        for (Worktype worktype : worktypes) {
                            if (worktype.getWorktypeId().equals(
                                    preferredWorkType)) {
                                NewDocumentActivity.this.worktype = worktype;
                                break;
                            }
                        }
                    }
                }

                // A copy is ordered so the loaded list itself is left as it came.
                List<Worktype> updatedWorktypesList = new ArrayList<>(worktypes);
                //sort by name alphabetically. For recent worktypes
                //add to front of the spinner
                List<Worktype> savedWorktypes = new ArrayList<>();
                if (worktypeIdsUsedRecently.size() > 0) {
                    for (Long savedId : worktypeIdsUsedRecently) {
                        for (Worktype worktype : worktypes) {
                            if (worktype.getWorktypeId().equals(savedId)) {
                                savedWorktypes.add(worktype);
                                break;
                            }
                        }
                    }

                    if (savedWorktypes.size() > 0) {
                        updatedWorktypesList.removeAll(savedWorktypes);
                    }
                }

                // final list ready to be displayed and selected from
                WorktypeDisplayOption option = WorktypeDisplayOption.NameOnly;
                UserSetting worktypeDisplayOpt = currentUser.getSettings().get("WorkTypeListSortOption");
                if (worktypeDisplayOpt != null) {
                    option = WorktypeDisplayOption.getFromValue(worktypeDisplayOpt.getValue());
                }

                final WorktypeDisplayOption displayOption = option;

                // NumberThenName sorts by worktype number; all other options sort by the shown
                // name, ignoring case.
                Collections.sort(updatedWorktypesList, new Comparator<Worktype>() {
                    @Override public int compare(Worktype lhs, Worktype rhs) {
                        switch (displayOption) {
                            case NumberThenName:
                                return lhs.getWorktypeNumber().compareTo(rhs.getWorktypeNumber());
                            default:
                                return lhs.getDisplayName(displayOption)
                                        .compareToIgnoreCase(rhs.getDisplayName(displayOption));
                        }
                    }
                });

                // Recent worktypes sit above the sorted rest in recency order, as recent
                // facilities do.
                if (savedWorktypes.size() > 0) {
                    updatedWorktypesList.addAll(0, savedWorktypes);
                }

                // The placeholder has id and number -1; the listener and the adapter recognise it
                // by those values.
                if (worktype == null) {
                    updatedWorktypesList.add(0
                            , new Worktype(Long.valueOf(-1), getString(R.string.pick_document_type),
                                    Long.valueOf(-1), "", Long.valueOf(-1), false, false, null, null,
                                    Long.valueOf(-1), null, null, false, false));
                }

                WorktypeSpinnerAdapter spinnerAdapter = new WorktypeSpinnerAdapter(
                        NewDocumentActivity.this,
                        android.R.layout.simple_spinner_item,
                        updatedWorktypesList.toArray(
                                new Worktype[updatedWorktypesList.size()]),
                        displayOption);

                spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                worktypeSpinner.setAdapter(spinnerAdapter);

                // Selecting here fires the worktype listener, which decides between an ADT fetch
                // and the worktype's own fields.
                if (worktype != null) {
                    int selectWorktype = updatedWorktypesList.indexOf(worktype);
                    worktypeSpinner.setSelection(selectWorktype);
                    if (worktype.getAutopopulatedDOS()) {
                        layoutfordos.setVisibility(View.VISIBLE);
                    } else {
                        layoutfordos.setVisibility(View.GONE);
                    }
                } else {
                    worktypeSpinner.setSelection(0); // first has pick one
                }

                // The later setSelection calls take precedence, so a deficiency worktype outranks
                // the template worktype, which outranks the preselected one.
                if (worktypeFromSentJob != null) {
                    int selectWorktype = updatedWorktypesList.indexOf(worktypeFromSentJob);
                    worktypeSpinner.setSelection(selectWorktype);
                }

                if (worktypeFromDeficiency != null) {
                    logger.debug("worktype Deficiency set:" + worktypeFromDeficiency);
                    int selectWorktype = updatedWorktypesList.indexOf(worktypeFromDeficiency);
                    worktypeSpinner.setSelection(selectWorktype);
                }
            } else {
                // With no worktype list the empty-section help stays visible.
                emptyPatientSectionHelp.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_new_document, menu);
        return true;
    }

    /**
     * The home arrow leaves through onBackPressed. The create action is disabled at once to
     * prevent double submission; checks run in this order: facility, worktype, department,
     * location, midlevel dictated-for, mandatory fields. Each failing check shows a dialog whose
     * OK re-enables the action; a successful create leaves it disabled while the activity
     * finishes.
     */
    @Override public boolean onOptionsItemSelected(final MenuItem item) {
        // Handle item selection
        int id = item.getItemId();

        if (id == android.R.id.home) {
            onBackPressed();
        } else if (id == R.id.action_create_a_document) {
            logger.info("Create document button tapped");

            item.setEnabled(false);
            if (clientFacility == null) {
                AlertDialog.Builder builder = new AlertDialog.Builder(NewDocumentActivity.this);
                builder.setMessage(getString(R.string.pick_type_loc_first)).setCancelable(false)
                        .setPositiveButton(getString(R.string.string_ok),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                            int id) {
                                        item.setEnabled(true);
                                    }
                                });
                AlertDialog alert = builder.create();
                alert.show();
            } else if (worktype == null) {
                AlertDialog.Builder builder = new AlertDialog.Builder(NewDocumentActivity.this);
                builder.setMessage(getString(R.string.please_pick_a_document_type_first))
                        .setCancelable(false)
                        .setPositiveButton(getString(R.string.string_ok),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                            int id) {
                                        item.setEnabled(true);
                                    }
                                });
                AlertDialog alert = builder.create();
                alert.show();
            } else if (department == null && sortedDepartments.size() > 0) {
                AlertDialog.Builder builder = new AlertDialog.Builder(NewDocumentActivity.this);
                builder.setMessage(getString(R.string.pick_dept_first)).setCancelable(false)
                        .setPositiveButton(getString(R.string.string_ok),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                            int id) {
                                        item.setEnabled(true);
                                        departmentSpinner.performClick();
                                    }
                                });
                AlertDialog alert = builder.create();
                alert.show();
            } else if (location == null && sortedLocations.size() > 0) {
                AlertDialog.Builder builder = new AlertDialog.Builder(NewDocumentActivity.this);
                builder.setMessage(getString(R.string.string_pick_location_first)).setCancelable(false)
                        .setPositiveButton(getString(R.string.string_ok),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                            int id) {
                                        item.setEnabled(true);
                                        locationSpinner.performClick();
                                    }
                                });
                AlertDialog alert = builder.create();
                alert.show();
            } else  if (isMidlevel && dictatedForPhysician.equals(loggedInPhysician)) {
                AlertDialog.Builder builder = new AlertDialog.Builder(NewDocumentActivity.this);
                builder.setMessage(R.string.pick_dictated_for)
                        .setCancelable(false)
                        .setPositiveButton(R.string.string_ok,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                            int id) {
                                        item.setEnabled(true);
                                        displayProviderSearchScreen();
                                    }
                                });
                AlertDialog alert = builder.create();
                alert.show();
            } else {
                // AllowSTAT is read again here and a false value hides the switch row;
                // createDocument still reads the switch's checked state.
                User currentUser = loginManager.getCurrentUser();
                Boolean isAllowSTAT = true;
                UserSetting userSetting =
                        currentUser.getSettings().get("AllowSTAT");
                if (userSetting != null) {
                    isAllowSTAT = Boolean.parseBoolean(userSetting.getValue());
                }

                SwitchCompat statSwitch = (SwitchCompat) findViewById(R.id.document_stat);
                if (!isAllowSTAT) {
                    TextView statText = (TextView) findViewById(R.id.stat_text_document);
                    statText.setVisibility(View.GONE);
                    statSwitch.setVisibility(View.GONE);
                }

                // The mandatory-field check shows its own dialog; the action is re-enabled so the
                // user can retry after fixing the fields.
                if (!checkForMandatoryFields()) {
                    item.setEnabled(true);
                    return false;
                }

                createDocument();
            }
            return true;

        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Returns true when the document may be created. At least one mandatory field must be filled.
     * Then, unless the patient is unknown, the signing policy preference applies: yes allows empty
     * fields, no blocks them, and warn offers an Ignore button that calls createDocument directly.
     * With three fields, one filled, under warn, the dialog shows and false is returned.
     */
    private boolean checkForMandatoryFields() {
        boolean hasMandatoryADTFieldsFilledIn = false;
        // Any single non-empty field is enough to pass this first test.
        for (EditText editText : mandatoryTextFields) {
            if (!TextUtils.isEmpty(editText.getText())) {
                hasMandatoryADTFieldsFilledIn = true;
            }
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        if (!hasMandatoryADTFieldsFilledIn) {
            builder.setMessage(R.string.enter_identifying_info)
                    .setCancelable(false).setTitle(R.string.missing_info)
                    .setPositiveButton(R.string.string_ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // cant do anything
                        }
                    });
            AlertDialog alert = builder.create();
            alert.show();
            return false;
        } else {
            // some fields are filled
            // do further checks

            String allowSigningWithEmptyFields =
                    preferenceManager.getAllowSigningWithEmptyMandatoryADTFields();

            // True if any mandatory field is still empty.
            boolean hasEmptyMandatoryFields = false;
            for (EditText editText : mandatoryTextFields) {
                if (TextUtils.isEmpty(editText.getText())) {
                    hasEmptyMandatoryFields = true;
                }
            }

            // A missing policy, an unknown patient, or a policy other than yes, no or warn ends at
            // the final true, letting creation go ahead.
            if (allowSigningWithEmptyFields != null && !unknownPatient) {
                // The preference value is compared ignoring case with the localized yes, no and
                // warn option strings.
                if (allowSigningWithEmptyFields.equalsIgnoreCase(getString(R.string.yes_option))) {
                    // Allowed signing with empty fields
                    return true;
                } else if (allowSigningWithEmptyFields.equalsIgnoreCase(getString(R.string.no_option))
                        && hasEmptyMandatoryFields) {
                    // Both buttons only close the dialog; the caller has already re-enabled the
                    // create action.
                    builder.setMessage(R.string.has_mandatory_fieldsEmty)
                            .setCancelable(false).setTitle(R.string.missing_info)
                            .setPositiveButton(getText(R.string.string_cancel), null)
                            .setNegativeButton(getText(R.string.string_fix),
                                    null);
                    AlertDialog alert = builder.create();
                    alert.show();
                    return false;
                } else if (allowSigningWithEmptyFields.equalsIgnoreCase(getString(R.string.warn_option))
                        && hasEmptyMandatoryFields) {
                    // Fix and Cancel only close the dialog; Ignore creates the document despite
                    // the empty fields.
                    builder.setMessage(R.string.has_mandatory_fieldsEmty)
                            .setCancelable(false).setTitle(R.string.missing_info)
                            .setPositiveButton(getText(R.string.string_fix),
                                    null)
                            .setNeutralButton(getText(R.string.string_ignore),
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog,
                                                int id) {
                                            createDocument();
                                        }
                                    })
                            .setNegativeButton(R.string.string_cancel, null);
                    AlertDialog alert = builder.create();
                    alert.show();
                    return false;
                }
            }
            return true;
        }
    }

    /**
     * Builds the final ADT list from the latest field values, works out the attending physician,
     * date of service and transcription bypass, creates the document, starts the dictation screen,
     * sets any result for the caller and finishes, then saves the recently used facility,
     * worktype, department and location.
     */
    private void createDocument() {
        SwitchCompat statSwitch = (SwitchCompat) findViewById(R.id.document_stat);
        User currentUser = loginManager.getCurrentUser();

        // Fetch the latest value user has entered for ADT as well telling us the source of value
        List<ADTData> adtDataList;
        // The base list comes from the fetched response, else the worktype's items, else nothing;
        // edited fields are merged into it below.
        if (fetchedADT != null) {
            adtDataList = new ArrayList<>(fetchedADT.getAdtDataList());
        } else {
            if (worktype.getAdtDataItems().isPresent()) {
                adtDataList = new ArrayList<>(worktype.getAdtDataItems().get());
            } else {
                adtDataList = new ArrayList<>();
            }
        }
        // A snapshot is used for lookups while the working list is edited. Each mandatory item is
        // paired by index with its EditText: an item already in the list is replaced at its old
        // position with the field's text as value, and an item not in the list is appended as it
        // stands.
        List<ADTData> adtListOld = new ArrayList<>(adtDataList);
        for (int i = 0; i < mandatoryADTItems.size(); i++) {
            ADTData data = mandatoryADTItems.get(i);
            if (adtListOld.contains(data)) {
                // The index is taken before removal so the rebuilt item goes back into the same
                // slot and the list keeps its order.
                int indexToSwap = adtDataList.indexOf(data);
                adtDataList.remove(data);
                EditText fieldText = mandatoryTextFields.get(i);
                String adtValue = fieldText.getText().toString();
                if (fieldText != null && fieldText.getText().length() > 0) {
                    // Date fields are shown in the UI format but sent in the pattern of the stored
                    // value, or of the text itself when nothing was stored. A stored value of 14
                    // digits, for example, makes the UI text re-encoded as yyyyMMddHHmmss.
                    if (data.getDisplayDataType() == ADTDisplayDataType.Date
                        || data.getDisplayDataType() == ADTDisplayDataType.DateTime) {
                        SimpleDateFormat formatterNew = toUIDateFormatDate;
                        if (data.getDisplayDataType() == ADTDisplayDataType.DateTime) {
                            formatterNew = toUIDateFormatDateTime;
                        } else if (data.getDisplayDataType() == ADTDisplayDataType.Date) {
                            formatterNew = toUIDateFormatDate;
                        }
                        try {
                            String storedValue = adtListOld.get(adtListOld.indexOf(data)).getValue();
                            SimpleDateFormat toParse = formatToParseIncomingDate(
                                    storedValue != null && storedValue.length() > 0 ? storedValue : adtValue);
                            Date mDate = formatterNew.parse(adtValue);
                            adtValue = toParse.format(mDate);
                        } catch (ParseException e) {
                            logger.error("Exception parsing date..." + e.getMessage());
                        }
                    }
                }
                ADTData newADTDataItem = new ADTData(data.getDisplayName(),
                        data.getReadOnly(), data.getMandatory(), data.getSegmentType(),
                        data.getSource(), data.getMergeResult(), data.getCreatedDate(),
                        adtValue, // use the latest value updated by the user.
                        data.getValues(), data.getParsedValue(), data.getDisplayDataType(),
                        data.getHl7Identifier(), data.getOrdinal(), data.getHighlighted());
                adtDataList.add(indexToSwap, newADTDataItem);
            } else {
                adtDataList.add(data);
            }
        }

        // An attending is set only for a resident whose dictated-for physician is someone else,
        // matched by user id.
        Physician attendingPhysician = null;

        if (currentUser.getLoggedInPhysician().getResidentFlag()
            && dictatedForPhysician != null &&
            Long.valueOf(currentUser.getLoggedInPhysician().getUserId()).longValue()
                != Long.valueOf(dictatedForPhysician.getUserId()).longValue()) {
            attendingPhysician = dictatedForPhysician;
        }

        // The separate date row is read only for autopopulated worktypes; handleDateField nulls
        // the row when an ADT date-of-service field exists, leaving this null so the date goes in
        // the ADT list.
        Date dosDate = null;
        if (worktype != null && worktype.getAutopopulatedDOS()) {
            if (dateOfServiceTextview != null && dateOfServiceTextview.getText().length() > 0) {
                String dosValue = dateOfServiceTextview.getText().toString();
                SimpleDateFormat myFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
                try {
                    dosDate = myFormat.parse(dosValue);
                } catch (ParseException pe) {
                    logger.error("unable to parse the date of service");
                }
            }
        }

        // BypassTranscription defaults to false and is passed to createDocument.
        Boolean bypassTS = false;
        UserSetting setting = currentUser.getSettings()
                .get("BypassTranscription");

        if (setting != null && setting.getValue() != null) {
            bypassTS = Boolean.parseBoolean(setting.getValue());
        }

        // Creation is synchronous on the main thread; the returned document's local id is what the
        // dictation screen receives.
        final Document createdDocument = documentManager
                .createDocument(attendingPhysician, clientFacility, loginManager.getCurrentUser().getLoggedInPhysician(), worktype, patient, statSwitch.isChecked(),
                        courtesyCopies, adtDataList, fetchedADT != null ? fetchedADT.getHl7PhysicianList() : null,
                        visit, new Date(), dosDate, fesrDocument , bypassTS , true , false , false , department, location);

        Intent intent;

        // FESR documents open their own dictation screen; all others open DictationActivity.
        if (fesrDocument) {
            intent =
                    new Intent(NewDocumentActivity.this, FESRDictationActivity.class);
        } else {
            intent =
                    new Intent(NewDocumentActivity.this, DictationActivity.class);
        }

        intent.putExtra(DictationScreenConstants.DOCUMENT_ID, createdDocument.getLocalDocumentId());
        intent.putExtra(DictationScreenConstants.ALLOW_DICTATION, true);
        intent.putExtra(DictationScreenConstants.IS_NEW_DOCUMENT, true);
        intent.putExtra(DictationScreenConstants.IS_APPOINTMENT_DICTATION, isLaunchedFromAppt);
        if (isUsingUnknownOrTypeInPatient) {
            intent.putExtra(DictationScreenConstants.IS_USING_UNKNOWN_TYPEIN, true);
        } else {
            intent.putExtra(DictationScreenConstants.IS_USING_UNKNOWN_TYPEIN, false);
        }

        startActivity(intent);

        // In quick dictation mode, and with a caller that asked for a way back to search, the
        // result tells it quick mode was used; any other caller asking for a way back gets the
        // same extra set to false.
        if (preferenceManager.getUseQuickDictationMode() && shouldShowCreateOptionScreen) {
            Intent returnIntent = new Intent();
            returnIntent.putExtra("quick_mode_dictation", true);
            setResult(RESULT_OK, returnIntent);
        } else if (getIntent() != null && getIntent().getBooleanExtra(SHOULD_GO_BACK_TO_SEARCH , false)) {
            Intent returnIntent = new Intent();
            returnIntent.putExtra("quick_mode_dictation", false);
            setResult(RESULT_OK, returnIntent);
        }
        logger.debug("debug finished create document activity");
        // finish only schedules the close, so the preference updates below still run.
        finish();

        // save the facility and worktype used to restore on next run
        List<Long> clientFacilitiesUsedForDicating =
                preferenceManager.getClientFacilitiesUsedForDocumentCreation();
        // Recent facilities are kept most recent first and capped at five: recent [4, 9, 2, 7, 5]
        // with 9 used becomes [9, 4, 2, 7, 5]; with a new 3 it becomes [3, 4, 9, 2, 7, 5], and
        // removing index 5 drops the oldest.
        clientFacilitiesUsedForDicating.remove(clientFacility.getClientFacilityId());
        clientFacilitiesUsedForDicating.add(0, clientFacility.getClientFacilityId());

        if (clientFacilitiesUsedForDicating.size() > 5) {
            clientFacilitiesUsedForDicating.remove(5);
        }

        logger.debug("debug saving the client facility in cache" + clientFacilitiesUsedForDicating);

        preferenceManager.setClientFacilitiesUsedForDocumentCreation(clientFacilitiesUsedForDicating);

        List<Long> worktypesUsedForDicating =
                preferenceManager.getWorktypesUsedForDocumentCreation(clientFacility.getClientFacilityId());
        // Recent worktypes are kept separately for each facility with the same move-to-front and
        // five-entry cap.
        worktypesUsedForDicating.remove(worktype.getWorktypeId());
        worktypesUsedForDicating.add(0, worktype.getWorktypeId());
        if (worktypesUsedForDicating.size() > 5) {
            worktypesUsedForDicating.remove(5); // limit the size to 5
        }
        preferenceManager.setWorktypesUsedForDocumentCreation(worktypesUsedForDicating, clientFacility.getClientFacilityId());

        // Saves the current department for next launch's preselection and moves it to the front of
        // its recent list, capped at five.
        if (department != null) {
            preferenceManager.setCurrentDepartmentUsedForDocumentCreation(department.getId());

            List<Integer> deptUsedForDicating =
                    preferenceManager.getDepartmentsUsedForDocumentCreation();
            deptUsedForDicating.remove(department.getId());
            deptUsedForDicating.add(0, department.getId());

            if (deptUsedForDicating.size() > 5) {
                deptUsedForDicating.remove(5);
            }

            preferenceManager
                    .setDepartmentsUsedForDocumentCreation(deptUsedForDicating);
        }

        // Same bookkeeping for the location.
        if (location != null) {
            preferenceManager.setCurrentLocationUsedForDocumentCreation(location.getId());

            List<Integer> locUsedForDicating =
                    preferenceManager.getLocationsUsedForDocumentCreation();
            locUsedForDicating.remove(location.getId());
            locUsedForDicating.add(0, location.getId());

            if (locUsedForDicating.size() > 5) {
                locUsedForDicating.remove(5);
            }

            preferenceManager
                    .setLocationsUsedForDocumentCreation(locUsedForDicating);
        }
    }

    /**
     * The UI date and date-time formatters come from DateUtil; handleDateField displays with them
     * and createDocument parses field text back with them.
     */
    private void updateDateFormatToUse() {
        toUIDateFormatDate = DateUtil.getDateFormatter();
        toUIDateFormatDateTime = DateUtil.getDateTimeFormatter();
    }

    /**
     * One progress dialog is reused across fetches and only shown while the activity is alive.
     */
    private void showSpinner() {
        if (loadingDialog == null) {
            loadingDialog = new ProgressDialog(NewDocumentActivity.this);
        }
        if (isActivityDestroyed(this)) {
            return;
        }
        loadingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        loadingDialog.setIndeterminate(true);
        loadingDialog.setMessage("Loading...");
        loadingDialog.show();
    }

    /**
     * Hides rather than dismisses, so the same dialog can be shown again; onDestroy dismisses it
     * for good.
     */
    private void removeSpinner() {
        if (loadingDialog != null) {
            if (isActivityDestroyed(this)) {
                return;
            }
            loadingDialog.hide();
        }
    }

    /**
     * Used when no mandatory ADT fields are available: builds first name, last name, MRN and visit
     * number items from the patient and visit, with empty strings when those are absent, and
     * renders them through the normal field path.
     */
    private void fabricateMandatoryFieldsFallback() {

        LinearLayout layoutWithADT =
                (LinearLayout) findViewById(R.id.new_document_blank);

        // The type-in layout is shown and the ADT layout hidden; updateUIWithMandatoryAdtFields
        // shows the ADT layout again when it produces fields.
        newDocumentTypeInLayout.setVisibility(View.VISIBLE);
        layoutWithADT.setVisibility(View.GONE);

        ArrayList<ADTData> listAdtData = new ArrayList<>();

        String firstName = "";

        if (patient != null) {
            firstName = patient.getFirstName();
        }

        ADTData newData = adtDataManager.getADTDataForFirstName(firstName);
        listAdtData.add(newData);

        String lastName = "";

        if (patient != null) {
            lastName = patient.getLastName();
        }

        newData = adtDataManager.getADTDataForLastName(lastName);
        listAdtData.add(newData);

        String mrn = "";

        if (patient != null) {
            mrn = patient.getMrn();
        }

        newData = adtDataManager.getADTDataForMRN(mrn);
        listAdtData.add(newData);

        String visitNumber = "";

        if (visit != null) {
            visitNumber = visit.getVisitNumber();
        }

        newData = adtDataManager.getADTDataForVisit(visitNumber);
        listAdtData.add(newData);

        updateUIWithMandatoryAdtFields(listAdtData);
    }

    /**
     * Puts fields with a positive ordinal first, by ordinal, then the rest by display name, and
     * adds a red-starred label plus an input for each to the layout. The ADT items and the
     * EditTexts are sorted on the same keys from lists built in the same order, and
     * Collections.sort is stable, so the two lists stay paired even with ties. Ordinals 2 and 1
     * with names Z and C at 0 give 1, 2, C, Z.
     */
    private void sortAndAddMandatoryFieldsToLayout() {
        LinearLayout layoutWithADT =
                (LinearLayout) findViewById(R.id.new_document_blank);

        // fields with an ordinal come first, sorted by ordinal;
        // the remaining fields are sorted by name
        ArrayList<EditText> customEditTextsToDisplay = new ArrayList<>();
        List<EditText> editTextsToDisplay = new ArrayList<>(mandatoryTextFields);

        ArrayList<ADTData> customFields = new ArrayList<>();
        ArrayList<ADTData> adtFields = new ArrayList<>();

        ArrayList<EditText> customEditTexts = new ArrayList<>();
        ArrayList<EditText> adtEditTexts = new ArrayList<>();

        // move custom fields to top
        for (EditText editText : editTextsToDisplay) {
            // Each field's tag is its ADT item, kept current by the field's text watcher.
            ADTData adt = (ADTData) editText.getTag();
            if (adt.getOrdinal() > 0) {
                customFields.add(adt);
                editText.setTag(adt);
                customEditTexts.add(editText);
            } else {
                adtFields.add(adt);
                editText.setTag(adt);
                adtEditTexts.add(editText);
            }
        }

        if (customFields.size() > 0) {
            Collections.sort(customFields, new Comparator<ADTData>() {
                @Override public int compare(ADTData lhs, ADTData rhs) {
                    return lhs.getOrdinal().compareTo(rhs.getOrdinal());
                }
            });
        }

        if (adtFields.size() > 0) {
            Collections.sort(adtFields, new Comparator<ADTData>() {
                @Override public int compare(ADTData lhs, ADTData rhs) {
                    return lhs.getDisplayName().compareTo(rhs.getDisplayName());
                }
            });
        }

        customFields.addAll(adtFields);
        mandatoryADTItems = new ArrayList<>(customFields);

        if (customEditTexts.size() > 0) {
            Collections.sort(customEditTexts, new Comparator<EditText>() {
                @Override public int compare(EditText lhs, EditText rhs) {
                    ADTData leftAdt = (ADTData) lhs.getTag();
                    ADTData rightAdt = (ADTData) rhs.getTag();
                    return leftAdt.getOrdinal().compareTo(rightAdt.getOrdinal());
                }
            });
        }
        if (adtEditTexts.size() > 0) {
            Collections.sort(adtEditTexts, new Comparator<EditText>() {
                @Override public int compare(EditText lhs, EditText rhs) {
                    ADTData leftAdt = (ADTData) lhs.getTag();
                    ADTData rightAdt = (ADTData) rhs.getTag();
                    return leftAdt.getDisplayName().compareTo(rightAdt.getDisplayName());
                }
            });
        }

        customEditTexts.addAll(adtEditTexts);
        editTextsToDisplay = new ArrayList<>(customEditTexts);
        mandatoryTextFields = new ArrayList<>(editTextsToDisplay);

        // Each field gets a label; a field with a value list is shown as a spinner and its
        // EditText is kept off-screen as the holder of the chosen code.
        for (EditText editText : mandatoryTextFields) {

            ADTData data = (ADTData) editText.getTag();

            TextView label = new TextView(NewDocumentActivity.this);
            label.setTextSize(18);

            // The label is the upper-cased display name followed by a red asterisk.
            String adtName = data.getDisplayName().toUpperCase();
            setMandatoryLabelText(label, adtName);

            layoutWithADT.addView(label);

            // handle arrays / multi values here.
            if (data.getValues() != null && data.getValues().size() > 0) {
                Spinner fieldSpinner = setUpMultiValueFields(data, editText);
                layoutWithADT.addView(fieldSpinner);
            } else {
                layoutWithADT.addView(editText);
            }
        }
    }

    /**
     * Rebuilds the mandatory-field section from a list of ADT items. Values the user already
     * entered are carried over to matching items, an EditText is created per mandatory item with
     * its value, input type and listeners, and the parallel lists are refilled; with no mandatory
     * item the fabricated fallback is used instead.
     */
    private void updateUIWithMandatoryAdtFields(List<ADTData> mandatoryFields) {
        LinearLayout layoutWithADT =
                (LinearLayout) findViewById(R.id.new_document_blank);

        // Without the layout nothing is rebuilt and the existing lists stay as they were.
        if (layoutWithADT == null)  return;

        List<ADTData> mandatoryADT = new ArrayList<>(mandatoryFields);

        // All old views go, so each call draws the section from scratch.
        layoutWithADT.removeAllViews();

        // let previously updated values take precedence over the ones received from server.
        for (EditText editText : mandatoryTextFields) {
            // Matching uses ADTData equality; the merged item takes the server's metadata but
            // keeps the stored value, source, value list and highlighting, and is appended at the
            // end of the list.
            ADTData adtFromStoredItem = (ADTData) editText.getTag();
            if (mandatoryADT.contains(adtFromStoredItem)) {
                ADTData adtFromServer = mandatoryADT
                        .get(mandatoryADT.indexOf(adtFromStoredItem));

                // keep the user's value, source, list values and highlighting
                ADTData newADTData = new ADTData(adtFromServer.getDisplayName(),
                        adtFromServer.getReadOnly(), adtFromServer.getMandatory(),
                        adtFromServer.getSegmentType(),
                        adtFromStoredItem.getSource(),
                        adtFromServer.getMergeResult(),
                        adtFromServer.getCreatedDate(), adtFromStoredItem.getValue(),
                        adtFromStoredItem.getValues(), adtFromServer.getParsedValue(),
                        adtFromServer.getDisplayDataType(), adtFromServer.getHl7Identifier(),
                        adtFromServer.getOrdinal(), adtFromStoredItem.getHighlighted());
                mandatoryADT.remove(adtFromStoredItem);
                mandatoryADT.add(newADTData);
            }
        }

        // Cleared only after the old fields' tags have been read above.
        mandatoryTextFields.clear();

        // update list of mandatoryfields in the layout and main container list
        mandatoryADTItems.clear();

        for (ADTData data : mandatoryADT) {
            // Non-mandatory items get no field at all and are absent from mandatoryADTItems.
            if (data.getMandatory() == true) {
                final EditText fieldText = new EditText(NewDocumentActivity.this);
                fieldText.setTag(data);
                fieldText.setText(data.getValue());

                // For the name, MRN and visit fields, the selected patient or visit overrides the
                // ADT value; without them the ADT value stays.
                if (data.getHl7Identifier().equals(ADTDataManager.firstNameHl7)) {
                    String firstName = data.getValue();
                    if (patient != null) {
                        firstName = patient.getFirstName();
                    }

                    fieldText.setText(firstName);
                } else if (data.getHl7Identifier().equals(ADTDataManager.lastNameHl7)) {
                    String lastName = data.getValue();
                    if (patient != null) {
                        lastName = patient.getLastName();
                    }
                    logger.debug("lastname  : " + data);
                    fieldText.setText(lastName);
                } else if (data.getHl7Identifier().equals(ADTDataManager.mrnHl7)) {
                    String mrn = data.getValue();
                    if (patient != null) {
                        mrn = patient.getMrn();
                    }
                    logger.debug("MRN : " + data);
                    fieldText.setText(mrn);
                } else if (data.getHl7Identifier().equals(ADTDataManager.visitHl7)) {
                    String visitNumber = data.getValue();
                    if (visit != null) {
                        visitNumber = visit.getVisitNumber();
                    }
                    fieldText.setText(visitNumber);
                }

                //handle adt fields based on type
                if (data.getDisplayDataType().equals(ADTDisplayDataType.String)) {
                    if (data.getValues() != null && data.getValues().size() > 0) {
                        handleMultiSelectionAdtField(fieldText);
                    } else {
                        fieldText.setInputType(InputType.TYPE_CLASS_TEXT);
                    }
                } else if (data.getDisplayDataType().equals(ADTDisplayDataType.Decimal)) {
                    fieldText.setInputType(InputType.TYPE_CLASS_NUMBER);
                } else if (data.getDisplayDataType().equals(ADTDisplayDataType.Date) || data.getDisplayDataType().equals(ADTDisplayDataType.DateTime)) {
                    handleDateField(fieldText);
                }

                // Added together so index i in both lists refers to the same field.
                mandatoryTextFields.add(fieldText);
                mandatoryADTItems.add(data);

                Boolean isEnabled = true;
                // A field counts as having a value when either its parsed value or its value is
                // non-empty; only then does the read-only flag disable it, so an empty read-only
                // field stays editable.
                if ((data.getParsedValue() != null && data.getParsedValue().length() > 0) ||
                        (data.getValue() != null && data.getValue().length() > 0)) {
                    isEnabled = true;
                } else {
                    isEnabled = false;
                }

                // read-only fields that already have a value cannot be edited
                if (isEnabled == true && data.getReadOnly()) {
                    fieldText.setEnabled(false);
                }

                // Focusing a field remembers it as the target for a barcode scan and starts the
                // scan when barcode filling is on.
                fieldText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override public void onFocusChange(View v, boolean hasFocus) {
                        if (hasFocus) {
                            focussedEditText = fieldText;
                            launchBarcodeScreen();
                        }
                    }
                });

                fieldText.addTextChangedListener(new TextWatcher() {
                    @Override public void beforeTextChanged(CharSequence s, int start, int count,
                            int after) {

                    }

                    @Override public void onTextChanged(CharSequence s, int start, int before,
                            int count) {

                    }

                    // Each edit replaces the field's ADT item, in the same list slot, with a copy
                    // whose source is WEB_CORRECT and whose value and parsed value are the new
                    // text. The text set earlier in this loop runs before the watcher is attached
                    // and is not recorded this way; the unknown-patient text set below is.
                    @Override public void afterTextChanged(Editable s) {
                        ADTData adtDataForEditField = (ADTData) fieldText.getTag();
                        if (adtDataForEditField != null) {
                            Integer index = null;
                            // remove the indexed field first and then add it back.
                            if (mandatoryADTItems.contains(adtDataForEditField)) {
                                index = mandatoryADTItems.indexOf(adtDataForEditField);
                                mandatoryADTItems.remove(adtDataForEditField);
                            }

                            ADTData updatedADTField =
                                    new ADTData(adtDataForEditField.getDisplayName(),
                                            adtDataForEditField.getReadOnly(),
                                            adtDataForEditField.getMandatory(),
                                            adtDataForEditField.getSegmentType(),
                                            SourceType.WEB_CORRECT,
                                            adtDataForEditField.getMergeResult(),
                                            adtDataForEditField.getCreatedDate(),
                                            fieldText.getText().toString(),
                                            // use the latest value updated by the user.
                                            adtDataForEditField.getValues(),
                                            fieldText.getText().toString(),
                                            adtDataForEditField.getDisplayDataType(),
                                            adtDataForEditField.getHl7Identifier(),
                                            adtDataForEditField.getOrdinal());

                            if (index != null) {
                                mandatoryADTItems.add(index, updatedADTField);
                                fieldText.setTag(updatedADTField);
                            }
                        }
                    }
                });

                // For an unknown patient the last name becomes "Unknown" followed by the patient
                // style name, and the MRN becomes "-1"; both count as user corrections through the
                // watcher above.
                if (unknownPatient == true) {
                    if (data.getHl7Identifier().equals(ADTDataManager.lastNameHl7)) {
                        fieldText.setText("Unknown " + preferenceManager.getPatientUIStyleName());
                    }

                    if (data.getHl7Identifier().equals(ADTDataManager.mrnHl7)) {
                        fieldText.setText("-1");
                    }
                }
            }
        }

        // With no mandatory fields at all the four fabricated fields are built; otherwise the
        // fields are ordered and shown and the type-in layout hidden.
        if (mandatoryTextFields.size() == 0) {
            fabricateMandatoryFieldsFallback();
        } else {
            sortAndAddMandatoryFieldsToLayout();
            newDocumentTypeInLayout.setVisibility(View.GONE);
            layoutWithADT.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Turns a field into a picker-driven date field: it cannot take focus or typing, and a tap
     * opens a date picker followed, for date-time fields, by a time picker. The initial text comes
     * from the ADT value, shown in the UI format matching the field type.
     */
    private void handleDateField(EditText fieldText) {
        fieldText.setFocusable(false);
        // Forced enabled here; the read-only check in the caller runs afterwards and may disable
        // it again.
        fieldText.setEnabled(true);
        final Calendar myCalendar = Calendar.getInstance();
        final ADTData adtData = (ADTData) fieldText.getTag();

        SimpleDateFormat formatterNew = toUIDateFormatDate;
        if (adtData != null && adtData.getDisplayDataType() == ADTDisplayDataType.DateTime) {
            formatterNew = toUIDateFormatDateTime;
        } else if (adtData != null && adtData.getDisplayDataType() == ADTDisplayDataType.Date) {
            formatterNew = toUIDateFormatDate;
        }
        final SimpleDateFormat myFormat = formatterNew;

        // A date-of-service ADT field takes over from the separate date row: the row is hidden and
        // its view reference dropped, so createDocument reads the date only from the ADT list.
        if (adtData.getHl7Identifier().equals(ADTDataManager.dateOfServiceHl7)) {
            layoutfordos.setVisibility(View.GONE);
            dateOfServiceTextview = null;
            if (adtData.getValue() != null && adtData.getValue().length() > 0) {
                try {
                    logger.debug("adt value:"+adtData.getValue()+" "+adtData.getDisplayDataType());
                    // The incoming string's shape picks the parse pattern; a parsed value replaces
                    // any date passed in the launch extra.
                    dateOfService = formatToParseIncomingDate(adtData.getValue()).parse(adtData.getValue());
                    logger.debug("adt value after correction:"+dateOfService);
                } catch (ParseException pe) {
                    logger.error("failed to parse DOS received.." + adtData.getValue() + pe.getMessage());
                }
            }

            // With no date anywhere, an autopopulated worktype starts the field at today;
            // otherwise it stays empty.
            if (dateOfService == null && worktype.getAutopopulatedDOS()) {
                myCalendar.setTime(myCalendar.getTime());
                fieldText.setText(myFormat.format(myCalendar.getTime()));
                logger.info("setting date of service : {}", fieldText.getText().toString());
            } else if (dateOfService != null) {
                myCalendar.setTime(dateOfService);
                fieldText.setText(myFormat.format(dateOfService));
                logger.info("setting date of service : {}", fieldText.getText().toString());
            } else {
                fieldText.setText("");
            }
        } else {
            // Other date fields show the server value in the UI format and seed the picker with
            // it; an unparseable value leaves the text as it came.
            if (adtData.getValue() != null && adtData.getValue().length() > 0) {
                try {
                    SimpleDateFormat toParse = formatToParseIncomingDate(adtData.getValue());
                    logger.debug("adt value:"+adtData.getValue()+" "+adtData.getDisplayDataType());
                    Date dateFromServer = toParse.parse(adtData.getValue());
                    logger.debug("adt value after correction:"+dateFromServer);
                    fieldText.setText(myFormat.format(dateFromServer));
                    myCalendar.setTime(dateFromServer);
                } catch (ParseException pe) {
                    logger.error("failed to parse date received.." + adtData.getValue() + pe.getMessage());
                }
            }
        }

        // Applies the picked time to the same calendar the date picker filled and redraws the
        // field in its UI format.
        final TimePickerDialog.OnTimeSetListener time = new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                myCalendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
                myCalendar.set(Calendar.MINUTE, minute);

                if (adtData.getDisplayDataType() == ADTDisplayDataType.DateTime) {
                    fieldText.setText(toUIDateFormatDateTime.format(myCalendar.getTime()));
                } else if (adtData.getDisplayDataType() == ADTDisplayDataType.Date) {
                    fieldText.setText(toUIDateFormatDate.format(myCalendar.getTime()));
                }
                if (adtData.getHl7Identifier().equals(ADTDataManager.dateOfServiceHl7)) {
                    logger.info("changing date of service to : ", fieldText.getText().toString());
                }
            }
        };

        // Applies the picked day; for date-time fields a 24-hour time picker follows at once,
        // starting from the calendar's hour and minute.
        final DatePickerDialog.OnDateSetListener date = new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {
                myCalendar.set(Calendar.YEAR, year);
                myCalendar.set(Calendar.MONTH, monthOfYear);
                myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

                if (adtData.getDisplayDataType() == ADTDisplayDataType.DateTime) {
                    fieldText.setText(toUIDateFormatDateTime.format(myCalendar.getTime()));
                } else if (adtData.getDisplayDataType() == ADTDisplayDataType.Date) {
                    fieldText.setText(toUIDateFormatDate.format(myCalendar.getTime()));
                }
                if (adtData.getDisplayDataType() == ADTDisplayDataType.DateTime) {
                    new TimePickerDialog(NewDocumentActivity.this, time,
                            myCalendar.get(Calendar.HOUR_OF_DAY),
                            myCalendar.get(Calendar.MINUTE), true).show();
                }

                if (adtData.getHl7Identifier().equals(ADTDataManager.dateOfServiceHl7)) {
                    logger.info("changing date of service to : ", fieldText.getText().toString());
                }
            }
        };

        // Disables long press and the selection menu so the text cannot be changed except through
        // the pickers.
        fieldText.setLongClickable(false);
        fieldText.setTextIsSelectable(false);
        fieldText.setCustomSelectionActionModeCallback(new ActionMode.Callback() {
            @Override public boolean onCreateActionMode(ActionMode mode, Menu menu) { return false; }
            @Override public boolean onPrepareActionMode(ActionMode mode, Menu menu) { return false; }
            @Override public boolean onActionItemClicked(ActionMode mode, MenuItem item) { return false; }
            @Override public void onDestroyActionMode(ActionMode mode) { }
        });

        // Each tap opens a picker seeded from the calendar, so it starts at the last chosen or
        // loaded date.
        fieldText.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                DatePickerDialog dateDiag = new DatePickerDialog(NewDocumentActivity.this,
                        android.R.style.Theme_Holo_Light_Dialog, date, myCalendar.get(Calendar.YEAR),
                        myCalendar.get(Calendar.MONTH), myCalendar.get(Calendar.DAY_OF_MONTH));
                dateDiag.show();
            }
        });
    }

    /**
     * Chooses a pattern from the shape of an ADT date string: any value containing T is read as
     * yyyy-MM-dd'T'HH:mm:ss in UTC; otherwise 10 characters mean yyyy-MM-dd, 12 mean yyyyMMddHHmm,
     * 14 mean yyyyMMddHHmmss, and every other length falls back to yyyyMMdd. createDocument also
     * uses it to format outgoing values.
     */
    private SimpleDateFormat formatToParseIncomingDate(String dateValueFromADT) {
        SimpleDateFormat toParse;
        if (dateValueFromADT.contains("T")) {
            toParse = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
            toParse.setTimeZone(TimeZone.getTimeZone("UTC"));
        } else if (dateValueFromADT.length() == 10) {
            toParse = new SimpleDateFormat("yyyy-MM-dd");
        } else if (dateValueFromADT.length() == 12) {
            toParse = new SimpleDateFormat("yyyyMMddHHmm");
        } else if (dateValueFromADT.length() == 14) {
            toParse = new SimpleDateFormat("yyyyMMddHHmmss");
        }  else if (dateValueFromADT.length() == 8) {
            toParse = new SimpleDateFormat("yyyyMMdd");
        } else {
            toParse = new SimpleDateFormat("yyyyMMdd");
        }
        return toParse;
    }

    /**
     * Blocks long press, selection and the action menu, and gives the field a tap handler that
     * does nothing; the spinner built for the field is where the value is chosen.
     */
    private void handleMultiSelectionAdtField(EditText fieldText) {

        fieldText.setLongClickable(false);
        fieldText.setTextIsSelectable(false);
        fieldText.setCustomSelectionActionModeCallback(new ActionMode.Callback() {
            @Override public boolean onCreateActionMode(ActionMode mode, Menu menu) { return false; }
            @Override public boolean onPrepareActionMode(ActionMode mode, Menu menu) { return false; }
            @Override public boolean onActionItemClicked(ActionMode mode, MenuItem item) { return false; }
            @Override public void onDestroyActionMode(ActionMode mode) { }
        });

        fieldText.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                //user choosing from provided list and not entering a value.
            }
        });
    }

    /**
     * Appends an asterisk and colours only that character red: for MRN the text becomes MRN*, with
     * the span covering positions 3 to 4.
     */
    private void setMandatoryLabelText(TextView label, String text) {
        SpannableStringBuilder spanRed = new SpannableStringBuilder();
        spanRed.append(text);
        int start = spanRed.length();
        spanRed.append("*");
        int end = spanRed.length();
        spanRed.setSpan(new ForegroundColorSpan(Color.RED),
                start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        label.setText(spanRed);
    }

    /**
     * Builds a spinner over the field's value list with an extra blank entry first. The current
     * text preselects the matching entry, compared case-insensitively against both item value and
     * code, with the last match winning. Choosing an entry writes its code into the hidden
     * EditText, which fires that field's text watcher.
     */
    private Spinner setUpMultiValueFields(ADTData data, EditText textField) {
        //convert listitem to array
        List<ADTListItem> copyItemsList = new ArrayList<>();
        ADTListItem valueItem = null;
        for (ADTListItem item  : data.getValues()) {
            copyItemsList.add(item);
        }
        copyItemsList.add(0, new ADTListItem("", ""));
        AdtListItemAdapter itemAdapter = new AdtListItemAdapter(NewDocumentActivity.this, android.R.layout.simple_spinner_item, copyItemsList.toArray(new ADTListItem[copyItemsList.size()]));
        itemAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        final Spinner fieldSpinner = new Spinner(NewDocumentActivity.this);
        fieldSpinner.setAdapter(itemAdapter);

        if (textField.getText() != null && textField.getText().toString().length() > 0) {
            for (ADTListItem item  : copyItemsList) {
                if (item.getItemValue().equalsIgnoreCase(textField.getText().toString())
                        || textField.getText().toString().equalsIgnoreCase(item.getItemCode())) {
                    valueItem = item;
                }
            }
        }

        if (valueItem != null) {
            fieldSpinner.setSelection(copyItemsList.indexOf(valueItem));
        }

        // Records which field this spinner serves just before its dropdown opens, so
        // AdtListItemAdapter can highlight that field's current code.
        fieldSpinner.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    currentAdtField = textField;
                }

                return false;
            }
        });

        fieldSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                AdtListItemAdapter adapter = (AdtListItemAdapter) fieldSpinner.getAdapter();
                ADTListItem selectedItem = adapter.getItem(pos);
                textField.setText(selectedItem.getItemCode());
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        return fieldSpinner;
    }

    /**
     * Renders value-list entries by their item value; the dropdown row whose code equals the
     * current field's text, ignoring case, uses the selected layout, and entries with a null value
     * have their text hidden in the dropdown.
     */
    private class AdtListItemAdapter extends ArrayAdapter<ADTListItem> {
        public AdtListItemAdapter(Context context, int tvResId,
                ADTListItem[] items) {
            super(context, tvResId, items);
        }

        @Override public View getDropDownView(int position, View cnvtView, ViewGroup prnt) {
            return createItemView(position, prnt, true);
        }

        @Override public View getView(int pos, View cnvtView, ViewGroup prnt) {
            return createItemView(pos, prnt, false);
        }

        private View createItemView(int position, ViewGroup parent, boolean isForDropDown) {
            ADTListItem item = getItem(position);
            View view;
            LayoutInflater inflator = getLayoutInflater();

            if (isForDropDown) {
                if (currentAdtField != null && currentAdtField.getText().toString().equalsIgnoreCase(item.getItemCode())) {
                    view =
                            inflator.inflate(R.layout.spinner_layout_dropdown_textview_selected,
                                    parent, false);
                } else {
                    view =
                            inflator
                                    .inflate(R.layout.spinner_layout_dropdown_textview, parent,
                                            false);
                }
            } else {
                view = inflator.inflate(R.layout.spinner_layout_textview, parent, false);
            }

            TextView tv = (TextView) view.findViewById(R.id.spinner_textView);

            if (isForDropDown && item.getItemValue() == null) {
                tv.setVisibility(View.GONE);
            } else {
                tv.setText(item.getItemValue());
            }
            return view;
        }
    }

    /**
     * Does nothing unless barcode filling is enabled. It subscribes to permission results until
     * the activity stops, then asks for the camera permission; when granted the scanner opens for
     * a result, and when denied a dialog explains it and its OK closes this screen.
     */
    private void launchBarcodeScreen() {
        if (!preferenceManager.getUseBarcodeToFillPatientInfo()) {
            // Not enabled, return
            return;
        }
        permissionChecker.getPermissionObservable().compose(bindUntilEvent(ActivityEvent.STOP))
                .subscribe(new Action1<Pair<String, PermissionChecker.Result>>() {
                       @Override public void call(Pair<String, PermissionChecker.Result> result) {
                           String permission = result.first;
                           if (permission.equals(Manifest.permission.CAMERA)) {
                               PermissionChecker.Result permissionAllowed = result.second;

                               if (permissionAllowed == PermissionChecker.Result.Allowed) {
                                   Intent scanIntent = new Intent(NewDocumentActivity.this, CaptureActivity.class);
                                   startActivityForResult(scanIntent, RETURN_FROM_BARCODE);
                               } else if (permissionAllowed == PermissionChecker.Result.Denied) {
                                   AlertDialog.Builder builder = new AlertDialog.Builder(NewDocumentActivity.this);
                                   builder.setNeutralButton(R.string.string_ok,
                                           new DialogInterface.OnClickListener() {
                                               public void onClick(DialogInterface dialog,
                                                                   int id) {
                                                   finish();
                                               }
                                           });

                                   AlertDialog alert = builder.create();

                                   String errorStr = getString(R.string.error_camera_permission_denied);
                                   String navApp =
                                           getString(R.string.title_activity_nav);
                                   String real_app = getString(R.string.app_name);
                                   // The denial message mentions the navigation screen's title,
                                   // which is swapped for the app name.
                                   errorStr = errorStr.replace(navApp, real_app);

                                   alert.setMessage(errorStr);
                                   alert.show();
                               }
                           }
                       }
                   }
            );

        String rationale = getString(R.string.permission_rationale_camera_barcode);
        permissionChecker.checkPermission(Manifest.permission.CAMERA, this, rationale);
    }

    /**
     * Every facility change clears the worktype. A real facility is stored, saved as the current
     * facility for patients and has its worktypes loaded; the -1 placeholder leaves no facility.
     */
    private void setClientFacility(ClientFacility clientFacility) {
        worktype = null;
        if (clientFacility.getClientFacilityId().longValue() != -1L) {
            // save user choice
            this.clientFacility = clientFacility;
            preferenceManager.setCurrentCFForPatients(clientFacility.getClientFacilityId());

            setupWorktypeView(clientFacility);
        } else {
            this.clientFacility = null;
        }
    }

    /**
     * Opens the courtesy-copy editor, but only once a worktype is chosen; it gets the current
     * list, the patient, the worktype and whether the facility allows custom fax and phone
     * entries.
     */
    public void showCourtseyCopy(View view) {
        Intent intent = new Intent(this, AddRemoveCCActivity.class);
        if (worktype == null) {
            return;
        }
        intent.putExtra("showCCTelFax", clientFacility.getAllowCustomCCFaxAndTel());

        if (courtesyCopies != null && courtesyCopies.size() > 0) {
            intent.putExtra("existingCCProviders", this.courtesyCopies);
        }

        intent.putExtra("selectedPatient", patient);
        intent.putExtra("worktype", worktype);

        intent.putExtra("searchType", ProviderSearchActivity.SEARCH_CCLIST);
        startActivityForResult(intent, AddRemoveCCActivity.UPDATE_CC_REQUEST);
    }

    /**
     * Opens provider search for the dictated-for choice, telling it whether the current choice is
     * someone else; a label showing "Myself" or the pick prompt counts as not someone else.
     */
    public void displayProviderSearchScreen() {
        Intent providerSearchIntent = new Intent(this, ProviderSearchActivity.class);

        TextView physView = (TextView) findViewById(R.id.dictate_for_physician);
        if (physView.getText().toString().contains("Myself") || physView.getText().toString().contains(PICK_DICTATED_FOR)) {
            logger.debug("not me");
            providerSearchIntent.putExtra("currentDictatedForIsNotMe", false);
        } else {
            providerSearchIntent.putExtra("currentDictatedForIsNotMe", true);
        }

        providerSearchIntent.putExtra("searchType", ProviderSearchActivity.SEARCH_DICTATED_FOR);

        startActivityForResult(providerSearchIntent, ProviderSearchActivity.SEARCH_REQUEST);
    }

    /**
     * Handles three results: a chosen provider becomes the dictated-for, an edited courtesy-copy
     * list replaces the current one, and a scan result goes into the field that had focus.
     */
    @Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == ProviderSearchActivity.SEARCH_REQUEST
                && resultCode == RESULT_OK) {
            setDictatedForPhysician((Physician) data
                    .getSerializableExtra("selectedProvider"));
        }

        if (requestCode == AddRemoveCCActivity.UPDATE_CC_REQUEST) {
            if (data != null) {
                if (data.getBooleanExtra("ccListChanged", false)) {
                    // The list is replaced only when the editor reports a change; the label is
                    // refreshed whenever data came back.
                    courtesyCopies = (ArrayList<Physician>) data.getSerializableExtra("changedCCList");
                }
                setCCList(courtesyCopies);
            }
        }

        if (requestCode == RETURN_FROM_BARCODE) {
            if (resultCode == RESULT_OK && focussedEditText != null) {
                String scanResult = data.getStringExtra("scanResult");
                if (scanResult != null && scanResult.length() > 0) {
                    // The scanned text replaces the field's content with the cursor at its end,
                    // and the field's text watcher records it as a user correction.
                    focussedEditText.setText(scanResult);
                    focussedEditText.setSelection(scanResult.length());
                }
            }
        }
    }

    /**
     * A null physician or one without a user id falls back to the logged-in physician. The choice
     * is saved as the last dictated-for. The label reads "Myself" or, for a midlevel, the pick
     * prompt when it is the user; other names over 20 characters are cut to 17 plus "...", so a
     * 25-character name shows as 20 characters.
     */
    private void setDictatedForPhysician(Physician physician) {
        if (physician != null && physician.getUserId() != null) {
            dictatedForPhysician = physician;
        } else {
            dictatedForPhysician = loggedInPhysician;
        }

        synchronized (dictatedForPhysician) {
            loginManager.saveLastDictatedFor(dictatedForPhysician);
        }

        TextView physView = (TextView) findViewById(R.id.dictate_for_physician);

        if (Long.valueOf(dictatedForPhysician.getUserId()).longValue() == Long.valueOf(loggedInPhysician.getUserId()).longValue()) {
            if (isMidlevel) {
                physView.setText(PICK_DICTATED_FOR);
            } else {
                physView.setText("Myself ");
            }
        } else {
            physView.setText(dictatedForPhysician.getDisplayName() + " ");
            if (dictatedForPhysician.getDisplayName().length() > 20) {
                physView.setText(dictatedForPhysician.getDisplayName().substring(0, 17) + "...");
            }
        }
    }



    /**
     * Summarises the list by its first recipient: the localized CC prefix, the count and the first
     * name, cut to 17 characters plus "..." past 20. When that first recipient is the patient, an
     * unknown patient shows only that entry's first name, a known patient shows the patient's
     * display name, and with neither the label is left unchanged. An empty list shows the add
     * prompt.
     */
    private void setCCList(ArrayList<Physician> cCProviders) {
        TextView addCC = (TextView) findViewById(R.id.CC_physician);
        if (cCProviders != null && cCProviders.size() > 0) {
            Physician cp = cCProviders.get(0);
            if (cp.getIsPatient()) {
                if (unknownPatient) {
                    addCC.setText(cp.getFirstName());
                } else if (patient != null) {
                    addCC.setText(getString(R.string.cc_string) + "(" + cCProviders.size() + "):" +
                            patient.getDisplayName() + "... ");
                    if (patient.getDisplayName().length() > 20) {
                        addCC.setText(getString(R.string.cc_string) + "(" + cCProviders.size() +
                                "):" +
                                patient.getDisplayName().substring(0, 17) + "... ");
                    }
                }
            } else {
                addCC.setText(getString(R.string.cc_string) + "(" + cCProviders.size() + "):" +
                        cp.getDisplayName() +
                        "... ");
                if (cp.getDisplayName().length() > 20) {
                    addCC.setText(getString(R.string.cc_string) + "(" + cCProviders.size() + "):" +
                            cp.getDisplayName().substring(0, 17) + "... ");
                }
            }
        } else {
            addCC.setText(getString(R.string.add_cc));
        }
    }

    /**
     * The back key is consumed here; the same three-way rule as onBackPressed decides between
     * opening NavActivity and returning a cancel result, with the back-to-search flag only in the
     * second case.
     */
    @Override public boolean onKeyDown(int keyCode, KeyEvent event) {
        logger.debug("onKeyDown");
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent intent = new Intent();
            logger.debug("startAnotherDictation:" + startAnotherDictation);
            if (startAnotherDictation) {
                Intent intentOne = new Intent(this, NavActivity.class);
                intentOne.putExtra("sent", "1");
                startActivity(intentOne);
            } else if (getIntent() != null && getIntent().getBooleanExtra(SHOULD_GO_BACK_TO_SEARCH , false) == true) {
                intent.putExtra(SHOULD_GO_BACK_TO_SEARCH , true);
                setResult(RESULT_CANCELED, intent);
            } else {
                intent.putExtra(SHOULD_GO_BACK_TO_SEARCH , false);
                setResult(RESULT_CANCELED);
            }
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Reached from the home arrow; opens NavActivity when started from another dictation,
     * otherwise returns a cancel result telling the caller whether to go back to search.
     */
    @Override public void onBackPressed() {
        logger.debug("debug Calling onBackPressed");
        Intent intent = new Intent();
        logger.debug("startAnotherDictation:" + startAnotherDictation);

        if (startAnotherDictation) {
            Intent intentOne = new Intent(this, NavActivity.class);
            intentOne.putExtra("sent", "1");
            startActivity(intentOne);
        } else if (getIntent() != null && getIntent().getBooleanExtra(SHOULD_GO_BACK_TO_SEARCH , false) == true) {
            intent.putExtra(SHOULD_GO_BACK_TO_SEARCH , true);
            setResult(RESULT_CANCELED, intent);
        } else {
            intent.putExtra(SHOULD_GO_BACK_TO_SEARCH , false);
            setResult(RESULT_CANCELED, intent);
        }
        finish();
    }

    @Override public boolean dispatchKeyEvent(KeyEvent event) {
        logger.debug("onDispatchKeyEvent");
        return super.dispatchKeyEvent(event);
    }

    /**
     * The dialog is dismissed so no window outlives the activity, and a running ADT fetch is
     * cancelled so its onPostExecute, which would rebuild views, is not run.
     */
    @Override public void onDestroy() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        if (fetchAdtTask != null) {
            if (fetchAdtTask.getStatus() != AsyncTask.Status.FINISHED) {
                fetchAdtTask.cancel(true);
            }
        }
        super.onDestroy();
    }

    /**
     * Shows the favorite-worktype guide once: only when favorites are explicitly enabled, since a
     * missing setting counts as off here, only until the user taps OK, which stores that it was
     * shown, and never twice at once.
     */
    private void showFavoriteWorktypeInfo() {
        User currentUser = loginManager.getCurrentUser();
        boolean favoritesAllowed = false;

        UserSetting userSetting =
                currentUser.getSettings().get("AllowPreferredWorktype");
        if (userSetting != null) {
            favoritesAllowed =  Boolean.valueOf(userSetting.getValue());
        }

        if (favoritesAllowed == true && preferenceManager.getFavoriteWorktypeInfoShown() == false
                && !favoriteWorktypeInfoShowing) {
            favoriteWorktypeInfoShowing = true;
            AlertDialog.Builder builder = new AlertDialog.Builder(NewDocumentActivity.this);

            String favoriteMessage = getString(R.string.favorite_worktype_guide);

            builder.setMessage(String.format(favoriteMessage))
                    .setCancelable(false)
                    .setPositiveButton(getString(R.string.string_ok),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int id) {
                                    preferenceManager.setFavoriteWorktypeInfoShown();
                                    favoriteWorktypeInfoShowing = false;
                                }
                            });
            AlertDialog alert = builder.create();
            alert.show();
        }
    }
}
