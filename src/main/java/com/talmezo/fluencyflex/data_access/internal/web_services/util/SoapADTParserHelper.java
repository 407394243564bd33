package com.talmezo.fluencyflex.data_access.internal.web_services.util;

import com.talmezo.fluencyflex.beans.ADTData;
import com.talmezo.fluencyflex.beans.ADTDisplayDataType;
import com.talmezo.fluencyflex.beans.ADTListItem;
import com.talmezo.fluencyflex.beans.HL7Physician;
import com.talmezo.fluencyflex.beans.Hl7Identifier;
import com.talmezo.fluencyflex.beans.Hl7IdentifierBase;
import com.talmezo.fluencyflex.beans.Physician;
import com.talmezo.fluencyflex.beans.SegmentType;
import com.talmezo.fluencyflex.beans.SourceType;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.ksoap2.serialization.SoapObject;

/**
 * Parsing utility for converting SoapObjects into ADTData, Hl7Identifier and
 * Hl7IdentifierBase objects.
 */
public class SoapADTParserHelper {

	/**
	 * Translates an Hl7Identifier into a SoapMessageElement which can then be
	 * translated into a SoapMessage.
	 * 
	 * @param hl7Identifier
	 *            - The Hl7Identifier.
	 * 
	 * @return A SoapMessageElement that is translated into a soapMessage.
	 */
	public static SoapMessageElement getSoapMessageForHL7Identifier(
			Hl7Identifier hl7Identifier) {

		// Flagged as having children so SoapMessageCreator nests segment, field and component
		// under this element; they are serialized in the order they are added here.
		SoapMessageElement hl7IdentifierSoapMessageElement = new SoapMessageElement(
				true, "hl7Identifier");
		hl7IdentifierSoapMessageElement.addChildElement(new SoapMessageElement(
				"segment", hl7Identifier.getSegment()));
		hl7IdentifierSoapMessageElement.addChildElement(new SoapMessageElement(
				"field", hl7Identifier.getField()));
		hl7IdentifierSoapMessageElement.addChildElement(new SoapMessageElement(
				"component", hl7Identifier.getComponent()));

		return hl7IdentifierSoapMessageElement;
	}

	/**
	 * Translates an Hl7IdentifierBase into a SoapMessageElement which can then
	 * be translated into a SoapMessage.
	 * 
	 * @param hl7Iden
	 *            - The hl7IdentifierBase that is to be translated.
	 * @return A SoapMessageElement that is translated into a soapMessage.
	 */
	public static SoapMessageElement getSoapMessageForHL7IdentifierBase(
			Hl7IdentifierBase hl7Iden) {
		// The base identifier carries only segment and field, with no component child, unlike
		// getSoapMessageForHL7Identifier.
		SoapMessageElement hl7IdentifierBaseSoapMessageElement = new SoapMessageElement(
				true, "hl7IdentifierBase");
		hl7IdentifierBaseSoapMessageElement.addChildElement(new SoapMessageElement("segment",
				hl7Iden.getSegment()));
		hl7IdentifierBaseSoapMessageElement.addChildElement(new SoapMessageElement("field",
				hl7Iden.getField()));

		return hl7IdentifierBaseSoapMessageElement;
	}

	/**
	 * Translates an Hl7Physician into a SoapMessageElement which can then be
	 * translated into a SoapMessage.
	 * 
	 * @param hl7Physician
	 *            - The Hl7Physician that is to be translated.
	 * 
	 * @return A SoapMessageElement that is translated into a soapMessage.
	 */
	public static SoapMessageElement getSoapMessageForHL7Physician(
			HL7Physician hl7Physician) {
		SoapMessageElement hl7PhysicianSoapMessageElement = new SoapMessageElement(
				true, "hl7Physician");

		// The nested identifier element is named hl7IdentifierBase, as built by
		// getSoapMessageForHL7IdentifierBase.
		hl7PhysicianSoapMessageElement
				.addChildElement(getSoapMessageForHL7IdentifierBase(hl7Physician
						.getHl7Identifier()));

		hl7PhysicianSoapMessageElement.addChildElement(new SoapMessageElement("source",
				hl7Physician.getSource()));

		// The nested physician element is named "physician" by the second argument.
		hl7PhysicianSoapMessageElement.addChildElement(SoapPhysicianParserHelper
				.getSoapMessageForPhysician(hl7Physician.getPhysician(),
						"physician"));

		return hl7PhysicianSoapMessageElement;
	}

