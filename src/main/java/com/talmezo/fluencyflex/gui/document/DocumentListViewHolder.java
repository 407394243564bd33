/*
 * Fills one row of a document list from a Document or a HistoricalDocument. The constructor looks
 * up the row's widgets once, and the bind methods then set their text and visibility. The three
 * package-level document binders all call the private bindDocument with four flags. The flags
 * decide whether the version icon, STAT chip, "updated" suffix and "not assigned" placeholder may
 * appear. Name, age, gender and MRN come from the Patient bean first, then from ADT data items
 * looked up by HL7 identifier through ADTDataManager. The static date formatters are shared by
 * every holder and are replaced each time a holder is constructed.
 */
package com.talmezo.fluencyflex.gui.document;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.talmezo.fluencyflex.DependencyInjectionDelegate;
import com.talmezo.fluencyflex.R;
import com.talmezo.fluencyflex.beans.ADTData;
import com.talmezo.fluencyflex.beans.ClientFacility;
import com.talmezo.fluencyflex.beans.Document;
import com.talmezo.fluencyflex.beans.HistoricalDocument;
import com.talmezo.fluencyflex.beans.Patient;
import com.talmezo.fluencyflex.beans.Physician;
import com.talmezo.fluencyflex.beans.User;
import com.talmezo.fluencyflex.beans.Visit;
import com.talmezo.fluencyflex.beans.WorktypeDisplayOption;
import com.talmezo.fluencyflex.data_access.ADTDataManager;
import com.talmezo.fluencyflex.data_access.ClientFacilitiesManager;
import com.talmezo.fluencyflex.gui.common.DateUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Holds the widgets of one row. The constructor must run before any bind method, because every
 * view field starts out null.
 */
public class DocumentListViewHolder  {

    /**
     * These fields are package-private and are assigned only in the constructor. The bind methods
     * overwrite their text and visibility on every call.
     */
    TextView statTextView;
    TextView nameTextView;
    TextView genderTextView;
    TextView ageTextView;
    TextView documentIdTextView;
    TextView worktypeTextView;
    TextView mrnTextView;
    ImageView versionWarningImageView;
    TextView stageTextView;
    TextView signatoriesTextView;

    /**
     * The static formatters start from a locale-specific pattern, but every constructor replaces
     * them with DateUtil's formatters. All holders therefore use the pair set by the most recent
     * construction.
     */
    private static SimpleDateFormat visitDateFormat = new SimpleDateFormat(DateFormat.getBestDateTimePattern(Locale.getDefault(), "MM/dd/yyyy"));
    private static SimpleDateFormat visitDateTimeFormat = new SimpleDateFormat(DateFormat.getBestDateTimePattern(Locale.getDefault(), "MM/dd/yyyy hh:mm:ss"));


    private static final Logger logger = LoggerFactory.getLogger(DocumentListViewHolder.class.getSimpleName());

    /**
     * Each id must exist in the inflated row layout. findViewById returns null for a missing id,
     * and the later setText or setVisibility call on that field would throw a
     * NullPointerException.
     */
    DocumentListViewHolder(View view) {
        statTextView = (TextView) view.findViewById(R.id.document_list_stat);
        nameTextView = (TextView) view.findViewById(R.id.document_list_name);
        genderTextView = (TextView) view.findViewById(R.id.document_list_gender);
        ageTextView = (TextView) view.findViewById(R.id.document_list_age);
        documentIdTextView = (TextView) view.findViewById(R.id.document_list_document_id);
        worktypeTextView = (TextView) view.findViewById(R.id.document_list_worktype);
        mrnTextView = (TextView) view.findViewById(R.id.document_list_mrn);
        versionWarningImageView = (ImageView) view.findViewById(R.id.document_list_version_mismatch);
        stageTextView = (TextView) view.findViewById(R.id.document_list_stage);
        signatoriesTextView =(TextView)view.findViewById(R.id.document_list_signatories);
        visitDateFormat = DateUtil.getDateFormatter();
         visitDateTimeFormat = DateUtil.getDateTimeFormatter();
    }
    /**
     * This instance initializer runs before the constructor body. The context is used only to read
     * string resources for historical documents.
     */
    Context mContext = DependencyInjectionDelegate.getDataAccessComponent().applicationContext();

