/*
 * One method per voice editing action, with no return values, so the implementation decides what
 * each action does to its text. MMEditorAccess extends this interface, so an editor passed to
 * MMInteractive.enableEditingCommandsWithContextProvider is both the text source for the command
 * grammar and the target of these calls.
 */
package com.talmezo.mobile;

/**
 * Carries out the voice editing commands on an editor (see EditingCommandDispatcher).
 */
public interface MMEditingCommandsDelegate {
    void copySelection();

    void cutSelection();

    void pasteSelection();

    void moveCaretToBeginOfDocument();

    void moveCaretToBeginOfParagraph();

    void moveCaretToBeginOfSentence();

    /**
     * Receives the text a command named; the implementation locates it in its own content.
     * moveCaretToEndOfText and selectText take the same kind of argument.
     */
    void moveCaretToBeginOfText(String text);

    void moveCaretToEndOfDocument();

    void moveCaretToEndOfParagraph();

    void moveCaretToEndOfSentence();

    void moveCaretToEndOfText(String text);

    void deleteCurrentParagraph();

    void deleteCurrentSentence();

    /**
     * numberOfWords is a count of words taken from the command; the other word methods take the
     * same count.
     */
    void deleteNextWords(int numberOfWords);

    void deleteNextParagraph();

    void deleteNextSentence();

    void deletePreviousWords(int numberOfWords);

    void deletePreviousParagraph();

    void deletePreviousSentence();

    void deleteSelection();

    void scrollSelectionToVisible();

    void scrollDown();

    void scrollUp();

    void selectAll();

    void selectCurrentParagraph();

    void selectCurrentSentence();

    void selectNext();

    void selectNextWords(int numberOfWords);

    void selectNextParagraph();

    void selectNextSentence();

    void selectPrev();

    void selectPreviousWords(int numberOfWords);

    void selectPreviousParagraph();

    void selectPreviousSentence();

    void selectText(String text);

    void undoLastAction();

    void deselect();

    void nextField();

    void previousField();

    void lowercaseSelection();

    void lowercaseNextWords(int numberOfWords);

    void lowercasePreviousWords(int numberOfWords);

    void uppercaseSelection();

    void uppercaseNextWords(int numberOfWords);

    void uppercasePreviousWords(int numberOfWords);

    void toggleCase();
}
