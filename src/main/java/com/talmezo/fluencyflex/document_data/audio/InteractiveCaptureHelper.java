/*
 * Declares what a document dictation front end needs: connecting to and disconnecting from the
 * speech server, starting and stopping recording, creating and concluding a session for a
 * document, and reading the audio level and recognizer state. Results arrive as RxJava
 * Observables: dictation results as string pairs, interactive results as a triple that carries a
 * string map, and boolean streams for cloud connection loss and audio processing status.
 */
package com.talmezo.fluencyflex.document_data.audio;

import android.app.Activity;

import com.talmezo.fluencyflex.beans.Document;

import rx.Observable;

import java.util.Map;

import org.apache.commons.lang3.tuple.Pair;
import org.apache.commons.lang3.tuple.Triple;

/**
 * Contract for an interactive dictation session. Async results and events are returned through Observable
 * values.
 */
public interface InteractiveCaptureHelper {
	String NUM_TOKENS = "numTokens";
	String COMMAND_ID = "commandId";
	String RANGE_TEXT = "rangeText";

	void initialSetup();
	Observable<Void> startRecording();
	Observable<Void> stopRecording();
	Observable<Integer> concludeSession(Document doc);
	void dismantleConnection();
	void setDelegate(Activity delegate);
	void disconnectFromSpeechServer();
	boolean isRecording();
	float getAudioLevel();
	boolean getIsLocalRecognizerUsed();
	boolean isConnectedToSpeechServer();
	Observable<Pair<String, String>> getDictationResultObservable();
	Observable<Triple<String, String, Map<String, String>>> getInteractiveResultObservable();
	Observable<Boolean> getCloudConnectionLossObservable();
	Observable<Boolean> getAudioProcessingStatusObservable();
	void dictationResult(String result, String utteranceId, String audioTag);
	Observable<Void> getSessionReadyObservable();
	Observable<Void> createSessionForDictation(Document doc);
	void addAudioTag(String text, Boolean resetExisting);
	String formatString(String text, String formatLeft, String formatRight);
}
