/*
 * Bridges JSAPI calls to a native XCalibur recognizer through a bit set of engine states, guarded
 * by this object's monitor. allocate builds the native recognizer from the descriptor, copies its
 * timeouts and sensitivity into the JSAPI properties, and starts the worker running recognize. The
 * worker loops until interrupted, decoding segments in recognizeSegment only while RESUMED and
 * LISTENING are both set. Each segment becomes one Result, finalized against a rule grammar or the
 * dictation grammar. commitChanges copies the grammars' enable flags into the native grammars and
 * contexts. Property setters forward to the native recognizer or its detector when one exists,
 * then fire a property change event.
 */
package com.jalmevan.xcalibur.jsapi;

import com.jalmevan.xcalibur.base.Log;
import com.jalmevan.xcalibur.grammar.GrammarSet;
import com.jalmevan.xcalibur.grammar.RuleGrammarJsgf;
import com.jalmevan.xcalibur.gui.RecognizerConfig;
import com.jalmevan.xcalibur.xml.Descriptor;
import com.talmezo.audio.IAudioStream;
import com.talmezo.audio.IRecorder;
import com.talmezo.audio.IVoiceActivityDetector;
import com.talmezo.audio.RecorderFactory;
import com.talmezo.recognition.IDictionary;
import com.talmezo.recognition.IRecognizer;
import com.talmezo.recognition.IRecognizerContext;
import com.talmezo.recognition.IRecognizerContextDictation;
import com.talmezo.recognition.IRecognizerContextGrammar;
import com.talmezo.recognition.IUserProfile;

import java.awt.Component;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.IOException;
import java.io.Reader;
import java.net.URL;
import java.util.Vector;

import javax.speech.AudioListener;
import javax.speech.AudioManager;
import javax.speech.EngineEvent;
import javax.speech.EngineListener;
import javax.speech.EngineModeDesc;
import javax.speech.EngineStateError;
import javax.speech.recognition.DictationGrammar;
import javax.speech.recognition.GrammarException;
import javax.speech.recognition.RecognizerAudioEvent;
import javax.speech.recognition.RecognizerAudioListener;
import javax.speech.recognition.RecognizerModeDesc;
import javax.speech.recognition.RecognizerProperties;
import javax.speech.recognition.ResultEvent;
import javax.speech.recognition.ResultListener;

/**
 * The JSAPI face of an XCalibur recognizer built from its XML configuration. allocate() builds
 * the native recognizer and starts a worker thread that records from the default device and cuts
 * the audio into speech segments with the recognizer's voice activity detector, reporting the
 * audio level paused or not; while the engine is resumed it decodes each segment and reports it
 * as a Result. Grammar enabling, vocabulary changes and the
 * current speaker's profile take effect at commitChanges().
 */
public class Recognizer implements javax.speech.recognition.Recognizer, RecognizerProperties, AudioManager {

    /**
     * Recording rate handed to RecorderFactory when the worker starts.
     */
    private static final int SAMPLE_RATE = 16000;

    private final RecognizerModeDesc desc_;
    private final Descriptor config_;
    private IRecognizer recognizer_ = null;
    /**
     * Bit set of JSAPI engine-state constants; read and changed only under this object's lock,
     * through setState and testEngineState.
     */
    private long state_ = DEALLOCATED;

    /**
     * Each dispatch iterates over a copy of these vectors, so a listener may add or remove
     * listeners while it is being called.
     */
    private final Vector<ResultListener> resultListeners_ = new Vector<ResultListener>();
    private final Vector<EngineListener> engineListeners_ = new Vector<EngineListener>();
    private final Vector<AudioListener> audioListeners_ = new Vector<AudioListener>();
    private final PropertyChangeSupport propertySupport_ = new PropertyChangeSupport(this);

    private Grammar dictation_ = null;
    private final Vector<RuleGrammar> ruleGrammars_ = new Vector<RuleGrammar>();
    /**
     * One set shared by every JSGF grammar loaded here; commitChanges commits it and hands it to
     * each grammar context.
     */
    private final GrammarSet grammarSet_ = new GrammarSet();
    private VocabManager vocabManager_ = null;
    private SpeakerManager speakerManager_ = null;
    private Thread worker_ = null;

    /**
     * Defaults in seconds; allocate always replaces completeTimeout_, and replaces
     * incompleteTimeout_ and sensitivity_ when the recognizer has a detector.
     */
    private float completeTimeout_ = 0.4f;
    private float incompleteTimeout_ = 1.0f;
    private float confidenceLevel_ = 0.5f;
    private float sensitivity_ = 0.5f;
    private float speedVsAccuracy_ = 0.5f;
    private int numResultAlternatives_ = 1;
    private boolean resultAudioProvided_ = false;
    private boolean trainingProvided_ = false;

