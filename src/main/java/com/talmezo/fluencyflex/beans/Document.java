package com.talmezo.fluencyflex.beans;

import com.google.common.base.Optional;
import com.talmezo.fluencyflex.beans.util.BeanInputChecker;
import com.talmezo.fluencyflex.logging.PHITruncater;
import com.talmezo.fluencyflex.util.CopyConstructable;
import com.talmezo.fluencyflex.util.CopyConstructor;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * This bean contains all the information related to any Document (job). Some data of Document will not be displayed
 * to the end users and some will be displayed to the end user.
 *
 * @see Patient
 */

@SuppressWarnings({"PMD.UseSingleton",
      "PMD.UseUtilityClass",
      "PMD.UncommentedEmptyConstructor"
})
public final class Document implements Serializable, CopyConstructable<Document> {
      // Sole basis of equals and hashCode. The public constructor passes it through
      // BeanInputChecker.checkForNotNull, but an instance from the private constructor starts with
      // it null.
      private String localDocumentId;
      private String documentId;
      private Physician attending;
      private Date authorTimestamp;
      private ClientFacility clientFacility;
      private Physician dictator;
      private Integer jobVersion;
      private JobWorkflowState jobWorkflowState;
      private Patient patient;
      private Boolean stat;
      private Worktype worktype;
      // Null is allowed here and in bodyLength. getAudioLength and getCdaLength report null as 0,
      // while toString prints the raw value.
      private Integer audioLength;
      // Exposed as getCdaLength and printed by toString under the label cdaLength.
      private Integer bodyLength;
      private String jobType;
      private String noteText;
      //list of physicians
      private List<Physician> cc;
      private Date lastReturnedOn;
      // adtDataItem and unsentAdtDataItem carry different serialization annotations. The
      // constructor fills both from one unmodifiable copy, filling unsentAdtDataItem only while
      // lastReturnedOn is null. getAdtDataItems prefers adtDataItem and falls back to
      // unsentAdtDataItem when adtDataItem is null or empty.
      @NoSerialization
      private List<ADTData> adtDataItem;
      @NoSerializationBackup
      private List<ADTData> unsentAdtDataItem;
      //list of adtPhysician
      private List<HL7Physician> adtPhysician;
      //visit data
      private Visit visit;
      private Date lastUpdatedOn;
      private Integer conflictVersion;
      private Boolean versionConflict;
      private Date startSignDelayDate;
      private Date dateOfService;
      private Boolean fesrDocument;
      private PurchaserDepartment purchaserDepartment;
      private PurchaserLocation purchaserLocation;
      // These defaults hold only for instances from the private constructor. The public
      // constructor takes these flags as primitives and overwrites each of them, except
      // isDelegatedDocument, which arrives boxed. fesrDocument has no default and starts null.
      private Boolean bypassTxDoc = false;
      private Boolean adtUnchanged = true;
      private Boolean explicitDictatedForOmission = false;
      private Boolean dictatedForSignatureRequired = false;
      private Boolean isDelegatedDocument = false;
      //tracks whether the document was created before sync occurred
      private Boolean isHistoricalDocument = false;
      // Stored as the caller's list without a copy. getSignatories returns a fresh unmodifiable
      // snapshot on each call, or null.
      private List<Physician> signatories;

      /**
       * Private constructor; the Boolean fields keep their default values
       */
      private Document() {
            // intentionally do nothing
      }

      /**
       * Used to check the equality of two document beans, return true if same else false
       *
       * @param anObject the object whose equality has to be checked
       * @return true if two documents are same else false
       */
      @Override
      public boolean equals(final Object anObject) {
            if (this == anObject) {
                  return true;
            }
            if (anObject == null) {
                  return false;
            }
            final Class<?> anObjectClass = anObject.getClass();
            // Exact class match keeps equality symmetric.
            if (Document.class != anObjectClass) {
                  return false;
            }
            final Document that = (Document) anObject;
            // Throws NullPointerException if this instance's localDocumentId is null. Two copies
            // from copyUsingConstructor are always equal to each other.
            return this.localDocumentId.equals(that.localDocumentId);
      }

