/*
 * Keeps a per-facility list of patient/visit pairs in a local store and mirrors changes to the
 * server. The local store holds a single map keyed by the facility's ADT company id, read and
 * written with the Gson type below. getSavedPatientVisits first runs a one-time upload of every
 * stored pair while the preference flag is set. It then either pulls all patients from the server,
 * keeps the visits for the facility and overwrites that facility's local entry, or simply returns
 * the local entry. Saves and deletes update and write back the local map before calling the
 * server, and server errors are only logged.
 */
package com.talmezo.fluencyflex.data_access;

import android.util.Pair;

import com.google.gson.reflect.TypeToken;
import com.talmezo.fluencyflex.DependencyInjectionDelegate;
import com.talmezo.fluencyflex.beans.ADTData;
import com.talmezo.fluencyflex.beans.ADTDisplayDataType;
import com.talmezo.fluencyflex.beans.ADTSearchConfig;
import com.talmezo.fluencyflex.beans.ClientFacility;
import com.talmezo.fluencyflex.beans.Hl7Identifier;
import com.talmezo.fluencyflex.beans.Patient;
import com.talmezo.fluencyflex.beans.SegmentType;
import com.talmezo.fluencyflex.beans.SourceType;
import com.talmezo.fluencyflex.beans.Visit;
import com.talmezo.fluencyflex.data_access.internal.InternalDependencyInjectionDelegate;
import com.talmezo.fluencyflex.data_access.internal.web_services.AddPatientsService;
import com.talmezo.fluencyflex.data_access.internal.web_services.GetPatientsService;
import com.talmezo.fluencyflex.data_access.internal.web_services.RemovePatientsService;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PatientManagerImpl implements PatientManager {

    /**
     * Named by the simple class name rather than the fully qualified one.
     */
    private static final Logger logger = LoggerFactory.getLogger(PatientManagerImpl.class.getSimpleName());

    /**
     * The anonymous TypeToken subclass captures the full generic type, so Gson can turn the stored
     * map back into Long keys and lists of Pair rather than untyped maps. Reads and writes both
     * use it.
     */
    private static final Type patientVisitListType = new TypeToken<HashMap<Long, ArrayList<Pair<Patient, Visit>>>>() {
    }.getType();

    /*
     * migrate patients from local store to cloud. This is supposed to happen only ONCE in app life time
     */
    private void firstTimePatientUpload() {
        // Uploads each stored pair one by one. The flag is cleared after the loops whatever
        // happened, so a pair that failed here is not sent again by this path.
        logger.info("Doing a first time patient upload");
        try {
            // Looking up the service and reading the store sit inside the outer try, so a failure
            // there is logged and the flag is still cleared.
            final AddPatientsService addPatientsService = InternalDependencyInjectionDelegate.getInternalDataAccessComponent().addPatientsService();
            final Map<Long, List<Pair<Patient, Visit>>> patientVisitMap = getSavedPatientVisitsFromLocalStore();
            // The size is the number of facility entries in the map, not the number of pairs.
            logger.info("Number of patient visits that will be uploaded from local store: " + patientVisitMap.size());
            for (List<Pair<Patient, Visit>> patientVisitList : patientVisitMap.values()) {
                for (Pair<Patient, Visit> patientVisitPair : patientVisitList) {
                    //save the patient and visit
                    try {
                        addPatientsService.invokeAddPatients(patientVisitPair);
                    } catch (Exception e) {
                        logger.error("Exception while saving patient", e);
                    }
                }
            }
        } catch (Exception e) {
            // Reached only for failures outside the per-pair try, such as the service lookup or
            // the store read.
            logger.error("Exception while saving patients", e);
        }

        //now that we uploaded the patients / visits, lets make it false so that we do not upload them again
        DependencyInjectionDelegate.getDataAccessComponent().preferenceManager().setFirstTimePatientUpload(false);
    }

    /**
     * Returns the whole stored map. A null result becomes a new empty HashMap, so callers can call
     * get and put on it without null checks.
     */
    private Map<Long, List<Pair<Patient, Visit>>> getSavedPatientVisitsFromLocalStore() {
        Map<Long, List<Pair<Patient, Visit>>> patientVisitMap = InternalDependencyInjectionDelegate.getInternalDataAccessComponent().
                patientLocalStorage().getPatientVisitMap(patientVisitListType);
        if (patientVisitMap == null) {
            patientVisitMap = new HashMap<>();
        }
        return patientVisitMap;
    }

    /** Save the specified patient visit list to the local store. */
    private void savePatientVisits(List<Pair<Patient, Visit>> patientVisits, ClientFacility currentClientFacility) {

        //get patient visit map saved to the local store
        final Map<Long, List<Pair<Patient, Visit>>> patientVisitMap = getSavedPatientVisitsFromLocalStore();

        //save it back to local store a with the latest patient visits
        patientVisitMap.put(currentClientFacility.getAdtCompanyId(), patientVisits);

        // The map was read in full first, so writing it back keeps every other facility's entry
        // and replaces only this facility's list.
        saveSavedPatientVisitsToLocalStore(patientVisitMap);
    }


    /**
     * Writes the whole map in one call with the same type token used for reading, so the stored
     * form stays readable by getSavedPatientVisitsFromLocalStore.
     */
    private void saveSavedPatientVisitsToLocalStore(Map<Long, List<Pair<Patient, Visit>>> patientVisitMap) {
        InternalDependencyInjectionDelegate.getInternalDataAccessComponent().patientLocalStorage().savePatientVisitMap(patientVisitMap, patientVisitListType);
    }

    /**
     * Removes the given pairs from this facility's local list and persists the result first. It
     * then asks the server to remove them, so a server failure leaves the local removal in place.
     */
    @Override
    public void deleteSavedPatientVisit(List<Pair<Patient, Visit>> patientVisits, ClientFacility currentClientFacility) {

        //get patient visit map saved to the local store
        final Map<Long, List<Pair<Patient, Visit>>> patientVisitMap = getSavedPatientVisitsFromLocalStore();

        // A facility with no entry gets an empty list, and the put below then creates an entry for
        // it even when nothing was removed.
        List<Pair<Patient, Visit>> uploadedPatientVisits = patientVisitMap.get(currentClientFacility.getAdtCompanyId());
        if (uploadedPatientVisits == null) {
            uploadedPatientVisits = new ArrayList<>();
        }

        //remove patient visit from local store
        for (Pair<Patient, Visit> patientVisitPair : patientVisits) {
            // Matching uses Pair.equals, which compares first and second with equals, so it
            // depends on how Patient and Visit define equality. remove drops only the first equal
            // pair, so duplicates leave copies behind.
            int indexOfOldElement = uploadedPatientVisits.indexOf(patientVisitPair);
            logger.debug("Index to be deleted is " + indexOfOldElement);
            //if found the old patient
            if(indexOfOldElement >=0) {
                uploadedPatientVisits.remove(patientVisitPair);
            }
        }
        // The list is put back in case it was newly created above. An existing list was changed in
        // place and is already in the map.
        patientVisitMap.put(currentClientFacility.getAdtCompanyId(), uploadedPatientVisits);

        // save it back to local store a with the latest patient visits
        saveSavedPatientVisitsToLocalStore(patientVisitMap);

        //delete now from the server
        final RemovePatientsService removePatientsService = InternalDependencyInjectionDelegate.getInternalDataAccessComponent().removePatientsService();
        // An empty input list still rewrites the local store above but makes no server call.
        try {
            //Get a list of patients to delete on the server
            final ArrayList<Patient> patientToBeDeletedList = new ArrayList<>();
            // The patient list is built only to count the pairs. The service below receives the
            // full pairs, so deleting 2 pairs gives a count of 2 and both pairs are sent.
            for (Pair<Patient, Visit> patientVisitPair : patientVisits) {
                patientToBeDeletedList.add(patientVisitPair.first);
            }

            logger.debug("Number of patients to be deleted from the server: " + patientToBeDeletedList.size());

            //only if there are patients to be deleted
            if (patientToBeDeletedList.size() > 0) {
                //delete them now
                removePatientsService.invokeRemovePatients(patientVisits);
            }
        } catch (Exception e) {
            // Only logged; the caller is not told that the server removal failed.
            logger.error("Exception while deleting patients", e);
        }
    }

    /**
     * Returns this facility's pairs, either fresh from the server (which also replaces the local
     * entry) or from the local store, with the local copy as the fallback on any exception.
     */
    @Override
    public List<Pair<Patient, Visit>> getSavedPatientVisits(ClientFacility currentClientFacility, boolean getAllPatientVisitsFromServer) {

        // Runs before any read, so locally stored pairs reach the server before a server fetch
        // overwrites this facility's local entry.
        if (DependencyInjectionDelegate.getDataAccessComponent().preferenceManager().getFirstTimePatientUpload()) {
            firstTimePatientUpload();
        }

        if (getAllPatientVisitsFromServer == true) {
            final GetPatientsService getPatientsService = InternalDependencyInjectionDelegate.getInternalDataAccessComponent().getPatientsService();
            try {
                final List<Patient> patients = getPatientsService.invokeGetPatients();
                // Everything from here through the save below sits in the try, so a failure in the
                // fetch, the filtering or the local save falls back to the local copy.
                logger.info("Patients found on the server: " + patients.size());
                final List<Pair<Patient, Visit>> patientVisits = new ArrayList<>();
                for (Patient patient : patients) {
                    // One patient with several visits at this facility yields several pairs
                    // sharing the same Patient. A patient with visits at facilities 7 and 9, when
                    // the current one is 7, yields one pair.
                    for (Visit visit : patient.getVisits()) {
                        // Compared with longValue because == on two Long objects compares
                        // references, and it would fail for equal ids outside the small cached
                        // range.
                        if (visit.getClientFacilityId().longValue() == currentClientFacility.getAdtCompanyId().longValue()) {
                            patientVisits.add(Pair.create(patient, visit));
                        }
                    }
                }

                // save it to the local store
                savePatientVisits(patientVisits, currentClientFacility);
                // The same list instance that was just written to the local store is returned.
                return patientVisits;
            } catch (Exception e) {
                // Any exception in the try lands here, including one from saving, and the stored
                // entry for the facility is returned instead.
                logger.error("Exception while getting saved patients...return locally saved patients", e);
                //IF there is a exception, lets return locally saved patient visits
                final Map<Long, List<Pair<Patient, Visit>>> patientVisitMap = getSavedPatientVisitsFromLocalStore();
                List<Pair<Patient, Visit>> patientVisitList = patientVisitMap.get(currentClientFacility.getAdtCompanyId());
                if (patientVisitList == null) {
                    patientVisitList = new ArrayList<>();
                }

                return patientVisitList;
            }
        } else {
            //lets return locally saved patients
            final Map<Long, List<Pair<Patient, Visit>>> patientVisitMap = getSavedPatientVisitsFromLocalStore();
            List<Pair<Patient, Visit>> patientVisitList = patientVisitMap.get(currentClientFacility.getAdtCompanyId());
            if (patientVisitList == null) {
                patientVisitList = new ArrayList<>();
            }
            return patientVisitList;
        }
    }

    /**
     * Stores one pair locally at the end of its facility's list, writes the map back, then sends
     * the pair to the server.
     */
    @Override
    public void savePatientVisit(Pair<Patient, Visit> patientVisit, ClientFacility currentClientFacility) {
        logger.info("Save patient visit");

        //save the patient visit to the local store
        final Map<Long, List<Pair<Patient, Visit>>> patientVisitMap = getSavedPatientVisitsFromLocalStore();
        // A facility with no stored entry starts with an empty list.
        List<Pair<Patient, Visit>> patientVisitList = patientVisitMap.get(currentClientFacility.getAdtCompanyId());
        if (patientVisitList == null) {
            patientVisitList = new ArrayList<>();
        }

        //remove patient visit from local
        patientVisitList.remove(patientVisit);
        //add it again at the end of the list
        patientVisitList.add(patientVisit);

        patientVisitMap.put(currentClientFacility.getAdtCompanyId(), patientVisitList);

        //save it back to local store
        saveSavedPatientVisitsToLocalStore(patientVisitMap);

        // The server call comes after the local write, so a failed upload still leaves the pair
        // stored locally.
        final AddPatientsService addPatientsService = InternalDependencyInjectionDelegate.getInternalDataAccessComponent().addPatientsService();
        //save the patient and visit
        try {
            // Failure is logged only, and the local copy is not marked in any way.
            addPatientsService.invokeAddPatients(patientVisit);
        } catch (Exception e) {
            logger.error("Exception while saving patient", e);
        }
    }

    /**
     * Turns each name/identifier pair into an ADTData search field and hands the fields, facility
     * and config to the patient search service, returning its result unchanged.
     */
    @Override
    public List<Patient> searchForPatients(ClientFacility clientFacility, ADTSearchConfig adtSearchConfig, List<Pair<String, Hl7Identifier>> searchParams) {
        final List<ADTData> searchResultsAdtFields = new ArrayList<>();

        for (Pair<String, Hl7Identifier> searchParam : searchParams) {
            final ADTData adtData;
            // Every field is a Patient-segment SEARCH_RESULT with string display type. The pair's
            // first goes in as the field name and its second as the HL7 identifier; the other
            // arguments are null, false or 0.
            adtData = new ADTData(null, false, false, SegmentType.Patient, SourceType.SEARCH_RESULT, null, null, searchParam.first, null, ADTDisplayDataType.String,
                    searchParam.second, 0);
            searchResultsAdtFields.add(adtData);
        }

        // An empty searchParams list still calls the service, just with no fields.
        return InternalDependencyInjectionDelegate.getInternalDataAccessComponent().getPatientSearchService()
                .invokePatientSearch(clientFacility, adtSearchConfig, searchResultsAdtFields);
    }
}
