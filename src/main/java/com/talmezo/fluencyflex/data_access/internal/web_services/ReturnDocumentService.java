/*
 * Builds a SOAP returnJobRequest from a local Document, sends it, and turns the reply into a
 * ReturnJobResponse. invokeReturn assembles a tree of SoapMessageElement nodes in one pass. The
 * tree holds the job element (ADT data, physicians, job type and purchaser fields), a
 * selfEditJobHistory block of fixed values plus the client build number, one element per CDA or
 * ES-audio file, the wire return type, version fields and sign-only flags. The tree is then turned
 * into a ksoap2 envelope, marshals are registered, and the injected WebServiceRequest performs the
 * call. A normal reply gives versions and workflow state, a SOAP fault gives error code, reason
 * and latest version, and any other WebServiceException gives null.
 */
package com.talmezo.fluencyflex.data_access.internal.web_services;

import android.text.TextUtils;

import com.talmezo.fluencyflex.BuildConfig;
import com.talmezo.fluencyflex.beans.ADTData;
import com.talmezo.fluencyflex.beans.Document;
import com.talmezo.fluencyflex.beans.HL7Physician;
import com.talmezo.fluencyflex.beans.JobWorkflowState;
import com.talmezo.fluencyflex.beans.Physician;
import com.talmezo.fluencyflex.beans.PurchaserDepartment;
import com.talmezo.fluencyflex.beans.PurchaserLocation;
import com.talmezo.fluencyflex.beans.SourceType;
import com.talmezo.fluencyflex.data_access.internal.services.document.ReturnJobType;
import com.talmezo.fluencyflex.data_access.internal.web_services.beans.AudioFileTransferMetadata;
import com.talmezo.fluencyflex.data_access.internal.web_services.beans.DocumentFile;
import com.talmezo.fluencyflex.data_access.internal.web_services.beans.ReturnJobResponse;
import com.talmezo.fluencyflex.data_access.internal.web_services.util.Authenticated;
import com.talmezo.fluencyflex.data_access.internal.web_services.util.EmptySoapElement;
import com.talmezo.fluencyflex.data_access.internal.web_services.util.MarshalEmptyElement;
import com.talmezo.fluencyflex.data_access.internal.web_services.util.MarshalEnum;
import com.talmezo.fluencyflex.data_access.internal.web_services.util.SoapADTParserHelper;
import com.talmezo.fluencyflex.data_access.internal.web_services.util.SoapMessageCreator;
import com.talmezo.fluencyflex.data_access.internal.web_services.util.SoapMessageElement;
import com.talmezo.fluencyflex.data_access.internal.web_services.util.SoapObjectParserHelper;
import com.talmezo.fluencyflex.data_access.internal.web_services.util.SoapPhysicianParserHelper;
import com.talmezo.fluencyflex.data_access.internal.web_services.util.WebServiceCommand;
import com.talmezo.fluencyflex.data_access.internal.web_services.util.WebServiceException;
import com.talmezo.fluencyflex.data_access.internal.web_services.util.WebServiceRequest;