    /**
     * Enables all four options: version warning, STAT chip, "updated ... ago" suffix and the "not
     * assigned yet" placeholder.
     */
    void bindDocument(Document document, WorktypeDisplayOption worktypeDisplayOption) {
        bindDocument(document, worktypeDisplayOption, true, true, true, true);
    }

    /**
     * Disables all four options. A document without an id then gets empty id text, so the id view
     * ends up hidden by the emptiness check at the end of the id section.
     */
    void bindDocumentForDictationView(Document document, WorktypeDisplayOption worktypeDisplayOption) {
       bindDocument(document, worktypeDisplayOption, false, false, false, false);
    }

    /**
     * Bind a document to be displayed in the Sign view
     * @param document The document
     * @param worktypeDisplayOption The worktype display option
     */
    void bindDocumentForSignView(Document document, WorktypeDisplayOption worktypeDisplayOption) {
       // Enables only the STAT chip and the "not assigned yet" placeholder. The version icon and
       // the updated-age suffix stay hidden.
       bindDocument(document, worktypeDisplayOption, false, true, false, true);
    }
    /**
     * Binds a historical document using only its Patient bean, with no ADT items. The MRN label
     * comes from the visit's client facility headers instead. The signatories view is not touched
     * here, so it keeps whatever the previous bind left.
     */
    void bindHistoricalDocumentForSignView(HistoricalDocument document, WorktypeDisplayOption worktypeDisplayOption)
    {

        Patient patient = document.getPatient();
        Visit visit = null;
        ADTData mrnData=null;
        if(patient!=null &&patient.getVisits()!=null)
        {
            // Only the first visit is used, and get(0) requires the visits list to hold at least
            // one entry.
            visit=patient.getVisits().get(0);
        }

        String displayName = null;
        // A name is shown only when the patient has a non-empty last name. Unlike bindDocument,
        // there is no ADT fallback, so a missing last name shows the unavailable placeholder.
        if (patient != null && !TextUtils.isEmpty(patient.getLastName())) {
            displayName = patient.getDisplayName();
        }
        if (displayName != null) {
           // replaceAll treats "Subject" as a regex and the style name as a replacement string, so
           // '$' or '\' in the style name are interpreted specially. For example, with style
           // "Patient", "Subject 7" becomes "Patient 7" and the upper-case "SUBJECT 7" becomes
           // "PATIENT 7".
           String name = displayName.replaceAll("Subject", DependencyInjectionDelegate.getDataAccessComponent().preferenceManager().getPatientUIStyleName());
            name = name.replaceAll("SUBJECT", DependencyInjectionDelegate.getDataAccessComponent().preferenceManager().getPatientUIStyleName().toUpperCase());
            nameTextView.setText(name);
        } else {
            nameTextView.setText(Patient.getUnavailableName());
        }
        nameTextView.setVisibility(View.VISIBLE);
        if (patient != null) {
            int age = 0;
            if (patient.getAge() != null) {
                age = patient.getAge();
            }

            // The age is never shown for historical documents
            ageTextView.setVisibility(View.GONE);

            if (!TextUtils.isEmpty(patient.getDisplayGender())) {
                genderTextView.setText(", " + patient.getDisplayGender());
                genderTextView.setVisibility(View.VISIBLE);
            } else {
                genderTextView.setVisibility(View.GONE);
            }
        } else {
            ageTextView.setVisibility(View.GONE);
            genderTextView.setVisibility(View.GONE);
        }
        ClientFacilitiesManager clientFacilitiesManager = DependencyInjectionDelegate.getDataAccessComponent().clientFacilityManager();

        List<ClientFacility> cfList = null;
        if (visit != null && visit.getClientFacilityId() != null) {
            // The facility list is copied from the manager's result for the visit's client
            // facility id, and only its first entry is used afterwards.
            cfList = new ArrayList<>(clientFacilitiesManager.getClientFacilityWithADTId(visit.getClientFacilityId()));
        }
        ClientFacility cf = null;
        if (cfList != null) {
            // get(0) requires the manager to have returned at least one facility for that id.
            cf = cfList.get(0);
        }
        if (cf != null) {
            mrnData = null;
            // Scans the facility's visit headers for the entry whose HL7 identifier equals the MRN
            // identifier. The first match supplies the label shown before the MRN value.
            List<ADTData> adtDataList = new ArrayList<ADTData>(cf.getVisitHeaders());
            for (ADTData adtData : adtDataList) {
                if (adtData.getHl7Identifier().equals(ADTDataManager.mrnHl7)) {
                    mrnData = adtData;
                    break;
                }
            }
        }
        // The label stays "mrn" when there is no visit, no facility or no matching header.
        String mrnLabel = "mrn";
        if (mrnData != null) {
            mrnLabel = mrnData.getDisplayName();
        }
        String mrn = patient != null && patient.getMrn() != null ? patient.getMrn().trim() : null;
        if (mrn != null && mrn.length() > 0) {
            // An MRN of "-1" prints as "unknown", the same as a missing or blank MRN after
            // trimming.
            if (mrn.equals("-1")) {
                mrnTextView.setText(mrnLabel + ": unknown");
            } else {
                mrnTextView.setText(mrnLabel + ": " + mrn);
            }
        } else {
            mrnTextView.setText(mrnLabel + ": unknown");
        }
        if (visit != null && visit.getAdmissionDate() != null) {
            try {
                System.out.println("admit date on document:"+visit.getAdmissionDate());
                // The choice between formats depends on Date.toString. A value printed with a "
                // 00:00:00" time uses the date-only format, and any other time of day uses the
                // date-time format. Failures are logged and the MRN text is left without the visit
                // part.
                String visitDateStr = isDateTime(visit.getAdmissionDate().toString()) ? visitDateTimeFormat.format(visit.getAdmissionDate()) : visitDateFormat.format(visit.getAdmissionDate());
                // This appends to the MRN text already set above, so it must run after the MRN
                // step. The row reads "label: value, visit: date".
                visitDateStr = mrnTextView.getText() + ", visit: " + visitDateStr;
                mrnTextView.setText(visitDateStr);
            } catch (Exception e) {
                logger.error("date format exception:", e);
            }
        }

        // The id view is hidden when the document has no OID.
        if (TextUtils.isEmpty(document.getDocumentOID())) {

            documentIdTextView.setVisibility(View.GONE);

        } else {

            // This branch requires a non-null creation date and dictator. Formatting a null date
            // or calling a method on a null dictator would throw, and nothing here catches it. The
            // result has three lines: number, creation date and dictator name with credentials.
            String updated = mContext.getString(R.string.document_number_d,document.getDocumentOID())
                    + "\n"
                    + mContext.getString(R.string.creattion_date)
                    +" "
                    + visitDateFormat.format(document.getDocumentCreationDate())
                    + "\n"
                    +mContext.getString(R.string.string_dictatedBy)
                    + document.getDictator().getDisplayNameWithCredentials();
            documentIdTextView.setText(updated);
            documentIdTextView.setVisibility(View.VISIBLE);
        }

        if (document.getDocumentWorkType() != null) {
            worktypeTextView.setText(document.getDocumentWorkType().getDisplayName(worktypeDisplayOption));
            worktypeTextView.setVisibility(View.VISIBLE);
        } else {
            worktypeTextView.setVisibility(View.GONE);
        }

        {
            // Historical documents never show the version icon.
            versionWarningImageView.setVisibility(View.GONE);
        }

        stageTextView.setVisibility(View.VISIBLE);

        // The stage is prefixed with "Stage:" and made italic across the whole text by a single
        // span.
        SpannableString stage = new SpannableString("Stage:" + document.getStage());
        stage.setSpan(new StyleSpan(Typeface.ITALIC), 0, stage.length(), 0);
        stageTextView.setText(stage);

        // Show a STAT chip next to the patient name if it's a STAT document
        if (document.getStat()) {
            statTextView.setVisibility(View.VISIBLE);
        } else {
            statTextView.setVisibility(View.GONE);
        }
    }



