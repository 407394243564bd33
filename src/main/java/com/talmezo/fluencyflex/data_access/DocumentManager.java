package com.talmezo.fluencyflex.data_access;

import android.util.Pair;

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

/**
 * Interface that defines the Document Work Interfaces
 */
public interface DocumentManager {

    /**
     * Action strings. Listeners must match on these values, for example "check_oubox" for
     * DOCUMENT_EMPTY_IN_QUEUE, not on the constant names.
     */
    String PENDING_SIGNATURE_LIST_UPDATE_ACTION = "pending_signature_list_update_action";
    String DRAFT_LIST_UPDATE_ACTION = "draft_list_updated_action";
    String DOCUMENT_RETURNED_ACTION = "document_returned_action";
    String DOCUMENT_EMPTY_IN_QUEUE = "check_oubox";

    /**
     * Return the current Connection Status
     * @return true or false
     */
    boolean getUserConnectionStatus();

    /**
     * Sets the User Connection Status
     * @param connectionStatus
     */
    void setUserConnectionStatus(boolean connectionStatus);

    /**
     * Get the List of Jobs Returns
     * @return Pair of document and respective Job state returned
     */
    List<Pair<Document, JobWorkflowState>> getListOfJobReturns();

    // Methods for Document Drafts
    /**
     * Retrives the List of Audio Documents for the passed in client facilities
     *
     * @param clientFacilities
     * @param cloudDrafts
     * @return
     */
    List<Document> getAudioDraftsDocumentList(List<ClientFacility> clientFacilities, Boolean cloudDrafts);

    /**
     * Retrives the List of Audio Documents for all client facilities
     * @param cloudDrafts
     * @return
     */
    List<Document> getAudioDraftsDocumentListForAllClientFacilities(Boolean cloudDrafts);

    /**
     * Removes the finished documents from the audioDrafts list
     * @param audioDrafts List of DocumentDraft/Local Documents
     * @return Updated List of DocumentDraft Objects
     */
    List<Document> removeFinishedDrafts(List<Document> audioDrafts);

    /**
     * Saves the Document
     * @param localDocumentId
     */
    void saveDocument(String localDocumentId);

    /**
     * Documents are addressed by local id, the same key getDocument takes and
     * DocumentUpdater.prepare(String) uses for its lookup.
     */
    void unlockDocument(String localDocumentId);

    void sendDocument(String localDocumentId);

    void sendDocumentToHIM(String localDocumentId);

    /**
     * Deletes a local document
     * @param localDocumentId
     */
    void deleteDocument(String localDocumentId);

    void lockDocument(String localDocumentId);

    /**
     * Takes the Document object itself rather than a local id, and reports the outcome as a
     * boolean.
     */
    boolean unsignDocument(Document document);

    // Methods for Document - Pending Sign
    /**
     * Retrieves the list of Pending Signature Documents
     * @param clientFacilities
     * @param cloud
     * @return
     */
    List<Document> getPendingSignDocumentList(List<ClientFacility> clientFacilities, Boolean cloud);

    /**
     * Get the list of pending signature documents for all client facilities
     * @param cloud
     * @return
     */
    List<Document> getPendingSignDocumentListForAllClientFacilities(Boolean cloud);

    /**
     * Saves a pending signature document
     * @param localDocumentId
     */
    void savePendingSignatureDocument(String localDocumentId);

    void signDocument(String localDocumentId);

    void signFesrDocument(String localDocumentId);

    // Methods for Sent Documents
    List<Document> getSentDocumentList(List<ClientFacility> clientFacilities);

    List<Document> getSentDocumentListForAllClientFacilities();

    // Methods for Outbox
    List<Document> getOutboxDocumentList(List<ClientFacility> clientFacilities);

    List<Document> getOutboxDocumentListForAllClientFacilities();

    Document getDocument(String localDocumentId);

    /**
     * Looks a document up by job id instead of local id.
     */
    Document getDocumentWithFFTId(String jobId);

    void rejectDocument(String localDocumentId, String rejectReason);

    /**
     * Many arguments share a type, such as Physician, Boolean and Date, so swapped arguments still
     * compile. Keep the call order exactly as declared.
     */
    Document createDocument(Physician loginUser,
                                 ClientFacility clientFacility,
                                 Physician tempDictator,
                                 Worktype worktype,
                                 Patient patient,
                                 Boolean stat,
                                 List<Physician> tempCC,
                                 List<ADTData> tempAdtDatas,
                                 List<HL7Physician> tempPhysicians,
                                 Visit visit,
                                 Date dateOfDoc,
                                 Date delaySignatureTime,
                                 Boolean fesrDocument,
                                 Boolean besrDocument,
                                 Boolean adtUnchanged,
                                 Boolean dictatedForOmission, Boolean dictatedForSignatureRequired,
                                 PurchaserDepartment purchaserDepartment, PurchaserLocation purchaserLocation);

    /**
     * The updater is expected to be prepared first. DocumentUpdater.updateDocument yields null
     * when no local document id was set.
     */
    Document updateDocument(DocumentUpdater documentUpdater);

    // Get the CDA of a historical document
    String getCdaForHistoricalDocument(String localID, String historicalDocumentID);
}