    /**
     * A single instance is created in allocate and returned whatever name is asked for.
     */
    private static class Dictation extends Grammar implements DictationGrammar {
        Dictation() {
            super("dictation");
        }
    }

    Recognizer(RecognizerModeDesc desc, Descriptor config) {
        desc_ = desc;
        config_ = config;
    }

// === engine state

    private synchronized void setState(long set, long clear) {
        // Clears before it sets, so a bit in both masks ends up set; setState(PAUSED, RESUMED) on
        // ALLOCATED|RESUMED gives ALLOCATED|PAUSED. notifyAll wakes waitEngineState callers and
        // the worker waiting in recognize.
        state_ = (state_ & ~clear) | set;
        notifyAll();
    }

    public synchronized boolean testEngineState(long state) {
        // True only when every requested bit is set; RESUMED|LISTENING is false while suspended.
        return (state_ & state) == state;
    }

    public synchronized void waitEngineState(long state) throws InterruptedException {
        // Rechecks after every wake-up, since setState notifies on every change, not just the
        // awaited one.
        while ((state_ & state) != state) {
            wait();
        }
    }

    private void checkAllocated() {
        if (!testEngineState(ALLOCATED)) {
            throw new EngineStateError("Recognizer not allocated");
        }
    }

    /**
     * Builds the native recognizer, its grammars, vocabulary and speaker manager, and takes the
     * sensitivity and timeouts it was configured with. The engine is then allocated, paused and
     * listening; its worker records from now on, and recognizes once the program resumes it.
     */
    public void allocate() throws javax.speech.EngineException {
        synchronized (this) {
            // The test and the switch to ALLOCATING_RESOURCES share one lock, so only one caller
            // builds the recognizer; later calls return silently.
            if (!testEngineState(DEALLOCATED)) {
                return;
            }
            setState(ALLOCATING_RESOURCES, DEALLOCATED);
        }
        try {
            // Catches Throwable so that errors from native code also restore DEALLOCATED before
            // surfacing as an EngineException.
            recognizer_ = (IRecognizer) config_.getObject(true);
        } catch (Throwable e) {
            setState(DEALLOCATED, ALLOCATING_RESOURCES);
            throw new javax.speech.EngineException("Can't build recognizer " + desc_.getModeName() + ": " + e);
        }
        dictation_ = new Dictation();
        Vector<IDictionary> dicts = new Vector<IDictionary>();
        // Only contexts with a dictionary contribute; the VocabManager edits all of them together.
        for (IRecognizerContext context : recognizer_.getContexts()) {
            if (context.getDictionary() != null) {
                dicts.add(context.getDictionary());
            }
        }
        vocabManager_ = new VocabManager(dicts.toArray(new IDictionary[dicts.size()]));
        // The native value is in milliseconds: 400 becomes 0.4 seconds.
        completeTimeout_ = recognizer_.getCompleteTimeout() / 1000f;
        IVoiceActivityDetector vad = recognizer_.getVoiceActivityDetector();
        if (vad != null) {
            sensitivity_ = vad.getSensitivity();
            incompleteTimeout_ = vad.getTimeout() / 1000f;
        }
        // The engine starts paused and listening, so the worker records but decodes nothing until
        // resume().
        setState(ALLOCATED | PAUSED | LISTENING, ALLOCATING_RESOURCES);
        speakerManager_ = new SpeakerManager(recognizer_.getSpeakerManager(), this);
        worker_ = new Thread(new Runnable() {
            public void run() {
                recognize();
            }
        }, "XCalibur recognizer");
        // A daemon thread, so it never keeps the JVM alive on its own.
        worker_.setDaemon(true);
        worker_.start();
        EngineEvent e = new EngineEvent(this, EngineEvent.ENGINE_ALLOCATED);
        // Listeners registered before allocate() receive ENGINE_ALLOCATED on the allocating
        // thread.
        for (EngineListener l : new Vector<EngineListener>(engineListeners_)) {
            l.engineAllocated(e);
        }
    }

    public void pause() {
        checkAllocated();
        // With a detector the worker keeps recording for audio levels; segments are dropped until
        // RESUMED returns.
        setState(PAUSED, RESUMED);
    }

