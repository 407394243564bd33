/*
 * Collects the string keys for values passed to the dictation screen, such as the document id and
 * whether the document is new. Sender and reader must use the same constant.
 */
package com.talmezo.fluencyflex.gui.document;

public final class DictationScreenConstants {
    public static final String DOCUMENT_ID = "document_id";
    public static final String IS_NEW_DOCUMENT = "is_new_document";
    public static final String IS_APPOINTMENT_DICTATION = "is_launch_from_appointment";
    public static final String ALLOW_DICTATION = "allow_dictation";
    public static final String IS_USING_UNKNOWN_TYPEIN = "is_using_unknown_typein";

}