	/**
	 * Translates an ADTData into a SoapMessageElement which can then be
	 * translated into a SoapMessage.
	 * 
	 * @param adtData
	 *            - The ADTData that is to be translated.
	 * 
	 * @return A SoapMessageElement that is translated into a soapMessage.
	 */
	public static SoapMessageElement getSoapMessageForInputADTData(ADTData adtData) {
		SoapMessageElement inputADTDataSoapMessageElement = new SoapMessageElement(true,
				"inputAdtData");

		inputADTDataSoapMessageElement.addChildElement(getSoapMessageForHL7Identifier(adtData
				.getHl7Identifier()));

		inputADTDataSoapMessageElement.addChildElement(new SoapMessageElement("value",
				adtData.getValue()));

		// The source is sent as the SourceType's toString() text; a null source throws
		// NullPointerException here.
		inputADTDataSoapMessageElement.addChildElement(new SoapMessageElement("source",
				adtData.getSource().toString()));

		return inputADTDataSoapMessageElement;
	}
	
	/**
	 * Converts an adt data soap object to an ADTData bean
	 *
	 * @param so
	 * 			- SoapObject containing the adt data
	 *
	 * @return ADTData
	 */
	public static ADTData parseADTData(SoapObject so) {
		String displayName = so.getPropertyAsString("displayName");
		// Boolean.valueOf gives true only for "true" ignoring case; null or any other text gives
		// false.
		Boolean readOnly = Boolean.valueOf(so.getPropertyAsString("readOnly"));
		Boolean mandatory = Boolean.valueOf(so.getPropertyAsString("mandatory"));

		String mergeResult = so.getPropertyAsString("mergeResult");
		Date createdDate = SoapObjectParserHelper.parseISODateStringAsDate(so, "createdDate", true);

		String value = so.getPropertyAsString("value");
		// Integer.valueOf throws NumberFormatException for null or non-integer text, and it is not
		// caught here.
		Integer ordinal = Integer.valueOf(so.getPropertyAsString("ordinal"));
		boolean highlighted = Boolean.parseBoolean(so.getPropertyAsString("highlighted"));

		String parsedValue = null;
		if (so.hasProperty("parsedValue")) {
			parsedValue = so.getPrimitivePropertyAsString("parsedValue");
		}

		// String is the default both when the element is absent and when its type name is
		// unrecognised, so an unknown type never fails the parse.
		ADTDisplayDataType displayDataType = ADTDisplayDataType.String;
		if (so.hasProperty("displayDataType")) {
			String t = so.getPrimitivePropertyAsString("displayDataType");
			// Type names are matched exactly and case-sensitively, unlike the source matching
			// below.
			if (t.equals("xs:string")) {
				displayDataType = ADTDisplayDataType.String;
			} else if (t.equals("xs:date")) {
				displayDataType = ADTDisplayDataType.Date;
			} else if (t.equals("xs:dateTime")) {
				displayDataType = ADTDisplayDataType.DateTime;
			} else if (t.equals("xs:decimal")) {
				displayDataType = ADTDisplayDataType.Decimal;
			}
		}

		// SEARCH_RESULT is the default when source is absent or matches none of the names; the
		// comparison ignores case.
		SourceType source = SourceType.SEARCH_RESULT;
		if (so.hasProperty("source")) {
			String s = so.getPrimitivePropertyAsString("source");
			if (s.equalsIgnoreCase(SourceType.WEB_CORRECT.toString())) {
				source = SourceType.WEB_CORRECT;
			} else if (s.equalsIgnoreCase(SourceType.COMPUTED.toString())) {
				source = SourceType.COMPUTED;
			} else if (s.equalsIgnoreCase(SourceType.JOB_CREATION.toString())) {
				source = SourceType.JOB_CREATION;
			} else if (s.equalsIgnoreCase(SourceType.MEDICAL_TRANSCRIPTIONIST.toString())) {
				source = SourceType.MEDICAL_TRANSCRIPTIONIST;
			}
		}

		// valueSet is never null: it stays empty when the element is absent or has no children.
		List<ADTListItem> valueSet = new ArrayList<ADTListItem>();
		if (so.hasProperty("valueSet")) {
			SoapObject vs = (SoapObject)so.getPropertySafely("valueSet");

			if (vs.getPropertyCount() > 0) {
				for (int i = 0; i < vs.getPropertyCount(); i++) {
					SoapObject o = (SoapObject)vs.getProperty(i);
					// Each child is cast to SoapObject, so a non-object child throws
					// ClassCastException.
					valueSet.add(new ADTListItem(o.getPropertySafelyAsString("code"), o.getPropertySafelyAsString("name")));
				}
			}
		}

		// Unlike the optional fields above, hl7Identifier is read without a presence check.
		Hl7Identifier hl7Id = parseHL7Identifier((SoapObject)so.getPropertySafely("hl7Identifier"));

		// The segment is always Patient, whatever segment the identifier names.
		return new ADTData(displayName, readOnly, mandatory, SegmentType.Patient, source, mergeResult,
						   createdDate, value, valueSet, parsedValue, displayDataType, hl7Id, ordinal, highlighted);
	}

