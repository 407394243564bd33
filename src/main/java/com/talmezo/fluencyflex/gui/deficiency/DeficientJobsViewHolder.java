/*
 * Fills the text views of one list row from either a deficient job or a deficient visit. The
 * constructor looks up each label once, and each bindDocument overload writes the patient's name,
 * gender, age and MRN line plus late-by and severity text. Both overloads turn the TAT indicator's
 * minutes late into a days, hours and minutes string. The holder stays with a reused row view, so
 * each bind overwrites or blanks the labels it handles.
 */
package com.talmezo.fluencyflex.gui.deficiency;

import android.text.format.DateFormat;
import android.view.View;
import android.widget.TextView;

import com.talmezo.fluencyflex.R;
import com.talmezo.fluencyflex.beans.DeficientJobs;
import com.talmezo.fluencyflex.beans.DeficientVisits;
import com.talmezo.fluencyflex.beans.Patient;
import com.talmezo.fluencyflex.beans.Visit;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DeficientJobsViewHolder {

    private static final Logger logger = LoggerFactory.getLogger(DeficientJobsViewHolder.class.getSimpleName());

    TextView nameTextView, ageTextView, genderTextView, mrnTextView, admitDateTextView, jobId,
            severity, lateBy;

    /**
     * Date-only format built from the device locale's preferred arrangement of month, day and
     * year; used when the admission time is midnight.
     */
    java.text.DateFormat dateFormat = new SimpleDateFormat(DateFormat.getBestDateTimePattern(Locale.getDefault(),
            "MM/dd/yyyy"));
    /**
     * Same locale-derived pattern with hours, minutes and seconds added, used for admissions that
     * carry a time of day.
     */
    java.text.DateFormat dateFormatWithTime = new SimpleDateFormat(DateFormat.getBestDateTimePattern(Locale.getDefault(),
            "MM/dd/yyyy hh:mm:ss"));

    public DeficientJobsViewHolder(View itemView) {
        nameTextView = itemView.findViewById(R.id.patient_list_name);
        ageTextView = itemView.findViewById(R.id.patient_list_age);
        genderTextView = itemView.findViewById(R.id.patient_list_gender);
        mrnTextView = itemView.findViewById(R.id.patient_list_mrn);
        lateBy = itemView.findViewById(R.id.deficiency_document_late_by);
        severity = itemView.findViewById(R.id.deficiency_document_serverity);
        jobId = itemView.findViewById(R.id.deficient_jobdid);
        admitDateTextView = itemView.findViewById(R.id.visit_list_admit_date);
    }

    /**
     * Date.toString writes the time of day as HH:mm:ss after a space, so an admission at exactly
     * midnight matches and returns false, which selects the date-only format; any other time
     * returns true.
     */
    private boolean isDateTime(String date) {
        if (date.matches("[\\w\\W\\s]* 00:00:00[\\w\\W\\s]*")) {
            return false;
        }
        return true;
    }

    /**
     * Binds a job row; position is not used. Patient labels and TAT labels are each filled or
     * cleared on their own.
     */
    public void bindDocument(DeficientJobs deficietJob, int position) {
        Patient patient;
        Visit visit;
        patient = deficietJob.getJobSummary().getPatient();
        if (patient != null) {
            // Only the patient's first visit supplies the visit number and admission date.
            visit = patient.getVisits().get(0);
            nameTextView.setText(patient.getDisplayName());
            genderTextView.setText(", " + patient.getDisplayGender());
            ageTextView.setText(", " + patient.getDisplayAge());
            String mrn = "mrn: " + patient.getMrn();
            // A failure while adding the visit number, job id or admission date is logged, and the
            // MRN text built so far is still written below.
            try {
                mrn = mrn + " Visit# :" + visit.getVisitNumber();
                jobId.setText("doc#" + deficietJob.getJobSummary().getJobId());


                if (isDateTime(visit.getAdmissionDate().toString())) {
                    admitDateTextView.setText("Admit On: " + dateFormatWithTime.format(visit.getAdmissionDate()));
                } else {
                    admitDateTextView.setText("Admit On: " + dateFormat.format(visit.getAdmissionDate()));
                }
            } catch (Exception e) {
                logger.error("Visit information error", e);
            }
            mrnTextView.setText(mrn);
        } else {
            // A job without a patient clears the labels, so a reused row shows no other job's.
            nameTextView.setText("");
            genderTextView.setText("");
            ageTextView.setText("");
            mrnTextView.setText("");
            admitDateTextView.setText("");
            jobId.setText("");
        }
        // The late-by and severity labels are cleared when the job has no TAT indicator.
        if (deficietJob.getTatIndicator() == null) {
            lateBy.setText("");
            severity.setText("");
        }
        try {
            if (deficietJob.getTatIndicator() != null) {
                // Minutes become seconds, split into whole days, hours and minutes: 1565 minutes
                // is 93900 seconds, so day = 1, 93900 % 86400 = 7500 gives hour = 2, and 7500 %
                // 3600 = 300 gives min = 5, shown as 1 Days 2 Hours 5 Minutes.
                Long secondsLate = deficietJob.getTatIndicator().getMinsLate() * 60L;
                long day = secondsLate / 86400;    //60*60*24 seconds per day
                long hour = (secondsLate % 86400) / 3600;
                long min = ((secondsLate % 86400) % 3600) / 60;

                String lateByTime = day + " Days " + hour + " Hours " + min + " Minutes";
                lateBy.setText("Late by: " + lateByTime);
                severity.setText("Severity: " + deficietJob.getTatIndicator().getSeverity());
            }
        } catch (Exception e) {
            logger.error("TAT Indictator error", e);
        }
    }

    /**
     * Binds a visit row; the admission date is always shown date-only inside the MRN line, and no
     * job id or admit label is set.
     */
    public void bindDocument(DeficientVisits deficientVisit) {
        Patient patient;
        Visit visit;
        patient = deficientVisit.getPatient();
        System.out.println("tat Indicator:" + deficientVisit.getTatIndicator());

        if (patient != null) {
            visit = patient.getVisits().get(0);
            String visitNumber = visit.getVisitNumber();
            Date visitDate = visit.getAdmissionDate();

            nameTextView.setText(patient.getDisplayName());
            genderTextView.setText(", " + patient.getDisplayGender());
            ageTextView.setText(", " + patient.getDisplayAge());
            String mrn = "mrn: " + patient.getMrn();
            try {
                // The whole suffix is one expression, so if formatting throws, neither the visit
                // number nor the date is added and the label shows only the MRN.
                mrn = mrn + " Visit# :" + visitNumber + " on " + dateFormat.format(visitDate);
            } catch (Exception e) {
                System.out.println("visit date" + visitDate);
            }
            mrnTextView.setText(mrn);
        }
        if (deficientVisit.getTatIndicator() == null) {
            lateBy.setText("");
            severity.setText("");
            return;
        }
        try {

            Long secondsLate = deficientVisit.getTatIndicator().getMinsLate() * 60L;
            long day = secondsLate / 86400;    //60*60*24 seconds per day
            long hour = (secondsLate % 86400) / 3600;
            long min = ((secondsLate % 86400) % 3600) / 60;

            String lateByTime = day + " Days " + hour + " Hours " + min + " Minutes";
            lateBy.setText("Late by: " + lateByTime);
            severity.setText("Severity: " + deficientVisit.getTatIndicator().getSeverity());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
