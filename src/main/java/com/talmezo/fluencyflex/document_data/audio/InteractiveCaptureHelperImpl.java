/*
 * Connects the app's dictation screen to the MMSpeechEditCustom speech SDK singleton. The class
 * serves both as the app-facing capture helper and as the SDK's callback protocol. initialSetup
 * runs setup on an IO thread, which builds a server connection, resolves the author and domain,
 * and registers this object with the SDK; prepareConnection then picks a local or remote
 * recognizer, loads a JSGF grammar and connects. SDK callbacks are turned into events on static
 * relays that the screen subscribes to. Connection, author and domain are static and shared, and
 * the session-related steps lock on the class object. Dictation, recording and conclusion calls
 * return deferred observables that do nothing until subscribed.
 */
package com.talmezo.fluencyflex.document_data.audio;

import android.app.Activity;
import android.os.Build;
import android.text.TextUtils;
import android.widget.Toast;

import com.jakewharton.rxrelay.PublishRelay;

import com.talmezo.fluencyflex.DependencyInjectionDelegate;
import com.talmezo.fluencyflex.beans.Document;
import com.talmezo.fluencyflex.beans.User;
import com.talmezo.fluencyflex.beans.UserSetting;
import com.talmezo.fluencyflex.data_access.Connections;
import com.talmezo.fluencyflex.document_data.audio.internal.InternalAudioFileHelper;
import com.talmezo.fluencyflex.document_data.internal.InternalDependencyInjectionDelegate;
import com.talmezo.fluencyflex.gui.document.FESRDictationActivity;
import com.talmezo.mobile.MMAuthor;
import com.talmezo.mobile.MMEditingCommand;
import com.talmezo.mobile.MMException;
import com.talmezo.mobile.MMInteractive;
import com.talmezo.mobile.MMMobile;
import com.talmezo.mobile.MMResultObject;
import com.talmezo.mobile.MMServerConnection;
import com.talmezo.mobile.MMSpeechEditCustom;
import com.talmezo.mobile.MMSpeechEditProtocol;

