/*
 * A singleton that connects one or more text editors to the shared MMInteractive speech engine.
 * Most public methods forward straight to MMInteractive.getInstance(), and each
 * MMInteractiveProtocol callback is either ignored or passed on to an optional delegate. It tracks
 * the enabled editors and picks a current one: the only editor, or the focused one when there are
 * several. It then points the engine's editing commands at that editor. Whenever the picked editor
 * changes, it saves that editor's left and right context under a generated audio tag and registers
 * the tag with the engine, so a dictation result carrying that tag can later be inserted at the
 * saved caret even after focus has moved. configure installs this object as the engine's delegate,
 * which is how the callbacks reach it.
 */
package com.talmezo.mobile;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MMSpeechEdit implements MMInteractiveProtocol {

    /**
     * Created eagerly when the class loads, so the constructor's write to the engine happens
     * before any caller can reach the instance.
     */
    private static MMSpeechEdit ourInstance = new MMSpeechEdit();

    /**
     * Maps each audio tag to the editor and caret context saved when that editor was picked.
     * Entries are only ever added or overwritten under the same key, and the whole map is replaced
     * on disconnect.
     */
    private Map<String, EditorState> mAudioTagMap = new HashMap<String, EditorState>();


    /**
     * Editor picked by the last discoverEditor run. It is null when no editors are enabled, or
     * when there are several and none has focus.
     */
    private MMEditorAccess       mDiscoveredEditor   = null;
    /**
     * Never an empty array, because setEditors stores null instead, so a non-null value always has
     * at least one element.
     */
    private MMEditorAccess[]     mEnabledEditors     = null;
    /**
     * Remembered so that updateForCurrentEditingView can turn editing commands on for a newly
     * picked editor as well, not just for the editor current at enable time.
     */
    private boolean              mEditingCommandsEnabled = false;

    /**
     * Receives the relayed callbacks. It may stay null, and every relay checks for that before
     * calling it.
     */
    public MMSpeechEditProtocol delegate;

    public static MMSpeechEdit getInstance() {
        return ourInstance;
    }

    private MMSpeechEdit() {
        // Field commands start on, which matches setEditors' rule that they are processed when at
        // most one editor (including none) is enabled.
        MMInteractive.getInstance().mProcessFieldCommands = true;
    }

    /**
     * Saves the current editor's caret context under a new tag and registers it. It does nothing
     * when no editor is picked.
     */
    private void addAudioTagForCurrentTextBox() {

        if (mDiscoveredEditor == null) {
            return;
        }

        MMEditorAccess currentEditorView = mDiscoveredEditor;
        // The adapter name comes from the editor's hash code in hex, so repeated snapshots of the
        // same editor give the same adapter name.
        String adapterName = "MMEditAdapter" + Integer.toHexString(currentEditorView.hashCode());
        EditorState currentContext = new EditorState();

        currentContext.editorAccess = currentEditorView;
        currentContext.key = currentEditorView.leftContext();
        currentContext.value = currentEditorView.rightContext();

        // The tag is built from the snapshot object's hashCode, which is why a matching key is
        // replaced below rather than kept.
        String currentTextBoxTag = "MMTaggingData" + currentContext.hashCode();

        if (mAudioTagMap.containsKey(currentTextBoxTag)) {
            mAudioTagMap.remove(currentTextBoxTag);
        }

        mAudioTagMap.put(currentTextBoxTag, currentContext);

        // dictationResult later looks up its audioTag argument in mAudioTagMap to find the editor
        // and context saved here.
        MMInteractive.getInstance().addAudioTag(adapterName, currentTextBoxTag);
    }


    public void addGrammarWithName(String name, String grammarPath, MMHelp help) {
        MMInteractive.getInstance().addGrammarWithName(name, grammarPath, help);
    }

    @Override public void audioRouteChangedTo(String audioRoute) {
        if (delegate != null) {delegate.audioRouteChangedTo(audioRoute);}
    }

    @Override public void backgroundDisconnecting() {
        if (delegate != null) {delegate.backgroundDisconnecting();}
    }

    @Override public void backgroundReconnected() {
        if (delegate != null) {delegate.backgroundReconnected();}
    }

    @Override public void backgroundReconnecting() {
        if (delegate != null) {delegate.backgroundReconnecting();}
    }

    public void cancelAllRecognizerDownloads(MMAuthor mmAuthor) {
        MMInteractive.getInstance().cancelAllRecognizerDownloads(mmAuthor, true);
    }

    @Override public void canceledDownloadFor(String type) {
        if (delegate != null) {delegate.canceledDownloadFor(type);}
    }

    @Override public void connectingToRecognizer() { }

    public void configure(MMServerConnection connection) {
        MMInteractive.getInstance().configure(connection);
        MMInteractive.getInstance().delegate = this;
    }

    public void connectToSpeechServer() throws MMException {
        MMInteractive.getInstance().connect();
    }

    public void connectToolbar(MMToolbar toolbar) {
        MMInteractive.getInstance().connectToolbar(toolbar);
        toolbar.mmSpeechEdit = true;
    }

    /**
     * Chooses where dictated text goes. If the tag is known, the saved snapshot's editor is the
     * target; otherwise the currently picked editor is. Note that getCurrentEditor reruns
     * discovery and may itself record a new tag.
     */
    @Override public void dictationResult(String dictatedText, String audioTagName, String audioTag) {
        try {
            EditorState currentContext = null;
            MMEditorAccess currentEditor = getCurrentEditor();
            MMEditorAccess currentEditorView = currentEditor;

            if (audioTag != null && mAudioTagMap.containsKey(audioTag)) {
                currentContext = mAudioTagMap.get(audioTag);
                currentEditorView = currentContext.editorAccess;
            }

            // Empty or null text is dropped, but only after the lookup, so the discovery side
            // effects above still happen.
            if (dictatedText == null || dictatedText.isEmpty()) {
                return;
            }

            if (currentEditorView == null) {
                MMMobile.logMessage("MMSpeechEdit::dictationResult: No editor view defined, can't add results !");
                return;
            }

            // When the tagged editor is still the current one, fresh context is read at the live
            // caret and the saved snapshot is ignored. A stale tag for the same editor therefore
            // still inserts where the user is now.
            if (currentEditorView == currentEditor) {
                currentEditorView.adjustCaretLocation();

                String leftContext  = currentEditorView.leftContext();
                String rightContext = currentEditorView.rightContext();

                insertContextAware(currentEditorView, leftContext, dictatedText, rightContext);

                currentEditorView.scrollSelectionToVisible();
            }
            else {
                //Insert text at the cursor position we saved in the mapping
                insertContextAware(currentEditorView, currentContext.key, dictatedText, currentContext.value);
                currentEditor.requestFocus();
            }
        }
        catch (Exception ex) {
            // Every failure ends here and only its message is logged, so callers never see an
            // exception from a dictation result.
            MMMobile.logMessage("WARNING: " + ex.getMessage());
        }
    }

    private void insertContextAware(MMEditorAccess mmEditorAccess, String leftContext, String results, String rightContext) {

        // The raw result is formatted against the surrounding text before it replaces the editor's
        // selection. The editing commands are then refreshed, because the text has changed.
        String finalText = MMInteractive.formatString(results, leftContext, rightContext);
        mmEditorAccess.replaceSelectionWith(finalText);

        // Update the editing commands that are enabled after text editing has taken place.
        MMInteractive.getInstance().updateEditingCommands();
    }

    public void disableEditingCommands() {
        mEditingCommandsEnabled = false;
        MMInteractive.getInstance().disableEditingCommands();
    }

    public void disableField(String fieldName) {
        MMInteractive.getInstance().disableField(fieldName);
    }

    public void disconnectFromSpeechServer() {
        // Replaces the map, so tags issued before the disconnect no longer resolve in
        // dictationResult and fall back to the current editor.
        mAudioTagMap = new HashMap<String, EditorState>();
        MMInteractive.getInstance().terminateConnection();
        MMInteractive.getInstance().sendOnlyCompleteDicatation = false;
        MMInteractive.getInstance().enableDictation(true);
    }

    @Override public void disconnectingFromRecognizer() { }

    /**
     * Recomputes the current editor. With several editors, it scans the whole array, so the last
     * focused one in array order wins. With none focused, the result is null.
     */
    void discoverEditor() {
        MMEditorAccess previousEditorView = mDiscoveredEditor;

        mDiscoveredEditor = null;

        if (mEnabledEditors == null || mEnabledEditors.length <= 0) {
            // No enabled editors, so none is discovered
        }
        else if (mEnabledEditors.length == 1) {
            mDiscoveredEditor = mEnabledEditors[0];
        }
        else {
            for (int i=0 ; i < mEnabledEditors.length; i++) {
                MMEditorAccess currentEditor = mEnabledEditors[i];

                if (currentEditor.hasFocus()) {
                    mDiscoveredEditor = currentEditor;
                }
            }
        }

        // Refreshes and tags only on a real change. The discovery nested inside
        // updateForCurrentEditingView sees the new editor as its previous one, so it normally
        // finds no change and goes no deeper.
        if (mDiscoveredEditor != previousEditorView) {
            updateForCurrentEditingView();
            addAudioTagForCurrentTextBox();
        }
    }

    public void downloadRecognizer(String grammarName, MMAuthor mmAuthor) {
        MMInteractive.getInstance().downloadRecognizer(grammarName, mmAuthor);
    }

    @Override public void downloadingRecognizer() {
        if (delegate != null) {delegate.downloadingRecognizer();}
    }

    /**
     * The host calls this after focus moves, so that the picked editor, the command target and the
     * snapshot follow the focus.
     */
    public void editorFocusChanged() {
        discoverEditor();
    }

    public void enableDictation(boolean enabled) {
        MMInteractive.getInstance().enableDictation(enabled);
    }

    public void enableEditingCommands() {
        // The flag is set even when no editor is picked yet, so a later discovery enables the
        // commands for whichever editor appears.
        mEditingCommandsEnabled = true;

        MMEditorAccess currentEditorView = getCurrentEditor();

        if (currentEditorView != null) {
            MMInteractive.getInstance().enableEditingCommandsWithContextProvider(currentEditorView);
        }
    }

    public void enableField(String fieldName) {
        MMInteractive.getInstance().enableField(fieldName);
    }

    @Override public void executedEditingCommand(MMEditingCommand editingCommand, String parameters) {
        if (delegate != null) {delegate.executedEditingCommand(editingCommand, parameters);}
    }

    @Override public void failedToLoadRecognizer() {
        if (delegate != null) {delegate.failedToLoadRecognizer();}
    }

    @Override public void fallingBackToLocalRecognizer() {
        if (delegate != null) {delegate.fallingBackToLocalRecognizer();}
    }

    @Override public void fallingBackToLocalRecognizerUnavailable() {
        if (delegate != null) {delegate.fallingBackToLocalRecognizerUnavailable();}
    }

    @Override public void fallingBackToRemoteRecognizer() {
        if (delegate != null) {delegate.fallingBackToRemoteRecognizer();}
    }

    @Override public void interactiveResult(MMResultObject result, String dictionary, String tag) {
        if (delegate != null) {delegate.grammarResult(result, dictionary, tag);}
    }


    /**
     * Finalizes the document using the text of the current editor.
     *
     * @throws com.talmezo.mobile.MMException
     */
    public void finalizeDocument() throws MMException {
        // Needs exactly one enabled editor. In that case discovery always picks it, so
        // getCurrentEditor is non-null on the next line.
        if (mEnabledEditors == null || mEnabledEditors.length != 1) {
            throw new MMException("No single editor view defined");
        }

        MMInteractive.getInstance().finalizeDocument(getCurrentEditor().getEditorText());
    }


    /**
     *
     * @param documentText  Text of the document to finalize.
     */
    public void finalizeDocumentWithText(String documentText) {
        MMInteractive.getInstance().finalizeDocument(documentText);
    }

    public String getAudioChannelIdentifier() {
        return MMInteractive.getInstance().getAudioChannelIdentifier();
    }

    public float getAudioLevel() {
        return MMInteractive.getInstance().getAudioLevel();
    }


    public List<MMAudioMetaData> getAudioMetaData() {
        return MMInteractive.getInstance().getAudioMetaData();
    }

    public MMAuthor getAuthor() {
        return MMInteractive.getInstance().getAuthor();
    }

    public int getCompleteTimeout() {
        return MMInteractive.getInstance().completeTimeout;
    }

    public String getCurrentAudioRoute() {
        return MMInteractive.getInstance().getCurrentAudioRoute();
    }

    /**
     * Runs discovery on every call, so even a plain lookup can refresh the commands and add a tag
     * as a side effect.
     */
    MMEditorAccess getCurrentEditor() {
        discoverEditor();
        return mDiscoveredEditor;
    }

    public String getDomain() {
        return MMInteractive.getInstance().getDomain();
    }

    public boolean getEagerResultFinalizationEnabled() {
        return MMInteractive.getInstance().getEagerResultFinalizationEnabled();
    }

    public float getRecognizerDownloadProgress(String grammarName, MMAuthor mmAuthor) {
        return MMInteractive.getInstance().getRecognizerDownloadProgress(grammarName, mmAuthor);
    }

    public boolean getSaveAudioFromGrammars() {
        return MMInteractive.getInstance().saveAudioFromGrammars;
    }

    public boolean getSendOnlyCompleteDictation() {
        return MMInteractive.getInstance().sendOnlyCompleteDicatation;
    }

    public String getSessionId() {
        return MMInteractive.getInstance().getSessionId();
    }

    public int getVadTimeout() {
        return MMInteractive.getInstance().vadTimeout;
    }

    public int getincompleteTimeout() {
        return MMInteractive.getInstance().incompleteTimeout;
    }

    public MMHelp helpForAbbreviations() {
        return MMInteractive.getInstance().helpForAbbreviations();
    }



    public MMHelp helpForActiveFields() {
        return MMInteractive.getInstance().helpForActiveFields();
    }


    /**
     * Compares by identity and returns -1 when the editor is absent. Callers reach it only with a
     * non-null picked editor, which implies mEnabledEditors is non-null.
     */
    int indexOfEditor(MMEditorAccess editor) {

        for (int i=0; i<mEnabledEditors.length; i++) {
            if (mEnabledEditors[i] == editor) {
                return i;
            }
        }
        return -1;
    }


    public boolean isDownloadingRecognizer(String recognizerName, MMAuthor author) {
        return MMInteractive.getInstance().isDownloadingRecognizer(recognizerName, author);
    }


    public boolean isRecognizerDownloaded(String recognizerName, MMAuthor author) {
        return MMInteractive.getInstance().isRecognizerDownloaded(recognizerName, author);
    }

    public boolean isRecording() {
        return MMInteractive.getInstance().isRecording();
    }


    /**
     * List the Enabled Fields
     *
     * @return array of strings
     */
    String[] listAllEnabledFields() {
        return MMInteractive.getInstance().listAllEnabledFields();
    }

    /**
     * List all of the Disabled/Enabled Fields
     *
     * @return array of strings
     */
    String[] listAllFields() {
        return MMInteractive.getInstance().listAllFields();
    }

    @Override public void localRecognizerAvailable() {
        if (delegate != null) {delegate.localRecognizerAvailable();}
    }

    @Override public void lostRecognizerConnection() {
        if (delegate != null) {delegate.lostRecognizerConnection();}
    }

    @Override public void networkDown() {
        if (delegate != null) {delegate.networkDown();}
    }

    @Override public void networkRestored() {
        if (delegate != null) {delegate.networkRestored();}
    }

    public void newDocument(String documentText) {
        MMInteractive.getInstance().newDocument(documentText);
    }

    @Override public void newSessionId(String sessionId) {
        if (delegate != null) {delegate.newSessionId(sessionId);}
    }

    /**
     * Moves focus to the next enabled editor in array order. For example, with three editors and
     * focus at index 1, index 2 gets focus. At index 2 nothing happens, so there is no wraparound.
     */
    void nextField() {
        MMEditorAccess currentEditor = getCurrentEditor();
        int ceIndex = (currentEditor != null) ? indexOfEditor(currentEditor) : -1;

        if ((currentEditor != null)
                && (mEnabledEditors.length != 0)
                && (ceIndex != -1)) {
            if (ceIndex == mEnabledEditors.length - 1) {
                // Already at the end of the list
                return;
            }

            currentEditor = mEnabledEditors[ceIndex + 1];

            // mDiscoveredEditor is not set here. It changes on the next discovery that sees the
            // new focus.
            currentEditor.requestFocus();
            MMInteractive.getInstance().updateEditingCommands();
        }
    }

    public void prepareForAuthor(MMAuthor author, String domain, boolean addLocalEditingCommands) {
        MMInteractive.getInstance().prepareSessionForAuthor(author, domain, addLocalEditingCommands);
    }

    /**
     * Mirror of nextField: with focus at index 2, index 1 gets focus, and index 0 stays put.
     */
    void previousField() {
        MMEditorAccess currentEditor = getCurrentEditor();
        int ceIndex = (currentEditor != null) ? indexOfEditor(currentEditor) : -1;

        if ((currentEditor != null)
                && (mEnabledEditors.length != 0)
                && (ceIndex != -1)) {
            if (ceIndex == 0) {
                // Already at the start of the list
                return;
            }

            currentEditor = mEnabledEditors[ceIndex - 1];

            currentEditor.requestFocus();
            MMInteractive.getInstance().updateEditingCommands();
        }
    }

    @Override public void recognizerActive() {
        if (delegate != null) {delegate.recognizerActive();}
    }

    @Override public void recognizerDone() {
        if (delegate != null) {delegate.recognizerDone();}
    }

    @Override public void recognizerDownloaded() {
        if (delegate != null) {delegate.recognizerDownloaded();}
    }

    @Override public void recognizerReady() {
        if (delegate != null) {delegate.recognizerReady();}
    }

    public void reconnect() {
        MMInteractive.getInstance().reconnect();
    }

    @Override public void recordingStarted() {
        if (delegate != null) {delegate.recordingStarted();}
    }

    @Override public void recordingStopped() {
        if (delegate != null) {delegate.recordingStopped();}
    }

    @Override public void remoteFailingOver() {
        if (delegate != null) {delegate.remoteFailingOver();}
    }

    @Override public void remoteSessionCanceled() {
        if (delegate != null) {delegate.remoteSessionCanceled();}
    }


    public void removeGrammar(String grammarName) {
        MMInteractive.getInstance().removeGrammar(grammarName);
    }

    public void saveAudioFile(String path) throws MMException {
        MMInteractive.getInstance().saveAudioFile(path);
    }

    @Override public void selectDictationField(String fieldName) {
        if (delegate != null) {delegate.selectDictationField(fieldName);}
    }

    public void setCompleteTimeout(int completeTimeout) {
        MMInteractive.getInstance().completeTimeout = completeTimeout;
    }

    public void setEagerResultFinalizationEnabled(boolean enabled) {
        MMInteractive.getInstance().setEagerResultFinalizationEnabled(enabled);
    }

    public void setEditor(MMEditorAccess editor) {
        // A null editor clears all enabled editors instead of storing an array that holds null.
        if (editor == null) {
            setEditors(null);
            return;
        }

        setEditors(new MMEditorAccess[] { editor });
    }

    /**
     *
     * @param editors   List of editors that you wish to enable Speech/Editing with.
     *                  Field commands are processed only when at most one editor is enabled.
     */
    public void setEditors(MMEditorAccess[] editors) {
        mDiscoveredEditor = null;

        // An empty array is stored as null, which keeps mEnabledEditors either null or non-empty.
        if (editors == null || editors.length == 0) {
            mEnabledEditors = null;
        }
        else {
            mEnabledEditors = editors;
        }

        // For example, two editors give false and one or none give true, so spoken field switching
        // is left to focus-based discovery when there are several.
        MMInteractive.getInstance().mProcessFieldCommands = mEnabledEditors == null || mEnabledEditors.length <= 1;

        updateForCurrentEditingView();
        addAudioTagForCurrentTextBox();
    }

    public void setIncompleteTimeout(int incompleteTimeout) {
        MMInteractive.getInstance().incompleteTimeout = incompleteTimeout;
    }

    public void setSaveAudioFromGrammars(boolean saveAudio) {
        MMInteractive.getInstance().saveAudioFromGrammars = saveAudio;
    }


    /**
     * Sets whether only complete dictation is sent.
     *
     * @param sendOnly true to send only complete dictation
     */
    public void setSendOnlyCompleteDicatation(boolean sendOnly) {
        MMInteractive.getInstance().sendOnlyCompleteDicatation = sendOnly;
    }


    /**
     * Set the vad timeout
     *
     * @param vadTimeoutToSet the new vad timeout
     */
    public void setVadTimeout(int vadTimeoutToSet) {
        MMInteractive.getInstance().vadTimeout = vadTimeoutToSet;
    }


    public void startRecording() throws MMException {
        MMInteractive.getInstance().startRecording();
    }

    public void stopRecording() throws MMException {
        MMInteractive.getInstance().stopRecording();
    }

    /**
     * Deliberately ignored and not relayed to the delegate, like connectingToRecognizer and
     * disconnectingFromRecognizer.
     */
    @Override public void stopRecordingRequest() {

    }

    /**
     * Points the engine's editing commands at the current editor. The delegate is assigned even
     * when it is null, so commands stop targeting an editor that is no longer picked.
     */
    private void updateForCurrentEditingView() {
        MMEditorAccess currentEditorView = getCurrentEditor();

        if (mEditingCommandsEnabled && currentEditorView != null) {
            MMInteractive.getInstance().enableEditingCommandsWithContextProvider(currentEditorView);
        }

        MMInteractive.getInstance().editingCommandsDelegate = currentEditorView;
    }

    public void prepareForAuthor(MMAuthor author, String domain, MMRecognizerConnectionType connectionType) {
        MMInteractive.getInstance().prepareSessionForAuthor(author, domain, connectionType);
    }

    public void saveAudioFile(String path, String key, String iv) throws MMException {
        MMInteractive.getInstance().saveAudioFile(path, key, iv);
    }




    /**
     * The engine is configured and this object is installed as its delegate before setEditor runs,
     * so the first snapshot is registered with an already configured engine.
     */
    public void configure(MMEditorAccess editor, MMServerConnection connection) {
        MMInteractive.getInstance().configure(connection);
        MMInteractive.getInstance().delegate = this;
        setEditor(editor);
    }
}
