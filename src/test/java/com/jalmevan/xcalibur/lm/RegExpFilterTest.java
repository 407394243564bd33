/*
 * Checks that a regular-expression filter applies its substitution rules in the order they were
 * added, line by line. A prior filter set on it runs first on each line, and a line that the prior
 * filter rejects is not written at all.
 */
package com.jalmevan.xcalibur.lm;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

public class RegExpFilterTest {

    @Test
    public void rulesApplyInOrderToEachLine() throws Exception {
        RegExpFilter filter = new RegExpFilter("norm");
        // Given true as its last argument, this rule matches the upper-case DR. of the input. The
        // second rule, given false, only has to match the lower-case doctor that this rule
        // produces.
        filter.addSubstitution("\\bdr\\.", null, "doctor", true);
        // The group $1 carries the following word into the replacement.
        filter.addSubstitution("doctor (\\w+)", "title", "Dr. $1", false);
        // The first rule turns DR. Smith into doctor Smith, and the second turns that into Dr.
        // Smith.
        assertEquals("Dr. Smith", filter.filter("DR. Smith"));

        RegExpFilter prior = new RegExpFilter();
        prior.addSubstitution("\\s+", null, " ", false);
        // The prior filter collapses whitespace runs before these rules run. So dr.   Who becomes
        // dr. Who, then doctor Who, then Dr. Who.
        filter.setPriorTextFilter(prior);
        StringWriter out = new StringWriter();
        filter.filter(reader("dr.   Who\nno match\n"), out);
        // A line that no rule matches is still written, unchanged.
        assertEquals("Dr. Who" + System.lineSeparator() + "no match" + System.lineSeparator(), out.toString());
    }

    /** A reader over the text that, like a file reader, stops being ready at its end. */
    private static Reader reader(String text) {
        return new InputStreamReader(new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
    }

    @Test
    public void linesThePriorFilterRejectsAreDropped() throws Exception {
        OovRateRejectFilter prior = new OovRateRejectFilter("oov");
        prior.loadVocab(reader("the\npatient\nis\nstable\n"));
        // With two unknown words out of three, the second input line exceeds 0.3 and is rejected
        // by the prior filter.
        prior.setOovRateThreshold(0.3);
        RegExpFilter filter = new RegExpFilter("norm");
        filter.addSubstitution("\\bstable\\b", null, "well", false);
        filter.setPriorTextFilter(prior);
        StringWriter out = new StringWriter();
        filter.filter(reader("the patient is stable\nxx yy the\n"), out);
        // Only the kept line reaches the substitution, where stable becomes well. The rejected
        // line leaves no empty line behind.
        assertEquals("the patient is well" + System.lineSeparator(), out.toString());
    }
}