    /**
     * The worker recognizes what it hears until the next pause().
     */
    public synchronized void resume() {
        checkAllocated();
        // setState's notifyAll wakes the worker if it is waiting for RESUMED.
        setState(RESUMED, PAUSED);
    }

    public void suspend() {
        checkAllocated();
        // Clearing LISTENING makes the worker discard segments until commitChanges sets it again.
        setState(SUSPENDED, LISTENING);
    }

    /**
     * Only checks allocation; no focus state is kept.
     */
    public void requestFocus() {
        checkAllocated();
    }

    /**
     * Applies the grammar enable requests, the vocabulary changes and the current profile, and
     * returns to listening.
     */
    public synchronized void commitChanges() {
        checkAllocated();
        boolean rulesEnabled = false;
        // Copies each wrapper's requested flag into its native grammar; rulesEnabled records
        // whether any is on.
        for (RuleGrammar g : ruleGrammars_) {
            g.getRuleGrammar().setEnabled(g.isEnabled());
            rulesEnabled |= g.isEnabled();
        }
        // Committed only after every native grammar has its new enable flag.
        grammarSet_.commit();
        for (IRecognizerContext context : recognizer_.getContexts()) {
            if (context instanceof IRecognizerContextGrammar) {
                ((IRecognizerContextGrammar) context).setGrammarSet(grammarSet_);
                // Every grammar context is active when at least one rule grammar is enabled;
                // dictation contexts follow the dictation grammar; other contexts are left as they
                // are.
                context.setActive(rulesEnabled);
            } else if (context instanceof IRecognizerContextDictation) {
                context.setActive(dictation_.isEnabled());
            }
        }
        vocabManager_.commitChanges();
        IUserProfile profile = getUserProfile();
        if (profile != null) {
            // Runs after the vocabulary commit, so the profile receives the committed words.
            vocabManager_.updateUserProfile(profile);
        }
        // Ends a suspend() by restoring LISTENING.
        setState(LISTENING, SUSPENDED);
    }

// === recognition

    private void recognize() {
        IRecorder recorder = RecorderFactory.construct(SAMPLE_RATE, -1, 0, false);
        IVoiceActivityDetector vad = recognizer_.getVoiceActivityDetector();
        try {
            while (true) {
                synchronized (this) {
                    // Only without a detector does the worker stop the recorder and wait while
                    // paused; with one, this loop never waits.
                    while (vad == null && !testEngineState(RESUMED)) {
                        recorder.suspend();
                        wait();
                    }
                }
                IAudioStream audio = recorder.resume();
                if (vad != null) {
                    vad.setAudioSource(audio);
                }
                // with a detector the recorder runs on while paused, for the audio level
                while (vad != null || testEngineState(RESUMED)) {
                    IAudioStream segment = audio;
                    if (vad != null) {
                        // An AUDIO_LEVEL event fires on every pass, whether or not a segment was
                        // ready.
                        segment = vad.getNextSegment(100);
                        fireAudio(RecognizerAudioEvent.AUDIO_LEVEL, vad.getCurrentAudioLevel());
                        if (segment == null) {
                            continue;
                        }
                    }
                    // Segments heard while paused or suspended are discarded.
                    if (testEngineState(RESUMED | LISTENING)) {
                        recognizeSegment(segment);
                    }
                    if (vad == null) {
                        break;
                    }
                }
            }
        } catch (InterruptedException e) {
            // An interrupt during the wait ends the worker for good.
            Log.getErr().writeln("Recognizer stopped: " + e);
        }
    }

    /**
     * Decodes one speech segment and reports it to the result listeners as one Result.
     */
    private void recognizeSegment(IAudioStream segment) {
        fireAudio(RecognizerAudioEvent.SPEECH_STARTED, 0);
        Result result = new Result(segment);
        ResultEvent created = new ResultEvent(result, 801, false, false); // RESULT_CREATED
        for (ResultListener l : new Vector<ResultListener>(resultListeners_)) {
            // Each current result listener is attached to the result before it hears
            // RESULT_CREATED, so it also receives the later events.
            result.addResultListener(l);
            l.resultCreated(created);
        }
        recognizer_.setAudioSource(segment, false);
        IRecognizerContext context = null;
        boolean more = true;
        while (more) {
            // Steps the decoder until it reports no more work; after each step the first context
            // with a result available refreshes the tokens, and context keeps the last one found.
            more = recognizer_.process();
            for (IRecognizerContext c : recognizer_.getContexts()) {
                if (c.isResultAvailable()) {
                    context = c;
                    result.updateTokens(c);
                    break;
                }
            }
        }
        fireAudio(RecognizerAudioEvent.SPEECH_STOPPED, 0);
        if (context != null) {
            // A grammar context reports to the first enabled rule grammar in load order, or null
            // if none is enabled; any other context reports to dictation.
            result.finalizeGrammar(context instanceof IRecognizerContextGrammar ? enabledRuleGrammar() : dictation_);
        } else {
            // No active grammar took the segment: the result ends without tokens or grammar, rejected.
            result.updateTokens(recognizer_.getContexts()[0]);
        }
        // The current confidence, training and audio settings apply here, so a change takes effect
        // from the next result.
        result.finalizeResult(confidenceLevel_, trainingProvided_, resultAudioProvided_);
    }

