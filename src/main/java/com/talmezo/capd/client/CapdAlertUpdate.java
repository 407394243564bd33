/*
 * Carries the result of CapdAlertTracker.reconcile to fetchAlerts: the sorted list of alerts now
 * tracked, plus the analytics maps for new, changed and dropped alerts.
 */
package com.talmezo.capd.client;

import java.util.List;
import java.util.Map;

class CapdAlertUpdate {
    private final List<CapdAlert> alerts;
    private final List<Map<String,Object>> analyticsPayloads;

    CapdAlertUpdate(List<CapdAlert> alerts, List<Map<String,Object>> analyticsPayloads) {
        this.alerts = alerts;
        this.analyticsPayloads = analyticsPayloads;
    }

    List<CapdAlert> getAlerts() {
        return alerts;
    }

    List<Map<String, Object>> getAnalyticsPayloads() {
        return analyticsPayloads;
    }
}
