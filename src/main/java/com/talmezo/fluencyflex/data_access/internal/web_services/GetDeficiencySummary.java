/*
 * Requests the deficiency summary for one company over the authenticated request and maps each
 * child of the reply to a WorktypeDeficiency. Any exception, not only WebServiceException, is
 * logged and the list built so far is returned. A failure partway through parsing therefore yields
 * a partial list, and callers never see a throw.
 */
package com.talmezo.fluencyflex.data_access.internal.web_services;

import com.talmezo.fluencyflex.beans.WorktypeDeficiency;
import com.talmezo.fluencyflex.data_access.internal.web_services.util.Authenticated;
import com.talmezo.fluencyflex.data_access.internal.web_services.util.SoapMessageCreator;
import com.talmezo.fluencyflex.data_access.internal.web_services.util.SoapMessageElement;
import com.talmezo.fluencyflex.data_access.internal.web_services.util.SoapObjectParserHelper;
import com.talmezo.fluencyflex.data_access.internal.web_services.util.WebServiceCommand;
import com.talmezo.fluencyflex.data_access.internal.web_services.util.WebServiceRequest;

import java.util.ArrayList;
import java.util.List;

import org.ksoap2.serialization.SoapObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GetDeficiencySummary {

    private static final Logger logger = LoggerFactory.getLogger(GetSettingsService.class.getSimpleName());

    @Authenticated
    WebServiceRequest webServiceRequest;

    public GetDeficiencySummary() {
    }

    public List<WorktypeDeficiency> invokeGetSummary(Long companyId) {
        SoapMessageElement soapMessageElement = new SoapMessageElement(true, "getDeficiencySummaryRequest", "http://www.vendor.example/services/v1/flex");
        // The company id is the only parameter sent; the reply is expected to hold one child
        // element per work type.
        soapMessageElement.addChildElement(new SoapMessageElement("companyId", companyId));

        List<WorktypeDeficiency> deficiencySummaryList = new ArrayList<>();
        try {

            SoapObject result = webServiceRequest.makeWebServiceCall(
                    new WebServiceCommand(
                            getClass(),
                            SoapMessageCreator.createSoapMessage(soapMessageElement)));

            WorktypeDeficiency deficiencySummary;
            logger.info("getDeficiencySummaryRequest SO name: " + result.getName());
            // Each child is read as a SoapObject with the capitalised elements WorktypeId,
            // WorktypeName, WorktypeNumber, ToSignCount and ToDictateCount.
            for (int i = 0; i < result.getPropertyCount(); i++) {
                // getting deficiency summary response parsing.
                SoapObject newSoapObject = (SoapObject) result.getProperty(i);

                Long worktypeId = SoapObjectParserHelper.parseAsLong(newSoapObject, "WorktypeId");
                String worktypeName = newSoapObject.getPropertyAsString("WorktypeName");
                Long worktypeNumber = SoapObjectParserHelper.parseAsLong(newSoapObject, "WorktypeNumber");
                // dictationCount holds the ToSignCount value.
                int dictationCount = SoapObjectParserHelper.parseAsInteger(newSoapObject, "ToSignCount");
                int toDictateCount = SoapObjectParserHelper.parseAsInteger(newSoapObject, "ToDictateCount");

                // The constructor receives toDictateCount before dictationCount; for example,
                // ToSignCount 3 and ToDictateCount 5 give WorktypeDeficiency(id, name, number, 5,
                // 3).
                deficiencySummary = new WorktypeDeficiency(worktypeId, worktypeName, worktypeNumber, toDictateCount, dictationCount);
                deficiencySummaryList.add(deficiencySummary);
            }
        } catch (Exception e) {
            // Also catches ClassCastException from the casts and any parse error from the helpers,
            // so entries added before the failure are kept.
            logger.error("Webservice exception ", e);
        }
        return deficiencySummaryList;
    }
}
