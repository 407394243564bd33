/*
 * Holds one scheduled appointment: facility and appointment ids, start and end times, flags for
 * whether a document was created, created externally or exists locally, and the linked patient and
 * visit. Identity rests only on appointmentId, which has a setter, so it must not change while the
 * instance sits in a hash-based collection. toString passes the two times through PHITruncater
 * before printing them.
 */
package com.talmezo.fluencyflex.beans;

import com.talmezo.fluencyflex.logging.PHITruncater;

import java.io.Serializable;
import java.util.Date;

public class Appointment implements Serializable {
    private String clientFacilityId;
    private String appointmentId;
    private Date startDateTime;
    private Date endDateTime;

    private boolean documentCreated;

    /**
     * The false default never survives construction, since the only constructor takes this flag as
     * an argument.
     */
    private boolean documentExternallyCreated = false;

    private boolean hasLocalDocuments;

    private Patient patient;
    private Visit visit;

    /**
     * Leaves patient and visit null and hasLocalDocuments false; callers fill these afterwards
     * through the setters.
     */
    public Appointment(String clientFacilityId,
                       String appointmentId,
                       Date startDateTime,
                       Date endDateTime,
                       boolean documentCreated,
                       boolean documentExternallyCreated) {
        this.clientFacilityId = clientFacilityId;
        this.appointmentId = appointmentId;
        this.startDateTime = startDateTime;
        this.endDateTime = endDateTime;
        this.documentCreated = documentCreated;
        this.documentExternallyCreated = documentExternallyCreated;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null || Appointment.class != obj.getClass()) return false;

        Appointment that = (Appointment) obj;

        // Reads the other side through its getter; a null appointmentId on this instance throws,
        // while a null on the other side gives false.
        return appointmentId.equals(that.getAppointmentId());
    }

    public String getAppointmentId() {
        return appointmentId;
    }

    public String getClientFacilityId() {
        return clientFacilityId;
    }

    public Date getEndDateTime() {
        return endDateTime;
    }

    public Patient getPatient() {
        return patient;
    }

    public Date getStartDateTime() {
        return startDateTime;
    }

    public Visit getVisit() {
        return visit;
    }

    @Override
    public int hashCode() {
        // Must stay in step with equals, which also uses only appointmentId.
        return appointmentId.hashCode();
    }

    public boolean isDocumentCreated() {
        return documentCreated;
    }

    public boolean isDocumentExternallyCreated() {
        return documentExternallyCreated;
    }

    public boolean isHasLocalDocuments() {
        return hasLocalDocuments;
    }

    public void setAppointmentId(String appointmentId) {
        this.appointmentId = appointmentId;
    }

    public void setClientFacilityId(String clientFacilityId) {
        this.clientFacilityId = clientFacilityId;
    }

    public void setDocumentCreated(boolean documentCreated) {
        this.documentCreated = documentCreated;
    }

    public void setDocumentExternallyCreated(boolean documentExternallyCreated) {
        this.documentExternallyCreated = documentExternallyCreated;
    }

    public void setEndDateTime(Date endDateTime) {
        this.endDateTime = endDateTime;
    }

    public void setHasLocalDocuments(boolean hasLocalDocuments) {
        this.hasLocalDocuments = hasLocalDocuments;
    }

    public void setPatient(Patient patient) {
        this.patient = patient;
    }

    public void setStartDateTime(Date startDateTime) {
        this.startDateTime = startDateTime;
    }

    public void setVisit(Visit visit) {
        this.visit = visit;
    }

    @Override
    public String toString() {
        // Ids and flags print in full; patient and visit contribute whatever their own toString
        // methods produce.
        return "Appointment{" +
                "clientFacilityId='" + clientFacilityId + '\'' +
                ", appointmentId='" + appointmentId + '\'' +
                ", startDateTime=" + PHITruncater.truncateDateInReleaseMode(startDateTime) +
                ", endDateTime=" + PHITruncater.truncateDateInReleaseMode(endDateTime) +
                ", documentCreated=" + documentCreated +
                ", documentExternallyCreated=" + documentExternallyCreated +
                ", hasLocalDocuments=" + hasLocalDocuments +
                ", patient=" + patient +
                ", visit=" + visit +
                '}';
    }
}
