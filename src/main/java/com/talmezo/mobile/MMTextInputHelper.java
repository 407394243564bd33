/*
 * Provides caret movement, selection, deletion and case changes over a text input, working by
 * word, sentence, paragraph and bracketed field. Every operation reads the input's selected range,
 * moves it one character at a time with helper loops that test each character against small
 * character sets, then sets a final range back on the input. Sentence boundaries come from
 * terminator characters, and a word ending in one of them is skipped when it is in the
 * abbreviation set. Each command records its scope, type, direction and count in shared context
 * fields, which selectNext and selectPrev read to repeat the last select. A single shared instance
 * is built by the static initializer, and setTextInput must attach an input before any editing
 * call.
 */
package com.talmezo.mobile;

import java.util.HashSet;
import java.util.Set;

public class MMTextInputHelper {
    /**
     * Assigned once, at the end of the static initializer, after both abbreviation sets are
     * filled; nothing else in the class writes it.
     */
    private static MMTextInputHelper ourInstance;

    /**
     * The input every method reads and moves; it stays null until setTextInput is called, so each
     * editing method needs that call first.
     */
    MMTextInput textInput;

    /**
     * contextScope, contextType and contextDirection hold the last command, written only through
     * setContextScopeTo; selectNext and selectPrev repeat a command only when contextType is
     * mmTypeSelect.
     */
    MMEditingCommandScope contextScope;
    MMEditingCommandType contextType;
    MMEditingCommandDirection contextDirection;
    /**
     * Number of words the last word command covered; selectNext and selectPrev pass it back into
     * selectNextWords or selectPreviousWords.
     */
    int contextNumToken;
    /**
     * Search string of the last text-area select, or null for every other command; selectNext and
     * selectPrev search for it again.
     */
    String contextTextArea;

    /**
     * These three strings are used as sets of single characters, never as substrings: contains and
     * stringByTrimmingCharactersInSet test each character for membership. Tabs are in none of
     * them, so the word and whitespace loops treat a tab like a letter.
     */
    final String newLineSet = "\n\r";
    final String endOFSentenceSet = ".:!?";
    final String whitespaceAndNewlineSet = "  \n\r";

    /**
     * Returns the instance built by the static initializer; its textInput is still null until
     * setTextInput attaches one.
     */
    public static MMTextInputHelper getInstance() {
        return ourInstance;
    }

    /**
     * Words whose trailing period does not end a sentence; the sentence-end and sentence-begin
     * scans look up the word left of the caret here. Lookups are exact and case-sensitive after
     * trimming, so "dr." is not found although "Dr." is.
     */
    static final Set abbreviations = new HashSet();
    /**
     * A second set read only through isNoCapAbbreviation; each entry added to it below also
     * appears in abbreviations.
     */
    static final Set noCapAbbreviations = new HashSet();
    static {
        // Raw types are used, so any object could be stored, but only String literals are added
        // and lookups pass trimmed strings.
        abbreviations.add("p.o.");
        abbreviations.add("Dr.");
        abbreviations.add("q.day");
        abbreviations.add("p.r.n.");
        abbreviations.add("b.i.d.");
        abbreviations.add("t.i.d.");
        abbreviations.add("a.m.");
        abbreviations.add("q.h.s.");
        abbreviations.add("q.");
        abbreviations.add("Ms.");
        abbreviations.add("Mr.");
        abbreviations.add("q.6h");
        abbreviations.add("h.s.");
        abbreviations.add("q.i.d.");
        abbreviations.add("q.4h");
        abbreviations.add("q.8h");
        abbreviations.add("q.a.m.");
        abbreviations.add("St.");
        abbreviations.add("q.12h");
        abbreviations.add("p.m.");
        abbreviations.add("q.p.m.");
        abbreviations.add("i.d.");
        abbreviations.add("C.");
        abbreviations.add("E.");
        abbreviations.add("Mrs.");
        abbreviations.add("H.");
        abbreviations.add("q.2h");
        abbreviations.add("a.c.");
        abbreviations.add("B.");
        abbreviations.add("q.a.c.");
        abbreviations.add("O.D.");
        abbreviations.add("q.3h");
        abbreviations.add("q.24h");
        abbreviations.add("D.O.");
        abbreviations.add("q.week");
        abbreviations.add("A.");
        abbreviations.add("M.D.");
        abbreviations.add("G.");
        abbreviations.add("e.d.");
        abbreviations.add("M.");
        abbreviations.add("T.");
        abbreviations.add("i.e.");
        abbreviations.add("J.");
        abbreviations.add("S.");
        abbreviations.add("q.month");
        abbreviations.add("q.1h");
        abbreviations.add("P.");
        abbreviations.add("q.o.d.");
        abbreviations.add("I.");
        abbreviations.add("q.daily");
        abbreviations.add("D.");
        abbreviations.add("q.72h");
        abbreviations.add("K.");
        abbreviations.add("q.3day");
        abbreviations.add("Jr.");
        abbreviations.add("q.falseon");
        abbreviations.add("p.r.");
        abbreviations.add("O.");
        abbreviations.add("R.");
        abbreviations.add("q.3month");
        abbreviations.add("L.");
        abbreviations.add("F.");
        abbreviations.add("m.d.");
        abbreviations.add("P.O.");
        abbreviations.add("N.");
        abbreviations.add("U.S.");
        abbreviations.add("q.6");
        abbreviations.add("q.48h");
        abbreviations.add("V.");
        abbreviations.add("q.6month");
        abbreviations.add("p.c.");
        abbreviations.add("I.V.");
        abbreviations.add("F.N.P.");
        abbreviations.add("P.M.");
        abbreviations.add("o.");
        abbreviations.add("q.2week");
        abbreviations.add("W.");
        abbreviations.add("V.A.C.");
        abbreviations.add("q.hour");
        abbreviations.add("v.");
        abbreviations.add("O.S.");
        abbreviations.add("q.8");
        abbreviations.add("l.a.");
        abbreviations.add("E.E.S.");
        abbreviations.add("w.");
        abbreviations.add("s.c.");
        abbreviations.add("q.shift");
        abbreviations.add("O.U.");
        abbreviations.add("D.C.");
        abbreviations.add("U.");
        abbreviations.add("q.12");
        abbreviations.add("q.h.");
        abbreviations.add("q.36h");
        abbreviations.add("q.18h");
        abbreviations.add("Ph.D.");
        abbreviations.add("gm.");
        abbreviations.add("e.coli");
        abbreviations.add("Sr.");
        abbreviations.add("q.3week");
        abbreviations.add("mg.");
        abbreviations.add("Amazon.com");
        abbreviations.add("X.");
        abbreviations.add("R.N.");
        abbreviations.add("b.i.w.");
        abbreviations.add("q.4week");
        abbreviations.add("y.");
        abbreviations.add("e.g.");
        abbreviations.add("Z.");
        abbreviations.add("Q.");
        abbreviations.add("q.2month");
        abbreviations.add("p.a.");
        abbreviations.add("M.A.");
        abbreviations.add("B.J.");
        abbreviations.add("Y.");
        abbreviations.add("t.i.w.");
        abbreviations.add("p.i.d.");
        abbreviations.add("D.J.");
        abbreviations.add("Mt.");
        abbreviations.add("...");

        noCapAbbreviations.add("p.o.");
        noCapAbbreviations.add("p.r.n.");
        noCapAbbreviations.add("b.i.d.");
        noCapAbbreviations.add("t.i.d.");
        noCapAbbreviations.add("a.m.");
        noCapAbbreviations.add("q.h.s.");
        noCapAbbreviations.add("q.");
        noCapAbbreviations.add("h.s.");
        noCapAbbreviations.add("q.i.d.");
        noCapAbbreviations.add("q.a.m.");
        noCapAbbreviations.add("St.");
        noCapAbbreviations.add("p.m.");
        noCapAbbreviations.add("q.p.m.");
        noCapAbbreviations.add("i.d.");
        noCapAbbreviations.add("C.");
        noCapAbbreviations.add("E.");
        noCapAbbreviations.add("H.");
        noCapAbbreviations.add("a.c.");
        noCapAbbreviations.add("B.");
        noCapAbbreviations.add("q.a.c.");
        noCapAbbreviations.add("O.D.");
        noCapAbbreviations.add("D.O.");
        noCapAbbreviations.add("A.");
        noCapAbbreviations.add("M.D.");
        noCapAbbreviations.add("G.");
        noCapAbbreviations.add("e.d.");
        noCapAbbreviations.add("M.");
        noCapAbbreviations.add("T.");
        noCapAbbreviations.add("i.e.");
        noCapAbbreviations.add("J.");
        noCapAbbreviations.add("S.");
        noCapAbbreviations.add("P.");
        noCapAbbreviations.add("q.o.d.");
        noCapAbbreviations.add("I.");
        noCapAbbreviations.add("D.");
        noCapAbbreviations.add("K.");
        noCapAbbreviations.add("Jr.");
        noCapAbbreviations.add("p.r.");
        noCapAbbreviations.add("O.");
        noCapAbbreviations.add("R.");
        noCapAbbreviations.add("L.");
        noCapAbbreviations.add("F.");
        noCapAbbreviations.add("m.d.");
        noCapAbbreviations.add("P.O.");
        noCapAbbreviations.add("N.");
        noCapAbbreviations.add("U.S.");
        noCapAbbreviations.add("V.");
        noCapAbbreviations.add("p.c.");
        noCapAbbreviations.add("I.V.");
        noCapAbbreviations.add("F.N.P.");
        noCapAbbreviations.add("P.M.");
        noCapAbbreviations.add("o.");
        noCapAbbreviations.add("W.");
        noCapAbbreviations.add("V.A.C.");
        noCapAbbreviations.add("v.");
        noCapAbbreviations.add("O.S.");
        noCapAbbreviations.add("q.8");
        noCapAbbreviations.add("l.a.");
        noCapAbbreviations.add("E.E.S.");
        noCapAbbreviations.add("w.");
        noCapAbbreviations.add("s.c.");
        noCapAbbreviations.add("O.U.");
        noCapAbbreviations.add("D.C.");
        noCapAbbreviations.add("U.");
        noCapAbbreviations.add("q.h.");
        noCapAbbreviations.add("Ph.D.");
        noCapAbbreviations.add("gm.");
        noCapAbbreviations.add("Sr.");
        noCapAbbreviations.add("mg.");
        noCapAbbreviations.add("X.");
        noCapAbbreviations.add("R.N.");
        noCapAbbreviations.add("b.i.w.");
        noCapAbbreviations.add("y.");
        noCapAbbreviations.add("e.g.");
        noCapAbbreviations.add("Z.");
        noCapAbbreviations.add("Q.");
        noCapAbbreviations.add("p.a.");
        noCapAbbreviations.add("M.A.");
        noCapAbbreviations.add("B.J.");
        noCapAbbreviations.add("Y.");
        noCapAbbreviations.add("t.i.w.");
        noCapAbbreviations.add("p.i.d.");
        noCapAbbreviations.add("D.J.");
        noCapAbbreviations.add("Mt.");
        noCapAbbreviations.add("...");

        // Created last in the static block, so both sets are full before any caller can reach the
        // instance through getInstance.
        ourInstance = new MMTextInputHelper();
    }

