/*
 * Common queries on a document data stream: file size and MD5 hash.
 */
package com.talmezo.fluencyflex.document_data;

public interface DocumentDataStream {

	Long getFileSize();
	byte[] getMD5Hash();
}
