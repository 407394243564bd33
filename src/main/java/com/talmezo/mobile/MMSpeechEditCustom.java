package com.talmezo.mobile;

import com.talmezo.fluencyflex.document_data.audio.InteractiveCaptureHelper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Facade over the MMInteractive singleton. It forwards configuration, recognizer, recording and
 * field calls to it, relays its protocol events to the delegate only while a delegate is set, and
 * tracks which enabled editor is current.
 */
public class MMSpeechEditCustom implements MMInteractiveProtocol {

    /**
     * Created eagerly, so the constructor runs on first use of the class and field commands are
     * switched on in MMInteractive from then on.
     */
    private static MMSpeechEditCustom ourInstance = new MMSpeechEditCustom();
    public InteractiveCaptureHelper callBack;

    public MMSpeechEditProtocol delegate;

    private MMEditorAccess[] mEnabledEditors;
    private MMEditorAccess mDiscoveredEditor;
    private boolean mEditingCommandsEnabled = false;
    /**
     * Maps each audio tag handed to MMInteractive to the editor and the text on either side of its
     * cursor when the tag was made. dictationResult looks editors up here by tag. Replaced with an
     * empty map on disconnect.
     */
    private Map<String, EditorState> mAudioTagMap = new HashMap<String, EditorState>();

    public static MMSpeechEditCustom getInstance() {
        return ourInstance;
    }

    private MMSpeechEditCustom() {
        // Field commands start on; setEditors later keeps them on only for zero or one enabled
        // editor.
        MMInteractive.getInstance().mProcessFieldCommands = true;
    }

    /**
     * Creates an audio tag for the discovered editor, storing a snapshot of its left and right
     * context, and registers it with MMInteractive under an adapter name derived from that editor.
     * Does nothing when no editor is discovered.
     */
    private void addAudioTagForCurrentTextBox()
    {
        if(null != mDiscoveredEditor)
        {
            EditorState state = new EditorState();
            state.editorAccess = mDiscoveredEditor;
            state.key = state.editorAccess.leftContext();
            state.value = state.editorAccess.rightContext();
            // Tag is "MMTaggingData" plus the decimal hash of the new state, e.g. a hash of 42
            // gives "MMTaggingData42".
            String audioTag = "MMTaggingData" + state.hashCode();
            mAudioTagMap.remove(audioTag); // remove old instances
            mAudioTagMap.put(audioTag, state);
            // The adapter name uses the editor's hash in hexadecimal, e.g. a hash of 255 gives
            // "MMEditAdapterff", so every tag from one editor shares one adapter name.
            String audioAdapter = "MMEditAdapter" + Integer.toHexString(mDiscoveredEditor.hashCode());
            MMInteractive.getInstance().addAudioTag(audioAdapter, audioTag);
        }
    }

    /**
     * Binds MMInteractive's editing commands to the current editor. Does nothing while editing
     * commands are disabled or no editor is found. Calls discovery again through getCurrentEditor.
     */
    private void updateForCurrentEditingView()
    {
        MMEditorAccess current = getCurrentEditor();
        if(mEditingCommandsEnabled && null != current)
        {
            MMInteractive.getInstance().editingCommandsDelegate = current;
            MMInteractive.getInstance().enableEditingCommandsWithContextProvider(current);
        }
    }

    /**
     * Formats the transcript against the given surrounding text, replaces the editor's selection
     * with it, then refreshes editing commands so they see the new text.
     */
    private void insertContextAware(MMEditorAccess editor, String transcript, String left, String right)
    {
        String formatedDictation = MMInteractive.formatString(transcript, left, right);
        editor.replaceSelectionWith(formatedDictation);
        MMInteractive.getInstance().updateEditingCommands();
    }

    /**
     * addGrammarWithName
     *
     * Adds a grammar to the recognizer.
     *
     * @param name Name of the grammar.
     * @param xmlPath Path to download grammar.
     * @param help Help describing the grammar.
     */
    public void addGrammarWithName(String name, String xmlPath, MMHelp help)
    {
        MMInteractive.getInstance().addGrammarWithName(name, xmlPath, help);
    }

    /**
     * audioRouteChangedTo
     *
     * Called when the audio route changes.
     */
    @Override
    public void audioRouteChangedTo(String label) {
        if(null != delegate)
        {
            delegate.audioRouteChangedTo(label);
        }
    }

    /**
     * cancelAllRecognizerDownloads
     *
     * Stops any active downloads of recognizers.
     */
    public void cancelAllRecognizerDownloads(MMAuthor author)
    {
        MMInteractive.getInstance().cancelAllRecognizerDownloads(author, null, false);
    }

