/*
 * Represents a worktype whose identity is its worktypeId: equals and hashCode use only that field.
 * The public constructor takes every field and copies the two lists into unmodifiable lists.
 * copyUsingConstructor builds a new instance by feeding the current fields back through that
 * constructor. Getters fill gaps with fixed defaults (-1 for the default standard id, 0 for
 * addressee limits) or wrap the nullable lists in Guava Optional. getDisplayName formats name and
 * number according to a WorktypeDisplayOption.
 */
package com.talmezo.fluencyflex.beans;

import com.google.common.base.Optional;
import com.talmezo.fluencyflex.util.CopyConstructable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The {@code Worktype} class represents a worktype for a given patient encounter.
 */
public class Worktype implements Serializable, CopyConstructable<Worktype> {

    private Long worktypeId;
    private String worktypeName;
    private Long worktypeNumber;
    private String mmodalId;
    private Long dataSetId;

    /**
     * This initial false, like the one on enableAddressee, applies only to instances made by the
     * private constructor; the public constructor overwrites both with its arguments, which may be
     * null.
     */
    private Boolean mAutopopulatedDOS = false;
    private Boolean enableDictatedForFlag;
    private List<ADTData> adtDataItems;
    private List<DocumentHeading> headings;
    private Long defaultStandardId;
    private Long minAddressees;
    private Long maxAddressees;
    private Boolean allowPatientAsRecepient;
    private Boolean enableAddressee = false;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;

        if (o != null) {
            Class c = o.getClass();

            // Exact class match, so subclass instances never compare equal.
            if (Worktype.class == c) {
                Worktype other = (Worktype) o;
                // Throws NullPointerException when this worktypeId is null; a null id on the other
                // object gives false.
                return worktypeId.equals(other.worktypeId);
            }
        }
        return false;
    }

    public Optional<List<ADTData>> getAdtDataItems() {
        // Absent when no list was given at construction. When present, it is the constructor's
        // unmodifiable copy, so callers cannot add or remove items through it.
        return Optional.fromNullable(adtDataItems);
    }

    public Boolean getAllowPatientAsRecepient() {
        return allowPatientAsRecepient;
    }

    public Boolean getAutopopulatedDOS() {
        return mAutopopulatedDOS;
    }

    public Long getDataSetId() {
        return dataSetId;
    }

    public Long getDefaultStandardId() {
        // A missing id reads as -1, the same value WorktypeDeficiency passes explicitly.
        return defaultStandardId == null ? Long.valueOf(-1L) : defaultStandardId;
    }

    public String getDisplayName(final WorktypeDisplayOption option) {
        String displayName;

        // The option must not be null, since a switch on a null enum throws NullPointerException.
        // For name "Consult" and number 12, NameThenNumber gives "Consult - 12", NumberThenName
        // gives "12 - Consult", and NameOnly gives "Consult"; a null name or number is printed as
        // the text null.
        switch (option) {
            case NameThenNumber:
                displayName = getWorktypeName() + " - " + getWorktypeNumber();
                break;
            case NumberThenName:
                displayName = getWorktypeNumber() + " - " + getWorktypeName();
                break;
            case NameOnly:
            //fall through
            default:
                displayName = getWorktypeName();
                break;
        }

        return displayName;
    }

    public Boolean getEnableAddressee() {
        return enableAddressee;
    }

    public Boolean getEnableDictatedForFlag() {
        return enableDictatedForFlag;
    }

    public Optional<List<DocumentHeading>> getHeadings() {
        return Optional.fromNullable(headings);
    }

    public Long getMaxAddressees() {
        // A null limit reads as 0, here and in getMinAddressees, so callers never see null from
        // either.
        return maxAddressees == null ? Long.valueOf(0L)
                                     : maxAddressees;
    }

    public Long getMinAddressees() {
        return minAddressees == null ? Long.valueOf(0L)
                                     : minAddressees;
    }

    public String getMmodalId() {
        return mmodalId;
    }

    public Long getWorktypeId() {
        return worktypeId;
    }

    public String getWorktypeName() {
        return worktypeName;
    }

    public Long getWorktypeNumber() {
        return worktypeNumber;
    }

    @Override
    public int hashCode() {
        // Mirrors equals, so it also throws NullPointerException when worktypeId is null.
        return worktypeId.hashCode();
    }

    @Override
    public String toString() {
        // Only the five identifying fields are printed; the lists, flags and addressee limits are
        // omitted.
        return Worktype.class.getSimpleName() + '{' +
               "worktypeId=" + worktypeId +
               ", worktypeName='" + worktypeName + '\'' +
               ", worktypeNumber=" + worktypeNumber +
               ", mmodalId='" + mmodalId + '\'' +
               ", dataSetId=" + dataSetId +
               '}';
    }

    @Override
    public Worktype copyUsingConstructor() {
        // The copy is shallow: the constructor recopies the lists into new unmodifiable lists, but
        // the ADTData and DocumentHeading elements are shared. Raw fields are passed, not getter
        // results, so a null limit or default standard id stays null in the copy instead of
        // becoming 0 or -1. The arguments must follow the constructor's order, where
        // enableAddressee precedes allowPatientAsRecepient.
        return new Worktype(worktypeId, worktypeName, worktypeNumber, mmodalId, dataSetId, mAutopopulatedDOS,
                enableDictatedForFlag, adtDataItems, headings, defaultStandardId, minAddressees, maxAddressees,
                enableAddressee, allowPatientAsRecepient);
    }

    public Worktype(final Long worktypeId, final String worktypeName, final Long worktypeNumber, final String mmodalId,
                    final Long dataSetId, final Boolean mAutopopulatedDOS, final Boolean enableDictatedForFlag,
                    final List<ADTData> adtDataItemList, final List<DocumentHeading> headingList,
                    final Long defaultStandardId, final Long minAddressees, final Long maxAddressees,
                    final Boolean enableAddressee, final Boolean allowPatientAsRecepient) {
        this.worktypeId = worktypeId;
        this.worktypeName = worktypeName;
        this.worktypeNumber = worktypeNumber;
        this.mmodalId = mmodalId;
        this.dataSetId = dataSetId;
        this.mAutopopulatedDOS = mAutopopulatedDOS;
        this.enableDictatedForFlag = enableDictatedForFlag;

        // Copying into a new ArrayList before wrapping keeps later changes to the caller's list
        // from reaching this worktype. A null list stays null, which the getters report as absent.
        if (adtDataItemList != null) {
            adtDataItems = Collections.unmodifiableList(new ArrayList<>(adtDataItemList));
        }

        if (headingList != null) {
            headings = Collections.unmodifiableList(new ArrayList<>(headingList));
        }

        this.defaultStandardId = defaultStandardId;
        this.minAddressees = minAddressees;
        this.maxAddressees = maxAddressees;
        this.allowPatientAsRecepient = allowPatientAsRecepient;
        this.enableAddressee = enableAddressee;
    }

    private Worktype() { }
}