    /**
     * Trims before lookup, so " Dr. " matches "Dr.", while "Dr" without the period does not.
     */
    public static boolean isAbbreviation(String word) {
        return abbreviations.contains(word.trim());
    }

    /**
     * Same trim-and-exact-match lookup as isAbbreviation, against the second set.
     */
    public static boolean isNoCapAbbreviation(String word) {
        return noCapAbbreviations.contains(word.trim());
    }

    /**
     * True when any single character of set occurs anywhere in string. For example "abc.def"
     * against ".:!?" is true because of the '.', and an empty string is always false.
     */
    protected boolean contains(String string, String set) {
        char[] chars = set.toCharArray();

        // The loop does not stop at the first match; the result is the same, since the flag only
        // ever goes from false to true.
        boolean gotMatch = false;
        for(char b: chars){
            if(string.indexOf(b) >= 0){
                gotMatch = true;
            }
        }
        return gotMatch;
    }

    /**
     * The selection made by selectCurrentParagraph covers only the paragraph text, so the
     * surrounding line breaks stay in place.
     */
    protected void deleteCurrentParagraph() {
        selectCurrentParagraph();
        deleteSelection();
    }

    /**
     * Selects the current sentence, then stretches the end over the whitespace after it, so the
     * next sentence moves up to where this one started.
     */
    protected void deleteCurrentSentence() {
        selectCurrentSentence();
        int a = textInput.getSelectedTextRange().start;

        // skipWhiteSpacesToTheRight collapses the selection to its end and walks right, so the
        // start has to be read into a before this call.
        skipWhiteSpacesToTheRight();
        int b = textInput.getSelectedTextRange().end;

        MMTextRange range = textInput.textRangeFromPosition(a, b);
        textInput.setSelectedTextRange(range);

        deleteSelection();

        // deleteSelection already reset the context, so the delete is recorded only after that
        // reset.
        setContextScopeTo(MMEditingCommandScope.mmScopeSentence, MMEditingCommandType.mmTypeDelete, MMEditingCommandDirection.mmDirectionUnknown, 1, null);
    }

    /**
     * Deletes from the selection start through count objects to the right, each object being the
     * run up to the next character in set plus the whitespace after it. With "one two three", the
     * caret at 0, the whitespace set and count 2, the range 0..8 ("one two ") is removed.
     */
    protected void deleteNextCharacterSetSeperatedObject(String set, int count) {
        int a = textInput.getSelectedTextRange().start;

        for (int i = 0; i < count; i++) {
            moveCaretRightUntilItFindsCharacterSet(set);
            skipWhiteSpacesToTheRight();
        }

        int b = textInput.getSelectedTextRange().end;

        MMTextRange range = textInput.textRangeFromPosition(a, b);
        textInput.setSelectedTextRange(range);

        replaceSelectionWith("");
    }

    /**
     * Removes the paragraph after the caret together with the whitespace that follows it, and
     * leaves the caret at the end of the text before the removed paragraph.
     */
    protected void deleteNextParagraph() {
        if (!hasNextParagraph()) {
            return;
        }

        MMTextRange r1 = textInput.getSelectedTextRange();
        selectCurrentParagraph();

        MMTextRange r2 = textInput.getSelectedTextRange();
        selectNextParagraph();

        // selectNextParagraph leaves the selection alone when it finds nothing, so an end equal to
        // the current paragraph's end means no later paragraph was selected; the original
        // selection r1 is put back and nothing is deleted.
        if (textInput.getSelectedTextRange().end == r2.end) {
            textInput.setSelectedTextRange(r1);
            return;
        }

        int a = textInput.getSelectedTextRange().start;

        skipWhiteSpacesToTheRight();
        int b = textInput.getSelectedTextRange().end;

        MMTextRange range = textInput.textRangeFromPosition(a, b);
        textInput.setSelectedTextRange(range);

        deleteSelection();

        // Pulls the caret back over the line breaks left in front of the removed text, to the end
        // of the previous paragraph.
        skipWhiteSpacesToTheLeft();

        setContextScopeTo(MMEditingCommandScope.mmScopeParagraph, MMEditingCommandType.mmTypeDelete, MMEditingCommandDirection.mmDirectionNext, 1, null);

    }

    /**
     * Same pattern as deleteNextParagraph, but at sentence scope and with the caller's selection
     * put back afterwards.
     */
    protected void deleteNextSentence() {
        if (!hasNextSentence()) {
            return;
        }

        MMTextRange r1 = textInput.getSelectedTextRange();
        selectCurrentSentence();

        MMTextRange r2 = textInput.getSelectedTextRange();
        selectNextSentence();

        // An unchanged end means selectNextSentence did not move past the current sentence, so the
        // caller's range is restored and nothing is deleted.
        if (textInput.getSelectedTextRange().end == r2.end) {
            textInput.setSelectedTextRange(r1);
            return;
        }

        int a = textInput.getSelectedTextRange().start;

        skipWhiteSpacesToTheRight();
        int b = textInput.getSelectedTextRange().end;

        MMTextRange range = textInput.textRangeFromPosition(a, b);
        textInput.setSelectedTextRange(range);

        deleteSelection();

        skipWhiteSpacesToTheLeft();

        // The deleted text lay after r1, so r1's positions still point at the same text and can be
        // put back as they are.
        textInput.setSelectedTextRange(r1);

        setContextScopeTo(MMEditingCommandScope.mmScopeSentence, MMEditingCommandType.mmTypeDelete, MMEditingCommandDirection.mmDirectionNext, 1, null);
    }