    /**
     * canceledDownloadFor
     *
     * Called when a download of the named recognizer is cancelled.
     */
    @Override
    public void canceledDownloadFor(String name) {
        if(null != delegate)
        {
            delegate.canceledDownloadFor(name);
        }
    }

    /**
     * configure
     *
     * Setup the SpeechEdit SDK with a MMServerConnection.
     *
     * @param conn MMServerConnection that defines the servers for speech recognition.
     */
    public void configure(MMServerConnection conn)
    {
        MMInteractive.getInstance().configure(conn);
        // startRecording sets this same timeout again before each recording.
        MMInteractive.getInstance().setCloudCallTimeout(20000);
        // Registering as MMInteractive's delegate is what routes engine events through the relay
        // methods below.
        MMInteractive.getInstance().delegate = this;
    }

    /**
     * connectToSpeechServer
     *
     * Initiates connection to speech recognition server.
     *
     * @throws MMException
     */
    public void connectToSpeechServer() throws MMException
    {
        MMInteractive.getInstance().connect();
    }

    /**
     * connectToolbar
     *
     * Link the provided toolbar to the SpeechEdit engine to interact with the system.
     *
     * @param toolbar MMToolbar object to link with SpeechEdit.
     */
    public void connectToolbar(MMToolbar toolbar)
    {
        MMInteractive.getInstance().connectToolbar(toolbar);
        // Marks the toolbar as driven by SpeechEdit once MMInteractive has connected it.
        toolbar.mmSpeechEdit = true;
    }

    /**
     * dictationResult
     *
     * Called when a result from dictation recognition occurs.
     */
    @Override
    public void dictationResult(String result, String utteranceId, String audioTag) {
        // Null or empty results are dropped. Any other result goes to callBack, not to the
        // delegate, and only while a delegate is set. Exceptions during the tag lookup are logged
        // and the result is still forwarded.
        try {
            // Called for its side effect of refreshing the discovered editor.
            getCurrentEditor();
            MMEditorAccess editor = null;
            if(audioTag != null)
            {
                if(mAudioTagMap.containsKey(audioTag))
                {
                    editor = mAudioTagMap.get(audioTag).editorAccess;
                }
            }

            if(result == null || result.isEmpty())
            {
                return;
            }
        }catch (Exception ex)
        {
            MMMobile.logMessage("WARNING: " + ex.getMessage());
        }
        if(null != delegate)
        {
            callBack.dictationResult(result, utteranceId, audioTag);
        }
    }

    /**
     * disableEditingCommands
     *
     * Disable natural-language editing commands.
     */
    public void disableEditingCommands()
    {
        // With the flag cleared, later focus changes no longer re-enable commands through
        // updateForCurrentEditingView.
        mEditingCommandsEnabled = false;
        MMInteractive.getInstance().disableEditingCommands();
    }

    /**
     * disableField
     *
     * Deactivates a field.
     *
     * @param name The name of the field.
     */
    public void disableField(String name)
    {
        MMInteractive.getInstance().disableField(name);
    }

    /**
     * disconnectFromSpeechServer
     *
     * Terminates all connections to the speech recognition server.
     *
     * This method should be called whenever you are done with all recognition activities and prior to the shutdown of application.
     */
    public void disconnectFromSpeechServer()
    {
        // Forgets all earlier audio tags, so results carrying them no longer resolve to an editor.
        mAudioTagMap = new HashMap<String, EditorState>();
        MMInteractive.getInstance().terminateConnection();
        // Leaves partial results enabled and dictation active for the next session.
        MMInteractive.getInstance().sendOnlyCompleteDicatation = false;
        MMInteractive.getInstance().enableDictation(true);
    }

    /**
     * Picks the only enabled editor, or else the focused one. The result is null when none is
     * enabled or none has focus. When the choice changes, the engine context is rebound and a new
     * audio tag is made.
     */
    void discoverEditor()
    {
        MMEditorAccess previous = mDiscoveredEditor;
        mDiscoveredEditor = null; // clear it out

        if(mEnabledEditors != null && mEnabledEditors.length > 0)
        {
            if(mEnabledEditors.length == 1)
                mDiscoveredEditor = mEnabledEditors[0];
            else
            {
                // The loop doesn't stop at the first match, so with several focused editors the
                // last one in the array wins.
                for(int i = 0; i < mEnabledEditors.length; i++)
                {
                    MMEditorAccess current = mEnabledEditors[i];
                    if(current.hasFocus())
                    {
                        mDiscoveredEditor = current;
                    }
                }
            }
        }

        // Reference comparison, so an unchanged editor gets no new tag. The nested discovery
        // inside updateForCurrentEditingView finds the same editor and stops there.
        if(mDiscoveredEditor != previous)
        {
            // inform the engine for context
            updateForCurrentEditingView();
            addAudioTagForCurrentTextBox();
        }
    }

