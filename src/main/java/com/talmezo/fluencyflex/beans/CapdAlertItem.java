/*
 * Holds one alert's title, message and sub-message, identified by title alone. getAlertMessage
 * joins the three parts into one display string, and toString truncates each part through
 * PHITruncater.
 */
package com.talmezo.fluencyflex.beans;

import com.talmezo.fluencyflex.logging.PHITruncater;

import java.io.Serializable;

public class CapdAlertItem implements Serializable {
    private String alertTitle;
    private String alertMessageText;
    private String alertSubMessageText;

    public CapdAlertItem(String alertTitle, String alertMessageText, String alertSubMessageText) {
        this.alertTitle = alertTitle;
        this.alertMessageText = alertMessageText;
        this.alertSubMessageText = alertSubMessageText;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        if (obj == null || CapdAlertItem.class != obj.getClass()) {
            return false;
        }

        CapdAlertItem that = (CapdAlertItem) obj;
        // Two alerts with the same title but different messages are equal; a null title on this
        // instance throws.
        return alertTitle.equals(that.getAlertTitle());
    }

    public String getAlertMessage() {
        // Joins title, a period, message, a space, then sub-message: "Low battery", "Charge now"
        // and "Soon" give "Low battery.Charge now Soon"; a null part prints as the word null.
        return String.format("%s.%s %s", alertTitle, alertMessageText, alertSubMessageText);
    }

    public String getAlertMessageText() {
        return alertMessageText;
    }

    public String getAlertSubMessageText() {
        return alertSubMessageText;
    }

    public String getAlertTitle() {
        return alertTitle;
    }

    @Override
    public int hashCode() {
        return alertTitle.hashCode();
    }

    @Override
    public String toString() {
        // Uses 2 and 2 as the truncation arguments, unlike the 2 and 0 in ADTData and ADTListItem.
        return "CapdAlertItem{" +
                "alertTitle='" + PHITruncater.truncateStringInReleaseMode(alertTitle, 2, 2) + '\'' +
                ", alertMessageText='" + PHITruncater.truncateStringInReleaseMode(alertMessageText, 2, 2) + '\'' +
                ", alertSubMessageText='" + PHITruncater.truncateStringInReleaseMode(alertSubMessageText, 2, 2) + '\'' +
                '}';
    }
}
