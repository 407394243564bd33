/*
 * Checks the word-map filter: each map line names a replacement and the words it replaces, and a
 * #prefix# entry replaces every word that starts with the given text. The string form keeps line
 * breaks as \n, while the stream form writes the platform separator.
 */
package com.jalmevan.xcalibur.lm;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

public class WordMapFilterTest {

    @Test
    public void mapsWordsByExactEntryOrPrefix() throws Exception {
        WordMapFilter filter = new WordMapFilter("map");
        // On the second map line, #prefix# 0 maps any word beginning with 0 to NUM. So 0815
        // becomes NUM, while 5 and 10 do not start with 0 and stay as they are.
        filter.loadMap(reader("mg x milligram milligrams\nNUM x #prefix# 0\n"));
        // Both milligrams and milligram map to mg.
        assertEquals("5 mg\nNUM mg\n", filter.filter("5 milligrams\n0815 milligram"));

        StringWriter out = new StringWriter();
        filter.filter(reader("10 milligrams\n"), out);
        assertEquals("10 mg" + System.lineSeparator(), out.toString());
    }

    /** A reader over the text that, like a file reader, stops being ready at its end. */
    private static Reader reader(String text) {
        return new InputStreamReader(new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
    }

    @Test
    public void keepsFilteringAfterABlankLine() throws Exception {
        WordMapFilter filter = new WordMapFilter("map");
        filter.loadMap(reader("mg x milligram milligrams\n"));
        StringWriter out = new StringWriter();
        // The middle line holds one space.
        filter.filter(reader("10 milligrams\n \n5 milligram\n"), out);
        String nl = System.lineSeparator();
        // That line comes out as an empty line, and the line after it is still mapped rather than
        // ending the stream.
        assertEquals("10 mg" + nl + nl + "5 mg" + nl, out.toString());
    }
}
