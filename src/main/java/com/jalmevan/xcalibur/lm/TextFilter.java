package com.jalmevan.xcalibur.lm;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;

/**
 * A filter of LM training text: maps one line, or a whole text line by line.
 */
public interface TextFilter {

    /**
     * Returns the filtered line.
     */
    String filter(String text);

    /**
     * Filters every line read from input and writes the result to output.
     */
    void filter(Reader input, Writer output) throws IOException;
}
