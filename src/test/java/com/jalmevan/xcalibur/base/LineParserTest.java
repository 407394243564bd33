/*
 * Tests LineParser on Tcl-list-style lines. Positional fields come first, dash-named options
 * follow, and values are typed, with defaults. The tests cover quoting and braces, reusing the
 * format across calls, and the error cases that must raise ParseException.
 */
package com.jalmevan.xcalibur.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import java.text.ParseException;

import org.junit.Test;

public class LineParserTest {

    /**
     * Each row gives a field name and type. The -cost row's fourth item, "0.5", is what
     * getFloatValue returns when the line omits -cost.
     */
    private static final String[][] FORMAT = {
        {"internal", "String"},
        {"pron", "String"},
        {"-tag", "String"},
        {"-cost", "Float", "cost", "0.5"},
        {"-read", "String"},
    };

    @Test
    public void parsesTclListLineIntoFixedAndOptionalFields() throws Exception {
        LineParser parser = new LineParser();
        // Making the apostrophe an ordinary character keeps "don't" as one word instead of opening
        // a quote.
        parser.getSyntaxTable().ordinaryChar('\'');
        // Returns 3, the number of fields the line set: "don't", the quoted pron and -tag. Braces
        // keep the inner {b} literal.
        assertEquals(3, parser.parseList(FORMAT, "don't \"d o n t\" -tag {a {b} c}"));
        assertEquals("don't", parser.getStringValue(0));
        assertEquals("d o n t", parser.getStringValue("pron"));
        assertEquals("a {b} c", parser.getStringValue("-tag"));
        assertEquals(0.5f, parser.getFloatValue("-cost"), 0f);
        assertFalse(parser.isDefined("-read"));

        // This call takes no format, so the one from the previous call is reused; -tag from the
        // earlier line does not carry over.
        assertEquals(3, parser.parseList("x y -cost 2"));
        assertEquals(2f, parser.getFloatValue("-cost"), 0f);
        assertFalse(parser.isDefined("-tag"));
    }

    @Test
    public void rejectsUnknownOptionsMissingValuesAndBadNumbers() throws Exception {
        LineParser parser = new LineParser();
        parser.setFormat(FORMAT);
        // In order, the lines have an unknown option, an option without a value, a non-numeric
        // Float and too few positional fields.
        for (String line : new String[] {"a b -size 3", "a b -cost", "a b -cost x", "a"}) {
            try {
                parser.parse(line);
                fail(line);
            } catch (ParseException expected) {
            }
        }
    }
}
