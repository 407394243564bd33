/*
 * Callback for taps and long taps on a visit row, given both the patient and the visit tapped.
 */
package com.talmezo.fluencyflex.gui.patient;

import com.talmezo.fluencyflex.beans.Patient;
import com.talmezo.fluencyflex.beans.Visit;

public interface PatientVisitListTapListener {
	void visitTapped(Patient patient, Visit visit);
	void visitLongTapped(Patient patient, Visit visit);
}
