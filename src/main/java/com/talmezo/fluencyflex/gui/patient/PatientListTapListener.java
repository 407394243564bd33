/*
 * Callback run when the patient row of the detail list is tapped.
 */
package com.talmezo.fluencyflex.gui.patient;

import com.talmezo.fluencyflex.beans.Patient;

public interface PatientListTapListener {
    void patientTapped(Patient patient);
}