    /**
     * First moves the caret to a word edge on the right, skipping whitespace, so the deletion
     * starts on a word and not partway into one.
     */
    protected void deleteNextWords(int count) {
        positionForRightSideWordOperationAndSkipWhiteSpace(true);
        deleteNextCharacterSetSeperatedObject(whitespaceAndNewlineSet, count);

        setContextScopeTo(MMEditingCommandScope.mmScopeWord, MMEditingCommandType.mmTypeDelete, MMEditingCommandDirection.mmDirectionNext, count, null);
    }

    /**
     * Mirror of deleteNextCharacterSetSeperatedObject. It keeps the selection end, then steps left
     * count times, each time to the start of a whitespace-separated word and then over the
     * whitespace before it, and deletes from there to the kept end.
     */
    protected void deletePreviousCharacterSetSeperatedObject(String set, int count) {
        int b = textInput.getSelectedTextRange().end;

        for (int index = 0; index < count; index++) {
            moveCaretLeftUntilItFindsCharacterSet(whitespaceAndNewlineSet);
            skipWhiteSpacesToTheLeft();
        }

        int a = textInput.getSelectedTextRange().start;

        MMTextRange range = textInput.textRangeFromPosition(a, b);
        textInput.setSelectedTextRange(range);

        replaceSelectionWith("");
    }

    /**
     * Deletes the paragraph before the caret along with the whitespace after it, which brings the
     * current paragraph up to the deleted paragraph's start.
     */
    protected void deletePreviousParagraph() {
        if (!hasPreviousParagraph()) {
            return;
        }

        MMTextRange r = textInput.getSelectedTextRange();
        selectPreviousParagraph();

        // A start equal to the caller's start means selectPreviousParagraph did not reach an
        // earlier paragraph, so the selection is restored and nothing is deleted.
        if (textInput.getSelectedTextRange().start == r.start) {
            textInput.setSelectedTextRange(r);
            return;
        }

        int a = textInput.getSelectedTextRange().start;

        skipWhiteSpacesToTheRight();
        int b = textInput.getSelectedTextRange().end;

        MMTextRange range = textInput.textRangeFromPosition(a, b);
        textInput.setSelectedTextRange(range);

        deleteSelection();

        // After the deletion the caret sits where the removed paragraph began; this moves it onto
        // the first non-whitespace character that now follows.
        skipWhiteSpacesToTheRight();

        setContextScopeTo(MMEditingCommandScope.mmScopeParagraph, MMEditingCommandType.mmTypeDelete, MMEditingCommandDirection.mmDirectionPrevious, 1, null);

    }

    /**
     * Compares against the start of the current sentence, r1, and not the caller's range r,
     * because selectPreviousSentence starts from the current sentence's start.
     */
    protected void deletePreviousSentence() {
        if (!hasPreviousSentence()) {
            return;
        }

        MMTextRange r = textInput.getSelectedTextRange();
        selectCurrentSentence();

        MMTextRange r1 = textInput.getSelectedTextRange();
        selectPreviousSentence();

        // An unchanged start means no earlier sentence was selected, so the caller's range r is
        // restored.
        if (textInput.getSelectedTextRange().start == r1.start) {
            textInput.setSelectedTextRange(r);
            return;
        }

        int a = textInput.getSelectedTextRange().start;

        skipWhiteSpacesToTheRight();
        int b = textInput.getSelectedTextRange().end;

        MMTextRange range = textInput.textRangeFromPosition(a, b);
        textInput.setSelectedTextRange(range);

        deleteSelection();

        skipWhiteSpacesToTheRight();

        setContextScopeTo(MMEditingCommandScope.mmScopeSentence, MMEditingCommandType.mmTypeDelete, MMEditingCommandDirection.mmDirectionPrevious, 1, null);
    }

    /**
     * Positions at the left word edge, skipping whitespace leftward, then removes count words to
     * the left. The recorded context lets uppercase and other word commands know what was done
     * last.
     */
    protected void deletePreviousWords(int count) {
        positionForLeftSideWordOperationAndSkipWhiteSpace(true);
        deletePreviousCharacterSetSeperatedObject(whitespaceAndNewlineSet, count);

        setContextScopeTo(MMEditingCommandScope.mmScopeWord, MMEditingCommandType.mmTypeDelete, MMEditingCommandDirection.mmDirectionPrevious, count, null);
    }

    /**
     * replaceSelectionWith already resets the context, so the second reset here only matters if
     * that method changes.
     */
    protected void deleteSelection() {
        replaceSelectionWith("");
        resetContext();
    }

    /**
     * Collapses to the selection end, so deselecting leaves the caret after the text that was
     * selected.
     */
    protected void deselect() {
        int b = textInput.getSelectedTextRange().end;
        MMTextRange range = textInput.textRangeFromPosition(b, b);
        textInput.setSelectedTextRange(range);
        resetContext();
    }

    protected MMTextInput getTextInput() {
        return textInput;
    }

    /**
     * The right context is trimmed first, so a line break with only whitespace after it does not
     * count. For example "abc\n" trims to "abc" and gives false, while "abc\nxyz" gives true.
     */
    protected boolean hasNextParagraph() {
        String right = rightContext().trim();

        return contains(right, newLineSet);
    }

    /**
     * True if any '.', ':', '!' or '?' appears in the trimmed text right of the selection end,
     * whether or not it ends an abbreviation.
     */
    protected boolean hasNextSentence() {
        String right = rightContext().trim();

        return contains(right, endOFSentenceSet);
    }

    /**
     * Trimmed the same way, so a line break that is the last thing before the caret is not counted
     * as a previous paragraph.
     */
    protected boolean hasPreviousParagraph() {
        String left = leftContext().trim();

        return contains(left, newLineSet);
    }

    /**
     * Any terminator in the trimmed text left of the selection start counts, including periods
     * inside abbreviations such as "Dr.".
     */
    protected boolean hasPreviousSentence() {
        String left = leftContext().trim();

        return contains(left, endOFSentenceSet);
    }

    /**
     * Looks only at the single character before the selection start. Trimming that one character
     * with the terminator set leaves an empty string exactly when the character is a terminator.
     */
    protected boolean isLeftCharacterEndOfSentence() {
        MMTextRange selectedRange = textInput.getSelectedTextRange();
        int a = textInput.positionFromPosition(selectedRange.start, -1);
        int b = selectedRange.start;

        // Returns true when the character before the caret would start at or before the beginning
        // of the document. That is the case with the caret at the beginning, and also one position
        // after it.
        if (a <= textInput.getBeginningOfDocument()) {
            return true;
        }

        MMTextRange textRange = textInput.textRangeFromPosition(a, b);
        String text = textInput.textInRange(textRange);

        String stripped = stringByTrimmingCharactersInSet(text, endOFSentenceSet);

        return stripped.length() == 0;
    }

    /**
     * Same single-character test as isLeftCharacterEndOfSentence, against the line break set, with
     * the same true result next to the beginning of the document.
     */
    protected boolean isLeftCharacterLineBreak() {
        MMTextRange selectedRange = textInput.getSelectedTextRange();
        int a = textInput.positionFromPosition(selectedRange.start, -1);
        int b = selectedRange.start;

        if (a <= textInput.getBeginningOfDocument()) {
            return true;
        }

        MMTextRange textRange = textInput.textRangeFromPosition(a, b);
        String text = textInput.textInRange(textRange);

        String stripped = stringByTrimmingCharactersInSet(text, newLineSet);

        return stripped.length() == 0;
    }

    /**
     * Same test against the whitespace set; near the beginning of the document it returns true,
     * which the word-positioning methods treat as standing at a word start.
     */
    protected boolean isLeftCharacterWhiteSpace() {
        MMTextRange selectedRange = textInput.getSelectedTextRange();
        int a = textInput.positionFromPosition(selectedRange.start, -1);
        int b = selectedRange.start;

        if (a <= textInput.getBeginningOfDocument()) {
            return true;
        }

        MMTextRange textRange = textInput.textRangeFromPosition(a, b);
        String text = textInput.textInRange(textRange);

        String stripped = stringByTrimmingCharactersInSet(text, whitespaceAndNewlineSet);

        return stripped.length() == 0;

    }

