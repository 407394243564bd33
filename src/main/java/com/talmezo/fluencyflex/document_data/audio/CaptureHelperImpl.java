/*
 * Runs one audio recording session per document on top of a native capture processor and its
 * recorder. createNewJob removes invalid files, tries to recover leftover audio, and then opens a
 * job whose single local storage action writes to a timestamped session file, replaying the
 * document's existing audio into it first. Recording and playback calls go straight to the shared
 * recorder, and volatile flags mirror its state. concludeJob finishes the recording, waits for the
 * storage action, and swaps the session file in as the document's audio, while abandonJob discards
 * the job and its temp files. createNewJob and concludeJob both synchronize on the class object,
 * so they never overlap, even across instances.
 */
package com.talmezo.fluencyflex.document_data.audio;

import android.text.TextUtils;
import android.util.Pair;

import com.jalmevan.xcalibur.base.IInputStream;
import com.talmezo.base.SpeechTk;
import com.talmezo.cds.capture.ActionFactory;
import com.talmezo.cds.capture.CaptureJobFactory;
import com.talmezo.cds.capture.CaptureProcessorFactory;
import com.talmezo.cds.capture.CaptureSampleConfigFactory;
import com.talmezo.cds.capture.IAction;
import com.talmezo.cds.capture.ICaptureJob;
import com.talmezo.cds.capture.ICaptureProcessor;
import com.talmezo.cds.capture.ICaptureRecorder;
import com.talmezo.cds.cdslib.EncryptedFileInputStream;
import com.talmezo.fluencyflex.DependencyInjectionDelegate;
import com.talmezo.fluencyflex.beans.Document;
import com.talmezo.fluencyflex.document_data.audio.internal.InternalAudioFileHelper;
import com.talmezo.fluencyflex.document_data.internal.InternalDependencyInjectionDelegate;

