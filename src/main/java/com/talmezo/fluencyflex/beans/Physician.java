/*
 * Holds a physician's identity, contact, address and role data as a serializable value that is
 * built through one of several constructors and then read only through getters. Equality rests on
 * userId when it is set, and otherwise on a case-insensitive match of first and last names. The
 * display getters build a name either from an explicit display-with-credentials string or from the
 * last and first names. Address, specialty and capacity getters turn missing values into empty
 * strings so callers can concatenate them directly, and toString routes contact and name fields
 * through PHITruncater.
 */
package com.talmezo.fluencyflex.beans;

import com.talmezo.fluencyflex.logging.PHITruncater;

import java.io.Serializable;
import java.util.Date;

public class Physician implements Serializable {

    /**
     * This is the primary identity. When it is non-empty it alone decides equals, and hashCode
     * hashes it directly, so it must be non-null before the object is hashed.
     */
    private String userId;
    private String accessCode;
    private String addressLine1;
    private String addressLine2;
    private String addressLine3;
    private String addressLine4;
    private String clientUserCode;
    private String country;
    private String credentials;
    /**
     * When non-empty it overrides every computed name, because both getDisplayName and
     * getDisplayNameWithCredentials return it unchanged.
     */
    private String displayNameWithCredentials;
    private String email;
    private Boolean externalESignFlag;
    private String fax;
    private String telephone;
    private String firstName;
    private String lastName;
    private String middleInitial;
    private String mnemonic;
    private String postalCode;
    private String capacity;
    private String prefix;
    private Boolean residentFlag;
    private String spelling;
    private String suffix;
    private String specialty;
    /**
     * These four Boolean flags default to false here, but the constructors copy their arguments in
     * verbatim. A caller that passes null leaves the flag null, and unboxing it would then throw.
     */
    private Boolean isPatient = false;
    private String capacityDescription;
    private Boolean isCustom = false;

    private Boolean auto = false;
    private Boolean isAddressee = false;

    public Date getSignatureTimestamp() {
        return signatureTimestamp;
    }

    /**
     * Only the thirty-argument constructor sets this; every other construction path leaves it
     * null.
     */
    private Date signatureTimestamp = null;

    @Override
    public boolean equals(Object obj)
    {
        if (this == obj)
        {
            return true;
        }
        else if (obj == null || getClass() != obj.getClass())
        {
            return false;
        }
        else
        {
            Physician other = (Physician)obj;

            // With no userId on either object, two physicians match when first and last names agree
            // ignoring case.
            if (userId == null || userId.length() == 0)
            {
                // If userId is empty or null and a name is missing, equality falls back to
                // comparing userId itself. Two empty-string ids therefore match, while a null id
                // never matches anything.
                if (firstName == null || lastName == null)
                {
                    return userId != null && userId.equals(other.userId);
                }
                else if ((other.userId == null || other.userId.length() == 0) && firstName.equalsIgnoreCase(other.firstName) && lastName.equalsIgnoreCase(other.lastName))
                {
                    return true;
                }
            }
            else
            {
                // A set userId makes names irrelevant: "u1" equals "u1" even when the names
                // differ, and "u1" never equals an object whose userId is empty.
                return userId.equals(other.userId);
            }

            // This is reached when this userId is empty and both names are present, but the other
            // object has a userId or a different name. For example, Lee/Kim against LEE/KIM gives
            // false when other.userId is "u7".
            return false;
        }
    }

    public String getUserId() {
        return userId;
    }

    public String getAccessCode() {
        return accessCode;
    }

    /**
     * Null and empty both become "", so the four address lines can be joined without null checks.
     */
    public String getAddressLine1() {
        return (addressLine1 != null) && (addressLine1.length() != 0) ? addressLine1 : "";
    }

    public String getAddressLine2() {
        return (addressLine2 != null) && (addressLine2.length() != 0) ? addressLine2 : "";
    }

    public String getAddressLine3() {
        return (addressLine3 != null) && (addressLine3.length() != 0) ? addressLine3 : "";
    }

    public String getAddressLine4() {
        return (addressLine4 != null) && (addressLine4.length() != 0) ? addressLine4 : "";
    }

    public String getClientUserCode() {
        return clientUserCode;
    }

    public String getCountry() {
        return country;
    }

    public String getCredentials() {
        return credentials;
    }