	/**
	 * Converts hl7 identifier soap object to Hl7Identifier bean.
	 *
	 * @param so
	 * 			- The soap object
	 *
	 * @return Hl7Identifier
	 */
	public static Hl7Identifier parseHL7Identifier(SoapObject so) {
		String segment = so.getPrimitivePropertyAsString("segment");
		// field and component must be integer text, or NumberFormatException reaches callers such
		// as parseADTData and parseClientFacility.
		Integer field = Integer.valueOf(so.getPrimitivePropertyAsString("field"));
		Integer component = Integer.valueOf(so.getPrimitivePropertyAsString("component"));

		return new Hl7Identifier(segment, field, component);
	}

	/**
	 * Converts an hl7 physician soap object to an HL7Physician bean.
	 *
	 * @param so
	 * 			- The soap object
	 *
	 * @return HL7Physician
	 */
	public static HL7Physician parseHL7Physician(SoapObject so) {
		String displayName = so.getPropertyAsString("displayName");
		Boolean readOnly = Boolean.valueOf(so.getPropertyAsString("readOnly"));
		Boolean mandatory = Boolean.valueOf(so.getPropertyAsString("mandatory"));
		String mergeResult = so.getPropertyAsString("mergeResult");
		Date createdDate = SoapObjectParserHelper.parseISODateStringAsDate(so, "createdDate", true);

		// Only segment and field are read, giving a base identifier with no component.
		SoapObject baseSO = (SoapObject)so.getPropertySafely("hl7IdentifierBase");
		String segment = baseSO.getPrimitivePropertyAsString("segment");
		Integer field = Integer.valueOf(baseSO.getPrimitivePropertyAsString("field"));

		// physician stays null when the element is absent.
		Physician physician = null;
		if (so.hasProperty("physician")) {
			physician = SoapPhysicianParserHelper.parsePhysician((SoapObject)so.getPropertySafely("physician"));
		}

		Integer ordinal = Integer.valueOf(so.getPropertyAsString("ordinal"));

		Hl7IdentifierBase hl7Id = new Hl7IdentifierBase(segment, field);

		// Segment and source are fixed values here, not read from the response.
		return new HL7Physician(displayName, readOnly, mandatory, SegmentType.Patient, SourceType.SEARCH_RESULT,
								mergeResult, createdDate, hl7Id, physician, ordinal);
	}
}
