/*
 * Builds fixed lookup tables once, at class load, from reasoning context keys to their
 * session-parameter and narrative names, plus the set of all keys either table holds.
 */
package com.talmezo.capd.client;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * The reasoning context keys a client app may set, and the names they travel under: in the
 * session parameters (CapdSessionContextMap) and in the narrative's Patient and TargetApplication
 * objects (CapdSubmitTextContextMap).
 */
public final class CapdReasoningContextKeys {
    public static final Map<String, String> CapdSessionContextMap;
    public static final Map<String, String> CapdSubmitTextContextMap;
    public static final Set<String> AllKeys;

    static {
        // The same key travels under different names per table, e.g. mmCapdPatientId becomes
        // patientId here and PatientId in the submit-text table.
        Map<String, String> session = new HashMap<>();
        session.put("mmCapdPatientId", "patientId");
        session.put("mmCapdPatientEncounterId", "encounterId");
        // Wrapped read-only, so any caller's put or remove throws UnsupportedOperationException.
        CapdSessionContextMap = Collections.unmodifiableMap(session);

        Map<String, String> submitText = new HashMap<>();
        submitText.put("mmCapdPatientId", "PatientId");
        submitText.put("mmCapdPatientEncounterId", "EncounterId");
        submitText.put("mmCapdPatientDateOfBirth", "DateOfBirth");
        submitText.put("mmCapdPatientFirstName", "FirstName");
        submitText.put("mmCapdPatientLastName", "LastName");
        submitText.put("mmCapdApplicationName", "Name");
        submitText.put("mmCapdApplicationVersion", "Version");
        CapdSubmitTextContextMap = Collections.unmodifiableMap(submitText);

        // Union of both key sets; both session keys also appear in the submit-text table, so the
        // set holds seven keys.
        Set<String> all = new HashSet<>(session.keySet());
        all.addAll(submitText.keySet());
        AllKeys = Collections.unmodifiableSet(all);
    }

    private CapdReasoningContextKeys() {
    }
}
