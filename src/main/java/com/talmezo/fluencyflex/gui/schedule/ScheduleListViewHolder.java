/*
 * Fills one appointment row's text views from an Appointment. The constructor looks up the six
 * views once and takes the application context. bindAppointment then sets the name, age, gender,
 * MRN label and value, patient type and a start–end time range. Age and gender are comma-prefixed
 * fragments that are hidden with GONE when absent, while the name is always shown, with a
 * placeholder when unknown. The MRN label comes from the client facility's visit header that
 * matches the MRN HL7 key, with "mrn" as the fallback.
 */
package com.talmezo.fluencyflex.gui.schedule;

import android.content.Context;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.TextView;

import com.talmezo.fluencyflex.DependencyInjectionDelegate;
import com.talmezo.fluencyflex.R;
import com.talmezo.fluencyflex.beans.ADTData;
import com.talmezo.fluencyflex.beans.Appointment;
import com.talmezo.fluencyflex.beans.ClientFacility;
import com.talmezo.fluencyflex.beans.Patient;
import com.talmezo.fluencyflex.data_access.ADTDataManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;

/**
 * Holder with control references for a row in the appointment list.
 */
public class ScheduleListViewHolder {
    TextView    nameTextView;
    TextView    genderTextView;
    TextView    ageTextView;
    TextView    mrnTextView;
    TextView    timeTextView;
    TextView    patientTypeView;
    Context ctx;

    ScheduleListViewHolder(View row) {
        // The context is used here for string resources and to read the device's 24-hour clock
        // setting.
        ctx = com.talmezo.fluencyflex.DependencyInjectionDelegate.getDataAccessComponent().applicationContext();
        nameTextView = (TextView) row.findViewById(R.id.appointment_list_name);
        genderTextView = (TextView) row.findViewById(R.id.appointment_list_gender);
        ageTextView = (TextView) row.findViewById(R.id.appointment_list_age);
        mrnTextView = (TextView) row.findViewById(R.id.appointment_list_mrn);
        timeTextView = (TextView) row.findViewById(R.id.appointment_list_startTime);
        patientTypeView = (TextView) row.findViewById(R.id.appointment_list_patient_type);
    }

    void bindAppointment(Appointment appointment) {
        Patient patient = appointment.getPatient();
        // The display name is used only when there is a patient and both first and last names are
        // non-empty; otherwise the row shows Patient.getUnavailableName().
        String patientName = (
            patient == null
            || TextUtils.isEmpty(patient.getFirstName())
            || TextUtils.isEmpty(patient.getLastName())
        ) ? null
        : patient.getDisplayName();

        if (patientName != null)
            nameTextView.setText(patientName);
        else
            nameTextView.setText(Patient.getUnavailableName());
        nameTextView.setVisibility(View.VISIBLE);
        // A missing patient or a null age becomes 0, and any age of 0 or below hides the view; for
        // example, age 42 appends ", 42 y/o" after the name.
        int age = (patient != null && patient.getAge() != null ? patient.getAge().intValue() : 0);
        if (age > 0) {
            String ageString = ", " + age + " y/o";
            ageTextView.setText(ageString);
            ageTextView.setVisibility(View.VISIBLE);
        } else {
            ageTextView.setVisibility(View.GONE);
        }
        // The leading comma lets the gender read as a continuation of the name and age, such as
        // "Name, 42 y/o, F".
        if (patient != null && !TextUtils.isEmpty(patient.getDisplayGender())) {
            String genderString = ", " + patient.getDisplayGender();
            genderTextView.setText(genderString);
            genderTextView.setVisibility(View.VISIBLE);
        } else {
            genderTextView.setVisibility(View.GONE);
        }
        // Long.parseLong throws NumberFormatException if the appointment's client facility id is
        // null or not numeric, so binding depends on that id being a valid long.
        ClientFacility clientFacility = DependencyInjectionDelegate.getDataAccessComponent().clientFacilityManager()
                .getClientFacilityWithId(Long.parseLong(appointment.getClientFacilityId()));
        ADTData mrnField = null;
        if (clientFacility != null) {
            // The loop runs over a copy of the visit headers, and the first header whose HL7
            // identifier equals ADTDataManager.mrnHl7 wins.
            for (ADTData hl7Field : new ArrayList<ADTData>(clientFacility.getVisitHeaders())) {
                if (hl7Field.getHl7Identifier().equals(ADTDataManager.mrnHl7)) {
                    mrnField = hl7Field;
                    break;
                }
            }
        }
        String mrnFieldName = (mrnField != null ? mrnField.getDisplayName() : "mrn");
        // A null patient, a null or blank MRN after trimming, and the value "-1" all show the
        // label followed by the unknown string instead of a number.
        String patientMRN = appointment.getPatient() != null && appointment.getPatient().getMrn() != null ? appointment.getPatient().getMrn().trim() : null;
        if (patientMRN != null && patientMRN.length() > 0) {
            if (!patientMRN.equals("-1")){
                mrnTextView.setText(mrnFieldName + ": " + patientMRN);
            } else {
                mrnTextView.setText(mrnFieldName + ":" + ctx.getString(R.string.unkown_string));
            }

        } else {
            mrnTextView.setText(mrnFieldName + ":" + ctx.getString(R.string.unkown_string));
        }
        // Both branches set the text, so a row bound earlier never keeps a previous appointment's
        // patient type; getVisit() is expected to be non-null here.
        if (appointment.getVisit().getPatientType()!= null) {
            patientTypeView.setText(appointment.getVisit().getPatientType());
        } else {
            patientTypeView.setText("");
        }
        Calendar cal = Calendar.getInstance();
        cal.setTime(appointment.getStartDateTime());
        // Without the 24-hour setting, the "hh:mm" pattern has no AM/PM marker, so a 14:05 start
        // shows "02:05"; with the setting it shows "14:05".
        SimpleDateFormat timeFormat = new SimpleDateFormat("hh:mm");
        if (DateFormat.is24HourFormat(ctx)) {
            timeFormat = new SimpleDateFormat("HH:mm");
        }
        String startTime= timeFormat.format(cal.getTime());
        // The same Calendar is reused for the end time, giving text such as "09:00 - 09:30".
        cal.setTime(appointment.getEndDateTime());
        String endTime= timeFormat.format(cal.getTime());
        String displayTime = String.format(startTime + " - " + endTime);
        timeTextView.setText(displayTime);

    }

}
