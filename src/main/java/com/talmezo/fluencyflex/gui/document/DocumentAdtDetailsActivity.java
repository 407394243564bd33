/*
 * Lets the user view and edit one document's ADT items, physicians, worktype, purchaser department
 * and purchaser location. onCreate takes the Document from the intent and splits its ADT data and
 * physician entries into the mandatoryAdts and additionalAdts lists. It then builds a label and a
 * field for each entry and starts WorktypesLoadTask to fill the worktype spinner in the
 * background. Field edits, list picks and provider searches swap the list entry at the same index
 * for a new WEB_CORRECT copy and set isDirty, which onPause reads to push the lists, the worktype
 * and a rebuilt patient into the document. Department and location picks are saved at once, and
 * confirming a worktype with another data set ID makes FetchAdtTask clear the rows and load ADT
 * data for it.
 */
package com.talmezo.fluencyflex.gui.document;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.format.DateFormat;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.core.widget.NestedScrollView;

import com.talmezo.fluencyflex.DependencyInjectionDelegate;
import com.talmezo.fluencyflex.FlexApplication;
import com.talmezo.fluencyflex.R;
import com.talmezo.fluencyflex.beans.ADTData;
import com.talmezo.fluencyflex.beans.ADTDataBase;
import com.talmezo.fluencyflex.beans.ADTDisplayDataType;
import com.talmezo.fluencyflex.beans.ADTListItem;
import com.talmezo.fluencyflex.beans.ClientFacility;
import com.talmezo.fluencyflex.beans.Document;
import com.talmezo.fluencyflex.beans.HL7Physician;
import com.talmezo.fluencyflex.beans.Patient;
import com.talmezo.fluencyflex.beans.Physician;
import com.talmezo.fluencyflex.beans.PurchaserDepartment;
import com.talmezo.fluencyflex.beans.PurchaserLocation;
import com.talmezo.fluencyflex.beans.RetreiveADTDataServiceResponse;
import com.talmezo.fluencyflex.beans.SourceType;
import com.talmezo.fluencyflex.beans.User;
import com.talmezo.fluencyflex.beans.UserSetting;
import com.talmezo.fluencyflex.beans.Worktype;
import com.talmezo.fluencyflex.beans.WorktypeDisplayOption;
import com.talmezo.fluencyflex.data_access.ADTDataManager;
import com.talmezo.fluencyflex.data_access.DocumentManager;
import com.talmezo.fluencyflex.data_access.DocumentUpdater;
import com.talmezo.fluencyflex.data_access.LoginManager;
import com.talmezo.fluencyflex.data_access.PreferenceManager;
import com.talmezo.fluencyflex.data_access.WorktypesManager;
import com.talmezo.fluencyflex.gui.HandleBackgroundingActivity;
import com.talmezo.fluencyflex.gui.common.DateUtil;
import com.talmezo.fluencyflex.gui.schedule.ProviderSearchActivity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DocumentAdtDetailsActivity extends HandleBackgroundingActivity {

    public static int SHOW_DOCUMENT_DETAILS = 3999;

    private final static Logger logger = LoggerFactory.getLogger(DocumentAdtDetailsActivity.class.getSimpleName());
    /**
     * Both header texts are read once, when the class is initialised. They also serve as the
     * header views' tags, which is how clearADTUI finds the headers to remove them.
     */
    private final static String ADT_SEC_HEADER = FlexApplication.getMyInstance().getString(R.string.mandatory_adt_items);
    private final static String Additional_SEC_HEADER = FlexApplication.getMyInstance().getString(R.string.additional_adt_items);
    /**
     * Set by field edits, list picks, provider picks and a changed worktype selection. onPause
     * saves only while it is true, and finishActivity hands it back to the caller in the isDirty
     * extra.
     */
    Boolean isDirty = false;
    LoginManager loginManager;
    private Spinner departmentSpinner;
    private Spinner locationSpinner;
    PreferenceManager preferenceManager;
    private View departmentLayout;
    private View locationLayout;
    ADTDataManager mADTDataManager;
    private Worktype worktype;
    private List<Worktype> worktypesToUse;
    /**
     * Both lists hold ADTData and HL7Physician entries in display order. Each value view is tagged
     * with its entry. Edits replace the entry at the same index with a new object and retag the
     * view, so the view's tag and the list entry stay the same object.
     */
    private List<ADTDataBase> mandatoryAdts = new ArrayList<>();
    private List<ADTDataBase> additionalAdts = new ArrayList<>();
    /**
     * Set when the user confirms a worktype with another data set ID. prepareAdtArrays then takes
     * physicians from the fetch response instead of the document and resets the flag, but only
     * when that response lists physicians.
     */
    private Boolean overwriteADT = false;
    /**
     * The multi-value field whose spinner was last released on touch. ADTListSpinnerAdapter
     * compares its text with item codes to pick the highlighted drop-down row.
     */
    private EditText currentAdtField;
    private FetchAdtTask fetchAdtTask;
    /**
     * These starting formatters are replaced in onCreate by updateDateFormatToUse. After that they
     * format the dates shown in fields and parse the shown text back when it changes.
     */
    private SimpleDateFormat toUIDateFormatDate = new SimpleDateFormat(
            DateFormat.getBestDateTimePattern(Locale.getDefault(), "MMM dd, yyyy"));
    private SimpleDateFormat toUIDateFormatDateTime = new SimpleDateFormat(
            DateFormat.getBestDateTimePattern(Locale.getDefault(), "MM/dd/yyyy hh:mm:ss"));
    /**
     * Spinner order for locations and departments: alphabetical by name, then with recently used
     * IDs moved to the top. Spinner positions are indexes into these lists.
     */
    private List<PurchaserLocation> sortedLocations = new ArrayList<PurchaserLocation>();
    private List<PurchaserDepartment> sortedDepartments = new ArrayList<PurchaserDepartment>();
    private ClientFacility clientFacility;
    /**
     * Created on first use by showSpinner and reused for each later fetch.
     */
    private ProgressDialog loadingDialog;
    private Document originalDocument;
    /**
     * The physician field that opened the provider search. onActivityResult reads its tag to find
     * which entry to replace and writes the chosen name into it.
     */
    private EditText physicianTextField;

    WorktypesManager worktypesManager;
    DocumentManager documentManager;

    private Spinner worktypeSpinner;
    /**
     * Defaults to true; the isEditingAllowed extra can turn it off. onCreate reads it before any
     * spinner or row is built, so each of them sees the final value.
     */
    private Boolean isEditAllowed = true;


    /**
     * Setup order matters. Injection comes before any manager field is used, and the ADT lists are
     * filled before addAdtUI draws them. The worktype load starts last and fills its spinner only
     * when the background work ends.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        DependencyInjectionDelegate.getGuiComponent().inject(this);
        setContentView(R.layout.activity_document_adt_details);
        Intent intent = getIntent();

        Bundle extras = intent.getExtras();
        logger.debug("extras:" + extras.keySet());
        if (extras != null) {
            if (extras.containsKey("document")) {
                originalDocument = (Document) intent.getSerializableExtra("document");
                logger.debug("original document:" + originalDocument);

                if(originalDocument != null) {
                    clientFacility = originalDocument.getClientFacility();
                }

                // Rows are built only when the document has ADT data items. A document that has
                // physicians but no ADT data items leaves both lists empty, so only the two
                // section headers are shown.
                if (originalDocument.getAdtDataItems() != null && originalDocument.getAdtDataItems().size() > 0) {
                    // overwriteADT is still false here, so prepareAdtArrays takes the physicians
                    // from originalDocument itself.
                    prepareAdtArrays(originalDocument.getAdtDataItems(), originalDocument.getAdtPhysicians());
                }
            }

            if (extras.containsKey("isEditingAllowed")) {
                isEditAllowed = intent.getBooleanExtra("isEditingAllowed", true);
            }

        }

        // The formatters must be swapped before addAdtUI runs, because handleDateField formats
        // existing date values with them while building the rows.
        updateDateFormatToUse();
        NestedScrollView scrollView = (NestedScrollView) findViewById(R.id.nested_scroll_view);
        LinearLayout mainLayout = (LinearLayout) scrollView.findViewById(R.id.nested_scroll_layout);

        TextView docOwnerNameText = (TextView) mainLayout.findViewById(R.id.document_location_text);
        docOwnerNameText.setText(originalDocument.getClientFacility().getName());

        TextView docIdText = (TextView) mainLayout.findViewById(R.id.document_id_text);
        // A document with no server ID yet shows the text "Not Assigned" instead.
        if (originalDocument.getDocumentId() == null) {
            docIdText.setText("Not Assigned");
        } else {
            docIdText.setText(originalDocument.getDocumentId());
        }

        worktype = originalDocument.getWorktype();
        worktypeSpinner = (Spinner) findViewById(R.id.document_worktype);

        if (!isEditAllowed) {
            worktypeSpinner.setEnabled(false);
        }

        // When the CanUseFESR setting equals "true", ignoring case, the spinner becomes
        // non-clickable. It still shows and stays enabled but cannot be opened.
        UserSetting setting = DependencyInjectionDelegate.getDataAccessComponent().loginManager().getCurrentUser().getSettings().get("CanUseFESR");

        if (setting != null && setting.getValue().equalsIgnoreCase("true")) { // lock down the worktype spinner
            worktypeSpinner.setClickable(false);
        }

        // This listener also fires for the programmatic selection made by WorktypesLoadTask and
        // for the reset done by the dialog's No button. Every branch below therefore has to cope
        // with positions the user did not choose.
        worktypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The stored worktype's position marks the unchanged state. For example, with the
                // stored worktype at index 2, picking index 4 sets isDirty, while picking index 2
                // leaves it as it was.
                int index = worktypesToUse.indexOf(worktype);
                if (index != position) { // if its changed then it is dirty
                    isDirty = true;
                }
                final Worktype selectedWorktype = (Worktype) worktypeSpinner.getAdapter().getItem(position);
                // The placeholder row carries worktype ID -1. Choosing it clears worktype, and
                // onPause then leaves the document's worktype unchanged.
                if (selectedWorktype.getWorktypeId() != -1) {
                    // Only a switch to a worktype with another data set ID asks for confirmation
                    // and refetches ADT data. A switch within the same data set, or from no
                    // worktype, takes effect quietly and keeps the current rows.
                    if (worktype != null && !worktype.getDataSetId().equals(selectedWorktype.getDataSetId())) {

                        AlertDialog.Builder builder = new AlertDialog.Builder(DocumentAdtDetailsActivity.this);
                        builder.setPositiveButton(R.string.string_ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Order matters here: worktype and overwriteADT are set before the
                                // task starts, because the task's onPostExecute calls
                                // prepareAdtArrays, which reads the flag.
                                logger.info("User chose to overwrite adt changes");
                                worktype = selectedWorktype;
                                overwriteADT = true;
                                fetchAdtTask = new FetchAdtTask();
                                fetchAdtTask.execute(selectedWorktype);
                            }
                        });
                        // Restoring the old position fires onItemSelected again. That position
                        // equals the stored worktype's index, so no dialog appears and isDirty is
                        // left as it was.
                        builder.setNegativeButton(R.string.string_no, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // put the worktype to last one again
                                worktypeSpinner.setSelection(worktypesToUse.indexOf(worktype));
                            }
                        });
                        AlertDialog alertDialog = builder.create();
                        alertDialog.setTitle("Please confirm");
                        alertDialog.setMessage(getString(R.string.warning_adt_loss_on_change_worktype));
                        alertDialog.show();
                    } else {
                        // Same data set: the new worktype is kept and the ADT rows stay as they
                        // are.
                        worktype = selectedWorktype;
                    }
                } else {
                    worktype = null;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                logger.debug("nothing selected");
            }
        });

        // Departments and locations are set up before the ADT rows. Their spinners save directly
        // and do not touch isDirty.
        loadDepartments();
        loadLocations();
        addAdtUI();
        // Building the physician rows sets isDirty, but nothing has been edited yet.
        isDirty = false;
        // The worktype spinner gets its adapter only after the background load finishes, so
        // worktypesToUse stays null until then.
        setupWorktypeView(clientFacility);
    }


    private void updateDateFormatToUse() {
        this.toUIDateFormatDate = DateUtil.getDateFormatter();
        this.toUIDateFormatDateTime = DateUtil.getDateTimeFormatter();
    }

    /**
     * Shows the department spinner only when both the user and the document have departments. The
     * user's departments are sorted by name, each recently used ID is moved to the top, and the
     * document's department is preselected.
     */
    private void loadDepartments() {


        // load departments
        User u = loginManager.getCurrentUser();
        if (sortedDepartments != null) {
            sortedDepartments.clear();
        }
        departmentLayout = findViewById(R.id.document_department_layout);
        // check if user has departments
        if (u.getPurchaserDepartments().isPresent()) {

            List<PurchaserDepartment> list = u.getPurchaserDepartments().get();

            // In both hidden cases departmentSpinner stays null and no listener is attached.
            if (list.size() == 0 || !originalDocument.getPurchaserDepartment().isPresent()) {

                departmentLayout.setVisibility(View.GONE);
                return;

            } else {

                this.sortedDepartments.addAll(list);
                // get list of departments used for document creation and order department spinner list based on it


                // iterate through the list and get departments and push them to top
                List<Integer> listDeptId = preferenceManager.getDepartmentsUsedForDocumentCreation();
                // Reversing first means the ID at the head of the preference list is moved to the
                // top last and ends in first place. Example: A(1), B(2), C(3) with preference list
                // [3, 1] is reversed to [1, 3] and sorted to A, B, C. Moving 1 leaves A, B, C, and
                // moving 3 gives C, A, B.
                Collections.reverse(listDeptId);
                Collections.sort(this.sortedDepartments, new Comparator<PurchaserDepartment>() {
                    @Override
                    public int compare(PurchaserDepartment d1, PurchaserDepartment d2) {
                        return d1.getName().compareTo(d2.getName());
                    }
                });

                for (Integer id : listDeptId) {
                    // This key carries only the ID, with empty strings, so indexOf finds a
                    // department only when PurchaserDepartment.equals matches it. IDs that are not
                    // found are skipped.
                    PurchaserDepartment d = new PurchaserDepartment(id, "", "");
                    int indexOfDept = this.sortedDepartments.indexOf(d);
                    if (indexOfDept != -1) { // if found
                        PurchaserDepartment dept = this.sortedDepartments.remove(indexOfDept);
                        this.sortedDepartments.add(0, dept);
                    }
                }

                departmentLayout.setVisibility(View.VISIBLE);
            }
        } else {
            departmentLayout.setVisibility(View.GONE);
            return;
        }

        departmentSpinner = (Spinner) findViewById(R.id.document_purchager_department_spinner);

        if (!isEditAllowed) {
            departmentSpinner.setEnabled(false);
        }


        // attach the listener after the initial selection has been applied
        departmentSpinner.post(new Runnable() {
            @Override
            public void run() {
                // Each real pick writes the department through a DocumentUpdater and saves the
                // document straight away, separate from the isDirty save in onPause.
                departmentSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        PurchaserDepartment pd = (PurchaserDepartment) departmentSpinner.getAdapter().getItem(position);


                        // Entries with ID -1 are placeholders that the adapter hides in the
                        // drop-down; picking one stores nothing.
                        if (pd.getId() == -1) {
                            return;
                        }

                        DocumentUpdater du = DependencyInjectionDelegate.getDataAccessComponent().documentUpdater();
                        du.prepare(originalDocument.getLocalDocumentId());

                        du.setPurchaserDepartment(pd);
                        documentManager.updateDocument(du);
                        DocumentAdtDetailsActivity.this.documentManager.saveDocument(originalDocument.getLocalDocumentId());


                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                    }
                });
            }
        });

        DepartmentSpinnerAdapter adapter = new DepartmentSpinnerAdapter(
                DocumentAdtDetailsActivity.this, android.R.layout.simple_spinner_item,
                this.sortedDepartments.toArray(new PurchaserDepartment[this.sortedDepartments.size()]));
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        this.departmentSpinner.setAdapter(adapter);

        // The document's department is known to be present from the earlier check. If it is not
        // among the user's departments, index is -1 and the spinner keeps its first entry.
        int index = this.sortedDepartments.indexOf(originalDocument.getPurchaserDepartment().get());
        if (index != -1)
            departmentSpinner.setSelection(index);

    }

    /**
     * Appends a red asterisk to the label text. For example, "Name" becomes "Name*" with the span
     * covering only positions 4 to 5. A null label becomes "Unknown Field*".
     */
    private void setMandatoryLabelText(TextView view, String value) {

        if (value == null) {
            value = "Unknown Field";
        }
        SpannableStringBuilder builder = new SpannableStringBuilder();
        builder.append(value);

        // start is taken after the label text and end after the asterisk, so the exclusive span
        // colours only the asterisk.
        int start = builder.length();
        String asterisk = "*";
        builder.append(asterisk);

        int end = builder.length();

        builder.setSpan(new ForegroundColorSpan(Color.RED), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        view.setText(builder);
    }

    /**
     * Works like loadDepartments, except that the row is hidden only when the user has no
     * locations. A document without a location still shows the spinner, just with no preselected
     * entry.
     */
    private void loadLocations() {
        User u = loginManager.getCurrentUser();
        this.sortedLocations.clear();
        locationLayout = findViewById(R.id.document_location_layout);
        if (u.getPurchaserLocations().isPresent()) {
            List<PurchaserLocation> list = u.getPurchaserLocations().get();

            if (list.size() == 0) {
                locationLayout.setVisibility(View.GONE);
                return;
            } else {
                this.sortedLocations.addAll(list);
                // get list of locations used for document creation and order location spinner list based on it


                // iterate through the list and get locations and push them to top
                List<Integer> listLocId = preferenceManager.getLocationsUsedForDocumentCreation();
                // As with departments, reversing makes the first preference ID finish at the top
                // of the list.
                Collections.reverse(listLocId);
                Collections.sort(this.sortedLocations, new Comparator<PurchaserLocation>() {
                    @Override
                    public int compare(PurchaserLocation l1, PurchaserLocation l2) {
                        return l1.getName().compareTo(l2.getName());
                    }
                });

                for (Integer id : listLocId) {
                    // Lookup key holding only the ID. A match depends on PurchaserLocation.equals,
                    // and unknown IDs are skipped.
                    PurchaserLocation loc = new PurchaserLocation(id, "", "");
                    int indexOfLoc = this.sortedLocations.indexOf(loc);
                    if (indexOfLoc != -1) { // if found
                        PurchaserLocation location = this.sortedLocations.remove(indexOfLoc);
                        this.sortedLocations.add(0, location);
                    }
                }

                locationLayout.setVisibility(View.VISIBLE);
            }
        } else {
            locationLayout.setVisibility(View.GONE);
            return;
        }

        locationSpinner = (Spinner) findViewById(R.id.document_purchager_location_spinner);
        if (!isEditAllowed) {
            locationSpinner.setEnabled(false);
        }


        // attach the listener after the initial selection has been applied
        locationSpinner.post(new Runnable() {
            @Override
            public void run() {
                // Picks with ID -1 are ignored. Any other pick is written through a
                // DocumentUpdater and saved at once.
                locationSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        PurchaserLocation pl = (PurchaserLocation) locationSpinner.getAdapter().getItem(position);


                        if (pl.getId() == -1) {
                            return;
                        }
                        logger.info("User picked " + pl);
                        DocumentUpdater du = DependencyInjectionDelegate.getDataAccessComponent().documentUpdater();
                        du.prepare(originalDocument.getLocalDocumentId());

                        du.setPurchaserLocation(pl);
                        documentManager.updateDocument(du);
                        DocumentAdtDetailsActivity.this.documentManager.saveDocument(originalDocument.getLocalDocumentId());


                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                    }
                });
            }
        });

        LocationSpinnerAdapter adapter = new LocationSpinnerAdapter(
                DocumentAdtDetailsActivity.this, android.R.layout.simple_spinner_item,
                this.sortedLocations.toArray(new PurchaserLocation[this.sortedLocations.size()]));
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        this.locationSpinner.setAdapter(adapter);

        // Preselects the document's location when it has one. A location missing from the user's
        // list leaves the spinner on its first entry.
        if (u.getPurchaserLocations().isPresent() && originalDocument.getPurchaserLocation().isPresent()) {
            int index = this.sortedLocations.indexOf(originalDocument.getPurchaserLocation().get());
            if (index != -1)
                locationSpinner.setSelection(index);


        }
    }

    /**
     * With a null facility no load starts, so the worktype spinner gets no adapter and
     * worktypesToUse stays null.
     */
    private void setupWorktypeView(ClientFacility clientFacility) {

        if (clientFacility != null) {
            new WorktypesLoadTask().execute(clientFacility);
        }


    }

    /**
     * Merges ADT data items with physicians, splits them by their mandatory flag and orders each
     * part with sortArray. Physicians come from hl7PhysicianList only when overwriteADT is set and
     * that list is not empty. Otherwise the document's own physicians are used.
     */
    private void prepareAdtArrays(List<ADTData> adtListValue, List<HL7Physician> hl7PhysicianList) {

        // Copied so that adding physicians does not change the caller's list.
        List<ADTDataBase> allAdts = new ArrayList<>(adtListValue);


        if (hl7PhysicianList != null && hl7PhysicianList.size() > 0 && overwriteADT) {
            overwriteADT = false;
            allAdts.addAll(hl7PhysicianList);
        } else {
            if (originalDocument.getAdtPhysicians() != null && originalDocument.getAdtPhysicians().size() > 0) {
                allAdts.addAll(originalDocument.getAdtPhysicians());
            }
        }
        if (mandatoryAdts != null)
            mandatoryAdts.clear();

        if (additionalAdts != null)
            additionalAdts.clear();

        // Each entry lands in exactly one of the two lists, chosen by getMandatory.
        for (ADTDataBase adtItem : allAdts) {
            if (adtItem.getMandatory())
                mandatoryAdts.add(adtItem);
            else
                additionalAdts.add(adtItem);
        }

        mandatoryAdts = sortArray(mandatoryAdts);
        additionalAdts = sortArray(additionalAdts);
    }

    /**
     * Puts entries with an ordinal above zero first, ascending by ordinal, then all others by
     * display name. Example: X (ordinal 2), Z (ordinal 1), "Weight" (0) and "Age" (0) come out as
     * Z, X, Age, Weight. Collections.sort is stable, so equal ordinals or equal names keep their
     * input order.
     */
    private List<ADTDataBase> sortArray(List<ADTDataBase> arrayToSort) {

        ArrayList<ADTDataBase> allAdtsCopy = new ArrayList<>(arrayToSort);
        ArrayList<ADTDataBase> sortedByOrdinal = new ArrayList<>();
        ArrayList<ADTDataBase> sortedByName = new ArrayList<>();
        for (ADTDataBase item : allAdtsCopy) {

            // An ordinal of zero or below counts as unordered and falls back to name order.
            if (item.getOrdinal() > 0) {
                sortedByOrdinal.add(item);
            } else {
                sortedByName.add(item);
            }
        }

        if (sortedByOrdinal.size() > 0) {
            Collections.sort(sortedByOrdinal, new Comparator<ADTDataBase>() {
                @Override
                public int compare(ADTDataBase a1, ADTDataBase a2) {
                    return a1.getOrdinal().compareTo(a2.getOrdinal());
                }
            });
        }

        if (sortedByName.size() > 0) {
            Collections.sort(sortedByName, new Comparator<ADTDataBase>() {
                @Override
                public int compare(ADTDataBase a1, ADTDataBase a2) {
                    return a1.getDisplayName().compareTo(a2.getDisplayName());
                }
            });
        }

        // Appending the name-ordered part after the ordinal part gives the returned order; the
        // argument list itself is not changed.
        sortedByOrdinal.addAll(sortedByName);

        return sortedByOrdinal;

    }

    /**
     * Appends the mandatory header and rows, then the additional header and rows, at the end of
     * the scroll layout. Entries that are not ADTData are treated as HL7Physician.
     */
    private void addAdtUI() {

        NestedScrollView scrollView = (NestedScrollView) findViewById(R.id.nested_scroll_view);
        LinearLayout mainLayout = (LinearLayout) scrollView.findViewById(R.id.nested_scroll_layout);

        mainLayout.addView(getSectionHeader(ADT_SEC_HEADER));
        for (ADTDataBase item : new ArrayList<>(mandatoryAdts)) {
            ADTData data = null;
            HL7Physician hl7Physician = null;

            if (item instanceof ADTData) {
                data = (ADTData) item;
            } else {
                hl7Physician = (HL7Physician) item;
            }

            if (data != null) {
                handleAdtUI(data, mainLayout);
            } else {
                handlePhysicianAdtUI(hl7Physician, mainLayout);
            }
        }

        mainLayout.addView(getSectionHeader(Additional_SEC_HEADER));
        for (ADTDataBase item : new ArrayList<>(additionalAdts)) {
            ADTData data = null;
            HL7Physician hl7Physician = null;
            if (item instanceof ADTData) {
                data = (ADTData) item;
            } else {
                hl7Physician = (HL7Physician) item;
            }

            if (data != null) {
                handleAdtUI(data, mainLayout);
            } else {

                handlePhysicianAdtUI(hl7Physician, mainLayout);
            }
        }

    }

    /**
     * Builds a label and a field for one physician entry. The field is tagged with the entry so
     * onActivityResult can find it. Labels here get no red asterisk, even for mandatory
     * physicians.
     */
    private void handlePhysicianAdtUI(final HL7Physician adtData, LinearLayout mainLayout) {
        // Any physician row sets isDirty. onCreate clears it after the first build, but rows
        // rebuilt after a worktype fetch leave it set.
        isDirty = true;
        TextView tv = new TextView(this);
        tv.setText(adtData.getDisplayName());
        tv.setTag(adtData.getDisplayName());
        final EditText et = new EditText(this);
        et.setTag(adtData);
        if (adtData.getPhysician() != null)
            et.setText(adtData.getPhysician().getDisplayName());

        // The field is not focusable in either branch, so no keyboard opens. When enabled, a tap
        // opens the provider search; when disabled, it receives no clicks.
        if (!adtData.getReadOnly() && isEditAllowed) {
            et.setFocusable(false);
            et.setEnabled(true);
        } else {
            et.setFocusable(false);
            et.setEnabled(false);
        }
        et.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                displayProviderSearchScreen(et);
            }
        });
        mainLayout.addView(tv);
        mainLayout.addView(et);

    }

    /**
     * Chooses a pattern from the shape of a stored date string. A string containing "T" is read as
     * UTC date and time, 10 characters as a dashed date, 12 and 14 characters as a compact date
     * with minutes or seconds, and anything else as a compact date. For example, a 12-character
     * value gets yyyyMMddHHmm. The argument must not be null.
     */
    private SimpleDateFormat formatToParseIncomingDate(String dateString) {
        if (dateString.contains("T")) {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
            // Only the "T" form is read as UTC; the other patterns use the device's default time
            // zone.
            sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
            return sdf;
        } else if (dateString.length() == 10) {
            return new SimpleDateFormat("yyyy-MM-dd");
        } else if (dateString.length() == 12) {
            return new SimpleDateFormat("yyyyMMddHHmm");
        } else if (dateString.length() == 14) {
            return new SimpleDateFormat("yyyyMMddHHmmss");
        } else if (dateString.length() == 8) {
            return new SimpleDateFormat("yyyyMMdd");
        } else {
            // Lengths other than 8, 10, 12 and 14 fall through to the same compact date pattern as
            // 8.
            return new SimpleDateFormat("yyyyMMdd");
        }
    }

    /**
     * Builds the label and the value view for one ADT data item. Editable items get an input type
     * from their display type, and date types get pickers. A TextWatcher rewrites the list entry
     * on every change.
     */
    private void handleAdtUI(final ADTData adtData, LinearLayout mainLayout) {
        TextView tv = new TextView(this);
        // tag used to find the label when clearing the ADT views
        tv.setTag(adtData.getDisplayName());
        // if mandatory then mark field as 'Red *'
        if (adtData.getMandatory()) {
            setMandatoryLabelText(tv, adtData.getDisplayName());
        } else {
            tv.setText(adtData.getDisplayName());
        }

        final EditText et = new EditText(this);
        et.setTag(adtData);
        // now set the value
        et.setText(adtData.getValue());

        // Highlighted items get a yellow field background whether or not they are editable.
        if (adtData.getHighlighted()) {
            et.setBackgroundColor(Color.YELLOW);
        }

        // Read-only items, and fields shown without edit rights, are disabled and get no
        // TextWatcher, so their entry cannot change through this field.
        if (adtData.getReadOnly() || !isEditAllowed) {
            et.setFocusable(false);
            et.setEnabled(false);
        } else {
            // Display types other than String, Decimal, Date and DateTime keep the EditText's
            // default input type.
            if (adtData.getDisplayDataType().equals(ADTDisplayDataType.String)) {
                et.setInputType(InputType.TYPE_CLASS_TEXT);
            } else if (adtData.getDisplayDataType().equals(ADTDisplayDataType.Decimal)) {
                et.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
            } else if (adtData.getDisplayDataType().equals(ADTDisplayDataType.Date) || adtData.getDisplayDataType().equals(ADTDisplayDataType.DateTime)) {
                // The tag was set above, which handleDateField needs in order to read the item's
                // type and value.
                handleDateField(et);
            }
            et.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Any text change marks the document dirty, including text written by the date
                    // and time pickers and by handleSelection for list fields.
                    isDirty = true;
                    // The tag is read on each change because it is replaced after every edit; the
                    // captured adtData parameter would be stale after the first one.
                    ADTData adtData = (ADTData) et.getTag();
                    // Need to update all values of adt not only values of tag
                    String newValue = et.getText().toString();

                    if (adtData != null) {
                        // The display format matching the field's type is used to read the shown
                        // text back.
                        SimpleDateFormat sdf = toUIDateFormatDate;
                        if (adtData != null && adtData.getDisplayDataType() == ADTDisplayDataType.DateTime) {
                            sdf = toUIDateFormatDateTime;
                        } else if (adtData != null && adtData.getDisplayDataType() == ADTDisplayDataType.Date) {
                            sdf = toUIDateFormatDate;
                        }

                        // Only non-empty date fields are converted; other types and cleared dates
                        // store the text as typed.
                        if (et.getText().length() > 0 && (adtData.getDisplayDataType() == ADTDisplayDataType.Date || adtData.getDisplayDataType() == ADTDisplayDataType.DateTime)) {
                            String storedValue = adtData.getValue();
                            // Example: a DateTime item whose stored value has 14 characters has
                            // its shown text parsed with the date-time display format and written
                            // back as yyyyMMddHHmmss. With no stored value, the pattern is chosen
                            // from the shown text itself.
                            SimpleDateFormat sdfTokens = formatToParseIncomingDate(storedValue != null && storedValue.length() > 0 ? storedValue : newValue);
                            try {
                                // The field shows the date in the display format, so it is parsed
                                // with that format. It is then rewritten in the pattern
                                // formatToParseIncomingDate picks from the stored value, or from
                                // the text when there is none. If parsing fails,
                                // the typed text is stored unchanged.
                                java.util.Date parsedObject = sdf.parse(newValue);
                                newValue = sdfTokens.format(parsedObject);
                            } catch (ParseException e) {

                            }
                        }

                        // The copy keeps every attribute except two. The source becomes
                        // WEB_CORRECT, and newValue is passed both where handleSelection passes
                        // the value and where it passes the old parsed value.
                        ADTData update = new ADTData(adtData.getDisplayName(), adtData.getReadOnly(), adtData.getMandatory(), adtData.getSegmentType(),
                                SourceType.WEB_CORRECT, adtData.getMergeResult(), adtData.getCreatedDate(), newValue, adtData.getValues(), newValue, adtData.getDisplayDataType(),
                                adtData.getHl7Identifier(), adtData.getOrdinal(), adtData.getHighlighted());

                        // The entry keeps its index, so the row order and the order onPause sends
                        // stay the same. Retagging lets the next change find the new object. An
                        // entry found in neither list is not stored.
                        if (mandatoryAdts.contains(adtData)) {

                            Integer index = mandatoryAdts.indexOf(adtData);
                            mandatoryAdts.remove(adtData);
                            if (index != null) {
                                mandatoryAdts.add(index, update);
                                et.setTag(update);
                            }
                        } else if (additionalAdts.contains(adtData)) {
                            Integer index = additionalAdts.indexOf(adtData);
                            additionalAdts.remove(adtData);
                            if (index != null) {
                                additionalAdts.add(index, update);
                                et.setTag(update);
                            }
                        }

                        logger.debug("Adt item:" + adtData.getDisplayName());
                    }

                }
            });
        }

        mainLayout.addView(tv);
        // if there is values available create spinner, otherwise edit text for
        // input
        if (adtData.getValues() != null && adtData.getValues().size() > 0) {
            // Items with a value list show a spinner instead. In that case the EditText is not
            // added to the layout, but it still holds the current code and the tag that the
            // spinner's callbacks update.
            mainLayout.addView(setUpMultiValueFields(adtData, et));
        } else {
            mainLayout.addView(et);
        }

    }

    /**
     * Makes a date field open a date picker on tap, followed by a time picker for DateTime items.
     * The picker starts at the stored date when that can be parsed, and otherwise at the current
     * time. Must be called after the field is tagged.
     */
    private void handleDateField(final EditText et) {
        // Non-focusable keeps the keyboard away, while enabled keeps clicks working.
        et.setFocusable(false);
        et.setEnabled(true);

        final Calendar calendar = Calendar.getInstance();

        final ADTData data = (ADTData) et.getTag();

        // The else-if repeats the default, so Date and any other type are formatted as a date, and
        // only DateTime gets the date-time format.
        SimpleDateFormat sdf = toUIDateFormatDate;
        if (data != null && data.getDisplayDataType() == ADTDisplayDataType.DateTime) {
            sdf = toUIDateFormatDateTime;
        } else if (data != null && data.getDisplayDataType() == ADTDisplayDataType.Date) {
            sdf = toUIDateFormatDate;
        }

        // With a non-null parsed value, the raw value is read with the pattern picked from its
        // shape and shown in display format. A parse failure is logged, and the field keeps the
        // raw text set earlier.
        if (data.getParsedValue() != null) {

            try {
                String incomingDate = data.getValue();
                SimpleDateFormat sdfTokens = formatToParseIncomingDate(incomingDate);
                java.util.Date parsedObject = sdfTokens.parse(incomingDate);
                et.setText(sdf.format(parsedObject));

                // Seeding the shared calendar makes the pickers open on the stored date.
                calendar.setTime(parsedObject);
            } catch (ParseException e) {
                logger.error(e.getMessage());
            }
        }

        // Runs only after a date pick on a DateTime item. It sets hour and minute on the shared
        // calendar and rewrites the text, which fires the TextWatcher again.
        final TimePickerDialog.OnTimeSetListener timeListener = new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker timePicker, int hour, int min) {
                calendar.set(Calendar.HOUR_OF_DAY, hour);
                calendar.set(Calendar.MINUTE, min);

                if (data.getDisplayDataType() == ADTDisplayDataType.DateTime) {
                    et.setText(toUIDateFormatDateTime.format(calendar.getTime()));
                } else if (data.getDisplayDataType() == ADTDisplayDataType.Date) {
                    et.setText(toUIDateFormatDate.format(calendar.getTime()));
                }
            }
        };

        // The calendar is shared by both listeners and by every tap, so reopening the picker
        // starts at the last choice. Writing the text fires the TextWatcher, which converts it
        // into the stored pattern.
        final DatePickerDialog.OnDateSetListener dateListener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                calendar.set(Calendar.YEAR, year);
                calendar.set(Calendar.MONTH, monthOfYear);
                calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

                if (data.getDisplayDataType() == ADTDisplayDataType.DateTime) {
                    et.setText(toUIDateFormatDateTime.format(calendar.getTime()));
                } else {
                    et.setText(toUIDateFormatDate.format(calendar.getTime()));
                }

                // For DateTime the date text is written first. The time picker then opens in
                // 24-hour mode at the calendar's current hour and minute.
                if (data.getDisplayDataType() == ADTDisplayDataType.DateTime) {
                    TimePickerDialog tpd = new TimePickerDialog(DocumentAdtDetailsActivity.this, timeListener,
                            calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), true);
                    tpd.show();
                }
            }
        };

        et.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opened with the Holo light dialog theme and the calendar's current year, month
                // and day.
                DatePickerDialog dpd = new DatePickerDialog(DocumentAdtDetailsActivity.this, android.R.style.Theme_Holo_Light_Dialog, dateListener,
                        calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                        calendar.get(Calendar.DAY_OF_MONTH));
                dpd.show();
            }
        });
    }

    /**
     * Builds a grey, full-width header with 20-pixel margins above and below and an 80-pixel
     * height. The text doubles as the tag clearADTUI searches for.
     */
    private View getSectionHeader(String value) {
        LinearLayout.LayoutParams llParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        llParams.setMargins(0, 20, 0, 20);
        TextView sectionHeader = new TextView(this);
        sectionHeader.setText(value);
        sectionHeader.setTextColor(Color.DKGRAY);
        sectionHeader.setBackgroundColor(Color.LTGRAY);
        sectionHeader.setHeight(80);
        sectionHeader.setLayoutParams(llParams);
        sectionHeader.setTag(value);

        return sectionHeader;
    }

    /**
     * Shows an item's value list as a spinner bound to the hidden EditText. A blank item is added
     * at position 0, and the item whose code matches the field text is preselected. Each pick
     * writes the chosen code through updateSelection.
     */
    private Spinner setUpMultiValueFields(final ADTData adtData, final EditText et) {

        List<ADTListItem> list = new ArrayList<>();

        for (ADTListItem item : adtData.getValues()) {
            list.add(item);
        }

        // The blank first item lets the spinner show no choice when the current value matches no
        // code.
        list.add(0, new ADTListItem("", ""));

        ADTListSpinnerAdapter adapter = new ADTListSpinnerAdapter(
                DocumentAdtDetailsActivity.this, android.R.layout.simple_spinner_item,
                list.toArray(new ADTListItem[list.size()]));
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        final Spinner spinner = new Spinner(this);
        // Tagged with the item so clearADTUI can find and remove the spinner by its entry.
        spinner.setTag(adtData);
        spinner.setAdapter(adapter);
        // Read-only spinners are made non-clickable rather than disabled.
        if (adtData.getReadOnly() || !isEditAllowed) {
            spinner.setClickable(false);
        } else {
            spinner.setClickable(true);
        }

        // preselect the item matching the current value
        ADTListItem current = null;
        // Codes are compared ignoring case, and if several match, the last one wins. An empty
        // field or no match leaves the spinner on the blank item.
        if (et.getText() != null && et.getText().toString().length() > 0) {
            for (ADTListItem item : list) {
                if (item.getItemCode().equalsIgnoreCase(et.getText().toString())) {
                    current = item;
                }
            }
        }

        if (current != null) {
            spinner.setSelection(list.indexOf(current));
        }

        spinner.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent e) {

                // Returning false below lets the spinner still handle the touch and open its
                // drop-down. The recorded field drives the highlighting in ADTListSpinnerAdapter.
                if (e.getAction() == MotionEvent.ACTION_UP) {
                    // field tapped
                    currentAdtField = et;
                }

                return false;
            }
        });

        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // set field list changes
                ADTListItem selectedItem = (ADTListItem) spinner.getAdapter().getItem(position);
                // A selection whose code already equals the field text, ignoring case, changes
                // nothing, so the first callback for a matched value does not mark the document
                // dirty.
                if (et.getText().toString()
                        .equalsIgnoreCase(selectedItem.getItemCode())) {

                } else {
                    updateSelection(et, selectedItem.getItemCode());
                    // The spinner's tag follows the replacement entry, so clearADTUI can still
                    // find it after a pick.
                    spinner.setTag(et.getTag());
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        return spinner;
    }

    /**
     * Marks the document dirty and hands the field to handleSelection with whichever list holds
     * its current entry. An entry in neither list is left alone.
     */
    private void updateSelection(EditText et, String newValue) {
        isDirty = true;
        ADTData adtData = (ADTData) et.getTag();
        if (mandatoryAdts.contains(adtData)) {
            handleSelection(mandatoryAdts, et, newValue);
        } else if (additionalAdts.contains(adtData)) {
            handleSelection(additionalAdts, et, newValue);
        }
    }

    /**
     * Writes the code into the field, then swaps the list entry at the same index for a
     * WEB_CORRECT copy holding the new value and the old parsed value, and retags the field. If
     * the entry is not in adtList, index stays null and nothing is added.
     */
    private void handleSelection(List<ADTDataBase> adtList, EditText et, String newValue) {
        ADTData adtData = (ADTData) et.getTag();
        et.setText(newValue);
        Integer index = null;
        if (adtList.contains(adtData)) {
            index = adtList.indexOf(adtData);
            adtList.remove(adtData);
        }

        ADTData update = new ADTData(adtData.getDisplayName(), adtData.getReadOnly(),
                adtData.getMandatory(), adtData.getSegmentType(), SourceType.WEB_CORRECT,
                adtData.getMergeResult(), adtData.getCreatedDate(), newValue, adtData.getValues(),
                adtData.getParsedValue(), adtData.getDisplayDataType(), adtData
                .getHl7Identifier(), adtData.getOrdinal(), adtData.getHighlighted());

        if (index != null) {
            adtList.add(index, update);
            et.setTag(update);
        }

    }

    /**
     * Removes the headers and every row built from the current lists by looking up their tags, so
     * it must run before the lists are replaced. Value views are tagged with entry objects and
     * labels with display names. findViewWithTag returns only the first match, so each pass
     * removes at most one label and one value view.
     */
    private void clearADTUI() {
        NestedScrollView scrollView = (NestedScrollView) findViewById(R.id.nested_scroll_view);
        LinearLayout mainLayout = (LinearLayout) scrollView.findViewById(R.id.nested_scroll_layout);
        View seperatorView = mainLayout.findViewWithTag(ADT_SEC_HEADER);
        mainLayout.removeView(seperatorView);

        for (ADTDataBase item : mandatoryAdts) {
            View valueView = mainLayout.findViewWithTag(item);
            View nameView = mainLayout.findViewWithTag(item.getDisplayName());

            mainLayout.removeView(valueView);
            mainLayout.removeView(nameView);
        }

        seperatorView = mainLayout.findViewWithTag(Additional_SEC_HEADER);
        mainLayout.removeView(seperatorView);

        for (ADTDataBase item : additionalAdts) {
            View valueView = mainLayout.findViewWithTag(item);
            View nameView = mainLayout.findViewWithTag(item.getDisplayName());

            mainLayout.removeView(valueView);
            mainLayout.removeView(nameView);
        }
    }

    /**
     * Remembers the field and opens the provider search; the pick comes back through
     * onActivityResult. Opening it pauses this activity, so onPause saves pending edits first.
     */
    public void displayProviderSearchScreen(EditText editText) {

        Intent intent = new Intent(this, ProviderSearchActivity.class);
        this.physicianTextField = editText;
        intent.putExtra("currentDictatedForIsNotMe", false);
        startActivityForResult(intent, ProviderSearchActivity.SEARCH_REQUEST);

    }

    /**
     * On RESULT_OK, replaces the HL7Physician tagged on the remembered field with a WEB_CORRECT
     * copy holding the selected Physician, at the same index. It then updates the field's tag and
     * text and marks the document dirty. Other results change nothing.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == ProviderSearchActivity.SEARCH_REQUEST) {

            if (resultCode == RESULT_OK) {
                HL7Physician oldAdtData = (HL7Physician) physicianTextField.getTag();

                if (mandatoryAdts.contains(oldAdtData)) {
                    Integer index = mandatoryAdts.indexOf(oldAdtData);
                    mandatoryAdts.remove(oldAdtData);

                    // The selected provider is read from the "selectedProvider" extra as a
                    // Physician.
                    Physician newData = (Physician) data.getSerializableExtra("selectedProvider");
                    HL7Physician update = new HL7Physician(oldAdtData.getDisplayName(), oldAdtData.getReadOnly(),
                            oldAdtData.getMandatory(), oldAdtData.getSegmentType(),
                            SourceType.WEB_CORRECT,
                            oldAdtData.getMergeResult(), oldAdtData.getCreatedDate(),
                            oldAdtData.getHl7Identifier(), newData, oldAdtData.getOrdinal());
                    if (index != null) {
                        mandatoryAdts.add(index, update);
                        physicianTextField.setTag(update);
                        physicianTextField.setText(newData.getDisplayName());
                        isDirty = true;
                    }
                } else if (additionalAdts.contains(oldAdtData)) {
                    Integer index = additionalAdts.indexOf(oldAdtData);
                    additionalAdts.remove(oldAdtData);

                    Physician newData = (Physician) data.getSerializableExtra("selectedProvider");
                    HL7Physician update = new HL7Physician(oldAdtData.getDisplayName(), oldAdtData.getReadOnly(),
                            oldAdtData.getMandatory(), oldAdtData.getSegmentType(),
                            SourceType.WEB_CORRECT,
                            oldAdtData.getMergeResult(), oldAdtData.getCreatedDate(),
                            oldAdtData.getHl7Identifier(), newData, oldAdtData.getOrdinal());
                    if (index != null) {
                        additionalAdts.add(index, update);
                        physicianTextField.setTag(update);
                        physicianTextField.setText(newData.getDisplayName());
                        isDirty = true;
                    }
                }


            }
        }
    }

    /**
     * Home goes through finishActivity so the result extras are set. The settings item is consumed
     * without doing anything.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        int id = item.getItemId();
        logger.info("option tapped : " + item.getTitle());
        switch (id) {
            case android.R.id.home:
                finishActivity();
                return true;
            case R.id.action_settings:
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * The back key goes straight to finishActivity and is consumed, so the result extras are set
     * before finishing.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        logger.debug("finishing activity:" + keyCode + "," + KeyEvent.KEYCODE_BACK);
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                finishActivity();
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Also routes through finishActivity, so the back key, back press and home all return the same
     * extras.
     */
    @Override
    public void onBackPressed() {
        logger.debug("Calling onBackPressed");
        finishActivity();
    }

    /**
     * Always returns RESULT_OK; the isDirty extra tells the caller whether anything changed, and
     * statSwitchFlag gives the document's STAT back to the dictation screens. The save itself
     * happens in onPause, which runs as the activity finishes.
     */
    private void finishActivity() {
        Intent returnIntent = new Intent();
        returnIntent.putExtra("isDirty", isDirty);
        // Boolean.TRUE.equals turns a null STAT into false.
        returnIntent.putExtra("statSwitchFlag", Boolean.TRUE.equals(originalDocument.getStat()));
        setResult(Activity.RESULT_OK, returnIntent);
        logger.info("finishing DocumentDetails");
        this.finish();
    }

    /**
     * Runs on every pause, not just when finishing. When isDirty is set, it rebuilds the
     * document's ADT items, physicians, worktype and patient from the lists and saves it. isDirty
     * is not cleared, so later pauses save again.
     */
    @Override
    public void onPause() {
        super.onPause();

        if (isDirty) {
            logger.info("onPause: Saving adt changes to the server");
            DocumentUpdater du = DependencyInjectionDelegate.getDataAccessComponent().documentUpdater();
            du.prepare(originalDocument.getLocalDocumentId());

            // Entries are split back by type, mandatory ones first, keeping display order within
            // each list.
            List<ADTData> listOfAdtData = new ArrayList<>();
            List<HL7Physician> listOfPhy = new ArrayList<>();
            // Sort out ADT items
            for (ADTDataBase entry : mandatoryAdts) {

                if (entry instanceof ADTData) {
                    listOfAdtData.add((ADTData) entry);
                } else {
                    listOfPhy.add((HL7Physician) entry);
                }
            }
            for (ADTDataBase entry : additionalAdts) {

                if (entry instanceof ADTData) {
                    listOfAdtData.add((ADTData) entry);
                } else {
                    listOfPhy.add((HL7Physician) entry);
                }
            }

            du.setAdtDataItem(listOfAdtData);
            du.setAdtPhysician(listOfPhy);

            logger.debug("worktype of a document:" + worktype);

            // A null worktype, left by choosing the placeholder, is not written, so the document
            // keeps its old one.
            if (worktype != null) {
                du.setWorktype(worktype);
            }


            Character gender = null;

            int indexOfADTData = 0;

            String firstName = "";
            // The name, MRN and gender entries are found by comparing with reference items from
            // mADTDataManager, so a match depends on ADTData.equals. A missing item leaves the
            // value empty.
            if (listOfAdtData.contains(mADTDataManager.getADTDataForFirstName(null))) {
                indexOfADTData = listOfAdtData.indexOf(mADTDataManager.getADTDataForFirstName(null));

                if (indexOfADTData != -1) {
                    firstName = listOfAdtData.get(indexOfADTData).getValue();
                }
            }

            String lastName = "";
            if (listOfAdtData.contains(mADTDataManager.getADTDataForLastName(null))) {
                indexOfADTData = listOfAdtData.indexOf(mADTDataManager.getADTDataForLastName(null));

                if (indexOfADTData != -1) {
                    lastName = listOfAdtData.get(indexOfADTData).getValue();
                }

            }

            String mrn = "";
            if (listOfAdtData.contains(mADTDataManager.getADTDataForMRN(null))) {
                indexOfADTData = listOfAdtData.indexOf(mADTDataManager.getADTDataForMRN(null));

                if (indexOfADTData != -1) {
                    mrn = listOfAdtData.get(indexOfADTData).getValue();
                }

            }


            String genderString = "";
            if (listOfAdtData.contains(mADTDataManager.getADTDataForGender(null))) {
                indexOfADTData = listOfAdtData.indexOf(mADTDataManager.getADTDataForGender(null));

                if (indexOfADTData != -1) {
                    genderString = listOfAdtData.get(indexOfADTData).getValue();
                }

            }

            Patient patIdItem = originalDocument.getPatient();

            // Only the first character of the gender value is kept; an empty value leaves gender
            // null.
            if (genderString.length() > 0) {
                gender = genderString.charAt(0);
            }

            Patient modifiedPatient = null;
            // An existing patient keeps its ID, age, birth date, middle name and visits, with the
            // two names, gender and MRN replaced from the ADT items. Without one, a new patient is
            // made from those four values alone.
            if (patIdItem != null) {
                modifiedPatient = new Patient(patIdItem.getPatientId(), patIdItem.getAge(), patIdItem.getDateOfBirth(), firstName, lastName, patIdItem.getMiddleName(), gender, mrn, patIdItem.getVisits());
                du.setPatient(modifiedPatient);
                this.documentManager.updateDocument(du);
            } else {
                du.setPatient(new Patient(null, null, null, firstName, lastName, null, gender, mrn, null));
                this.documentManager.updateDocument(du);
            }

            // updateDocument applies the changes first, then saveDocument stores them.
            this.documentManager.saveDocument(originalDocument.getLocalDocumentId());
        }
    }

    /**
     * Creates the dialog once and reuses it. Nothing is shown once the activity is destroyed, as
     * checked through the base class's isActivityDestroyed.
     */
    private void showSpinner() {

        if (loadingDialog == null) {
            loadingDialog = new ProgressDialog(this);
        }

        if(isActivityDestroyed(this)) return;
        loadingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        loadingDialog.setIndeterminate(true);
        loadingDialog.setMessage("Loading...");
        loadingDialog.show();
    }

    /**
     * Dismisses only an existing dialog, and skips that once the activity is destroyed.
     */
    private void removeSpinner() {
        if (loadingDialog != null) {
            if(isActivityDestroyed(this)) return;
            loadingDialog.dismiss();
        }
    }

    /**
     * Fetches ADT data for a newly chosen worktype. onPreExecute removes the current rows and
     * shows the progress dialog on the UI thread. doInBackground calls retrieveADTData with the
     * document's patient and visit, the facility and the chosen worktype, and onPostExecute
     * rebuilds the lists and rows.
     */
    private class FetchAdtTask extends AsyncTask<Worktype, Integer, RetreiveADTDataServiceResponse> {
        @Override
        protected RetreiveADTDataServiceResponse doInBackground(Worktype... params) {

            Worktype wt = params[0];

            return DependencyInjectionDelegate.getDataAccessComponent().adtDataManager()
                    .retrieveADTData(originalDocument.getPatient(), originalDocument.getVisit(), clientFacility, wt, null);

        }

        @Override
        protected void onPreExecute() {
            // The rows are removed while the lists still hold the old entries, since clearADTUI
            // finds views through those entries.
            clearADTUI();
            showSpinner();
        }

        @Override
        protected void onPostExecute(RetreiveADTDataServiceResponse response) {
            removeSpinner();
            // An empty ADT data list leaves both lists as they were, so addAdtUI draws the
            // previous entries again under the new worktype, and overwriteADT stays set.
            if (response.getAdtDataList().size() > 0) {
                prepareAdtArrays(response.getAdtDataList(), response.getHl7PhysicianList());
                addAdtUI();
            } else {
                addAdtUI();
            }
        }
    }

    /**
     * Builds a new row view for each call without reusing convertView. In the drop-down, the
     * selected position gets the selected layout and entries with ID -1 are hidden. The closed
     * spinner shows the name of any entry.
     */
    private class LocationSpinnerAdapter extends ArrayAdapter<PurchaserLocation> {

        public LocationSpinnerAdapter(Context context, int resource, PurchaserLocation[] objects) {
            super(context, resource, objects);
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            return createItemView(position, parent, true);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return createItemView(position, parent, false);
        }

        private View createItemView(int position, ViewGroup parent, boolean isForDropDown) {

            PurchaserLocation pl = getItem(position);

            LayoutInflater inflater = getLayoutInflater();
            View view = null;
            if (isForDropDown) {

                if (position == locationSpinner.getSelectedItemPosition()) {
                    view = inflater.inflate(R.layout.spinner_layout_dropdown_textview_selected, parent, false);
                } else {
                    view = inflater.inflate(R.layout.spinner_layout_dropdown_textview, parent, false);
                }
            } else {
                view = inflater.inflate(R.layout.spinner_layout_textview, parent, false);
            }


            TextView textView = (TextView) view.findViewById(R.id.spinner_textView);

            if (isForDropDown) {
                if (pl.getId() == -1) {
                    textView.setVisibility(View.GONE);
                } else {
                    textView.setText(pl.getName());
                }
            } else {
                textView.setText(pl.getName());
            }


            return view;
        }
    }

    /**
     * Same rules as LocationSpinnerAdapter, applied to departments and the department spinner's
     * current position.
     */
    private class DepartmentSpinnerAdapter extends ArrayAdapter<PurchaserDepartment> {

        public DepartmentSpinnerAdapter(Context context, int resource, PurchaserDepartment[] objects) {
            super(context, resource, objects);
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            return createItemView(position, parent, true);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return createItemView(position, parent, false);
        }

        private View createItemView(int position, ViewGroup parent, boolean isForDropDown) {

            PurchaserDepartment pd = getItem(position);

            LayoutInflater inflater = getLayoutInflater();
            View view = null;
            if (isForDropDown) {

                if (position == departmentSpinner.getSelectedItemPosition()) {
                    view = inflater.inflate(R.layout.spinner_layout_dropdown_textview_selected, parent, false);
                } else {
                    view = inflater.inflate(R.layout.spinner_layout_dropdown_textview, parent, false);
                }
            } else {
                view = inflater.inflate(R.layout.spinner_layout_textview, parent, false);
            }


            TextView textView = (TextView) view.findViewById(R.id.spinner_textView);

            if (isForDropDown) {
                if (pd.getId() == -1) {
                    textView.setVisibility(View.GONE);
                } else {
                    textView.setText(pd.getName());
                }
            } else {
                textView.setText(pd.getName());
            }


            return view;
        }
    }

    /**
     * Highlights the drop-down row whose code matches the text of currentAdtField, ignoring case,
     * and hides rows whose value is null. The closed spinner shows the item's value.
     * currentAdtField is the last touched list field, which is shared by every list spinner.
     */
    private class ADTListSpinnerAdapter extends ArrayAdapter<ADTListItem> {
        public ADTListSpinnerAdapter(Context context, int textViewResourceId, ADTListItem[] objects) {
            super(context, textViewResourceId, objects);
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            return createItemView(position, parent, true);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return createItemView(position, parent, false);
        }

        private View createItemView(int position, ViewGroup parent, boolean isForDropDown) {

            ADTListItem item = getItem(position);

            LayoutInflater inflater = getLayoutInflater();
            View view = null;
            if (isForDropDown) {

                if (currentAdtField != null && currentAdtField.getText().toString().equalsIgnoreCase(item.getItemCode())) {
                    view = inflater.inflate(R.layout.spinner_layout_dropdown_textview_selected, parent, false);
                } else {
                    view = inflater.inflate(R.layout.spinner_layout_dropdown_textview, parent, false);
                }
            } else {
                view = inflater.inflate(R.layout.spinner_layout_textview, parent, false);
            }


            TextView textView = (TextView) view.findViewById(R.id.spinner_textView);

            if (isForDropDown) {
                if (item.getItemValue() == null) {
                    textView.setVisibility(View.GONE);
                } else {
                    textView.setText(item.getItemValue());
                }
            } else {
                textView.setText(item.getItemValue());
            }

            return view;
        }
    }

    /**
     * Loads the facility's worktypes in the background, then builds worktypesToUse on the UI
     * thread. It adds a "Please select type" placeholder when the document has no worktype or its
     * worktype is not in the list. It then selects the stored worktype or the placeholder.
     */
    private class WorktypesLoadTask extends AsyncTask<ClientFacility, Void, List<Worktype>> {

        @Override
        protected List<Worktype> doInBackground(ClientFacility... params) {

            // false is passed as the all-worktypes flag of getWorktypes.
            boolean allWorktypeRequested = false;
            return worktypesManager.getWorktypes(params[0], allWorktypeRequested);

        }

        @Override
        protected void onPostExecute(List<Worktype> worktypeList) {
            // A null result leaves the spinner without an adapter.
            if (worktypeList != null) {
                final List<Worktype> worktypes = new ArrayList<>(worktypeList);
                worktypesToUse = worktypes;

                if (worktype == null) { // add select type option.
                    // The placeholder carries -1 in its ID fields. The selection listener treats
                    // worktype ID -1 as no choice, and the adapter hides worktype number -1 in the
                    // drop-down.
                    Worktype wt = new Worktype(-1L, "Please select type", -1L, "", -1L, false, false, null, null, -1L, null, null, false, false);
                    worktypesToUse.add(0, wt);
                }


                User u = DependencyInjectionDelegate.getDataAccessComponent().loginManager().getCurrentUser();

                DependencyInjectionDelegate.getDataAccessComponent().preferenceManager();
                WorktypeDisplayOption worktypeDisplayOption = WorktypeDisplayOption.NameOnly;
                // The WorkTypeListSortOption setting, when present, chooses how each worktype is
                // displayed; otherwise only names are shown.
                UserSetting setting = u.getSettings().get("WorkTypeListSortOption");
                if (setting != null) {
                    worktypeDisplayOption = WorktypeDisplayOption.getFromValue(setting.getValue());
                }

                final WorktypeDisplayOption displayOption = worktypeDisplayOption;

                // The selection below fires the worktype listener. When the stored worktype is
                // found, its position leaves isDirty as it was.
                int indexOfWorktype = worktypesToUse.indexOf(worktype);


                // Placeholder for a stored worktype that the loaded list lacks. indexOfWorktype
                // was taken before this insert and is -1 in this case, so the shift does not
                // affect it.
                if (indexOfWorktype == -1 && worktype != null) {
                    Worktype wt = new Worktype(-1L, "Please select type", -1L, "", -1L, false, false, null, null, -1L, null, null, false, false);
                    worktypesToUse.add(0, wt);
                }

                WorktypeSpinnerAdapter adapter = new WorktypeSpinnerAdapter(
                        DocumentAdtDetailsActivity.this, android.R.layout.simple_spinner_item,
                        worktypesToUse.toArray(new Worktype[worktypesToUse.size()]), displayOption);
                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

                worktypeSpinner.setAdapter(adapter);

                // When the stored worktype was missing, position 0 is the placeholder. The
                // listener then finds the stored worktype at -1, sets isDirty and clears worktype.
                if (indexOfWorktype != -1) {
                    worktypeSpinner.setSelection(indexOfWorktype);
                } else {
                    worktypeSpinner.setSelection(0);
                }
            }

        }
    }

    /**
     * Hides the placeholder (worktype number -1) in the drop-down but shows its name in the closed
     * spinner. Other worktypes use getDisplayName with the chosen display option.
     */
    private class WorktypeSpinnerAdapter extends ArrayAdapter<Worktype> {

        private final WorktypeDisplayOption displayOption;

        public WorktypeSpinnerAdapter(Context context, int resource, Worktype[] objects, WorktypeDisplayOption displayOption) {
            super(context, resource, objects);
            this.displayOption = displayOption;
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            return createItemView(position, parent, true);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return createItemView(position, parent, false);
        }

        private View createItemView(int position, ViewGroup parent, boolean isForDropDown) {

            Worktype wt = getItem(position);

            LayoutInflater inflater = getLayoutInflater();
            View view = null;
            if (isForDropDown) {

                // The drop-down row at the spinner's current position gets the selected layout;
                // the others get the plain one.
                if (position == worktypeSpinner.getSelectedItemPosition()) {
                    view = inflater.inflate(R.layout.spinner_layout_dropdown_textview_selected, parent, false);
                } else {
                    view = inflater.inflate(R.layout.spinner_layout_dropdown_textview, parent, false);
                }
            } else {
                view = inflater.inflate(R.layout.spinner_layout_textview, parent, false);
            }


            TextView textView = (TextView) view.findViewById(R.id.spinner_textView);

            if (isForDropDown) {
                if (wt.getWorktypeNumber() == -1) {
                    textView.setVisibility(View.GONE);
                } else {
                    textView.setText(wt.getDisplayName(displayOption));
                }
            } else {
                if (wt.getWorktypeNumber() == -1) {
                    textView.setText(wt.getWorktypeName());
                } else {
                    textView.setText(wt.getDisplayName(displayOption));
                }
            }


            return view;
        }
    }
}
