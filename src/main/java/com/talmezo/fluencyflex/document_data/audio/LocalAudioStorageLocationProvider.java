/*
 * Declares how file paths for a document's audio are built: the main, temp, downloaded,
 * per-session encoded and per-session WAV paths, the shared audio folder, and a listing of the
 * document's files.
 */
package com.talmezo.fluencyflex.document_data.audio;

import com.talmezo.fluencyflex.beans.Document;

import java.io.File;

public interface LocalAudioStorageLocationProvider {

	String getAudioPathForDocument(Document doc);

	String getAudioStoragePath();

	String getTempAudioPathForDocument(Document doc);

	String getDownloadedAudioPathForDocument(Document doc);

	String getSessionAudioPathForDocument(Document doc, String timeStamp);

	String getSessionWavAudioPathForDocument(Document doc, String timeStamp);

	File[] getListOfFilesForDocument(Document doc);
}
