/*
 * Builds a TATIndicator from a SOAP object's capitalised MinsLate and Severity properties; a
 * MinsLate that is not a whole number becomes null.
 */
package com.talmezo.fluencyflex.data_access.internal.web_services.util;

import com.talmezo.fluencyflex.beans.TATIndicator;

import org.ksoap2.serialization.SoapObject;

public class SoapTATIndicatorParserHelper {
    /**
     * Get a TATIndicator object from a SOAP object
     */
    public static TATIndicator parseTATIndicator(SoapObject tatIndicatorSoapObject) {
        Long minutesLate = SoapObjectParserHelper.parseAsLong(tatIndicatorSoapObject, "MinsLate");
        String severity = tatIndicatorSoapObject.getPropertyAsString("Severity");
        return new TATIndicator(minutesLate, severity);
    }
}
