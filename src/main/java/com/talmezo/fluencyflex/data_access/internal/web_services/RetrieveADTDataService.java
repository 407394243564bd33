/*
 * Builds a retrieveADTDataRequest SOAP message from a facility, a work type, and an optional draft
 * document, patient and visit. It sends the message through the injected authenticated
 * WebServiceRequest and sorts the top-level properties of the reply into three lists: ADT data,
 * HL7 physicians and carbon copies. SoapMessageElement assembles the request tree,
 * SoapMessageCreator turns it into an envelope, and a WebServiceCommand wraps that envelope. A
 * WebServiceException stops parsing early, but the method still returns a response built from the
 * lists filled so far.
 */
package com.talmezo.fluencyflex.data_access.internal.web_services;

import android.text.TextUtils;

import com.talmezo.fluencyflex.beans.ADTData;
import com.talmezo.fluencyflex.beans.ClientFacility;
import com.talmezo.fluencyflex.beans.Document;
import com.talmezo.fluencyflex.beans.Patient;
import com.talmezo.fluencyflex.beans.RetreiveADTDataServiceResponse;
import com.talmezo.fluencyflex.beans.Visit;
import com.talmezo.fluencyflex.beans.Worktype;
import com.talmezo.fluencyflex.data_access.internal.web_services.util.Authenticated;
import com.talmezo.fluencyflex.data_access.internal.web_services.util.SoapADTParserHelper;
import com.talmezo.fluencyflex.data_access.internal.web_services.util.SoapMessageCreator;
import com.talmezo.fluencyflex.data_access.internal.web_services.util.SoapMessageElement;
import com.talmezo.fluencyflex.data_access.internal.web_services.util.SoapPhysicianParserHelper;
import com.talmezo.fluencyflex.data_access.internal.web_services.util.WebServiceCommand;
import com.talmezo.fluencyflex.data_access.internal.web_services.util.WebServiceException;
import com.talmezo.fluencyflex.data_access.internal.web_services.util.WebServiceRequest;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Adapter to the RetrieveADTDataService web service
 */
public class RetrieveADTDataService
{
    private static final Logger logger = LoggerFactory.getLogger(RetrieveADTDataService.class.getSimpleName());

    /**
     * Dagger sets this field by member injection after construction, so it is null until then;
     * call invokeRetrieveADTData only on an instance obtained through injection.
     */
    @Inject
    @Authenticated
    WebServiceRequest webServiceRequest;

    @Inject
    public RetrieveADTDataService()
    {
    }


