/*
 * Prepares the native capture SDK. Loading this class loads the AnyModalCapture native library
 * through ReLinker. setup then installs a CaptureLogHelper as the SDK log delegate, initializes
 * the SDK with the app's context wrapper, turns on SDK logging, and writes the version strings to
 * both the app log and the SDK log.
 */
package com.talmezo.fluencyflex.document_data.audio;

import com.getkeepsafe.relinker.ReLinker;

import com.talmezo.fluencyflex.DependencyInjectionDelegate;
import com.talmezo.mobile.MMException;
import com.talmezo.mobile.MMMobile;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CdsSetup {

	private static final Logger logger;

	static {
		// Runs once, on first use of this class, so the library is loaded before setup makes any
		// SDK call.
		ReLinker.loadLibrary(DependencyInjectionDelegate.getDataAccessComponent().applicationContext(), "AnyModalCapture");
		logger = LoggerFactory.getLogger(CdsSetup.class.getSimpleName());
	}

	public static void setup() {
		// Keeps an existing CaptureLogHelper and replaces a missing delegate or one of any other
		// type.
		if (MMMobile.logDelegate == null || !(MMMobile.logDelegate instanceof CaptureLogHelper)) {
			MMMobile.logDelegate = new CaptureLogHelper();
		}
		MMMobile.initializeMMMobile(null, DependencyInjectionDelegate.getDataAccessComponent().contextWrapper(), false);
		try {
			MMMobile.setLoggingEnabled(true);
		} catch (MMException e) {
			logger.error("Error while setting SDK log delegate", e);
		}
		logger.info("Android-SDK version: " + MMMobile.getVersion());
		MMMobile.logMessage("Android-SDK version: " + MMMobile.getVersion());
		logger.info("AMCC version: " + MMMobile.getAmccVersion());
		MMMobile.logMessage("AMCC version: " + MMMobile.getAmccVersion());
		logger.info("XCalibur version: " + MMMobile.getXCaliburVersion());
		MMMobile.logMessage("XCalibur version: " + MMMobile.getXCaliburVersion());
	}
}
