/*
 * Asks the flex SOAP service for the deficient patient visits of one worktype within a company.
 * invokeGetDeficientVisits sends a getWorktypeDeficienciesRequest carrying worktypeId and
 * companyId through the injected webServiceRequest. The patient and TAT parser helpers then turn
 * each response entry's patientVisit and tatIndicator parts into a DeficientVisits. The
 * webServiceRequest field must be injected before the method is called.
 */
package com.talmezo.fluencyflex.data_access.internal.web_services;

import com.talmezo.fluencyflex.beans.DeficientVisits;
import com.talmezo.fluencyflex.beans.Patient;
import com.talmezo.fluencyflex.beans.TATIndicator;
import com.talmezo.fluencyflex.data_access.internal.web_services.util.Authenticated;
import com.talmezo.fluencyflex.data_access.internal.web_services.util.SoapMessageCreator;
import com.talmezo.fluencyflex.data_access.internal.web_services.util.SoapMessageElement;
import com.talmezo.fluencyflex.data_access.internal.web_services.util.SoapPatientParserHelper;
import com.talmezo.fluencyflex.data_access.internal.web_services.util.SoapTATIndicatorParserHelper;
import com.talmezo.fluencyflex.data_access.internal.web_services.util.WebServiceCommand;
import com.talmezo.fluencyflex.data_access.internal.web_services.util.WebServiceException;
import com.talmezo.fluencyflex.data_access.internal.web_services.util.WebServiceRequest;

import java.util.ArrayList;
import java.util.List;

import org.ksoap2.serialization.SoapObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GetWorktypeDeficiencies {
    private static final Logger logger = LoggerFactory.getLogger(GetWorktypeDeficiencies.class.getSimpleName());

    @Authenticated
    WebServiceRequest webServiceRequest;

    /**
     * Returns one DeficientVisits per response entry, in response order. When a
     * WebServiceException is caught, the list built so far is returned, so a failed call yields an
     * empty list rather than null.
     */
    public List<DeficientVisits> invokeGetDeficientVisits(Long companyId, Long worktypeId) {
        SoapMessageElement root = new SoapMessageElement(true, "getWorktypeDeficienciesRequest",
                "http://www.service-host.example/services/v1/flex");
        SoapMessageElement worktypeIdElement = new SoapMessageElement("worktypeId", worktypeId);
        SoapMessageElement companyIdElement = new SoapMessageElement("companyId", companyId);

        root.addChildElement(worktypeIdElement);
        root.addChildElement(companyIdElement);

        List<DeficientVisits> deficientVisitList = new ArrayList<DeficientVisits>();

        try {
            SoapObject response = webServiceRequest.makeWebServiceCall(new WebServiceCommand(getClass(),
                    SoapMessageCreator.createSoapMessage(root)));
            logger.debug("GetWorktypeDeficiencies SO name: " + response);

            // Every property of the response is treated as one deficient visit and cast to
            // SoapObject.
            for (int i = 0; i < response.getPropertyCount(); i++) {
                SoapObject soPatient = (SoapObject) response.getProperty(i);
                System.out.println("Deficient patient visits soapobject:" + soPatient);
                SoapObject patient = (SoapObject) soPatient.getPropertySafely("patientVisit");
                // Patient parsing sits outside the inner try, so an exception here is not caught
                // by it and ends the whole call.
                Patient p = SoapPatientParserHelper.parsePatient(patient);
                logger.debug("Patient with deficiency:" + p);
                // The inner try guards only the TAT part: the lookup, the cast and
                // parseTATIndicator. Any Exception there falls back to a null indicator.
                try {
                    SoapObject tatIndicatorobj = (SoapObject) soPatient.getPropertySafely("tatIndicator");
                    TATIndicator tatIndicator = SoapTATIndicatorParserHelper.parseTATIndicator(tatIndicatorobj);
                    deficientVisitList.add(new DeficientVisits(p, tatIndicator));
                } catch (Exception e) {
                    // A visit without a readable TAT indicator is still reported
                    logger.error("Error in parsing tatIndicator:", e);
                // Consumers of the list must allow for a null TATIndicator in entries added here.
                deficientVisitList.add(new DeficientVisits(p, null));
                }

            }

        } catch (WebServiceException e) {
            // SOAP faults and other web-service failures both end here and fall through to return
            // the list.
            logger.error("Webservice exception ", e);
			if (e.isSoapFault()) {
			}
        }

        return deficientVisitList;

    }
}
