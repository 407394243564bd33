package com.talmezo.fluencyflex.data_access.internal.web_services.util;

import com.talmezo.fluencyflex.DependencyInjectionDelegate;
import com.talmezo.fluencyflex.beans.Appointment;
import com.talmezo.fluencyflex.beans.ClientFacility;
import com.talmezo.fluencyflex.beans.Patient;
import com.talmezo.fluencyflex.beans.UserSetting;
import com.talmezo.fluencyflex.beans.Visit;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import org.ksoap2.serialization.SoapObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Parsing utility for converting SoapObjects into Appointment objects.
 *
 */
public class SoapAppointmentParserHelper {

	private static final Logger logger = LoggerFactory.getLogger(SoapAppointmentParserHelper.class.getSimpleName());

	/**
	 * this will return a date in client facility timezone instead of UTC.
	 * 
	 * @param dateToConvert
	 * 			date to convert to client facility specific timezone. (ex. UTC)
	 * @param clientFacilityId
	 * 			the client facility to compare against
	 * @return a date in facility specific timezone
	 */
	private static Date convertDateToLocalTimezone(Date dateToConvert,
			String clientFacilityId) {
		
		// The input date is returned unchanged when the id is null, no facility matches, or the
		// reparse fails.
		Date retval = dateToConvert;
		
		if (clientFacilityId != null) {
			// The id must be numeric text; NumberFormatException is not caught and reaches
			// parseSchedules.
			Long id = Long.parseLong(clientFacilityId);
		
			List<ClientFacility> facilities = DependencyInjectionDelegate
				.getDataAccessComponent().clientFacilityManager()
				.getClientFacilityWithADTId(id);
		
			ClientFacility cf = null;
		
			// The first facility whose own id or ADT company id equals the given id wins.
			for (ClientFacility c : facilities) {
				if (c.getClientFacilityId().equals(id)
						|| c.getAdtCompanyId().equals(id)) {
					cf = c;
					break;
				}
			}
			
			if (cf != null && !cf.getAdtTimeZone().isEmpty()) {
				// format the date in the device timezone, then parse the same
				// text as a time in the facility's ADT timezone
				SimpleDateFormat sf = new SimpleDateFormat();
				
				// The default pattern is the locale's short style, so seconds are lost in the
				// round trip; for example, 10:15:42 comes back as 10:15:00 in the facility zone.
				String s = sf.format(dateToConvert);
				
				sf.setTimeZone(TimeZone.getTimeZone(cf.getAdtTimeZone()));
				
				Calendar localTime = Calendar.getInstance();
				try {
					localTime.setTime(sf.parse(s));
					retval = localTime.getTime();
				} catch (ParseException e) {
					// Shouldn't happen, but if it does, recover gracefully and
					// use the date as it is.
				}
			}
		}
		
		return retval;
	}

