/*
 * Represents one patient visit whose identity is its visitNumber alone: equals and hashCode both
 * use only that field, so two visits with the same number count as equal however their other
 * fields differ. The full constructor fills every field. The one-argument constructor builds a
 * visit that carries only the number, and it still equals any full visit with that number.
 * toString routes the date and free-text fields through PHITruncater instead of printing them
 * directly.
 */
package com.talmezo.fluencyflex.beans;

import android.util.Pair;

import com.talmezo.fluencyflex.logging.PHITruncater;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

/**
 * The {@code Visit} class represents a patient visit.
 */
public class Visit implements Serializable {

    private Date admissionDate;
    private Date dischargeDate;
    private String bed;

    @NoSerialization
    private String chiefComplaint;

    private String room;
    private Long visitId;
    private String visitNumber;
    private Long clientFacilityId;
    private String pointOfCare;
    private Pair<Integer, String> patientClass;
    private Pair<Integer, String> patientState;
    private String patientType;
    private Integer encounterId;

    private Date serviceDate;
    /**
     * Takes no part in equality and is left out of toString.
     */
    private List<VisitSearchContext> searchFieldsContexts;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;

        if (o != null) {
            Class c = o.getClass();

            // Requires the exact class Visit rather than instanceof, so a subclass instance never
            // equals a Visit.
            if (Visit.class == c) {
                Visit other = (Visit) o;
                // This visit's number is dereferenced, so equals throws NullPointerException when
                // this visitNumber is null; a null number on the other side just yields false.
                return visitNumber.equals(other.visitNumber);
            }
        }
        return false;
    }

    public Date getAdmissionDate() {
        return admissionDate;
    }

    public String getBed() {
        return bed;
    }

    public String getChiefComplaint() {
        return chiefComplaint;
    }

    public Long getClientFacilityId() {
        return clientFacilityId;
    }

    public Date getDischargeDate() {
        return dischargeDate;
    }

    public Integer getEncounterId() {
        return encounterId;
    }

    public Pair<Integer, String> getPatientClass() {
        return patientClass;
    }

    public Pair<Integer, String> getPatientState() {
        return patientState;
    }

    public String getPatientType() {
        return patientType;
    }

    public String getPointOfCare() {
        return pointOfCare;
    }

    public String getRoom() {
        return room;
    }

    public List<VisitSearchContext> getSearchFieldsContexts() {
        return searchFieldsContexts;
    }

    public Date getServiceDate() {
        return serviceDate;
    }

    public Long getVisitId() {
        return visitId;
    }

    public String getVisitNumber() {
        return visitNumber;
    }

    @Override
    public int hashCode() {
        // Must stay in step with equals. Like equals, it throws NullPointerException when
        // visitNumber is null, so a visit kept in a hash set or used as a map key needs a number.
        return visitNumber.hashCode();
    }

    @Override
    public String toString() {
        // Dates, bed, chief complaint, room and point of care pass through PHITruncater; ids,
        // visitNumber, patient class, state and type print as they are.
        return Visit.class.getSimpleName() + '{' +
                "admissionDate=" + PHITruncater.truncateDateInReleaseMode(admissionDate) +
                "dischargeDate=" + PHITruncater.truncateDateInReleaseMode(dischargeDate) +
                "DOS=" + PHITruncater.truncateDateInReleaseMode(serviceDate) +
                ", bed='" + PHITruncater.truncateStringInReleaseMode(bed, 0, 0) + '\'' +
                ", chiefComplaint='" + PHITruncater.truncateStringInReleaseMode(chiefComplaint, 0, 0) + '\'' +
                ", room='" + PHITruncater.truncateStringInReleaseMode(room, 0, 0) + '\'' +
                ", visitId=" + visitId +
                ", visitNumber='" + visitNumber + '\'' +
                ", clientFacilityId=" + clientFacilityId +
                ", pointOfCare='" + PHITruncater.truncateStringInReleaseMode(pointOfCare, 0, 0) + '\'' +
                ", patientClass=" + patientClass +
                ", patientState=" + patientState +
                ", patientType=" + patientType +
                ", encounterId=" + encounterId +
                '}';
    }

    /**
     * Every other field stays null, but because equality uses visitNumber alone, this visit still
     * equals a fully populated one with the same number.
     */
    public Visit(String visitNumber) {
        this.visitNumber = visitNumber;
    }

    public Visit(Date admissionDate, Date dischargeDate, Date serviceDate, String bed, String chiefComplaint,
                 String room, Long visitId, String visitNumber, Long clientFacilityId, String pointOfCare,
                 Pair<Integer, String> patientClass, Pair<Integer, String> patientState, Integer encounterId,
                 String patientType, List<VisitSearchContext> searchFieldsContexts) {
        this.admissionDate = admissionDate;
        this.dischargeDate = dischargeDate;
        this.bed = bed;
        this.chiefComplaint = chiefComplaint;
        this.room = room;
        this.visitId = visitId;
        this.visitNumber = visitNumber;
        this.clientFacilityId = clientFacilityId;
        this.pointOfCare = pointOfCare;
        this.patientClass = patientClass;
        this.patientState = patientState;
        this.encounterId = encounterId;
        this.patientType = patientType;
        this.serviceDate = serviceDate;
        // The list reference is stored as given, not copied, so later changes the caller makes to
        // that list show through getSearchFieldsContexts.
        this.searchFieldsContexts = searchFieldsContexts;
    }

    /**
     * Leaves every field null and can only be called from within this class.
     */
    private Visit() { }
}