      //Getters for the all fields below

      /**
       * Getter method to get the ADT data of type ADTData for this Document bean
       *
       * @return all the ADT Data of this Document in List<ADTData>
       * @see ADTData
       */
      public List<ADTData> getAdtDataItems() {
            // If there is anything to show in adtDataItem, return adtDataItem; or else return unsentAdtDataItem.
            // unsentAdtDataItem is only filled when lastReturnedOn was null at construction.
            return this.adtDataItem == null || this.adtDataItem.size() == 0 ?
                  this.unsentAdtDataItem != null && this.unsentAdtDataItem.size() > 0 ?
                              this.unsentAdtDataItem :
                              this.adtDataItem :
                  this.adtDataItem;
      }

      /**
       * Getter method to get the ADT Physicians of type HL7Physician for this Document bean
       *
       * @return all the ADT Physicians in List<HL7Physician>
       * @see HL7Physician
       */
      public List<HL7Physician> getAdtPhysicians() {
            return this.adtPhysician;
      }

      /**
       * Getter method to get the if ADT is changed or unchanged
       *
       * @return true if ADT is unchanged else false for this Document bean
       */
      public Boolean getAdtUnchanged() {
            // The field starts true, but a stored null reads as false.
            return Optional.fromNullable(this.adtUnchanged).or(false);
      }

      /**
       * Getter method to get the attending physician
       *
       * @return Physician
       * @see Physician
       */
      public Physician getAttending() {
            return this.attending;
      }

      /**
       * Getter method to get the length of the audio
       *
       * @return the length of audio, or 0 if not set
       */
      public Integer getAudioLength() {
            return Optional.fromNullable(this.audioLength).or(0);
      }

      /**
       * Getter method to get the authored timestamp, the timestamp when this Document was created
       *
       * @return the Date when Document is being created
       */
      public Date getAuthorTimestamp() {
            return this.authorTimestamp;
      }

      /**
       * Getter method to get the list of CC physicians.
       *
       * @return the cc Physician in List<Physician> format
       */
      public List<Physician> getCc() {
            return this.cc;
      }

      /**
       * Getter method to get the length of the CDA data
       *
       * @return the length of the CDA, or 0 if not set
       */
      public Integer getCdaLength() {
            return Optional.fromNullable(this.bodyLength).or(0);
      }

      /**
       * Getter method to get the ClientFacility, the place from where Document originated
       *
       * @return the ClientFacility configured for this Document
       * @see ClientFacility
       */
      public ClientFacility getClientFacility() {
            return this.clientFacility;
      }

      /**
       * Getter method to get the current conflict version of the Document
       *
       * @return the conflictVersion of Integer type for this Document bean
       */
      public Integer getConflictVersion() {
            return this.conflictVersion;
      }

      /**
       * Getter method to get the Date of service for this Document bean
       *
       * @return the Date of service for this Document
       */
      public Date getDateOfService() {
            return this.dateOfService;
      }

      /**
       * Getter method to get the dictated for required signature of this Document, true if Physician is going to speak
       * and false if it's a scribe Document
       *
       * @return Boolean.TRUE if Physician is going to speak else Boolean.FALSE
       */
      public Boolean getDictatedForSignatureRequired() {
            return this.dictatedForSignatureRequired;
      }

      /**
       * Getter method to get the Dictator bean for this Document
       *
       * @return the Dictator physician of the this Document
       * @see Physician
       */
      public Physician getDictator() {
            return this.dictator;
      }

      /**
       * Getter method to get the document identification of SSR for this Document bean
       *
       * @return the document identification of SSR for Document
       */
      public String getDocumentId() {
            return this.documentId;
      }

