/*
 * Fetches the content of one handoff report over SOAP, given an entry from the report list.
 * invokeGetHandoffReport copies five fields of the entry into a nested reportDetails element under
 * the root. It sends the envelope through the injected webServiceRequest and returns the reply's
 * "report" property as a string. A WebServiceException is logged and yields null. For a SOAP
 * fault, the fault detail's first element is also inspected before null is returned.
 */
package com.talmezo.fluencyflex.data_access.internal.web_services;

import com.talmezo.fluencyflex.data_access.internal.web_services.beans.HandoffReportListResponse;
import com.talmezo.fluencyflex.data_access.internal.web_services.util.Authenticated;
import com.talmezo.fluencyflex.data_access.internal.web_services.util.SoapMessageCreator;
import com.talmezo.fluencyflex.data_access.internal.web_services.util.SoapMessageElement;
import com.talmezo.fluencyflex.data_access.internal.web_services.util.WebServiceCommand;
import com.talmezo.fluencyflex.data_access.internal.web_services.util.WebServiceException;
import com.talmezo.fluencyflex.data_access.internal.web_services.util.WebServiceRequest;

import org.kxml2.kdom.Node;

import org.ksoap2.SoapFault;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.serialization.MarshalDate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GetHandoffReportRequestService {

    private static final Logger logger = LoggerFactory.getLogger(GetHandoffReportRequestService.class.getSimpleName());

    @Authenticated
    WebServiceRequest webServiceRequest;

    /**
     * The parameter has the same bean type that GetHandoffReportListService returns, so one list
     * entry can be passed straight in.
     */
    public String invokeGetHandoffReport(HandoffReportListResponse reportListEntry) {

        SoapMessageElement rootElement = new SoapMessageElement(true, "getHandoffReportRequest",
                "http://www.flexservices.example/services/v1/flex");

        // Unlike the list request, the fields sit inside a reportDetails element rather than
        // directly under the root.
        SoapMessageElement reportElement = new SoapMessageElement(true, "reportDetails");
        {
            // Call order sets element order: cfId, worktypeId, date, version, worktypeName.
            reportElement.addChildElement(new SoapMessageElement("cfId", reportListEntry.getCfId()));
            reportElement.addChildElement(new SoapMessageElement("worktypeId", reportListEntry.getWorktypeId()));
            reportElement.addChildElement(new SoapMessageElement("date", reportListEntry.getDate()));
            reportElement.addChildElement(new SoapMessageElement("version", reportListEntry.getVersion()));
            reportElement.addChildElement(new SoapMessageElement("worktypeName", reportListEntry.getWorktypeName()));
        }
        rootElement.addChildElement(reportElement);

        try {
            SoapSerializationEnvelope envelope = SoapMessageCreator.createSoapMessage(rootElement);
            new MarshalDate().register(envelope);

            SoapObject responseObject = webServiceRequest.makeWebServiceCall(
                    new WebServiceCommand(getClass(), envelope)
            );
            logger.info(responseObject.toString());
            // Only the property named "report" is read, as text; any other properties of the reply
            // are ignored.
            return responseObject.getPropertyAsString("report");

        } catch (WebServiceException e) {
            logger.error("GetHandoffReportRequest error", e);
            // isSoapFault signals that the cause is a SoapFault, which is what the cast relies on.
            if (e.isSoapFault()) {
                SoapFault soapFault = (SoapFault) e.getCause();
                // Each condition guards the next: detail may be null, empty, or start with a
                // non-element node. In each of those cases getElement(0) is never reached.
                if (soapFault.detail != null && soapFault.detail.getChildCount() > 0 && soapFault.detail.getType(0) == Node.ELEMENT) {
                    Node errorsElement = soapFault.detail.getElement(0);
                    if (errorsElement.getChildCount() > 0) {
                        errorsElement.getType(0);
                    }
                }
            }
        }
        // Reached only after a caught WebServiceException.
        return null;
    }

}
