/*
 * Checks the word-class filter: it strips marker prefixes from words, maps class members through a
 * loaded map and splits underscore-joined multi-words. A ClassMappingRule setting chooses whether
 * a member becomes its class name or its member form.
 */
package com.jalmevan.xcalibur.lm;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

public class WordCdsFilterTest {

    @Test
    public void stripsMarkersMapsClassesAndSplitsMultiWords() throws Exception {
        WordCdsFilter filter = new WordCdsFilter("cds");
        filter.loadMap(reader("@@city@boston x bostn\n"));
        // The unr_ and UNK_ prefixes are removed, bostn is listed under @@city@ and becomes that
        // class, and __new_york splits into new york.
        assertEquals("to @@city@ new york", filter.filter("unr_to UNK_bostn __new_york"));

        // Under MAP2MEMBER the same map entry turns bostn into boston, after its rel_ prefix is
        // removed.
        filter.setClassMappingRule(WordCdsFilter.ClassMappingRule.MAP2MEMBER);
        StringWriter out = new StringWriter();
        filter.filter(reader("rel_bostn trip\n"), out);
        assertEquals("boston trip" + System.lineSeparator(), out.toString());
    }

    /** A reader over the text that, like a file reader, stops being ready at its end. */
    private static Reader reader(String text) {
        return new InputStreamReader(new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
    }
}
