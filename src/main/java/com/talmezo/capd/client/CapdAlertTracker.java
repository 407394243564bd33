package com.talmezo.capd.client;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * This isn't thread-safe. Make sure that there is only
 * one instance per thread, unless doing proper synchronization.
 */
class CapdAlertTracker {

    /**
     * One tracked alert per code. A code repeated in one response updates the alert added earlier
     * in the same pass.
     */
    private Map<String,CapdAlert> alertsByCode = new HashMap<String,CapdAlert>();

    /**
     * Merges a complete response into the tracked set. New codes are added. Changed alerts are
     * updated in place, so the tracked object stays the same. Codes missing from the response are
     * dropped. Each added, changed or dropped alert yields one "NoAction" payload; unchanged
     * alerts yield none. An empty response drops every tracked alert.
     */
    CapdAlertUpdate reconcile(List<CapdAlert> alertResponse) {
        List<Map<String,Object>> analyticsPayloads = new ArrayList<Map<String,Object>>();

        int latestRequestId = 0;

        Set<String> newCodes = new HashSet<String>(alertResponse.size());

        // the set timestamp is made here once outside the for loop so the same Date object can be passed to all the set last updated dates for each alert.
        Date date = new Date();
        for (CapdAlert newAlert : alertResponse) {
            // The last alert in the response sets the ID. It stays 0 for an empty response.
            latestRequestId = newAlert.getCurrentRequestId();
            String code = newAlert.getCode();
            newCodes.add(code);
            CapdAlert existingAlert = alertsByCode.get(code);
            if (existingAlert == null) {
                alertsByCode.put(code, newAlert);
                analyticsPayloads.add(newAlert.toAnalyticsAlert("NoAction"));
            } else {
                if (!existingAlert.equals(newAlert)) {
                    existingAlert.setAction(newAlert.getAction());
                    existingAlert.setBindings(newAlert.getBindings());
                    existingAlert.setCategory(newAlert.getCategory());
                    existingAlert.setClassifiedCodes(newAlert.getClassifiedCodes());
                    existingAlert.setCode(newAlert.getCode());
                    existingAlert.setPriority(newAlert.getPriority());
                    existingAlert.setSatisfied(newAlert.isSatisfied());
                    existingAlert.setSilent(newAlert.isSilent());
                    existingAlert.setText(newAlert.getRawText());
                    existingAlert.setTitle(newAlert.getTitle());
                    existingAlert.setLastUpdatedDate(date);
                    existingAlert.setCurrentSessionId(newAlert.getCurrentSessionId());
                    // This is the ID seen so far in the loop, not necessarily the one from the
                    // last alert.
                    existingAlert.setCurrentRequestId(latestRequestId);
                    analyticsPayloads.add(existingAlert.toAnalyticsAlert("NoAction"));
                } else {
                    // our alerts were equal, still update the bindings.
                    // the selected bindings can still change even if the other attributes for the alert are still the same.
                    existingAlert.setBindings(newAlert.getBindings());
                }
            }
        }

        // find codes of tracked alerts that are not in the new alerts
        Set<String> codesNotInNewAlerts = new HashSet<String>(alertsByCode.keySet());
        codesNotInNewAlerts.removeAll(newCodes);

        // remove the old alerts and build analytics payloads for no action taken
        for (String oldCodeToRemove : codesNotInNewAlerts) {
            CapdAlert oldAlert = alertsByCode.remove(oldCodeToRemove);
            if (oldAlert != null) {
                // With an empty response the ID is still 0, so dropped alerts keep their earlier
                // request ID.
                if (latestRequestId != 0) {
                    // the old alert expired during this response, so it takes the request ID of this response.
                    oldAlert.setCurrentRequestId(latestRequestId);
                }

                analyticsPayloads.add(oldAlert.toAnalyticsAlert("NoAction"));
            }
        }

        return new CapdAlertUpdate(sortedAlerts(), analyticsPayloads);
    }
    /**
     * Returns a new list in CapdAlert's natural order. The list is a copy, but the alert objects
     * are shared with the tracker.
     */
    List<CapdAlert> sortedAlerts() {
        final List<CapdAlert> alerts = new ArrayList<CapdAlert>(alertsByCode.values());
        Collections.sort(alerts);
        return alerts;
    }
}