    /**
     * Locked because loads and deletes change ruleGrammars_ from other threads.
     */
    private synchronized Grammar enabledRuleGrammar() {
        for (RuleGrammar g : ruleGrammars_) {
            if (g.isEnabled()) {
                return g;
            }
        }
        return null;
    }

    private void fireAudio(int id, float level) {
        // One event goes only to RecognizerAudioListener instances; any id other than AUDIO_LEVEL
        // and SPEECH_STARTED goes to speechStopped.
        RecognizerAudioEvent e = new RecognizerAudioEvent(this, id, level);
        for (AudioListener l : new Vector<AudioListener>(audioListeners_)) {
            if (l instanceof RecognizerAudioListener) {
                RecognizerAudioListener rl = (RecognizerAudioListener) l;
                if (id == RecognizerAudioEvent.AUDIO_LEVEL) {
                    rl.audioLevel(e);
                } else if (id == RecognizerAudioEvent.SPEECH_STARTED) {
                    rl.speechStarted(e);
                } else {
                    rl.speechStopped(e);
                }
            }
        }
    }

// === grammars

    public DictationGrammar getDictationGrammar(String name) {
        checkAllocated();
        return (DictationGrammar) dictation_;
    }

    public RuleGrammar loadJSGF(Reader jsgf) throws GrammarException, IOException {
        checkAllocated();
        // The grammar joins the shared set but starts disabled; enabling it needs setEnabled and
        // then commitChanges.
        return addRuleGrammar(RuleGrammarJsgf.loadJsgf(jsgf, true, grammarSet_));
    }

    public RuleGrammar loadJSGF(URL context, String grammarName) throws GrammarException, IOException {
        checkAllocated();
        return addRuleGrammar(RuleGrammarJsgf.loadJsgf(context, grammarName, true, grammarSet_));
    }

    private synchronized RuleGrammar addRuleGrammar(RuleGrammarJsgf grammar) {
        RuleGrammar g = new RuleGrammar(grammar);
        // Load order is kept, since enabledRuleGrammar picks the first enabled grammar.
        ruleGrammars_.add(g);
        return g;
    }

    public synchronized RuleGrammar[] listRuleGrammars() {
        return ruleGrammars_.toArray(new RuleGrammar[ruleGrammars_.size()]);
    }

    /**
     * The grammar is disabled and forgotten; the change takes effect at commitChanges().
     */
    public synchronized void deleteRuleGrammar(javax.speech.recognition.RuleGrammar grammar) {
        // Only wrappers held in this list pass, so the cast below always sees one of them.
        if (!ruleGrammars_.remove(grammar)) {
            throw new IllegalArgumentException("Unknown grammar " + grammar.getName());
        }
        ((RuleGrammar) grammar).getRuleGrammar().setEnabled(false);
    }

// === listeners, managers, profiles

    public void addEngineListener(EngineListener listener) {
        // No allocation check, so listeners can be registered before allocate().
        engineListeners_.add(listener);
    }

    public void addResultListener(ResultListener listener) {
        resultListeners_.add(listener);
    }

    public void addAudioListener(AudioListener listener) {
        audioListeners_.add(listener);
    }

    public void removeAudioListener(AudioListener listener) {
        audioListeners_.remove(listener);
    }

    public AudioManager getAudioManager() {
        return this;
    }

    public VocabManager getVocabManager() {
        checkAllocated();
        return vocabManager_;
    }

    public SpeakerManager getSpeakerManager() {
        // Null until allocate() has run.
        return speakerManager_;
    }

    public EngineModeDesc getEngineModeDesc() {
        return desc_;
    }

    public IUserProfile getUserProfile() {
        return recognizer_.getUserProfile();
    }

    public void setUserProfile(IUserProfile profile) {
        recognizer_.setUserProfile(profile);
    }