    /**
     * Without the override, names are joined last then first with a single space and no comma:
     * lastName "Smith" and firstName "Ann" give "Smith Ann". Either name alone is returned as is,
     * and neither name gives "".
     */
    public String getDisplayName() {
        String result = "";
        if (displayNameWithCredentials != null && displayNameWithCredentials.length() > 0) {
            result = displayNameWithCredentials;
        } else {
            if (lastName != null && lastName.length() > 0) {
                result = lastName;
            }
            if (firstName != null && firstName.length() > 0) {
                if (result.length() > 0) {
                    result += " ";
                    result += firstName;
                } else {
                    result = firstName;
                }
            }
        }
        return result;
    }

    /**
     * getDisplayName already returns the override when one is present, so credentials are only
     * ever added to the computed name. "Smith Ann" with credentials "MD" yields "Smith Ann MD",
     * and an override is never suffixed.
     */
    public String getDisplayNameWithCredentials() {
        String result = "";
        if (displayNameWithCredentials != null && displayNameWithCredentials.length() > 0) {
            result = displayNameWithCredentials;
        } else {
            result = getDisplayName();
            if (getCredentials() != null && getCredentials().length() > 0) {
                result += " ";
                result += getCredentials();
            }
        }
        return result;
    }

    public String getEmail()
    {
        return email;
    }

    public Boolean getExternalESignFlag()
    {
        return externalESignFlag;
    }

    public String getFax()
    {
        return fax;
    }

    public String getFirstName()
    {
        return firstName;
    }

    public String getLastName()
    {
        return lastName;
    }

    public String getMiddleInitial()
    {
        return middleInitial;
    }

    public String getMnemonic()
    {
        return mnemonic;
    }

    public String getPostalCode()
    {
        return postalCode;
    }

    public String getPrefix()
    {
        return prefix;
    }

    public Boolean getResidentFlag()
    {
        return residentFlag;
    }

    public String getSpelling()
    {
        return spelling;
    }

    public String getSuffix()
    {
        return suffix;
    }

    /**
     * Unlike most text getters here, specialty becomes "" when it is either null or empty.
     */
    public String getSpecialty()
    {
        return (specialty != null) && (specialty.length() != 0) ? specialty : "";
    }

    public String getTelephone()
    {
        return telephone;
    }

    @Override
    public int hashCode()
    {
        return userId.hashCode();
    }

    @Override
    public String toString()
    {
        // Identifiers, codes, flags and specialty are printed as-is, while address, contact, name,
        // prefix, suffix and spelling values pass through PHITruncater. Telephone,
        // displayNameWithCredentials, the capacity fields, isPatient, isCustom and
        // signatureTimestamp are not printed.
        return "Physician{" + "userId='" + userId + '\'' + ", accessCode='" + accessCode + '\'' + ", addressLine1='" + PHITruncater.truncateStringInReleaseMode(addressLine1, 0, 0) + '\'' + ", addressLine2='" + PHITruncater.truncateStringInReleaseMode(addressLine2, 0, 0) + '\'' + ", addressLine3='" + PHITruncater.truncateStringInReleaseMode(addressLine3, 0, 0) + '\'' + ", addressLine4='" + PHITruncater.truncateStringInReleaseMode(addressLine4, 0, 0) + '\'' + ", clientUserCode='" + clientUserCode + '\'' + ", country='" + country + '\'' + ", credentials='" + credentials + '\'' + ", email='" + PHITruncater.truncateStringInReleaseMode(email, 0, 0) + '\'' + ", externalESignFlag=" + externalESignFlag + ", fax='" + PHITruncater.truncateStringInReleaseMode(fax, 0, 0) + '\'' + ", firstName='" + PHITruncater.truncateStringInReleaseMode(firstName, 2, 0) + '\'' + ", lastName='" + PHITruncater.truncateStringInReleaseMode(lastName, 2, 0) + '\'' + ", middleInitial='" + PHITruncater.truncateStringInReleaseMode(middleInitial, 2, 0) + '\'' + ", mnemonic='" + mnemonic + '\'' + ", postalCode='" + PHITruncater.truncateStringInReleaseMode(postalCode, 0, 0) + '\'' + ", prefix='" + PHITruncater.truncateStringInReleaseMode(prefix, 0, 0) + '\'' + ", residentFlag=" + residentFlag + ", spelling='" + PHITruncater.truncateStringInReleaseMode(spelling, 2, 0) + '\'' + ", suffix='" + PHITruncater.truncateStringInReleaseMode(suffix, 0, 0) + '\'' + ", specialty='" + specialty + '\'' + ", auto='" + auto + '\'' + ", isAddressee='" + isAddressee + '\'' + '}';
    }

