/*
 * Holds one code and value pair for a list-type ADT field, compared and hashed by both parts.
 */
package com.talmezo.fluencyflex.beans;

import com.talmezo.fluencyflex.logging.PHITruncater;

import java.io.Serializable;

public class ADTListItem implements Serializable {
    private String itemCode;
    private String itemValue;

    public ADTListItem(String itemCode, String itemValue) {
        this.itemCode = itemCode;
        this.itemValue = itemValue;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        if (obj == null || ADTListItem.class != obj.getClass()) {
            return false;
        }

        ADTListItem that = (ADTListItem) obj;
        // Equal only when both the values and the codes match; the result is false when either
        // differs. Both fields of each item must be non-null.
        return !(itemValue.compareTo(that.itemValue) != 0 || that.itemCode.compareTo(itemCode) != 0);
    }

    public String getItemCode() {
        return itemCode;
    }

    public String getItemValue() {
        return itemValue;
    }

    @Override
    public int hashCode() {
        // Sums the two hashes, so an item with code and value swapped gets the same hash; equal
        // items always hash alike, and a null field throws here as it does in equals.
        return itemCode.hashCode() + itemValue.hashCode();
    }

    @Override
    public String toString() {
        // Both fields pass through PHITruncater with 2 and 0 as the extra arguments, the same as
        // ADTData uses for its values.
        return "ADTListItem{" +
                super.toString() +
                "value='" + PHITruncater.truncateStringInReleaseMode(itemValue, 2, 0) + '\'' +
                ", code='" + PHITruncater.truncateStringInReleaseMode(itemCode, 2, 0) + '\'' +
                '}';
    }
}