      /**
       * Getter method to indicate the facility associated with the Document has indicated whether the prior authorization or signature workflow
       * should be bypassed
       *
       * @return Boolean.True for bypassing else Boolean.FALSE for no bypass
       */
      public Boolean getExplicitDictatedForOmission() {
            return this.explicitDictatedForOmission;
      }

      /**
       * true if document created by different author and authorized by different author than the one selected
       * for nuance processing.
       *
       * @return true or false indicating if it has different author to the currently authorized user
       */
      public Boolean getIsDelegatedDocument() {
            return this.isDelegatedDocument;
      }
      
       /**
       * true if document created by user before sync occurred
       *
       * @return true which indicates document is historical document
       */
      public boolean getIsHistoricalDocument() {
            // Unboxes the Boolean field. It starts false and the public constructor sets it from a
            // primitive, so it is non-null for instances built either way.
            return this.isHistoricalDocument;
      }

      /**
       * Getter method to get the job type of the Document
       *
       * @return the value of job type otherwise null
       */
      public String getJobType() {
            return this.jobType;
      }

      /**
       * Getter method to fetch the version number of Document.
       *
       * @return the job version of the Document in Integer format.
       */
      public Integer getJobVersion() {
            return this.jobVersion;
      }

      /**
       * Getter method to get the last known state of the Document in terms of Job Workflow State
       *
       * @return the JobWorkflowState of the Document bean
       * @see JobWorkflowState
       */
      public JobWorkflowState getJobWorkflowState() {
            return this.jobWorkflowState;
      }

      /**
       * Getter method to get the time at which latest returned Document was received.
       *
       * @return a Date object on which latest Document returned on server
       */
      public Date getLastReturnedOn() {
            return this.lastReturnedOn;
      }

      /**
       * Getter method to get when Document was last updated.
       *
       * @return the data when Document is updated
       */
      public Date getLastUpdatedOn() {
            return this.lastUpdatedOn;
      }

      /**
       * Return the local document id for this document
       *
       * @return the local document id of the Document bean
       */
      public String getLocalDocumentId() {
            return this.localDocumentId;
      }

      /**
       * Getter method to get the noteText, the aggregated Document's content.
       *
       * @return the aggregated Document's content.
       */
      public String getNoteText() {
            return this.noteText;
      }

      /**
       * Getter method to get the Patient information
       *
       * @return the patient object
       * @see Patient
       */
      public Patient getPatient() {
            return this.patient;
      }

      /**
       * Getter method of the purchasing department to access the purchaser department for Document
       *
       * @return the purchaser department
       */
      public Optional<PurchaserDepartment> getPurchaserDepartment() {
            return Optional.fromNullable(this.purchaserDepartment);
      }

      /**
       * Getter method of the purchaser location to access the purchaser Location for this Document
       *
       * @return the purchaser location
       */
      public Optional<PurchaserLocation> getPurchaserLocation() {
            return Optional.fromNullable(this.purchaserLocation);
      }

      /**
       * Getter method to get the authorized Physicians
       *
       * @return the authorized Physicians of this document
       */
      public List<Physician> getSignatories() {
            // Builds a new list on every call. Callers cannot modify the stored list through it,
            // and later changes to the caller-supplied list show up only in later calls.
            return this.signatories == null ?
                  null :
                  Collections.unmodifiableList(new ArrayList<>(this.signatories));
      }

      /**
       * Getter method to get the Date for the start of the signing delay.
       *
       * @return the Start signing date configured for the Document, or the current date if not set.
       */
      public Date getStartSignDelayDate() {
            // Not cached. While the field is unset, each call returns a new Date for the current
            // time, so two calls may differ.
            return this.startSignDelayDate != null ?
                  this.startSignDelayDate :
                  new Date();
      }

      /**
       * Getter method to get the Stat, which determines whether the Document shall be transcribed on priority.
       *
       * @return isStat of type Boolean
       */
      public Boolean getStat() {
            return this.stat;
      }