    /**
     * Tests the character after the selection end. A next position below zero or at or past the
     * document end gives true, so with the caret one before the end the last character is not
     * inspected.
     */
    protected boolean isRightCharacterWhiteSpace() {
        int a = textInput.getSelectedTextRange().end;
        int b = textInput.positionFromPosition(a, 1);
        boolean r;

        // For example, with "abc" and the caret at 2, the next position is 3, which equals the
        // end, so the result is true even though 'c' is a letter.
        if (b < 0 || b >= textInput.getEndOfDocument()) {
            r = true;
        } else {
            MMTextRange textRange = textInput.textRangeFromPosition(a, b);
            String text = textInput.textInRange(textRange);

            String stripped = stringByTrimmingCharactersInSet(text, whitespaceAndNewlineSet);

            r = stripped.length() == 0;
        }

        return r;
    }

    /**
     * Same single-character test as isRightCharacterWhiteSpace, against the terminator set, and
     * also true near the document end.
     */
    protected boolean isRightEndOfSentence() {
        int a = textInput.getSelectedTextRange().end;
        int b = textInput.positionFromPosition(a, 1);
        boolean r;

        if (b < 0 || b >= textInput.getEndOfDocument()) {
            r = true;
        } else {
            MMTextRange textRange = textInput.textRangeFromPosition(a, b);
            String text = textInput.textInRange(textRange);

            String stripped = stringByTrimmingCharactersInSet(text, endOFSentenceSet);

            r = stripped.length() == 0;
        }

        return r;
    }

    /**
     * Single-character line break test to the right; moveCaretToBeginOfParagraph and
     * moveCaretToEndOfParagraph combine it with the left-side test to spot a caret standing on an
     * empty line.
     */
    protected boolean isRightLineBreak() {
        int a = textInput.getSelectedTextRange().end;
        int b = textInput.positionFromPosition(a, 1);
        boolean r;

        if (b < 0 || b >= textInput.getEndOfDocument()) {
            r = true;
        } else {
            MMTextRange textRange = textInput.textRangeFromPosition(a, b);
            String text = textInput.textInRange(textRange);

            String stripped = stringByTrimmingCharactersInSet(text, newLineSet);

            r = stripped.length() == 0;
        }

        return r;
    }

    /**
     * Everything from the beginning of the document up to the selection start; previousField and
     * selectPreviousText use indexes into this string as offsets from the beginning.
     */
    protected String leftContext() {
        MMTextRange selectedRange = textInput.getSelectedTextRange();
        int a = textInput.getBeginningOfDocument();
        int b = selectedRange.start;

        MMTextRange textRange = textInput.textRangeFromPosition(a, b);

        return textInput.textInRange(textRange);
    }

    /**
     * Saves the caller's range, lowercases count words to the right, then restores the range; the
     * lowercased words keep their positions as long as their length does not change.
     */
    protected void lowercaseNextWords(int count) {
        MMTextRange range = textInput.getSelectedTextRange();

        selectNextWords(count);
        lowercaseSelection();

        textInput.setSelectedTextRange(range);
    }

    protected void lowercasePreviousWords(int count) {
        MMTextRange range = textInput.getSelectedTextRange();

        selectPreviousWords(count);
        lowercaseSelection();

        textInput.setSelectedTextRange(range);
    }

    /**
     * Replaces the selected text with its lowercase form, then puts the same range back, because
     * replaceSelectionWith collapses the caret to the start.
     */
    protected void lowercaseSelection() {
        MMTextRange range = textInput.getSelectedTextRange();
        String text = textInput.textInRange(range);

        replaceSelectionWith(text.toLowerCase());
        resetContext();

        textInput.setSelectedTextRange(range);
    }

    /**
     * Collapses to the selection end and moves left one character at a time until the character
     * before the caret is in set, leaving the caret just after it. For example, with "ab.cd", the
     * caret at 5 and the terminator set, it stops at 3, after the '.'.
     */
    protected void moveCaretLeftUntilItFindsCharacterSet(String set) {
        boolean done = false;
        int b = textInput.getSelectedTextRange().end;
        MMTextRange range = textInput.textRangeFromPosition(b, b);
        textInput.setSelectedTextRange(range);

        do {
            int a = textInput.positionFromPosition(range.start, -1);
            b = range.start;

            // The scan stops at the beginning once the character under test would start at or
            // before it, so the first character of the document is never tested; the caret goes to
            // the beginning whether or not that character is in set.
            if (a <= textInput.getBeginningOfDocument()) {
                moveCaretToBeginOfDocument();
                done = true;
            } else {
                range = textInput.textRangeFromPosition(a, b);
                textInput.setSelectedTextRange(range);

                String text = textInput.textInRange(range);
                text = stringByTrimmingCharactersInSet(text, set);

                if (text.length() == 0) {
                    // range spans the matching character, so its end is the position just after
                    // it, where the caret is placed.
                    a = range.end;
                    range = textInput.textRangeFromPosition(a, a);
                    textInput.setSelectedTextRange(range);

                    done = true;
                } else {
                    done = false;
                }
            }
        } while (!done);
    }

    /**
     * Opposite of moveCaretLeftUntilItFindsCharacterSet: it moves left while the character before
     * the caret is in set and stops just after the first character that is not. For example, "ab
     * \n\ncd" with the caret at 5 and the whitespace set stops at 2, after 'b'.
     */
    protected void moveCaretLeftUntilItfalseLongerFindsCharacterSet(String set) {
        boolean done = false;
        int b = textInput.getSelectedTextRange().end;
        MMTextRange range = textInput.textRangeFromPosition(b, b);
        textInput.setSelectedTextRange(range);

        do {
            int a = textInput.positionFromPosition(range.start, -1);
            b = range.start;

            if (a <= textInput.getBeginningOfDocument()) {
                moveCaretToBeginOfDocument();
                done = true;
            } else {
                range = textInput.textRangeFromPosition(a, b);
                textInput.setSelectedTextRange(range);

                String text = textInput.textInRange(range);
                text = stringByTrimmingCharactersInSet(text, set);

                // A non-empty trim result means the character is outside set, so the caret is
                // placed after it, on the boundary of the run.
                if (text.length() != 0) {
                    a = range.end;
                    range = textInput.textRangeFromPosition(a, a);
                    textInput.setSelectedTextRange(range);
                    done = true;
                } else {
                    done = false;
                }
            }
        } while (!done);
    }

    /**
     * Collapses to the selection end and moves right until the character after the caret is in
     * set, leaving the caret before it. If that character is already in set, the caret does not
     * move.
     */
    protected void moveCaretRightUntilItFindsCharacterSet(String set) {
        boolean done = false;
        int b = textInput.getSelectedTextRange().end;
        MMTextRange range = textInput.textRangeFromPosition(b, b);
        textInput.setSelectedTextRange(range);

        do {
            int a = range.end;
            b = textInput.positionFromPosition(a, 1);

            // Reaching the last position, or a negative result, sends the caret to the document
            // end, so the final character is never tested.
            if (b < 0 || b >= textInput.getEndOfDocument()) {
                moveCaretToEndOfDocument();
                done = true;
            } else {
                range = textInput.textRangeFromPosition(a, b);
                textInput.setSelectedTextRange(range);

                String text = textInput.textInRange(range);
                text = stringByTrimmingCharactersInSet(text, set);

                if (text.length() == 0) {
                    // range.start is the position before the matching character, so the caret
                    // stops in front of it.
                    a = range.start;
                    range = textInput.textRangeFromPosition(a, a);
                    textInput.setSelectedTextRange(range);

                    done = true;
                } else {
                    done = false;
                }
            }
        } while (!done);
    }

    /**
     * Moves right while the character after the caret is in set, stopping before the first
     * character outside it, or at the document end.
     */
    protected void moveCaretRightUntilItfalseLongerFindsCharacterSet(String set) {
        boolean done = false;
        int b = textInput.getSelectedTextRange().end;
        MMTextRange range = textInput.textRangeFromPosition(b, b);
        textInput.setSelectedTextRange(range);

        do {
            int a = range.end;
            b = textInput.positionFromPosition(a, 1);

            if (b < 0 || b >= textInput.getEndOfDocument()) {
                moveCaretToEndOfDocument();
                done = true;
            } else {
                range = textInput.textRangeFromPosition(a, b);
                textInput.setSelectedTextRange(range);

                String text = textInput.textInRange(range);
                text = stringByTrimmingCharactersInSet(text, set);

                if (text.length() != 0) {
                    a = range.start;
                    range = textInput.textRangeFromPosition(a, a);
                    textInput.setSelectedTextRange(range);
                    done = true;
                } else {
                    done = false;
                }
            }
        } while (!done);
    }

