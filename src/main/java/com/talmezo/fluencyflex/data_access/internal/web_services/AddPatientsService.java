/*
 * Builds a SOAP add-patients request from one patient and visit pair, sends it through the
 * injected authenticated request object, and turns each top-level property of the response into a
 * Patient. The request nests a visit element inside a patient element inside the request root, and
 * blank patient or visit fields are left out of it. A WebServiceException is logged rather than
 * thrown, so an empty list comes back both when the call fails and when the response has no
 * properties.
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
import com.talmezo.fluencyflex.data_access.internal.web_services.util.SoapPatientParserHelper;
import com.talmezo.fluencyflex.data_access.internal.web_services.util.WebServiceCommand;
import com.talmezo.fluencyflex.data_access.internal.web_services.util.WebServiceException;
import com.talmezo.fluencyflex.data_access.internal.web_services.util.WebServiceRequest;

import java.util.ArrayList;
import java.util.List;

import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AddPatientsService {
    private static final Logger logger = LoggerFactory.getLogger(AddPatientsService.class.getSimpleName());
    /**
     * Filled by AddPatientsService_MembersInjector, which the factory calls. Until then it is
     * null, and invokeAddPatients would throw NullPointerException at setTimeout.
     */
    @Authenticated
    WebServiceRequest webServiceRequest;

    /**
     * @param pair Pair object of patient and visit object.
     * @return patients parsed from the service response.
     */
    public List<Patient> invokeAddPatients(Pair<Patient, Visit> pair) {
        SoapMessageElement addPatient = new SoapMessageElement(true, "addPatientsRequest", "http://www.vendor.example/services/v1/flex");
        SoapMessageElement patient = new SoapMessageElement(true, "patient");
        patient.addStringChildElementIfNotEmpty("mrn", pair.first.getMrn());
        patient.addStringChildElementIfNotEmpty("patientId", pair.first.getPatientId());
        SoapMessageElement visit = new SoapMessageElement(true, "visit");
        visit.addStringChildElementIfNotEmpty("visitNumber", pair.second.getVisitNumber());
        // toString is called directly, so a null client facility id throws NullPointerException
        // before any request is built or sent.
        visit.addStringChildElementIfNotEmpty("clientFacilityId", pair.second.getClientFacilityId().toString());
        patient.addChildElement(visit);
        addPatient.addChildElement(patient);
        List<Patient> returnPatients = new  ArrayList<>();
        try {
            SoapSerializationEnvelope envelope = SoapMessageCreator.createSoapMessage(addPatient);
            // Registered on the envelope before the call, so SourceType handling is in place for
            // the whole exchange.
            new MarshalEnum<SourceType>(SourceType.class,
                    "SourceType").register(envelope);
            // This service uses 20000, while ChangePasswordService uses 30000.
            webServiceRequest.setTimeout(20000);
            SoapObject response = webServiceRequest.makeWebServiceCall(new WebServiceCommand(this.getClass(), envelope));
            // Each property is cast to SoapObject. A property of any other type throws
            // ClassCastException, which the catch below does not handle because it only takes
            // WebServiceException.
            for (int i= 0; i < response.getPropertyCount(); i++) {
                Patient returnPatient =  SoapPatientParserHelper.parsePatient((SoapObject) response.getProperty(i));
                returnPatients.add(returnPatient);
            }
        } catch (WebServiceException wse) {
            // Falls through to return the list as built so far, which is empty when the call
            // itself failed.
            logger.error("Exception", wse);
        }
        return returnPatients;
    }
}