    /**
     * downloadRecognizer
     *
     * Tells the SDK to start downloading a recognizer.
     *
     * @param name The name of the specific recognzier to download.
     */
    public void downloadRecognizer(String name, MMAuthor author)
    {
         MMInteractive.getInstance().downloadRecognizer(name, author);
    }

    /**
     * downloadingRecognizer
     *
     * Informs the delegate that the download of a recognizer has begun.
     */
    @Override
    public void downloadingRecognizer() {
        if(null != delegate)
        {
            delegate.downloadingRecognizer();
        }
    }

    /**
     * Lets hosts make the discovered editor and its audio tag follow the focused view.
     */
    public void editorFocusChanged()
    {
        discoverEditor();
    }

    /**
     * enableDictation
     *
     * Activates or deactivates a dictation recognizer.
     *
     * @param active Flag indicating to suspend of active dictation.
     */
    public void enableDictation(boolean active)
    {
        MMInteractive.getInstance().enableDictation(active);
    }

    /**
     * enableEditingCommands
     *
     * Enables editing commands for the current editor.
     *
     * @param contextAwareEditor The UI element that will provide data about the focused edit window.
     */
    public void enableEditingCommands(MMEditorAccess contextAwareEditor)
    {
        // Commands attach to whichever editor discovery returns. If none is found yet, they attach
        // on the next editor change.
        mEditingCommandsEnabled = true;
        updateForCurrentEditingView();
    }

    /**
     * enableField
     *
     * Re-activates a field indicated by a name parameter.
     *
     * @param name Name of the form field to activate.
     */
    public void enableField(String name)
    {
        MMInteractive.getInstance().enableField(name);
    }

    /**
     * executedEditingCommand
     *
     * SpeechEdit has processed a grammar result from a buil-in editing grammar. This
     * callback allows for you to post process the output.
     *
     * @param cmd A value in the MMEditingCommand enumeration.
     * @param xml An XML form of the command processed.
     */
    @Override
    public void executedEditingCommand(MMEditingCommand cmd, String xml) {
        if(delegate != null)
            delegate.executedEditingCommand(cmd, xml);
    }

    /**
     * failedToLoadRecognizer
     *
     * Called if loading the recognizer fails.
     */
    @Override
    public void failedToLoadRecognizer() {
        if(delegate != null)
            delegate.failedToLoadRecognizer();
    }

    /**
     * finalizeDocument
     *
     * Indicates that the document has been finalized on the screen, using the text of the single editor.
     *
     * @throws MMException
     */
    public void finalizeDocument() throws MMException
    {
        // Finalizing from editor text needs exactly one enabled editor; zero or several throw.
        if(mEnabledEditors == null || mEnabledEditors.length != 1)
        {
            throw new MMException("No single editor view defined");
        }
        // With a single enabled editor, discovery always returns it, so this is never null.
        MMInteractive.getInstance().finalizeDocument(getCurrentEditor().getEditorText());
    }

    /**
     * finalizeDocument
     *
     * Indicates that the document has been finalized.
     *
     * @param document Data string of the document that is completed.
     */
    public void finalizeDocumentWithText(String document)
    {
        MMInteractive.getInstance().finalizeDocument(document);
    }

    public String getAudioChannelIdentifier()
    {
        return MMInteractive.getInstance().getAudioChannelIdentifier();
    }

    /**
     * getAudioLevel
     *
     * Queries the current volume level of the microphone.
     *
     * @return Current volume.
     */
    public float getAudioLevel()
    {
        return MMInteractive.getInstance().getAudioLevel();
    }

    /**
     * getAudioMetaData
     *
     * Returns all metadata for audio recorded during the session.
     *
     * @return A list of MMAudioMetaData objects.
     */
    public List<MMAudioMetaData> getAudioMetaData()
    {
        return MMInteractive.getInstance().getAudioMetaData();
    }

    public MMAuthor getAuthor()
    {
        return MMInteractive.getInstance().getAuthor();
    }

