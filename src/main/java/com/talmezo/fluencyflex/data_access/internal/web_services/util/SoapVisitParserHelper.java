/*
 * Builds Visit objects from visit SoapObjects. parseVisit reads the dates and scalar fields and
 * collects the search contexts with parseVisitSearchContexts. When the current user's
 * EnableFlexTimezoneConversion setting is true, it shifts the admission and discharge dates
 * through convertDateToLocalTimezone. That method looks up the visit's client facility and its ADT
 * time zone through the data access component.
 */
package com.talmezo.fluencyflex.data_access.internal.web_services.util;

import com.talmezo.fluencyflex.DependencyInjectionDelegate;
import com.talmezo.fluencyflex.beans.ClientFacility;
import com.talmezo.fluencyflex.beans.UserSetting;
import com.talmezo.fluencyflex.beans.Visit;
import com.talmezo.fluencyflex.beans.VisitSearchContext;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

public class SoapVisitParserHelper {
    /**
     * Reinterprets the date's wall-clock time in the facility's zone: the date is formatted in the
     * device's default zone, then the same text is parsed as if it were written in the facility's
     * zone. Example: 10:00 on a device at UTC, with a facility zone five hours behind UTC, becomes
     * the instant 15:00 UTC, which the device shows as 15:00. The date comes back unchanged when
     * the ID is null, no facility matches, the facility's zone is empty, or parsing fails.
     */
    private static Date convertDateToLocalTimezone(Date date, Long adtCompanyId) {
        if (adtCompanyId != null) {
            ClientFacility clientFacility = null;
            List<ClientFacility> clientFacilities = DependencyInjectionDelegate.getDataAccessComponent()
                    .clientFacilityManager()
                    .getClientFacilityWithADTId(adtCompanyId);

            // The first facility whose facility ID or ADT company ID equals the given ID is used;
            // parseVisit passes the visit's clientFacilityId here.
            for (ClientFacility clientFacilityItem : clientFacilities) {
                if (clientFacilityItem.getClientFacilityId().equals(adtCompanyId)
                        || clientFacilityItem.getAdtCompanyId().equals(adtCompanyId)) {
                    clientFacility = clientFacilityItem;
                    break;
                }
            }

            if (clientFacility != null && !clientFacility.getAdtTimeZone().isEmpty()) {
                // The no-argument formatter uses the default locale's short date-and-time pattern,
                // so any precision finer than that pattern shows is lost in the round trip.
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat();
                String dateString = simpleDateFormat.format(date);
                // An unrecognised zone ID makes TimeZone fall back to GMT.
                simpleDateFormat.setTimeZone(TimeZone.getTimeZone(clientFacility.getAdtTimeZone()));
                Calendar calendar = Calendar.getInstance();
                try {
                    calendar.setTime(simpleDateFormat.parse(dateString));
                    date = calendar.getTime();
                } catch (ParseException e) {
                    // do nothing
                }
            }
        }

        return date;
    }

    /**
     * Parse a visit into an object
     */
    public static Visit parseVisit(SoapObject visitSoapObject) {
        Date admissionDate = SoapObjectParserHelper.parseISODateStringAsDate(visitSoapObject, "admissionDate", true);
        Date dischargeDate = SoapObjectParserHelper.parseISODateStringAsDate(visitSoapObject, "dischargeDate", true);
        Date dateOfService = SoapObjectParserHelper.parseISODateStringAsDate(visitSoapObject, "dateOfService", true);

        Long clientFacilityId = SoapObjectParserHelper.parseAsLong(visitSoapObject, "clientFacilityId");
        ArrayList<VisitSearchContext> visitSearchContexts = parseVisitSearchContexts(visitSoapObject);

        // The current user and its settings are dereferenced without null checks, so a current
        // user must exist whenever a visit is parsed.
        UserSetting isTimezoneConversionEnabled = DependencyInjectionDelegate
                .getDataAccessComponent()
                .loginManager()
                .getCurrentUser()
                .getSettings()
                .get("EnableFlexTimezoneConversion");
        // Conversion needs the setting text to be "true" in any case and a numeric
        // clientFacilityId. dateOfService is never converted.
        if (isTimezoneConversionEnabled != null && isTimezoneConversionEnabled.getValue() != null
                && Boolean.parseBoolean(isTimezoneConversionEnabled.getValue()) && clientFacilityId != null) {
            if (admissionDate != null) {
                admissionDate = convertDateToLocalTimezone(admissionDate, clientFacilityId);
            }

            if (dischargeDate != null) {
                dischargeDate = convertDateToLocalTimezone(dischargeDate, clientFacilityId);
            }
        }

        String bed = visitSoapObject.getPropertyAsString("bed");
        String chiefComplaint = visitSoapObject.getPropertyAsString("chiefComplaint");
        String room = visitSoapObject.getPropertyAsString("room");
        Long visitId = SoapObjectParserHelper.parseAsLong(visitSoapObject, "visitId");
        String visitNumber = visitSoapObject.getPropertyAsString("visitNumber");
        String pointOfCare = visitSoapObject.getPropertyAsString("pointOfCare");
        String patientType = visitSoapObject.getPropertyAsString("patientType");
        // The episode of care ID is read from the encounterId element and is null when it is not
        // numeric.
        Integer episodeOfCareId = SoapObjectParserHelper.parseAsInteger(visitSoapObject, "encounterId");
        Visit visit = new Visit(admissionDate, dischargeDate, dateOfService, bed, chiefComplaint, room,
                visitId, visitNumber, clientFacilityId, pointOfCare, null, null,
                episodeOfCareId, patientType, visitSearchContexts);

        return visit;
    }

    /**
     * Collects every child named "context", in any case, in document order. Each one is cast to
     * SoapObject, and its name, type, value and parsedValue each become "" when absent. A visit
     * with no contexts gives an empty list, not null.
     */
    public static ArrayList<VisitSearchContext> parseVisitSearchContexts(SoapObject visitSoapObject) {
        ArrayList<VisitSearchContext> visitSearchContexts = new ArrayList<>();
        Integer visitContextsCount = visitSoapObject.getPropertyCount();
        // parse the soap visit contexts
        for (int i = 0; i < visitContextsCount; i++) {
            PropertyInfo propertyInfo = visitSoapObject.getPropertyInfo(i);
            if (propertyInfo == null || !propertyInfo.name.equalsIgnoreCase("context")) {
                continue;
            }

            SoapObject intVisitContext = (SoapObject) propertyInfo.getValue();
            boolean hasName = intVisitContext.hasProperty("name");
            String name = "";
            String type = intVisitContext.hasProperty("type") ? intVisitContext.getPrimitivePropertyAsString("type") : "";
            String value = intVisitContext.hasProperty("value") ? intVisitContext.getPrimitivePropertyAsString("value") : "";
            String parsedValue = "";
            if (intVisitContext.hasProperty("parsedValue")) {
                parsedValue = intVisitContext.getPrimitivePropertyAsString("parsedValue");
            }

            if (hasName) {
                name = intVisitContext.getPrimitivePropertyAsString("name");
            }

            visitSearchContexts.add(new VisitSearchContext(name, type, value, parsedValue));
        }

        return visitSearchContexts;
    }
}
