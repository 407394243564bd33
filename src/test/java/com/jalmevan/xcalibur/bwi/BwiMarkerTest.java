/*
 * Opens BwiMarker frames on the Swing thread over a built document and marks through the private
 * context menu. The tests then read token labels back from the document. Tokens are counted
 * without whitespace. In "Patient: John Smith\nDiagnosis: mild fever today", Patient=0, :=1,
 * John=2, Smith=3, Diagnosis=4, :=5, mild=6, fever=7 and today=8. The label indexes asserted below
 * follow that count.
 */
package com.jalmevan.xcalibur.bwi;

import static com.jalmevan.xcalibur.DesktopPrograms.field;
import static com.jalmevan.xcalibur.gui.SwingDriver.answer;
import static com.jalmevan.xcalibur.gui.SwingDriver.find;
import static com.jalmevan.xcalibur.gui.SwingDriver.later;
import static com.jalmevan.xcalibur.gui.SwingDriver.onEdt;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.StringReader;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTextPane;

import org.junit.Test;

/**
 * BwiMarker, the dialog other programs open on their documents: it shows a text document, and marking a
 * field there labels the field's first token and the token after it.
 */
public class BwiMarkerTest {

    @Test
    public void markingAFieldLabelsItsTokens() throws Exception {
        // Each test calls Library.init before building its document.
        Library.init();
        String text = "Patient: John Smith\nDiagnosis: mild fever today\n";
        IDocument doc = DocumentFactory.construct(text, DocumentFactory.constructVocab(), null);
        String spec = "<tags><tag name='Diagnosis' type='mark' comment='the diagnosis' beginTag='Diag'"
                + " endTag='DiagEnd' color=' 200 100 50'/></tags>";
        BwiMarker marker = onEdt(() -> {
            BwiMarker m = BwiMarker.createFrame(new StringReader(spec), new IDocument[] { doc });
            m.setVisible(true);
            return m;
        });
        JTextPane pane = onEdt(() -> find(marker, JTextPane.class));
        assertEquals(text, onEdt(() -> pane.getText()));

        // "ild fev" is widened to the whole words "mild fever"
        int start = text.indexOf("mild") + 1;
        onEdt(() -> pane.select(start, start + 7));
        // The context menu is a private field, read by reflection through field().
        JPopupMenu menu = (JPopupMenu) field(marker, "contextMenu_");
        onEdt(() -> find(menu, JMenuItem.class, i -> "mark".equals(i.getText())).doClick());
        // The labels are asserted only after the first item of the first menu is clicked.
        onEdt(() -> marker.getJMenuBar().getMenu(0).getItem(0).doClick());

        // The begin label lands on token 6 ("mild") and the end label on token 8 ("today"), the
        // token after the field.
        assertArrayEquals(new int[] { 6 }, doc.getLabels("Diag"));
        assertArrayEquals(new int[] { 8 }, doc.getLabels("DiagEnd"));
        // toString(true) prints each label before its token.
        assertEquals("Patient: John Smith\nDiagnosis: <Diag>mild fever <DiagEnd>today\n", doc.toString(true));
    }

    @Test
    public void aCueClickOnTheBlankFirstLineAsksForAMarkedArea() throws Exception {
        Library.init();
        IDocument doc = DocumentFactory.construct("\nPatient: John Smith\n", DocumentFactory.constructVocab(), null);
        String spec = "<tags><tag name='Patient' type='cueMark' comment='the patient' beginTag='Pat' endTag='PatEnd'"
                + " cueTag='PatCue' color=' 0 0 255'/></tags>";
        BwiMarker marker = onEdt(() -> {
            BwiMarker m = BwiMarker.createFrame(new StringReader(spec), new IDocument[] { doc });
            m.setVisible(true);
            return m;
        });
        JTextPane pane = onEdt(() -> find(marker, JTextPane.class));
        // The caret is at offset 0, on the blank first line, which lies in no marked area.
        onEdt(() -> pane.setCaretPosition(0));
        JPopupMenu menu = (JPopupMenu) field(marker, "contextMenu_");
        // Queued with later rather than run through onEdt, because the message this click raises
        // is answered below by answer.
        later(() -> find(menu, JMenuItem.class, i -> "mark".equals(i.getText())).doClick());
        assertTrue(answer(null, "OK").contains("You can only set cues in previous marked areas"));
    }

    @Test
    public void pointLabelsAreKeptAndAClickMarksAPoint() throws Exception {
        Library.init();
        String text = "Patient: John Smith\nDiagnosis: mild fever today\n";
        IDocument doc = DocumentFactory.construct(text, DocumentFactory.constructVocab(), null);
        // Token 4 ("Diagnosis") carries a point label before the frame opens.
        doc.setLabels("Sent", new int[] { 4 });
        String spec = "<tags><tag name='Sentence' type='point' comment='a sentence start' tag='Sent' color=' 0 200 0'/></tags>";
        BwiMarker marker = onEdt(() -> {
            BwiMarker m = BwiMarker.createFrame(new StringReader(spec), new IDocument[] { doc });
            m.setVisible(true);
            return m;
        });
        JTextPane pane = onEdt(() -> find(marker, JTextPane.class));
        onEdt(() -> pane.setCaretPosition(text.indexOf("today")));
        JPopupMenu menu = (JPopupMenu) field(marker, "contextMenu_");
        onEdt(() -> find(menu, JMenuItem.class, i -> "mark".equals(i.getText())).doClick());
        onEdt(() -> marker.getJMenuBar().getMenu(0).getItem(0).doClick());

        // The existing label 4 is kept and the click at "today" adds 8.
        assertArrayEquals(new int[] { 4, 8 }, doc.getLabels("Sent"));
    }
}