import java.io.File;
import java.util.concurrent.locks.Lock;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CaptureHelperImpl implements CaptureHelper {

	private static final Logger logger = LoggerFactory.getLogger(CaptureHelperImpl.class.getSimpleName());

	/**
	 * Sample rates in Hz, used to pick the other rate when existing audio's frame rate does not
	 * match.
	 */
	private static final int _8kHz = 8000;
	private static final int _11kHz = 11025;
	private static final int _16kHz = 16000;

	//CDS parameters

	private IAction localStorageAction;
	/**
	 * Replaced when a frame rate mismatch forces a rebuild, and captureRecorder is then re-read
	 * from the new processor.
	 */
	private ICaptureProcessor captureProcessor;
	ICaptureRecorder captureRecorder;

	/**
	 * Millisecond time at which the current session began; it names the session file, and
	 * abandonJob and concludeJob use it to find that same file.
	 */
	private long tempESTimestamp=0;

	// We keep these flags to track internally, though control is via the recorder
	private volatile boolean recording = false;
	private volatile boolean playing = false;

	/**
	 * Read once from preferences; the frame rate fallback switches on it and does not update it.
	 */
	private int providerDefaultSampleRate;
	/**
	 * Set only by startRecording; when false, concludeJob treats the session as having nothing to
	 * conclude.
	 */
	private volatile boolean dirty = false;

	static {
		// Runs on first use of this class, so the native library and SDK logging are ready before
		// any constructor builds a processor.
		CdsSetup.setup();
	}

	public CaptureHelperImpl() {
		logger.info("XCalibur Version:" + SpeechTk.getBuildNumberString());
		providerDefaultSampleRate = DependencyInjectionDelegate.getDataAccessComponent().preferenceManager().getDefaultSampleRate();
		captureProcessor = CaptureProcessorFactory.construct(-1, -1, CaptureSampleConfigFactory.constructCaptureSampleConfig(providerDefaultSampleRate));
		captureRecorder = captureProcessor.getRecorder();
		captureRecorder.setUseCompression(true);
		// The same compression setup is reapplied whenever the processor is rebuilt after a frame
		// rate mismatch.
		captureRecorder.setCompressionParameters(10, 3, true);
	}



	/**
	 * Test-loads a leftover recoverable file into a throwaway job; if the load returns more than
	 * zero, that file is copied in as the document's audio. Failures are logged, not thrown.
	 */
	private void attemptAudioFileRecovery(Document document) {
		InternalAudioFileHelper audioFileHelper = InternalDependencyInjectionDelegate.getInternalDocumentDataComponent()
		                                                                              .audioFileHelper();
		String pathToAudioFileForRecovery = audioFileHelper.getPossibleRecoverableAudioFilePath(document);
		if (TextUtils.isEmpty(pathToAudioFileForRecovery)) {
			logger.info("Didn't find any file to recover for " + document.getLocalDocumentId());
			return;
		}
		logger.info("Will attempt to recover for " + document.getLocalDocumentId() + ", file " + pathToAudioFileForRecovery);
		Pair<String, String> docFileSaviour = DependencyInjectionDelegate.getDocumentDataComponent().documentDataFileHelper()
		                                                        .getDocumentFileSaviour();
		String tempAudioFileName = DependencyInjectionDelegate.getDocumentDataComponent().localAudioStorage().getSessionAudioPathForDocument(
				document, String.valueOf(System.currentTimeMillis() / 1000));
		try {
			//Creating a local storage action
			IAction tempStorageAction = createLocalStorageAction(tempAudioFileName, docFileSaviour);
			if (tempStorageAction == null) {
				logger.error("Couldn't create local storage action while recovery " + document.getLocalDocumentId());
				return;
			}
			ICaptureJob captureJob = CaptureJobFactory.constructJob(new IAction[]{tempStorageAction});
			if (captureJob == null) {
				logger.error("Could not create CDS Job while recovery " + document.getLocalDocumentId());
				return;
			}
			IInputStream fileInputStream = new EncryptedFileInputStream(pathToAudioFileForRecovery, docFileSaviour.first,
																		docFileSaviour.second);
			int loaded;
			try {
				// On failure the stream is closed and the exception is rethrown, so the outer
				// catch logs it.
				loaded = captureProcessor.loadJobFromStream(captureJob, fileInputStream, true);
			} catch (Exception e) {
				closeQuietly(fileInputStream);
				throw e;
			}
			if (loaded > 0) {
				logger.info("File targetted for recovery appears to be good, will proceeed with recovery for " + document.getLocalDocumentId());
				// The job only served as a probe, so it is abandoned, and the stream is closed
				// before the file is replaced.
				captureJob.abandon();
				fileInputStream.close();
				if (audioFileHelper.replaceAudioFileWithFileAtPath(document, pathToAudioFileForRecovery)) {
					logger.info("Recovered audio file for document " + document.getLocalDocumentId());
				} else {
					logger.error("Error while copying recovered ES file for document " + document.getLocalDocumentId());
				}
			} else {
				logger.warn("File targetted for recovery did not load, will abandon recovery for " + document.getLocalDocumentId());
				fileInputStream.close();
			}
		} catch (Exception e) {
			logger.error("Job Creation Error while recovering audio for " + document.getLocalDocumentId(), e);
		}
		// Reached after success, after a failed load, or after a caught exception; the early
		// returns above skip this cleanup.
		File tempAudioFile = new File(tempAudioFileName);
		if (tempAudioFile.exists()) {
			tempAudioFile.delete();
		}
	}

	/**
	 * Rebuilds the processor at the other rate (11025 to 16000, or 16000 to 11025) and keeps it
	 * for any other value such as 8000. It then re-reads and reconfigures the recorder and retries
	 * the load into the same job. On success the position is set to the loaded value; on failure
	 * the stream is closed and this session's temp files are deleted.
	 */
	private boolean canReloadAudioLoadOnFrameRateMismatch(InternalAudioFileHelper audioFileHelper, Document document,
														  ICaptureJob captureJob) {
		// if frame rate mismatch exception is thrown, we'll create a new captureProcessor with
		// different sample rate that will match the existing audio file
		switch (providerDefaultSampleRate) {
			case _8kHz:
				break;
			case _11kHz:
				captureProcessor = CaptureProcessorFactory.construct(-1, -1, CaptureSampleConfigFactory.constructCaptureSampleConfig(_16kHz));
				break;
			case _16kHz:
				captureProcessor = CaptureProcessorFactory.construct(-1, -1, CaptureSampleConfigFactory.constructCaptureSampleConfig(_11kHz));
				break;
		}
		captureRecorder = captureProcessor.getRecorder();
		captureRecorder.setUseCompression(true);
		captureRecorder.setCompressionParameters(10, 3, true);
		Pair<String, String> docFileSaviour = DependencyInjectionDelegate.getDocumentDataComponent().documentDataFileHelper()
																		.getDocumentFileSaviour();
		String docAudioFile = DependencyInjectionDelegate.getDocumentDataComponent().localAudioStorage()
														 .getAudioPathForDocument(document);
		IInputStream esInputStream = new EncryptedFileInputStream(docAudioFile, docFileSaviour.first, docFileSaviour.second);
		int docBytesToReplay = 0;
		try {
			docBytesToReplay = captureProcessor.loadJobFromStream(captureJob, esInputStream, true);
			setCurrentAudioPosition(docBytesToReplay);
			return true;
		} catch (Exception e) {
			closeQuietly(esInputStream);
			logger.error("Could not load the existing audio file. Will not proceed " + document.getLocalDocumentId(), e);
			audioFileHelper.deleteTempAudioFiles(document, String.valueOf(tempESTimestamp));
			return false;
		}

	}

	/**
	 * Swallows close errors so that the load error being handled is not hidden.
	 */
	private static void closeQuietly(IInputStream stream) {
		try {
			stream.close();
		} catch (Exception e) {
			logger.warn("Could not close audio input stream", e);
		}
	}

	/**
	 * Returns null when the factory cannot build the action, and every caller checks for that.
	 */
	private IAction createLocalStorageAction(String tempAudioFileName, Pair<String, String> docFileSaviour) {
		IAction tempStorageAction = ActionFactory.constructLocalStorageAction(tempAudioFileName, docFileSaviour.first,
																			  docFileSaviour.second);
		if (tempStorageAction == null) {
			logger.error("Could not create local storage action");
			tempStorageAction = null;
		}
		return tempStorageAction;
	}

	@Override
	public void abandonJob(Document doc) {
		logger.info("Will abandon " + doc.getLocalDocumentId());
		try{
			captureProcessor.abandonJob();
			InternalDependencyInjectionDelegate.getInternalDocumentDataComponent().audioFileHelper().deleteTempAudioFiles(doc,
																													 String.valueOf(tempESTimestamp));
		}catch (Exception e) {
			logger.error("Exception during abandon job - " + e.getMessage());
		}
	}

	@Override
	public boolean concludeJob(Document doc) {
		synchronized (CaptureHelperImpl.class) {
			logger.info("Starting conclude process for " + doc.getLocalDocumentId());
			if (!dirty || getAvailableAudioLength() == 0 || captureRecorder.getState() == ICaptureRecorder.RecorderState.INACTIVE.intValue()) {
				logger.info("Nothing to conclude for " + doc.getLocalDocumentId());
				abandonJob(doc);
				return true;
			}
			try{
				captureRecorder.concludeRecording();

				// wait for conclude to finish
				logger.info("Starting the wait for conclude to finish " + doc.getLocalDocumentId());
				// Polls once per second, up to 180 times, for about 3 minutes at most; interrupts
				// are ignored. For example, if the action turns DONE after 4.5 s, the loop exits
				// after 5 sleeps.
				for(int i=0; (i < 180) && ((localStorageAction.getState() == IAction.ActionState.CREATED.intValue()) ||
						(localStorageAction.getState() == IAction.ActionState.PROCESSING.intValue()));i++)
				{
					try{
						Thread.sleep(1000);
					}
					catch(InterruptedException e){
					}
				}

				logger.info("Local Action state:" + localStorageAction.getState() + " for " + doc.getLocalDocumentId());

				//Verify whether local storage action is done and then rename the temp stored to permanent stored file.
				if(localStorageAction.getState() == IAction.ActionState.DONE.intValue())
				{
					logger.info("CDS local action done. Will rename the session audio file " + doc.getLocalDocumentId());
					//This is where the temp file is renamed to the session audio file
					boolean fileRename = InternalDependencyInjectionDelegate.getInternalDocumentDataComponent().audioFileHelper()
					                                                        .replaceAudioFileWithFileAtPath(doc,
					                                                                            DependencyInjectionDelegate.getDocumentDataComponent().localAudioStorage()
					                                                                                           .getSessionAudioPathForDocument(
					                                                                                                doc, String.valueOf(tempESTimestamp)));
					if(fileRename)
					{
						logger.info("File renamed. Conclude successful " + doc);
					} else {
						logger.error("file rename failed. Conclude failed " + doc);
						return false;
					}
				}
				else if(localStorageAction.getState() != IAction.ActionState.DONE.intValue())
				{
					// Any state other than DONE after the wait fails, including an action still
					// processing when the timeout ran out.
					logger.error("Local Action state is BAD");
					return false;
				}
			} catch (Exception e) {
				logger.error("Exception during conclude job - " + e.getMessage());
				return false;
			}
			return true;
		}
	}

	@Override
	public boolean createNewJob(Document doc) {
		synchronized (CaptureHelperImpl.class) {
			InternalAudioFileHelper audioFileHelper = InternalDependencyInjectionDelegate.getInternalDocumentDataComponent()
			                                                                              .audioFileHelper();
			audioFileHelper.deleteInvalidAudioFiles(doc);
			attemptAudioFileRecovery(doc);
			// Set before the session path is built; abandonJob, concludeJob and the delete calls
			// below all read this same value.
			tempESTimestamp = System.currentTimeMillis();

			// path for the session_audio/final
			String tempAudioFileName = DependencyInjectionDelegate.getDocumentDataComponent().localAudioStorage().getSessionAudioPathForDocument(
					doc, String.valueOf(tempESTimestamp));
			if(tempAudioFileName == null)
			{
				return false;
			}
			logger.info("Session audio path for " + doc.getLocalDocumentId() + " " + tempAudioFileName);
			//Creating a local storage action
			Pair<String, String> docFileSaviour = DependencyInjectionDelegate.getDocumentDataComponent().documentDataFileHelper().getDocumentFileSaviour();
			localStorageAction = createLocalStorageAction(tempAudioFileName, docFileSaviour);
			if (localStorageAction == null) {
				logger.error("Couldn't create local storage action for " + doc.getLocalDocumentId());
				return false;
			}
			ICaptureJob captureJob = CaptureJobFactory.constructJob(new IAction[]{localStorageAction});
			if(captureJob==null) {
				logger.error("Could not create CDS Job for " + doc.getLocalDocumentId());
				return false;	
			}
			// load the existing audio if any (for the case of append)
			Lock lock = audioFileHelper.getAudioFileAccessLock(); // locking before we check for audio
			lock.lock(); // this is to make sure we don't load a partially downloaded file
			// The finally block also releases the lock on the early returns inside.
			try {
				if (audioFileHelper.haveAudioForDocument(doc)) {
					String docAudioFile = DependencyInjectionDelegate.getDocumentDataComponent().localAudioStorage().getAudioPathForDocument(
							doc);
					IInputStream esInputStream = new EncryptedFileInputStream(docAudioFile,
																			  docFileSaviour.first,
																			  docFileSaviour.second);
					int docBytesToReplay = 0;
					try {
						// The recorder position is set to the value the load returns, so recording
						// resumes from there.
						docBytesToReplay = captureProcessor.loadJobFromStream(captureJob, esInputStream, true);
						setCurrentAudioPosition(docBytesToReplay);
					} catch (Exception e) {
						closeQuietly(esInputStream);
						// Only an exception whose message contains this text, in any letter case,
						// triggers the rebuild; a null message goes straight to failure.
						if (e.getMessage() != null && e.getMessage().toLowerCase().contains("framerate mismatch")) {
							if (canReloadAudioLoadOnFrameRateMismatch(audioFileHelper, doc, captureJob)) {
								// Needed here because this path returns before the external id is
								// set further down.
								captureJob.setExternalId(doc.getLocalDocumentId());
								return true;
							}
						}
						logger.error("Could not load the existing audio file. Will not proceed " + doc.getLocalDocumentId(), e);
						audioFileHelper.deleteTempAudioFiles(doc, String.valueOf(tempESTimestamp));
						return false;
					}
				} else {
					// no existing audio, we'll start recording from an empty ES
					captureProcessor.setCurrentJob(captureJob);
				}
			} finally {
				lock.unlock(); // once the task is completed, we unlock to give the download task a chance
			}
			captureJob.setExternalId(doc.getLocalDocumentId());
			return true;
		}
	}

	@Override
	public float getAudioLevel() {
		float audioLevel = 0.0f;
		try{
			// One minus input over silence level: input 20 and silence 80 give 0.75, and input
			// equal to silence gives 0. It returns 0.0 if the recorder throws.
			audioLevel =  1.0f - (float)captureRecorder.getAudioEventSource().getInputLevel()/(float)captureRecorder.getAudioEventSource().getSilenceLevel();
		}catch (Exception e) {
			logger.error("Exception getting audio level - " + e.getMessage());
		}
		return audioLevel;
	}

	@Override
	public int getAvailableAudioLength() {
		// concludeJob treats 0 here as an empty recording.
		return captureRecorder.getMaxPos();
	}

	@Override
	public int getCurrentAudioPosition() {
		return captureRecorder.getCurrentPos();
	}

	@Override
	public boolean isPlaying() {
		return playing;
	}

	@Override
	public boolean isRecording() {
		return recording;
	}

	@Override
	public void setCurrentAudioPosition(int millisecondsPos) {
		try{
			captureRecorder.setCurrentPos(millisecondsPos);
		} catch (Exception e) {
			logger.error("Error while setting current position", e);
		}
	}

	@Override
	public boolean startPlayback() {
		if (!playing) {
			try{
				captureRecorder.startPlayback(1.0f);
				playing = true;
				return true;
			} catch (Exception e) {
				logger.error("Error while starting playback", e);
			}
		}
		return false;
	}

	@Override
	public boolean startRecording(CaptureHelper.RecordingType recordingType) {
		if (!recording) {
			int mode = ICaptureRecorder.RecordingType.OVERWRITE.intValue();
			switch (recordingType) {
				case OVERWRITE:
					mode = ICaptureRecorder.RecordingType.OVERWRITE.intValue();
					break;
				case INSERT:
					mode = ICaptureRecorder.RecordingType.INSERT.intValue();
					break;
			}
			try{
				captureRecorder.startRecording(mode);
				recording = true;
				dirty = true;
				return true;
			} catch (Exception e) {
				logger.error("Error while starting recording", e);
			}
		}
		return false;
	}

	@Override
	public void stopPlayback() {
		if (playing) {
			try{
				captureRecorder.stopPlayback();
				playing = false;
			} catch (Exception e) {
				logger.error("Error while stopping playback", e);
			}
		}
	}

	@Override
	public void stopRecording() {
		if (recording) {
			try{
				captureRecorder.stopRecording();
				recording = false;
			} catch (Exception e) {
				logger.error("Error while stopping recording", e);
			}
		}
	}
}
