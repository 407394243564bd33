/*
 * Enumerates five source kinds, each carrying a one-letter code that toString returns; for
 * example, SEARCH_RESULT gives "S".
 */
package com.talmezo.fluencyflex.beans;

/**
 * SourceType
 */
public enum SourceType {
    JOB_CREATION("J"), COMPUTED("C"), SEARCH_RESULT("S"), WEB_CORRECT("W"), MEDICAL_TRANSCRIPTIONIST("M");

    private final String value;

    private SourceType(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return value;
    }
}
