package com.talmezo.mobile;

/**
 * Position-based access to an editor's text, on which MMTextInputHelper builds the editing
 * commands.
 */
public interface MMTextInput {
    int getBeginningOfDocument();

    int getEndOfDocument();

    MMTextRange getSelectedTextRange();

    void setSelectedTextRange(MMTextRange range);

    int positionFromPosition(int position, int offset);

    MMTextRange textRangeFromPosition(int fromPosition, int toPosition);

    String textInRange(MMTextRange range);

    void replaceRange(MMTextRange range, String text);
}
