/*
 * Requests the handoff report entries for one cf id, date and worktype id over SOAP and turns each
 * child of the reply into a HandoffReportListResponse. invokeReportList builds a root element with
 * three children and wraps it in an envelope. It registers date marshalling, sends the envelope
 * through the injected webServiceRequest and walks the reply's properties in order. A
 * WebServiceException is logged and gives null, so callers must tell null (call failed) apart from
 * an empty list (call succeeded, no entries).
 */
package com.talmezo.fluencyflex.data_access.internal.web_services;

import com.talmezo.fluencyflex.data_access.internal.web_services.beans.HandoffReportListRequest;
import com.talmezo.fluencyflex.data_access.internal.web_services.beans.HandoffReportListResponse;
import com.talmezo.fluencyflex.data_access.internal.web_services.util.Authenticated;
import com.talmezo.fluencyflex.data_access.internal.web_services.util.SoapHandoffReportParserHelper;
import com.talmezo.fluencyflex.data_access.internal.web_services.util.SoapMessageCreator;
import com.talmezo.fluencyflex.data_access.internal.web_services.util.SoapMessageElement;
import com.talmezo.fluencyflex.data_access.internal.web_services.util.WebServiceCommand;
import com.talmezo.fluencyflex.data_access.internal.web_services.util.WebServiceException;
import com.talmezo.fluencyflex.data_access.internal.web_services.util.WebServiceRequest;

import java.util.ArrayList;
import java.util.List;

import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.serialization.MarshalDate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GetHandoffReportListService {

    private static final Logger logger = LoggerFactory.getLogger(GetHandoffReportListService.class.getSimpleName());

    @Authenticated
    WebServiceRequest webServiceRequest;

    public List<HandoffReportListResponse> invokeReportList(HandoffReportListRequest reportListRequest) {

        SoapMessageElement rootElement = new SoapMessageElement(true, "getHandoffReportListRequest",
                "http://www.flexservices.example/services/v1/flex");

        // The order of these calls is the order of the elements in the request body: cfId, date,
        // worktypeId.
        rootElement.addChildElement(new SoapMessageElement("cfId", reportListRequest.getCfId()));
        rootElement.addChildElement(new SoapMessageElement("date", reportListRequest.getDateOfRequest()));
        rootElement.addChildElement(new SoapMessageElement("worktypeId", reportListRequest.getWorktypeId()));

        try {
            SoapSerializationEnvelope envelope = SoapMessageCreator.createSoapMessage(rootElement);
            // MarshalDate lets the envelope write and read Date values. It is registered after the
            // envelope exists and before the call that uses it.
            new MarshalDate().register(envelope);

            SoapObject responseObject = webServiceRequest.makeWebServiceCall(
                    new WebServiceCommand(getClass(), envelope)
            );
            logger.info(responseObject.toString());
            List<HandoffReportListResponse> handoffReportListResponses = new ArrayList<>();
            // Each top-level property of the reply is taken as one report entry, and the list
            // keeps reply order: a reply with three children gives a list of three in the same
            // order. A primitive property would fail the cast with a ClassCastException, which is
            // not caught here.
            for (int i = 0; i < responseObject.getPropertyCount(); i++) {
                SoapObject reportParameters = (SoapObject) responseObject.getProperty(i);
                HandoffReportListResponse reportListResponse = SoapHandoffReportParserHelper.parseHandoffReportListResponse(reportParameters);
                handoffReportListResponses.add(reportListResponse);
                logger.info("Got HandoffReportListResponse" + reportListResponse);
            }

            return handoffReportListResponses;

        } catch (WebServiceException e) {
            // Only WebServiceException is caught; after logging, control falls through to return
            // null.
            logger.error("Get HandoffReportListRequest", e);
        }
        return null;
    }

}