    /**
     * Builds a name from the document's ADT items. Both parts give "Last, First", and one part
     * alone gives that part. Null is returned when neither has a value, and the caller then shows
     * the unavailable placeholder.
     */
    private String getNameFromADT(Document document, ADTDataManager adtDataManager) {
        ADTData firstNameData = adtDataManager.findWithHL7Id(ADTDataManager.firstNameHl7, document.getAdtDataItems());
        ADTData lastNameData = adtDataManager.findWithHL7Id(ADTDataManager.lastNameHl7, document.getAdtDataItems());
        if (lastNameData != null && !TextUtils.isEmpty(lastNameData.getValue()) &&
                firstNameData !=null && !TextUtils.isEmpty(firstNameData.getValue()) ) {
            return lastNameData.getValue() + ", " + firstNameData.getValue();
        } else if (lastNameData != null && !TextUtils.isEmpty(lastNameData.getValue()) ) {
            return lastNameData.getValue();
        } else if (firstNameData != null && !TextUtils.isEmpty(firstNameData.getValue()) ) {
            return firstNameData.getValue();
        } else {
            return null;
        }
    }
    /**
     * Returns false only when the text contains a space followed by "00:00:00". The character
     * class [\w\W\s] matches any character, including line breaks, so the time may appear
     * anywhere. Every other string counts as a date-time.
     */
    private boolean isDateTime(String dateString)
    {
        if (dateString.matches("[\\w\\W\\s]* 00:00:00[\\w\\W\\s]*"))
        { System.out.println("matches");
           return false;
        }
        System.out.println("not matching");
        return true;
    }