    /**
     * Collapses the selection to the beginning; the scanning loops call this when they run off the
     * left edge, which also clears the context.
     */
    protected void moveCaretToBeginOfDocument() {
        int a = textInput.getBeginningOfDocument();
        int b = textInput.getBeginningOfDocument();
        MMTextRange range = textInput.textRangeFromPosition(a, b);
        textInput.setSelectedTextRange(range);
        resetContext();
    }

    /**
     * Moves to the start of the current paragraph, that is, to just after the nearest line break
     * on the left.
     */
    protected void moveCaretToBeginOfParagraph() {
        int b = textInput.getSelectedTextRange().start;
        MMTextRange range = textInput.textRangeFromPosition(b, b);
        textInput.setSelectedTextRange(range);

        // On an empty line, with line breaks on both sides, the caret first backs over the whole
        // run of whitespace and line breaks so that the paragraph found is the text above the gap.
        if (isLeftCharacterLineBreak() && isRightLineBreak()) {
            moveCaretLeftUntilItfalseLongerFindsCharacterSet(whitespaceAndNewlineSet);
        }

        moveCaretLeftUntilItFindsCharacterSet(newLineSet);

        resetContext();
    }

    /**
     * Moves left to just after the nearest terminator, then checks whether the word ending there
     * is an abbreviation. For "Dr." it jumps to the start of that word and searches once more, so
     * "See Dr. Lee" resolves to the start of "See". Only one abbreviation is stepped over this
     * way.
     */
    protected void moveCaretToBeginOfSentence() {
        int b = textInput.getSelectedTextRange().start;
        int b1 = textInput.getSelectedTextRange().start;
        MMTextRange range = textInput.textRangeFromPosition(b, b1);

        textInput.setSelectedTextRange(range);

        moveCaretLeftUntilItFindsCharacterSet(endOFSentenceSet);

        String previousWord = wordToTheLeft();

        // wordToTheLeft restores the range it changes, so the caret is still just after the
        // terminator when the abbreviation check runs.
        if (isAbbreviation(previousWord)) {
            selectPreviousWords(1);
            range = textInput.textRangeFromPosition(textInput.getSelectedTextRange().start, textInput.getSelectedTextRange().start);
            textInput.setSelectedTextRange(range);

            moveCaretLeftUntilItFindsCharacterSet(endOFSentenceSet);

            wordToTheLeft();
        }

        // The caret is now right after a terminator; stepping over whitespace puts it on the first
        // character of the sentence.
        skipWhiteSpacesToTheRight();

        resetContext();
    }

    /**
     * selectText puts back the starting range when the text is not found, so an unchanged range
     * means no match and the caret stays where it was.
     */
    protected void moveCaretToBeginOfText(String text) {
        MMTextRange r1 = textInput.getSelectedTextRange();
        selectText(text);

        // Relies on MMTextRange equality. If two separate range objects with the same bounds are
        // not equal, a failed search still goes on to collapse.
        if (textInput.getSelectedTextRange().equals(r1)) {
            return;
        }

        int b = textInput.getSelectedTextRange().start;
        int b1 = textInput.getSelectedTextRange().start;
        MMTextRange range = textInput.textRangeFromPosition(b, b1);

        textInput.setSelectedTextRange(range);

        resetContext();
    }

    /**
     * Moves left to just after the nearest space or line break, which is the first character of
     * the current word.
     */
    protected void moveCaretToBeginOfWord() {
        moveCaretLeftUntilItFindsCharacterSet(whitespaceAndNewlineSet);
    }

    /**
     * Collapses the selection to the document end and clears the context; the rightward loops call
     * this when they pass the last position.
     */
    protected void moveCaretToEndOfDocument() {
        int a = textInput.getEndOfDocument();
        int b = textInput.getEndOfDocument();
        MMTextRange range = textInput.textRangeFromPosition(a, b);
        textInput.setSelectedTextRange(range);
        resetContext();
    }

    /**
     * Like moveCaretToBeginOfParagraph: an empty line first backs up to the preceding text, then
     * the caret moves right to stop before the next line break.
     */
    protected void moveCaretToEndOfParagraph() {
        int b = textInput.getSelectedTextRange().end;
        MMTextRange range = textInput.textRangeFromPosition(b, b);
        textInput.setSelectedTextRange(range);

        if (isLeftCharacterLineBreak() && isRightLineBreak()) {
            moveCaretLeftUntilItfalseLongerFindsCharacterSet(whitespaceAndNewlineSet);
        }

        moveCaretRightUntilItFindsCharacterSet(newLineSet);

        resetContext();
    }

    /**
     * When the character before the selection start is already a terminator, the caret is treated
     * as being at a sentence end and is left alone. The beginning-of-document check is needed
     * because isLeftCharacterEndOfSentence returns true there.
     */
    protected void moveCaretToEndOfSentence() {
        if (textInput.getSelectedTextRange().start != textInput.getBeginningOfDocument()) {
            if (isLeftCharacterEndOfSentence()) {
                return;
            }
        }

        moveCaretRightUntilItFindsCharacterSet(endOFSentenceSet);

        // moveCaretRightUntilItFindsCharacterSet stops before the terminator; stepping one
        // position right puts the caret after it, so wordToTheLeft sees the word with its period.
        moveCaretToRight(1);
        String prev = wordToTheLeft();

        // Keeps going while the word just passed is an abbreviation. In "See Dr. Lee." from 0, the
        // first stop is after "Dr.", which is in the set, and the second is at the end of the
        // document after "Lee.", where the loop ends. The end-of-document test stops the loop when
        // the text runs out.
        while (isAbbreviation(prev) && textInput.getSelectedTextRange().end < textInput.getEndOfDocument()) {
            moveCaretRightUntilItFindsCharacterSet(endOFSentenceSet);
            moveCaretToRight(1);

            prev = wordToTheLeft();
        }

        resetContext();
    }

    /**
     * Same as moveCaretToBeginOfText, but the caret lands after the match.
     */
    protected void moveCaretToEndOfText(String text) {

        MMTextRange r1 = textInput.getSelectedTextRange();
        selectText(text);

        if (textInput.getSelectedTextRange().equals(r1)) {
            return;
        }

        int b = textInput.getSelectedTextRange().end;
        int b1 = textInput.getSelectedTextRange().end;
        MMTextRange range = textInput.textRangeFromPosition(b, b1);

        textInput.setSelectedTextRange(range);

        resetContext();
    }

    /**
     * Moves right to just before the next space or line break, the end of the current word.
     */
    protected void moveCaretToEndOfWord() {
        moveCaretRightUntilItFindsCharacterSet(whitespaceAndNewlineSet);

    }

    /**
     * Moves left from the selection start by offset, clamping to the beginning of the document
     * when the result would be at or before it.
     */
    protected void moveCaretToLeft(int offset) {
        MMTextRange selectedRange = textInput.getSelectedTextRange();
        int a = textInput.positionFromPosition(selectedRange.start, -offset);

        if (a <= textInput.getBeginningOfDocument()) {
            moveCaretToBeginOfDocument();
        } else {
            MMTextRange range = textInput.textRangeFromPosition(a, a);
            textInput.setSelectedTextRange(range);
        }
    }

    /**
     * Moves right from the selection end by offset; a result at or past the document end, or below
     * zero, goes to the end.
     */
    protected void moveCaretToRight(int offset) {
        MMTextRange selectedRange = textInput.getSelectedTextRange();
        int b = textInput.positionFromPosition(selectedRange.end, offset);

        if (b < 0 || b >= textInput.getEndOfDocument()) {
            moveCaretToEndOfDocument();
        } else {
            MMTextRange range = textInput.textRangeFromPosition(b, b);
            textInput.setSelectedTextRange(range);
        }
    }

