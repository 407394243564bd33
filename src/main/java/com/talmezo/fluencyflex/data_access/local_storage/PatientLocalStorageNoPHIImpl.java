/*
 * Same load and save flow as PatientLocalStorageImpl, over the same file, but it uses the PHI
 * variants getObjectFromPHIJson and getPHIJsonForObject. Loading parses with the caller's type,
 * then rebuilds each list into a new HashMap, passing every patient through CopyConstructor.
 * Saving turns the whole map into JSON and overwrites the file.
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

public class PatientLocalStorageNoPHIImpl implements PatientLocalStorage {

    private static final Logger logger = LoggerFactory.getLogger(PatientLocalStorageNoPHIImpl.class.getSimpleName());


    @Override
    public Map<Long, List<Pair<Patient, Visit>>> getPatientVisitMap(final Type type) {
        String deser = LocalStorageUtils.getDataForCurrentUser(PATIENT_VISIT_MAP_FILE);
        logger.debug("deserialized getPatientVisitList: " + deser);
        if (deser != null) {
            // Parsing goes through the PHI reader, which pairs with the PHI writer used in
            // savePatientVisitMap.
            Map<Long, List<Pair<Patient, Visit>>> m = LocalStorageUtils.getObjectFromPHIJson(deser, type);
            logger.debug("Object:" + m);
            Map<Long, List<Pair<Patient, Visit>>> new_map = new HashMap<>();
            for (Map.Entry<Long, List<Pair<Patient, Visit>>> entry : m.entrySet()) {
                List<Pair<Patient, Visit>> pairs = new ArrayList<>();
                for (Pair<Patient, Visit> p : entry.getValue()) {
                    // Each patient is rebuilt through CopyConstructor; the visit stays the parsed
                    // object.
                    pairs.add(Pair.create(CopyConstructor.copyUsingCopyConstructor(p.first), p.second));
                }
                new_map.put(entry.getKey(), pairs);
            }
            return new_map;
        } else {
            // Returns null when nothing has been stored for the current user.
            return null;
        }
    }

    @Override
    public void savePatientVisitMap(final Map<Long, List<Pair<Patient, Visit>>> patientVisitMap, final Type type) {
        // The PHI writer is used here, while PatientLocalStorageImpl uses getJsonForObject for the
        // same file name.
        String ser = LocalStorageUtils.getPHIJsonForObject(patientVisitMap, type);
        logger.debug("serialized savePatientVisitList: " + ser);
        LocalStorageUtils.saveDataForCurrentUser(ser, PATIENT_VISIT_MAP_FILE);
    }
}
