/*
 * Builds and inspects ADT field records for patient and visit data. Each factory method wraps one
 * value in a new ADTData marked editable, visible and sourced as a web correction, keyed by a
 * fixed HL7 identifier constant from ADTDataManager, and the unknown-patient list reuses two of
 * them. The lookup and emptiness checks scan lists the caller supplies. The future-date check
 * picks a SimpleDateFormat from the value's shape before comparing the result with the current
 * time. Fetching ADT data from the server is handed straight to the internal retrieve service.
 */
package com.talmezo.fluencyflex.data_access;

import android.text.TextUtils;

import com.talmezo.fluencyflex.DependencyInjectionDelegate;
import com.talmezo.fluencyflex.beans.ADTData;
import com.talmezo.fluencyflex.beans.ADTDisplayDataType;
import com.talmezo.fluencyflex.beans.ClientFacility;
import com.talmezo.fluencyflex.beans.Document;
import com.talmezo.fluencyflex.beans.Hl7Identifier;
import com.talmezo.fluencyflex.beans.Patient;
import com.talmezo.fluencyflex.beans.RetreiveADTDataServiceResponse;
import com.talmezo.fluencyflex.beans.SegmentType;
import com.talmezo.fluencyflex.beans.SourceType;
import com.talmezo.fluencyflex.beans.Visit;
import com.talmezo.fluencyflex.beans.Worktype;
import com.talmezo.fluencyflex.data_access.internal.InternalDependencyInjectionDelegate;
import com.talmezo.fluencyflex.gui.document.SignDocumentActivity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ADTDataManagerImpl implements ADTDataManager {

    /**
     * Log lines from this class are written under the SignDocumentActivity class name, not this
     * class's name.
     */
    private final static Logger logger = LoggerFactory.getLogger(SignDocumentActivity.class.getSimpleName());


    public ADTDataManagerImpl(){}

    /**
     * Chooses a parser from the text's shape alone and never returns null. A value containing T
     * gets the date-time pattern read as UTC; otherwise the length picks the pattern, so 12
     * characters means yyyyMMddHHmm. Lengths 10, 12 and 14 have their own patterns, while 8 and
     * every other length fall to yyyyMMdd.
     */
    private SimpleDateFormat formatToParseIncomingDate(String adtResponseValue) {
        if(adtResponseValue.contains("T")){

            // Only this branch sets a time zone; the other patterns parse in the device's default
            // zone.
            SimpleDateFormat tData = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
            tData.setTimeZone(TimeZone.getTimeZone("UTC"));

            return tData;

        }else {

            if (adtResponseValue.length() == 10) {
                return new SimpleDateFormat("yyyy-MM-dd");

            } else if (adtResponseValue.length() == 12) {
                return new SimpleDateFormat("yyyyMMddHHmm");

            } else if (adtResponseValue.length() == 14) {
                return new SimpleDateFormat("yyyyMMddHHmmss");

            } else if(adtResponseValue.length() == 8){

                return new SimpleDateFormat("yyyyMMdd");
            }

            // Unmatched lengths still get yyyyMMdd, so parsing is attempted and may fail or read
            // only the leading digits.
            return new SimpleDateFormat("yyyyMMdd");
        }

    }

    /**
     * Returns the first entry whose HL7 identifier equals the one given, found by a linear scan; a
     * null list or no match gives null.
     */
    @Override
    public ADTData findWithHL7Id(Hl7Identifier hl7Identifier, List<ADTData> adtDataList){
        if(adtDataList != null) {
            for (ADTData adtData : adtDataList) {
                if(adtData.getHl7Identifier().equals(hl7Identifier)){
                    return adtData;
                }
            }
        }

        return null;
    }

    /**
     * The admit date is kept as plain text with the String display type under the Patient segment,
     * so no date format is applied here.
     */
    @Override
    public ADTData getADTDataForAdmitDate(String admitDate) {
        ADTData admitDateAdtData = new ADTData("ADMIT DATE"
                , Boolean.TRUE // Editable
                , Boolean.TRUE // Visible
                , SegmentType.Patient // Segment Type
                , SourceType.WEB_CORRECT // Source Type
                , null // Max Length (Optional Return)
                , null // Min Length (Optional Return)
                , admitDate // Value
                , null // Valid Values (Optional Return)
                , ADTDisplayDataType.String // Display Type
                , ADTDataManager.admitDateHl7 // Hl7 ID
                , 0
        );

        return admitDateAdtData;
    }

    /**
     * Unlike the other builders, this one has no label and uses the Visit segment and Date display
     * type. It turns the Date into 10-character yyyy-MM-dd text in the default time zone, and
     * formatToParseIncomingDate maps that length back to the same pattern.
     */
    @Override
    public ADTData getADTDataForDateOfService(Date dateOfServiceInput) {
        // Fixes the formatting locale so the output does not depend on the device locale.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        ADTData dateOfServiceADTData = new ADTData(null
                ,Boolean.TRUE
                , Boolean.TRUE
                , SegmentType.Visit
                , SourceType.WEB_CORRECT
                , null
                , null
                , sdf.format(dateOfServiceInput)
                , null
                , ADTDisplayDataType.Date
                , ADTDataManager.dateOfServiceHl7
                , 0
        );

        return dateOfServiceADTData;
    }

    /**
     * Like the admit date, the discharge date stays plain text under the Patient segment.
     */
    @Override
    public ADTData getADTDataForDischargeDate(String dischargeDateValue) {
        ADTData dischargeDateAdtData = new ADTData("DISCHARGE DATE"
                , Boolean.TRUE // Editable
                , Boolean.TRUE // Visible
                , SegmentType.Patient // Segment Type
                , SourceType.WEB_CORRECT // Source Type
                , null // Max Length (Optional Return)
                , null // Min Length (Optional Return)
                , dischargeDateValue // Value
                , null // Valid Values (Optional Return)
                , ADTDisplayDataType.String // Display Type
                , ADTDataManager.dischargeDateHl7// Hl7 ID
                , 0
        );

        return dischargeDateAdtData;
    }

    @Override
    public ADTData getADTDataForFirstName(String firstName) {
        ADTData patientFirstNameADTData = new ADTData("FIRST NAME"
                , Boolean.TRUE // Editable
                , Boolean.TRUE // Visible
                , SegmentType.Patient // Segment Type
                , SourceType.WEB_CORRECT // Source Type
                , null // Max Length (Optional Return)
                , null // Min Length (Optional Return)
                , firstName // Value
                , null // Valid Values (Optional Return)
                , ADTDisplayDataType.String // Display Type
                , ADTDataManager.firstNameHl7 // Hl7 ID
                , 0
        );

        return patientFirstNameADTData;
    }

    @Override
    public ADTData getADTDataForGender(String gender) {
        ADTData patientGenderADTData = new ADTData("SEX"
                , Boolean.TRUE // Editable
                , Boolean.TRUE // Visible
                , SegmentType.Patient // Segment Type
                , SourceType.WEB_CORRECT // Source Type
                , null // Max Length (Optional Return)
                , null // Min Length (Optional Return)
                , gender // Value
                , null // Valid Values (Optional Return)
                , ADTDisplayDataType.String // Display Type
                , ADTDataManager.genderHl7// Hl7 ID
                , 0
        );

        return patientGenderADTData;
    }

    @Override
    public ADTData getADTDataForLastName(String lastName) {
        ADTData patientLastNameADTData = new ADTData("LAST NAME"
                , Boolean.TRUE // Editable
                , Boolean.TRUE // Visible
                , SegmentType.Patient // Segment Type
                , SourceType.WEB_CORRECT // Source Type
                , null // Max Length (Optional Return)
                , null // Min Length (Optional Return)
                , lastName // Value
                , null // Valid Values (Optional Return)
                , ADTDisplayDataType.String // Display Type
                , ADTDataManager.lastNameHl7// Hl7 ID
                , 0
        );

        return patientLastNameADTData;
    }

    @Override
    public ADTData getADTDataForMRN(String mrnNumber) {
        ADTData patientMRNADTData = new ADTData("MRN"
                , Boolean.TRUE // Editable
                , Boolean.TRUE // Visible
                , SegmentType.Patient // Segment Type
                , SourceType.WEB_CORRECT // Source Type
                , null // Max Length (Optional Return)
                , null // Min Length (Optional Return)
                , mrnNumber // Value
                , null // Valid Values (Optional Return)
                , ADTDisplayDataType.String
                , ADTDataManager.mrnHl7 // Hl7 ID
                , 0
        );

        return patientMRNADTData;
    }

    /**
     * The room number is filed under the Patient segment, not Visit.
     */
    @Override
    public ADTData getADTDataForRoomNumber(String roomNumber) {
        ADTData roomNumberADTData = new ADTData("ROOM NUMBER"
                , Boolean.TRUE // Editable
                , Boolean.TRUE // Visible
                , SegmentType.Patient // Segment Type
                , SourceType.WEB_CORRECT // Source Type
                , null // Max Length (Optional Return)
                , null // Min Length (Optional Return)
                , roomNumber // Value
                , null // Valid Values (Optional Return)
                , ADTDisplayDataType.String // Display Type
                , ADTDataManager.roomNumberHl7 // Hl7 ID
                , 0
        );

        return roomNumberADTData;
    }

    /**
     * The visit number also goes under the Patient segment; only the date-of-service builder uses
     * Visit.
     */
    @Override
    public ADTData getADTDataForVisit(String visitNumber) {
        ADTData patientVisitADTData = new ADTData("VISIT NUMBER"
                , Boolean.TRUE // Editable
                , Boolean.TRUE // Visible
                , SegmentType.Patient // Segment Type
                , SourceType.WEB_CORRECT // Source Type
                , null // Max Length (Optional Return)
                , null // Min Length (Optional Return)
                , visitNumber // Value
                , null // Valid Values (Optional Return)
                , ADTDisplayDataType.String // Display Type
                , ADTDataManager.visitHl7 // Hl7 ID
                , 0
        );

        return patientVisitADTData;
    }

    /**
     * Placeholder identity for a patient without records: MRN "-1" and a last name of "Unknown "
     * followed by the patient UI style name, read from preferences at call time. The pair is
     * copied into an ArrayList so callers can add or remove entries, which the fixed-size
     * Arrays.asList view would not allow.
     */
    @Override
    public List<ADTData> getAdtDataForUnknownPatient() {
        List<ADTData> adtData = new ArrayList<ADTData>(Arrays.asList(
                this.getADTDataForMRN("-1"),
                this.getADTDataForLastName("Unknown " + DependencyInjectionDelegate.getDataAccessComponent().preferenceManager().getPatientUIStyleName())
        ));
        return adtData;
    }

    /**
     * Expects a non-null list, since size() is called on it first. Returns true as soon as one
     * entry has a value that is neither null nor the empty string; whitespace-only values count as
     * non-empty.
     */
    @Override
    public Boolean hasNonEmptyADT(final List<ADTData> adtList) {
        if(adtList.size() == 0) {
            return false;
        }

        for(ADTData adt: adtList){
            if(!TextUtils.isEmpty(adt.getValue())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public Boolean isDateOfServiceInFuture(ADTData inputData) {

        // A missing record or value counts as not in the future.
        if(inputData == null || inputData.getValue() == null) {
            return false;
        }

        ADTData dosAdt = inputData;

        SimpleDateFormat formatUsed = formatToParseIncomingDate(dosAdt.getValue());

        logger.info("future dos adt to handle :  + " + dosAdt);
        logger.info("format used to parse : + " + formatUsed);

        // The current time is taken once, and only a parsed instant strictly after it counts, so a
        // value equal to now is not in the future.
        Date currentDate = new Date();

        if(formatUsed != null) {

            try {
                // A yyyyMMdd value parses to midnight at the start of that day in the default
                // zone, so today's date is already earlier than now and gives false; only tomorrow
                // or later gives true.
                Date incomingDateObj = formatUsed.parse(dosAdt.getValue());

                if (incomingDateObj.after(currentDate)) {

                    logger.info("date of service in future + " + incomingDateObj);

                    return true;
                }
            }catch(ParseException pe){
                // A value the chosen pattern cannot read is logged and treated as not in the
                // future instead of raising.
                logger.info("failed to parse future DOS + " + pe.getMessage());
            }
        }

        return false;
    }

    /**
     * Passes the five objects straight to the internal retrieve service; nothing is checked or
     * caught here, so that service's results and exceptions reach the caller as they are.
     */
    @Override
    public RetreiveADTDataServiceResponse retrieveADTData(Patient patient, Visit visit, ClientFacility clientFacility, Worktype workType, Document document) {
        return InternalDependencyInjectionDelegate.getInternalDataAccessComponent()
                .getRetrieveADTDataService()
                .invokeRetrieveADTData(patient, visit, clientFacility, workType, document);
    }
}
