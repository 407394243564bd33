/*
 * Adds prepare to the output stream, binding it to a Document, a DocumentDataFileType and a pair
 * of strings, and reporting success as a boolean.
 */
package com.talmezo.fluencyflex.document_data.internal;

import android.util.Pair;

import com.talmezo.fluencyflex.beans.Document;
import com.talmezo.fluencyflex.document_data.DocumentDataFileType;
import com.talmezo.fluencyflex.document_data.DocumentDataOutputStream;

public interface DocumentDataOutputStreamPrepare extends DocumentDataOutputStream {
    boolean prepare(
            Document document,
            DocumentDataFileType type,
            Pair<String, String> numbers);
}
