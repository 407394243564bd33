/*
 * Turns one recognised editing-command result into one action. It filters by field and confidence
 * and maps the command id string to an MMEditingCommand by its position in a fixed name table. It
 * then notifies the optional protocol and toolbar listeners and calls the matching delegate
 * method. A few commands bypass the delegate and act on the MMInteractive or MMSpeechEdit
 * singletons instead. The class holds no state of its own, so each call works only on its
 * arguments and those singletons.
 */
package com.talmezo.mobile;

class EditingCommandDispatcher {

    /**
     * Command ids, in the order of the MMEditingCommand values
     */
    private static String[] getCommandNames() {
        return new String[]{
                "MM_COPY_SELECTION", "MM_CURSOR_BEGIN_DOCUMENT", "MM_CURSOR_BEGIN_PARAGRAPH",
                "MM_CURSOR_BEGIN_SENTENCE", "MM_CURSOR_BEGIN_TEXTREGION", "MM_CURSOR_END_DOCUMENT",
                "MM_CURSOR_END_PARAGRAPH", "MM_CURSOR_END_SENTENCE", "MM_CURSOR_END_TEXTREGION",
                "MM_CUT_SELECTION", "MM_DELETE_CURRENT_PARAGRAPH", "MM_DELETE_CURRENT_SENTENCE",
                "MM_DELETE_NEXT_N_TOKENS", "MM_DELETE_NEXT_PARAGRAPH", "MM_DELETE_NEXT_SENTENCE",
                "MM_DELETE_PREVIOUS_N_TOKENS", "MM_DELETE_PREVIOUS_PARAGRAPH",
                "MM_DELETE_PREVIOUS_SENTENCE", "MM_DELETE_SELECTION", "MM_PASTE_SELECTION",
                "MM_SCROLL_CARET", "MM_SCROLL_DOWN", "MM_SCROLL_UP", "MM_SELECT_ALL",
                "MM_SELECT_CURRENT_PARAGRAPH", "MM_SELECT_CURRENT_SENTENCE", "MM_SELECT_NEXT",
                "MM_SELECT_NEXT_N_TOKENS", "MM_SELECT_NEXT_PARAGRAPH", "MM_SELECT_NEXT_SENTENCE",
                "MM_SELECT_PREV", "MM_SELECT_PREVIOUS_N_TOKENS", "MM_SELECT_PREVIOUS_PARAGRAPH",
                "MM_SELECT_PREVIOUS_SENTENCE", "MM_SELECT_TEXTREGION", "MM_UNDO", "MM_UNSELECT",
                "MM_NEXT_FIELD", "MM_PREV_FIELD", "MM_LOWERCASE_SELECTION",
                "MM_LOWERCASE_NEXT_N_TOKENS", "MM_LOWERCASE_PREVIOUS_N_TOKENS",
                "MM_UPPERCASE_SELECTION", "MM_UPPERCASE_NEXT_N_TOKENS",
                "MM_UPPERCASE_PREVIOUS_N_TOKENS", "MM_TOGGLE_CASE", "MM_CAPS_ON", "MM_CAPS_OFF"};
    }

    private static MMEditingCommand toEditingCommand(String commandTag) {
        String[] names = getCommandNames();
        // A linear scan with equals, so matching is exact and case-sensitive; a null or
        // unrecognised tag matches nothing and falls through.
        for (int i = 0; i < names.length; i++) {
            if (names[i].equals(commandTag)) {
                // The found index is used directly as an ordinal: "MM_CURSOR_BEGIN_DOCUMENT" at
                // index 1 yields values()[1].
                return MMEditingCommand.values()[i];
            }
        }
        // unknown ids fall back to the first command
        return MMEditingCommand.values()[0];
    }

