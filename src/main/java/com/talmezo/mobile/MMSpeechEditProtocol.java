package com.talmezo.mobile;

/**
 * Delegate interface through which MMSpeechEdit reports SpeechEdit events.
 */
public interface MMSpeechEditProtocol {

    /**
     * audioRouteChangedTo
     *
     * Called when the audio route changes.
     */
    void audioRouteChangedTo(String label);

    /**
     * canceledDownloadFor
     *
     * Called when a download of the named recognizer is cancelled.
     */
    void canceledDownloadFor(String name);

    /**
     * downloadingRecognizer
     *
     * Informs the delegate that the download of a recognizer has begun.
     */
    void downloadingRecognizer();

    /**
     * executedEditingCommand
     *
     * SpeechEdit has processed a grammar result from a buil-in editing grammar. This
     * callback allows for you to post process the output.
     *
     * @param cmd A value in the MMEditingCommand enumeration.
     * @param xml An XML form of the command processed.
     */
    void executedEditingCommand(MMEditingCommand cmd, String xml);

    /**
     * failedToLoadRecognizer
     *
     * Called if loading the recognizer fails.
     */
    void failedToLoadRecognizer();

    /**
     * grammarResult
     *
     * Called when a result from a grammar recognition occurs.
     *
     * @param result The returned result of a recognition call.
     * @param utteranceId The utterance identifier string.
     * @param audioTag The audio tag of the result.
     */
    void grammarResult(MMResultObject result, String utteranceId, String audioTag);

    /**
     * lostRecognizerConnection
     *
     * Called when the connection to the recognizer has been lost.
     */
    void lostRecognizerConnection();

    /**
     * networkDown
     *
     * Connections to the speech recognition server have failed.
     */
    void networkDown();

    /**
     * networkRestored
     *
     * Established connection to a speech recognition server.
     */
    void networkRestored();

    /**
     * newSessionId
     *
     * Called to indicate the id of the new session.
     */
    void newSessionId(String sessionId);

    /**
     * recognizerActive
     *
     * The recognition decoder has been activated.
     */
    void recognizerActive();

    /**
     * recognizerDone
     *
     * The recognition decoder has completed.
     */
    void recognizerDone();

    /**
     * recognizerDownloaded
     *
     * A recognizer has been downloaded.
     */
    void recognizerDownloaded();

    /**
     * recognizerReady
     *
     * The recognition decoder is ready to receive audio packets.
     */
    void recognizerReady();

    /**
     * recordingStarted
     *
     * The microphone has started recording audio.
     */
    void recordingStarted();

    /**
     * recordingStopped
     *
     * The microphone has stopped recording audio.
     */
    void recordingStopped();

    /**
     * remoteFailingOver
     *
     * The recognition decoder is failing over to the remote server.
     */
    void remoteFailingOver();

    /**
     * remoteSessionCanceled
     *
     * The remote session has been canceled.
     */
    void remoteSessionCanceled();

    /**
     * fallingBackToRemoteRecognizer
     *
     * Switching to remote recognizer
     */
    void fallingBackToRemoteRecognizer();

    /**
     * fallingBackToLocalRecognizer
     *
     * Falling back to the local recognizer
     */
    void fallingBackToLocalRecognizer();

    /**
     * fallingBackToLocalRecognizerUnavailable
     *
     * Falling back to a local recognizer, but there are no local recognizers downloaded
     */
    void fallingBackToLocalRecognizerUnavailable();

    /**
     * localRecognizerAvailable
     *
     * A local recognizer is available
     */
    void localRecognizerAvailable();


    /**
     * MMSpeechEditCustom leaves its handlers for these four calls empty, as it does for the
     * fallback, connecting, disconnecting and local-availability events. A delegate set on it
     * therefore receives none of them from it. Only the events with non-empty handlers there are
     * relayed, and each only while a delegate is set.
     */
    void backgroundReconnecting();

    void backgroundReconnected();

    void backgroundDisconnecting();

    void selectDictationField(String fieldName);
}