    /**
     * getCurrentAudioRoute
     *
     * Returns the name of the current input audio route.
     *
     * @return Current audio input route device name.
     */
    public String getCurrentAudioRoute()
    {
        return MMInteractive.getInstance().getCurrentAudioRoute();
    }

    /**
     * Runs discovery on every call, so focus changes are picked up without editorFocusChanged, and
     * a new audio tag may be created as a side effect.
     */
    MMEditorAccess getCurrentEditor()
    {
        discoverEditor();
        return mDiscoveredEditor;
    }

    /**
     * getDomain
     *
     * Speech recognition document domain string.
     *
     * @return Domain of the document.
     */
    public String getDomain()
    {
        return MMInteractive.getInstance().getDomain();
    }

    /**
     * getRecognizerDownloadProgress
     *
     * Returns the download progress status for a recognizer.
     *
     * @param author MMAuthor for whom to get recognizer download status.
     *
     * @return Download status proportion complete.
     */
    public float getRecognizerDownloadProgress(String recognizerName, MMAuthor author)
    {
        return MMInteractive.getInstance().getRecognizerDownloadProgress(recognizerName, author);
    }

    /**
     * getSaveAudioFromGrammars
     *
     * get flag indicating to save audio file from grammar sessions
     */
    public boolean getSaveAudioFromGrammars()
    {
        return MMInteractive.getInstance().saveAudioFromGrammars;
    }

    /**
     * getSendOnlyCompleteDictation
     *
     * get flag for sending partial dictation updates
     */
    public boolean getSendOnlyCompleteDictation()
    {
        return MMInteractive.getInstance().sendOnlyCompleteDicatation;
    }

    /**
     * getSessionId
     *
     * Returns the sessionId of the active session
     *
     * @return Current session id.
     */
    public String getSessionId()
    {
        return MMInteractive.getInstance().getSessionId();
    }

    public MMHelp helpForAbbreviations()
    {
        return MMInteractive.getInstance().helpForAbbreviations();
    }

    public MMHelp helpForActiveFields()
    {
        return MMInteractive.getInstance().helpForActiveFields();
    }

    /**
     * Identity comparison; returns -1 for an editor that isn't enabled. Callers reach this only
     * after discovering an editor, which implies a non-null array.
     */
    int indexOfEditor(MMEditorAccess editor)
    {
        for(int i = 0; i < mEnabledEditors.length; i++)
        {
            if(mEnabledEditors[i] == editor)
                return i;
        }
        return -1;
    }

    /**
     * interactiveResult
     *
     * Called when a result from a grammar recognition occurs.
     */
    @Override
    public void interactiveResult(MMResultObject result, String utteranceId, String sessionId) {
        if(null != delegate)
        {
            delegate.grammarResult(result, utteranceId, sessionId);
        }
    }

    /**
     * isConnectedToServer
     *
     * Determines if a speech recognition engine is available to process the audio.
     */
    public boolean isConnectedToServer()
    {
        return MMInteractive.getInstance().isConnected();
    }

    /**
     * isDownloadingRecognizer
     *
     * Indicates if a recognizer is downloading.
     */
    public boolean isDownloadingRecognizer(String recognizerName, MMAuthor author)
    {
        return MMInteractive.getInstance().isDownloadingRecognizer(recognizerName, author);
    }

    /**
     * isRecognizerDownloaded
     *
     * Indicates if a recognizer is downloaded.
     */
    public boolean isRecognizerDownloaded(String recognizerName, MMAuthor author)
    {
        return MMInteractive.getInstance().isRecognizerDownloaded(recognizerName, author);
    }

    public boolean isRecording()
    {
        return MMInteractive.getInstance().isRecording();
    }

    String[] listAllEnabledFields()
    {
        return MMInteractive.getInstance().listAllEnabledFields();
    }

    String[] listAllFields()
    {
        return MMInteractive.getInstance().listAllFields();
    }

    /**
     * lostRecognizerConnection
     *
     * Called when the connection to the recognizer has been lost.
     */
    @Override
    public void lostRecognizerConnection() {
        if(null != delegate)
        {
            delegate.lostRecognizerConnection();
        }
    }

    /**
     * networkDown
     *
     * Connections to the speech recognition server have failed.
     */
    @Override
    public void networkDown() {
        if(null != delegate)
        {
            delegate.networkDown();
        }
    }

    /**
     * networkRestored
     *
     * Established connection to a speech recognition server.
     */
    @Override
    public void networkRestored() {
        if(null != delegate)
        {
            delegate.networkRestored();
        }
    }