    /**
     * Handles one result; a result outside the editing-commands field is logged and otherwise
     * ignored. The delegate is called without a null check in most cases, so callers pass a
     * non-null one, while protocol and toolbar may each be null.
     */
    static void dispatchGrammarResult(final MMResultObject result,
                                      final MMEditingCommandsDelegate delegate,
                                      final MMInteractiveProtocol protocol,
                                      final MMInteractiveProtocol toolbar) {

        // Logs every result before any filtering.
        MMMobile.logMessage(
                "processEditingGrammarResult" +
                        " text='" + result.getText() + "'" +
                        ", tags='" + result.getDetail() + "'" +
                        " grammar='" + result.getField() + "'" +
                        " confidence=" + result.getConfidence());

        // Exact, case-sensitive comparison against MMInteractive.EDITING_COMMANDS_FIELD.
        if (result.getField().equals(MMInteractive.EDITING_COMMANDS_FIELD)) {

            // Low confidence is dropped silently: 0.49 returns here, while 0.5 goes on.
            if (result.getConfidence() < 0.5)
                return;

            // All three detail values are read up front although only some cases use them:
            // numTokens feeds the N-tokens cases and textRegion the text-region cases.
            String command = result.getCommandIdFromJsonDetail();
            int numTokens = result.getNumTokensFromJsonDetail();
            String textRegion = result.getRangeTextFromJsonDetail();

            // Logs the raw id before mapping, so an unknown id shows here even though it then runs
            // as the first enum constant.
            MMMobile.logMessage("command = " + command);

            // notify listeners before executing the command
            MMEditingCommand mmEditingCommand = toEditingCommand(command);

            // Each listener gets the mapped command and the detail's "$value" string, even for
            // commands such as caps on or off that never reach the delegate.
            if (protocol != null)
                protocol.executedEditingCommand(mmEditingCommand,result.getStringValueFromJsonDetail("$value"));

            if (toolbar != null)
                toolbar.executedEditingCommand(mmEditingCommand,result.getStringValueFromJsonDetail("$value"));

            // Each listed constant leads to exactly one action; constants not listed reach the
            // default and do nothing beyond the listener calls above.
            switch (mmEditingCommand) {
                case mmCopySelection:
                    delegate.copySelection();
                    break;
                case mmCursorBeginDocument:
                    delegate.moveCaretToBeginOfDocument();
                    break;
                case mmCursorBeginParagraph:
                    delegate.moveCaretToBeginOfParagraph();
                    break;
                case mmCursorBeginSentence:
                    delegate.moveCaretToBeginOfSentence();
                    break;
                case mmCursorBeginTextRegion:
                    // Region cases pass the detail's range text through unchanged.
                    delegate.moveCaretToBeginOfText(textRegion);
                    break;
                case mmCursorEndDocument:
                    delegate.moveCaretToEndOfDocument();
                    break;
                case mmCursorEndParagraph:
                    delegate.moveCaretToEndOfParagraph();
                    break;
                case mmCursorEndSentence:
                    delegate.moveCaretToEndOfSentence();
                    break;
                case mmCursorEndTextRegion:
                    delegate.moveCaretToEndOfText(textRegion);
                    break;
                case mmCutSelection:
                    delegate.cutSelection();
                    break;
                case mmDeleteCurrentParagraph:
                    delegate.deleteCurrentParagraph();
                    break;
                case mmDeleteCurrentSentence:
                    delegate.deleteCurrentSentence();
                    break;
                case mmDeleteNextNTokens:
                    // N-tokens cases forward the count from the detail as a word count, with no
                    // bounds check here.
                    delegate.deleteNextWords(numTokens);
                    break;
                case mmDeleteNextParagraph:
                    delegate.deleteNextParagraph();
                    break;
                case mmDeleteNextSentence:
                    delegate.deleteNextSentence();
                    break;
                case mmDeletePreviousNTokens:
                    delegate.deletePreviousWords(numTokens);
                    break;
                case mmDeletePreviousParagraph:
                    delegate.deletePreviousParagraph();
                    break;
                case mmDeletePreviousSentence:
                    delegate.deletePreviousSentence();
                    break;
                case mmDeleteSelection:
                    delegate.deleteSelection();
                    break;
                case mmPasteSelection:
                    delegate.pasteSelection();
                    break;
                case mmScrollCaret:
                    delegate.scrollSelectionToVisible();
                    break;
                case mmScrollDown:
                    delegate.scrollDown();
                    break;
                case mmScrollUp:
                    delegate.scrollUp();
                    break;
                case mmSelectAll:
                    delegate.selectAll();
                    break;
                case mmSelectCurrentParagraph:
                    delegate.selectCurrentParagraph();
                    break;
                case mmSelectCurrentSentence:
                    delegate.selectCurrentSentence();
                    break;
                case mmSelectNext:
                    delegate.selectNext();
                    break;
                case mmSelectNextNTokens:
                    delegate.selectNextWords(numTokens);
                    break;
                case mmSelectNextParagraph:
                    delegate.selectNextParagraph();
                    break;
                case mmSelectNextSentence:
                    delegate.selectNextSentence();
                    break;
                case mmSelectPrev:
                    delegate.selectPrev();
                    break;
                case mmSelectPreviousNTokens:
                    delegate.selectPreviousWords(numTokens);
                    break;
                case mmSelectPreviousParagraph:
                    delegate.selectPreviousParagraph();
                    break;
                case mmSelectPreviousSentence:
                    delegate.selectPreviousSentence();
                    break;
                case mmSelectTextRegion:
                    delegate.selectText(textRegion);
                    break;
                case mmUndo:
                    delegate.undoLastAction();
                    break;
                case mmUnSelect:
                    delegate.deselect();
                    break;
                case mmNextField:
                    // Field navigation goes to the delegate only when MMInteractive has
                    // mProcessFieldCommands set; otherwise the MMSpeechEdit singleton moves the
                    // field and the delegate is not touched.
                    if(MMInteractive.getInstance().mProcessFieldCommands)
                        delegate.nextField();
                    else
                        MMSpeechEdit.getInstance().nextField();
                    break;
                case mmPreviousField:
                    // Uses the same routing rule as next-field.
                    if(MMInteractive.getInstance().mProcessFieldCommands)
                        delegate.previousField();
                    else
                        MMSpeechEdit.getInstance().previousField();
                    break;
                case mmLowercaseSelection:
                    delegate.lowercaseSelection();
                    break;
                case mmLowercaseNextNTokens:
                    delegate.lowercaseNextWords(numTokens);
                    break;
                case mmLowercasePreviousNTokens:
                    // The lowercase and uppercase N-token cases forward the count the same way as
                    // deletion and selection do.
                    delegate.lowercasePreviousWords(numTokens);
                    break;
                case mmUppercaseSelection:
                    delegate.uppercaseSelection();
                    break;
                case mmUppercaseNextNTokens:
                    delegate.uppercaseNextWords(numTokens);
                    break;
                case mmUppercasePreviousNTokens:
                    delegate.uppercasePreviousWords(numTokens);
                    break;
                case mmToggleCase:
                    delegate.toggleCase();
                    break;
                case mmCapsOn:
                    // Caps commands only set the shared mCapsLock flag on MMInteractive; no
                    // delegate method runs, so any effect comes from code that reads that flag
                    // later.
                    MMInteractive.getInstance().mCapsLock = true;
                    break;
                case mmCapsOff:
                    MMInteractive.getInstance().mCapsLock = false;
                    break;
                default:
                    break;

            }
        }
    }
}
