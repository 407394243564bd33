/*
 * Loads a document's encrypted WAV audio fully into memory so it can be read back as a plain byte
 * stream. Loading the class first loads the AnyModalCapture native library through ReLinker, using
 * the application context. prepare looks up the document's audio path and takes the audio file
 * lock. It decrypts through ActionFactory using the two strings of the key/IV pair, copies every
 * chunk into a buffer while counting size, and publishes the buffer as inputStream. The lock and
 * the decrypting stream are released on every exit path.
 */
package com.talmezo.fluencyflex.document_data.audio;

import android.util.Pair;

import com.getkeepsafe.relinker.ReLinker;

import com.jalmevan.xcalibur.base.IInputStream;
import com.talmezo.cds.capture.ActionFactory;
import com.talmezo.fluencyflex.DependencyInjectionDelegate;
import com.talmezo.fluencyflex.beans.Document;
import com.talmezo.fluencyflex.document_data.internal.DocumentDataInputStreamImpl;
import com.talmezo.fluencyflex.document_data.internal.InternalDependencyInjectionDelegate;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.concurrent.locks.Lock;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AudioDataInputStream extends DocumentDataInputStreamImpl {

	static { ReLinker.loadLibrary(DependencyInjectionDelegate.getDataAccessComponent().applicationContext(), "AnyModalCapture"); }
	
	private static final Logger logger = LoggerFactory.getLogger(AudioDataInputStream.class.getSimpleName());
	
	public AudioDataInputStream() {
		super(logger);
	}
	
	@Override
	public boolean prepare(final Document document, Pair<String, String> audioKeyIvPair) {
	
		try {
		
			String audioPath = DependencyInjectionDelegate.getDocumentDataComponent().localAudioStorage().getAudioPathForDocument(document);
					
			// The lock is held for the whole read, so other code taking the same lock waits until
			// the file has been fully copied and closed.
			Lock audioFileLock = InternalDependencyInjectionDelegate.getInternalDocumentDataComponent().audioFileHelper().getAudioFileAccessLock();
			audioFileLock.lock();		
			try {
			
				IInputStream cypherStream = ActionFactory.getWavStreamForEncryptedWavFile(audioPath, audioKeyIvPair.first, audioKeyIvPair.second);
				ByteArrayOutputStream audioBuffer = new ByteArrayOutputStream();
				// Reset before reading so size counts only this call's bytes; it is set even when
				// inputStream is not.
				size = 0L;
				try {
					
					while (true) {
						
						byte[] buffer = null;
						boolean readFailed = false;
						try {
							// A failed read ends the loop and makes prepare return false.
							buffer = cypherStream.read(8);
						}
						catch (final Exception e) {
							logger.error("Exception while reading audio file", e);
							
							readFailed = true;
						}
						
						if (!readFailed && (buffer.length > 0)) {
							
							size += buffer.length;
							audioBuffer.write(buffer);
						}
						
						//EOF, or the read failed
						if (readFailed || (buffer.length <= 0)) {
						
							if (readFailed) {
								
								return false;
							}
							
							//only keep audio that is larger than a single read block
							if (size > 8L) {
								
								// With 8 bytes or fewer in total, inputStream is left unassigned,
								// yet prepare still returns true.
								inputStream = new ByteArrayInputStream(audioBuffer.toByteArray());
							}
							audioBuffer.close();			
							break;
						}				
					}
				}
				catch (final IOException e) {
					logger.error("Error reading the audio file into memory", e);	
					
					return false;
				}
				finally {				
					
					cypherStream.close();
				}
			}
			finally {
				
				audioFileLock.unlock();
			}
			
			return true;
		}
		catch (final Throwable t) {
			// Anything not handled above, such as a failure to get the path or the lock, escapes
			// unwrapped, whether checked or not.
			throw AudioDataInputStream.<RuntimeException>rethrowUnchecked(t);
		}
	}
	
	// Rethrows any throwable without wrapping it, checked or not
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
		// Callers pick T as RuntimeException, so no checked exception needs declaring; the cast to
		// T is erased and never fails.
		throw (T) thrown;
	}
}
