/*
 * Builds every audio path under one folder, the current user's local storage path plus "/audio",
 * which is created when missing. Each file is named by the document's local id plus a suffix:
 * ".es" for the main file, ".temp.es", ".new.es", and ".<part>.es" or ".<part>.wav" for sessions.
 * Each path getter returns null when the storage path it reads is null, and the listing then
 * returns an empty array.
 */
package com.talmezo.fluencyflex.document_data.audio;

import com.talmezo.fluencyflex.DependencyInjectionDelegate;
import com.talmezo.fluencyflex.beans.Document;

import java.io.File;
import java.io.FilenameFilter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LocalAudioStorageLocationProviderImpl implements LocalAudioStorageLocationProvider {

	private static final Logger logger = LoggerFactory.getLogger(
			LocalAudioStorageLocationProviderImpl.class.getSimpleName());

	public String getAudioPathForDocument(Document doc) {
		String audioStoragePath = getAudioStoragePath();
		if (audioStoragePath == null) {
			return null;
		}
		logger.debug("es path:" + audioStoragePath+"/"+doc.getLocalDocumentId()+".es");
		return audioStoragePath+"/"+doc.getLocalDocumentId()+".es";
	}

	public String getAudioStoragePath() {
		String dir = DependencyInjectionDelegate.getDataAccessComponent().getLocalStorageLocationProvider().getLocalStoragePathForCurrentUser();
		if (dir == null) {
			logger.warn("Local path for the user was null");
			return null;
		}
		dir+="/audio";
		File audioDir = new File(dir);
		// The folder is created only when missing, and the path is returned either way.
		if (!audioDir.isDirectory()) {
			logger.debug("Audio dir DOESN'T exists. Will create " + dir);
			audioDir.mkdir();
		}
		return dir;
	}

	public String getTempAudioPathForDocument(Document doc) {
		// Reads the folder through the injected provider rather than through this instance.
		String audioStoragePath = DependencyInjectionDelegate.getDocumentDataComponent().localAudioStorage().getAudioStoragePath();
		if (audioStoragePath == null) {
			return null;
		}
		return audioStoragePath+"/"+doc.getLocalDocumentId()+".temp.es";
	}

	public String getDownloadedAudioPathForDocument(Document doc) {
		String audioStoragePath = getAudioStoragePath();
		if (audioStoragePath == null) {
			return null;
		}
		return audioStoragePath+"/"+doc.getLocalDocumentId()+".new.es";
	}

	public String getSessionAudioPathForDocument(Document doc, final String lastPart) {
		String audioStoragePath = getAudioStoragePath();
		if (audioStoragePath == null) {
			return null;
		}
		// For id "42" and part "5432" this gives ".../audio/42.5432.es".
		return audioStoragePath+"/"+doc.getLocalDocumentId()+"."+lastPart+".es";
	}
	public String getSessionWavAudioPathForDocument(Document doc, final String lastPart) {
		String audioStoragePath = getAudioStoragePath();
		if (audioStoragePath == null) {
			return null;
		}
		return audioStoragePath+"/"+doc.getLocalDocumentId()+"."+lastPart+".wav";
	}

	public File[] getListOfFilesForDocument(final Document doc) {
		String audioStoragePath = getAudioStoragePath();
		File[] files = new File[0];
		if (audioStoragePath == null) {
			return files;
		}
		File f = new File(audioStoragePath);
		files = f.listFiles(new FilenameFilter() {
			@Override
			public boolean accept(File dir, String filename) {
				// For id "42", this accepts 42.es, 42.temp.es, 42.new.es and 42.5432.es but not
				// 42.5432.wav. For id "4" it accepts none of those names, because they do not
				// start with "4.".
				return filename.startsWith(doc.getLocalDocumentId() + ".") && filename.endsWith("es");
			}
		});
		return files;
	}
}
