package com.talmezo.fluencyflex.data_access.internal.web_services.util;

import com.talmezo.fluencyflex.beans.Worktype;

import org.ksoap2.serialization.SoapObject;

public class SoapWorktypeParserHelper {
    /**
     * Parse a worktype into an object
     */
    public static Worktype parseWorktype(SoapObject worktypeSoapObject) {
        Long reportId = SoapObjectParserHelper.parseAsLong(worktypeSoapObject, "reportId");
        String reportName = worktypeSoapObject.i("reportName")
                ? worktypeSoapObject.c("reportName") : null;
        Long reportNumber = SoapObjectParserHelper.parseAsLong(worktypeSoapObject, "reportNumber");
        String mmodalCode = worktypeSoapObject.i("mmodalCode")
                ? worktypeSoapObject.c("mmodalCode") : null;

        // These flags are true only for the text "true" in any case. Only
        // autoPopulateDateOfService is read without a preceding i check.
        Boolean autoPopulateDateOfService = false;
        if (worktypeSoapObject.h("autoPopulateDateOfService").equalsIgnoreCase("true")) {
            autoPopulateDateOfService = true;
        }
        // Properties which may not be returned
        Boolean enableDictatedForFlag = false;
        if (worktypeSoapObject.i("enableDictatedForFlag")
                && worktypeSoapObject.h("enableDictatedForFlag").equalsIgnoreCase("true")) {
            enableDictatedForFlag = true;
        }

        // Either bound is null when it does not parse as a long.
        Long minAddressees = SoapObjectParserHelper.parseAsLong(worktypeSoapObject, "minAddressees");
        Long maxAddressees = SoapObjectParserHelper.parseAsLong(worktypeSoapObject, "maxAddressees");

        Boolean enableAddresseeFlag = false;
        if (worktypeSoapObject.i("enableAddresseeFlag")
                && worktypeSoapObject.h("enableAddresseeFlag").equalsIgnoreCase("true")) {
            enableAddresseeFlag = true;
        }

        Boolean allowPatientAsRecipient = false;
        if (worktypeSoapObject.i("allowPatientAsRecipient")
                && worktypeSoapObject.h("allowPatientAsRecipient").equalsIgnoreCase("true")) {
            allowPatientAsRecipient = true;
        }

        // -1 marks an absent key. A key that is present but non-numeric yields null instead.
        Long adtDatasetKey = -1L;
        if (worktypeSoapObject.i("adtDatasetKey")) {
            SoapObject adtDatasetKeySoap = (SoapObject) worktypeSoapObject.e("adtDatasetKey");
            adtDatasetKey = SoapObjectParserHelper.parseAsLong(adtDatasetKeySoap, "id");
        }

        // Uses the same -1 default as adtDatasetKey, and gives null when present but not a long.
        Long defaultStandardId = -1L;
        if (worktypeSoapObject.i("defaultStandardId")) {
            defaultStandardId = SoapObjectParserHelper.parseAsLong(worktypeSoapObject, "defaultStandardId");
        }

        Worktype worktype = new Worktype(reportId, reportName, reportNumber, mmodalCode, adtDatasetKey,
                autoPopulateDateOfService, enableDictatedForFlag, null, null, defaultStandardId, minAddressees,
                maxAddressees, enableAddresseeFlag, allowPatientAsRecipient);
        return worktype;
    }
}
