/*
 * Adds prepare to the input stream, binding it to a Document and a pair of strings and reporting
 * success as a boolean.
 */
package com.talmezo.fluencyflex.document_data.internal;

import android.util.Pair;

import com.talmezo.fluencyflex.beans.Document;
import com.talmezo.fluencyflex.document_data.DocumentDataInputStream;

public interface DocumentDataInputStreamPrepare extends DocumentDataInputStream {
    boolean prepare(Document document, Pair<String, String> numbers);
}
