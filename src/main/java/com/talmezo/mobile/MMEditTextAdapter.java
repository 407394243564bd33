package com.talmezo.mobile;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ScrollView;

/// Adapter over an Android EditText that exposes it to the SDK's text commands and ties it to the native Android focus system
public class MMEditTextAdapter implements
        MMEditorAccess,
        MMTextInput,
        MMEditScroll
{

    /**
     * Binds the adapter to one EditText and an optional ScrollView. Both constructors call it, so
     * each adapter stays tied to one EditText for its lifetime.
     */
    private void init(EditText aEditText, ScrollView aScrollView) {
        mScrollView = aScrollView;
        // The adapter is its own scroll delegate by default. mScrollDelegate is public, so a
        // caller can replace it, or set it to null to stop all scrolling after commands.
        mScrollDelegate = this;
        mEditText = aEditText;
        // A View holds only one OnFocusChangeListener, so this replaces any listener already set
        // on the EditText.
        mEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Only gaining focus is reported to MMSpeechEdit and losing focus is ignored. So
                // the clearFocus() calls made before each command do not notify it, while the
                // requestFocus() afterwards can.
                if (hasFocus)
                    MMSpeechEdit.getInstance().editorFocusChanged();
            }
        });
    }

    /**
     * Without a ScrollView, the scroll commands and scrollSelectionToVisible() do nothing.
     */
    public MMEditTextAdapter(EditText aView) { init(aView,null); }

    public MMEditTextAdapter(EditText aView, ScrollView aScrollView) { init(aView,aScrollView); }


    /**
     * Text watchers added here see every edit the commands make, since all edits go through the
     * EditText's Editable.
     */
    @Override
    public void addTextChangeListener (TextWatcher pListener)
    {
        try {
            mEditText.addTextChangedListener(pListener);
        } catch (Exception ex) {
            MMMobile.logMessage("WARNING: ex.getMessage()");
        }
    }

    /**
     * Reports false when no EditText is bound or when it is disabled.
     */
    @Override
    public boolean canEditText () {
        return (mEditText != null && mEditText.isEnabled());
    }

    @Override
    public void adjustCaretLocation ()
    {
        // not applicable
    }

    /**
     * Scrolls down by one page of the ScrollView; nothing happens when the adapter was built
     * without one.
     */
    @Override
    public void commandScrollDown ()
    {
        try {
            if (mScrollView != null) {
                mScrollView.pageScroll(View.FOCUS_DOWN);
            }
        } catch (Exception ex) {
            MMMobile.logMessage("WARNING: ex.getMessage()");
        }
    }

    @Override
    public void commandScrollSelectionToVisible ()
    {
        try {
            if (mScrollView == null) {
                return;
            }
            int selectionStart = mEditText.getSelectionStart();
            int selectionEnd = mEditText.getSelectionEnd();
            // scroll to the line halfway between the selection's first and last line
            final int line = (mEditText.getLayout().getLineForOffset(selectionStart) + mEditText.getLayout().getLineForOffset(selectionEnd)) / 2;
            // The scroll is posted to the ScrollView's queue, so it runs later on the UI thread,
            // after this command returns. The line index is computed now and captured as final,
            // while its pixel top is read from the layout only when the runnable runs.
            mScrollView.post(new Runnable() {
                @Override
                public void run() {
                    int top = mEditText.getLayout().getLineTop(line);
                    // Only the vertical position changes; x stays at 0.
                    mScrollView.scrollTo(0, top);
                }
            });
        } catch (Exception ex) {
            MMMobile.logMessage("WARNING: ex.getMessage()");
        }
    }

    /**
     * Scrolls up by one page; nothing happens without a ScrollView.
     */
    @Override
    public void commandScrollUp ()
    {
        try {
            if (mScrollView != null) {
                mScrollView.pageScroll(View.FOCUS_UP);
            }
        } catch (Exception ex) {
            MMMobile.logMessage("WARNING: ex.getMessage()");
        }
    }

    /**
     * Puts the selected text on the system clipboard as plain text; the editor text is unchanged.
     * For an invalid range, textInRange returns "" and an empty clip is stored.
     */
    @Override
    public void copySelection ()
    {
        try {
            mEditText.requestFocus();
            // The shared MMTextInputHelper works on whichever input was assigned last, so every
            // command points it at this adapter before calling it.
            MMTextInputHelper.getInstance().textInput = this;

            // Relies on MMMobile.context being set; if it is not, the call throws and the error is
            // only logged.
            ClipboardManager cb = (ClipboardManager)MMMobile.context.getSystemService(Context.CLIPBOARD_SERVICE);
            int start = Math.min(mEditText.getSelectionStart(), mEditText.getSelectionEnd());
            int end = Math.max(mEditText.getSelectionStart(), mEditText.getSelectionEnd());
            ClipData clip = ClipData.newPlainText("text", textInRange(new MMTextRange(start, end)));
            cb.setPrimaryClip(clip);
        } catch (Exception ex) {
            MMMobile.logMessage("WARNING: ex.getMessage()");
        }
    }

    /**
     * Copy runs first so the clipboard holds the text before it is removed. The removal goes
     * through replaceSelectionWith, which also collapses the selection.
     */
    @Override
    public void cutSelection ()
    {
        try {
            copySelection();

            // clear focus before we virtually type into the EditText
            mEditText.clearFocus();

            replaceSelectionWith("");

            // give the Edit control back the input focus
            mEditText.requestFocus();
        } catch (Exception ex) {
            MMMobile.logMessage("WARNING: ex.getMessage()");
        }
    }

    /**
     * Shared shape of the command methods below: clear focus, point the helper at this adapter,
     * open an undo group, run the helper command, scroll the selection into view, close the group
     * and take focus back. The group makes the helper's edits and the scroll a single undo step.
     * If any step throws, the remaining steps are skipped and the error is only logged.
     */
    @Override
    public void deleteCurrentParagraph ()
    {
        try {
            // clear focus before we virtually type into the EditText
            mEditText.clearFocus();

            MMTextInputHelper.getInstance().textInput = this;

            // undoDelegate is optional; when it is null the edit runs without an undo group.
            if (undoDelegate != null)
                undoDelegate.commandBeginUndoGrouping();

            MMTextInputHelper.getInstance().deleteCurrentParagraph();

            // The scroll happens inside the undo group, before focus is given back.
            scrollSelectionToVisible();

            if (undoDelegate != null)
                undoDelegate.commandEndUndoGrouping();

            // give the Edit control back the input focus
            mEditText.requestFocus();
        } catch (Exception ex) {
            MMMobile.logMessage("WARNING: ex.getMessage()");
        }
    }

    /**
     * Same sequence as deleteCurrentParagraph; the helper decides the sentence bounds.
     */
    @Override
    public void deleteCurrentSentence ()
    {
        try {
            // clear focus before we virtually type into the EditText
            mEditText.clearFocus();

            MMTextInputHelper.getInstance().textInput = this;

            if (undoDelegate != null)
                undoDelegate.commandBeginUndoGrouping();

            MMTextInputHelper.getInstance().deleteCurrentSentence();

            scrollSelectionToVisible();

            if (undoDelegate != null)
                undoDelegate.commandEndUndoGrouping();

            // give the Edit control back the input focus
            mEditText.requestFocus();
        } catch (Exception ex) {
            MMMobile.logMessage("WARNING: ex.getMessage()");
        }
    }

    @Override
    public void deleteNextParagraph ()
    {
        try {
            // clear focus before we virtually type into the EditText
            mEditText.clearFocus();

            MMTextInputHelper.getInstance().textInput = this;

            if (undoDelegate != null)
                undoDelegate.commandBeginUndoGrouping();

            MMTextInputHelper.getInstance().deleteNextParagraph();

            scrollSelectionToVisible();

            if (undoDelegate != null)
                undoDelegate.commandEndUndoGrouping();

            // give the Edit control back the input focus
            mEditText.requestFocus();
        } catch (Exception ex) {
            MMMobile.logMessage("WARNING: ex.getMessage()");
        }
    }

    @Override
    public void deleteNextSentence ()
    {
        try {
            // clear focus before we virtually type into the EditText
            mEditText.clearFocus();

            MMTextInputHelper.getInstance().textInput = this;

            if (undoDelegate != null)
                undoDelegate.commandBeginUndoGrouping();

            MMTextInputHelper.getInstance().deleteNextSentence();

            scrollSelectionToVisible();

            if (undoDelegate != null)
                undoDelegate.commandEndUndoGrouping();

            // give the Edit control back the input focus
            mEditText.requestFocus();
        } catch (Exception ex) {
            MMMobile.logMessage("WARNING: ex.getMessage()");
        }
    }

    /**
     * numberOfWords is passed to the helper unchecked; no range is enforced here.
     */
    @Override
    public void deleteNextWords (int numberOfWords)
    {
        try {
            // clear focus before we virtually type into the EditText
            mEditText.clearFocus();

            MMTextInputHelper.getInstance().textInput = this;

            if (undoDelegate != null)
                undoDelegate.commandBeginUndoGrouping();

            MMTextInputHelper.getInstance().deleteNextWords(numberOfWords);

            scrollSelectionToVisible();

            if (undoDelegate != null)
                undoDelegate.commandEndUndoGrouping();

            // give the Edit control back the input focus
            mEditText.requestFocus();
        } catch (Exception ex) {
            MMMobile.logMessage("WARNING: ex.getMessage()");
        }
    }

    @Override
    public void deletePreviousParagraph ()
    {
        try {
            // clear focus before we virtually type into the EditText
            mEditText.clearFocus();

            MMTextInputHelper.getInstance().textInput = this;

            if (undoDelegate != null)
                undoDelegate.commandBeginUndoGrouping();

            MMTextInputHelper.getInstance().deletePreviousParagraph();

            scrollSelectionToVisible();

            if (undoDelegate != null)
                undoDelegate.commandEndUndoGrouping();

            // give the Edit control back the input focus
            mEditText.requestFocus();
        } catch (Exception ex) {
            MMMobile.logMessage("WARNING: ex.getMessage()");
        }
    }

    @Override
    public void deletePreviousSentence ()
    {
        try {
            // clear focus before we virtually type into the EditText
            mEditText.clearFocus();

            MMTextInputHelper.getInstance().textInput = this;

            if (undoDelegate != null)
                undoDelegate.commandBeginUndoGrouping();

            MMTextInputHelper.getInstance().deletePreviousSentence();

            scrollSelectionToVisible();

            if (undoDelegate != null)
                undoDelegate.commandEndUndoGrouping();

            // give the Edit control back the input focus
            mEditText.requestFocus();
        } catch (Exception ex) {
            MMMobile.logMessage("WARNING: ex.getMessage()");
        }
    }

    /**
     * numberOfWords is passed to the helper unchecked, as in deleteNextWords.
     */
    @Override
    public void deletePreviousWords (int numberOfWords)
    {
        try {
            // clear focus before we virtually type into the EditText
            mEditText.clearFocus();

            MMTextInputHelper.getInstance().textInput = this;

            if (undoDelegate != null)
                undoDelegate.commandBeginUndoGrouping();

            MMTextInputHelper.getInstance().deletePreviousWords(numberOfWords);

            scrollSelectionToVisible();

            if (undoDelegate != null)
                undoDelegate.commandEndUndoGrouping();

            // give the Edit control back the input focus
            mEditText.requestFocus();
        } catch (Exception ex) {
            MMMobile.logMessage("WARNING: ex.getMessage()");
        }
    }

    /**
     * Differs from the other commands: focus is taken rather than cleared before the edit, and the
     * undo group is closed before scrolling instead of after.
     */
    @Override
    public void deleteSelection ()
    {
        try {
            // unlike the other commands, the edit control keeps the focus here instead of clearing it
            mEditText.requestFocus();
            MMTextInputHelper.getInstance().textInput = this;

            if (undoDelegate != null)
                undoDelegate.commandBeginUndoGrouping();

            MMTextInputHelper.getInstance().deleteSelection();

            if (undoDelegate != null)
                undoDelegate.commandEndUndoGrouping();

            scrollSelectionToVisible();
        } catch (Exception ex) {
            MMMobile.logMessage("WARNING: ex.getMessage()");
        }

    }

    /**
     * Also run by replaceSelectionWith after every replace, so each cut and paste goes through
     * this full sequence, including its own undo group and focus bounce.
     */
    @Override
    public void deselect ()
    {
        try {
            // clear focus before we virtually type into the EditText
            mEditText.clearFocus();

            MMTextInputHelper.getInstance().textInput = this;

            if (undoDelegate != null)
                undoDelegate.commandBeginUndoGrouping();

            MMTextInputHelper.getInstance().deselect();

            scrollSelectionToVisible();

            if (undoDelegate != null)
                undoDelegate.commandEndUndoGrouping();

            // give the Edit control back the input focus
            mEditText.requestFocus();
        } catch (Exception ex) {
            MMMobile.logMessage("WARNING: ex.getMessage()");
        }
    }

    /**
     * Returns "" when no EditText is bound, so callers never get null here.
     */
    @Override
    public String getEditorText () {
        if (mEditText == null) {
            return "";
        }
        Editable editable = mEditText.getText();
        return editable.toString();
    }

    /**
     * Positions are character offsets into the EditText's text, starting at 0.
     */
    @Override
    public int getBeginningOfDocument ()
    {
        return 0;
    }

    /**
     * The end is the text length, e.g. 11 for "hello world"; 0 is returned if reading fails.
     */
    @Override
    public int getEndOfDocument ()
    {
        try {
            Editable text = mEditText.getText();
            return text.length();
        } catch (Exception ex) {
            MMMobile.logMessage("WARNING: ex.getMessage()");
        }
        return 0;
    }

    /**
     * Start and end come straight from the EditText. Start can be greater than end after a
     * backward selection, and both are -1 when the text has no selection. Returns (0, 0) if
     * reading fails.
     */
    @Override
    public MMTextRange getSelectedTextRange ()
    {
        try {
            int selectionStart = mEditText.getSelectionStart();
            int selectionEnd =  mEditText.getSelectionEnd();
            return new MMTextRange(selectionStart,selectionEnd);
        } catch (Exception ex) {
            MMMobile.logMessage("WARNING: ex.getMessage()");
        }
        return new MMTextRange(0,0);
    }

    @Override
    public boolean hasFocus ()
    {
        return this.mEditText.hasFocus();
    }

    /**
     * Text before the selection start. For example, "hello world" with the caret at 6 gives "hello
     * ". A start outside the text makes substring throw, and "" is returned.
     */
    @Override
    public String leftContext ()
    {
        try {
            int selectionStart = mEditText.getSelectionStart();
            mEditText.getSelectionEnd();

            // return the text left of the selection
            String s = mEditText.getText().toString();
            return s.substring(0, selectionStart);
        } catch (Exception ex) {
            MMMobile.logMessage("WARNING: ex.getMessage()");
        }
        return "";
    }

    /**
     * numberOfWords is passed to the helper unchecked.
     */
    @Override
    public void lowercaseNextWords (int numberOfWords)
    {
        try {
            // clear focus before we virtually type into the EditText
            mEditText.clearFocus();

            MMTextInputHelper.getInstance().textInput = this;

            if (undoDelegate != null)
                undoDelegate.commandBeginUndoGrouping();

            MMTextInputHelper.getInstance().lowercaseNextWords(numberOfWords);

            scrollSelectionToVisible();

            if (undoDelegate != null)
                undoDelegate.commandEndUndoGrouping();

            // give the Edit control back the input focus
            mEditText.requestFocus();
        } catch (Exception ex) {
            MMMobile.logMessage("WARNING: ex.getMessage()");
        }
    }

    /**
     * numberOfWords is passed to the helper unchecked.
     */
    @Override
    public void lowercasePreviousWords (int numberOfWords)
    {
        try {
            // clear focus before we virtually type into the EditText
            mEditText.clearFocus();

            MMTextInputHelper.getInstance().textInput = this;

            if (undoDelegate != null)
                undoDelegate.commandBeginUndoGrouping();

            MMTextInputHelper.getInstance().lowercasePreviousWords(numberOfWords);

            scrollSelectionToVisible();

            if (undoDelegate != null)
                undoDelegate.commandEndUndoGrouping();

            // give the Edit control back the input focus
            mEditText.requestFocus();
        } catch (Exception ex) {
            MMMobile.logMessage("WARNING: ex.getMessage()");
        }
    }

    @Override
    public void lowercaseSelection ()
    {
        try {
            // clear focus before we virtually type into the EditText
            mEditText.clearFocus();

            MMTextInputHelper.getInstance().textInput = this;

            if (undoDelegate != null)
                undoDelegate.commandBeginUndoGrouping();

            MMTextInputHelper.getInstance().lowercaseSelection();

            scrollSelectionToVisible();

            if (undoDelegate != null)
                undoDelegate.commandEndUndoGrouping();

            // give the Edit control back the input focus
            mEditText.requestFocus();
        } catch (Exception ex) {
            MMMobile.logMessage("WARNING: ex.getMessage()");
        }
    }

    @Override
    public void moveCaretToBeginOfDocument ()
    {
        try {
            // clear focus before we virtually type into the EditText
            mEditText.clearFocus();

            MMTextInputHelper.getInstance().textInput = this;

            if (undoDelegate != null)
                undoDelegate.commandBeginUndoGrouping();

            MMTextInputHelper.getInstance().moveCaretToBeginOfDocument();

            scrollSelectionToVisible();

            if (undoDelegate != null)
                undoDelegate.commandEndUndoGrouping();

            // give the Edit control back the input focus
            mEditText.requestFocus();
        } catch (Exception ex) {
            MMMobile.logMessage("WARNING: ex.getMessage()");
        }
    }

    @Override
    public void moveCaretToBeginOfParagraph () {
        try {
            // clear focus before we virtually type into the EditText
            mEditText.clearFocus();

            MMTextInputHelper.getInstance().textInput = this;

            if (undoDelegate != null)
                undoDelegate.commandBeginUndoGrouping();

            MMTextInputHelper.getInstance().moveCaretToBeginOfParagraph();

            scrollSelectionToVisible();

            if (undoDelegate != null)
                undoDelegate.commandEndUndoGrouping();

            // give the Edit control back the input focus
            mEditText.requestFocus();
        } catch (Exception ex) {
            MMMobile.logMessage("WARNING: ex.getMessage()");
        }
    }

    @Override
    public void moveCaretToBeginOfSentence () {
        try {
            // clear focus before we virtually type into the EditText
            mEditText.clearFocus();

            MMTextInputHelper.getInstance().textInput = this;

            if (undoDelegate != null)
                undoDelegate.commandBeginUndoGrouping();

            MMTextInputHelper.getInstance().moveCaretToBeginOfSentence();

            scrollSelectionToVisible();

            if (undoDelegate != null)
                undoDelegate.commandEndUndoGrouping();

            // give the Edit control back the input focus
            mEditText.requestFocus();
        } catch (Exception ex) {
            MMMobile.logMessage("WARNING: ex.getMessage()");
        }
    }

    /**
     * The search text goes to the helper as given; the caret move and scroll share one undo group.
     */
    @Override
    public void moveCaretToBeginOfText (String textToFindBeginOf)
    {
        try {
            // clear focus before we virtually type into the EditText
            mEditText.clearFocus();

            MMTextInputHelper.getInstance().textInput = this;

            if (undoDelegate != null)
                undoDelegate.commandBeginUndoGrouping();

            MMTextInputHelper.getInstance().moveCaretToBeginOfText(textToFindBeginOf);

            scrollSelectionToVisible();

            if (undoDelegate != null)
                undoDelegate.commandEndUndoGrouping();

            // give the Edit control back the input focus
            mEditText.requestFocus();
        } catch (Exception ex) {
            MMMobile.logMessage("WARNING: ex.getMessage()");
        }
    }

    @Override
    public void moveCaretToEndOfDocument () {
        try {
            // clear focus before we virtually type into the EditText
            mEditText.clearFocus();

            MMTextInputHelper.getInstance().textInput = this;

            if (undoDelegate != null)
                undoDelegate.commandBeginUndoGrouping();

            MMTextInputHelper.getInstance().moveCaretToEndOfDocument();

            scrollSelectionToVisible();

            if (undoDelegate != null)
                undoDelegate.commandEndUndoGrouping();

            // give the Edit control back the input focus
            mEditText.requestFocus();
        } catch (Exception ex) {
            MMMobile.logMessage("WARNING: ex.getMessage()");
        }
    }

    @Override
    public void moveCaretToEndOfParagraph ()
    {
        try {
            // clear focus before we virtually type into the EditText
            mEditText.clearFocus();

            MMTextInputHelper.getInstance().textInput = this;

            if (undoDelegate != null)
                undoDelegate.commandBeginUndoGrouping();

            MMTextInputHelper.getInstance().moveCaretToEndOfParagraph();

            scrollSelectionToVisible();

            if (undoDelegate != null)
                undoDelegate.commandEndUndoGrouping();

            // give the Edit control back the input focus
            mEditText.requestFocus();
        } catch (Exception ex) {
            MMMobile.logMessage("WARNING: ex.getMessage()");
        }
    }

    @Override
    public void moveCaretToEndOfSentence ()
    {
        try {
            // clear focus before we virtually type into the EditText
            mEditText.clearFocus();

            MMTextInputHelper.getInstance().textInput = this;

            if (undoDelegate != null)
                undoDelegate.commandBeginUndoGrouping();

            MMTextInputHelper.getInstance().moveCaretToEndOfSentence();

            scrollSelectionToVisible();

            if (undoDelegate != null)
                undoDelegate.commandEndUndoGrouping();

            // give the Edit control back the input focus
            mEditText.requestFocus();
        } catch (Exception ex) {
            MMMobile.logMessage("WARNING: ex.getMessage()");
        }
    }

    /**
     * The search text goes to the helper as given, as in moveCaretToBeginOfText.
     */
    @Override
    public void moveCaretToEndOfText (String textToFindEndOf)
    {
        try {
            // clear focus before we virtually type into the EditText
            mEditText.clearFocus();

            MMTextInputHelper.getInstance().textInput = this;

            if (undoDelegate != null)
                undoDelegate.commandBeginUndoGrouping();

            MMTextInputHelper.getInstance().moveCaretToEndOfText(textToFindEndOf);

            scrollSelectionToVisible();

            if (undoDelegate != null)
                undoDelegate.commandEndUndoGrouping();

            // give the Edit control back the input focus
            mEditText.requestFocus();
        } catch (Exception ex) {
            MMMobile.logMessage("WARNING: ex.getMessage()");
        }
    }

    /**
     * Runs only while this editor has focus, so field navigation from an unfocused editor is
     * ignored. Unlike the other commands there is no try/catch, so exceptions reach the caller,
     * and focus is neither cleared nor requested.
     */
    @Override
    public void nextField ()
    {
        if (!hasFocus()) {
            return;
        }
        MMTextInputHelper.getInstance().textInput = this;

        if (undoDelegate != null)
            undoDelegate.commandBeginUndoGrouping();

        MMTextInputHelper.getInstance().nextField();

        scrollSelectionToVisible();

        if (undoDelegate != null)
            undoDelegate.commandEndUndoGrouping();
    }

    /**
     * Replaces the selection with the text of the first item in the primary clip. This undo group
     * spans the whole replace, including the nested group that deselect() opens inside
     * replaceSelectionWith. With an empty clipboard, getPrimaryClip() returns null; the exception
     * is caught and logged before any text changes.
     */
    @Override
    public void pasteSelection ()
    {
        try {
            // Focus is taken here and cleared again just before the edit, as the other commands
            // do.
            mEditText.requestFocus();
            MMTextInputHelper.getInstance().textInput = this;

            ClipboardManager cb = (ClipboardManager)MMMobile.context.getSystemService(Context.CLIPBOARD_SERVICE);
            // retrieve the data from clipboard
            String pasteData = cb.getPrimaryClip().getItemAt(0).getText().toString();

            if (undoDelegate != null)
                undoDelegate.commandBeginUndoGrouping();

            // clear focus before we virtually type into the EditText
            mEditText.clearFocus();

            replaceSelectionWith(pasteData);

            // give the Edit control back the input focus
            mEditText.requestFocus();

            if (undoDelegate != null)
                undoDelegate.commandEndUndoGrouping();
        } catch (Exception ex) {
            MMMobile.logMessage("WARNING: ex.getMessage()");
        }
    }

    /**
     * Adds offset to position and caps the result at the document end. For example, position 8
     * with offset 5 in an 11-character text gives 11. The cap applies only above; otherwise the
     * sum is returned as is.
     */
    @Override
    public int positionFromPosition (int position, int offset)
    {
        int destinationPosition = position + offset;
        if (destinationPosition > getEndOfDocument())
            destinationPosition = getEndOfDocument();
        return destinationPosition;
    }

    /**
     * Same focus guard and lack of exception handling as nextField.
     */
    @Override
    public void previousField ()
    {
        if (!hasFocus()) {
            return;
        }
        MMTextInputHelper.getInstance().textInput = this;

        if (undoDelegate != null)
            undoDelegate.commandBeginUndoGrouping();

        MMTextInputHelper.getInstance().previousField();

        scrollSelectionToVisible();

        if (undoDelegate != null)
            undoDelegate.commandEndUndoGrouping();
    }

    /**
     * The range is applied directly to the EditText's live Editable.
     * Start after end, or either index outside the text, throws; the exception is caught and
     * logged and the text is left unchanged.
     */
    @Override
    public void replaceRange (MMTextRange range, String text)
    {
        try {
            int start = range.start;
            int end = range.end;
            Editable editable = mEditText.getText();
            editable.replace(start, end, text);
        } catch (Exception ex) {
            MMMobile.logMessage("WARNING: ex.getMessage()");
        }
    }

    /**
     * Replaces the current selection, or inserts at the caret when start equals end, then
     * collapses the selection through deselect().
     */
    @Override
    public void replaceSelectionWith (String text)
    {
        try {
            int start = Math.min(mEditText.getSelectionStart(), mEditText.getSelectionEnd());
            int end = Math.max(mEditText.getSelectionStart(), mEditText.getSelectionEnd());
            Editable editable = mEditText.getText();
            editable.replace(start, end, text);

            deselect();
        } catch (Exception ex) {
            MMMobile.logMessage("WARNING: ex.getMessage()");
        }
    }

    @Override
    public void requestFocus ()
    {
        mEditText.requestFocus();
    }

    /**
     * Text after the selection end. For example, "hello world" with the end at 6 gives "world".
     */
    @Override
    public String rightContext ()
    {
        try {
            mEditText.getSelectionStart();
            int selectionEnd =  mEditText.getSelectionEnd();

            // return the text right of the selection
            String s = mEditText.getText().toString();
            return s.substring(selectionEnd, s.length());
        } catch (Exception ex) {
            MMMobile.logMessage("WARNING: ex.getMessage()");
        }
        return "";
    }

    /**
     * Goes through mScrollDelegate, so a replaced delegate handles it; a null delegate skips it.
     */
    @Override
    public void scrollDown ()
    {
        try {
            if (this.mScrollDelegate != null) {
                this.mScrollDelegate.commandScrollDown();
            }
        } catch (Exception ex) {
            MMMobile.logMessage("WARNING: ex.getMessage()");
        }
    }

    /**
     * Called after almost every command; setting mScrollDelegate to null turns it off for all of
     * them.
     */
    @Override
    public void scrollSelectionToVisible ()
    {
        try {
            if (this.mScrollDelegate != null) {
                this.mScrollDelegate.commandScrollSelectionToVisible();
            }
        } catch (Exception ex) {
            MMMobile.logMessage("WARNING: ex.getMessage()");
        }
    }

    @Override
    public void scrollUp ()
    {
        try {
            if (this.mScrollDelegate != null) {
                this.mScrollDelegate.commandScrollUp();
            }
        } catch (Exception ex) {
            MMMobile.logMessage("WARNING: ex.getMessage()");
        }
    }

    /**
     * Selects the whole text without an undo group and without scrolling.
     */
    @Override
    public void selectAll ()
    {
        try {
            // clear focus before we virtually type into the EditText
            mEditText.clearFocus();

            MMTextInputHelper.getInstance().textInput = this;

            // not wrapped in an undo group
            mEditText.selectAll();

            // give the Edit control back the input focus
            mEditText.requestFocus();
        } catch (Exception ex) {
            MMMobile.logMessage("WARNING: ex.getMessage()");
        }
    }

    @Override
    public void selectCurrentParagraph ()
    {
        try {
            // clear focus before we virtually type into the EditText
            mEditText.clearFocus();

            MMTextInputHelper.getInstance().textInput = this;

            if (undoDelegate != null)
                undoDelegate.commandBeginUndoGrouping();

            MMTextInputHelper.getInstance().selectCurrentParagraph();

            scrollSelectionToVisible();

            if (undoDelegate != null)
                undoDelegate.commandEndUndoGrouping();

            // give the Edit control back the input focus
            mEditText.requestFocus();
        } catch (Exception ex) {
            MMMobile.logMessage("WARNING: ex.getMessage()");
        }
    }

    @Override
    public void selectCurrentSentence () {
        try {
            // clear focus before we virtually type into the EditText
            mEditText.clearFocus();

            MMTextInputHelper.getInstance().textInput = this;

            if (undoDelegate != null)
                undoDelegate.commandBeginUndoGrouping();

            MMTextInputHelper.getInstance().selectCurrentSentence();

            scrollSelectionToVisible();

            if (undoDelegate != null)
                undoDelegate.commandEndUndoGrouping();

            // give the Edit control back the input focus
            mEditText.requestFocus();
        } catch (Exception ex) {
            MMMobile.logMessage("WARNING: ex.getMessage()");
        }
    }

    @Override
    public void selectNext ()
    {
        try {
            // clear focus before we virtually type into the EditText
            mEditText.clearFocus();

            MMTextInputHelper.getInstance().textInput = this;

            if (undoDelegate != null)
                undoDelegate.commandBeginUndoGrouping();

            MMTextInputHelper.getInstance().selectNext();

            scrollSelectionToVisible();

            if (undoDelegate != null)
                undoDelegate.commandEndUndoGrouping();

            // give the Edit control back the input focus
            mEditText.requestFocus();
        } catch (Exception ex) {
            MMMobile.logMessage("WARNING: ex.getMessage()");
        }
    }

    @Override
    public void selectNextParagraph ()
    {
        try {
            // clear focus before we virtually type into the EditText
            mEditText.clearFocus();

            MMTextInputHelper.getInstance().textInput = this;

            if (undoDelegate != null)
                undoDelegate.commandBeginUndoGrouping();

            MMTextInputHelper.getInstance().selectNextParagraph();

            scrollSelectionToVisible();

            if (undoDelegate != null)
                undoDelegate.commandEndUndoGrouping();

            // give the Edit control back the input focus
            mEditText.requestFocus();
        } catch (Exception ex) {
            MMMobile.logMessage("WARNING: ex.getMessage()");
        }
    }

    @Override
    public void selectNextSentence ()
    {
        try {
            // clear focus before we virtually type into the EditText
            mEditText.clearFocus();

            MMTextInputHelper.getInstance().textInput = this;

            if (undoDelegate != null)
                undoDelegate.commandBeginUndoGrouping();

            MMTextInputHelper.getInstance().selectNextSentence();

            scrollSelectionToVisible();

            if (undoDelegate != null)
                undoDelegate.commandEndUndoGrouping();

            // give the Edit control back the input focus
            mEditText.requestFocus();
        } catch (Exception ex) {
            MMMobile.logMessage("WARNING: ex.getMessage()");
        }
    }

    /**
     * numberOfWords is passed to the helper unchecked.
     */
    @Override
    public void selectNextWords (int numberOfWords)
    {
        try {
            // clear focus before we virtually type into the EditText
            mEditText.clearFocus();

            MMTextInputHelper.getInstance().textInput = this;

            if (undoDelegate != null)
                undoDelegate.commandBeginUndoGrouping();

            MMTextInputHelper.getInstance().selectNextWords(numberOfWords);

            scrollSelectionToVisible();

            if (undoDelegate != null)
                undoDelegate.commandEndUndoGrouping();

            // give the Edit control back the input focus
            mEditText.requestFocus();
        } catch (Exception ex) {
            MMMobile.logMessage("WARNING: ex.getMessage()");
        }
    }

    @Override
    public void selectPrev ()
    {
        try {
            // clear focus before we virtually type into the EditText
            mEditText.clearFocus();

            MMTextInputHelper.getInstance().textInput = this;

            if (undoDelegate != null)
                undoDelegate.commandBeginUndoGrouping();

            MMTextInputHelper.getInstance().selectPrev();

            scrollSelectionToVisible();

            if (undoDelegate != null)
                undoDelegate.commandEndUndoGrouping();

            // give the Edit control back the input focus
            mEditText.requestFocus();
        } catch (Exception ex) {
            MMMobile.logMessage("WARNING: ex.getMessage()");
        }
    }

    @Override
    public void selectPreviousParagraph () {
        try {
            // clear focus before we virtually type into the EditText
            mEditText.clearFocus();

            MMTextInputHelper.getInstance().textInput = this;

            if (undoDelegate != null)
                undoDelegate.commandBeginUndoGrouping();

            MMTextInputHelper.getInstance().selectPreviousParagraph();

            scrollSelectionToVisible();

            if (undoDelegate != null)
                undoDelegate.commandEndUndoGrouping();

            // give the Edit control back the input focus
            mEditText.requestFocus();
        } catch (Exception ex) {
            MMMobile.logMessage("WARNING: ex.getMessage()");
        }
    }

    @Override
    public void selectPreviousSentence () {
        try {
            // clear focus before we virtually type into the EditText
            mEditText.clearFocus();

            MMTextInputHelper.getInstance().textInput = this;

            if (undoDelegate != null)
                undoDelegate.commandBeginUndoGrouping();

            MMTextInputHelper.getInstance().selectPreviousSentence();

            scrollSelectionToVisible();

            if (undoDelegate != null)
                undoDelegate.commandEndUndoGrouping();

            // give the Edit control back the input focus
            mEditText.requestFocus();
        } catch (Exception ex) {
            MMMobile.logMessage("WARNING: ex.getMessage()");
        }
    }

    /**
     * numberOfWords is passed to the helper unchecked.
     */
    @Override
    public void selectPreviousWords (int numberOfWords)
    {
        try {
            // clear focus before we virtually type into the EditText
            mEditText.clearFocus();

            MMTextInputHelper.getInstance().textInput = this;

            if (undoDelegate != null)
                undoDelegate.commandBeginUndoGrouping();

            MMTextInputHelper.getInstance().selectPreviousWords(numberOfWords);

            scrollSelectionToVisible();

            if (undoDelegate != null)
                undoDelegate.commandEndUndoGrouping();

            // give the Edit control back the input focus
            mEditText.requestFocus();
        } catch (Exception ex) {
            MMMobile.logMessage("WARNING: ex.getMessage()");
        }
    }

    /**
     * The text to select goes to the helper as given.
     */
    @Override
    public void selectText (String textToSelect)
    {
        try {
            // clear focus before we virtually type into the EditText
            mEditText.clearFocus();

            MMTextInputHelper.getInstance().textInput = this;

            if (undoDelegate != null)
                undoDelegate.commandBeginUndoGrouping();

            MMTextInputHelper.getInstance().selectText(textToSelect);

            scrollSelectionToVisible();

            if (undoDelegate != null)
                undoDelegate.commandEndUndoGrouping();

            // give the Edit control back the input focus
            mEditText.requestFocus();
        } catch (Exception ex) {
            MMMobile.logMessage("WARNING: ex.getMessage()");
        }
    }

    /**
     * Replaces the whole text, then MMInteractive refreshes its editing commands. Nothing happens
     * when no EditText is bound.
     */
    @Override
    public void setEditorText (String text)
    {
        if (mEditText != null) {
            mEditText.setText(text);

            MMInteractive.getInstance().updateEditingCommands();
        }
    }

    /**
     * Start and end go to EditText.setSelection unchecked; out-of-range values throw and are only
     * logged.
     */
    @Override
    public void setSelectedTextRange (MMTextRange selectedTextRange)
    {
        try {
            mEditText.setSelection(selectedTextRange.start, selectedTextRange.end);
        } catch (Exception ex) {
            MMMobile.logMessage("WARNING: ex.getMessage()");
        }
    }

    /**
     * Start is inclusive and end exclusive. For example, (0, 5) on "hello world" gives "hello".
     * Any invalid range, including a start greater than the end, returns "".
     */
    @Override
    public String textInRange (MMTextRange textRange)
    {
        try {
            String editorText = getEditorText();
            return editorText.substring(textRange.start, textRange.end);
        } catch (Exception ex) {
            MMMobile.logMessage("WARNING: ex.getMessage()");
        }
        return "";
    }

    /**
     * Builds the range exactly as given, without clamping or ordering the positions.
     */
    @Override
    public MMTextRange textRangeFromPosition (int fromPosition, int toPosition)
    {
        return new MMTextRange(fromPosition, toPosition);
    }

    /**
     * Identifies the adapter by class name and hash code only, never by its text.
     */
    @Override
    public String toString() {
        return MMEditTextAdapter.class.getName() + "@" + Integer.toHexString(hashCode());
    }

    @Override
    public void toggleCase ()
    {
        try {
            // clear focus before we virtually type into the EditText
            mEditText.clearFocus();

            MMTextInputHelper.getInstance().textInput = this;

            if (undoDelegate != null)
                undoDelegate.commandBeginUndoGrouping();

            MMTextInputHelper.getInstance().toggleCase();

            scrollSelectionToVisible();

            if (undoDelegate != null)
                undoDelegate.commandEndUndoGrouping();

            // give the Edit control back the input focus
            mEditText.requestFocus();
        } catch (Exception ex) {
            MMMobile.logMessage("WARNING: ex.getMessage()");
        }
    }

    /**
     * Undo is handed to the delegate as a whole. Without an undoDelegate, this only moves focus.
     */
    @Override
    public void undoLastAction ()
    {
        try {
            // clear focus before we virtually type into the EditText
            mEditText.clearFocus();

            MMTextInputHelper.getInstance().textInput = this;

            if (undoDelegate != null)
                undoDelegate.commandUndo();

            // give the Edit control back the input focus
            mEditText.requestFocus();
        } catch (Exception ex) {
            MMMobile.logMessage("WARNING: ex.getMessage()");
        }
    }

    /**
     * numberOfWords is passed to the helper unchecked.
     */
    @Override
    public void uppercaseNextWords (int numberOfWords)
    {
        try {
            // clear focus before we virtually type into the EditText
            mEditText.clearFocus();

            MMTextInputHelper.getInstance().textInput = this;

            if (undoDelegate != null)
                undoDelegate.commandBeginUndoGrouping();

            MMTextInputHelper.getInstance().uppercaseNextWords(numberOfWords);

            scrollSelectionToVisible();

            if (undoDelegate != null)
                undoDelegate.commandEndUndoGrouping();

            // give the Edit control back the input focus
            mEditText.requestFocus();
        } catch (Exception ex) {
            MMMobile.logMessage("WARNING: ex.getMessage()");
        }
    }

    /**
     * numberOfWords is passed to the helper unchecked.
     */
    @Override
    public void uppercasePreviousWords (int numberOfWords)
    {
        try {
            // clear focus before we virtually type into the EditText
            mEditText.clearFocus();

            MMTextInputHelper.getInstance().textInput = this;

            if (undoDelegate != null)
                undoDelegate.commandBeginUndoGrouping();

            MMTextInputHelper.getInstance().uppercasePreviousWords(numberOfWords);

            scrollSelectionToVisible();

            if (undoDelegate != null)
                undoDelegate.commandEndUndoGrouping();

            // give the Edit control back the input focus
            mEditText.requestFocus();
        } catch (Exception ex) {
            MMMobile.logMessage("WARNING: ex.getMessage()");
        }
    }

    @Override
    public void uppercaseSelection ()
    {
        try {
            // clear focus before we virtually type into the EditText
            mEditText.clearFocus();

            MMTextInputHelper.getInstance().textInput = this;

            if (undoDelegate != null)
                undoDelegate.commandBeginUndoGrouping();

            MMTextInputHelper.getInstance().uppercaseSelection();

            scrollSelectionToVisible();

            if (undoDelegate != null)
                undoDelegate.commandEndUndoGrouping();

            // give the Edit control back the input focus
            mEditText.requestFocus();
        } catch (Exception ex) {
            MMMobile.logMessage("WARNING: ex.getMessage()");
        }
    }

    /**
     * Set once in init and never reassigned here.
     */
    EditText mEditText;
    /**
     * Optional. When null, commands run with no undo grouping, and undoLastAction only moves
     * focus.
     */
    public MMEditUndo undoDelegate;
    ScrollView mScrollView;
    /**
     * Defaults to this adapter in init.
     */
    public MMEditScroll mScrollDelegate;
}
