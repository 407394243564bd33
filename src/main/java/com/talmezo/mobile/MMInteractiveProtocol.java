package com.talmezo.mobile;

public interface MMInteractiveProtocol
{
    /**
     * when a dictation is being dictated, returns the result
     * @param dictatedText the text that the recognizer thinks the user dictated
     */
    void dictationResult(String dictatedText, String audioTagName, String audioTagUserData);

    /**
     * means a new recording is about to start
     */
    void recordingStarted();


    /**
     * request to stop recording
     */
    void stopRecordingRequest();

    /**
     * the recording has stopped, and we're just waiting for final dictation results
     */
    void recordingStopped();


    /**
     * Called when new session id is returned.
     * @param sessionId - new session id
     */
    void newSessionId(String sessionId);


    void interactiveResult(MMResultObject interactiveResult, String xCaliburStatus, String author);


    void fallingBackToRemoteRecognizer();


    void fallingBackToLocalRecognizerUnavailable();


    void remoteFailingOver();

    void fallingBackToLocalRecognizer();

    void downloadingRecognizer();



    void recognizerDownloaded();


    /**
     * a local recognizer is available for use (even if we are not yet connected to the server yet)
     */
    void localRecognizerAvailable();

    /**
     * a local recognizer is available for use and we have a network connection
     */
    void recognizerReady();


    void failedToLoadRecognizer();


    /**
     * a local recognizer is checking with the server to see if it can still be used
     */
    void recognizerActive();


    /**
     * a local recognizer is done checking with the server to see if is can still be used
     */

    void recognizerDone();


    /**
     * a local recognizer download has been cancelled
     *
     * @param recognizer - the id of the recognizer that was being downloaded
     */
    void canceledDownloadFor(String recognizer);




    /**
     * the result of an edit command execution.
     * @param command - source edit command
     * @param errorString - string denoting error result if any or null if there is no errors
     */
    void executedEditingCommand(MMEditingCommand command, String errorString);


    /**
     * called when the application is temporarily put into the background
     */
    void backgroundDisconnecting();

    /**
     * called when the application is brought back into the foreground (will not be called until we have fully reconnected)
     */
    void backgroundReconnected();


    /**
     * called when the application is brought back into the foreground and we are in the process of reconnecting
     */
    void backgroundReconnecting();


    void lostRecognizerConnection();



    void audioRouteChangedTo(String device);


    void remoteSessionCanceled();


    /**
     * ASR rescores field. Move focus to the field.
     */
    void selectDictationField(String identifier);


    void networkDown();

    void networkRestored();


    void connectingToRecognizer();

    void disconnectingFromRecognizer();
}
