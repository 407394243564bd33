/*
 * Declares the lookups and builders for ADT data items, plus ten shared HL7 identifier constants.
 * The getADTDataFor methods each take a single patient or visit value and return one ADTData: a
 * string, or a Date for the date of service. findWithHL7Id picks one item out of a list given an
 * identifier. retrieveADTData takes patient, visit, facility, worktype and document together and
 * produces a service response.
 */
package com.talmezo.fluencyflex.data_access;

import com.talmezo.fluencyflex.beans.ADTData;
import com.talmezo.fluencyflex.beans.ClientFacility;
import com.talmezo.fluencyflex.beans.Document;
import com.talmezo.fluencyflex.beans.Hl7Identifier;
import com.talmezo.fluencyflex.beans.Patient;
import com.talmezo.fluencyflex.beans.RetreiveADTDataServiceResponse;
import com.talmezo.fluencyflex.beans.Visit;
import com.talmezo.fluencyflex.beans.Worktype;

import java.util.Date;
import java.util.List;

/**
 * Reads and builds the ADT (admission, discharge, transfer) data items of documents and patients.
 * The HL7 identifiers name the fields the app shows or fills itself.
 */
public interface ADTDataManager {

    /**
     * Interface fields are implicitly public, static and final, so each identifier is one shared
     * instance; each pairs a segment name with two numbers.
     */
    Hl7Identifier mrnHl7 = new Hl7Identifier("PID", 3, 1);
    /**
     * Last and first name share segment PID and first number 5 and differ only in the second, 1
     * versus 2.
     */
    Hl7Identifier lastNameHl7 = new Hl7Identifier("PID", 5, 1);
    Hl7Identifier firstNameHl7 = new Hl7Identifier("PID", 5, 2);
    Hl7Identifier dobHl7 = new Hl7Identifier("PID", 7, 1);
    Hl7Identifier genderHl7 = new Hl7Identifier("PID", 8, 1);
    Hl7Identifier visitHl7 = new Hl7Identifier("ZSH", 5, 1);
    Hl7Identifier roomNumberHl7 = new Hl7Identifier("PV1", 3, 2);
    Hl7Identifier admitDateHl7 = new Hl7Identifier("PV1", 44, 1);
    Hl7Identifier dischargeDateHl7 = new Hl7Identifier("PV1", 45, 1);
    Hl7Identifier dateOfServiceHl7 = new Hl7Identifier("TXA", 4, 1);

    ADTData findWithHL7Id(Hl7Identifier hl7Identifier, List<ADTData> adtDataList);

    ADTData getADTDataForAdmitDate(String admitDate);

    ADTData getADTDataForDateOfService(Date dateOfServiceInput);

    ADTData getADTDataForDischargeDate(String dischargeDateValue);

    ADTData getADTDataForFirstName(String firstName);

    ADTData getADTDataForGender(String gender);

    ADTData getADTDataForLastName(String lastName);

    ADTData getADTDataForMRN(String mrnNumber);

    ADTData getADTDataForRoomNumber(String roomNumber);

    ADTData getADTDataForVisit(String visitNumber);

    List<ADTData> getAdtDataForUnknownPatient();

    Boolean hasNonEmptyADT(List<ADTData> adtList);

    Boolean isDateOfServiceInFuture(ADTData inputData);

    RetreiveADTDataServiceResponse retrieveADTData(Patient patient, Visit visit, ClientFacility clientFacility,
            Worktype workType, Document document);
}
