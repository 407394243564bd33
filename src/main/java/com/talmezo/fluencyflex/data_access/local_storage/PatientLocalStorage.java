/*
 * Contract for saving and loading, for the current user, a map from Long keys to lists of patient
 * and visit pairs, parsed with a Gson type that the caller supplies.
 */
package com.talmezo.fluencyflex.data_access.local_storage;

import android.util.Pair;

import com.talmezo.fluencyflex.beans.Patient;
import com.talmezo.fluencyflex.beans.Visit;

import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;

public interface PatientLocalStorage {
    /**
     * Both implementations read and write this same file name.
     */
    String PATIENT_VISIT_MAP_FILE = "patient_visits.data";

    Map<Long, List<Pair<Patient, Visit>>> getPatientVisitMap(final Type type);

    void savePatientVisitMap(final Map<Long, List<Pair<Patient, Visit>>> patientVisitMap, final Type type);
}
