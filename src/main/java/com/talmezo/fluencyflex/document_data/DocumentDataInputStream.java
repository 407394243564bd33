/*
 * Read-side document data stream offering sized reads, skipping, resetting and closing.
 */
package com.talmezo.fluencyflex.document_data;

public interface DocumentDataInputStream extends DocumentDataStream {

    byte[] read(Long length);

    void reset();

    void skip(Long skipAmount);

    void close();
}
