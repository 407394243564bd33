/*
 * Converts Physician objects to and from SOAP. getSoapMessageForPhysician builds an outgoing
 * SoapMessageElement with the name the caller gives, adding the general fields and, when
 * isForVisit is set, the visit-only fields; the two-argument overload passes false. parsePhysician
 * reads an incoming SoapObject back into a Physician and fills in defaults for the optional visit
 * fields when they are absent. Both directions use the same element names, with capacityCode
 * carrying the capacity and isAddressee carrying the addressee flag.
 */
package com.talmezo.fluencyflex.data_access.internal.web_services.util;

import com.talmezo.fluencyflex.beans.Physician;

import org.kobjects.isodate.IsoDate;

import java.util.Date;

import org.ksoap2.serialization.SoapObject;

public class SoapPhysicianParserHelper {
    /**
     * Build a SOAP message element from a Physician object
     */
    public static SoapMessageElement getSoapMessageForPhysician(Physician physician, boolean isForVisit, String propertyName) {
        SoapMessageElement physicianProperty = new SoapMessageElement(true, propertyName);
        physicianProperty.addStringChildElementIfNotEmpty("accessCode", physician.getAccessCode());
        physicianProperty.addStringChildElementIfNotEmpty("addressLine1", physician.getAddressLine1());
        physicianProperty.addStringChildElementIfNotEmpty("addressLine2", physician.getAddressLine2());
        physicianProperty.addStringChildElementIfNotEmpty("addressLine3", physician.getAddressLine3());
        physicianProperty.addStringChildElementIfNotEmpty("addressLine4", physician.getAddressLine4());
        physicianProperty.addStringChildElementIfNotEmpty("clientUserCode", physician.getClientUserCode());
        physicianProperty.addStringChildElementIfNotEmpty("country", physician.getCountry());
        physicianProperty.addStringChildElementIfNotEmpty("credentials", physician.getCredentials());
        physicianProperty.addStringChildElementIfNotEmpty("email", physician.getEmail());
        // This flag, like residentFlag below, is added through addChildElement with whatever value
        // it has, unlike the string fields around it.
        physicianProperty.addChildElement(new SoapMessageElement("externalESignFlag", physician.getExternalESignFlag()));
        physicianProperty.addStringChildElementIfNotEmpty("fax", physician.getFax());
        physicianProperty.addStringChildElementIfNotEmpty("firstName", physician.getFirstName());
        physicianProperty.addStringChildElementIfNotEmpty("lastName", physician.getLastName());
        physicianProperty.addStringChildElementIfNotEmpty("middleInitial", physician.getMiddleInitial());
        physicianProperty.addStringChildElementIfNotEmpty("mnemonic", physician.getMnemonic());
        physicianProperty.addStringChildElementIfNotEmpty("postalCode", physician.getPostalCode());
        physicianProperty.addStringChildElementIfNotEmpty("prefix", physician.getPrefix());
        physicianProperty.addChildElement(new SoapMessageElement("residentFlag", physician.getResidentFlag()));
        physicianProperty.addStringChildElementIfNotEmpty("spelling", physician.getSpelling());
        physicianProperty.addStringChildElementIfNotEmpty("suffix", physician.getSuffix());
        physicianProperty.addStringChildElementIfNotEmpty("specialty", physician.getSpecialty());

        // userId is passed on only when it is non-null and non-empty. No telephone element is
        // written here, although parsePhysician reads one.
        if(physician.getUserId() != null && physician.getUserId().length() > 0) {
            physicianProperty.addStringChildElementIfNotEmpty("userId", physician.getUserId());
        }

        if (isForVisit) {
            // auto, isAddressee and isPatient are sent only when true, so a false flag is left out
            // rather than sent as false.
            if (physician.getAuto())
            {
                physicianProperty.addChildElement(new SoapMessageElement("auto", physician.getAuto()));
            }
            if (physician.getIsAddressee())
            {
                physicianProperty.addChildElement(new SoapMessageElement("isAddressee", physician.getIsAddressee()));
            }

            if (physician.getIsPatient())
            {
                physicianProperty.addChildElement(new SoapMessageElement("isPatient", physician.getIsPatient()));
            }

            // The capacity goes out as capacityCode, the name parsePhysician reads it back from.
            // Both capacity strings are sent only when non-empty.
            if (physician.getCapacity() != null && !physician.getCapacity().isEmpty()) {
                physicianProperty.addChildElement(new SoapMessageElement("capacityCode", physician.getCapacity()));
            }

            if (physician.getCapacityDescription() != null && !physician.getCapacityDescription().isEmpty()) {
                physicianProperty.addChildElement(new SoapMessageElement("capacityDescription", physician.getCapacityDescription()));
            }
        }

        return physicianProperty;
    }

