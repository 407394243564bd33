package com.talmezo.mobile;

/**
 * How much text an editing command reaches.
 */
public enum MMEditingCommandScope {
    mmScopeUnknown, mmScopeWord, mmScopeSentence, mmScopeParagraph, mmScopeTextArea
}
