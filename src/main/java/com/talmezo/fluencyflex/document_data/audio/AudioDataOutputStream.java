/*
 * Prepares storage for a downloaded audio file of a document. prepare opens the document's
 * download path, replacing any existing file, then creates a NumberProvider and opens it with the
 * key/IV pair. Finally it obtains an MD5 digester. The stream, provider and digester are stored in
 * fields inherited from DocumentDataOutputStreamImpl.
 */
package com.talmezo.fluencyflex.document_data.audio;

import android.util.Pair;

import com.talmezo.fluencyflex.DependencyInjectionDelegate;
import com.talmezo.fluencyflex.beans.Document;
import com.talmezo.fluencyflex.document_data.DocumentDataFileType;
import com.talmezo.fluencyflex.document_data.internal.DocumentDataOutputStreamImpl;
import com.talmezo.fluencyflex.numbers.NumberProvider;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.NoSuchPaddingException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AudioDataOutputStream extends DocumentDataOutputStreamImpl {

	private static final Logger logger = LoggerFactory.getLogger(AudioDataOutputStream.class.getSimpleName());
	
	
	public AudioDataOutputStream() {
		super(logger);
	}
	

	@Override
	public boolean prepare(final Document document, DocumentDataFileType fileType, Pair<String, String> audioKeyIvPair) {
		
		boolean retVal = false;
		
		// A null path skips all setup and goes to the else branch, which leaves the result false.
		String audioPath = DependencyInjectionDelegate.getDocumentDataComponent().localAudioStorage().getDownloadedAudioPathForDocument(document);	
		
		if (audioPath != null) {
		
			try {
				
				// Passing false means overwrite, so an existing file at the path is truncated
				// rather than appended to.
				outputStream = new FileOutputStream(audioPath, false);
				numberProvider = new NumberProvider();
				try {
					
					numberProvider.open(audioKeyIvPair);
				}
				catch (InvalidKeyException | NoSuchAlgorithmException | InvalidKeySpecException | NoSuchPaddingException | InvalidAlgorithmParameterException e) {
				
					// Without an opened numberProvider nothing can be stored, so prepare fails.
					logger.error("Crypt setup error", e);
					try {
						// The file is already open at this point, so it is closed here before
						// returning false.
						outputStream.close();
					}
					catch (IOException closeException) {
						logger.error("Error closing audio file", closeException);
					}
					return false;
				}
				
				try {
				
					// If MD5 is unavailable, this is only logged; digester keeps its earlier value
					// and prepare still succeeds.
					digester = MessageDigest.getInstance("MD5");
				}
				catch (NoSuchAlgorithmException e) {
				
					logger.error("Can't do MD5", e);
				}					
															
				// The method returns false only when there is no path, the file cannot be
				// created or the crypt setup fails.
				retVal = true;
			}
			catch (final FileNotFoundException e) {
				
				// Reaching this point leaves the result false, and numberProvider has not yet been
				// created.
				logger.error("Error creating file to store downloaded audio", e);
			}
		}
		else {
			
			logger.error("Could not get the audio path");
		}
		
		return retVal;
	}
}