import rx.functions.Action1;
import rx.functions.Func0;
import rx.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.io.Charsets;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.tuple.Pair;
import org.apache.commons.lang3.tuple.Triple;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class InteractiveCaptureHelperImpl implements InteractiveCaptureHelper, MMSpeechEditProtocol {
    private static final Logger logger = LoggerFactory.getLogger(InteractiveCaptureHelperImpl.class.getSimpleName());
    /**
     * These relays are static, so every instance feeds the same streams. A relay passes on only
     * events pushed after a subscriber attaches, so a session-ready signal sent before the screen
     * subscribes is not seen.
     */
    private static final PublishRelay<Void> sessionReadySubject = PublishRelay.create();
    private static final PublishRelay<Pair<String, String>> dictationResultSubject = PublishRelay.create();
    private static final PublishRelay<Triple<String, String, Map<String, String>>> interactiveResultSubject = PublishRelay.create();
    private static final PublishRelay<Boolean> recognizerStatusSubject = PublishRelay.create();
    private static final PublishRelay<Boolean> cloudConnectionLossSubject = PublishRelay.create();

    /**
     * setup sets these three statics, and createSessionForDictation refuses to run while any of
     * them is null. In the offline branch only serverConnection is replaced, so author and domain
     * keep whatever an earlier online setup in this process stored.
     */
    private static MMServerConnection serverConnection;
    private static MMAuthor author;
    private static String domain;
    /**
     * Set true by recognizerActive and false only by recognizerReady. recognizerDownloaded reads
     * it to decide whether a switch to the local recognizer must wait.
     */
    private Boolean mRecognizerIsBusy = false;
    /**
     * Set true when prepareConnection falls back to the remote recognizer because none is
     * downloaded. recognizerReady consumes it to start a download, when allowed, and to report
     * remote use.
     */
    private Boolean mNeedsToSwitchRecognizers = false;
    /**
     * Set when a recognizer finishes downloading while the current one is busy; the next
     * recognizerReady performs the deferred switch.
     */
    private Boolean mSwitchRecognizersWhenNoLongerActive = false;
    /**
     * Recomputed on each prepareConnection call from the preference, narrowed by API level and ABI
     * support.
     */
    boolean isLocalRecognitionEnabled = false;
    /**
     * Set only in recognizerReady and returned by getIsLocalRecognizerUsed, so it stays false
     * until the first ready callback.
     */
    boolean usingLocalRecognizerDownloaded = false;
    private Activity delegate;
    /**
     * Set true by recognizerActive and false by remoteSessionCanceled. isConnectedToSpeechServer
     * reports this flag rather than asking the SDK.
     */
    private boolean isSessionActive = false;

    static {
        // Runs once when the class loads, before any instance exists or any setup call.
        CdsSetup.setup();
    }

    @Override
    public void dictationResult(String result, String utteranceId, String audioTag) {
        logger.info("dictationResult was called " + result + ", " + utteranceId + ", " + audioTag);
        // The audio tag is only logged; subscribers receive the recognized text paired with its
        // utterance id.
        dictationResultSubject.call(Pair.of(result, utteranceId));
    }

    @Override
    public void networkDown() {
        logger.info("networkDown was called");
        showMessage("network down");
        // The pushed value is null, so subscribers get only the signal and must not unbox it as a
        // Boolean.
        cloudConnectionLossSubject.call(null);
    }

    @Override
    public void setDelegate(Activity delegate) {
        // The activity is cast to FESRDictationActivity, so any other Activity throws
        // ClassCastException here. The stored delegate also gates showMessage and the
        // network-restored calls.
        this.delegate = delegate;
        MMSpeechEditCustom mmSpeechEditCustom = MMSpeechEditCustom.getInstance();
        FESRDictationActivity d = (FESRDictationActivity) delegate;
        mmSpeechEditCustom.setEditor(d);
        mmSpeechEditCustom.enableEditingCommands(d);

        logger.debug("MMSpeechEditCustom delegate:" + ((FESRDictationActivity)this.delegate).getFESREditor());
    }

    /**
     * Requires author and domain to be set by setup first. Preparation runs only when the SDK has
     * no session id, but connecting and enabling dictation run on every call. SDK and
     * grammar-reading failures are rethrown as RuntimeException.
     */
    private void prepareConnection() {
        logger.info("Will queue request to prepare connection");
        final boolean useLocalRecognition = DependencyInjectionDelegate.getDataAccessComponent().preferenceManager().getUseLocalRecognition();
        isLocalRecognitionEnabled = useLocalRecognition;
        // Local recognition needs three things: the preference, API level 23 or higher, and at
        // least one 64-bit ABI. This block can only turn the flag off.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            isLocalRecognitionEnabled = false;
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            final String[] supported64BitABIs = Build.SUPPORTED_64_BIT_ABIS;
            if (supported64BitABIs.length <= 0) {
                isLocalRecognitionEnabled = false;
            }
        }
        // The same class lock is taken by createSessionForDictation and concludeSession, so
        // preparation, document creation and audio conclusion never interleave. Java monitors are
        // reentrant, so the nested call from createSessionForDictation, which already holds the
        // lock, does not block.
        synchronized (InteractiveCaptureHelperImpl.class) {
            logger.info("Preparing connection");
            final MMSpeechEditCustom mmSpeechEditCustom = MMSpeechEditCustom.getInstance();
            logger.info("Do I have session for author? " + mmSpeechEditCustom.getSessionId());
            logger.info("Author and domain:" + author + "," + domain);
            logger.info("enabling local recognizer:" + isLocalRecognitionEnabled);

            if (TextUtils.isEmpty(mmSpeechEditCustom.getSessionId())) {
                try {
                    if (false) {
                        throw (MMException) null;
                    }
                    // With local recognition off, any pending switch is cleared and the author's
                    // downloads are cancelled before the downloaded check below.
                    if (!isLocalRecognitionEnabled) {
                        mNeedsToSwitchRecognizers = false;
                        logger.info("Cancelling recognizer download");
                        //lets cancel the download so that no recognizer is downloaded
                        MMSpeechEditCustom.getInstance().cancelAllRecognizerDownloads(author);
                    }
                    //check if its downloaded.
                    if (mmSpeechEditCustom.isRecognizerDownloaded(domain, author)) {
                        //Prepare to use a network or just local recognizer
                        mmSpeechEditCustom.prepareForAuthor(author, domain, isLocalRecognitionEnabled);
                        if(!isLocalRecognitionEnabled){
                            //lets cancel the download so that no recognizer is downloaded if preparing to user remote recognizer even if its downloaded .
                            MMSpeechEditCustom.getInstance().cancelAllRecognizerDownloads(author);
                        }
                    } else {
                        // For example, with local recognition enabled but nothing downloaded, the
                        // remote recognizer is prepared here. The first recognizerReady then
                        // starts the download, and recognizerDownloaded switches to local, at once
                        // or after the busy period. With local recognition off, the flag is still
                        // set, but recognizerReady only logs and reports remote use.
                        mNeedsToSwitchRecognizers = true;
                        //use the remote recognizer
                        mmSpeechEditCustom.prepareForAuthor(author, domain, false);
                    }

                    logger.info("Interactive author is " + mmSpeechEditCustom.getAuthor());

                    // The grammar is read from a raw resource as UTF-8 text and registered under a
                    // fixed name, which grammarResult later receives as grammarName.
                    final InputStream is = DependencyInjectionDelegate.getDataAccessComponent().applicationContext().getResources().openRawResource(com.talmezo.fluencyflex.R.raw.interactive_dictation_jsgf);
                    try {
                        logger.info("Adding the JSGF grammar");
                        mmSpeechEditCustom.addGrammarWithName("com.talmezo.flex.interactive_dictation", IOUtils.toString(is, Charsets.UTF_8), null);
                    } catch (IOException ioException) {
                        logger.error("Error while reading the JSGF grammar", ioException);
                        // A read failure aborts preparation, while a failure to close the stream
                        // in the finally block is only logged.
                        throw new RuntimeException("Error while reading the JSGF grammar", ioException);
                    } finally {
                        if (is != null) {
                            try {
                                is.close();
                            } catch (IOException ioException) {
                                logger.error("Error while closing the JSGF raw reader stream", ioException);
                            }
                        }
                    }
                } catch (MMException e) {
                    logger.error("Error preparing interactive session", e);
                    throw new RuntimeException("Error preparing interactive session", e);
                }
            }

            logger.info("Will attempt to connect to interactive");

            // These steps run even when a session already existed. After connecting, the SDK
            // editor is rebound to the current delegate; with no delegate only a debug line is
            // logged.
            try {
                mmSpeechEditCustom.connectToSpeechServer();
                mmSpeechEditCustom.enableDictation(true);
                if (null != delegate) {
                    MMSpeechEditCustom.getInstance().setEditor((FESRDictationActivity) this.delegate);
                    logger.debug("MMSpeechEditCustom:" + ((FESRDictationActivity)this.delegate).getFESREditor());
                } else {
                    logger.debug("MMSpeechEditCustom: delegate is null");
                }
                logger.info("Completed the attempt to connect to interactive");
            } catch (MMException e) {
                logger.error("Error while connecting to interactive", e);
                throw new RuntimeException("Error while connecting to interactive", e);
            }
        }
    }

    /**
     * Does nothing when the SDK already holds a session id. Otherwise it fills in connection,
     * author and domain, installs the connection, registers the helper as SDK delegate and
     * callback, and then calls prepareConnection.
     */
    private static void setup(InteractiveCaptureHelperImpl helper) {
        final MMSpeechEditCustom mmSpeechEditCustom = MMSpeechEditCustom.getInstance();

        logger.info("Do I have session for author? " + mmSpeechEditCustom.getSessionId());
        if (TextUtils.isEmpty(mmSpeechEditCustom.getSessionId())) {
            logger.info("Will attemp to create a new setup");
            String serverUrl = "";
            String userName = "";
            String password = "";
            String credentials = "";
            String authorId = "";

            // The NPDQA1 connection uses fixed values; every other connection reads the server,
            // login, location and author id from the current user's settings.
            if (DependencyInjectionDelegate.getDataAccessComponent().preferenceManager().getCurrentConnectionValue() == Connections.NPDQA1) {
                authorId = "2.16.840.1.113883.3.21.1129.00000.00000.0000000000/A~Author";
                serverUrl = "https://cds.example/cds";
                userName = "demo.location";
                password = "<PASSWORD>";
                credentials = "demoUser";
            } else {
                //Use the values from settings
                User user = DependencyInjectionDelegate.getDataAccessComponent().loginManager().getCurrentUser();
                serverUrl = user.getSettings().get("CDSCloudURL").getValue();
                credentials = user.getSettings().get("DirectLogin").getValue();
                password = user.getPassword();
                userName = user.getSettings().get("CDSLocation").getValue();
                authorId = user.getSettings().get("MModalAuthorOID").getValue();

                // An author id starting with 'M' is turned into the full OID string
                int tempLoc = authorId.indexOf('M');
                // For example, an id "M12345" has 'M' at index 0, so substring(1) gives "12345"
                // and the fixed prefix is prepended. An id with 'M' elsewhere (index above 0) or
                // without 'M' (index -1) is kept as is.
                if(tempLoc==0){
                    String subStr = authorId.substring(tempLoc+1);
                    authorId = "2.16.840.1.113883.3.21.1129."+subStr;

                }
            }

            // The connection is created before the network check, so it is installed through
            // configure in both the online and offline paths.
            serverConnection = new MMServerConnection(serverUrl, credentials, password, userName);
            //We will get author only if connected
            if (MMMobile.checkNetwork()) {
                try {
                    // Online, the credentials are checked before the author is looked up. An empty
                    // domain falls back to GeneralMedicine, and any failure here is rethrown as
                    // RuntimeException.
                    MMMobile.checkCredentials(serverConnection);

                    author = MMAuthor.getAuthorForFDUser(serverConnection, credentials, authorId);
                    logger.info("Got author " + author);
                    domain = author.authorDomain(serverConnection);
                    logger.info("Got domain " + domain);
                    if (TextUtils.isEmpty(domain)) {
                        domain = "GeneralMedicine";
                    }
                } catch (Exception e) {
                    logger.error("Error getting CDS author details", e);
                    throw new RuntimeException("Error getting CDS author details", e);
                }
            } else {
                //offline
                try {
                    // The domain tested here is the static left by an earlier online setup in this
                    // process, so offline use needs a prior successful online run. The exception
                    // thrown here is caught and wrapped once more below.
                    if (authorId == null || authorId.isEmpty() || domain == null || domain.isEmpty()) {
                        // throws Runtime exception from here
                        logger.error("Error getting CDS author details");
                        Toast.makeText(DependencyInjectionDelegate.getDataAccessComponent().applicationContext(), "Author needs to login at least once with network to enable offline use", Toast.LENGTH_LONG).show();
                        throw new RuntimeException("Error getting CDS author details in offline mode");
                    }
                    // A missing recognizer only shows a warning; setup continues and still tries
                    // to prepare and connect.
                    if (!MMSpeechEditCustom.getInstance().isRecognizerDownloaded(domain, author)) {
                        Toast.makeText(DependencyInjectionDelegate.getDataAccessComponent().applicationContext(), "Offline mode can't be used - recognizer is not downloaded",
                                Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    logger.error("Error getting CDS author details", e);
                    throw new RuntimeException("Error getting CDS author details in offline mode", e);
                }


            }

            //Install the server connection for the later calls
            mmSpeechEditCustom.configure(serverConnection);
            // Registration comes before prepareConnection so that callbacks raised while
            // connecting, such as newSessionId or recognizerReady, reach this helper.
            mmSpeechEditCustom.delegate = helper;
            mmSpeechEditCustom.callBack = helper;

            helper.prepareConnection();
            mmSpeechEditCustom.setSendOnlyCompleteDicatation(false);
        }
    }

    @Override
    public rx.Observable<Void> getSessionReadyObservable() {
        logger.debug("getSessionReadyObservable");
        return sessionReadySubject.asObservable();
    }

    @Override
    public rx.Observable<Void> createSessionForDictation(final Document document) {
        return rx.Observable.defer(new Func0<rx.Observable<Void>>() {
            @Override
            public rx.Observable<Void> call() {
                synchronized (InteractiveCaptureHelperImpl.class) {
                    //It's possible that setup was not done, so we'll avoid that
                    if (serverConnection == null || author == null || domain == null) {
                        logger.error("Missing info for document " + document.getLocalDocumentId() + ". Can't proceed. ServerConn " + serverConnection + " Author " + author
                                + " Domain " + domain);
                        showMessage("Author needs to login at least once with network to enable offline use");
                        throw new RuntimeException("Interactive essential is missing");
                    }

                    final MMSpeechEditCustom mmSpeechEditCustom = MMSpeechEditCustom.getInstance();


                    if (TextUtils.isEmpty(mmSpeechEditCustom.getSessionId())) {
                        logger.info("No session available. Will attempt to connect");
                        prepareConnection();
                    }
                    logger.info("Adding new interactive dictation for document " + document.getLocalDocumentId());
                    logger.info("Enabling dictation field");
                    mmSpeechEditCustom.enableDictation(true);
                    try {
                        if (false) {
                            throw (MMException) null;
                        }
                        mmSpeechEditCustom.newDocument(document.getLocalDocumentId());
                    } catch (MMException e) {
                        logger.error("Could not add new document:" + document.getLocalDocumentId(), e);
                        throw new RuntimeException("Could not add new document:" + document.getLocalDocumentId());
                    }
                    // Audio tags are cleared after the new document is opened, so tags added for
                    // an earlier document do not carry over.
                    MMInteractive.getInstance().clearAudioTags();
                    logger.info("done prepping for dictation");

                    if (!TextUtils.isEmpty(mmSpeechEditCustom.getSessionId())) {
                        logger.info("Will notify that session is ready");
                        sessionReadySubject.call(null);
                    }
                }
                return rx.Observable.just(null);
            }
        });
    }

    @Override
    public boolean getIsLocalRecognizerUsed() {
        return usingLocalRecognizerDownloaded;
    }

    @Override
    public void downloadingRecognizer() {
        logger.info("Downloading recognizer");
    }

    @Override
    public void selectDictationField(String fieldName) {

    }

    @Override
    public void canceledDownloadFor(String name) {
        logger.info("cancel Downloaded For");
    }

    @Override
    public void backgroundReconnected() {

    }

    @Override
    public void grammarResult(MMResultObject grammarResult, String grammarName, String windowHandle) {
        logger.info("grammarResult was called " + grammarResult + ", " + grammarName + ", " + windowHandle);


        // Only complete phrases from a grammar other than the NullGrammar field reach subscribers;
        // partial results are dropped. The slots map is wrapped as unmodifiable before it is
        // emitted.
        if (grammarResult.isPhraseComplete() && !grammarResult.getField().equalsIgnoreCase("com.talmezo.cds.interactive.NullGrammar")) {
            Map<String, String> slots = new HashMap<String, String>();
            slots.put("commandId", grammarResult.getStringValueFromJsonDetail("commandId"));
            slots.put("numTokens", grammarResult.getStringValueFromJsonDetail("numTokens"));
            slots.put("rangeText", grammarResult.getStringValueFromJsonDetail("rangeText"));

            String text = grammarResult.getText().trim();

            // When the spoken text is empty, the trimmed "$value" detail is used. For example, ""
            // with "$value" " bold " emits "bold"; if "$value" is null, the empty text is emitted.
            if (text.length() == 0) {
                String v = grammarResult.getStringValueFromJsonDetail("$value");
                if (v != null) {
                    text = v.trim();
                }
            }
            interactiveResultSubject.call(Triple.of(text, grammarName, Collections.unmodifiableMap(slots)));
        }


    }

    @Override
    public void initialSetup() {
        logger.info("Will queue a request for setup");
        rx.Observable.defer(new Func0<rx.Observable<Void>>() {
            @Override
            public rx.Observable<Void> call() {
                logger.info("Starting the setup");
                showMessage("Connecting to the server...");
                setup(InteractiveCaptureHelperImpl.this);
                return rx.Observable.just(null);
            }
        }).subscribeOn(Schedulers.io()).subscribe(new Action1<Void>() {
            @Override
            public void call(Void aVoid) {
                logger.info("Setup completed for " + author);
                showMessage("FESR Connection restored");
                if (delegate != null) {
                    logger.info("calling the reloading of CDA editor and its related component");
                    ((FESRDictationActivity) delegate).onNetworkRestored();
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                logger.error("Failed to complete setup", throwable);
            }
        });
    }


    @Override
    public void backgroundReconnecting() {

    }

    @Override
    public void newSessionId(String sessionId) {
        logger.info("Got new session ID " + sessionId);
        MMSpeechEditCustom.getInstance().enableDictation(true);
        sessionReadySubject.call(null);
    }

    @Override
    public void remoteSessionCanceled() {
        disconnectFromSpeechServer();
        isSessionActive = false;
        logger.error("FESR session has been cancelled - ");

    }

    @Override
    public float getAudioLevel() {
        return MMSpeechEditCustom.getInstance().getAudioLevel();
    }

    @Override
    public rx.Observable<Integer> concludeSession(final Document document) {
        return rx.Observable.defer(new Func0<rx.Observable<Integer>>() {
            @Override
            public rx.Observable<Integer> call() {
                synchronized (InteractiveCaptureHelperImpl.class) {
                    final InternalAudioFileHelper audioHelper = InternalDependencyInjectionDelegate.getInternalDocumentDataComponent().audioFileHelper();
                    // The pair's first and second values are passed unchanged as the last two
                    // arguments of saveAudioFile.
                    android.util.Pair<String, String> fileAndAuthorId = DependencyInjectionDelegate.getDocumentDataComponent().documentDataFileHelper().getDocumentFileSaviour();
                    final long currentTimeStamp = System.currentTimeMillis() / 1000;
                    final String timeStamp = String.valueOf(currentTimeStamp);
                    String filename = DependencyInjectionDelegate.getDocumentDataComponent().localAudioStorage().getSessionWavAudioPathForDocument(document, timeStamp);
                    Integer length = 0;
                    try {
                        //save the new wav file
                        MMSpeechEditCustom.getInstance().saveAudioFile(filename, fileAndAuthorId.first, fileAndAuthorId.second);
                        String existingFileName = DependencyInjectionDelegate.getDocumentDataComponent().localAudioStorage().getAudioPathForDocument(document);
                        String newFileName = DependencyInjectionDelegate.getDocumentDataComponent().localAudioStorage().getSessionAudioPathForDocument(document, timeStamp);
                        File file = new File(existingFileName);
                        //concat if it exists
                        if (file.exists()) {
                            length = audioHelper.concatEsFileAndWavFile(existingFileName, filename, newFileName);
                        } else {
                            length = audioHelper.convertWavFileToESFile(filename, newFileName);
                        }
                        logger.info("Audio length is " + length);

                        // Swap in the recently received ES file
                        if (!audioHelper.replaceAudioFileWithFileAtPath(document, newFileName)) {
                            // A failed swap fails the whole conclusion, as does a failed WAV save.
                            logger.error("File rename failed. Conclude failed " + String.valueOf(document));
                            throw new RuntimeException("File rename failed. Conclude failed " + document.getLocalDocumentId());
                        } else {
                            logger.info("File renamed. Conclude successful " + String.valueOf(document));
                        }
                    } catch (MMException e) {
                        logger.error("Error while saving the wav file", e);
                        throw new RuntimeException("Error while saving the wav file", e);
                    }
                    return rx.Observable.just(length);
                }
            }
        });
    }

    @Override
    public rx.Observable<Boolean> getCloudConnectionLossObservable() {
        return cloudConnectionLossSubject.asObservable();
    }

    @Override
    public rx.Observable<Pair<String, String>> getDictationResultObservable() {
        logger.debug("getDictationResultObservable");
        return dictationResultSubject.asObservable();
    }

    @Override
    public rx.Observable<Triple<String, String, Map<String, String>>> getInteractiveResultObservable() {
        logger.debug("getInteractiveResultObservable");
        return interactiveResultSubject.asObservable();
    }

    /**
     * Posts a long Toast through the delegate's UI thread using the application context. With no
     * delegate set, the message is dropped silently.
     */
    private void showMessage(final String message) {
        if (delegate != null) {
            delegate.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(DependencyInjectionDelegate.getDataAccessComponent().applicationContext(), message, Toast.LENGTH_LONG).show();
                }
            });
        }
    }

    @Override
    public void disconnectFromSpeechServer() {
        try {
            MMSpeechEditCustom.getInstance().cancelAllRecognizerDownloads(MMSpeechEditCustom.getInstance().getAuthor());
            MMSpeechEditCustom.getInstance().disconnectFromSpeechServer();
        } catch (Exception e) {
            logger.error("Error in disconnecting the speech server", e);
        }
    }

    /**
     * Disconnect from the connection
     */
    @Override
    public void dismantleConnection() {
        // Unlike disconnectFromSpeechServer, this disables dictation first and neither cancels
        // downloads nor clears isSessionActive. Exceptions are only logged.
        try {
            MMSpeechEditCustom mmSpeechEditCustom = MMSpeechEditCustom.getInstance();
            mmSpeechEditCustom.enableDictation(false);
            mmSpeechEditCustom.disconnectFromSpeechServer();
        } catch (Exception e) {
            logger.error("dismantleConnection", e);
        }
    }

    @Override
    public void executedEditingCommand(MMEditingCommand mmEditingCommand, String xml) {
        logger.debug("executedEditingCommand was called " + mmEditingCommand + ", " + xml);
    }

    @Override
    public void failedToLoadRecognizer() {
        showMessage("failed to load recognizer for domain " + MMSpeechEditCustom.getInstance().getDomain());
    }

    @Override
    public String formatString(String text, String left, String right) {
        return MMInteractive.formatString(text, left, right);
    }

    @Override
    public boolean isConnectedToSpeechServer() {
        return isSessionActive;
    }

    @Override
    public boolean isRecording() {
        return MMSpeechEditCustom.getInstance().isRecording();
    }

    @Override
    public void lostRecognizerConnection() {
        logger.info("lostRecognizerConnection");
    }

    @Override
    public void networkRestored() {
        if (null != delegate) {
            ((FESRDictationActivity) delegate).onNetworkRestored();
        }
    }

    @Override
    public void recognizerActive() {
        logger.debug("recognizerActive was called");
        isSessionActive = true;
        mRecognizerIsBusy = true;
        recognizerStatusSubject.call(true);
    }

    @Override
    public void recognizerDone() {
        logger.debug("recognizerDone was called");
        recognizerStatusSubject.call(false);
    }

    @Override
    public void recognizerDownloaded() {
        logger.info("recognizer downloaded");

        if (mRecognizerIsBusy) {
            mSwitchRecognizersWhenNoLongerActive = true;
        } else {
            mSwitchRecognizersWhenNoLongerActive = false;
            switchRecognizerToLocal();
        }
    }

    /**
     * Passes the current preference straight to prepareForAuthor, without the API-level and ABI
     * narrowing that prepareConnection applies. It uses the SDK's current author with the static
     * domain, and any failure is shown to the user as a message.
     */
    private void switchRecognizerToLocal() {
        final boolean useLocalRecognition = DependencyInjectionDelegate.getDataAccessComponent().preferenceManager().getUseLocalRecognition();
        try {
            MMSpeechEditCustom.getInstance().disconnectFromSpeechServer();
            MMAuthor author = MMSpeechEditCustom.getInstance().getAuthor();
            MMSpeechEditCustom.getInstance().prepareForAuthor(author, domain, useLocalRecognition);
            MMSpeechEditCustom.getInstance().connectToSpeechServer();
            MMSpeechEditCustom.getInstance().enableDictation(true);
        } catch (Exception e) {
            showMessage(e.getMessage());
        }
    }


    @Override
    public void recognizerReady() {
        // Order matters here: a deferred local switch takes priority and returns early. Otherwise
        // a pending fallback starts a download when allowed and reports remote use. With neither
        // flag set and local recognition enabled, local use is reported.
        mRecognizerIsBusy = false;
        if (mSwitchRecognizersWhenNoLongerActive) {
            mSwitchRecognizersWhenNoLongerActive = false;
            switchRecognizerToLocal();
            return;
        }

        if (mNeedsToSwitchRecognizers) {
            mNeedsToSwitchRecognizers = false;
            //try to download of possible
            if (isLocalRecognitionEnabled) {
                MMSpeechEditCustom.getInstance().downloadRecognizer(domain, author);
            } else {
                logger.info("Not downloading the recognizer");
            }
            showMessage("using remote cloud recognizer");
            usingLocalRecognizerDownloaded = false;
        } else if (isLocalRecognitionEnabled) {
            showMessage("using local recognizer");
            usingLocalRecognizerDownloaded = true;
        }
    }

    @Override
    public void remoteFailingOver() {
        logger.error("remote connection failed . need to restablish session ");
    }

    @Override
    public void recordingStarted() {
        logger.info("recording started");

    }

    @Override
    public void recordingStopped() {
        logger.info("recording stopped");

    }

    @Override
    public rx.Observable<Void> startRecording() {
        logger.debug("start recording called " + MMSpeechEditCustom.getInstance().isRecording());
        return rx.Observable.defer(new Func0<rx.Observable<Void>>() {
            @Override
            public rx.Observable<Void> call() {
                final MMSpeechEditCustom instance = MMSpeechEditCustom.getInstance();

                if (!instance.isRecording()) {
                    try {
                        instance.startRecording();
                        logger.debug("started recording " + instance.isRecording());
                    } catch (MMException e) {
                        logger.error("Error while starting recording", e);
                        throw new RuntimeException("Error while starting recording");
                    }
                }

                return rx.Observable.just(null);
            }
        });
    }

    @Override
    public rx.Observable<Boolean> getAudioProcessingStatusObservable() {
        logger.debug("getAudioProcessingStatusObservable");
        return recognizerStatusSubject.asObservable();
    }

    @Override
    public rx.Observable<Void> stopRecording() {
        logger.debug("stop recording called " + MMSpeechEditCustom.getInstance().isRecording());
        return rx.Observable.defer(new Func0<rx.Observable<Void>>() {
            @Override
            public rx.Observable<Void> call() {
                final MMSpeechEditCustom instance = MMSpeechEditCustom.getInstance();

                if (instance.isRecording()) {
                    try {
                        instance.stopRecording();
                        logger.debug("stopped recording " + MMSpeechEditCustom.getInstance().isRecording());
                    } catch (MMException e) {
                        logger.error("Error while stopping recording", e);
                        throw new RuntimeException("Error while stopping recording");
                    }
                }

                return rx.Observable.just(null);
            }
        });
    }

    @Override
    public void addAudioTag(String text, Boolean resetExisting) {
        MMInteractive mmInteractive = MMInteractive.getInstance();
        // resetExisting is unboxed here, so passing null throws NullPointerException.
        if (resetExisting) {
            mmInteractive.clearAudioTags();
        }
        mmInteractive.addAudioTag(text, null);
    }

    @Override
    public void audioRouteChangedTo(String route) {
        logger.info("audioRouteChangedTo was called " + route);
    }

    /**
     * This and the following empty methods are SDK callbacks that this helper does not act on.
     */
    @Override
    public void fallingBackToLocalRecognizer() {

    }

    @Override
    public void fallingBackToLocalRecognizerUnavailable() {

    }

    @Override
    public void fallingBackToRemoteRecognizer() {

    }

    @Override
    public void localRecognizerAvailable() {

    }

    @Override
    public void backgroundDisconnecting() {

    }
}
