/*
 * Calls the "getPreferredHeadings" SOAP operation for one worktype and maps the reply's "heading"
 * elements to DocumentHeading objects. The request carries the worktype id as a "worktypeId" child
 * element. Reply properties are matched by name, so unrelated properties are skipped.
 * WebServiceException is logged and swallowed, so callers always get a list, empty when the call
 * fails. The webServiceRequest field must be injected first.
 */
package com.talmezo.fluencyflex.data_access.internal.web_services;

import com.talmezo.fluencyflex.beans.DocumentHeading;
import com.talmezo.fluencyflex.beans.Worktype;
import com.talmezo.fluencyflex.data_access.internal.web_services.util.Authenticated;
import com.talmezo.fluencyflex.data_access.internal.web_services.util.SoapMessageCreator;
import com.talmezo.fluencyflex.data_access.internal.web_services.util.SoapMessageElement;
import com.talmezo.fluencyflex.data_access.internal.web_services.util.SoapObjectParserHelper;
import com.talmezo.fluencyflex.data_access.internal.web_services.util.WebServiceCommand;
import com.talmezo.fluencyflex.data_access.internal.web_services.util.WebServiceException;
import com.talmezo.fluencyflex.data_access.internal.web_services.util.WebServiceRequest;

import java.util.ArrayList;
import java.util.List;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** Class for invoking the "getPreferredHeadings" web service */
public class GetPreferredHeadingsService {

    private final static Logger logger =
            LoggerFactory.getLogger(GetPreferredHeadingsService.class.getSimpleName());

    /**
     * Set by GetPreferredHeadingsService_MembersInjector; null until then.
     */
    @Authenticated
    WebServiceRequest webServiceRequest;

    public GetPreferredHeadingsService() {  }

    /**
     * Execute the "getPreferredHeadings" web service.
     * @param worktype       the {@link Worktype} we want to get headings for
     * @return               a list of document headings
     */
    public List<DocumentHeading> getPreferredHeadings(Worktype worktype) {
        SoapMessageElement soapMessage = new SoapMessageElement(true, "getPreferredHeadingsRequest",
                "http://ws.example/services/v1/flex");
        // A null worktype throws NullPointerException here, before the try, so it is not caught.
        soapMessage.addChildElement(new SoapMessageElement("worktypeId", worktype.getWorktypeId()));
        List<DocumentHeading> docHeadings = new ArrayList<>();
        try {
            SoapSerializationEnvelope soapEnvelope = SoapMessageCreator.createSoapMessage(soapMessage);
            SoapObject returnValue = webServiceRequest.makeWebServiceCall(new
                    WebServiceCommand(getClass(), soapEnvelope));

            logger.debug("getPreferredHeadings SO: " + returnValue);

            // Iterate through the Headings
            for (int i = 0; i < returnValue.getPropertyCount(); i++) {
                // A new PropertyInfo is filled for each index so the property name can be read;
                // SoapObject.getProperty(i) alone gives only the value.
                PropertyInfo info = new PropertyInfo();
                returnValue.getPropertyInfo(i, info);
                // The match ignores case, so "Heading" and "HEADING" count too. Other properties
                // are skipped, so the list can be shorter than getPropertyCount().
                if (info.getName().equalsIgnoreCase("heading")) {
                    SoapObject headingResult = (SoapObject) returnValue.getProperty(i);
                    Integer id = SoapObjectParserHelper.parseAsInteger(headingResult, "id");
                    String text = headingResult.getPropertyAsString("text");
                    Integer ordinal = SoapObjectParserHelper.parseAsInteger(headingResult, "ordinal");
                    // Boolean.valueOf gives true only for "true" in any case; "1", "yes", an empty
                    // string or null all give false.
                    Boolean isMandatory = Boolean.valueOf(headingResult.getPropertyAsString(
                            "mandatory"));
                    DocumentHeading docHeading = new DocumentHeading(id, text, ordinal, isMandatory);
                    docHeadings.add(docHeading);
                }
            }
        } catch (WebServiceException e) {
            logger.error("getPreferredHeadings call failed", e);
            // This branch is empty, so SOAP faults and other failures are handled the same way:
            // logged and dropped.
            if (e.isSoapFault()) {
            }
        }
        // Empty when the call failed or no "heading" property came back, so callers cannot tell
        // the two cases apart.
        return docHeadings;
    }
}
