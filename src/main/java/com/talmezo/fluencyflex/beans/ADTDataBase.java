/*
 * Holds the metadata shared by ADT field types: display name, read-only and mandatory flags,
 * segment and source types, merge result, creation date and an ordinal. Subclasses fill it through
 * the protected eight-argument constructor and read it through the getters or the protected
 * fields; with no setters, values change only through subclass code.
 */
package com.talmezo.fluencyflex.beans;

import java.io.Serializable;
import java.util.Date;

/**
 * This class stores all the basic contents of ADT metadata.
 *
 */
public abstract class ADTDataBase implements Serializable {
   /**
    * Starts at 0, but the full constructor overwrites it with whatever is passed, including null.
    */
   private Integer ordinal = 0;

    protected String displayName;
    protected Boolean readOnly;
    protected Boolean mandatory;
    protected SegmentType segmentType;
    protected SourceType source;
    protected String mergeResult;
    protected Date createdDate;



    protected ADTDataBase(String displayName, Boolean readOnly, Boolean mandatory, SegmentType segmentType,
                          SourceType source, String mergeResult, Date createdDate, Integer ordinal) {
        this.displayName = displayName;
        this.readOnly = readOnly;
        this.mandatory = mandatory;
        this.segmentType = segmentType;
        this.source = source;
        this.mergeResult = mergeResult;
        this.createdDate = createdDate;
        this.ordinal = ordinal;
    }

    /**
     * Leaves every field null except ordinal, which keeps 0; ADTData's private no-argument
     * constructor reaches this one implicitly.
     */
    protected ADTDataBase() {
    }

    public Date getCreatedDate() {
        return createdDate;
    }

    public String getDisplayName() {
        return displayName;
    }

    public Boolean getMandatory() {
        return mandatory;
    }

    public String getMergeResult() {
        return mergeResult;
    }

    public Integer getOrdinal() {
        return ordinal;
    }

    public Boolean getReadOnly() {
        return readOnly;
    }

    public SegmentType getSegmentType() {
        return segmentType;
    }

    public SourceType getSource() {
        return source;
    }

    @Override
    public String toString() {
        // The ordinal is not part of this text.
        return "ADTDataBase{" +
                "displayName='" + displayName + '\'' +
                ", readOnly=" + readOnly +
                ", mandatory=" + mandatory +
                ", segmentType=" + segmentType +
                ", source=" + source +
                ", mergeResult='" + mergeResult + '\'' +
                ", createdDate=" + createdDate +
                '}';
    }

}
