/*
 * Declares patient operations scoped to a client facility: listing saved patient and visit pairs
 * filtered by completion, searching patients by search settings and identifier pairs, and saving
 * or deleting those pairs.
 */
package com.talmezo.fluencyflex.data_access;

import android.util.Pair;

import com.talmezo.fluencyflex.beans.ADTSearchConfig;
import com.talmezo.fluencyflex.beans.ClientFacility;
import com.talmezo.fluencyflex.beans.Hl7Identifier;
import com.talmezo.fluencyflex.beans.Patient;
import com.talmezo.fluencyflex.beans.Visit;

import java.util.List;

public interface PatientManager
{
   public List<Pair<Patient, Visit>> getSavedPatientVisits( ClientFacility clientFacility, boolean completedPatients );
   public List<Patient> searchForPatients( ClientFacility clientFacility, ADTSearchConfig searchTerms, List<Pair<String, Hl7Identifier>> identifiers );
   public void deleteSavedPatientVisit( List<Pair<Patient, Visit>> patientVisits, ClientFacility clientFacility );
   public void savePatientVisit( Pair<Patient, Visit> patientVisit, ClientFacility clientFacility );
}
