/*
 * Drives the MTIspeech program end to end through its Swing window, with microphone input read
 * from a generated WAV file and playback written to another, both named through system properties.
 * The program's main runs on its own thread while the test thread finds widgets, clicks and waits.
 * Standard error is captured only during startup, so the parse failure of the bad grammar can be
 * checked before it is restored. The grammar toggles and the recording settings are applied before
 * the recognizer is switched on, so both speeches are heard under the intended grammars. The
 * result is then checked in the history table, in the recordings folder's .adc and .trl files, and
 * in the played WAV.
 */
package com.jalmevan.xcalibur.demo;

import static com.jalmevan.xcalibur.DesktopPrograms.RATE;
import static com.jalmevan.xcalibur.DesktopPrograms.after;
import static com.jalmevan.xcalibur.DesktopPrograms.readWav;
import static com.jalmevan.xcalibur.DesktopPrograms.speech;
import static com.jalmevan.xcalibur.DesktopPrograms.writeWav;
import static com.jalmevan.xcalibur.gui.SwingDriver.answer;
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

import java.awt.Component;
import java.awt.Dialog;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * MTIspeech -grammar: a grammar with a syntax error is reported (its line in the error), the loaded
 * grammars show their text in the Grammar View, with both disabled speech heard once the recognizer is on
 * ends as a result of no grammar, and with one enabled again a recording gives its rule result, accepted
 * with its rule name and tags in the history, saved as .adc with its .trl line and played back.
 */
