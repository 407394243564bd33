/*
 * Carries one job summary from the server as a value set entirely by the constructor, with no
 * setters. Most getters return the stored reference. getSignatories instead returns a read-only
 * snapshot, so callers cannot change the stored list.
 */
package com.talmezo.fluencyflex.data_access.internal.web_services.beans;

import com.talmezo.fluencyflex.beans.ClientFacility;
import com.talmezo.fluencyflex.beans.JobWorkflowState;
import com.talmezo.fluencyflex.beans.Patient;
import com.talmezo.fluencyflex.beans.Physician;
import com.talmezo.fluencyflex.beans.Visit;
import com.talmezo.fluencyflex.beans.Worktype;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * POJO model class to represent jobSummaryType
 * Represents data being transferred to client tier
 */

public class JobSummary {

    private Date authorTimestamp;
    private ClientFacility clientFacility;
    private Physician dictator;
    private Physician attending;
    private String jobId;
    private Integer jobVersion;
    private JobWorkflowState jobWorkflowState;
    private Patient patient;
    private Boolean stat;
    private Worktype worktype;
    private Visit visit;
    /**
     * The constructor always overwrites this false default. A caller who passes null therefore
     * gets null from getIsDelegated, not false.
     */
    private Boolean isDelegated = false; // Default value is false
    /**
     * Null means no list was supplied. getSignatories keeps that distinction instead of turning it
     * into an empty list.
     */
    private List<Physician> signatories = null;

    public JobSummary(Date authorTimestamp, ClientFacility clientFacility, Physician dictator, Physician attending, String jobId, Integer jobVersion, JobWorkflowState jobWorkflowState, Patient patient, Boolean stat, Worktype worktype, Visit visit, Boolean isDelegated, List<Physician> signatories) {
        this.authorTimestamp = authorTimestamp;
        this.clientFacility = clientFacility;
        this.dictator = dictator;
        this.attending = attending;
        this.jobId = jobId;
        this.jobVersion = jobVersion;
        this.jobWorkflowState = jobWorkflowState;
        this.patient = patient;
        this.stat = stat;
        this.worktype = worktype;
        this.visit = visit;
        this.isDelegated = isDelegated;
        this.signatories = signatories;
    }

    public Physician getAttending() {
        return attending;
    }

    public Date getAuthorTimestamp() {
        return authorTimestamp;
    }

    public ClientFacility getClientFacility() {
        return clientFacility;
    }

    public Physician getDictator() {
        return dictator;
    }

    public Boolean getIsDelegated() {
        return isDelegated;
    }

    public String getJobId() {
        return jobId;
    }

    public Integer getJobVersion() {
        return jobVersion;
    }

    public JobWorkflowState getJobWorkflowState() {
        return jobWorkflowState;
    }

    public Patient getPatient() {
        return patient;
    }

    public List<Physician> getSignatories() {
        // The list is copied into a new ArrayList before wrapping, so later changes to the list
        // passed to the constructor do not show through. The result throws
        // UnsupportedOperationException on add or remove. Each call makes a new copy: with three
        // signatories, two calls return two separate three-element lists.
        List<Physician> result = null;
        if(signatories != null) {
            result = Collections.unmodifiableList(new ArrayList<>(signatories));
        }
        return result;
    }

    public Boolean getStat() {
        return stat;
    }

    public Visit getVisit() {
        return visit;
    }

    public Worktype getWorktype() {
        return worktype;
    }
}
