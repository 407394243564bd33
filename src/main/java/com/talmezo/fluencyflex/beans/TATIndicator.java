/*
 * An immutable, serializable pair of a minutes-late count and a severity string, either of which
 * may be null.
 */
package com.talmezo.fluencyflex.beans;

import java.io.Serializable;

/**
 * TATIndicator
 */
public class TATIndicator implements Serializable {

    private  Long minsLate;
    private  String severity;

    public TATIndicator(Long minsLate, String severity) {
        this.minsLate = minsLate;
        this.severity = severity;
    }

    public Long getMinsLate() {
        return minsLate;
    }

    public String getSeverity() {
        return severity;
    }

    /**
     * Prints two newline-separated lines: minsLate 30 gives "minsLate:30", followed by "severity:"
     * and the severity on the next line.
     */
    @Override
    public String toString() {
        return "minsLate:" + minsLate + "\n" +
                "severity:" + severity;
    }
}
