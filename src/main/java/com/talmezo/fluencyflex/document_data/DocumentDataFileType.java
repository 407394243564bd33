/*
 * Names four categories a document data file can belong to.
 */
package com.talmezo.fluencyflex.document_data;

public enum DocumentDataFileType {
    Standard,
    Session,
    Downloaded,
    Temp;
}
