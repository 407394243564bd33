/*
 * Drives the RuleRecognizer program through its Swing window, with recorder input, played audio
 * and recognizer settings taken from system properties set before main starts. Each test starts
 * main on its own thread, finds the program's frame, waits until the grammar texts are shown and
 * then presses controls. A shared helper writes JSGF grammar files, and another reads a result
 * field by the text of its label. The tests check that a grammar parse error is reported, that a
 * disabled grammar or a failed commit leaves the other grammar working, that an accepted result is
 * saved and played, and that spoken punctuation grammar tokens become symbols in the dictation
 * pane.
 */
package com.jalmevan.xcalibur.demo;

import static com.jalmevan.xcalibur.DesktopPrograms.after;
import static com.jalmevan.xcalibur.DesktopPrograms.readWav;
import static com.jalmevan.xcalibur.DesktopPrograms.speech;
import static com.jalmevan.xcalibur.DesktopPrograms.writeWav;
import static com.jalmevan.xcalibur.gui.SwingDriver.click;
import static com.jalmevan.xcalibur.gui.SwingDriver.configure;
import static com.jalmevan.xcalibur.gui.SwingDriver.dialog;
import static com.jalmevan.xcalibur.gui.SwingDriver.find;
import static com.jalmevan.xcalibur.gui.SwingDriver.later;
import static com.jalmevan.xcalibur.gui.SwingDriver.onEdt;
import static com.jalmevan.xcalibur.gui.SwingDriver.waitFor;
import static com.jalmevan.xcalibur.gui.SwingDriver.window;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.jalmevan.xcalibur.gui.DictationPane;
import com.jalmevan.xcalibur.gui.RecognizerConfig;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Window;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * RuleRecognizer -grammar: a grammar with a syntax error is reported with its line, the loaded grammars
 * show their JSGF text, one is disabled, and a recording gives a result of the other one, accepted with its
 * rule name and tags, saved as .adc with its .trl line and played back.
 */
public class RuleRecognizerTest {
    /**
     * Fresh folder per test for grammars, WAVs and recordings.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private File grammar(String name, String text) throws Exception {
        File f = tmp.newFile(name + ".gram");
        Files.write(f.toPath(), ("#JSGF V1.0;\n\ngrammar " + name + ";\n\n" + text).getBytes(StandardCharsets.UTF_8));
        return f;
    }

    /** The text field after the label. */
    private static String field(Container c, String label) throws Exception {
        // Looks up the label by exact text on the event thread, then takes the first text field
        // under the label's parent; the caller must pass the label text exactly, including the
        // space before the colon.
        return onEdt(() -> {
            JLabel l = find(c, JLabel.class, x -> label.equals(x.getText()));
            return find(l.getParent(), JTextField.class).getText();
        });
    }

