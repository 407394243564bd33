/*
 * Exercises DictConfig's word lists against a dictionary file named by a system property. A helper
 * starts the program on its own thread, picks the newly opened frame holding a UserConfig, and
 * selects the "default" profile node. Tables are told apart by the simple class name of their
 * model, and their contents are compared as space-joined rows. Changes made by typing, adding,
 * removing, importing and exporting are saved to the profile and checked again after a second
 * start, before and after another speaker is made current.
 */
package com.jalmevan.xcalibur.gui;

import static com.jalmevan.xcalibur.gui.SwingDriver.answer;
import static com.jalmevan.xcalibur.gui.SwingDriver.chooseFile;
import static com.jalmevan.xcalibur.gui.SwingDriver.click;
import static com.jalmevan.xcalibur.gui.SwingDriver.find;
import static com.jalmevan.xcalibur.gui.SwingDriver.idle;
import static com.jalmevan.xcalibur.gui.SwingDriver.later;
import static com.jalmevan.xcalibur.gui.SwingDriver.menu;
import static com.jalmevan.xcalibur.gui.SwingDriver.onEdt;
import static com.jalmevan.xcalibur.gui.SwingDriver.waitFor;
import static com.jalmevan.xcalibur.gui.SwingDriver.window;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JTable;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * In DictConfig (the word lists of a profile) words are looked up in the recognizer's dictionary,
 * added and removed, imported from a #Dict text file (a bad entry is reported) and an XML file, exported,
 * and saved to the profile, where a second start finds them, in the lists and, for the current speaker, in
 * the dictionary's look-up, until another speaker is made current.
 */
