/*
 * Lists the formats in which an ADT field or search field value can be displayed.
 */
package com.talmezo.fluencyflex.beans;

public enum ADTDisplayDataType {
    DateTime,
    Date,
    Decimal,
    SSN,
    String,
    Time,
    Boolean
}
