package com.jalmevan.xcalibur.gui;

import com.jalmevan.xcalibur.inducer.DictExt;

import java.text.Collator;
import java.util.Comparator;
import java.util.Locale;

/**
 * Default access to language specific dictionary info, with a single
 * "Reading" column.
 */

public class LangInfoDefault
    implements LangInfo {

    private DictExt dictExt_;

    /**
     * Shared by all instances. addLangInfo requires values.length to equal it.
     */
    public static int columns_ = 1;
    public static String[] columnName_ = {
        "Reading"
    };

    public LangInfoDefault(DictExt dictExt) {
        dictExt_ = dictExt;
    }

    /**
     * Add a new entry to the dictionary.
     */
    public void addLangInfo(int dictID, Object[] values) {
        if (values == null) {
            throw new IllegalArgumentException("values=null");
        }
        if (values.length != columns_) {
            throw new IllegalArgumentException("values.length=" + values.length);
        }
        // Only the single value is used. A null element throws NullPointerException.
        String reading = values[0].toString();
        validateReading(reading);
        dictExt_.put(dictID, reading, null);
    }

    /**
     * Copy info to a dictionary of a different language.
     */
    public void copyInfo(int fromDictID, int toDictID, DictExt toDictExt) {
        // The spoken form is copied as is, without validateReading.
        String spokenForm = dictExt_.getSpokenForm(fromDictID);
        toDictExt.put(toDictID, spokenForm, null);
    }

    /**
     * Return info for entry at row.
     */
    public Object getLangInfoAt(int rowIndex, int columnIndex) {
        if (columnIndex != 0) {
            throw new IndexOutOfBoundsException("col=" + columnIndex);
        }
        // The row index is used directly as the dictionary ID.
        return dictExt_.getSpokenForm(rowIndex);
    }

    /**
     * Return the class of the elements in a particular column.
     */
    public Class getLangInfoColumnClass(int columnIndex) {
        return String.class;
    }

    /**
     * Return the number of columns.
     */
    public int getLangInfoColumnCount() {
        return columns_;
    }

    /**
     * Return column name.
     */
    public String getLangInfoColumnName(int column) {
        // A negative column throws ArrayIndexOutOfBoundsException. A column at or past the count
        // returns null.
        return (column >= columns_) ? null : columnName_[column];
    }

    /**
     * Return the comparator for the specified column id.
     * For this implementation this is the same for every column.
     */
    public Comparator getLangInfoComparator(int column, Locale locale) {
        // The column is ignored. The Collator compares Strings, so other values throw
        // ClassCastException.
        return Collator.getInstance(locale);
    }

    /**
     * Set Dictionary
     */
    public void setDictExt(DictExt dictExt) {
        dictExt_ = dictExt;
    }

    /**
     * Set info for the entry at row.
     */
    public void setLangInfoAt(Object value, int rowIndex, int columnIndex) {
        if (columnIndex != 0) {
            throw new IndexOutOfBoundsException("col=" + columnIndex);
        }
        String newReading = value.toString();
        validateReading(newReading);
        dictExt_.put(rowIndex, newReading, null);
    }

    /**
     * Validate the value specified at that column.
     */
    public void validateLangInfo(Object value, int columnIndex) {
        if (columnIndex != 0) {
            throw new IndexOutOfBoundsException("col=" + columnIndex);
        }
        String reading = value.toString();
        validateReading(reading);
    }

    /**
     * Test for viability of reading.
     */
    public void validateReading(String reading) {
        // A null reading throws NullPointerException. Whitespace-only readings are rejected, but
        // accepted readings are stored untrimmed.
        if (reading.trim().length() == 0) {
            throw new IllegalArgumentException("Empty reading");
        }
    }
}
