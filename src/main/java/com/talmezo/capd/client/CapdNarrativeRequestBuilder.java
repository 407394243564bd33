/*
 * Builds the body for a section PUT from the sections, the username and the context saved at
 * session start. A narrative JSON object gets fixed schema fields and optional Username, Patient
 * and TargetApplication objects, then either an empty Sections array or a Document with one entry
 * per section. The narrative is serialized to a string, stored under "narrative" in an outer
 * object, and that object is turned into a Map by JSONObjectUtils. Each put has its own try, so a
 * JSONException only prints a stack trace and the rest of the body is still built.
 */
package com.talmezo.capd.client;

import com.talmezo.utils.json.JSONObjectUtils;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class CapdNarrativeRequestBuilder {

    /**
     * Any argument may be null: a null username leaves out Username, a null context leaves out
     * Patient and TargetApplication, and null sections give an empty Sections array in place of a
     * Document.
     */
    static Map<String, Object> buildRequestBody(List<CapdSection> sections, CapdUsername username, Map<String, String> context) {
        JSONObject request = new JSONObject();

        JSONObject narrative = new JSONObject();

        try {
            // Both keys carry GenericSections, the same value SessionStartCallback sends as
            // nlp.appSchema when the session is opened.
            narrative.put("_AppSchema", "GenericSections");
            narrative.put("AppSchema", "GenericSections");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            // ChangeEventType is sent as an array holding the single value Document_Changed.
            JSONArray changeEventTypes = new JSONArray();
            changeEventTypes.put("Document_Changed");
            narrative.put("ChangeEventType", changeEventTypes);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // build the payload for the username
        if(username != null) {
            // Name comes from getUsername and OID from getAuthorOid; they are put in separate try
            // blocks so a failure on one still keeps the other.
            JSONObject usernameParam = new JSONObject();
            try {
                usernameParam.put("Name", username.getUsername());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                usernameParam.put("OID", username.getAuthorOid());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                narrative.put("Username", usernameParam);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        //build the payload for the patient information parameter
        if(context != null) {
            // Each of the five patient keys is copied only when present, and is stored under the
            // name CapdSubmitTextContextMap gives for it, not under the mm-prefixed context key.
            // Example: a context holding only mmCapdPatientId yields a Patient object with a
            // single field.
            JSONObject patientParam = new JSONObject();
            if (context.containsKey("mmCapdPatientId")) {
                try {
                    patientParam.put(CapdReasoningContextKeys.CapdSubmitTextContextMap.get("mmCapdPatientId"), context.get("mmCapdPatientId"));
                }catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            if (context.containsKey("mmCapdPatientEncounterId")) {
                try {
                    patientParam.put(CapdReasoningContextKeys.CapdSubmitTextContextMap.get("mmCapdPatientEncounterId"), context.get("mmCapdPatientEncounterId"));
                }catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            if (context.containsKey("mmCapdPatientDateOfBirth")) {
                try {
                    patientParam.put(CapdReasoningContextKeys.CapdSubmitTextContextMap.get("mmCapdPatientDateOfBirth"), context.get("mmCapdPatientDateOfBirth"));
                }catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            if (context.containsKey("mmCapdPatientFirstName")) {
                try {
                    patientParam.put(CapdReasoningContextKeys.CapdSubmitTextContextMap.get("mmCapdPatientFirstName"), context.get("mmCapdPatientFirstName"));
                }catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            if (context.containsKey("mmCapdPatientLastName")) {
                try {
                    patientParam.put(CapdReasoningContextKeys.CapdSubmitTextContextMap.get("mmCapdPatientLastName"), context.get("mmCapdPatientLastName"));
                }catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            //patient payload is complete, put the patient param in the request
            if (patientParam.length() > 0){
                // An empty patient object is left out rather than sent as {}, so a context with
                // none of the patient keys produces no Patient field.
                try{
                    narrative.put("Patient",patientParam);
                }catch (JSONException e) {
                    e.printStackTrace();
                }

            }


            // build the payload for the application information parameter
            JSONObject applicationParam = new JSONObject();
            // Application name and version follow the same rule as the patient keys: copy when
            // present, rename through CapdSubmitTextContextMap, and omit TargetApplication if
            // neither key is there.
            if (context.containsKey("mmCapdApplicationName")) {
                try {
                    applicationParam.put(CapdReasoningContextKeys.CapdSubmitTextContextMap.get("mmCapdApplicationName"), context.get("mmCapdApplicationName"));
                }catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            if (context.containsKey("mmCapdApplicationVersion")) {
                try {
                    applicationParam.put(CapdReasoningContextKeys.CapdSubmitTextContextMap.get("mmCapdApplicationVersion"), context.get("mmCapdApplicationVersion"));
                }catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // application parameter request object is complete, put it in the main request
            if (applicationParam.length() > 0) {
                try {
                    narrative.put("TargetApplication", applicationParam);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        }

        //build the sections payload for the narrative request object
        if (sections == null){
            // With null sections the empty Sections array sits directly on the narrative, with no
            // Document wrapper, and the method returns early.
            try {
                narrative.put("Sections", new JSONArray());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                // The narrative is stored as a JSON string, not as a nested object, so the
                // receiving side reads a string-valued narrative field.
                request.put("narrative", narrative.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return JSONObjectUtils.toMap(request);
        }

        // Sections are sent in list order, each as an object with the section text under
        // SectionInfo and its name under SectionName; an empty list gives a Document with an empty
        // Sections array.
        JSONObject document = new JSONObject();
        JSONArray sectionsParam = new JSONArray();
        for (CapdSection documentSection : sections) {
            JSONObject section = new JSONObject();
            try {
                section.put("SectionInfo", documentSection.getText());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                section.put("SectionName", documentSection.getName());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            sectionsParam.put(section);
        }
        try {
            document.put("Sections", sectionsParam);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // sections payload is complete, put the sections param in the request
        try {
            narrative.put( "Document",document);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // the narrative request object is built, insert it as a string into the request object
        try {
            request.put("narrative", narrative.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        //the full request object is built, convert it to a Map
        return JSONObjectUtils.toMap(request);
    }

}
