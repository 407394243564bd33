/*
 * Asks the web service to prepare a document's return files and turns the reply into a list of
 * DocumentFile entries. invokePreReturn first resolves the job id. It then has addFileElements
 * attach a text element, an audio element or both, as the job type requires, and sends the message
 * through the injected WebServiceRequest. A textFile in the reply becomes a CDA entry and an
 * audioFile becomes an Audio_ES entry. When no exception occurs the list holds at least one entry.
 * If a WebServiceException is thrown, the list built so far is returned, and it is empty when the
 * call itself failed.
 */
package com.talmezo.fluencyflex.data_access.internal.web_services;

import com.talmezo.fluencyflex.DependencyInjectionDelegate;
import com.talmezo.fluencyflex.beans.Document;
import com.talmezo.fluencyflex.data_access.internal.services.document.PreReturnJobType;
import com.talmezo.fluencyflex.data_access.internal.web_services.beans.AudioFileTransferMetadata;
import com.talmezo.fluencyflex.data_access.internal.web_services.beans.DocumentFile;
import com.talmezo.fluencyflex.data_access.internal.web_services.beans.TextFileTransferMetadata;
import com.talmezo.fluencyflex.data_access.internal.web_services.util.Authenticated;
import com.talmezo.fluencyflex.data_access.internal.web_services.util.SoapFileMetadataParserHelper;
import com.talmezo.fluencyflex.data_access.internal.web_services.util.SoapMessageCreator;
import com.talmezo.fluencyflex.data_access.internal.web_services.util.SoapMessageElement;
import com.talmezo.fluencyflex.data_access.internal.web_services.util.WebServiceCommand;
import com.talmezo.fluencyflex.data_access.internal.web_services.util.WebServiceException;
import com.talmezo.fluencyflex.data_access.internal.web_services.util.WebServiceRequest;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import org.ksoap2.serialization.SoapObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PreReturnDocumentService {

    private static final Logger logger = LoggerFactory.getLogger(PreReturnDocumentService.class.getSimpleName());

    @Authenticated
    @Inject
    WebServiceRequest webServiceRequest;

    /**
     * Empty because the only dependency arrives through field injection.
     */
    @Inject
    public PreReturnDocumentService() {

    }

    /**
     * fileSize and audioSig describe the audio file and textSize describes the text file. Each is
     * sent only when the job type asks for that kind of file, so the others may be null. Example:
     * CDA_ONLY with textSize 2048 sends only a textFile element with fileSize 2048 and format CDA.
     */
    public List<DocumentFile> invokePreReturn(Document document, PreReturnJobType preReturnJobType, Long fileSize, String audioSig, Long textSize) {
        SoapMessageElement preReturnMessage =
                new SoapMessageElement(true, "preReturnJobRequest", "http://www.vendor.example/services/v1/flex");
        String jobId = document.getDocumentId();
        // When the passed Document has no document id, the copy held by the document manager under
        // the same local id is asked for one. If that copy also has none, the jobId element
        // carries null.
        if (jobId == null){
            jobId = DependencyInjectionDelegate.getDataAccessComponent().documentManager()
                    .getDocument(document.getLocalDocumentId()).getDocumentId();
        }
        preReturnMessage.addChildElement(new SoapMessageElement("jobId", jobId));

        // add the text and/or audio file elements for the requested job type
        addFileElements(preReturnJobType, fileSize, audioSig, textSize, preReturnMessage);

        List<DocumentFile> returnDocumentFiles = new ArrayList<>();

        try {
            // Which entries follow depends only on the reply's textFile and audioFile properties.
            SoapObject returnObject =
                    webServiceRequest.makeWebServiceCall(new WebServiceCommand(getClass(),
                            SoapMessageCreator.createSoapMessage(preReturnMessage)));

            if (returnObject.hasProperty("textFile")) {
                TextFileTransferMetadata textFileTransferMetadata = SoapFileMetadataParserHelper.parseTextFile(returnObject);
                // Each entry is keyed by the local document id, not by the job id sent in the
                // request.
                DocumentFile cdaDocumentFile = new DocumentFile(document.getLocalDocumentId(),
                        DocumentFile.DocumentFileType.CDA, textFileTransferMetadata, 0L);

                returnDocumentFiles.add(cdaDocumentFile);
            }

            if (returnObject.hasProperty("audioFile")) {
                AudioFileTransferMetadata audioFileTransferMetadata = SoapFileMetadataParserHelper.parseAudioFile(returnObject);
                // When both properties are present, the CDA entry comes before the Audio_ES entry.
                DocumentFile esDocumentFile = new DocumentFile(document.getLocalDocumentId(),
                        DocumentFile.DocumentFileType.Audio_ES, audioFileTransferMetadata, 0L);

                returnDocumentFiles.add(esDocumentFile);
            }

            // The reply named neither file, so a single None entry with null metadata is returned
            // instead of an empty list.
            if (returnDocumentFiles.size() == 0) {
                DocumentFile documentFile = new DocumentFile(document.getLocalDocumentId(),
                        DocumentFile.DocumentFileType.None, null, 0L);
                returnDocumentFiles.add(documentFile);
            }
            logger.debug("PreReturnDocumentService: " + returnDocumentFiles);

        } catch (WebServiceException e) {
            if (e.isSoapFault()) {
                // SOAP faults are not handled; the list built so far is returned
            }
        }

        return returnDocumentFiles;
    }

    /**
     * Appends to preReturnMessage in place. ES_AND_CDA adds textFile before audioFile, and a job
     * type that matches neither branch adds no file element.
     */
    private void addFileElements(PreReturnJobType preReturnJobType, Long fileSize, String audioSig, Long textSize, SoapMessageElement preReturnMessage) {
        SoapMessageElement textFileElement = null;
        if (preReturnJobType == PreReturnJobType.CDA_ONLY || preReturnJobType == PreReturnJobType.ES_AND_CDA) {
            textFileElement = new SoapMessageElement(true, "textFile");
            // The text size goes here, while the fileSize parameter is used only for the audio
            // element below.
            textFileElement.addChildElement(new SoapMessageElement("fileSize", textSize));
            textFileElement.addChildElement(new SoapMessageElement("format", "CDA"));
            preReturnMessage.addChildElement(textFileElement);
        }

        SoapMessageElement audioFileElement = null;
        if (preReturnJobType == PreReturnJobType.ES_ONLY || preReturnJobType == PreReturnJobType.ES_AND_CDA) {
            audioFileElement = new SoapMessageElement(true, "audioFile");
            audioFileElement.addChildElement(new SoapMessageElement("fileSize", fileSize));
            audioFileElement.addChildElement(new SoapMessageElement("format", "ES"));
            // The audio signature is sent only with the audio element and has no text counterpart.
            audioFileElement.addChildElement(new SoapMessageElement("audioSignature", audioSig));
            preReturnMessage.addChildElement(audioFileElement);
        }
    }

}
