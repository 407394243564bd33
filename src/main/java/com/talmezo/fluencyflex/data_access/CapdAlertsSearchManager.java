/*
 * Declares the CAPD alert operations: creating and deleting a session, sending narrative text
 * within a session, and fetching stored alerts for a document.
 */
package com.talmezo.fluencyflex.data_access;

import com.talmezo.fluencyflex.beans.CapdAlertItem;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public interface CapdAlertsSearchManager {
    void deleteCapdSessionId(String capdSessionId);
    List<CapdAlertItem> getCapdAlertsForDocument(String documentId);
    String getCapdSessionId();
    ArrayList<CapdAlertItem> sendNarrative(String sessionId, String narrative) throws IOException;
}