    /**
     * Selects the first bracketed field at or after the selection end. For example, with the caret
     * at 10 and right context "ab [x] c", openBracket is 3, the "]" is 2 past it, a is 13 and b is
     * 16, which selects "[x]". String indexes are added straight onto the caret position.
     */
    protected void nextField() {
        int selectedLocation = textInput.getSelectedTextRange().end;

        String right = rightContext();

        int openBracket = right.indexOf("[");

        if (openBracket < 0) {
            return;
        }

        // The close bracket is searched from the open bracket onward, so a "]" before the first
        // "[" is ignored. The index it returns is relative to the open bracket.
        int closeBracket = right.substring(openBracket).indexOf("]");

        if (closeBracket < 0) {
            return;
        }

        int a = selectedLocation + openBracket;
        int b = closeBracket + a + 1;

        MMTextRange range = textInput.textRangeFromPosition(a, b);

        textInput.setSelectedTextRange(range);
    }

    /**
     * Puts the caret at the left edge of a word, ready to work on the words to the left. In the
     * middle of a word it moves to the word start. When whiteSpaces is true, it also backs over
     * the whitespace before the word. The result is always a collapsed caret at the selection
     * start.
     */
    protected void positionForLeftSideWordOperationAndSkipWhiteSpace(boolean whiteSpaces) {
        int a = textInput.getSelectedTextRange().start;
        MMTextRange range = textInput.textRangeFromPosition(a, a);

        textInput.setSelectedTextRange(range);

        if (isLeftCharacterWhiteSpace() && isRightCharacterWhiteSpace()) {	//" | ! | " we are surrounded by whitespaces
            if (whiteSpaces) {
                skipWhiteSpacesToTheLeft();
            }
        } else {
            if (isLeftCharacterWhiteSpace()) {//" |! | the leftside is a whitespace, so we are at the beginning of a word
                if (whiteSpaces) {
                    skipWhiteSpacesToTheLeft();
                }
            } else {
                if (isRightCharacterWhiteSpace()) {//"| !| " the rightside is whitespace, so we are at the end of a word (3 word program|)
                } else {
                    moveCaretToBeginOfWord();//else we are somewhere in the middle of a word and we need to move to the beginning

                    if (whiteSpaces) {
                        skipWhiteSpacesToTheLeft();
                    }
                }
            }
        }

        // The helper moves can leave a one-character selection; collapsing to its start gives
        // later steps a plain caret position.
        int b = textInput.getSelectedTextRange().start;
        range = textInput.textRangeFromPosition(b, b);
        textInput.setSelectedTextRange(range);
    }

    /**
     * Right-hand counterpart: in the middle of a word the caret moves to the word's end. When
     * whiteSpaces is true, whitespace after the word is skipped too, so the caret ends at the
     * start of the next word.
     */
    protected void positionForRightSideWordOperationAndSkipWhiteSpace(boolean whiteSpaces) {
        int a = textInput.getSelectedTextRange().end;
        MMTextRange range = textInput.textRangeFromPosition(a, a);
        textInput.setSelectedTextRange(range);

        if (isLeftCharacterWhiteSpace() && isRightCharacterWhiteSpace()) {	//" | ! | " we are surrounded by whitespaces
            if (whiteSpaces) {
                skipWhiteSpacesToTheRight();
            }
        } else {
            if (isLeftCharacterWhiteSpace()) {	//" |!- | the leftside is a whitespace, so we are at the beginning of a word
                // do nothing, because we are perfectly placed
            } else {
                if (isRightCharacterWhiteSpace()) { //"| !| " the rightside is whitespace, so we are at the end of a word (3 word program|)
                    if (whiteSpaces) {
                        skipWhiteSpacesToTheRight();
                    }
                } else { //else we are somewhere in the middle of a word and we need to move to the end
                    moveCaretToEndOfWord();

                    if (whiteSpaces) {
                        skipWhiteSpacesToTheRight();
                    }
                }
            }
        }

        int b = textInput.getSelectedTextRange().end;
        range = textInput.textRangeFromPosition(b, b);
        textInput.setSelectedTextRange(range);
    }

    /**
     * Selects the last bracketed field that closes before the selection start. For example, left
     * context "a [b] c" gives closeBracket 4 and openBracket 2, and selects 2..5 ("[b]"). The
     * indexes are used directly as positions from the start of the text.
     */
    protected void previousField() {
        String left = leftContext();

        int closeBracket = left.lastIndexOf("]");

        if (closeBracket < 0) {
            return;
        }

        // The "[" search is limited to text before the chosen "]", so "]" then "[" in the wrong
        // order cannot form a field.
        int openBracket = left.substring(0, closeBracket).lastIndexOf("[");
        if (openBracket < 0) {
            return;
        }

        int a = openBracket;
        int b = closeBracket + 1;

        MMTextRange range = textInput.textRangeFromPosition(a, b);

        textInput.setSelectedTextRange(range);
    }

    /**
     * The start is read before replaceRange, because the replacement changes the text the old
     * range pointed at. The caret then sits at the start of the inserted text, not after it.
     */
    protected void replaceSelectionWith(String text) {

        int b = textInput.getSelectedTextRange().start;
        textInput.replaceRange(textInput.getSelectedTextRange(), text);

        MMTextRange range = textInput.textRangeFromPosition(b, b);

        textInput.setSelectedTextRange(range);
        resetContext();
    }

    /**
     * Clears the last-command record to unknown values with a count of zero, so selectNext and
     * selectPrev do nothing until a select command runs.
     */
    protected void resetContext() {
        setContextScopeTo(MMEditingCommandScope.mmScopeUnknown, MMEditingCommandType.mmTypeUnknown, MMEditingCommandDirection.mmDirectionUnknown, 0, null);
    }

    /**
     * All text from the selection end to the document end; the forward searches and nextField
     * count offsets from that end.
     */
    protected String rightContext() {
        int location = textInput.getSelectedTextRange().end;
        MMTextRange range = textInput.textRangeFromPosition(location, textInput.getEndOfDocument());
        return textInput.textInRange(range);
    }

    protected void selectAll() {
        int textStart = textInput.getBeginningOfDocument();
        int textEnd = textInput.getEndOfDocument();
        MMTextRange range = textInput.textRangeFromPosition(textStart, textEnd);

        textInput.setSelectedTextRange(range);
        resetContext();

    }

    /**
     * Sets the selection from the paragraph start to the paragraph end. moveCaretToEndOfParagraph
     * begins from the start found here, so both ends belong to the same paragraph.
     */
    protected void selectCurrentParagraph() {
        moveCaretToBeginOfParagraph();
        int a = textInput.getSelectedTextRange().start;
        moveCaretToEndOfParagraph();
        int b = textInput.getSelectedTextRange().end;

        MMTextRange range = textInput.textRangeFromPosition(a, b);

        textInput.setSelectedTextRange(range);

        setContextScopeTo(MMEditingCommandScope.mmScopeParagraph, MMEditingCommandType.mmTypeSelect, MMEditingCommandDirection.mmDirectionUnknown, 1, null);
    }

    /**
     * The end search starts from the sentence start found first, so a caret inside a sentence
     * selects the whole sentence.
     */
    protected void selectCurrentSentence() {
        moveCaretToBeginOfSentence();
        int a = textInput.getSelectedTextRange().start;
        moveCaretToEndOfSentence();
        int b = textInput.getSelectedTextRange().end;

        MMTextRange range = textInput.textRangeFromPosition(a, b);

        textInput.setSelectedTextRange(range);

        setContextScopeTo(MMEditingCommandScope.mmScopeSentence, MMEditingCommandType.mmTypeSelect, MMEditingCommandDirection.mmDirectionUnknown, 1, null);
    }

    /**
     * Repeats the last select command in the forward direction, as recorded in the context fields.
     * Next and Previous directions are handled alike, and the empty default labels stop the inner
     * switches from doing anything for an unknown direction. Before any context is recorded the
     * fields are null, and a switch on a null enum throws, so setTextInput must have run first.
     */
    protected void selectNext() {
        switch (contextType) {
            case mmTypeSelect:
                switch (contextScope) {
                    case mmScopeParagraph:
                        switch (contextDirection) {
                            case mmDirectionNext:
                            case mmDirectionPrevious:
                                selectNextParagraph();
                            default:
                        }
                        break;
                    case mmScopeSentence:
                        switch (contextDirection) {
                            case mmDirectionNext:
                            case mmDirectionPrevious:
                                selectNextSentence();
                            default:
                        }
                        break;
                    case mmScopeTextArea:
                        switch (contextDirection) {
                            case mmDirectionNext:
                            case mmDirectionPrevious:
                                selectText(contextTextArea);
                            default:
                        }
                        break;
                    case mmScopeWord:
                        switch (contextDirection) {
                            case mmDirectionNext:
                            case mmDirectionPrevious:
                                selectNextWords(contextNumToken);
                            default:
                        }
                        break;
                }

            default:
        }
    }

