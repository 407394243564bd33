/*
 * Pairs a worktype with two counts, ToDictateCount and ToSignCount, building a minimal Worktype
 * from just an id, name and number.
 */
package com.talmezo.fluencyflex.beans;

import java.io.Serializable;

public class WorktypeDeficiency implements Serializable {

    private int ToDictateCount = 0;
    private int ToSignCount = 0;

    private Worktype worktype;

    public WorktypeDeficiency(final Long worktypeId, final String worktypeName, final Long worktypeNumber,
                              final int ToDictateCount, final int ToSignCount) {
        // Fields not supplied are set to null or false. defaultStandardId is set to -1, which is
        // what getDefaultStandardId returns for null anyway, and the null addressee limits read
        // back as 0.
        this.worktype = new Worktype( worktypeId, worktypeName, worktypeNumber, null,
                                      null, false, false, null, null,
                                      -1L, null, null, false, false);
        this.ToDictateCount = ToDictateCount;
        this.ToSignCount = ToSignCount;
    }

    public int getToDictateCount() {
        return ToDictateCount;
    }

    public int getToSignCount() {
        return ToSignCount;
    }

    public Worktype getWorktype() {
        return worktype;
    }
}
