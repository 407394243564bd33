/*
 * Stores the patient-visit map as plain JSON in the current user's PATIENT_VISIT_MAP_FILE. Loading
 * parses the file with the type the caller gives, then rebuilds every list into a new HashMap.
 * Each patient goes through CopyConstructor, while the visits stay as parsed. Saving overwrites
 * the whole file.
 */
package com.talmezo.fluencyflex.data_access.local_storage;

import android.util.Pair;

import com.talmezo.fluencyflex.beans.Patient;
import com.talmezo.fluencyflex.beans.Visit;
import com.talmezo.fluencyflex.util.CopyConstructor;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PatientLocalStorageImpl implements PatientLocalStorage {

    private static final Logger logger = LoggerFactory.getLogger(PatientLocalStorageImpl.class.getSimpleName());


    @Override
    public Map<Long, List<Pair<Patient, Visit>>> getPatientVisitMap(final Type type) {
        String deser = LocalStorageUtils.getDataForCurrentUser(PATIENT_VISIT_MAP_FILE);
        logger.debug("deserialized getPatientVisitList: " + deser);
        if (deser != null) {
            // The caller's type has to describe Long keys and lists of Pair<Patient, Visit>, or
            // the loop below receives objects of the wrong shape.
            Map<Long, List<Pair<Patient, Visit>>> m = LocalStorageUtils.getObjectFromJson(deser, type);
            logger.debug("Object:" + m);
            Map<Long, List<Pair<Patient, Visit>>> new_map = new HashMap<>();
            for (Map.Entry<Long, List<Pair<Patient, Visit>>> entry : m.entrySet()) {
                List<Pair<Patient, Visit>> pairs = new ArrayList<>();
                for (Pair<Patient, Visit> p : entry.getValue()) {
                    // Only the patient half of each pair is passed through
                    // CopyConstructor.copyUsingCopyConstructor; the visit object is kept exactly
                    // as parsed.
                    pairs.add(Pair.create(CopyConstructor.copyUsingCopyConstructor(p.first), p.second));
                }
                new_map.put(entry.getKey(), pairs);
            }
            return new_map;
        } else {
            // A missing file gives null, not an empty map.
            return null;
        }
    }

    @Override
    public void savePatientVisitMap(final Map<Long, List<Pair<Patient, Visit>>> patientVisitMap, final Type type) {
        String ser = LocalStorageUtils.getJsonForObject(patientVisitMap, type);
        logger.debug("serialized savePatientVisitList: " + ser);
        LocalStorageUtils.saveDataForCurrentUser(ser, PATIENT_VISIT_MAP_FILE);
    }
}