	/**
	 * Creates a list of Appointments based on information from a SoapObject.
	 * 
	 * @param so
	 *            - A SoapObject used for extracting relevant information into
	 *            the appointments list.
	 * 
	 * @return A list of Appointments that is parsed from a SoapObject
	 */
	public static List<Appointment> parseSchedules(SoapObject so) {
		List<Appointment> results = new ArrayList<Appointment>();
		// The pattern has no zone designator, so the text is read in the device's default
		// timezone.
		SimpleDateFormat iso8601formatter = new SimpleDateFormat(
				"yyyy-MM-dd'T'HH:mm:ss.SSS");

		// Don't use the for-each loop construct since we need the index to call
		// getProperty
		for (int i = 0; i < so.getPropertyCount(); i++) {
			// if this isn't a group of appointments from a client facility,
			// we'll get a string object
			if (so.getProperty(i) instanceof SoapObject) {
				// Only SoapObject children are appointment groups; other children are skipped.
				SoapObject group = (SoapObject) so.getProperty(i);

				// The outer object's facility id is the fallback, replaced below by the visit's id
				// when patient and visit are present.
				String clientFacilityId = so.getPrimitivePropertySafelyAsString("clientFacilityId");


				logger.debug("appointment object:" + group);

				// Any failure reaching the visit (missing patient or visit, or wrong type) is
				// logged and leaves the fallback id.
				try {
					Object patient = group.getPropertySafely("patient");
					Object v = ((SoapObject) patient).getPropertySafely("visit");

					clientFacilityId = ((SoapObject) v)
							.getPrimitivePropertySafelyAsString("clientFacilityId");

				} catch (Exception e) {
					logger.error("Visit object missing:", e);
				}

				String appointmentId = group.getPrimitivePropertySafelyAsString("appointmentId");
				// The start falls back to the current time if the text cannot be parsed.
				Date startDateDateTime = new Date();
				String tempStartDate = group.getPrimitivePropertySafelyAsString("startDateTime");
				try {
					startDateDateTime = iso8601formatter.parse(tempStartDate);
				} catch (ParseException e) {
					// Should never happen, but if we couldn't parse the start
					// date we'll ignore it.
					e.printStackTrace();
				}

				Date endDateDateTime = new Date();
				if (group.hasProperty("endDateTime")) {
					String tempEndDate = group.getPrimitivePropertySafelyAsString("endDateTime");
					try {
						endDateDateTime = iso8601formatter.parse(tempEndDate);

						Calendar c = Calendar.getInstance();
						c.setTime(endDateDateTime);
						long duration = endDateDateTime.getTime()
								- startDateDateTime.getTime();
						// Durations of five minutes or less, including zero or negative, get 15
						// minutes added to the end: start 10:00 and end 10:03 becomes end 10:18.
						if (TimeUnit.MILLISECONDS.toMinutes(duration) <= 5) {
							c.add(Calendar.MINUTE, 15);
							endDateDateTime = c.getTime();
						}
					} catch (ParseException pe) {
						// Should never happen, but if we couldn't parse the end
						// date we'll keep the current time.
					}						
				} else {
					// 30 minutes after the start if no end date is available
					Calendar c = Calendar.getInstance();
					// For example, a start of 09:00 gives an end of 09:30.
					c.setTime(startDateDateTime);
					c.add(Calendar.MINUTE, 30);
					endDateDateTime = c.getTime();
				}

				
				UserSetting showLocalTimezone = DependencyInjectionDelegate
						.getDataAccessComponent().loginManager().getCurrentUser()
						.getSettings().get("EnableFlexTimezoneConversion");
						
				// we only need to apply conversion if setting is present and enabled.
				if (showLocalTimezone != null  && showLocalTimezone.getValue() != null 
						&& Boolean.parseBoolean(showLocalTimezone.getValue()) && clientFacilityId != null) {
					
					// we need to convert the start and end times to local time
					startDateDateTime = convertDateToLocalTimezone(startDateDateTime, clientFacilityId);
					// Conversion runs after the end-time adjustment, so both times are shifted by
					// the same rule.
					endDateDateTime = convertDateToLocalTimezone(endDateDateTime, clientFacilityId);
					
				}

				// Only "true" ignoring case gives true; anything else gives false.
				boolean docCreated = Boolean.parseBoolean(group
						.getPrimitivePropertySafelyAsString("documentCreated"));
				boolean docCreatedExternal = false;
				try {
					docCreatedExternal = Boolean.parseBoolean(group
							.getPrimitivePropertySafelyAsString("documentCreatedExternal"));
				} catch (Exception e) {
					// documentCreatedExternal is optional
				}

				Appointment result = new Appointment(clientFacilityId,
						appointmentId, startDateDateTime, endDateDateTime,
						docCreated, docCreatedExternal);

				// the appointment DOES contain a Patient object too...
				Patient p = SoapPatientParserHelper
						.parsePatient((SoapObject) group.getPropertySafely("patient"));
				// Only the first visit is used, and its facility id replaces the one given to the
				// constructor.
				if (!p.getVisits().isEmpty()) {
					Visit v = p.getVisits().get(0);
					result.setVisit(v);
					result.setClientFacilityId(String.valueOf(v
							.getClientFacilityId()));
				}
				result.setPatient(p);

				results.add(result);
			}
		}

		return results;
	}
}