    public static Physician parsePhysician(SoapObject physicianSoapObject) {
        String userId = physicianSoapObject.getPropertyAsString("userId");
        String accessCode = physicianSoapObject.getPropertyAsString("accessCode");
        String addressLine1 = physicianSoapObject.getPropertyAsString("addressLine1");
        String addressLine2 = physicianSoapObject.getPropertyAsString("addressLine2");
        String addressLine3 = physicianSoapObject.getPropertyAsString("addressLine3");
        String addressLine4 = physicianSoapObject.getPropertyAsString("addressLine4");
        String clientUserCode = physicianSoapObject.getPropertyAsString("clientUserCode");
        String country = physicianSoapObject.getPropertyAsString("country");
        String credentials = physicianSoapObject.getPropertyAsString("credentials");
        String email = physicianSoapObject.getPropertyAsString("email");
        // Boolean.valueOf is true only for "true" in any case, so "1", "yes" or a null string all
        // give false.
        Boolean externalESignFlag = Boolean.valueOf(physicianSoapObject.getPropertyAsString("externalESignFlag"));
        String fax = physicianSoapObject.getPropertyAsString("fax");
        String telephone = physicianSoapObject.getPropertyAsString("telephone");
        String firstName = physicianSoapObject.getPropertyAsString("firstName");
        String lastName = physicianSoapObject.getPropertyAsString("lastName");
        String middleInitial = physicianSoapObject.getPropertyAsString("middleInitial");
        String mnemonic = physicianSoapObject.getPropertyAsString("mnemonic");
        String postalCode = physicianSoapObject.getPropertyAsString("postalCode");
        String prefix = physicianSoapObject.getPropertyAsString("prefix");
        Boolean residentFlag = Boolean.valueOf(physicianSoapObject.getPropertyAsString("residentFlag"));
        String spelling = physicianSoapObject.getPropertyAsString("spelling");
        String suffix = physicianSoapObject.getPropertyAsString("suffix");
        String specialty = physicianSoapObject.getPropertyAsString("specialty");
        Boolean auto = Boolean.valueOf(physicianSoapObject.getPropertyAsString("auto"));
        Boolean addressee = Boolean.valueOf(physicianSoapObject.getPropertyAsString("isAddressee"));
        Date signatureTimestamp = null;
        // Read as full date and time. A malformed value is not caught here and propagates to the
        // caller.
        if(physicianSoapObject.hasProperty("signatureTimestamp")) {
            signatureTimestamp = IsoDate.stringToDate(physicianSoapObject.getPropertyAsString("signatureTimestamp"), IsoDate.DATE_TIME);
        }
        // isPatient, capacity and capacityDesc default to false, "" and "" when their elements are
        // absent, matching the builder, which leaves out a false isPatient and empty capacity
        // strings.
        Boolean isPatient = false;
        if (physicianSoapObject.hasProperty("isPatient")) {
            isPatient = Boolean.valueOf(physicianSoapObject.getPropertyAsString("isPatient"));
        }
        String capacity = "";
        if (physicianSoapObject.hasProperty("capacityCode")) {
            capacity = physicianSoapObject.getPropertyAsString("capacityCode");
        }
        String capacityDesc = "";
        if (physicianSoapObject.hasProperty("capacityDescription")) {
            capacityDesc = physicianSoapObject.getPropertyAsString("capacityDescription");
        }

        // The arguments are positional, so their order must match the Physician constructor
        // exactly; the final false is passed as a constant.
        Physician physician = new Physician(userId, accessCode, addressLine1, addressLine2, addressLine3, addressLine4,
                clientUserCode, country, credentials, email, externalESignFlag, fax,
                telephone, firstName, lastName, middleInitial, mnemonic, postalCode,
                prefix, residentFlag, spelling, suffix, specialty, auto, addressee,
                signatureTimestamp, isPatient, capacity, capacityDesc, false);
        return  physician;
    }

    /**
     * Build a SOAP message element from a Physician object, without the visit-only fields
     */
    public static SoapMessageElement getSoapMessageForPhysician(Physician physician, String propertyName) {
        return getSoapMessageForPhysician(physician, false, propertyName);
    }
}
