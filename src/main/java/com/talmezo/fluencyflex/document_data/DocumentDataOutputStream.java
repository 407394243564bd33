/*
 * Writable document data stream that adds write, flush and close.
 */
package com.talmezo.fluencyflex.document_data;

public interface DocumentDataOutputStream extends DocumentDataStream {

	void write(byte[] data);
	void close();
	void flush();
}