    /**
     * Moves past the end of the current paragraph and its trailing line breaks into the following
     * paragraph, then selects it whole.
     */
    protected void selectNextParagraph() {
        if (!hasNextParagraph()) {
            return;
        }
        moveCaretToEndOfParagraph();
        skipWhiteSpacesToTheRight();
        selectCurrentParagraph();
        setContextScopeTo(MMEditingCommandScope.mmScopeParagraph, MMEditingCommandType.mmTypeSelect, MMEditingCommandDirection.mmDirectionNext, 1, null);
    }

    /**
     * Collapses to the selection end so the search starts after any sentence already selected.
     * Repeated calls therefore walk forward one sentence at a time.
     */
    protected void selectNextSentence() {
        if (!hasNextSentence()) {
            return;
        }
        int a = textInput.getSelectedTextRange().end;
        int b = textInput.getSelectedTextRange().end;
        MMTextRange range = textInput.textRangeFromPosition(a, b);
        textInput.setSelectedTextRange(range);

        moveCaretToEndOfSentence();
        skipWhiteSpacesToTheRight();
        selectCurrentSentence();

        setContextScopeTo(MMEditingCommandScope.mmScopeSentence, MMEditingCommandType.mmTypeSelect, MMEditingCommandDirection.mmDirectionNext, 1, null);
    }

    /**
     * Selects from the right-side word edge through count words, each with the whitespace after
     * it. With "one two three", the caret at 0 and count 1, the selection is 0..4 ("one ").
     */
    protected void selectNextWords(int count) {
        positionForRightSideWordOperationAndSkipWhiteSpace(true);
        int a = textInput.getSelectedTextRange().start;


        for (int index = 0; index < count; index++) {
            moveCaretToEndOfWord();
            skipWhiteSpacesToTheRight();
        }

        int b = textInput.getSelectedTextRange().end;

        MMTextRange range = textInput.textRangeFromPosition(a, b);
        textInput.setSelectedTextRange(range);

        setContextScopeTo(MMEditingCommandScope.mmScopeWord, MMEditingCommandType.mmTypeSelect, MMEditingCommandDirection.mmDirectionNext, count, null);
    }

    /**
     * Mirror of selectNext, repeating the last select command backward with the same scope and
     * word count.
     */
    protected void selectPrev() {
        switch (contextType) {
            case mmTypeSelect:
                switch (contextScope) {
                    case mmScopeParagraph:
                        switch (contextDirection) {
                            case mmDirectionNext:
                            case mmDirectionPrevious:
                                selectPreviousParagraph();
                            default:
                        }
                        break;
                    case mmScopeSentence:
                        switch (contextDirection) {
                            case mmDirectionNext:
                            case mmDirectionPrevious:
                                selectPreviousSentence();
                            default:
                        }
                        break;
                    case mmScopeTextArea:
                        switch (contextDirection) {
                            case mmDirectionNext:
                            case mmDirectionPrevious:
                                selectPreviousText(contextTextArea);
                            default:
                        }
                        break;
                    case mmScopeWord:
                        switch (contextDirection) {
                            case mmDirectionNext:
                            case mmDirectionPrevious:
                                selectPreviousWords(contextNumToken);
                            default:
                        }
                        break;
                }

            default:
        }
    }

    /**
     * Moves to the paragraph start, backs over the line breaks above it into the earlier
     * paragraph, and selects that paragraph.
     */
    protected void selectPreviousParagraph() {
        if (!hasPreviousParagraph()) {
            return;
        }
        moveCaretToBeginOfParagraph();
        skipWhiteSpacesToTheLeft();
        selectCurrentParagraph();

        setContextScopeTo(MMEditingCommandScope.mmScopeParagraph, MMEditingCommandType.mmTypeSelect, MMEditingCommandDirection.mmDirectionPrevious, 1, null);
    }

    /**
     * Compared with false here, but it is the same guard as in selectPreviousParagraph: it returns
     * when no terminator lies to the left.
     */
    protected void selectPreviousSentence() {
        if (hasPreviousSentence() == false) {
            return;
        }
        int a = textInput.getSelectedTextRange().start;
        int b = textInput.getSelectedTextRange().start;
        MMTextRange range = textInput.textRangeFromPosition(a, b);
        textInput.setSelectedTextRange(range);

        moveCaretToBeginOfSentence();
        skipWhiteSpacesToTheLeft();

        // After the whitespace skip, the caret sits right after the previous sentence's
        // terminator. Stepping one left puts it inside that sentence, since from after the '.'
        // moveCaretToBeginOfSentence would stop at once.
        moveCaretToLeft(1);

        selectCurrentSentence();

        setContextScopeTo(MMEditingCommandScope.mmScopeSentence, MMEditingCommandType.mmTypeSelect, MMEditingCommandDirection.mmDirectionPrevious, 1, null);
    }

    /**
     * Searches backward from the caret for textArea, ignoring case. When the caret is at the
     * beginning, it first wraps to the end. If nothing is found, the starting selection is
     * restored.
     */
    protected void selectPreviousText(String textArea) {

        MMTextRange oldRange = textInput.getSelectedTextRange();

        // A caret at the very start has nothing to its left, so it wraps to the document end
        // first.
        if (textInput.getSelectedTextRange().end == textInput.getBeginningOfDocument()) {
            moveCaretToEndOfDocument();
        }

        positionForLeftSideWordOperationAndSkipWhiteSpace(false);

        String nsRight = rightContext().toLowerCase();
        String nsLeft = leftContext().toLowerCase();

        // An empty left side after positioning also wraps to the end, and both context strings are
        // read again from there.
        if (nsLeft.length() == 0) {
            moveCaretToEndOfDocument();
            nsRight = rightContext().toLowerCase();
            nsLeft = leftContext().toLowerCase();
        }


        // lastIndexOf picks the match closest to the caret on the left; its index is an offset
        // from the beginning of the document.
        if (nsLeft.contains(textArea.toLowerCase())) {
            int c = nsLeft.lastIndexOf(textArea.toLowerCase());
            int a = textInput.positionFromPosition(textInput.getBeginningOfDocument(), c);
            int b = textInput.positionFromPosition(textInput.getBeginningOfDocument(), c + textArea.length());
            MMTextRange range = textInput.textRangeFromPosition(a, b);
            textInput.setSelectedTextRange(range);
        } else if (nsRight.contains(textArea.toLowerCase())) {
            int c = nsRight.lastIndexOf(textArea.toLowerCase());
            int a = textInput.positionFromPosition(textInput.getSelectedTextRange().end, c);
            int b = textInput.positionFromPosition(textInput.getSelectedTextRange().end, c + textArea.length());
            MMTextRange range = textInput.textRangeFromPosition(a, b);
            textInput.setSelectedTextRange(range);
        } else {
            textInput.setSelectedTextRange(oldRange);
        }


        // The direction is recorded as Next, but selectNext and selectPrev treat Next and Previous
        // alike; each repeats with its own search method.
        setContextScopeTo(MMEditingCommandScope.mmScopeTextArea, MMEditingCommandType.mmTypeSelect, MMEditingCommandDirection.mmDirectionNext, 1, textArea);
    }

    /**
     * Keeps the right end at the left-side word edge and extends the start left by count words
     * along with the whitespace before each.
     */
    protected void selectPreviousWords(int count) {
        positionForLeftSideWordOperationAndSkipWhiteSpace(true);
        int b = textInput.getSelectedTextRange().end;

        for (int index = 0; index < count; index++) {
            moveCaretToBeginOfWord();
            skipWhiteSpacesToTheLeft();
        }

        int a = textInput.getSelectedTextRange().start;

        MMTextRange range = textInput.textRangeFromPosition(a, b);
        textInput.setSelectedTextRange(range);

        setContextScopeTo(MMEditingCommandScope.mmScopeWord, MMEditingCommandType.mmTypeSelect, MMEditingCommandDirection.mmDirectionPrevious, count, null);
    }

