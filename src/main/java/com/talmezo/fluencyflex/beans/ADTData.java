/*
 * Holds one ADT field with its raw value, a parsed form, a display type, an optional list of
 * choice items and a highlight flag, on top of the shared metadata kept by ADTDataBase. Identity
 * rests only on the Hl7Identifier: equals and hashCode both delegate to it, so two instances with
 * different values but the same identifier are equal, and a null identifier makes either method
 * throw. The two longer constructors chain to the twelve-argument one, which hands the shared
 * metadata to the superclass, and then add the list and, in the longest, the highlight flag.
 */
package com.talmezo.fluencyflex.beans;

import com.talmezo.fluencyflex.logging.PHITruncater;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

public class ADTData extends ADTDataBase implements Serializable {

    /**
     * Starts false; only the fourteen-argument constructor overwrites it, and being a boxed
     * Boolean it can then hold null.
     */
    private Boolean isHighlighted = false;


    private String value;

    private String parsedValue;

    private ADTDisplayDataType displayDataType;

    private Hl7Identifier hl7Identifier;

    /**
     * Stays null when the twelve-argument constructor is used; the longer constructors store the
     * list reference as given, with no copy.
     */
    private List<ADTListItem> values;

    /**
     * Leaves every field at its default, including a null hl7Identifier, and implicitly uses the
     * protected no-argument constructor of ADTDataBase.
     */
    private ADTData() {
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        // Requires the exact class rather than instanceof, so an instance of a subclass never
        // equals an ADTData.
        if (obj == null || ADTData.class != obj.getClass()) {
            return false;
        }

        ADTData adtData = (ADTData) obj;
        return hl7Identifier.equals(adtData.hl7Identifier);
    }

    public ADTDisplayDataType getDisplayDataType() {
        return displayDataType;
    }

    public Boolean getHighlighted() {
        return isHighlighted;
    }

    public Hl7Identifier getHl7Identifier() {
        return hl7Identifier;
    }

    public String getParsedValue() {
        return parsedValue;
    }

    public String getValue() {
        return value;
    }

    public List<ADTListItem> getValues() {
        return values;
    }

    @Override
    public int hashCode() {
        return hl7Identifier.hashCode();
    }

    @Override
    public String toString() {
        // Only value and parsedValue go through PHITruncater here; the list prints through
        // ADTListItem.toString, which truncates its own fields.
        return "ADTData{" +
                super.toString() +
                "value='" + PHITruncater.truncateStringInReleaseMode(value, 2, 0) + '\'' +
                ", parsedValue='" + PHITruncater.truncateStringInReleaseMode(parsedValue, 2, 0) + '\'' +
                ", displayDataType=" + displayDataType +
                ", hl7Identifier=" + hl7Identifier +
                ",values='" + values +
                '}';
    }

    public ADTData(String displayName, Boolean readOnly, Boolean mandatory, SegmentType segmentType, SourceType source,
                   String mergeResult, Date createdDate, String value,String parsedValue,
                   ADTDisplayDataType displayDataType, Hl7Identifier hl7Identifier,Integer ordinal) {
        super(displayName, readOnly, mandatory, segmentType, source, mergeResult, createdDate,ordinal);

        this.value = value;
        this.parsedValue = parsedValue;
        this.displayDataType = displayDataType;
        this.hl7Identifier = hl7Identifier;
    }

    public ADTData(String displayName, Boolean readOnly, Boolean mandatory, SegmentType segmentType, SourceType source, String mergeResult, Date createdDate, String value,List<ADTListItem> values, String parsedValue, ADTDisplayDataType displayDataType, Hl7Identifier hl7Identifier,Integer ordinal) {
        this(displayName, readOnly, mandatory, segmentType, source, mergeResult, createdDate, value,parsedValue, displayDataType, hl7Identifier,ordinal);
        this.values = values;
    }

    public ADTData(String displayName, Boolean readOnly, Boolean mandatory, SegmentType segmentType, SourceType source, String mergeResult, Date createdDate, String value,List<ADTListItem> values, String parsedValue, ADTDisplayDataType displayDataType, Hl7Identifier hl7Identifier,Integer ordinal, Boolean isHighlighted) {
        this(displayName, readOnly, mandatory, segmentType, source, mergeResult, createdDate, value,parsedValue, displayDataType, hl7Identifier,ordinal);
        this.values = values;
        this.isHighlighted = isHighlighted;
    }
}
