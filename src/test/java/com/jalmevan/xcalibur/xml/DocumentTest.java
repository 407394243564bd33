/*
 * Builds a Document from a small configuration and checks the objects built by id, how references
 * inside an array resolve, the class the DTD gives a short element name, and a save and reload of
 * the document. parse writes the configuration to a new temporary file on every call, so each case
 * gets its own Document.
 */
package com.jalmevan.xcalibur.xml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.io.File;
import java.io.FileWriter;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.jalmevan.xcalibur.bwi.StructureDetector;
import com.jalmevan.xcalibur.util.Property;

public class DocumentTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * The Property with id lang is both a top-level entry and, through idref, the first element of
     * the array all. The second element is declared inline without an id.
     */
    private static final String CONFIG =
        "<?xml version=\"1.0\"?>\n"
        + "<!DOCTYPE XCalibur SYSTEM \"mmodal://XCalibur.dtd\">\n"
        + "<XCalibur>\n"
        + "  <com.jalmevan.xcalibur.util.Property id=\"lang\" name=\"language\" value=\"en\"/>\n"
        + "  <array id=\"all\" class=\"com.jalmevan.xcalibur.util.Property\">\n"
        + "    <ref idref=\"lang\"/>\n"
        + "    <com.jalmevan.xcalibur.util.Property name=\"country\" value=\"US\"/>\n"
        + "  </array>\n"
        + "  <StructureDetector id=\"sd\"/>\n"
        + "</XCalibur>\n";

    private Document parse() throws Exception {
        File file = tmp.newFile("config.xml");
        FileWriter writer = new FileWriter(file);
        writer.write(CONFIG);
        writer.close();
        Document doc = new Document();
        // An absolute path is given because this Document is built without a directory argument.
        new Parser(doc).parse(file.getAbsolutePath());
        return doc;
    }

    @Test
    public void buildsObjectsFromConfigAndFollowsReferences() throws Throwable {
        Document doc = parse();
        Property lang = (Property) doc.forName("lang").getObject(true);
        assertEquals("language", lang.getName());
        assertEquals("en", lang.getValue());

        // The array comes back typed as Property[], the class the array element names.
        Property[] all = (Property[]) doc.forName("all").getObject(true);
        assertEquals(2, all.length);
        // assertSame requires the reference to resolve to the very instance obtained for lang
        // above, not to an equal copy.
        assertSame(lang, all[0]);
        assertEquals("US", all[1].getValue());
        // The DTD gives the short element name its class.
        assertSame(StructureDetector.class, doc.forName("sd").getType());
    }

    @Test
    public void savedConfigLoadsBackWithItsDescriptors() throws Throwable {
        String saved = new File(tmp.getRoot(), "config.ser.gz").getPath();
        // The document is saved to a file, and that file is read back into a new Document.
        parse().saveObject(saved);
        Document doc = Document.loadObject(saved);
        // Here getObject is called with false, and the value from the saved descriptor is still
        // expected.
        Property lang = (Property) doc.forName("lang").getObject(false);
        assertEquals("en", lang.getValue());
    }
}
