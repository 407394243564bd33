package com.talmezo.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.ClipboardManager;
import android.content.Context;
import android.webkit.WebView;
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
        MMSpeechEdit.getInstance().setEditor(new MMEditTextAdapter(editText));

        MMSpeechEdit.getInstance().dictationResult("left knee swollen", "", null);
        assertEquals("The knee hurts. Left knee swollen", editText.getText().toString());

        editText.setSelection(3);
        MMSpeechEdit.getInstance().dictationResult("right", "", null);
        assertEquals("The right knee hurts. Left knee swollen", editText.getText().toString());
    }

    @Test
    public void cutOfABackwardSelectionMovesItsTextToTheClipboard() {
        System.loadLibrary("AnyModalCapture");
        MMMobile.initializeMMMobile(null, RuntimeEnvironment.getApplication(), false);
        EditText editText = new EditText(RuntimeEnvironment.getApplication());
        editText.setText("The left knee hurts.");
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

        MMSpeechEdit.getInstance().finalizeDocument();
    }

    @Test
    public void selectingASentenceThatEndsInAnAbbreviationSelectsIt() throws Exception {
        EditText editText = new EditText(RuntimeEnvironment.getApplication());
        editText.setText("Please call Dr.");
        editText.setSelection(3);

        MMEditTextAdapter editor = new MMEditTextAdapter(editText);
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

        page.pasteSelection();
    }
}
