/*
 * A single shared instance drives one native recognizer. Call configure first, then
 * prepareSessionForAuthor, then connect, which builds the recognizer and adds every field.
 * startRecording connects on demand and opens a session when none is running. Finalized results
 * come back through resultFinalized and are routed by field name to the editing dispatcher, the
 * toolbar, or the delegate. State changes are mapped to named no-argument events that
 * notifyDelegate invokes by reflection. Grammars, the toolbar and the dictation switch are
 * remembered on this object, so a reconnect restores them on the new recognizer.
 */
package com.talmezo.mobile;

import com.talmezo.cds.cdslib.ServerConnection;
import com.talmezo.cds.cloud.CloudFactory;
import com.talmezo.cds.interactive.AsyncResult;
import com.talmezo.cds.interactive.CloudRecognizerConfiguration;
import com.talmezo.cds.interactive.IAsyncRecognizer;
import com.talmezo.cds.interactive.IRecognizerListener;
import com.talmezo.cds.interactive.RecognizerModeProvider;
import com.talmezo.cds.interactive.StorageManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Dictionary;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The interactive speech engine behind MMSpeechEdit and MMSpeechEditCustom: one recognizer of the
 * native client library per connection, its fields (dictation, editing commands, toolbar commands
 * and the app's grammars), recording, and the routing of its results and state changes to the
 * delegate, the toolbar and the editing-command delegate.
 */
public class MMInteractive implements IRecognizerListener, MMReachabilityDelegate, MMAudioDeviceDelegate {

    /**
     * These field names double as routing keys: resultFinalized compares each result's field
     * against them. The dictation name is also passed as its own grammar argument.
     */
    static final String DICTATION_FIELD = "com.talmezo.mobile.SDK.dictation";
    static final String EDITING_COMMANDS_FIELD = "com.talmezo.mobile.SDK.editingCommands";
    /**
     * Task number passed to CloudFactory.constructCloudRecognizer.
     */
    private static final int TASK_DICTATION = 0;

    /**
     * Created on the first getInstance call and kept for the life of the process.
     */
    private static MMInteractive instance;

    /**
     * Receives dictation and interactive results, new session ids and the named events of
     * notifyDelegate. It may be null; calls in this class skip it then.
     */
    public MMInteractiveProtocol delegate;
    public MMEditingCommandsDelegate editingCommandsDelegate;
    public MMEditorAccess predictionTextContextProvider;
    /**
     * When this is the same object as delegate, notifyDelegate and the editing dispatcher pass it
     * as null, so it hears each event only once.
     */
    public MMToolbar mCurrentToolbar;
    public boolean mProcessFieldCommands;
    /**
     * Upper-cases dictation text before delivery; grammar and command results are not changed.
     */
    public boolean mCapsLock;
    public boolean isLocalRecognizer;
    /**
     * When set, dictation results whose phrase is not complete are dropped without reaching the
     * delegate.
     */
    public boolean sendOnlyCompleteDicatation;
    /**
     * Sets audio storage on the recognizer at connect; sendFeedback also turns storage on when it
     * asks for audio.
     */
    public boolean saveAudioFromGrammars;
    public String mDownloadDomain;
    /**
     * The three timeouts are pushed to the recognizer as int properties at each startRecording, so
     * a change takes effect at the next start; each defaults to 0.
     */
    public int vadTimeout;
    public int completeTimeout;
    public int incompleteTimeout;

    private MMServerConnection connection;
    private MMAuthor author;
    private String domain;
    private boolean addLocalEditingCommands;
    private int cloudCallTimeout;
    /**
     * Null while not connected: connect creates it and terminateConnection disposes and clears it.
     * Most methods do nothing, or return an empty value, while it is null.
     */
    private IAsyncRecognizer recognizer;
    private boolean recording;
    /**
     * Remembered so that connect adds the dictation field in the last chosen state.
     */
    private boolean dictationEnabled = true;
    private boolean eagerResultFinalization;
    /**
     * Name to grammar text, in insertion order, so connect re-adds grammars in the order they were
     * first added. Adding an existing name replaces the text but keeps its place.
     */
    private final Map<String, String> grammars = new LinkedHashMap<>();
    private final Map<String, MMHelp> grammarHelp = new HashMap<>();
    /**
     * Only the last tag is applied to results. clearAudioTags empties this list but does not touch
     * markers already sent to the recognizer.
     */
    private final List<MMAudioTag> audioTags = new ArrayList<>();
    /**
     * Grows by one entry per session opened by newSession; getAudioMetaData hands out this list
     * itself.
     */
    private final List<MMAudioMetaData> audioMetaData = new ArrayList<>();
    /**
     * Recognizer name to download task id; entries are removed only by
     * cancelAllRecognizerDownloads.
     */
    private final Map<String, String> downloadTasks = new HashMap<>();
    /**
     * Created on first use by modeProvider().
     */
    private RecognizerModeProvider modeProvider;
    /**
     * Registered on the first connect and left registered by terminateConnection.
     */
    private MMReachability reachability;

    /**
     * Synchronized so that concurrent first calls still get one instance.
     */
    public static synchronized MMInteractive getInstance() {
        if (instance == null) {
            instance = new MMInteractive();
        }
        return instance;
    }

    /**
     * Folder of the native file store (recognizers, caches) under the app's data folder.
     */
    public static String getStoragManagerLocation() {
        // Needs MMMobile.context to be set; the path is the app's data folder followed by
        // "/StorageManager".
        return MMMobile.context.getApplicationInfo().dataDir + "/StorageManager";
    }

    /**
     * Fits dictated text between the text left and right of the caret: capitalized at the start
     * of a sentence, a space before it unless the left text ends in a space or it starts with
     * punctuation, and a space after it when a word follows.
     */
    public static String formatString(String text, String left, String right) {
        // Null or empty text is returned unchanged, since the steps below read its first
        // character.
        if (text == null || text.isEmpty()) return text;
        String result = text;
        // Trailing whitespace is stripped only for the sentence test, so left "Done.  " counts as
        // ending in '.'.
        String trimmedLeft = left == null ? "" : left.replaceAll("\\s+$", "");
        if (trimmedLeft.isEmpty() || ".!?".indexOf(trimmedLeft.charAt(trimmedLeft.length() - 1)) >= 0) {
            result = Character.toUpperCase(result.charAt(0)) + result.substring(1);
        }
        // Tests the possibly capitalized first character, so ", and" after "the" gets no space and
        // stays ", and".
        boolean startsWithPunctuation = ".,;:!?)".indexOf(result.charAt(0)) >= 0;
        // Trace: text "hello", left "Done. ", right "world" gives "Hello" (left ends a sentence),
        // then no leading space (left ends in whitespace), then "Hello " (right starts with a
        // letter). Null or empty left never gets a leading space.
        if (left != null && !left.isEmpty() && !Character.isWhitespace(left.charAt(left.length() - 1)) && !startsWithPunctuation) {
            result = " " + result;
        }
        if (right != null && !right.isEmpty() && Character.isLetterOrDigit(right.charAt(0))) {
            result = result + " ";
        }
        return result;
    }

    /**
     * Must come before connect and before any download call, since both read fields of the
     * connection without a null check.
     */
    public void configure(MMServerConnection connection) {
        this.connection = connection;
    }

    public MMServerConnection getServerConnection() {
        return connection;
    }

    public MMAuthor getAuthor() {
        return author;
    }

    public String getDomain() {
        return domain;
    }

    public void setCloudCallTimeout(int milliseconds) {
        cloudCallTimeout = milliseconds;
    }

    /**
     * Only stores the values; a live recognizer keeps its old settings until reconnect.
     */
    public void prepareSessionForAuthor(MMAuthor author, String domain, boolean addLocalEditingCommands) {
        this.author = author;
        this.domain = domain;
        this.addLocalEditingCommands = addLocalEditingCommands;
    }

    public void prepareSessionForAuthor(MMAuthor author, String domain, MMRecognizerConnectionType connectionType) {
        // Passes the current addLocalEditingCommands value, so this overload keeps the earlier
        // choice and changes only local versus cloud.
        prepareSessionForAuthor(author, domain, addLocalEditingCommands);
        // In local mode connect passes a StorageManager to the configuration; in cloud mode it
        // passes null.
        isLocalRecognizer = connectionType == MMRecognizerConnectionType.mmRecognizerLocal;
    }

    /**
     * Builds the recognizer for the prepared author and domain and adds the fields: dictation,
     * editing commands when asked for, the toolbar's commands and the app's grammars.
     */
    public synchronized void connect() {
        // A live recognizer is kept as is, so changed author, domain or mode settings need
        // reconnect.
        if (recognizer != null) return;
        notifyDelegate("connectingToRecognizer");
        CloudRecognizerConfiguration configuration = CloudFactory.constructCloudRecognizerConfiguration(
                connection.serverConnection, null, domain, isLocalRecognizer ? storageManager() : null);
        // Zero or a negative value leaves the library's default timeout.
        if (cloudCallTimeout > 0) configuration.setCloudCallTimeout(cloudCallTimeout);
        recognizer = CloudFactory.constructCloudRecognizer(TASK_DICTATION, configuration);
        recognizer.addRecognizerListener(this);
        recognizer.setEagerResultFinalizationEnabled(eagerResultFinalization);
        recognizer.setAudioStorageEnabled(saveAudioFromGrammars);
        recognizer.addDictationField(DICTATION_FIELD, dictationEnabled, DICTATION_FIELD, recognizer.getRecognizerChannel());
        // Runs after recognizer is set, so enableEditingCommands adds the field instead of
        // returning early.
        if (addLocalEditingCommands) enableEditingCommands(true);
        if (mCurrentToolbar != null) {
            // A toolbar connected before this call gets its grammar field now.
            recognizer.addGrammarField(MMToolbar.grammarName, true, MMToolbar.toolbarGrammar, 1f);
        }
        for (Map.Entry<String, String> grammar : grammars.entrySet()) {
            recognizer.addGrammarField(grammar.getKey(), true, grammar.getValue(), 1f);
        }
        // One commit covers every field added above.
        recognizer.commitChanges();
        // Takes over the route monitor's single delegate, so the last connect wins.
        AudioRouteMonitor.getInstance().delegate = this;
        // Registers reachability only on the first connect; later connects reuse it.
        if (reachability == null) {
            reachability = new MMReachability();
            reachability.delegate = this;
            reachability.register(MMMobile.context);
        }
        notifyDelegate("recognizerReady");
    }

    public boolean isConnected() {
        // The connection state is a bit set; only the CONNECTED bit is tested.
        return recognizer != null
                && (recognizer.getConnectionState() & IAsyncRecognizer.ConnectionState.CONNECTED.intValue()) != 0;
    }

    public synchronized void terminateConnection() {
        if (recognizer == null) return;
        notifyDelegate("disconnectingFromRecognizer");
        // Stops recording before teardown so the recording flag is cleared and recordingStopped is
        // sent. The lock is reentrant, so calling the synchronized stopRecording here is allowed.
        if (recording) stopRecording();
        recognizer.removeRecognizerListener(this);
        recognizer.endSession();
        recognizer.dispose();
        recognizer = null;
    }

    /**
     * Rebuilds with the current settings; remembered grammars, the toolbar and the dictation state
     * are restored by connect.
     */
    public void reconnect() {
        terminateConnection();
        connect();
    }

    /**
     * The toolbar is kept even while not connected, so a later connect adds its grammar.
     */
    public void connectToolbar(MMToolbar toolbar) {
        mCurrentToolbar = toolbar;
        if (recognizer != null) {
            recognizer.addGrammarField(MMToolbar.grammarName, true, MMToolbar.toolbarGrammar, 1f);
            recognizer.commitChanges();
        }
    }

    public synchronized void startRecording() {
        // Connects on demand, which needs configure to have been called.
        if (recognizer == null) connect();
        recognizer.setIntProperty("VadTimeout", vadTimeout);
        recognizer.setIntProperty("CompleteTimeout", completeTimeout);
        recognizer.setIntProperty("IncompleteTimeout", incompleteTimeout);
        // Opens a session when none is running, so the first start after connect gets a session
        // id.
        if (recognizer.getCurrentSessionId() == null) newSession();
        // If resuming a paused recording reports false, recognition is continued instead.
        if (!recognizer.resumeRecording()) recognizer.continueRecognition();
        recording = true;
        notifyDelegate("recordingStarted");
    }

    public synchronized void stopRecording() {
        // Does nothing when not connected or not recording, so repeated calls send one
        // recordingStopped only.
        if (recognizer == null || !recording) return;
        recognizer.pauseRecording();
        recording = false;
        notifyDelegate("recordingStopped");
    }

    public boolean isRecording() {
        return recording;
    }

    public void enableDictation(boolean enabled) {
        dictationEnabled = enabled;
        if (recognizer != null) recognizer.setEnabled(DICTATION_FIELD, enabled);
    }

    /**
     * grammarPath may be a file path or grammar text itself (see readGrammar). A null help keeps
     * any help stored earlier under the same name.
     */
    public void addGrammarWithName(String name, String grammarPath, MMHelp help) {
        String grammar = readGrammar(grammarPath);
        grammars.put(name, grammar);
        if (help != null) grammarHelp.put(name, help);
        if (recognizer != null) {
            recognizer.addGrammarField(name, true, grammar, 1f);
            recognizer.commitChanges();
        }
    }

    public void removeGrammar(String name) {
        grammars.remove(name);
        grammarHelp.remove(name);
        if (recognizer != null) {
            recognizer.removeField(name);
            recognizer.commitChanges();
        }
    }

    /**
     * Acts only on a live recognizer and is not remembered; connect re-adds every grammar enabled.
     */
    public void enableField(String name) {
        if (recognizer != null) recognizer.setEnabled(name, true);
    }

    public void disableField(String name) {
        if (recognizer != null) recognizer.setEnabled(name, false);
    }

    /**
     * listFields(false) lists every field, listFields(true) only the enabled ones; both return an
     * empty array when not connected.
     */
    public String[] listAllFields() {
        return recognizer == null ? new String[0] : recognizer.listFields(false);
    }

    public String[] listAllEnabledFields() {
        return recognizer == null ? new String[0] : recognizer.listFields(true);
    }

    /**
     * The editing commands follow the given editor: their grammar is embedded with the editor's
     * text, so that commands can name text in it.
     */
    public void enableEditingCommandsWithContextProvider(MMEditorAccess editor) {
        // The same editor becomes both the text source of the command grammar and the target of
        // its commands.
        predictionTextContextProvider = editor;
        editingCommandsDelegate = editor;
        enableEditingCommands(true);
    }

    public void disableEditingCommands() {
        enableEditingCommands(false);
    }

    public void updateEditingCommands() {
        // Rebuilds the field only if it is enabled, so the embedded grammar picks up the editor's
        // current text.
        if (recognizer != null && recognizer.isEnabled(EDITING_COMMANDS_FIELD, false)) enableEditingCommands(true);
    }

    private void enableEditingCommands(boolean enabled) {
        if (recognizer == null) return;
        // The field is removed before being added again because its embedded text changes;
        // disabling simply leaves it removed.
        recognizer.removeField(EDITING_COMMANDS_FIELD);
        if (enabled) {
            // With no editor the grammar is embedded with empty text.
            String context = predictionTextContextProvider == null ? "" : predictionTextContextProvider.getEditorText();
            recognizer.addEmbeddedGrammarField(EDITING_COMMANDS_FIELD, true, context, 1f);
        }
        recognizer.commitChanges();
    }

    public void setEagerResultFinalizationEnabled(boolean enabled) {
        eagerResultFinalization = enabled;
        if (recognizer != null) recognizer.setEagerResultFinalizationEnabled(enabled);
    }

    public boolean getEagerResultFinalizationEnabled() {
        return eagerResultFinalization;
    }

    /**
     * Results recognized from now on carry this tag (see MMResultObject.audioTagName).
     */
    public void addAudioTag(String tagName, String userData) {
        audioTags.add(new MMAudioTag(tagName, userData));
        if (recognizer != null) recognizer.addAudioMarker(tagName);
    }

    public void clearAudioTags() {
        audioTags.clear();
    }

    public float getAudioLevel() {
        // Returns 0 when not connected.
        return recognizer == null ? 0f : recognizer.getAudioEventSource().getInputLevel();
    }

    public String getSessionId() {
        return recognizer == null ? null : recognizer.getCurrentSessionId();
    }

    public String getAudioChannelIdentifier() {
        return recognizer == null ? null : recognizer.getRecognizerChannel();
    }

    public List<MMAudioMetaData> getAudioMetaData() {
        return audioMetaData;
    }

    public String getCurrentAudioRoute() {
        return AudioRouteMonitor.getInstance().getRoute();
    }

    /**
     * Ends the current session, logging the final text of the document against its results.
     */
    public void finalizeDocument(String documentText) {
        if (recognizer == null) return;
        // Logs the document text against an empty result array before ending the session.
        recognizer.logFinalCorrectedText(recognizer.getCurrentSessionId(), documentText, new AsyncResult[0]);
        recognizer.endSession();
    }

    public void newDocument(String documentText) {
        // Starts a fresh session only on a live recognizer; otherwise nothing happens.
        if (recognizer != null) newSession();
    }

    /**
     * Needs a live recognizer; each caller checks this or connects first.
     */
    private void newSession() {
        String sessionId = recognizer.generateNewSessionId();
        recognizer.startSession(sessionId, author == null ? null : author.authorOid());
        MMAudioMetaData metaData = new MMAudioMetaData();
        metaData.sessionId = sessionId;
        metaData.audioChannel = recognizer.getRecognizerChannel();
        // The session id and audio channel are recorded before the delegate hears the new id.
        audioMetaData.add(metaData);
        if (delegate != null) delegate.newSessionId(sessionId);
    }

    /**
     * Annotates the current audio with the user's feedback, which goes to the server with the
     * session log.
     */
    public void sendFeedback(String feedback, boolean includeAudio) {
        if (recognizer == null) return;
        // Storage stays in this state afterwards, until the next sendFeedback or connect sets it
        // again.
        recognizer.setAudioStorageEnabled(includeAudio || saveAudioFromGrammars);
        recognizer.addResultAnnotationLog(recognizer.getCurrentAudioId(), "feedback", feedback);
    }

    public void saveAudioFile(String path) throws MMException {
        saveAudioFile(path, null, null);
    }

    /**
     * Asks the recognizer to write the audio it stored for the current session to path, as a WAV
     * file encrypted with key and iv (as the app encrypts its audio files) when they are given.
     */
    public void saveAudioFile(String path, String key, String iv) throws MMException {
        if (recognizer == null) throw new MMException("not connected to a recognizer");
        // Key and IV are set before the path, with an empty string when none is given.
        recognizer.setProperty("SaveAudioFileKey", key == null ? "" : key);
        recognizer.setProperty("SaveAudioFileIV", iv == null ? "" : iv);
        recognizer.setProperty("SaveAudioFile", path);
    }

    public MMHelp helpForActiveFields() {
        MMHelp help = new MMHelp();
        for (Map.Entry<String, MMHelp> entry : grammarHelp.entrySet()) {
            // When not connected, help for every grammar is included; otherwise only enabled
            // fields count. Entries follow HashMap order, which is unspecified.
            if (recognizer == null || recognizer.isEnabled(entry.getKey(), false)) {
                for (int i = 0; i < entry.getValue().count(); i++) help.addEntry(entry.getValue().entryAt(i));
            }
        }
        return help;
    }

    /**
     * The author's replacement rules: what to say, and what it writes.
     */
    public MMHelp helpForAbbreviations() {
        MMHelp help = new MMHelp();
        if (author == null) return help;
        Dictionary<String, String> rules = author.listReplacementRules();
        // Entries follow the Dictionary's key enumeration order.
        for (Enumeration<String> spoken = rules.keys(); spoken.hasMoreElements(); ) {
            String phrase = spoken.nextElement();
            help.addEntry(new MMHelpEntry(phrase, rules.get(phrase)));
        }
        return help;
    }

    public void downloadRecognizer(String recognizerName, MMAuthor author) {
        // Records the last requested recognizer; a second download of the same name replaces its
        // task id.
        mDownloadDomain = recognizerName;
        notifyDelegate("downloadingRecognizer");
        downloadTasks.put(recognizerName, modeProvider().downloadRecognizer(recognizerName, connection.login, connection.password));
    }

    public boolean isRecognizerDownloaded(String recognizerName, MMAuthor author) {
        return RecognizerModeProvider.isRecognizerAvailable(storageManager(), recognizerName, connection.login, connection.password);
    }

    public boolean isDownloadingRecognizer(String recognizerName, MMAuthor author) {
        return RecognizerModeProvider.getPendingRecognizerDownloadTaskId(recognizerName, connection.login, connection.password, storageManager()) != null;
    }

    public float getRecognizerDownloadProgress(String recognizerName, MMAuthor author) {
        String task = downloadTasks.get(recognizerName);
        if (task == null) task = RecognizerModeProvider.getPendingRecognizerDownloadTaskId(recognizerName, connection.login, connection.password, storageManager());
        // Uses the tracked or pending task's progress. Without a task it returns 1 when the
        // recognizer is stored and 0 otherwise.
        return task == null ? (isRecognizerDownloaded(recognizerName, author) ? 1f : 0f) : modeProvider().getDownloadProgress(task);
    }

    public void cancelAllRecognizerDownloads(MMAuthor author, boolean notify) {
        cancelAllRecognizerDownloads(author, null, notify);
    }

    /**
     * Cancels every download but the one of keepRecognizer (none when null).
     */
    public void cancelAllRecognizerDownloads(MMAuthor author, String keepRecognizer, boolean notify) {
        // Iterates over a copy because entries are removed inside the loop, which would break
        // iteration of the map itself. A null keepRecognizer equals no key, so every download is
        // cancelled.
        for (Map.Entry<String, String> task : new HashMap<>(downloadTasks).entrySet()) {
            if (task.getKey().equals(keepRecognizer)) continue;
            modeProvider().cancelDownload(task.getValue());
            downloadTasks.remove(task.getKey());
            if (notify && delegate != null) delegate.canceledDownloadFor(task.getKey());
        }
    }

    private StorageManager storageManager() {
        return new StorageManager(getStoragManagerLocation());
    }

    private RecognizerModeProvider modeProvider() {
        if (modeProvider == null) {
            // Any other connection type gives the provider a null server.
            ServerConnection server = connection.serverConnection instanceof ServerConnection ? (ServerConnection) connection.serverConnection : null;
            modeProvider = new RecognizerModeProvider(storageManager(), server, null);
        }
        return modeProvider;
    }

    private String readGrammar(String grammarPath) {
        File file = new File(grammarPath);
        // A path that is not a file is taken as grammar text. An unreadable file is logged and
        // yields an empty grammar.
        if (!file.isFile()) return grammarPath;
        try {
            return new String(java.nio.file.Files.readAllBytes(file.toPath()), "UTF-8");
        } catch (java.io.IOException e) {
            MMMobile.logMessage("grammar " + grammarPath + " unreadable: " + e.getMessage());
            return "";
        }
    }

    /**
     * Calls the named no-argument event on the delegate and, when it is another object, the
     * toolbar.
     */
    private void notifyDelegate(String event) {
        // Null when the toolbar is the delegate, so it gets each event once.
        MMInteractiveProtocol toolbar = mCurrentToolbar == delegate ? null : mCurrentToolbar;
        for (MMInteractiveProtocol target : new MMInteractiveProtocol[]{delegate, toolbar}) {
            if (target == null) continue;
            try {
                // The event name must match a public no-argument method of MMInteractiveProtocol.
                // A wrong name or a handler that throws is logged rather than propagated, and the
                // other target is still called.
                MMInteractiveProtocol.class.getMethod(event).invoke(target);
            } catch (ReflectiveOperationException e) {
                MMMobile.logMessage(event + " failed: " + e);
            }
        }
    }

    @Override
    public void resultFinalized(IAsyncRecognizer source, AsyncResult result) {
        MMResultObject resultObject = new MMResultObject();
        resultObject.addResult(result);
        if (!audioTags.isEmpty()) {
            // Only the most recent tag is attached, e.g. with tags "a" then "b", every later
            // result gets "b".
            MMAudioTag tag = audioTags.get(audioTags.size() - 1);
            resultObject.audioTagName = tag.mTagName;
            resultObject.audioTagUserData = tag.mUserData;
        }
        String field = resultObject.getField();
        String authorOid = author == null ? null : author.authorOid();
        // Routes by field: editing commands go to the dispatcher, the toolbar grammar to the
        // toolbar, dictation to dictationResult, and any app grammar to interactiveResult with the
        // author's oid.
        if (EDITING_COMMANDS_FIELD.equals(field)) {
            EditingCommandDispatcher.dispatchGrammarResult(resultObject, editingCommandsDelegate, delegate,
                    mCurrentToolbar == delegate ? null : mCurrentToolbar);
        } else if (MMToolbar.grammarName.equals(field)) {
            if (mCurrentToolbar != null) mCurrentToolbar.processToolbarGrammarResult(resultObject);
        } else if (DICTATION_FIELD.equals(field)) {
            if (sendOnlyCompleteDicatation && !resultObject.isPhraseComplete()) return;
            String text = mCapsLock ? resultObject.getText().toUpperCase() : resultObject.getText();
            if (delegate != null) delegate.dictationResult(text, resultObject.audioTagName, resultObject.audioTagUserData);
        } else if (delegate != null) {
            delegate.interactiveResult(resultObject, resultObject.getDetail(), authorOid);
        }
    }

    @Override
    public void recognizerStateChanged(IAsyncRecognizer source, int oldState, int newState) {
        // PROCESSING is tested before IDLE, so if both bits are set only recognizerActive fires;
        // other states send nothing.
        if ((newState & IAsyncRecognizer.RecognizerState.PROCESSING.intValue()) != 0) {
            notifyDelegate("recognizerActive");
        } else if ((newState & IAsyncRecognizer.RecognizerState.IDLE.intValue()) != 0) {
            notifyDelegate("recognizerDone");
        }
    }

    @Override
    public void connectionStateChanged(IAsyncRecognizer source) {
        int state = source.getConnectionState();
        // The first matching bit wins in this order. LOCAL_CONNECTED is reported only in local
        // mode.
        if ((state & IAsyncRecognizer.ConnectionState.REMOTE_FAILING_OVER.intValue()) != 0) {
            notifyDelegate("remoteFailingOver");
        } else if ((state & IAsyncRecognizer.ConnectionState.REMOTE_SESSION_CANCELLED.intValue()) != 0) {
            notifyDelegate("remoteSessionCanceled");
        } else if ((state & IAsyncRecognizer.ConnectionState.DISCONNECTED.intValue()) != 0) {
            notifyDelegate("lostRecognizerConnection");
        } else if ((state & IAsyncRecognizer.ConnectionState.LOCAL_CONNECTED.intValue()) != 0 && isLocalRecognizer) {
            notifyDelegate("localRecognizerAvailable");
        }
    }

    @Override
    public void configurationError(IAsyncRecognizer source, String option) {
        MMMobile.logMessage("recognizer configuration error: " + option);
        // The option is only logged; the delegate gets failedToLoadRecognizer without it.
        notifyDelegate("failedToLoadRecognizer");
    }

    @Override
    public void networkRestored() {
        notifyDelegate("networkRestored");
    }

    @Override
    public void networkLost() {
        notifyDelegate("networkDown");
    }

    @Override
    public void routeChanged(String route) {
        // Forwarded only to the delegate, not to the toolbar.
        if (delegate != null) delegate.audioRouteChangedTo(route);
    }
}