    /**
     * The audio level above which the voice activity detector hears speech at this sensitivity.
     */
    public float getThresholdForSensitivity(float sensitivity) {
        IVoiceActivityDetector vad = recognizer_.getVoiceActivityDetector();
        // Without a detector every sensitivity maps to 0.
        return (vad == null) ? 0f : vad.getThresholdForSensitivity(sensitivity);
    }

// === properties

    public RecognizerProperties getEngineProperties() {
        return this;
    }

    public RecognizerProperties getRecognizerProperties() {
        return this;
    }

    public Component getControlComponent() {
        // A new configuration component on every call.
        return new RecognizerConfig((javax.speech.recognition.Recognizer) this);
    }

    public void addPropertyChangeListener(PropertyChangeListener listener) {
        propertySupport_.addPropertyChangeListener(listener);
    }

    public void removePropertyChangeListener(PropertyChangeListener listener) {
        propertySupport_.removePropertyChangeListener(listener);
    }

    public float getCompleteTimeout() {
        return completeTimeout_;
    }

    /**
     * Seconds to milliseconds, truncated: 0.45 gives 450. Before allocate only the field changes,
     * and allocate then overwrites it with the native value.
     */
    public void setCompleteTimeout(float timeout) {
        float old = completeTimeout_;
        completeTimeout_ = timeout;
        if (recognizer_ != null) {
            recognizer_.setCompleteTimeout((int) (timeout * 1000));
        }
        propertySupport_.firePropertyChange("completeTimeout", old, timeout);
    }

    public float getIncompleteTimeout() {
        return incompleteTimeout_;
    }

    public void setIncompleteTimeout(float timeout) {
        float old = incompleteTimeout_;
        incompleteTimeout_ = timeout;
        IVoiceActivityDetector vad = (recognizer_ == null) ? null : recognizer_.getVoiceActivityDetector();
        if (vad != null) {
            // Same conversion as the complete timeout; allocate overwrites a value set earlier
            // when a detector exists.
            vad.setTimeout((int) (timeout * 1000));
        }
        propertySupport_.firePropertyChange("incompleteTimeout", old, timeout);
    }

    public float getConfidenceLevel() {
        return confidenceLevel_;
    }

    public void setConfidenceLevel(float confidenceLevel) {
        float old = confidenceLevel_;
        confidenceLevel_ = confidenceLevel;
        // Read only when a result is finalized.
        propertySupport_.firePropertyChange("confidenceLevel", old, confidenceLevel);
    }

    public float getSensitivity() {
        return sensitivity_;
    }

    public void setSensitivity(float sensitivity) {
        float old = sensitivity_;
        sensitivity_ = sensitivity;
        IVoiceActivityDetector vad = (recognizer_ == null) ? null : recognizer_.getVoiceActivityDetector();
        if (vad != null) {
            // A value set before allocate is replaced by the detector's own sensitivity when there
            // is one.
            vad.setSensitivity(sensitivity);
        }
        propertySupport_.firePropertyChange("sensitivity", old, sensitivity);
    }

    public float getSpeedVsAccuracy() {
        return speedVsAccuracy_;
    }

    public void setSpeedVsAccuracy(float speedVsAccuracy) {
        float old = speedVsAccuracy_;
        speedVsAccuracy_ = speedVsAccuracy;
        if (recognizer_ != null) {
            // Reaches the native recognizer only when set after allocate.
            recognizer_.setSpeedVsAccuracy(speedVsAccuracy);
        }
        propertySupport_.firePropertyChange("speedVsAccuracy", old, speedVsAccuracy);
    }

    public int getNumResultAlternatives() {
        return numResultAlternatives_;
    }

    public void setNumResultAlternatives(int num) {
        int old = numResultAlternatives_;
        numResultAlternatives_ = num;
        propertySupport_.firePropertyChange("numResultAlternatives", old, num);
    }

    public boolean isResultAudioProvided() {
        return resultAudioProvided_;
    }

    public void setResultAudioProvided(boolean audio) {
        boolean old = resultAudioProvided_;
        resultAudioProvided_ = audio;
        // Passed to each result when it is finalized.
        propertySupport_.firePropertyChange("resultAudioProvided", old, audio);
    }

    public boolean isTrainingProvided() {
        return trainingProvided_;
    }

    public void setTrainingProvided(boolean trainingProvided) {
        boolean old = trainingProvided_;
        trainingProvided_ = trainingProvided;
        // Passed to each result when it is finalized.
        propertySupport_.firePropertyChange("trainingProvided", old, trainingProvided);
    }
}
