package com.talmezo.fluencyflex.gui.common;

/**
 * Defines an interface for finishing any action mode that is currently open.
 */
public interface ActionModeDisplayer {

    /**
     * Called to close the action mode the implementer currently shows.
     */
    void finishActionMode();
}