    /**
     * newDocument
     *
     * This resets a SpeechEdit session so that a new document can be dictated.
     *
     * @param document The prefetched document metadadta.
     */
    public void newDocument(String document)
    {
        MMInteractive.getInstance().newDocument(document);
    }

    /**
     * newSessionId
     *
     * Called to indicate the id of the new session.
     */
    @Override
    public void newSessionId(String sessionId) {
        if(null != delegate)
        {
            delegate.newSessionId(sessionId);
        }
    }

    /**
     * Moves focus one editor forward. For example, with three editors and focus on index 1, focus
     * moves to index 2; at index 2 it stays put.
     */
    void  nextField()
    {
        MMEditorAccess currentEditor = getCurrentEditor();
        if(currentEditor != null)
        {
            int currentIndex = indexOfEditor(currentEditor);
            // stays on the last editor
            if(mEnabledEditors.length != 0 && currentIndex != -1 && currentIndex != mEnabledEditors.length - 1)
            {
                // mDiscoveredEditor is not updated here; the next discovery picks up the new
                // focus.
                mEnabledEditors[currentIndex + 1].requestFocus();
                MMInteractive.getInstance().updateEditingCommands();
            }
        }
    }

    /**
     * prepareForAuthor
     *
     * Prepares a new session for the author.
     *
     * @param domain Document domain.
     */
    public void prepareForAuthor(MMAuthor author, String domain, boolean addLocalEditingCommands)
    {
        MMInteractive.getInstance().prepareSessionForAuthor(author, domain, addLocalEditingCommands);
    }

    /**
     * Mirror of nextField; focus on index 0 stays put.
     */
    void previousField()
    {
        MMEditorAccess currentEditor = getCurrentEditor();
        if(currentEditor != null)
        {
            int currentIndex = indexOfEditor(currentEditor);
            // stays on the first editor
            if(mEnabledEditors.length != 0 && currentIndex != -1 && currentIndex != 0)
            {
                mEnabledEditors[currentIndex - 1].requestFocus();
                MMInteractive.getInstance().updateEditingCommands();
            }
        }
    }

    /**
     * recognizerActive
     *
     * The recognition decoder has been activated.
     */
    @Override
    public void recognizerActive() {
        if(null != delegate)
        {
            delegate.recognizerActive();
        }
    }

    /**
     * recognizerDone
     *
     * The recognition decoder has completed.
     */
    @Override
    public void recognizerDone() {
        if(null != delegate)
        {
            delegate.recognizerDone();
        }
    }

    /**
     * recognizerDownloaded
     *
     * A recognizer has been downloaded.
     */
    @Override
    public void recognizerDownloaded() {
        if(null != delegate)
        {
            delegate.recognizerDownloaded();
        }
    }

    /**
     * recognizerReady
     *
     * The recognition decoder is ready to receive audio packets.
     */
    @Override
    public void recognizerReady() {
        if(null != delegate)
        {
            delegate.recognizerReady();
        }
    }

    public void reconnectToServer()
    {
        MMInteractive.getInstance().reconnect();
    }

    @Override
    public void recordingStarted() {
        if(null != delegate)
        {
            delegate.recordingStarted();
        }
    }

    @Override
    public void recordingStopped() {
        if(null != delegate)
        {
            delegate.recordingStopped();
        }
    }

    /**
     * remoteFailingOver
     *
     * The recognition decoder is failing over to the remote server.
     */
    @Override
    public void remoteFailingOver() {
        if(null != delegate)
        {
            delegate.remoteFailingOver();
        }
    }

    /**
     * remoteSessionCanceled
     *
     * The remote session has been canceled.
     */
    @Override
    public void remoteSessionCanceled() {
        if(null != delegate)
        {
            delegate.remoteSessionCanceled();
        }
    }

    /**
     * removeGrammar
     *
     * Remove the specified grammar from the current grammar chain.
     *
     * @param name Name of the grammar to remove.
     */
    public void removeGrammar(String name)
    {
        MMInteractive.getInstance().removeGrammar(name);
    }

    /**
     * saveAudioFile
     *
     * Saves all recorded audio to file.
     *
     * @param path Path of the audio file.
     * @throws MMException
     */
    public void saveAudioFile(String path) throws MMException
    {
        MMInteractive.getInstance().saveAudioFile(path);
    }

    /**
     * Null clears all editors; otherwise the editor is wrapped in a one-element array.
     */
    public void setEditor(MMEditorAccess editor)
    {
        if(editor == null)
        {
            setEditors(null);
        }
        else
        {
            MMEditorAccess[] editors = new MMEditorAccess[1];
            editors[0] = editor;
            setEditors(editors);
        }

    }

