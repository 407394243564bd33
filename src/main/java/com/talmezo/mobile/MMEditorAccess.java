package com.talmezo.mobile;

import android.text.TextWatcher;

/**
 * An editor that dictation goes into: its text and the text around the caret, focus, and the
 * voice editing commands.
 */
public interface MMEditorAccess extends MMEditingCommandsDelegate, MMTextContextProvider {
    String rightContext();

    String getEditorText();

    void setEditorText(String text);

    boolean canEditText();

    boolean hasFocus();

    void requestFocus();

    void replaceSelectionWith(String text);

    void adjustCaretLocation();

    void addTextChangeListener(TextWatcher watcher);
}
