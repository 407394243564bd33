package com.talmezo.fluencyflex.document_data.audio;

import android.app.Activity;

import com.talmezo.fluencyflex.beans.Document;

import h.a_2;

import java.util.Map;

import org.apache.commons.lang3.tuple.Pair;
import org.apache.commons.lang3.tuple.Triple;

/**
 * Contract for an interactive dictation session. Async results and events are returned through a_2
 * values.
 */
public interface InteractiveCaptureHelper {
	/**
	 * Key names shared as plain strings. Changing a value breaks any code that matches on it.
	 */
	String NUM_TOKENS = "numTokens";
	String COMMAND_ID = "commandId";
	String RANGE_TEXT = "rangeText";

	void initialSetup();
	a_2<Void> startRecording();
	a_2<Void> stopRecording();
	a_2<Integer> concludeSession(Document doc);
	void dismantleConnection();
	void setDelegate(Activity delegate);
	void disconnectFromSpeechServer();
	boolean isRecording();
	float getAudioLevel();
	boolean getIsLocalRecognizerUsed();
	boolean isConnectedToSpeechServer();
	a_2<Pair<String, String>> getDictationResultObservable();
	a_2<Triple<String, String, Map<String, String>>> getInteractiveResultObservable();
	a_2<Boolean> getCloudConnectionLossObservable();
	a_2<Boolean> getAudioProcessingStatusObservable();
	void dictationResult(String commandId, String textResults, String correctionStringResults);
	a_2<Void> getSessionReadyObservable();
	a_2<Void> createSessionForDictation(Document doc);
	void addAudioTag(String text, Boolean visual);
	String formatString(String s, String formatLeft, String formatRight);
}