import org.kxml2.kdom.Node;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.ksoap2.SoapFault;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.serialization.MarshalDate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ReturnDocumentService {

    private static final Logger logger = LoggerFactory.getLogger(ReturnDocumentService.class.getSimpleName());

    /**
     * Set by ReturnDocumentService_MembersInjector through package access; it must be in place
     * before invokeReturn runs, since that method calls it without a null check.
     */
    @Authenticated
    WebServiceRequest webServiceRequest;

    /**
     * Computed once when the class is initialized and reused as clientBuildNumber in every
     * request.
     */
    private static final int buildNumVal = buildNumberString();

    // Encodes the version "major.minor.patch(build)" as major * 1000 + minor * 10 + patch
    private static int buildNumberString() {
        // Fallback: when VERSION_NAME splits into fewer than three parts, VERSION_CODE is returned
        // unchanged.
        int buildNumVal = BuildConfig.VERSION_CODE;
        String build = BuildConfig.VERSION_NAME;
        build = build.replace("(", ".");
        build = build.replace(")", "");
        String[] parts = build.split("\\.");
        if(parts.length >= 3){
            // A non-numeric part makes Integer.parseInt throw NumberFormatException; because this
            // runs from a static initializer, it surfaces as ExceptionInInitializerError when the
            // class is first loaded.
            buildNumVal = (Integer.parseInt(parts[0].trim()) * 1000) + (Integer.parseInt(parts[1].trim()) * 10) + Integer.parseInt(parts[2].trim());
        }
        return buildNumVal;
    }

    /**
     * Returns a response with success true on a normal reply, success false with fault details on
     * a SOAP fault, or null when the call fails in another way, so callers must handle null. The
     * document, its client facility, work type and purchaser department and location holders, and
     * documentFiles are all dereferenced without null checks.
     */
    public ReturnJobResponse invokeReturn(Document document, ReturnJobType returnJobType, List<DocumentFile> documentFiles) {
        SoapMessageElement root = new SoapMessageElement(true, "returnJobRequest", "http://www.transcription.example/services/v1/flex");

        SoapMessageElement jobElement = new SoapMessageElement(true, "job");
        jobElement.addChildElement(new SoapMessageElement("jobId", document.getDocumentId()));

        // ADT items whose value is null or empty (TextUtils.isEmpty covers both) are left out of
        // the request; a null item list is treated as empty.
        List<ADTData> adtDataItems = new ArrayList<>();
        if (document.getAdtDataItems() != null) {
            for (ADTData adtDataItem : document.getAdtDataItems()) {
                if (!TextUtils.isEmpty(adtDataItem.getValue())) {
                    adtDataItems.add(adtDataItem);
                }
            }
        }

        // Physician entries are kept only when they wrap a non-null Physician.
        List<HL7Physician> hl7Physicians = new ArrayList<>();
        if (document.getAdtPhysicians() != null) {
            for (HL7Physician hl7Physician : document.getAdtPhysicians()) {
                if (hl7Physician.getPhysician() != null) {
                    hl7Physicians.add(hl7Physician);
                }
            }
        }

        // When anything survives the filters, a single adtDataItems element carries all data items
        // followed by all physicians. Otherwise an empty adtDataItems element is still sent, so
        // the element is present in every request.
        if (adtDataItems.size() > 0 || hl7Physicians.size() > 0) {
            SoapMessageElement adtDataItemsNode = new SoapMessageElement(true, "adtDataItems");
            for (ADTData adtDataItem : adtDataItems) {
                adtDataItemsNode.addChildElement(SoapADTParserHelper.getSoapMessageForInputADTData(adtDataItem));
            }
            for (HL7Physician hl7Physician : hl7Physicians) {
                adtDataItemsNode.addChildElement(SoapADTParserHelper.getSoapMessageForHL7Physician(hl7Physician));
            }
            jobElement.addChildElement(adtDataItemsNode);
        } else {
            jobElement.addChildElement(new SoapMessageElement("adtDataItems", EmptySoapElement.get()));
        }

        // The attending element is omitted entirely when no attending physician is set.
        if (document.getAttending() != null) {
            jobElement.addChildElement(SoapPhysicianParserHelper.getSoapMessageForPhysician(document.getAttending(), "attending"));
        }

        jobElement.addChildElement(new SoapMessageElement("audioLength", document.getAudioLength()));

        // Each cc physician becomes its own repeated cc element rather than being grouped under
        // one parent.
        if (document.getCc() != null) {
            for (Physician cc : document.getCc()) {
                jobElement.addChildElement(SoapPhysicianParserHelper.getSoapMessageForPhysician(cc, true, "cc"));
            }
        }

        // getClientFacility() here and getWorktype() below are dereferenced directly, so both must
        // be non-null.
        jobElement.addChildElement(new SoapMessageElement("clientFacilityId", document.getClientFacility().getClientFacilityId()));

        // Always sent as an empty element, whatever the document holds.
        jobElement.addChildElement(new SoapMessageElement("mmodal", EmptySoapElement.get()));

        // The job type carries only its type value; its description is always empty.
        SoapMessageElement jobTypeElement = new SoapMessageElement(true, "jobType");
        jobTypeElement.addChildElement(new SoapMessageElement("type", document.getJobType()));
        jobTypeElement.addChildElement(new SoapMessageElement("description", EmptySoapElement.get()));
        jobElement.addChildElement(jobTypeElement);

        // Note text is sent only when non-null and non-empty.
        if (document.getNoteText() != null && document.getNoteText().length() > 0) {
            jobElement.addChildElement(new SoapMessageElement("noteText", document.getNoteText()));
        }

        jobElement.addChildElement(new SoapMessageElement("stat", document.getStat()));

        jobElement.addChildElement(new SoapMessageElement("workTypeId", document.getWorktype().getWorktypeId()));

        // Department and location are optional; when present, all three of id, code and name are
        // sent.
        if(document.getPurchaserDepartment().isPresent()) {
            SoapMessageElement departmentElement = new SoapMessageElement(true, "department");
            PurchaserDepartment purchaserDepartment = document.getPurchaserDepartment().get();
            departmentElement.addChildElement(new SoapMessageElement("id", purchaserDepartment.getId()));
            departmentElement.addChildElement(new SoapMessageElement("code",purchaserDepartment.getCode()));
            departmentElement.addChildElement(new SoapMessageElement("name",purchaserDepartment.getName()));
            jobElement.addChildElement(departmentElement);
        }

        if(document.getPurchaserLocation().isPresent()) {
            SoapMessageElement locationElement = new SoapMessageElement(true, "location");
            PurchaserLocation purchaserLocation = document.getPurchaserLocation().get();
            locationElement.addChildElement(new SoapMessageElement("id", purchaserLocation.getId()));
            locationElement.addChildElement(new SoapMessageElement("code",purchaserLocation.getCode()));
            locationElement.addChildElement(new SoapMessageElement("name",purchaserLocation.getName()));
            jobElement.addChildElement(locationElement);
        }

        // The clear flags are the inverse of presence. The server gets either a department element
        // with clearDepartment false, or no department with clearDepartment true; the same pairing
        // holds for location.
        jobElement.addChildElement(new SoapMessageElement("clearDepartment",!document.getPurchaserDepartment().isPresent()));
        jobElement.addChildElement(new SoapMessageElement("clearLocation",!document.getPurchaserLocation().isPresent()));

        root.addChildElement(jobElement);

        // Every counter here is a fixed 0 and every permission false; only clientBuildNumber, the
        // two timestamps, stationId and userSelfEditStatus carry other values.
        SoapMessageElement selfeditJobHistory = new SoapMessageElement(true, "selfEditJobHistory");
        selfeditJobHistory.addChildElement(new SoapMessageElement("adtAcceptsCount", 0));
        selfeditJobHistory.addChildElement(new SoapMessageElement("adtDialogSeconds", 0));
        selfeditJobHistory.addChildElement(new SoapMessageElement("adtInactiveDialogSeconds", 0));
        selfeditJobHistory.addChildElement(new SoapMessageElement("adtSearchesCount", 0));
        selfeditJobHistory.addChildElement(new SoapMessageElement("asrTextInsertsCount", 0));
        selfeditJobHistory.addChildElement(new SoapMessageElement("asrTextSavesCharsCount", 0));
        selfeditJobHistory.addChildElement(new SoapMessageElement("audioAppendedSeconds", 0));
        selfeditJobHistory.addChildElement(new SoapMessageElement("audioInsertedSeconds", 0));
        selfeditJobHistory.addChildElement(new SoapMessageElement("audioOverwrittenSeconds", 0));
        selfeditJobHistory.addChildElement(new SoapMessageElement("audioPlayingSeconds", 0));
        selfeditJobHistory.addChildElement(new SoapMessageElement("autoCompleteMacroInsertCount", 0));
        selfeditJobHistory.addChildElement(new SoapMessageElement("autoCompleteSavedCharCount", 0));
        selfeditJobHistory.addChildElement(new SoapMessageElement("autoCompleteTextInsertCount", 0));
        selfeditJobHistory.addChildElement(new SoapMessageElement("autoCompleteTextSavedCharCount", 0));
        selfeditJobHistory.addChildElement(new SoapMessageElement("characterCount", 0));
        // Uses the value encoded once by buildNumberString, e.g. 2034 for the version name
        // 2.3.4(56).
        selfeditJobHistory.addChildElement(new SoapMessageElement("clientBuildNumber", buildNumVal));
        // Both timestamps are the current clock time while the request is built, not values taken
        // from the document.
        selfeditJobHistory.addChildElement(new SoapMessageElement("clientTimeFinished", new Date()));
        selfeditJobHistory.addChildElement(new SoapMessageElement("clientTimeStarted", new Date()));
        selfeditJobHistory.addChildElement(new SoapMessageElement("dateInsertCount", 0));
        selfeditJobHistory.addChildElement(new SoapMessageElement("dateInsertSavedCharCount", 0));
        selfeditJobHistory.addChildElement(new SoapMessageElement("dictatorInsertCount", 0));
        selfeditJobHistory.addChildElement(new SoapMessageElement("dictatorInsertSavedCharCount", 0));
        selfeditJobHistory.addChildElement(new SoapMessageElement("hadDictatePermission", false));
        selfeditJobHistory.addChildElement(new SoapMessageElement("hadEditPermission", false));
        selfeditJobHistory.addChildElement(new SoapMessageElement("hadEditSelfEditModePermission", false));
        selfeditJobHistory.addChildElement(new SoapMessageElement("hadEditThresholdPermission", false));
        selfeditJobHistory.addChildElement(new SoapMessageElement("hadSignPermission", false));
        selfeditJobHistory.addChildElement(new SoapMessageElement("inactiveSeconds", 0));
        selfeditJobHistory.addChildElement(new SoapMessageElement("inactivityThreshold", 0));
        selfeditJobHistory.addChildElement(new SoapMessageElement("initialCharacterCount", 0));
        selfeditJobHistory.addChildElement(new SoapMessageElement("initialInactiveSecs", 0));
        selfeditJobHistory.addChildElement(new SoapMessageElement("jumpToMarkerCount", 0));
        selfeditJobHistory.addChildElement(new SoapMessageElement("keyPressCount", 0));
        selfeditJobHistory.addChildElement(new SoapMessageElement("madeStat", false));
        selfeditJobHistory.addChildElement(new SoapMessageElement("mouseClickCount", 0));
        selfeditJobHistory.addChildElement(new SoapMessageElement("navigationKeyPressesCount", 0));
        selfeditJobHistory.addChildElement(new SoapMessageElement("nonSpeechAcceleratedSeconds", 0));
        selfeditJobHistory.addChildElement(new SoapMessageElement("nonSpeechSecs", 0));
        selfeditJobHistory.addChildElement(new SoapMessageElement("nonSpeechSecsAdded", 0));
        selfeditJobHistory.addChildElement(new SoapMessageElement("nonSpeechThreshSecs", 0));
        selfeditJobHistory.addChildElement(new SoapMessageElement("qaMarkerCount", 0));
        selfeditJobHistory.addChildElement(new SoapMessageElement("silenceAcceleratedSeconds", 0));
        selfeditJobHistory.addChildElement(new SoapMessageElement("silenceSeconds", 0));
        selfeditJobHistory.addChildElement(new SoapMessageElement("silenceSecondsAdded", 0));
        selfeditJobHistory.addChildElement(new SoapMessageElement("silenceThesholdSeconds", 0));
        selfeditJobHistory.addChildElement(new SoapMessageElement("smartStops", 0));
        selfeditJobHistory.addChildElement(new SoapMessageElement("standardInserts", 0));
        selfeditJobHistory.addChildElement(new SoapMessageElement("standardSavedChars", 0));
        selfeditJobHistory.addChildElement(new SoapMessageElement("stationId", "Mobile"));
        selfeditJobHistory.addChildElement(new SoapMessageElement("totalInactiveSeconds", 0));
        selfeditJobHistory.addChildElement(new SoapMessageElement("userScoreThreshold", 0));
        selfeditJobHistory.addChildElement(new SoapMessageElement("userSelfEditStatus", "N"));

        root.addChildElement(selfeditJobHistory);

        // documentFiles must be non-null. CDA files become textFile elements and Audio_ES files
        // become audioFile elements, while files of any other type are skipped. Several files of
        // one type produce several elements.
        for (DocumentFile documentFile : documentFiles) {
            if (documentFile.getType() == DocumentFile.DocumentFileType.CDA) {
                SoapMessageElement textFile = new SoapMessageElement(true, "textFile");
                textFile.addChildElement(new SoapMessageElement("transferToken", documentFile.getFileTransferMetadata().getTransferToken()));
                textFile.addChildElement(new SoapMessageElement("transferBlockSize", documentFile.getFileTransferMetadata().getTransferBlockSize()));
                textFile.addChildElement(new SoapMessageElement("fileSize", documentFile.getFileTransferMetadata().getFileSize()));
                textFile.addChildElement(new SoapMessageElement("format", "CDA"));
                root.addChildElement(textFile);
            } else if (documentFile.getType() == DocumentFile.DocumentFileType.Audio_ES) {
                SoapMessageElement audioFile = new SoapMessageElement(true, "audioFile");
                audioFile.addChildElement(new SoapMessageElement("transferToken", documentFile.getFileTransferMetadata().getTransferToken()));
                audioFile.addChildElement(new SoapMessageElement("transferBlockSize", documentFile.getFileTransferMetadata().getTransferBlockSize()));
                audioFile.addChildElement(new SoapMessageElement("fileSize", documentFile.getFileTransferMetadata().getFileSize()));
                audioFile.addChildElement(new SoapMessageElement("format", "ES"));
                // Audio_ES entries must carry AudioFileTransferMetadata, otherwise this cast
                // throws ClassCastException. That exception reaches the caller, because it happens
                // before the try block.
                audioFile.addChildElement(new SoapMessageElement("audioSignature", ((AudioFileTransferMetadata) documentFile.getFileTransferMetadata()).getAudioSignature()));
                root.addChildElement(audioFile);
            }
        }

        // Maps local return types onto the ones sent on the wire. The eight listed types pass
        // through unchanged, SUSPEND_AWAITING_SIGNATURE is sent as SUSPEND, REJECT as
        // SEND_TO_TRANSCRIPTION and SIGN_FESR as SIGN. A value matching no case adds no returnType
        // element, and a null returnJobType throws NullPointerException here.
        switch (returnJobType) {
            case SUSPEND:
            case SIGN:
            case REJECT_TO_ORIGINAL_SIGNER:
            case SEND_TO_TRANSCRIPTION:
            case SEND_TO_HIM:
            case SEND_TO_RECOG:
            case CANCEL:
            case NO_SIGN_FINISH:
                root.addChildElement(new SoapMessageElement("returnType", returnJobType));
                break;
            case SUSPEND_AWAITING_SIGNATURE:
                root.addChildElement(new SoapMessageElement("returnType", ReturnJobType.SUSPEND));
                break;
            case REJECT:
                root.addChildElement(new SoapMessageElement("returnType", ReturnJobType.SEND_TO_TRANSCRIPTION));
                break;
            case SIGN_FESR:
                root.addChildElement(new SoapMessageElement("returnType", ReturnJobType.SIGN));
                break;
        }

        root.addChildElement(new SoapMessageElement("jobVersion", document.getJobVersion()));

        // CANCEL always sends overwrite with the current job version. Other types send it only
        // when the job version == the conflict version: jobVersion 5 with conflictVersion 5 adds
        // overwrite 5, while conflictVersion 4 adds nothing.
        if(returnJobType == ReturnJobType.CANCEL) {
            root.addChildElement(new SoapMessageElement("overwrite", document.getJobVersion()));
        } else if(document.getJobVersion() == document.getConflictVersion()) {
            root.addChildElement(new SoapMessageElement("overwrite", document.getJobVersion()));
        }

        // Logged for every return type, though adtUnchanged is sent only for SIGN.
        logger.info("Adt is not changed:"+document.getAdtUnchanged());
        // This checks the local type, so SIGN_FESR, although sent as SIGN, gets neither
        // adtUnchanged nor jobMetaData.
        if (returnJobType == ReturnJobType.SIGN) {
            root.addChildElement(new SoapMessageElement("adtUnchanged", document.getAdtUnchanged()));
            // explicitDictatedForOmission takes precedence: when both flags are set only it is
            // sent, and jobMetaData is added at most once.
            if (document.getExplicitDictatedForOmission()) {
                SoapMessageElement jobMetaData = new SoapMessageElement(true, "jobMetaData");
                SoapMessageElement jobFlags = new SoapMessageElement(true, "jobFlags");
                jobFlags.addChildElement(new SoapMessageElement("explicitDictatedForOmission", true));
                jobMetaData.addChildElement(jobFlags);
                root.addChildElement(jobMetaData);
            } else if (document.getDictatedForSignatureRequired()) {
                SoapMessageElement jobMetaData = new SoapMessageElement(true, "jobMetaData");
                SoapMessageElement jobFlags = new SoapMessageElement(true, "jobFlags");
                jobFlags.addChildElement(new SoapMessageElement("dictatedForSignatureRequired", true));
                jobMetaData.addChildElement(jobFlags);
                root.addChildElement(jobMetaData);
            }
        }

        // Stays null only when a non-fault WebServiceException is caught.
        ReturnJobResponse returnJobResponse = null;
        try{
            // The marshals are registered on this envelope before it is sent, so the Date, enum
            // and empty-element values placed in the tree can be serialized.
            SoapSerializationEnvelope soapMessage = SoapMessageCreator.createSoapMessage(root);
            (new MarshalDate()).register(soapMessage);
            (new MarshalEnum(SourceType.class, "SourceType")).register(soapMessage);
            (new MarshalEnum(ReturnJobType.class, "ReturnJobType")).register(soapMessage);
            (new MarshalEmptyElement()).register(soapMessage);
            WebServiceCommand webs = new WebServiceCommand(this.getClass(), soapMessage);
            SoapObject result = webServiceRequest.makeWebServiceCall(webs);
            // textVersion and jobVersion are parsed from the reply. jobWorkflowState must exactly
            // match a JobWorkflowState constant name, or valueOf throws IllegalArgumentException;
            // that is not a WebServiceException, so it leaves this method.
            int textVersion = SoapObjectParserHelper.parseAsInteger(result, "textVersion");
            int jobVersion = SoapObjectParserHelper.parseAsInteger(result, "jobVersion");
            JobWorkflowState jobWorkflowState = JobWorkflowState.valueOf(result.getPrimitivePropertyAsString("jobWorkflowState"));
            // Success response, with error code, reason and latest version all null.
            returnJobResponse = new ReturnJobResponse(true,null,null,null,textVersion,jobVersion,jobWorkflowState);
        } catch (WebServiceException e){
            // A SOAP fault still yields a non-null response with success false; the exception's
            // cause is cast to SoapFault to read it.
            if(e.isSoapFault()){
                SoapFault soapFault = (SoapFault) e.getCause();
                String code = null;
                String faultReason = soapFault.faultstring;
                String latestVersion = null;
                Node details = soapFault.detail;
                // Walks from detail to its first element, then to that element's first element,
                // and reads errorCode and latestVersion from the innermost one. Each level is
                // checked for children and for an element in position 0, so a fault without this
                // structure leaves code and latestVersion null.
                if( (details != null) && (details.getChildCount() > 0) && (details.getType(0) == Node.ELEMENT)){
                    Node returnJobResponseFault = details.getElement(0);
                    if( (returnJobResponseFault.getChildCount() > 0) && (returnJobResponseFault.getType(0) == Node.ELEMENT)){
                        Node errorResponse = returnJobResponseFault.getElement(0);
                        // indexOf returns -1 when the named child is absent; getText(0) reads that
                        // child's first text node.
                        if(errorResponse.indexOf("","errorCode",0) > -1){
                            code = errorResponse.getElement("","errorCode").getText(0);
                        }
                        if(errorResponse.indexOf("","latestVersion",0) > -1){
                            latestVersion = errorResponse.getElement("","latestVersion").getText(0);
                        }
                    }
                }
                // The failure response reports versions 0 and 0 and keeps the document's current
                // workflow state, since the server returned none.
                returnJobResponse = new ReturnJobResponse(false,code,faultReason,latestVersion,0,0,document.getJobWorkflowState());
            } else {
                // Other failures are only logged, and the method then returns null.
                logger.error("Return request failed for " + document.getLocalDocumentId() + ", (" + document.getDocumentId() + ")", e);
            }
        }

        // The outcome is logged in both cases, tagged with the local and server document ids.
        if(returnJobResponse != null){
            logger.info("Return response for "+ document.getLocalDocumentId() + ", (" + document.getDocumentId() + ") "+ returnJobResponse);
        } else {
            logger.warn("Return response for "+ document.getLocalDocumentId() + ", (" + document.getDocumentId() + ") is NULL");
        }

        return returnJobResponse;
    }
}
