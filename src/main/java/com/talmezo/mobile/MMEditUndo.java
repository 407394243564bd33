package com.talmezo.mobile;

/**
 * Undo for voice commands: the edits of one command are grouped into one undo step.
 */
public interface MMEditUndo {
    void commandUndo();

    void commandBeginUndoGrouping();

    void commandEndUndoGrouping();
}
