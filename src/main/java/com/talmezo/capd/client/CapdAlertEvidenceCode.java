package com.talmezo.capd.client;

import java.util.Objects;

/**
 * Stores a Evidence Code associated with a CapdAlert
 *
 */
public class CapdAlertEvidenceCode {

    /**
     * All fields are final, so an evidence code never changes after construction.
     */
    private final String system;
    private final String code;
    private final String description;

    /**
     * Constructor for a CAPD Alert Evidence Code
     * @param system system this evidence code belongs to
     * @param code the evidence code
     * @param description specific description of this evidence code
     */
    public CapdAlertEvidenceCode(String system, String code, String description) {
        this.system = system;
        this.code = code;
        this.description = description;
    }

    /**
     * Two codes are equal when system, code and description all match, nulls included. An exact
     * class match is required, so subclasses never compare equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || CapdAlertEvidenceCode.class != o.getClass()) return false;
        CapdAlertEvidenceCode that = (CapdAlertEvidenceCode) o;
        return Objects.equals(getSystem(), that.getSystem()) &&
                Objects.equals(getCode(), that.getCode()) &&
                Objects.equals(getDescription(), that.getDescription());
    }

    public String getCode() {
        return code;
    }

    public String getDescription() {
        return description;
    }

    public String getSystem() {
        return system;
    }

    /**
     * Uses the same three fields as equals, keeping hashed collections consistent.
     */
    @Override
    public int hashCode() {
        return Objects.hash(getSystem(), getCode(), getDescription());
    }

    @Override
    public String toString() {
        return "CapdAlertEvidenceCode{" +
                "system='" + system + '\'' +
                ", code='" + code + '\'' +
                ", description='" + description + '\'' +
                '}';
    }
}
