/*
 * Checks the out-of-vocabulary filter on single strings and on a reader-to-writer stream. Lines
 * whose share of unknown words, or whose run of consecutive unknown words, reaches a limit are
 * rejected. Kept lines get UNK_ before each unknown word when that option is on.
 */
package com.jalmevan.xcalibur.lm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

public class OovRateRejectFilterTest {

    @Test
    public void rejectsLinesWithTooManyOovWordsAndMarksTheRest() throws Exception {
        OovRateRejectFilter filter = new OovRateRejectFilter("oov");
        filter.loadVocab(reader("# vocab\nthe\npatient\nis\nstable\n"));
        filter.setOovRateThreshold(0.3);
        filter.setDoAddUnkPrefix(true);
        // Four words with one unknown, afebrile, give a rate of 0.25, under 0.3, so the line is
        // kept with that word marked. The double space comes out as a single space.
        assertEquals("the patient is UNK_afebrile", filter.filter("the patient  is afebrile"));
        // Two unknown words out of three give about 0.67, above 0.3, so the line is rejected as
        // null.
        assertNull(filter.filter("xx yy the"));

        // With the rate limit raised to 1, the second stream line below is dropped only because
        // its run of two unknown words, foo and bar, reaches the minimum sequence of 2.
        filter.setMinOovSeqN(2);
        filter.setOovRateThreshold(1);
        StringWriter out = new StringWriter();
        filter.filter(reader("the patient is stable\nthe foo bar is stable\n"), out);
        // Only kept lines are written, each followed by the platform line separator.
        assertEquals("the patient is stable" + System.lineSeparator(), out.toString());
    }

    /** A reader over the text that, like a file reader, stops being ready at its end. */
    private static Reader reader(String text) {
        return new InputStreamReader(new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
    }
}
