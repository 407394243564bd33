package com.talmezo.mobile;

/**
 * What an editing command does to the text it reaches.
 */
public enum MMEditingCommandType {
    mmTypeUnknown, mmTypeSelect, mmTypeDelete
}
