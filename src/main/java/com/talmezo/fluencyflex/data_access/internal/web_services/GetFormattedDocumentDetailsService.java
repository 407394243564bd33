/*
 * Asks the server to render a Document as a PDF by sending a formatJobDetailsRequest. The request
 * carries the worktype, the facility ids, the base64 CDA content, the dictator, an optional
 * attending, the job type, an optional department and location, and any cc physicians. The result
 * is the decoded PDF bytes. A one-byte array means the reply was not valid base64, the bytes of
 * "*" mean a SOAP fault, and null means an empty reply or any other WebServiceException.
 */
package com.talmezo.fluencyflex.data_access.internal.web_services;

import android.util.Base64;

import com.talmezo.fluencyflex.beans.Document;
import com.talmezo.fluencyflex.beans.Physician;
import com.talmezo.fluencyflex.beans.SourceType;
import com.talmezo.fluencyflex.data_access.internal.services.document.ReturnJobType;
import com.talmezo.fluencyflex.data_access.internal.web_services.util.Authenticated;
import com.talmezo.fluencyflex.data_access.internal.web_services.util.EmptySoapElement;
import com.talmezo.fluencyflex.data_access.internal.web_services.util.MarshalEmptyElement;
import com.talmezo.fluencyflex.data_access.internal.web_services.util.MarshalEnum;
import com.talmezo.fluencyflex.data_access.internal.web_services.util.SoapMessageCreator;
import com.talmezo.fluencyflex.data_access.internal.web_services.util.SoapMessageElement;
import com.talmezo.fluencyflex.data_access.internal.web_services.util.SoapPhysicianParserHelper;
import com.talmezo.fluencyflex.data_access.internal.web_services.util.WebServiceCommand;
import com.talmezo.fluencyflex.data_access.internal.web_services.util.WebServiceException;
import com.talmezo.fluencyflex.data_access.internal.web_services.util.WebServiceRequest;
import com.talmezo.fluencyflex.document_data.internal.InternalDependencyInjectionDelegate;

import java.util.Date;

import org.ksoap2.serialization.MarshalStandardTypes;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GetFormattedDocumentDetailsService {

    @Authenticated
    WebServiceRequest webServiceRequest;

    private static final Logger logger = LoggerFactory.getLogger(GetFormattedDocumentDetailsService.class.getSimpleName());

    public byte[] formatDocument(final Document document) {
        SoapMessageElement rootElement = new SoapMessageElement(true, "formatJobDetailsRequest", "http://www.flex-services.example/services/v1/flex");

        // create job details element
        SoapMessageElement jobDetails = new SoapMessageElement(true, "jobDetails");
        jobDetails.addChildElement(new SoapMessageElement("reportId", document.getWorktype().getWorktypeId()));
        jobDetails.addChildElement(new SoapMessageElement("clientFacilityId", document.getClientFacility().getClientFacilityId()));
        jobDetails.addChildElement(new SoapMessageElement("adtClientFacilityId", document.getClientFacility().getAdtCompanyId()));

        // read the document's cda file
        String cda = InternalDependencyInjectionDelegate.getInternalDocumentDataComponent().cdaFileHelper().getCDAFileContent(document);
        // getBytes uses the platform default charset. NO_WRAP keeps the encoded CDA on one line
        // with no line breaks.
        String b64cda = Base64.encodeToString(cda.getBytes(), Base64.NO_WRAP);

        jobDetails.addChildElement(new SoapMessageElement("cdsDocumentBase64Encoded", b64cda));
        jobDetails.addChildElement(SoapPhysicianParserHelper.getSoapMessageForPhysician(document.getDictator(), false, "dictator"));
        // A document has an attending only when a resident dictates for another provider
        // (NewDocumentActivity); as in ReturnDocumentService, dictatedFor is sent only then.
        if (document.getAttending() != null) {
            jobDetails.addChildElement(SoapPhysicianParserHelper.getSoapMessageForPhysician(document.getAttending(), true, "dictatedFor"));
        }
        // The dictated time is the moment the request is built, not a time stored on the document.
        jobDetails.addChildElement(new SoapMessageElement("dictatedDateTime", new Date()));

        // job type block
        SoapMessageElement jobType = new SoapMessageElement(true, "jobType");
        jobType.addChildElement(new SoapMessageElement("type", document.getJobType()));
        // The empty description is written through MarshalEmptyElement, which is registered on the
        // envelope before the call.
        jobType.addChildElement(new SoapMessageElement("description", EmptySoapElement.get()));

        jobDetails.addChildElement(jobType);

        // department
        if (document.getPurchaserDepartment().isPresent()) {
            // Department and location ids are sent only when their Optional holds a value;
            // otherwise the element is left out entirely.
            jobDetails.addChildElement(new SoapMessageElement("purchaserDepartmentId", document.getPurchaserDepartment().get().getId()));
        }

        // location
        if (document.getPurchaserLocation().isPresent()) {
            jobDetails.addChildElement(new SoapMessageElement("purchaserLocationId", document.getPurchaserLocation().get().getId()));
        }

        // cc block
        if (document.getCc() != null) {
            // A null cc list sends no cc elements. Each cc physician becomes its own repeated cc
            // element.
            for (Physician p : document.getCc()) {
                jobDetails.addChildElement(SoapPhysicianParserHelper.getSoapMessageForPhysician(p, true, "cc"));
            }
        }

        rootElement.addChildElement(jobDetails);

        // mimic signature
        rootElement.addChildElement(new SoapMessageElement("mimicSignature", true));

        // formatOutput
        rootElement.addChildElement(new SoapMessageElement("formatOutput", "PDF"));

        try {
            SoapSerializationEnvelope extRequest = SoapMessageCreator.createSoapMessage(rootElement);

            MarshalStandardTypes mst = new MarshalStandardTypes();
            // The marshals are registered on this envelope before the call so that its non-string
            // values can be serialized when the message is written.
            mst.register(extRequest);
            new MarshalEnum(SourceType.class, "SourceType").register(extRequest);
            new MarshalEnum(ReturnJobType.class, "ReturnJobType").register(extRequest);
            new MarshalEmptyElement().register(extRequest);

            SoapObject result = webServiceRequest.makeWebServiceCall(new WebServiceCommand(this.getClass(), extRequest));
            logger.debug("GetFormatted Document SO: " + result);

            byte[] imageData;

            // A reply with no properties skips decoding and ends in the null return below.
            if (result.getPropertyCount() > 0) {
                String res = result.getPropertyAsString("formatJobDetailsResult");
                try {
                    imageData = Base64.decode(res, Base64.NO_WRAP);
                } catch (Exception e) {
                    logger.error("historical document PDF was not proper base64 ");
                    // Bad base64 yields a one-byte array rather than null, so callers still get a
                    // non-null result after a completed call.
                    imageData = new byte[1];
                }

                return imageData;
            }

        } catch (WebServiceException e) {
            if (e.isSoapFault()) {
                // Only SOAP faults get this "*" marker; any other WebServiceException falls
                // through to return null.
                return "*".getBytes();
            }
        }
        return null;
    }

}