      /**
       * Getter method to get about the version conflict of the Document.
       *
       * @return a boolean value to indicate whether there is version conflict or not.
       */
      public Boolean getVersionConflict() {
            // A null field, as left by the private constructor, reads as false.
            return Optional.fromNullable(this.versionConflict).or(false);
      }

      /**
       * Getter method to fetch the Visit information.
       *
       * @return the Visit information
       * @see Visit
       */
      public Visit getVisit() {
            return this.visit;
      }

      /**
       * Getter method to fetch the worktype
       *
       * @return the worktype for this document bean
       */
      public Worktype getWorktype() {
            return this.worktype;
      }

      /**
       * Hash code based on the local document id
       */
      @Override
      public int hashCode() {
            // Must agree with equals. Both use localDocumentId alone, so a change to fields such
            // as jobVersion does not change the hash.
            return localDocumentId.hashCode();
      }

      /**
       * Indicates whether special handling is required for this document.
       *
       * @return True if special handling is required, else false
       */
      public Boolean isBesrDocument() {
            // Reads bypassTxDoc; null reads as false.
            return Optional.fromNullable(this.bypassTxDoc).or(false);
      }

      /**
       * Returns true if the document is processed by FESR
       *
       * @return If the document is processed by ASR
       */
      public Boolean isFesrDocument() {
            // A null field, as left by the private constructor, reads as false.
            return Optional.fromNullable(this.fesrDocument).or(false);
      }

       /**
       * Sets the flag telling whether the document was authored and signed by different authors
       */
      public void setIsDelegatedDocument(final boolean isAuthorSigner) {
            this.isDelegatedDocument = isAuthorSigner;
      }

      /**
       * Returns the document instance in String format
       *
       * @return the String representation of the All fields of Document
       */
      @Override
      public String toString() {
            // noteText and authorTimestamp go through PHITruncater before printing. Nested beans
            // such as patient, dictator and cc are printed through their own toString.
            return "Document{" +
                  "localDocumentId='" + localDocumentId + '\'' +
                  ", documentId='" + documentId + '\'' +
                  ", attending=" + attending +
                  ", authorTimestamp=" + PHITruncater.truncateDateInReleaseMode(authorTimestamp) +
                  ", clientFacility=" + clientFacility +
                  ", dictator=" + dictator +
                  ", jobVersion=" + jobVersion +
                  ", jobWorkflowState=" + jobWorkflowState +
                  ", patient=" + patient +
                  ", stat=" + stat +
                  ", worktype=" + worktype +
                  ", audioLength=" + audioLength +
                  ", cdaLength=" + bodyLength +
                  ", jobType='" + jobType + '\'' +
                  ", noteText='" + PHITruncater.truncateStringInReleaseMode(noteText, 0, 0) + '\'' +
                  ", cc=" + cc +
                  ", adtDataItem=" + adtDataItem +
                  ", adtPhysician=" + adtPhysician +
                  ", lastUpdatedOn=" + lastUpdatedOn +
                  ", conflictVersion=" + conflictVersion +
                  ", versionConflict=" + versionConflict +
                  ", lastReturnedOn=" + lastReturnedOn +
                  ", startSignDelayDate=" + startSignDelayDate +
                  ", fesrDocument=" + fesrDocument +
                  ", purchaserDepartment=" + purchaserDepartment +
                  ", purchaserLocation=" + purchaserLocation +
                  ", signatories=" + signatories +
                  '}';
      }