    /**
     * clientFacility and worktype are read without a null check, so a null for either throws
     * NullPointerException; a null patient, visit or draftDocument only leaves its part out of the
     * request. The method builds and returns a new response object and does not return null.
     */
    public RetreiveADTDataServiceResponse invokeRetrieveADTData(final Patient patient, final Visit visit, final ClientFacility clientFacility,
                                                                final Worktype worktype, final Document draftDocument)
    {
        // The three result lists exist before the call so the catch path can still return them,
        // empty or partly filled.
        List adtDataList = new ArrayList<>();
        List hl7PhysicianList = new ArrayList<>();
        List carbonCopies = new ArrayList<>();

        // Set the entire SOAP message tree
        SoapMessageElement elemRequest = new SoapMessageElement(true, "retrieveADTDataRequest", "http://www.flexservice.example/services/v1/flex");
        elemRequest.addChildElement(new SoapMessageElement("clientFacilityId", clientFacility.getClientFacilityId()));
        elemRequest.addChildElement(new SoapMessageElement("workTypeId", worktype.getWorktypeId()));

        // Each ADT item on the draft becomes its own child element after clientFacilityId and
        // workTypeId; a null draft, a null item list or an empty list adds none.
        if (draftDocument != null && draftDocument.getAdtDataItems() != null)
        {
            List<ADTData> adtDataItems = draftDocument.getAdtDataItems();

            for (ADTData article : adtDataItems)
            {
                elemRequest.addChildElement(SoapADTParserHelper.getSoapMessageForInputADTData(article));
            }
        }

        // patient as complex type
        if (patient != null && !TextUtils.isEmpty(patient.getMrn()))
        {
            // The patient block is sent only when the MRN is non-empty; without an MRN, the
            // patient id and the visit are both left out.
            SoapMessageElement elemPatient = new SoapMessageElement(true, "patient");
            SoapMessageElement elemMRN = new SoapMessageElement("mrn", patient.getMrn());
            SoapMessageElement elemPatientId = new SoapMessageElement("patientId", patient.getPatientId());
            elemPatient.addChildElement(elemMRN);
            elemPatient.addChildElement(elemPatientId);

            // visit as complex type
            if (visit != null && !TextUtils.isEmpty(visit.getVisitNumber()))
            {
                // Visit is nested inside patient, so a visit with a number is still dropped when
                // the patient has no MRN; for example, an empty MRN with a set visit number sends
                // neither block.
                SoapMessageElement elemVisit = new SoapMessageElement(true, "visit");
                SoapMessageElement elemVisitNumber = new SoapMessageElement("visitNumber", visit.getVisitNumber());
                SoapMessageElement elemClientFacilityId = new SoapMessageElement("clientFacilityId", visit.getClientFacilityId());
                elemVisit.addChildElement(elemVisitNumber);
                elemVisit.addChildElement(elemClientFacilityId);
                elemPatient.addChildElement(elemVisit);
            }

            elemRequest.addChildElement(elemPatient);
        }

        // jobId is added as the last child, and only for a draft whose document id is non-empty.
        if (draftDocument != null && !TextUtils.isEmpty(draftDocument.getDocumentId()))
        {
            elemRequest.addChildElement(new SoapMessageElement("jobId", draftDocument.getDocumentId()));
        }
        //End SOAP tree set up
        try
        {
            SoapSerializationEnvelope soapMessage = SoapMessageCreator.createSoapMessage(elemRequest);
            WebServiceCommand command = new WebServiceCommand(getClass(), soapMessage);
            // The properties of the reply are walked by index; each one is cast to SoapObject, and
            // its element name, read through PropertyInfo, picks the parser.
            SoapObject resp = webServiceRequest.makeWebServiceCall(command);

            for (int l = 0; l < resp.getPropertyCount(); l++)
            {
                SoapObject outputADTDataArticle = (SoapObject) resp.getProperty(l);
                PropertyInfo objInfo = new PropertyInfo();
                resp.getPropertyInfo(l, objInfo);
                String objInfoStart = objInfo.getName();

                // outputAdtData and hl7Physician match with case, cc matches without case, and any
                // other name is skipped; for example, properties named outputAdtData, CC, cc and
                // status give one ADT entry, two carbon copies and no physicians.
                if (objInfoStart.equals("outputAdtData"))
                {
                    adtDataList.add(SoapADTParserHelper.parseADTData(outputADTDataArticle));
                }
                else if (objInfoStart.equals("hl7Physician"))
                {
                    hl7PhysicianList.add(SoapADTParserHelper.parseHL7Physician(outputADTDataArticle));

                }
                else if (objInfoStart.equalsIgnoreCase("cc"))
                {
                    carbonCopies.add(SoapPhysicianParserHelper.parsePhysician(outputADTDataArticle));
                }


            }
        }
        catch (WebServiceException soape)
        {
            if (soape.isSoapFault())
            {
                // SOAP faults are not handled further; the lists collected so far are returned
            }
        }


        // The lists are logged at debug level through their toString, including after a caught
        // WebServiceException.
        logger.debug("ADT data: " + adtDataList);
        logger.debug("HL7 Physician: " + hl7PhysicianList);
        logger.debug("CarbonCopies " + carbonCopies);

        return new RetreiveADTDataServiceResponse(adtDataList, hl7PhysicianList, carbonCopies);
    }
}
