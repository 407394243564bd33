/*
 * Feeds CapdAlert.createAlerts a JSON reply whose response field holds alert XML, and checks what
 * each parsed alert carries. The first alert has a message, evidence and a code, is marked silent
 * and has an empty satisfied attribute. The second is marked hcc and has a HIGH priority but no
 * category.
 */
package com.talmezo.capd.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Date;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;

public class CapdAlertTest {

    /**
     * The elements use the mm prefix bound to a namespace, so the parser has to read the
     * namespaced alert, props, message, evidence and code elements.
     */
    private static final String XML = "<entries xmlns:mm=\"urn:mm\">"
            + "<mm:alert><mm:props satisfied=\"\" silent=\"yes\"/>"
            + "<mm:message title=\"Specify laterality\" code=\"A1\" text=\"Add *left* or right\" category=\"Quality\"/>"
            + "<mm:evidence type=\"ICD10\" code=\"M25.5\" name=\"Joint pain\"/>"
            + "<mm:code codeSystemName=\"SNOMED\" code=\"57676002\" displayName=\"Arthralgia\"/>"
            + "</mm:alert>"
            + "<mm:alert><mm:props hcc=\"true\"/><mm:message title=\"HCC\" code=\"H1\" priority=\"HIGH\"/></mm:alert>"
            + "</entries>";

    @Test
    public void alertsAreParsedFromTheXmlInsideTheJsonResponse() throws Exception {
        // The requestId is a number here, which is the form that carries alerts.
        String json = new JSONObject().put("requestId", 7).put("response", XML).toString();
        List<CapdAlert> alerts = CapdAlert.createAlerts(json, "s1", new Date(), null);

        assertEquals(2, alerts.size());
        CapdAlert first = alerts.get(0);
        assertEquals("Specify laterality", first.getTitle());
        // The first message has no priority attribute, so NORMAL is expected as the default.
        assertEquals("NORMAL", first.getPriority());
        assertEquals("Quality", first.getCategory());
        assertTrue(first.isSilent());
        // silent="yes" reads as true, while an empty satisfied attribute reads as false.
        assertFalse(first.isSatisfied());
        // Text between asterisks becomes an em element.
        assertEquals("Add <em>left</em> or right", first.getAttributedText());
        // The evidence element and the code element together count as two classified codes.
        assertEquals(2, first.getClassifiedCodes().size());
        // The requestId 7 from the JSON wrapper is kept on the alert.
        assertEquals(7, first.getOriginalRequestId());

        CapdAlert hcc = alerts.get(1);
        assertEquals("HIGH", hcc.getPriority());
        // With hcc="true", the category is HCC Summary even though the message gives none.
        assertEquals("HCC Summary", hcc.getCategory());
    }

    @Test
    public void aStringRequestIdMeansNoMoreAlerts() throws Exception {
        // A requestId given as a string makes createAlerts return null instead of a list.
        // CapdClientTest's server sends the string "0" to end the alert polling.
        String json = new JSONObject().put("requestId", "").put("response", XML).toString();
        assertNull(CapdAlert.createAlerts(json, "s1", new Date(), null));
    }
}