      /**
       * Get a copy of this transcription document
       *
       * @return a copy of this transcription document
       */
      @Override
      public Document copyUsingConstructor() {
            // Arguments are positional and follow the constructor's parameter order, not the field
            // order. Swapping two neighbours of the same type, such as the Date or Boolean runs,
            // still compiles. clientFacility, patient and worktype are copied through
            // CopyConstructor, and all other references are shared. The constructor then copies
            // cc, adtDataItem and adtPhysician into new unmodifiable lists. fesrDocument,
            // bypassTxDoc, adtUnchanged, explicitDictatedForOmission, dictatedForSignatureRequired
            // and isHistoricalDocument are unboxed into primitive parameters, so none of them may
            // be null here. unsentAdtDataItem is not passed; the constructor rebuilds it from
            // adtDataItem and lastReturnedOn.
            return new Document(
                  localDocumentId,//localDocumentId
                  documentId,//documentId
                  attending,//attending
                  authorTimestamp,//authorTimestamp
                  CopyConstructor.copyUsingCopyConstructor(clientFacility),//clientFacility
                  dictator,//dictator
                  jobVersion,//jobVersion
                  jobWorkflowState,//jobWorkflowState
                  CopyConstructor.copyUsingCopyConstructor(patient),//patient
                  stat,//stat
                  CopyConstructor.copyUsingCopyConstructor(worktype),//worktype
                  audioLength,//audioLength
                  bodyLength,//cdaLength
                  jobType,//jobType
                  noteText,//noteText
                  cc,//cc
                  adtDataItem,//adtDataItem
                  adtPhysician,//adtPhysician
                  visit,//visit
                  lastUpdatedOn,//lastUpdatedOn
                  conflictVersion,//conflictVersion
                  versionConflict,//versionConflict
                  lastReturnedOn,//lastReturnedOn
                  startSignDelayDate,//startSignDelayDate
                  dateOfService,
                  fesrDocument,//fesrDocument
                  bypassTxDoc,//bypassTxDoc
                  adtUnchanged,
                  explicitDictatedForOmission,
                  dictatedForSignatureRequired,
                  purchaserDepartment,//purchaserDepartment
                  purchaserLocation,//purchaserLocation
                  isDelegatedDocument,
                  signatories,//signatories
                  isHistoricalDocument
            );
      }

