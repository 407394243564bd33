/*
 * Asks the web service to remove a batch of patients, each paired with one visit.
 * invokeRemovePatients builds one patient element per pair, each holding mrn and patientId and a
 * nested visit element with visitNumber and clientFacilityId. It registers a SourceType enum
 * marshaller on the envelope and sends it with a 20000 timeout. Nothing is returned, and a
 * WebServiceException is logged and not rethrown.
 */
package com.talmezo.fluencyflex.data_access.internal.web_services;

import android.util.Pair;

import com.talmezo.fluencyflex.beans.Patient;
import com.talmezo.fluencyflex.beans.SourceType;
import com.talmezo.fluencyflex.beans.Visit;
import com.talmezo.fluencyflex.data_access.internal.web_services.util.Authenticated;
import com.talmezo.fluencyflex.data_access.internal.web_services.util.MarshalEnum;
import com.talmezo.fluencyflex.data_access.internal.web_services.util.SoapMessageCreator;
import com.talmezo.fluencyflex.data_access.internal.web_services.util.SoapMessageElement;
import com.talmezo.fluencyflex.data_access.internal.web_services.util.WebServiceCommand;
import com.talmezo.fluencyflex.data_access.internal.web_services.util.WebServiceException;
import com.talmezo.fluencyflex.data_access.internal.web_services.util.WebServiceRequest;

import java.util.List;

import javax.inject.Inject;

import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RemovePatientsService {
    private static final Logger logger = LoggerFactory.getLogger(RemovePatientsService.class.getSimpleName());

    @Authenticated @Inject
    WebServiceRequest webServiceRequest;

    @Inject
    public RemovePatientsService() {

    }

    /**
     * Every pair needs non-null first and second values, and each visit needs a non-null client
     * facility id because it is converted with toString. An empty list still sends a request, just
     * with no patient elements.
     */
    public void invokeRemovePatients(List<Pair<Patient, Visit>> patientVisitPairs) {
        SoapMessageElement soapElement = new SoapMessageElement(true, "removePatientsRequest", "http://www.vendor.example/services/v1/flex");

        for (Pair<Patient, Visit> pair : patientVisitPairs) {
            Patient patient = pair.first;
            Visit visit = pair.second;

            SoapMessageElement patientSoap = new SoapMessageElement(true, "patient");
            patientSoap.addStringChildElementIfNotEmpty("mrn", patient.getMrn());
            patientSoap.addStringChildElementIfNotEmpty("patientId", patient.getPatientId());

            SoapMessageElement visitSoap = new SoapMessageElement(true, "visit");
            visitSoap.addStringChildElementIfNotEmpty("visitNumber", visit.getVisitNumber());
            visitSoap.addStringChildElementIfNotEmpty("clientFacilityId", visit.getClientFacilityId().toString());

            // The visit is nested inside its patient, not added as a sibling, so the pairing
            // survives in the message.
            patientSoap.addChildElement(visitSoap);

            soapElement.addChildElement(patientSoap);
        }

        try {
            SoapSerializationEnvelope envelope = SoapMessageCreator.createSoapMessage(soapElement);
            // The marshaller is registered on this envelope after it is built and before the call,
            // because ksoap2 marshallers act on the envelope they are registered with.
            MarshalEnum marshalEnum = new MarshalEnum(SourceType.class, "SourceType");
            marshalEnum.register(envelope);
            // 20000 here, against the 10000 that the provider search and device registration set.
            webServiceRequest.setTimeout(20000);

            webServiceRequest.makeWebServiceCall(new WebServiceCommand(getClass(),
                    envelope));
        } catch (WebServiceException wse) {
            logger.error("Exception", wse);
        }
    }
}