    /**
     * Forward counterpart of selectPreviousText. Because positioning collapses to the end of the
     * current selection, a repeated call skips the match already selected and finds the next one.
     */
    protected void selectText(String textArea) {

        MMTextRange oldRange = textInput.getSelectedTextRange();
        // A selection at or past the end has no text to search to its right, so the search
        // restarts from the beginning of the document.
        if (textInput.getSelectedTextRange().end >= textInput.getEndOfDocument()) {
            moveCaretToBeginOfDocument();
        }

        positionForRightSideWordOperationAndSkipWhiteSpace(false);

        String nsRight = rightContext().toLowerCase();
        String nsLeft = leftContext().toLowerCase();

        if (nsRight.length() == 0) {
            moveCaretToBeginOfDocument();
            nsRight = nsRight.toLowerCase();
            nsLeft = nsLeft.toLowerCase();
        }

        // indexOf picks the first match after the caret; offsets are counted from the collapsed
        // selection end.
        if (nsRight.contains(textArea.toLowerCase())) {
            int c = nsRight.indexOf(textArea.toLowerCase());
            int a = textInput.positionFromPosition(textInput.getSelectedTextRange().end, c);
            int b = textInput.positionFromPosition(textInput.getSelectedTextRange().end, c + textArea.length());
            MMTextRange range = textInput.textRangeFromPosition(a, b);
            textInput.setSelectedTextRange(range);
        } else if (nsLeft.contains(textArea.toLowerCase())) {
            int c = nsLeft.indexOf(textArea.toLowerCase());
            int a = textInput.positionFromPosition(textInput.getBeginningOfDocument(), c);
            int b = textInput.positionFromPosition(textInput.getBeginningOfDocument(), c + textArea.length());
            MMTextRange range = textInput.textRangeFromPosition(a, b);
            textInput.setSelectedTextRange(range);
        } else {
            textInput.setSelectedTextRange(oldRange);
        }

        setContextScopeTo(MMEditingCommandScope.mmScopeTextArea, MMEditingCommandType.mmTypeSelect, MMEditingCommandDirection.mmDirectionNext, 1, textArea);
    }

    /**
     * Builds a fresh range from the selection's bounds and returns the text in it.
     */
    protected String selectedText() {
        MMTextRange selectedRange = textInput.getSelectedTextRange();
        MMTextRange range = textInput.textRangeFromPosition(selectedRange.start, selectedRange.end);

        return textInput.textInRange(range);
    }

    /**
     * The only writer of the five context fields; a non-null textArea is passed only by the
     * text-area selects.
     */
    protected void setContextScopeTo(MMEditingCommandScope scope, MMEditingCommandType type, MMEditingCommandDirection direction, int numToken, String textArea) {
        contextScope = scope;
        contextType = type;
        contextDirection = direction;
        contextNumToken = numToken;
        contextTextArea = textArea;
    }

    /**
     * The context is cleared only when a different input is attached, so setting the same input
     * again keeps the last command available for selectNext and selectPrev.
     */
    protected void setTextInput(MMTextInput textView) {
        if (textInput != textView) {
            textInput = textView;
            resetContext();
        }
    }

    /**
     * Collapses to the selection end and moves left over spaces and line breaks, stopping just
     * after the first other character. As with the other leftward scans, the caret goes to the
     * beginning once only the first character is left to test.
     */
    protected void skipWhiteSpacesToTheLeft() {
        boolean done = false;
        int location = textInput.getSelectedTextRange().end;
        MMTextRange range = textInput.textRangeFromPosition(location, location);
        textInput.setSelectedTextRange(range);

        do {
            int a = textInput.positionFromPosition(range.start, -1);
            int b = range.start;

            if (a <= textInput.getBeginningOfDocument()) {
                moveCaretToBeginOfDocument();
                done = true;
            } else {
                range = textInput.textRangeFromPosition(a, b);
                textInput.setSelectedTextRange(range);

                String text = textInput.textInRange(range);
                text = stringByTrimmingCharactersInSet(text, whitespaceAndNewlineSet);

                // An empty trim result means the character is whitespace, so the loop continues
                // with this range, whose start is one further left.
                if (text.length() == 0) {
                    done = false;
                } else {
                    a = range.end;
                    range = textInput.textRangeFromPosition(a, a);
                    textInput.setSelectedTextRange(range);
                    done = true;
                }
            }
        } while (!done);
    }

    /**
     * Collapses to the selection end and moves right over spaces and line breaks, stopping before
     * the first other character, or at the document end.
     */
    protected void skipWhiteSpacesToTheRight() {
        boolean done = false;
        int location = textInput.getSelectedTextRange().end;

        MMTextRange range = textInput.textRangeFromPosition(location, location);
        textInput.setSelectedTextRange(range);

        do {
            int a = range.end;
            int b = textInput.positionFromPosition(a, 1);

            if (b < 0 || b >= textInput.getEndOfDocument()) {
                moveCaretToEndOfDocument();
                done = true;
            } else {
                range = textInput.textRangeFromPosition(a, b);
                textInput.setSelectedTextRange(range);

                String text = textInput.textInRange(range);
                text = stringByTrimmingCharactersInSet(text, whitespaceAndNewlineSet);

                if (text.length() == 0) {
                    done = false;
                } else {
                    a = range.start;
                    range = textInput.textRangeFromPosition(a, a);
                    textInput.setSelectedTextRange(range);
                    done = true;
                }
            }
        } while (!done);
    }

    // Strips every leading and trailing character contained in whitespaceChars.
    protected String stringByTrimmingCharactersInSet(String word, String whitespaceChars)
    {
        int start = 0;
        int end = 0;
        int index = 0;


        // For example, ". a." with the terminator set gives start 1, after the leading '.', and
        // end 3, before the trailing '.', which yields " a".
        while (index < word.length() && whitespaceChars.indexOf(word.charAt(index)) != -1)
            index++;
        start = index;

        index = word.length() - 1;

        while (index >= 0 && whitespaceChars.indexOf(word.charAt(index)) != -1)
            index--;

        // A word made only of set characters leaves end below start, and an empty word gives start
        // and end both zero; either way the result is "".
        end = index + 1;
        if (end < start)
            return "";

        return word.substring(start, end);
    }

    /**
     * If the selection equals its own uppercase form, whether all capitals or with no letters at
     * all, it is lowercased; otherwise it is uppercased. So "Abc" becomes "ABC" and "ABC" becomes
     * "abc".
     */
    protected void toggleCase() {
        String nsSelection = textInput.textInRange(textInput.getSelectedTextRange());

        String uppercased = nsSelection.toUpperCase();

        if (nsSelection.equals(uppercased)) {
            lowercaseSelection();
        } else {
            uppercaseSelection();
        }
    }

    /**
     * Saves the range, uppercases count words to the right, and restores the range, the same
     * pattern as lowercaseNextWords.
     */
    protected void uppercaseNextWords(int count) {
        MMTextRange range = textInput.getSelectedTextRange();

        selectNextWords(count);
        uppercaseSelection();

        textInput.setSelectedTextRange(range);
    }

    /**
     * Leftward counterpart of uppercaseNextWords, built on selectPreviousWords.
     */
    protected void uppercasePreviousWords(int count) {

        MMTextRange range = textInput.getSelectedTextRange();

        selectPreviousWords(count);
        uppercaseSelection();

        textInput.setSelectedTextRange(range);
    }

    /**
     * Same as lowercaseSelection with toUpperCase. The saved range is put back over text whose
     * length can change if uppercasing lengthens a character.
     */
    protected void uppercaseSelection() {
        MMTextRange range = textInput.getSelectedTextRange();
        String text = textInput.textInRange(range);

        replaceSelectionWith(text.toUpperCase());

        resetContext();

        textInput.setSelectedTextRange(range);
    }

    /**
     * Selects the one word left of the caret with selectPreviousWords, reads it, and restores the
     * range, so callers can test the word without moving the caret. Trimming drops the whitespace
     * that the selection includes. The call also overwrites the context record with a word select.
     */
    protected String wordToTheLeft() {
        MMTextRange oldRange = textInput.getSelectedTextRange();
        selectPreviousWords(1);
        String nsSelection = selectedText();

        textInput.setSelectedTextRange(oldRange);
        return nsSelection.trim();
    }

    /**
     * Rightward counterpart of wordToTheLeft; the range is restored, but the context is left
     * recording a one-word select to the right.
     */
    protected String wordToTheRight() {
        MMTextRange oldRange = textInput.getSelectedTextRange();
        selectNextWords(1);
        String nsSelection = selectedText();

        textInput.setSelectedTextRange(oldRange);

        return nsSelection.trim();
    }
}
