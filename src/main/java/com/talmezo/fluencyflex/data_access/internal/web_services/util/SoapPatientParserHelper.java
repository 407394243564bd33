/*
 * Builds a Patient from a patient SoapObject. Scalar fields are read through
 * SoapObjectParserHelper, and each child element named "visit" becomes a Visit through
 * SoapVisitParserHelper.
 */
package com.talmezo.fluencyflex.data_access.internal.web_services.util;

import android.text.TextUtils;

import com.talmezo.fluencyflex.beans.Patient;
import com.talmezo.fluencyflex.beans.Visit;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

public class SoapPatientParserHelper {
    /**
     * Parse a patient record into an object
     */
    public static Patient parsePatient(SoapObject patientSoapObject) {
        // age is null when it is not numeric; dateOfBirth is read as a date without a time.
        Integer age = SoapObjectParserHelper.parseAsInteger(patientSoapObject, "age");
        Date dob = SoapObjectParserHelper.parseISODateStringAsDate(patientSoapObject, "dateOfBirth", false);
        String firstName = patientSoapObject.getPropertyAsString("firstName");
        String lastName = patientSoapObject.getPropertyAsString("lastName");
        String middleName = patientSoapObject.getPropertyAsString("middleName");
        String genderString = patientSoapObject.getPropertyAsString("gender");
        // Only the first character of the gender text is kept, so "Female" gives 'F'; a null or
        // empty string gives null.
        Character gender = TextUtils.isEmpty(genderString) ? null : Character.valueOf(genderString.charAt(0));
        String mrn = patientSoapObject.getPropertyAsString("mrn");
        String patientId = patientSoapObject.getPropertyAsString("patientId");
        List<Visit> visits = new ArrayList<>();
        // Visits are collected by index, so repeated "visit" elements are all kept in document
        // order. The name match is case-sensitive, and each match is cast to SoapObject.
        for (int i = 0; i < patientSoapObject.getPropertyCount(); i++) {
            PropertyInfo propertyInfo = new PropertyInfo();
            patientSoapObject.getPropertyInfo(i, propertyInfo);

            if (propertyInfo.getName().equals("visit")) {
                SoapObject visitSoapObject = (SoapObject) patientSoapObject.getProperty(i);
                Visit visit = SoapVisitParserHelper.parseVisit(visitSoapObject);
                visits.add(visit);
            }
        }

        return new Patient(patientId, age, dob, firstName, lastName, middleName, gender, mrn, visits);
    }
}
