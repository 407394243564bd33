/*
 * Builds a ClientFacility from one facility SoapObject in a single pass. It reads the scalar flags
 * and time zones first, then the display-header list from patientHeaders and its nested
 * visitHeaders, then the ADT search configurations, whose search fields get their Hl7Identifier
 * from SoapADTParserHelper.parseHL7Identifier. When an optional section is absent, the result gets
 * an empty list, false or an empty string. The class keeps no state between calls.
 */
package com.talmezo.fluencyflex.data_access.internal.web_services.util;

import com.talmezo.fluencyflex.beans.ADTData;
import com.talmezo.fluencyflex.beans.ADTDisplayDataType;
import com.talmezo.fluencyflex.beans.ADTSearchConfig;
import com.talmezo.fluencyflex.beans.ADTSearchField;
import com.talmezo.fluencyflex.beans.ClientFacility;
import com.talmezo.fluencyflex.beans.Hl7Identifier;
import com.talmezo.fluencyflex.beans.SegmentType;
import com.talmezo.fluencyflex.beans.SourceType;
import com.talmezo.fluencyflex.data_access.ADTDataManager;

import java.util.ArrayList;
import java.util.List;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

public class SoapClientFacilityParserHelper {

	/**
	 * Converts a SoapObject to a ClientFacility object.
	 *
	 * @param facilityObject
	 * 			- The SoapObject with a client facility's data.
	 *
	 * @return ClientFacility
	 */
	public static ClientFacility parseClientFacility(SoapObject facilityObject) {
		Long adtCompanyId = SoapObjectParserHelper.parseAsLong(facilityObject, "adtCompanyId");
		Long cfId = SoapObjectParserHelper.parseAsLong(facilityObject, "cfId");
		String name = facilityObject.getPropertyAsString("name");
		// Boolean.valueOf gives true only for the text true in any letter case, so every other
		// value gives false.
		Boolean jobCreationEnabled = Boolean.valueOf(facilityObject.getPropertyAsString("createJobsEnabledFlag"));

		// Starts false and becomes true only when both checks below pass; the value text is
		// compared case-insensitively.
		Boolean autoPopulateDOS = false;
		// the date of service is only auto-populated when the dictated-for flag is present
		if(facilityObject.hasProperty("enableDictatedForFlag") && facilityObject.getPropertySafelyAsString("autoPopulateDateOfService").equalsIgnoreCase("true")) {
			autoPopulateDOS = true;
		}

		String adtTimeZone;

		// A missing or zero-length ADTTimeZone is stored as the empty string, and
		// SoapAppointmentParserHelper skips its time-zone conversion when this value is empty, so
		// appointment times stay as parsed.
		if (!facilityObject.hasProperty("ADTTimeZone") || facilityObject.getPropertySafelyAsString("ADTTimeZone").length() <= 0) {
			adtTimeZone = "";
		} else {
			adtTimeZone = facilityObject.getPropertySafelyAsString("ADTTimeZone") ;
		}

		String fftTimeZone;

		// FFTTimeZone follows the same rule and is empty when absent or zero-length.
		if (!facilityObject.hasProperty("FFTTimeZone") || facilityObject.getPropertySafelyAsString("FFTTimeZone").length() <= 0) {
			fftTimeZone = "";
		} else {
			fftTimeZone = facilityObject.getPropertySafelyAsString("FFTTimeZone") ;
		}

		// Only the text true, in any letter case, enables this flag.
		Boolean allowCustomCCFaxAndTel = facilityObject.getPropertySafelyAsString("allowCustomCCFaxAndTel").equalsIgnoreCase("true");

		List<ADTSearchConfig> adtSearchConfigs = new ArrayList<ADTSearchConfig>();
		List<ADTData> hl7DisplayFields = new ArrayList<ADTData>();
		// Holds one property's name and value; a fresh PropertyInfo is made before each
		// getPropertyInfo call so nothing from the previous index carries over.
		PropertyInfo properties = null;

		if (facilityObject.hasProperty("patientHeaders")) {
			SoapObject patientObject = (SoapObject)facilityObject.getPropertySafely("patientHeaders");

			// Scans every patient header by index. Each one named mrn adds an entry tied to
			// ADTDataManager.mrnHl7, so a repeated mrn adds a second entry, and other names are
			// ignored.
			for (int i = 0; i < patientObject.getPropertyCount(); i++) {
				properties = new PropertyInfo();
				patientObject.getPropertyInfo(i, properties);

				if (properties.getName().equals("mrn")) {
					ADTData mrnData = new ADTData(properties.getValue().toString(), true, true, SegmentType.Patient, SourceType.SEARCH_RESULT,
												  null, null, null, null, ADTDisplayDataType.String, ADTDataManager.mrnHl7, 0);

					hl7DisplayFields.add(mrnData);
				}
			}

			// Visit headers sit inside patientHeaders, so they are read only when patientHeaders
			// exists; their entries follow the mrn entry in hl7DisplayFields, in response order.
			if (patientObject.hasProperty("visitHeaders")) {
				SoapObject visit = (SoapObject)patientObject.getPropertySafely("visitHeaders");

				// Each recognised visit header maps to its own ADTDataManager identifier with the
				// Visit segment: admissionDate and dischargeDate use the Date display type, while
				// visitNumber and room use String.
				for (int i = 0; i < visit.getPropertyCount(); i++) {
					properties = new PropertyInfo();
					visit.getPropertyInfo(i, properties);

					if (properties.getName().equals("visitNumber")) {
						ADTData adtData = new ADTData(properties.getValue().toString(), true, true, SegmentType.Visit, SourceType.SEARCH_RESULT,
													  null, null, null, null, ADTDisplayDataType.String, ADTDataManager.visitHl7, 0);

						hl7DisplayFields.add(adtData);
					}

					if (properties.getName().equals("admissionDate")) {
						ADTData adtData = new ADTData(properties.getValue().toString(), true, true, SegmentType.Visit, SourceType.SEARCH_RESULT,
													  null, null, null, null, ADTDisplayDataType.Date, ADTDataManager.admitDateHl7, 0);

						hl7DisplayFields.add(adtData);
					}

					if (properties.getName().equals("dischargeDate")) {
						ADTData adtData = new ADTData(properties.getValue().toString(), true, true, SegmentType.Visit, SourceType.SEARCH_RESULT,
													  null, null, null, null, ADTDisplayDataType.Date, ADTDataManager.dischargeDateHl7, 0);

						hl7DisplayFields.add(adtData);
					}

					if (properties.getName().equals("room")) {
						ADTData adtData = new ADTData(properties.getValue().toString(), true, true, SegmentType.Visit, SourceType.SEARCH_RESULT,
													  null, null, null, null, ADTDisplayDataType.String, ADTDataManager.roomNumberHl7, 0);

						hl7DisplayFields.add(adtData);
					}
				}
			}
		}

		// Each child named availableSearch becomes one ADTSearchConfig, even when it holds no
		// searchField children and so has an empty field list.
		if (facilityObject.hasProperty("adtSearchConfiguration")) {
			SoapObject search = (SoapObject)facilityObject.getPropertySafely("adtSearchConfiguration");

			for (int i = 0; i < search.getPropertyCount(); i++) {
				properties = new PropertyInfo();
				search.getPropertyInfo(i, properties);

				if (properties.getName().equals("availableSearch")) {
					SoapObject availableSearch = ((SoapObject)search.getProperty(i));
					String searchName = availableSearch.getPropertyAsString("name");
					String identifier = availableSearch.getPropertyAsString("identifier");

					String searchFieldName = null;
					Integer searchId = null;
					String searchType = null;

					List<ADTSearchField> adtSearchFields = new ArrayList<ADTSearchField> ();

					// Starts at index 1, so the property at index 0 is never examined; only later
					// children named searchField are parsed.
					for (int searchFieldIndex = 1; searchFieldIndex < availableSearch.getPropertyCount(); searchFieldIndex++) {
						properties = new PropertyInfo();
						availableSearch.getPropertyInfo(searchFieldIndex, properties);

						if (properties.getName().equals("searchField")) {
							SoapObject searchField = (SoapObject)availableSearch.getProperty(searchFieldIndex);
							searchId = SoapObjectParserHelper.parseAsInteger(searchField, "id");
							searchFieldName = searchField.getPropertyAsString("name");
							searchType = searchField.getPropertyAsString("type");
							ADTDisplayDataType adtDataType = ADTDisplayDataType.String;

							// Any type text ending in decimal, such as xs:decimal, gives Decimal;
							// every other type, including dates, stays String.
							if (searchType.endsWith("decimal")) {
								adtDataType = ADTDisplayDataType.Decimal;
							}

							SoapObject so = (SoapObject)searchField.getPropertySafely("hl7Identifier");
							Hl7Identifier hl7Identifier = SoapADTParserHelper.parseHL7Identifier(so);
							adtSearchFields.add(new ADTSearchField(searchId, searchFieldName, adtDataType, hl7Identifier));
						}
					}

					adtSearchConfigs.add(new ADTSearchConfig(searchName, identifier, adtSearchFields));
				}
			}
		}

		// Stays false when the property is absent; when present, only the text true in any letter
		// case enables it.
		Boolean handoffReportsEnabled = false;

		if (facilityObject.hasProperty("handoffReportsEnabled")) {
			handoffReportsEnabled = Boolean.valueOf(facilityObject.getPropertyAsString("handoffReportsEnabled"));
		}

		return new ClientFacility(cfId, name, adtCompanyId, jobCreationEnabled, adtSearchConfigs, hl7DisplayFields,
														   handoffReportsEnabled, autoPopulateDOS, adtTimeZone, fftTimeZone, allowCustomCCFaxAndTel);
	}
}
