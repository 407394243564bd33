/*
 * Implements the CAPD alert operations by looking up CapdAlertsSearchService from the internal
 * dependency component on every call and forwarding to it. Session creation and deletion log and
 * swallow failures, and the document search lets failures pass through. Narrative sending rethrows
 * only FileNotFoundException.
 */
package com.talmezo.fluencyflex.data_access;

import com.talmezo.fluencyflex.beans.CapdAlertItem;
import com.talmezo.fluencyflex.data_access.internal.InternalDependencyInjectionDelegate;
import com.talmezo.fluencyflex.data_access.internal.web_services.CapdAlertsSearchService;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CapdAlertsSearchManagerImpl implements CapdAlertsSearchManager {

    private static final Logger logger = LoggerFactory.getLogger(CapdAlertsSearchManagerImpl.class.getSimpleName());


    public CapdAlertsSearchManagerImpl() {

    }

    @Override
    public void deleteCapdSessionId(final String sessionId) {
        CapdAlertsSearchService capdAlertsService = InternalDependencyInjectionDelegate.getInternalDataAccessComponent().capdAlertsSearchService();

        // Any failure, checked or not, is logged and dropped, so the caller cannot tell whether
        // the session was removed.
        try {
            capdAlertsService.deleteSession(sessionId);
        } catch (Exception e) {
            logger.error("Failed to delete sessionID for capd : " + e.getMessage());
        }
    }

    @Override
    public List<CapdAlertItem> getCapdAlertsForDocument(String accessionId) {
        List<CapdAlertItem> listReturned = new ArrayList<>();
        CapdAlertsSearchService capdAlertsService = InternalDependencyInjectionDelegate.getInternalDataAccessComponent().capdAlertsSearchService();

        // The empty list made above is replaced by the service result. A null from the service is
        // therefore returned as null, and exceptions are not caught.
        listReturned = capdAlertsService.invokeSearchCapdAlerts(accessionId);

        if(listReturned != null) {
            // Non-null results are wrapped read-only, so callers must copy the list before
            // changing it.
            listReturned = Collections.unmodifiableList(listReturned);
        }

        return listReturned;
    }

    @Override
    public String getCapdSessionId() {
        CapdAlertsSearchService capdAlertsService = InternalDependencyInjectionDelegate.getInternalDataAccessComponent().capdAlertsSearchService();
        // Stays null when session creation throws, which is how a failure reaches the caller.
        String currentSessionId = null;

        try {
            currentSessionId = capdAlertsService.createSession();
        } catch (Exception e) {
            logger.error("Failed to get sessionID for capd : " + e.getMessage());
        }

        return currentSessionId;
    }

    @Override
    public ArrayList<CapdAlertItem> sendNarrative(final String sessionId, final String documentText) throws IOException {
        CapdAlertsSearchService capdAlertsService = InternalDependencyInjectionDelegate.getInternalDataAccessComponent().capdAlertsSearchService();

        ArrayList<CapdAlertItem> returnItems = new ArrayList<>();

        try {
            returnItems = capdAlertsService.sendNarrative(sessionId, documentText);
        } catch (Exception e) {
            logger.error("Failed to get capd alerts : " + e.getMessage());
            // FileNotFoundException is rethrown, which the declared IOException allows. Every
            // other failure is logged and yields the empty, mutable list made above.
            if (e instanceof FileNotFoundException){
                throw e;
            }
        }

        return returnItems;
    }
}
