package com.talmezo.mobile;

/**
 * Which way from the caret an editing command reaches.
 */
public enum MMEditingCommandDirection {
    mmDirectionUnknown, mmDirectionNext, mmDirectionPrevious
}
