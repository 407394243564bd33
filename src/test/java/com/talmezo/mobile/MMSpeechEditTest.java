/*
 * Robolectric tests for the editor adapters and MMSpeechEdit: how dictation is fitted in at the
 * caret, cutting, finalizing and sentence selection, and how MMWebViewAdapter handles an empty
 * clipboard and a late read. The cut and paste tests load the native AnyModalCapture library and
 * initialize MMMobile first.
 */
package com.talmezo.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.os.Looper;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class MMSpeechEditTest {

    @Test
    public void dictationIsFittedIntoTheTextAroundTheCaret() {
        EditText editText = new EditText(RuntimeEnvironment.getApplication());
        editText.setText("The knee hurts.");
        editText.setSelection(editText.length());
        // MMSpeechEdit is reached through getInstance, so each dictating test sets the editor it
        // checks before using it.
        MMSpeechEdit.getInstance().setEditor(new MMEditTextAdapter(editText));

        MMSpeechEdit.getInstance().dictationResult("left knee swollen", "", null);
        // Added after a sentence end, the dictation gets a leading space and a capital first
        // letter.
        assertEquals("The knee hurts. Left knee swollen", editText.getText().toString());

        editText.setSelection(3);
        MMSpeechEdit.getInstance().dictationResult("right", "", null);
        // With the caret after "The", "right" goes in with a space before it and stays lower case
        // mid-sentence.
        assertEquals("The right knee hurts. Left knee swollen", editText.getText().toString());
    }

    @Test
    public void cutOfABackwardSelectionMovesItsTextToTheClipboard() {
        System.loadLibrary("AnyModalCapture");
        MMMobile.initializeMMMobile(null, RuntimeEnvironment.getApplication(), false);
        EditText editText = new EditText(RuntimeEnvironment.getApplication());
        editText.setText("The left knee hurts.");
        // Anchor 9 and focus 4 make a backward selection that spans "left " at indices 4 to 9.
        editText.setSelection(9, 4);

        new MMEditTextAdapter(editText).cutSelection();
        assertEquals("The knee hurts.", editText.getText().toString());
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("left ", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void theDocumentOfTheOnlyEditorIsFinalized() throws Exception {
        EditText editText = new EditText(RuntimeEnvironment.getApplication());
        editText.setText("The knee hurts.");
        MMSpeechEdit.getInstance().setEditor(new MMEditTextAdapter(editText));

        // There is no assertion: the test passes as long as finalizing with one editor set throws
        // nothing.
        MMSpeechEdit.getInstance().finalizeDocument();
    }

    @Test
    public void selectingASentenceThatEndsInAnAbbreviationSelectsIt() throws Exception {
        EditText editText = new EditText(RuntimeEnvironment.getApplication());
        editText.setText("Please call Dr.");
        editText.setSelection(3);

        MMEditTextAdapter editor = new MMEditTextAdapter(editText);
        // A daemon thread joined with a 10 second limit turns a command that never returns into a
        // failure instead of a hung run.
        Thread command = new Thread(editor::selectCurrentSentence);
        command.setDaemon(true);
        command.start();
        command.join(10000);
        assertFalse("the command never finished", command.isAlive());
        assertEquals("Please call Dr.", editText.getText().subSequence(editText.getSelectionStart(), editText.getSelectionEnd()).toString());
    }

    @Test
    public void pasteIntoAWebPageWithAnEmptyClipboardDoesNothing() throws Exception {
        System.loadLibrary("AnyModalCapture");
        MMMobile.initializeMMMobile(null, RuntimeEnvironment.getApplication(), false);
        MMWebViewAdapter page = new MMWebViewAdapter(new WebView(RuntimeEnvironment.getApplication()));

        // This passes as long as pasting with nothing on the clipboard throws nothing.
        page.pasteSelection();
    }

    @Test
    public void aReadThatAnswersLateIsNotTakenForTheNextRead() throws Exception {
        WebView view = new WebView(RuntimeEnvironment.getApplication());
        MMWebViewAdapter page = new MMWebViewAdapter(view);
        boolean[] loaded = {false};
        view.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView webView, String url) { loaded[0] = true; }
        });
        view.loadDataWithBaseURL("file:///android_asset/", "<textarea id='t'>first</textarea><script>document.getElementById('t').focus();</script>", "text/html", "utf-8", "file:///note.html");
        // Polls up to 200 times at 50 ms, idling the main looper so that onPageFinished can run.
        for (int i = 0; i < 200 && !loaded[0]; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }

        // The page is busy for a second and a half, so the first read answers after it gave up.
        view.loadUrl("javascript:for (var end = Date.now() + 1500; Date.now() < end;);");
        // This read gives up while the page is busy, and its result is ignored; the next read must
        // return the new value, not the late answer of this one.
        page.getEditorText();
        view.loadUrl("javascript:document.getElementById('t').value = 'second';");
        assertEquals("second", page.getEditorText());
    }
}