    public void setEditors(MMEditorAccess[] editors)
    {
        // Clearing makes the next discovery see a change, so the engine context is rebound to the
        // new set.
        mDiscoveredEditor = null; // wipe out the discovered editor when the enabled editors change
        if(editors == null || editors.length == 0)
        {
            // An empty array is stored as null, so later checks only need the null case.
            mEnabledEditors = null;
        }
        else
        {
            // The caller's array is kept, not copied, so later changes to it affect editor order
            // and discovery.
            mEnabledEditors = editors;
        }

        // Field commands stay on for zero or one editor and are turned off when several are
        // enabled.
        MMInteractive.getInstance().mProcessFieldCommands = mEnabledEditors == null || mEnabledEditors.length <= 1;

        updateForCurrentEditingView();
        addAudioTagForCurrentTextBox();
    }

    /**
     * setSaveAudioFromGrammars
     *
     * set flag indicating to save audio file from grammar sessions
     *
     * @param saveAudioFromGrammars Boolean flag indicating to save audio.
     */
    public void setSaveAudioFromGrammars(boolean saveAudioFromGrammars)
    {
        MMInteractive.getInstance().saveAudioFromGrammars = saveAudioFromGrammars;
    }

    /**
     * setSendOnlyCompleteDicatation
     *
     * set flag indicating to omit partial results from stream
     *
     * @param sendOnlyCompleteDicatation Boolean flag to omit partial results.
     */
    public void setSendOnlyCompleteDicatation(boolean sendOnlyCompleteDicatation)
    {
        MMInteractive.getInstance().sendOnlyCompleteDicatation = sendOnlyCompleteDicatation;
    }

    /**
     * startRecording
     *
     * Begins a recording session.
     *
     * @throws MMException
     */
    public void startRecording() throws MMException
    {
        MMInteractive.getInstance().setCloudCallTimeout(20000);
        MMInteractive.getInstance().startRecording();
    }

    /**
     * stopRecording
     *
     * Stops the recording session.
     *
     * @throws MMException
     */
    public void stopRecording() throws MMException
    {
        MMInteractive.getInstance().stopRecording();
    }

    /**
     * stopRecordingRequest
     *
     * The MMToolbar has user activity that indicates that the audio streaming should be stopped.
     */
    @Override
    public void stopRecordingRequest() {
    }

    /**
     * connectingToRecognizer
     *
     * Connecting to the Recognizer Server
     */
    @Override
    public void connectingToRecognizer() {
    }

    /**
     * fallingBackToRemoteRecognizer
     *
     * Switching to remote recognizer
     */
    @Override
    public void fallingBackToRemoteRecognizer() {
    }

    /**
     * fallingBackToLocalRecognizer
     *
     * Falling back to the local recognizer
     */
    @Override
    public void fallingBackToLocalRecognizer() {
    }

    /**
     * fallingBackToLocalRecognizerUnavailable
     *
     * Falling back to a local recognizer, but there are no local recognizers downloaded
     */
    @Override
    public void fallingBackToLocalRecognizerUnavailable() {
    }

    /**
     * disconnectingFromRecognizer
     *
     * Disconnecting from the recognizer
     */
    @Override
    public void disconnectingFromRecognizer() {
    }

    /**
     * localRecognizerAvailable
     *
     * A local recognizer is available
     */
    @Override
    public void localRecognizerAvailable() {
    }

    /**
     * saveAudioFile
     *
     * Save an audio file for an individual session of the SDK.
     *
     * @param path The path to write the resulting audio file.
     * @param key The key the file is encrypted with.
     * @param iv The initialization vector the file is encrypted with.
     */
    public void saveAudioFile(String path, String key, String iv) throws MMException {
        MMInteractive.getInstance().saveAudioFile(path, key, iv);
    }

    /**
     * Like configure(conn), but without setting the cloud call timeout. It also installs the given
     * editor, or clears all editors when it is null.
     */
    public void configure(MMEditorAccess editor, MMServerConnection conn)
    {
        MMInteractive.getInstance().configure(conn);
        MMInteractive.getInstance().delegate = this;

        setEditor(editor);
    }

    @Override
    public void backgroundReconnected() {
    }

    @Override
    public void backgroundReconnecting() {
    }

    @Override
    public void selectDictationField(String fieldName) {

    }


    @Override
    public void backgroundDisconnecting() {
    }
}
