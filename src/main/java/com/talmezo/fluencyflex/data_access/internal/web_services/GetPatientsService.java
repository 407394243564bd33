/*
 * Calls the "getPatients" SOAP operation with an empty request element and turns the reply into a
 * list of Patient beans. The method builds the envelope, registers SourceType enum marshalling on
 * it, sets a 20000 timeout on the injected WebServiceRequest and makes the call. It then hands
 * each top-level reply property to SoapPatientParserHelper. The webServiceRequest field must be
 * injected before invokeGetPatients runs, or the call fails with a NullPointerException. A
 * WebServiceException is logged and rethrown, so callers see failures instead of a partial or
 * empty list.
 */
package com.talmezo.fluencyflex.data_access.internal.web_services;

import com.talmezo.fluencyflex.beans.Patient;
import com.talmezo.fluencyflex.beans.SourceType;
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

/**
 * Creates and executes the "getPatients" web service.
 */
public class GetPatientsService {

    /**
     * Logger named by the simple class name rather than the fully qualified one.
     */
    private final static Logger logger = LoggerFactory.getLogger(GetPatientsService.class.getSimpleName());

    /**
     * Package-private so GetPatientsService_MembersInjector, in the same package, can assign it
     * directly; it stays null for an instance made with the plain constructor.
     */
    @Authenticated
    WebServiceRequest webServiceRequest;

    public GetPatientsService() {
    }

    public List<Patient> invokeGetPatients() throws WebServiceException {
        SoapMessageElement soapMessage = new SoapMessageElement(true, "getPatientsRequest",
                "http://ws.example/services/v1/flex");
        List<Patient> patients = new ArrayList<Patient>();

        try {
            SoapSerializationEnvelope soapRequestEnvelope = SoapMessageCreator.createSoapMessage(soapMessage);
            // The SourceType marshaller is registered on this envelope before the call so that
            // SourceType values can be (de)serialized; the registration applies only to this
            // envelope.
            new MarshalEnum(SourceType.class, "SourceType").register(soapRequestEnvelope);
            //noinspection MagicNumber
            webServiceRequest.setTimeout(20000);
            // Make the service call.
            SoapObject so = webServiceRequest.makeWebServiceCall(new WebServiceCommand(this.getClass(), soapRequestEnvelope));
            // Iterate through the Patients and populate the response.
            for (int i = 0; i < so.getPropertyCount(); i++) {
                // The cast assumes every reply property is a SoapObject; a primitive property
                // throws ClassCastException, which the catch below does not handle.
                SoapObject resultContents = (SoapObject) so.getProperty(i);
                Patient patient = SoapPatientParserHelper.parsePatient(resultContents);
                patients.add(patient);
            }
        } catch (WebServiceException ex) {
            logger.error("Exception", ex);
            // Rethrown after logging, so the half-filled list is discarded and never returned on
            // failure.
            throw ex;
        }
        // Empty, not null, when the reply holds no properties.
        return patients;
    }
}
