package com.talmezo.mobile;

/**
 * A range of text positions, start inclusive, end exclusive.
 */
public class MMTextRange {
    public int start;
    public int end;

    public MMTextRange(int start, int end) {
        this.start = start;
        this.end = end;
    }
}
