/*
 * Builds a Worktype from a worktype SoapObject and maps absent or unparsable elements to fixed
 * defaults. Names are null when absent, numbers are null when they do not parse, flags are false
 * unless set, and the two keys are -1 when their elements are missing.
 */
package com.talmezo.fluencyflex.data_access.internal.web_services.util;

import com.talmezo.fluencyflex.beans.Worktype;

import org.ksoap2.serialization.SoapObject;

public class SoapWorktypeParserHelper {
    /**
     * Parse a worktype into an object
     */
    public static Worktype parseWorktype(SoapObject worktypeSoapObject) {
        Long reportId = SoapObjectParserHelper.parseAsLong(worktypeSoapObject, "reportId");
        // reportName and mmodalCode are null when their elements are absent.
        String reportName = worktypeSoapObject.hasProperty("reportName")
                ? worktypeSoapObject.getPrimitivePropertyAsString("reportName") : null;
        Long reportNumber = SoapObjectParserHelper.parseAsLong(worktypeSoapObject, "reportNumber");
        String mmodalCode = worktypeSoapObject.hasProperty("mmodalCode")
                ? worktypeSoapObject.getPrimitivePropertyAsString("mmodalCode") : null;

        // These flags are true only for the text "true" in any case. Only
        // autoPopulateDateOfService is read without a preceding hasProperty check.
        Boolean autoPopulateDateOfService = false;
        if (worktypeSoapObject.getPropertySafelyAsString("autoPopulateDateOfService").equalsIgnoreCase("true")) {
            autoPopulateDateOfService = true;
        }
        // Properties which may not be returned
        Boolean enableDictatedForFlag = false;
        if (worktypeSoapObject.hasProperty("enableDictatedForFlag")
                && worktypeSoapObject.getPropertySafelyAsString("enableDictatedForFlag").equalsIgnoreCase("true")) {
            enableDictatedForFlag = true;
        }

        // Address limits are null when they are not whole numbers; no default is applied.
        Long minAddressees = SoapObjectParserHelper.parseAsLong(worktypeSoapObject, "minAddressees");
        Long maxAddressees = SoapObjectParserHelper.parseAsLong(worktypeSoapObject, "maxAddressees");

        Boolean enableAddresseeFlag = false;
        if (worktypeSoapObject.hasProperty("enableAddresseeFlag")
                && worktypeSoapObject.getPropertySafelyAsString("enableAddresseeFlag").equalsIgnoreCase("true")) {
            enableAddresseeFlag = true;
        }

        Boolean allowPatientAsRecipient = false;
        if (worktypeSoapObject.hasProperty("allowPatientAsRecipient")
                && worktypeSoapObject.getPropertySafelyAsString("allowPatientAsRecipient").equalsIgnoreCase("true")) {
            allowPatientAsRecipient = true;
        }

        // -1 marks an absent adtDatasetKey. When it is present, it is a nested element whose id is
        // read, giving null rather than -1 if that id is not numeric.
        Long adtDatasetKey = -1L;
        if (worktypeSoapObject.hasProperty("adtDatasetKey")) {
            SoapObject adtDatasetKeySoap = (SoapObject) worktypeSoapObject.getPropertySafely("adtDatasetKey");
            adtDatasetKey = SoapObjectParserHelper.parseAsLong(adtDatasetKeySoap, "id");
        }

        // defaultStandardId follows the same split: -1 when the element is absent, null when it is
        // present but not numeric.
        Long defaultStandardId = -1L;
        if (worktypeSoapObject.hasProperty("defaultStandardId")) {
            defaultStandardId = SoapObjectParserHelper.parseAsLong(worktypeSoapObject, "defaultStandardId");
        }

        return new Worktype(reportId, reportName, reportNumber, mmodalCode, adtDatasetKey,
                autoPopulateDateOfService, enableDictatedForFlag, null, null, defaultStandardId, minAddressees,
                maxAddressees, enableAddresseeFlag, allowPatientAsRecipient);
    }
}
