package com.talmezo.mobile;

/**
 * The toolbar's voice commands, in the order of MMToolbar.toolbarCommandArray.
 */
public enum ToolbarAction {
    mmToolbarWhatCanISay
}
