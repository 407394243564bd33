/*
 * Checks that buildRequestBody puts the sections, the user and the reasoning context into the
 * body's narrative entry. That entry holds JSON text as a String, not a nested map, so the test
 * parses it again to inspect it.
 */
package com.talmezo.capd.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;

public class CapdNarrativeRequestBuilderTest {

    @Test
    public void sectionsAndPatientContextGoIntoTheNarrativeString() throws Exception {
        Map<String, String> context = new HashMap<>();
        context.put("mmCapdPatientId", "P7");
        context.put("mmCapdApplicationName", "Flex");

        // The sections are given in order: HPI first, Plan second.
        Map<String, Object> body = CapdNarrativeRequestBuilder.buildRequestBody(
                Arrays.asList(new CapdSection("HPI", "knee pain"), new CapdSection("Plan", "x-ray")),
                new CapdUsername("dr", "loc", "oid1"), context);

        JSONObject narrative = new JSONObject((String) body.get("narrative"));
        // Context keys are renamed through CapdSubmitTextContextMap. The patient id goes under
        // Patient and the application name under TargetApplication.
        assertEquals("P7", narrative.getJSONObject("Patient").getString(
                CapdReasoningContextKeys.CapdSubmitTextContextMap.get("mmCapdPatientId")));
        assertEquals("Flex", narrative.getJSONObject("TargetApplication").getString(
                CapdReasoningContextKeys.CapdSubmitTextContextMap.get("mmCapdApplicationName")));
        // The third CapdUsername argument ends up as Username.OID.
        assertEquals("oid1", narrative.getJSONObject("Username").getString("OID"));
        // The sections keep their list order, so index 1 is Plan.
        JSONObject plan = narrative.getJSONObject("Document").getJSONArray("Sections").getJSONObject(1);
        assertEquals("Plan", plan.getString("SectionName"));
        assertEquals("x-ray", plan.getString("SectionInfo"));
        // Sections appear only under Document, never at the top level of the narrative.
        assertFalse(narrative.has("Sections"));
    }
}
