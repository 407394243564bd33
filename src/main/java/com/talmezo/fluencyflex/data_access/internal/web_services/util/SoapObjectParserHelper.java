/*
 * Converts SoapObject properties holding numeric and ISO date strings into Java values, returning
 * null instead of throwing when a value cannot be converted.
 */
package com.talmezo.fluencyflex.data_access.internal.web_services.util;

import org.kobjects.isodate.IsoDate;

import java.util.Date;

import org.ksoap2.serialization.SoapObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SoapObjectParserHelper {

    private static final Logger logger = LoggerFactory.getLogger(SoapObjectParserHelper.class.getSimpleName());

    public static Integer parseAsInteger(SoapObject soapObject, String propertyName) {
        Integer value = null;
        try {
            // A null, empty, non-numeric or out-of-range string, such as "12.5" or "3000000000",
            // throws NumberFormatException; it is swallowed, so the result is null.
            value = Integer.valueOf(soapObject.getPropertyAsString(propertyName));
        } catch (NumberFormatException nfe) {
        }
        return value;
    }

    public static Long parseAsLong(SoapObject soapObject, String propertyName) {
        Long value = null;
        try {
            value = Long.valueOf(soapObject.getPropertyAsString(propertyName));
        } catch (NumberFormatException nfe) {
        }
        return value;
    }

    /**
     * Converts an ISO datetime string to a date object
     */
    public static Date parseISODateStringAsDate(SoapObject soapObject, String propertyName, Boolean includesTime) {
        Date date = null;
        try {
            // A missing property yields null without logging. A malformed string, or a null
            // includesTime being unboxed, is caught, logged and also yields null.
            if (soapObject.hasProperty(propertyName)) {
                String dateString = soapObject.getPrimitivePropertyAsString(propertyName);
                int isoDateType = (includesTime) ? IsoDate.DATE_TIME : IsoDate.DATE;
                date = IsoDate.stringToDate(dateString, isoDateType);
            }
        } catch (Exception e) {
            logger.error("ISO date parse issue", e);
        }
        return date;
    }

}
