/*
 * Drives SpeakerConfig through its menu on a Japanese recognizer's SpeakerManager, with profiles
 * kept in a temporary folder. Each menu action opens a modal dialog, and fill types into that
 * dialog's fields and clicks OK. A listener on the manager records the id of every saved profile.
 * The test adds a profile, edits its name and warp, copies it, and checks that the copy keeps the
 * warp and is saved.
 */
package com.jalmevan.xcalibur.gui;

import static com.jalmevan.xcalibur.gui.SwingDriver.answer;
import static com.jalmevan.xcalibur.gui.SwingDriver.dialog;
import static com.jalmevan.xcalibur.gui.SwingDriver.find;
import static com.jalmevan.xcalibur.gui.SwingDriver.click;
import static com.jalmevan.xcalibur.gui.SwingDriver.menu;
import static com.jalmevan.xcalibur.gui.SwingDriver.onEdt;
import static com.jalmevan.xcalibur.gui.SwingDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.jalmevan.xcalibur.jsapi.SpeakerManager;
import com.jalmevan.xcalibur.jsapi.SpeakerManagerEvent;
import com.jalmevan.xcalibur.jsapi.SpeakerManagerListener;

import java.awt.Dialog;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.speech.Central;
import javax.speech.EngineModeDesc;
import javax.speech.recognition.Recognizer;
import javax.swing.JFrame;
import javax.swing.JTextField;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * SpeakerConfig (with its warp field shown) edits a speaker's profile and copies it; the copy keeps
 * the warp value, and both are stored and reported saved.
 */
public class SpeakerConfigTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** Types into the dialog's text fields in order (null leaves one as it is) and clicks OK. */
    private static void fill(String... values) throws Exception {
        Dialog d = dialog();
        onEdt(() -> {
            List<JTextField> fields = new ArrayList<>();
            // The predicate adds each field and returns false, so find never stops early; it
            // visits every text field in component order and its null result is ignored.
            find(d, JTextField.class, f -> !fields.add(f));
            // Values pair with fields by position, so passing more values than there are fields
            // would throw IndexOutOfBoundsException.
            for (int i = 0; i < values.length; i++) {
                if (values[i] != null) {
                    fields.get(i).setText(values[i]);
                }
            }
        });
        // OK is clicked only after the typing task has run on the event thread.
        click(d, "OK");
    }

    @Test
    public void editedAndCopiedProfileKeepsItsWarp() throws Exception {
        SwingDriver.configure(tmp.getRoot());
        Recognizer recognizer = Central.createRecognizer(new EngineModeDesc(Locale.JAPAN));
        recognizer.allocate();
        SpeakerManager manager = (SpeakerManager) recognizer.getSpeakerManager();
        List<String> saved = new ArrayList<>();
        manager.addListener(new SpeakerManagerListener() {
            public void speakerCreated(SpeakerManagerEvent e) { }
            public void speakerDeleted(SpeakerManagerEvent e) { }
            public void speakerReverted(SpeakerManagerEvent e) { }
            public void speakerSaved(SpeakerManagerEvent e) {
                // The profile id is recorded here; the final assert looks for the copy's id among
                // them.
                saved.add(e.getProfile().getId());
            }
            public void speakerUpdated(SpeakerManagerEvent e) { }
            public void speakerChanged(SpeakerManagerEvent e) { }
        });
        SpeakerConfig console = onEdt(() -> new SpeakerConfig(manager, false));
        JFrame frame = onEdt(() -> {
            JFrame f = console.createFrame();
            f.pack();
            f.setVisible(true);
            return f;
        });

        // menu clicks later, so the modal Add dialog opens without blocking the test thread, and
        // fill then waits for it.
        menu(frame, console.getLocalizedString(SpeakerConfig.ADD_ACTION_RESOURCE));
        // The dialog takes "carol" as the profile id, "Carol" as the name and "desk" in its third
        // field.
        fill("carol", "Carol", "desk");
        waitFor(() -> console.getTable().getRowCount() == 1);
        onEdt(() -> console.getTable().setRowSelectionInterval(0, 0));
        menu(frame, console.getLocalizedString(SpeakerConfig.EDIT_ACTION_RESOURCE));
        // null leaves the first field as it is; the fourth field takes the warp, which the next
        // asserts read back as 0.92.
        fill(null, "Carol King", null, "0.92");
        waitFor(() -> "Carol King".equals(console.getTable().getValueAt(0, SpeakerConfig.NAME_COLUMN_INDEX)));
        // getFloat falls back to 1 when there is no warp, so reading 0.92 shows the edit was
        // stored.
        assertEquals(0.92f, manager.getRecordFor(manager.getProfile("carol")).getFloat("warp", 1), 1e-6);

        onEdt(() -> console.getTable().setRowSelectionInterval(0, 0));
        menu(frame, console.getLocalizedString(SpeakerConfig.COPY_ACTION_RESOURCE));
        // No values accepts the copy dialog as filled in, which yields the id carol_2 and the name
        // "Carol King (2)".
        fill();
        waitFor(() -> console.getTable().getRowCount() == 2);
        assertEquals(0.92f, manager.getRecordFor(manager.getProfile("carol_2")).getFloat("warp", 1), 1e-6);
        assertEquals("Carol King (2)", manager.getRecordFor(manager.getProfile("carol_2")).getSpeakerName());
        // the copy is saved under its own key
        assertTrue(saved.toString(), saved.contains("carol_2"));
    }
}