    /**
     * Constructor with no validation
     */
    private Physician() {}

    /**
     * Builds a physician known only by id; the names stay null, so getDisplayName returns "".
     */
    public Physician(String userId)
    {
        this.userId = userId;
    }

    /**
     * Pairs an id with a ready-made display string, which then serves both display getters.
     */
    public Physician(String userId, String displayNameWithCredentials)
    {
        this.userId = userId;
        this.displayNameWithCredentials = displayNameWithCredentials;
    }

    /**
     * isPatient and isAddressee take the arguments directly, replacing the false defaults even
     * when given null; auto and isCustom keep false.
     */
    public Physician(String userId, String firstName, String lastName, Boolean isPatient, Boolean isAddressee) {
        this.userId = userId;
        this.firstName = firstName;
        this.lastName = lastName;
        this.isPatient = isPatient;
        this.isAddressee = isAddressee;
    }

    /**
     * Sets every descriptive field except auto, isAddressee, signatureTimestamp and
     * displayNameWithCredentials; auto and isAddressee keep their false defaults.
     */
    public Physician(String userId, String accessCode, String addressLine1, String addressLine2, String addressLine3, String addressLine4, String clientUserCode, String country, String credentials, String email, Boolean externalESignFlag, String fax, String telephone, String firstName, String lastName, String middleInitial, String mnemonic, String postalCode, String prefix, Boolean residentFlag, String spelling, String suffix, String specialty, Boolean isPatient, String capacity, String capacityDescription, Boolean isCustom)
    {
        this.userId = userId;
        this.accessCode = accessCode;
        this.addressLine1 = addressLine1;
        this.addressLine2 = addressLine2;
        this.addressLine3 = addressLine3;
        this.addressLine4 = addressLine4;
        this.clientUserCode = clientUserCode;
        this.country = country;
        this.credentials = credentials;
        this.email = email;
        this.externalESignFlag = externalESignFlag;
        this.fax = fax;
        this.telephone = telephone;
        this.firstName = firstName;
        this.lastName = lastName;
        this.middleInitial = middleInitial;
        this.mnemonic = mnemonic;
        this.postalCode = postalCode;
        this.prefix = prefix;
        this.residentFlag = residentFlag;
        this.spelling = spelling;
        this.suffix = suffix;
        this.specialty = specialty;
        this.isPatient = isPatient;
        this.capacity = capacity;
        this.capacityDescription = capacityDescription;
        this.isCustom = isCustom;
    }

    public Physician(String userId, String accessCode, String addressLine1, String addressLine2, String addressLine3, String addressLine4, String clientUserCode, String country, String credentials, String email, Boolean externalESignFlag, String fax, String telephone, String firstName, String lastName, String middleInitial, String mnemonic, String postalCode, String prefix, Boolean residentFlag, String spelling, String suffix, String specialty, Boolean auto, Boolean isAddressee, Date signatureTimestamp, Boolean isPatient, String capacity, String capacityDescription, Boolean isCustom)
    {
        // Delegates the shared fields first, then fills in the three fields that the shorter
        // constructor does not take.
        this(userId, accessCode, addressLine1, addressLine2, addressLine3, addressLine4, clientUserCode, country, credentials, email, externalESignFlag, fax, telephone, firstName, lastName, middleInitial, mnemonic, postalCode, prefix, residentFlag, spelling, suffix, specialty, isPatient, capacity, capacityDescription, isCustom);
        this.auto = auto;
        this.isAddressee = isAddressee;
        this.signatureTimestamp = signatureTimestamp;
        this.externalESignFlag = externalESignFlag;
        this.residentFlag = residentFlag;
    }

    /**
     * Only null is mapped to ""; an empty capacity is returned as is, and capacityDescription
     * works the same way.
     */
    public String getCapacity() {
        return capacity != null ? capacity : "";
    }

    public String getCapacityDescription() {
        return capacityDescription != null ? capacityDescription : "";
    }

    public Boolean getIsPatient() {
        return isPatient;
    }

    public Boolean getIsCustom() {
        return isCustom;
    }

    public Boolean getAuto() {
        return auto;
    }

    public Boolean getIsAddressee() {
        return isAddressee;
    }
}