      /**
       * Instantiates a new immutable copy of a transcription document
       *
       * @param localDocumentId        - A locally generated document Id
       * @param documentId             - The TAS document Id, or null if the document was locally created
       * @param attending              - The attending physician
       * @param clientFacility         - The client facility
       * @param dictator               - The dictator of the document
       * @param jobVersion             - The current document version
       * @param jobWorkflowState       - The current document job workflow state
       * @param patient                - The patient of the document
       * @param stat                   - The stat flag
       * @param worktype               - The worktype
       * @param audioLength            - The length of the audio in the document
       * @param authorTimestamp        - The timestamp that when the document was authored
       * @param bodyLength             - The body length
       * @param jobType                - The job type
       * @param noteText               - The text of the document
       * @param cc                     - physicians mentioned as CC for this Document bean
       * @param adtDataItems           - ADT data is present in Document.
       * @param adtPhysicians          - ADT Physician data is present in Document
       * @param visit                  - Document visit information.
       * @param lastUpdatedOn          - last time when document was last updated in local database
       * @param conflictVersion        - conflict version of the document
       * @param versionConflict        - is document has version conflict?
       * @param lastReturnedOn         - last time when document content was returned by server
       * @param startSignDelayDate     - the start date of signing delay period
       * @param dateOfService          - the date of service
       * @param fesrDocument           - if the document was processed by fesr
       * @param bypassTxDoc            - if special handling is required on the document
       * @param adtUnchanged           - if ADT is unchanged in document
       * @param explicitDictatedForOmission       - True for auth bypass false for standard auth
       * @param dictatedForSignatureRequired      - True for Physician one job false for scribe job
       * @param purchaserDepartment    - the purchaser department
       * @param purchaserLocation      - the purchaser location
       * @param isDelegatedDocument    - Indicates if the document was authored and signed by different authors
       * @param signatories            - the authorized physicians
       * @param isHistoricalDocument   - document object when created before sync has the field set accordingly
       *
       */
      public Document(String localDocumentId,
                      String documentId,
                      Physician attending,
                      Date authorTimestamp,
                      ClientFacility clientFacility,
                      Physician dictator,
                      Integer jobVersion,
                      JobWorkflowState jobWorkflowState,
                      Patient patient,
                      Boolean stat,
                      Worktype worktype,
                      Integer audioLength,
                      Integer bodyLength,
                      String jobType,
                      String noteText,
                      List<Physician> cc,
                      List<ADTData> adtDataItems,
                      List<HL7Physician> adtPhysicians,
                      Visit visit,
                      Date lastUpdatedOn,
                      Integer conflictVersion,
                      Boolean versionConflict,
                      Date lastReturnedOn,
                      Date startSignDelayDate,
                      Date dateOfService,
                      boolean fesrDocument,
                      boolean bypassTxDoc,
                      boolean adtUnchanged,
                      boolean explicitDictatedForOmission,
                      boolean dictatedForSignatureRequired,
                      PurchaserDepartment purchaserDepartment,
                      PurchaserLocation purchaserLocation,
                      Boolean isDelegatedDocument,
                      List<Physician> signatories,
                      boolean isHistoricalDocument) {
            // Only localDocumentId, clientFacility and worktype go through
            // BeanInputChecker.checkForNotNull; every other argument may be null.
            this.localDocumentId = BeanInputChecker.checkForNotNull(Document.class, localDocumentId, "localDocumentId");
            this.documentId = documentId;
            this.attending = attending;
            this.authorTimestamp = authorTimestamp;
            this.clientFacility = BeanInputChecker.checkForNotNull(Document.class, clientFacility, "clientFacility");
            this.dictator = dictator;
            this.jobVersion = jobVersion;
            this.jobWorkflowState = jobWorkflowState;
            this.patient = patient;
            this.stat = stat;
            this.worktype = BeanInputChecker.checkForNotNull(Document.class, worktype, "worktype");
            this.audioLength = audioLength;
            this.bodyLength = bodyLength;
            this.jobType = jobType;
            this.noteText = noteText;
            this.adtUnchanged = adtUnchanged;
            this.isHistoricalDocument = isHistoricalDocument;
            // cc, adtDataItems and adtPhysicians are copied into unmodifiable lists, so later
            // changes by the caller do not reach this bean. A null list stays null rather than
            // becoming empty.
            if (cc != null) {
                  this.cc = Collections.unmodifiableList(new ArrayList<>(cc));
            }
            this.lastReturnedOn = lastReturnedOn;
            if (adtDataItems != null) {
                  // A single copy backs both adtDataItem and unsentAdtDataItem, so when both are
                  // set they show the same elements.
                  final List<ADTData> localADTData = new ArrayList<ADTData>(adtDataItems);
                  this.adtDataItem = Collections.unmodifiableList(localADTData);
                  // The ADT data is also kept as unsent when the document has not been returned yet
                  this.unsentAdtDataItem = lastReturnedOn == null ?
                        Collections.unmodifiableList(localADTData) :
                        null;
            }
            if (adtPhysicians != null) {
                  this.adtPhysician = Collections.unmodifiableList(new ArrayList<>(adtPhysicians));
            }
            this.visit = visit;
            this.lastUpdatedOn = lastUpdatedOn;
            this.conflictVersion = conflictVersion;
            this.versionConflict = versionConflict;
            this.startSignDelayDate = startSignDelayDate;
            this.dateOfService = dateOfService;
            // Autoboxed from primitive parameters, so after this constructor fesrDocument and the
            // flags assigned below it are never null.
            this.fesrDocument = fesrDocument;
            this.purchaserDepartment = purchaserDepartment;
            this.purchaserLocation = purchaserLocation;
            this.bypassTxDoc = bypassTxDoc;
            this.adtUnchanged = adtUnchanged;
            this.explicitDictatedForOmission = explicitDictatedForOmission;
            this.dictatedForSignatureRequired = dictatedForSignatureRequired;
            // Taken boxed, so unlike the other flags it may be null, and getIsDelegatedDocument
            // returns it unchanged.
            this.isDelegatedDocument = isDelegatedDocument;
            // Stored without copying, unlike cc; getSignatories copies the list on each read
            // instead.
            this.signatories = signatories;
      }
}