    @Test
    public void grammarResultIsAcceptedSavedAndPlayed() throws Exception {
        configure(tmp.getRoot());
        System.setProperty("xcalibur.recorder.input", writeWav(tmp.newFile("in.wav"), after(5, speech())).getPath());
        File played = new File(tmp.getRoot(), "played.wav");
        System.setProperty("xcalibur.player.output", played.getPath());
        File bad = grammar("bad", "public <x> = (one | two;\n");
        File flights = grammar("flights", "public <book> = book [a] flight {BOOK} to <city>;\n"
                + "<city> = Berlin {BER} | Tokyo {TYO};\n");
        // The doc comment in front of the rule must not stop the grammar from loading.
        File cancel = grammar("cancel", "/** Cancelling. */\npublic <cancel> = cancel [the] (booking | flight) {CANCEL};\n");
        ByteArrayOutputStream err = new ByteArrayOutputStream();
        PrintStream stderr = System.err;
        // Standard error is captured while the grammars load, to check the bad grammar's exception
        // text.
        System.setErr(new PrintStream(err, true));
        try {
            new Thread(() -> {
                try {
                    RuleRecognizer.main(new String[] { "-grammar", bad.getPath(), "-grammar", flights.getPath(),
                        "-grammar", cancel.getPath() });
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }).start();
            // Finding the frame and waiting for the cancel grammar's text inside the try keeps
            // System.err captured until every grammar has been loaded and its error printed.
            RuleRecognizer frame = window(RuleRecognizer.class, f -> true);
            waitFor(() -> find(frame, JTextArea.class, a -> a.getText().contains("cancel")) != null);
        } finally {
            System.setErr(stderr);
        }
        assertTrue(err.toString(), err.toString().contains("GrammarException: grammar bad: line 5, char 24: ')' expected"));
        // Looked up again because the frame found inside the try is out of scope here.
        RuleRecognizer frame = window(RuleRecognizer.class, f -> true);
        String text = onEdt(() -> find(frame, JTextArea.class, a -> a.getText().contains("<book>")).getText());
        // The view shows the grammar's rule lines as written in the file.
        assertTrue(text, text.contains("public <book> = book [a] flight {BOOK} to <city>;\n<city> = Berlin {BER} | Tokyo {TYO};"));

        // the flights grammar is disabled, so the cancel grammar's first sentence is heard
        JTextArea flightsText = onEdt(() -> find(frame, JTextArea.class, a -> a.getText().contains("<book>")));
        // Three parents up from the flights text is that grammar's own view; the click toggles its
        // enable control off.
        click(flightsText.getParent().getParent().getParent(), "enable grammar");
        File recordings = new File(tmp.getRoot(), "rec");
        // Clicked through later so the test thread is free to pick up the configuration dialog
        // with dialog().
        later(() -> find(frame, javax.swing.JButton.class, b -> "Configure".equals(b.getText())).doClick());
        Dialog configure = dialog();
        click(configure, "Play Audio Feedback");
        click(configure, "Save Recordings");
        // The dialog's first text field takes the recordings folder; the .trl file is that path
        // plus ".trl".
        onEdt(() -> find(configure, JTextField.class).setText(recordings.getPath()));
        click(configure, "OK");
        // The tab holding the recognizer settings is made current so the "Result audio provided"
        // control below can be found and clicked.
        onEdt(() -> {
            // The settings panel sits in a scroll pane whose parent is the tabbed pane; the scroll
            // pane is the tab's component.
            Component tab = SwingUtilities.getAncestorOfClass(JScrollPane.class, find(frame, RecognizerConfig.class));
            ((JTabbedPane) tab.getParent()).setSelectedComponent(tab);
        });
        click(frame, "Result audio provided");
        click(frame, "Record");

        // The Rule field is empty until a result arrives, so a non-empty value means the result
        // has been shown.
        waitFor(() -> field(frame, "Rule :").length() > 0);
        assertEquals("cancel", field(frame, "Rule :"));
        assertEquals("{CANCEL}", field(frame, "Tags :"));
        // Trimmed because only the words are checked, not surrounding spacing.
        assertEquals("cancel booking", field(frame, "Written Form:").trim());
        assertTrue(onEdt(() -> find(frame, JLabel.class, l -> l.getText().startsWith("Result Accepted")) != null));

        File trlFile = new File(recordings.getPath() + ".trl");
        // Shift_JIS decoding; waiting for "-recognitionEnd" makes sure the line is complete.
        waitFor(() -> trlFile.length() > 0 && new String(Files.readAllBytes(trlFile.toPath()), "SJIS").contains("-recognitionEnd"));
        File[] adc = recordings.listFiles((d, n) -> n.startsWith("cancel") && n.endsWith(".adc"));
        assertEquals(1, adc.length);
        // Over 16000 bytes, about half a second at 16000 Hz with 16-bit samples.
        assertTrue(adc[0].length() > 16000);
        String trl = new String(Files.readAllBytes(trlFile.toPath()), "SJIS");
        // Beyond the transcript and rate, the line marks the samples as "msb" format and the
        // result as accepted.
        assertTrue(trl, trl.contains(recordings.getPath() + "/" + adc[0].getName()
                + " \"cancel booking\" -hz 16000 -format msb -type accepted"));
        // The played WAV must exceed its 44-byte header plus half the saved recording's size
        // before it is read.
        waitFor(() -> played.length() > 44 + adc[0].length() / 2);
        assertTrue(readWav(played).length >= 8000);
    }

    @Test
    public void recognitionGoesOnAfterAFailedCommit() throws Exception {
        configure(tmp.getRoot());
        System.setProperty("xcalibur.recorder.input", writeWav(tmp.newFile("in.wav"), after(5, speech())).getPath());
        File flights = grammar("flights", "public <book> = book [a] flight {BOOK};\n");
        File cancel = grammar("cancel", "public <cancel> = cancel [the] (booking | flight) {CANCEL};\n");
        // Windows already open, from earlier tests, are remembered so window() below picks only
        // the frame this test opens.
        List<Window> open = Arrays.asList(Window.getWindows());
        new Thread(() -> {
            try {
                RuleRecognizer.main(new String[] { "-grammar", flights.getPath(), "-grammar", cancel.getPath() });
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }).start();
        RuleRecognizer frame = window(RuleRecognizer.class, f -> !open.contains(f));
        waitFor(() -> find(frame, JTextArea.class, a -> a.getText().contains("<cancel>")) != null);

        // the flights grammar is edited into one that does not parse and committed
        JTextArea flightsText = onEdt(() -> find(frame, JTextArea.class, a -> a.getText().contains("<book>")));
        // The new text lacks the JSGF header and leaves the group open, so committing it fails to
        // parse.
        onEdt(() -> flightsText.setText("grammar flights;\npublic <book> = (book;\n"));
        // Commit is clicked in the flights grammar's own view, three parents up from its text
        // area.
        click(flightsText.getParent().getParent().getParent(), "Commit");
        click(frame, "Record");

        // Recognition still yields a result after the failed commit, and it comes from the cancel
        // grammar.
        waitFor(() -> field(frame, "Rule :").length() > 0);
        assertEquals("cancel", field(frame, "Rule :"));
    }

    @Test
    public void spokenPunctuationIsWrittenAsSymbolsInTheNotepad() throws Exception {
        configure(tmp.getRoot());
        System.setProperty("xcalibur.recorder.input", writeWav(tmp.newFile("in.wav"), after(5, speech())).getPath());
        // The %comma% and %period% tokens stand for spoken punctuation in the rule.
        File note = grammar("note", "public <note> = hello %comma% world %period%;\n");
        List<Window> open = Arrays.asList(Window.getWindows());
        new Thread(() -> {
            try {
                RuleRecognizer.main(new String[] { "-grammar", note.getPath() });
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }).start();
        RuleRecognizer frame = window(RuleRecognizer.class, f -> !open.contains(f));
        waitFor(() -> find(frame, JTextArea.class, a -> a.getText().contains("<note>")) != null);
        click(frame, "Record");

        // The pane is waited on until it holds the last word, then checked whole.
        waitFor(() -> onEdt(() -> find(frame, DictationPane.class).getText()).contains("world"));
        // The tokens come out as ',' and '.' attached to the preceding word, with the spacing
        // shown here and a closing newline.
        assertEquals(" hello,  world. \n", onEdt(() -> find(frame, DictationPane.class).getText()));
        // Disposed so this frame is not left open for later tests.
        onEdt(() -> frame.dispose());
    }
}