public class MTIspeechTest {
    /**
     * Fresh folder per test, holding the grammars, the input and played WAVs and the recordings.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private File grammar(String name, String text) throws Exception {
        File f = tmp.newFile(name + ".gram");
        Files.write(f.toPath(), ("#JSGF V1.0;\n\ngrammar " + name + ";\n\n" + text).getBytes(StandardCharsets.UTF_8));
        return f;
    }

    @Test
    public void grammarResultIsAcceptedSavedAndPlayed() throws Exception {
        configure(tmp.getRoot());
        // speech once the recognizer is on (after 5 s of silence), then again after a grammar is enabled
        short[] once = after(5, speech());
        // Arrays.copyOf pads with zero samples, so the input is the first speech, RATE * 2 silent
        // samples, then room for a second speech copied in on the next line.
        short[] input = Arrays.copyOf(once, once.length + RATE * 2 + speech().length);
        System.arraycopy(speech(), 0, input, once.length + RATE * 2, speech().length);
        // The recorder reads this WAV in place of live audio; it must be set before main starts
        // the recognizer.
        System.setProperty("xcalibur.recorder.input", writeWav(tmp.newFile("in.wav"), input).getPath());
        File played = new File(tmp.getRoot(), "played.wav");
        System.setProperty("xcalibur.player.output", played.getPath());
        File bad = grammar("bad", "public <x> = one | <y> two;\n<y> = [three;\n");
        File flights = grammar("flights", "public <book> = book [a] flight {BOOK} to <city>;\n"
                + "<city> = Berlin {BER} | Tokyo {TYO};\n");
        File cancel = grammar("cancel", "public <cancel> = cancel [the] (booking | flight) {CANCEL};\n");
        ByteArrayOutputStream err = new ByteArrayOutputStream();
        PrintStream stderr = System.err;
        // The autoflushing stream lets the waits below see the stack trace as soon as it is
        // printed.
        System.setErr(new PrintStream(err, true));
        try {
            // main runs on a separate thread so the test thread stays free to answer the error
            // dialog and drive the frame.
            new Thread(() -> {
                try {
                    MTIspeech.main(new String[] { "-grammar", bad.getPath(), "-grammar", flights.getPath(),
                        "-grammar", cancel.getPath() });
                } catch (Exception e) {
                    // A Runnable cannot throw checked exceptions, so they are rethrown unchecked.
                    throw new RuntimeException(e);
                }
            }).start();
            // The failed load shows a dialog; answer presses OK on it and its returned text is
            // checked for the bad grammar's path.
            assertTrue(answer(null, "OK").contains("Load grammar " + bad.getPath() + " failed"));
            // System.err is restored only after the exception has been printed, otherwise the
            // trace would go to the real stream and the next assertion would fail.
            waitFor(() -> err.toString().contains("GrammarException"));
        } finally {
            System.setErr(stderr);
        }
        // The captured text is passed as the message, so a failure shows what was actually
        // printed.
        assertTrue(err.toString(), err.toString().contains("grammar bad: line 6, char 13: ']' expected"));
        // Any MTIspeech window matches, since only one is open in this test.
        MTIspeech frame = window(MTIspeech.class, f -> true);
        // The cancel grammar is the last one passed to main, so once its text is shown the grammar
        // views are all built.
        waitFor(() -> find(frame, JTextArea.class, a -> a.getText().contains("<cancel>")) != null);
        JTextArea flightsText = onEdt(() -> find(frame, JTextArea.class, a -> a.getText().contains("<book>")));
        assertTrue(flightsText.getText().contains("<city> = Berlin {BER} | Tokyo {TYO};"));
        // Climbs three parents from the text area to the view that holds this grammar's own enable
        // control, so clicks there affect only the cancel grammar.
        Component cancelView = onEdt(() -> find(frame, JTextArea.class, a -> a.getText().contains("<cancel>")))
                .getParent().getParent().getParent();

        // both grammars are disabled
        click(flightsText.getParent().getParent().getParent(), "enable grammar");
        // Each click toggles the grammar's enable control; after this one and the one above,
        // neither grammar is enabled.
        click(cancelView, "enable grammar");
        File recordings = new File(tmp.getRoot(), "rec");
        // Returns the "Config ..." item of the File menu, or null if that menu has none.
        JMenuItem config = onEdt(() -> {
            for (Component c : find(frame, JMenu.class, m -> "File".equals(m.getText())).getMenuComponents()) {
                if (c instanceof JMenuItem && "Config ...".equals(((JMenuItem) c).getText())) {
                    return (JMenuItem) c;
                }
            }
            return null;
        });
        // Clicked through later so the test thread does not wait on the click while the
        // configuration dialog is open; dialog() then picks that dialog up.
        later(config::doClick);
        Dialog configure = dialog();
        // Both options are toggled from their defaults so the recognized audio is played back and
        // saved.
        click(configure, "Play Audio Feedback");
        click(configure, "Save Recordings");
        // The dialog's first text field takes the recordings path: .adc files go into this folder
        // and the transcript list goes to the same path plus ".trl".
        onEdt(() -> find(configure, JTextField.class).setText(recordings.getPath()));
        click(configure, "OK");
        // Turning the recognizer on starts reading the input file, so every setting above is
        // already in place when the first speech arrives.
        later(() -> find(frame, javax.swing.JRadioButton.class, b -> "on".equals(b.getText())).doClick());
        // with every grammar disabled the speech's result ends without one
        waitFor(() -> find(frame, JLabel.class, l -> "No Result Grammar".equals(l.getText())) != null);

        // the cancel grammar is enabled again, so its first sentence is heard
        click(cancelView, "enable grammar");

        // The history table is told apart by its six columns; below, column 0 holds the status,
        // column 3 the tags and column 5 the rule name.
        JTable history = onEdt(() -> find(frame, JTable.class, t -> t.getColumnCount() == 6));
        // The test expects the earlier result without a grammar to add no row, so row 0 is the
        // cancel result.
        waitFor(() -> history.getRowCount() == 1);
        assertEquals("Accepted", onEdt(() -> history.getValueAt(0, 0)));
        assertEquals("cancel", onEdt(() -> history.getValueAt(0, 5)));
        assertTrue(onEdt(() -> history.getValueAt(0, 3).toString()).contains("CANCEL"));

        // The list file sits beside the recordings folder, named after it.
        File trlFile = new File(recordings.getPath() + ".trl");
        // The file is read as Shift_JIS and waited on until "-recognitionEnd" appears, so it is
        // not read while its line is still being written.
        waitFor(() -> trlFile.length() > 0 && new String(Files.readAllBytes(trlFile.toPath()), "SJIS").contains("-recognitionEnd"));
        // Saved recordings start with the rule name; exactly one is expected, from the single
        // accepted result.
        File[] adc = recordings.listFiles((d, n) -> n.startsWith("cancel") && n.endsWith(".adc"));
        assertEquals(1, adc.length);
        // More than 16000 bytes of audio, about half a second at 16000 Hz with 16-bit samples.
        assertTrue(adc[0].length() > 16000);
        String trl = new String(Files.readAllBytes(trlFile.toPath()), "SJIS");
        // The .trl line gives the recording's path, its transcript in quotes and its sample rate.
        assertTrue(trl, trl.contains(recordings.getPath() + "/" + adc[0].getName() + " \"cancel booking\" -hz 16000"));
        // The played WAV is waited on until it exceeds its 44-byte header plus half the
        // recording's size, so playback is well under way before it is read.
        waitFor(() -> played.length() > 44 + adc[0].length() / 2);
        // At least 8000 samples must have been played.
        assertTrue(readWav(played).length >= 8000);
    }
}
