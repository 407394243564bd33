/*
 * Forwards native SDK log messages to an SLF4J logger tagged CaptureLogger, and drops messages
 * containing "WaveOutDevice" or "dispatching audio alert".
 */
package com.talmezo.fluencyflex.document_data.audio;

import com.talmezo.mobile.MMLogProtocol;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CaptureLogHelper implements MMLogProtocol {

	public static final String CAPTURE_LOG_TAG = "CaptureLogger";

	private static final Logger captureLogger = LoggerFactory.getLogger(CAPTURE_LOG_TAG);

	public CaptureLogHelper() {
	}

	@Override
	public void log(String message) {
		// The match is a case-sensitive substring check.
		if (message.contains("WaveOutDevice") || message.contains("dispatching audio alert")) {
			// skip these noisy messages
			return;
		}
		captureLogger.info(message);
	}
}
