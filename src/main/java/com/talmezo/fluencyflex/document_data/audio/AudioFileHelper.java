/*
 * Contract for per-document audio file work: getting read and write streams, checking whether
 * audio exists, deleting it, and handling a separate downloaded copy. Every method takes the
 * Document its audio belongs to.
 */
package com.talmezo.fluencyflex.document_data.audio;

import com.talmezo.fluencyflex.beans.Document;
import com.talmezo.fluencyflex.document_data.DocumentDataInputStream;
import com.talmezo.fluencyflex.document_data.DocumentDataOutputStream;

/**
 * Accessors for audio files (creating, reading, deleting, etc)
 *
 */
public interface AudioFileHelper {

	DocumentDataInputStream getAudioDataInputStream(Document document);
	
	DocumentDataOutputStream getAudioDataOutputStream(Document document);
	
	void deleteAudioFilesForDocument(Document document);

	boolean haveAudioForDocument(Document document);

	void updateToDownloadedAudioFile(Document document);

	void deleteDownloadedAudioFile(Document document);
}