public class DictConfigWordsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * The frame passed as previous is skipped, so after a restart the new frame is found and not
     * the one just closed; pass null on the first start.
     */
    private static JFrame start(JFrame previous) throws Exception {
        new Thread(() -> DictConfig.main(new String[0])).start();
        JFrame frame = window(JFrame.class, f -> f != previous && find(f, UserConfig.class) != null);
        UserTree tree = find(frame, UserConfig.class).getUserTree();
        // Selecting the "default" node puts that profile's word lists in view.
        onEdt(() -> tree.setSelectedNode(tree.getNode("default")));
        return frame;
    }

    private static JTable table(JFrame frame, String model) throws Exception {
        // Matching on the model's simple class name finds the look-up, added and removed tables.
        return onEdt(() -> find(frame, JTable.class, t -> t.getModel().getClass().getSimpleName().equals(model)));
    }

    /** The rows of the table, each as its cells joined by spaces. */
    private static List<String> rows(JTable table) throws Exception {
        return onEdt(() -> {
            List<String> rows = new ArrayList<>();
            for (int r = 0; r < table.getRowCount(); r++) {
                StringBuilder b = new StringBuilder();
                for (int c = 0; c < table.getColumnCount(); c++) {
                    // Cells are joined by single spaces, so a written form and its spoken form
                    // read "written spoken".
                    b.append(c > 0 ? " " : "").append(table.getValueAt(r, c));
                }
                rows.add(b.toString());
            }
            return rows;
        });
    }

    private static void importFile(JFrame frame, File file) throws Exception {
        JButton button = onEdt(() -> find(frame, JButton.class,
                b -> b.getText().equals(GUIRes.getLocalizedString("Button.DictConfig.Import"))));
        // Clicked through later, since the button opens a file chooser that chooseFile then
        // answers.
        later(button::doClick);
        chooseFile(file);
    }

    @Test
    public void wordsAreLookedUpAddedRemovedImportedExportedAndSaved() throws Exception {
        SwingDriver.configure(tmp.getRoot());
        System.setProperty("xcalibur.dictionary", "stubs/native/desktop/dictionary.txt");
        JFrame frame = start(null);
        JTable lookup = table(frame, "LookUpTableModel");
        JTable added = table(frame, "ActiveWordTableModel");
        JTable removed = table(frame, "WrittenWordTableModel");

        // a word of the dictionary shows its variants and goes to the removed words
        onEdt(() -> lookup.getModel().setValueAt("\u65e5\u672c", 0, 0));
        // This dictionary word gives three rows in the look-up table.
        assertEquals(3, rows(lookup).size());
        assertTrue(rows(lookup).get(1), rows(lookup).get(1).contains("\u306b\u307b\u3093"));
        // Remove moves the looked-up word to the removed list.
        click(frame, "Remove");
        assertTrue(rows(removed).toString(), rows(removed).contains("\u65e5\u672c"));
        // an unknown word is given a spoken form and added
        onEdt(() -> lookup.getModel().setValueAt("\u672d\u5e4c", 0, 0));
        // A word the dictionary lacks leaves a single row, whose second column takes the spoken
        // form.
        assertEquals(1, rows(lookup).size());
        onEdt(() -> lookup.getModel().setValueAt("\u3055\u3063\u307d\u308d", 0, 1));
        click(frame, "Add");
        assertTrue(rows(added).toString(), rows(added).toString().contains("\u672d\u5e4c \u3055\u3063\u307d\u308d"));

        File text = tmp.newFile("words.txt");
        // Three entries: a written form with a spoken form, a written form alone, and a line with
        // a third field that is not valid.
        Files.write(text.toPath(), ("#Dict UTF-8\n\u795e\u6238 \u3053\u3046\u3079\n\u5948\u826f\n"
                + "\u4eac\u90fd \u304d\u3087\u3046\u3068 extra\n").getBytes(StandardCharsets.UTF_8));
        importFile(frame, text);
        // The bad line is reported in a dialog quoting it, and the valid entries are still
        // imported.
        assertTrue(answer(null, "OK").contains("\u4eac\u90fd \u304d\u3087\u3046\u3068 extra"));
        // A written form without a spoken form goes to the removed list; a pair goes to the added
        // list.
        waitFor(() -> rows(removed).contains("\u5948\u826f"));
        assertTrue(rows(added).toString().contains("\u795e\u6238 \u3053\u3046\u3079"));
        File xml = tmp.newFile("words.xml");
        // The XML format lists new words under <new> with spoken and written attributes, and
        // removed words under <removed> with written only.
        Files.write(xml.toPath(), ("<?xml version='1.0' encoding='UTF-8'?>\n<dictconfig version='0.1'><new>"
                + "<word spoken='\u306a\u3054\u3084' written='\u540d\u53e4\u5c4b'/></new>"
                + "<removed><word written='\u4f1a\u8b70'/></removed></dictconfig>\n").getBytes(StandardCharsets.UTF_8));
        importFile(frame, xml);
        waitFor(() -> rows(removed).contains("\u4f1a\u8b70"));
        assertTrue(rows(added).toString().contains("\u540d\u53e4\u5c4b \u306a\u3054\u3084"));

        File export = new File(tmp.getRoot(), "export.xml");
        // The export button opens a file chooser, so it is clicked later and the chooser answered
        // on the test thread.
        later(() -> click0(frame, GUIRes.getLocalizedString("Button.DictConfig.Export")));
        chooseFile(export);
        waitFor(() -> export.length() > 0);
        // The export is read as Shift_JIS, with single-quoted attributes as in the XML import
        // format.
        String exported = new String(Files.readAllBytes(export.toPath()), Charset.forName("Shift_JIS"));
        assertTrue(exported, exported.contains("<word spoken='\u3053\u3046\u3079' written='\u795e\u6238'/>"));
        assertTrue(exported, exported.contains("<word written='\u5948\u826f'/>"));

        // Saving the profile shows a dialog, closed by the answer below.
        menu(frame, GUIRes.getLocalizedString(UserConfig.SAVE_PROFILE_MENU_RESOURCE));
        answer(null, "OK");
        onEdt(() -> frame.dispose());

        // The closed frame is passed so the new one is found.
        JFrame again = start(frame);
        JTable added2 = table(again, "ActiveWordTableModel");
        JTable removed2 = table(again, "WrittenWordTableModel");
        // Three added words (typed, text-imported, XML-imported) and three removed (looked-up,
        // text-imported, XML-imported) are expected back.
        waitFor(() -> rows(added2).size() == 3 && rows(removed2).size() == 3);
        assertTrue(rows(added2).toString().contains("\u672d\u5e4c \u3055\u3063\u307d\u308d"));
        assertTrue(rows(removed2).contains("\u5948\u826f"));
        // the current speaker's words are in the recognizer's dictionary: its added word is found, its removed not
        JTable lookup2 = table(again, "LookUpTableModel");
        onEdt(() -> lookup2.getModel().setValueAt("\u672d\u5e4c", 0, 0));
        assertTrue(rows(lookup2).toString(), rows(lookup2).toString().contains("\u672d\u5e4c \u3055\u3063\u307d\u308d"));
        onEdt(() -> lookup2.getModel().setValueAt("\u65e5\u672c", 0, 0));
        // The removed word now gives one row instead of the three it gave before.
        assertEquals(rows(lookup2).toString(), 1, rows(lookup2).size());

        // another speaker made current: the added word is missing again, the removed one found again
        menu(again, GUIRes.getLocalizedString(UserConfig.NEW_PROFILE_MENU_RESOURCE));
        // The new profile is named through the input dialog.
        answer("hal", "OK");
        UserTree tree = find(again, UserConfig.class).getUserTree();
        onEdt(() -> tree.setSelectedNode(tree.getNode("hal")));
        // This speaker is made current, so the dictionary look-up no longer uses the default
        // profile's changes.
        menu(again, GUIRes.getLocalizedString(UserConfig.TOGGLE_CURRENT_SPEAKER_MENU_RESOURCE));
        // Lets pending events finish before the look-ups below.
        idle();
        onEdt(() -> lookup2.getModel().setValueAt("\u672d\u5e4c", 0, 0));
        assertEquals(rows(lookup2).toString(), 1, rows(lookup2).size());
        onEdt(() -> lookup2.getModel().setValueAt("\u65e5\u672c", 0, 0));
        // Back to three rows, the count seen before it was removed.
        assertEquals(rows(lookup2).toString(), 3, rows(lookup2).size());
    }

    @Test
    public void exportedWordWithAnAmpersandImportsAgain() throws Exception {
        SwingDriver.configure(tmp.getRoot());
        System.setProperty("xcalibur.dictionary", "stubs/native/desktop/dictionary.txt");
        JFrame frame = start(null);
        JTable lookup = table(frame, "LookUpTableModel");
        // The written form contains '&', which the exported XML must hold and reimport as the same
        // text.
        onEdt(() -> lookup.getModel().setValueAt("R&D", 0, 0));
        onEdt(() -> lookup.getModel().setValueAt("\u3042\u30fc\u308b\u3042\u3093\u3069\u3067\u3043\u30fc", 0, 1));
        click(frame, "Add");
        File export = new File(tmp.getRoot(), "export.xml");
        later(() -> click0(frame, GUIRes.getLocalizedString("Button.DictConfig.Export")));
        chooseFile(export);
        waitFor(() -> export.length() > 0);
        onEdt(() -> frame.dispose());

        // a new start (the word was not saved) takes the exported word back in
        JFrame again = start(frame);
        JTable added = table(again, "ActiveWordTableModel");
        // The word was never saved, so the new start has no added words.
        assertEquals(0, rows(added).size());
        importFile(again, export);
        // After import, the word shows in the added list with the same written form.
        waitFor(() -> rows(added).toString().contains("R&D \u3042\u30fc\u308b\u3042\u3093\u3069\u3067\u3043\u30fc"));
        onEdt(() -> again.dispose());
    }

    /**
     * Presses the button on the calling thread; it is only called from within later, so the test
     * thread is free to handle the file chooser.
     */
    private static void click0(JFrame frame, String text) {
        find(frame, JButton.class, b -> b.getText().equals(text)).doClick();
    }
}
