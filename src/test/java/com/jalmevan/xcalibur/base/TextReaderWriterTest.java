/*
 * Writes text through TextWriter in the MS932 encoding, appends a second write, and reads both
 * lines back with TextReader. The file must also open as gzip.
 */
package com.jalmevan.xcalibur.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.io.FileInputStream;
import java.util.zip.GZIPInputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class TextReaderWriterTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void gzipTextRoundTripsInTheGivenEncoding() throws Exception {
        String path = new File(tmp.getRoot(), "words.txt.gz").getPath();
        TextWriter writer = new TextWriter(path, "MS932");
        writer.write("\u65e5\u672c \"ni hon\"\n");
        writer.close();
        // The third argument, true, appends instead of overwriting the first write.
        writer = new TextWriter(path, "MS932", true);
        writer.write("second\n");
        writer.close();

        // The file really is gzip, and the append added a second member.
        new GZIPInputStream(new FileInputStream(path)).close();
        // The reader must read through both gzip members as one text, or the second line would be
        // lost.
        TextReader reader = new TextReader(path, "MS932");
        assertEquals("\u65e5\u672c \"ni hon\"", reader.readLine());
        assertEquals("second", reader.readLine());
        assertNull(reader.readLine());
        reader.close();
    }
}