    /**
     * Shared binder for the Document variants. Each flag only suppresses its element; the
     * document's own data must also call for it, such as a STAT document or a version conflict.
     */
    private void bindDocument(Document document, WorktypeDisplayOption worktypeDisplayOption, boolean showVersionWarning, boolean showStat, boolean showUpdated, boolean showNotAssigned) {
        ADTDataManager adtDataManager = DependencyInjectionDelegate.getDataAccessComponent().adtDataManager();
        Patient patient = document.getPatient();
        // The STAT chip needs both a STAT document and showStat.
        if (document.getStat()&& showStat) {
            statTextView.setVisibility(View.VISIBLE);
        } else {
            statTextView.setVisibility(View.GONE);
        }
        String displayName = null;
        // The Patient bean's display name is used only when both first and last names are
        // non-empty. Otherwise the ADT names are tried.
        if (patient != null && !TextUtils.isEmpty(patient.getFirstName()) && !TextUtils.isEmpty(patient.getLastName())) {
            displayName = patient.getDisplayName();
            logger.debug("display name:"+displayName);
        }
        if (displayName == null) {
            displayName = getNameFromADT(document, adtDataManager);
            logger.debug("display name from adt:"+displayName);
        }

        if (displayName != null) {
            // Only the mixed-case "Subject" is replaced here, unlike the historical binder, which
            // also replaces the upper-case form.
            String name = displayName.replaceAll("Subject", DependencyInjectionDelegate.getDataAccessComponent().preferenceManager().getPatientUIStyleName());
            nameTextView.setText(name);
        } else {
            logger.debug("unvailable name:"+Patient.getUnavailableName());
            nameTextView.setText(Patient.getUnavailableName());
        }
        nameTextView.setVisibility(View.VISIBLE);
        if (patient != null) {
            int age = 0;
            if (patient.getAge() != null) {
                age = patient.getAge() ;
            }
            // An age of 0 counts as unknown and triggers the ADT date-of-birth fallback. A patient
            // whose real age is 0 therefore shows no age unless that fallback yields a positive
            // value.
            if (age == 0) {
                ADTData dobData = adtDataManager.findWithHL7Id(ADTDataManager.dobHl7, document.getAdtDataItems());

                if (dobData != null && !TextUtils.isEmpty(dobData.getValue())) {
                    Date dob = DateUtil.dateFromHl7String(dobData.getValue());
                    if (dob != null) {
                        age = DateUtil.getAge(dob);
                    }
                }
            }
            // Only positive ages are shown, in the form ", 42 y/o".
            if (age > 0) {
                ageTextView.setText(", " + age + " y/o");
                ageTextView.setVisibility(View.VISIBLE);
            } else {
                ageTextView.setVisibility(View.GONE);
            }

            if (!TextUtils.isEmpty(patient.getDisplayGender())) {
                genderTextView.setText(", " + patient.getDisplayGender());
                genderTextView.setVisibility(View.VISIBLE);
            } else {
                ADTData genderData = adtDataManager.findWithHL7Id(ADTDataManager.genderHl7, document.getAdtDataItems());

                if (genderData != null && !TextUtils.isEmpty(genderData.getValue())) {
                    // ADT gender is shown as its first letter upper-cased, without the ", " prefix
                    // used for the patient's display gender. For example, "female" becomes "F".
                    genderTextView.setText(genderData.getValue().substring(0,1).toUpperCase());
                    genderTextView.setVisibility(View.VISIBLE);
                } else {
                    genderTextView.setVisibility(View.GONE);
                }
            }
        } else {
            // With no Patient bean, age and gender come only from the ADT items, using the same
            // rules as the fallbacks above.
            ADTData dobData = adtDataManager.findWithHL7Id(ADTDataManager.dobHl7, document.getAdtDataItems());

            int age = 0;
            if (dobData != null && !TextUtils.isEmpty(dobData.getValue())) {
                Date dob = DateUtil.dateFromHl7String(dobData.getValue());
                if (dob != null) {
                    age = DateUtil.getAge(dob);
                }
            }
            if (age > 0) {
                ageTextView.setText(", " + age + " y/o");
                ageTextView.setVisibility(View.VISIBLE);
            } else {
                ageTextView.setVisibility(View.GONE);
            }
            ADTData genderData = adtDataManager.findWithHL7Id(ADTDataManager.genderHl7, document.getAdtDataItems());

            if (genderData != null && !TextUtils.isEmpty(genderData.getValue())) {
                genderTextView.setText(genderData.getValue().substring(0,1).toUpperCase());
                genderTextView.setVisibility(View.VISIBLE);
            } else {
                genderTextView.setVisibility(View.GONE);
            }

        }

        // Get the mrn from the ADT data if it's there, otherwise from the patient.
        ADTData mrnData = adtDataManager.findWithHL7Id(ADTDataManager.mrnHl7, document.getAdtDataItems());
        // The ADT MRN wins whenever it has a value, and only then can its display name replace the
        // "mrn" label. The patient's MRN is used with the default label.
        String mrnLabel = "mrn";
        String mrn = null;
        if (mrnData != null && mrnData.getValue() != null) {
            mrn = mrnData.getValue().trim();
            if (  mrnData.getDisplayName() != null) {
                mrnLabel = mrnData.getDisplayName();
            }
        } else {
            if (document.getPatient() != null && document.getPatient().getMrn() != null) {
                mrn = document.getPatient().getMrn().trim();
            }
        }

        if (mrn != null && mrn.length() > 0) {
            if (mrn.equals("-1")) {
                mrnTextView.setText(mrnLabel + ": unknown");
            } else {
                mrnTextView.setText(mrnLabel + ": " + mrn);
            }
        } else {
            mrnTextView.setText(mrnLabel + ": unknown");
        }

        if(document.getVisit()!=null&& document.getVisit().getAdmissionDate()!=null)
        {
            try {
                // Uses the same format selection and append-to-MRN text as the historical binder,
                // with errors logged and the visit part skipped.
                String visitDateStr=isDateTime(document.getVisit().getAdmissionDate().toString()) ?visitDateTimeFormat.format(document.getVisit().getAdmissionDate()): visitDateFormat.format(document.getVisit().getAdmissionDate());
                visitDateStr=mrnTextView.getText()+", visit: "+visitDateStr;
                mrnTextView.setText(visitDateStr);
            }
            catch (Exception e){logger.error("Date format conversion error:",e);}
        }

        // An empty id gives either the placeholder or empty text. Empty text is what later hides
        // the view.
        if (TextUtils.isEmpty(document.getDocumentId())) {
            if (showNotAssigned) {
                documentIdTextView.setText("doc#: not assigned yet");
            } else {
                documentIdTextView.setText("");
            }
        } else {
            String updated = "doc#: " + document.getDocumentId();
            documentIdTextView.setText(updated);
        }

        if (showUpdated && document.getLastUpdatedOn() != null) {
            // Elapsed time is bucketed by seconds using integer division. For example, 150 s gives
            // 150/60 = 2 "min", 3600 s still reads "60 min", and 3601 s gives 1 "hours". Anything
            // over a day is shown in whole days.
            final long millisecondDiff = System.currentTimeMillis() - document.getLastUpdatedOn().getTime();
            final long secondDiff = millisecondDiff / 1000;
            long diff;
            final String timeUnits;
            if (secondDiff <= 59) {
                diff = secondDiff;
                timeUnits = "sec";
            } else if (secondDiff <= 3600) {
                diff = secondDiff / 60;
                timeUnits = "min";
            } else if (secondDiff <= 86400) {
                diff = secondDiff / 3600;
                timeUnits = "hours";
            } else {
                diff = secondDiff / 86400;
                timeUnits = "days";
            }

            // The suffix is appended to the id text set just above, so this step must follow it.
            String updated = documentIdTextView.getText() + ", updated: " + diff + " " + timeUnits + " ago";
            documentIdTextView.setText(updated);
        }

        // Visibility is decided from the final text, so this check must come after both the id
        // step and the updated step.
        if (TextUtils.isEmpty(documentIdTextView.getText())) {
            documentIdTextView.setVisibility(View.GONE);
        } else {
            documentIdTextView.setVisibility(View.VISIBLE);
        }


        if (document.getWorktype() != null) {

            worktypeTextView.setText(document.getWorktype().getDisplayName(worktypeDisplayOption));
            worktypeTextView.setVisibility(View.VISIBLE);
        } else {
            worktypeTextView.setVisibility(View.GONE);
        }

        // The version icon needs both a version conflict on the document and showVersionWarning.
        if (document.getVersionConflict() && showVersionWarning) {
            versionWarningImageView.setVisibility(View.VISIBLE);
        } else {
            versionWarningImageView.setVisibility(View.GONE);
        }

        // Signatories are written one per line into a text view that is cleared first. The view is
        // hidden only when the list is null or empty. If every signatory is skipped, the view
        // stays visible with empty text.
        if (document.getSignatories() != null && document.getSignatories().size() > 0) {
            Physician dictator = document.getDictator();
            signatoriesTextView.setVisibility(View.VISIBLE);
            signatoriesTextView.setText("");
            for (Physician signatory:document.getSignatories()) {
                // Skip the signatory who is both the dictator and the current user
                if (dictator != null) {
                    // The current user is fetched on each pass. A signatory is skipped only when
                    // it is the dictator and the dictator is the current user, compared
                    // case-insensitively. Both user ids must be non-null for these calls.
                    User currentUser = DependencyInjectionDelegate.getDataAccessComponent().loginManager().getCurrentUser();
                    if (signatory.getUserId().equalsIgnoreCase(dictator.getUserId()) &&
                            dictator.getUserId().equalsIgnoreCase(currentUser.getUsername())) {
                        continue;
                    }
                }

                // Skip the signatory if we have no name
                if (signatory.getDisplayNameWithCredentials().length() == 0) {
                    continue;
                }

                // Has this co-signer already signed this document?
                if (signatory.getSignatureTimestamp() != null) {
                    // Signed entries are green and pending ones red, each coloured over its whole
                    // line. TextUtils.concat keeps the spans of the text built so far when the
                    // next line is added after a newline.
                    SpannableString signedText = new SpannableString("Already Signed by " + signatory.getDisplayNameWithCredentials());
                    signedText.setSpan(new ForegroundColorSpan(Color.parseColor("#05a936")), 0, signedText.length(), 0);
                    if (signatoriesTextView.getText().length() == 0) {
                        signatoriesTextView.setText(signedText);
                    } else {
                        signatoriesTextView.setText(TextUtils.concat(signatoriesTextView.getText(), TextUtils.concat(new SpannableString("\n")),signedText));
                    }
                } else {
                    SpannableString yetToBeSignedText = new SpannableString("Yet to be Signed by " + signatory.getDisplayNameWithCredentials());
                    yetToBeSignedText.setSpan(new ForegroundColorSpan(Color.RED), 0, yetToBeSignedText.length(), 0);
                    if (signatoriesTextView.getText().length() == 0) {
                        signatoriesTextView.setText(yetToBeSignedText);
                    } else {
                        signatoriesTextView.setText(TextUtils.concat(signatoriesTextView.getText(), TextUtils.concat(new SpannableString("\n")),yetToBeSignedText));
                    }
                }
            }
        } else {
            // No signatories: the view is hidden, so text from an earlier bind does not show.
            signatoriesTextView.setVisibility(View.GONE);

        }
    }
}
