/*
 * Opens DictBrowser on a small in-memory pronunciation dictionary and checks its table and its
 * Find action through the Swing driver. The dictionary is built from a vocabulary and an attribute
 * map after Library.init, and the browser is created and shown on the event thread. Find is opened
 * through the menu and its input dialog is answered with a word, after which the table selection
 * or a message dialog shows the outcome.
 */
package com.jalmevan.xcalibur.gui;

import static com.jalmevan.xcalibur.gui.SwingDriver.answer;
import static com.jalmevan.xcalibur.gui.SwingDriver.menu;
import static com.jalmevan.xcalibur.gui.SwingDriver.onEdt;
import static com.jalmevan.xcalibur.gui.SwingDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.jalmevan.xcalibur.feature.Library;
import com.jalmevan.xcalibur.inducer.AttribMap;
import com.jalmevan.xcalibur.inducer.Dict;
import com.jalmevan.xcalibur.inducer.DictBase;
import com.jalmevan.xcalibur.inducer.InstMap;
import com.jalmevan.xcalibur.word.Vocab;
import com.jalmevan.xcalibur.word.VocabBase;

import java.util.Locale;

import javax.swing.JTable;

import org.junit.Test;

/**
 * A program opens DictBrowser on a pronunciation dictionary; the table lists its words with their
 * pronunciations, and Find goes to a word.
 */
public class DictBrowserTest {

    @Test
    public void browsesWordsAndPronunciations() throws Exception {
        // Initialised before any vocabulary or dictionary object is built.
        Library.init();
        Vocab vocab = new VocabBase(true);
        Dict dict = new DictBase(vocab, new InstMap(new AttribMap()));
        dict.append("tokyo", "t o o k y o o", 0);
        dict.append("kyoto", "k y o o t o", 0);
        dict.append("osaka", "o o s a k a", 0.5f);
        // Built, packed and shown on the event thread, as Swing components require.
        DictBrowser browser = onEdt(() -> {
            DictBrowser b = new DictBrowser(vocab, dict, Locale.JAPAN);
            b.pack();
            b.setVisible(true);
            return b;
        });
        JTable table = browser.getTable();
        // One row for each of the three appended words.
        assertEquals(3, (int) onEdt(() -> table.getRowCount()));
        // listed by word
        assertEquals("kyoto", onEdt(() -> table.getValueAt(0, 0)));
        // The last column holds the pronunciation.
        assertEquals("k y o o t o", onEdt(() -> table.getValueAt(0, table.getColumnCount() - 1)));
        assertEquals("osaka", onEdt(() -> table.getValueAt(1, 0)));

        // The menu item's text is looked up from the browser's resources rather than hardcoded.
        menu(browser, browser.getLocalizedString(DictBrowser.FIND_ACTION_RESOURCE));
        answer("tokyo", "OK");
        // Sorted by word, the rows are kyoto, osaka and tokyo, so finding "tokyo" selects row 2.
        waitFor(() -> table.getSelectedRow() == 2);
        assertEquals("t o o k y o o", onEdt(() -> table.getValueAt(table.getSelectedRow(), table.getColumnCount() - 1)));
    }

    @Test
    public void findInAnEmptyDictionaryReportsNotFound() throws Exception {
        Library.init();
        Vocab vocab = new VocabBase(true);
        Dict dict = new DictBase(vocab, new InstMap(new AttribMap()));
        DictBrowser browser = onEdt(() -> {
            DictBrowser b = new DictBrowser(vocab, dict, Locale.JAPAN);
            b.pack();
            b.setVisible(true);
            return b;
        });
        menu(browser, browser.getLocalizedString(DictBrowser.FIND_ACTION_RESOURCE));
        // The first dialog takes the word; a second dialog reports the failed search and its text
        // names that word.
        answer("tokyo", "OK");
        assertTrue(answer(null, "OK").contains("tokyo"));
        onEdt(() -> browser.dispose());
    }
}
