/*
 * Checks word-list import helpers of DictConfig that work on files and strings alone. Files are
 * written as UTF-8 into a temporary folder, then the format detector, the #Dict header reader and
 * the line splitter are called directly. Failures are checked through ImportException, whose key
 * names a resource and whose argument carries the offending text.
 */
package com.jalmevan.xcalibur.gui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.io.BufferedReader;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The word-list import rules that run without the native engine: format detection, the "#Dict"
 * header's encoding and the line syntax. Filling the tables needs the engine's native WordInfo.
 */
public class DictConfigTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private File file(String name, String text) throws Exception {
        File f = tmp.newFile(name);
        Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return f;
    }

    @Test
    public void importFormatAndDictHeaderEncoding() throws Exception {
        // Leading spaces before the XML declaration still mark the file as XML.
        assertEquals(DictConfig.IMPORT_FORMAT_XML,
                DictConfig.getImportFormat(file("a.xml", "  <?xml version='1.0'?>\n<dictconfig/>\n")));
        // A space between '#' and "Dict" is still taken as the text format's header.
        assertEquals(DictConfig.IMPORT_FORMAT_ASCII, DictConfig.getImportFormat(file("b.txt", "# Dict\nfoo\n")));
        File bad = file("c.txt", "word list\nfoo\n");
        assertEquals(DictConfig.IMPORT_FORMAT_UNKNOWN, DictConfig.getImportFormat(bad));
        try {
            // A file without the header is refused with the bad-header resource key rather than
            // read.
            DictConfig.getAsciiReader(bad);
            fail("header accepted");
        } catch (DictConfig.ImportException e) {
            assertEquals(DictConfig.BAD_IMPORT_HEADER_RESOURCE, e.getKey());
        }

        // the encoding named after #Dict decodes the whole file, which is reread from its start
        File utf8 = file("d.txt", "#Dict UTF-8\n\u6771\u4eac \u3068\u3046\u304d\u3087\u3046\n");
        // The reader starts at the file's first line, so the header comes back as the first line
        // read.
        try (BufferedReader r = new BufferedReader(DictConfig.getAsciiReader(utf8))) {
            assertEquals("#Dict UTF-8", r.readLine());
            assertEquals("\u6771\u4eac \u3068\u3046\u304d\u3087\u3046", r.readLine());
        }
    }

    @Test
    public void entryLinesSplitOnSpacesOutsideQuotes() throws Exception {
        // Quotes group words that contain spaces, and two spaces between fields still give just
        // two fields.
        assertArrayEquals(new String[] { "New York", "nyuu yooku" },
                DictConfig.parseLine("\"New York\"  \"nyuu yooku\""));
        assertArrayEquals(new String[] { "foo" }, DictConfig.parseLine("foo"));
        // A line of only spaces gives null, not an empty array.
        assertNull(DictConfig.parseLine("   "));
        try {
            DictConfig.parseLine("\"New York");
            fail("open quote accepted");
        } catch (DictConfig.ImportException e) {
            assertEquals(DictConfig.BAD_IMPORT_ENTRY_RESOURCE, e.getKey());
            // The argument is the unclosed field's text, without its opening quote.
            assertEquals("New York", e.getArg());
        }
    }
}
