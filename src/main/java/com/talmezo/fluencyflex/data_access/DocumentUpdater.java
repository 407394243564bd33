/*
 * Mutable holder for editing a Document. prepare loads every field from an existing document,
 * either looked up by local id through the DocumentManager or passed in. Setters then override
 * single fields, and updateDocument builds a new Document from the combined values without saving
 * it. Call prepare before the setters, because prepare overwrites every field it copies;
 * isHistoricalDocument is the one field it never touches.
 */
package com.talmezo.fluencyflex.data_access;

import android.text.TextUtils;

import com.talmezo.fluencyflex.DependencyInjectionDelegate;
import com.talmezo.fluencyflex.beans.ADTData;
import com.talmezo.fluencyflex.beans.ClientFacility;
import com.talmezo.fluencyflex.beans.Document;
import com.talmezo.fluencyflex.beans.HL7Physician;
import com.talmezo.fluencyflex.beans.JobWorkflowState;
import com.talmezo.fluencyflex.beans.Patient;
import com.talmezo.fluencyflex.beans.Physician;
import com.talmezo.fluencyflex.beans.PurchaserDepartment;
import com.talmezo.fluencyflex.beans.PurchaserLocation;
import com.talmezo.fluencyflex.beans.Visit;
import com.talmezo.fluencyflex.beans.Worktype;

import java.util.Date;
import java.util.List;

public class DocumentUpdater {
    private List<ADTData> adtDataItem;
    private List<HL7Physician> adtPhysician;
    private Boolean adtUnchanged;
    private Physician attending;
    private Integer audioLength;
    private Date authorTimestamp;
    private Boolean bypassTxDoc;
    private List<Physician> cc;
    private Integer cdaLength;
    private ClientFacility clientFacility;
    private Integer conflictVersion;
    private Date dateOfService;
    private Physician dictator;
    private String documentId;
    private Boolean fesrDocument;
    private String jobType;
    private Integer jobVersion;
    private JobWorkflowState jobWorkflowState;
    private Date lastReturnedOn;
    private Date lastUpdatedOn;
    private String localDocumentId;
    private String noteText;
    private Patient patient;
    private PurchaserDepartment purchaserDepartment;
    private PurchaserLocation purchaserLocation;
    /**
     * Primitive field, so setDelegatedDocument, which takes a Boolean, throws NullPointerException
     * when passed null.
     */
    private boolean isDelegatedDocument= false;
    private Date startSignDelayDate;
    private Boolean stat;
    private Boolean versionConflict;
    private Visit visit;
    private Worktype worktype;
    /**
     * These three default to false; copyFields overwrites the first two from the source document.
     */
    private Boolean explicitDictatedForOmission = false;
    private Boolean dictatedForSignatureRequired = false;
    /**
     * Never copied from the source document, so it stays false unless setIsHistoricalDocument is
     * called.
     */
    private Boolean isHistoricalDocument = false;
    private List<Physician> signatories;

    /**
     * A null document leaves every field unchanged. Lists, dates and beans are assigned by
     * reference, so the updater shares those objects with the source document.
     */
    private void copyFields(Document document) {
        // Copy all the fields from the document to be updated to the DocumentUpdater
        if(document != null) {
            localDocumentId = document.getLocalDocumentId();
            authorTimestamp = document.getAuthorTimestamp();
            clientFacility = document.getClientFacility();
            documentId = document.getDocumentId();
            attending = document.getAttending();
            dictator = document.getDictator();
            jobVersion = document.getJobVersion();
            jobWorkflowState = document.getJobWorkflowState();
            patient = document.getPatient();
            stat = document.getStat();
            worktype = document.getWorktype();
            audioLength = document.getAudioLength();
            cdaLength = document.getCdaLength();
            jobType = document.getJobType();
            noteText = document.getNoteText();
            cc = document.getCc();
            adtDataItem = document.getAdtDataItems();
            adtPhysician = document.getAdtPhysicians();
            visit = document.getVisit();
            lastUpdatedOn = document.getLastUpdatedOn();
            conflictVersion = document.getConflictVersion();
            versionConflict = document.getVersionConflict();
            lastReturnedOn = document.getLastReturnedOn();
            startSignDelayDate = document.getStartSignDelayDate();
            dateOfService = document.getDateOfService();
            // bypassTxDoc is the field behind isBesrDocument and setBesrDocument.
            fesrDocument = document.isFesrDocument();
            bypassTxDoc = document.isBesrDocument();
            adtUnchanged = document.getAdtUnchanged();
            explicitDictatedForOmission = document.getExplicitDictatedForOmission();
            dictatedForSignatureRequired = document.getDictatedForSignatureRequired();
            isDelegatedDocument = document.getIsDelegatedDocument();
            // The Optional purchaser values are unwrapped to plain nullable fields, because the
            // Document constructor below takes them directly.
            if(document.getPurchaserDepartment().isPresent()) {
                purchaserDepartment = document.getPurchaserDepartment().get();
            } else {
                purchaserDepartment = null;
            }

            if(document.getPurchaserLocation().isPresent()) {
                purchaserLocation = document.getPurchaserLocation().get();
            } else {
                purchaserLocation = null;
            }
            signatories = document.getSignatories();
        }
    }

