/*
 * Lets the app edit the focused form field of a page shown in a WebView by running JavaScript in
 * that page and reading results back through a Java bridge object. Each query sends the
 * javaScriptMethods helper library plus a call wrapped in mmMobileSDK.setValue(...), and
 * stringByEvaluatingJavaScriptNoEditTest returns what the bridge received, or "" when no page is
 * loaded. Word, sentence and paragraph commands are passed to the shared MMTextInputHelper
 * singleton after its textInput is pointed at this adapter, and then the selection is scrolled
 * into view. Text replacements notify the single registered TextWatcher, and page scrolling goes
 * to an optional ScrollView.
 */
package com.talmezo.mobile;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Build;
import android.text.TextWatcher;
import android.view.View;
import android.webkit.WebView;
import android.widget.ScrollView;

/**
 * Serves as editor access, text input and scroll handler at once, so the helper singleton and
 * callers can reach every operation through one object.
 */
public class MMWebViewAdapter implements MMEditorAccess, MMTextInput, MMEditScroll
{
    static int counter=1;
    WebView                             mWebView;
    /**
     * Bridge object registered with the page; every value read from JavaScript comes back through
     * its getJSValue.
     */
    MMSynchronousJavascriptInterface    mJsInterface;
    /**
     * Set to this adapter only by the two-argument constructor; the one-argument constructor
     * leaves it null.
     */
    public MMEditScroll                 scrollDelegate;
    /**
     * Optional; when set, paste and delete wrap their edits between commandBeginUndoGrouping and
     * commandEndUndoGrouping so they count as one undo step.
     */
    public MMEditUndo                   undoDelegate;
    /**
     * Receives onTextChanged("",0,0,0) after setEditorText and replaceSelectionWith, which carries
     * no positions, only the fact that text changed.
     */
    TextWatcher                         mWatcher;
    /**
     * Null when built with the one-argument constructor, in which case page scrolling does nothing
     * and hasFocus returns false.
     */
    ScrollView                          mScrollView;

    /**
     * JavaScript is enabled and the bridge registered under interfaceName here, before any query
     * runs, because each query reports its result through that bridge object.
     */
    public MMWebViewAdapter(WebView webView, ScrollView scrollView)
    {
        mWebView         = webView;
        mScrollView      = scrollView;
        scrollDelegate   = this;
        mWebView.getSettings().setJavaScriptEnabled(true);
        mJsInterface     = new MMSynchronousJavascriptInterface();
        mWebView.addJavascriptInterface(mJsInterface, MMSynchronousJavascriptInterface.interfaceName);
    }

