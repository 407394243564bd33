package com.talmezo.mobile;

/**
 * Scrolling of an editor by voice command.
 */
public interface MMEditScroll {
    void commandScrollUp();

    void commandScrollDown();

    void commandScrollSelectionToVisible();
}