    /**
     * If the lookup returns null, nothing is copied and the earlier field values remain.
     */
    public void prepare(String localDocumentId) {
        Document document = DependencyInjectionDelegate.getDataAccessComponent().documentManager().getDocument(localDocumentId);
        copyFields(document);
    }

    public void setAdtDataItem(List<ADTData> adtDataItem) {
        this.adtDataItem = adtDataItem;
    }

    public void setAdtPhysician(List<HL7Physician> adtPhysician) {
        this.adtPhysician = adtPhysician;
    }

    public void setAdtUnchanged(Boolean adtUnchanged) {
        this.adtUnchanged = adtUnchanged;
    }

    public void setAttending(Physician attending) {
        this.attending = attending;
    }

    public void setAudioLength(Integer audioLength) {
        this.audioLength = audioLength;
    }

    public void setBesrDocument(Boolean bypassTxDoc) {
        this.bypassTxDoc = bypassTxDoc;
    }

    public void setCc(List<Physician> cc) {
        this.cc = cc;
    }

    public void setCdaLength(Integer cdaLength) {
        this.cdaLength = cdaLength;
    }

    public void setConflictVersion(Integer conflictVersion) {
        this.conflictVersion = conflictVersion;
    }

    public void setDateOfService(Date dateOfService) {
        this.dateOfService = dateOfService;
    }

    /**
     * Unboxes into the primitive isDelegatedDocument.
     */
    public void setDelegatedDocument(Boolean delegatedDocument) {
        isDelegatedDocument = delegatedDocument;
    }

    public void setDictatedForSignatureRequired(Boolean dictatedForSignatureRequired) {
        this.dictatedForSignatureRequired = dictatedForSignatureRequired;
    }

    public void setDictator(Physician dictator) {
        this.dictator = dictator;
    }

    public void setDocumentId(String documentId) {
        this.documentId = documentId;
    }

    public void setExplicitDictatedForOmission(Boolean explicitDictatedForOmission) {
        this.explicitDictatedForOmission = explicitDictatedForOmission;
    }

    public void setFesrDocument(Boolean fesrDocument) {
        this.fesrDocument = fesrDocument;
    }

    /**
     * The only way to set this flag, since prepare never copies it.
     */
    public void setIsHistoricalDocument(boolean isHistoricalDocument) {
        this.isHistoricalDocument = isHistoricalDocument;
    }

    public void setJobType(String jobType) {
        this.jobType = jobType;
    }

    public void setJobVersion(Integer jobVersion) {
        this.jobVersion = jobVersion;
    }

    public void setJobWorkflowState(JobWorkflowState jobWorkflowState) {
        this.jobWorkflowState = jobWorkflowState;
    }

    public void setLastReturnedOn(Date lastReturnedOn) {
        this.lastReturnedOn = lastReturnedOn;
    }

    public void setLastUpdatedOn(Date lastUpdatedOn) {
        this.lastUpdatedOn = lastUpdatedOn;
    }

    public void setNoteText(String noteText) {
        this.noteText = noteText;
    }

    public void setPatient(Patient patient) {
        this.patient = patient;
    }

    public void setPurchaserDepartment(PurchaserDepartment purchaserDepartment) {
        this.purchaserDepartment = purchaserDepartment;
    }

    public void setPurchaserLocation(PurchaserLocation purchaserLocation) {
        this.purchaserLocation = purchaserLocation;
    }

    public void setSignatories(List<Physician> signatories) {
        this.signatories = signatories;
    }

    public void setStartSignDelayDate(Date startSignDelayDate) {
        this.startSignDelayDate = startSignDelayDate;
    }

    public void setStat(Boolean stat) {
        this.stat = stat;
    }

    public void setVersionConflict(Boolean versionConflict) {
        this.versionConflict = versionConflict;
    }

    public void setVisit(Visit visit) {
        this.visit = visit;
    }

    public void setWorktype(Worktype worktype) {
        this.worktype = worktype;
    }

    /**
     * Returns null when localDocumentId is null or empty, for example after prepare found no
     * document. Otherwise it builds a fresh Document each time, passing the fields by position, so
     * the argument order must match the Document constructor exactly.
     */
    public Document updateDocument() {
        Document document = null;
        if(!TextUtils.isEmpty(localDocumentId)) {
            document = new Document(localDocumentId,
                    documentId,
                    attending,
                    authorTimestamp,
                    clientFacility,
                    dictator,
                    jobVersion,
                    jobWorkflowState,
                    patient,
                    stat,
                    worktype,
                    audioLength,
                    cdaLength,
                    jobType,
                    noteText,
                    cc,
                    adtDataItem,
                    adtPhysician,
                    visit,
                    lastUpdatedOn,
                    conflictVersion,
                    versionConflict,
                    lastReturnedOn,
                    startSignDelayDate,
                    dateOfService,
                    fesrDocument,
                    bypassTxDoc,
                    adtUnchanged,
                    explicitDictatedForOmission,
                    dictatedForSignatureRequired,
                    purchaserDepartment,
                    purchaserLocation, isDelegatedDocument, signatories, isHistoricalDocument);
        }
        return document;
    }

    /**
     * Skips the lookup when the caller already has the Document; a null argument copies nothing.
     */
    public void prepare(Document document) {
        this.copyFields(document);
    }
}