    /**
     * Throws MMException below API 19 (KITKAT); otherwise sets up the same JavaScript bridge but
     * leaves mScrollView and scrollDelegate null.
     */
    public MMWebViewAdapter(WebView webView) throws MMException
    {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT)
            throw new MMException("MMWebViewAdapter is only supported in API-19 or later");
        mWebView         = webView;
        mWebView.getSettings().setJavaScriptEnabled(true);
        mJsInterface     = new MMSynchronousJavascriptInterface();
        mWebView.addJavascriptInterface(mJsInterface, MMSynchronousJavascriptInterface.interfaceName);
    }


    // MMEditorAccess

    private static final String javaScriptMethods =
        "function getEditElement() {                                                                \n" +
            "   return document.activeElement;                                                          \n" +
            "}                                                                                          \n" +
            "\n" +
            "function canEditText() {                                                                   \n" +
            "   var editElement = getEditElement();                                                     \n" +
            "   if (editElement) {                                                                      \n" +
            "       return 'YES';                                                                       \n" +
            "   }                                                                                       \n" +
            "   return 'NO';                                                                            \n" +
            "}                                                                                          \n" +
            "\n" +
            "function getText() {                                                                       \n" +
            "   var editElement = getEditElement();                                                     \n" +
            "   if (editElement) {                                                                      \n" +
            "       return editElement.value;                                                           \n" +
            "   }                                                                                       \n" +
            "   return '';                                                                              \n" +
            "}                                                                                          \n" +
            "\n" +
            "function setText(text) {                                                                   \n" +
            "   var editElement = getEditElement();                                                     \n" +
            "   if (editElement) {                                                                      \n" +
            "       editElement.value = text;                                                           \n" +
            "   }                                                                                       \n" +
            "}                                                                                          \n" +
            "\n" +
            "function leftContext() {                                                                   \n" +
            "   var editElement = getEditElement();                                                     \n" +
            "   if (editElement) {                                                                      \n" +
            "       var start = editElement.selectionStart;                                             \n" +
            "       var text = getText();                                                               \n" +
            "       var left = text.substring(0,start);                                                 \n" +
            "       return left;                                                                        \n" +
            "   }                                                                                       \n" +
            "   return '';                                                                              \n" +
            "}\n" +
            "\n" +
            "function rightContext() {                                                                  \n" +
            "   var editElement = getEditElement();                                                     \n" +
            "   if (editElement) {                                                                      \n" +
            "       var end = editElement.selectionEnd;                                                 \n" +
            "       var text = getText();                                                               \n" +
            "       var right = text.substring(end,text.length);                                        \n" +
            "       return right;                                                                       \n" +
            "   }                                                                                       \n" +
            "   return '';                                                                              \n" +
            "}\n" +
            "function selectionStart() {                                                                \n" +
            "   var editElement = getEditElement();                                                     \n" +
            "   if (editElement) {                                                                      \n" +
            "       return editElement.selectionStart;                                                  \n" +
            "   }                                                                                       \n" +
            "   return '';                                                                              \n" +
            "}\n" +
            "function selectionEnd() {                                                                  \n" +
            "   var editElement = getEditElement();                                                     \n" +
            "   if (editElement) {                                                                      \n" +
            "       return editElement.selectionEnd;                                                    \n" +
            "   }                                                                                       \n" +
            "   return '';                                                                              \n" +
            "}\n" +
            "function setSelection(start,end) {                                                         \n" +
            "   var editElement = getEditElement();                                                     \n" +
            "   if (editElement) {                                                                      \n" +
            "       editElement.selectionStart = start;                                                 \n" +
            "       editElement.selectionEnd   = end;                                                   \n" +
            "   }                                                                                       \n" +
            "   return '';                                                                              \n" +
            "}\n" +
            "function scrollSelectionToVisible() {                                                      \n" +
            "   var elem = getEditElement();                                                            \n" +
            "   if (elem) {                                                                             \n" +
            "       elem.scrollIntoViewIfNeeded();                                                      \n" +
            "       if(elem.nodeName == 'TEXTAREA') {                                                   \n" +
            "           var selectionStart = elem.selectionStart;                                       \n" +
            "           var selectionEnd = elem.selectionEnd;                                           \n" +
            "           var charsPerRow = elem.cols;                                                    \n" +
            "           var selectionRow = (selectionStart - (selectionStart % charsPerRow)) / charsPerRow;\n" +
            "           var lineHeight = elem.clientHeight / elem.rows;                                 \n" +
            "           elem.scrollTop = lineHeight * selectionRow;                                     \n" +
            "       }                                                                                   \n" +
            "   }                                                                                       \n" +
            "}\n";

    /**
     * Add a text watcher delegate to receive notifications of changes.
     * @param watcher: The delegate
     */
    public void                     addTextChangeListener(TextWatcher watcher)
    {
        // Only one watcher is kept; a second call replaces the first. replaceSelectionWith and
        // setEditorText dereference it without a check, so this must be called before those edits.
        mWatcher = watcher;
    }

    /**
     * Check whether the editor can be edited
     * @return true if the web view is enabled
     */
    public synchronized boolean     canEditText()
    {
        // Reflects the WebView's enabled flag only; it does not ask the page whether a field has
        // focus.
        return mWebView.isEnabled();
    }

    /**
     * Get the entire text of the editor
     * @return the editor text
     */
    public synchronized String      getEditorText()
    {
        // The helper library is sent in the same script as the call, so getText is defined when it
        // runs. Returns the value of document.activeElement, or "" when no element is active or no
        // page is loaded.
        return stringByEvaluatingJavaScript(javaScriptMethods + "\n" + wrapForJsInterface("getText()"));
    }

    /**
     * Get a range from position to position
     * @param start: start position
     * @param end: end position
     * @return The range from start to end
     */
    public synchronized MMTextRange textRangeFromPosition(int start, int end)
    {
        // Builds the range from the given numbers as they are, without checking them against the
        // text.
        return new MMTextRange(start, end);
    }

    /**
     * Calculate a position relative to pos, offset characters.
     * @param pos: start point
     * @param offset: number of characters, negative for backward
     * @return the new position, or -1 if it lies outside the text
     */
    public synchronized int         positionFromPosition(int pos, int offset)
    {
        int ret;

        // Each call fetches the whole text from the page in a JavaScript round trip, just to learn
        // its length.
        String text = getEditorText();
        // Valid results run from 0 to length, so the end position itself is accepted. With
        // "hello" (length 5), pos 3 and offset 2 give 5, while pos 3 and offset 3 give 6, which
        // returns -1, as does any negative sum.
        int delta = pos + offset;
        // Make sure we do not exceed the index boundaries
        if (delta < 0)
            ret = -1;
        else if (delta > text.length())
            ret = -1;
        else
            ret = delta;
        return ret;
    }

    /**
     * Get the beginning position of the document
     * @return The start of the document
     */
    public synchronized int         getBeginningOfDocument()
    {
        // Positions are character offsets into the field's value, so the document always begins at
        // 0.
        return 0;
    }

    /**
     * Get the end position of the document
     * @return The end of the document
     */
    public synchronized int         getEndOfDocument()
    {
        // A missing page yields "" and so an end of 0, the same as an empty field.
        int ret = 0;

        String editorString = getEditorText();
        if (editorString != null)
            ret = editorString.length();
        return ret;
    }

    /**
     * Scroll the scroll view by one page.
     */
    public synchronized void scrollDown() { commandScrollDown(); }
    /**
     * Both directions page the ScrollView through commandScrollUp/commandScrollDown; with no
     * ScrollView they do nothing.
     */
    public synchronized void scrollUp() { commandScrollUp(); }

    /**
     * Get the text left fron the cursor or selection
     * @return The text left of the cursor or selection
     */
    public synchronized String      leftContext()
    {
        // Returns the field value up to selectionStart; with "hello world" and the caret at 5 it
        // returns "hello".
        return stringByEvaluatingJavaScript(javaScriptMethods + "\n" + wrapForJsInterface("leftContext()"));
    }

    /**
     * Get the text right fron the cursor or selection
     * @return The text right of the cursor or selection
     */
    public synchronized String      rightContext()
    {
        // Returns the field value from selectionEnd onward; with "hello world" and a selection of
        // 6 to 11 it returns "".
        return stringByEvaluatingJavaScript(javaScriptMethods + "\n" + wrapForJsInterface("rightContext()"));
    }

    /**
     * Get the current selection range.
     * @return The selected range
     */
    public synchronized MMTextRange getSelectedTextRange()
    {
        // The JavaScript helpers return '' when no element is active, so an empty string here
        // means there is no position to read.
        String starts = stringByEvaluatingJavaScript(javaScriptMethods + "\n" + wrapForJsInterface("selectionStart()"));
        String ends = stringByEvaluatingJavaScript(javaScriptMethods + "\n" + wrapForJsInterface("selectionEnd()  "));
        int startpos = 0;
        int endpos = 0;
        // When a value came back, the offset is read again and parsed as a decimal int; an empty
        // result leaves the position at 0, so no page or no active field yields the range 0 to 0.
        if(starts!=null && starts.length() != 0) {
            startpos = Integer.parseInt(stringByEvaluatingJavaScript(javaScriptMethods + "\n" + wrapForJsInterface("selectionStart()")));
        }
        if(ends!=null && ends.length() != 0) {
            endpos = Integer.parseInt(stringByEvaluatingJavaScript(javaScriptMethods + "\n" + wrapForJsInterface("selectionEnd()  ")));
        }
        return new MMTextRange(startpos, endpos);
    }

    /**
     * Get text in a range
     * @return A defined range in the text
     */
    public synchronized String textInRange(MMTextRange textRange)
    {
        // With "hello world", start 2 and end 5 give length 3 and return "llo"; an end at or
        // before start returns "" without reading the page.
        String ret = "";
        int start  = textRange.start;
        int length = textRange.end - start;

        if (length > 0) {
            // The range must lie within the current text, or substring throws
            // StringIndexOutOfBoundsException.
            ret = getEditorText().substring(start, start + length);
        }
        return ret;
    }

    /**
     * Insert the given text at the caret location.
     * If some text is selected it will first be deleted.
     */
    public synchronized void replaceSelectionWith(String text)
    {
        // insertText is run by the page at its current selection, so any selected text is
        // replaced. The text is escaped because it is placed inside a single-quoted literal.
        String evaluateString = "document.execCommand('insertText', false, '" + javaScriptSaveString(text) + "')\n";
        evaluateJavaScript(evaluateString);
        // Requires addTextChangeListener to have been called first, since mWatcher is used without
        // a null check.
        mWatcher.onTextChanged("",0,0,0);
    }

    /**
     * Replace a range of text with the given text
     * @param textRange: The range to replace
     * @param text: The text to replace it with
     */
    public synchronized void replaceRange(MMTextRange textRange, String text)
    {
        // Only a range with end after start is replaced; an empty or reversed range leaves the
        // text alone, so this cannot insert at a caret.
        int    pos    = textRange.start;
        int    length = textRange.end - pos;
        if (length > 0) {
            String t      = getEditorText();
            // With "hello world", range 0 to 5 and text "howdy": "" + "howdy" + " world" gives
            // "howdy world", which is written back whole through setEditorText.
            String newString = t.substring(0, pos) + text + t.substring(pos + length, t.length());
            setEditorText(newString);
        }
    }

    /**
     * Deselect the currently select selection
     * The caret will move to the end of the selection
     */
    public synchronized void deselect()
    {
        // Collapsing to the end drops the selection and leaves the caret where the selection
        // ended.
        String js = "window.getSelection().collapseToEnd();\n";
        evaluateJavaScript(js);
        scrollSelectionToVisible();
    }

    /**
     * Select everything
     * The selection will span the whole text
     */
    public synchronized void selectAll()
    {
        // Moving to the forward document boundary and then extending backward to the other boundary
        // leaves the whole document selected.
        String js = "window.getSelection().modify('move', 'forward' , 'documentboundary');\n" +
            "window.getSelection().modify('extend', 'backward', 'documentboundary');";
        evaluateJavaScript(js);
    }


    // MMTextInput

    /**
     * Replace the current selection with the text from the clipboard.
     */
    public synchronized void pasteSelection()
    {
        // The undo group is opened before the clipboard is read, so every exit path below must
        // close it to keep begin and end calls paired.
        mWebView.requestFocus();
        if(undoDelegate != null)
            undoDelegate.commandBeginUndoGrouping();
        ClipboardManager clipboard = (ClipboardManager)MMMobile.context.getSystemService(Context.CLIPBOARD_SERVICE);
        // Only the text of the first clip item is pasted; without such text nothing is pasted.
        ClipData clip = clipboard.getPrimaryClip();
        CharSequence clipText = (clip != null && clip.getItemCount() > 0) ? clip.getItemAt(0).getText() : null;
        if (clipText == null) {
            // The early return still ends the undo group opened above.
            if(undoDelegate != null)
                undoDelegate.commandEndUndoGrouping();
            return;
        }
        String selectionText = clipText.toString();
        // Focus is dropped around the insertion and restored before the undo group is closed.
        mWebView.clearFocus();
        replaceSelectionWith(selectionText);
        scrollSelectionToVisible();
        mWebView.requestFocus();
        if(undoDelegate != null)
            undoDelegate.commandEndUndoGrouping();
    }

    public synchronized void copySelection()
    {
        mWebView.requestFocus();
        // No helper library is needed here, as the expression uses only the page's selection API.
        // With no page loaded the result is "", so an empty clip is stored.
        String copiedString = stringByEvaluatingJavaScript(wrapForJsInterface("window.getSelection().toString()"));
        ClipboardManager clipboard = (ClipboardManager)MMMobile.context.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("text",copiedString);
        clipboard.setPrimaryClip(clip);
    }

    public synchronized void cutSelection()
    {
        // The copy has to run first, because replacing the selection with "" removes the text that
        // would be copied.
        copySelection();
        mWebView.clearFocus();
        replaceSelectionWith("");
        mWebView.requestFocus();
    }

    public synchronized void deleteSelection()
    {
        mWebView.requestFocus();
        // The helper is a shared singleton that acts on whatever textInput points to, so it is
        // pointed at this adapter before every delegated call.
        MMTextInputHelper.getInstance().textInput = this;
        if(undoDelegate != null)
            undoDelegate.commandBeginUndoGrouping();
        // The helper's deletion runs inside one undo group when an undoDelegate is set.
        MMTextInputHelper.getInstance().deleteSelection();
        if(undoDelegate != null)
            undoDelegate.commandEndUndoGrouping();
        scrollSelectionToVisible();
    }

    public synchronized void setEditorText(String text)
    {
        // The escaped text sits inside a double-quoted literal; javaScriptSaveString escapes both
        // quote kinds, so it fits here and in the single-quoted literal of replaceSelectionWith.
        // The whole field value is replaced.
        String js = javaScriptMethods+"\nsetText(\"" + javaScriptSaveString(text) + "\");";
        evaluateJavaScript(js);
        mWatcher.onTextChanged("",0,0,0);
    }

    public synchronized void setSelectedTextRange(MMTextRange textRange)
    {
        // The two offsets are written as decimal numbers into the script and assigned to
        // selectionStart and selectionEnd of the active element.
        String js = javaScriptMethods+"\nsetSelection(" + textRange.start + "," + textRange.end + ");";
        evaluateJavaScript(js);
    }

    public synchronized void selectPrev()
    {
        // Same pattern as the other delegated commands: point the helper at this adapter, run its
        // command, then scroll the selection into view.
        MMTextInputHelper.getInstance().textInput = this;
        MMTextInputHelper.getInstance().selectPrev();
        scrollSelectionToVisible();
    }

    public synchronized void selectNext()
    {
        MMTextInputHelper.getInstance().textInput = this;
        MMTextInputHelper.getInstance().selectNext();
        scrollSelectionToVisible();
    }

    public synchronized void moveCaretToBeginOfText(String str)
    {
        MMTextInputHelper.getInstance().textInput = this;
        MMTextInputHelper.getInstance().moveCaretToBeginOfText(str);
        scrollSelectionToVisible();
    }

    public synchronized void moveCaretToEndOfText(String str)
    {
        MMTextInputHelper.getInstance().textInput = this;
        MMTextInputHelper.getInstance().moveCaretToEndOfText(str);
        scrollSelectionToVisible();
    }

    /**
     * Does nothing here; the caret stays wherever the page put it.
     */
    public synchronized void adjustCaretLocation()
    {
    }

    public synchronized void undoLastAction()
    {
        // Undo is run by the page's own editing history, separate from the grouping calls made on
        // undoDelegate.
        evaluateJavaScript("document.execCommand('undo', false, null);");
    }

    public synchronized void deleteCurrentSentence()
    {
        // After the helper deletes, deselect collapses the selection to its end so the caret sits
        // where the sentence was.
        MMTextInputHelper.getInstance().textInput = this;
        MMTextInputHelper.getInstance().deleteCurrentSentence();
        deselect();
        scrollSelectionToVisible();
    }

    public synchronized void deleteNextSentence()
    {
        MMTextInputHelper.getInstance().textInput = this;
        // The helper is pointed at this adapter before deleting, then the selection is collapsed
        // to its end and scrolled into view.
        MMTextInputHelper.getInstance().deleteNextSentence();
        deselect();
        scrollSelectionToVisible();
    }

    public synchronized void deletePreviousSentence()
    {
        MMTextInputHelper.getInstance().textInput = this;
        MMTextInputHelper.getInstance().deletePreviousSentence();
        deselect();
        scrollSelectionToVisible();
    }

    public synchronized void deleteCurrentParagraph()
    {
        MMTextInputHelper.getInstance().textInput = this;
        // After the helper deletes the paragraph, deselect collapses the selection to its end,
        // placing the caret where the paragraph was.
        MMTextInputHelper.getInstance().deleteCurrentParagraph();
        deselect();
        scrollSelectionToVisible();
    }

    public synchronized void deleteNextParagraph()
    {
        MMTextInputHelper.getInstance().textInput = this;
        MMTextInputHelper.getInstance().deleteNextParagraph();
        deselect();
        scrollSelectionToVisible();

    }

    public synchronized void deletePreviousParagraph()
    {
        MMTextInputHelper.getInstance().textInput = this;
        MMTextInputHelper.getInstance().deletePreviousParagraph();
        deselect();
        scrollSelectionToVisible();
    }

    public synchronized void selectCurrentSentence()
    {
        MMTextInputHelper.getInstance().textInput = this;
        // Unlike the delete commands, the selection is left in place so the user sees the selected
        // sentence.
        MMTextInputHelper.getInstance().selectCurrentSentence();
        scrollSelectionToVisible();
    }

    public synchronized void selectNextSentence()
    {
        MMTextInputHelper.getInstance().textInput = this;
        MMTextInputHelper.getInstance().selectNextSentence();
        scrollSelectionToVisible();

    }

    public synchronized void selectPreviousSentence()
    {
        MMTextInputHelper.getInstance().textInput = this;
        MMTextInputHelper.getInstance().selectPreviousSentence();
        scrollSelectionToVisible();

    }

    public void selectText(String str)
    {
        MMTextInputHelper.getInstance().textInput = this;
        // The given string is passed to the helper as it is; the helper decides what to select
        // from it.
        MMTextInputHelper.getInstance().selectText(str);
        scrollSelectionToVisible();
    }

    public synchronized void selectCurrentParagraph()
    {
        MMTextInputHelper.getInstance().textInput = this;
        MMTextInputHelper.getInstance().selectCurrentParagraph();
        scrollSelectionToVisible();
    }

    public synchronized void selectNextParagraph()
    {
        MMTextInputHelper.getInstance().textInput = this;
        MMTextInputHelper.getInstance().selectNextParagraph();
        scrollSelectionToVisible();
    }

    public synchronized void selectPreviousParagraph()
    {
        MMTextInputHelper.getInstance().textInput = this;
        MMTextInputHelper.getInstance().selectPreviousParagraph();
        scrollSelectionToVisible();
    }

    public synchronized void selectNextWords(int nNumberOfWords)
    {
        MMTextInputHelper.getInstance().textInput = this;
        // The word count is passed straight to the helper; this method adds no range check.
        MMTextInputHelper.getInstance().selectNextWords(nNumberOfWords);
        scrollSelectionToVisible();
    }

    public synchronized void selectPreviousWords(int nNumberOfWords)
    {
        MMTextInputHelper.getInstance().textInput = this;
        MMTextInputHelper.getInstance().selectPreviousWords(nNumberOfWords);
        scrollSelectionToVisible();

    }

    public synchronized void deleteNextWords(int nNumWords)
    {
        MMTextInputHelper.getInstance().textInput = this;
        // The delete is followed by deselect, which collapses the selection to its end, then by a
        // scroll into view.
        MMTextInputHelper.getInstance().deleteNextWords(nNumWords);
        deselect();
        scrollSelectionToVisible();
    }

    public synchronized void deletePreviousWords(int nNumWords)
    {
        // Built from two steps: select the previous words, then delete that selection, which wraps
        // the deletion in an undo group when an undoDelegate is set.
        selectPreviousWords(nNumWords);
        deleteSelection();
        scrollSelectionToVisible();

    }

    public void uppercaseSelection()
    {
        MMTextInputHelper.getInstance().textInput = this;
        // The helper changes the case of the current selection; this method then brings the
        // selection into view.
        MMTextInputHelper.getInstance().uppercaseSelection();
        scrollSelectionToVisible();
    }

    public void lowercaseSelection()
    {
        MMTextInputHelper.getInstance().textInput = this;
        MMTextInputHelper.getInstance().lowercaseSelection();
        scrollSelectionToVisible();
    }

    public void toggleCase()
    {
        MMTextInputHelper.getInstance().textInput = this;
        MMTextInputHelper.getInstance().toggleCase();
        scrollSelectionToVisible();
    }


    public void uppercasePreviousWords(int nNumWords)
    {
        MMTextInputHelper.getInstance().textInput = this;
        // The word count is passed straight to the helper, which changes case on the words before
        // the caret.
        MMTextInputHelper.getInstance().uppercasePreviousWords(nNumWords);
        scrollSelectionToVisible();

    }

    public void lowercasePreviousWords(int nNumWords)
    {
        MMTextInputHelper.getInstance().textInput = this;
        MMTextInputHelper.getInstance().lowercasePreviousWords(nNumWords);
        scrollSelectionToVisible();
    }


    public void uppercaseNextWords(int nNumWords)
    {
        MMTextInputHelper.getInstance().textInput = this;
        MMTextInputHelper.getInstance().uppercaseNextWords(nNumWords);
        scrollSelectionToVisible();

    }

    public void lowercaseNextWords(int nNumWords)
    {
        MMTextInputHelper.getInstance().textInput = this;
        MMTextInputHelper.getInstance().lowercaseNextWords(nNumWords);
        scrollSelectionToVisible();

    }

    /**
     * Moving between fields is not done by this adapter; the call does nothing.
     */
    public  void nextField() {
    }

    /**
     * Does nothing, the same as nextField.
     */
    public void previousField() {
    }

    public synchronized void scrollSelectionToVisible()
    {
        // The page scrolls the active element into view; for a TEXTAREA it also guesses the row
        // from selectionStart and cols. With cols 40 and selectionStart 95, row = (95 - 15) / 40 =
        // 2; with clientHeight 200 and rows 10 the line height is 20, so scrollTop becomes 40.
        evaluateJavaScript(javaScriptMethods + "\nscrollSelectionToVisible();");
    }

    public synchronized void moveCaretToBeginOfDocument()
    {
       // Extending backward to the document boundary and then collapsing to the start leaves a
       // bare caret at the beginning.
       String js = "window.getSelection().modify('extend', 'backward', 'documentboundary');\n" +
                    "window.getSelection().collapseToStart()\n";
        evaluateJavaScript(js);
        scrollSelectionToVisible();
    }

    public synchronized void moveCaretToEndOfDocument()
    {
        // Extending forward to the boundary and then collapsing to the end leaves a bare caret at
        // the end of the document.
        String js = "window.getSelection().modify('extend', 'forward' , 'documentboundary');\n" +
                    "window.getSelection().collapseToEnd();\n";
        evaluateJavaScript(js);
        scrollSelectionToVisible();
    }

    public synchronized void moveCaretToBeginOfSentence()
    {
        MMTextInputHelper.getInstance().textInput = this;
        // The helper works out the sentence start from this adapter's text and selection, then the
        // caret is scrolled into view.
        MMTextInputHelper.getInstance().moveCaretToBeginOfSentence();
        scrollSelectionToVisible();
    }

    public synchronized void moveCaretToEndOfSentence()
    {
        MMTextInputHelper.getInstance().textInput = this;
        MMTextInputHelper.getInstance().moveCaretToEndOfSentence();
        scrollSelectionToVisible();
    }

    public synchronized void moveCaretToBeginOfParagraph()
    {
        MMTextInputHelper.getInstance().textInput = this;
        // The helper is pointed at this adapter first, since it moves the caret of whatever
        // textInput it holds.
        MMTextInputHelper.getInstance().moveCaretToBeginOfParagraph();
        scrollSelectionToVisible();
    }

    public synchronized void moveCaretToEndOfParagraph()
    {
        MMTextInputHelper.getInstance().textInput = this;
        MMTextInputHelper.getInstance().moveCaretToEndOfParagraph();
        scrollSelectionToVisible();
    }


    public synchronized void commandScrollUp()
    {
        if(mScrollView != null) {
            // Scrolls the native ScrollView by one page, not the page content; with no ScrollView
            // nothing happens.
            mScrollView.pageScroll(View.FOCUS_UP);
        }
    }

    public synchronized void commandScrollDown()
    {
        if(mScrollView != null) {
            // Scrolls the native ScrollView down by one page; with no ScrollView nothing happens.
            mScrollView.pageScroll(View.FOCUS_DOWN);
        }
    }

    public synchronized void commandScrollSelectionToVisible()
    {
        // Scroll commands for the selection go through the same page-side scrollSelectionToVisible
        // as the editing methods.
        scrollSelectionToVisible();
    }

    public boolean hasFocus() {
        // Reports whether the ScrollView has focus, not the WebView; false when there is no
        // ScrollView.
        boolean ret = false;
        if (mScrollView!= null)
            ret = mScrollView.hasFocus();
        return ret;
    }

    public void requestFocus()
    {
        // Focus goes to the WebView itself, which hasFocus does not check.
        mWebView.requestFocus();
    }


    void evaluateJavaScript(String script)
    {
        // A setValue call with a fixed string is appended so that scripts with no result of their
        // own still report a value through the bridge like queries do; that value is thrown away.
        stringByEvaluatingJavaScript(script + wrapForJsInterface("'NO RETURN VALUE'"));
    }

    String stringByEvaluatingJavaScript(String script)
    {
        // Passes the script on with no additional check on the editor state.
        return stringByEvaluatingJavaScriptNoEditTest(script);
    }

    String stringByEvaluatingJavaScriptNoEditTest(String script)
    {
        String ret = "";

        // With no page loaded, nothing is run in the page and "" is returned, which callers read
        // as no text or no position.
        if (mWebView.getOriginalUrl() == null || mWebView.getOriginalUrl().length() == 0) {
            MMMobile.logMessage("WebView: no page loaded");
        } else if (mWebView.getProgress() < 0) {
            // A negative progress is logged and also returns "".
            MMMobile.logMessage("WebView: page not fully loaded - progress is " + mWebView.getProgress());
        } else {
            // Runs the script in the WebView and returns the string the bridge received from it.
            ret = mJsInterface.getJSValue(mWebView, script);
        }
        return ret;
    }

    String wrapForJsInterface(String expression)
    {
        // For example "getText()" becomes "mmMobileSDK.setValue(getText());", the form every query
        // ends with.
        return "mmMobileSDK.setValue(" + expression + ");";
    }

    // Escapes text so it can be embedded in a quoted JavaScript string literal
    String javaScriptSaveString(String data)
    {
        String result;
        // Backslashes are doubled first so the backslashes added by the later passes are not
        // doubled again; a"b becomes a\"b, whereas doing this pass last would give a\\"b.
        result = data.replace("\\","\\\\");
        result = result.replace("\"","\\\"");
        result = result.replace("'","\\'");
        // Newlines and carriage returns become \n and \r escapes, because a raw line break would
        // end the quoted literal.
        result = result.replace("\n","\\n");
        result = result.replace("\r","\\r");
        return result;
    }


}
