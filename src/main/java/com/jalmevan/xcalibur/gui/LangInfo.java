package com.jalmevan.xcalibur.gui;

import com.jalmevan.xcalibur.inducer.DictExt;

import java.util.Comparator;
import java.util.Locale;

/**
 * Provide calls to access language specific dictionary info.
 */

public interface LangInfo {

    /**
     * Add a new entry to the dictionary.
     */
    void addLangInfo(int dictID, Object[] values);

    /**
     * Copy info to a dictionary of a different language.
     */
    void copyInfo(int fromDictID, int toDictID, DictExt toDictExt);

    /**
     * Return info for entry at row.
     */
    Object getLangInfoAt(int rowIndex, int columnIndex);

    /**
     * Return the class of the elements in a particular column.
     */
    Class getLangInfoColumnClass(int columnIndex);

    /**
     * Return the number of columns.
     */
    int getLangInfoColumnCount();

    /**
     * Return column name.
     */
    String getLangInfoColumnName(int columnIndex);

    /**
     * Return the comparator for the specified column id.
     */
    Comparator getLangInfoComparator(int column, Locale locale);

    /**
     * Set Dictionary
     */
    void setDictExt(DictExt dictExt);

    /**
     * Set info for the entry at row.
     */
    void setLangInfoAt(Object value, int rowIndex, int columnIndex);

    /**
     * Validate the value specified at that column.
     */
    void validateLangInfo(Object value, int columnIndex);

    /**
     * Test for viability of reading.
     */
    void validateReading(String reading);
}
